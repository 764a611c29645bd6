/*
 * Mutable record of one mention: the sender, the content, and whether it has been read. id and
 * isRead are ints that default to 0, so an unset isRead looks the same as an explicit 0.
 */
package com.talvolix.socket;

/**
 * 一条 @ 我的消息。
 */
public class AtMsgBean {
    private int id;
    private String fromNickname;
    private String fromAvatar;
    private String content;
    /**
     * Held as text, unlike the int MessageType ordinals used by the adapter.
     */
    private String type;
    private int isRead;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFromNickname() {
        return fromNickname;
    }

    public void setFromNickname(String fromNickname) {
        this.fromNickname = fromNickname;
    }

    public String getFromAvatar() {
        return fromAvatar;
    }

    public void setFromAvatar(String fromAvatar) {
        this.fromAvatar = fromAvatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

}
