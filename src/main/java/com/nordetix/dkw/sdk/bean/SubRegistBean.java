/*
 * Holds the reply to creating a sub account: a code and message, plus a DataBean whose only value
 * is the new sub account's sUserId.
 */
package com.nordetix.dkw.sdk.bean;

import java.io.Serializable;

/**
 * 小号注册接口返回数据，由 UserConnectManage.buildSubRegistBean 填充
 */
public class SubRegistBean implements Serializable {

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
        /**
         * Uses the same name and getter, getSUserId, as LoginBean.DataBean.MainSubBean.
         */
        private String sUserId;

        public String getSUserId() {
            return sUserId;
        }

        public void setSUserId(String sUserId) {
            this.sUserId = sUserId;
        }
    }
}
