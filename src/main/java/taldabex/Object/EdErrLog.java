/*
 * Lists the columns of the "errlog" data set as enum constants, each carrying its column name,
 * type, nullability marker, default text and primary-key flag for the IfColumnInfo getters; every
 * constant returns "errlog" from getDataName.
 */
package taldabex.Object;

import taldabex.DbMgr.EmIsNull;
import taldabex.DbMgr.EmIsPK;
import taldabex.DbMgr.EmType;
import taldabex.DbMgr.IfColumnInfo;

public enum EdErrLog implements IfColumnInfo
{
    ID("id", EmType.INT, EmIsNull.NONE, "-1", EmIsPK.PRIMARY_KEY),
    /**
     * DATE, CLASS and METHOD have a Java null as their default, while MSG defaults to empty text;
     * only ID is a primary key.
     */
    DATE("date", EmType.TEXT, EmIsNull.NOTNULL, null, EmIsPK.NONE),
    CLASS("class", EmType.TEXT, EmIsNull.NULL, null, EmIsPK.NONE),
    METHOD("method", EmType.TEXT, EmIsNull.NULL, null, EmIsPK.NONE),
    MSG("msg", EmType.TEXT, EmIsNull.NULL, "", EmIsPK.NONE);

    private static final String DATANAME = "errlog";

    private String name;
    private EmType type;
    private EmIsNull isNull;
    private String def;
    private EmIsPK isPK;

    private EdErrLog(String name, EmType type, EmIsNull isNull, String def,
            EmIsPK isPK)
    {
        this.name = name;
        this.type = type;
        this.isNull = isNull;
        this.def = def;
        this.isPK = isPK;
    }

    public String getDataName()
    {
        return DATANAME;
    }

    public String getNm()
    {
        return name;
    }

    public EmType getType()
    {
        return type;
    }

    public EmIsNull getIsNull()
    {
        return isNull;
    }

    public String getDefault()
    {
        return def;
    }

    public EmIsPK getIsPK()
    {
        return isPK;
    }
}
