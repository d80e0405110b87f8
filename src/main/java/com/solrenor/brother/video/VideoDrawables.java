package com.solrenor.brother.video;

import com.solrenor.brother.R;

/**
 * 视频播放界面用到的图片
 */
public final class VideoDrawables {

    public static final int backArrow = R.drawable.backicon;
    public static final int defaultCover = R.drawable.placeholder_image;

}
