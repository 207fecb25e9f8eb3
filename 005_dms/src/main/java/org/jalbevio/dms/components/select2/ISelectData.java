package org.jalbevio.dms.components.select2;

/**
 * Setters return SelectData rather than this interface, so every implementation must hand back a
 * SelectData to allow chaining.
 */
public interface ISelectData {

	/**
	 * @return the id
	 */
	public int getId();

	/**
	 * @param id
	 *            the id to set
	 * @return this instance
	 */
	public SelectData setId(int id);

	/**
	 * @return the text
	 */
	public String getText();

	/**
	 * @param text
	 *            the text to set
	 * @return this instance
	 */
	public SelectData setText(String text);

	/**
	 * @return the selected flag
	 */
	public Boolean getSelected();

	/**
	 * @param selected
	 *            the selected to set
	 * @return this instance
	 */
	public SelectData setSelected(Boolean selected);

	public Boolean getDisabled();

	public SelectData setDisabled(Boolean disabled);
}
