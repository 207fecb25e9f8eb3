/*
 * Shows one document's title, date, keywords, tags and assigned users in a form, with a toolbar
 * that switches between viewing and editing. The constructor reads whether the document is
 * archived or deleted to decide which toolbar buttons exist, builds the fields, binds them to the
 * document through property models, sets editability from the requested state and hides buttons
 * the session does not permit. Every toolbar click runs through processEvent, which either changes
 * state itself (edit, cancel) or calls one of the protected On… hooks. Those hooks do nothing
 * here, so any persisting must come from an overriding class. The panel keeps shared state in
 * _document, _documentModel and _lstUsers, and the users list is reused across refreshes.
 */
package org.jalbevio.dms.web.documents.page.view;

import de.dalretra.components.toolbar.Toolbar;
import de.dalretra.components.toolbar.ToolbarButton;
import de.dalretra.components.toolbar.ToolbarButtonType;
import de.dalretra.components.toolbar.ToolbarState;
import de.dalretra.entity.types.RecordStatusType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.wicket.MarkupContainer;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.TextArea;
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.PropertyModel;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.components.datepicker.DatePicker;
import org.jalbevio.dms.components.select2.ISelectData;
import org.jalbevio.dms.components.select2.SelectData;
import org.jalbevio.dms.components.tagselector.TagSelector;
import org.jalbevio.dms.entity.Document.Document;
import org.jalbevio.dms.entity.Document.DocumentStatusType;
import org.jalbevio.dms.entity.Relation.Relation;
import org.jalbevio.dms.entity.Relation.RelationFilterClass;
import org.jalbevio.dms.entity.Relation.RelationStatusType;
import org.jalbevio.dms.entity.Relation.RelationType;
import org.jalbevio.dms.entity.Tags.Tag;
import org.jalbevio.dms.entity.user.Users.User;
import org.jalbevio.dms.entity.user.Users.UsersAccessType;
import org.jalbevio.dms.models.DocumentModel;
import org.jalbevio.dms.session.ILocale;
import org.jalbevio.dms.user.UserRestrictionType;
import org.jalbevio.dms.web.documents.DocumentStateType;
import org.jalbevio.dms.web.helpers.ResourceText;
import org.jalbevio.dms.web.users.UserSelectorPanel;

public class DefaultPanel extends Panel {
    /**
     * Class name passed to DmsException so that errors from refreshTagList, refreshUsersList and
     * setDocumentDatum name their source.
     */
    private static final String                _className            = "DefaultPanel";
    private static final long                  serialVersionUID      = 1L;

    /**
     * CSS class given to the edit, cancel, save and user-defined toolbar buttons.
     */
    private static final String                toolbarCSS            = "dataformToolbar";

    private Form<?>                            _form;
    private Toolbar                            _toolBar;
    /**
     * Some buttons stay null depending on document status: edit and save exist only when editable,
     * unarchive only when archived, restore only when deleted, and re-PDF only when neither. Code
     * touching them must check for null, as applyUserRestrictions does.
     */
    private ToolbarButton                      _btEdit;
    private ToolbarButton                      _btCancel;
    private ToolbarButton                      _btSave;
    private ToolbarButton                      _btUnarchive;
    private ToolbarButton                      _btRestore;
    private ToolbarButton                      _btREPDF;

    private TextField<String>                  _title;
    private TextArea<String>                   _keywords;
    private DatePicker                         _documentdate;
    /**
     * Session captured once when the panel is built; its locale and restriction settings are read
     * from this instance.
     */
    private DmsWebSession                      _session               = DmsWebSession.getSession();
    private DocumentModel                      _documentModel;
    private Document                           _document;
    private TagSelector                        _tagSelector;
    private UserSelectorPanel                  _users;
    /**
     * Select entries for the user selector, passed by reference to UserSelectorPanel.
     * refreshUsersList updates their selected flags in place instead of replacing the list.
     */
    private List <ISelectData>                 _lstUsers              = new LinkedList <>();

    /**
     * Set once in the constructor from the document status and used only while building the
     * toolbar.
     */
    private boolean                            _editable              = true;
    private boolean                            _archived              = false;
    private boolean                            _deleted               = false;

    public DefaultPanel(final String id, final DocumentModel documentModel) {
        // Without an explicit state the panel opens in view mode.
        this(id, documentModel, DocumentStateType.VIEW);

    }

    public DefaultPanel(final String id, final DocumentModel documentModel, final DocumentStateType viewState) {
        super(id, documentModel);
        _documentModel = documentModel;
        _document = documentModel.getObject();

        // Archived is tested first, so a document carrying both statuses is treated as archived
        // only, gets the unarchive button and no restore button.
        if (_document.hasObjectStatusTypes(DocumentStatusType.ARCHIVED)) {
            _editable = false;
            _archived = true;
        } else if (_document.hasObjectStatusTypes(DocumentStatusType.DELETED)) {
            _editable = false;
            _deleted = true;
        }

        // Every component lives in this form; its markup id lets processEvent repaint it through
        // Ajax.
        _form = new Form<>("form");
        _form.setOutputMarkupId(true);
        add(_form);

        // Order matters: the text fields, toolbar and tag selector must exist before
        // refreshFormObjects binds models and fills selections. A missing tag selector would only
        // surface as an error message caught in refreshTagList.
        addDefaultTextFields();
        addToolBar();
        addTagSelector();
        addUsersSelector();
        // A null target binds the models without queuing any Ajax repaint, which fits the initial
        // build.
        refreshFormObjects(null);

        // Any state other than EDIT, including NEW, opens with disabled fields and the toolbar in
        // view state.
        if (viewState == DocumentStateType.EDIT) {
            setFormComponentsEditable(true);
            _toolBar.setViewState(ToolbarState.STATE_CHANGE);
        } else {
            setFormComponentsEditable(false);
            _toolBar.setViewState(ToolbarState.STATE_VIEW);
        }

        // Runs last because it can only hide buttons that addToolBar actually created.
        applyUserRestrictions();
    }

    private void addDefaultTextFields() {
        // Add title
        _title = new TextField <> ("title");
        _title.setOutputMarkupId(true);
        _form.add(_title);

        // Bound to the document's DocumentDatum at once. OnChange also writes each picked date
        // straight into _document, so the document reflects the picker before Save.
        _documentdate = new DatePicker("documentdate", new PropertyModel <>(_document, "DocumentDatum"), false) {
            private static final long serialVersionUID = 1L;

            @Override
            protected void OnChange(final AjaxRequestTarget target, final Date value) {
                _document.setDocumentDatum(value);
            }
        };

        _documentdate.setOutputMarkupId(true);
        ILocale sessionParams = _session.getLocaleParams();
        // The language is fixed to "de-DE", while the format, day and month names come from the
        // session's locale parameters.
        _documentdate.getDatePickerOptions().setLanguage("de-DE");
        _documentdate.getDatePickerOptions().setFormat(sessionParams.getDateFormat());

        _documentdate.getDatePickerOptions().setDaysMin(sessionParams.getDaysMin());
        _documentdate.getDatePickerOptions().setMonths(sessionParams.getMonths());
        _documentdate.getDatePickerOptions().setMonthsShort(sessionParams.getMonthsShort());
        _form.add(_documentdate);

        // Add keywords
        _keywords = new TextArea <> ("keywords");
        _keywords.setOutputMarkupId(true);
        _form.add(_keywords);
    }

    /**
     * Setting the picker's model object writes through its PropertyModel into the document's
     * DocumentDatum, then queues the picker for repaint. Failures are reported through the message
     * handler instead of being thrown.
     */
    public void setDocumentDatum(final AjaxRequestTarget target, final Date documentDatum) {
        try {
            _documentdate.setDefaultModelObject(documentDatum);
            target.add(_documentdate);
        } catch (Exception e) {
            DmsException dmsException = new DmsException(1000, "E", _className, "setDocumentDatum", null, e);
            StaticLocators.getMessageHandler().createMessage(dmsException, _session);
        }
    }

    /**
     * Attaches all form components to the actual document object
     */
    public void refreshFormObjects(final AjaxRequestTarget target) {
        // New models are built on every call against the current _document. After onModelChanged
        // or cancel replaces _document, the fields then point at the new object.
        _title.setDefaultModel(new PropertyModel <>(_document, "Title"));
        _documentdate.setDefaultModel(new PropertyModel <>(_document, "DocumentDatum"));
        _keywords.setDefaultModel(new PropertyModel <>(_document, "KeyWords"));

        // The date picker popup is hidden before the repaint so it does not stay open over
        // refreshed content.
        if (target != null) {
            target.add(_title);
            target.add(_keywords);
            _documentdate.hide(target);
            target.add(_documentdate);
        }

        // false keeps the tag selector's own data and only resets which tags are selected.
        refreshTagList(false);
        refreshUsersList();
    }

    private void addToolBar() {
        _toolBar = new Toolbar("toolbar") {
            private static final long serialVersionUID = 1L;

            // The toolbar passes the button's event name, for example "Save" or "Repdf", which
            // processEvent matches by string.
            protected void OnButtonClick(final String event, final AjaxRequestTarget target) {
                processEvent(event, target);
            }
        };

        if (_editable) {
            // Edit appears only in view state; once in change state the toolbar shows save and
            // cancel instead.
            _btEdit = new ToolbarButton().setButtonType(ToolbarButtonType.EDIT).setToolbarState(ToolbarState.STATE_VIEW).setCssClass(toolbarCSS);
            _btEdit.setAlternate(ResourceText.getText("btEdit", this));

            _toolBar.add(_btEdit);
        }

        // Cancel is present in all three states; cancel() decides whether it closes the dialog or
        // discards edits.
        _btCancel = new ToolbarButton().setButtonType(ToolbarButtonType.CANCEL).setToolbarState(ToolbarState.STATE_VIEW | ToolbarState.STATE_NEW | ToolbarState.STATE_CHANGE).setCssClass(toolbarCSS);
        _btCancel.setAlternate(ResourceText.getText("btCancel", this));
        _toolBar.add(_btCancel);

        if (_editable) {
            // Save is tied to the form and shown in change and new states.
            _btSave = new ToolbarButton(_form).setButtonType(ToolbarButtonType.SAVE).setToolbarState(ToolbarState.STATE_CHANGE | ToolbarState.STATE_NEW | ToolbarState.WITH_EVENT).setCssClass(toolbarCSS);
            _btSave.setAlternate(ResourceText.getText("btSave", this));

            _toolBar.add(_btSave);
        }

        if (_archived) {
            // User-defined buttons carry an event name, here "Unarchive", that processEvent
            // dispatches on.
            _btUnarchive = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED).setToolbarState(ToolbarState.STATE_VIEW);
            _btUnarchive.setUtf8Code("xe169");
            _btUnarchive.setEventName("Unarchive");
            _btUnarchive.setAlternate(ResourceText.getText("btUnarchive", this));
            _btUnarchive.setDefaultFormProcessing(false);
            _btUnarchive.setOutputMarkupId(true);
            _btUnarchive.setCssClass(toolbarCSS);

            _toolBar.add(_btUnarchive);
        }

        if (_deleted) {
            _btRestore = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED).setToolbarState(ToolbarState.STATE_VIEW);
            _btRestore.setUtf8Code("xe938");
            _btRestore.setEventName("Restore");
            _btRestore.setAlternate(ResourceText.getText("btRestore", this));
            _btRestore.setDefaultFormProcessing(false);
            _btRestore.setOutputMarkupId(true);
            _btRestore.setCssClass(toolbarCSS);

            _toolBar.add(_btRestore);
        }

        if (!_deleted && !_archived) {
            // Re-PDF is offered only for documents that are neither archived nor deleted, and only
            // in view state.
            _btREPDF = new ToolbarButton().setButtonType(ToolbarButtonType.USER_DEFINED).setToolbarState(ToolbarState.STATE_VIEW | ToolbarState.WITH_EVENT).setCssClass(toolbarCSS);
            _btREPDF.setUtf8Code("xf74e");
            _btREPDF.setEventName("Repdf");
            _btREPDF.setAlternate(ResourceText.getText("btRePDF", this));

            _toolBar.add(_btREPDF);
        }
        _toolBar.setOutputMarkupId(true);
        // Starting state; the constructor may immediately switch it to change state.
        _toolBar.setViewState(ToolbarState.STATE_VIEW);
        _form.add(_toolBar);
    }

    @Override
    protected void onModelChanged() {
        // The stored model is replaced only if the new default model is a DocumentModel; otherwise
        // _document is reloaded from the previous model. Fields are not rebound here, so
        // refreshFormObjects must be called to show the new document.
        if (getDefaultModel() instanceof DocumentModel) {
            _documentModel = (DocumentModel) getDefaultModel();
        }
        _document = _documentModel.getObject();
        super.onModelChanged();
    }

    private void processEvent(final String event, final AjaxRequestTarget target) {
        // Hidden for every event so no picker popup survives the repaint at the end.
        _documentdate.hide(target);

        if (event.equals("Cancel")) {
            cancel(target);
        } else if (event.equals("Edit")) {
            edit(target);
        } else if (event.equals("Save")) {
            // Put back the date object
            _documentModel.getObject().setDocumentDatum(_documentdate.getDate());
            _documentModel.getObject().setTitle(_document.getTitle());
            _documentModel.getObject().setKeyWords(_document.getKeyWords());
            OnSave(target, getSelectorIds(_tagSelector.getDataSelection(true)), getSelectorIds(_users.getDataSelection(true)), null);
        } else if (event.equals("Ok")) {
        } else if (event.equals("Unarchive")) {
            // Unarchive and Restore only delegate to hooks; any status change and the
            // setUnarchived call must come from the overriding code.
            OnUnarchive(target);
        } else if (event.equals("Restore")) {
            OnUndelete(target);
        } else if (event.equals("Export")) {

        } else if (event.equals("Repdf")) {
            OnRePdf(target, getSelectorIds(_tagSelector.getDataSelection(true)), getSelectorIds(_users.getDataSelection(true)), null);
        }

        // Form and toolbar are repainted after every event, including names that match no branch.
        target.add(_form);
        target.add(_toolBar);
    }

    private void edit(final AjaxRequestTarget target) {
        try {
            // The toolbar switches first, so OnViewStateChange already sees change state. An
            // exception at any step is wrapped with the localized errChangeEditMode text and
            // passed to OnError instead of propagating.
            _toolBar.setViewState(ToolbarState.STATE_CHANGE);
            OnViewStateChange(target, DocumentStateType.EDIT);
            setFormComponentsEditable(true);
        } catch (Exception e) {
            Exception er = new Exception(ResourceText.getText("errChangeEditMode", this) + "\n" + e.toString());
            OnError(target, er);
        }
    }

    /**
     * If state is STATE_VIEW or STATE_NEW then this function closes
     * the dialog, otherwise it discards the changes.
     */
    public void cancel(final AjaxRequestTarget target) {
        try {
            // In view or new state cancel only calls OnClose. In change state it reloads _document
            // from the model, rebinds the fields, repaints and returns to view state.
            if (_toolBar.getViewState() == ToolbarState.STATE_VIEW || _toolBar.getViewState() == ToolbarState.STATE_NEW) {
                OnClose(target);
            } else {
                try {
                    _document = _documentModel.getObject();
                    refreshFormObjects(target);

                    // refreshFormObjects queues only the text fields and date picker, so both
                    // selectors are added here to show their refreshed selections.
                    target.add(_tagSelector);
                    target.add(_users);

                    _toolBar.setViewState(ToolbarState.STATE_VIEW);
                    OnCancel(target);
                    // OnViewStateChange receives VIEW here and EDIT from edit, so the hook is told
                    // the new state.
                    OnViewStateChange(target, DocumentStateType.VIEW);
                    setFormComponentsEditable(false);
                } catch (Exception e2) {
                    Exception er = new Exception(ResourceText.getText("errChangeCancel", this) + "\n" + e2.toString());
                    OnError(target, er);
                }
            }
        } catch (Exception e) {
            Exception er = new Exception(ResourceText.getText("errChangeCancel", this) + "\n" + e.toString());
            OnError(target, er);
        }
    }

    private void addTagSelector() {
        // The selector is created before refreshTagList runs, because that method sets the
        // selection on it.
        _tagSelector = new TagSelector("tagselector");
        _tagSelector.setOutputMarkupId(true);
        refreshTagList(false);
        _form.add(_tagSelector);
    }

    private void addUsersSelector() {
        // The list is filled before the panel is constructed so the panel starts with every entry.
        // It starts disabled until setFormComponentsEditable enables it.
        refreshUsersList();
        _users = new UserSelectorPanel("userselector", _lstUsers);
        _users.setOutputMarkupId(true);
        _users.setDisabled(true);
        _form.add(_users);
    }

    public void setFormComponentsEditable(final boolean editable) {
        // Any exception is swallowed, so the call never fails even if a component is missing.
        try {
            _title.setEnabled(editable);
            _keywords.setEnabled(editable);
            _documentdate.setActive(editable);
            _tagSelector.setDisabled(!editable);
            _users.setDisabled(!editable);
        } catch (Exception e) {
        }
    }

    public void refreshTagList(final boolean withTagListRefresh) {
        try {
            // Get all the tags for the selected Document
            RelationFilterClass rfc = new RelationFilterClass();
            // Tags are found through TAG_TO_DOCUMENT relations whose second id is the document.
            // Each relation's first id is loaded as a Tag. The id comes from the panel's default
            // model, which must be a DocumentModel; otherwise the cast fails and the error is
            // reported below.
            rfc.setIdrelation2(((DocumentModel) getDefaultModel()).getId());
            rfc.setRelationType(RelationType.TAG_TO_DOCUMENT);

            ArrayList <Relation> alRelations = new ArrayList <>();
            alRelations.addAll(StaticLocators.getRelations().getEntities(-1, -1, "", rfc));

            List <Tag> lstTags = new LinkedList <>();
            for (Relation relation : alRelations) {
                lstTags.add(StaticLocators.getTags().getEntityById(relation.getIdrelation1()));
            }
            // Case-insensitive order by tag name; for example "beta", "Alpha", "gamma" become
            // "Alpha", "beta", "gamma".
            Collections.sort(lstTags, new Comparator <Tag>() {
                @Override
                public int compare(final Tag o1, final Tag o2) {
                    return o1.getTagName().compareToIgnoreCase(o2.getTagName());
                }
            });

            // load the tags
            if (withTagListRefresh) {
                // Only a true argument reloads the selector's own tag data before the selection is
                // applied.
                _tagSelector.doRefresh();
            }
            _tagSelector.setSelectedTags(lstTags);
        } catch (Exception e) {
            DmsException dmsException = new DmsException(1000, "E", _className, "refreshTagList", null, e);
            StaticLocators.getMessageHandler().createMessage(dmsException, _session);
        }
    }

    public void refreshUsersList() {
        try {
            // Get all users; only admins and regular users can be selected
            List <User> availabelUsers = StaticLocators.getUsers().getEntities(-1, -1, " order by benutzername ", null);
            for (User us : availabelUsers) {
                if (us.getAccessType() == UsersAccessType.ADMIN || us.getAccessType() == UsersAccessType.USER) {
                    boolean found = false;
                    // Entries that already exist are reset to unselected and not duplicated, so
                    // repeated calls keep one entry per user id. Users not seen before are
                    // appended unselected.
                    for (ISelectData data : _lstUsers) {
                        if (data.getId() == us.getId()) {
                            data.setSelected(false);
                            found = true;
                        }
                    }
                    if (!found) {
                        _lstUsers.add(new SelectData(us.getId(), us.getBenutzerName(), false, false));
                    }
                }
            }

            // For a document with id -1 every entry stays unselected. Otherwise each active
            // DOCUMENT_TO_USER relation from this document marks the entry of its second id
            // selected. For example, with users 3, 5 and 8 and one relation to 5, only 5 ends up
            // selected.
            if (_document.getId() != -1) {
                // Es handelt sich um ein altes Dokument, die Benutzer überprüfen und bei den Users setzen
                RelationFilterClass rfc = new RelationFilterClass();
                rfc.setIdrelation1(_document.getId());
                rfc.setRecordStatus(RecordStatusType.ACTIVE);
                rfc.setRelationStatus(RelationStatusType.ACTIVE);
                rfc.setRelationType(RelationType.DOCUMENT_TO_USER);

                List <Relation> entities = StaticLocators.getRelations().getEntities(-1, -1, "", rfc);
                if (entities != null && entities.size() > 0) {
                    for (Relation entity : entities) {
                        for (ISelectData data : _lstUsers) {
                            if (data.getId() == entity.getIdrelation2()) {
                                data.setSelected(true);
                            }
                        }

                    }
                }

            }
        } catch (Exception e) {
            DmsException dmsException = new DmsException(1000, "E", _className, "refreshUsersList", null, e);
            StaticLocators.getMessageHandler().createMessage(dmsException, _session);
        }
    }

    /**
     * Returns an array with the ids of all selected entries, or null
     * if nothing has been selected
     */
    private int[] getSelectorIds(final List <ISelectData> lstSelectedTags) {
        // Empty and null input both yield null, not an empty array, so the On… hooks must handle
        // null.
        if (lstSelectedTags == null || lstSelectedTags.isEmpty()) {
            return null;
        }

        // Ids keep the selection order; entries with ids 4 and 9 give {4, 9}.
        int[] iArrRC = new int[lstSelectedTags.size()];

        for (int i = 0; i < lstSelectedTags.size(); i++) {
            iArrRC[i] = lstSelectedTags.get(i).getId();
        }

        return iArrRC;
    }

    /**
     * Requires a panel built for an archived document, since _btUnarchive exists only then.
     */
    public void setUnarchived() {
        _btUnarchive.setVisible(false);
    }

    @Override
    public MarkupContainer setDefaultModel(final IModel <?> model) {
        return super.setDefaultModel(model);
    }

    /**
     * Called with the new state after the toolbar has switched; it does nothing here.
     */
    protected void OnViewStateChange(final AjaxRequestTarget target, final DocumentStateType orgViewState) {
    }

    protected void OnClose(final AjaxRequestTarget target) {
    }

    /**
     * Called on Save with selected tag and user ids, each null when empty; user groups are always
     * null.
     */
    protected void OnSave(final AjaxRequestTarget target, final int[] selectedTags, final int[] selectedUsers, final int[] selectedUserGroups) {
    }

    protected void OnCancel(final AjaxRequestTarget target) {
    }

    protected void OnUnarchive(final AjaxRequestTarget target) {
    }

    protected void OnUndelete(final AjaxRequestTarget target) {
    }

    /**
     * Receives exceptions from edit and cancel whose message is a localized text followed by the
     * original exception's text.
     */
    protected void OnError(final AjaxRequestTarget target, final Exception e) {
    }

    /**
     * Called for the Repdf event with the same arguments as OnSave.
     */
    protected void OnRePdf(final AjaxRequestTarget target, final int[] selectedTagIds, final int[] selectedUsers, final int[] selectedUserGroups) {
    }

    /**
     * Each button that exists is shown only when the session grants its matching restriction type.
     * This runs once at construction, so later changes to the session's restrictions do not affect
     * an open panel.
     */
    private void applyUserRestrictions() {
        // Da wo Anpassungen mögliche sind überprüfen ob erlaubt

        if (_btREPDF != null) {
            if (_session.getSessionParameters().getRestrictionType(UserRestrictionType.ALLOW_REPDF_DOCUMENT)) {
                _btREPDF.setVisible(true);
            } else {
                _btREPDF.setVisible(false);
            }
        }

        if (_btEdit != null) {
            if (_session.getSessionParameters().getRestrictionType(UserRestrictionType.ALLOW_EDIT_DOCUMENT)) {
                _btEdit.setVisible(true);
            } else {
                _btEdit.setVisible(false);
            }
        }

        if (_btUnarchive != null) {
            if (_session.getSessionParameters().getRestrictionType(UserRestrictionType.ALLOW_UNARCHIVE_DOCUMENT)) {
                _btUnarchive.setVisible(true);
            } else {
                _btUnarchive.setVisible(false);
            }
        }

        if (_btRestore != null) {
            if (_session.getSessionParameters().getRestrictionType(UserRestrictionType.ALLOW_RESTORE_DOCUMENT)) {
                _btRestore.setVisible(true);
            } else {
                _btRestore.setVisible(false);
            }
        }
    }
}
