/*
 * Lists the columns of the "location" data set as enum constants, each holding its column name,
 * type, nullability marker, default text and primary-key flag for the IfColumnInfo getters;
 * getDataName gives "location" for every constant. Apart from the INT key, every column is TEXT
 * with an empty default, including LATITUDE and LONGITUDE, which EdArea declares as INT.
 */
package taldabex.Object;

import taldabex.DbMgr.EmIsNull;
import taldabex.DbMgr.EmIsPK;
import taldabex.DbMgr.EmType;
import taldabex.DbMgr.IfColumnInfo;

public enum EdLoc implements IfColumnInfo
{
    ID("id", EmType.INT, EmIsNull.NONE, "-1", EmIsPK.PRIMARY_KEY),
    ROADNM("roadnm", EmType.TEXT, EmIsNull.NOTNULL, "", EmIsPK.NONE),
    LATITUDE("latitude", EmType.TEXT, EmIsNull.NOTNULL, "", EmIsPK.NONE),
    LONGITUDE("longitude", EmType.TEXT, EmIsNull.NOTNULL, "", EmIsPK.NONE),
    DATE("date", EmType.TEXT, EmIsNull.NOTNULL, "", EmIsPK.NONE),
    YEAR("year", EmType.TEXT, EmIsNull.NOTNULL, "", EmIsPK.NONE),
    MONTH("month", EmType.TEXT, EmIsNull.NOTNULL, "", EmIsPK.NONE),
    DAY("day", EmType.TEXT, EmIsNull.NOTNULL, "", EmIsPK.NONE),
    HOUR("hour", EmType.TEXT, EmIsNull.NOTNULL, "", EmIsPK.NONE),
    TIME("time", EmType.TEXT, EmIsNull.NOTNULL, "", EmIsPK.NONE),
    SECOND("second", EmType.TEXT, EmIsNull.NOTNULL, "", EmIsPK.NONE),
    /**
     * ACCURARY through SPEED are marked NULL; every column before them except ID is NOTNULL.
     */
    ACCURARY("accurary", EmType.TEXT, EmIsNull.NULL, "", EmIsPK.NONE),
    ALTITUDE("altitude", EmType.TEXT, EmIsNull.NULL, "", EmIsPK.NONE),
    DIRECTION("direction", EmType.TEXT, EmIsNull.NULL, "", EmIsPK.NONE),
    SPEED("speed", EmType.TEXT, EmIsNull.NULL, "", EmIsPK.NONE);

    private static final String DATANAME = "location";

    private String name;
    private EmType type;
    private EmIsNull isNull;
    /**
     * Fields are declared with isPK before def, but the constructor still takes def as its fourth
     * argument and isPK as its fifth, the same order as the other column enums.
     */
    private EmIsPK isPK;
    private String def;

    private EdLoc(String name, EmType type, EmIsNull isNull, String def,
            EmIsPK isPK)
    {
        this.name = name;
        this.type = type;
        this.isNull = isNull;
        this.isPK = isPK;
        this.def = def;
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

    public EmIsPK getIsPK()
    {
        return isPK;
    }

    public String getDefault()
    {
        return def;
    }
}
