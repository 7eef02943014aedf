/*
 * Runs insert, update, delete and select statements against the database opened through SQLiteDDL,
 * mapping rows to and from Record objects. Statements are built from a record's column
 * descriptions with values bound as string parameters, and primary-key columns are left out of
 * insert and update so SQLite assigns the key. Writes run inside transactions and print or ignore
 * exceptions instead of throwing them; reads return null or the rows gathered so far on failure.
 */
package taldabex.DbMgr;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import taldabex.Object.Record;
import taldabex.Object.Table;

public class SQLiteDML {
    private SQLiteDDL m_Database;
    /**
     * Writable handle opened once in the constructor and used by every method.
     */
    private final SQLiteDatabase m_db;

	public SQLiteDML(Context context) {
    	m_Database = new SQLiteDDL(context);
    	if (m_Database !=null) m_Database.close();
    	m_db = m_Database.getWritableDatabase();
    }

    /**
     * 変更して追加
     * @param rec
     */
    public void update(Record rec){
    	// A key value of "-1" marks a record not yet stored, so it is inserted instead; the key
    	// value must not be null.
    	if (rec.GetKeyValue().equals("-1")) {
    		// insert 処理へ
		    insert(rec);
    	} else {
		    m_db.beginTransaction();
		    try{
		    	StringBuilder sql = new StringBuilder();
		    	Boolean isFirst = true;

		    	// テーブル名取得
		    	sql.append("update "+ rec.getDataName() + " set ");

				// Builds, for columns id (key), a and b, the text "update T set a= ?,b= ? where id
				// = ? ;".
				for (IfColumnInfo col:rec.getColInfo()) {
					if (!col.getIsPK().equals(EmIsPK.PRIMARY_KEY)) {
						if (!isFirst) {
							sql.append(",");
						} else {
							isFirst = false;
						}
				    	sql.append(col.getNm() + "= ?");
					}
				}
				sql.append(" where "+ rec.GetKeyName() + " = ? ;");

				SQLiteStatement stmt = m_db.compileStatement(sql.toString());

				// Parameters are bound in the same column order as the set list, so a and b take 1
				// and 2 and the key takes the final index, 3.
				int i = 1;
				for (IfColumnInfo col:rec.getColInfo()) {
					if (!col.getIsPK().equals(EmIsPK.PRIMARY_KEY)) {
						stmt.bindString(i, cnvnull(rec.get(col.getNm())));
						i++;
					}
				}
				stmt.bindString(i, cnvnull(rec.GetKeyValue()));
		        stmt.execute();
		        stmt.close();
		        // Without this mark, endTransaction rolls the update back.
		        m_db.setTransactionSuccessful();
		    }catch(Exception e){
		    } finally{
		        m_db.endTransaction();
		    }
    	}
    }

    /**
     * 全テーブルデータ登録
     * @param table
     */
    public void update(Table table){

        // Each record's own begin and end nest inside this transaction; on Android, a nested
        // transaction not marked successful makes the whole outer transaction roll back.
        m_db.beginTransaction();
        try{
        	for (Record rec: table.get()) {
        		update(rec);
        	}
	        m_db.setTransactionSuccessful();
        }catch(Exception e){
        	e.printStackTrace();
        }finally{
	        m_db.endTransaction();
        }
    }

    // insert
    private void insert(Record rec){
        m_db.beginTransaction();
        try{
        	StringBuilder sql = new StringBuilder();
        	StringBuilder sql2 = new StringBuilder();
        	Boolean isFirst=true;

        	// テーブル名取得
        	sql.append("insert into "+ rec.getDataName()+ "(");
        	// sql2 builds the values half in step with sql, so columns a and b give "insert into
        	// T(a,b) values (?,?);".
        	sql2.append(") values (");

        	for (IfColumnInfo col:rec.getColInfo()) {
        		if (!col.getIsPK().equals(EmIsPK.PRIMARY_KEY)) {
	            	// 列名編集　その他
	            	if (!isFirst) {
	            		sql.append(",");
	            		sql2.append(",");
	            	} else {
	            		isFirst=false;
	            	}
	            	sql.append(col.getNm());
	            	sql2.append("?");
        		}
        	}
        	sql2.append(");");

        	SQLiteStatement stmt = m_db.compileStatement(sql.toString() + sql2.toString());

        	int i = 1;

			// Binds in the same key-skipping order as the column list, so placeholder i matches
			// the i-th non-key column.
			for (IfColumnInfo col:rec.getColInfo()) {
				if (col.getIsPK().equals(EmIsPK.PRIMARY_KEY)) {
				} else {
					stmt.bindString(i, cnvnull(rec.get(col.getNm())));
					i++;
				}
			}
	        // The new row's id goes into the record, so a later update changes that row.
	        rec.put(rec.GetKeyName(), String.valueOf(stmt.executeInsert()));
	        stmt.close();
	        m_db.setTransactionSuccessful();
        }catch(Exception e){
        	e.printStackTrace();
        } finally{
	        m_db.endTransaction();
        }
    }

    /**
     * delete
     * @param rec
     */
    public void delete(Record rec){
    	// Removes the row whose key column equals the record's key value.
    	delete(rec.getDataName(), rec.GetKeyName(),rec.GetKeyValue());
    }

    /**
     * delete
     * @param table
     * @param key
     * @param value
     */
    public void delete(String table, String key, String value){

        m_db.beginTransaction();

        try{
	    	// Table and key names are concatenated into the SQL; only the value is bound as a
	    	// parameter.
	    	SQLiteStatement stmt = m_db.compileStatement(
		    							 "delete from " + table
		    							+ " where " + key + " = ? ;");
	        stmt.bindString(1, value);
	        stmt.execute();
	        stmt.close();

	        m_db.setTransactionSuccessful();
        } catch (Exception e) {
        	e.printStackTrace();
        } finally{
	        m_db.endTransaction();
        }
    }

    /**
     * select １件取得
     */
    public Record select(IfColumnInfo[] ifcol, String key, String value){
    	// Stays null when no row matches or the query throws.
    	Record rec = null;
    	try{
	    	StringBuilder sql = new StringBuilder();

	    	sql.append("select ");
	    	Boolean isFirst=true;
	    	for (IfColumnInfo col : ifcol) {
	        	if (!isFirst) {
	        		sql.append(",");
	        	} else {
	        		isFirst=false;
	        	}
	        	sql.append(col.getNm());
	    	}
	    	// The table name comes from the first column description, so ifcol must not be empty.
	    	sql.append(" from "+ ifcol[0].getDataName());
	    	sql.append(" where "+ key + " = ? ;");

	    	Cursor c = m_db.rawQuery(sql.toString(), new String[] { value });
	        // Only the first matching row is read.
	        // レコード取得
	        if (c.moveToFirst()) rec = getcolumn(ifcol, c);
	        c.close();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
        return rec;
    }

    /**
     * 全レコード取得
     */
   public Table selectAll(IfColumnInfo[] ifcol){
   	Table table = new Table();
   	StringBuilder sql = new StringBuilder();
   	try{

	    	sql.append("select ");
	    	Boolean isFirst=true;
	    	for (IfColumnInfo col : ifcol) {
	        	if (!isFirst) {
	        		sql.append(",");
	        	} else {
	        		isFirst=false;
	        	}
	        	sql.append(col.getNm());
	    	}
	    	sql.append(" from "+ ifcol[0].getDataName() + ";");

	   	// Rows are read in cursor order; an empty result gives an empty Table.
	   	Cursor c = m_db.rawQuery(sql.toString(),null);

	       int rowcount = c.getCount();
	       // rowcount bounds the loop, so with zero rows the false returned by moveToFirst does no
	       // harm.
	       c.moveToFirst();
	       for(int row=0 ; row<rowcount ; row++) {
	       	// レコード取得
	       	table.add(getcolumn(ifcol, c));
	       	c.moveToNext();
	       }
	       c.close();
   	} catch (Exception e) {
   		e.printStackTrace();
   	}
   	return table;
   }

    /**
     * カラム取得
     */
    private Record getcolumn(IfColumnInfo[] ifcol,Cursor c){
    	// Each column is looked up by name, which works because the select lists exactly these
    	// names; every value is read as a string.
    	Record rec = new Record(ifcol);
    	for (IfColumnInfo col:rec.getColInfo()) {
    		rec.put(col.getNm(),c.getString(c.getColumnIndex(col.getNm())));
    	}
    	return rec;
    }

    /**
     * バッファがnull時"null"文字列を返す
     * @param buff
     * @return "null" or buff
     */
    private String cnvnull(String buff){
    	// bindString rejects null, so a missing value is stored as the four-letter text "null" and
    	// is read back as that text.
    	if(buff == null) buff = "null";
    	return buff;
    }
}
