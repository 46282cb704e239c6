/*
 * Serializable record of one saved result: an internal id, a function name, source and target
 * paths and a save time. Identity rests on internalId alone, so two beans with the same id are
 * equal whatever their other fields hold. equals and hashCode both use only that id, which keeps
 * them consistent for hash-based lookups and for List.contains or remove.
 */
package com.bridavia.photorepair.db;

import java.io.Serializable;
import java.util.Objects;

/**
 * One saved result, a row of save_history. Equality follows the key internalId, so a copy
 * rebuilt from an Intent matches the listed entry.
 */
public class HistoryBean implements Serializable
{
    /**
     * A fixed serialVersionUID keeps instances that were already serialized readable after
     * compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    private String internalId;
    private String funName;
    private String srcPath;
    private String tarPath;
    /**
     * HistoryList reads this as epoch milliseconds when it groups entries by calendar day.
     */
    private long saveTime;

    /**
     * Leaves every string null and saveTime 0.
     */
    public HistoryBean()
    {
    }

    public HistoryBean(String internalId, String funName, String srcPath, String tarPath, long saveTime)
    {
        this.internalId = internalId;
        this.funName = funName;
        this.srcPath = srcPath;
        this.tarPath = tarPath;
        this.saveTime = saveTime;
    }

    public String getInternalId()
    {
        return internalId;
    }

    public void setInternalId(String internalId)
    {
        this.internalId = internalId;
    }

    public String getFunName()
    {
        return funName;
    }

    public void setFunName(String funName)
    {
        this.funName = funName;
    }

    public String getSrcPath()
    {
        return srcPath;
    }

    public void setSrcPath(String srcPath)
    {
        this.srcPath = srcPath;
    }

    public String getTarPath()
    {
        return tarPath;
    }

    public void setTarPath(String tarPath)
    {
        this.tarPath = tarPath;
    }

    public long getSaveTime()
    {
        return saveTime;
    }

    public void setSaveTime(long saveTime)
    {
        this.saveTime = saveTime;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // Objects.equals treats two null ids as equal, so two beans with no id match each other;
        // instanceof also accepts subclasses.
        return o instanceof HistoryBean && Objects.equals(internalId, ((HistoryBean) o).internalId);
    }

    @Override
    public int hashCode()
    {
        // Objects.hashCode gives 0 for a null id, which matches equals treating null ids as equal.
        return Objects.hashCode(internalId);
    }
}
