/*
 * Holds the outcome of one processing step: its type, process id, duration and an untyped result
 * object, with plain getters and setters and no checks.
 */
package org.jalbevio.dms.processing;

import java.io.Serializable;

public class DocumentProcessing implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private ProcessingType processingType;
	private int processId;
	/**
	 * Untyped, so callers must cast getReturn() to whatever the step stored.
	 */
	private Object returnObject;
	private int duration;

    public Object getReturn() 
    {
        return this.returnObject;
    }
    
    public void setReturn(Object returnObject)
    {
    	this.returnObject = returnObject;
    }    

	public ProcessingType getProcessingType()
	{
		return processingType;
	}

	public void setProcessingType(ProcessingType processingType)
	{
		this.processingType = processingType;
	}

	public int getDuration()
	{
		return duration;
	}

	public void setDuration(int duration)
	{
		this.duration = duration;
	}

	public int getProcessId()
	{
		return processId;
	}

	public void setProcessId(int processId)
	{
		this.processId = processId;
	}
	
	
}
