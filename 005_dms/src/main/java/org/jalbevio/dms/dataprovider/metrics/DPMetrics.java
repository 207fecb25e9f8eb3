/*
 * Supplies label/value metric rows to a sortable Wicket table, and the MetricType given at
 * construction chooses their source. refresh() dispatches to one of three loaders. The first gives
 * document counts from the document and fragment stores, the second gives per-tag document counts
 * from relations, and the third gives significant terms from an OpenSearch aggregation. Each
 * loader clears and refills the shared lstValues; size() loads when the list is empty and
 * iterator() sorts by metric id before returning a page. For USER access, SQL subqueries limit
 * counts to documents related to the current user.
 */
package org.jalbevio.dms.dataprovider.metrics;

import de.dalretra.os.documents.OsDocuments;
import de.dalretra.os.fields.OsField;
import de.dalretra.os.fields.OsFieldType;
import de.dalretra.os.fields.OsFields;
import de.dalretra.os.rest.query.AggregationQuery;
import de.dalretra.os.rest.query.BooleanQuery;
import de.dalretra.os.rest.query.term.TermQuery;
import de.dalretra.os.rest.query.types.QueryType;
import de.dalretra.os.rest.search.OsSearch;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.wicket.Component;
import org.apache.wicket.extensions.markup.html.repeater.data.sort.SortOrder;
import org.apache.wicket.extensions.markup.html.repeater.util.SortableDataProvider;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.util.string.Strings;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.entity.Document.Document;
import org.jalbevio.dms.entity.Document.DocumentAggregationClass;
import org.jalbevio.dms.entity.Document.DocumentFilterClass;
import org.jalbevio.dms.entity.Document.DocumentStatusType;
import org.jalbevio.dms.entity.Fragments.FragmentFilterClass;
import org.jalbevio.dms.entity.Relation.RelationFilterClass;
import org.jalbevio.dms.entity.Relation.RelationStatusType;
import org.jalbevio.dms.entity.Relation.RelationType;
import org.jalbevio.dms.entity.Tags.Tag;
import org.jalbevio.dms.entity.user.Users.UsersAccessType;
import org.jalbevio.dms.web.helpers.ResourceText;

public class DPMetrics extends SortableDataProvider<Metric, String> {

	private static final String _className = "DPMetrics";
	private DmsWebSession _session = DmsWebSession.getSession();
	private static final long serialVersionUID = 1L;
	private List<Metric> lstValues = new LinkedList<Metric>();
	private String _defaultSortColumn = "id";
	private MetricType _metricType;
	private Component _parent;
	/**
	 * Empty unless the session has USER access, in which case it holds a SQL condition that limits
	 * documents to the current user.
	 */
	private String _userCondition = "";
	/**
	 * Extra SQL condition joined with _userCondition in refreshDocumentMetrics; an empty string
	 * means no condition.
	 */
	private String _linkedWhereCondition = "";

	public DPMetrics(MetricType metricType, Component parent) {
		_metricType = metricType;
		// Used as the component for resource text lookups of the metric labels.
		_parent = parent;
		if (_session.getUserAccessType() == UsersAccessType.USER) {
			
			// Matches documents linked to the current user through a DOCUMENT_TO_USER relation,
			// with the document in Idrelation1 and the user in Idrelation2.
			_userCondition = "dms_documents.ID IN (SELECT dms_relations.Idrelation1 FROM dms_relations WHERE RelationType="
					+ RelationType.DOCUMENT_TO_USER.getCode() + " AND Idrelation2="
					+ _session.getCurrentUserId() + ")";
		}
		setSort(_defaultSortColumn, SortOrder.ASCENDING);
	}

	@Override
	public Iterator<? extends Metric> iterator(long first, long count) {
		// Sorting always uses the id property, so rows keep the order of the ids the loaders
		// assign; only the direction follows the sort state.
		sortList(lstValues, _defaultSortColumn, getSort().isAscending());
		return lstValues.subList((int) first, (int) first + (int) count).iterator();
	}

	@Override
	public IModel<Metric> model(Metric model) {
		return Model.of(model);
	}

	@Override
	public long size() {
		// An empty result triggers a reload on every call.
		if (lstValues.size() == 0) {
			refresh();
		}
		return lstValues.size();
	}

	public void refresh() {
		// Each loader clears lstValues first, so refresh replaces the rows rather than appending
		// to them.
		switch (_metricType) {
		case document:
			refreshDocumentMetrics();
			break;
		case tags:
			refreshTagMetrics();
			break;
		case opensearch:
			refreshOpenSearchMetrics();
			break;
		default:
			break;
		}
	}

	private void sortList(List<Metric> lstEntities, String sortKey, boolean isAscending) {
		try {
			if (sortKey != null) {
				Collections.sort(lstEntities, new Comparator<Object>() {
					public int compare(Object c1, Object c2) {
						int result = 1;
						PropertyModel<Comparable<?>> model1 = new PropertyModel<Comparable<?>>(c1, sortKey);
						PropertyModel<Comparable<?>> model2 = new PropertyModel<Comparable<?>>(c2, sortKey);
						// Null values sort last when ascending and first when descending.
						if (model1.getObject() == null && model2.getObject() == null) {
							result = 0;
						} else if (model1.getObject() == null) {
							result = 1;
						} else if (model2.getObject() == null) {
							result = -1;
						} else {
							result = ((Comparable) model1.getObject()).compareTo(model2.getObject());
						}
						result = isAscending ? result : -result;
						return result;
					}
				});
			}

		} catch (Exception e) {
			DmsException dmsException = new DmsException(1000, "E", _className, "sortList",
					null, e);
			StaticLocators.getMessageHandler().createMessage(dmsException, _session);
		}

	}

	private void refreshDocumentMetrics() {
		try {

			lstValues.clear();
			List<Document> entities;
			DocumentFilterClass dfc = new DocumentFilterClass();
			// Active documents are those that are neither archived nor deleted.
			dfc.setObjectStatusType(DocumentStatusType.ARCHIVED, false);
			dfc.setObjectStatusType(DocumentStatusType.DELETED, false);
			// When both conditions are present they are joined with AND; otherwise whichever one
			// is non-empty is used, and with neither no linked where is set.
			if (!Strings.isEmpty(_userCondition) && !Strings.isEmpty(_linkedWhereCondition)) {
				dfc.setLinkedWhere(_linkedWhereCondition + " AND " + _userCondition);
			} else if (!Strings.isEmpty(_userCondition)) {
				dfc.setLinkedWhere(_userCondition);
			} else if (!Strings.isEmpty(_linkedWhereCondition)) {
				dfc.setLinkedWhere(_linkedWhereCondition);
			}
			DocumentAggregationClass fac = new DocumentAggregationClass();
			// The aggregation returns summed columns, and the first row's id and page fields are
			// read as the active document count and the total page count.
			fac.addSumObjectForSelect("id");
			fac.addSumObjectForSelect("numberofpages");
			entities = StaticLocators.getDocuments().getEntities(-1L, -1L, "", dfc, fac);
			if (entities.size() > 0) {
				// The ids fix the order under the id sort: 0 active, 1 deleted, 2 archived, 3
				// pages, 4 fragments, even though pages is added second. If no row comes back,
				// only the deleted, archived and fragment counts are added.
				lstValues.add(new Metric(0, ResourceText.getText("mtActiveDocuments", _parent), entities.get(0).getId()));
				lstValues.add(new Metric(3, ResourceText.getText("mtPages", _parent), entities.get(0).getNumberOfPages()));
			}

			// Archived is set to null before counting deleted documents; the linked where set
			// above still applies to both following counts.
			dfc.setObjectStatusType(DocumentStatusType.ARCHIVED, null);
			dfc.setObjectStatusType(DocumentStatusType.DELETED, true);
			lstValues.add(new Metric(1, ResourceText.getText("mtDeletedDocuments", _parent),
					(int) StaticLocators.getDocuments().getNumberOfEntities(dfc)));
			dfc.setObjectStatusType(DocumentStatusType.ARCHIVED, true);
			dfc.setObjectStatusType(DocumentStatusType.DELETED, false);
			lstValues.add(new Metric(2, ResourceText.getText("mtArchivedDocuments", _parent),
					(int) StaticLocators.getDocuments().getNumberOfEntities(dfc)));

			FragmentFilterClass ffc = new FragmentFilterClass();
			// Fragments use their own filter, so the user restriction is rebuilt against
			// dms_fragments.iddocument.
			if (_session.getUserAccessType() == UsersAccessType.USER) {
				ffc.setLinkedWhere(
						" dms_fragments.iddocument IN (SELECT dms_relations.Idrelation1 FROM dms_relations WHERE RelationType="
								+ RelationType.DOCUMENT_TO_USER.getCode() + " AND Idrelation2="
								+ _session.getCurrentUserId() + ")");
			}
			lstValues.add(new Metric(4, ResourceText.getText("mtFragments", _parent),
					(int) StaticLocators.getFragments().getNumberOfEntities(ffc)));

		} catch (Exception e) {
			DmsException dmsException = new DmsException(1000, "E", _className,
					"refreshDocumentMetrics", null, e);
			StaticLocators.getMessageHandler().createMessage(dmsException, _session);
		}
	}

	private void refreshTagMetrics() {
		try {

			lstValues.clear();
			List<Tag> entities;
			RelationFilterClass rfc = new RelationFilterClass();
			// The filter is built once and only Idrelation1 changes per tag, so each count covers
			// active TAG_TO_DOCUMENT relations with tenant -1 for that tag.
			rfc.setRelationType(RelationType.TAG_TO_DOCUMENT);
			rfc.setIdTenant(-1);
			rfc.setRelationStatus(RelationStatusType.ACTIVE);
			entities = StaticLocators.getTags().getEntities(-1L, -1L, "", null);
			// Sequential ids keep the tags in the order the tag store returned them when sorted
			// ascending.
			int id = 0;
			for (Tag entity : entities) {
				rfc.setIdrelation1(entity.getId());
				lstValues.add(new Metric(id++, entity.getTagName(),
						(int) StaticLocators.getRelations().getNumberOfEntities(rfc)));
			}

		} catch (Exception e) {
			DmsException dmsException = new DmsException(1000, "E", _className,
					"refreshTagMetrics", null, e);
			StaticLocators.getMessageHandler().createMessage(dmsException, _session);
		}

	}

	private void refreshOpenSearchMetrics() {
		try {
			lstValues.clear();
			OsFields bucketFields;
			// The two must clauses limit the aggregation to documents that are neither archived
			// nor deleted.
			BooleanQuery bq = new BooleanQuery();
			TermQuery tmA = new TermQuery();
			tmA.setField("9_archive");
			tmA.setValue("false");
			bq.addMust(tmA);
			TermQuery tmD = new TermQuery();
			tmD.setField("10_deleted");
			tmD.setValue("false");
			bq.addMust(tmD);

			AggregationQuery aquery = new AggregationQuery();
			aquery.setField("4_doccontent");
			aquery.setDistinctName("usage");
			// A significant_text aggregation over document content that returns at most five
			// terms.
			aquery.setQueryType(QueryType.significant_text);
			aquery.setSize(5);

			OsSearch search = new OsSearch();
			search.setQuery(bq);
			search.setAggregation(aquery);
			// Size 0 requests no hits, so only the aggregation buckets come back.
			search.setSize(0);
			bucketFields = new OsFields();
			// These field definitions are used to read each returned bucket.
			bucketFields.add(new OsField().setName("key").setType(OsFieldType.TEXT));
			bucketFields.add(new OsField().setName("doc_count").setType(OsFieldType.INTEGER));
			bucketFields.add(new OsField().setName("score").setType(OsFieldType.DOUBLE));
			bucketFields.add(new OsField().setName("bg_count").setType(OsFieldType.INTEGER));

			OsDocuments osDocuments = new OsDocuments(StaticLocators.getOSConnection(), StaticLocators.getOsIndex(),
					bucketFields);
			osDocuments.refresh(search);
			for (int i = 0; i < osDocuments.size(); i++) {
				// Each bucket becomes a metric labelled by its term, with bg_count as the value
				// and ids in bucket order; a bg_count that does not parse as an integer throws and
				// is caught below.
				lstValues.add(new Metric(i, osDocuments.get(i).getFieldValue("key").toString(),
						Integer.valueOf(osDocuments.get(i).getFieldValue("bg_count").toString())));
			}

		} catch (Exception e) {
			DmsException dmsException = new DmsException(1000, "E", _className,
					"refreshOpenSearchMetrics", null, e);
			StaticLocators.getMessageHandler().createMessage(dmsException, _session);

		}

	}

}
