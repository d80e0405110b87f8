/*
 * Gathers the player and recorder layout resource ids as constants in one place.
 */
package com.solrenor.brother.video;

import com.solrenor.brother.R;

/**
 * 视频播放相关的 layout 资源 id
 */
public final class VideoLayouts {

    public static final int playerLayout = R.layout.video_player_layout;
    public static final int recorderLayout = R.layout.video_recorder_layout;

}
