/*
 * Describes each column of the "area" data set as an enum constant carrying its name, column type,
 * nullability marker, default text and primary-key flag, all served through the IfColumnInfo
 * getters. getDataName returns the same "area" name from every constant. DrawCanvas looks up
 * record values by these names through getNm, compares VISIBLE, ALERT and ICON as text, and parses
 * LATITUDE and LONGITUDE as integer microdegrees.
 */
package taldabex.Object;

import taldabex.DbMgr.EmIsNull;
import taldabex.DbMgr.EmIsPK;
import taldabex.DbMgr.EmType;
import taldabex.DbMgr.IfColumnInfo;

public enum EdArea implements IfColumnInfo
{
    /**
     * ID is the only primary key, with NONE as its nullability marker and "-1" as its default
     * text.
     */
    ID("id", EmType.INT, EmIsNull.NONE, "-1", EmIsPK.PRIMARY_KEY),
    TITLE("title", EmType.TEXT, EmIsNull.NULL, "", EmIsPK.NONE),
    /**
     * The default here is a Java null, while DrawCanvas treats the stored text "null" as the cue
     * for its default flag image.
     */
    ICON("icon", EmType.TEXT, EmIsNull.NULL, null, EmIsPK.NONE),
    DATE("date", EmType.TEXT, EmIsNull.NOTNULL, null, EmIsPK.NONE),
    LATITUDE("latitude", EmType.INT, EmIsNull.NOTNULL, "0", EmIsPK.NONE),
    LONGITUDE("longitude", EmType.INT, EmIsNull.NOTNULL, "0", EmIsPK.NONE),
    /**
     * VISIBLE and ALERT hold the text "true" or "false", and DrawCanvas matches them by exact
     * string equality.
     */
    VISIBLE("visible", EmType.TEXT, EmIsNull.NOTNULL, "true", EmIsPK.NONE),
    ALERT("alert", EmType.TEXT, EmIsNull.NOTNULL, "false", EmIsPK.NONE),
    TIMING("timing", EmType.TEXT, EmIsNull.NOTNULL, "in", EmIsPK.NONE),
    TERRITORY("territory", EmType.INT, EmIsNull.NOTNULL, "100", EmIsPK.NONE),
    TERRITORYSTR("territorystr", EmType.TEXT, EmIsNull.NOTNULL, "100m", EmIsPK.NONE),
    FREQUENCY("frequency", EmType.INT, EmIsNull.NOTNULL, "9", EmIsPK.NONE),
    MSG("msg", EmType.TEXT, EmIsNull.NULL, "", EmIsPK.NONE),
    MAIL("mail", EmType.TEXT, EmIsNull.NULL, "false", EmIsPK.NONE),
    MAILSEND("mailsend", EmType.TEXT, EmIsNull.NULL, "", EmIsPK.NONE),
    MAILSENDNAME("mailsendname", EmType.TEXT, EmIsNull.NULL, "", EmIsPK.NONE),
    SENDSTATE("sendstate", EmType.TEXT, EmIsNull.NULL, "", EmIsPK.NONE),
    LASTSENDDATE("lastsenddate", EmType.TEXT, EmIsNull.NULL, "", EmIsPK.NONE),
    STATE("state", EmType.TEXT, EmIsNull.NULL, "", EmIsPK.NONE);

    private static final String DATANAME = "area";

    private String name;
    private EmType type;
    private EmIsNull isNull;
    private String def;
    private EmIsPK isPK;

    private EdArea(String name, EmType type, EmIsNull isNull, String def,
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
