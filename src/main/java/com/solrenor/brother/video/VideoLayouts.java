package com.solrenor.brother.video;

/**
 * 视频播放相关的 layout 资源 id
 */
public final class VideoLayouts {

    public static final int playerLayout = 2131493239;
    public static final int secondLayout = 2131493240;

}
