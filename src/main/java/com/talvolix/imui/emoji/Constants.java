/*
 * Codes for the click callback's actionType; the emoji panel sends only 1.
 */
package com.talvolix.imui.emoji;

/**
 * 表情点击的类型，作为 EmoticonClickListener 的 actionType
 */
public class Constants {
    public static final int EMOTICON_CLICK_TEXT = 1;
    public static final int EMOTICON_CLICK_BIGIMAGE = 2;
}
