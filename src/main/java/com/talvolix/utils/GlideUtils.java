/*
 * Supplies shared Glide options for avatar images.
 */
package com.talvolix.utils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.talvolix.R;

public class GlideUtils {

    /**
     * glide:获取默认的头像样式
     *
     * @return 头像的加载配置
     */
    public static RequestOptions getHeaderOptions() {
        // Shows the default head icon while loading, loads at high priority without a fade, and
        // caches only the decoded, transformed image on disk.
        return new RequestOptions()
                .placeholder(R.drawable.aurora_headicon_default)
                .priority(Priority.HIGH)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
    }

}
