/*
 * Implements IMessage with an id drawn from a process-wide counter at construction. Text and type
 * are fixed, while the time label, media path, duration, sender and status are set afterwards.
 * Every new message starts in SEND_GOING. A received message therefore needs its status changed,
 * or the adapter shows the sending indicator wherever the layout has one.
 */
package com.talvolix.models;

import com.talvolix.imui.commons.models.IMessage;
import com.talvolix.imui.commons.models.IUser;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 聊天列表中的一条消息。getId() 是本地 id：发送时的 "send"+id 与本地表的 msgid，
 * getMsgId() 是它的文本形式。
 */
public class MyMessage implements IMessage {

    // 以当前毫秒起步递增，重启后也不与表中已有的本地 id 重复
    private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis());

    private final long id;
    private final String text;
    /**
     * Must be a MessageType ordinal, because the adapter indexes values() with it.
     */
    private final int type;
    private String timeString;
    private String mediaFilePath;
    private long duration;
    private IUser user;
    private MessageStatus messageStatus = MessageStatus.SEND_GOING;

    public MyMessage(String text, int type) {
        // incrementAndGet is atomic, so messages built on different threads still get distinct
        // ids. A counter seeded at T gives T+1, then T+2.
        this.id = NEXT_ID.incrementAndGet();
        this.text = text;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    @Override
    public String getMsgId() {
        return String.valueOf(id);
    }

    @Override
    public IUser getFromUser() {
        return user;
    }

    public void setUserInfo(IUser user) {
        this.user = user;
    }

    @Override
    public String getTimeString() {
        return timeString;
    }

    public void setTimeString(String timeString) {
        this.timeString = timeString;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public MessageStatus getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(MessageStatus messageStatus) {
        this.messageStatus = messageStatus;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public String getMediaFilePath() {
        return mediaFilePath;
    }

    public void setMediaFilePath(String mediaFilePath) {
        this.mediaFilePath = mediaFilePath;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
