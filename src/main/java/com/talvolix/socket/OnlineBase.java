/*
 * Envelope of code, msg and an OnlineData payload, following the same shape as the other response
 * wrappers here; fields are plain mutable state with no checks.
 */
package com.talvolix.socket;

/**
 * onlineData / onlineDatas 的返回。
 */
public class OnlineBase {
    private int code;
    private String msg;
    private OnlineData data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public OnlineData getData() {
        return data;
    }

    public void setData(OnlineData data) {
        this.data = data;
    }

}
