package de.dalretra.os.rest.classes.adapters;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import de.dalretra.os.rest.classes.IndexSettings;

import java.lang.reflect.Type;

/**
 * Diese Klasse übernimmt die Serialisierung (Umwandlung von Java nach json) der
 * Klasse IndexSettings.
 * 
 */
public class IndexSettingsAdapter implements JsonSerializer<IndexSettings> {

	/**
	 * Serialisiert IndexSettings von Java nach json.
	 * 
	 * @param src der zu serialisierende Index Settings
	 * @param typeOfSrc Typ of Src
	 * @param context JsonSerializationContext
	 * @return bei src != null und src nicht leer, src nach json, ansonsten null! 
	 */
	@Override
	public JsonElement serialize(final IndexSettings src, final Type typeOfSrc,
			final JsonSerializationContext context) {
		// Null or empty settings serialize to null, so no settings object is written for them.
		if ((src == null) || src.isEmpty()) {
			return null;
		}

		// All three keys are added once src is non-empty. A getter returning null gives a JSON
		// null member from context.serialize, not a missing key.
		JsonObject json = new JsonObject();
		json.add("number_of_shards", context.serialize(src.getNumberOfShards()));
		json.add("number_of_replicas",
				context.serialize(src.getNumberOfReplicas()));
		json.add("refresh_interval",
				context.serialize(src.getRefreshInterval()));
		return json;
	}

}
