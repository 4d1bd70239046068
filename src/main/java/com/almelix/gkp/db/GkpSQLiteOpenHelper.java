/*
 * Opens the app's SQLite database at a fixed name and version. On first creation it creates one
 * account table holding login, location, profile and balance columns. onUpgrade only writes a log
 * line.
 */
package com.almelix.gkp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.almelix.gkp.utils.LogUtils;

public class GkpSQLiteOpenHelper extends SQLiteOpenHelper {
    public static final String AID_DB_NAME = "gkp_db.db";
    /**
     * Raising this calls onUpgrade on existing installs, but the schema is not changed there.
     */
    public static final int VERSION = 1;

    private static final String TAG = GkpSQLiteOpenHelper.class.getName();

    /**
     * Lets the caller choose the file name, cursor factory and version instead of the defaults.
     */
    public GkpSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public GkpSQLiteOpenHelper(Context context) {
        super(context, AID_DB_NAME, null, VERSION);
        LogUtils.info(TAG + "===>TattooerSQLiteOpenHelper");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtils.info(TAG + "===>onCreate");
        // SQLite calls onCreate only when the database file does not exist yet, so later edits to
        // createTable do not reach existing installs.
        createTable(db);
    }

    private void createTable(SQLiteDatabase db) {
        // In SQLite, "char" gets TEXT affinity and "double" gets REAL affinity. Because the char
        // primary key is not INTEGER, it does not alias the rowid.
        db.execSQL("create table account_table_name( " +
                "id char PRIMARY KEY, " +
                "userName char," +
                "userPwd char," +
                "latitude double, " +
                "longitude double, " +
                "createDate char, " +
                "updateDate char, " +
                "isNewRecord int, " +
                "nickname char, " +
                "userAvatar char," +
                "phone char, " +
                "point char, " +
                "totalMoney double, " +
                "availableMoney double, " +
                "freezMoney double, " +
                "txnPwd char)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No statements run, so the table stays as version 1 created it.
        LogUtils.info(TAG + "===>onUpgrade");
    }
}
