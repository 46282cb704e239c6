/*
 * SQLite helper for a single table, save_history. Each row records a processing result as an id, a
 * function name, a source image path, a result path and a save time. create builds the single
 * instance and getInstance returns it, or null until create has run; HistorySaveUtils reads it
 * when its class loads. Every read or write opens the database through the helper and closes it
 * before returning, so no connection is held between calls.
 */
package com.bridavia.photorepair.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HistoryDBHelper extends SQLiteOpenHelper
{
    private static String SAVE_HISTORY = "save_history";

    private static HistoryDBHelper dbHelper;

    public static HistoryDBHelper getInstance()
    {
        return dbHelper;
    }

    public static void create(Context context, SQLiteDatabase.CursorFactory factory)
    {
        // Uses the file photorepair.db at schema version 1. Calling create again replaces the held
        // instance without closing the old one.
        dbHelper = new HistoryDBHelper(context, "photorepair.db", factory, 1);
    }

    public static void destroy()
    {
        dbHelper.close();
    }

    private HistoryDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, name, factory, version);
    }


    public HistoryList getHistoryList()
    {
        final SQLiteDatabase database = dbHelper.getReadableDatabase();
        final HistoryList historyBeans = new HistoryList();
        // Reads all columns and rows with no filter or ORDER BY, so the list order follows
        // SQLite's scan order.
        Cursor cursor = database.query(SAVE_HISTORY, null, null, null, null, null, null);
        // An empty table makes moveToFirst return false, and an empty list is returned.
        if (cursor.moveToFirst())
        {
            do
            {
                // Columns are looked up by name, so these names must match the ones in the CREATE
                // TABLE statement.
                String internalId = cursor.getString(cursor.getColumnIndex("internal_id"));
                String funName = cursor.getString(cursor.getColumnIndex("fun_name"));
                String srcPath = cursor.getString(cursor.getColumnIndex("src_path"));
                String tarPath = cursor.getString(cursor.getColumnIndex("tar_path"));
                long saveTime = cursor.getLong(cursor.getColumnIndex("save_time"));
                historyBeans.add(new HistoryBean(internalId, funName, srcPath, tarPath, saveTime));
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        return historyBeans;
    }

    public void insert(HistoryBean bean)
    {
        final ContentValues values = new ContentValues();
        values.put("internal_id", bean.getInternalId());
        values.put("fun_name", bean.getFunName());
        values.put("src_path", bean.getSrcPath());
        values.put("tar_path", bean.getTarPath());
        values.put("save_time", bean.getSaveTime());
        final SQLiteDatabase database = dbHelper.getWritableDatabase();
        // SQLiteDatabase.insert reports a failed row, such as a duplicate internal_id, by
        // returning -1 instead of throwing.
        database.insert(SAVE_HISTORY, null, values);
        database.close();
    }

    public void delete(HistoryBean item)
    {
        final SQLiteDatabase database = dbHelper.getWritableDatabase();
        // Matches on both id and function name, so a bean whose id exists under a different
        // function name deletes nothing.
        database.delete(SAVE_HISTORY, "internal_id=? and fun_name=?", new String[]{item.getInternalId(), item.getFunName()});
        database.close();
    }

    public void clear()
    {
        final SQLiteDatabase database = dbHelper.getWritableDatabase();
        // Rows are deleted but the table stays, so the CREATE IF NOT EXISTS that follows does
        // nothing when the table exists.
        database.execSQL("DELETE FROM " + SAVE_HISTORY);
        database.execSQL("CREATE TABLE IF NOT EXISTS " + SAVE_HISTORY + "(\n" +
                "\t internal_id VARCHAR(10) PRIMARY KEY,\n" +
                "\t fun_name VARCHAR(20) ,\n" +
                "\t src_path VARCHAR(512),\n" +
                "\t tar_path VARCHAR(512),\n" +
                "\t save_time INTEGER DEFAULT NULL\n" +
                ")");
        database.close();
    }

    /**
     * SQLiteOpenHelper calls this only when the database file is first created, on the first
     * getReadableDatabase or getWritableDatabase.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        //执行建表语句，创建历史记录tab
        db.execSQL("CREATE TABLE IF NOT EXISTS " + SAVE_HISTORY + "(\n" +
                "\t internal_id VARCHAR(10) PRIMARY KEY,\n" +
                "\t fun_name VARCHAR(20) ,\n" +
                "\t src_path VARCHAR(512),\n" +
                "\t tar_path VARCHAR(512),\n" +
                "\t save_time INTEGER DEFAULT NULL\n" +
                ")");
    }

    /**
     * Left empty; with the version fixed at 1 in create, no upgrade path runs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
}
