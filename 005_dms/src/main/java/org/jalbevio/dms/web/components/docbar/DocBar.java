/*
 * Shows a strip of document thumbnails picked out by a raw list of document IDs. Before each
 * render, refreshDocView turns that list into the filter of the one data provider. The DataView
 * then reads up to 10 documents from that provider and builds a DocumentPanel for each. The
 * DataView's own onBeforeRender shows or hides the no-data label according to the provider's size.
 * Each DocumentPanel sets the thumbnail's background image, its tooltip and its double-click
 * handler.
 */
package org.jalbevio.dms.web.components.docbar;

import java.text.SimpleDateFormat;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.markup.repeater.Item;
import org.apache.wicket.markup.repeater.data.DataView;
import org.apache.wicket.model.IModel;
import org.apache.wicket.request.cycle.RequestCycle;
import org.apache.wicket.util.string.Strings;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.dataprovider.DPDocuments;
import org.jalbevio.dms.entity.Document.Document;
import org.jalbevio.dms.entity.Document.DocumentFilterClass;
import org.jalbevio.dms.processQueue.tasks.ProcessHelpers;
import org.jalbevio.dms.resource.DmsCrypt;
import org.jalbevio.dms.web.helpers.ResourceText;

/**
 * Class for a Document bar with thumbnails
 * 
 */
public class DocBar extends Panel {
	
	private static final long	serialVersionUID	= 1L;

	private final String							className			= "DocBar";
	/**
	 * Read once at construction from the current request and used as the prefix of every thumbnail
	 * URL.
	 */
	private final String							contextPath		= RequestCycle.get()
																							.getRequest().getContextPath();
	private DmsWebSession																				_session			= DmsWebSession.getSession();
	/**
	 * The pattern comes from the session's locale parameters at construction. It formats the
	 * creation date in the tooltips.
	 */
	private SimpleDateFormat																		_sdf					= new SimpleDateFormat(_session
																																											.getLocaleParams()
																																											.getDateFormat());
	private WebMarkupContainer				_wmcNoData;
	/**
	 * The DataView and checkNodata share this provider, so both see the result set of whatever
	 * filter refreshDocView last set.
	 */
	private DPDocuments							_dpDocuments	= new DPDocuments();
	private DataView<Document> 			_dvDocuments;

	/**
	 * Placed verbatim between the parentheses of "id in (...)". A null or blank value means no
	 * documents are shown.
	 */
	private String documentIDs;
	private Label _lblNoData;

	@Override
	protected void onBeforeRender() {
		// Runs before the super call, so the filter is current before the child DataView is
		// prepared for rendering.
		refreshDocView();
		super.onBeforeRender();
	};
	
	/**
	 * Takes effect only at the next render, because the filter is rebuilt only in onBeforeRender.
	 */
	public void setDocumentIDs(String documentIDs) {
		this.documentIDs = documentIDs;
	}
	
	/**
	 * Constructor.
	 * 
	 * @param id
	 */
	public DocBar(final String id,String documentIDs) {
		super(id);
		this.documentIDs = documentIDs;
		// Shows at most 10 documents per page.
		_dvDocuments = new DataView<Document>("documents", _dpDocuments, 10L) {
			/**
			 * Field serialVersionUID
			 */
			private static final long	serialVersionUID	= 1L;

			protected void populateItem(final Item<Document> item) {
				DocumentPanel fdp = new DocumentPanel("document", item.getModel(), item.getIndex());
				fdp.setOutputMarkupId(true);
				item.setOutputMarkupId(true);
				item.add(fdp);
			}

			@Override
			protected void onBeforeRender() {
				// With a null target this only sets the label's visibility for the current render,
				// with no Ajax repaint.
				checkNodata(null);
				super.onBeforeRender();
			}
		};
		_dvDocuments.setOutputMarkupId(true);
		add(_dvDocuments);
		addNoData();
	}
	
	private void refreshDocView()
	{
		try 
		{
			if (!Strings.isEmpty(documentIDs))
			{
				DocumentFilterClass dfc = new DocumentFilterClass();
				// For example, "3,7" gives the clause " id in (3,7)".
				dfc.setLinkedWhere(new StringBuilder(" id in (").append(documentIDs).append(")").toString());
				_dpDocuments.setFilterState(dfc);
		}
			else 
			{
				DocumentFilterClass dfc = new DocumentFilterClass();
				// The condition is always false, so the provider returns no rows and checkNodata
				// then shows the no-data label.
				dfc.setLinkedWhere(" 1=0 ");				
			_dpDocuments.setFilterState(dfc);
			}

		} catch (Exception e) 
		{
			// On failure the error is reported as message 1000 through the session's message
			// handler, and the provider keeps its previous filter.
			DmsException dmsInfo = new DmsException(1000, "E", className, "refreshDocView", null, e);
			StaticLocators.getMessageHandler().createMessage(dmsInfo, _session);
		}

	}

	private void addNoData()
	{
		_wmcNoData = new WebMarkupContainer("nodata");
		// The markup id lets checkNodata repaint this container through Ajax when it is given a
		// target.
		_wmcNoData.setOutputMarkupId(true);
		add(_wmcNoData);
		{
			String temp = ResourceText.getText("lblNoData", this);
			_lblNoData = new Label("lblnodata", temp);
			// Stays hidden until checkNodata finds an empty result.
			_lblNoData.setVisible(false);
			// The resource text is rendered unescaped, so any markup in it is output as HTML.
			_lblNoData.setEscapeModelStrings(false);
			_lblNoData.setOutputMarkupId(true);
			_wmcNoData.add(_lblNoData);
		}
	}
	
	private void checkNodata(AjaxRequestTarget target)
	{
		long numberOfDocuments = _dpDocuments.size();
		if (numberOfDocuments == 0) 
		{
			_lblNoData.setVisible(true);
		} else 
		{
			_lblNoData.setVisible(false);
		}
		if (target != null) {
			target.add(_wmcNoData); // update Nodata
		}
	}
	
	/**
	 * This represents an panel for one document.
	 */
	public class DocumentPanel extends Panel {
		/**
		 * Field serialVersionUID
		 */
		private static final long				serialVersionUID	= 1L;

		private WebMarkupContainer			wmcDvImage;
		private final Document					document;
		

		/**
		 * This constructor creates a panel for one document.
		 * 
		 * @param id
		 * @param model
		 * @param index
		 */
		public DocumentPanel(String id, final IModel<Document> model, final int index) {
			super(id);
			// The document is read from the model once, so the panel does not follow later changes
			// to the model.
			document = model.getObject();
			setOutputMarkupId(true);

			wmcDvImage = new WebMarkupContainer("docimage");
			wmcDvImage.setOutputMarkupId(true);

			// Assign ressource image
			String encodedResource = DmsCrypt.getEncodedResource(DmsWebSession.getSession(), document);
			// For example, a context path of "/dms" gives the style "background-image:
			// url('/dms/png/<encoded>')".
			wmcDvImage.add(AttributeModifier.replace("style", new StringBuilder("background-image: url('").append(contextPath).append("/png/").append(
					encodedResource).append("')").toString()));
			// ToolTip for IMG
			try 
			{
				String docName=ProcessHelpers.getDocumentTitle(document);
				// Fills the "imgTitle" resource with the document title, the creator and the
				// formatted creation date. Any exception, such as a null date in format, is caught
				// below and leaves the title attribute unset.
				String altTitle = ResourceText.getText("imgTitle", this, docName, document.getErstelltVon(), _sdf.format(document.getErstelltAm()));
				wmcDvImage.add(AttributeModifier.append("title", altTitle));
			} catch (Exception e) {
				// no tooltip if the title cannot be built
			}

			// A double-click calls the client-side function dslpDblClick with the event and the
			// document id as a quoted string.
			wmcDvImage.add(AttributeModifier.append("ondblclick", new StringBuilder("dslpDblClick(event,'").append(document.getId()).append("');").toString()));

			add(wmcDvImage);
		}

	}
}
