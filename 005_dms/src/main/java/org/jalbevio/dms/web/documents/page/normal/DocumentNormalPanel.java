/*
 * Renders one document as a list row with its title, a hit excerpt or first lines, page count,
 * date, version, a preview image with tag and user badges, and a small toolbar. Title and excerpt
 * labels read getDocname and getResultText through PropertyModels, so both are recomputed on every
 * render from the document and from the optional search copy given to setDocumentSearch. Toolbar
 * clicks go through processEvent, which navigates, redirects, or toggles selection and then calls
 * overridable hooks for the containing list. For changeable documents the preview accepts dropped
 * tags or users, stores the link, and the badges show it on later renders when showTags or
 * showUsers is on.
 */
package org.jalbevio.dms.web.documents.page.normal;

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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.markup.html.AjaxLink;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.markup.repeater.RepeatingView;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.request.flow.RedirectToUrlException;
import org.apache.wicket.util.string.Strings;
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
import org.jalbevio.dms.entity.user.Users.User;
import org.jalbevio.dms.helpers.DmsDBHelpersTag;
import org.jalbevio.dms.helpers.DmsDBHelpersUser;
import org.jalbevio.dms.os.SearchResult;
import org.jalbevio.dms.os.SearchResults;
import org.jalbevio.dms.processQueue.tasks.ProcessHelpers;
import org.jalbevio.dms.resource.DmsCrypt;
import org.jalbevio.dms.web.documents.DocumentsPage;
import org.jalbevio.dms.web.helpers.ResourceText;

public  class DocumentNormalPanel extends Panel 
{
	/**
	 * Class name passed into every DmsException this panel reports.
	 */
	private static final String _className = "DocumentNormalPanel";
	private static final long serialVersionUID = 1L;
	private static final String 	toolbarCSS="documentSmallToolbar";
	
	/**
	 * Taken once from the model in the constructor, so the panel keeps showing this object even if
	 * the model's object changes later.
	 */
	private final Document _document;
	/**
	 * Row position, used only for striping in setSelected: even indexes get "odd", odd indexes get
	 * "even".
	 */
	private final int index;
	
	private DmsWebApplicationPages.ApplicationPage 		_appPage;
	private DmsWebSession 						_session;
	private WebMarkupContainer 					wmc;
	private WebMarkupContainer 					wmcDvImage;
	
	private AjaxLink<String> 					_ajlDvdocnamelink;
	private SimpleDateFormat 					_sdf;
	private Label 								_lblContentText;

	private Toolbar 							toolBar;
	
	/**
	 * Changed only through setSelected, which also updates the row class and the select/unselect
	 * buttons.
	 */
	private boolean 							selected;

	/* Normale Buttons */

	
	private ToolbarButton _btView;
	/**
	 * Select and Unselect are never visible together; setSelected shows exactly one of them.
	 */
	private ToolbarButton _btSelect;
	private ToolbarButton _btUnselect;
	private ToolbarButton _btDelete;
	private ToolbarButton _btPDF;
	
	private RepeatingView 						rvTags;
	private RepeatingView 						rvUsers;
	/**
	 * Sorted by tag name; refreshTagList clears and refills this list instead of replacing it.
	 */
	private List<Tag> 							_taglist  = new LinkedList<Tag>();
	private List<User> 							_userList = new LinkedList<User>();

	/**
	 * Starts true and is set false in the constructor when the document has ARCHIVED status.
	 */
	private boolean 						editable;

	/**
	 * Search-specific copy that carries the matched name and hit list; being transient, it is null
	 * after the panel is deserialized, and the getters then fall back to the plain document
	 * values.
	 */
	private transient Document _documentSearch;

	private String _docName;

	private String _resultText;

	/**
	 * Both flags start off; while off, the badge views stay empty and no relation lookup happens
	 * during render.
	 */
	private boolean showTags = false;

	private boolean showUsers= false;
	
	/**
	 * Rebuilds the badge views on every render; removeAll comes first so repeated renders do not
	 * pile up old children, and super runs last so the new children take part in this render.
	 */
	@Override
	protected void onBeforeRender()
	{
		
		rvTags.removeAll();
		if(showTags)
		{
			refreshTagList();
			for (final Tag tag : _taglist) 
			{
				final WebMarkupContainer wmc = new WebMarkupContainer(rvTags.newChildId());
				wmc.setOutputMarkupId(true);
				
				
				// The tag's background colour fills both border and background and its foreground
				// colour sets the text, with each value used as hex digits after a '#'.
				wmc.add(new AttributeModifier("style", "border: 0px solid #" +
						tag.getTagBgColor() +
						"; background-color: #" + 
						tag.getTagBgColor() + 
						";color: #"+
						tag.getTagFgColor()));
				Label lbl = new Label("tagvalue",tag.getTagValue());
				lbl.setOutputMarkupId(true);
				wmc.add(lbl);
				rvTags.add(wmc);
				
			}
		}		
		rvUsers.removeAll();
		if(showUsers)
		{
			refreshUsersList();
			for (final User user : _userList) 
			{
				final WebMarkupContainer wmc = new WebMarkupContainer(rvUsers.newChildId());
				wmc.setOutputMarkupId(true);
				
				Label lbl = new Label("uservalue",user.getBenutzerName());
				lbl.setOutputMarkupId(true);
				wmc.add(lbl);
				rvUsers.add(wmc);
				
			}
		}
		
		super.onBeforeRender();
	}
	
	/**
	 * Starts from the title given by ProcessHelpers and replaces it with the search copy's name
	 * only when that copy exists and its name is non-null and non-empty.
	 */
	public void setDocname()
	{		
		_docName = ProcessHelpers.getDocumentTitle(_document);
		if(_documentSearch!= null)
		if(_documentSearch.getDocName() != null)
		   if(!_documentSearch.getDocName().isEmpty())
			_docName = _documentSearch.getDocName();
	}
	
	/**
	 * Read by the "Docname" PropertyModel on each render; the name is escaped here because the
	 * label turns its own escaping off.
	 */
	public String getDocname() 
	{
		setDocname();
		return escapeText(_docName);		
	}

	/**
	 * The default is the escaped first lines. When the search copy has hits, they are sorted by
	 * page and joined as paragraphs, each holding a page label and the escaped found term. The
	 * loop stops after the paragraph that brings the length to 250 or more and appends ">>". For
	 * example, with paragraphs of 90 characters, the third brings the length to 270, so three hits
	 * and ">>" are shown.
	 */
	public void setResultText() 
	{
        _resultText =  escapeText(_document.getFirstLines());
	    // On any exception the error is reported to the session's message handler and _resultText
	    // keeps the first-lines value set above.
	    try
		{
            if(_documentSearch!= null)
            {
            	SearchResults srs = _documentSearch.getSearchResults();
            	// An empty hit list falls through, leaving the first lines as the excerpt.
            	if(srs.size() > 0)
            	{
            		
            		// Sorts the list returned by getSearchResults in place, by ascending page
            		// number.
            		srs.sort(new Comparator <SearchResult>() 
            		{
                
                        @Override
                        public int compare(SearchResult object1, 
                        		           SearchResult object2) 
                        {
                        	if(object1.getPage() > object2.getPage())
                        		return 1;
                        	if(object1.getPage() < object2.getPage())
                        		return -1;                        	
                        	else
                        	    return 0;
                        }
            
                    });
            		StringBuilder sb = new StringBuilder();
            		for(int i = 0; i < srs.size();i++)
            		{
            			sb.append("<p>"
            					  + "<page>" 
            					  + "Seite: " 
      					          + srs.get(i).getPage()
      					          + "</page>"
      					          + "<br> " 
      					          + escapeText(srs.get(i).getFoundTerm())
      					          + "</p>");
            			// The limit is checked after appending, so the last paragraph may push the
            			// text past 250 characters.
            			if(sb.length() >= 250)
            			{
            				sb.append(">>");
            				break;
            			}
            		}
        			
        			// The <p>, <page> and <br> tags built here reach the browser as markup because
        			// the content label does not escape.
        			_resultText = sb.toString();
        			return;
            	}
            }
		}
		catch(Exception e)
		{
			DmsException dmsException = new DmsException(1000, 
					                                     "E", 
					                                     _className, 
					                                     "setResultText", 
					                                     null, e, 
					                                     _document);	        				                   
	        StaticLocators.getMessageHandler().createMessage(dmsException, _session);		     
		}
	}
	
	/**
	 * Read by the "ResultText" PropertyModel; it recomputes on each call, so the excerpt follows
	 * the current search copy.
	 */
	public String getResultText() 
	{
		setResultText();
		return _resultText;		
	}

	/**
	 * Null stays null; anything else is markup-escaped and then only the escaped mark tags are
	 * restored, e.g. "a<b <mark>x</mark>" becomes "a&lt;b <mark>x</mark>".
	 */
	public static String escapeText(String text)
	{
		// The search marks its hits with <mark>, which stays markup.
		return text == null ? null : Strings.escapeMarkup(text).toString()
				.replace("&lt;mark&gt;", "<mark>").replace("&lt;/mark&gt;", "</mark>");
	}
	

	public DocumentNormalPanel(String id, final IModel<Document> model, final int index) 
	{	
		// Build order matters: wmc must exist before the toolbar is added, the buttons before
		// setSelected toggles them, and wmcDvImage before addDNDDrop attaches the drop target.
		super(id, model);
		_session 	= DmsWebSession.getSession();
		_appPage 	= DmsWebApplicationPages.ApplicationPage.DOCUMENTS;
		_document 	= model.getObject();
		selected 	= false;
		
		editable = true;
		// Dates are formatted with the pattern from the session's locale parameters.
		_sdf = new SimpleDateFormat(_session.getLocaleParams().getDateFormat());
		this.index = index;		
		
		// Loads tags once at construction even when showTags is off; onBeforeRender reloads them
		// when the flag is on.
		refreshTagList();
		setOutputMarkupId(true);
	
		wmc = new WebMarkupContainer("wmc");
		wmc.setOutputMarkupId(true);
		add(wmc);
		
		_ajlDvdocnamelink = new AjaxLink<String>("dvdocnamelink")
			{
				private static final long serialVersionUID = 1L;
		
				@Override
				public void onClick(AjaxRequestTarget target) 
				{
					// Clicking the name calls the page script dslpDblClick with the document id,
					// the same call the image's double-click makes.
					target.appendJavaScript("dslpDblClick(event,'" + _document.getId() + "');");
				}
			};
		_ajlDvdocnamelink.setOutputMarkupId(true);
		wmc.add(_ajlDvdocnamelink);
	
		
		// Name des Dokuments
		Label lblDocname = new Label("dvdocname",new PropertyModel(this,
										   "Docname"));
		// Escaping is off because getDocname already escapes everything except the mark tags.
		lblDocname.setEscapeModelStrings(false);
		lblDocname.setOutputMarkupId(true);
		_ajlDvdocnamelink.add(lblDocname);
	
		// Inhalt des Dokuments
		_lblContentText = new Label("dvncontenttext",  new PropertyModel( 
								this, 
								"ResultText"));
		_lblContentText.setEscapeModelStrings(false);
		_lblContentText.setOutputMarkupId(true);
		wmc.add(_lblContentText);
	
		// Seitenzahl
		String tempSeitenanzahl = ResourceText.getText("lblOnePage", this);
		// Page counts of 0 or 1 use the single-page text; for example, 5 pages gives "5 " followed
		// by the plural text.
		if(_document.getNumberOfPages() > 1)
			tempSeitenanzahl = _document.getNumberOfPages() + " " + ResourceText.getText("lblPages", this);
		Label lblSeitenanzahl = new Label("seitenanzahl", tempSeitenanzahl);
		wmc.add(lblSeitenanzahl);
	
		// Datum des Dokuments
		String tempDocumentDate = "NA"; 
		// Any exception from formatting leaves the date label at "NA".
		try
		{
		  tempDocumentDate =_sdf.format(_document.getDocumentDatum());
		}
		catch (Exception e)
		{}
		
		Label lblDocumentdate = new Label("documentdate",
										  tempDocumentDate);
		wmc.add(lblDocumentdate);
	
		// Versionsnummer
		Label lblVersion = new Label("version", _document.getVersion());
		wmc.add(lblVersion);
	
		wmcDvImage = new WebMarkupContainer("dvimage");
		wmcDvImage.setOutputMarkupId(true);
		
		// The encoded resource token names the preview image under the relative ../png/ path.
		String _encodedResource = 
				DmsCrypt.getEncodedResource(DmsWebSession.getSession(), 
										    _document);
		
		wmcDvImage.add(AttributeModifier.replace("style","background-image: url('../png/" + _encodedResource + "')"));
		
		rvTags = new RepeatingView("tag");
	    rvTags.setOutputMarkupId(true);
	    wmcDvImage.add(rvTags);
	    
	    rvUsers = new RepeatingView("user");
	    rvUsers.setOutputMarkupId(true);
	    wmcDvImage.add(rvUsers);
	    
		wmc.add(wmcDvImage);
	
		// append rather than replace keeps any ondblclick handler already on the image container.
		wmcDvImage.add(AttributeModifier.append(
										"ondblclick",
										"dslpDblClick(event,'" +
											_document.getId() + 
											"');"));
	
		// A single click anywhere in the row calls the page script dslpClick with the document id.
		wmc.add(AttributeModifier.append(
							  "onclick",
							  "dslpClick(event,'" +
							  _document.getId() + 
							  "');"));
	
	
		// Only changeable documents get a drop target, so tags and users cannot be dropped onto
		// the others.
		if(_document.isChangeable())
			addDNDDrop();		
	
		if (_document.hasObjectStatusTypes(DocumentStatusType.ARCHIVED)) 
			editable = false;
	
		addToolBar();
	
		// Sets the initial row class and button visibility, so it must run after addToolBar has
		// created the buttons.
		setSelected(false);
	}
	
	/**
	 * ------------------------------------------------------------------------------------
	 * addToolBar
	 * 
	 * Hinzufügen der Toolbar
	 * ------------------------------------------------------------------------------------
	 */
	private void addToolBar() 
	{
		// Hinzufügen der Buttons
		toolBar = new Toolbar("toolbar")
		{
			
			private static final long serialVersionUID = 1L;

			/**
			 * ---------------------------------------------------------------------------
			 * OnButtonClick
			 * Weiterleiten der Ereignisse auf den Buttons
			 * 
			 * @param event
			 * @param target
			 * ---------------------------------------------------------------------------
			 */
			protected void OnButtonClick(String event, AjaxRequestTarget target) 
			{
				// Every toolbar event is forwarded by its event name; processEvent decides what it
				// does.
				processEvent(event, target);
			}
		};
	
		// The event name set on each button is the string processEvent matches, and the UTF-8 code
		// picks the button's icon glyph.
		_btView = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED).setToolbarState(ToolbarState.STATE_VIEW);
		_btView.setUtf8Code("xe873");
		_btView.setEventName("View");
		_btView.setCssClass(toolbarCSS);
		_btView.setDefaultFormProcessing(false);
		_btView.setOutputMarkupId(true);
		_btView.setAlternate(ResourceText.getText("tbView", this));
		toolBar.add(_btView);

		_btDelete = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED).setToolbarState(ToolbarState.STATE_VIEW).setCssClass(toolbarCSS);
		_btDelete.setAlternate(ResourceText.getText("tbDelete", this));
		_btDelete.setUtf8Code("xe872");
		_btDelete.setEventName("Delete");
		_btDelete.setToolbarState(ToolbarState.STATE_VIEW);
		_btDelete.setDefaultFormProcessing(false);
		_btDelete.setCssClass(toolbarCSS);
		_btDelete.setOutputMarkupId(true);
		toolBar.add(_btDelete);
		
		_btSelect = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED).setToolbarState(ToolbarState.STATE_VIEW);
		_btSelect.setUtf8Code("xf1fe");
		_btSelect.setEventName("Select");
		_btSelect.setCssClass(toolbarCSS);
		_btSelect.setDefaultFormProcessing(false);
		_btSelect.setOutputMarkupId(true);
		_btSelect.setAlternate(ResourceText.getText("tbSelect", this));
		toolBar.add(_btSelect);
		
		_btUnselect = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED).setToolbarState(ToolbarState.STATE_VIEW);
		_btUnselect.setUtf8Code("xe909");
		_btUnselect.setEventName("Unselect");
		_btUnselect.setCssClass(toolbarCSS);
		_btUnselect.setDefaultFormProcessing(false);
		_btUnselect.setOutputMarkupId(true);
		// Hidden at first; setSelected switches it with the Select button.
		_btUnselect.setVisible(false);
		_btUnselect.setAlternate(ResourceText.getText("tbUnselect", this));
		toolBar.add(_btUnselect);
		
		_btPDF = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED).setToolbarState(ToolbarState.STATE_VIEW);
		_btPDF.setUtf8Code("xf090");
		_btPDF.setEventName("PDF");
		_btPDF.setCssClass(toolbarCSS);
		_btPDF.setDefaultFormProcessing(false);
		_btPDF.setOutputMarkupId(true);
		_btPDF.setAlternate(ResourceText.getText("tbDownload", this));
		toolBar.add(_btPDF);
	
		
		toolBar.setOutputMarkupId(true);
		toolBar.setViewState(ToolbarState.STATE_VIEW);
		wmc.add(toolBar);
	}
	
						
	/**
	 * ----------------------------------------------------------------
	 * processEvent
	 * 
	 * Verarbeiten der Ereignisse auf den einzelnen Buttons der 
	 * Toolbar
	 * 
	 * @param event
	 * @param target
	 * ----------------------------------------------------------------
	 */
	private void processEvent(String event, AjaxRequestTarget target)
	{	
		// Events are matched by exact name; names not listed here do nothing.
		if(event.equals("Edit"))
		{
			OnEditClick(_document, target);
		}
		else if(event.equals("Delete"))
		{
			OnDeleteClick(_document, target);
		}
		else if(event.equals("Select"))
		{
			// The row container is added to the Ajax target so the new class and swapped buttons
			// reach the browser, and only then is the selection hook called.
			setSelected(true);
			target.add(wmc);
			OnSelectionClick(_document, target,true);
		}		
		else if(event.equals("Unselect"))
		{
			setSelected(false);
			target.add(wmc);
			OnSelectionClick(_document, target,false);
		}		
		else if(event.equals("PDF"))
		{
			String _encodedResource = DmsCrypt.getEncodedResource(DmsWebSession.getSession(), _document);
			String url = "../pdf/"+_encodedResource;
			// Wicket handles this exception by redirecting the browser to the PDF URL, ending the
			// request here.
			throw new RedirectToUrlException(url);
		}
		else if(event.equals("View"))
		{
			// Opens the document page for this id and passes the current page reference along with
			// it.
			DocumentsPage dsp = new DocumentsPage(_appPage,getPage().getPageReference(), 
												  Integer.valueOf(_document.getId()));			
			setResponsePage(dsp);					
		}
	}

	private void refreshTagList() 
	{
		try 
		{
			// Finds TAG_TO_DOCUMENT relations whose second id is this document, then resolves each
			// first id to a tag and sorts them by name, ignoring case.
			RelationFilterClass rfc = new RelationFilterClass();
			rfc.setIdrelation2(_document.getId());
			rfc.setRelationType(RelationType.TAG_TO_DOCUMENT);
			
			ArrayList<Relation> alRelations = new ArrayList<Relation>();
			alRelations.addAll(StaticLocators.getRelations().getEntities(-1,-1,
															  "",rfc));
			
			List<Tag> lstTags = new LinkedList<Tag>();
			for (final Relation relation : alRelations) 
			{
				lstTags.add(StaticLocators.getTags().getEntityById(relation.getIdrelation1()));
			}
			
			// sortieren nach Name
			Collections.sort(lstTags, 
							 new Comparator<Tag>() 
							 {
				                  @Override
								  public int compare(Tag o1, Tag o2) 
				                  {
									return o1.getTagName().compareToIgnoreCase(o2.getTagName());
								  }
			                 });

			// The list is replaced only after every lookup succeeds; on an exception the old list
			// stays and the error is reported.
			_taglist.clear();
			_taglist.addAll(lstTags);
			
		} 
		catch (Exception e) {
			DmsException dmsException = new DmsException(1000, 
					                                     "E", 
					                                     _className, 
					                                     "refreshTagList", 
					                                     null, e, 
					                                     _document);	        				                   
	        StaticLocators.getMessageHandler().createMessage(dmsException, _session);		     
		}
	}
	
	private void refreshUsersList() 
	{
		try 
		{
			// The roles are the reverse of the tag lookup: the document is the first id and the
			// user is the second, for DOCUMENT_TO_USER relations.
			RelationFilterClass rfc = new RelationFilterClass();
			rfc.setIdrelation1(_document.getId());
			rfc.setRelationType(RelationType.DOCUMENT_TO_USER);
			
			ArrayList<Relation> alRelations = new ArrayList<Relation>();
			alRelations.addAll(StaticLocators.getRelations().getEntities(-1,-1,
															  "",rfc));
			
			List<User> lstUsers = new LinkedList<User>();
			for (final Relation relation : alRelations) 
			{
				lstUsers.add(StaticLocators.getUsers().getEntityById(relation.getIdrelation2()));
			}
			
			// sortieren nach Name
			Collections.sort(lstUsers, 
					         new Comparator<User>() 
					         {
		                         @Override
				   	            public int compare(User o1, User o2) 
		                        {
			               	       return o1.getBenutzerName().compareToIgnoreCase(o2.getBenutzerName());
							    }
		                     });

			_userList.clear();
			_userList.addAll(lstUsers);
			
		} 
		catch (Exception e) {
			DmsException dmsException = new DmsException(1000, 
					                                     "E", 
					                                     _className, 
					                                     "refreshUsersList", 
					                                     null, e, 
					                                     _document);	        				                   
	        StaticLocators.getMessageHandler().createMessage(dmsException, _session);		     
		}
	}

	public boolean isSelected() 
	{
		return selected;
	}

	/**
	 * Replaces the row's class attribute; for example, index 4 selected gives "dvndocument odd
	 * active", and index 3 unselected gives "dvndocument even". Callers in an Ajax request must
	 * add wmc to the target for the change to show.
	 */
	public void setSelected(boolean selected) 
	{
		this.selected = selected;
		String evenOdd="even";
		if (index % 2 == 0)
			evenOdd ="odd";

		if(selected)
		{
			wmc.add(new AttributeModifier("class", "dvndocument " + evenOdd + " active"));
			_btSelect.setVisible(false);
			_btUnselect.setVisible(true);
		}
		else
		{
			wmc.add(new AttributeModifier("class", "dvndocument " + evenOdd));
			_btSelect.setVisible(true);
			_btUnselect.setVisible(false);
		}
	}

	public int getIndex() 
	{
		return index;
	}

	/**
	 * Empty hooks for an enclosing list to override; processEvent and the drop target call them
	 * after the panel's own state has been updated.
	 */
	protected void OnSelectionClick(Document document, AjaxRequestTarget target, boolean selected) {}
	protected void OnDeleteClick(Document document, AjaxRequestTarget target) {}
	protected void OnPDFClick(Document document, AjaxRequestTarget target) {}
	protected void OnEditClick(Document document, AjaxRequestTarget target) {}
	protected void OnTagDrop(Tag tag, int documentId, AjaxRequestTarget target) {}
	protected void OnUserDrop(User user, int documentId, AjaxRequestTarget target) {}
	

	/**
	 * ---------------------------------------------------------------------------------------
	 * Default implementation of the dnd drop.
	 * ---------------------------------------------------------------------------------------
	 */
	private void addDNDDrop()
	{
		// The IE fixes go on the panel and the Windows theme on the image container that receives
		// the drops.
		add(new IECursorFix());
		add(new IEBackgroundImageCacheFix());
		wmcDvImage.add(new WindowsTheme());
		// The drop target sits on the image container and accepts every operation; its drop area
		// is the center of elements matching ".dvnimage".
		wmcDvImage.add(new DropTarget()
		{
			private static final long serialVersionUID = 1L;

			public Set<Operation> getOperations()
			{
				return EnumSet.allOf(Operation.class);
			}

			public String[] getTypes()
			{
				return new String[] { "" };
			}

			public void onDrop(AjaxRequestTarget target, Transfer transfer,
					Location location) throws Reject
			{
				try
				{
					// A Tag or User is linked to the document for the current user and tenant, the
					// matching list is reloaded, and then the hook runs; any other dropped object
					// is ignored, and failures are reported rather than rethrown.
					Object transferObject = transfer.getData();

					// a dropped tag is linked to the document
					if(transferObject instanceof Tag)
					{
						Tag tag =  (Tag) transfer.getData();
						DmsDBHelpersTag.addTagToDocument(Integer.valueOf(_document.getId()), 
														 tag, 
														 _session.getCurrentUser(),
														 _session.getCurrentTenantId());	
						refreshTagList();
						
						OnTagDrop(tag,_document.getId(),target);
					}
					// a dropped user is linked to the document
					else if(transferObject instanceof User)
					{
						User user =  (User) transfer.getData();
						DmsDBHelpersUser.addUserToDocument(_document.getId(), 
														   user.getId(), 
														   _session.getCurrentUser(),
														   _session.getCurrentTenantId());
						refreshUsersList();
						OnUserDrop(user,_document.getId(),target);
					}						
				} 
				catch (Exception e) 
				{
					DmsException dmsException = new DmsException(1000, 
							                                     "E", 
							                                     _className, 
							                                     "onDrop", 
							                                     null, e, 
							                                     _document);	        				                   
			        StaticLocators.getMessageHandler().createMessage(dmsException, _session);		     
				}
			}

		}.dropCenter(".dvnimage"));
	}

	public Document getDocumentSearch() 
	{
		return _documentSearch;
	}

	/**
	 * Takes effect on the next render, because the title and excerpt getters read this field each
	 * time.
	 */
	public void setDocumentSearch(Document documentSearch) 
	{
		this._documentSearch = documentSearch;
	}

	public boolean isShowTags() 
	{
		return showTags;
	}

	/**
	 * Like setShowUsers, this changes only what the next onBeforeRender builds.
	 */
	public void setShowTags(boolean showTags) 
	{
		this.showTags = showTags;
	}

	public boolean isShowUsers() 
	{
		return showUsers;
	}

	public void setShowUsers(boolean showUsers) 
	{
		this.showUsers = showUsers;
	}
}
