package org.jalbevio.dms.components.select2;

import java.io.Serializable;

/**
 * This class is the representative for an type (or option) of a selectbox-element.
 */
public class SelectData implements ISelectData, Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String text;
	/**
	 * selected and disabled are Boolean, so they may stay null, which differs from false.
	 */
	private Boolean selected;
	private Boolean disabled;

	@Override
	public String toString() {
		// Lists all four fields for logging; null flags print as null.
		return "Data [id=" + this.id + ", text=" + this.text + ", selected="
				+ this.selected + ", disabled=" + this.disabled + "]";
	}

	/**
	 * Leaves id at 0 and the other fields null; the chaining setters fill them in.
	 */
	public SelectData() {

	}

	/**
	 * @param id
	 *            option value
	 * @param text
	 *            option description
	 * @param selected
	 *            whether this option is preselected
	 * @param disabled
	 *            disable this option
	 */
	public SelectData(final int id, final String text,
			final Boolean selected, final Boolean disabled) {
		this.id = id;
		this.text = text;
		this.selected = selected;
		this.disabled = disabled;
	}

	/**
	 * @return {@link #id}
	 */
	@Override
	public int getId() {
		return this.id;
	}

	/**
	 * @param id
	 *            the id to set
	 * @return this instance
	 */
	@Override
	public SelectData setId(final int id) {
		this.id = id;
		// Returning this allows chains such as new SelectData().setId(3).setText("A").
		return this;
	}

	/**
	 * @return {@link #text}
	 */
	@Override
	public String getText() {
		return this.text;
	}

	/**
	 * @param text
	 *            the text to set
	 * @return this instance
	 */
	@Override
	public SelectData setText(final String text) {
		this.text = text;
		return this;
	}

	/**
	 * @return {@link #selected}
	 */
	@Override
	public Boolean getSelected() {
		return this.selected;
	}

	/**
	 * @param selected
	 *            the selected to set
	 * @return this instance
	 */
	@Override
	public SelectData setSelected(final Boolean selected) {
		this.selected = selected;
		return this;
	}

    @Override
	public Boolean getDisabled() {
		return this.disabled;
	}

    @Override
	public SelectData setDisabled(final Boolean disabled) {
		this.disabled = disabled;
		return this;
	}
}
