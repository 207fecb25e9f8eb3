/*
 * Contract for query builders: getJsonQuery produces the request JSON, getQueryType names its
 * kind.
 */
package de.dalretra.os.rest.query;

import com.google.gson.JsonElement;

import de.dalretra.os.OsError;
import de.dalretra.os.rest.query.types.QueryType;

public interface IQuery
{
	JsonElement getJsonQuery() throws OsError;

	QueryType getQueryType();

}
