/*
 * Response envelope whose data is a list of mentions. The list is null until set, so an absent
 * result and an empty one are separate cases.
 */
package com.talvolix.socket;

import java.util.List;

/**
 * userHasUnreadList 的返回。
 */
public class AtMsgBase {
    private int code;
    private String msg;
    private List<AtMsgBean> data;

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

    public List<AtMsgBean> getData() {
        return data;
    }

    public void setData(List<AtMsgBean> data) {
        this.data = data;
    }

}
