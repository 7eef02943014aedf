/*
 * SQLite type keywords, each space-prefixed so it can follow a column name directly in DDL.
 */
package taldabex.DbMgr;

public enum EmType {
	TEXT(" text"),INT(" integer"),NUMERIC(" numeric"),REAL(" real"),BLOB(" blob");

	private String name;

	EmType(String name){
		this.name =name;
	}

	public String getName(){
		return name;
	}
}
