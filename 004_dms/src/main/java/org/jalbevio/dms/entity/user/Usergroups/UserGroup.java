/*
 * Holds one user group row: numeric id, uuid, name, description, creation and change audit fields,
 * and a raw parameter byte array. Identity for equals and hashCode rests on the id alone, while
 * isDifferent compares field values through an ObjectCompare built for the runtime class. Getters
 * marked FilterObjectMethodToIgnore are collected by UserGroupsDB when it sets up its filter
 * converter.
 */
package org.jalbevio.dms.entity.user.Usergroups;

import de.dalretra.entity.helpers.ObjectCompare;
import de.dalretra.entity.helpers.annotations.FilterObjectMethodToIgnore;
import de.dalretra.entity.helpers.annotations.ObjectCompareMethodToIgnore;

import java.io.Serializable;
import java.util.Date;

public class UserGroup  implements Serializable
{
    /**
     * Transient, so it is not serialized and is null after deserialization, which is why
     * isDifferent rebuilds it on demand. It is built from getClass(), so a subclass instance gets
     * a comparer for the subclass.
     */
    private transient ObjectCompare _objectCompare = new ObjectCompare(this.getClass());

    private static final long serialVersionUID = 1L;


    /**
     * -1 marks a group not yet stored: addEntity inserts only while it is -1, updateEntity writes
     * only when it is not, and the generated database key replaces it after insert.
     */
    private int _id = -1;

    private String _uuid;
    private String _geaendertVon;
    private Date _aenderungsDatum;

    private String _erstelltVon;
    private Date _erstellungsDatum;

    private String _name;
    private String _beschreibung;

    /**
     * Starts as a zero-filled array rather than null, so a new group inserted without set
     * parameters still writes bytes to entityparameters.
     */
    private byte[] _entityParameters = new byte[20];



    @ObjectCompareMethodToIgnore
    public int getId()
    {
        return _id;
    }


    public void setId(int id)
    {
        this._id = id;
    }

    @ObjectCompareMethodToIgnore
    public String getUUID()
    {
    	return _uuid;
    }
    
    public void setUUID(String uuid)
    {
    	_uuid = uuid;
    }

    public String getName()
    {
    	return _name;
    }
    public void setName(String name)
    {
    	_name = name;
    }

    public String getBeschreibung()
    {
    	return _beschreibung;
    }
    public void setBeschreibung(String beschreibung)
    {
    	_beschreibung = beschreibung;
    }

    /*
     * EntityParameters ist ein Byte-Storage fuer zusaetzliche Parameter der Gruppe,
     * gespeichert in der Spalte entityparameters.
     */


    @FilterObjectMethodToIgnore
    public byte[] getEntityParameters() 
    {
        return _entityParameters;
    }

    public void setEntityParameters(byte[] entityParameters)
    {
        this._entityParameters = entityParameters;
    }



    @ObjectCompareMethodToIgnore
    public String getGeaendertVon()
    {
        return _geaendertVon;
    }

    public void setGeaendertVon(String user) 
    {
        this._geaendertVon = user;
    }


    @ObjectCompareMethodToIgnore
    public Date getAenderungsDatum()
    {
        return _aenderungsDatum;
    }


    public void setAenderungsDatum(Date aenderungsdatum) 
    {
        this._aenderungsDatum = aenderungsdatum;
    }


    @ObjectCompareMethodToIgnore
    public String getErstelltVon() {
        return _erstelltVon;
    }


    public void setErstelltVon(String user)
    {
        this._erstelltVon= user;
    }


    @ObjectCompareMethodToIgnore
    public Date getErstellungsDatum() {
        return _erstellungsDatum;
    }

    public void setErstellungsDatum(Date erstellungsdatum) 
    {
        this._erstellungsDatum = erstellungsdatum;
    }




    /**
     * Pipe-separated dump with a trailing pipe that leaves out uuid and parameters, and unset
     * fields print as null. Example: id 3 and name Admins with the rest unset gives
     * 3|Admins|null|null|null|null|null|. UserGroupsDB uses it in its error messages.
     */
    @Override
    public String toString()
    {
        StringBuilder sbRC = new StringBuilder();

        sbRC.append(_id + "|");
        sbRC.append(_name + "|");
        sbRC.append(_beschreibung + "|");
        sbRC.append(_erstellungsDatum + "|");
        sbRC.append(_erstelltVon + "|");
        sbRC.append(_aenderungsDatum + "|");
        sbRC.append(_geaendertVon + "|");
        return sbRC.toString();
    }



    /**
     * Equality is by id only, so two unsaved groups (both id -1) are equal. A UserGroupFilterClass
     * with the same id is also equal, since it is a UserGroup.
     */
    @Override
    public boolean equals(Object obj)
    {
    	  if (obj == this) 
          {
              return true;
          }

          if (obj == null) 
          {
              return false;
          }


          if (obj instanceof UserGroup) 
          {

              UserGroup other = (UserGroup)obj;

              if (other.getId() != getId())
              {
                  return false;
              }
          }
          else
          {
              return false;
          }
          return true;
    }

    /**
     * Derived from the id only, to match equals. Example: id 5 gives 71*7+5 = 502, and id -1 gives
     * 496.
     */
    @Override
    public int hashCode()
    {
        int hash = 7;
        hash = 71 * hash + this._id;
        return hash;
    }

    /**
     * Compares the UserGroup instance with another instance and checks the differences
     */
    public boolean isDifferent(UserGroup other) throws Exception
    {

        // Recreates the comparer when deserialization has left it null.
        if (_objectCompare == null)
        {
            _objectCompare = new ObjectCompare(this.getClass());
        }

        // Returns false when objects are equal (that's why the !)
        return !_objectCompare.compareObject(this, other);

    }


}
