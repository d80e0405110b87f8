package com.solrenor.brother.video;

import com.solrenor.brother.R;

/**
 * 视频播放界面 (VideoLayouts.playerLayout) 的 view id
 */
public final class VideoIds {

    public static final int titleText = R.id.video_player_title;
    public static final int backButton = R.id.video_player_back;
    public static final int loadingView = R.id.video_player_loading;
    public static final int coverImage = R.id.video_player_cover;
    public static final int progressView = R.id.video_player_progress;
    public static final int controlBar = R.id.video_player_control_bar;
    public static final int videoView = R.id.video_player_video;
    public static final int playIcon = R.id.video_player_play_icon;

}
