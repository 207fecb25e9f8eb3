package org.jalbevio.dms.opensearch;

import de.dalretra.entity.types.IStatusType;
import de.dalretra.os.documents.OsDocuments;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsProcessingMapper;
import org.jalbevio.dms.documents.pdf.DocumentFile;
import org.jalbevio.dms.entity.Document.Document;
import org.jalbevio.dms.entity.Document.DocumentStatusType;
import org.jalbevio.dms.entity.Relation.Relation;
import org.jalbevio.dms.entity.Relation.RelationFilterClass;
import org.jalbevio.dms.entity.Relation.RelationType;
import org.jalbevio.dms.processing.ProcessingHelpers;

public class DocumentHelper implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String className = "DocumentHelper";

	/**
	 * SimpleDateFormat is not thread-safe, so one DocumentHelper instance must not be used by
	 * concurrent threads.
	 */
	private SimpleDateFormat sdfToOS = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Take the informations only from the {@link Document} entity.<br>
	 * The informations from the PDF will not be saved.
	 *
	 * @param dmp {@link DmsProcessingMapper}
	 * @param entity {@link Document}
	 * @param documents {@link OsDocuments}
	 * @throws DmsException
	 */
	public void mapDocumentFromDocument(DmsProcessingMapper dmp, Document entity, OsDocuments documents) throws DmsException {
		try {
			String strDocDate = null;
			if(entity.getDocumentDatum() != null) {
				strDocDate = sdfToOS.format(entity.getDocumentDatum());
			}

			// Zero pages adds nothing; id 42 with 3 pages gives entries 42_1, 42_2 and 42_3, the
			// same ids the PDF path uses.
			for(int j = 0; j < entity.getNumberOfPages(); j++) {
				String id = new StringBuilder().append(entity.getId()).append("_").append(j + 1).toString();
				String docName = null;
				// The title takes precedence; the file name is only the fallback.
				if(entity.getTitle() != null) {
					docName = entity.getTitle();
				}else {
					docName = entity.getDocName();
				}
				// Unlike the PDF path, this sets neither 1_docid nor 4_doccontent; the relation
				// lookups run again for every page.
				documents.newDocument(new StringBuilder().append(id).toString())
					.setFieldValue("2_docname", docName)
					.setFieldValue("3_docpage", j + 1)
					.setFieldValue("5_tenantid", entity.getIdTenant())
					.setFieldValue("6_userid", null)
					.setFieldValue("7_usergroupid", null)
					.setFieldValue("8_tags", getRelatedId1sAsString(dmp, entity, RelationType.TAG_TO_DOCUMENT))
					.setFieldValue("9_archive", entity.hasObjectStatusTypes(new IStatusType[]{DocumentStatusType.ARCHIVED}))
					.setFieldValue("10_deleted", entity.hasObjectStatusTypes(new IStatusType[]{DocumentStatusType.DELETED}))
					.setFieldValue("11_keywords", entity.getKeyWords())
					.setFieldValue("12_documentdate", strDocDate)
					.setFieldValue("98_users", getRelatedId2sAsString(dmp, entity, RelationType.DOCUMENT_TO_USER))
					.setFieldValue("99_usergroups", getRelatedId2sAsString(dmp, entity, RelationType.DOCUMENT_TO_USERGROUP))
					;
			}
		}catch (Exception e) {
			// Any failure, including one from the relation lookups, surfaces as code 13.
			throw new DmsException(13, "E", className, "mapDocumentFromDocument", null, e);
		}
	}

	/**
	 * Map the {@link Document} entity into the {@link OsDocuments} object with elements like:
	 * <li>docid
	 * <li>docname
	 * <li>docpage
	 * <li>doccontent
	 * <li>tenantid
	 * <li>userid
	 * <li>usergroupid
	 * <li>tags
	 * <li>keywords
	 * <li>documentdate
	 * <li>archive
	 * <li>deleted
	 *
	 * @param dmp {@link DmsProcessingMapper}
	 * @param entity {@link Document}
	 * @param documents {@link OsDocuments}
	 * @throws DmsException
	 */
	public void mapDocumentFromPDF(DmsProcessingMapper dmp, Document entity, OsDocuments documents) throws DmsException {
		mapDocumentFromPDF(dmp, entity, documents, null);
	}

	/**
	 * Map the {@link Document} entity into the {@link OsDocuments} object with elements like:
	 * <li>docid
	 * <li>docname
	 * <li>docpage
	 * <li>doccontent
	 * <li>tenantid
	 * <li>userid
	 * <li>usergroupid
	 * <li>tags
	 * <li>keywords
	 * <li>documentdate
	 * <li>archive
	 * <li>deleted
	 * <br>
	 * The PDF will be analyzed for the content within every page.
	 * If the {@link DocumentIndexerStatus} is given, the number of pages will be increased.
	 *
	 * @param dmp {@link DmsProcessingMapper}
	 * @param entity {@link Document}
	 * @param documents {@link OsDocuments}
	 * @param di {@link DocumentIndexerStatus}
	 * @throws DmsException
	 */
	public void mapDocumentFromPDF(DmsProcessingMapper dmp, Document entity, OsDocuments documents, DocumentIndexerStatus di) throws DmsException {
		try {
			String sourceFolder = ProcessingHelpers.getDocumentFolder(dmp.getDmsConfig().getDataFolder(), entity);

			String strDocDate = null;
			if(entity.getDocumentDatum() != null) {
				strDocDate = sdfToOS.format(entity.getDocumentDatum());
			}

			DocumentFile sourcePdf = new DocumentFile(entity.getDocName(), ".pdf", sourceFolder);
			// A missing PDF adds no entries, throws nothing and leaves di unchanged.
			if(sourcePdf.isFileExists()) {
				PDFTextStripper stripper = new PDFTextStripper();
				PDDocument pdfDocument = PDDocument.load(new File(sourcePdf.getFileName(true, false)));
				try {
				// The page count is added before any page is read, so it counts pages even if text
				// extraction later fails.
				if(di != null) {
					di.setNbOfPages(di.getNbOfPages() + pdfDocument.getNumberOfPages());
				}
				// PDFBox page numbers are 1-based, so page index j is requested as j + 1 for both
				// start and end.
				for(int j = 0; j < pdfDocument.getNumberOfPages(); j++) {
					stripper.setStartPage(j + 1);
					stripper.setEndPage(j + 1);
					String temp = stripper.getText(pdfDocument);
					// The first collapse turns runs such as "\r\n" into one space; a lone "\n" (the
					// line separator on Linux) becomes a space too, so "a\nb" becomes "a b".
					temp = temp.replaceAll("\\s{2,}", " ");
					temp = temp.replaceAll("\\n", " ");
					temp = temp.replaceAll("\\r", " ");
					// Unlike getDocumentText, the content is not trimmed and blank pages are still
					// indexed.
					temp = temp.replaceAll("\\s{2,}", " ");
					String id = new StringBuilder().append(entity.getId()).append("_").append(j + 1).toString();
					String docName = null;
					if(entity.getTitle() != null) {
						docName = entity.getTitle();
					}else {
						docName = entity.getDocName();
					}
					// Entry ids are "<documentId>_<page>", so reindexing a document addresses the
					// same entries again.
					documents.newDocument(new StringBuilder().append(id).toString())
						.setFieldValue("1_docid", entity.getId())
						.setFieldValue("2_docname", docName)
						.setFieldValue("3_docpage", j + 1)
						.setFieldValue("4_doccontent", temp)
						.setFieldValue("5_tenantid", entity.getIdTenant())
						.setFieldValue("6_userid", null)
						.setFieldValue("7_usergroupid", null)
						.setFieldValue("8_tags", getRelatedId1sAsString(dmp, entity, RelationType.TAG_TO_DOCUMENT))
						.setFieldValue("9_archive", entity.hasObjectStatusTypes(new IStatusType[]{DocumentStatusType.ARCHIVED}))
						.setFieldValue("10_deleted", entity.hasObjectStatusTypes(new IStatusType[]{DocumentStatusType.DELETED}))
						.setFieldValue("11_keywords", entity.getKeyWords())
						.setFieldValue("12_documentdate", strDocDate)
						.setFieldValue("98_users", getRelatedId2sAsString(dmp, entity, RelationType.DOCUMENT_TO_USER))
						.setFieldValue("99_usergroups", getRelatedId2sAsString(dmp, entity, RelationType.DOCUMENT_TO_USERGROUP))
						;
				}
				} finally {
					pdfDocument.close();
				}
			}
		}catch (Exception e) {
			// Any failure, including a PDF that cannot be loaded, surfaces as code 14.
			throw new DmsException(14, "E", className, "mapDocumentFromPDF", null, e);
		}
	}

	/**
	 * Give back the idrelation1 from the {@link Relation} entities as String with space separated.<br>
	 * <b>Example:</b> <i>362642 362664 362649 359717</i>
	 *
	 * @param dmp {@link DmsProcessingMapper}
	 * @param document {@link Document}
	 * @param relationType {@link RelationType}
	 * @return String with IDs separated with space as String
	 * @exception DmsException
	 */
	public static String getRelatedId1sAsString(DmsProcessingMapper dmp, Document document, RelationType relationType) throws DmsException {
		try {
			// Matches relations whose idrelation2 is this document and collects their idrelation1
			// values.
			RelationFilterClass rfc = new RelationFilterClass();
			rfc.setIdrelation2(document.getId());
			rfc.setRelationType(relationType);
			List<Relation> entities = dmp.getRelationsDB().getEntities(-1L, -1L, "", rfc);
			// Never returns an empty string: no matching relations gives null, and relations with
			// idrelation1 5 and 9 give "5 9".
			if(entities != null && entities.size() >= 1) {
				StringBuilder sb = new StringBuilder();
					for(Relation entity : entities) {
						sb.append(entity.getIdrelation1()).append(" ");
					}
					String temp = sb.toString().trim();
					if(temp != null && temp.length() != 0) {
						return temp;
					}else {
						return null;
					}
			}else {
				return null;
			}
		}catch (Exception e) {
			throw new DmsException(18, "E", className, "getRelatedId1sAsString", "Not able retrieving idrleation1 from relations", e);
		}
	}

	/**
	 * Give back the idrelation2 from the {@link Relation} entities as String with space separated.<br>
	 * <b>Example:</b> <i>362642 362664 362649 359717</i>
	 *
	 * @param dmp {@link DmsProcessingMapper}
	 * @param document {@link Document}
	 * @param relationType {@link RelationType}
	 * @return String with IDs separated with space as String
	 * @exception DmsException
	 */
	public static String getRelatedId2sAsString(DmsProcessingMapper dmp, Document document, RelationType relationType) throws DmsException {
		try {
			// Mirror of getRelatedId1sAsString: filters on idrelation1 equal to the document id
			// and collects idrelation2.
			RelationFilterClass rfc = new RelationFilterClass();
			rfc.setIdrelation1(document.getId());
			rfc.setRelationType(relationType);
			List<Relation> entities = dmp.getRelationsDB().getEntities(-1L, -1L, "", rfc);
			// Never returns an empty string: no matching relations gives null.
			if(entities != null && entities.size() >= 1) {
				StringBuilder sb = new StringBuilder();
					for(Relation entity : entities) {
						sb.append(entity.getIdrelation2()).append(" ");
					}
					String temp = sb.toString().trim();
					if(temp != null && temp.length() != 0) {
						return temp;
					}else {
						return null;
					}
			}else {
				return null;
			}
		}catch (Exception e) {
			throw new DmsException(19, "E", className, "getRelatedId2sAsString", "Not able retrieving idrleation2 from relations", e);
		}
	}

	/**
	 * Give back the PDF as {@link HashMap} with the page as key and the content as value.<br>
	 * Line feeds are removed and carriage returns are replaced by a space.<br>
	 * Multiple whitespaces will be replaced by a single space.
	 *
	 * @param dmp {@link DmsProcessingMapper}
	 * @param entity {@link Document}
	 * @return {@link HashMap} or <i>null</i> if the PDF is not available
	 * @throws DmsException
	 */
	public static HashMap<Integer, String> getDocumentText(DmsProcessingMapper dmp, Document entity) throws DmsException {
		try {
			String sourceFolder = ProcessingHelpers.getDocumentFolder(dmp.getDmsConfig().getDataFolder(), entity);

			DocumentFile sourcePdf = new DocumentFile(entity.getDocName(), ".pdf", sourceFolder);
			// A missing file gives null, while a PDF whose pages are all blank gives an empty map.
			if(sourcePdf.isFileExists()) {
				HashMap<Integer, String> hmRC = new HashMap<>();
				PDFTextStripper stripper = new PDFTextStripper();
				PDDocument pdfDocument = PDDocument.load(new File(sourcePdf.getFileName(true, false)));
				try {
				for(int j = 0; j < pdfDocument.getNumberOfPages(); j++) {
					stripper.setStartPage(j + 1);
					stripper.setEndPage(j + 1);
					String temp = stripper.getText(pdfDocument);
					// Same normalisation as mapDocumentFromPDF, but the result is also trimmed.
					temp = temp.replaceAll("\\s{2,}", " ");
					temp = temp.replaceAll("\\n", " ");
					temp = temp.replaceAll("\\r", " ");
					temp = temp.replaceAll("\\s{2,}", " ");
					temp = temp.trim();
					// Blank pages are skipped, so the keys can have gaps.
					if(temp != null && temp.length() > 0) {
						// Keys are 0-based page indices, so page 1 is stored under key 0, unlike
						// the 1-based 3_docpage field.
						hmRC.put(j, temp);
					}
				}
				} finally {
					pdfDocument.close();
				}
				return hmRC;
			}else {
				return null;
			}
		}catch (Exception e) {
			// Any failure, including a PDF that cannot be loaded, surfaces as code 15.
			throw new DmsException(15, "E", className, "getDocumentText", null, e);
		}
	}

}
