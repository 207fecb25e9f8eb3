/*
 * Holds the shard, replica and refresh interval settings of an index. The fields stay null until
 * set, so isEmpty can tell an unset value from zero.
 */
package de.dalretra.os.rest.classes;

import java.io.Serializable;

public class IndexSettings implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private Integer number_of_shards;
	private Integer number_of_replicas;
	
	/**
	 * Kept as Object, so any value type may be stored; toString leaves it out.
	 */
	private Object refresh_interval;

	public Integer getNumberOfReplicas() {
		return number_of_replicas;
	}

	/**
	 * Returns this for chaining; the int is boxed into the Integer field.
	 */
	public IndexSettings setNumberOfReplicas(int number_of_replicas) {
		this.number_of_replicas = number_of_replicas;
		return this;
	}

	public Integer getNumberOfShards() {
		return number_of_shards;
	}

	public IndexSettings setNumberOfShards(int number_of_shards) {
		this.number_of_shards = number_of_shards;
		return this;
	}
	
	@Override
	public String toString() {
		return "IndexSettings [number_of_shards=" + number_of_shards + ", number_of_replicas=" + number_of_replicas + "]";
	}
	
	/**
	 * True only when all three settings are null; a value of zero still counts as set, so
	 * setNumberOfShards(0) makes this false.
	 */
	public boolean isEmpty() {
		if (number_of_shards != null) return false;
		if (number_of_replicas != null) return false;
		if (refresh_interval != null) return false;

		return true;
	}

	public Object getRefreshInterval() {
		return refresh_interval;
	}

	public void setRefreshInterval(Object refresh_interval) {
		this.refresh_interval = refresh_interval;
	}	

}
