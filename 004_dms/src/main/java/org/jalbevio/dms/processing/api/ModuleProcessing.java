package org.jalbevio.dms.processing.api;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsProcessingMapper;
import org.jalbevio.dms.api.IDocumentEntity;
import org.jalbevio.dms.api.IDocumentFragments;
import org.jalbevio.dms.entity.Document.Document;
import org.jalbevio.dms.entity.Fragments.Fragment;
import org.jalbevio.dms.entity.Helpers.EntityUUID;
import org.jalbevio.dms.entity.Relation.Relation;
import org.jalbevio.dms.entity.Relation.RelationFilterClass;
import org.jalbevio.dms.entity.Relation.RelationType;
import org.jalbevio.dms.entity.Tags.Tag;
import org.jalbevio.dms.entity.Variables.Impl.ApiModuleImpl;
import org.jalbevio.dms.entity.Variables.Variable;
import org.jalbevio.dms.entity.Variables.VariableFilterClass;
import org.jalbevio.dms.entity.Variables.VariableGroupType;
import org.jalbevio.dms.loghelpers.ModuleProcessingLogObject;
import org.jalbevio.dms.opensearch.DocumentHelper;
import org.jalbevio.dms.processing.DocumentProcessing;
import org.jalbevio.dms.processing.IPdfDocumentProcessing;
import org.jalbevio.dms.processing.InfoHandler;
import org.jalbevio.dms.processing.ProcessingStatus;
import org.jalbevio.dms.processing.ProcessingType;
import org.jalbevio.dms.processing.pdf.ChangeProcessing;

/**
 * Runs the selected API modules over one document's text as a Callable. The constructor already
 * reads the module definitions and the document's assigned tags and users from the database, so a
 * failed lookup aborts construction, not the later call().
 */
public class ModuleProcessing implements Callable<DocumentProcessing>, Serializable, IPdfDocumentProcessing
{
	/**
	* This is the Processing logic to modify a Document Entity with the java implementation of the defined APIModule interface.
	* After the execution of the Modules, the Document Title, Document Datum and Keywords are written, as well as the Fragments found.
	* 
	* The selected Modules are loaded if not loaded yet, and executed one after one with the text of the Document.
	* 
	* Methods:
	* see Interface: IPdfDocumentProcessing Interface
	* 
	* List of Exceptions:
	* @ErrorLog 70  ApiModuleProcessing : No source Document provided 
	* @ErrorLog 71  ApiModuleProcessing : refreshAssignedTagList() - No DB Access while retrieving assgined Tags given from Document Entity idDocument
	* @ErrorLog 73  ApiModuleProcessing : refreshAssignedUserList() No DB Access while retrieving assgined User Id's given from Document Entity idDocument
	* @ErrorLog 74  ApiModuleProcessing : refreshApiModulesList() No DB Access while retrieving available Modules
	* @ErrorLog 75  ApiModuleProcessing : addTagsToList() No DB Access while retrieving Tags from Module
	* @ErrorLog 76  ApiModuleProcessing : writeDocument() Error while writing Document
	* @ErrorLog 78  ApiModuleProcessing : prepareModule() Error while preparing Module
	* @ErrorLog 79  ApiModuleProcessing : startProcess() Error while running the Module Processing
	* @ErrorLog 80  ApiModuleProcessing : writeFragments() Error while writing Fragments
	* @ErrorLog 81  ApiModuleProcessing : call() Returning ModuleProcessing call
	* 
	*/

	private static final long serialVersionUID = 1L; 
	private static final String className = "ModuleProcessing";
	private static final ProcessingType processingType = ProcessingType.APPLY_MODULE;
	private static final String tagsDelim = ";";
	/**
	 * String.split takes a regular expression, so the pipe is escaped; an unescaped "|" matches
	 * the empty string and splits between every character.
	 */
	private static final String tagDelim = "\\|";
	private final InfoHandler _infoHandler;
	private ClassLoader parentClassLoader;
	private ProcessingStatus processingstatus;
	private DmsProcessingMapper dmp;
	private List<ApiModuleImpl> lstApiModules = new LinkedList<ApiModuleImpl>();
	private List<Tag> selectedTags = new LinkedList<Tag>();
	private Modules _modules = null;
	/**
	 * Stays null until setSelectedModules is called; startProcess iterates it without a check.
	 */
	private int [] selectedModules;
	private int [] selectedUsers;
	private boolean overwrite = true;
	private Document document;
	private String user = "ModuleProcessing";
	private int idTenant = -1;
	private int userId = 99999;
	private int processId = -1;
	
	public ModuleProcessing(DmsProcessingMapper dmp, Document document) throws DmsException
	{
		this.dmp = dmp;
		parentClassLoader = getClass().getClassLoader();
		this.document = document;
		// The document is checked before the InfoHandler is built and before any database query in
		// init(), so error 70 has no other side effect.
		if (document == null || document.getId() == -1) {
			throw new DmsException(70, "E", className, "ModuleProcessing", "No source document provided.");
		}
		_infoHandler = new InfoHandler(dmp, this); 

		init();
	}

	public ModuleProcessing(DmsProcessingMapper dmp, Document document, ClassLoader parentClassLoader) throws DmsException
	{
		this.dmp = dmp;
		this.parentClassLoader = parentClassLoader;
		this.document = document;
		if (document == null || document.getId() == -1) {
			throw new DmsException(70, "E", className, "ModuleProcessing", "No source document provided.");
		}
		_infoHandler = new InfoHandler(dmp, this); 

		init();
	}

	/**
	 * Each instance gets its own Modules container for the configured folder, so loaded modules
	 * are not shared between ModuleProcessing objects. The API module and tag refreshes append to
	 * their lists, so init must run only once per instance.
	 */
	private void init() throws DmsException {
		this._modules = new Modules(this.parentClassLoader, dmp.getDmsConfig().getModuleFolder());
		// All Api Modules are about to be executed with the given Document
		refreshApiModulesList();																// Refresh the Available API Modules
		refreshAssignedTagList();																// List of all Tags assigned to Document
		refreshAssignedUserList();															// List of all Users assigned to Document
	}
	
	public void startProcess() throws DmsException {
		OnStatusChanged(ProcessingStatus.START); 
		try 
		{
			// At first prepare all selected modules, prepare could load a module
			for (Integer moduleId : selectedModules) {
				prepareModule(moduleId);
			}
			List<Fragment> lstFragments = new LinkedList<Fragment>();
			boolean changed = false;
			boolean fragments = false;
			OnStatusChanged(ProcessingStatus.APPLY_MODULE);
			for (Integer moduleId : selectedModules) {
				// Every selected id must match an API module. For an unknown id prepareModule
				// loads nothing, module is null here, and the run ends with error 79.
				Module module = _modules.getModuleById(moduleId);
				boolean firstPageOnly = module.getModuleImpl().isFirstpageOnly();
				// Modul about to be used.
				if (module.getModuleImpl().getType().equals("DocumentEntity")) {
					IDocumentEntity documentEntity = module.getDocumentEntityFromModule();
					if (!firstPageOnly) {
						// Each map entry is the text of one page. A later page or a later module
						// with a non-empty title, datum or keywords overwrites the earlier value.
						HashMap<Integer, String> hm = DocumentHelper.getDocumentText(dmp, document);
						Set<Integer> keys = hm.keySet();
						for (Integer key : keys) {
							if (documentEntity.doText(hm.get(key))) {
								if (!isEmpty(documentEntity.getTitle())) {
									document.setTitle(documentEntity.getTitle());
									changed = true;
								}
								if (!isEmpty(documentEntity.getDocumentDatum())) {
									document.setDocumentDatum(documentEntity.getDocumentDatum());
									changed = true;
								}
								if (!isEmpty(documentEntity.getKeyWords())) {
									document.setKeyWords(documentEntity.getKeyWords());
									changed = true;
								}
								if (documentEntity.getFragments() != null && documentEntity.hasFragments()) {
									for (Fragment fragment : documentEntity.getFragments()) {
										if (fragment.isValid()) {
											fragment.setPage(key + 1);
											lstFragments.add(fragment);
											fragments = true;
										}
									}
								}
							}
						}
					} else {
						// In first-page mode only the document's first lines are parsed, and every
						// fragment is put on page 1.
						if (documentEntity.doText(document.getFirstLines())) {
							if (!isEmpty(documentEntity.getTitle())) {
								document.setTitle(documentEntity.getTitle());
								changed = true;
							}
							if (!isEmpty(documentEntity.getDocumentDatum())) {
								document.setDocumentDatum(documentEntity.getDocumentDatum());
								changed = true;
							}
							if (!isEmpty(documentEntity.getKeyWords())) {
								document.setKeyWords(documentEntity.getKeyWords());
								changed = true;
							}
							if (documentEntity.getFragments() != null && documentEntity.hasFragments()) {
								for (Fragment fragment : documentEntity.getFragments()) {
									if (fragment.isValid()) {
										fragment.setPage(1);
										lstFragments.add(fragment);
										fragments = true;
									}
								}
							}
						}
					}
				} else if (module.getModuleImpl().getType().equals("DocumentFragments")) {
					IDocumentFragments documentFragments = module.getDocumentFragmentsFromModule();
					if (!firstPageOnly) {
						HashMap<Integer, String> hm = DocumentHelper.getDocumentText(dmp, document);
						Set<Integer> keys = hm.keySet();
						for (Integer key : keys) {
							// The result of doText is not checked here; fragments are read after
							// every page regardless.
							documentFragments.doText(hm.get(key));
							if (documentFragments.getFragments() != null && documentFragments.hasFragments()) {
								List<Fragment> lstDocumentFragments = documentFragments.getFragments();
								for (Fragment fragment : lstDocumentFragments) {
									System.out.println(fragment);
									if (fragment.isValid()) {
										// The page is key + 1, so text under key 0 yields
										// fragments on page 1.
										fragment.setPage(key + 1);
										lstFragments.add(fragment);
										fragments = true;
									}
								}
							}
						}
					} else {
						documentFragments.doText(document.getFirstLines());
						if (documentFragments.getFragments() != null && documentFragments.hasFragments()) {
							List<Fragment> lstDocumentFragments = documentFragments.getFragments();
							for (Fragment fragment : lstDocumentFragments) {
								if (fragment.isValid()) {
									fragment.setPage(1);
									lstFragments.add(fragment);
									fragments = true;
								}
							}
						}
					}
				}
			}
			// The document is written only if some module set a non-empty value. Fragments are
			// written afterwards, and only when at least one valid fragment was collected.
			if (changed) {
				writeDocument(document);
			}
			if (fragments) {
				writeFragments(lstFragments);
			}
		} catch (DmsException e) {
			_infoHandler.createMessage(e);
			throw e;
		} catch (Exception e) {
			DmsException dmsException = new DmsException(79, "E", className, "startProcess", null, e, document);
			_infoHandler.createMessage(dmsException);
			throw dmsException;
		}

	}

	/**
	 * Returns the changed document from ChangeProcessing, or null when the result is not
	 * CHANGE_DOCUMENT or has no return value; startProcess ignores the return value.
	 */
	private Document writeDocument(Document document) throws DmsException {
		try {
			// selectedTags holds the tags already assigned to the document plus those found for
			// the loaded modules. tags stays null when that list is empty.
			int[] tags = null;
			if (selectedTags.size() > 0) {
				tags = new int[selectedTags.size()];
				for (int i = 0; i < selectedTags.size(); i++) {
					tags[i] = selectedTags.get(i).getId();
				}
			}
			// Status changes from ChangeProcessing go through setProcessingStatus, which stores
			// the status and then calls this class's OnStatusChanged hook.
			ChangeProcessing cp = new ChangeProcessing(dmp, document) {
				private static final long serialVersionUID = 1L;

				@Override
				protected void OnStatusChanged(ProcessingStatus processingStatus) {
					ModuleProcessing.this.setProcessingStatus(processingStatus);
				}
			};
			cp.setIdTenant(idTenant);
			cp.setUserId(userId);
			cp.setProcessId(processId);
			cp.setUserName(user);
			cp.setPdfViewerResponse(null);
			cp.setOverwrite(overwrite);
			cp.setCleanUp(true);
			cp.setSelectedTags(tags);
			cp.setSelectedUsers(selectedUsers);
			
			try {
				DocumentProcessing dp = cp.call();
				if (dp.getProcessingType() == ProcessingType.CHANGE_DOCUMENT) {
					if (dp.getReturn()!=null) {
						return (Document)dp.getReturn();
					}
				}
			} catch (DmsException e) {
				throw e;
			}
		} catch (Exception e) {
			// Every failure, including a DmsException rethrown from cp.call(), ends here as error
			// 76 wrapping the original.
			throw new DmsException(76, "E", className, "writeDocument",
					null, e, document);
		}
		return null;
	}

	/**
	 * Fills the ownership and audit fields on each valid fragment. A fragment is inserted only
	 * when no matching one is stored yet.
	 */
	private void writeFragments(List<Fragment> lstFragments) throws DmsException {
		OnStatusChanged(ProcessingStatus.WRITE_FRAGMENTS); 
		try {
			for (Fragment fragment : lstFragments) {
				if (fragment.isValid()) {
					fragment.setIdDocument(document.getId());
					fragment.setIdTenant(idTenant);
					fragment.setErstelltAm(document.getErstelltAm());
					fragment.setErstelltVon(user);
					// Modification data mirrors the creation data, so a newly stored fragment has
					// equal created and changed values.
					fragment.setGeaendertAm(fragment.getErstelltAm());
					fragment.setGeaendertVon(fragment.getErstelltVon());
					fragment.setFragmenttype("IDocumentFragments");
					// The UUID is computed last, after every field it could be derived from has
					// its final value.
					fragment.setUUID(EntityUUID.createFragmentUUID(fragment));
					System.out.println(fragment);
					int id = dmp.getFragmentsDB().getEntityId(fragment);
					// getEntityId returns -1 when the fragment is not stored yet; only then is it
					// added, and existing ones are left as they are.
					if (id == -1) {
						id = dmp.getFragmentsDB().addEntity(fragment);
					}
				}
			}
		} catch (Exception e) {
			// A failure stops the loop. Fragments stored before it remain, and the whole list is
			// attached to error 80.
			e.printStackTrace();
			throw new DmsException(80, "E", className, "writeFragments",
					null, e, lstFragments);
		}
	}

	private void prepareModule(int moduleId) throws DmsException
	{
		// Loads the module only on first use and adds its tags at that moment, so a repeated id in
		// selectedModules does not add its tags twice. An id absent from lstApiModules is ignored
		// here without error.
		OnStatusChanged(ProcessingStatus.PREPARE_MODULES); 
		try {
			if (_modules.getModuleById(moduleId) == null) 	{									//Module wasnt loaded
				// Prepare the selected Module
				for (ApiModuleImpl apiModule : lstApiModules) {
					if (apiModule.getId() == moduleId) {
						_modules.loadModule(apiModule);										// Load the module with given Module Id
						addTagsToList(apiModule);
						break;																// Leave when module is loaded and list is updated.
					}
				}
			} 
		} 
		catch (DmsException e) {
			throw e;
		} catch (Exception e) {
			ModuleProcessingLogObject mplo = new ModuleProcessingLogObject();
			mplo.moduleId = moduleId;
			throw new DmsException(78, "E", className, "prepareModule", null, e, mplo);
		} 
	}

	/**
	 * Select Modules.
	 * @param selectedModules
	 */
	
	public void setSelectedModules(int[] selectedModules) {
		// The ids must match getId() of the API modules read in init() and must be set before
		// call().
		this.selectedModules = selectedModules;
	}

	/**
	 * Initialize the List lstApiModules
	 * @throws DmsException
	 */
	
	private void refreshApiModulesList() throws DmsException
	{
		try {
			// Each variable named "classname" in the API group defines one module.
			VariableFilterClass vfc = new VariableFilterClass();
			vfc.setVariableGroupType(VariableGroupType.API);									// Get API types
			vfc.setVariableName("classname");													// with variableName "classname"
			List<Variable> entities = dmp.getVariablesDB().getEntities(-1L, -1L, "", vfc);			// Values will be variable for the API-Type
			for (Variable entity : entities) {
				ApiModuleImpl moduleImpl = new ApiModuleImpl();									// an API module
				moduleImpl.setVariable(entity);													// select the classname as ClassImpl
				// The filter object is reused: its group is set and its name cleared, so the inner
				// query returns every variable of that module's group, including the classname
				// again.
				vfc.setVariableGroup(entity.getVariableGroup());									// select the variableGroup                                              
				vfc.setVariableName(null);														// reset the variableName
				List<Variable> subEntities = dmp.getVariablesDB().getEntities(-1L, -1L, "", vfc);      	// get all entitys from selected variableGroup()
				for (Variable subEntity : subEntities) {										// Attributes foreach Variable   
					moduleImpl.setVariable(subEntity);	
				}
				this.lstApiModules.add(moduleImpl);
			} 
		} catch (Exception e) {
			throw new DmsException(74, "E", className, "refreshApiModulesList",
					null, e, document);
		}
	}

	/**
	 * Initialize the List selectedUsers[]
	 * @throws DmsException
	 */
	private void refreshAssignedUserList() throws DmsException {
		// If the document has no user relations, selectedUsers stays null and is passed on as
		// null. In DOCUMENT_TO_USER the document is idrelation1.
		if (document.getId()==-1) return;
		RelationFilterClass rfc = new RelationFilterClass();								// refresh Users assigned to the Document
		rfc.setRelationType(RelationType.DOCUMENT_TO_USER);									// idRelation1 is Document.Id
		rfc.setIdrelation1(document.getId());												// idRelation2 is User.Id
		try {
			List<Relation> entities = dmp.getRelationsDB().getEntities(-1L, -1L, "", rfc);
			if (entities.isEmpty()) {
				return;
			} else {
				selectedUsers = new int[entities.size()];
				for (int i = 0; i < entities.size(); i++) {
					selectedUsers[i] = entities.get(i).getIdrelation2();
				}
			}
		} catch (Exception e) {
			throw new DmsException(73, "E", className, "refreshAssignedUserList",
					null, e, document);
		}
	}

	/**
	 * Initialize the List selectedTags
	 * @throws DmsException
	 */
	private void refreshAssignedTagList() throws DmsException
	{
		// For TAG_TO_DOCUMENT the direction is reversed: the document is idrelation2 and the tag
		// is idrelation1.
		if (document.getId()==-1) return;
		RelationFilterClass rfc = new RelationFilterClass();
		rfc.setRelationType(RelationType.TAG_TO_DOCUMENT);
		rfc.setIdrelation2(document.getId());
		try {
			List<Relation> entities = dmp.getRelationsDB().getEntities(-1L, -1L, "", rfc);
			for (Relation entity : entities) {
				this.selectedTags.add(dmp.getTagsDB().getEntityById(entity.getIdrelation1()));
			} 
		} catch (Exception e) {
			throw new DmsException(71, "E", className, "refreshAssignedTagList",
					null, e, document);
		}
	}

	/**
	 * Adds the Tags of an Api Module that exist in the database to the selectedTags list.
	 * 
	 * @param moduleImpl
	 * @throws DmsException
	 */
	private void addTagsToList(ApiModuleImpl moduleImpl) throws DmsException
	{
		// Tags come as entries separated by ";", each "value|fgColor|bgColor". For example,
		// "Invoice|#FF0000|#FFFFFF" gives value Invoice and colors FF0000 and FFFFFF. Entries
		// without exactly three parts are skipped.
		if (moduleImpl == null) return;
		if (moduleImpl.getTags() == null) return;
		String [] tagsArr = moduleImpl.getTags().split(tagsDelim);
		for (String stag : tagsArr) 																// for Tag 
		{
			String [] tagArr = stag.split(tagDelim);
			if (tagArr != null && tagArr.length == 3) {
				Tag tag = new Tag();
				tag.setTagValue(tagArr[0]);
				tag.setTagFgColor(tagArr[1].replaceAll("#", ""));
				tag.setTagBgColor(tagArr[2].replaceAll("#", ""));
				tag.setTagName(tag.getTagValue());
				tag.setTagGroup("NA");
				EntityUUID.createTagUUID(tag);
				try {
					int tagId = dmp.getTagsDB().getEntityId(tag);
					// A module tag is used only when it already exists in the database; none is
					// created here.
					if (tagId != -1) {
						this.selectedTags.add(dmp.getTagsDB().getEntityById(tagId));
					} 
				} catch (Exception e) {
					throw new DmsException(75, "E", className, "addTagsToList",
							null, e, moduleImpl);
				}
			}
		}
	}
	
	/**
	 * The Overwrite flag is passed on when the Document is written.
	 * 
	 * @param overwrite
	 */
	public void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
	}

	@Override
	public void setUserName(String user) {
		this.user = user;
	}

	@Override
	public String getUserName() {
		return user;
	}

	@Override
	public void setIdTenant(int idTenant) {
		this.idTenant = idTenant;
	}
	
	@Override
	public int getIdTenant() {
		return this.idTenant;
	}
	
	@Override
	public void setUserId(int userId) {
		this.userId = userId;
	}
	
	@Override
	public int getUserId() {
		return this.userId;
	}

	@Override
	public void setProcessId(int processId) {
		this.processId = processId;
	}
	
	@Override
	public int getProcessId() {
		return processId;
	}
	
	@Override
	public String getProcessingName() {
		return className;
	}

	/**
	 * processingstatus starts null and is set only through setProcessingStatus. startProcess fires
	 * OnStatusChanged without storing the status, so this must not be called before a status has
	 * been stored.
	 */
	public synchronized String getProcessingStatus() {
		return this.processingstatus.getDescription();
	}
	
	public synchronized void setProcessingStatus(ProcessingStatus processingStatus) {
		this.processingstatus = processingStatus; 
		OnStatusChanged(processingStatus);
	}
	
	/**
	 * Empty hook for subclasses to observe progress. It is called directly by the processing steps
	 * and also from inside the synchronized setProcessingStatus.
	 */
	protected void OnStatusChanged(ProcessingStatus processingStatus) { };

	/**
	 * Main Processing logic starts here.
	 * 
	 */
	@Override
	public DocumentProcessing call() throws DmsException
	{
		// If startProcess throws, no info message 81 is written and nothing is returned. The
		// returned document is the instance the modules changed, whatever writeDocument returned.
		startProcess();
		DmsException dmsInfo = new DmsException(81, "I", className, "call",
				null, null, document );
		_infoHandler.createMessage(dmsInfo);
		DocumentProcessing dp = new DocumentProcessing();
		dp.setProcessingType(processingType);
		dp.setProcessId(processId);
		dp.setReturn(this.document);
		return dp;
	}

	/**
	 * Only null or a zero-length String counts as empty; a String of spaces, or any non-null
	 * non-String value, counts as set.
	 */
	private static boolean isEmpty(Object objectIn) {
		if (objectIn == null) return true;
		if (objectIn instanceof String) {
			if (String.valueOf(objectIn).length() == 0) return true;
		}
		return false;
	}

}
