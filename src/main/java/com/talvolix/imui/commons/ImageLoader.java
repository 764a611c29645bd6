/*
 * MsgListAdapter calls these while binding a row, passing the target view and the source string to
 * load into it.
 */
package com.talvolix.imui.commons;

import android.widget.ImageView;

/**
 * 消息列表加载头像、图片和视频封面的接口，由使用列表的页面实现
 */
public interface ImageLoader {

    /**
     * @param string 头像地址，也可以是 "R.drawable.名称"
     */
    void loadAvatarImage(ImageView avatarImageView, String string);

    void loadImage(ImageView imageView, String string);

    void loadVideo(ImageView imageCover, String uri);
}
