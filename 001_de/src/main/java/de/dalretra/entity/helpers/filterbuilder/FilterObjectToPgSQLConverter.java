/*
 * Turns a filter object into a PostgreSQL WHERE fragment by reflection: each public getter not on
 * either ignore list is invoked, and each non-null value not on the value ignore list becomes one
 * or more conditions. The suffix of the getter name chooses the operator and the column name, and
 * the runtime class of the value chooses how it is written and quoted. The conditions are joined
 * with AND or OR, and null is returned when none was produced. The per-call ignore list is
 * instance state set at the start of each getCondition call and kept until the next one.
 */
package de.dalretra.entity.helpers.filterbuilder;

import de.dalretra.entity.helpers.ObjectHelper;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.BitSet;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Hilfsklasse um SQl - Where Statements zu erzeugen.
 */
public class FilterObjectToPgSQLConverter {

	/**
	 * Shared by every instance; each format call is wrapped in a synchronized block on its
	 * formatter, since SimpleDateFormat keeps mutable state while formatting.
	 */
	private static final SimpleDateFormat _sdf = new SimpleDateFormat("yyyy-MM-dd");
	private static final SimpleDateFormat _sdfTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * The fixed time in these patterns makes day bounds: a TimeFrom value is written as 00:00:00
	 * and a TimeTo value as 23:59:59 of its day, whatever time the Date holds.
	 */
	private static final SimpleDateFormat _sdfTimeFrom = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
	private static final SimpleDateFormat _sdfTimeTo = new SimpleDateFormat("yyyy-MM-dd 23:59:59");

	/**
	 * Getter names skipped on every call; the constructor puts getClass here so the Class object
	 * is never turned into a condition.
	 */
	private List<String> _MethodsToIgnore = new LinkedList<String>();
	/**
	 * Replaced at the start of each getCondition call with a copy of the filter's own list, so
	 * these names are skipped only for that conversion.
	 */
	private List<String> _TempMethodsToIgnore = new LinkedList<String>();
	/**
	 * Compared with equals; adding Integer 0 here skips every int getter that returns 0, such as
	 * IdFrom holding 0.
	 */
	private List<Object> _ValuesToIgnore = new LinkedList<Object>();

	public FilterObjectToPgSQLConverter() {
		_MethodsToIgnore.add("getClass"); // Diese Metohde soll grundsaetzlich ignoriert werden!
	}

	/**
	 * Methode um eine Where-Statement Methode hinzuzufuegen die ignoriert werden soll
	 * 
	 * @param methodName Name der Methode
	 */
	public void addMethodToIgnore(String methodName) {
		_MethodsToIgnore.add(methodName);
	}

	/**
	 * Methode um mehrere Where-Statement Methoden die ignoriert werden sollen anzuhaengen
	 * 
	 * @param methodNamesToIgnores Liste mit Namen der Methoden die ignoriert werden sollen
	 */
	public void addMethodsToIgnore(List<String> methodNamesToIgnores) {
		_MethodsToIgnore.addAll(methodNamesToIgnores);
	}

	/**
	 * Methode um eine Methode wieder aus der Liste der ignorierten Methoden zu entfernen
	 * 
	 * @param methodName Name der Methode
	 */
	public void removeMethodToIgnore(String methodName) {
		_MethodsToIgnore.remove(methodName);
	}

	/**
	 * Any getter whose value equals this object is skipped in all later conversions.
	 */
	public void addValueToIgnore(Object object) {
		_ValuesToIgnore.add(object);
	}

	/**
	 * Methode um aus einer FilterObject - Condition zu erzeugen
	 * 
	 * @param filterObject Filter Objekt fuer dasd der SQL - Statement erstellt werden soll
	 * @return String mit where - Statement oder null
	 */
	public String getCondition(IFilterClass filterObject) {
		return getCondition(filterObject, FilterObjectConditionType.AND);
	}

	/**
	 * Methode um aus einer FilterObject - Condition mit einer FilterObjectConditionType zu erzeugen
	 * 
	 * @param filterObject Filter Objekt fuer dasd der SQL - Statement erstellt werden soll
	 * @param filterObjectConditionType ENUM das die Anreihungsart festlegt UND/ODER
	 * @return String mit where - Statement oder null
	 */
	public String getCondition(IFilterClass filterObject, FilterObjectConditionType filterObjectConditionType) {
		// The temporary list is set before the linked-where-only check, so it is reset even when
		// the normal conversion is skipped.
		if (filterObject.retrieveTempMethodsToIgnore() != null && filterObject.retrieveTempMethodsToIgnore().size() > 0) {
			_TempMethodsToIgnore = new LinkedList<String>(filterObject.retrieveTempMethodsToIgnore());
		} else {
			_TempMethodsToIgnore = new LinkedList<String>();
		}

		// In this mode the raw LinkedWhere string is returned as it is, possibly null, and no
		// getter is read.
		if (filterObject.isLinkedWhereOnly()) {
			return filterObject.getLinkedWhere();
		}

		return getNormalCondition(filterObject, filterObjectConditionType);
	}

	/**
	 * Methode um die Normale SQL-Where-Statement condition zu erzeugen  
	 * 
	 * @param filterObject Filter Objekt fuer dasd der SQL - Statement erstellt werden soll
	 * @param filterObjectConditionType ENUM das die Anreihungsart festlegt UND/ODER
	 * @return String mit where - Statement
	 */
	private String getNormalCondition(Object filterObject, FilterObjectConditionType filterObjectConditionType) {

		String temp = null;

		Class<?> clazz = filterObject.getClass();

		List<String> lstConditions = new LinkedList<String>();

		//go through all getter methods
		for (Method method : clazz.getMethods()) {
			if (ObjectHelper.isGetter(method) && !_MethodsToIgnore.contains(method.getName())
					&& !_TempMethodsToIgnore.contains(method.getName())) {
				try {
					// extractName strips get, is or set, so getIdFrom gives IdFrom; FieldNameTemp
					// keeps that uncut name for the Date branch after a suffix is removed.
					String FieldName = extractName(method);

					String FieldNameTemp = FieldName;

					//here the method is called on object instance
					Object obj = method.invoke(filterObject);

					// Null values and ignored values add no condition at all.
					if (obj != null && !_ValuesToIgnore.contains(obj)) {

						String operator = "=";

						// The quote is used only by the String, String array and Date branches;
						// numbers and booleans are written unquoted.
						String quote = "'";

						// Only the first matching rule applies, and this wildcard test comes
						// first, so a value containing % or * gets like and keeps its full field
						// name; values matching .+'%.+ and the LinkedWhere getter are left out of
						// it.
						if ((String.valueOf(obj).contains("%") || String.valueOf(obj).contains("*"))
								&& !String.valueOf(obj).matches(".+'%.+") && !FieldName.equals("LinkedWhere")) {
							operator = " like ";

						} else if (FieldName.toLowerCase().endsWith("from")) {
							FieldName = FieldName.substring(0, FieldName.length() - 4);
							operator = ">=";
						} else if (FieldName.toLowerCase().endsWith("to")) {
							FieldName = FieldName.substring(0, FieldName.length() - 2);
							operator = "<=";
						} else if (FieldName.toLowerCase().endsWith("list")) {
							// replaceAll removes every occurrence of list or List, not only the
							// suffix, so IDList becomes ID with the operator in.
							FieldName = FieldName.replaceAll("list", "").replaceAll("List", "");
							operator = "in";
						} else if (FieldName.toLowerCase().endsWith("enum")) {
							FieldName = FieldName.replaceAll("enum", "").replaceAll("Enum", "");
							operator = "=";
						} else if (FieldName.toLowerCase().endsWith("where")) {
							FieldName = "";
							operator = "";
							quote = "";
						}

						// Dispatch is on the exact runtime class, so a subclass of a handled type
						// reaches the final exception.
						if (obj.getClass().equals(int.class) || obj.getClass().equals(Integer.class)) { // Int
							temp = String.valueOf(obj);

							lstConditions.add(new StringBuilder(FieldName).append(operator).append(temp).toString());
						} else if (obj.getClass().equals(String.class)) { // String
							temp = (String) obj;

							if (!FieldName.isEmpty()) {
								// Apostrophes are doubled for SQL, so it's is written as 'it''s';
								// raw where strings are left unchanged.
								temp = temp.replaceAll("'", "''");
							}

							lstConditions.add(new StringBuilder(FieldName).append(operator).append(quote).append(temp).append(quote).toString());
						} else if (obj.getClass().equals(long.class) || obj.getClass().equals(Long.class)) { // long
							temp = String.valueOf(obj);

							lstConditions.add(new StringBuilder(FieldName).append(operator).append(temp).toString());
						} else if (obj.getClass().equals(double.class) || obj.getClass().equals(Double.class)) { // double
							temp = String.valueOf(obj);

							lstConditions.add(new StringBuilder(FieldName).append(operator).append(temp).toString());
						} else if (obj.getClass().equals(boolean.class) || obj.getClass().equals(Boolean.class)) { // boolean
							// Booleans are written as the SQL literals true or false.
							if (obj != null) {
								if (obj.equals(Boolean.TRUE)) {
									lstConditions.add(new StringBuilder(FieldName).append(operator).append("true").toString());
								} else {
									lstConditions.add(new StringBuilder(FieldName).append(operator).append("false").toString());
								}
							}
						} else if (obj.getClass().equals(Date.class)) { // Date
							// Names containing time are compared as timestamps: StartTimeFrom is
							// first cut to StartTime with >= by the From rule, then to Start,
							// giving Start>='<day> 00:00:00'.
							if (FieldName.toLowerCase().contains("time")) {
								FieldName = FieldName.replaceAll("time", "").replaceAll("Time", "");

								// FieldNameTemp still holds the uncut name, so a TimeFrom or
								// TimeTo suffix picks the day-start or day-end formatter.
								if (FieldNameTemp.toLowerCase().contains("timefrom")) {
									synchronized (_sdfTimeFrom) {
										temp = _sdfTimeFrom.format(obj);
									}

									lstConditions.add(new StringBuilder(FieldName).append(operator).append(quote).append(temp).append(quote).toString());
								} else if (FieldNameTemp.toLowerCase().contains("timeto")) {
									synchronized (_sdfTimeTo) {
										temp = _sdfTimeTo.format(obj);
									}

									lstConditions.add(new StringBuilder(FieldName).append(operator).append(quote).append(temp).append(quote).toString());
								} else {
									synchronized (_sdfTime) {
										temp = _sdfTime.format(obj);
									}

									lstConditions.add(new StringBuilder(FieldName).append(operator).append(quote).append(temp).append(quote).toString());
								}
							} else {
								synchronized (_sdf) {
									temp = _sdf.format(obj);
								}

								// Other dates compare by day only, so AenderungsDatumFrom gives
								// (AenderungsDatum) >=date('yyyy-MM-dd') with the formatted day.
								lstConditions.add(new StringBuilder("(").append(FieldName).append(") ").append(operator).append("date(").append(quote)
										.append(temp).append(quote).append(")").toString());
							}
						} else if (obj.getClass().equals(LinkedList.class)) { // List als IN clause
							List<?> linkedList = (List<?>) obj;

							StringBuilder sbIn = new StringBuilder();

							int itemCount = 0;

							for (Object listObject : linkedList) {
								if (itemCount++ > 0) {
									sbIn.append(",");
								}

								sbIn.append(new StringBuilder("'").append(String.valueOf(listObject).replaceAll("'", "''")).append("'").toString());
							}

							if (itemCount > 0) {
								lstConditions.add(new StringBuilder(FieldName).append(" ").append(operator).append("(").append(sbIn.toString()).append(")")
										.toString());
							}
						} else if (obj.getClass().equals(byte[].class)) { // Bitsets
							byte[] bArr = (byte[]) obj;

							int byteLength = bArr.length;

							// A byte array is a bit mask: the column must be at least as long, and
							// each set bit adds a get_bit test, =1 normally and =0 when the name
							// ends in False.
							if (byteLength > 0) {

								boolean falseSet = false;

								// True oder False Feld-Namen erkennen
								if (FieldName.endsWith("True")) {
									FieldName = FieldName.replace("True", "");
								} else if (FieldName.endsWith("False")) {
									FieldName = FieldName.replace("False", "");
									falseSet = true;
								}

								lstConditions.add(new StringBuilder("octet_length(").append(FieldName).append(") >= ").append(byteLength).toString());

								// BitSet.valueOf numbers bits from the lowest bit of the first
								// byte, so a single byte 0x05 gives get_bit(F,0)=1 and
								// get_bit(F,2)=1; length() stops after the highest set bit.
								BitSet bytes = BitSet.valueOf(bArr);

								for (int bitIndex = 0; bitIndex < bytes.length(); bitIndex++) {

									if (bytes.get(bitIndex)) {

										if (falseSet) {
											lstConditions.add(new StringBuilder("get_bit(").append(FieldName).append(",").append(bitIndex).append(")=0")
													.toString());
										} else {
											lstConditions.add(new StringBuilder("get_bit(").append(FieldName).append(",").append(bitIndex).append(")=1")
													.toString());
										}
									}
								}
							}
						} else if (obj.getClass().equals(String[].class)) { // String Array
							String[] sArr = (String[]) obj;

							int stringLength = sArr.length;

							if (stringLength > 0) {

								// Each element becomes its own condition, joined by the same AND
								// or OR as all others; a leading % switches that element to like.
								for (int stringIndex = 0; stringIndex < stringLength; stringIndex++) {

									if (sArr[stringIndex].startsWith("%")) {
										operator = " like ";
									} else {
										operator = " = ";
									}

									temp = sArr[stringIndex];

									temp = temp.replaceAll("'", "''");

									lstConditions.add(new StringBuilder(FieldName).append(operator).append(quote).append(temp).append(quote).toString());
								}
							}
						} else if (obj.getClass().equals(Date[].class)) { // Date Array
							Date[] dArr = (Date[]) obj;

							int dateLength = dArr.length;

							if (dateLength > 0) {

								// Each date adds its own day-only equality condition.
								for (int dateIndex = 0; dateIndex < dateLength; dateIndex++) {
									operator = " = ";

									synchronized (_sdf) {
										temp = _sdf.format(dArr[dateIndex]);
									}

									lstConditions.add(new StringBuilder(FieldName).append(operator).append("date(").append(quote).append(temp).append(quote)
											.append(")").toString());
								}
							}
						} else if (obj.getClass().equals(int[].class)) { // int Array
							int[] intArr = (int[]) obj;

							int intLength = intArr.length;

							if (intLength > 0) {

								// Each int adds one FieldName = n condition.
								for (int intIndex = 0; intIndex < intLength; intIndex++) {
									operator = " = ";

									lstConditions.add(new StringBuilder(FieldName).append(operator).append(intArr[intIndex]).toString());
								}
							}
						} else { // Rest abfangen
							// Any other runtime class is refused; this and any reflection failure
							// surface as IllegalArgumentException with the same message.
							throw new Exception(new StringBuilder("Class type [").append(obj).append("] from class [").append(obj.getClass())
									.append("] not supported!").toString());
						}
					}
				} catch (Exception e) {
					throw new IllegalArgumentException(e.getMessage(), e);
				}
			}

		}

		if (lstConditions.size() > 0) {
			StringBuilder sbRC = new StringBuilder();

			// Joined with the enum name between spaces, so conditions a, b and c under OR give a
			// OR b OR c, with no parentheses added.
			for (int i = 0; i < lstConditions.size(); i++) {

				if (i > 0) {
					sbRC.append(new StringBuilder(" ").append(filterObjectConditionType).append(" ").toString());
				}

				sbRC.append(lstConditions.get(i));
			}

			return sbRC.toString();

		} else {
			// No conditions yields null rather than an empty string.
			return null;
		}
	}

	/**
	 * Methode um den Namen der Methode zu erkennen  
	 * 
	 * @param method Methoden - Objekt
	 * @return Name des Get-Parameters
	 */
	private static String extractName(Method method) {

		String strRC = "";

		// A public no-argument method yields the text after get, or after is when it returns
		// boolean or Boolean; getIdFrom splits into an empty part and IdFrom, so index 1 is
		// IdFrom.
		if (Modifier.isPublic(method.getModifiers()) && method.getParameterTypes().length == 0) {

			if (method.getName().matches("^get[A-Z].*") && !method.getReturnType().equals(void.class)) {
				strRC = method.getName().split("^get")[1];
			} else if (method.getName().matches("^is[A-Z].*") && method.getReturnType().equals(boolean.class)) {
				strRC = method.getName().split("^is")[1];
			} else if (method.getName().matches("^is[A-Z].*") && method.getReturnType().equals(Boolean.class)) {
				strRC = method.getName().split("^is")[1];
			}

		} else if (Modifier.isPublic(method.getModifiers()) && method.getReturnType().equals(void.class) && method.getParameterTypes().length == 1
				&& method.getName().matches("^set[A-Z].*")) {

			// A public void setter with one argument yields the text after set; any other method
			// yields an empty string.
			strRC = method.getName().split("^set")[1];
		}

		return strRC;
	}
}
