/*
 * Envelope of code, msg and a SysNoticeListBean payload, following the same code/msg/data pattern
 * as the other response wrappers; data is null until setData runs.
 */
package com.talvolix.socket;

/**
 * sysNoticeList 的返回。
 */
public class SysNoticeListBase {
    private int code;
    private String msg;
    private SysNoticeListBean data;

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

    public SysNoticeListBean getData() {
        return data;
    }

    public void setData(SysNoticeListBean data) {
        this.data = data;
    }

}
