/*
 * Primary-key clause text, or a blank, appended last to a column's DDL definition.
 */
package taldabex.DbMgr;

public enum EmIsPK {
	PRIMARY_KEY(" primary key autoincrement"),NONE(" ");

	private String name;

	EmIsPK(String name){
		this.name =name;
	}

	public String getName(){
		return name;
	}
}
