/*
 * Single-method callback interface that hands an int id to its implementer.
 */
package com.talvolix.socket;

/**
 * 关闭一条 @ 消息时，把它标记为已读
 */
public interface DoReadMsgListener {
    void readReqWs(int id);
}
