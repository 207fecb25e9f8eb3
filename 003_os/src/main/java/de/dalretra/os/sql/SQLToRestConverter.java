package de.dalretra.os.sql;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Vector;

import de.dalretra.os.OsConnection;
import de.dalretra.os.OsError;
import de.dalretra.os.OsFields;
import de.dalretra.os.OsIndex;
import de.dalretra.os.fields.OsField;
import de.dalretra.os.rest.query.IQuery;
import de.dalretra.os.rest.query.match.MatchQuery;
import de.dalretra.os.rest.search.OsSearch;
import org.gibello.zql.ParseException;
import org.gibello.zql.ZConstant;
import org.gibello.zql.ZExp;
import org.gibello.zql.ZExpression;
import org.gibello.zql.ZQuery;
import org.gibello.zql.ZSelectItem;
import org.gibello.zql.ZStatement;
import org.gibello.zql.ZqlParser;

/**
 * This class converts a SQL command into an OpenSearch query
 */

public class SQLToRestConverter implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private OsConnection		conn;
	private ZqlParser			sqlParser;
	private OsSearch			search;
	private OsIndex				index;
	
	/**
	 * @param connection the connection used to look up indexes and fields
	 */
	public SQLToRestConverter(OsConnection connection) {
		super();

		// A null connection records an error and leaves sqlParser unset. convert then returns at
		// its first check as long as that error stays recorded.
		if (connection == null) {
			OsError.getInstance().addError(-2, "OpenSearchConnection");
			return;
		}
		
		this.conn = connection;
		sqlParser = new ZqlParser();
	}
	
	/**
	 * @param sql the SQL statement to convert
	 * @throws OsError 
	 */
	public void convert(String sql) throws OsError {
		// Any error already recorded stops the conversion before parsing.
		if (OsError.getInstance().isError()) return;
		ZStatement				statement;
		
		// Bytes use the platform default charset. A null sql throws a NullPointerException here.
		sqlParser.initParser(new ByteArrayInputStream(sql.getBytes()));
		try {
			statement = sqlParser.readStatement();
		}
		catch (ParseException exc) { 
			OsError.getInstance().addError(-3, sql);
			return;
		}
		
		// Only SELECT statements are converted. Every other statement type is recorded as error
		// -4.
		if (!(statement instanceof ZQuery)) {
			OsError.getInstance().addError(-4, sql);
			return;
		}
		ZQuery sqlQuery = (ZQuery)statement;

		/* Let's analyze the SELECT clause */
		Vector<?>	vFields = sqlQuery.getSelect();
		// An empty select list returns before a search is built, so getSearch keeps its previous
		// value.
		if (vFields == null || vFields.size() == 0) return;
		
		/* Run through all fields and fill OsFields */
		index = new OsIndex(conn);
		// Only the first table in FROM is used. Any further tables are ignored.
		if (conn.getOsIndexes().indexExists(sqlQuery.getFrom().elementAt(0).toString()) == false) {
			OsError.getInstance().addError(-5, sqlQuery.getFrom().elementAt(0).toString());
			return;
		}
		index = new OsIndex(conn).openIndex(sqlQuery.getFrom().elementAt(0).toString());

		OsFields fields = new OsFields(conn, sqlQuery.getFrom().elementAt(0).toString());
		if (OsError.getInstance().isError()) return;
		search = new OsSearch();
		for (int i = 0; i < vFields.size(); i++) {
			ZSelectItem sqlElement = (ZSelectItem)vFields.elementAt(i);
			// Expressions in the select list, for example functions, are rejected; only plain
			// column names pass.
			if (sqlElement.isExpression() == true) {
				OsError.getInstance().addError(-6,sqlElement.getExpression().toString());
				return;
			}
			
			OsField field = fields.getField(sqlElement.getColumn(), true);
			if (OsError.getInstance().isError()) return;
			search.addField(field);
		}
		
		// Without a WHERE clause the search carries only the selected fields and no query.
		if (sqlQuery.getWhere() == null) return;
		else {
			List<SQLCondition>	conditions = new Vector<SQLCondition>();
			try {
				analyzeWhereCondition(sqlQuery.getWhere(),conditions,"AND");
			} catch (Exception exc) {
				exc.printStackTrace();
				throw new OsError("Analyze where condition failed: " + sql, exc);
			}
			for (SQLCondition condition : conditions) {
				try {
					analyzeFieldValue(fields, condition);
				} catch (OsError e) {
					e.printStackTrace();
				}
				if (OsError.getInstance().isError()) return;
				
				// The first condition becomes the root query, and each later one is attached as
				// its child.
				if (search.getQuery() == null) {
					search.setQuery(getEsQuery(condition));
				}
				else {
					search.getQuery().addChild(getEsQuery(condition));
				}
			}
		}	
	}
	
	/**
	 * @param condition the condition to translate
	 * @return the query for the condition's operator, or null if the operator is not supported
	 */
	private IQuery getEsQuery(SQLCondition condition) {
		// Stays null for every operator other than "=", so such conditions yield a null query.
		IQuery				eq = null;
		OsField		field = condition.getField();

		/* First we create an elastic query from the SQL operator */
		switch (condition.getOperator()) {
			case "=" :
					eq = new MatchQuery();
					field.addMode(OsField.SEARCH);
					field.setValue(condition.getFieldValue());
					eq.setField(field);
					// Compound fields get only the field set on the query, with no value.
					if (!field.isCompound()) {
						Object	value = field.getJavaValue(condition.getFieldValue());
						// String values are escaped before they go into the query.
						if (value instanceof String) value = cleanString((String)value);	
						eq.setValue(value);
					}
					break;
		}
		return eq;
	}
	
	/**
	 * @param fields the fields of the index
	 * @param condition the condition whose value is checked
	 * @throws OsError 
	 */
	void analyzeFieldValue(OsFields fields, SQLCondition condition) throws OsError {
		if (condition.getFieldValue() instanceof ZConstant) {
			OsField field = fields.getField(condition.getName(), true);
			if (field.isCompound()) {
			}
			else {
				
			}
		}
		else if (condition.getFieldValue() instanceof ZExpression) {
			OsField field = fields.getField(condition.getName(), true);
			if (field==null) {
				/* it's an error !!*/
				OsError.getInstance().addError(-2, "");
				return;
			}
			if (field.isCompound()) {

			}
			else {
				
			}
		}
		else {
			ZExpression	zExp = (ZExpression)condition.getFieldValue();
			for (int i=0;i<zExp.nbOperands();i++) {
				if (zExp.getOperand(i) instanceof ZExpression) {
					ZExpression	zE2 = (ZExpression)zExp.getOperand(i);
					for (int ii=0;ii<zE2.nbOperands();ii++) {
						if (zE2.getOperand(ii) instanceof ZConstant) {
						}
						else if (zE2.getOperand(ii) instanceof ZExpression) {
							/* we should work with a recursive function */							
						}
						else throw new OsError("Recursion not possible while analyzing the field value", condition.getName());
					}
				}
				else if (zExp.getOperand(i) instanceof ZConstant) {
					
				}
				else throw new OsError("Recursion not possible while analyzing the field value", condition.getName());
			}
		}
	}
	
	/**
	 * @param exp the expression to walk
	 * @param conditions the list that collects the conditions
	 * @param parentOperator the operator joining this expression to its parent
	 */
	@SuppressWarnings("unchecked")
	void analyzeWhereCondition(ZExp exp, List<SQLCondition> conditions, String parentOperator) throws Exception {
		// Walks the expression tree recursively. Each nested expression passes its own operator
		// down as parentOperator.
		if (exp instanceof ZExpression) {
			ZExpression	expr = (ZExpression)exp;
			for (int i=0;i<expr.nbOperands();i++) {
				if (expr.getOperand(i) instanceof ZExpression) {
					ZExpression	zexpr = (ZExpression)expr.getOperand(i);
					analyzeWhereCondition((ZExpression)expr.getOperand(i),conditions,zexpr.getOperator());
				}
				else if (expr.getOperand(i) instanceof ZConstant) {
					Vector<ZExp>	vec = expr.getOperands();
					expr = (ZExpression)(vec.get(0));
					analyzeWhereCondition(expr,conditions,parentOperator);
				}
				else throw new Exception("Analyze where condition (1)");
			}
		}
		else if (exp instanceof ZConstant) {
			ZConstant	constant = (ZConstant)exp;
			// Only numeric constants are accepted at this point. Any other constant type aborts
			// the walk with an exception.
			if (constant.getType() != ZConstant.NUMBER)	throw new Exception("Analyze where condition (2)");
		}
		else throw new Exception("Analyze where condition (3)");
	}

	/**
	 * Escapes quotes and backslashes.
	 * @param source the string to escape
	 * @return the escaped string
	 */
	private String cleanString(String source) {
		// Worked example: the input say "hi" \ becomes say \"hi\" \\. An empty input returns an
		// empty string.
		String	dest = "";
		
		for (int i=0;i<source.length();i++) {
			switch (source.charAt(i)) {
				case '"':	dest = dest + "\\\"";
							break;
				/* falls through: the backslash is appended once more below */
				case '\\':	dest	= dest + "\\";
				default:	dest	= dest + source.charAt(i);
			}
		}
		
		return dest;
	}

	/**
	 * @return the index
	 */
	public OsIndex getIndex() {
		return this.index;
	}

	/**
	 * @return the search query
	 */
	public OsSearch getSearch() {
		return search;
	}
}
