/*
 * Immutable, with both values fixed at construction and read through getters only. For example,
 * local id 1001 gives sendId "send1001".
 */
package com.talvolix.models;

/**
 * 已发出、还在等待服务端返回的消息：sendId 为请求的 reqId（"send"+本地 id），sendStr 为发出的帧。
 */
public class WaitSendParam {

    private final String sendId;
    private final String sendStr;

    public WaitSendParam(String sendId, String sendStr) {
        this.sendId = sendId;
        this.sendStr = sendStr;
    }

    public String getSendId() {
        return sendId;
    }

    public String getSendStr() {
        return sendStr;
    }
}
