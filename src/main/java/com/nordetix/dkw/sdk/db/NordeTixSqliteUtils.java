/*
 * Wraps the writable database from SdkSqlitHelper in a lazily created singleton that offers two
 * stores: a list of remembered user names and a login-info row. The constructor opens the
 * database, so DkwGameSdk.applicationContext must be set before the first getInstance call.
 * saveUserName checks getUserNames for the name before inserting. saveUserLoginInfo clears the
 * login table before inserting, so writes made through this class leave at most one login row.
 */
package com.nordetix.dkw.sdk.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nordetix.dkw.sdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * 数据库工具类
 */
public class NordeTixSqliteUtils {
    private static NordeTixSqliteUtils zySdkSqliteUtils;
    private SQLiteDatabase db;

    private NordeTixSqliteUtils() {
        SdkSqlitHelper sdkSqlitHelper = new SdkSqlitHelper();
        db = sdkSqlitHelper.getWritableDatabase();
    }

    public static NordeTixSqliteUtils getInstance() {
        if (zySdkSqliteUtils == null) {
            zySdkSqliteUtils = new NordeTixSqliteUtils();
        }
        return zySdkSqliteUtils;
    }

    /**
     * Returns true without inserting when the name already exists, so a duplicate counts as
     * success; a null userName throws at equals once the list holds any name.
     */
    public boolean saveUserName(String userName) {
        ArrayList<String> list = getUserNames();
        for (String s : list) {
            if (userName.equals(s)) {
                return true;
            }
        }
        ContentValues values = new ContentValues();
        values.put(SdkSqlitHelper.USER_NAME, userName);
        // insert returns the new row id, or -1 on failure, so a result above 0 means a row was
        // written.
        return db.insert(SdkSqlitHelper.USER_LIST_TABLE, null, values) > 0;
    }

    public ArrayList<String> getUserNames() {
        Cursor cursor = db.query(SdkSqlitHelper.USER_LIST_TABLE, null, null, null, null, null, null);
        ArrayList<String> list = null;
        if (cursor != null) {
            list = new ArrayList<>();
            while (cursor.moveToNext()) {
                list.add(cursor.getString(cursor.getColumnIndex(SdkSqlitHelper.USER_NAME)));
            }
            cursor.close();
            // Reversed so the last row read comes first: rows read as a, b, c come back as [c, b,
            // a].
            Collections.reverse(list);
            LogUtil.d("本地保存的用户名列表：" + list.toString());
        }
        return list;
    }

    public boolean deleteUserName(String userName) {
        int index = db.delete(SdkSqlitHelper.USER_LIST_TABLE, SdkSqlitHelper.USER_NAME + "=?", new String[]{userName});
        // delete returns the number of rows removed, and a single call removes every row with that
        // name.
        return index >= 1;
    }

    public boolean saveUserLoginInfo(String userId, String token, String loginTime, String userPhone) {
        // Clearing first leaves this insert as the only current login row.
        deleteUserInfo();
        ContentValues values = new ContentValues();
        values.put(SdkSqlitHelper.USER_ID, userId);
        values.put(SdkSqlitHelper.LOGIN_TIME, loginTime);
        values.put(SdkSqlitHelper.USER_TOKEN, token);
        values.put(SdkSqlitHelper.USER_PHONE, userPhone);
        return db.insert(SdkSqlitHelper.USER_TABLE, null, values) > 0;
    }

    public HashMap<String, String> getUserLoginInfo() {
        Cursor cursor = db.query(SdkSqlitHelper.USER_TABLE, null, null, null, null, null, null);
        HashMap<String, String> map = null;
        if (cursor != null) {
            // Only the first row is read; an empty table yields null rather than an empty map.
            if (cursor.moveToNext()) {
                map = new HashMap<>();
                map.put("userId", cursor.getString(cursor.getColumnIndex(SdkSqlitHelper.USER_ID)));
                map.put("loginToken", cursor.getString(cursor.getColumnIndex(SdkSqlitHelper.USER_TOKEN)));
                map.put("logintime", cursor.getString(cursor.getColumnIndex(SdkSqlitHelper.LOGIN_TIME)));
                map.put("phone", cursor.getString(cursor.getColumnIndex(SdkSqlitHelper.USER_PHONE)));
                // 不输出登录令牌
                LogUtil.d("本地保存的用户登录信息：" + map.get("userId"));
            }
            cursor.close();
        }
        return map;
    }

    public void deleteUserInfo() {
        // A null where clause deletes every row; the count is only logged.
        int index = db.delete(SdkSqlitHelper.USER_TABLE, null, null);
        LogUtil.d("删除用户登录信息 删除行数：" + index);
    }


    /**
     * Checks isOpen so a second call does nothing; the singleton keeps this same db reference
     * afterwards.
     */
    public void closeDatabase() {
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

}
