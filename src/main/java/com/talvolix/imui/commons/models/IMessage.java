package com.talvolix.imui.commons.models;

/**
 * 消息列表中的一条消息
 */
public interface IMessage {

    /**
     * 消息类型，以 ordinal() 作为 getType() 的值；SEND_ 开头的显示在右侧，RECEIVE_ 开头的显示在左侧
     */
    enum MessageType {
        SEND_TEXT, RECEIVE_TEXT,
        SEND_IMAGE, RECEIVE_IMAGE,
        SEND_VOICE, RECEIVE_VOICE,
        SEND_VIDEO, RECEIVE_VIDEO,
        // 红包，getText() 为红包的 JSON
        SEND_RP, RECEIVE_RP,
        // 盒子，getText() 为盒子的 JSON
        SEND_BOX, RECEIVE_BOX
    }

    enum MessageStatus {
        SEND_GOING, SEND_SUCCEED, SEND_FAILED, RECEIVE_SUCCEED
    }

    String getMsgId();

    IUser getFromUser();

    /**
     * 消息上方显示的时间，为空时不显示
     */
    String getTimeString();

    /**
     * @return MessageType 的 ordinal()
     */
    int getType();

    MessageStatus getMessageStatus();

    String getText();

    /**
     * 图片、视频、语音的本地路径或网络地址
     */
    String getMediaFilePath();

    /**
     * 语音为秒，视频为毫秒
     */
    long getDuration();
}
