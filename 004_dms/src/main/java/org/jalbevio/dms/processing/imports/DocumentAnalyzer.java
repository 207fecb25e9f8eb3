/*
 * Reads facts from a document file into a Document entity. analyzePDF copies PDF metadata, the
 * page count and the first page's size. hasText decides whether the first pages carry real text.
 * The generate methods set a perceptual content hash, an MD5 file hash and the size in kilobytes.
 * Each public method opens and closes the file itself and wraps any failure in a DmsException with
 * its own code and the path.
 */
package org.jalbevio.dms.processing.imports;

import dev.brachtendorf.jimagehash.hash.Hash;
import dev.brachtendorf.jimagehash.hashAlgorithms.HashingAlgorithm;
import dev.brachtendorf.jimagehash.hashAlgorithms.PerceptiveHash;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.xmpbox.XMPMetadata;
import org.apache.xmpbox.schema.AdobePDFSchema;
import org.apache.xmpbox.schema.DublinCoreSchema;
import org.apache.xmpbox.schema.XMPBasicSchema;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.entity.Document.Document;
import org.jalbevio.dms.loghelpers.DocumentAnalyzerLogObject;

public class DocumentAnalyzer implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private static final String className = "DocumentAnalyzer";

	/**
	 * A perceptual hash with 256 bits of resolution, created once per analyzer and reused by
	 * generateContentHash.
	 */
	private final HashingAlgorithm _documentHash = new PerceptiveHash(256);
	
	public DocumentAnalyzer () {	
		
	}
	

	public void analyzePDF (final Path pathFileIn,final Document document) throws DmsException {		
		
		try {
			
			final File fileIn = pathFileIn.toFile();
			final PDDocument pdfDocument = PDDocument.load(fileIn);			
			
			try {
			final PDDocumentInformation pdfInformation = pdfDocument.getDocumentInformation();
						
			if (pdfInformation != null ) {
				
				// An empty title is skipped as well as a missing one, so a title already on the
				// Document is kept; the other fields are copied whenever they are non-null.
				if (pdfInformation.getTitle() != null && !pdfInformation.getTitle().isEmpty()) {
					document.setTitle(pdfInformation.getTitle());
				}
				if (pdfInformation.getSubject() != null) {
					document.setSubject(pdfInformation.getSubject());
				}
				if (pdfInformation.getAuthor()!= null ) {
					document.setAuthor(pdfInformation.getAuthor());
				}
				if (pdfInformation.getCreator() != null) {
					document.setCreator(pdfInformation.getCreator());
				}
				if (pdfInformation.getProducer() != null ) {
					document.setProducer(pdfInformation.getProducer());
				}
				if (pdfInformation.getKeywords()!=null) {
					document.setKeyWords(pdfInformation.getKeywords());
				}
				if (pdfInformation.getCreationDate() != null) {
					
					// The creation date also seeds the modification date and the document date, so
					// a PDF carrying only a creation date still fills all three; a modification
					// date checked below overrides the seeded one.
					document.setCreationDate(pdfInformation.getCreationDate().getTime());
					document.setModificationDate(document.getCreationDate());
					document.setDocumentDatum(document.getCreationDate());
				}
				if (pdfInformation.getModificationDate() != null ) {
					document.setModificationDate(pdfInformation.getModificationDate().getTime());					
				}
			}
			
			document.setNumberOfPages(pdfDocument.getNumberOfPages());
			// Size comes from the first page's media box in points, converted at 72 points per
			// inch, e.g. an A4 page of 595 by 842 points gives 210 by 297 mm.
			document.setHeight(DocumentAnalyzer.pt2mm(pdfDocument.getPage(0).getMediaBox().getHeight(), 72));
			document.setWidth(DocumentAnalyzer.pt2mm(pdfDocument.getPage(0).getMediaBox().getWidth(), 72));
			} catch (Exception ex) {
				// Closes the loaded document before rethrowing so a failure while reading does not
				// leave the file open; on success it is closed after the output type is set.
				pdfDocument.close();
				throw ex;
			}
			document.setOutputtype("pdf");				
			pdfDocument.close();
		
			
		} catch (InvalidPasswordException e) {
			
			// PDFs that need a password are reported as error 125 with a message; this catch must
			// stay before the general one, which would otherwise take the exception as well.
			final DocumentAnalyzerLogObject dalo = new DocumentAnalyzerLogObject();
			dalo.pathFileIn= pathFileIn+"";
			throw new DmsException(125, "E", className, "analyzePDF", "Password required",e,dalo);
		} catch (Exception e ) {
			
			final DocumentAnalyzerLogObject dalo = new DocumentAnalyzerLogObject();
			dalo.pathFileIn= pathFileIn+"";
			throw new DmsException(120, "E", className, "analyzePDF", null,e,dalo);
			
		}	
		
	}
	
	/**
	 * Copies fields from XMP metadata schema by schema, skipping any schema that is absent; unlike
	 * analyzePDF, it sets creator, keywords, producer and title even when they are null, and
	 * stores the subjects list as its toString text.
	 */
	private void buildInformationFromMetadata (final XMPMetadata metadata,final Document document) throws Exception {
		
			final XMPBasicSchema _basic = metadata.getXMPBasicSchema();
			Calendar _calendar;
			if (_basic != null) {
				_calendar = _basic.getCreateDate();
				if (_calendar != null) {
					
					document.setCreationDate(_calendar.getTime());
				}
				_calendar = _basic.getModifyDate();
				if (_calendar != null) {
					document.setModificationDate(_calendar.getTime());
				}			
				document.setCreator(_basic.getCreatorTool());
			}
		
			final AdobePDFSchema _pdf = metadata.getAdobePDFSchema();
			if (_pdf != null) {
				
				document.setKeyWords(_pdf.getKeywords());
				document.setProducer(_pdf.getProducer());
			}
		
			final DublinCoreSchema _dc = metadata.getDublinCoreSchema();
			if (_dc != null) {
				document.setTitle(_dc.getTitle());
				if (_dc.getSubjects() != null) {
					document.setSubject(_dc.getSubjects().toString());
				}
			}					
		}
	
	public boolean hasText (final Path pathFileIn) throws DmsException {
		
		try {
			final File fileIn = pathFileIn.toFile();
			final PDDocument pdfDocument = PDDocument.load(fileIn);			
			final String temp;
			try {
			int endPage;
			endPage = pdfDocument.getNumberOfPages();
			
			// only the first ten pages are examined
			if (endPage >10) {
				endPage = 10;
			}
				
			final PDFTextStripper stripper = new PDFTextStripper();
			stripper.setStartPage(1);
			stripper.setEndPage(endPage);
			temp = stripper.getText(pdfDocument);
			} finally {
				pdfDocument.close();
			}
			
			// Text counts as present only when more than 100 characters remain after trimming
			// outer whitespace, so a scan whose text layer yields a few stray characters returns
			// false.
			if (temp == null || temp.trim().length() <=100) {
				return false;
			}else {
				return true;
			}
		}catch (Exception e) {
			final DocumentAnalyzerLogObject dalo = new DocumentAnalyzerLogObject();
			dalo.pathFileIn= pathFileIn+"";
			throw new DmsException(121, "E", className, "hasText", null,e,dalo);
		}		
	}
	
	public void generateContentHash (final Path pathFileIn,final Document document) throws DmsException {
		
		try {
			final File fileIn = pathFileIn.toFile();
			// The hashing library works on the file's image content, so this needs a file that the
			// library can read as an image.
			final Hash hash = _documentHash.hash(fileIn);
			document.setHashValueContent(hash.getHashValue().toString());
			
		}catch (Exception e) {
			final DocumentAnalyzerLogObject dalo = new DocumentAnalyzerLogObject();
			dalo.pathFileIn= pathFileIn+"";
			throw new DmsException(122, "E", className, "generateContentHash", null,e,dalo);
		}		
	}
	
	public void generateFileHash (final Path pathFileIn,final Document document) throws DmsException {
		
		// Try-with-resources closes the stream, and the whole file is read to build the
		// hexadecimal MD5 digest.
		try (final InputStream is = Files.newInputStream(pathFileIn)) {
			final String md5 = DigestUtils.md5Hex(is);				
			document.setHashValueFile(md5);			
			
		}catch (Exception e) {
			final DocumentAnalyzerLogObject dalo = new DocumentAnalyzerLogObject();
			dalo.pathFileIn= pathFileIn+"";
			throw new DmsException(123, "E", className, "generateFileHash", null,e,dalo);
		}
	}
	
	public void generateFileSize (final Path pathFileIn,final Document document) throws DmsException {
		
		try {
			final long bytes = Files.size(pathFileIn);
			// Integer division truncates, e.g. 1500 bytes gives 1 and any file under 1024 bytes
			// gives 0.
			int kb = (int)(bytes / 1024);						
			document.setSize(kb);
			
		}catch (Exception e) {
			final DocumentAnalyzerLogObject dalo = new DocumentAnalyzerLogObject();
			dalo.pathFileIn= pathFileIn+"";
			throw new DmsException(124, "E", className, "generateFileSize", null,e,dalo);
		}
	}
	
	/**
	 * Converts points to millimetres via 25.4 mm per inch and rounds to the nearest whole number,
	 * e.g. 842 pt at 72 dpi gives 297.04, returned as 297.
	 */
	public synchronized static int pt2mm(float pt, float dpi) {
		return Math.round(pt * 25.4f / dpi );
	}
}
