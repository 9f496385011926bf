/*
 * Holds a user's id, nickname, server key, login time, sex and sign, each with a plain getter and
 * setter and no checks.
 */
package com.nordetix.dkw.sdk.info;

//用户信息类
public class UserInfo {

    private String sUserId;
    private String sNickName;
    private String serverKey;
    /**
     * An int defaulting to 0, so a login time that was never set reads as 0; nothing here converts
     * or checks the value.
     */
    private int logintime;
    private String sex;
    private String sign;

    public String getsUserId() {
        return sUserId;
    }

    public String getsNickName() {
        return sNickName;
    }

    public String getServerKey() {
        return serverKey;
    }

    public int getLogintime() {
        return logintime;
    }

    public String getSex() {
        return sex;
    }

    public String getSign() {
        return sign;
    }

    public void setsUserId(String sUserId) {
        this.sUserId = sUserId;
    }

    public void setsNickName(String sNickName) {
        this.sNickName = sNickName;
    }

    public void setServerKey(String serverKey) {
        this.serverKey = serverKey;
    }

    public void setLogintime(int logintime) {
        this.logintime = logintime;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    @Override
    public String toString() {
        // Every field goes into the string, serverKey and sign included, so wherever this object
        // is printed or logged those values appear in full.
        return "UserInfo{" +
                "sUserId='" + sUserId + '\'' +
                ", sNickName='" + sNickName + '\'' +
                ", serverKey='" + serverKey + '\'' +
                ", logintime=" + logintime +
                ", sex='" + sex + '\'' +
                ", sign='" + sign + '\'' +
                '}';
    }
}
