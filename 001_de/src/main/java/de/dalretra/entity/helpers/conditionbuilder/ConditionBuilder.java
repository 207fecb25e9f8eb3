package de.dalretra.entity.helpers.conditionbuilder;

import de.dalretra.entity.helpers.aggregationbuilder.AggregationBuilder;
import de.dalretra.entity.helpers.aggregationbuilder.IAggregationClass;
import de.dalretra.entity.helpers.filterbuilder.FilterObjectToPgSQLConverter;
import de.dalretra.entity.helpers.filterbuilder.IFilterClass;

/**
 * Hilfsklasse um SQl - Where Statements zu erzeugen.
 */
public class ConditionBuilder {

	private final FilterObjectToPgSQLConverter _filterObjectConvert;
	private final AggregationBuilder _aggregationBuilder = new AggregationBuilder();

	private String _tableName = null;

	private boolean _isJoinedWhere = false;
	private String _joinedWhere = "";

	private String _idColumn = "id";

	/**
	 * Filter - Builder
	 * 
	 * @param filterObjectConvert Hilfsobjekt um Filter zu erzeugen
	 * @param tableName Alias des Tabellennamens für Filterstatement wo der Filter angewendet werden soll.
	 */
	public ConditionBuilder(FilterObjectToPgSQLConverter filterObjectConvert, String tableName) {
		_tableName = tableName;
		_filterObjectConvert = filterObjectConvert;
	}

	/**
	 * Filter - Builder
	 * 
	 * @param filterObjectConvert Hilfsobjekt um Filter zu erzeugen
	 * @param tableName Alias des Tabellennamens für Filterstatement wo der Filter angewendet werden soll.
	 * @param idColumn Name der ID-Spalte für IN_DISTINCT - Statements
	 */
	public ConditionBuilder(FilterObjectToPgSQLConverter filterObjectConvert, String tableName, String idColumn) {
		_tableName = tableName;
		_filterObjectConvert = filterObjectConvert;
		_idColumn = idColumn;
	}

	/**
	 * Methode um Filter - Where Condition zu erzeugen
	 * 
	 * @param filterClass Filter für den Selectstatement
	 * @return String mit WHERE - SQL-Befehl
	 */
	public String getCondition(IFilterClass filterClass) {
		return getCondition(filterClass, -1, -1, null, null);
	}

	/**
	 * Methode um Filter - Where Condition zu erzeugen
	 * 
	 * @param filterClass Filter für den Selectstatement
	 * @param addWhere gibt an ob das SQL - Statement noch das Term WHERE enthalten muss oder nicht.
	 * @return String mit WHERE - SQL-Befehl
	 */
	public String getCondition(IFilterClass filterClass, boolean addWhere) {
		if (filterClass == null) {
			return "";
		}

		String whereCondition = _filterObjectConvert.getCondition(filterClass);

		if (whereCondition != null && !whereCondition.isEmpty()) {
			if (addWhere) {
				return new StringBuilder(" WHERE ").append(whereCondition).toString();
			} else {
				return new StringBuilder(" ").append(whereCondition).toString();
			}

		} else {
			return "";
		}
	}

	/**
	 * Methode um Filter und Limit - Where Condition zu erzeugen
	 * 
	 * @param filterClass Filter für den Selectstatement
	 * @param limit Limit für Selectstatement, -1 für kein limit
	 * @param offset Offset für Select, -1 für kein offset
	 * @param sortCondition Sort für Selectstatement, null für keine Sortierung
	 * @return String mit WHERE - SQL-Befehl
	 */
	public String getCondition(IFilterClass filterClass, long limit, long offset, String sortCondition) {
		if (filterClass != null && filterClass.isFuzzy()) {
			return getCondition(filterClass, limit, offset, sortCondition, WhereType.ES);
		} else {
			return getCondition(filterClass, limit, offset, sortCondition, WhereType.IN);
		}
	}

	/**
	 * Methode um Filter Aggregierte Condition zu erzeugen
	 * 
	 * @param filterClass Filter für den Selectstatement, null für keinen Filter
	 * @param limit Limit für Selectstatement, -1 für kein limit
	 * @param offset Offset für Select, -1 für kein offset
	 * @param sortCondition Sort für Selectstatement, null für keine Sortierung
	 * @return String mit WHERE - SQL-Befehl
	 */
	public String getAggregationCondition(IFilterClass filterClass, IAggregationClass aggregationClass, long limit, long offset,
			String sortCondition) {

		if (sortCondition == null) {
			sortCondition = "";
		}

		StringBuilder sbLimit = new StringBuilder();

		if (limit > -1) {
			sbLimit.append(new StringBuilder(" LIMIT ").append(limit).toString());
		}

		if (offset > -1) {
			sbLimit.append(new StringBuilder(" OFFSET ").append(offset).toString());
		}

		StringBuilder sbWhere = new StringBuilder();

		String whereCondition = null;
		String groupBy = null;

		if (filterClass != null) {
			whereCondition = _filterObjectConvert.getCondition(filterClass);
		}

		if (aggregationClass != null) {
			groupBy = _aggregationBuilder.getGroupBy(aggregationClass);
		}

		if (whereCondition != null) {
			sbWhere.append(new StringBuilder(" WHERE ").append(whereCondition).toString());
		}

		if (groupBy != null && !groupBy.trim().isEmpty()) {
			sbWhere.append(new StringBuilder(" GROUP BY ").append(groupBy).toString());
		}

		sbWhere.append(new StringBuilder(" ").append(sortCondition).toString());

		sbWhere.append(" ").append(sbLimit);

		return sbWhere.toString();
	}

	/**
	 * Methode um Filter, Limit und WhereType - Condition zu erzeugen
	 * 
	 * @param filterClass Filter für den Statement
	 * @param limit Limit für Statement, -1 für kein limit
	 * @param offset Offset für Statement, -1 für kein offset
	 * @param sortCondition Sort für Statement
	 * @param whereType gibt an wie der Filter angewendet werden soll
	 * @return String mit WHERE - SQL-Befehl
	 */
	public String getCondition(IFilterClass filterClass, long limit, long offset, String sortCondition, WhereType whereType) {

		if (sortCondition == null) {
			sortCondition = "";
		}

		if (filterClass != null && filterClass.getJoinedWhere() != null && !filterClass.getJoinedWhere().isEmpty()
				&& filterClass.getJoinedWhere().matches("(?i)(left|right)\\s.+")) {
			_isJoinedWhere = true;
			_joinedWhere = filterClass.getJoinedWhere();
		} else {
			_isJoinedWhere = false;
			_joinedWhere = null;
		}

		StringBuilder sbLimit = new StringBuilder();

		if (limit > -1) {
			sbLimit.append(new StringBuilder(" LIMIT ").append(limit).toString());
		}

		if (offset > -1) {
			sbLimit.append(new StringBuilder(" OFFSET ").append(offset).toString());
		}

		StringBuilder sbWhere = new StringBuilder();

		String whereCondition = null;

		if (filterClass != null) {
			whereCondition = _filterObjectConvert.getCondition(filterClass);
		}

		if (whereCondition != null && !whereCondition.isEmpty()) {

			if (whereType == WhereType.IN) {
				if (_isJoinedWhere) {
					sbWhere.append(new StringBuilder(" ").append(_joinedWhere).toString());
				}

				sbWhere.append(new StringBuilder(" WHERE ").append(_tableName).append(".ID IN(").toString());
				sbWhere.append(new StringBuilder(" SELECT ").append(_tableName).append(".ID FROM ").append(_tableName).toString());
				sbWhere.append(" WHERE");
				sbWhere.append(new StringBuilder(" ").append(whereCondition).toString());

				if (sortCondition != null && sortCondition.length() > 0) {
					if (!_isJoinedWhere) {
						sbWhere.append(new StringBuilder(" ").append(sortCondition).toString());
					}
				}

				if (!_isJoinedWhere) {
					sbWhere.append(" ").append(sbLimit);
				}

				sbWhere.append(")");

				sbWhere.append(new StringBuilder(" ").append(sortCondition).toString());

				if (_isJoinedWhere) {
					sbWhere.append(" ").append(sbLimit);
				}

			} else if (whereType == WhereType.IN_DISTINCT) {
				if (_isJoinedWhere) {
					sbWhere.append(new StringBuilder(" ").append(_joinedWhere).toString());
				}

				sbWhere.append(new StringBuilder(" WHERE ").append(_tableName).append(".").append(_idColumn).append(" IN(").toString());
				sbWhere.append(
						new StringBuilder(" SELECT distinct ").append(_tableName).append(".").append(_idColumn).append(" FROM ").append(_tableName)
								.toString());
				sbWhere.append(" WHERE");
				sbWhere.append(new StringBuilder(" ").append(whereCondition).toString());

				if (sortCondition != null && sortCondition.length() > 0) {
					if (!_isJoinedWhere) {
						sbWhere.append(new StringBuilder(" ").append(sortCondition).toString());
					}
				}

				if (!_isJoinedWhere) {
					sbWhere.append(" ").append(sbLimit);
				}

				sbWhere.append(")");

				sbWhere.append(new StringBuilder(" ").append(sortCondition).toString());

				if (_isJoinedWhere) {
					sbWhere.append(" ").append(sbLimit);
				}

			} else if (whereType == WhereType.ES) {
				sbWhere.append(new StringBuilder(" WHERE ").append(whereCondition).toString());
				sbWhere.append(new StringBuilder(" ").append(sortCondition).toString());

				sbWhere.append(" ").append(sbLimit);
			} else if (whereType == WhereType.WITHOUT_SUBSELECT) {

				if (_isJoinedWhere) {
					sbWhere.append(new StringBuilder(" ").append(_joinedWhere).append(" AND ").toString());
				} else {
					sbWhere.append(" WHERE ");
				}

				sbWhere.append(new StringBuilder(" ").append(whereCondition).toString());

				if (sortCondition != null && sortCondition.length() > 0) {
					if (!_isJoinedWhere) {
						sbWhere.append(new StringBuilder(" ").append(sortCondition).toString());
					}
				}

				if (!_isJoinedWhere) {
					sbWhere.append(" ").append(sbLimit);
				}

				if (_isJoinedWhere) {
					sbWhere.append(new StringBuilder(" ").append(sortCondition).toString());
					sbWhere.append(" ").append(sbLimit);
				}

			} else if (_isJoinedWhere) {
				sbWhere.append(new StringBuilder(" ").append(whereCondition).toString());
			} else {
				sbWhere.append(new StringBuilder(" WHERE ").append(whereCondition).toString());
				sbWhere.append(new StringBuilder(" ").append(sortCondition).toString());

				sbWhere.append(" ").append(sbLimit);
			}

		} else {
			if (_isJoinedWhere) {
				sbWhere.append(new StringBuilder(" ").append(_joinedWhere).toString());

			}
			sbWhere.append(new StringBuilder(" ").append(sortCondition).toString());

			sbWhere.append(" ").append(sbLimit);
		}

		return sbWhere.toString();
	}
}
