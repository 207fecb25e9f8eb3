/*
 * A Wicket panel that shows one tag for viewing, creating or editing: its value, description and
 * background and foreground colors, with a live preview in a tag box. The constructor either loads
 * the tag by id or builds a new one with default colors, then builds the form, toolbar and infobox
 * and binds every field through property models to the shared _tag object. Toolbar clicks go
 * through processEvent to edit, save, ok or cancel. Edit takes an application-wide lock and cancel
 * releases it. Save fills in derived and audit fields, checks that the value is non-empty and
 * unique, inserts or updates the tag and can link it to a document. Closing hands control back to
 * the origin panel or page.
 */
package org.jalbevio.dms.web.tags;

import de.dalretra.components.toolbar.Toolbar;
import de.dalretra.components.toolbar.ToolbarButton;
import de.dalretra.components.toolbar.ToolbarButtonType;
import de.dalretra.components.toolbar.ToolbarState;

import java.util.Date;

import org.apache.wicket.Page;
import org.apache.wicket.PageReference;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.form.AjaxFormComponentUpdatingBehavior;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.TextArea;
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.util.string.Strings;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsWebApplication;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.Types.EntityType;
import org.jalbevio.dms.components.colorpicker.ColorPicker;
import org.jalbevio.dms.components.infobox.InfoboxPanel;
import org.jalbevio.dms.components.tagbox.TagsBoxPanel;
import org.jalbevio.dms.entity.Helpers.EntityUUID;
import org.jalbevio.dms.entity.Tags.Tag;
import org.jalbevio.dms.helpers.DmsDBHelpersTag;
import org.jalbevio.dms.helpers.TagObjectTypes;
import org.jalbevio.dms.lock.Lock;
import org.jalbevio.dms.models.TagModel;
import org.jalbevio.dms.web.helpers.ErrorLabel;
import org.jalbevio.dms.web.helpers.PanelTitel;
import org.jalbevio.dms.web.helpers.ResourceText;

public class TagPanel extends Panel {

	private static final String _className = "TagPanel";
	private static final long serialVersionUID = 1L;

	private final static String toolbarCSS = "dataformToolbar";
	private Form<?> _form;
	private Toolbar _toolBar;
	private ToolbarButton _btEdit;
	private ToolbarButton _btCancel;
	private ToolbarButton _btOk;
	private ToolbarButton _btSave;
	/**
	 * Where closeForm returns to: a Panel is swapped back in, and a PageReference becomes the
	 * response page; any other type leaves the panel in place.
	 */
	private final Object _origin;
	/**
	 * Resolved once in the constructor when the origin is a PageReference; closeForm resolves the
	 * reference again only if this is null.
	 */
	private Page _originPage;
	private TextField<String> _tagname;
	private TextArea<String> _beschreibung;
	private ErrorLabel _tagname_info;
	private TagsBoxPanel _tagBox;
	private ColorPicker _colorpickerbg;
	private ColorPicker _colorpickerfg;
	
	private PanelTitel _panelTitel = new PanelTitel();
	private Label _lblTitel;
	
	private Tag _tag;
	/**
	 * -1 means the tag has not been stored yet; save replaces it with the stored tag's id, so
	 * later cancel and lock calls use the real id.
	 */
	private int _tagId;
	/**
	 * Wraps the tag's status types; save writes them back onto the tag before storing.
	 */
	private TagObjectTypes _tagObjectTypes;
	private DmsWebSession _session = DmsWebSession.getSession();
	private WebMarkupContainer wmcInfo;
	private InfoboxPanel infobox;
	private Lock _lock = new Lock();
	/**
	 * -1 means no document; any other value makes a successful save also attach the tag to that
	 * document.
	 */
	private int _documentId = -1;

	/**
	 * Opens the panel without a template tag and without a document to attach to.
	 */
	public TagPanel(String id, int tagId, Object origin){
		this(id, tagId, origin, null, -1);
	}
	
	public TagPanel(String id, int tagId, Object origin, Tag tag, int documentId) {
		super(id);
		_origin = origin;
		_tagId = tagId;
		_documentId = documentId;
		if (origin != null) {
			if (origin instanceof PageReference) {
				_originPage = ((PageReference)_origin).getPage();
			}
		}
		// A new tag gets white text on a blue background and a localized default value; a template
		// tag overrides only the value and the description, not the colors.
		if (tagId == -1) {
			_tag = new Tag();
			_tag.setTagFgColor("ffffff");
			_tag.setTagBgColor("5a76a9");
			_tag.setTagValue(ResourceText.getText("txtTagDefaultValue", this));
			if (tag != null) {
				_tag.setTagValue(tag.getTagValue());
				_tag.setBeschreibung(tag.getBeschreibung());
			}
		} else {
			_tag = new TagModel(tagId).getObject();
		}
		_tagObjectTypes = new TagObjectTypes(_tag.getStatusTypes());
		_form = new Form<Object>("form");
		_form.setOutputMarkupId(true);
		add(_form);
		// The order matters: refreshFormObjects and setFormComponentsEditable use the text fields,
		// the color pickers and _tagBox, so every add step must run before them.
		addTextFields();
		addCheckBoxen();
		addDropDownBoxen();
		addAdditionalControls();
		addToolBar();
		addInfobox();
		refreshFormObjects();
		// Every tag starts read-only; only a new tag (id -1) is switched straight to STATE_NEW and
		// made editable below.
		setFormComponentsEditable(false);
		setOutputMarkupId(true);
		if (_tagId == -1) {
			_panelTitel.setTitel(ResourceText.getText("titNewTag", this));
			_toolBar.setViewState(ToolbarState.STATE_NEW);
			setFormComponentsEditable(true);
		} else {
			_panelTitel.setTitel(ResourceText.getText("titEditTag", this));
		}
		buildLock(_tagId);
	}
	
	private void addTextFields() {
		_tagname = new TextField<String>("tagname");
		// On each change event the typed value is copied into _tag (null if the field is empty)
		// and the preview box is repainted, so the preview follows the name before anything is
		// saved.
		_tagname.add(new AjaxFormComponentUpdatingBehavior("change"){
			private static final long serialVersionUID = 1L;

			@Override
			protected void onUpdate(AjaxRequestTarget target) {
				if (getComponent().getDefaultModelObject() != null) {
					_tag.setTagValue(getComponent().getDefaultModelObject().toString());
				} else {
					_tag.setTagValue(null);
				}
				target.add(_tagBox);
			}
		});
		_tagname.setOutputMarkupId(true);
		_form.add(_tagname);
		// Error Field
    	_tagname_info = new ErrorLabel("tagname_info");
    	_form.add(_tagname_info);
		_beschreibung = new TextArea<String>("beschreibung");
		_beschreibung.setOutputMarkupId(true);
		_form.add(_beschreibung);
	}
	
	private void addCheckBoxen() {}
	
	private void addDropDownBoxen() {}
	
	private void addAdditionalControls() {
    	// The picker's OnChange writes the picked color onto the first tag held by the preview box
    	// and repaints it. Its model is bound to _tag again in refreshFormObjects.
    	_colorpickerbg = new ColorPicker("colorpickerbg", new PropertyModel<Object>(_tag, "TagBgColor")){
			private static final long serialVersionUID = 1L;

			@Override
			protected void OnChange(AjaxRequestTarget target, String event, String value) {
				_tagBox.getTags().get(0).setTagBgColor(value);
				target.add(_tagBox);
			}
    	};
    	_colorpickerbg.setOutputMarkupId(true);
    	_form.add(_colorpickerbg);
    	
    	_colorpickerfg = new ColorPicker("colorpickerfg", new PropertyModel<Object>(_tag, "TagFgColor")){
			private static final long serialVersionUID = 1L;

			@Override
			protected void OnChange(AjaxRequestTarget target, String event, String value) {
				_tagBox.getTags().get(0).setTagFgColor(value);
				target.add(_tagBox);
			}
    	};
    	_colorpickerfg.setOutputMarkupId(true);
    	_form.add(_colorpickerfg);
    	_tagBox = new TagsBoxPanel("tagbox");
    	_tagBox.setOutputMarkupId(true);
    	_form.add(_tagBox);
    	// The label reads Titel from _panelTitel through a property model, so setTitel calls show
    	// up the next time the label is repainted.
    	_lblTitel = new Label("paneltitel", new PropertyModel<Object>(_panelTitel, "Titel"));
    	_lblTitel.setOutputMarkupId(true);
        add(_lblTitel);

	}
	
	@SuppressWarnings("unchecked")
	private void closeForm(AjaxRequestTarget target) {
		if (_origin instanceof Panel) {
			target.add(replaceWith((Panel)_origin).getParent());
		} else {
			if (!(_origin instanceof Page)){
				if (_origin instanceof PageReference) {
					if (_originPage != null) {
						// Ich wurde aus einer Page aufgerufen
						setResponsePage(_originPage);
					} else {
						if (((PageReference)_origin).getPage() != null) {
							setResponsePage(((PageReference)_origin).getPage());
						}
					}
				}
			}
			
		}
	}
	
	/**
	 * Rebinds each field and the preview to the current _tag. This is needed whenever _tag is
	 * replaced, as in cancel, because the old property models still point at the previous
	 * instance.
	 */
	private void refreshFormObjects() {
		_tagname.setDefaultModel(new PropertyModel<Object>(_tag, "TagValue"));
		_beschreibung.setDefaultModel(new PropertyModel<Object>(_tag, "Beschreibung"));
		_colorpickerbg.setDefaultModel(new PropertyModel<Object>(_tag, "TagBgColor"));
		_colorpickerfg.setDefaultModel(new PropertyModel<Object>(_tag, "TagFgColor"));
		_tagBox.setTag(_tag);
	}
	
	private void addToolBar() {
		_toolBar =
    	new Toolbar("toolbar") {
    		private static final long serialVersionUID = 1L;
    		
    		@Override
    		protected void OnButtonClick(String event, AjaxRequestTarget target) {
    			processEvent(event, target);
    		}
		};
	    // Each button's state mask lists the toolbar states in which it appears: Edit only in
	    // view, Cancel in view, new and change, OK and Save only in change and new, bound to the
	    // form and marked WITH_EVENT.
	    _btEdit = new ToolbarButton().setButtonType(ToolbarButtonType.EDIT)
	                .setToolbarState(ToolbarState.STATE_VIEW)
	                .setCssClass(toolbarCSS);
	    _btEdit.setAlternate(ResourceText.getText("tbAltEdit", this));
	    _toolBar.add(_btEdit);
	    _btCancel = new ToolbarButton().setButtonType(ToolbarButtonType.CANCEL)
	              .setToolbarState(ToolbarState.STATE_VIEW | 
	                      ToolbarState.STATE_NEW | ToolbarState.STATE_CHANGE)
	              .setCssClass(toolbarCSS);
	    _btCancel.setAlternate(ResourceText.getText("tbAltCancel", this));
	    _toolBar.add(_btCancel);
	    _btOk = new ToolbarButton(_form).setButtonType(ToolbarButtonType.OK)
	                .setToolbarState(ToolbarState.STATE_CHANGE | ToolbarState.STATE_NEW |
	                        ToolbarState.WITH_EVENT)
	                .setCssClass(toolbarCSS);
	    _btOk.setAlternate(ResourceText.getText("tbAltOk", this));
	    _toolBar.add(_btOk);
	    _btSave = new ToolbarButton(_form).setButtonType(ToolbarButtonType.SAVE)
	                .setToolbarState(ToolbarState.STATE_CHANGE | ToolbarState.STATE_NEW |
                        ToolbarState.WITH_EVENT)
	                .setCssClass(toolbarCSS);
	    _btSave.setAlternate(ResourceText.getText("tbAltSave", this));
	    _toolBar.add(_btSave);
	    _toolBar.setOutputMarkupId(true);
	    _toolBar.setViewState(ToolbarState.STATE_VIEW);
	    _form.add(_toolBar);
	}
	
	 /**
	  * Event names are matched exactly; an unknown event runs no action but still repaints the
	  * form and toolbar.
	  */
	 private void processEvent(String event, AjaxRequestTarget target) {
		  if (event.equals("Save")) {
		      save(target, true);
		  } else if (event.equals("Ok")) {
		        ok(target);
		  } else if (event.equals("Cancel")) {
		        cancel(target);
		  } else if (event.equals("Edit")) {
		        edit(target);
		  }
		  target.add(_form);
		  target.add(_toolBar);
	 }
	 
	 /**
	  * The lock is released first. In view or new state the panel closes. In change state the tag
	  * is reloaded from the store, which throws away unsaved edits, and the panel goes back to
	  * read-only view.
	  */
	 private void cancel(AjaxRequestTarget target) {
	      try {
	            DmsWebApplication.getLocks().removeLock(_tagId, EntityType.TAG);
	            if (_toolBar.getViewState() == ToolbarState.STATE_VIEW 
	                    || _toolBar.getViewState() == ToolbarState.STATE_NEW) {
	                  closeForm(target);
	            } else {
	                  // wieder refreshen
	                  try {
	                        _tag = new TagModel(_tagId).getObject();
	                        refreshFormObjects();
	                        _toolBar.setViewState(ToolbarState.STATE_VIEW);
	                        setFormComponentsEditable(false);
	                  } catch (Exception e) {
	                        
	                        // The reload failed: the error is shown in the infobox and the panel
	                        // stays in change state.
	                        infobox.refresh(target, 
	                              ResourceText.getText("errChangeCancel", this) + ".\n" + e.getMessage(),
	                              InfoboxPanel.INFOBOX_STATUS.error);
                            infobox.setVisible(true);
                            target.add(wmcInfo);
	                  }
	            }
	      } catch (Exception e) {
	            infobox.refresh(target, 
	                    ResourceText.getText("errChangeCancel", this) + ".\n" + e.getMessage(),
	                    InfoboxPanel.INFOBOX_STATUS.error);
                infobox.setVisible(true);
                target.add(wmcInfo);
	            
	      }
	}
	
	  /**
	   * Exceptions from the enable calls are swallowed, so a failure here never stops the caller.
	   */
	  private void setFormComponentsEditable(boolean editable) {
	        try {
	          _tagname.setEnabled(editable);
	          _beschreibung.setEnabled(editable);
	          _colorpickerbg.setEnabled(editable);
	          _colorpickerfg.setEnabled(editable);
	        } catch (Exception e) {
	        }
	    }
	
	/**
	 * Taking the lock comes first; if it throws, the panel stays read-only and the error goes to
	 * the infobox. A tag that is not stored yet (id -1) never enters change state here.
	 */
	private void edit(AjaxRequestTarget target) {
		try {
			DmsWebApplication.getLocks().aquireLock(_tagId, _session.getCurrentUserId(), EntityType.TAG);
			if (_tag.getId() != -1) {
                    _toolBar.setViewState(ToolbarState.STATE_CHANGE);
                    setFormComponentsEditable(true);
			}
		} catch (Exception e) {
			infobox.refresh(target, 
                    ResourceText.getText("errChangeEditMode", this) + ".\n" + e.getMessage(),
                    InfoboxPanel.INFOBOX_STATUS.error);
			infobox.setVisible(true);
			target.add(wmcInfo);
		}
	}
	
	/**
	 * Saves without the success message. On success it sets the toolbar to view before calling
	 * cancel, so cancel takes its closing branch (release the lock, then close) rather than
	 * reloading. On failure the panel stays open as it was.
	 */
	private boolean ok(AjaxRequestTarget target) {
	      if (save(target, false)) {
	            _toolBar.setViewState(ToolbarState.STATE_VIEW);
	            cancel(target);
	            return true;
	      } else {
	            return false;
	      }
	}
	
	/**
	 * The tag name is copied from the value before the UUID is built and before validation runs,
	 * so the value and the name checked later are the same. Validation failure returns false
	 * without an exception. On success the panel stays editable in change state. The withMessage
	 * flag only controls the success infobox and the repaint of the title.
	 */
	private boolean save(AjaxRequestTarget target, boolean withMessage) {
		try {
			_tag.setStatusTypes(_tagObjectTypes.getStatusTypes());
			_tag.setTagName(_tag.getTagValue());
			_tag.setTagGroup("NA");
			_tag.setUUID(EntityUUID.createTagUUID(_tag));
			_tag.setGeaendertAm(new Date());
			_tag.setGeaendertVon(_session.getCurrentUser());
			_tag.setIdTenant(_session.getCurrentTenantId());
			if (checkShowError(_tag, target)) return false;
			if (_tag.getId() == -1) {  //INSERT
				// On insert the creation stamp copies the change stamp, so both share one Date and
				// one user.
				_tag.setErstelltAm(_tag.getGeaendertAm());
				_tag.setErstelltVon(_tag.getGeaendertVon());
				StaticLocators.getTags().addEntity(_tag);
				DmsException dmsInfo = new DmsException(2000, "I", "TagPanel", "save",
                        ResourceText.getText("dmsInfoTagCreated", this, _tag.getTagValue()), null, _tag);
                  StaticLocators.getMessageHandler().createMessage(dmsInfo, _session);
                  _panelTitel.setTitel(ResourceText.getText("titEditTag", this));
                  // The new id is read back from _tag after addEntity, so a later Cancel reloads
                  // the stored tag instead of closing.
                  _tagId = _tag.getId();
			} else { //UPDATE
				StaticLocators.getTags().updateEntity(_tag, false);
                  DmsException dmsInfo = new DmsException(2000, "I", "TagPanel", "save",
                        ResourceText.getText("dmsInfoTagChanged", this, _tag.getTagValue()), null, _tag);
                  StaticLocators.getMessageHandler().createMessage(dmsInfo, _session);
			      _panelTitel.setTitel(ResourceText.getText("titEditTag", this));
			      _tagId = _tag.getId();
			}
	        // A failure while linking to the document is only passed to the message handler; the
	        // save still counts as successful.
	        if (_documentId != -1) {
	            try {
	                  DmsDBHelpersTag.addTagToDocument(_documentId, _tag, _session.getCurrentUser(), _session.getCurrentTenantId());
	            } catch (Exception e) {
	                  DmsException dmsException = new DmsException(1000, "E", this.getClass().getSimpleName(), "save", 
	                          null, e);
	                  StaticLocators.getMessageHandler().createMessage(dmsException, DmsWebSession.getSession());
	            }
	        }
            _toolBar.setViewState(ToolbarState.STATE_CHANGE); 
            refreshFormObjects();
            if (withMessage) {
				infobox.refresh(target, 
                      ResourceText.getText("infTagSaved", this),
                      InfoboxPanel.INFOBOX_STATUS.success);
				infobox.setVisible(true);
				target.add(wmcInfo);
				target.add(_lblTitel);
          }
			return true;
		} catch (Exception e) {
			infobox.refresh(target, 
                      ResourceText.getText("errTagSaved", this) + "\n" + e.getMessage(),
                      InfoboxPanel.INFOBOX_STATUS.error);
			infobox.setVisible(true);
			target.add(wmcInfo);
			return false;
		}
	}
	
	/**
	 * Returns true when there is an error and shows the text in _tagname_info. A null tag counts
	 * as no error. The uniqueness lookup runs only when both fields are non-empty: an id other
	 * than -1 that differs from the tag's own id means another tag already has this name. For
	 * example, editing tag 7 to a name held by tag 3 gives 3, and 3 is not 7, so it is an error.
	 * An exception from the lookup is ignored and leaves the result as it was.
	 */
	private boolean checkShowError(Tag tag, AjaxRequestTarget target) {
		boolean error = false;
		if (tag == null) return false;
		if (Strings.isEmpty(tag.getTagValue())) {
			_tagname_info.setErrorText(ResourceText.getText("errTxtTagValueEmpty", this));
			_tagname_info.setVisible(true);
			error = true;
		} else {
			_tagname_info.setVisible(false);
		}
		if (Strings.isEmpty(tag.getTagName())) {
			_tagname_info.setErrorText(ResourceText.getText("errTxtTagValueEmpty", this));
			_tagname_info.setVisible(true);
			error = true;
		} else {
			_tagname_info.setVisible(false);
		}
		if (!error){
			try {
				int tempTagId = StaticLocators.getTags().getEntityId(_tag);
				if (tempTagId != -1 && tempTagId != tag.getId()) { //-- Es gibt schon einen anderen Tag mit dem Namen und anderer ID
					_tagname_info.setErrorText(ResourceText.getText("errTxtTagValueExist", this));
					_tagname_info.setVisible(true);
					error = true;
				} else {
					_tagname_info.setVisible(false);
				}
			} catch (Exception e) {
			}
		}
		target.add(_tagname_info);
		return error;
	}
	
    /**
     * The infobox starts hidden, so updates repaint the always-visible wrapper wmcInfo, because
     * Wicket can only repaint a component by Ajax if it was rendered with markup.
     */
    private void addInfobox() {
          //Infobox
          wmcInfo = new WebMarkupContainer("info");
          wmcInfo.setOutputMarkupId(true);
          add(wmcInfo);
          infobox = new InfoboxPanel("infobox");
          infobox.setVisible(false);
          infobox.setOutputMarkupId(true);
          wmcInfo.add(infobox);
    }
	
	
    /**
     * Fills a fresh Lock with the entity id, the TAG type and the current user. The lock that edit
     * and cancel take and release is the application-wide one, keyed by _tagId.
     */
    private void buildLock(int id) {
          _lock = new Lock();
          _lock.setEntityId(id);
          _lock.setEntityType(EntityType.TAG);
          _lock.setUserId(_session.getCurrentUserId());
    }
}
