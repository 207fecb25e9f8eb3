/*
 * A Wicket panel that shows one document as a small tile with a title link, page count, date,
 * version, a thumbnail image, tag and user badges and a toolbar. The constructor builds the
 * component tree once, using the document's status to pick which application page View opens and
 * which delete and restore buttons appear. Before each render, onBeforeRender rebuilds the tag and
 * user badges from relation lookups, but only for the lists whose show flags are set. Toolbar
 * clicks go through processEvent, and drops onto the image go through the drop target; both end in
 * empty protected hooks that a subclass overrides. setSelected swaps the tile's CSS class and
 * switches between the Select and Unselect buttons.
 */
package org.jalbevio.dms.web.documents.page.small;

import de.dalretra.components.toolbar.Toolbar;
import de.dalretra.components.toolbar.ToolbarButton;
import de.dalretra.components.toolbar.ToolbarButtonType;
import de.dalretra.components.toolbar.ToolbarState;
import wicketdnd.DropTarget;
import wicketdnd.IEBackgroundImageCacheFix;
import wicketdnd.IECursorFix;
import wicketdnd.Location;
import wicketdnd.Operation;
import wicketdnd.Reject;
import wicketdnd.Transfer;
import wicketdnd.theme.WindowsTheme;
import de.dalretra.entity.types.IStatusType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.markup.html.AjaxLink;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.markup.repeater.RepeatingView;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.request.flow.RedirectToUrlException;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsWebApplicationPages;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.entity.Document.Document;
import org.jalbevio.dms.entity.Document.DocumentStatusType;
import org.jalbevio.dms.entity.Relation.Relation;
import org.jalbevio.dms.entity.Relation.RelationFilterClass;
import org.jalbevio.dms.entity.Relation.RelationType;
import org.jalbevio.dms.entity.Tags.Tag;
import org.jalbevio.dms.entity.Variables.Impl.ApiModuleImpl;
import org.jalbevio.dms.entity.user.Users.User;
import org.jalbevio.dms.helpers.DmsDBHelpersTag;
import org.jalbevio.dms.helpers.DmsDBHelpersUser;
import org.jalbevio.dms.processQueue.tasks.ProcessHelpers;
import org.jalbevio.dms.resource.DmsCrypt;
import org.jalbevio.dms.web.documents.DocumentsPage;
import org.jalbevio.dms.web.documents.page.normal.DocumentNormalPanel;
import org.jalbevio.dms.web.helpers.ResourceText;

public class DocumentSmallPanel extends Panel {
	private static final String				_className								= "DocumentSmallPanel";

	private static final long				serialVersionUID						= 1L;

	private static final String				toolbarCSS								= "documentSmallToolbar";

	/**
	 * Taken from the current session when the panel is built. It supplies the date format, the
	 * user and tenant for relation writes on drop, and the target for error messages.
	 */
	private DmsWebSession					_session								= DmsWebSession.getSession();

	private final Document					document;

	private final int						index;

	/**
	 * Starts as DOCUMENTS, and the constructor switches it to ARCHIVE or DELETED from the document
	 * status. processEvent passes it to the DocumentsPage opened by View.
	 */
	private DmsWebApplicationPages.ApplicationPage _appPage							= DmsWebApplicationPages.ApplicationPage.DOCUMENTS;

	private WebMarkupContainer				wmc;

	private WebMarkupContainer				wmcDvImage;

	/**
	 * Field initializers run in textual order, so _session is already set when the locale date
	 * format is read here.
	 */
	private SimpleDateFormat				_sdf									= new SimpleDateFormat(_session.getLocaleParams().getDateFormat());

	private Toolbar							toolBar;

	private boolean							selected								= false;

	private ToolbarButton					_btView;

	private ToolbarButton					_btSelect;

	private ToolbarButton					_btUnselect;

	private ToolbarButton					_btRestore;

	private ToolbarButton					_btDelete;

	private ToolbarButton					_btPDF;

	private RepeatingView					rvTags;

	private RepeatingView					rvUsers;

	/**
	 * Filled only by refreshTagList, which clears and refills it after a successful lookup, so a
	 * failed lookup keeps the previous tags.
	 */
	private List<Tag>						_taglist								= new LinkedList<Tag>();

	private List<User>						_userList								= new LinkedList<User>();

	private AjaxLink<String>				_ajlDvdocnamelink;

	/**
	 * Must be set before addToolBar runs, because that method reads it to add the Restore button
	 * and choose the delete icon.
	 */
	private boolean							_deleted								= false;

	/**
	 * Being transient, this is left out when the panel is serialized; it then reads as null and
	 * the title falls back to the ProcessHelpers title.
	 */
	private transient Document				_documentSearch;

	/**
	 * Both flags default to false and are read only in onBeforeRender, so changing them takes
	 * effect on the next render.
	 */
	private boolean							showTags								= false;
	
	private boolean							showUsers								= false;

	private String							_docName;

	@Override
	protected void onBeforeRender(){
		// The repeater is emptied before the flag is checked, so switching showTags off removes
		// badges left over from an earlier render.
		this.rvTags.removeAll();
		if(this.showTags){
			//Tags zum Dokument aktualisieren
			this.refreshTagList();
			// Each tag becomes one container whose border and background use the tag's background
			// value after a '#' prefix. For example, background ff0000 and foreground ffffff give
			// background-color: #ff0000;color: #ffffff.
			for(Tag tag : this._taglist){
				final WebMarkupContainer wmc = new WebMarkupContainer(this.rvTags.newChildId());
				wmc.setOutputMarkupId(true);
				wmc.add(new AttributeModifier("style", "border: 0px solid #" + tag.getTagBgColor() + "; background-color: #" + tag.getTagBgColor() + ";color: #" + tag.getTagFgColor()));
				final Label lbl = new Label("tagvalue", tag.getTagValue());
				lbl.setOutputMarkupId(true);
				wmc.add(lbl);
				this.rvTags.add(wmc);
			}
		}
		// Same clear-then-fill pattern as for tags: the user badges vanish once showUsers is
		// false.
		this.rvUsers.removeAll();
		if(this.showUsers){
			//User zum Dokument aktualisieren
			this.refreshUsersList();
			for(User user : this._userList){
				final WebMarkupContainer wmc = new WebMarkupContainer(this.rvUsers.newChildId());
				wmc.setOutputMarkupId(true);
				final Label lbl = new Label("uservalue", user.getBenutzerName());
				lbl.setOutputMarkupId(true);
				wmc.add(lbl);
				this.rvUsers.add(wmc);
			}
		}
		// Called after the repeaters are refilled, so the children added above are part of this
		// render.
		super.onBeforeRender();
	}

	/**
	 * Starts from the ProcessHelpers title of the document. A search document with a non-null,
	 * non-empty name replaces it, so search results can show a different title.
	 */
	public void setDocname(){
		this._docName = ProcessHelpers.getDocumentTitle(this.document);
		if(this._documentSearch != null){
			if((this._documentSearch.getDocName() != null) && (!this._documentSearch.getDocName().isEmpty())){
				this._docName = this._documentSearch.getDocName();
			}
		}
	}

	/**
	 * Read by the "Docname" PropertyModel on the title label. It recomputes the name on every call
	 * and returns it passed through escapeText.
	 */
	public String getDocname(){
		this.setDocname();
		return DocumentNormalPanel.escapeText(this._docName);
	}

	public DocumentSmallPanel(String id, IModel<Document> model, int index){
		super(id, model);
		document = model.getObject();
		this.index = index;
		this.setOutputMarkupId(true);

		wmc = new WebMarkupContainer("wmc");
		wmc.setOutputMarkupId(true);
		add(wmc);

		// The link runs the same client-side dslpDblClick function, with the document id, that the
		// thumbnail's ondblclick handler uses.
		this._ajlDvdocnamelink = new AjaxLink<String>("dvdocnamelink") {
			private static final long serialVersionUID	= 1L;

			@Override
			public void onClick(final AjaxRequestTarget target){
				target.appendJavaScript("dslpDblClick(event,'" + document.getId() + "');");
			}
		};
		this._ajlDvdocnamelink.setOutputMarkupId(true);
		wmc.add(this._ajlDvdocnamelink);
		final Label lblDocname = new Label("dvdocname", new PropertyModel<String>(this, "Docname"));
		// Model escaping is off because getDocname already passes the title through escapeText.
		lblDocname.setEscapeModelStrings(false);
		lblDocname.setOutputMarkupId(true);
		this._ajlDvdocnamelink.add(lblDocname);

		// The one-page text is the default for any count up to 1, including 0. A count of 5 gives
		// "5 " followed by the lblPages text.
		String tempSeitenanzahl = ResourceText.getText("lblOnePage", this);
		if(document.getNumberOfPages() > 1)
			tempSeitenanzahl = document.getNumberOfPages() + " " + ResourceText.getText("lblPages", this);

		final Label lblSeitenanzahl = new Label("seitenanzahl", tempSeitenanzahl);
		wmc.add(lblSeitenanzahl);
		// Any exception while formatting the document date leaves the label at "NA" instead of
		// failing panel construction.
		String tempDocumentDate = "NA";
		try{
			tempDocumentDate = this._sdf.format(document.getDocumentDatum());
		}catch(final Exception e1){}
		final Label lblDocumentdate = new Label("documentdate", tempDocumentDate);
		wmc.add(lblDocumentdate);

		final Label lblVersion = new Label("version", document.getVersion());
		wmc.add(lblVersion);

		wmcDvImage = new WebMarkupContainer("dvimage");
		wmcDvImage.setOutputMarkupId(true);
		// The thumbnail is a CSS background image whose URL is relative, ../png/ followed by the
		// encoded resource from DmsCrypt for this session and document.
		final String encodedResource = DmsCrypt.getEncodedResource(DmsWebSession.getSession(), document);
		wmcDvImage.add(AttributeModifier.replace("style", "background-image: url('../png/" + encodedResource + "')"));

		// Both repeaters sit inside the image container and stay empty here; onBeforeRender fills
		// them.
		this.rvTags = new RepeatingView("tag");
		this.rvTags.setOutputMarkupId(true);
		wmcDvImage.add(this.rvTags);

		this.rvUsers = new RepeatingView("user");
		this.rvUsers.setOutputMarkupId(true);
		wmcDvImage.add(this.rvUsers);

		wmc.add(wmcDvImage);
		wmcDvImage.add(AttributeModifier.append("ondblclick", "dslpDblClick(event,'" + document.getId() + "');"));
		// Single clicks anywhere on the tile call dslpClick with the document id; double-clicks on
		// the image call dslpDblClick.
		wmc.add(AttributeModifier.append("onclick", "dslpClick(event,'" + document.getId() + "');"));

		// Tags, users and modules can be dropped only on documents marked changeable; other tiles
		// get no drop target.
		if(document.isChangeable())
			this.addDNDDrop();

		// ARCHIVED is checked first, so a document that also carries DELETED opens on the archive
		// page and gets no Restore button.
		if(document.hasObjectStatusTypes(DocumentStatusType.ARCHIVED)){
			this._appPage = DmsWebApplicationPages.ApplicationPage.ARCHIVE;
		}else if(document.hasObjectStatusTypes(DocumentStatusType.DELETED)){
			this._deleted = true;
			this._appPage = DmsWebApplicationPages.ApplicationPage.DELETED;
		}

		// The toolbar must exist before setSelected, which changes the visibility of _btSelect and
		// _btUnselect.
		this.addToolBar();
		this.setSelected(false);
	}

	/*
	 * Drag & Drop für Tags und Benutzer nur dann aktivieren Behavior
	 * wenn es das Dokument gestattet.
	 */
	private void addDNDDrop(){
		// The cursor and image-cache fixes go on the whole panel, while the theme and drop target
		// go on the image container only.
		this.add(new IECursorFix());
		this.add(new IEBackgroundImageCacheFix());
		this.wmcDvImage.add(new WindowsTheme());
		// The empty operation array given to the constructor is overridden by getOperations, which
		// accepts every Operation.
		this.wmcDvImage.add(new DropTarget(new Operation[0]) {
			private static final long serialVersionUID	= 1L;

			@Override
			public Set<Operation> getOperations(){
				return EnumSet.allOf(Operation.class);
			}

			@Override
			public String[] getTypes(){
				return new String[] { "" };
			}

			@Override
			public void onDrop(final AjaxRequestTarget target, final Transfer transfer, final Location location) throws Reject{
				try{
					final Object transferObject = transfer.getData();
					if(transferObject instanceof Tag){
						//Ein Tag wurde auf das Dokument gezogen ==> Referenz erzeugen
						final Tag tag = (Tag) transfer.getData();
						DmsDBHelpersTag.addTagToDocument(document.getId(), tag, _session.getCurrentUser(), _session.getCurrentTenantId());
						//Tags zum Dokument aktualisieren
						refreshTagList();
						//Call-Back: Tag wurde gedroppt
						OnTagDrop(tag, document.getId(), target);
					}else if(transferObject instanceof User){
						//Ein User wurde auf das Dokument gezogen ==> Referenz erzeugen
						final User user = (User) transfer.getData();
						DmsDBHelpersUser.addUserToDocument(document.getId(), user.getId(), _session.getCurrentUser(), _session.getCurrentTenantId());
						//User zum Dokument aktualisieren
						refreshUsersList();
						//Call-Back: User wurde gedroppt
						OnUserDrop(user, document.getId(), target);
					}else if(transferObject instanceof ApiModuleImpl){
						//Ein Modul wurde auf das Dokument gezogen 
						final ApiModuleImpl apiModule = (ApiModuleImpl) transfer.getData();
						//Call-Back: Modul wurde gedroppt
						OnModuleDrop(apiModule, document.getId(), target);
					}
				}catch(final Exception e){
					final DmsException dmsException = new DmsException(1000, "E", _className, "refreshTagList", null, e);
					StaticLocators.getMessageHandler().createMessage(dmsException, _session);

				}
			}
		}.dropCenter(".dvsimage"));
	}

	/**
	 * The anonymous Toolbar forwards every button click to processEvent as the button's event
	 * name. Buttons are added in order Restore (deleted documents only), View, Delete, Select,
	 * Unselect, PDF.
	 */
	private void addToolBar(){
		this.toolBar = new Toolbar("toolbar") {
			private static final long	serialVersionUID	= 1L;

			@Override
			protected void OnButtonClick(final String event, final AjaxRequestTarget target){
				DocumentSmallPanel.this.processEvent(event, target);
			}
		};

		if(this._deleted){
			// STATE_VIEW and WITH_EVENT are combined as bit flags with |.
			this._btRestore = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED).setToolbarState(ToolbarState.STATE_VIEW | ToolbarState.WITH_EVENT);
			this._btRestore.setUtf8Code("xe760");
			this._btRestore.setEventName("Restore");
			this._btRestore.setCssClass(DocumentSmallPanel.toolbarCSS);
			this._btRestore.setAlternate(ResourceText.getText("tbRestore", this));
			this.toolBar.add(this._btRestore);
		}

		this._btView = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED).setToolbarState(ToolbarState.STATE_VIEW).setCssClass(DocumentSmallPanel.toolbarCSS);
		this._btView.setUtf8Code("xe873");
		this._btView.setEventName("View");
		this._btView.setDefaultFormProcessing(false);
		this._btView.setToolbarState(ToolbarState.STATE_VIEW);
		this._btView.setCssClass(DocumentSmallPanel.toolbarCSS);
		this._btView.setOutputMarkupId(true);
		this._btView.setAlternate(ResourceText.getText("tbView", this));
		this.toolBar.add(this._btView);

		this._btDelete = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED).setToolbarState(ToolbarState.STATE_VIEW).setCssClass(DocumentSmallPanel.toolbarCSS);
		// Deleted documents get the full-delete icon and tooltip, but the event name stays
		// "Delete". An OnDeleteClick override must therefore check the document status itself to
		// tell the two cases apart.
		if(this._deleted){
			this._btDelete.setAlternate(ResourceText.getText("tbFullDelete", this));
			this._btDelete.setUtf8Code("xe92b");
		}else{
			this._btDelete.setAlternate(ResourceText.getText("tbDelete", this));
			this._btDelete.setUtf8Code("xe872");
		}
		this._btDelete.setEventName("Delete");
		this._btDelete.setToolbarState(ToolbarState.STATE_VIEW);
		this._btDelete.setDefaultFormProcessing(false);
		this._btDelete.setCssClass(DocumentSmallPanel.toolbarCSS);
		this._btDelete.setOutputMarkupId(true);
		this.toolBar.add(this._btDelete);

		this._btSelect = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED).setToolbarState(ToolbarState.STATE_VIEW);
		this._btSelect.setUtf8Code("xf1fe");
		this._btSelect.setEventName("Select");
		this._btSelect.setDefaultFormProcessing(false);
		this._btSelect.setOutputMarkupId(true);
		this._btSelect.setCssClass(DocumentSmallPanel.toolbarCSS);
		this._btSelect.setAlternate(ResourceText.getText("tbSelect", this));
		this.toolBar.add(this._btSelect);

		this._btUnselect = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED).setToolbarState(ToolbarState.STATE_VIEW);
		this._btUnselect.setUtf8Code("xe909");
		this._btUnselect.setEventName("Unselect");
		this._btUnselect.setDefaultFormProcessing(false);
		this._btUnselect.setOutputMarkupId(true);
		// Hidden at first; setSelected, called at the end of the constructor, applies the same
		// visibility again.
		this._btUnselect.setVisible(false);
		this._btUnselect.setCssClass(DocumentSmallPanel.toolbarCSS);
		this._btUnselect.setAlternate(ResourceText.getText("tbUnselect", this));
		this.toolBar.add(this._btUnselect);

		this._btPDF = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED).setToolbarState(ToolbarState.STATE_VIEW);
		this._btPDF.setUtf8Code("xf090");
		this._btPDF.setEventName("PDF");
		this._btPDF.setDefaultFormProcessing(false);
		this._btPDF.setOutputMarkupId(true);
		this._btPDF.setCssClass(DocumentSmallPanel.toolbarCSS);
		this._btPDF.setAlternate(ResourceText.getText("tbDownload", this));
		this.toolBar.add(this._btPDF);

		this.toolBar.setOutputMarkupId(true);
		this.toolBar.setViewState(ToolbarState.STATE_VIEW);

		this.wmc.add(this.toolBar);
	}

	/**
	 * Events are matched by the names set on the buttons. "Edit" and any unknown name do nothing.
	 */
	private void processEvent(final String event, final AjaxRequestTarget target){
		if(event.equals("Edit")){
			//Bearbeiten wird hier nicht behandelt
		}else if(event.equals("Delete")){
			this.OnDeleteClick(this.document, target);
		}else if(event.equals("Select")){
			// Selection state changes first and the tile is added to the AJAX target, so the new
			// CSS class and button visibility reach the browser before the hook runs.
			this.setSelected(true);
			target.add(this.wmc);
			this.OnSelectionClick(this.document, target, true);
		}else if(event.equals("Unselect")){
			this.setSelected(false);
			target.add(this.wmc);
			this.OnSelectionClick(this.document, target, false);
		}else if(event.equals("PDF")){
			final String encodedResource = DmsCrypt.getEncodedResource(DmsWebSession.getSession(), this.document);
			final String url = "../pdf/" + encodedResource;
			// Throwing RedirectToUrlException ends the request and sends the browser to the
			// relative ../pdf/ URL for this document.
			throw new RedirectToUrlException(url);
		}else if(event.equals("View")){
			// The new page gets the status-based application page, a reference back to the current
			// page and the document id.
			final DocumentsPage page = new DocumentsPage(_appPage, getPage().getPageReference(), Integer.valueOf(document.getId()));
			setResponsePage(page);
		}else if(event.equals("Restore")){
			this.OnRestoreClick(this.document, target);
		}
	}

	/**
	 * Tag links are TAG_TO_DOCUMENT relations with the document in idrelation2 and the tag in
	 * idrelation1. Each tag is loaded by id, then the list is sorted by name ignoring case, so
	 * "alpha", "Beta", "gamma" keep that order.
	 */
	private void refreshTagList(){
		try{
			//Tags zum Dokument aktualisieren
			RelationFilterClass rfc = new RelationFilterClass();
			rfc.setIdrelation2(this.document.getId());
			rfc.setRelationType(RelationType.TAG_TO_DOCUMENT);
			ArrayList<Relation> alRelations = new ArrayList<Relation>();
			alRelations.addAll(StaticLocators.getRelations().getEntities(-1l, -1l, "", rfc));

			List<Tag> lstTags = new LinkedList<Tag>();
			for(final Relation relation : alRelations){
				lstTags.add(StaticLocators.getTags().getEntityById(relation.getIdrelation1()));
			}
			Collections.sort(lstTags, new Comparator<Tag>() {
				@Override
				public int compare(final Tag tag1, final Tag tag2){
					return tag1.getTagName().compareToIgnoreCase(tag2.getTagName());
				}
			});
			// The shared list is replaced only after the fetch and sort succeed; an exception
			// leaves it unchanged and only reports the error.
			this._taglist.clear();
			this._taglist.addAll(lstTags);
		}catch(final Exception e){
			final DmsException dmsException = new DmsException(1000, "E", _className, "refreshTagList", null, e);
			StaticLocators.getMessageHandler().createMessage(dmsException, this._session);

		}
	}

	/**
	 * The direction is the reverse of tags: DOCUMENT_TO_USER has the document in idrelation1 and
	 * the user in idrelation2. Users are sorted by getBenutzerName ignoring case.
	 */
	private void refreshUsersList(){
		try{
			//User zum Dokument aktualisieren
			RelationFilterClass rfc = new RelationFilterClass();
			rfc.setIdrelation1(this.document.getId());
			rfc.setRelationType(RelationType.DOCUMENT_TO_USER);
			ArrayList<Relation> alRelations = new ArrayList<Relation>();
			alRelations.addAll(StaticLocators.getRelations().getEntities(-1l, -1l, "", rfc));

			List<User> lstUsers = new LinkedList<User>();
			for(final Relation relation : alRelations){
				lstUsers.add(StaticLocators.getUsers().getEntityById(relation.getIdrelation2()));
			}
			Collections.sort(lstUsers, new Comparator<User>() {
				@Override
				public int compare(final User user1, final User user2){
					return user1.getBenutzerName().compareToIgnoreCase(user2.getBenutzerName());
				}
			});
			this._userList.clear();
			this._userList.addAll(lstUsers);
		}catch(final Exception e){
			final DmsException dmsException = new DmsException(1000, "E", _className, "refreshUsersList", null, e);
			StaticLocators.getMessageHandler().createMessage(dmsException, this._session);

		}
	}

	//getter & setter
	public boolean isSelected(){
		return this.selected;
	}

	/**
	 * Exactly one of Select and Unselect is visible after this call. When it is called during an
	 * AJAX request, the caller must add wmc to the target for the change to show, as processEvent
	 * does.
	 */
	public void setSelected(final boolean selected){
		this.selected = selected;
		if(selected){
			wmc.add(new AttributeModifier("class", "dvsdocument active"));
			this._btSelect.setVisible(false);
			this._btUnselect.setVisible(true);
		}else{
			wmc.add(new AttributeModifier("class", "dvsdocument"));
			this._btSelect.setVisible(true);
			this._btUnselect.setVisible(false);
		}
	}

	public int getIndex(){
		return this.index;
	}

	//events
	protected void OnSelectionClick(final Document document, final AjaxRequestTarget target, final boolean selected){}

	protected void OnDeleteClick(final Document document, final AjaxRequestTarget target){}

	protected void OnPDFClick(final Document document, final AjaxRequestTarget target){}

	protected void OnTagDrop(final Tag tag, final int documentId, final AjaxRequestTarget target){}

	protected void OnUserDrop(final User user, final int documentId, final AjaxRequestTarget target){}

	protected void OnModuleDrop(final ApiModuleImpl apiModulImpl, final int documentId, final AjaxRequestTarget target){}

	protected void OnRestoreClick(final Document document, final AjaxRequestTarget target){}

	public Document getDocumentSearch(){
		return this._documentSearch;
	}

	/**
	 * The new search document affects the title the next time getDocname is read, because the name
	 * is recomputed on each call.
	 */
	public void setDocumentSearch(final Document documentSearch){
		this._documentSearch = documentSearch;
	}

	public boolean isShowTags() {
		return showTags;
	}

	public void setShowTags(boolean showTags) {
		this.showTags = showTags;
	}

	public boolean isShowUsers() {
		return showUsers;
	}

	public void setShowUsers(boolean showUsers) {
		this.showUsers = showUsers;
	}
}
