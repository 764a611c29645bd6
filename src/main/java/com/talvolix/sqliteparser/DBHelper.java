/*
 * Stores chat messages in one local SQLite table, and every row is tagged in the loaduid column
 * with the owner id passed as anchorId. Four insert methods map different models (HisListBean
 * batches, PushMsgData, MyMessage and NoticeRP) onto the same columns, and each sets uid and self
 * by its own rule. updateSendMsg rewrites a row's id and time, and deleteAnotherDayData prunes
 * rows. The two queryMsg overloads page through one owner's rows ordered by sendat. Every write
 * method opens the writable database and closes it before returning.
 */
package com.talvolix.sqliteparser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.talvolix.models.DBMsgData;
import com.talvolix.models.MyMessage;
import com.talvolix.models.NoticeRP;
import com.talvolix.socket.HisListBean;
import com.talvolix.socket.PushMsgData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "hhchat.db";
    private static final int DB_VERSION = 1;


    /**
     * Delegates with the class constants; the file is only created or opened on the first
     * getWritableDatabase or getReadableDatabase call.
     */
    public DBHelper(Context context) {
        this(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * The parent always receives DB_NAME and DB_VERSION, so every instance points at the same file
     * whatever name and version are passed in.
     */
    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DB_NAME, factory, DB_VERSION);
    }

    /**
     * Called by SQLiteOpenHelper only when the database file does not exist yet.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.e("DB>>>>>>>", "onCreate");

        // Column order fixes the cursor indices that queryMsg reads: 0 msgid, 1 uid, 2 nick, 3
        // avatar, 4 type, 5 content, 6 sendat, 7 self, 8 isat, 9 loaduid. Reordering columns here
        // shifts every one of those reads.
        String createTableSql = "CREATE TABLE " + DBContract.TABLE_NAME + " ("
                + DBContract.COLUMN_ID + " TEXT PRIMARY KEY,"
                + DBContract.COLUMN_U_ID + " TEXT,"
                + DBContract.COLUMN_NICKNAME + " TEXT,"
                + DBContract.COLUMN_AVATAR + " TEXT,"
                + DBContract.COLUMN_TYPE + " TEXT,"
                + DBContract.COLUMN_CONTENT + " TEXT,"
                + DBContract.COLUMN_SENDAT + " TEXT,"
                + DBContract.COLUMN_SELF + " TEXT,"
                + DBContract.COLUMN_ISAT + " INTEGER,"
                + DBContract.COLUMN_LOADUID + " Text"
                + ")";
        db.execSQL(createTableSql);

    }

    /**
     * Only logs; with DB_VERSION fixed at 1 the existing table stays as created.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e("DB>>>>>>>", "onUpgrade");
    }

    // 批量插入
    public boolean insertMsg(List<HisListBean> list, String anchorId) {
        // All rows go into one transaction. Any row for which insert returns -1 is counted, for
        // example a msgid that is already stored, since msgid is the primary key. The transaction
        // is marked successful regardless, so good rows are committed and failed ones are simply
        // skipped.
        int failCount = 0;

        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();

        for (HisListBean data : list) {
            ContentValues values = new ContentValues();
            values.put(DBContract.COLUMN_ID, data.getId());
            // Rows without a uid get anchorId when self is "1" and "0" otherwise.
            if (data.getUid() == null) {
                if (data.getSelf().equals("1")) {
                    values.put(DBContract.COLUMN_U_ID, anchorId);
                } else {
                    values.put(DBContract.COLUMN_U_ID, "0");
                }
            } else {
                values.put(DBContract.COLUMN_U_ID, data.getUid());
            }
            values.put(DBContract.COLUMN_NICKNAME, data.getNickname());
            values.put(DBContract.COLUMN_AVATAR, data.getAvatar());
            values.put(DBContract.COLUMN_TYPE, data.getType());
            values.put(DBContract.COLUMN_CONTENT, data.getContent());
            values.put(DBContract.COLUMN_SENDAT, data.getSendAt());
            values.put(DBContract.COLUMN_SELF, data.getSelf());
            values.put(DBContract.COLUMN_ISAT, data.getIsAt());
            values.put(DBContract.COLUMN_LOADUID, anchorId);

            long id = db.insert(DBContract.TABLE_NAME, null, values);
            if (id == -1) {
                failCount++;
            }
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();

        // True when at most one row failed: 0 or 1 failures give true, and 2 or more give false.
        return failCount < 2;
    }

    /**
     * Stores one pushed message for anchorId; a missing uid is stored as "0".
     */
    public void insertMsgPush(PushMsgData data, String anchorId) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();

        ContentValues values = new ContentValues();
        values.put(DBContract.COLUMN_ID, data.getId());
        if (data.getUid() == null) {
            values.put(DBContract.COLUMN_U_ID, "0");
        } else {
            values.put(DBContract.COLUMN_U_ID, data.getUid());
        }
        values.put(DBContract.COLUMN_NICKNAME, data.getNickname());
        values.put(DBContract.COLUMN_AVATAR, data.getAvatar());
        values.put(DBContract.COLUMN_TYPE, data.getType());
        values.put(DBContract.COLUMN_CONTENT, data.getContent());
        values.put(DBContract.COLUMN_SENDAT, data.getSend_at());
        // Self is derived here instead of read from the data: "1" only when the sender uid equals
        // anchorId. A null uid never equals it, so such rows get "0".
        if (anchorId.equals(data.getUid())) {
            values.put(DBContract.COLUMN_SELF, "1");
        } else {
            values.put(DBContract.COLUMN_SELF, "0");
        }
        values.put(DBContract.COLUMN_ISAT, data.getIs_at());
        values.put(DBContract.COLUMN_LOADUID, anchorId);

        db.insert(DBContract.TABLE_NAME, null, values);

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Finds the row whose msgid equals data.getMsgId() and replaces its msgid with id and its
     * sendat with sendAt; nothing changes if no row has that id.
     */
    public void updateSendMsg(MyMessage data, String id, String sendAt) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DBContract.COLUMN_ID, id);
        values.put(DBContract.COLUMN_SENDAT, sendAt);

        db.update(DBContract.TABLE_NAME, values, DBContract.COLUMN_ID + " =?",
                new String[]{data.getMsgId()});
        db.close();
    }

    /**
     * A locally sent message, stored with self "1" and uid and owner set to anchorId. The type
     * argument goes into the type column.
     */
    public void insertSendMsg(MyMessage data, String type, String anchorId, String content) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DBContract.COLUMN_ID, data.getId());
        values.put(DBContract.COLUMN_U_ID, anchorId);
        values.put(DBContract.COLUMN_NICKNAME, data.getFromUser().getDisplayName());
        values.put(DBContract.COLUMN_AVATAR, data.getFromUser().getAvatar());
        values.put(DBContract.COLUMN_TYPE, type);
        values.put(DBContract.COLUMN_CONTENT, content);
        // Stores the current epoch time in whole seconds as a decimal string; for example 12345678
        // ms is stored as "12345".
        values.put(DBContract.COLUMN_SENDAT, String.valueOf(System.currentTimeMillis() / 1000));
        values.put(DBContract.COLUMN_SELF, "1");
        values.put(DBContract.COLUMN_ISAT, 0);
        values.put(DBContract.COLUMN_LOADUID, anchorId);

        db.insert(DBContract.TABLE_NAME, null, values);
        db.close();
    }


    /**
     * Notice rows use "-1" for both uid and self, which sets them apart from sender rows ("0", "1"
     * or a real uid), and always store isat as 0.
     */
    public void insertNoticeMsg(NoticeRP data, String anchorId) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DBContract.COLUMN_ID, data.getId());
        values.put(DBContract.COLUMN_U_ID, "-1");
        values.put(DBContract.COLUMN_NICKNAME, data.getNickname());
        values.put(DBContract.COLUMN_AVATAR, data.getAvatar());
        values.put(DBContract.COLUMN_TYPE, data.getType());
        values.put(DBContract.COLUMN_CONTENT, data.getContent());
        values.put(DBContract.COLUMN_SENDAT, data.getSend_at());
        values.put(DBContract.COLUMN_SELF, "-1");
        values.put(DBContract.COLUMN_ISAT, 0);
        values.put(DBContract.COLUMN_LOADUID, anchorId);

        db.insert(DBContract.TABLE_NAME, null, values);
        db.close();
    }

    public void deleteAnotherDayData(String anchorId) {
        // Cutoff is six hours before now, in milliseconds: 6*60*60*1000 = 21,600,000 ms subtracted
        // from the current time.
        long cutoff = System.currentTimeMillis() - 6 * 60 * 60 * 1000;

        SQLiteDatabase db = getWritableDatabase();

        // First drops every row stored for any owner other than anchorId, then drops the remaining
        // rows whose sendat is below the cutoff.
        db.delete(DBContract.TABLE_NAME, DBContract.COLUMN_LOADUID + " != ?", new String[]{anchorId + ""});
        db.delete(DBContract.TABLE_NAME, DBContract.COLUMN_SENDAT + " < ?", new String[]{cutoff + ""});
        db.close();
    }

    public List<DBMsgData> queryMsg(String anchorId) {
        SQLiteDatabase db = getWritableDatabase();
        // SQL picks the newest 15 rows of this owner, newest first.
        String sql = "SELECT * FROM " + DBContract.TABLE_NAME + " WHERE " +
                DBContract.COLUMN_LOADUID + " = ? ORDER BY " +
                DBContract.COLUMN_SENDAT + " DESC LIMIT 15";

        String[] selectionArgs = {anchorId};

        Cursor cursor = db.rawQuery(sql, selectionArgs);

        List<DBMsgData> result = new ArrayList<>();
        while (cursor.moveToNext()) {
            DBMsgData row = new DBMsgData();
            // Indices follow the CREATE TABLE column order; index 7 (self) and index 9 (loaduid)
            // are not copied into the row.
            row.setId(cursor.getString(0));
            row.setUid(cursor.getString(1));
            row.setNickname(cursor.getString(2));
            row.setAvatar(cursor.getString(3));
            row.setType(cursor.getString(4));
            row.setContent(cursor.getString(5));
            row.setSendAt(cursor.getString(6));
            row.setIsAt(cursor.getInt(8));
            result.add(row);
        }
        cursor.close();
        db.close();

        // Reversing gives callers the page from oldest to newest.
        Collections.reverse(result);
        return result;
    }

    public List<DBMsgData> queryMsg(String anchorId, String currentTime) {
        SQLiteDatabase db = getWritableDatabase();
        // Loads the next older page: up to 10 rows of anchorId with sendat before currentTime. The
        // rows are returned newest first because this overload does not reverse them.
        String sql = "SELECT * FROM " + DBContract.TABLE_NAME + " WHERE " +
                DBContract.COLUMN_LOADUID + " = ? AND " + DBContract.COLUMN_SENDAT + " < ? " +
                " ORDER BY " +
                DBContract.COLUMN_SENDAT + " DESC LIMIT 10";

        String[] selectionArgs = {anchorId, currentTime};

        Cursor cursor = db.rawQuery(sql, selectionArgs);

        List<DBMsgData> result = new ArrayList<>();
        while (cursor.moveToNext()) {
            DBMsgData row = new DBMsgData();
            row.setId(cursor.getString(0));
            row.setUid(cursor.getString(1));
            row.setNickname(cursor.getString(2));
            row.setAvatar(cursor.getString(3));
            row.setType(cursor.getString(4));
            row.setContent(cursor.getString(5));
            row.setSendAt(cursor.getString(6));
            row.setIsAt(cursor.getInt(8));
            result.add(row);
        }
        cursor.close();
        db.close();

        return result;
    }

    /**
     * 查询表中数据的条数
     */
    public int getCount() {
        SQLiteDatabase db = getReadableDatabase();
        //String sql为查询数据库中条数的sql语句
        String sql = "select count(" + DBContract.COLUMN_ID +") from " + DBContract.TABLE_NAME;
        Cursor cursor = db.rawQuery(sql, null); //获取查询数据的cursor对象
        cursor.moveToFirst();
        int count = cursor.getInt(0); //获取查询到的结果
        cursor.close();  //关闭cursor
        return count;
    }
}
