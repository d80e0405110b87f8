/*
 * Shows a video, preferring a playable local file and otherwise downloading it from a network
 * address into the app's video directory first. onCreate reads the three intent extras and picks
 * the route: a local file goes straight to playLocalVideo, while a remote one starts a
 * VideoDownloadTask that reports progress and then calls playLocalVideo itself. playLocalVideo
 * sizes the VideoView to the frame's aspect ratio and plays it in a loop, or hands the file to an
 * external viewer when no size can be read. The lifecycle overrides pause playback and cancel or
 * release what is running.
 */
package com.solrenor.brother.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.image.ImageLoader2;
import com.solrenor.brother.ui.BaseActivity;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.FileUtils2;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.video.utils.MediaUtils;
import com.solrenor.brother.video.utils.ToastUtils;
import com.solrenor.brother.video.widget.RoundProgressView;
import com.solrenor.brother.video.widget.VideoView;

import java.io.File;

public class VideoPlayerActivity extends BaseActivity {

    private View controlBar;
    private VideoView videoView;
    private View loadingView;
    private ImageView coverImage;
    private RoundProgressView progressView;
    private ImageView playIcon;

    private String imagePath;
    private String netPath;
    /**
     * Set from the intent extra, then replaced by the downloaded file's path once a download
     * succeeds.
     */
    private String videoPath;
    /**
     * Both start at 0, so the first playLocalVideo call probes the file for its size.
     */
    private int videoWidth;
    private int videoHeight;
    private VideoDownloadTask downloadTask;

    /**
     * Download progress arrives on the AsyncTask's worker thread and is posted through this
     * handler instead of touching the view from that thread.
     */
    private static Handler mainHandler = new Handler();

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imagePath = getIntent().getStringExtra("videoimagepath");
        netPath = getIntent().getStringExtra("videonetpath");
        videoPath = getIntent().getStringExtra("videoPath");

        setContentView(VideoLayouts.playerLayout);

        // title
        TextView titleText = (TextView) findViewById(VideoIds.titleText);
        titleText.setText("视频");
        TextView backImage = (TextView) findViewById(VideoIds.backButton);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Drawable backDrawable = getResources().getDrawable(VideoDrawables.backArrow);
        backDrawable.setBounds(0, 0, DensityUtil.dip2px(this, 12), DensityUtil.dip2px(this, 23));
        backImage.setCompoundDrawables(backDrawable, null, null, null);

        loadingView = findViewById(VideoIds.loadingView);
        coverImage = findViewById(VideoIds.coverImage);
        progressView = findViewById(VideoIds.progressView);
        controlBar = findViewById(VideoIds.controlBar);
        videoView = findViewById(VideoIds.videoView);
        playIcon = findViewById(VideoIds.playIcon);
        ImageLoader.load(coverImage, imagePath, VideoDrawables.defaultCover);

        // A path that is set but whose file is missing falls through to the network route.
        if (!StringUtils.isEmpty(videoPath) && new File(videoPath).exists()) {
            playLocalVideo();
        }
        else {
            if (StringUtils.isEmpty(netPath)) {
                ToastUtils.showShort(this, "视频不存在");
                finish();
                return;
            }

            // The control bar stays hidden until playLocalVideo runs after the download.
            controlBar.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.VISIBLE);
            downloadTask = new VideoDownloadTask(this, netPath);
            downloadTask.execute();
        }
    }

    private void playLocalVideo() {
        controlBar.setVisibility(View.VISIBLE);

        // Only probes when no size is cached yet; a probe returning zeros leads to the
        // external-player branch below.
        if (videoWidth <= 0 || videoHeight <= 0) {
            int[] size = MediaUtils.getVideoSize(videoPath);
            videoWidth = size[0];
            videoHeight = size[1];
        }

        if (videoWidth > 0 && videoHeight > 0) {
            // screenWidth, screenHeight and statusBarHeight are inherited; 50dp is left over below
            // the status bar.
            int playerHeight = screenHeight - statusBarHeight - DensityUtil.dip2px(this, 50);
            // Fits the frame inside the area while keeping its aspect ratio; e.g. a 1080x1920
            // screen with a 60px status bar and 50dp = 150px gives 1710, and a 1280x720 video gets
            // min(0.84375, 2.375) = 0.84375, so 1080x607.
            float scale = Math.min((float) screenWidth / videoWidth, (float) playerHeight / videoHeight);
            float playerWidth = videoWidth * scale;
            videoView.getLayoutParams().width = (int) playerWidth;
            videoView.getLayoutParams().height = (int) (videoHeight * scale);

            // 暂停和播放
            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The play icon is visible exactly while playback is paused.
                    if (videoView.isPlaying()) {
                        videoView.pause();
                        playIcon.setVisibility(View.VISIBLE);
                    } else {
                        videoView.start();
                        playIcon.setVisibility(View.GONE);
                    }
                }
            });

            videoView.setKeepScreenOn(true);
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    videoView.start(); //循环播放 若不需要则去掉
                }
            });
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Playback starts only after the player has prepared the file set below.
                    videoView.start();
                }
            });
            videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    // The loading view is kept until the first frame is actually drawn; returning
                    // false leaves the event unhandled.
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        loadingView.setVisibility(View.GONE);
                    }
                    return false;
                }
            });
            videoView.setVideoPath(videoPath);
            videoView.requestFocus();
            return;
        }

        // 使用系统播控器播放
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, "com.solrenor.brother.fileprovider", new File(videoPath));
        }
        else {
            uri = Uri.fromFile(new File(videoPath));
        }
        intent.setDataAndType(uri, "video/*");
        startActivity(intent);
        // The external app plays the file, so this screen closes.
        finish();
    }

    /**
     * Downloads to a temporary file, then copies it to the final path only if the result looks
     * like a video.
     */
    class VideoDownloadTask extends AsyncTask<String, Integer, String> {

        public String sourceUrl;
        public String localPath;
        public String tempPath;
        public Context context;

        public VideoDownloadTask(Context context, String sourceUrl) {
            this.context = context;
            this.sourceUrl = sourceUrl;
            // The cache file name is the MD5 of the network address, so the same address always
            // maps to the same local file.
            localPath = MediaUtils.getVideoDir(context) + ImageLoader2.md5(netPath);
            tempPath = localPath + "_temp";
        }

        @Override
        protected String doInBackground(String... params) {
            // Blocks until the download call returns; each progress value is pushed to the round
            // progress view.
            MediaUtils.downloadFile(sourceUrl, tempPath, new MediaUtils.ProgressCallback() {
                @Override
                public void onProgress(final int progress) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressView.setProgress(progress);
                        }
                    });
                }
            });

            // A duration of 0 or less is taken as a broken download, and nothing is written to
            // localPath.
            long duration = MediaUtils.getVideoDuration(tempPath);
            if (duration > 0) {
                try {
                    FileUtils2.copyFile(new File(tempPath), new File(localPath));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The temporary file is removed on every path, after the copy if there was one.
            new File(tempPath).delete();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // A missing file here means the download or copy failed, so the same message as for a
            // missing video is shown and the screen closes.
            if (!new File(localPath).exists()) {
                ToastUtils.showShort(context, "视频不存在");
                finish();
                return;
            }
            // Storing the path first lets playLocalVideo probe and play the downloaded file.
            videoPath = localPath;
            playLocalVideo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downloadTask != null) {
            // After cancel, AsyncTask does not call onPostExecute, so playback never starts on a
            // destroyed activity.
            downloadTask.cancel(true);
        }
        videoView.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Shows the play icon so the paused state matches what a tap on the video would toggle
        // back.
        videoView.pause();
        playIcon.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
