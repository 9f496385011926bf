/*
 * Mutable holder for SDK start-up settings, passed into the matching initSdk overload; serverKey
 * and game stay null until their setters run.
 */
package com.nordetix.dkw.sdk.info;

//* 初始化SDK的信息
public class NordeTixConstant {
    /**
     * 是否开启调试模式 测试 true 发布 false
     */
    private boolean isDebug = true;
    /**
     * 服务器key
     */
    private String serverKey;
    /**
     * 游戏参数
     */
    private String game;

    public boolean isDebug() {
        return isDebug;
    }

    public String getServerKey() {
        return serverKey;
    }

    public String getGame() {
        return game;
    }

    /**
     * isDebug starts true, so it only becomes false after setDebug(false) is called.
     */
    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    public void setServerKey(String serverKey) {
        this.serverKey = serverKey;
    }

    public void setGame(String game) {
        this.game = game;
    }
}
