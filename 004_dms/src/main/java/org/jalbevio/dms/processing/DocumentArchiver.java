/*
 * Packs imported documents into timestamped zip archives in the configured archive folder and logs
 * one info message per archived document. A constructor reads the folder from the mapper's config
 * and fails on a blank one. archiveInputDocuments then claims a new file name, streams each
 * document from the import path into a zip entry via fileToZip and streamCopy, and reports through
 * InfoHandler. The identity fields supply the user, tenant and process that InfoHandler stamps on
 * those messages.
 */
package org.jalbevio.dms.processing;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.file.attribute.FileTime;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsProcessingMapper;
import org.jalbevio.dms.entity.Document.Document;
import org.jalbevio.dms.loghelpers.DocumentArchiverLogObject;

public class DocumentArchiver implements Serializable, IPdfDocumentProcessing
{
    /**
     * Shared by all instances; SimpleDateFormat is not thread-safe, hence the synchronized block
     * where archive names are built.
     */
    private static final SimpleDateFormat _sdf = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
	private static final long serialVersionUID = 1L;
    private static final String className = "DocumentArchiver";
    
    private static int BUFFER_SIZE = 32768;
    private final DmsProcessingMapper dmp;
    private String archiveFolder;
	private final InfoHandler _infoHandler;
 
    /**
     * Defaults for the single-argument constructor. There InfoHandler reads this object, so log
     * entries show this user name, user id 99999 and process id -1 unless the setters change them.
     */
    private String user = "DocumentArchiver";    
    private int idTenant = -1;
    private int userId = 99999;
    private int processId = -1;
    

    public DocumentArchiver(DmsProcessingMapper dmp) throws DmsException
    {
    	this.dmp = dmp;
    	
    	this.archiveFolder = this.dmp.getDmsConfig().getArchiveFolder();

    	if (this.archiveFolder == null || this.archiveFolder.isEmpty())
    		throw new DmsException(140, "E", className, "init", "No archive folder found.");
    	
    	_infoHandler = new InfoHandler(dmp, this);
    }
    
    /**
     * Copies the caller's identity once, but InfoHandler reads importProcessing itself. Setters
     * called on this archiver later change its getters but not the identity that gets logged.
     */
    public DocumentArchiver(DmsProcessingMapper dmp, IPdfDocumentProcessing importProcessing) throws DmsException
    {
    	this.dmp = dmp;
    	
    	this.archiveFolder = this.dmp.getDmsConfig().getArchiveFolder();

    	if (this.archiveFolder == null || this.archiveFolder.isEmpty())
    		throw new DmsException(144, "E", className, "init", "No archive folder found.");

    	this.processId = importProcessing.getProcessId();
    	this.idTenant = importProcessing.getIdTenant();
        this.userId = importProcessing.getUserId();
        this.user = importProcessing.getUserName();
        _infoHandler = new InfoHandler(dmp, importProcessing);
    }

    @Override
    public void setUserName(String userName)
    {
        this.user = userName;
    } 

   
    @Override
    public String getUserName()
    {
        return this.user;
    }    
    
    @Override
    public void setIdTenant(int idTenant)
    {
        this.idTenant = idTenant;
    }    
    
    @Override
    public int getIdTenant()
    {
        return this.idTenant;
    }   
    
    @Override
    public void setUserId(int userId)
    {
        this.userId = userId;
    }    
    
    @Override
    public int getUserId()
    {
        return this.userId;
    }       
    
    @Override
    public void setProcessId(int processId)
    {
        this.processId = processId;
    }    
    
    @Override
    public int getProcessId()
    {
        return this.processId;
    }       
    
    @Override
    public String getProcessingName()
    {
    	return className;
    }

   
    public void archiveInputDocument(Document document, String filePathImport) throws DmsException
    {
    	// Wraps the single document in a fixed-size list so both entry points share the zip logic,
    	// giving an archive with one entry.
    	List<Document> alDocuments = Arrays.asList(document);
    	this.archiveInputDocuments(alDocuments, filePathImport);	
    }
    
    /**
     * Writes every document into one new zip named arch_yyyyMMdd_HHmmss_SSS.zip. A name that already
     * exists is not reused; a later timestamp is taken instead. An empty list produces a valid zip
     * with no entries.
     */
    public void archiveInputDocuments(List<Document> alDocuments, String filePathImport) throws DmsException
    {
    	try
    	{
    		if (this.archiveFolder == null || this.archiveFolder.isEmpty())
        		return;
    		
        	String archiveFileName;
        	File zipFile;
        	// The formatter is shared, so it is used under its own lock. createNewFile only
        	// succeeds for a name not yet taken, so no existing archive is truncated.
        	synchronized (_sdf)
        	{
        		do
        		{
        			// The timestamp has millisecond resolution, so a name clash is retried with a
        			// fresh Date until the clock reaches a new millisecond.
        			archiveFileName = this.archiveFolder + "/" + "arch_" + _sdf.format(new Date()) + ".zip";
        			zipFile = new File(archiveFileName);
        		}
        		while (!zipFile.createNewFile());
        	}
        	
            FileOutputStream fout = new FileOutputStream(zipFile);
            ZipOutputStream zout = null;
     
            try 
            {
            	zout = new ZipOutputStream(new BufferedOutputStream(fout));
                // Deflate level 6 on the 0 to 9 scale, trading size against speed.
                zout.setLevel(6);
                
                for(Document document:alDocuments)
                {
                	// The source is read from the import folder, while the entry keeps only the
                	// document's file name.
                	File fIn = new File(filePathImport + "/" + document.getFileName());
                	
                	// The entry is fully written before the info message, so each message means
                	// that document reached the zip stream.
                	fileToZip(document, fIn, zout);
                	
            		// Info Logging
            		DocumentArchiverLogObject dlah = new DocumentArchiverLogObject();
            		dlah.fileName = document.getFileName();
            		dlah.archiveName = archiveFileName;
            		
        			DmsException dmsInfo = new DmsException(143, "I", className, "archiveInputDocuments", null, null, dlah);
        			_infoHandler.createMessage(dmsInfo);
            	}
            }
            catch(Exception e) 
            {
            	// Any failure while zipping, including a missing source file, becomes code 141;
            	// the partly written zip stays in the archive folder.
            	throw new DmsException(141, "E", className, "archiveInputDocuments", null, e);
            } 
            finally
            {
                if(zout != null)
                	zout.close();
            }
            
    	}
    	catch(DmsException dmsE) 
        {
    		// Rethrown unchanged so a 141 error is not wrapped again as 142.
    		throw dmsE;
        }
        catch(Exception e) 
        {
        	// Covers failures outside the zipping loop, such as creating the file or closing the
        	// stream.
        	throw new DmsException(142, "E", className, "archiveInputDocuments", null, e);
        } 
    }

	/**
	 * Adds one entry and fills it from file. Entry times come from the document's modification and
	 * creation dates, not from the file on disk.
	 */
	private static void fileToZip(Document document, File file, ZipOutputStream zout) throws Exception 
	{
	    String entryName = document.getFileName();

	    // Zip entry names use forward slashes, so on Windows a name like a\b.pdf becomes a/b.pdf.
	    if (File.separatorChar != '/')
	    	entryName = entryName.replace(File.separator, "/");
	
	    FileInputStream is = null;
	    
	    try 
	    {
	        is = new FileInputStream(file);
	        ZipEntry ze = new ZipEntry(entryName);
	        ze.setLastModifiedTime(FileTime.fromMillis(document.getModificationDate().getTime()));
	        ze.setCreationTime(FileTime.fromMillis(document.getCreationDate().getTime()));
	        zout.putNextEntry(ze);
	        streamCopy(is, zout);
	    } 
	    finally 
	    { 	    	
	    	// Runs even when opening the file fails; with no entry open closeEntry does nothing,
	    	// and the original exception propagates.
	    	zout.closeEntry();
	        
	        if(is != null)
	        	is.close();	
	    }
	}

	private static void streamCopy(InputStream is, OutputStream os) throws IOException 
	{
	    byte[] buffer = new byte[BUFFER_SIZE];
	    int len;
	    
	    // read returns -1 at end of stream and never 0 for this 32768-byte buffer, so the loop
	    // ends only at end of data.
	    while((len = is.read(buffer)) > 0)
	        os.write(buffer, 0, len);
	}	
   
}
