/*
 * Sender identity that the adapter reads for each row's avatar and name label.
 */
package com.talvolix.imui.commons.models;

/**
 * 消息的发送者
 */
public interface IUser {

    String getId();

    String getDisplayName();

    /**
     * 头像地址，或 "R.drawable.名称"
     */
    String getAvatar();
}
