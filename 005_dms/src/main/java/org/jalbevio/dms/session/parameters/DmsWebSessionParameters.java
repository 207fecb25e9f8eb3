/*
 * Holds a user's per-screen UI state objects, one per SessionParameterTypes constant, in a map.
 * getParametersByType fills the map lazily by reflection, using each constant's parameter class.
 * Writes go through storeParameters, which loads the User by userId, attaches this whole object as
 * its session parameters and saves the user. So setParametersByType and reinitAll each persist
 * every entry, not just the one that changed. A separate BitSet records restriction flags, indexed
 * by each UserRestrictionType code.
 */
package org.jalbevio.dms.session.parameters;

import java.io.Serializable;
import java.util.BitSet;
import java.util.HashMap;

import org.jalbevio.dms.StaticLocators;
import org.jalbevio.dms.entity.user.Users.ISessionParameters;
import org.jalbevio.dms.entity.user.Users.User;
import org.jalbevio.dms.user.UserRestrictionType;

public class DmsWebSessionParameters implements ISessionParameters, Serializable
{
	private static final long												serialVersionUID	= 1L;


	/**
	 * Replaces each entry with a fresh instance from the type's no-argument constructor, then
	 * persists once at the end. A type whose construction or cast fails has its stack trace
	 * printed and keeps its previous entry.
	 */
	public void reinitAll()
	{
		for (SessionParameterTypes sessionParameterType : SessionParameterTypes.values())
		{
			try
			{
				Object object = sessionParameterType.getParameterClass().getDeclaredConstructor().newInstance();
				lstParameters.put(sessionParameterType, (IDmsWebSessionParameters) object);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		storeParameters();
	}

	/**
	 * Transient, so a deserialized copy holds 0 here; storeParameters on such a copy looks up user
	 * id 0.
	 */
	private final transient int														userId;	
	
	/**
	 * Creates and caches a default instance when the slot is absent or holds null. If reflection
	 * or the cast fails, the exception is swallowed and null is returned.
	 */
	public IDmsWebSessionParameters getParametersByType(SessionParameterTypes sessionParameterType)
	{
		if (!lstParameters.containsKey(sessionParameterType) || lstParameters.get(sessionParameterType) == null)
		{
			try
			{
				Object object = sessionParameterType.getParameterClass().getDeclaredConstructor().newInstance();
				lstParameters.put(sessionParameterType, (IDmsWebSessionParameters) object);
			}
			catch (Exception e)
			{
			}
		}
		return lstParameters.get(sessionParameterType);
	}

	public void setParametersByType(SessionParameterTypes sessionParameterType, IDmsWebSessionParameters parameters)
	{
		try
		{
			lstParameters.put(sessionParameterType, parameters);
			storeParameters();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public DmsWebSessionParameters(int userId)
	{
		this.userId = userId;
	}

	/**
	 * Copies references, not instances, so both objects share the same parameter objects. Reading
	 * from other through getParametersByType can also add missing default entries to other's map.
	 */
	public DmsWebSessionParameters(int userId, DmsWebSessionParameters other)
	{
		this.userId = userId;
		
		if (other != null)
		{
			for (SessionParameterTypes type : SessionParameterTypes.values())
			{
				lstParameters.put(type,other.getParametersByType(type));
			}
		}
		
	}
	
	/**
	 * Does nothing when no user has this id. Errors are printed and swallowed, so callers cannot
	 * tell whether saving worked.
	 */
	public void storeParameters()
	{
		try
		{
			User user = StaticLocators.getUsers().getEntityById(this.userId);
			if (user != null)
			{
				user.setSessionParameters(this);
				StaticLocators.getUsers().updateEntity(user, false);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Keys are screen types. An entry created here matches the type's parameter class, but
	 * setParametersByType stores any implementation it is given.
	 */
	private HashMap<SessionParameterTypes, IDmsWebSessionParameters>	lstParameters	= new HashMap<SessionParameterTypes, IDmsWebSessionParameters>();

	
	/* Methods for the set of user related restrictions */
	
	private BitSet _restrictionTypes = new BitSet();
	
	
	/**
	 * True as soon as any given type is set; with no arguments it returns false.
	 */
	public boolean hasRestrictionTypes(final UserRestrictionType... statusTypes)
	{
		for (UserRestrictionType restrictionType : statusTypes)
		{
			if (this.getRestrictionType(restrictionType))
			{
				return true;
			}
		}
		return false;
	}


	public boolean getRestrictionType(final UserRestrictionType restriction)
	{
		// The bit index is the restriction's code, so a negative code makes BitSet.get throw
		// IndexOutOfBoundsException.
		return _restrictionTypes.get(restriction.getCode());
	}

	/**
	 * Acts only when replace is set: clears it, then sets with, leaving other bits unchanged. If
	 * replace equals with, that bit ends up set.
	 */
	public void replaceRestrictionType(final UserRestrictionType replace, final UserRestrictionType with)
	{


		if (this.hasRestrictionTypes(replace))
		{
			this.setRestrictionType(replace, false);
			this.setRestrictionType(with, true);
		}
	}

	/**
	 * value is unboxed, so passing null throws NullPointerException.
	 */
	public void setRestrictionType(final UserRestrictionType restriction, final Boolean value)
	{
		_restrictionTypes.set(restriction.getCode(), value);
	}

	/**
	 * The user argument is not consulted; the loop sets every restriction flag to true.
	 */
	public void setUsersRestrictions(final User user)
	{
		for (UserRestrictionType type : UserRestrictionType.values())
		{
			this.setRestrictionType(type, true);
		}
	}
}
