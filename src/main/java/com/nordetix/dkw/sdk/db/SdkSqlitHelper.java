/*
 * Defines the SQLite file dkw_sdk.db at version 1 with two tables, dkw_user_list for remembered
 * names and dkw_user for login info, and exposes their table and column names as constants. The
 * no-argument constructor takes its context from DkwGameSdk.applicationContext.
 */
package com.nordetix.dkw.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nordetix.dkw.sdk.DkwGameSdk;

/**
 * 数据库
 */
public class SdkSqlitHelper extends SQLiteOpenHelper {

    /**
     * 保存用户信息
     */
    public static final String USER_TABLE = "dkw_user";

    public static final String USER_ID = "user_id";
    public static final String USER_TOKEN = "user_token";
    public static final String LOGIN_TIME = "login_time";
    public static final String USER_PHONE = "user_phone";

    /**
     * 用户列表
     */
    public static final String USER_LIST_TABLE = "dkw_user_list";
    public static final String USER_NAME = "user_name";

    /**
     * DkwGameSdk.applicationContext must be set before this runs; the file itself is opened only
     * when getWritableDatabase is called.
     */
    public SdkSqlitHelper() {
        super(DkwGameSdk.applicationContext, "dkw_sdk.db", null, 1);
    }

    public SdkSqlitHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);

    }

    /**
     * Runs only when the database file is first created, and each table gets an autoincrement ID
     * key.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // 创建用户名列表
        String sql_user_list = "create table " + USER_LIST_TABLE + "( ID INTEGER PRIMARY KEY AUTOINCREMENT," + USER_NAME + " TEXT)";
        sqLiteDatabase.execSQL(sql_user_list);

        //创建用户信息
        String sql_user_info = "create table " + USER_TABLE + "( ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + USER_ID + " TEXT," + USER_TOKEN + " TEXT," + LOGIN_TIME + " TEXT," + USER_PHONE + " TEXT)";
        sqLiteDatabase.execSQL(sql_user_info);
    }

    /**
     * Empty, so raising the version above 1 leaves existing tables unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }
}
