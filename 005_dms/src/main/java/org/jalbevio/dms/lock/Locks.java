/*
 * Keeps the in-memory list of entity locks, where a lock is identified by entity id plus entity
 * type. All methods are synchronized on the instance, so the check-then-add in aquireLock cannot
 * interleave with other calls. User id and lock type are stored but play no part in matching, and
 * the read methods return copies of the list.
 */
package org.jalbevio.dms.lock;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jalbevio.dms.Types.EntityType;

/**
 * Locks
 */
public class Locks implements Serializable
{
  private static final long serialVersionUID = 1L;

  private List<Lock> locks = new ArrayList<Lock>();

  /**
   * @throws Exception if the entity is already locked
   */
  synchronized public void aquireLock(int entityId, int userId, EntityType entityType) throws Exception
  {
    // Defaults the lock type to VIEW.
    aquireLock(entityId, userId, entityType, Lock.LockType.VIEW);
  }

  /**
   * @throws Exception if the entity is already locked
   */
  synchronized public void aquireLock(int entityId, int userId, EntityType entityType, Lock.LockType lockType) throws Exception
  {
    Lock lock = new Lock();
    lock.setEntityId(entityId);
    lock.setEntityType(entityType);
    lock.setUserId(userId);
    lock.setLockType(lockType);

    // Any existing lock on the same entity id and type blocks, whatever its user or lock type, so
    // even the holding user gets an exception; the message carries the holder's user id.
    if (isLocked(lock))
    {
      int lockedByUserId = getLock(lock).getUserId();
      throw new Exception("Entity allready locked by " + lockedByUserId);
    }
    else
    {
      // creating locks
      lock.setAquiredTime(new Date());
      add(lock);
    }
  }

  /**
   * Removes only the first lock matching id and type, whoever holds it; with no match nothing
   * happens and nothing is thrown.
   */
  synchronized public void removeLock(int entityId, EntityType entityType) throws Exception
  {
    int pos = -1;

    for (int i = 0; i < locks.size(); i++)
    {
      Lock xLock = locks.get(i);
      if ((entityId == xLock.getEntityId()) && (entityType == xLock.getEntityType()))
      {
        pos = i;
        break;
      }
    }

    if (pos != -1)
    {
      locks.remove(pos);
    }
  }

  /**
   * No duplicate check here or in addLocks; only aquireLock enforces one lock per entity.
   */
  synchronized public void add(Lock lock)
  {
    locks.add(lock);
  }

  synchronized public void addLocks(List<Lock> locks)
  {
    this.locks.addAll(locks);
  }

  synchronized public boolean isLocked(Lock lock)
  {
    return (getLock(lock) != null);
  }

  synchronized public Lock getLock(Lock lock)
  {
    for (Lock xLock : locks)
    {
      if ((lock.getEntityId() == xLock.getEntityId()) && (lock.getEntityType() == xLock.getEntityType()))
      {
        return xLock;
      }
    }
    return null;
  }

  /**
   * Matches on entity id and type only, removing the first such entry; unmatched locks are
   * ignored.
   */
  synchronized public void remove(Lock lock)
  {
    if (isLocked(lock))
    {
      int pos = -1;

      for (int i = 0; i < locks.size(); i++)
      {
        Lock xLock = locks.get(i);
        if ((lock.getEntityId() == xLock.getEntityId()) && (lock.getEntityType() == xLock.getEntityType()))
        {
          pos = i;
          break;
        }
      }

      if (pos != -1)
      {
        locks.remove(pos);
      }
    }
  }

  synchronized public void removeLocks(List<Lock> locks)
  {
    for (Lock lock : locks)
      remove(lock);
  }

  synchronized public void removeAllUserLocks(int userId)
  {
    // Matches are gathered first and removed afterwards, because removing from locks inside the
    // for-each would throw ConcurrentModificationException.
    List<Lock> lockTemp = new LinkedList<Lock>();

    for (Lock xLock : locks)
    {
      if (userId == xLock.getUserId())
      {
        lockTemp.add(xLock);
      }
    }

    if (lockTemp.size() > 0)
    {
      locks.removeAll(lockTemp);
    }
  }

  synchronized public Iterator<Lock> getLocksPage(int start, int size)
  {
    // Clamps the end index: start 10, size 20 with 25 locks gives end 10+min(20,15)=25; a start
    // past the list end makes subList throw.
    size = start + Math.min(size, locks.size() - start);
    // The sublist is copied, so the iterator is unaffected by later lock changes.
    return new ArrayList<Lock>(locks.subList(start, size)).iterator();
  }

  synchronized public List<Lock> getLocks()
  {
    // Returns a snapshot copy; callers may sort or change it without touching the shared list.
    return new ArrayList<Lock>(locks.subList(0, locks.size()));
  }

  synchronized public long countLocks()
  {
    return locks.size();
  }
}
