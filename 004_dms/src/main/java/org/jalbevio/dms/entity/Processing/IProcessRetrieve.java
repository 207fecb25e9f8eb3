package org.jalbevio.dms.entity.Processing;

import java.util.List;

/**
 * Storage operations for Process records, each declared to throw ProcessException. getEntities and
 * getNumberOfEntities accept the same ProcessFilterClass, which extends Process and so also
 * carries every Process field, including its id and its non-null start and end times.
 */
public interface IProcessRetrieve
{

    /**
     * Legt ein Objekt in der Datenbank an.
     * @param obj
     * @return
     * @throws ProcessException
     */
    int addEntity(Process obj) throws ProcessException;
    /**
     * Gibt die id des Objekts zurück
     * @param obj
     * @return objectid
     * @throws ProcessException
     */
    int getEntityId(Process obj) throws ProcessException;

    /**
     * Diese Methode führt ein update auf einen Datensatz aus
     * @param obj
     * @throws ProcessException
     */
    void updateEntity(Process obj) throws ProcessException;

    /**
     * Gibt eine Liste der Objekte aus
     * @param start
     * @param count
     * @param columnOrder The optional order by in column order
     * @param objectfilter Optional filter
     * @return Die Objekte
     * @throws ProcessException
     */
    List<Process> getEntities(long start, long count, String columnOrder, ProcessFilterClass objectfilter) throws ProcessException;

    /**
     * Diese Methode gibt die Anzahl der Entitäten zurück.
     * @param objectfilter Optional filter
     * @return Die Anzahl der Entitäten
     * @throws ProcessException
     */
    long getNumberOfEntities(ProcessFilterClass objectfilter) throws ProcessException;

    /**
     * Gibt dieses Objekt zurück
     * @param guid
     * @return
     * @throws ProcessException
     */
    Process getEntityById(int guid) throws ProcessException;

    /**
     * Löscht das Objekt mit der id
     * @param objectid
     */
    void deleteEntityById(int objectid) throws ProcessException;

}
