/*
 * Holds an online count kept as a string rather than a number, plus a list of OnlineUser entries;
 * callers parse count themselves.
 */
package com.talvolix.socket;

import java.util.List;

/**
 * 在线人数与在线用户。
 */
public class OnlineData {
    private String count;
    private List<OnlineUser> list;

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public List<OnlineUser> getList() {
        return list;
    }

    public void setList(List<OnlineUser> list) {
        this.list = list;
    }

}
