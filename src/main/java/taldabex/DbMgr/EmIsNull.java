/*
 * Nullability clauses appended after a column's type when building table DDL.
 */
package taldabex.DbMgr;

public enum EmIsNull {
	NULL(" null"),
	NOTNULL(" not null"),
	NONE(" ");

	private String name;

	EmIsNull(String name){
		this.name =name;
	}

	public String getName(){
		return name;
	}
}
