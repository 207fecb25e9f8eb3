package de.dalretra.entity.helpers.objectmerge;

import de.dalretra.entity.helpers.ObjectHelper;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Copies property values between two instances of exactly one class through public getter/setter
 * pairs, which are collected once at construction.
 */
public class ObjectMerge
{
	/**
	 * One getter with its matching setter; both is true only when a setter was found.
	 */
	private class getter_setter
	{
		java.lang.reflect.Method getter, setter;
		boolean both;
	}
	
	/**
	 * Mache noch mehr `Konsolen-Ausgaben` waehrend des Laufs
	 */
	public boolean debug=false;
	/**
	 * Liste der Felder, die nicht bearbeitet werden sollen
	 */
	private final List<String> _MethodsToIgnore = new LinkedList<String>();
	/**
	 * Liste der getter, jeweils mit zugehoerigem Setter, falls vorhanden
	 */
	private final List<getter_setter> _lstUsedMethods = new LinkedList<getter_setter>();
	/**
	 * Welches Objekt wollem wir bearbeiten
	 */
	private final Class<?> _objectClazz;
	
	/**
	 * Objekt-Konstruktor
	 * @param objectClazz Welches Objekt wollen wir verwenden
	 */
	public ObjectMerge(final Class<?> objectClazz)
	{
		// The ignore list must be complete before buildUsedMethodsList runs, because that step
		// filters by exact getter name, such as "getClass".
		_MethodsToIgnore.addAll(ObjectHelper.getObjectMergeMethodsToIgnore(objectClazz));
		_MethodsToIgnore.add("getClass");
		_MethodsToIgnore.add("getBytes");
		_MethodsToIgnore.add("isDifferent");
		_objectClazz=objectClazz;
		buildUsedMethodsList();
	}
	
	/**
	 * Objekt-Konstruktor
	 * @param objectClazz Welches Objekt wollen wir verwenden
	 * @param MethodsToIgnore Zusaetzliche Felder, die wir ingorieren wollen
	 */
	public ObjectMerge(final Class<?> objectClazz, final List<String> MethodsToIgnore)
	{
		// A null list just means no extra names. Unlike the other constructor, this one does not
		// add ObjectHelper's list.
		if(MethodsToIgnore!=null)
		{
			_MethodsToIgnore.addAll(MethodsToIgnore);
		}
		_MethodsToIgnore.add("getClass");
		_MethodsToIgnore.add("getBytes");
		_MethodsToIgnore.add("isDifferent");
		_objectClazz=objectClazz;
		buildUsedMethodsList();
	}

	/**
	 * Generiere die Liste der Methoden, die wir per Reflection lesen und schreiben koennen
	 */
	private void buildUsedMethodsList()
	{
		try
		{
			Method[] methods = _objectClazz.getMethods();
			for (Method mt:methods)
			{
				// Getters without a setter are still stored, with both false, and are skipped
				// during merging.
				if (ObjectHelper.isGetter(mt) && !_MethodsToIgnore.contains(mt.getName()))
				{
					getter_setter gs = new getter_setter();
					gs.getter=mt;
					gs.setter=getSetter(mt);
					if (gs.setter!=null)
					{
						gs.both=true;
					}
					_lstUsedMethods.add(gs);	
				}
			}
		}
		catch (Exception e)
		{
			// A failure here leaves a partial method list, and the constructor does not throw.
			e.printStackTrace();
		}
	}
	
	/**
	 * Gibt die Setter-Methode aus
	 * @param getter Getter, der zuegehoerige setter wird gebraucht
	 * @return zugehoeriger setter
	 */
	private Method getSetter(Method getter)
	{
		boolean found=false;

		Method[] methods = _objectClazz.getMethods();
		String methodName=getter.getName();
		// "isActive" becomes "setActive" and "getName" becomes "setName". replaceFirst hits the
		// prefix because the name starts with it.
		if (methodName.startsWith("is"))
		{
			methodName=methodName.replaceFirst("is", "set");
			found=true;
		}
		else if (methodName.startsWith("get"))
		{
			methodName=methodName.replaceFirst("get", "set");
			found=true;
		}
		if (!found)
		{
			return null;
		}
		// The first public method with that name is returned, whatever its parameter types.
		// getMethods returns methods in no particular order.
		for(int i = 0; i <  methods.length; i++)
		{ 
		    if (methods[i].getName().equals(methodName))
		    {
		        return methods[i];
		    }
		}
		return null;
	}
	
	/**
	 * Mache den Merge zwischen 2 Objects
	 * @param target Ziel-Object
	 * @param source Quell-Object
	 * @param overwriteAll ueberschreibe immer
	 * @param overwriteNonEmpty ueberschreibe wenn Target nicht leer ist
	 * @param overwriteWithNull ueberschreibe mit Null, wenn die Quelle null ist (nur zusammen mit overwriteNonEmpty)
	 * @param changes Sollen die Changes dokumentiert werden? Wenn ja darf das nicht null sein
	 * @return Wurde mindestens ein Wert gemergt?
	 * @throws ObjectMergeException Allgemeiner Fehler bei ObjectMerge
	 */
	public boolean mergeObject(final Object target, final Object source, final boolean overwriteAll
			, final boolean overwriteNonEmpty, final boolean overwriteWithNull, final List<ObjectMergeChange> changes) throws ObjectMergeException
	{
		// Two nulls count as merged and return true. A single null returns false and nothing is
		// touched.
		if (target==null && source==null)
		{
			return(true);
		}
		if (target==null || source==null)
		{
			return(false);
		}
		// Requires an exact class match, so a subclass instance returns false.
		if (!target.getClass().equals(source.getClass()))
		{
			return(false);
		}
		if (!target.getClass().equals(_objectClazz))
		{
			return(false);
		}
		if (!target.getClass().equals(_objectClazz))
		{
			return(false);
		}
		Object objectValue1=null,objectValue2=null;
		boolean merged = false, set=false;
		// The set flag lets at most one branch write each field. The branches are checked in this
		// order: overwriteAll, empty target, differing values, null source.
		for (getter_setter gs:_lstUsedMethods)
		{
			if (gs.both)
			{
				Method mtG=gs.getter, mtS=gs.setter; 	//Getter/Setter-Methoden
				set=false;
				try
				{
					objectValue1=_objectClazz.getMethod(mtG.getName(), mtG.getParameterTypes()).invoke(target);
					objectValue2=_objectClazz.getMethod(mtG.getName(), mtG.getParameterTypes()).invoke(source);
				}
				catch (Exception e1)
				{
					throw new ObjectMergeException("Could not get ObjectValues\n"+e1.getMessage());
				}
				if (debug)
				{
					System.out.println(mtG+"/"+mtS);
					System.out.println(objectValue1+" "+objectValue2);
				}

				// overwriteAll writes and records every field, even when both values are equal.
				if (!set && overwriteAll)
				{
					if (debug)
					{
						System.out.println("setze objectValue1 mit "+objectValue2);
					}
					try
					{
						mtS.invoke(target, objectValue2);
						if (changes!=null)
						{
							changes.add(createObjectMergeChange(mtG, objectValue1, objectValue2));
						}
						merged=true;
						set=true;
					}
					catch (Exception e1)
					{
						throw new ObjectMergeException("Could not set traget Value\n"+e1.getMessage());
					}
				}
				if (!set && objectValue1==null && objectValue2!=null)
				{
					if (debug)
					{
						System.out.println("setze objectValue1 mit "+objectValue2);
					}
					try
					{
						mtS.invoke(target, objectValue2);
						if (changes!=null)
						{
							changes.add(createObjectMergeChange(mtG, objectValue1, objectValue2));
						}
						merged=true;
						set=true;
					}
					catch (Exception e1)
					{
						throw new ObjectMergeException("Could not set traget Value\n"+e1.getMessage());
					}
				}
				if (!set && objectValue1!=null && objectValue2!=null)
				{
					if (!objectValue1.equals(objectValue2))
					{
						// Arrays compare only by identity in equals, so their contents are
						// compared with Arrays.equals, and equal bytes are not rewritten.
						if ((objectValue1 instanceof byte[]) && (objectValue2 instanceof byte[]) )
						{
							if (overwriteNonEmpty && !Arrays.equals((byte[])objectValue1, (byte[])objectValue2))
							{
								if (debug)
								{
									System.out.println("ueberschreibe objectValue1 mit "+objectValue2);
								}
								try
								{
									mtS.invoke(target, objectValue2);
									if (changes!=null)
									{
										changes.add(createObjectMergeChange(mtG, objectValue1, objectValue2));
									}
									merged=true;
									set=true;
								}
								catch (Exception e1)
								{
									throw new ObjectMergeException("Could not overwrite target byte[]\n"+e1.getMessage());
								}
							}
						}
						else if (overwriteNonEmpty)
						{
							if (debug)
							{
								System.out.println("ueberschreibe objectValue1 mit "+objectValue2);
							}
							try
							{
								mtS.invoke(target, objectValue2);
								if (changes!=null)
								{
									changes.add(createObjectMergeChange(mtG, objectValue1, objectValue2));
								}
								merged=true;
								set=true;
							}
							catch (Exception e1)
							{
								throw new ObjectMergeException("Could not set traget Value\n"+e1.getMessage());
							}
						}
					}
				}
				// Clearing a target value needs both overwriteNonEmpty and overwriteWithNull.
				if (!set && overwriteNonEmpty && objectValue1!=null && objectValue2==null && overwriteWithNull)
				{
					if (debug)
					{
						System.out.println("ueberschreibe objectValue1 mit "+objectValue2);
					}
					try
					{
						mtS.invoke(target, objectValue2);
						if (changes!=null)
						{
							changes.add(createObjectMergeChange(mtG, objectValue1, objectValue2));
						}
						set=true;
						merged=true;
					}
					catch (Exception e1)
					{
						throw new ObjectMergeException("Could not set traget Value\n"+e1.getMessage());
					}
				}
			}
		}
		// Returns false when nothing was written, including when no getter has a setter.
		return(merged);
	}

	/**
	 * Erzeuge einen Eintrag fuer die Tabelle ObjectMergeChange
	 * @param method Getter des geaenderten Feldes
	 * @param objectValue1 Inhalt vor dem Merge
	 * @param objectValue2 Inhalt nach dem Merge
	 * @return Daten, um die ObjectMergeChange Tabelle zu befuellen
	 */
	private ObjectMergeChange createObjectMergeChange(Method method, Object objectValue1, Object objectValue2)
	{
		ObjectMergeChange omc = new ObjectMergeChange();
		omc.setErstelltAm(new Date());
		omc.setErstelltVon(this.getClass().getSimpleName());
		// Both dates share one Date instance.
		omc.setGeaendertAm(omc.getErstelltAm());
		omc.setGeaendertVon(omc.getErstelltVon());
		omc.setInvokeMethod(method.getName());
		omc.setObject(_objectClazz.getSimpleName());
		// A null value leaves that field null. byte[] values are stored as their type-and-hash
		// text, not their bytes.
		if (objectValue2!=null)
		{
			omc.setValueAfter(objectValue2.toString());
		}
		if (objectValue1!=null)
		{
			omc.setValueBefore(objectValue1.toString());
		}
		return(omc);	
	}
}
