/*
 * Carries a result code and a message, with the code kept as a String rather than the int code
 * used by the bean classes.
 */
package com.nordetix.dkw.sdk.info;

import java.io.Serializable;

//接口返回的结果码和信息
public class CallbackResult implements Serializable {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
