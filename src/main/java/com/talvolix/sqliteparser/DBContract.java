/*
 * Names the single chat table and its columns, so the SQL strings and ContentValues keys built in
 * DBHelper use identical identifiers.
 */
package com.talvolix.sqliteparser;

public class DBContract {
    public static final String TABLE_NAME = "CHAT_GROUP";
    public static final String COLUMN_ID = "msgid";
    public static final String COLUMN_U_ID = "uid";
    public static final String COLUMN_NICKNAME = "nick";
    public static final String COLUMN_AVATAR = "avatar";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_SENDAT = "sendat";
    public static final String COLUMN_SELF = "self";
    public static final String COLUMN_ISAT = "isat";
    /**
     * Owner id stored on each row; reads and cleanup filter on it.
     */
    public static final String COLUMN_LOADUID = "loaduid";

}
