/*
 * Holds one user record: numeric id and UUID, creation and change stamps, login name, password,
 * description, email, last access date, lock flag, access type, a session parameters object and a
 * bit set of entity parameters exchanged as bytes. Equality and hash code rest on the id alone.
 * isDifferent delegates to an ObjectCompare built for the runtime class, and the annotations on
 * several getters tag them for the helper library's compare, merge and filter handling. clone is
 * shallow, so copies share the session parameters and the bit set with their source.
 */
package org.jalbevio.dms.entity.user.Users;

import de.dalretra.entity.helpers.ObjectCompare;
import de.dalretra.entity.helpers.annotations.FilterObjectMethodToIgnore;
import de.dalretra.entity.helpers.annotations.ObjectCompareMethodToIgnore;
import de.dalretra.entity.helpers.annotations.ObjectMergeMethodToIgnore;

import java.io.Serializable;
import java.util.BitSet;
import java.util.Date;

public class User implements Serializable, Cloneable
{
    private static final long serialVersionUID = 1L;

    /**
     * Transient, so deserialization leaves it null: instance initializers do not run when a
     * Serializable object is read back, which is why isDifferent rebuilds it on demand.
     */
    private transient ObjectCompare _objectCompare;
    {
        _objectCompare = new ObjectCompare( this.getClass() );
    }

    private int _id;
    {
        // The -1 default marks a user without a stored id; since equals and hashCode use only the
        // id, all such users are equal to each other.
        _id = -1;
    }

    private String _uuid;

    private String _geaendertVon;
    private Date _aenderungsDatum;
    private String _erstelltVon;
    private Date _erstellungsDatum;

    private String _benutzerName;
    private String _benutzerPassword;
    private String _beschreibung;
    private String _benutzerEmail;
    private Date _lastAccessDate;
    private ISessionParameters _sessionParameters = null;
    /**
     * Starts as an empty set, so getEntityParameters returns a zero-length array rather than null
     * before anything is set.
     */
    private BitSet _entityParameters = new BitSet();

    /**
     * Boxed, so the lock flag can be null as well as true or false; isGesperrt passes that null
     * through to callers.
     */
    private Boolean _gesperrt;

    /**
     * Protected and starts null, like _retrievable; UserFilterClass overrides the setters of both.
     */
    protected Boolean _changeable;

    {
        _changeable = null;
    }

    protected Boolean _retrievable;

    {
        _retrievable = null;
    }

    protected UsersAccessType _accessType;

    // GETTER SETTER

    @ObjectCompareMethodToIgnore
    @ObjectMergeMethodToIgnore
    public int getId()
    {
        return _id;
    }

    public void setId( int id )
    {
        this._id = id;
    }

    @ObjectCompareMethodToIgnore
    @ObjectMergeMethodToIgnore
    public String getUUID()
    {
        return _uuid;
    }

    public void setUUID( String uUID )
    {
        _uuid = uUID;
    }

    @FilterObjectMethodToIgnore
    public UsersAccessType getAccessType()
    {
        return _accessType;
    }

    public void setAccessType( UsersAccessType accessType )
    {
        this._accessType = accessType;
    }

    public String getBenutzerName()
    {
        return _benutzerName;
    }

    public void setBenutzerName( String benutzerName )
    {
        this._benutzerName = benutzerName;
    }

    @ObjectCompareMethodToIgnore
    @ObjectMergeMethodToIgnore
    public String getGeaendertVon()
    {
        return _geaendertVon;
    }

    public void setGeaendertVon( String geaendertVon )
    {
        this._geaendertVon = geaendertVon;
    }

    @ObjectCompareMethodToIgnore
    @ObjectMergeMethodToIgnore
    public Date getAenderungsDatum()
    {
        return _aenderungsDatum;
    }

    public void setAenderungsDatum( Date aenderungsDatum )
    {
        this._aenderungsDatum = aenderungsDatum;
    }

    @ObjectCompareMethodToIgnore
    @ObjectMergeMethodToIgnore
    public String getErstelltVon()
    {
        return _erstelltVon;
    }

    public void setErstelltVon( String erstelltVon )
    {
        this._erstelltVon = erstelltVon;
    }

    @ObjectCompareMethodToIgnore
    @ObjectMergeMethodToIgnore
    public Date getErstellungsDatum()
    {
        return _erstellungsDatum;
    }

    public void setErstellungsDatum( Date erstellungsDatum )
    {
        _erstellungsDatum = erstellungsDatum;
    }

    public String getBenutzerPassword()
    {
        return _benutzerPassword;
    }

    public void setBenutzerPassword( String benutzerPassword )
    {
        this._benutzerPassword = benutzerPassword;
    }

    public String getBeschreibung()
    {
        return _beschreibung;
    }

    public void setBeschreibung( String beschreibung )
    {
        this._beschreibung = beschreibung;
    }

    public String getBenutzerEmail()
    {
        return _benutzerEmail;
    }

    public void setBenutzerEmail( String benutzerEmail )
    {
        this._benutzerEmail = benutzerEmail;
    }

    public Date getLastAccessDate()
    {
        return _lastAccessDate;
    }

    public void setLastAccessDate( Date lastAccessDate )
    {
        this._lastAccessDate = lastAccessDate;
    }

    public Boolean isGesperrt()
    {
        return _gesperrt;
    }

    public void setGesperrt( Boolean gesperrt )
    {
        this._gesperrt = gesperrt;
    }


    @FilterObjectMethodToIgnore
    public ISessionParameters getSessionParameters()
    {
        return _sessionParameters;
    }

    public void setSessionParameters( ISessionParameters sessionParameters )
    {
        this._sessionParameters = sessionParameters;
    }

    @FilterObjectMethodToIgnore
    public byte[] getEntityParameters()
    {
        // Encodes the bits little-endian, bit n in byte n/8, and drops trailing zero bytes.
        // Example: bits 0 and 9 set give the bytes {0x01, 0x02}.
        return this._entityParameters.toByteArray();
    }

    public void setEntityParameters( byte[] entityParameters )
    {
        // A null array keeps the current bits instead of clearing them, so passing null cannot
        // reset the parameters.
        if( entityParameters != null )
        {
            // Decodes the same layout getEntityParameters writes, so {0x01, 0x02} yields bits 0
            // and 9 again.
            this._entityParameters = BitSet.valueOf( entityParameters );
        }
    }

    @Override
    public String toString()
    {
        // Builds a pipe-delimited summary with a trailing pipe; access type, lock flag, last
        // access date and parameters are left out. Example: id 5, name admin, password set, all
        // else null gives 5|admin|****|null|null|null|null|null|null|null|.
        StringBuilder sbRC = new StringBuilder();

        sbRC.append( String.valueOf( this._id ) + "|" );
        sbRC.append( String.valueOf( this._benutzerName ) + "|" );
        // The password text is never printed; only whether it is null shows.
        sbRC.append( ( ( this._benutzerPassword == null ) ? "null" : "****" ) + "|" );
        sbRC.append( String.valueOf( this._beschreibung ) + "|" );
        sbRC.append( String.valueOf( this._benutzerEmail ) + "|" );
        sbRC.append( String.valueOf( this._uuid ) + "|" );

        // String concatenation renders a null date as null, the same as String.valueOf does for
        // the other fields.
        sbRC.append( this._erstellungsDatum + "|" );
        sbRC.append( String.valueOf( this._erstelltVon ) + "|" );

        sbRC.append( this._aenderungsDatum + "|" );
        sbRC.append( String.valueOf( this._geaendertVon ) + "|" );

        return sbRC.toString();
    }

    @Override
    public boolean equals( Object obj )
    {
        if( obj == this )
        {
            return true;
        }

        if( obj == null )
        {
            return false;
        }

        // instanceof accepts subclasses, so a UserFilterClass with the same id counts as equal to
        // a User.
        if( obj instanceof User )
        {
            User other = (User) obj;
			
			// Only the id is compared: two users with id 3 but different names and emails are
			// equal.
			if( other.getId() != this.getId() )
			{
				return false;
			}
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        User temp = null;

        // super.clone already copies every field shallowly, including the transient comparator;
        // the assignments below set the same references again.
        temp = (User) super.clone();

        temp._id = this._id;
        temp._uuid = this._uuid;
        temp._geaendertVon = this._geaendertVon;
        temp._aenderungsDatum = this._aenderungsDatum;
        temp._lastAccessDate = this._lastAccessDate;
        temp._erstelltVon = this._erstelltVon;
        temp._erstellungsDatum = this._erstellungsDatum;
        temp._accessType = this._accessType;
        temp._gesperrt = this._gesperrt;
        temp._benutzerName = this._benutzerName;
        temp._benutzerEmail = this._benutzerEmail;
        temp._benutzerPassword = this._benutzerPassword;
        temp._sessionParameters = this._sessionParameters;
        // The clone shares this BitSet with its source; setEntityParameters assigns a new set, so
        // calling it on one copy leaves the other unchanged.
        temp._entityParameters = this._entityParameters;
        return temp;
    }

    /**
     * Returns the negation of ObjectCompare.compareObject for this and other; any exception from
     * the comparator propagates to the caller.
     */
    public boolean isDifferent( User other ) throws Exception
    {
        // Rebuilds the comparator when it is null, which happens after deserialization.
        if( this._objectCompare == null )
        {
            this._objectCompare = new ObjectCompare( this.getClass() );
        }
        return !this._objectCompare.compareObject( this, other );
    }

    @Override
    public int hashCode()
    {
        // Only the id contributes to the hash, matching equals.
        final int prime = 31;
        int result = 1;

        // Example: id 5 gives 31 * 1 + 5 = 36; the default id -1 gives 30.
        result = prime * result + this._id;

        return result;
    }

    @ObjectCompareMethodToIgnore
    @ObjectMergeMethodToIgnore
    public Boolean isChangeable()
    {
        return _changeable;
    }

    public void setChangeable( Boolean changeable )
    {
        this._changeable = changeable;
    }

    @ObjectCompareMethodToIgnore
    @ObjectMergeMethodToIgnore
    public Boolean isRetrievable()
    {
        return _retrievable;
    }

    public void setRetrievable( Boolean retrievable )
    {
        this._retrievable = retrievable;
    }
}
