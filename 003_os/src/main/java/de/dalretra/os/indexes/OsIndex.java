package de.dalretra.os.indexes;

import com.google.gson.annotations.JsonAdapter;

import de.dalretra.os.rest.classes.Index;
import de.dalretra.os.rest.classes.IndexSettings;
import de.dalretra.os.rest.classes.adapters.IndexSettingsAdapter;

import java.util.Date;

public class OsIndex extends Index {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Transient, so Gson and Java serialization both skip it; the name travels in the request URL
	 * instead of the JSON body.
	 */
	private transient String name;
	
	private Date creation_date = null;
	
	/**
	 * Written and read through IndexSettingsAdapter rather than Gson's default field mapping.
	 */
	@JsonAdapter(IndexSettingsAdapter.class)
	private IndexSettings settings = new IndexSettings();

	/**
	 * Returns the specific name of the index.
	 * 
	 * @return Full name of the index.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Use this to set the index name, once it's created this field is transient!
	 * 
	 * @param name Name to use for the index.
	 */
	public OsIndex setName(String name) {
		this.name = name;
		return this;
	}

	/**
	 * Returns the creation date of the index.
	 * 
	 * @return Date of creation of the index.
	 */
	public Date getCreationDate() {
		return creation_date;
	}

	/**
	 * When reading from JSON, the creation date is send as UNIX Timestamp, so we need to transform it.
	 * 
	 * @param creation_date Creation Date.
	 */
	public void setCreationDate(Long creation_date) {
		// Taken as milliseconds since the epoch, so 1000 means one second past it; a null argument
		// fails when unboxed.
		this.creation_date = new Date(creation_date);
	}

	/**
	 * Sets the creation date of the index.
	 * 
	 * @param creation_date Creation Date.
	 */
	public void setCreationDate(Date creation_date) {
		this.creation_date = creation_date;
	}
	
	/**
	 * Returns the settings for the index. Always returns an object but this can be empty.
	 * 
	 * @return IndexSettings object.
	 */
	public IndexSettings getSettings() {
		return settings;
	}

	/**
	 * Set the settings for the index.
	 * 
	 * @param settings settings
	 */
	public OsIndex setSettings(IndexSettings settings) {
		this.settings = settings;
		return this;
	}
	
}
