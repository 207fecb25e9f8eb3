/*
 * Provides a Wicket panel for searching documents by a single-field text input, a from/to date
 * range and tags, with a checkbox that switches between combined (live) search and
 * search-on-button. Every widget writes into one shared DocumentOSFilterClass; each change
 * rebuilds the where fragment for its own kind of filter. In combined mode a change also narrows
 * the other widgets (offered tags, date bounds) and reruns the search at once. Results are kept as
 * a map from document id to found page ids, which getCondition, getSearchHelper and hasResults
 * read. Several steps overwrite the filter's linked where clause, so the order of the refresh and
 * build calls matters, and outcomes reach the enclosing page only through the overridable On…
 * hooks.
 */
package org.jalbevio.dms.web.components.search.searchbox;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.form.AjaxFormComponentUpdatingBehavior;
import org.apache.wicket.ajax.markup.html.AjaxLink;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.html.form.CheckBox;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.PropertyModel;
import org.jalbevio.dms.DmsException;
import org.jalbevio.dms.DmsWebSession;
import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.Types.SearchStatusType;
import org.jalbevio.dms.components.datepicker.DatePicker;
import org.jalbevio.dms.components.select2.ISelectData;
import org.jalbevio.dms.components.tagselector.TagSelector;
import org.jalbevio.dms.dataprovider.os.DPSearchDocumentsIds;
import org.jalbevio.dms.entity.Document.Document;
import org.jalbevio.dms.entity.Document.DocumentOSFilterClass;
import org.jalbevio.dms.entity.Relation.Relation;
import org.jalbevio.dms.entity.Relation.RelationException;
import org.jalbevio.dms.entity.Relation.RelationFilterClass;
import org.jalbevio.dms.entity.Relation.RelationType;
import org.jalbevio.dms.entity.Tags.TagFilterClass;
import org.jalbevio.dms.entity.user.Users.UsersAccessType;
import org.jalbevio.dms.helpers.SearchConditionBuilder;
import org.jalbevio.dms.helpers.SearchConditionBuilderType;
import org.jalbevio.dms.helpers.SearchHelper;
import org.jalbevio.dms.session.ILocale;
import org.jalbevio.dms.session.parameters.SessionParameterTypes;
import org.jalbevio.dms.session.parameters.UserSessionParameters;
import org.jalbevio.dms.web.components.search.singelfield.SingleFieldSearchInput;

public class SearchboxPanel extends Panel {

	private static final long serialVersionUID = 1L;

	private static final String _className = "SearchboxPanel";

	/**
	 * Built from the session locale's date format; used only to turn the earliest and latest
	 * document dates into the picker bound strings.
	 */
	private SimpleDateFormat _sdf;

	private SingleFieldSearchInput _sfsi;
	private DatePicker _documentdateFrom;
	private DatePicker _documentdateTo;
	private AjaxLink<String> _btnSearch;
	private AjaxLink<String> _btnClear;
	private Form<?> _searchform;
	private TagSelector _tagSelector;
	private org.apache.wicket.markup.html.form.CheckBox _combinedsearch;

	/**
	 * The one filter object shared by all widgets and queries; single-field, date and tag where
	 * fragments, status flags and date bounds all live here.
	 */
	private DocumentOSFilterClass _dsfc;

	private DPSearchDocumentsIds _dpSPId = new DPSearchDocumentsIds();

	private DmsWebSession _session = DmsWebSession.getSession();

	/**
	 * Per-user session parameters; their combined-query flag decides whether widget changes search
	 * immediately or wait for the search button.
	 */
	private UserSessionParameters _thisParameters;

	/**
	 * Current results: key is a document id as a string, value is the list of page ids found in
	 * that document; cleared and refilled on every search.
	 */
	private final HashMap<String, LinkedList<String>> _hmDocumentPageIds;

	public SearchboxPanel(String id) {
		this(id, null);
	}

	/**
	 * With a null filter a fresh one is created. When the given filter already carries a linked
	 * where clause, the tag list and date bounds are narrowed and the search is run at once, so
	 * the panel opens with results; otherwise only the widgets are prepared.
	 */
	public SearchboxPanel(String id, DocumentOSFilterClass dsfc) {
		super(id);
		_hmDocumentPageIds = new HashMap<String, LinkedList<String>>();
		if (dsfc == null) {
			_dsfc = new DocumentOSFilterClass();
		} else {
			_dsfc = dsfc;
		}
		// Must run before the widgets are built, because the button, single-field input and
		// checkbox read the combined-query flag while being created.
		initParameters();
		_searchform = new Form<>("searchform");
		_searchform.setOutputMarkupId(true);
		add(_searchform);
		addSingleFieldSearch();
		addDatePickers();
		addTagSelector();
		addCheckBoxen();
		addButtons();
		if (_dsfc.getLinkedWhere() != null) {
			// A null target is passed because the panel is still being built and nothing is
			// rendered yet; the refreshes only change component state.
			refreshTagList(null);
			refreshMinMaxDates(null);
			buildSearchResults();
		} else {
			refreshMinMaxDates(null);
			refreshTagList(null);
		}

	}

	/**
	 * Returns null for a null id or an id without results. Otherwise the id is parsed as an
	 * integer, so a non-numeric key would throw NumberFormatException; for key "42" the helper
	 * gets document 42, the current search string and that document's page list.
	 */
	public SearchHelper getSearchHelper(String documentId) {
		if (documentId == null)
			return null;
		if (_hmDocumentPageIds.get(documentId) == null)
			return null;
		SearchHelper sh = new SearchHelper();
		sh.setIdDocument(Integer.valueOf(documentId));
		sh.setSearchString(_dsfc.getSearchString());
		sh.setFoundPages(_hmDocumentPageIds.get(documentId));
		return sh;
	}

	public HashMap<String, LinkedList<String>> getDocumentPageIds() {
		return _hmDocumentPageIds;
	}

	/**
	 * Joins the result document ids with commas, e.g. keys "12" and "7" give "12,7" or "7,12",
	 * since HashMap order is not defined; returns null when there are no results or the join
	 * fails.
	 */
	public String getCondition() {
		if (_hmDocumentPageIds.size() == 0)
			return null;
		try {
			String[] strArr = _hmDocumentPageIds.keySet().toArray(new String[_hmDocumentPageIds.size()]);
			return String.join(",", strArr);
		} catch (Exception e) {
			DmsException dmsException = new DmsException(1000, "E", _className, "getCondition", null, e);
			StaticLocators.getMessageHandler().createMessage(dmsException, _session);
		}
		return null;
	}

	private void buildSearchResults() {
		// Size is reset to zero before the query; the map is cleared first so a null answer from
		// the data provider leaves an empty result rather than the previous one.
		_dsfc.setSize(0);
		_hmDocumentPageIds.clear();
		HashMap<String, LinkedList<String>> docIds = _dpSPId.getDocumentIds(_dsfc, true, true);
		if (docIds != null)
			_hmDocumentPageIds.putAll(docIds);
	}

	private void addButtons() {
		_btnSearch = new AjaxLink<String>("search") {
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				// Removes focus from the clicked link in the browser after the Ajax call.
				target.appendJavaScript(new StringBuilder("$('#").append(getMarkupId()).append("').blur();").toString());
				buildSearchResults();
				// An empty result goes to OnSearchNoData instead of OnButtonSearch, so the page
				// can tell the user nothing matched.
				if (_hmDocumentPageIds.isEmpty()) {
					OnSearchNoData(target);
				} else {
					OnButtonSearch(target);
				}
			}
		};
		_btnSearch.setOutputMarkupId(true);
		// In combined mode every widget change already runs the search, so the button is only
		// enabled when combined mode is off.
		_btnSearch.setEnabled(!(_thisParameters.isCombiendQuery()));
		_searchform.add(_btnSearch);
		_btnClear = new AjaxLink<String>("clear") {
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				target.appendJavaScript(new StringBuilder("$('#").append(getMarkupId()).append("').blur();").toString());
				// Filter, widgets and results are reset before the hook runs, so the page sees the
				// cleared state.
				clearAll(target);
				OnButtonClear(target);
			}
		};
		_btnClear.setOutputMarkupId(true);
		_searchform.add(_btnClear);
	}

	private void addSingleFieldSearch() {
		_sfsi = new SingleFieldSearchInput("singelfieldsearch", _dsfc) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void OnSelectionFilterClick(AjaxRequestTarget target) {
				// Stores the linked where clause present on the shared filter at this moment as
				// the single-field fragment and marks that fragment as set.
				_dsfc.setSingelFieldSearchWhere(_dsfc.getLinkedWhere());
				_dsfc.setSearchStatusType(SearchStatusType.SINGLEFIELD_SET, true);
				if (_thisParameters.isCombiendQuery()) {
					refreshTagList(target);
					refreshMinMaxDates(target);
					buildSearchResults();
					if (_hmDocumentPageIds.isEmpty()) {
						OnSearchNoData(target);
					} else {
						OnQueryChanged(target);
					}
				}
			}

			@Override
			protected void OnEnterFilterClick(AjaxRequestTarget target) {
				_dsfc.setSingelFieldSearchWhere(_dsfc.getLinkedWhere());
				_dsfc.setSearchStatusType(SearchStatusType.SINGLEFIELD_SET, true);
				if (_thisParameters.isCombiendQuery()) {
					refreshTagList(target);
					refreshMinMaxDates(target);
					buildSearchResults();
					if (_hmDocumentPageIds.isEmpty()) {
						OnSearchNoData(target);
					} else {
						OnQueryChanged(target);
					}
				}
			}

			@Override
			protected void OnClearFilterClick(AjaxRequestTarget target) {
				// Both the linked and the single-field fragments are dropped; unlike the other
				// handlers, OnQueryChanged is called in both modes, and in combined mode with the
				// results just rebuilt.
				_dsfc.setLinkedWhere(null);
				_dsfc.setSingelFieldSearchWhere(null);
				_dsfc.setSearchStatusType(SearchStatusType.SINGLEFIELD_SET, false);
				if (_thisParameters.isCombiendQuery()) {
					refreshTagList(target);
					refreshMinMaxDates(target);
					buildSearchResults();
				}
				OnQueryChanged(target);
			}
		};
		_sfsi.setOutputMarkupId(true);
		// Autocomplete follows the combined-query flag, matching what the checkbox handler sets
		// later.
		_sfsi.setAutoComplete(_thisParameters.isCombiendQuery());
		_searchform.add(_sfsi);
	}

	private void addDatePickers() {
		ILocale sessionParams = _session.getLocaleParams();
		_sdf = new SimpleDateFormat(sessionParams.getDateFormat());
		// The picker is bound through a property model to the filter's from-date, so a chosen date
		// lands in the shared filter before OnChange runs.
		_documentdateFrom = new DatePicker("documentdatefrom", new PropertyModel<Date>(_dsfc, "DocumentDatumTimeFrom"),
				true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void OnChange(AjaxRequestTarget target, Date value) {
				_dsfc.setSearchStatusType(SearchStatusType.DFROM_SET, true);
				// Rebuilds the date fragment first; in combined mode the tag list is then narrowed
				// to the new date range and the search rerun, while date bounds are left as they
				// are.
				buildDateSelectorWhere();
				if (_thisParameters.isCombiendQuery()) {
					refreshTagList(target);
					buildSearchResults();
					if (_hmDocumentPageIds.isEmpty()) {
						OnSearchNoData(target);
					} else {
						OnQueryChanged(target);
					}
				}
			}

			@Override
			protected void OnClear(AjaxRequestTarget target, Date value) {
				_dsfc.setSearchStatusType(SearchStatusType.DFROM_SET, false);
				buildDateSelectorWhere();
				if (_thisParameters.isCombiendQuery()) {
					// After clearing a date the bounds are recomputed too, since the earlier bound
					// may no longer be limited by the user's choice.
					refreshMinMaxDates(target);
					refreshTagList(target);
					buildSearchResults();
					OnQueryChanged(target);
				}
			}
		};
		_documentdateFrom.setOutputMarkupId(true);
		_documentdateFrom.getDatePickerOptions().setFormat(sessionParams.getDateFormat());
		_documentdateFrom.getDatePickerOptions().setDaysMin(sessionParams.getDaysMin());
		_documentdateFrom.getDatePickerOptions().setMonths(sessionParams.getMonths());
		_documentdateFrom.getDatePickerOptions().setMonthsShort(sessionParams.getMonthsShort());
		_documentdateFrom.getDatePickerOptions().setAutoHide(true);
		_searchform.add(_documentdateFrom);
		// Mirrors the from-picker, working on the to-date and the DTO_SET flag.
		_documentdateTo = new DatePicker("documentdateto", new PropertyModel<Date>(_dsfc, "DocumentDatumTimeTo"),
				true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void OnChange(AjaxRequestTarget target, Date value) {
				_dsfc.setSearchStatusType(SearchStatusType.DTO_SET, true);
				buildDateSelectorWhere();
				if (_thisParameters.isCombiendQuery()) {
					refreshTagList(target);
					buildSearchResults();
					if (_hmDocumentPageIds.isEmpty()) {
						OnSearchNoData(target);
					} else {
						OnQueryChanged(target);
					}
				}
			}

			@Override
			protected void OnClear(AjaxRequestTarget target, Date value) {
				_dsfc.setSearchStatusType(SearchStatusType.DTO_SET, false);
				buildDateSelectorWhere();
				if (_thisParameters.isCombiendQuery()) {
					refreshMinMaxDates(target);
					refreshTagList(target);
					buildSearchResults();
					OnQueryChanged(target);
				}
			}
		};
		_documentdateTo.setOutputMarkupId(true);
		_documentdateTo.getDatePickerOptions().setFormat(sessionParams.getDateFormat());
		_documentdateTo.getDatePickerOptions().setDaysMin(sessionParams.getDaysMin());
		_documentdateTo.getDatePickerOptions().setMonths(sessionParams.getMonths());
		_documentdateTo.getDatePickerOptions().setMonthsShort(sessionParams.getMonthsShort());
		_documentdateTo.getDatePickerOptions().setAutoHide(true);
		_searchform.add(_documentdateTo);
	}

	private void addTagSelector() {
		_tagSelector = new TagSelector("tagselector") {
			private static final long serialVersionUID = 1L;

			@Override
			protected void OnChange(AjaxRequestTarget target) {
				// The parent handler runs first; then the tag fragment is rebuilt and, in combined
				// mode, the date bounds are narrowed to tagged documents before the search is
				// rerun.
				super.OnChange(target);
				buildTagSelectorWhere();
				if (_thisParameters.isCombiendQuery()) {
					refreshMinMaxDates(target);
					buildSearchResults();
					if (_hmDocumentPageIds.isEmpty()) {
						OnSearchNoData(target);
					} else {
						OnQueryChanged(target);
					}
				}
			}

		};
		_tagSelector.setOutputMarkupId(true);
		// Reselects tags already stored in a filter passed to the constructor.
		if (_dsfc.getSelectedTagIds() != null) {
			for (Integer tagId : _dsfc.getSelectedTagIds()) {
				_tagSelector.setTagSelected(tagId, true);
			}
		}
		_searchform.add(_tagSelector);
	}

	private void addCheckBoxen() {
		_combinedsearch = new CheckBox("combinedsearch", new PropertyModel<Boolean>(_thisParameters, "CombiendQuery"));
		_combinedsearch.setOutputMarkupId(true);
		// By the time onUpdate runs the property model has already written the new checkbox value
		// into the session parameters; the branch couples the button state and autocomplete to it,
		// stores the parameters back into the session and clears all filters so no result from the
		// other mode remains.
		_combinedsearch.add(new AjaxFormComponentUpdatingBehavior("onclick") {
			private static final long serialVersionUID = 1L;

			@Override
			protected void onUpdate(AjaxRequestTarget target) {
				if (_thisParameters.isCombiendQuery()) {
					_btnSearch.setEnabled(false);
					_thisParameters.setAutocomplete(true);
					_thisParameters.setCombiendQuery(true);
				} else {
					_btnSearch.setEnabled(true);
					_thisParameters.setAutocomplete(false);
					_thisParameters.setCombiendQuery(false);
				}
				storeParameters();
				_sfsi.setAutoComplete(_thisParameters.isAutocomplete());
				clearAll(target);
				target.add(_btnSearch);
				target.add(_combinedsearch);
			}
		});
		_searchform.add(_combinedsearch);
	}

	@Override
	protected void onBeforeRender() {
		super.onBeforeRender();
	}

	private void buildTagSelectorWhere() {
		// Linked where and tag list are reset first so an empty selection leaves no earlier tag
		// condition behind.
		_dsfc.setLinkedWhere(null);
		_dsfc.setTags(null);
		List<ISelectData> lstTags = _tagSelector.getDataSelection(true);
		List<Integer> lstSelectedTags = new LinkedList<Integer>();
		if (lstTags != null && lstTags.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < lstTags.size(); i++) {
				if (i > 0)
					sb.append(",");
				sb.append(lstTags.get(i).getId());
				lstSelectedTags.add(Integer.valueOf(lstTags.get(i).getId()));
				_dsfc.addTag(new StringBuilder().append(lstTags.get(i).getId()).toString());
			}
			_dsfc.setSelectedTagIds(lstSelectedTags);
			RelationFilterClass rfc = new RelationFilterClass();
			rfc.setRelationType(RelationType.TAG_TO_DOCUMENT);
			// For selected tags 3 and 5 this yields " idrelation1 in (3,5) ", matching
			// tag-to-document relations whose idrelation1 is one of those tags.
			rfc.setLinkedWhere(new StringBuilder(" idrelation1 in (").append(sb.toString()).append(") ").toString());
			List<Relation> tagedRelations = null;
			try {
				tagedRelations = StaticLocators.getRelations().getEntitiesAggIdrelation2(-1, -1, "", rfc);
			} catch (RelationException e) {
				DmsException dmsException = new DmsException(1000, "E", _className, "buildTagSelectorWhere", null, e);
				StaticLocators.getMessageHandler().createMessage(dmsException, _session);
			}
			if (tagedRelations != null && tagedRelations.size() > 0) {
				// The aggregated query returns one row whose id list holds the related idrelation2
				// values; it becomes the tag fragment, e.g. a list {10,11} gives " id in (10,11)
				// ". With no matching relation the tag flag is cleared.
				_dsfc.setTagsSearchWhere(getWhereIDs(tagedRelations.get(0).getRelationIdList()));
				_dsfc.setSearchStatusType(SearchStatusType.TAG_SET, true);
			} else {
				_dsfc.setTagsSearchWhere(null);
				_dsfc.setSearchStatusType(SearchStatusType.TAG_SET, false);
			}
		} else {
			_dsfc.setTagsSearchWhere(null);
			_dsfc.setSelectedTagIds(null);
			_dsfc.setSearchStatusType(SearchStatusType.TAG_SET, false);
		}
	}

	private void buildDateSelectorWhere() {
		try {
			_dsfc.setLinkedWhere(null);
			_dsfc.setFilterObject(null);
			// The linked where clause is replaced by a condition built from the single-field and
			// tag kinds, so the aggregate query below sees those filters together with the
			// filter's own dates.
			String condition = SearchConditionBuilder.buildCondition(_dsfc, SearchConditionBuilderType.SINGLEFIELD,
					SearchConditionBuilderType.TAGS);
			// Users with USER access see only documents linked to them by a document-to-user
			// relation, so that subquery is ANDed in or used alone when no other condition exists.
			if (_session.getUserAccessType() == UsersAccessType.USER) {
				String userCondition = "dms_documents.ID IN (SELECT dms_relations.Idrelation1 FROM dms_relations WHERE RelationType="
						+ RelationType.DOCUMENT_TO_USER.getCode() + " AND Idrelation2=" + _session.getCurrentUserId()
						+ ")";
				condition = condition == null ? userCondition : condition + " AND " + userCondition;
			}
			_dsfc.setLinkedWhere(condition);
			// When neither date flag is set there is no date filter: the fragment is cleared and
			// the database is not queried.
			if (!_dsfc.getSearchStatusType(SearchStatusType.DFROM_SET)
					&& !_dsfc.getSearchStatusType(SearchStatusType.DTO_SET)) {
				_dsfc.setDateSearchWhere(null);
				return;
			}
			List<Document> entities = StaticLocators.getDocumentsDBOS().getEntitiesAgg(-1, -1, "", _dsfc);
			if (entities.size() > 0) {
				// The aggregated row holds all matching document ids; the flags are set again only
				// for the dates that are actually filled.
				_dsfc.setDateSearchWhere(getWhereIDs(entities.get(0).getDocumentIdList()));
				if (_dsfc.getDocumentDatumTimeFrom() != null)
					_dsfc.setSearchStatusType(SearchStatusType.DFROM_SET, true);
				if (_dsfc.getDocumentDatumTimeTo() != null)
					_dsfc.setSearchStatusType(SearchStatusType.DTO_SET, true);
			} else {
				_dsfc.setDateSearchWhere(null);
				_dsfc.setSearchStatusType(SearchStatusType.DTO_SET, false);
				_dsfc.setSearchStatusType(SearchStatusType.DFROM_SET, false);
			}
		} catch (Exception e) {
			DmsException dmsException = new DmsException(1000, "E", _className, "buildDateSelectorWhere", null, e);
			StaticLocators.getMessageHandler().createMessage(dmsException, _session);
		}
	}

	private void refreshTagList(AjaxRequestTarget target) {
		try {
			RelationFilterClass rfc = new RelationFilterClass();
			rfc.setRelationType(RelationType.TAG_TO_DOCUMENT);
			// Builds the tag query from the single-field and date kinds, so the tag list offers
			// only tags of documents passing those filters.
			String condition = SearchConditionBuilder.buildCondition(_dsfc, SearchConditionBuilderType.SINGLEFIELD,
					SearchConditionBuilderType.DATE);
			if (condition != null) {
				// Each lowercase "id" in the condition is rewritten to "idrelation2", the document
				// side of a tag-to-document relation; with no condition every document counts.
				condition = condition.replaceAll("id", "idrelation2");
			} else {
				condition = " idrelation2 in (select id from dms_documents)";
			}
			// Same per-user restriction as for documents, applied to the relation's document
			// column.
			if (_session.getUserAccessType() == UsersAccessType.USER) {
				condition += " AND idrelation2 in (SELECT dms_relations.Idrelation1 "
						+ "FROM dms_relations WHERE RelationType=" + RelationType.DOCUMENT_TO_USER.getCode()
						+ " AND Idrelation2=" + _session.getCurrentUserId() + ")";
			}
			rfc.setLinkedWhere(condition);
			List<Relation> tagedRelations = StaticLocators.getRelations().getEntitiesAggIdrelation1(-1, -1, "", rfc);
			String relationIds = tagedRelations.size() > 0 ? tagedRelations.get(0).getRelationIdList() : null;
			if ((tagedRelations.size() > 0) && (relationIds != null)) {
				// The aggregated list arrives wrapped in one leading and one trailing character,
				// which are cut off here, as in getWhereIDs. Once the driver reads the array in
				// binary form its elements come quoted ({"1","2"}); the quotes are dropped too.
				relationIds = relationIds.substring(1, relationIds.length() - 1).replace("\"", "");
				TagFilterClass tfc = new TagFilterClass();
				tfc.setLinkedWhere(new StringBuilder(" id in (").append(relationIds).append(")").toString());
				_tagSelector.setDataByTagFilter(tfc, true);
				_tagSelector.setDisabled(false);
			} else {
				// No tag is attached to any matching document, so the selector is disabled instead
				// of offering an empty list.
				_tagSelector.setDisabled(true);
			}
			if (target != null) {
				target.add(_tagSelector);
			}
		} catch (Exception e) {
			DmsException dmsException = new DmsException(1000, "E", _className, "refreshTagList", null, e);
			StaticLocators.getMessageHandler().createMessage(dmsException, _session);
		}
	}

	/**
	 * Finds the earliest and latest document date with two one-row queries, sorted ascending and
	 * descending, and sets both pickers' start and end bounds from them. A bound is not moved
	 * while the user has set that side, so a chosen date does not shrink the range it was picked
	 * from. As a side effect the filter's linked where clause is left holding the condition built
	 * here.
	 */
	private void refreshMinMaxDates(AjaxRequestTarget target) {
		try {
			String condition = SearchConditionBuilder.buildCondition(_dsfc, SearchConditionBuilderType.SINGLEFIELD,
					SearchConditionBuilderType.TAGS);
			if (_session.getUserAccessType() == UsersAccessType.USER) {
				if (condition == null) {
					condition = "dms_documents.ID IN (SELECT dms_relations.Idrelation1 FROM dms_relations WHERE RelationType="
							+ RelationType.DOCUMENT_TO_USER.getCode() + " AND Idrelation2=" + _session.getCurrentUserId()
							+ ")";
				} else {
					condition += " AND dms_documents.ID IN (SELECT dms_relations.Idrelation1 FROM dms_relations WHERE RelationType="
							+ RelationType.DOCUMENT_TO_USER.getCode() + " AND Idrelation2=" + _session.getCurrentUserId()
							+ ")";
				}
			}
			_dsfc.setLinkedWhere(condition);
			List<Document> entities = StaticLocators.getDocumentsDBOS().getEntities(0, 1, " order by DocumentDatum ASC ",
					_dsfc);
			if ((entities != null) && (entities.size() == 1)
					&& (!(_dsfc.getSearchStatusType(SearchStatusType.DFROM_SET)))) {
				_dsfc.setdMin(entities.get(0).getDocumentDatum());
				_documentdateFrom.getDatePickerOptions().setStartDate(_sdf.format(_dsfc.getdMin()));
				_documentdateTo.getDatePickerOptions().setStartDate(_sdf.format(_dsfc.getdMin()));
			}

			entities = StaticLocators.getDocumentsDBOS().getEntities(0, 1, " order by DocumentDatum DESC ", _dsfc);
			if ((entities != null) && (entities.size() == 1)
					&& (!(_dsfc.getSearchStatusType(SearchStatusType.DTO_SET)))) {
				_dsfc.setdMax(entities.get(0).getDocumentDatum());
				_documentdateFrom.getDatePickerOptions().setEndDate(_sdf.format(_dsfc.getdMax()));
				_documentdateTo.getDatePickerOptions().setEndDate(_sdf.format(_dsfc.getdMax()));
			}
			if (target != null) {
				target.add(_documentdateFrom);
				target.add(_documentdateTo);
			}
		} catch (Exception e) {
			DmsException dmsException = new DmsException(1000, "E", _className, "refreshMinMaxDates", null, e);
			StaticLocators.getMessageHandler().createMessage(dmsException, _session);
		}
	}

	private void initParameters() {
		// Reads the user parameters from the session; storeParameters writes the same object back
		// under the same type.
		_thisParameters = (UserSessionParameters) _session.getSessionParameters()
				.getParametersByType(SessionParameterTypes.USER_SESSION_PARAMETERS);

	}

	private void storeParameters() {
		_session.getSessionParameters().setParametersByType(SessionParameterTypes.USER_SESSION_PARAMETERS,
				_thisParameters);
	}

	// the aggregated id list comes with enclosing brackets (and quoted elements once the driver reads
	// the array in binary form), which are stripped off
	private static String getWhereIDs(String retrievedIDs) {
		String relationIds = retrievedIDs;
		if (relationIds != null) {
			// For "{4,9}" the first and last characters are cut and quotes removed, giving " id in
			// (4,9) "; a null input is returned as null.
			relationIds = relationIds.substring(1, relationIds.length() - 1).replace("\"", "");
			relationIds = new StringBuilder(" id in (").append(relationIds).append(") ").toString();
		}
		return relationIds;
	}

	/**
	 * Resets every filter fragment, the tag lists and the date bounds, clears the widgets and
	 * results, then refreshes bounds and tags against the now empty filter so they span all
	 * documents the user may see. Session search parameters are cleared last.
	 */
	private void clearAll(AjaxRequestTarget target) {
		_dsfc.setDateSearchWhere(null);
		_dsfc.setLinkedWhere(null);
		_dsfc.setSingelFieldSearchWhere(null);
		_dsfc.setTagsSearchWhere(null);
		_dsfc.setSelectedTagIds(null);
		_dsfc.setTags(null);
		_dsfc.setdMax(null);
		_dsfc.setdMin(null);
		_documentdateFrom.clearDate(target);
		_documentdateTo.clearDate(target);
		_sfsi.clear(target);
		_tagSelector.unselectAllTags();
		_hmDocumentPageIds.clear();
		refreshMinMaxDates(target);
		refreshTagList(target);
		target.add(_documentdateTo);
		target.add(_documentdateFrom);
		target.add(_tagSelector);
		_session.clearSearchParameters();
	}

	/**
	 * Only hides the two date pickers' popups; no filter state changes.
	 */
	public void closeAll(AjaxRequestTarget target) {
		_documentdateFrom.hide(target);
		_documentdateTo.hide(target);
	}

	/**
	 * Public entry for the page to recompute date bounds, offered tags and results from the
	 * current filter, in that order; failures are reported to the message handler rather than
	 * thrown.
	 */
	public void refresh(AjaxRequestTarget target) {
		try {
			refreshMinMaxDates(target);
			refreshTagList(target);
			buildSearchResults();
		} catch (Exception e) {
			DmsException dmsException = new DmsException(1000, "E", _className, "refresh", null, e);
			StaticLocators.getMessageHandler().createMessage(dmsException, _session);
		}
	}

	/**
	 * Empty hook, called when a search triggered by the button or a combined-mode change finds no
	 * documents.
	 */
	protected void OnSearchNoData(AjaxRequestTarget target) {
	}

	/**
	 * Empty hook, called after the search button found at least one document.
	 */
	protected void OnButtonSearch(AjaxRequestTarget target) {
	}

	protected void OnButtonClear(AjaxRequestTarget target) {
	}

	/**
	 * Empty hook, called in combined mode after a change that left results, after a date is
	 * cleared, and after the single-field filter is cleared.
	 */
	protected void OnQueryChanged(AjaxRequestTarget target) {
	}

	/**
	 * True when the last search found at least one document.
	 */
	public boolean hasResults() {
		return !_hmDocumentPageIds.isEmpty();
	}

}
