package de.dalretra.os.rest.classes;

import java.io.Serializable;

/**
 * Answer of GET / (node name, cluster and version), filled by Gson through the snake-case field
 * names.
 */
public class Status implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private String cluster_name;
	private String cluster_uuid;
	private Version version;
	private String tagline;

	/**
	 * The "version" object of the answer.
	 */
	public static class Version implements Serializable {

		private static final long serialVersionUID = 1L;
		private String distribution;
		private String number;
		private String lucene_version;

		public String getDistribution() {
			return distribution;
		}

		public String getNumber() {
			return number;
		}

		public String getLuceneVersion() {
			return lucene_version;
		}

	}

	public String getName() {
		return name;
	}

	public String getClusterName() {
		return cluster_name;
	}

	public String getClusterUuid() {
		return cluster_uuid;
	}

	public Version getVersion() {
		return version;
	}

	public String getTagline() {
		return tagline;
	}

}
