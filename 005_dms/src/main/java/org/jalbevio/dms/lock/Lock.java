package org.jalbevio.dms.lock;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

import org.jalbevio.dms.Types.EntityType;

/**
 * Sperre einer Entität durch einen Benutzer. Gleich sind zwei Sperren derselben Entität (Id und
 * Typ) desselben Benutzers, wie Locks sie vergleicht.
 */
public class Lock implements Serializable
{
  private static final long serialVersionUID = 1L;

  public enum LockType
  {
    VIEW
  }

  private int entityId;
  private int userId;
  private EntityType entityType;
  private LockType lockType;
  private Date aquiredTime;

  public int getEntityId()
  {
    return entityId;
  }

  public void setEntityId(int entityId)
  {
    this.entityId = entityId;
  }

  public int getUserId()
  {
    return userId;
  }

  public void setUserId(int userId)
  {
    this.userId = userId;
  }

  public EntityType getEntityType()
  {
    return entityType;
  }

  public void setEntityType(EntityType entityType)
  {
    this.entityType = entityType;
  }

  public LockType getLockType()
  {
    return lockType;
  }

  public void setLockType(LockType lockType)
  {
    this.lockType = lockType;
  }

  public Date getAquiredTime()
  {
    return aquiredTime;
  }

  public void setAquiredTime(Date aquiredTime)
  {
    this.aquiredTime = aquiredTime;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;
    if (!(obj instanceof Lock))
      return false;
    Lock other = (Lock) obj;
    return entityId == other.entityId && userId == other.userId && entityType == other.entityType;
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(entityId, userId, entityType);
  }
}
