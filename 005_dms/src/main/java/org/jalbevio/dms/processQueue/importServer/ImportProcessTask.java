/*
 * Runs one configured import process as a process-queue task that turns files dropped by a linked
 * FTP, SFTP, SMTP or folder source into documents. The constructor finds that source through a
 * relation, makes sure the source's own queue task exists and runs, and takes its server folder as
 * the folder to watch. doIt starts a CheckFolderThread whose override opens a process record per
 * arriving file and submits an import job. The doIt loop drains finished jobs, chains a module job
 * when modules are assigned, and closes each record with END or ERROR.
 */
package org.jalbevio.dms.processQueue.importServer;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.wicket.Application;
import org.apache.wicket.ThreadContext;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsProcessingMapper;
import org.jalbevio.dms.DmsWebApplication;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.entity.Document.Document;
import org.jalbevio.dms.entity.Processing.ProcessStatusType;
import org.jalbevio.dms.entity.Processing.ProcessType;
import org.jalbevio.dms.entity.Relation.Relation;
import org.jalbevio.dms.entity.Relation.RelationFilterClass;
import org.jalbevio.dms.entity.Relation.RelationType;
import org.jalbevio.dms.entity.Variables.Impl.FTPServerImpl;
import org.jalbevio.dms.entity.Variables.Impl.FolderServerImpl;
import org.jalbevio.dms.entity.Variables.Impl.IVariablesImpl;
import org.jalbevio.dms.entity.Variables.Impl.ImportServerImpl;
import org.jalbevio.dms.entity.Variables.Impl.SFTPServerImpl;
import org.jalbevio.dms.entity.Variables.Impl.SmtpServerImpl;
import org.jalbevio.dms.entity.Variables.VariableGroupType;
import org.jalbevio.dms.helpers.ImportProcessHelpers;
import org.jalbevio.dms.processQueue.IProcessQueueTask;
import org.jalbevio.dms.processQueue.ProcessBridge;
import org.jalbevio.dms.processQueue.folderServer.FolderServerTask;
import org.jalbevio.dms.processQueue.ftpServer.FTPServerTask;
import org.jalbevio.dms.processQueue.sftpServer.SFTPServerTask;
import org.jalbevio.dms.processQueue.smtpServer.SMTPServerTask;
import org.jalbevio.dms.processing.DocumentProcessing;
import org.jalbevio.dms.processing.ProcessingHelpers;
import org.jalbevio.dms.processing.ProcessingType;
import org.jalbevio.dms.processing.api.ModuleProcessing;
import org.jalbevio.dms.processing.imports.ImportProcessing;

public class ImportProcessTask implements IProcessQueueTask 
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Starts as IMPORT and is replaced by the source-specific type; OnFileReceived passes it to
	 * getNextProcess to pick the record for each file.
	 */
	private ProcessType _processType = ProcessType.IMPORT;
	
	private final ImportServerImpl importerServer;
	private IVariablesImpl importSource; 
	
    private Application _application;
    private ProcessBridge _bridge;
	private String taskName;
	private String message;
    private String status; 
    
    private boolean isRebuildPdf = false;
    private boolean isArchiveInput = true;
    /**
     * Each stays null unless the matching import-process flag is set; a null assignedModules means
     * imported documents are finished without a module step.
     */
    private int[] assignedTags = null;
    private int[] assignedUsers = null;
    private int[] assignedModules = null;
    
    private int sourceId;
	private int targetId;
	
	/**
	 * True only when the import source is one of the four handled group types; when false no
	 * executor exists and doIt only waits for stop.
	 */
	private boolean combinedImportProcess = false;
	
	private String _folderToWatch;
	private final DmsProcessingMapper _dmp;
	
	private ExecutorService _executor;
	private CompletionService<DocumentProcessing> _completionService;
	// Process id of each submitted import or module task, keyed by its future.
	private final Map<Future<DocumentProcessing>, Integer> _submittedProcesses = new HashMap<Future<DocumentProcessing>, Integer>();
		
	private List<IVariablesImpl> lstServers = new LinkedList<IVariablesImpl>();
	
	public ImportProcessTask(ImportServerImpl importerServer)
	{   
		_application = Application.get();
		this.importerServer = importerServer; 		 
	
		this.taskName = importerServer.getProcessName();
		
		this._dmp = StaticLocators.getDmsProcessingMapper();
				
		if(importerServer.isAssignTags())
		{
			assignedTags = ImportProcessHelpers.getAssignedTagsToImportProcess(importerServer.getId());
		}
		
		if(importerServer.isAssignToUsers())
		{
			assignedUsers = ImportProcessHelpers.getAssignedUsersToImportProcess(importerServer.getId(), -1);
		}
		
		if(importerServer.isUseKi())
		{
			assignedModules = ImportProcessHelpers.getAssignedModulesToImportProcess(importerServer.getId());
		}
		
		
		this.isRebuildPdf=importerServer.isRebuildPdf();
		this.isArchiveInput=importerServer.isArchiveafterImport();		
		
        retrieveImportSource();
        
        if (importSource != null) 
        {
            checkAndInitImportSource();
            
            // A value of -1 selects the default of two threads. Any other value is used as is, and
            // 0 or another negative value makes newFixedThreadPool throw IllegalArgumentException.
            if(importerServer.getQueuesize()==-1)
            	_executor = Executors.newFixedThreadPool(2);
            else
            	_executor  = Executors.newFixedThreadPool(importerServer.getQueuesize());
            
    		this._completionService = new ExecutorCompletionService<DocumentProcessing>(_executor);
        }
	}
    
    private void checkAndInitImportSource()
    {
        // Each of the four branches adds the source's queue task under its server name if the
        // queue lacks it, otherwise starts that task if it is stopped, and then watches that
        // server's folder. Any other group type leaves combinedImportProcess false.
        if(importSource.getGroupType()== VariableGroupType.FTP) 
        {
            FTPServerImpl ftpServer = (FTPServerImpl)importSource;
            
            if (!DmsWebApplication.getProcessQueue().hasTask(ftpServer.getServerName())) 
            {
            	DmsWebApplication.getProcessQueue().add(new FTPServerTask(ftpServer));
            }
            else
            {
                if (!DmsWebApplication.getProcessQueue().isRunning(ftpServer.getServerName())) 
                	DmsWebApplication.getProcessQueue().start(ftpServer.getServerName());
            }	
            
            this._folderToWatch = ftpServer.getServerFolder();
            this._processType=ProcessType.IMPORT_FTP;
            combinedImportProcess = true;    
        }
        else if(importSource.getGroupType()== VariableGroupType.SFTP) 
        {
            SFTPServerImpl sftpServer = (SFTPServerImpl)importSource;
            
            if (!DmsWebApplication.getProcessQueue().hasTask(sftpServer.getServerName())) 
            {
            	DmsWebApplication.getProcessQueue().add(new SFTPServerTask(sftpServer));
            }
            else
            {
                if (!DmsWebApplication.getProcessQueue().isRunning(sftpServer.getServerName())) 
                	DmsWebApplication.getProcessQueue().start(sftpServer.getServerName());
            }		
            
            this._folderToWatch = sftpServer.getServerFolder();
            this._processType=ProcessType.IMPORT_SFTP;
            combinedImportProcess = true;    
        }
        else if(importSource.getGroupType()== VariableGroupType.SMTP) 
        {
            SmtpServerImpl smtpServer = (SmtpServerImpl)importSource;
            
            if (!DmsWebApplication.getProcessQueue().hasTask(smtpServer.getServerName())) 
            {
            	DmsWebApplication.getProcessQueue().add(new SMTPServerTask(smtpServer));
            }
            else
            {
                if (!DmsWebApplication.getProcessQueue().isRunning(smtpServer.getServerName())) 
                	DmsWebApplication.getProcessQueue().start(smtpServer.getServerName());
            }	
            
            this._folderToWatch = smtpServer.getServerFolder();
            this._processType=ProcessType.IMPORT_SMTP;
            combinedImportProcess = true;    
        }   
        else if(importSource.getGroupType()== VariableGroupType.FOLDERS) 
        {
            FolderServerImpl server = (FolderServerImpl)importSource;
            
            if (!DmsWebApplication.getProcessQueue().hasTask(server.getServerName())) 
            {
            	DmsWebApplication.getProcessQueue().add(new FolderServerTask(server));
            }
            else
            {
                if (!DmsWebApplication.getProcessQueue().isRunning(server.getServerName())) 
                	DmsWebApplication.getProcessQueue().start(server.getServerName());
            }	
            
            this._folderToWatch = server.getServerFolder();
            this._processType=ProcessType.IMPORT_FOLDER;
            combinedImportProcess = true;    
        }          
    }
    
	public void refresh() 
	{
	
	}

	@Override
	public void doIt(ProcessBridge processBridge) 
	{							
		// Kept in a field because finishProcess, which also runs for failures raised on the
		// watcher's pool threads, reports exceptions through it.
		_bridge=processBridge;
		_bridge.setTaskName(this.taskName);		
		_bridge.setStop(false);		
		
		try
		{


			// doIt may run on a queue thread with no bound Wicket application, so the one captured
			// in the constructor is bound here.
			if(!Application.exists())
				ThreadContext.setApplication(this._application);
			
			// A previous stop shut the executor down, so a restart builds a fresh pool and
			// completion service using the same size rule. The combined flag is tested first, so a
			// task without a source, whose executor is null, never reaches isShutdown.
			if(combinedImportProcess==true && _executor.isShutdown())
			{
				_executor = Executors.newFixedThreadPool(importerServer.getQueuesize()==-1 ? 2 : importerServer.getQueuesize());
				_completionService = new ExecutorCompletionService<DocumentProcessing>(_executor);
			}
			
			CheckFolderThread checkFolder = null;
			if(combinedImportProcess==true) 
			{
				// This override runs on the watcher's pool threads. It marks the next process
				// record START and submits the import; a failure to submit closes that record with
				// ERROR.
				checkFolder = new CheckFolderThread(_application, _folderToWatch)
				{					
					private static final long serialVersionUID = 1L;
					
					@Override
					protected void OnFileReceived(String fileName)
					{						
			    	   org.jalbevio.dms.entity.Processing.Process process = ProcessingHelpers.getNextProcess(_dmp, _processType);
			    	   process.setProcessStatusType(ProcessStatusType.START);
			    	   ProcessingHelpers.updateProcess(_dmp, process);
			    	   int idProcess = process.getId();
			           try
					   {		                       
													
						   doImport(fileName, idProcess);
						   
					   }
					   catch(Exception e)
					   {
						   finishProcess(idProcess, ProcessStatusType.ERROR);
						   createMessage(new DmsException(1000 , 
								   "E", 
								   "CheckFolderThread", 
								   "OnFileReceived", 
								   taskName + " error", null, e), false);
					   }				           
					}
					
				};
				
				checkFolder.start();
			}
			
			// Each pass handles refresh, stop, at most one completed job and cancel, then pauses
			// 10 ms. A cancel sets the stop flag, which the next pass acts on.
			boolean running = true;
			while(running)
			{
	
								
				if (processBridge.isRefresh()) 
				{
					refresh();
					processBridge.setRefresh(false);
				}
	
				if(processBridge.isStop()) 
				{
					
					try
					{							
						if(combinedImportProcess==true) 
						{
							checkFolder.interrupt();
							// shutdown accepts no new imports but lets running ones complete.
							_executor.shutdown();
						}						
					}
					catch(Exception e)
					{
						createMessage(new DmsException(1000 , 
								   "E", 
								   "ImportProcessTask", 
								   "doIt", 
								   taskName + " error", null, e), false);
					}


					_bridge.setProgress(100);
					_bridge.setStop(true);
					running = false;
				}
				
		        if (combinedImportProcess == true) 
		        {
		        	Integer submittedId = null;
		        	try
		        	{
		        		// Waits at most 100 ms, so stop and cancel are still checked while no job
		        		// finishes.
		        		Future<DocumentProcessing> ftDocumentProcessing = _completionService.poll(100, TimeUnit.MILLISECONDS);
		        		if (ftDocumentProcessing != null)
		        		{
		        			synchronized(_submittedProcesses)
		        			{
		        				// The id is removed before get so that a job which threw can still
		        				// be closed with ERROR by the catch below. The future is already
		        				// complete, so each get returns without blocking.
		        				submittedId = _submittedProcesses.remove(ftDocumentProcessing);
		        			}
		        		}
		        			             	
		            	// get() on a task that threw raises ExecutionException, which the catch
		            	// below reports and marks ERROR; the loop carries on.
		            	if (ftDocumentProcessing != null && ftDocumentProcessing.get().getProcessingType() == ProcessingType.DOCUMENT_IMPORT)
		            	{
		            		DocumentProcessing dp = ftDocumentProcessing.get();
		            		Document document = (Document) dp.getReturn();
		 

		            		// Here the record stays open: doModule resubmits under the same
		            		// process id, and END is written only when the APPLY_MODULE result
		            		// comes back. For example, record 42 goes START, import, module, END.
		            		if(this.assignedModules != null && document != null)
		            		{
		        				doModule(document, dp.getProcessId());
		            		}
		            		else
		            			finishProcess(dp.getProcessId(), ProcessStatusType.END);

		            	}
		            	else if (ftDocumentProcessing != null && ftDocumentProcessing.get().getProcessingType() == ProcessingType.APPLY_MODULE)
		            	{
		            		DocumentProcessing dp = ftDocumentProcessing.get();		            		
		            		finishProcess(dp.getProcessId(), ProcessStatusType.END);
		            	}  		        		
		        	}
		        	catch(Exception e)
		        	{		        		
		        		// submittedId is null when poll itself failed; then nothing is marked or
		        		// reported.
		        		if(submittedId != null)
		        		{
		        			finishProcess(submittedId, ProcessStatusType.ERROR);
		        			createMessage(new DmsException(1000 , 
		        					"E", 
		        					"ImportProcessTask", 
		        					"doIt", 
		        					taskName + " error", null, e), false);
		        		}
		        	}
		        }	
		 	
	            if (processBridge.isCancel()) 
	            {
	              processBridge.setMessage("Import Process canceled");
	              processBridge.setStop(true);	              	
	            } 	              
		        		
				stopWait(10);
		  	}
			

            _bridge.setProgress(100);
            _bridge.setStop(true);	
						
		}
		catch(Exception e)
		{

			// Any exception that escapes the loop ends the task; it is reported and also handed to
			// the bridge.
			createMessage(new DmsException(1000 , 
					   "E", 
					   "ImportProcessTask", 
					   "doIt", 
					   taskName + " error", null, e), false);
			_bridge.setProcessException(e);

		}		
	}	

	/**
	 * Looks the record up again by id and writes the final status, a record count of 1 and the
	 * current time as end time; an unknown id changes nothing. Errors go to the message handler
	 * and the bridge.
	 */
	private void finishProcess(int idProcssing, ProcessStatusType processingStatusType)
	{
		try 
		{
			org.jalbevio.dms.entity.Processing.Process process = ProcessingHelpers.getProcessById(_dmp, idProcssing);
			if(process != null)
			{
				process.setProcessStatusType(processingStatusType);
				process.setNumberOfRecords(1);
				process.setProcessEndTime(new Date());
				ProcessingHelpers.updateProcess(_dmp, process);
			}				
		} 
		catch (Exception e) 
		{
			 createMessage(new DmsException(1000 , 
					   "E", 
					   "ImportProcessTask", 
					   "finishProcess", 
					   taskName + " error", null, e), false);
			_bridge.setProcessException(e);
		}

		
	}
	
	/**
	 * Builds an ImportProcessing job for one file in the watched folder, with fixed user id and
	 * tenant values, the task name as user name, the task's tags, users and PDF and archive
	 * settings, and with database storage, cleanup and input removal on. It runs on a watcher pool
	 * thread, so the future is recorded under the map's lock against the record id the caller
	 * opened.
	 */
	private void doImport(String fileName, int idProcssing) throws DmsException
	{
		
		ImportProcessing ip = new ImportProcessing(this._dmp, this._folderToWatch, fileName);
        ip.setUserId(99999);
        ip.setUserName(this.taskName);
        ip.setIdTenant(-1);
        ip.setProcessId(idProcssing);
        ip.setSelectedTags(this.assignedTags);
        ip.setSelectedUsers(this.assignedUsers);
        ip.setRebuildPDF(this.isRebuildPdf);
        ip.setStoreDB(true);
        ip.setCleanUp(true);
        ip.setReimport(false);
        ip.setRemoveInput(true);
        ip.setArchiveDocument(this.isArchiveInput);
        
        synchronized(_submittedProcesses)
        {
        	_submittedProcesses.put(this._completionService.submit(ip), idProcssing);
        }

	}
	
	/**
	 * Submits the module step for an imported document under the same process id, so the doIt loop
	 * closes that record only when this step finishes.
	 */
	private void doModule(Document document, int idProcssing) throws DmsException 
	{
		
		if(document==null)
			return;
		
		
		try
		{
		
			ModuleProcessing mp = new ModuleProcessing(_dmp, document, _application.getClass().getClassLoader());
            mp.setIdTenant(-1);
            mp.setUserId(99999);
            mp.setUserName(this.taskName);
            mp.setIdTenant(-1);
            mp.setProcessId(idProcssing);
            mp.setOverwrite(true);
            mp.setSelectedModules(this.assignedModules);
            synchronized(_submittedProcesses)
            {
            	_submittedProcesses.put(_completionService.submit(mp), idProcssing);
            }
            
		} 
		catch(DmsException dmsException) 
		{        	
			 throw dmsException;
		}					             	
		
	}
	
	
	/**
	 * Every call in this class passes false, so messages go to the message handler only and the
	 * bridge message is left unchanged. It is synchronized because it is reached from the doIt
	 * thread and from the watcher's pool threads.
	 */
	private synchronized void createMessage(DmsException dmsInfo, boolean withBridgeStatus) 
	{
        StaticLocators.getMessageHandler().createMessage(dmsInfo, null);
        if (_bridge != null && withBridgeStatus == true)
          _bridge.setMessage(dmsInfo.getMessage());

	}
	
    
	/**
	 * Finds the relation of type IMPORT_FOLDER_TO_IMPORT_PROCESS whose second id is this import
	 * process, then takes the server whose id equals the relation's first id. With several matches
	 * the last one in the list wins. With no relation, no match or an error, importSource stays
	 * null and the task runs without a source.
	 */
	private void retrieveImportSource() 
	{
	    try
	    {
	       
	        RelationFilterClass rfc = new RelationFilterClass();
	      
	        rfc.setRelationType(RelationType.IMPORT_FOLDER_TO_IMPORT_PROCESS);
	        rfc.setIdrelation2(this.importerServer.getId());

	        Relation relation = StaticLocators.getRelations().getEntity(rfc);
	        
	        if(relation != null)
	        {
	        	lstServers.addAll(ImportProcessHelpers.getServerProcesses());
	        	
	            for(IVariablesImpl serverProcess : lstServers)
	            {
	                if(serverProcess.getId() == relation.getIdrelation1()) 
	                {
	                    this.importSource = serverProcess;
	                }                
	            }
	         }
	    }
		catch(Exception e)
		{
			
			this.createMessage(new DmsException(1000 , 
	                "E", 
	                "ImportProcessTask", 
	                "retrieveImportSource", 
	                this.taskName + " error", null, e), false);
			
		}
	}
	
	/**
	 * Interruptions during the pause are swallowed, so an interrupt alone does not end the doIt
	 * loop; only the bridge stop flag does.
	 */
	private synchronized void stopWait(int ms)
	{
	    try 
	    {
	    	Thread.sleep(ms);
	    }
		catch(Exception e) 
		{
			
	    }	
	}	
	
    @Override
    public synchronized String getTaskName()
    { 	    	
    	return this.taskName;    	
    }
    
    @Override
    public synchronized ProcessBridge getProcessBridge()
    { 
    	return this._bridge;
    }

	@Override
	public synchronized ProcessType getProcessType() 
	{
		return this._processType;
	}

	@Override
	public synchronized int getSourceDocumentId() 
	{
		return this.sourceId;
	}

	@Override
	public synchronized int getTargetDocumentId() 
	{
		return this.targetId;
	}

	@Override
	public synchronized String getMessage() 
	{
		return this.message;
	}

	@Override
	public synchronized String getStatus() 
	{
		return this.status;
	}

	/**
	 * Always -1, because each file's process id is tracked per future in _submittedProcesses
	 * rather than on the task.
	 */
	@Override
	public synchronized int getIdProcess() 
	{
		return -1;
	}

}
