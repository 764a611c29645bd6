package com.talvolix.imui.emoji;

/**
 * 一个 emoji 表情，emoji 为它的 unicode 文字
 */
public class EmojiBean {
    public String emoji;

    public EmojiBean(String emoji) {
        this.emoji = emoji;
    }
}
