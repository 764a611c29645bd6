/*
 * Wraps one page of HisListBean rows; the list stays null until setList is called.
 */
package com.talvolix.socket;

import java.util.List;

/**
 * 一页历史消息。
 */
public class HisListData {
    private List<HisListBean> list;

    public List<HisListBean> getList() {
        return list;
    }

    public void setList(List<HisListBean> list) {
        this.list = list;
    }

}
