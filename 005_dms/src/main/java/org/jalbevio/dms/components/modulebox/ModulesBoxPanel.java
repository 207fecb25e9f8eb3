/*
 * Lists modules as ModuleBoxPanel children inside an Ajax-refreshable content container. A set
 * records which modules are selected across re-renders. The list view is built over modulelist,
 * and setModules and setModule refill that list in place. A child click updates the set, repaints
 * the container and calls onModuleSelect. Optional wicketdnd drag and drop is attached to the
 * container: a drag start clears the selection, the dragged module travels in the Transfer, and a
 * drop calls onModuleDrop. With DnDType NONE, the children get no click behaviors.
 */
package org.jalbevio.dms.components.modulebox;

import de.dalretra.components.wicketdnd.DragSource;
import wicketdnd.DropTarget;
import wicketdnd.IEBackgroundImageCacheFix;
import wicketdnd.IECursorFix;
import wicketdnd.Location;
import wicketdnd.Operation;
import wicketdnd.Reject;
import wicketdnd.Transfer;
import wicketdnd.theme.WindowsTheme;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.list.ListItem;
import org.apache.wicket.markup.html.list.ListView;
import org.apache.wicket.markup.html.panel.Panel;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.entity.Variables.Impl.ApiModuleImpl;

/**
 * ModuleBox
 * <p>
 * A panel that lists modules, which can be selected and moved via drag and
 * drop
 * </p>
 */
public class ModulesBoxPanel extends Panel {
	private static final long serialVersionUID = 1L;
	public enum DnDType {
		NONE, DRAG, DROP, BOTH
	}
	/**
	 * The session is captured at construction and used only for reporting errors from addModules.
	 */
	private DmsWebSession _session = DmsWebSession.getSession();
	private WebMarkupContainer _wmcContent;
	private WebMarkupContainer _wmcModulesBox;
	private ListView<ApiModuleImpl> _lvModules;
	/**
	 * Set membership uses ApiModuleImpl's equals and hashCode, so adding the same module twice has
	 * no effect.
	 */
	private HashSet<ApiModuleImpl> _selection = new HashSet<ApiModuleImpl>();
	/**
	 * The list view was created over this instance, so its contents must be changed in place
	 * rather than by assigning a new list.
	 */
	private List<ApiModuleImpl> modulelist = new LinkedList<ApiModuleImpl>();
	/**
	 * populateItem reads this on every render, but the drag selector takes its value once, when
	 * drag support is added during construction.
	 */
	private String _moduleClassName ="tbpmodule";
	private String _modulesBoxClassName ="modulebox";
	private boolean withEvent = true;

	@Override
	protected void onBeforeRender() {
		super.onBeforeRender();
	}
	
	public ModulesBoxPanel(String id) {
		this(id, DnDType.NONE);
	}
	
	public ModulesBoxPanel(String id, DnDType dndType) {
		super(id);

		_wmcContent = new WebMarkupContainer("content");
		// A markup id is needed so Ajax handlers can repaint the whole content container with
		// target.add.
		_wmcContent.setOutputMarkupId(true);
		add(_wmcContent);

		addModules();

		if (dndType != DnDType.NONE) {
			addDND(dndType);
		}else{
			// withEvent is read later in populateItem, so every child built after this point is
			// non-interactive.
			withEvent = false;
		}
	}

	/**
	 * add component for drag and drop
	 * @param dndType
	 */
	private void addDND(DnDType dndType) {
		add(new IECursorFix());
		add(new IEBackgroundImageCacheFix());
		_wmcContent.add(new WindowsTheme());

		if ((dndType == DnDType.BOTH) || (dndType == DnDType.DRAG)) {
			addDNDDrag();
		}

		if ((dndType == DnDType.BOTH) || (dndType == DnDType.DROP)) {
			addDNDDrop();
		}
	}

	/**
	 * add drag components
	 */
	private void addDNDDrag() {
		_wmcContent.add(new DragSource() {
			private static final long serialVersionUID = 1L;

			@Override
			public Set<Operation> getOperations() {
				return EnumSet.allOf(Operation.class);
			}

			@Override
			public String[] getTypes() {
				return new String[] { "" };
			}

			@Override
			public void onAfterDrop(AjaxRequestTarget target, Transfer transfer) {
			}

			@Override
			public void onDragStart(AjaxRequestTarget target, String dragComponentID) {
				// Starting a drag empties the selection and repaints the container, so the active
				// highlights disappear.
				clearSelection();
				target.add(_wmcContent);
			}

			@Override
			public void onBeforeDrop(Component drag, Transfer transfer) throws Reject {
				// Only ModuleBoxPanel sources can be dropped; their module becomes the transfer
				// data, and anything else is rejected.
				if (drag instanceof ModuleBoxPanel) {
					ModuleBoxPanel tbp = (ModuleBoxPanel) drag;
					transfer.setData(tbp.getModule());
				} else {
					throw new Reject();
				}
			}
		}.drag("."+_moduleClassName));
	}

	/**
	 * add drop components
	 */
	private void addDNDDrop() {
		_wmcContent.add(new DropTarget() {

			private static final long serialVersionUID = 1L;

			@Override
			public Set<Operation> getOperations() {
				return EnumSet.allOf(Operation.class);
			}

			@Override
			public String[] getTypes() {
				return new String[] { "" };
			}

			@Override
			public void onDrop(AjaxRequestTarget target, Transfer transfer, Location location) throws Reject {
				// The cast relies on the drag source having placed an ApiModuleImpl in the
				// transfer.
				onModuleDrop((ApiModuleImpl) transfer.getData(), target);
			}

		}.dropCenter(".modulebox"));
	}

	/**
	 * add all modules
	 */
	private void addModules() {
		try {
			_wmcModulesBox = new WebMarkupContainer("modulebox");
			_wmcModulesBox.add(AttributeModifier.replace("class", _modulesBoxClassName));
			_wmcModulesBox.setOutputMarkupId(true);
			add(_wmcModulesBox);

			_lvModules = new ListView<ApiModuleImpl>("modules", modulelist) {
				private static final long serialVersionUID = 1L;
				@Override
				protected void populateItem(ListItem<ApiModuleImpl> item) {
					// The list view recreates its items on each render, so this runs again for
					// every module on every repaint.
					ModuleBoxPanel tbp = new ModuleBoxPanel("module", item.getModelObject()) {
						private static final long serialVersionUID = 1L;
						
						@Override
						protected void onSelect(String event, boolean selection, AjaxRequestTarget target) {
							// Only click events change the selection set; double-click events
							// reach this hook but are ignored.
							if (event.equals("click")){
								if (isSelected()) {
									_selection.add(getModule());
								} else {
									_selection.remove(getModule());
								}
								target.add(_wmcContent);
								onModuleSelect(getModule(),isSelected(),target);
							}
								
						}
						
					};

					tbp.setOutputMarkupId(true);
					tbp.setWithEvent(withEvent);
					tbp.setModuleClassName(_moduleClassName);
					// Markup ids combine the container id with the row index, so a container id
					// "abc" and index 2 give "abctbp2".
					tbp.setMarkupId(_wmcContent.getMarkupId() + "tbp" + item.getIndex());

					// Selection is restored from the set because each rebuilt child starts out
					// unselected.
					if (_selection.contains(item.getModelObject())) {
						tbp.setSelected(true);
					}

					item.add(tbp);
				}
			};
			_lvModules.setOutputMarkupId(true);
			_wmcModulesBox.add(_lvModules);

			_wmcContent.add(_wmcModulesBox);
		} catch (Exception e) {
			// Any failure while building the containers is wrapped with code 1000 and handed to
			// the message handler instead of being thrown.
			DmsException dmsException = new DmsException(1000,
					"E", this
							.getClass().getSimpleName(),
					"addModules", null, e);
			StaticLocators
					.getMessageHandler()
					.createMessage(
							dmsException,
							_session);
		}
	}
	
	/**
	 * clears selection and modules
	 */
	private void clearAll(){
		// The selection is replaced by a new set, while the module list is cleared in place so the
		// list view keeps seeing it.
		_selection = new HashSet<ApiModuleImpl>();
		modulelist.clear();
	}

	public List<ApiModuleImpl> getModules(){
		return modulelist;
	}
	
	public void setModules(List<ApiModuleImpl> modules){
		clearAll();
		// For example, calling setModules([a,b]) on a panel holding [x] with x selected leaves
		// [a,b] and an empty selection.
		modulelist.addAll(modules);
	}

	public void setModule(ApiModuleImpl module){
		clearAll();
		modulelist.add(module);
	}
	
	public HashSet<ApiModuleImpl> getSelection() {
		return _selection;
	}
	
	/**
	 * Adds every listed module to the selection without repainting, so the change shows on the
	 * next render of the container.
	 */
	public void selectAll(){
		for(ApiModuleImpl module : modulelist){
			_selection.add(module);
		}
	}

	public void clearSelection(){
		// Assigning a new set means any set obtained earlier from getSelection keeps its old
		// contents.
		_selection = new HashSet<ApiModuleImpl>();
	}
	
	/**
	 * set class for modules
	 * @param moduleClassName
	 */
	public void setModuleClassName(String moduleClassName){
		this._moduleClassName = moduleClassName;
	}
	
	/**
	 * set modulebox class name
	 * @param classname
	 */
	public void setModulesBoxClassName(String classname){
		this._modulesBoxClassName = classname;
	}
	
	/**
	 * Both hooks are empty here; owners override them to react to a click selection or to a drop.
	 */
	protected void onModuleSelect(ApiModuleImpl module,boolean selection,AjaxRequestTarget target){}
	protected void onModuleDrop(ApiModuleImpl module,AjaxRequestTarget target){}
	
	
	
}
