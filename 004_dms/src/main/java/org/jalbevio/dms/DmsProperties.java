package org.jalbevio.dms;

import java.io.InputStream;
import java.util.Properties;

public class DmsProperties {
	
	/** Name der dms-Properties-Datei */
	private static final String properyFile = "dms.properties";

	/**
	 * Methode zur Rückgabe der DMS-DB-Connection-Url (wird aus der Property-Datei entnommen)
	 */
	public static String getDmsDBUrl() {
		return getStringProperty("dmsDBUrl");
	}


	/**
	 * Methode zum auslesen einer String-Property aus der anwendungseigenen Propertiesdatei
	 * @param propertyName
	 * @return String (wenn nix gefunden, dann null)
	 */
	private static String getStringProperty(String propertyName) {
		// Reads the file anew on each call; a missing file, a missing key or any read error gives
		// null.
		try {
			Properties properties = new Properties();
			ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
			// Looked up through the thread's context class loader, so the file must be on that
			// loader's classpath.
			try (InputStream in = classLoader.getResourceAsStream(properyFile)) {
				properties.load(in);
				return properties.getProperty(propertyName);
			}
		}
		catch (Exception e) {	
			return null;
		}
	}
	
}
