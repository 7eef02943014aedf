/*
 * Describes one table column: its type, nullability, key clause, default, column name and the name
 * of the table it belongs to.
 */
package taldabex.DbMgr;

public interface IfColumnInfo {

	public abstract EmType getType();

	public abstract EmIsNull getIsNull();

	public abstract EmIsPK getIsPK();

	public abstract String getDefault();

	public abstract String getNm();

	public abstract String getDataName();

}
