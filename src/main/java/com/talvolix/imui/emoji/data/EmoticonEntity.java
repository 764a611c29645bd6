/*
 * Immutable holder for a text snippet; content is set once in the constructor.
 */
package com.talvolix.imui.emoji.data;

/**
 * 以文字插入输入框的表情
 */
public class EmoticonEntity {
    private final String content;

    public EmoticonEntity(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
