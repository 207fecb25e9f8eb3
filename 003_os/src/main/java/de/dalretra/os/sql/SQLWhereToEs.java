package de.dalretra.os.sql;

import de.dalretra.os.rest.query.IQuery;
import de.dalretra.os.rest.query.match.MatchQuery;
import de.dalretra.os.rest.query.term.TermQuery;

/**
 * This is the linker class, because it is responsible to convert SQL where statements to an OpenSearch command statement
 */
public enum SQLWhereToEs {
	/**
	 * Each constant builds one query instance when the enum is initialized. Every caller of
	 * getQuery on that constant shares the same object.
	 */
	EQUALS ("=",null,TermQuery.class),
	LIKE ("LIKE",null,MatchQuery.class);
	
	private String 				sqlOperator;
	private String				sqlFragments;
	private IQuery				query;
	
	/**
	 * 
	 * @param sqlOperator
	 * @param sqlFragments
	 * @param query the query class to instantiate
	 */
	SQLWhereToEs (String sqlOperator, String sqlFragments,Class<?> query) {
		this.sqlOperator = sqlOperator;
		this.sqlFragments = sqlFragments;
		try {
			// Requires an accessible no-argument constructor. On failure the error is printed and
			// query stays null, so getQuery returns null.
			this.query = (IQuery)query.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return the sqlOperator
	 */
	public String getSqlOperator() {
		return sqlOperator;
	}

	/**
	 * @return the sqlFragments
	 */
	public String getSqlFragments() {
		return sqlFragments;
	}

	/**
	 * @return the query
	 */
	public IQuery getQuery() {
		return query;
	}
	
}
