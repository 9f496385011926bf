/*
 * Holds an SMS code request reply: a code and message, plus a DataBean with veriCode and veriMsg.
 * The data part and both of its values have setters only, so once set they cannot be read back
 * through this class.
 */
package com.nordetix.dkw.sdk.bean;

import java.io.Serializable;

/**
 * 获取短信验证码接口返回数据，由 UserConnectManage.buildVerifyCodyBean 填充
 */
public class VeriCodeBean implements Serializable {

    private String a;
    private int code;
    private String message;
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

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {
        private int veriCode;
        private String veriMsg;

        public void setVeriCode(int veriCode) {
            this.veriCode = veriCode;
        }

        public void setVeriMsg(String veriMsg) {
            this.veriMsg = veriMsg;
        }
    }
}
