package com.talvolix.imui.emoji.listener;

/**
 * 表情面板的点击回调
 *
 * @param <T> 被点击的表情，如 EmojiBean
 */
public interface EmoticonClickListener<T> {

    /**
     * @param o          被点击的表情，删除键时为 null
     * @param actionType Constants.EMOTICON_CLICK_TEXT 或 EMOTICON_CLICK_BIGIMAGE
     * @param isDelBtn   是否为删除键
     */
    void onEmoticonClick(T o, int actionType, boolean isDelBtn);
}
