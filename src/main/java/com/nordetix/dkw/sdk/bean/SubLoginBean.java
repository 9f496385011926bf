/*
 * Holds a sub-account login reply: a code and message, plus a DataBean with a login time and a
 * sign string. Unlike LoginBean and RegisterBean, it has no field a.
 */
package com.nordetix.dkw.sdk.bean;

import java.io.Serializable;

/**
 * 小号登录接口返回数据，由 UserConnectManage.buildSubLoginBena 填充
 */
public class SubLoginBean implements Serializable {

    private int code;
    private String message;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {
        private int logintime;
        /**
         * Kept exactly as set; this class neither builds nor checks the sign.
         */
        private String sign;

        public int getLogintime() {
            return logintime;
        }

        public void setLogintime(int logintime) {
            this.logintime = logintime;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }
    }
}
