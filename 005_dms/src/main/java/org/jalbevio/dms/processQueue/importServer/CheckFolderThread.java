/*
 * Watches one folder for newly created entries and reports each one once its size has stopped
 * changing. run registers a WatchService for creation events and hands every created name to a
 * CheckFileAvailable job on a two-thread pool. That job polls the file length until it holds
 * steady across a two-second window, then calls OnFileReceived, which does nothing here and is
 * meant to be overridden. Interrupting the thread ends the watch loop, closes the watcher and
 * shuts the pool down with shutdownNow.
 */
package org.jalbevio.dms.processQueue.importServer;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.wicket.Application;
import org.apache.wicket.ThreadContext;

public class CheckFolderThread extends Thread implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Bound to the watcher thread and to each pool thread, because Wicket's thread-local context
	 * is not carried over to newly started threads.
	 */
	private Application application;

	private WatchService watcher;
	
	private final String folderToWatch;
	private boolean stopped = false;
	
	@SuppressWarnings("unchecked")
	@Override
	public void run() 
	{
		try
		{
			if(!Application.exists())
				ThreadContext.setApplication(this.application);           
				
			// With two threads at most two created files are awaited at once. Their size checks
			// still run one at a time, because isCompletelyWritten is synchronized on this same
			// watcher instance.
			ExecutorService executor = Executors.newFixedThreadPool(2);
				
			this.watcher = FileSystems.getDefault().newWatchService();
		                
		    Path p = Paths.get(folderToWatch);
		    // Only creation is registered, so a file that is later rewritten in place is not
		    // reported again.
		    WatchKey key = p.register(watcher, StandardWatchEventKinds.ENTRY_CREATE);
		    	
			while(Thread.currentThread().isInterrupted()==false&& stopped==false)
			{
				try
				{
					try
					{
						// Blocks until the key is signalled; interrupting this thread ends the
						// loop through the catch below.
						key = watcher.take();								        
					}
					catch (InterruptedException  x) 
					{
						stopped=true;
						break;
					} 
					
				    for (WatchEvent<?> event : key.pollEvents()) 
				    {
				    			        	
				        WatchEvent.Kind<?> kind = event.kind();
				            
				        // OVERFLOW events can arrive even though only creation was registered;
				        // they carry no file name and are skipped by this check.
				        if (kind == StandardWatchEventKinds.ENTRY_CREATE) 
				        {
				        	WatchEvent<Path> ev = (WatchEvent<Path>)event;
				        	Path result = ev.context();
				            	
				            CheckFileAvailable di = new CheckFileAvailable(this, folderToWatch, result.getFileName().toString());	            					
							executor.submit(di);
				                   
				        }
				     }
				            
				     // Without reset the key is not re-queued, so take would never return it again
				     // and no further files would be seen.
				     key.reset();
				}
				catch(Exception et)
				{
					System.out.println("et " + et.getMessage());
				}
				
				try
				{
					// Events that arrive during this pause queue on the key and are read together
					// on the next pass.
					Thread.sleep(1000);
				}
				catch (InterruptedException x)
				{
					stopped=true;
					break;
				}
				
			}
            watcher.close();
            // shutdownNow interrupts pending size checks: their sleep throws, the exception is
            // printed and OnFileReceived is not called for those files.
            executor.shutdownNow();
            ThreadContext.detach();
        }
		catch(Exception e)
		{
            System.out.println("run " + e.toString());
		}
		finally
		{
            ThreadContext.detach();
            try 
            {				
				watcher.close();
			} catch (IOException e) 
			{
				System.out.println("finally " + e.toString());
			}
		        				
		}
    }

    /**
     * Called on a pool thread, not on the watcher thread, with the bare file name relative to the
     * watched folder.
     */
    protected void OnFileReceived(String fileName)
    {		
    	
    }
	
	private class CheckFileAvailable implements Runnable , Serializable
	{
		private static final long serialVersionUID = 1L;
		private final CheckFolderThread checkFolderThread;
    	private final String folder;
    	private final String fileName;
		
		private CheckFileAvailable(CheckFolderThread checkFolderThread, String folder, String fileName)
		{
			this.checkFolderThread = checkFolderThread;
   		    this.fileName = fileName;
   		    this.folder = folder;
		}
		
		// Waits until the file size no longer changes, then reports the file
		@Override
		public void run() 
		{
			File fIn = new File(this.folder + "/" + this.fileName);
			
			try
			{
				// Pool threads have no application bound either; OnFileReceived logs through it.
				if(!Application.exists())
					ThreadContext.setApplication(checkFolderThread.getCheckFolderApplication());
				
				while(isCompletelyWritten(fIn)==false)
				{
					Thread.sleep(1000);
				}

				checkFolderThread.OnFileReceived(fileName);
				
			}
			catch(Exception e)
			{
				System.out.println("check " + fileName + " " + e.toString());
			}
		}		
		
	}

	public CheckFolderThread(Application application, String folderToWatch)
	{
		this.application = application;
        this.folderToWatch=folderToWatch;
	}
	
	/**
	 * Reads the length, waits two seconds and reads it again; equal lengths count as complete. For
	 * example, 10240 then 20480 bytes gives false and the caller retries a second later. A missing
	 * or empty file reads 0 both times and counts as complete.
	 */
	private synchronized boolean isCompletelyWritten(File file) throws InterruptedException 
	{
	    Long fileSizeBefore, fileSizeAfter ;
	    fileSizeBefore = file.length();
	    Thread.sleep(2000);
	    fileSizeAfter = file.length();
	    
		if (fileSizeBefore.equals(fileSizeAfter))
        	return true;
        else
        	return false;
	}
	
	public synchronized Application getCheckFolderApplication() 
	{
		return this.application;
	}
}
