/*
 * Envelope of code, msg and an RPConfigBean payload; nothing is validated here, and data stays
 * null until setData runs, so readers should check it.
 */
package com.talvolix.socket;

/**
 * getUserSendRedPacketConfig 的返回。
 */
public class RPConfigBase {
    private int code;
    private String msg;
    private RPConfigBean data;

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

    public RPConfigBean getData() {
        return data;
    }

    public void setData(RPConfigBean data) {
        this.data = data;
    }

}
