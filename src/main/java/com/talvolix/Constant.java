/*
 * Names the local chat database, its table and the id, content and time column keys in one place.
 */
package com.talvolix;

public class Constant {

    // 表名
    public static final String TABLE_NAME = "hh_chat";


    // 数据库名字
    public static final String DB_NAME = "hh_chat_db";


    // id
    public static final String FILED_ID = "id";

    // 文本内容
    public static final String FILED_CONTENT = "content";


    //消息时间
    public static final String FILED_TIME = "time";
}
