/*
 * Plain holder of three strings; AtDialogUtils shows getNickname in its list and, on a tap, passes
 * getId and getNickname to the chat view to insert a mention.
 */
package com.talvolix.socket;

/**
 * 在线用户一项：头像，以及 @ 他用的 id 与昵称。
 */
public class OnlineUser {
    private String id;
    private String nickname;
    private String avatar;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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
}
