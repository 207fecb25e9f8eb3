package org.jalbevio.dms.components.select2;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.apache.wicket.ajax.json.JSONObject;
import org.apache.wicket.ajax.json.JsonFunction;

/**
 * Setting-properties for the Select2 component, rendered as JSON options.
 */
public class Select2Settings extends JSONObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**********************************************************************************
	 * 
	 * private variables for this class
	 * 
	 */
	private Boolean allowClear;
	private String amdLanguageBase;
	private Boolean closeOnSelect;
	/**
	 * Null until setData or replaceData is called. After that, this object owns the list, and
	 * getData hands out that same list.
	 */
	private List<ISelectData> data;
	private Boolean debug;
	private String dir;
	/**
	 * Starts as false rather than null, so toString has at least this key unless it is set to
	 * null. For example, a fresh object renders as {"disabled":false}.
	 */
	private Boolean disabled = Boolean.valueOf(false);
	private String dataAdapter;
	private String dropdownAdapter;
	private Boolean dropdownAutoWidth;
	private String dropdownCssClass;
	private String dropdownParent;
	private String escapeMarkup;
	private String language;
	private String matcher;
	private Integer maximumInputLength;
	private Integer maximumSelectionLength;
	private Integer minimumInputLength;
	private Integer minimumResultsForSearch;
	private Boolean multiple;
	private String placeholder;
	private String resultsAdapter;
	private String selectionAdapter;
	private String selectionCssClass;
	private Boolean selectOnClose;
	private String sorter;
	private Boolean tags;
	private String templateResult;
	private String templateSelection;
	private String theme;
	private String tokenizer;
	private String tokenSeparators;
	private String width;
	private Boolean scrollAfterSelect;

	/**********************************************************************************
	 * 
	 * methods to get javascript
	 * 
	 */
	@Override
	public String toString() {
		// Puts every non-null field into this object itself and leaves null fields out. Repeated
		// calls put the same keys again.
		try {
			// create the option-json
			if (this.allowClear != null) {
				this.put("allowClear", this.allowClear);
			}
			if (this.amdLanguageBase != null) {
				this.put("amdLanguageBase", this.amdLanguageBase);
			}
			if (this.closeOnSelect != null) {
				this.put("closeOnSelect", this.closeOnSelect);
			}
			if (this.data != null) {
				// The list is put as it stands, so its entries become the data option.
				this.put("data", this.data);
			}
			if (this.debug != null) {
				this.put("debug", this.debug);
			}
			if (this.dir != null) {
				this.put("dir", this.dir);
			}
			if (this.disabled != null) {
				this.put("disabled", this.disabled);
			}
			if (this.dropdownAutoWidth != null) {
				this.put("dropdownAutoWidth", this.dropdownAutoWidth);
			}
			if (this.dropdownCssClass != null) {
				this.put("dropdownCssClass", this.dropdownCssClass);
			}
			if (this.language != null) {
				this.put("language", this.language);
			}
			if (this.maximumInputLength != null) {
				this.put("maximumInputLength",
					this.maximumInputLength);
			}
			if (this.maximumSelectionLength != null) {
				this.put("maximumSelectionLength",
					this.maximumSelectionLength);
			}
			if (this.minimumInputLength != null) {
				this.put("minimumInputLength",
					this.minimumInputLength);
			}
			if (this.minimumResultsForSearch != null) {
				this.put("minimumResultsForSearch",
					this.minimumResultsForSearch);
			}
			if (this.multiple != null) {
				this.put("multiple", this.multiple);
			}
			if (this.placeholder != null) {
				this.put("placeholder", this.placeholder);
			}
			if (this.selectionCssClass != null) {
				this.put("selectionCssClass", this.selectionCssClass);
			}
			if (this.selectOnClose != null) {
				this.put("selectOnClose", this.selectOnClose);
			}
			if (this.sorter != null) {
				this.put("sorter", new JsonFunction(this.sorter));
			}
			if (this.tags != null) {
				this.put("tags", this.tags);
			}
			if (this.theme != null) {
				this.put("theme", this.theme);
			}
			if (this.tokenSeparators != null) {
				this.put("tokenSeparators", this.tokenSeparators);
			}
			if (this.width != null) {
				this.put("width", this.width);
			}
			if (this.scrollAfterSelect != null) {
				this.put("scrollAfterSelect", this.scrollAfterSelect);
			}

			// These options are wrapped in JsonFunction, so their strings go into the script
			// unquoted, as JavaScript. For example, matcher "myMatcher" renders as
			// matcher:myMatcher, while placeholder "Pick" renders as placeholder:"Pick".
			if (this.dataAdapter != null) {
				this.put("dataAdapter",
					new JsonFunction(this.dataAdapter));
			}
			if (this.dropdownAdapter != null) {
				this.put("dropdownAdapter",
					new JsonFunction(this.dropdownAdapter));
			}
			if (this.dropdownParent != null) {
				this.put("dropdownParent",
					new JsonFunction(this.dropdownParent));
			}
			if (this.escapeMarkup != null) {
				this.put("escapeMarkup",
					new JsonFunction(this.escapeMarkup));
			}
			if (this.matcher != null) {
				this.put("matcher", new JsonFunction(this.matcher));
			}
			if (this.resultsAdapter != null) {
				this.put("resultsAdapter",
					new JsonFunction(this.resultsAdapter));
			}
			if (this.selectionAdapter != null) {
				this.put("selectionAdapter",
					new JsonFunction(this.selectionAdapter));
			}
			if (this.templateResult != null) {
				this.put("templateResult",
					new JsonFunction(this.templateResult));
			}
			if (this.templateSelection != null) {
				this.put("templateSelection",
					new JsonFunction(this.templateSelection));
			}
			if (this.tokenizer != null) {
				this.put("tokenizer",
					new JsonFunction(this.tokenizer));
			}
			// Returns null, not "{}", when no key was put.
			if (this.length() > 0) {
				return super.toString();
			} else {
				return null;
			}
		} catch (final Exception e) {
			// Any failure while building also yields null, so callers must handle a null result.
			return null;
		}
	}

	/**********************************************************************************
	 * 
	 * getter and setter methods for this class
	 * 
	 */
	/**
	 * @return {@link #data}
	 */
	public List<ISelectData> getData() {
		// Returns the live list or null. Changing the list changes what the next toString emits.
		return this.data;
	}

	/**
	 * Adds the given data to the data of the select2-select-box.
	 *
	 * @param data
	 *            The data to add.
	 */
	public void setData(final List<ISelectData> data) {
		// Appends instead of replacing, so calling twice keeps both lists' entries, duplicates
		// included. A null argument throws NullPointerException from addAll.
		if (this.data == null) {
			this.data = new LinkedList<>();
		}
		this.data.addAll(data);
	}

	/**
	 * Replaces the current selection-box-data with the given data in parameter.
	 *
	 * @param data
	 */
	public void replaceData(final List<ISelectData> data) {
		// Always starts a new list, so a list handed out earlier by getData no longer affects the
		// settings. A null argument throws from addAll after the old data is already gone.
		this.data = new LinkedList<>();
		this.data.addAll(data);
	}

	/**
	 * @return {@link #allowClear}
	 */
	public Boolean getAllowClear() {
		return this.allowClear;
	}

	/**
	 * @param allowClear
	 *            the allowClear to set
	 */
	public void setAllowClear(final Boolean allowClear) {
		this.allowClear = allowClear;
	}

	/**
	 * @return {@link #amdLanguageBase}
	 */
	public String getAmdLanguageBase() {
		return this.amdLanguageBase;
	}

	/**
	 * @param amdLanguageBase
	 *            the amdLanguageBase to set
	 */
	public void setAmdLanguageBase(final String amdLanguageBase) {
		this.amdLanguageBase = amdLanguageBase;
	}

	/**
	 * @return {@link #closeOnSelect}
	 */
	public Boolean getCloseOnSelect() {
		return this.closeOnSelect;
	}

	/**
	 * @param closeOnSelect
	 *            the closeOnSelect to set
	 */
	public void setCloseOnSelect(final Boolean closeOnSelect) {
		this.closeOnSelect = closeOnSelect;
	}

	/**
	 * @return {@link #debug}
	 */
	public Boolean getDebug() {
		return this.debug;
	}

	/**
	 * @param debug
	 *            the debug to set
	 */
	public void setDebug(final Boolean debug) {
		this.debug = debug;
	}

	/**
	 * @return {@link #dir}
	 */
	public String getDir() {
		return this.dir;
	}

	/**
	 * @param dir
	 *            the dir to set
	 */
	public void setDir(final String dir) {
		this.dir = dir;
	}

	/**
	 * @return {@link #disabled}
	 */
	public Boolean getDisabled() {
		return this.disabled;
	}

	/**
	 * Use this method to initialize the Select2-element as disabled or enabled
	 *
	 * @param disabled
	 */
	public void setDisabled(final Boolean disabled) {
		// Setting null leaves the disabled key out of the JSON.
		this.disabled = disabled;
	}

	/**
	 * @return {@link #dataAdapter}
	 */
	public String getDataAdapter() {
		return this.dataAdapter;
	}

	/**
	 * @param dataAdapter
	 *            the dataAdapter to set
	 */
	public void setDataAdapter(final String dataAdapter) {
		// The string is inserted verbatim as JavaScript, so it must be a complete expression, such
		// as a function or a variable name.
		this.dataAdapter = dataAdapter;
	}

	/**
	 * @return {@link #dropdownAdapter}
	 */
	public String getDropdownAdapter() {
		return this.dropdownAdapter;
	}

	/**
	 * Use this setter to pass a javascript-function to select2
	 *
	 * @param dropdownAdapter
	 *            the dropdownAdapter to set
	 */
	public void setDropdownAdapter(final String dropdownAdapter) {
		this.dropdownAdapter = dropdownAdapter;
	}

	/**
	 * @return {@link #dropdownAutoWidth}
	 */
	public Boolean getDropdownAutoWidth() {
		return this.dropdownAutoWidth;
	}

	/**
	 * @param dropdownAutoWidth
	 *            the dropdownAutoWidth to set
	 */
	public void setDropdownAutoWidth(final Boolean dropdownAutoWidth) {
		this.dropdownAutoWidth = dropdownAutoWidth;
	}

	/**
	 * @return {@link #dropdownCssClass}
	 */
	public String getDropdownCssClass() {
		return this.dropdownCssClass;
	}

	/**
	 * @param dropdownCssClass
	 *            the dropdownCssClass to set
	 */
	public void setDropdownCssClass(final String dropdownCssClass) {
		this.dropdownCssClass = dropdownCssClass;
	}

	/**
	 * @return {@link #dropdownParent}
	 */
	public String getDropdownParent() {
		return this.dropdownParent;
	}

	/**
	 * @param dropdownParent
	 *            the dropdownParent to set
	 */
	public void setDropdownParent(final String dropdownParent) {
		// Also emitted as raw JavaScript, so a selector must be wrapped, e.g. "$('#dlg')" rather
		// than "#dlg".
		this.dropdownParent = dropdownParent;
	}

	/**
	 * @return {@link #escapeMarkup}
	 */
	public String getEscapeMarkup() {
		return this.escapeMarkup;
	}

	/**
	 * Use this setter to pass a javascript-function to select2
	 *
	 * @param escapeMarkup
	 *            the escapeMarkup to set
	 */
	public void setEscapeMarkup(final String escapeMarkup) {
		this.escapeMarkup = escapeMarkup;
	}

	/**
	 * @return {@link #language}
	 */
	public String getLanguage() {
		return this.language;
	}

	/**
	 * @param language
	 *            the language to set
	 */
	public void setLanguage(final String language) {
		this.language = language;
	}

	/**
	 * @return {@link #matcher}
	 */
	public String getMatcher() {
		return this.matcher;
	}

	/**
	 * Use this setter to pass a javascript-function to select2
	 *
	 * @param matcher
	 *            the matcher to set
	 */
	public void setMatcher(final String matcher) {
		this.matcher = matcher;
	}

	/**
	 * @return {@link #maximumInputLength}
	 */
	public Integer getMaximumInputLength() {
		return this.maximumInputLength;
	}

	/**
	 * @param maximumInputLength
	 *            the maximumInputLength to set
	 */
	public void setMaximumInputLength(final Integer maximumInputLength) {
		this.maximumInputLength = maximumInputLength;
	}

	/**
	 * @return {@link #maximumSelectionLength}
	 */
	public Integer getMaximumSelectionLength() {
		return this.maximumSelectionLength;
	}

	/**
	 * @param maximumSelectionLength
	 *            the maximumSelectionLength to set
	 */
	public void setMaximumSelectionLength(final Integer maximumSelectionLength) {
		this.maximumSelectionLength = maximumSelectionLength;
	}

	/**
	 * @return {@link #minimumInputLength}
	 */
	public Integer getMinimumInputLength() {
		return this.minimumInputLength;
	}

	/**
	 * @param minimumInputLength
	 *            the minimumInputLength to set
	 */
	public void setMinimumInputLength(final Integer minimumInputLength) {
		this.minimumInputLength = minimumInputLength;
	}

	/**
	 * @return {@link #minimumResultsForSearch}
	 */
	public Integer getMinimumResultsForSearch() {
		return this.minimumResultsForSearch;
	}

	/**
	 * @param minimumResultsForSearch
	 *            the minimumResultsForSearch to set
	 */
	public void setMinimumResultsForSearch(
			final Integer minimumResultsForSearch) {
		this.minimumResultsForSearch = minimumResultsForSearch;
	}

	/**
	 * @return {@link #multiple}
	 */
	public Boolean getMultiple() {
		return this.multiple;
	}

	/**
	 * @param multiple
	 *            the multiple to set
	 */
	public void setMultiple(final Boolean multiple) {
		this.multiple = multiple;
	}

	/**
	 * @return {@link #placeholder}
	 */
	public String getPlaceholder() {
		return this.placeholder;
	}

	/**
	 * @param placeholder
	 *            the placeholder to set
	 */
	public void setPlaceholder(final String placeholder) {
		this.placeholder = placeholder;
	}

	/**
	 * @return {@link #resultsAdapter}
	 */
	public String getResultsAdapter() {
		return this.resultsAdapter;
	}

	/**
	 * Use this setter to pass a javascript-function to select2
	 *
	 * @param resultsAdapter
	 *            the resultsAdapter to set
	 */
	public void setResultsAdapter(final String resultsAdapter) {
		this.resultsAdapter = resultsAdapter;
	}

	/**
	 * @return {@link #selectionAdapter}
	 */
	public String getSelectionAdapter() {
		return this.selectionAdapter;
	}

	/**
	 * Use this setter to pass a javascript-function to select2
	 *
	 * @param selectionAdapter
	 *            the selectionAdapter to set
	 */
	public void setSelectionAdapter(final String selectionAdapter) {
		this.selectionAdapter = selectionAdapter;
	}

	/**
	 * @return {@link #selectionCssClass}
	 */
	public String getSelectionCssClass() {
		return this.selectionCssClass;
	}

	/**
	 * @param selectionCssClass
	 *            the selectionCssClass to set
	 */
	public void setSelectionCssClass(final String selectionCssClass) {
		this.selectionCssClass = selectionCssClass;
	}

	/**
	 * @return {@link #selectOnClose}
	 */
	public Boolean getSelectOnClose() {
		return this.selectOnClose;
	}

	/**
	 * @param selectOnClose
	 *            the selectOnClose to set
	 */
	public void setSelectOnClose(final Boolean selectOnClose) {
		this.selectOnClose = selectOnClose;
	}

	/**
	 * @return {@link #sorter}
	 */
	public String getSorter() {
		return (this.sorter);
	}

	/**
	 * @param sorter
	 *            the sorter to set
	 */
	public void setSorter(final String sorter) {
		// Emitted as a quoted JSON string, not as JavaScript code.
		this.sorter = sorter;
	}

	/**
	 * @return {@link #tags}
	 */
	public Boolean getTags() {
		return this.tags;
	}

	/**
	 * Use this setter to initialize the Select2-element to get new tags while
	 * typing into
	 *
	 * @param tags
	 *            the tags to set
	 */
	public void setTags(final Boolean tags) {
		this.tags = tags;
	}

	/**
	 * @return {@link #templateResult}
	 */
	public String getTemplateResult() {
		return this.templateResult;
	}

	/**
	 * Use this setter to pass a javascript-function to select2
	 *
	 * @param templateResult
	 *            the templateResult to set
	 */
	public void setTemplateResult(final String templateResult) {
		this.templateResult = templateResult;
	}

	/**
	 * @return {@link #templateSelection}
	 */
	public String getTemplateSelection() {
		return this.templateSelection;
	}

	/**
	 * Use this setter to pass a javascript-function to select2
	 *
	 * @param templateSelection
	 *            the templateSelection to set
	 */
	public void setTemplateSelection(final String templateSelection) {
		this.templateSelection = templateSelection;
	}

	/**
	 * @return {@link #theme}
	 */
	public String getTheme() {
		return this.theme;
	}

	/**
	 * @param theme
	 *            the theme to set
	 */
	public void setTheme(final String theme) {
		this.theme = theme;
	}

	/**
	 * @return {@link #tokenizer}
	 */
	public String getTokenizer() {
		return this.tokenizer;
	}

	/**
	 * Use this setter to pass a javascript-function to select2
	 *
	 * @param tokenizer
	 *            the tokenizer to set
	 */
	public void setTokenizer(final String tokenizer) {
		this.tokenizer = tokenizer;
	}

	/**
	 * @return {@link #tokenSeparators}
	 */
	public String getTokenSeparators() {
		return this.tokenSeparators;
	}

	/**
	 * @param tokenSeparators
	 *            the tokenSeparators to set
	 */
	public void setTokenSeparators(final String tokenSeparators) {
		this.tokenSeparators = tokenSeparators;
	}

	/**
	 * @return {@link #width}
	 */
	public String getWidth() {
		return this.width;
	}

	/**
	 * @param width
	 *            the width to set
	 */
	public void setWidth(final String width) {
		this.width = width;
	}

	/**
	 * @return {@link #scrollAfterSelect}
	 */
	public Boolean getScrollAfterSelect() {
		return this.scrollAfterSelect;
	}

	/**
	 * @param scrollAfterSelect
	 *            the scrollAfterSelect to set
	 */
	public void setScrollAfterSelect(final Boolean scrollAfterSelect) {
		this.scrollAfterSelect = scrollAfterSelect;
	}
}
