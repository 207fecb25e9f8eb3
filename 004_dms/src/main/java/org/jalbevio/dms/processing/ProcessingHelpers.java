package org.jalbevio.dms.processing;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;

import org.jalbevio.dms.DmsProcessingMapper;
import org.jalbevio.dms.entity.Document.Document;
import org.jalbevio.dms.entity.Processing.Process;
import org.jalbevio.dms.entity.Processing.ProcessStatusType;
import org.jalbevio.dms.entity.Processing.ProcessType;

public class ProcessingHelpers implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Both formatters are shared static instances and SimpleDateFormat keeps state while
     * formatting, so every method that uses them is static synchronized and runs under the class
     * lock one call at a time.
     */
    private static SimpleDateFormat _sdfDocumentCreationDate = new SimpleDateFormat("dd.MM.yyyy HH:mm");
    private static SimpleDateFormat _sdfFolder = new SimpleDateFormat("yyyyMMdd");

    /*
     * Get the Author of the given Document
     */
    public static synchronized String getAuthor(Document document)
    {
	String rc = "NA";

	if (document==null)
	    return rc;

	try
	{
	    // Author comes first, then creator, then getErstelltVon; that last value is taken as is,
	    // so the result can be null rather than "NA".
	    if (document.getAuthor()!=null)
		rc = document.getAuthor();
	    else
	    {
		if (document.getCreator()!=null)
		    rc = document.getCreator();
		else
		    rc = document.getErstelltVon();
	    }
	}
	catch (Exception e)
	{
	}

	return rc;
    }

    /*
     * Get the number of Pages of the given Document
     */
    public static synchronized String getDocumentPages(Document document)
    {
	String rc = "NA";

	if (document==null)
	    return rc;

	try
	{
	    // A page count below 1 gives "NA", exactly 1 gives "1 Seite", and 3 gives "3 Seiten".
	    if (document.getNumberOfPages()<1)
		return rc;

	    if (document.getNumberOfPages()==1)
		rc = "1 Seite";
	    else
		rc = document.getNumberOfPages()+" Seiten";
	}
	catch (Exception e)
	{
	}

	return rc;
    }

    /*
     * Get the DocPath of the given Document
     */
    public static synchronized String getDocumentFolder(String mainFolder, Document document)
    {
	try
	{
	    String tempFolder = null;

	    // The folder is mainFolder plus the creation day in yyyyMMdd form, joined by "/"; any
	    // exception, including a null document or date, returns null.
	    tempFolder = _sdfFolder.format(document.getErstelltAm());
	    tempFolder = mainFolder+"/"+tempFolder;

	    return tempFolder;
	}
	catch (Exception e)
	{
	}

	return null;
    }

    /*
     * Get the document date of the given Document
     */
    public static synchronized String getDocumentDate(Document document)
    {
	String rc = "NA";

	if (document==null)
	    return rc;

	try
	{
	    // Formatted as dd.MM.yyyy HH:mm; any exception, such as a null date, leaves "NA".
	    rc = _sdfDocumentCreationDate.format(document.getDocumentDatum());
	}
	catch (Exception e)
	{
	}

	return rc;
    }

    /*
     * create document folder if not exists
     */
    public static synchronized boolean createDocumentFolder(String mainFolder, Document document)
    {
	try
	{
	    // build filename
	    String tempFolder = null;

	    tempFolder   = _sdfFolder.format(document.getErstelltAm());
	    tempFolder   = mainFolder+"/"+tempFolder;

	    // check if file already exists
	    File file = new File(tempFolder);

	    // mkdir creates only the last level, so mainFolder must already exist; if mkdir fails,
	    // false is returned.
	    if (file.exists()==false)
	    {
		if (file.mkdir()==false)
		    return false;
	    }

	    return true;
	}
	catch (Exception e)
	{
	}

	return false;
    }

    /*
     * check if the folder of the given document exists
     */
    public static synchronized boolean folderExists(String mainFolder, Document document)
    {
	try
	{
	    String tempFolder = null;

	    tempFolder   = getDocumentFolder(mainFolder, document);

	    File f = new File(tempFolder);

	    // A plain file with the folder's name counts as missing. A null path from
	    // getDocumentFolder throws here and ends in false.
	    if ((f.exists()==false)||(f.isDirectory()==false))
		return false;
	    else
		return true;
	}
	catch (Exception e)
	{
	}

	return false;
    }

    /*
     * get document folder and filename
     */
    public static synchronized String getFilePathName(String mainFolder, Document document, boolean input)
    {
	try
	{
	    // build filename
	    String filePathName = "";

	    filePathName = _sdfFolder.format(document.getErstelltAm());
	    filePathName = mainFolder+"/"+filePathName+"/"+document.getDocName();

	    // check if we need the input file
	    if (input==true)
		filePathName = filePathName + "."+document.getInputtype();

	    // return the calculated filepathname
	    return filePathName;
	}
	catch (Exception e)
	{
	}

	return null;
    }


    /*
     * convert pt to mm
     */
    public static synchronized int pt2mm(float pt, float dpi)
    {
	// One inch is 25.4 mm. For example, 72 pt at 72 dpi gives 25.4, which rounds to 25.
	return (Math.round((25.4f*pt)/dpi));
    }

    /*
     * get the document name from the given fileName
     */
    public static synchronized String getDocName(String fileName)
    {
	try
	{
	    // Cuts at the last dot, so "a.b.pdf" gives "a.b". With no dot the index is -1, substring
	    // throws, and null is returned.
	    return fileName.substring(0, fileName.lastIndexOf("."));
	}
	catch (Exception e)
	{
	}

	return null;
    }

    /*
     * get the document extension from the given fileName
     */
    public static synchronized String getDocExtension(String fileName)
    {
	try
	{
	    // With no dot the index is -1+1 = 0, so the whole name comes back lower-cased; "Scan.PDF"
	    // gives "pdf".
	    String rc = fileName.substring(fileName.lastIndexOf(".")+1);

	    rc = rc.toLowerCase();

	    return rc;
	}
	catch (Exception e)
	{
	}

	return null;
    }

    /*
     * get a new process object
     */
    public static Process getNextProcess(DmsProcessingMapper dmp, ProcessType processType)
    {
	try
	{
	    Process process = new Process();

	    // A new process starts as UNKNOWN and is stored before it is returned; if storing throws,
	    // null is returned.
	    process.setProcessStatusType(ProcessStatusType.UNKNOWN);
	    process.setProcessType(processType);

	    dmp.getProcessesDB().addEntity(process);

	    return process;
	}
	catch (Exception e)
	{
	}

	return null;
    }

    /*
     * update the given process
     */
    public static void updateProcess(DmsProcessingMapper dmp, Process process)
    {
	try
	{
	    // Any failure is swallowed, and the caller is not told.
	    dmp.getProcessesDB().updateEntity(process);
	}
	catch (Exception e)
	{
	}
    }

    /*
     * get the given process by id
     */
    public static Process getProcessById(DmsProcessingMapper dmp, int processId)
    {
	try
	{
	    Process process = new Process();

	    // The Process built above is replaced by the lookup result; any exception returns null.
	    process = dmp.getProcessesDB().getEntityById(processId);

	    return process;
	}
	catch (Exception e)
	{
	}

	return null;
    }
}
