/*
 * Keeps one flag per tag type in a BitSet, where the bit index is the TagType constant's ordinal,
 * and converts it to and from a byte array so the flags can be stored as bytes. Each is/set pair
 * reads or writes one bit, and getStatusTypes produces the bytes to persist.
 */
package org.jalbevio.dms.helpers;

import java.io.Serializable;
import java.util.BitSet;

import org.jalbevio.dms.entity.Tags.TagType;

/**
 * Generic TagObjectTypes
 */
public class TagObjectTypes implements Serializable
{
  private static final long serialVersionUID = 1L;

  private BitSet _statusTypes = new BitSet();

  public TagObjectTypes(byte[] statusTypes)
  {
    // BitSet.valueOf is little-endian: bit n comes from bit n%8 of byte n/8; this replaces the
    // empty set made by the field initialiser.
    _statusTypes = BitSet.valueOf(statusTypes);
  }

  public byte[] getStatusTypes()
  {
    // toByteArray only emits bytes up to the highest set bit, so setting bit 63 fixes the output
    // at 8 bytes (with only bit 2 set it would be 1 byte); the bit stays set in this object
    // afterwards.
    _statusTypes.set(63, true);
    return _statusTypes.toByteArray();
  }

  public boolean isDefault()
  {
    // Bits follow enum ordinals, so reordering TagType constants would change what already stored
    // byte arrays mean.
    return _statusTypes.get(TagType.DEFAULT.ordinal());
  }

  public void setDefault(boolean value)
  {
    _statusTypes.set(TagType.DEFAULT.ordinal(), value);
  }

  public boolean isUser()
  {
    return _statusTypes.get(TagType.USER.ordinal());
  }

  public void setUser(boolean value)
  {
    _statusTypes.set(TagType.USER.ordinal(), value);
  }

  public boolean isFolder()
  {
    return _statusTypes.get(TagType.FOLDER.ordinal());
  }

  public void setFolder(boolean value)
  {
    _statusTypes.set(TagType.FOLDER.ordinal(), value);
  }

  public boolean isRegEx()
  {
    return _statusTypes.get(TagType.REGEX.ordinal());
  }

  public void setRegEx(boolean value)
  {
    _statusTypes.set(TagType.REGEX.ordinal(), value);
  }

  public boolean isKI()
  {
    return _statusTypes.get(TagType.KI.ordinal());
  }

  public void setKI(boolean value)
  {
    _statusTypes.set(TagType.KI.ordinal(), value);
  }

  public boolean isUserGroup()
  {
    return _statusTypes.get(TagType.USERGROUP.ordinal());
  }

  public void setUserGroup(boolean value)
  {
    _statusTypes.set(TagType.USERGROUP.ordinal(), value);
  }
}
