/*
 * Renders a table column whose cells each hold a link labelled from the row object. Clicking the
 * link hands the cell item, component id and row model to the subclass's onClick. The constructors
 * differ in which property column arguments they pass on. Only the four-argument form also sets
 * popup settings. Every link shares those settings. LinkPanel picks the label text by testing the
 * row object against a fixed list of entity types in order.
 */
package org.jalbevio.dms.web.htmlhelpers;

import org.apache.wicket.extensions.markup.html.repeater.data.table.PropertyColumn;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.link.Link;
import org.apache.wicket.markup.html.link.PopupSettings;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.markup.repeater.Item;
import org.apache.wicket.model.IModel;
import org.jalbevio.dms.entity.Document.Document;
import org.jalbevio.dms.entity.Tags.Tag;
import org.jalbevio.dms.entity.Variables.Impl.ApiModuleImpl;
import org.jalbevio.dms.entity.Variables.Impl.FTPServerImpl;
import org.jalbevio.dms.entity.Variables.Impl.FolderServerImpl;
import org.jalbevio.dms.entity.Variables.Impl.ImportServerImpl;
import org.jalbevio.dms.entity.Variables.Impl.SFTPServerImpl;
import org.jalbevio.dms.entity.Variables.Impl.SmtpServerImpl;
import org.jalbevio.dms.entity.Variables.Variable;
import org.jalbevio.dms.entity.user.Usergroups.UserGroup;
import org.jalbevio.dms.entity.user.Users.User;

public abstract class LinkColumn extends PropertyColumn	{
	private static final long serialVersionUID = 1L;
	/**
	 * Set only by the four-argument constructor and null otherwise. Every link in the column gets
	 * this value.
	 */
	PopupSettings popupSettings;
	IModel labelModel;
	
	/**
	 * Delegates to the sort-aware constructor first, then stores the popup settings.
	 */
	public LinkColumn(IModel displayModel, String sortProperty, String propertyExpression ,PopupSettings popupSettings)	{
		this(displayModel, sortProperty, propertyExpression);
		this.popupSettings = popupSettings;
	}
	
	/**
	 * Passes a null property expression to the parent and keeps the label model.
	 */
	public LinkColumn(IModel displayModel, IModel labelModel )	{
		   super(displayModel, null);
		   
		    this.labelModel = labelModel;
	}
	
	public LinkColumn(IModel displayModel, String sortProperty, String propertyExpression )	{
	    super(displayModel, sortProperty, propertyExpression);
	}
	
	public LinkColumn(IModel displayModel, String propertyExpressions)	{
		super(displayModel, propertyExpressions);
	}
	
	@Override
    public void populateItem(Item item, String componentId, IModel model) {
        // Each cell gets a fresh LinkPanel, which captures this cell's item, id and row model for
        // the click callback.
        item.add(new LinkPanel(item, componentId, model));
    }

    /**
     * Receives the same item, component id and model that built the cell, so a subclass can tell
     * which row was clicked.
     */
    public abstract void onClick(Item item, String componentId, IModel model);

    public class LinkPanel extends Panel {
       
        public LinkPanel(final Item item,final String componentId, final IModel model) {
            super(componentId);
            
            // The anonymous link calls the outer column's onClick, not its own, so the subclass's
            // handler runs.
            Link link = new Link("link") {
                public void onClick() {
                    LinkColumn.this.onClick(item, componentId, model);
                }
            };
            link.setPopupSettings(popupSettings);
            
            add(link);
            // The row object is read once, when the panel is built. The label text is therefore a
            // snapshot, not a live model.
            Object modelObject = model.getObject();
            
            // The branches are tested top to bottom and the first matching type wins. An object
            // matching none of the types gets no "label" child at all.
            if (modelObject instanceof Document) {
            	Document document = (Document)modelObject;
            	
            	link.add(new Label("label",document.getFileName()));
            }
            
            else if (modelObject instanceof Tag) {
            	Tag tag = (Tag)modelObject;
            	
            	link.add(new Label("label",tag.getTagName()));
            }
            
            else if (modelObject instanceof User) {
            	User user = (User)modelObject;
            	
            	link.add(new Label("label",user.getBenutzerName()));
            }
            
            else if (modelObject instanceof UserGroup) {
            	UserGroup userGroup = (UserGroup)modelObject;
            	
            	link.add(new Label("label",userGroup.getName()));
            }
            
            
            else if (modelObject instanceof Variable) {
            	Variable variable = (Variable)modelObject;
            	
            	link.add(new Label("label",variable.getVariableName()));
            }
            
            else if (modelObject instanceof FTPServerImpl) {
            	FTPServerImpl ftpServer = (FTPServerImpl)modelObject;
            	
            	link.add(new Label("label",ftpServer.getServerName()));
            }
            
            else if (modelObject instanceof SmtpServerImpl) {
            	SmtpServerImpl smtpServer = (SmtpServerImpl)modelObject;
            	
            	link.add(new Label("label",smtpServer.getServerName()));
            }
            
            else if (modelObject instanceof SFTPServerImpl) {
            	SFTPServerImpl sftpServer = (SFTPServerImpl)modelObject;
            	
            	link.add(new Label("label",sftpServer.getServerName()));
            }
            
            else if (modelObject instanceof ImportServerImpl) {
            	ImportServerImpl importServer = (ImportServerImpl)modelObject;
            	
            	link.add(new Label("label",importServer.getProcessName()));
            }
            
            else if (modelObject instanceof FolderServerImpl) {
            	FolderServerImpl folderServer = (FolderServerImpl)modelObject;
            	
            	link.add(new Label("label",folderServer.getServerName()));
            }
            
             else if (modelObject instanceof ApiModuleImpl) {
            	ApiModuleImpl apiModule = (ApiModuleImpl)modelObject;
            	
            	link.add(new Label("label",apiModule.getServerName()));
            }
           
             else if (modelObject instanceof Document) {
             	Document document = (Document)modelObject;
             	
             	link.add(new Label("label",document.getId()));
             }
            
           
            
            
            
            
        }
    }
}
