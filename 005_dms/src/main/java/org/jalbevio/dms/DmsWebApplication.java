/*
 * Boots and holds the document-management web application: Wicket settings, the database and
 * search connections, and the shared objects that pages reach through getApplication. init
 * configures request mapping and error pages, then creates the database and search watchers, and
 * only afterwards loads the stored connection config, so the config step can hand the built URL to
 * an existing watcher. When the database watcher reports a valid connection, reinitAll stops
 * importers, closes and recreates the table accessors, reloads settings into the shared mapper,
 * reconnects the search index and restarts autostart importers. While _noConfig is true the home
 * page is the config page. onDestroy shuts down importers, the queue, the watchers, the open
 * accessors and the JDBC drivers.
 */
package org.jalbevio.dms;

import de.dalretra.os.OsConnection;
import de.dalretra.os.indexes.OsIndex;
import de.dalretra.os.indexes.OsIndexes;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.apache.wicket.Application;
import org.apache.wicket.Page;
import org.apache.wicket.Session;
import org.apache.wicket.authroles.authentication.AbstractAuthenticatedWebSession;
import org.apache.wicket.authroles.authentication.AuthenticatedWebApplication;
import org.apache.wicket.core.request.mapper.CryptoMapper;
import org.apache.wicket.markup.html.IPackageResourceGuard;
import org.apache.wicket.markup.html.SecurePackageResourceGuard;
import org.apache.wicket.markup.html.WebPage;
import org.apache.wicket.request.Request;
import org.apache.wicket.request.Response;
import org.jalbevio.dms.auth.SignInPage;
import org.jalbevio.dms.config.WebAppConfig;
import org.jalbevio.dms.config.WebAppConfigParams;
import org.jalbevio.dms.dataprovider.config.DPImporters;
import org.jalbevio.dms.entity.Document.DocumentsDB;
import org.jalbevio.dms.entity.Document.DocumentsDBOS;
import org.jalbevio.dms.entity.Fragments.FragmentsDB;
import org.jalbevio.dms.entity.Logentries.LogEntriesDB;
import org.jalbevio.dms.entity.Processing.ProcessesDB;
import org.jalbevio.dms.entity.Relation.RelationsDB;
import org.jalbevio.dms.entity.Tags.TagsDB;
import org.jalbevio.dms.entity.Tasks.TasksDB;
import org.jalbevio.dms.entity.Variables.Impl.DmsVariablesImpl;
import org.jalbevio.dms.entity.Variables.Impl.ImportServerImpl;
import org.jalbevio.dms.entity.Variables.Impl.OpenSearchVariablesImpl;
import org.jalbevio.dms.entity.Variables.Impl.TesseractVariablesImpl;
import org.jalbevio.dms.entity.Variables.Variable;
import org.jalbevio.dms.entity.Variables.VariablesDB;
import org.jalbevio.dms.entity.user.Tenant.TenantsDB;
import org.jalbevio.dms.entity.user.Usergroups.UserGroupsDB;
import org.jalbevio.dms.entity.user.Userrelation.UserRelationsDB;
import org.jalbevio.dms.entity.user.Users.UsersDB;
import org.jalbevio.dms.helpers.CheckDBConnection3;
import org.jalbevio.dms.helpers.CheckESConnection3;
import org.jalbevio.dms.lock.Locks;
import org.jalbevio.dms.opensearch.OpenSearchProcessing;
import org.jalbevio.dms.processQueue.ProcessBridge;
import org.jalbevio.dms.processQueue.ProcessQueue;
import org.jalbevio.dms.processQueue.importServer.ImportProcessTask;
import org.jalbevio.dms.processing.api.Modules;
import org.jalbevio.dms.resource.DmsImageResource;
import org.jalbevio.dms.resource.DmsPdfResource;
import org.jalbevio.dms.web.config.ConfigPage;
import org.jalbevio.dms.web.home.HomePage;

/**
 * Dies ist die Stammanwendung für die gesamte Anwendung.
 **/
public class DmsWebApplication extends AuthenticatedWebApplication {
	/**
	 * Substring match on the os.name system property, computed once at class load; leaving out the
	 * first letter makes the check independent of its case.
	 */
	private final static boolean IS_WINDOWS = System.getProperty("os.name").contains("indow");
	/**
	 * Passed as the source name in every DmsException this class reports.
	 */
	private final static String _className = "DmsWebApplication";

	/**
	 * Task Warteschlange für Importer
	 */
	private static final ProcessQueue _pq = new ProcessQueue();
	
	
	/**
	 * Static, so it is shared within the class loader and reachable through getLocks without an
	 * application instance.
	 */
	private static final Locks _locks = new Locks();
	
	/**
	 * Final and never replaced; reinitConfig only refills its accessors and settings, so code
	 * holding this reference sees the new state after a reinit.
	 */
	private final DmsProcessingMapper _dmp = new DmsProcessingMapper();
	/**
	 * Built with the class loader that loaded Wicket's Application class; its module folder is set
	 * later from the DMS settings in reinitConfig.
	 */
	private static final Modules _modules = new Modules(Application.class.getClassLoader());

	/**
	 * Assigned in addConfigHandler; needsDBConfig treats null as missing config.
	 */
	private WebAppConfig _wac;
	/**
	 * Read by getHomePage on every call, so the home page switches as soon as this flag changes.
	 */
	private boolean _noConfig = false;
	/**
	 * Loaded in the constructor and passed to each table accessor and to DocumentsDBOS.
	 */
	private final static String _driverName = "org.postgresql.Driver";
	private final static String _applicationName = "JALBEVIO";
	/**
	 * Comes from the applicationVersion init parameter and stays null if that parameter is absent.
	 */
	private String _applicationVersion;

	/**
	 * The accessors below are built together in reinitDB from one URL and closed together in
	 * closeDBs; they stay null until the first valid database connection.
	 */
	private DocumentsDB _documentsDB;
	/**
	 * Built in reinitOS rather than reinitDB because it also needs the search connection and index
	 * name.
	 */
	private DocumentsDBOS _documentsDBOS;
	private RelationsDB _relationsDB;
	private TagsDB _tagsDB;
	private TasksDB _tasksDB;
	private VariablesDB _variablesDB;
	private FragmentsDB _fragmentsDB;
	private UsersDB _usersDB;
	private UserGroupsDB _usergroupsDB;
	private UserRelationsDB _userrelationsDB;
	private LogEntriesDB _logentriesDB;
	private TenantsDB _tenantsDB;
	private ProcessesDB _processesDB;
	
	/**
	 * Created in addDBHandler; the config handler sets its URL, and reinitDB and reinitOS read it
	 * back.
	 */
	private CheckDBConnection3 _dbConn;
	private CheckESConnection3 _esConn;

	/**
	 * Replaced by each reinitOS, so a reference kept by a caller may point to an earlier
	 * connection.
	 */
	private OsConnection _osConnection;
	private OsIndex _osIndexDms;

	/**
	 * Both are rebuilt around the mapper in reinitConfig and are null before the first config is
	 * applied.
	 */
	private DmsWebMessageHandler _messageHandler;

	private OpenSearchProcessing _openSearchProcessing;

	/**
	 * Loading the PostgreSQL and H2 driver classes registers them with DriverManager; a missing
	 * driver is only printed and does not stop construction.
	 */
	public DmsWebApplication() {
		super();

		try {
			Class.forName(DmsWebApplication._driverName);
			Class.forName("org.h2.Driver");
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	
	/**
	 * Returns true when there is no config object, no stored config, or when password, URL or user
	 * is null or empty; all three values are needed to build the connection URL.
	 */
	private boolean needsDBConfig() {
		if(_wac == null) {
			return true;
		}		
		if(!_wac.Exists()) {
			return true;
		}
		WebAppConfigParams wacp = _wac.getConfig();
		if(wacp.getDBPassword() == null || wacp.getDBPassword().isEmpty()) {
			return true;
		}
		if(wacp.getDBUrl() == null || wacp.getDBUrl().isEmpty()) {
			return true;
		}
		if(wacp.getDBUser() == null || wacp.getDBUser().isEmpty()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Must run after addDBHandler: the built URL is written into _dbConn, and if _dbConn were null
	 * the stored config would be ignored and _noConfig set to true.
	 */
	private void addConfigHandler() {
		_wac = new WebAppConfig() {
			private static final long serialVersionUID = 1L;

			// On CHANGED the open accessors are closed before the watcher is pointed at the new
			// URL; on DROPPED both watcher URLs are emptied and _noConfig makes the config page
			// the home page. An exception in the DROPPED branch is printed and does not leave the
			// handler.
			@Override
			protected void OnConfigChanged(ConfigState configState, WebAppConfigParams wacp) {
				switch(configState) {
				case CHANGED:
					WebAppConfigParams params = _wac.getConfig();
					// The user and password are appended to the configured URL as query
					// parameters, URL-encoded. A base URL "…/db" becomes "…/db?user=u&password=p", so
					// the stored URL must not carry a query part of its own.
					String dbURL = params.getDBUrl() + "?user=" + URLEncoder.encode(params.getDBUser(), StandardCharsets.UTF_8) + "&password=" + URLEncoder.encode(params.getDBPassword(), StandardCharsets.UTF_8);
					closeDBs();
					if(_dbConn != null) {
						_dbConn.setDbURL(dbURL);
						_noConfig = false;
					}
					break;
				case DROPPED:
					try {
						_noConfig = true;
						_dbConn.setDbURL("");
						_esConn.setEsURL("");
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			}

			// Config errors reach this empty handler and leave _noConfig unchanged.
			@Override
			protected void OnConfigError(DmsException de) {
			}
		};
		// Initial load with the same URL build as on CHANGED; for example, the user "a b" is
		// encoded as "a+b", because URLEncoder turns a space into a plus sign.
		if (_wac.Exists() && !needsDBConfig()) {			
			WebAppConfigParams params = _wac.getConfig();
			String dbURL = params.getDBUrl() + "?user=" + URLEncoder.encode(params.getDBUser(), StandardCharsets.UTF_8) + "&password=" + URLEncoder.encode(params.getDBPassword(), StandardCharsets.UTF_8);
			if(_dbConn != null) {
				_dbConn.setDbURL(dbURL);
				_noConfig = false;
			}else {
				_noConfig = true;			
			}
		} else {
			_noConfig = true;
		}
	}

	/**
	 * Both watchers are started at once, before any URL is set. A valid database connection runs
	 * the full reinitAll, a valid search connection runs only reinitOS, and exceptions from either
	 * are swallowed inside the callbacks; an invalid database connection sends users back to the
	 * config page.
	 */
	private void addDBHandler() {
		_dbConn = new CheckDBConnection3() {
			@Override
			protected void OnDBConnectionInvalid(Exception ex) {
				_noConfig = true;
			}

			@Override
			protected void OnDBConnectionValid() {
				try {
					reinitAll();
				} catch (Exception e) {
				}
			}
		};
		_dbConn.start();

		_esConn = new CheckESConnection3() {
			@Override
			protected void OnEsConnectionInvalid(Exception ex) {
				super.OnEsConnectionInvalid(ex);
			}

			@Override
			protected void OnEsConnectionValid() {
				try {
					reinitOS();
				} catch (Exception e) {
				}
			}
		};
		_esConn.start();
	}

	/**
	 * The CryptoMapper wraps the existing root mapper so that page URLs are encrypted, and the
	 * page store keeps 50 pages in its in-memory cache.
	 */
	@Override
	protected void init() {
		super.init();
		_applicationVersion = this.get().getInitParameter("applicationVersion");
				
		setRootRequestMapper(new CryptoMapper(getRootRequestMapper(), this));
		getStoreSettings().setInmemoryCacheSize(50);
		
		// Allows woff2 fonts, source maps, CSS and PDF files to be served from packages; this only
		// applies when the guard is Wicket's SecurePackageResourceGuard.
		IPackageResourceGuard packageResourceGuard = getResourceSettings().getPackageResourceGuard();
		if (packageResourceGuard instanceof SecurePackageResourceGuard) {
			SecurePackageResourceGuard guard = (SecurePackageResourceGuard) packageResourceGuard;

			guard.addPattern("+*.woff2");
			guard.addPattern("+*.map");
			guard.addPattern("+*.css");	
			guard.addPattern("+*.pdf");
		}

		// Expired pages, access denials and internal errors all lead to HomePage.
		getApplicationSettings().setPageExpiredErrorPage(HomePage.class);	
		getApplicationSettings().setAccessDeniedPage(HomePage.class);
		getApplicationSettings().setInternalErrorPage(HomePage.class);
	    
		getDebugSettings().setAjaxDebugModeEnabled(false);

		addDBHandler();
		
		addConfigHandler();
	}
	
	/**
	 * Importers are told to stop before the queue is destroyed, then the watchers are interrupted
	 * and the accessors closed, and finally each driver listed by DriverManager is deregistered.
	 * Every failure is swallowed so that the later steps still run.
	 */
	@Override
    protected void onDestroy() 
    {
		stopAllImporters();
		
		_pq.destroy();

		try {
			if(_dbConn != null) {
				_dbConn.interrupt();
				closeDBs();
			}
		}catch(Exception se) {
			
		}
		try {
			if(_esConn != null) {
				_esConn.interrupt();
			}
		}catch(Exception se) {
			
		}		
        try 
        {
            Enumeration<Driver> drivers = DriverManager.getDrivers();
            while (drivers.hasMoreElements()) 
            {
                Driver driver = drivers.nextElement();
                try 
                {
                    DriverManager.deregisterDriver(driver);                                    
                } 
                catch(SQLException sqe) 
                {                    
                }
            }
        } 
        catch(Exception e) 
        {
        }
        super.onDestroy();
    }
	
    /**
     * Final, so subclasses cannot change the session type; it must match getWebSessionClass.
     */
    public final Session newSession(Request request, Response response) 
    {
        return new DmsWebSession(request);
    }

    protected Class<? extends AbstractAuthenticatedWebSession> getWebSessionClass()
    {
        return DmsWebSession.class;
    }

	@Override
	protected Class<? extends WebPage> getSignInPageClass() {
		return SignInPage.class;
	}

	/**
	 * Evaluated on each call, so users see the config page whenever no usable config is present.
	 */
	@Override
	public Class<? extends Page> getHomePage() {
		if(_noConfig)
			return ConfigPage.class;
		return HomePage.class;
	}
	
	/**
	 * Synchronized like closeDBs, reinitConfig and reinitOS, so a reinit from either watcher
	 * cannot interleave with another. Each stage's exception is printed and the next stage still
	 * runs, so importers are restarted even when the database or search setup failed.
	 */
	public synchronized void reinitAll() throws Exception {
		stopAllImporters();
		
		try {
			closeDBs();
		}catch(Exception e) {
			e.printStackTrace();
		}
		try {
			reinitDB();
		}catch(Exception e) {
			e.printStackTrace();
		}
		try {		
			reinitOS();
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		startAllImporters();
	}
	
	/**
	 * Reads the URL back from the watcher, so it uses whatever the config handler last set;
	 * reinitConfig follows only after every accessor exists, because it hands them to the mapper.
	 */
	private void reinitDB() throws Exception{
		String dbURL = _dbConn.getDbUrl();
		
		_documentsDB = new DocumentsDB(dbURL, _driverName);
		_relationsDB = new RelationsDB(dbURL, _driverName);
		_tagsDB = new TagsDB(dbURL, _driverName);
		_tasksDB = new TasksDB(dbURL, _driverName);

		_variablesDB = new VariablesDB(dbURL, _driverName);
		_usersDB = new UsersDB(dbURL, _driverName);
		_usergroupsDB = new UserGroupsDB(dbURL, _driverName);
		_userrelationsDB = new UserRelationsDB(dbURL, _driverName);
		_logentriesDB = new LogEntriesDB(dbURL, _driverName);
		_tenantsDB = new TenantsDB(dbURL, _driverName);
		_processesDB = new ProcessesDB(dbURL, _driverName);
		_fragmentsDB = new FragmentsDB(dbURL, _driverName);
		reinitConfig();
	}
		
	/**
	 * The null checks cover the time before the first reinitDB; the fields keep the closed
	 * accessors until reinitDB replaces them.
	 */
	private synchronized void closeDBs() {
		if(_documentsDB != null) {
			_documentsDB.close();
		}
		if(_relationsDB != null) {
			_relationsDB.close();
		}
		if(_tagsDB != null) {
			_tagsDB.close();
		}
		if(_tasksDB != null) {
			_tasksDB.close();
		}
		if(_variablesDB != null) {
			_variablesDB.close();
		}
		if(_usersDB != null) {
			_usersDB.close();
		}
		if(_usergroupsDB != null) {
			_usergroupsDB.close();
		}
		if(_userrelationsDB != null) {
			_userrelationsDB.close();
		}
		if(_logentriesDB != null) {
			_logentriesDB.close();
		}
		if(_tenantsDB != null) {
			_tenantsDB.close();
		}
		if(_processesDB != null) {
			_processesDB.close();
		}
		if(_fragmentsDB != null) {
			_fragmentsDB.close();
		}
	}
	
	/**
	 * Hands the accessors to the mapper, then loads the three setting groups. The search URL from
	 * those settings is passed to the search watcher and reinitOS connects at once. The search
	 * processing and message handler are rebuilt around the mapper, the module folder and resource
	 * mounts come from the DMS settings, and _noConfig is cleared.
	 */
	public synchronized void reinitConfig() {
		_dmp.setDocumentsDB(_documentsDB);
		_dmp.setLogDB(_logentriesDB);
		_dmp.setRelationsDB(_relationsDB);
		_dmp.setTagsDB(_tagsDB);
		_dmp.setVariablesDB(_variablesDB);
		_dmp.setProcessesDB(_processesDB);
		_dmp.setFragmentsDB(_fragmentsDB);
		_dmp.setUsersDB(_usersDB);
		
		
		_dmp.setDmsConfig(getDmsConfig());
		_dmp.setTesseractConfig(getTesseractConfig());
		_dmp.setOpensearchConfig(getOpenSearchConfig());
		
		
		if(_dmp != null) {
			_esConn.setEsURL(_dmp.getOpensearchConfig().getUrl());

			reinitOS();

			_openSearchProcessing = new OpenSearchProcessing(_dmp);

			_messageHandler = new DmsWebMessageHandler(_dmp);
			
			_modules.setModuleFolder(_dmp.getDmsConfig().getModuleFolder());
			
			addResourceReferences();
			
			_noConfig = false;
		}
	}

	/**
	 * Opens a new search connection, looks up the configured index and builds the search-backed
	 * document accessor from the current database URL; a failure is reported as a DmsException
	 * with code 1000 instead of being thrown, so the callers continue.
	 */
	private synchronized void reinitOS() {
		try {	
			_osConnection = new OsConnection(_dmp.getOpensearchConfig().getUrl());				
			OsIndexes indexes = new OsIndexes(_osConnection);
			_osIndexDms = indexes.get(_dmp.getOpensearchConfig().getIndexname());
			_documentsDBOS = new DocumentsDBOS(_dbConn.getDbUrl(), _driverName, _osConnection, _dmp.getOpensearchConfig().getIndexname());
		}catch(Exception e) {
			DmsException dmsException = new DmsException(1000, "E", _className, "reinitOS", null, e);
			StaticLocators.getMessageHandler().createMessage(dmsException, null);
		}
		
	}
	
	/**
	 * Fetches all tasks in one page sized by countTasks and sets each task's stop flag with a 100
	 * ms pause after each one, so five tasks take at least 500 ms before finished tasks are
	 * pruned.
	 */
	private void stopAllImporters() {
		try {
			int size = (int) getProcessQueue().countTasks(); 
			Iterator<ProcessBridge> itt = getProcessQueue().getTasksPage(0, size);
			ProcessBridge pb;
			while (itt.hasNext()) {
				pb = itt.next();
				pb.setStop(true);
				Thread.sleep(100);				
			}
			getProcessQueue().pruneFinishedTasks();
		}catch(Exception e) {
			DmsException dmsException = new DmsException(1000, "E", _className, "stopAllImporters", null, e);
			StaticLocators.getMessageHandler().createMessage(dmsException, null);
		}
	}
	
    /**
     * Walks all configured import servers. For each one with autostart enabled, finished tasks are
     * pruned before the name check, and a new ImportProcessTask is queued only when no task of
     * that process name is present, so each name has at most one queued task.
     */
    private void startAllImporters()
    {
    	try {
		    DPImporters _qtdp = new DPImporters();
		    
		    long size = _qtdp.size(); 
		    ImportServerImpl importServerImpl;
			Iterator<? extends ImportServerImpl> itt = _qtdp.iterator(0, size);
			while(itt.hasNext()) {
				importServerImpl = itt.next();
				if(importServerImpl.isServerAutostart()) {
					getProcessQueue().pruneFinishedTasks();

					if(!getProcessQueue().hasTask(importServerImpl.getProcessName())) {
						getProcessQueue().add(new ImportProcessTask(importServerImpl));
					}
				}
			}
    	}catch(Exception e) {
			DmsException dmsException = new DmsException(1000, "E", _className, "startAllImporters", null, e);
			StaticLocators.getMessageHandler().createMessage(dmsException, null);
    	}		
	}


	/**
	 * Maps /png/ and /pdf/ paths, with the rest of the path as params, to resources that read from
	 * the DMS data folder.
	 */
	private void addResourceReferences() {
		mountResource("/png/${params}", new DmsImageResource("png",_dmp.getDmsConfig().getDataFolder())); 
		mountResource("/pdf/${params}", new DmsPdfResource("pdf",_dmp.getDmsConfig().getDataFolder())); 
	}

    /**
     * Works only where Wicket has bound the application to the current thread.
     */
    public static DmsWebApplication getApplication() {
        return (DmsWebApplication) Application.get();
    }

	public String getApplicationName() {
		return DmsWebApplication._applicationName ; 
	}
	
	/**
	 * Static accessors like this one and the next three let code reach shared state without an
	 * application instance.
	 */
	public static Locks getLocks(){
		return _locks;
	}
   	
	public static ProcessQueue getProcessQueue() {
		return _pq;
	}

	public static Modules getModules() {
		return _modules;
	}
	
	public static boolean isWindows(){
		return IS_WINDOWS;
	}
	
	/**
	 * Applies every variable selected by the DMS filter class, one by one, to a fresh settings
	 * object; on failure it reports the error and returns null.
	 */
	private static DmsVariablesImpl getDmsConfig() {
		try {
			DmsVariablesImpl dbVariable = new DmsVariablesImpl();
			
			List<Variable> entities = StaticLocators.getVariables().getEntities(-1 , -1 , "", DmsVariablesImpl.getDefaultVariableFilterClass());
			
			for (Variable entity : entities) {
				dbVariable.setVariable(entity);
			}
			
			return dbVariable;
		}catch(Exception e) {
			DmsException dmsException = new DmsException(1000, "E", _className, "getDmsConfig", null, e);
			StaticLocators.getMessageHandler().createMessage(dmsException, null);
			return null;
		}
	}	
	
	/**
	 * Same pattern as getDmsConfig, using the Tesseract filter class.
	 */
	private static TesseractVariablesImpl getTesseractConfig() {
		try {
			TesseractVariablesImpl dbVariable = new TesseractVariablesImpl();
			
			List<Variable> entities = StaticLocators.getVariables().getEntities(-1 , -1 , "", TesseractVariablesImpl.getDefaultVariableFilterClass());
			
			for (Variable entity : entities) {
				dbVariable.setVariable(entity);
			}
			
			return dbVariable;
		}catch(Exception e) {
			DmsException dmsException = new DmsException(1000, "E", _className, "getTesseractConfig", null, e);
			StaticLocators.getMessageHandler().createMessage(dmsException, null);
			return null;
		}
	}

	/**
	 * Same pattern as getDmsConfig, using the OpenSearch filter class; reinitConfig and reinitOS
	 * read the URL and index name from the result.
	 */
	private static OpenSearchVariablesImpl getOpenSearchConfig() {
		try {
			OpenSearchVariablesImpl dbVariable = new OpenSearchVariablesImpl();
			
			List<Variable> entities = StaticLocators.getVariables().getEntities(-1 , -1 , "", OpenSearchVariablesImpl.getDefaultVariableFilterClass());
			
			for (Variable entity : entities) {
				dbVariable.setVariable(entity);
			}
			
			return dbVariable;
		}catch(Exception e) {
			DmsException dmsException = new DmsException(1000, "E", _className, "getOpenSearchConfig", null, e);
			StaticLocators.getMessageHandler().createMessage(dmsException, null);
			return null;
		}
	}

	public OsConnection getOsConnection() {
		return _osConnection;
	}
	
	public OsIndex getOsIndex() {
		return _osIndexDms;
	}

	/**
	 * This getter and the table getters below return null before the first reinitDB, and a new
	 * object after each reinit.
	 */
	public DocumentsDB getDocumentsDB() {
		return _documentsDB;
	}


	public DocumentsDBOS getDocumentsDBOS() {
		return _documentsDBOS;
	}


	public RelationsDB getRelationsDB() {
		return _relationsDB;
	}


	public TagsDB getTagsDB() {
		return _tagsDB;
	}

	public TasksDB getTasksDB() {
		return _tasksDB;
	}
	
	public VariablesDB getVariablesDB() {
		return _variablesDB;
	}
	
	public LogEntriesDB getLogEntriesDB() {
		return _logentriesDB;
	}
	
	public ProcessesDB getProcessesDB() {
		return _processesDB;
	}

	public FragmentsDB getFragmentsDB() {
		return _fragmentsDB;
	}

	public TenantsDB getTenantsDB() {
		return _tenantsDB;
	}

	public UsersDB getUsersDB() {
		return _usersDB;
	}


	public UserGroupsDB getUserGroupsDB() {
		return _usergroupsDB;
	}

	public UserRelationsDB getUserRelations() {
		return _userrelationsDB;
	}

	/**
	 * Always the same mapper instance, since _dmp is final.
	 */
	public DmsProcessingMapper getDmsProcessingMapper() {
		return _dmp;
	}
		
	public DmsWebMessageHandler getMessageHandler() {
		return _messageHandler;
	}

	public OpenSearchProcessing getOpenSearchProcessing() {
		return _openSearchProcessing;
	}
	
	public String getApplicationVersion() {
		return _applicationVersion;
	}
	
	public boolean isNoConfig() {
		return _noConfig;
	}
	
	/**
	 * Null until init has run addConfigHandler.
	 */
	public WebAppConfig getWebAppConfig() {
		return _wac;
	}
 }
