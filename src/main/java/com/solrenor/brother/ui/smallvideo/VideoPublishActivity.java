/*
 * Plays the video whose path arrives as the "videopath" extra in a loop, scaled to fit the screen,
 * with the cancel and confirm buttons both wired to this activity's click handler.
 */
package com.solrenor.brother.ui.smallvideo;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.solrenor.brother.R;
import com.solrenor.brother.binding.VideoPublishBaseBinding;
import com.solrenor.brother.ui.BaseActivity;
import com.solrenor.brother.video.utils.MediaUtils;

/**
 * 发布视频
 */
public class VideoPublishActivity extends BaseActivity implements View.OnClickListener {

    String videoPath;
    VideoPublishBaseBinding binding;

    private void setupPlayer() {
        int[] size = MediaUtils.getVideoSize(videoPath);
        int videoWidth = size[0];
        int videoHeight = size[1];
        // Unlike the editor, no extra height is reserved, so the view may fill all the height
        // below the status bar. For a 1080 × 1920 screen with a 60 px status bar and a 1080 × 1920
        // video, scale is min(1.0, 1860 / 1920 = 0.96875), giving 1046 × 1860.
        int availableHeight = screenHeight - statusBarHeight;

        float scale = Math.min((float) screenWidth / videoWidth, (float) availableHeight / videoHeight);

        binding.videoView.getLayoutParams().width = (int) (videoWidth * scale);
        binding.videoView.getLayoutParams().height = (int) (videoHeight * scale);
        binding.videoView.setKeepScreenOn(true);
        // Restarting on completion and starting once prepared keep the preview playing in a loop.
        binding.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                binding.videoView.start();
            }
        });
        binding.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                binding.videoView.start();
            }
        });
        binding.videoView.setVideoPath(videoPath);
        binding.videoView.requestFocus();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The path must be read before setupPlayer, which uses it both for sizing and as the
        // playback source.
        videoPath = getIntent().getStringExtra("videopath");
        binding = (VideoPublishBaseBinding) DataBindingUtil.setContentView(VideoPublishActivity.this, R.layout.personal_video_publish_layout);
        binding.cancelBtn.setOnClickListener(this);
        binding.confirmBtn.setOnClickListener(this);
        setupPlayer();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.cancle_btn) {
            v.getId();
        }
    }
}
