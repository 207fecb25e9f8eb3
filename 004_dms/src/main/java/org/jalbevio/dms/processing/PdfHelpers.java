/*
 * Static PDF utilities built on PDFBox and ImageIO: first-page text extraction, a scaled PNG
 * thumbnail of page one, multipage TIFF conversion, an MD5 file digest, size in kilobytes and a
 * 256-bit perceptual hash. Methods that open a PDF close it on success and again in finally. Each
 * method wraps any failure in a DmsException with its own code and a PdfHelpersLogObject holding
 * the arguments. No state is shared beyond the constant hash algorithm.
 */
package org.jalbevio.dms.processing;

import dev.brachtendorf.jimagehash.hash.Hash;
import dev.brachtendorf.jimagehash.hashAlgorithms.HashingAlgorithm;
import dev.brachtendorf.jimagehash.hashAlgorithms.PerceptiveHash;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.loghelpers.PdfHelpersLogObject;
import static org.jalbevio.dms.entity.Helpers.ResourceHelpers.closeQuietly;

public class PdfHelpers implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * One PerceptiveHash at 256-bit resolution, shared by all calls to getContentHash.
	 */
	private static final HashingAlgorithm documentHash = new PerceptiveHash(256);
	
    private static final String className = "PdfHelpers";
    
    private static final double thumbWidth = 600.0;
    private static final double thumbHeight = 400.0;
	
	public static String extraktTextFromPDFFirstPage(String fileNameWithPath) throws DmsException
	{
		PDDocument pdDocument = null;
		String temp = null;
		
		try 
		{
			pdDocument = PDDocument.load(new File(fileNameWithPath));
			
			PDFTextStripper stripper = new PDFTextStripper();
			// PDFBox numbers pages from 1, so the range 0 to 1 covers only the first page.
			stripper.setStartPage(0);
			stripper.setEndPage(1);
			temp = stripper.getText(pdDocument);
			pdDocument.close();
			
			return temp;
		}
		catch (Exception e) 
		{
			PdfHelpersLogObject plho = new PdfHelpersLogObject();
			plho.fileNameWithPath = fileNameWithPath;
			
			throw new DmsException(23, "E", className, "extraktTextFromPDFFirstPage", null, e, plho);
		}
		finally
		{
			closeQuietly(pdDocument);
		} 
	}
	
	public static boolean buildThumbFromPDF(String filePathName) throws DmsException
	{
		return PdfHelpers.buildThumbFromPDF(filePathName, null);
	}
	
	public static boolean buildThumbFromPDF(String filePathName, String filePathNameOut) throws DmsException
	{
		PDDocument pdfDocument  = null;
		try 
		{
			// A name without a trailing pdf gets .pdf added for loading only; output still uses
			// filePathName. So doc loads doc.pdf and writes doc_thumb.png, while doc.pdf writes
			// doc.pdf_thumb.png.
			if (filePathName.toLowerCase().endsWith("pdf"))
				pdfDocument = PDDocument.load(new File(filePathName));
			else
				pdfDocument = PDDocument.load(new File(filePathName + ".pdf"));
			
			PDFRenderer pdfRenderer = new PDFRenderer(pdfDocument);
			
			// At 72 dpi one PDF point becomes one pixel, so an A4 page renders at 595x842.
			BufferedImage bim = pdfRenderer.renderImageWithDPI(0, 72.0f, ImageType.RGB);
			
			double percent = 0.5;
			// Landscape pages are fitted to 600 px wide and all others, squares included, to 400
			// px high, keeping the aspect ratio; A4 portrait gives about 282x400. Smaller pages
			// are enlarged, not just reduced.
			if (bim.getWidth() > bim.getHeight())
			{
				percent = PdfHelpers.thumbWidth / bim.getWidth();
			}
			else
			{
				percent = PdfHelpers.thumbHeight / bim.getHeight();
			}

			int scaledWidth = (int) (bim.getWidth() * percent);
			int scaledHeight = (int) (bim.getHeight() * percent);
			
			BufferedImage outputImage = new BufferedImage(scaledWidth, scaledHeight, BufferedImage.TYPE_INT_RGB);
			Graphics2D g2d = outputImage.createGraphics();
			g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g2d.drawImage(bim, 0, 0, scaledWidth, scaledHeight, null);
			g2d.dispose();
			
			if (filePathNameOut == null)
			{
				ImageIO.write(outputImage, "PNG", new File(filePathName + "_thumb.png"));
			}
			else
			{
				ImageIO.write(outputImage, "PNG", new File(filePathNameOut));
			}
			
            pdfDocument.close();
            
            // Only ever returns true; every failure throws instead.
            return true;
		}
		catch (Exception e) 
		{
			PdfHelpersLogObject plho = new PdfHelpersLogObject();
			plho.filePathName = filePathName;
			plho.filePathNameOut = filePathNameOut;
			
			throw new DmsException(24, "E", className, "buildThumbFromPDF", null, e, plho);
		}
		finally
		{
			closeQuietly(pdfDocument);
		} 
	}

	public static void convertPdfToTiff(String pdfInputWithPath, String tiffOutputWithPath, int dpi) throws DmsException
	{
		PdfHelpers.convertPdfToTiff(pdfInputWithPath, tiffOutputWithPath, dpi, -1);
	}
	
	public static void convertPdfToTiff(String pdfInputWithPath, String tiffOutputWithPath, int dpi, int numberPages) throws DmsException
	{
		PDDocument pdDocument = null;
		ImageWriter writer = null;
		ImageOutputStream ios = null;
		
		try 
		{
			File fOut = new File(tiffOutputWithPath);
			// Removes any earlier output so the sequence starts in a fresh file.
			if(fOut.exists() && fOut.isFile())
				Files.deleteIfExists(fOut.toPath());
			
			pdDocument = PDDocument.load(new File(pdfInputWithPath));
			
			PDFRenderer ren = new PDFRenderer(pdDocument);
			 
			// If no TIFF writer is installed, next() throws and the call fails with code 25.
			writer = ImageIO.getImageWritersBySuffix("tiff").next();
			ios = ImageIO.createImageOutputStream(new File(tiffOutputWithPath));
			writer.setOutput(ios);
			ImageWriteParam params = writer.getDefaultWriteParam();
	 
			params.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			// PackBits is lossless run-length compression.
			params.setCompressionType("PackBits");
			writer.prepareWriteSequence(null);
			
			// -1 means all pages. The loop also stops at the document's page count, so a larger
			// number is harmless and 0 writes no pages.
			if (numberPages == -1)
				numberPages = pdDocument.getNumberOfPages();
			
			for (int page = 0; page < pdDocument.getNumberOfPages() && page < numberPages; ++page) 
			{ 
				// Renders at the given dpi, so at 288 dpi an A4 page becomes about 2380x3368
				// px.
				writer.writeToSequence(new IIOImage(ren.renderImageWithDPI(page, dpi), null, null), params);
			}
			
			writer.endWriteSequence();
			 
			pdDocument.close();
		}
		catch (Exception e) 
		{
			PdfHelpersLogObject plho = new PdfHelpersLogObject();
			plho.pdfInputWithPath = pdfInputWithPath;
			plho.tiffOutputWithPath = tiffOutputWithPath;
			plho.dpi = dpi;
			// By this point -1 may already have been replaced by the page count.
			plho.numberPages = numberPages;
			
			throw new DmsException(25, "E", className, "convertPdfToTiff", null, e, plho);
		}
		finally
		{
			// Cleanup runs whatever the outcome; the writer is disposed only if one was found.
			closeQuietly(ios);
			if (writer != null)
				writer.dispose();
			closeQuietly(pdDocument);
		} 	    
	}
	
	public static String getFileHash(String fileNameWithPath) throws DmsException
	{
		try
		{
			File fileIn = new File(fileNameWithPath);
			try (InputStream is = Files.newInputStream(Paths.get(fileIn.getPath())))
			{
				// MD5 over the entire file as 32 lowercase hex characters, so identical bytes give
				// identical strings.
				return DigestUtils.md5Hex(is);
			}
		}
		catch(Exception e)
		{
			PdfHelpersLogObject plho = new PdfHelpersLogObject();
			plho.fileNameWithPath = fileNameWithPath;
			
			throw new DmsException(26, "E", className, "getFileHash", null, e, plho);
		}
	}
	
	public static int getFileSize(String fileNameWithPath) throws DmsException
	{
		try
		{
			long bytes = Files.size(Paths.get(fileNameWithPath));
			// Whole kilobytes, truncated: 1500 bytes gives 1 and anything below 1024 gives 0.
			return (int)(bytes / 1024);
		}
		catch(Exception e)
		{
			PdfHelpersLogObject plho = new PdfHelpersLogObject();
			plho.fileNameWithPath = fileNameWithPath;
			
			throw new DmsException(27, "E", className, "getFileSize", null, e, plho);
		}
	}
	
	public static String getContentHash(String fileNameWithPath) throws DmsException
	{
		try
		{
			File fileIn = new File(fileNameWithPath);
			Hash hash = documentHash.hash(fileIn);
			
			// The hash value is a BigInteger, returned as its decimal string.
			return hash.getHashValue().toString();
		}
		catch(Exception e)
		{
			PdfHelpersLogObject plho = new PdfHelpersLogObject();
			plho.fileNameWithPath = fileNameWithPath;
			
			throw new DmsException(28, "E", className, "getContentHash", null, e, plho);
		}
	}
}
