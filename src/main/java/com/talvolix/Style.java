/*
 * Base for style classes that keep the creating Context, its Resources and the AttributeSet, and
 * read pixel sizes, colors and drawables by resource id for subclasses.
 */
package com.talvolix;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

/**
 * 样式基类，提供读取尺寸、颜色和图片资源的方法
 */
public abstract class Style {
    protected AttributeSet attrs;
    protected Context mContext;
    protected Resources resources;


    protected Style(Context context, AttributeSet attrs) {
        mContext = context;
        this.attrs = attrs;
        this.resources = context.getResources();
    }

    protected final int getDimension(int id) {
        // getDimensionPixelSize rounds to whole pixels and gives at least one pixel for a nonzero
        // size.
        return resources.getDimensionPixelSize(id);
    }

    protected final int getColor(int id) {
        return ContextCompat.getColor(mContext, id);
    }

    protected final Drawable getDrawable(int id) {
        return ContextCompat.getDrawable(mContext, id);
    }

    protected final Drawable getVectorDrawable(int id) {
        // Goes through Resources directly rather than ContextCompat, so the drawable is loaded
        // with no theme.
        return resources.getDrawable(id);
    }
}
