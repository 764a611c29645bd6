/*
 * Envelope pairing code and msg with one RPMsgBean payload; data stays null until setData runs, so
 * readers should check it before use.
 */
package com.talvolix.socket;

/**
 * reqRPStatus / receiveRP 的返回。
 */
public class RPMsgBase {
    private int code;
    private String msg;
    private RPMsgBean data;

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

    public RPMsgBean getData() {
        return data;
    }

    public void setData(RPMsgBean data) {
        this.data = data;
    }

}
