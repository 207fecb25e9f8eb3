/*
 * Holds one processing run: its type and status, a timestamp, start and end times, counts of
 * inserted, updated, deleted and handled records, and two free texts. Identity rests on the id
 * alone, which equals, hashCode and getProcessId all read. The IEntity methods for audit fields,
 * UUID, status bytes, record status and merging do nothing. Their getters return null or false,
 * and their setters discard the argument, so values passed to them are lost.
 */
package org.jalbevio.dms.entity.Processing;

import de.dalretra.entity.helpers.objectmerge.ObjectMergeChange;
import de.dalretra.entity.helpers.objectmerge.ObjectMergeException;
import de.dalretra.entity.types.IStatusType;
import de.dalretra.entity.types.RecordStatusType;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.jalbevio.dms.entity.IEntity;

public class Process implements IEntity, Serializable 
{
    private static final long serialVersionUID = -1L;

    /**
     * Starts at -1, so unsaved instances all share the same id and therefore compare equal.
     */
    private int _id = -1;
    private ProcessType _processType = null; // Art des durchgelaufenen Vorgangs
    private ProcessStatusType _processStatusType = null;
    /**
     * Unlike the start and end times, this stays null until it is set, and toString then prints
     * "null" for it.
     */
    private Date _processtimestamp; // Zeitstempel des Vorgangs
    /**
     * Start and end both default to the moment of construction, so a new instance shows zero
     * duration until one of them is changed.
     */
    private Date _processStartTime = new Date();
    private Date _processEndTime = new Date();
    private int _numberOfInserts = 0;
    private int _numberOfUpdates = 0;
    private int _numberOfDeletes = 0;
    /**
     * Set apart from the three other counters; nothing here keeps it equal to their sum.
     */
    private int _numberOfRecords = 0;

    /**
     * Free texts with no format rule here; neither one appears in toString or equals.
     */
    private String _text1; // frei Text1 zum beschreiben
    private String _text2; // frei Text2 zum beschreiben

    // ----------------------- ProcessID ----------------------- 
    @Override
	public int getId()
    {
        return _id;
    }

    @Override
	public void setId(int id)
    {
        this._id = id;
    }

    // ----------------------- Processtimestamp ----------------------- 
    public Date getProcessTimestamp()
    {
        return _processtimestamp;
    }

    public void setProcessTimestamp(Date processtimestamp)
    {
        this._processtimestamp = processtimestamp;
    }

    // ----------------------- StartTime ----------------------- 
    /**
     * Gibt die Startzeit zurück
     * @return
     */
    public Date getProcessStartTime()
    {
        return _processStartTime;
    }

    /**
     * Ändert die Startzeit
     * @param processStartTime
     */
    public void setProcessStartTime(Date processStartTime)
    {
        this._processStartTime = processStartTime;
    }

    // ----------------------- EndTime ----------------------- 
    /**
     * Gibt die Endzeit zurück
     * @return
     */
    public Date getProcessEndTime()
    {
        return _processEndTime;
    }

    /**
     * Ändert die Endzeit
     * @param processEndTime
     */
    public void setProcessEndTime(Date processEndTime)
    {
        this._processEndTime = processEndTime;
    }

    // ----------------------- ProcessType ----------------------- 
    /**
     * Gibt den Vorgangstyp zurück
     * @return
     */
    public ProcessType getProcessType()
    {
        return _processType;
    }

    public void setProcessType(ProcessType processType)
    {
        this._processType = processType;
    }

    // ----------------------- ProcessStatusType ----------------------- 
    /**
     * Gibt den Vorgangsstatustyp zurück
     * @return
     */
    public ProcessStatusType getProcessStatusType()
    {
        return _processStatusType;
    }

    /**
     * Setzt den Vorgangsstatustyp
     * @param processStatusType
     */
    public void setProcessStatusType(ProcessStatusType processStatusType)
    {
        this._processStatusType = processStatusType;
    }

    // ----------------------- toString() ----------------------- 
    /**
     * Erzeugt einen String aus id, Typ, Status und Zeiten
     */
    @Override
    public String toString()
    {
        // Fields are joined by "|" in a fixed order, and the counters and texts are left out. For
        // id 4 with nothing else set, the output begins "4|null|null|null|".
        StringBuilder sbRC = new StringBuilder();
        sbRC.append(_id + "|");
        sbRC.append(_processType + "|");
        sbRC.append(_processStatusType + "|");
        sbRC.append(_processtimestamp + "|");
        sbRC.append(_processStartTime + "|");
        sbRC.append(_processEndTime);

        return sbRC.toString();
    }

    // ----------------------- equals() ----------------------- 
    /**
     * Vergleich mit anderem Process über die id
     * @param obj
     * @return
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
            return true;

        if (obj == null)
            return false;

        // instanceof also accepts subclasses, so a ProcessFilterClass with the same id equals a
        // Process; type, times and all other fields are ignored.
        if (obj instanceof Process)
        {
            Process other = (Process) obj;
            if (other.getId() != getId())
                return false;

            return true;
        }
        return false;
    }

    // ----------------------- hashCode() ----------------------- 
    /** 
     * Hash auf id
     */
    @Override
    public int hashCode()
    {
        int hash = 7;
        // 7*71 = 497, so id 3 hashes to 500 and the default id -1 to 496; this matches equals,
        // since only the id contributes.
        hash = 71 * hash + this._id;

        return hash;
    }

    // ----------------------- Zähler und Texte ----------------------- 

    /**
     * Setzt die Anzahl der verarbeiteten neu angelegten Datensätze
     * @param numberOfInserts
     */
    public void setNumberOfInserts(int numberOfInserts)
    {
        _numberOfInserts = numberOfInserts;
    }

    public int getNumberOfInserts()
    {
        return _numberOfInserts;
    }

    /**
     * Setzt die Anzahl der verarbeiteten geänderten Datensätze
     * @param numberOfUpdates
     */
    public void setNumberOfUpdates(int numberOfUpdates)
    {
        _numberOfUpdates = numberOfUpdates;
    }

    public int getNumberOfUpdates()
    {
        return _numberOfUpdates;
    }

    /**
     * Setzt die Anzahl der verarbeiteten gelöschten Datensätze
     * @param numberOfDeletes
     */
    public void setNumberOfDeletes(int numberOfDeletes)
    {
        _numberOfDeletes = numberOfDeletes;
    }

    public int getNumberOfDeletes()
    {
        return _numberOfDeletes;
    }

    /**
     * Setzt einen frei benutzbaren Text
     * @param text1
     */
    public void setText1(String text1)
    {
        this._text1 = text1;
    }

    public String getText1()
    {
        return _text1;
    }

    /**
     * Setzt einen frei benutzbaren Text
     * @param text2
     */
    public void setText2(String text2)
    {
        this._text2 = text2;
    }

    public String getText2()
    {
        return _text2;
    }

    /**
     * Setzt die Anzahl der Datensätze
     * @param numberOfRecords
     */
    public void setNumberOfRecords(int numberOfRecords)
    {
        _numberOfRecords = numberOfRecords;
    }

    public int getNumberOfRecords()
    {
        return _numberOfRecords;
    }

    // Leere Implementierungen aus IEntity

    @Override
    public Boolean isChangeable()
    {
        // Returns null rather than TRUE or FALSE, and isRetrievable does the same.
        return null;
    }

    /**
     * Ignores the argument, so isChangeable still returns null afterwards.
     */
    @Override
    public void setChangeable(Boolean changeable)
    {

    }

    @Override
    public Boolean isRetrievable()
    {
        return null;
    }

    @Override
    public void setRetrievable(Boolean retrievable)
    {

    }

    @Override
    public String getUUID()
    {
        return null;
    }

    @Override
    public void setUUID(String uuid)
    {

    }

    @Override
    public Date getErstelltAm()
    {
        return null;
    }

    @Override
    public String getErstelltVon()
    {
        return null;
    }

    @Override
    public Date getGeaendertAm()
    {
        return null;
    }

    @Override
    public String getGeaendertVon()
    {
        return null;
    }

    @Override
    public boolean hasStatusTypes()
    {
        return false;
    }

    /**
     * No status bytes are kept; hasStatusTypes returns false to match, and setStatusTypes discards
     * its input.
     */
    @Override
    public byte[] getStatusTypes()
    {
        return null;
    }

    @Override
    public void setStatusTypes(byte[] statusTypes)
    {

    }

    @Override
    public boolean getObjectStatusType(IStatusType statusType)
    {
        return false;
    }

    @Override
    public void setObjectStatusType(IStatusType statusType, Boolean isTrue)
    {

    }

    @Override
    public boolean hasObjectStatusTypes(IStatusType... statusTypes)
    {
        return false;
    }

    @Override
    public boolean merge(Object objectToMerge, boolean overrideNull) throws ObjectMergeException
    {
        // Merges nothing and returns false, leaving this object unchanged; the four-argument
        // overload does the same.
        return false;
    }

    @Override
    public boolean merge(Object objectToMerge, boolean replaceByNullAndEmpty, boolean mergeOnlyBlanks, List<ObjectMergeChange> skipChanges)
    {
        return false;
    }

    @Override
    public void replaceObjectStatusType(IStatusType statusOld, IStatusType statusNew)
    {

    }

    @Override
    public int getProcessId()
    {
        // The process id is the entity id itself, so setProcessId has nothing separate to store,
        // and the value can only be changed through setId.
        return _id;
    }

    @Override
    public void setProcessId(int processId)
    {

    }

    /**
     * The audit setters discard their values, so getErstelltAm and the other audit getters stay
     * null.
     */
    @Override
    public void setErstelltAm(Date erstelltAm)
    {

    }

    @Override
    public void setErstelltVon(String erstelltVon)
    {

    }

    @Override
    public void setGeaendertAm(Date geaendertAm)
    {

    }

    @Override
    public void setGeaendertVon(String geaendertVon)
    {

    }

    @Override
    public RecordStatusType getRecordStatus()
    {
        // The record status is never stored, so this returns null whatever setRecordStatus was
        // given.
        return null;
    }

    @Override
    public void setRecordStatus(RecordStatusType recordStatus)
    {
        
    }

}
