/*
 * Keeps Records in a list and searches it linearly by primary-key value; add keeps one Record per
 * key value.
 */
package taldabex.Object;

import java.util.ArrayList;
import java.util.List;

public class Table
{
    public Table()
    {
        m_records = new ArrayList<Record>();
    }

    public void add(Record record)
    {
        Boolean append = true;
        for (Record rc : m_records)
        {
            // A match is removed and the new record appended, so a replacement moves to the end of
            // the list. The break stops iteration right after the list changes, which avoids
            // ConcurrentModificationException.
            if (record.equals(rc))
            {
                append = false;
                m_records.remove(rc);
                m_records.add(record);
                break;
            }

        }
        if (append)
        {
            m_records.add(record);
        }

    }

    //削除できたかどうかを返す
    public Boolean remove(String key)
    {
        for (Record rc : m_records)
        {
            if (key.equals(rc.GetKeyValue()))
            {
                m_records.remove(rc); 
                return true;
            }
        }
        return false;
    }

    public Record get(String key)
    {
        // Returns the first match or null; key must not be null.
        for (Record rc : m_records)
        {
            if (key.equals(rc.GetKeyValue()))
            {
                return rc;
            }
        }
        return null;

    }
    public List<Record> get()
    {
        return m_records;
    }

    public void set(List<Record> records)
    {
        m_records = records;
    }

    private List<Record> m_records;

}
