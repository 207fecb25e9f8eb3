/*
 * Signals a DMS error as a checked exception that carries a numeric code, a category, the class
 * and function names where it arose, and a message, plus an optional log object and wrapped
 * throwable. Each value lives in its own field. getMessage therefore returns the stored message.
 * The wrapped throwable is reached through getExceptionobject, not getCause, since no constructor
 * passes it to Exception.
 */
package org.jalbevio.dms;

public class DmsException extends Exception
{
	private static final long serialVersionUID = 1L;
	private final int code;
	private final String category;
	private final String classname;
	/**
	 * Not final, unlike the other fields, because setFunctionName may overwrite it after
	 * construction.
	 */
	private String functionname;
	private final String message;
	private final Object logobject;
	private final Throwable exceptionobject;
	
	/**
	 * Copies every field of e; the new exception still records its own stack trace from where it
	 * is built.
	 */
	public DmsException(DmsException e)
	{
		this.code = e.getCode();
		this.category		= e.getCategory();
		this.classname		= e.getClassName();
		this.functionname	= e.getFunctionName();
		this.message		= e.getMessage();
		this.logobject		= e.getLogObject();
		this.exceptionobject= e.getExceptionobject();
	}
	
	public DmsException(int code, String category, String classname, String functioname, String message)
	{
		this.code			= code;
		this.category		= category;
		this.classname	= classname;
		this.functionname = functioname;
		this.message		= message;
		this.logobject		= null;
		this.exceptionobject = null;
	}
	
	public DmsException(int code, String category, String classname, String functioname, String message, Throwable exceptionobject)
	{
		this.code			= code;
		this.category		= category;
		this.classname	= classname;
		this.functionname = functioname;
		this.message		= message;
		this.logobject		= null;
		this.exceptionobject = exceptionobject;
	}	

	public DmsException(int code, String category, String classname, String functioname, String message, Throwable exceptionobject, Object logObject)
	{
		this.code			= code;
		this.category		= category;
		this.classname	= classname;
		this.functionname = functioname;
		this.message		= message;
		this.logobject		= logObject;
		this.exceptionobject = exceptionobject;
	}
	
	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public Throwable getExceptionobject() {
		return exceptionobject;
	}

	public String getCategory() {
		return category;
	}

	public Object getLogObject() {
		return logobject;
	}

	public String getClassName() {
		return classname;
	}

	public String getFunctionName() {
		return functionname;
	}
	
	public void setFunctionName(String functionName) {
		this.functionname = functionName;
	}

}
