package org.jalbevio.dms.web.tags;

import de.dalretra.components.toolbar.Toolbar;
import de.dalretra.components.toolbar.ToolbarButton;
import de.dalretra.components.toolbar.ToolbarButtonType;
import de.dalretra.components.toolbar.ToolbarState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.behavior.AttributeAppender;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.extensions.markup.html.repeater.data.grid.ICellPopulator;
import org.apache.wicket.extensions.markup.html.repeater.data.table.AbstractColumn;
import org.apache.wicket.extensions.markup.html.repeater.data.table.DataTable;
import org.apache.wicket.extensions.markup.html.repeater.data.table.DefaultDataTable;
import org.apache.wicket.extensions.markup.html.repeater.data.table.IColumn;
import org.apache.wicket.extensions.markup.html.repeater.data.table.NavigationToolbar;
import org.apache.wicket.extensions.model.AbstractCheckBoxModel;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.markup.repeater.Item;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.components.custommodal.CustomModalWindow;
import org.jalbevio.dms.components.infobox.InfoboxPanel;
import org.jalbevio.dms.components.pagging.DmsPagingNavigator;
import org.jalbevio.dms.dataprovider.DPTags;
import org.jalbevio.dms.entity.Relation.Relation;
import org.jalbevio.dms.entity.Relation.RelationFilterClass;
import org.jalbevio.dms.entity.Relation.RelationStatusType;
import org.jalbevio.dms.entity.Relation.RelationType;
import org.jalbevio.dms.entity.Tags.Tag;
import org.jalbevio.dms.helpers.DmsDBHelpersTag;
import org.jalbevio.dms.session.parameters.SessionParameterTypes;
import org.jalbevio.dms.session.parameters.StandardListParameters;
import org.jalbevio.dms.web.helpers.ResourceText;
import org.jalbevio.dms.web.htmlhelpers.CheckBoxColumn;
import org.jalbevio.dms.web.htmlhelpers.LinkColumn;
import org.jalbevio.dms.web.modals.AbstractModalDefaultPanel;

/**
 * TagsListPanel gibt alle Tags für einen Tenant aus. Die Tabelle holt die Einträge über den Dataprovider,
 * in der Klasse selbst wird nur die Liste der selektierten Tags gehalten.
 */
public class TagsListPanel extends Panel
  {
  /**
   * Used as the source class name in the messages that deleteEntities writes to the message
   * handler.
   */
  private static final String _className = "TagsListPanel";
  private static final long serialVersionUID = 1L;

  private static final String toolbarCSS = "viewListToolbar";     // Klasse für den CSS im Template

  private DPTags _qtdp = new DPTags(); // Dataprovider für die Tabelle 
  /**
   * The set outlives page changes, so ticks on earlier pages stay selected. contains and remove
   * use Tag's equals and hashCode, so a reloaded row matches a selected one only if those compare
   * by content.
   */
  private Set<Tag> _selectionList = new HashSet<Tag>();   // Liste der selektierten Tags
  private DefaultDataTable<?, ?> _ddt; // die Table selbst
  private Form<?> _form; // das Formularfeld als Behälter für die Table

  // ganz normale Toolbar und die Buttons
  private Toolbar _toolBar;
  private ToolbarButton _btAll;
  private ToolbarButton _btNone;
  private ToolbarButton _btRefresh;
  private ToolbarButton _btAdd;
  private ToolbarButton _btDelete;
 
  private WebMarkupContainer wmcInfo; // Behälter für die Infobox
  private InfoboxPanel infobox; // die Infobox

  private DmsPagingNavigator _dpn; // der Pager

  /**
   * Taken when the panel is built. The tenant id for deletes and the list parameters both come
   * from this session.
   */
  private DmsWebSession _session = DmsWebSession.getSession(); // die Session

  private StandardListParameters _thisParameters; // die Parameter

  private CustomModalWindow modalDefault = new CustomModalWindow("modalDefault"); // das Modal für die Abfrage beim Deleten

  //---------- Konstruktoren
  /**
   * der Konstruktor befüllt die jeweiligen Instanzen aus der Session Parametern, baut die Instanzen der Table mit den Aktionen und zeigt sie an
   * 
   * @param id - die Wicket ID für diese Panel
   */
  public TagsListPanel(final String id)
    {
    super(id);
    // Must run before the table is built: it sets the sort on the provider and loads the
    // parameters that the current page is read from further down.
    initParameters();

    addInfobox(); // Infobox in der Methode initialisieren

    addModalDefault();
    
    // eine Liste für die Spalten
    List<IColumn<?, ?>> columns = new ArrayList<IColumn<?, ?>>();

    // die CheckBox und die Aktion dafür
    columns.add(new CheckBoxColumn<Tag>(Model.of(""))
      {
      @Override
      protected IModel<Boolean> newCheckBoxModel(final IModel<Tag> rowModel)
        {
        // The check box holds no state of its own. Ticking or unticking writes straight into
        // _selectionList, and the box shows what is in the set on every render.
        return new AbstractCheckBoxModel()
          {

          @Override
          public void unselect()
            {
            _selectionList.remove(rowModel.getObject());
            }

          @Override
          public void select()
            {
            _selectionList.add(rowModel.getObject());
            }

          @Override
          public boolean isSelected()
            {
            return _selectionList.contains(rowModel.getObject());
            }

          @Override
          public void detach()
            {
            rowModel.detach();
            }
          };
        }
      });
    
    // Name des Tags
    columns.add(new LinkColumn(ResourceText.getModelText("colTagName",
      this), "TagName", "TagName")
      {
      @Override
      public void onClick(final Item item, final String componentId, final IModel model)
        {
        Tag fn = (Tag) model.getObject();  // den Click bearbeiten
        TagPanel fp = new TagPanel(TagsListPanel.this.getId(), fn.getId(),TagsListPanel.this);  // TagPanel initialisieren
        // replaceWith keeps this panel's id, so TagPanel takes the same markup slot. Passing this
        // lets TagPanel reach the list panel again.
        TagsListPanel.this.replaceWith(fp);  // und das Panel in der Seite ersetzen, die 'Main' bleibt dieselbe
        }
      });
    
    // Beschreibung
    columns.add(new AbstractColumn<Tag,String>(ResourceText.getModelText("colTagBeschreibung",this),"Beschreibung")
      {

      private static final long serialVersionUID = 1L;

      public void populateItem(Item<ICellPopulator<Tag>> item, String componentId, IModel<Tag> rowModel)
      {
      // The cell shows "NA" when the description is null or reading the row fails. Otherwise it is
      // cut to 40 chars, e.g. a 55-char text shows its first 40 chars followed by " ...".
      String temp = "NA";

      try
        {
        temp = rowModel.getObject().getBeschreibung();
        if (temp != null)
          {
          if (temp.length() > 40)
            temp = temp.substring(0, 40) + " ...";
          }
        else
          temp = "NA";

        }
      catch (Exception e)
        {
        }
      item.add(new Label(componentId, temp));
      }
      });

    // Anzahl der Relations zum Tag
    columns.add(new AbstractColumn<Tag, String>(ResourceText.getModelText("colTagRelations",this))
      {
      private static final long serialVersionUID = 1L;

      public void populateItem(Item<ICellPopulator<Tag>> item, String componentId, IModel<Tag> rowModel)
      {
      // Counts only ACTIVE TAG_TO_DOCUMENT relations whose idrelation1 is this tag. This runs one
      // count query per rendered row, and any failure leaves "NA".
      String temp = "NA";

      try
        {
        RelationFilterClass rfc = new RelationFilterClass(); // Filterobjekt für Relationen initialisieren
        rfc.setIdTenant(rowModel.getObject().getIdTenant()); // Tenant ID
        rfc.setIdrelation1(rowModel.getObject().getId());  // Tag ID
        rfc.setRelationType(RelationType.TAG_TO_DOCUMENT); // Relationen zu Dokumenten
        rfc.setRelationStatus(RelationStatusType.ACTIVE); // nur aktive Relationen
        temp = "" + StaticLocators.getRelations().getNumberOfEntities(rfc); // Anzahl an Relationen erfragen
        }
      catch (Exception e)
        {
        }
      item.add(new Label(componentId,temp));
      }
      });
    

    // TagValue Spalte im Style eines Tags darstellen
    columns.add(new AbstractColumn<Tag, String>(new Model("")) // eine ganz normale Spalte
      {
      private static final long serialVersionUID = 1L;
      public void populateItem(Item<ICellPopulator<Tag>> item, String componentId, IModel<Tag> rowModel)
      {
      Tag tag = rowModel.getObject(); // das Zeilenabjekt besorgen
      Label lbl = new Label(componentId,tag.getTagValue());  // ein neues Label mit dem Tagwert
      lbl.add(new AttributeAppender("class","tbpltagvalue"));  // Klasse für den Tagwert setzen
      item.add(new AttributeAppender("class","tbpltag")); // zusätzliche Klasse setzen
      // Border and background both take the background colour, so the border disappears into the
      // fill. Colours pass through hexColor before going into the style attribute.
      item.add(new AttributeAppender("style","border: 1px solid #"+hexColor(tag.getTagBgColor())+"; background-color: #"+hexColor(tag.getTagBgColor())+";color: #"+hexColor(tag.getTagFgColor())+";"));  // style setzen
      item.add(lbl); // Label hinzufügen
      }});

    
    /* bisher wurden die Spalten erzeugt, nun kommt die Table selbst */
    _ddt = new DefaultDataTable("datatable", columns, _qtdp, 10)
      {
      @Override
      protected void onPageChanged()
        {
        super.onPageChanged();
        // Page and sort are stored in the session parameters so that a newly built list panel
        // restores them through initParameters and setCurrentPage.
        _thisParameters.setCurrentPageNumber(_ddt.getCurrentPage()); // aktuelle Page Anzahl merken
        _thisParameters.setSortParam(_qtdp.getSort()); // aktuelle Sortierung merken
        }
      };
    _ddt.setCurrentPage(_thisParameters.getCurrentPageNumber()); // die aktuelle Page setzen, aus den Parametern

    _form = new Form<IModel>("dataform"); // das Formular initialisieren
    _ddt.addBottomToolbar(new NavigationToolbar(_ddt)); // die Toolbar für die Table initialisieren
    _form.add(_ddt); // und hinzufügen
    // The form is re-rendered through target.add in Ajax handlers, and that needs a markup id.
    _form.setOutputMarkupId(true); // markup id wichtig !!!
    addToolBar();
    add(_form); // das Formular hinzufügen

    // jetzt alles zusammen in die Seite
    _dpn = new DmsPagingNavigator("navigation", _ddt,false,false,false,false) // Pager direkt initialisieren
      {
      private static final long serialVersionUID = 1L;

      @Override
      protected void OnNbOfItemsChanged(AjaxRequestTarget target, long itemPerPage)
        {
        target.add(_dpn); // Pager auf einen Refresh einstellen, für die Änderung der Menge an Einträgen pro Seite
        }
      };
    _dpn.setOutputMarkupId(true); // nicht vergessen
    add(_dpn); // Pager
    _dpn.setOutputMarkupId(true); // nicht vergessen
    add(_dpn); // Pager
    }

  /** Methode für das Selektieren oder Deselektieren aller Tags der aktuellen Seite
   * 
   * @param select - boolean - Selektieren wenn true, deselektieren wenn false
   */
  private void fselectAll(boolean select)
    {
    // 1. wie viele pro Seite ?
    long itemsPerPage = _ddt.getItemsPerPage();
    // With fewer tags than one page holds there is only one page, so only that many are read. E.g.
    // with 7 tags and 10 per page, 7 rows are read from offset 0.
    if (_qtdp.size() < itemsPerPage) // nicht alle ????
      {
      itemsPerPage = _qtdp.size();
      }

    long currentPage = _ddt.getCurrentPage(); // aktuelle Seite mit den Einträgen
    // Iterator initialisieren
    Iterator<?> iter = _ddt.getDataProvider().iterator(itemsPerPage * currentPage, itemsPerPage);
    while (iter.hasNext())
      {
      Tag ql = (Tag) iter.next(); // Objekt auf dem Platz besorgen
      if (select)
        {
        if (!_selectionList.contains(ql)) // nicht drin ? Dann hinzufügen
          _selectionList.add(ql);
        }
      else if (_selectionList.contains(ql)) // drin ? Dann entfernen
        _selectionList.remove(ql);
      }
    }

  /**
   * Deletes every selected tag with its document and import-process relations, then reports the
   * outcome in the infobox. Any failure outside the re-indexing stops the loop. Tags already
   * deleted stay deleted, and the error text is shown.
   */
  private void deleteEntities(AjaxRequestTarget target)
  {
  ArrayList<Relation> relationsForDelete; 
  
  try
    { 
    // Löschen die ausgewählten Entitäten
    for (Tag entityToDelete : new ArrayList<Tag>(this._selectionList))
      {
      // Liste der zulöschenden Relations initialisieren
      relationsForDelete = new ArrayList<Relation>();
      // ganz standardmäßig in de Liste die Dokumentenrelations besorgen
      relationsForDelete.addAll(DmsDBHelpersTag.getRelatedRelations(entityToDelete.getId(),RelationType.TAG_TO_DOCUMENT,_session.getCurrentTenantId()));
      // Relations zu Importprozessen addieren
      relationsForDelete.addAll(DmsDBHelpersTag.getRelatedRelations(entityToDelete.getId(),RelationType.TAG_TO_IMPORT_PROCESS,_session.getCurrentTenantId()));
        
        
        
       // zu löschende Relations löschen
       for (Relation relation : relationsForDelete)
          {
          // Relations go first, so the documents re-indexed next no longer carry this tag.
          StaticLocators.getRelations().deleteEntityById(relation.getId());
          }
       for (Relation relation : relationsForDelete)   // dis Dokumente indizieren - die Tags sind ja mit einem Mal weg
          {
    	  // Only document relations need re-indexing. A failure is logged per document and the
    	  // loop goes on with the rest.
    	  if (relation.getRelationType() == RelationType.TAG_TO_DOCUMENT)
    		  {
    		  try
        	  	{
    			StaticLocators.getOpenSearchProcessing().updateDocument(StaticLocators.getDocuments().getEntityById(relation.getIdrelation2()));

        	  	}  
        	    catch (Exception e)
        	  	{
        	  	DmsException dmsInfo = new DmsException(1000, "E", this._className, "deleteEntities", null, e, entityToDelete);
        	  	StaticLocators.getMessageHandler().createMessage(dmsInfo,_session);
        	  	}
    		  }
          }

       //  Auf zum Löschen
       StaticLocators.getTags().deleteEntityById(entityToDelete.getId());
       _selectionList.remove(entityToDelete);
       DmsException dmsInfo = new DmsException(2000, "I", this._className, "deleteEntities", ResourceText.getText("dmsInfoTagDeleted",this,entityToDelete.getTagValue()), null,entityToDelete);
       StaticLocators.getMessageHandler().createMessage(dmsInfo,_session);
      }
    infobox.refresh(target, ResourceText.getText("infTagDeleted",this),InfoboxPanel.INFOBOX_STATUS.success);
    infobox.setVisible(true);
    target.add(wmcInfo);        // die Infobox der Wicket ID mitgeben
    return;
    }
  catch (Exception e)
    {
    infobox.refresh(target, ResourceText.getText("errTagDeleted",this)+"\n"+e.getMessage(),InfoboxPanel.INFOBOX_STATUS.error);
    infobox.setVisible(true);
    target.add(wmcInfo);        // die Infobox der Wicket ID mitgeben
    return;
    }

  }  

  //---------- public Methoden
  /** 
   * Einen Auszug aus den selektierten Entitäten 
   * 
   * @return Set<Tag>
   */
  public Set<Tag> getSelection()
    {
    // Returns the live set, not a copy. Changes by the caller show up in the check boxes.
    return this._selectionList;
    }

  //---------- private Methoden

  /**
   * Farbwert auf die Hex-Ziffern reduzieren
   *
   * @param value - Farbwert
   * @return String
   */
  private static String hexColor(String value)
    {
    // Keeps only hex digits, e.g. "#FF00aa" gives "FF00aa". Null gives "", which leaves a bare "#"
    // in the style.
    return value == null ? "" : value.replaceAll("[^0-9a-fA-F]", "");
    }

  /*
   * Nun die Toolbar
   */
  private void addToolBar()
    {
    // create the Toolbar
    _toolBar = new Toolbar("toolbar")
      {
      private static final long serialVersionUID = 1L;

      /*
       * für die Toolbar eine Methode schreiben, diese wird bei einem Button Click aufgerufen - die Events werden im Dispatcher hier
       * angemeldet
       */
      protected void OnButtonClick(final String event, AjaxRequestTarget target)
        {
        processEvent(event, target);
        }
      };

    // den Button 'Alle"
    _btAll = new ToolbarButton().setButtonType(ToolbarButtonType.ALL).setToolbarState(ToolbarState.STATE_VIEW).setCssClass(toolbarCSS);
    _btAll.setAlternate(ResourceText.getText("tbAltAll",this));
    _toolBar.add(_btAll);

    // den Button 'Keine"
    _btNone = new ToolbarButton().setButtonType(ToolbarButtonType.NONE).setToolbarState(ToolbarState.STATE_VIEW).setCssClass(toolbarCSS);
    _btNone.setAlternate(ResourceText.getText("tbAltNone",this));
    _toolBar.add(_btNone);

    // den Button 'Add"
    _btAdd = new ToolbarButton().setButtonType(ToolbarButtonType.ADD).setToolbarState(ToolbarState.STATE_VIEW | ToolbarState.WITH_EVENT).setCssClass(toolbarCSS);
    _btAdd.setAlternate(ResourceText.getText("tbAltAdd",this));
    _toolBar.add(_btAdd);

    // Button 'Delete' 
    _btDelete = new ToolbarButton().setButtonType(ToolbarButtonType.DELETE).setToolbarState(ToolbarState.STATE_VIEW).setCssClass(toolbarCSS);
    _btDelete.setAlternate(ResourceText.getText("tbAltDelete",this));
    _toolBar.add(_btDelete);

    // den Button 'Update"
    _btRefresh = new ToolbarButton().setButtonType(ToolbarButtonType.REFRESH).setToolbarState(ToolbarState.STATE_VIEW).setCssClass(toolbarCSS);_btRefresh.setAlternate(ResourceText.getText("tbAltRefresh",this));_toolBar.add(_btRefresh);

    _toolBar.setOutputMarkupId(true);
    _toolBar.setViewState(ToolbarState.STATE_VIEW);

    add(_toolBar);
    }

  /** 
   * Dispachter: hier werden die Aktionen ausgeführt
   * 
   * @param event -  ausgelöstes Event
   * @param target - AjaxRequestTarget
   */
  private void processEvent(String event, AjaxRequestTarget target)
    {
    // The event names must match those the Toolbar passes to OnButtonClick. Any other name is
    // ignored.
    if (event.equals("All")) // Button 'Alle'
      {
      fselectAll(true);   // Alle selektieren
      target.add(_form);  // und dann die gesammte Liste in der Oberfläche updaten 
      }
    else if (event.equals("None")) // Button 'Keine'
      {
      fselectAll(false);  // wie oben, ehen alle deselektieren
      target.add(_form);
      }
    else if (event.equals("Delete")) // Button 'Delete'
      {
      // With nothing selected the confirmation dialog is not opened at all.
      if (_selectionList.size() > 0)   // es sind Tags in der Selektion ?
        modalDefault.show(target);   
      }
    else if (event.equals("Refresh")) // Button 'Refresh'
      {
      // The navigator is refreshed too, because the number of entries and pages may have changed.
      target.add(_dpn);   // Refresh der Navigation und dann der gesammte Liste in der Oberfläche 
      target.add(_form);
      }
    else if (event.equals("Add")) // Button 'Add'
      {
      // Replaces the whole page and opens TagPanel with tag id -1 through TagsPage.
      TagsPage page = new TagsPage(getPage().getPageReference(),-1);  // Tag Seite besorgen
      setResponsePage(page);  // jetzt wird die ganze Seite der Routine ausgetauscht
      }
    }

  /**
   * Infobox die oben angezeigt wird initialisieren
   */
  private void addInfobox()
    {
    wmcInfo = new WebMarkupContainer("info");
    wmcInfo.setOutputMarkupId(true);
    add(wmcInfo);

    // die Infobox mit der Wicket Id initialisieren
    infobox = new InfoboxPanel("infobox");
    // Hidden until deleteEntities fills it. The outer container has a markup id, so the box can
    // appear through Ajax.
    infobox.setVisible(false);  // und und nicht anzeigen - es sei denn es kommt was
    infobox.setOutputMarkupId(true);
    wmcInfo.add(infobox);
    }

  /* Beim Initialisieren werden die Session Parameter überprüft und gesetzt
   * 
   */
  private void initParameters()
    {
    // die zugehörigen Parameter für diese Entität besorgen, und wie fast immer sind es ListenParameter
    _thisParameters = (StandardListParameters) _session.getSessionParameters().getParametersByType(SessionParameterTypes.TAGS);

    // die Sortierung
    if (_thisParameters.getSortParam() != null) // da stand was drin
      _qtdp.setSort(_thisParameters.getSortParam()); // dann übernehmen wir diese
    }

  /**
   * das Modal für die Abfrage beim Löschen initialisieren
   */
  private void addModalDefault()
    {

    // Fixed 400 x 80 px dialog that cannot be resized.
    modalDefault.setAutoSize(false);
    modalDefault.setHeightUnit("px");
    modalDefault.setInitialHeight(80);
    modalDefault.setInitialWidth(400);
    modalDefault.setResizable(false);
    modalDefault.showUnloadConfirmation(false);
    AbstractModalDefaultPanel _amdp = new AbstractModalDefaultPanel(modalDefault)
      {
      private static final long serialVersionUID = 1L;

      @Override
      public void onOk(AjaxRequestTarget target)
        {
        // Deletion happens only after confirmation. Form and navigator are re-rendered so that
        // removed rows and the page count update.
        deleteEntities(target); // alles löschen
        modalDefault.close(target);

        _ddt.size();
        target.add(_dpn);
        target.add(_form);
        }

      @Override
      public void onCancel(AjaxRequestTarget target)
        {
        modalDefault.close(target);
        // Cancel also unticks the rows of the current page.
        fselectAll(false);
        target.add(_dpn);
        target.add(_form);
        }
      };
    _amdp.setModalType(AbstractModalDefaultPanel.ModalType.DELETE);
    _amdp.setModalText(ResourceText.getText("titDialogDelete",this));
    modalDefault.setContent(_amdp);
    add(modalDefault);
    }

  }
