/*
 * Holds a phone registration reply: a code and message, plus a DataBean with the new account's
 * token and profile values. Unlike LoginBean.DataBean, it has no sub-account list and no read or
 * realname flags. getAccesstoken is the only getter in DataBean.
 */
package com.nordetix.dkw.sdk.bean;

import java.io.Serializable;

/**
 * 手机号注册接口返回数据，由 UserConnectManage.buildRegistBean 填充
 */
public class RegisterBean implements Serializable {

    private String a;
    private int code;
    private String message;
    /**
     * Null until setData is called.
     */
    private DataBean data;

    public void setA(String a) {
        this.a = a;
    }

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
        private String accesstoken;
        private String channel;
        private int logintime;
        private String nickname;
        private String phoneId;
        private String sex;
        private String username;

        public String getAccesstoken() {
            return accesstoken;
        }

        public void setAccesstoken(String accesstoken) {
            this.accesstoken = accesstoken;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public void setLogintime(int logintime) {
            this.logintime = logintime;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        /**
         * Named setPhoneId here but setPhoneid in LoginBean.DataBean, so the two beans cannot be
         * filled by the same setter names.
         */
        public void setPhoneId(String phoneId) {
            this.phoneId = phoneId;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }
}
