package com.evleza.awardframework.loading;

/**
 * 加载框样式
 */
public enum LoadingType {
    /** 普通：转圈加文字 */
    GENERAL
}
