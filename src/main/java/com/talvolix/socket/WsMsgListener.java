/*
 * Callback set for server replies and pushes on the chat page: toasts, red-packet status, receipt
 * and config, timed notices, send results, history pages, online lists, pushed messages and
 * mentions. Because calls arrive on the socket thread, implementations must post to the main
 * thread before touching views.
 */
package com.talvolix.socket;

import com.talvolix.models.NoticeRP;

import java.util.List;

/**
 * 聊天页对服务端返回与推送的处理（回调在 socket 线程上）
 */
public interface WsMsgListener {
    void errToast(String msg, int during);

    void redPacketResponse(RPMsgBean body);

    void receiveRPResponse(RPMsgBean body);

    void configRPResponse(RPConfigBean body);

    void SysNoticeRPResponse(SysNoticeListBean body);

    void SysNoticeRPResponse2(NoticeRP body);

    void checkBox(CheckBoxBase body);

    void sendMsgResponse(long msgId, boolean isOk, String msgStr, String body);

    void getMsgListResponse(String reqId, HisListData body);

    void getOnLineResponse(String reqId, OnlineData body);

    void getOnLinesResponse(String reqId, OnlineData body);

    void getPushMsg(PushMsgData body);

    void atMsgResponse(List<AtMsgBean> list);
}
