/*
 * Response envelope of an int status code, a message string and a HisListData page, each exposed
 * through a plain getter and setter with no checks.
 */
package com.talvolix.socket;

/**
 * his 的返回。
 */
public class HisListBase {
    private int code;
    private String msg;
    private HisListData data;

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

    public HisListData getData() {
        return data;
    }

    public void setData(HisListData data) {
        this.data = data;
    }

}
