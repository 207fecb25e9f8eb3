/*
 * Turns an imported file into a Document record and provides PDF helpers used around that import:
 * text extraction from the first page, rendering to a multi-page TIFF, rescaling one PDF's pages
 * to match another's page sizes, a PNG thumbnail, and OCR through an external tesseract process.
 * Each PDF method loads its own PDDocument, closes it before returning, and wraps any failure in a
 * DmsException with its own error number (34 to 38) and a log object carrying the paths involved.
 * The only shared state is the mapper, which supplies tesseract settings to doOCR.
 */
package org.jalbevio.dms.processing.imports;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDPageTree;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.util.Matrix;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsProcessingMapper;
import org.jalbevio.dms.entity.Document.Document;
import org.jalbevio.dms.loghelpers.DocumentBuilderLogObject;
import org.jalbevio.dms.processing.files.ProcessingFile;
import static org.jalbevio.dms.entity.Helpers.ResourceHelpers.closeQuietly;

public class DocumentBuilder implements Serializable{
	
	private static final long serialVersionUID = 1L;
 
	/**
	 * Written as the creator and last changer of every built Document, and passed as the source
	 * class in each DmsException.
	 */
	private static final String className = "DocumentBuilder";

	/**
	 * Target size in pixels for the thumbnail's longer side: width when the page is wider than
	 * tall, otherwise height.
	 */
	private static final double thumbWidth = 600;
	private static final double thumbHeight = 400;


	/**
	 * Read only by doOCR, for the tesseract binary, data folder, language, OEM and PSM settings.
	 */
	private final DmsProcessingMapper dmp;
	
	public DocumentBuilder(final DmsProcessingMapper dmp) {
		this.dmp = dmp;
	}
	
	public void buildDocument(final Path pathIn, final ProcessingFile processingFile, final Document document) {
		// ggf in Unterklassen absagen
		buildDefaultDetails(processingFile, document);
	}
		
	/**
	 * The modified date and user start equal to the created ones, and the document date starts as
	 * the file's own date, so a new record reads as never changed.
	 */
	private void buildDefaultDetails(final ProcessingFile processingFile, final Document document) {
		
		document.setFileName(processingFile.getFileName());
		document.setOriginFileName(document.getFileName());
		
		document.setDocName(processingFile.getName());
		
		document.setTitle(document.getDocName());
		document.setInputtype(processingFile.getFileExtension());  // todo oder Mime-Type aus DB
		document.setErstelltAm(new Date());
		document.setErstelltVon(className);
		document.setGeaendertAm(document.getErstelltAm());
		document.setGeaendertVon(document.getErstelltVon());
		document.setCreationDate(processingFile.getFileDate());
		document.setModificationDate(processingFile.getFileModificationDate());
		document.setDocumentDatum(document.getCreationDate());
	}
	
	/**
	 * Any failure, including a file that cannot be loaded, becomes error 34 with the input path in
	 * the log object; on success the stripped text is returned.
	 */
	public String extraktTextFromPDF(final Path pathFileIn) throws DmsException {
		String temp = null;
		try {
			final File fileIn = pathFileIn.toFile();
			final PDDocument pdfDocument = PDDocument.load(fileIn);
			try {
			final PDFTextStripper stripper = new PDFTextStripper();
			stripper.setStartPage(0);
			stripper.setEndPage(1); // pages are 1-based, so only the first page
			temp = stripper.getText(pdfDocument);
			} finally {
				pdfDocument.close();
			}
		} catch (final Exception e) {
			final DocumentBuilderLogObject dblo = new DocumentBuilderLogObject();
			dblo.pathFileIn = pathFileIn + "";
			throw new DmsException(34, "E", className, 
					"extraktTextFromPDF", null, e, dblo);
		}
		return temp;
	}		
	
	public void convertPdfToTiff(final Path pathFileIn, final Path pathTiffFileOut, final int dpi) throws DmsException {
		convertPdfToTiff(pathFileIn, pathTiffFileOut, dpi, -1);
	}
	
	/**
	 * Passing -1 renders every page; the loop is also bounded by the real page count, so asking
	 * for 5 pages of a 3-page PDF renders 3, and 0 or other negative values render none.
	 */
	public void convertPdfToTiff(final Path pathFileIn, final Path pathTiffFileOut, final int dpi, 
			final int numberPages) throws DmsException {
		PDDocument pdDocument = null;
		ImageOutputStream outputStream = null;
		int numberPagesToProcess = numberPages;
		try {
			// Removes any earlier TIFF so the new image sequence starts from an empty file.
			Files.deleteIfExists(pathTiffFileOut);
			pdDocument = PDDocument.load(pathFileIn.toFile());
			final PDFRenderer ren = new PDFRenderer(pdDocument);
			final ImageWriter writer = ImageIO.getImageWritersBySuffix("tiff").next();
			outputStream = ImageIO.createImageOutputStream(pathTiffFileOut.toFile());
			writer.setOutput(outputStream);
			// The ImageWriter API requires prepareWriteSequence before writeToSequence, and
			// endWriteSequence afterwards to finish the multi-page file.
			writer.prepareWriteSequence(null);
			final ImageWriteParam params = writer.getDefaultWriteParam();
			params.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			params.setCompressionType("PackBits");
			
			if (numberPagesToProcess == -1) {
				numberPagesToProcess = pdDocument.getNumberOfPages();
			}
			for (int page = 0; page < pdDocument.getNumberOfPages() && page < numberPagesToProcess; ++page) {
				writer.writeToSequence(
						new IIOImage(ren.renderImageWithDPI(page, dpi, ImageType.RGB), null, null), 
						params);
			}
			writer.endWriteSequence();
			outputStream.flush();
			outputStream.close();
			pdDocument.close();
		} catch (final Exception e) {
			// On failure both resources are closed here, because the normal closes above are
			// skipped once an exception is thrown.
			closeQuietly(outputStream);
			closeQuietly(pdDocument);
			final DocumentBuilderLogObject dblo = new DocumentBuilderLogObject();
			dblo.pathFileIn = pathFileIn + "";
			dblo.pathTiffFileOut = pathTiffFileOut + "";
			dblo.dpi = dpi;
			dblo.numberPages = numberPagesToProcess;
			throw new DmsException(35, "E", className, 
					"convertPdfToTiff", null, e, dblo);
		}
	}	
		
	/**
	 * Reads target page sizes from originalPDF, scales the content of outputPDF's pages to fit
	 * them, and saves the result to tempPDF; with withOverwrite the result then replaces outputPDF
	 * and tempPDF is deleted. outputPDF must not have more pages than originalPDF, otherwise the
	 * size lookup below fails and is reported as error 36.
	 */
	public void scalePdfToOriginalPdf(final Path originalPDF, final Path outputPDF, final Path tempPDF, final boolean withOverwrite) throws DmsException {
		final List<PDRectangle> lstPDRect = new LinkedList<>();
		try {
			final PDDocument pdf = PDDocument.load(originalPDF.toFile());
			try {
			final PDPageTree tree = pdf.getDocumentCatalog().getPages();
			final Iterator<PDPage> iterator = tree.iterator();
			while (iterator.hasNext()) {
				final PDPage page = iterator.next();
				final PDRectangle mediaBox = page.getMediaBox();
				// A page counts as landscape by its box shape, inverted when rotated by 90 or 270
				// degrees. Example: a box of 842 x 595 with rotation 90 starts as landscape, flips
				// to portrait, and is stored swapped as 595 x 842; the same box with rotation 0
				// stays landscape and is stored as is.
				boolean isLandscape = mediaBox.getWidth() > mediaBox.getHeight();
				final int rotation = page.getRotation();
				if (rotation == 90 || rotation == 270) {
					isLandscape = !isLandscape;
				}
				if (!isLandscape && mediaBox.getWidth() > mediaBox.getHeight()) {
					final PDRectangle prX = new PDRectangle(0, 0, mediaBox.getHeight(), mediaBox.getWidth());
					lstPDRect.add(prX);
				} else {
					lstPDRect.add(mediaBox);
				}
			}
			} finally {
				pdf.close();
			}
		} catch (final Exception e) {
			final DocumentBuilderLogObject dblo = new DocumentBuilderLogObject();
			dblo.originalPDF = originalPDF + "";
			dblo.outputPDF = outputPDF + "";
			dblo.tempPDF = tempPDF + "";
			dblo.withOverwrite = withOverwrite;
			throw new DmsException(36, "E", className, 
					"scalePdfToOriginalPdf", null, e, dblo);
		}
		
		try {
			final PDDocument pdf = PDDocument.load(outputPDF.toFile());
			try {

			final PDPageTree tree = pdf.getDocumentCatalog().getPages();

			final Iterator<PDPage> iterator = tree.iterator();
			int i = 0;
			while (iterator.hasNext()) {
				final PDPage page = iterator.next();
				final PDRectangle pr = lstPDRect.get(i);				
				// The smaller of the two ratios is used so the scaled content fits both
				// dimensions. Example: target 595 x 842 on a 612 x 792 page gives fWidth 0.972 and
				// fHeight 1.063, so factor is 0.972.
				final float fWidth = pr.getWidth() / page.getMediaBox().getWidth();
				final float fHeight = pr.getHeight() / page.getMediaBox().getHeight();

				float factor = 0;
				if (fWidth > fHeight) {
					factor = fHeight;  // z.Z. stimmt das Format nicht genau, der Text wird nicht vollständig angezeigt
				}else {
					factor = fWidth; // getteilt durch die originalgröße, == 1 falls noch nicht gerändert
				}
				
				// PREPEND puts the scale before the page's existing drawing commands, so it
				// applies to all of that content.
				final PDPageContentStream contentStream = new PDPageContentStream(pdf, page, PDPageContentStream.AppendMode.PREPEND, false);
				contentStream.transform(Matrix.getScaleInstance(factor, factor));
				contentStream.close();
				// The page box is replaced only after the scale is written, so the page takes the
				// original size.
				page.setMediaBox(lstPDRect.get(i));
				i++;
			}
			
			pdf.save(tempPDF.toFile());
			} finally {
				pdf.close();
			}
		} catch (final Exception e) {
			throw new DmsException(36, "E", className, 
					"scalePdfToOriginalPdf", null, e, originalPDF + "|" + outputPDF + "|" + tempPDF + "|" + withOverwrite);
		}
		
		if(withOverwrite) {
			try {
				Files.copy(tempPDF, outputPDF, StandardCopyOption.REPLACE_EXISTING);
				Files.delete(tempPDF);
			} catch (final Exception e) {
				throw new DmsException(36, "E", className, 
						"scalePdfToOriginalPdf", null, e, originalPDF + "|" + outputPDF + "|" + tempPDF + "|" + withOverwrite);
			}		
		}
	}


	public void buildThumbFromPDF(final Path pathPdfFileIn) throws DmsException {
		buildThumbFromPDF(pathPdfFileIn, null);
	}
	
	public void buildThumbFromPDF(final Path pathPdfFileIn, final Path pathPngFileOut) throws DmsException {
		
		try {
			PDDocument pdfDocument = null;
			pdfDocument = PDDocument.load(pathPdfFileIn.toFile());
			try {

			final PDFRenderer pdfRenderer = new PDFRenderer(pdfDocument);

			// 72 dpi
			final BufferedImage bim = pdfRenderer.renderImageWithDPI(0, 72, ImageType.RGB);
			
			double percent = 0.5;
			// Example: an A4 page at 72 dpi, about 595 x 842, is not wider than tall, so percent
			// is 400/842, about 0.475, giving 282 x 400; the landscape 842 x 595 gives 600/842,
			// about 0.713, and 600 x 424.
			if (bim.getWidth() > bim.getHeight())
				percent = thumbWidth / bim.getWidth();
			else
				percent = thumbHeight / bim.getHeight();
			
			final int scaledWidth = (int) (bim.getWidth() * percent);
			final int scaledHeight = (int) (bim.getHeight() * percent);

			final BufferedImage outputImage = new BufferedImage(scaledWidth, scaledHeight, BufferedImage.TYPE_INT_RGB);
			final Graphics2D g2d = outputImage.createGraphics();
			g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g2d.drawImage(bim, 0, 0, scaledWidth, scaledHeight, null);
			g2d.dispose();
			
			// With a null path, as the one-argument overload passes, the thumbnail is built but
			// not written anywhere.
			if (pathPngFileOut != null) {
				ImageIO.write(outputImage, "PNG", pathPngFileOut.toFile());
			}

			} finally {
				pdfDocument.close();
			}

		} catch (final Exception e) {
			final DocumentBuilderLogObject dblo = new DocumentBuilderLogObject();
			dblo.pathPdfFileIn = pathPdfFileIn + "";
			dblo.pathPngFileOut = pathPngFileOut + "";
			throw new DmsException(37, "E", className, 
					"buildThumbFromPDF", null, e, dblo);
		}
	}

	/**
	 * Runs tesseract on pathFileIn with the configured settings and a final pdf argument so it
	 * produces a searchable PDF at pathPdfFileOut.
	 */
	public void doOCR(final Path pathFileIn, final Path pathPdfFileOut) throws DmsException {
		try {
			// Example: "/out/a.pdf" becomes "/out/a", from which tesseract writes "/out/a.pdf"; a
			// path without that suffix is passed unchanged.
			String filePathNameOutput = pathPdfFileOut.toString();
			// tesseract appends the extension itself, so strip only the trailing one
			if (filePathNameOutput.endsWith(".pdf"))
				filePathNameOutput = filePathNameOutput.substring(0, filePathNameOutput.length() - ".pdf".length());

			final StringBuilder sbError = new StringBuilder();
			
			final ProcessBuilder pb = new ProcessBuilder(
					dmp.getTesseractConfig().getBinaryFolder() + "/" + dmp.getTesseractConfig().getExecutableName(), 
					"--tessdata-dir", dmp.getTesseractConfig().getDataFolder(), 
					pathFileIn.toString(), 
					filePathNameOutput, 
					"-l", dmp.getTesseractConfig().getLanguage(),
					"--oem", dmp.getTesseractConfig().getOem() + "", 
					"--psm", dmp.getTesseractConfig().getPsm() + "", 
					"--dpi", "70", "pdf");
			
			// limit tesseract to a single thread
			final Map<String, String> env = pb.environment();
			env.put("OMP_THREAD_LIMIT", "1");
			env.put("OMP_NUM_THREADS", "1");
			
			final Process p = pb.start();

			// Only the error stream is collected; it is read to its end before waiting, and its
			// text goes into the log object if the exit code is non-zero.
			final BufferedReader reader = new BufferedReader(new InputStreamReader(p.getErrorStream()));

			String line;
			while ((line = reader.readLine()) != null) {
				sbError.append(line).append("\n");
			}

			final int exitCode = p.waitFor();
			// A non-zero exit raises error 38 with no cause, only the captured console text.
			if (exitCode != 0) {
				final DocumentBuilderLogObject dblo = new DocumentBuilderLogObject();
				dblo.pathFileIn = pathFileIn + "";
				dblo.pathPdfFileOut = pathPdfFileOut + "";
				dblo.console = sbError.toString();
				throw new DmsException(38, "E", className, 
						"doOCR", null, null, dblo);
				}
		} catch(final DmsException e) {
			throw e;
		} catch (final Exception e) {
			final DocumentBuilderLogObject dblo = new DocumentBuilderLogObject();
			dblo.pathFileIn = pathFileIn + "";
			dblo.pathPdfFileOut = pathPdfFileOut + "";
			throw new DmsException(38, "E", className, 
					"doOCR", null, e, dblo);
		}
	}
}
