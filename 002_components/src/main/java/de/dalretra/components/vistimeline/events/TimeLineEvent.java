/*
 * Describes one timeline event setting: the event type it belongs to, an active flag, a function
 * string with a flag telling whether that function is the caller's own, and the list of what-types
 * it covers. Both constructors fill that list, and the flags and function are set afterwards
 * through setters.
 */
package de.dalretra.components.vistimeline.events;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class TimeLineEvent implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/* private vars */
	private TimeLineEventType _timeLineEventType;
	private boolean _active;
	private boolean _ownFunction = false;
	private String _function;
	/**
	 * Filled once by a constructor; duplicates passed to the varargs constructor are kept as
	 * given.
	 */
	private ArrayList<TimeLineEventWhatType> _whatTypes = new ArrayList<TimeLineEventWhatType>();
	
	public TimeLineEvent(TimeLineEventType eventType) {
		
		_timeLineEventType = eventType;
		_whatTypes.addAll(Arrays.asList(TimeLineEventWhatType.values()));
		
	}
	
	public TimeLineEvent(TimeLineEventType eventType, TimeLineEventWhatType... eventWhatTypes) {
		
		_timeLineEventType = eventType;
		
		// A null or empty varargs array falls back to every constant of TimeLineEventWhatType, so
		// both constructors agree when no what-type is given.
		if(eventWhatTypes == null || eventWhatTypes.length == 0) {
			_whatTypes.addAll(Arrays.asList(TimeLineEventWhatType.values()));
		} else {
			_whatTypes.addAll(Arrays.asList(eventWhatTypes));
		}
		
	}

	public TimeLineEventType getEventType() {
		return _timeLineEventType;
	}

    public void setActive( boolean active ) {
        _active = active;
    }

    public boolean isActive() {
        return _active;
    }

    public void setFunction( String function ) {
        _function = function;
    }

    public String getFunction() {
        return _function;
    }

    public void setOwnFunction( boolean ownFunction ) {
        _ownFunction = ownFunction;
    }

    public boolean isOwnFunction() {
        return _ownFunction;
    }

}
