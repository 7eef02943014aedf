/*
 * Lists the columns of the "sendmail" data set as enum constants, each holding its column name,
 * type, nullability marker, default text and primary-key flag for the IfColumnInfo getters;
 * getDataName gives "sendmail" for every constant.
 */
package taldabex.Object;

import taldabex.DbMgr.EmIsNull;
import taldabex.DbMgr.EmIsPK;
import taldabex.DbMgr.EmType;
import taldabex.DbMgr.IfColumnInfo;

public enum EdSendMail implements IfColumnInfo
{
    ID("id", EmType.INT, EmIsNull.NONE, "-1", EmIsPK.PRIMARY_KEY),
    DATE("date", EmType.TEXT, EmIsNull.NOTNULL, null, EmIsPK.NONE),
    /**
     * ID and AREAID are the only INT columns; DATE and AREAID are NOTNULL with a Java null
     * default, and the remaining non-key columns default to empty text.
     */
    AREAID("areaid", EmType.INT, EmIsNull.NOTNULL, null, EmIsPK.NONE),
    AREANM("areanm", EmType.TEXT, EmIsNull.NOTNULL, "", EmIsPK.NONE),
    SEND("send", EmType.TEXT, EmIsNull.NULL, "", EmIsPK.NONE),
    SENDNAME("sendname", EmType.TEXT, EmIsNull.NULL, "", EmIsPK.NONE),
    MSG("msg", EmType.TEXT, EmIsNull.NULL, "", EmIsPK.NONE),
    STATE("state", EmType.TEXT, EmIsNull.NULL, "", EmIsPK.NONE);

    private static final String DATANAME = "sendmail";

    private String name;
    private EmType type;
    private EmIsNull isNull;
    private String def;
    private EmIsPK isPK;

    private EdSendMail(String name, EmType type, EmIsNull isNull, String def,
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
