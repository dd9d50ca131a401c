/*
 * Wraps one SQLiteDatabase opened through the Context and offers thin insert, batch insert,
 * update, query and delete helpers over it. Each helper uses the shared handle directly, so
 * openOrcreateDB must run first. After closeDB, a new open is needed before any further call.
 */
package com.jalririx.freshgoodsdistinguishsdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class DBOperate {
    private Context context;
    /**
     * Null until openOrcreateDB runs and null again after closeDB.
     */
    private SQLiteDatabase mSQLiteDatabase = null;

    public DBOperate(Context context) {
        this.context = context;
    }

    public boolean openOrcreateDB(String DBName) {
        // An already open handle is kept, so a second call with another name still uses the first
        // database.
        if (mSQLiteDatabase == null) {
            mSQLiteDatabase = context.openOrCreateDatabase(DBName, Context.MODE_PRIVATE, null);
        }
        return true;
    }

    public void closeDB() {
        if (mSQLiteDatabase != null) {
            mSQLiteDatabase.close();
            // Reset so that a later openOrcreateDB opens a fresh handle.
            mSQLiteDatabase = null;
        }
    }
    public void execSQL(String query){
        mSQLiteDatabase.execSQL(query);
    }

    /**
     * @param tableName
     * @return true, if table is empty
     */
    public boolean isTableEmpty(String tableName) {
        // Fetches every row of the table just to count them; zero rows means the table is empty.
        Cursor cursor = mSQLiteDatabase.query(tableName, null, null, null, null, null, null);
        int cnt = cursor.getCount();
        cursor.close();
        return cnt > 0 ? false : true;
    }

    public boolean insertInfoToTable(String tableName, ContentValues values) {
        // SQLiteDatabase.insert returns -1 on failure and the new row id otherwise.
        return mSQLiteDatabase.insert(tableName, null, values) == -1 ? false : true;
    }

    public void batchInsertInfoToTable(String tableName, List<ContentValues> records) {
        mSQLiteDatabase.beginTransaction();
        for(ContentValues record : records) {
            // A failed insert returns -1 without throwing, so that record is skipped and the rest
            // still commit with the transaction.
            mSQLiteDatabase.insert(tableName, null, record);
        }
        mSQLiteDatabase.setTransactionSuccessful();
        mSQLiteDatabase.endTransaction();
    }

    /**
     * @param tableName
     * @param values
     * @param whereClause
     * @param whereArgs
     * @return
     *  success: true
     *  others:  false
     */
    public boolean updateInfoToTable(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        // Zero updated rows, such as from a where clause that matches nothing, yields false.
        return mSQLiteDatabase.update(tableName, values, whereClause, whereArgs) > 0 ? true : false;
    }

    public Cursor query(String tableName, String[] columns, String selection, String[] selectionArgs) {
        // The caller owns the returned Cursor and must close it.
        return mSQLiteDatabase.query(tableName, columns, selection, selectionArgs, null, null, null);
    }

    public Cursor query(String sql, String[] selectionArgs) {
        return mSQLiteDatabase.rawQuery(sql, selectionArgs);
    }


    public int delete(String tableName, String whereClause, String[] whereArgs) {
        // Returns the count of deleted rows; a null whereClause deletes every row.
        return mSQLiteDatabase.delete(tableName, whereClause, whereArgs);
    }


}
