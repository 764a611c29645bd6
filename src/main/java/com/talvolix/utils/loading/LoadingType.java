/*
 * Enum with a single GENERAL value passed to getLoadingDialog.
 */
package com.talvolix.utils.loading;

/**
 * 加载框的样式
 */
public enum LoadingType {
    GENERAL
}
