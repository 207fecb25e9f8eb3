/*
 * Lists, ten per page, the documents whose ids are given as a comma-separated string, each as a
 * preview-image tile. The constructor turns the ids into an "id in (...)" condition on the
 * DPDocuments filter. A DataView then creates one FragmentDocumentPanel per row. The inner panel
 * uses the outer panel's context path and session date format to build the image URL and tooltip.
 */
package org.jalbevio.dms.web.fragments;

import java.text.SimpleDateFormat;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.markup.repeater.Item;
import org.apache.wicket.markup.repeater.data.DataView;
import org.apache.wicket.model.IModel;
import org.apache.wicket.request.cycle.RequestCycle;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.dataprovider.DPDocuments;
import org.jalbevio.dms.entity.Document.Document;
import org.jalbevio.dms.entity.Document.DocumentFilterClass;
import org.jalbevio.dms.processQueue.tasks.ProcessHelpers;
import org.jalbevio.dms.resource.DmsCrypt;
import org.jalbevio.dms.web.helpers.ResourceText;

public class FragmentDocuments extends Panel
{
	private static final long serialVersionUID = 1L;
	private DPDocuments _dpDocuments = new DPDocuments();
	private DataView<Document> _dvDocuments;
	/**
	 * Read from the current request while the panel is being built, so the panel can only be
	 * created inside an active request cycle.
	 */
	private final String contextPath = RequestCycle.get().getRequest().getContextPath();
	private DmsWebSession _session = DmsWebSession.getSession();
	/**
	 * Date pattern from the session's locale settings, used for the creation date in each tile's
	 * tooltip.
	 */
	private SimpleDateFormat _sdf = new SimpleDateFormat(_session.getLocaleParams().getDateFormat());

	public FragmentDocuments(String id, int fragmentId, String documentIDs)
	{
		super(id);

		DocumentFilterClass dfc = new DocumentFilterClass();
		// only digits, commas and whitespace may reach the SQL condition
		String safeIDs = documentIDs == null ? null : documentIDs.replaceAll("[^0-9,\\s]", "");
		if (safeIDs != null && !safeIDs.matches("(?s).*[0-9].*"))
		{
			safeIDs = null;
		}
		// For example, "12, 15;x" becomes "12, 15". A null list, or one with no digits, is
		// concatenated as "id in (null)".
		dfc.setLinkedWhere(" id in (" + safeIDs + ")");
		_dpDocuments.setFilterState(dfc);

		// Shows at most 10 documents per page.
		_dvDocuments = new DataView<Document>("documents", _dpDocuments, 10L)
		{
			private static final long serialVersionUID = 1L;

			@Override
			protected void populateItem(Item<Document> item)
			{
				FragmentDocumentPanel fdp = new FragmentDocumentPanel("document", item.getModel(),
																															item.getIndex())
				{
					private static final long serialVersionUID = 1L;
				};
				fdp.setOutputMarkupId(true);
				item.setOutputMarkupId(true);
				item.add(fdp);

			}

			@Override
			protected void onAfterRender()
			{
				super.onAfterRender();
			}

			@Override
			protected void onBeforeRender()
			{
				super.onBeforeRender();
			}
		};
		_dvDocuments.setOutputMarkupId(true);
		add(_dvDocuments);
	}

	/**
	 * Non-static so it can use the outer panel's contextPath and _sdf.
	 */
	public class FragmentDocumentPanel extends Panel
	{
		private static final long serialVersionUID = 1L;
		private WebMarkupContainer wmcDvImage;
		private final Document document;

		public FragmentDocumentPanel(String id, IModel<Document> model, int index)
		{
			super(id);
			document = model.getObject();

			setOutputMarkupId(true);

			wmcDvImage = new WebMarkupContainer("dvimage");
			wmcDvImage.setOutputMarkupId(true);

			// The tile background is the PNG served under contextPath + "/png/" + the encoded
			// token: with context "/dms" the style becomes background-image:
			// url('/dms/png/<token>').
			String encodedResource = DmsCrypt.getEncodedResource(DmsWebSession.getSession(), document);
			wmcDvImage.add(AttributeModifier.replace("style",
																				"background-image: url('" + contextPath + "/png/"
																						+ encodedResource + "')"));

			// Double-clicking a tile calls the client-side dslpDblClick with the event and the
			// document id.
			wmcDvImage.add(AttributeModifier.append("ondblclick",
																							"dslpDblClick(event,'" + document.getId()
																									+ "');"));

			// Tooltip from the document title, creator and formatted creation date. If any step
			// throws, for example when SimpleDateFormat.format gets a null date, the tile is still
			// added without a title.
			try
			{
				String docName = ProcessHelpers.getDocumentTitle(document);
				String altTitle = ResourceText.getText("imgTitle", this, docName, document.getErstelltVon(),
																								_sdf.format(document.getErstelltAm()));
				wmcDvImage.add(AttributeModifier.append("title", altTitle));
			}
			catch (Exception ex)
			{}

			add(wmcDvImage);
		}
	}
}
