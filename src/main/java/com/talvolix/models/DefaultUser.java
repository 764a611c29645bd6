/*
 * Fixed IUser built in a single constructor call. It has no setters, so id, name and avatar stay
 * as constructed. Null arguments pass straight through to the getters.
 */
package com.talvolix.models;

import com.talvolix.imui.commons.models.IUser;

/**
 * 消息的发送者：id、昵称、头像（地址或 "R.drawable.名称"）。
 */
public class DefaultUser implements IUser {

    private String id;
    private String displayName;
    private String avatar;

    public DefaultUser(String id, String displayName, String avatar) {
        this.id = id;
        this.displayName = displayName;
        this.avatar = avatar;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }
}
