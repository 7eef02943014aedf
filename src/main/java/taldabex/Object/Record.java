/*
 * Holds one row as column-name to string-value pairs, seeded and reset from the column
 * definitions' defaults. The primary-key columns drive GetKeyName and GetKeyValue, and equals and
 * Table use the key value to identify a row. getBundle and setBundle move the values into and out
 * of an Android Bundle, typing INT columns as ints.
 */
package taldabex.Object;

import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import taldabex.DbMgr.EmIsPK;
import taldabex.DbMgr.EmType;
import taldabex.DbMgr.IfColumnInfo;

public class Record
    {
        public Record(IfColumnInfo[] ifcol)
        {
            m_ifcol=ifcol;
            // Needs at least one column; the data name is taken from the first.
            m_DataName=m_ifcol[0].getDataName();
            m_map=new HashMap<String, String>();

            // Every defined column gets an entry, so each known name is present in the map from
            // the start.
            for (IfColumnInfo col :m_ifcol)
            {
                m_map.put(col.getNm(), col.getDefault());
            }
        }

        //プライマリキーの名前を取得・・・where　指定のため
        public String GetKeyName()
        {
            String stKey="";
            Boolean isFirst=true;
            for (IfColumnInfo col :m_ifcol)
            {
                if (col.getIsPK()==EmIsPK.PRIMARY_KEY)
                {
                    // Names are joined with " || ", e.g. ID || NAME.
                    if (!isFirst) stKey += " || ";
                    else isFirst=false;
                    stKey += col.getNm();
                }
            }
            return stKey;

        }

        //プライマリキーの値を取得・・・where　指定のため
        public String GetKeyValue()
        {
            String stKey="";
            for (IfColumnInfo col :m_ifcol)
            {
                if (col.getIsPK()==EmIsPK.PRIMARY_KEY)
                {
                    // Values are concatenated with no separator, so key values 1 and 23 give
                    // "123".
                    stKey += this.get(col.getNm());
                }
            }
            return stKey;

        }
        public String get(String key)
        {
            return m_map.get(key);
        }

        public HashMap<String, String> Get()
        {
            return m_map;
        }

        public void put(HashMap<String, String> map)
        {
            // Stores the map itself, not a copy, so later put and clear calls write into the
            // caller's map.
            m_map=map;
        }
        public void put(String key, String value)
        {
            m_map.put(key, value);
        }

        private IfColumnInfo[] m_ifcol;
        private String m_DataName;
        private HashMap<String, String> m_map ;

        public boolean equals(Record target)
        {
            // Rows match on primary-key values alone; all other columns are ignored.
            return GetKeyValue().equals(target.GetKeyValue());
        }


        public void clear()
        {
            for (IfColumnInfo col :m_ifcol)
            {
                m_map.put(col.getNm(), col.getDefault());
            }
        }
        public String getDataName()
        {
            return m_DataName;
        }
        public IfColumnInfo[] getColInfo()
        {
            return m_ifcol;
        }
        public Bundle getBundle()
        {
            Bundle bundle=new Bundle();
            for (IfColumnInfo col :m_ifcol)
            {
                String stBuff=this.get(col.getNm());
                 if (col.getType().equals(EmType.INT))
                 {
                     // A null or non-numeric value in an INT column throws NumberFormatException.
                     int ibuff=Integer.valueOf(stBuff);
                    bundle.putInt(col.getNm(), ibuff);
                 }
                 else
                 {
                    bundle.putString(col.getNm(), stBuff);
                 }
            }
            return bundle;
        }
        public void setBundle(Bundle bundle)
        {
            for (IfColumnInfo col:m_ifcol)
            {
                // Per Bundle's defaults, a missing INT key reads as 0 and a missing string key as
                // null.
                if (col.getType().equals(EmType.INT)) put(col.getNm(),String.valueOf( bundle.getInt(col.getNm())));
                else put(col.getNm(),bundle.getString(col.getNm()));

            }
        }
        //フォーマット
        public final static String DATE_PATTERN = "yyyy/MM/dd HH:mm";

        //現在の日時
        public String getnow()
        {
        	// Formats the current time as year/month/day hour:minute on a 24-hour clock.
        	Date date=new Date();
            SimpleDateFormat formatter = new SimpleDateFormat(DATE_PATTERN);
            String value = formatter.format(date);
            return value;
        }
        //現在の日時（フォーマット指定）
        public String getnow(String datepattern)
        {
        	Date date=new Date();
        	SimpleDateFormat formatter = new SimpleDateFormat(datepattern);
            String value = formatter.format(date);
            return value;
        }
    }
