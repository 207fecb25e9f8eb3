/*
 * Shows a list of tags as clickable boxes, tracks which ones the user has selected, and can act as
 * a drag source, a drop target, or both. The constructor builds the outer container and the drag
 * and drop behaviors, while the inner box and list view are built lazily on the first render. Each
 * row is a tag box whose selection callbacks update the shared selection set, repaint the content
 * container and notify subclasses through onTagSelect. A dropped tag reaches subclasses through
 * onTagDrop. The tag list is cleared and refilled in place, so the list view shows the new
 * contents on its next render.
 */
package org.jalbevio.dms.components.tagbox;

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
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.list.ListItem;
import org.apache.wicket.markup.html.list.ListView;
import org.apache.wicket.markup.html.panel.Panel;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.entity.Tags.Tag;
import org.jalbevio.dms.web.tags.TagsPage;

public class TagsBoxPanel extends Panel	{
	private static final long serialVersionUID = 1L;
	private WebMarkupContainer _wmcContent;
	private WebMarkupContainer _wmcTagsBox;
	private ListView<Tag> _lvTags;
	
	public enum DnDType { NONE ,DRAG,DROP,BOTH };
	
	/**
	 * clearAll and clearSelection replace this with a new set rather than clearing it, so a set
	 * obtained earlier from getSelection no longer reflects the panel.
	 */
	private HashSet<Tag> _selection = new HashSet<Tag>();
	private List<Tag>  taglist = new LinkedList<Tag>();
	private String _tagClassName="tbptag";
	private String _tagsBoxClassName="tagbox";
	private wicketdnd.DragSource _dragSource;
	private DropTarget _dropTarget;
	
	@Override
	protected void onBeforeRender() {
		// Built once; later renders reuse the same list view, which rebuilds its rows from
		// taglist.
		if (_wmcTagsBox==null)
			addTags();
		
		super.onBeforeRender();
	}
	
	public TagsBoxPanel(String id) {
		this(id,DnDType.NONE);		
	}

	public TagsBoxPanel(String id,DnDType dndType) {
		super(id);
		
		_wmcContent= new WebMarkupContainer("content");
		_wmcContent.setOutputMarkupId(true);
		
		add(_wmcContent);	
		
		if (dndType!=DnDType.NONE)
			addDND(dndType);
	}

	private void addDND(DnDType dndType) {
		add(new IECursorFix());
		add(new IEBackgroundImageCacheFix());		
		_wmcContent.add(new WindowsTheme());
		
		if (dndType==DnDType.BOTH || dndType==DnDType.DRAG)
			addDNDDrag();
		
		if (dndType==DnDType.BOTH || dndType==DnDType.DROP)
			addDNDDrop();
	}
	
	private void addDNDDrag() {
		// Dragging starts on elements carrying the tag class, which each row's box receives
		// through setTagClassName.
		_wmcContent.add(_dragSource = new DragSource(){
			private static final long serialVersionUID = 1L;

			public Set<Operation> getOperations(){
				return EnumSet.allOf(Operation.class);
			}
			
			public String[] getTypes() {
				return new String[] { "" };
			}

		    public void onAfterDrop(final AjaxRequestTarget target, final Transfer transfer) {

		    }
			
		    // Starting a drag drops any current selection and repaints the content, so the boxes
		    // lose their active class.
		    public void onDragStart(final AjaxRequestTarget target, final String dragComponentID) {
		    	clearSelection();
		    	target.add(_wmcContent);
		    }
		    
			/**
			 * Fills the transfered data in the Transfer
			 * 
			 * @see de.dalretra.components.wicketdnd.DragSource#onBeforeDrop(org.apache.wicket.Component,
			 *      de.dalretra.components.wicketdnd.Transfer)
			 */

			public void onBeforeDrop(final Component drag, final Transfer transfer) throws Reject {
				// Only tag boxes carry data; anything else is rejected, so the drop does not
				// happen.
				if (drag instanceof TagBoxPanel) {
					TagBoxPanel tbp = (TagBoxPanel) drag;
					transfer.setData(tbp.getTag());
				} else {
					throw new Reject();
				}
			}
		}.drag("." + _tagClassName));
	}

	private void addDNDDrop() {
		_wmcContent.add(_dropTarget = new DropTarget(){
			private static final long serialVersionUID = 1L;

			public Set<Operation> getOperations(){
				return EnumSet.allOf(Operation.class);
			}
			
			public String[] getTypes() {
				return new String[] { "" };
			}

		    public void onDrop(final AjaxRequestTarget target, final Transfer transfer, final Location location) throws Reject {
		    	// The transfer data is the tag that onBeforeDrop stored.
		    	onTagDrop((Tag)transfer.getData(), target);
		    }

		}.dropCenter("." + _tagsBoxClassName));
	}
	
	

	
		
	private void addTags() {
		try{
			_wmcTagsBox = new WebMarkupContainer("tagsbox");
			_wmcTagsBox.add(new AttributeModifier("class", _tagsBoxClassName));
			_wmcTagsBox.setOutputMarkupId(true);
			add(_wmcTagsBox);
			
			_lvTags = new ListView<Tag>("tags",taglist) {
				private static final long serialVersionUID = 1L;

				protected void populateItem(ListItem<Tag> item) {
					final TagBoxPanel tbp = new TagBoxPanel("tag",item.getModelObject()) {
						private static final long serialVersionUID = 1L;
						@Override
						protected void onSelect(String event, boolean selection,AjaxRequestTarget target) {
							if (event.equals("click")){
								if (isSelected()) {
									_selection.add(getTag());							
								} else {
									_selection.remove(getTag());
								}							
								target.add(_wmcContent);
								onTagSelect(getTag(), isSelected(), target);
							}else if (event.equals("dblclick")){
								// a double click opens the tag's page
								_selection.remove(getTag());
								target.add(_wmcContent);
								// The double-click handler has already cleared the box's flag, so
								// onTagSelect reports the tag as unselected before the response
								// switches to the tag page.
								onTagSelect(getTag(), isSelected(), target);
								setResponsePage(new TagsPage(getPage().getPageReference(),getTag().getId()));
							}
																
						}						
					};
					tbp.setOutputMarkupId(true);
					tbp.setWithEvent(true);
					tbp.setTagClassName(_tagClassName);
					
					// Markup ids are derived from the container id and the row index, so with a
					// container id of content1 the third row gets content1tbp2.
					tbp.setMarkupId(_wmcContent.getMarkupId() + "tbp" +item.getIndex()); 
					// Rows are recreated on each render, so the selection state comes from the
					// shared set rather than from the previous box.
					if (_selection.contains(item.getModelObject())){
						tbp.setSelected(true);
					}
					item.add(tbp);
				}
			};
			_lvTags.setOutputMarkupId(true);
			_wmcTagsBox.add(_lvTags);
			
			_wmcContent.add(_wmcTagsBox);
		}catch(Exception e){
			// Failures while building are reported through the session's message handler instead
			// of being thrown.
			DmsException dmsException = new DmsException(1000,"E","TagsBoxPanel","addTags",null,e);			
			StaticLocators.getMessageHandler().createMessage(dmsException, DmsWebSession.getSession());
		}
	}
	
	private void clearAll(){
		_selection=new HashSet<Tag>();
		taglist.clear();
	}
	
	public  List<Tag>  getTags() {
		return taglist;
	}

	public  void setTags(List<Tag>  tags) {
		// Also resets the selection, so tags that were selected before a reload start out
		// unselected.
		clearAll();
		taglist.addAll(tags);
	}
	
	public  void setTag(Tag tag) {
		clearAll();
		taglist.add(tag);
		
	}

	public HashSet<Tag> getSelection() {
		return _selection;
	}
	
	/**
	 * Only fills the set; the boxes show the change when the list view next renders.
	 */
	public void selectAll(){
		for (Tag tag : taglist){
			_selection.add(tag);
		}
	}
	
	public void clearSelection(){
		_selection = new HashSet<Tag>();
	}

	protected void onTagSelect(Tag tag,boolean selection,AjaxRequestTarget target){}

	protected void onTagDrop(Tag tag,AjaxRequestTarget target){}
	
	public void setTagClassName(String tagClassName) {
		_tagClassName = tagClassName;
		// drag() sets initiate and clone only while they are still unset, so set all three.
		if (_dragSource!=null)
			_dragSource.drag("." + _tagClassName).initiate("." + _tagClassName).clone("." + _tagClassName);
	}
	
	public void setTagsBoxClassName(String tagsBoxClassName) {
		_tagsBoxClassName = tagsBoxClassName;
		if (_dropTarget!=null)
			_dropTarget.dropCenter("." + _tagsBoxClassName);
	}
	
}
