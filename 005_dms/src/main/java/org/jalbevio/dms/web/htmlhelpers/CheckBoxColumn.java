/*
 * Renders a table column whose cells each hold one checkbox bound to a model supplied by a
 * subclass through newCheckBoxModel. populateItem first decides whether the row may be edited. For
 * import servers it reads the changeable flag of their "processname" variable, and for users it
 * reads the user's own flag. It then wraps the checkbox in an inner panel. Every click posts the
 * checkbox value by Ajax and re-renders the checkbox.
 */
package org.jalbevio.dms.web.htmlhelpers;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.form.AjaxFormComponentUpdatingBehavior;
import org.apache.wicket.extensions.markup.html.repeater.data.grid.ICellPopulator;
import org.apache.wicket.extensions.markup.html.repeater.data.table.AbstractColumn;
import org.apache.wicket.markup.html.form.CheckBox;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.markup.repeater.Item;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.jalbevio.dms.entity.Variables.Impl.ImportServerImpl;
import org.jalbevio.dms.entity.Variables.Variable;
import org.jalbevio.dms.entity.user.Users.User;

public abstract class CheckBoxColumn<T> extends AbstractColumn<T, T>
{   
	private static final long   serialVersionUID = 1L;

    public CheckBoxColumn(IModel<String> displayModel){
        super(displayModel);
    }

    @Override
    public void populateItem(
            Item<ICellPopulator<T>> cellItem, 
           String componentId, 
            IModel<T> rowModel){
    	 // Rows of any other type, or rows whose flag is missing or null, stay editable.
    	 boolean active = true;
    	 // The instanceof checks are false for a null row object, so a null row falls through and
    	 // keeps the default.
    	 if (rowModel.getObject() instanceof ImportServerImpl) {
    		 ImportServerImpl serverImpl = (ImportServerImpl)rowModel.getObject();
    	
    		 if (serverImpl != null) {
    			 Variable variable = serverImpl.getVariableByKey("processname");
	    		 if (variable != null && variable.isChangeable() != null) {
		    			active = variable.isChangeable();
	    		 }
    		 }
    	 }
    	
    	 else if (rowModel.getObject() instanceof User) {
    		 User user = (User)rowModel.getObject();
    		 
    		 if (user != null && user.isChangeable() != null) {
    			 active = user.isChangeable();
    		 }
    	 }
    	
        cellItem
            .add(new CheckPanel(componentId,
                    newCheckBoxModel(rowModel), active));
        // Tags every cell with the CSS class "checkboxcolumn", whatever the row type.
        cellItem.add(new AttributeModifier("class", new Model("checkboxcolumn")));


    }

    /**
     * Subclasses decide what checking and unchecking a row does. For example, they may add the row
     * to a selection set or remove it.
     */
    protected abstract IModel<Boolean> newCheckBoxModel(IModel<T> rowModel);
    
    protected CheckBox newCheckBox(String id, IModel<Boolean> checkModel){
    	// The id argument is not used. The checkbox is always created as "check", which must match
    	// the inner panel's markup.
    	return  new CheckBox("check",checkModel);
    }

    private class CheckPanel extends Panel
    {
    	private static final long  serialVersionUID = 1L;

        public CheckPanel(String id, IModel<Boolean> checkModel, boolean active)
        {
            super(id);

            final CheckBox cb = newCheckBox(id, checkModel);
            cb.setOutputMarkupId(true);
            
            // The Ajax behaviour writes the posted value into the checkbox model on each click,
            // before onUpdate re-renders the checkbox.
            cb.add(new AjaxFormComponentUpdatingBehavior("onclick")
            {
            	private static final long serialVersionUID = -1L;

                @Override
                protected void onUpdate(AjaxRequestTarget target) {
                  target.add(cb);
                }
            });

            // A row marked unchangeable shows a disabled checkbox, so its model is never updated
            // from that cell.
            cb.setEnabled(active);
            add(cb);
        }
    }

}
