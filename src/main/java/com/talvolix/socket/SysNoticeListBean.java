/*
 * Pairs a NoticeRP list with the server's now stamp kept as a string, so timing checks can use
 * server time once now is parsed.
 */
package com.talvolix.socket;

import com.talvolix.models.NoticeRP;
import java.util.List;

/**
 * 定时红包列表与服务器当前时间（秒）。
 */
public class SysNoticeListBean {
    private List<NoticeRP> list;
    private String now;

    public List<NoticeRP> getList() {
        return list;
    }

    public void setList(List<NoticeRP> list) {
        this.list = list;
    }

    public String getNow() {
        return now;
    }

    public void setNow(String now) {
        this.now = now;
    }

}
