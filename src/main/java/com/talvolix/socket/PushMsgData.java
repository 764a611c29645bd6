/*
 * Carries one pushed chat message as strings (message id, sender uid, nickname, avatar, type,
 * content and send time) plus an int is_at. Field names keep snake_case, and the accessors copy
 * that form (getSend_at, getIs_at), so renaming a field means renaming its accessors too.
 */
package com.talvolix.socket;

/**
 * 推送 m==1 的新消息；is_at > 0 为 @ 记录 id。
 */
public class PushMsgData {
    private String id;
    private String uid;
    private String nickname;
    private String avatar;
    private String type;
    private String content;
    private String send_at;
    /**
     * Being an int, it defaults to 0 when never set, which falls outside the positive range that
     * marks a mention record.
     */
    private int is_at;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSend_at() {
        return send_at;
    }

    public void setSend_at(String send_at) {
        this.send_at = send_at;
    }

    public int getIs_at() {
        return is_at;
    }

    public void setIs_at(int is_at) {
        this.is_at = is_at;
    }

}
