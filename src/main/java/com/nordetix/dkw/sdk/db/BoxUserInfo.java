/*
 * Reads and writes user login data through a content provider at a fixed URI. getUserInfo queries
 * it once and caches the resulting map in a static field for every later call, and saveUserInfo
 * inserts one row built from the caller's map.
 */
package com.nordetix.dkw.sdk.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.nordetix.dkw.sdk.utils.LogUtil;

import java.util.HashMap;

public class BoxUserInfo {


    private static Uri uri = Uri.parse("content://com.dkw.dkwgames.DkwUserInfoProvider");


    private static HashMap<String, String> userMap;

    public static HashMap<String, String> getUserInfo(Context context) {
        // A cache hit returns the same map even after saveUserInfo has inserted newer data.
        if (userMap != null) {
            return userMap;
        }
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(uri, null, null, null, null, null);
        if (cursor != null) {
            HashMap<String, String> map = new HashMap<>();
            // Each row overwrites the same two keys, so only the last row's callNum survives as
            // phone; with no rows an empty map is cached.
            while (cursor.moveToNext()) {
                map.put("phone", cursor.getString(cursor.getColumnIndex("callNum")));
                map.put("password", "");
            }
            cursor.close();
            LogUtil.d(map.toString());
            userMap = map;
            return map;
        }
        // A null cursor is not cached, so the next call queries again.
        return null;
    }

    public static void saveUserInfo(Context context, HashMap<String, String> map) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("userId", map.get("userId"));
        values.put("callNum", map.get("callNum"));
        values.put("password", map.get("password"));
        values.put("accessToken", map.get("accesstoken"));
        values.put("loginTime", map.get("logintime"));
        contentResolver.insert(uri, values);
    }

}
