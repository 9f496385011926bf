/*
 * Holds the SDK's game settings, preferring values given through the setters and otherwise reading
 * the app's manifest meta-data. The single instance loads that meta-data once, when the class
 * initialises, from DkwGameSdk.applicationContext; if that context is null then, it is never
 * loaded.
 */
package com.nordetix.dkw.sdk.manage;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.nordetix.dkw.sdk.DkwGameSdk;

/**
 * Des:SDK游戏配置常量管理类，读取应用meta-data
 */
public class SdkGameConstantManage {

    /**
     * Static and filled only by the constructor, which runs once when the eager singleton below is
     * created.
     */
    private static ApplicationInfo applicationInfo;
    private boolean IS_DEBUG = false;//是否是测试模式
    private String SERVER_KEY;//SERVER_KEY
    private String GAME;//GAME

    private static SdkGameConstantManage sdkGameConstantManage = new SdkGameConstantManage();

    public static SdkGameConstantManage getInstance() {
        return sdkGameConstantManage;
    }

    private String oaid = "";

    /**
     * 构造方法私有化
     */
    private SdkGameConstantManage() {
        Context applicationContext = DkwGameSdk.applicationContext;
        if (applicationContext != null) {
            try {
                applicationInfo = applicationContext.getPackageManager().getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public void setIS_DEBUG(boolean is_debug) {
        IS_DEBUG = is_debug;
    }

    public void setSERVER_KEY(String server_key) {
        SERVER_KEY = server_key;
    }

    public void setGAME(String game) {
        GAME = game;
    }



    /**
     * A true value, from the setter or meta-data, is kept; while it is false, each call rereads
     * the "debug" flag, which defaults to false.
     */
    public boolean isIS_DEBUG() {
        if (!IS_DEBUG) {
            IS_DEBUG = applicationInfo.metaData.getBoolean("debug", false);
        }
        return IS_DEBUG;
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    /**
     * Setter value first, else the "server_key" meta-data, kept once found; if both are empty it
     * throws NullPointerException. getGAME follows the same rule for "game".
     */
    public String getSERVER_KEY() {
        if (TextUtils.isEmpty(SERVER_KEY)) {
            SERVER_KEY = applicationInfo.metaData.getString("server_key");
        }
        if (TextUtils.isEmpty(SERVER_KEY)) {
            throw new NullPointerException("serverKey不可为空，请检查是否配置");
        }
        return SERVER_KEY;
    }

    public String getGAME() {
        if (TextUtils.isEmpty(GAME)) {
            GAME = applicationInfo.metaData.getString("game");
        }
        if (TextUtils.isEmpty(GAME)) {
            throw new NullPointerException("game不可为空，请检查是否配置");
        }
        return GAME;
    }

    /**
     * Read fresh on each call; a missing key yields null, and "" comes back only when the app info
     * was never loaded.
     */
    public String getChannel() {
        if (applicationInfo != null) {
            return applicationInfo.metaData.getString("channel");
        }
        return "";
    }

    public String getChannelPackage() {
        if (applicationInfo != null) {
            return applicationInfo.metaData.getString("package");
        }
        return "";
    }

    public String getIdentification() {
        if (applicationInfo != null) {
            return applicationInfo.metaData.getString("identification");
        }
        return "";
    }

    public String getType() {
        if (applicationInfo != null) {
            return applicationInfo.metaData.getString("type");
        }
        return "";
    }
}
