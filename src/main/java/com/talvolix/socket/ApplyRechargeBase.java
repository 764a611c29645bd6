/*
 * Response envelope holding a code, message text and a nested payload. code stays 0 and data stays
 * null until set, so check data before reading payment fields.
 */
package com.talvolix.socket;

/**
 * applyRecharge 的返回。
 */
public class ApplyRechargeBase {
    private int code;
    private String msg;
    private ApplyRechargeData data;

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

    public ApplyRechargeData getData() {
        return data;
    }

    public void setData(ApplyRechargeData data) {
        this.data = data;
    }

}
