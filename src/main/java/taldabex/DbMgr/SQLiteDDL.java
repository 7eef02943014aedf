/*
 * Opens the app's SQLite database and, when it is first created, creates four tables from arrays
 * of column descriptions. onCreate passes each enum's values to getCreateTable, which turns one
 * array into one create table statement, and runs the statements in a fixed order.
 */
package taldabex.DbMgr;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import taldabex.Object.EdArea;
import taldabex.Object.EdErrLog;
import taldabex.Object.EdLoc;
import taldabex.Object.EdSendMail;

class SQLiteDDL extends SQLiteOpenHelper {

    public SQLiteDDL(Context context) {
        // Database named Taldabex at version 1; raising the version makes SQLiteOpenHelper call
        // onUpgrade.
        super(context, "Taldabex", null, 1);
    }

    // データベース作成
    @Override
    public void onCreate(SQLiteDatabase db) {
        // A failure is only printed, so a failing statement leaves every table after it uncreated.
        try {
        	String sql;
        	sql = getCreateTable(EdLoc.values());
        	db.execSQL(sql);
        	sql = getCreateTable(EdArea.values());
        	db.execSQL(sql);
        	sql = getCreateTable(EdSendMail.values());
        	db.execSQL(sql);
        	sql = getCreateTable(EdErrLog.values());
        	db.execSQL(sql);
        } catch (Exception e) {
        	e.printStackTrace();
        }

    }

    // データベースのアップグレード
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // テーブル作成
    private String getCreateTable(IfColumnInfo[] ifcol){
    	// The table name is taken from element 0, so all columns in the array must name the same
    	// table, and an empty array would throw.
    	StringBuilder stmt = new StringBuilder();

    	// 1列目からテーブル名取得
    	stmt.append("create table "+ ifcol[0].getDataName() + "(");

    	Boolean isFirst=true;
    	for (IfColumnInfo col:ifcol) {
	    	// 列名編集　その他
	    	if (!isFirst) {
	    		stmt.append(",");
	    	} else {
	    		isFirst=false;
	    	}
	    	// Example: column id with INT, NOTNULL and PRIMARY_KEY yields "id integer not null
	    	// primary key autoincrement", because each clause carries its own leading space.
	    	stmt.append(col.getNm());
	    	stmt.append(col.getType().getName());
	    	stmt.append(col.getIsNull().getName());
	    	stmt.append(col.getIsPK().getName());
    	}
    	stmt.append(");");
    	return stmt.toString();
    }
}
