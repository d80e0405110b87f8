/*
 * Lets the user trim the video whose path arrives as the "videopath" extra, then re-encodes the
 * chosen range and returns the new file's path. setupPlayer starts a looping preview and sets the
 * range to the whole clip; setupThumbnails fills a strip of ten frames on an IO thread and listens
 * to the strip's two borders. Dragging a border recomputes startTime, endTime and the duration
 * label, releasing it limits playback to that range, and confirm hands the same range to
 * Mp4Composer. On success the output path is returned in "result" with RESULT_OK.
 */
package com.solrenor.brother.ui.smallvideo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.databinding.DataBindingUtil;

import com.blankj.utilcode.util.SizeUtils;
import com.daasuu.mp4compose.FillMode;
import com.daasuu.mp4compose.composer.Mp4Composer;
import com.solrenor.brother.R;
import com.solrenor.brother.binding.VideoEditBinding;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.ui.BaseActivity;
import com.solrenor.brother.util2.Logger;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.video.utils.MediaUtils;
import com.solrenor.brother.video.widget.ThumbnailView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

//视频编辑裁剪
public class VideoEditActivity extends BaseActivity implements View.OnClickListener {

    String videoPath;
    VideoEditBinding binding;
    int videoDuration = 0;
    /**
     * Milliseconds into the video. Written by setupPlayer and updateTimeText, and read by
     * applyTrimRange and the confirm button.
     */
    int startTime = 0, endTime = 0;
    /**
     * Holds the frame-extraction subscription so onDestroy can stop it.
     */
    Disposable subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoPath = getIntent().getStringExtra("videopath");
        binding = (VideoEditBinding) DataBindingUtil.setContentView(VideoEditActivity.this, R.layout.personal_video_edit_layout);
        binding.confirmBtn.setOnClickListener(this);
        binding.cancelBtn.setOnClickListener(this);
        setupPlayer();
        setupThumbnails();
    }

    /**
     * Border positions are fractions of the strip, so multiplying them by the duration gives times
     * in milliseconds. For a 30000 ms video with borders at 0.1 and 0.5, start is 3000 and end is
     * 15000, and the 12000 ms span shows as "00:12"; a 75000 ms span gives 1 minute and 15
     * seconds, "01:15".
     */
    private void updateTimeText() {
        startTime = (int) (videoDuration * binding.thumbnailView.getLeftPercent());
        endTime = (int) (videoDuration * binding.thumbnailView.getRightPercent());
        int duration = endTime - startTime;
        int min = (duration / 1000) / 60;
        int sec = (duration % 60000) / 1000;
        String txt = (min < 10 ? "0" + min : min) + ":" + (sec < 10 ? "0" + sec : sec);
        binding.durationText.setText(txt);
    }

    private void applyTrimRange() {
        binding.videoView.setPlayRange(startTime, endTime);
    }

    private void setupPlayer() {
        // endTime starts at the full duration, so confirming without moving a border uses the
        // whole clip.
        endTime = videoDuration = MediaUtils.getVideoDuration(videoPath);
        int[] size = MediaUtils.getVideoSize(videoPath);
        int videoWidth = size[0];
        int videoHeight = size[1];

        // The view is scaled to fit both the screen width and the height left after the status bar
        // and a further 100 dp, keeping the aspect ratio. With a 1080 px wide screen, 1600 px
        // available and a 720 × 1280 video, scale is min(1.5, 1.25) = 1.25, giving 900 × 1600.
        int availableHeight = screenHeight - statusBarHeight;
        availableHeight = availableHeight - DensityUtil.dip2px(VideoEditActivity.this, 100.0F);
        float scale = Math.min((float) screenWidth / videoWidth, (float) availableHeight / videoHeight);

        binding.videoView.getLayoutParams().width = (int) (videoWidth * scale);
        binding.videoView.getLayoutParams().height = (int) (videoHeight * scale);
        binding.videoView.setKeepScreenOn(true);
        // Restarting on completion and starting once prepared make the preview loop without a tap.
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
    public void onClick(View v) {
        if (v.getId() == R.id.confirm_btn) {
            // The selected range must be at most 31000 ms; a longer one is refused with a toast
            // before any file is created.
            if (endTime - startTime > 31 * 1000) {
                ToastUtil.showMessage(VideoEditActivity.this, "视频时长不能超过30秒");
                return;
            }
            // Output goes under the app's external files directory, and if that is unavailable the
            // click does nothing. Each run writes a new file named with the current time in
            // milliseconds.
            File appDir = this.getExternalFilesDir(null);
            if (appDir == null) return;
            String cropVideoPath = appDir.getPath() + "/fairwaypals/video/";
            if (!new File(cropVideoPath).exists()) {
                new File(cropVideoPath).mkdirs();
            }
            cropVideoPath = cropVideoPath + "FAIRWAYPAL_" + System.currentTimeMillis() + ".mp4";
            final String outputVideoPath = cropVideoPath;

            Mp4Composer composer = new Mp4Composer(videoPath, outputVideoPath);
            composer.fillMode(FillMode.PRESERVE_ASPECT_FIT);// 画幅不变
            int[] size = MediaUtils.getVideoSize(videoPath);
            int videoWidth = size[0];
            int videoHeight = size[1];
            // Wider videos are scaled down to 720 px wide with the ratio kept, so 1080 × 1920
            // becomes 720 × 1280; narrower ones keep their size.
            if (videoWidth > 720) {
                composer.size(720, (int) (((float) videoHeight / videoWidth) * 720));
            }

            // Uses the same start and end times that the preview range was given.
            composer.trim(startTime, endTime);
            composer.listener(new Mp4Composer.Listener() {
                @Override
                public void onProgress(double progress) {
                    Logger.info("progress = " + progress);
                }

                @Override
                public void onCompleted() {
                    // Success closes the progress dialog, returns the output path and finishes;
                    // PersonalVideoActivity then sends that path on to publishing.
                    ProgressHelper.dismissDialog();
                    Intent intent = new Intent();
                    intent.putExtra("result", outputVideoPath);
                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onFailed(Exception exception) {
                    if (exception != null) {
                        exception.printStackTrace();
                        Logger.error(exception.getMessage(), exception);
                    }
                    ProgressHelper.dismissDialog();
                    ToastUtil.showMessage(VideoEditActivity.this, "处理失败");
                }

                @Override
                public void onCanceled() {
                    ProgressHelper.dismissDialog();
                }

                @Override
                public void onCurrentWrittenVideoTime(long timestamp) {
                }
            });
            // The progress dialog is shown right after encoding starts and is dismissed by
            // whichever of the completed, failed or canceled callbacks runs.
            composer.start();
            ProgressHelper.showMessageDialog(VideoEditActivity.this, "正在处理，请稍等...");

        } else if (v.getId() == R.id.cancle_btn) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops frame delivery so no thumbnails are added after the activity is gone.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    public void setupThumbnails() {
        // Posted so that the thumbnail view has been measured before its width is read. The
        // minimum is 3 s: 3000 / 30000 * 900 = 90 px.
        binding.thumbnailView.post(new Runnable() {
            @Override
            public void run() {
                int minInterval = (int) ((3000 / (float) (videoDuration)) * binding.thumbnailView.getReadWidth());
                binding.thumbnailView.setMinInterval(minInterval);
            }
        });
        // The duration label follows every drag, but the player's range changes only when a border
        // is released.
        binding.thumbnailView.setOnScrollBorderListener(new ThumbnailView.OnScrollBorderListener() {
            @Override
            public void onScrollChanged(float leftDelataX, float rightDelataX) {
                updateTimeText();
            }

            @Override
            public void onScrollReleased() {
                applyTrimRange();
            }
        });

        Observable.create(new ObservableOnSubscribe<Bitmap>() {
            @Override
            public void subscribe(ObservableEmitter<Bitmap> emitter) throws Exception {
                // Extracts ten frames with a 50 dp size argument and emits each one as its
                // callback fires; the stream completes once extractFrames returns.
                MediaUtils.extractFrames(VideoEditActivity.this, videoPath, 10, SizeUtils.dp2px(50.0F), new MediaUtils.FrameCallback() {
                    @Override
                    public void onFrame(Bitmap bitmap) {
                        emitter.onNext(bitmap);
                    }
                });
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())//将观察者的工作放在主线程中，方便更新UI
                .subscribe(new Observer<Bitmap>() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        subscription = d;
                        // Runs before any frame arrives and clears the strip, so a new extraction
                        // never adds to old thumbnails.
                        binding.thumbnailLayout.removeAllViews();
                    }

                    @Override
                    public void onNext(Bitmap value) {
                        ImageView thumb = new ImageView(VideoEditActivity.this);
                        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        thumb.setImageBitmap(value);
                        // Each thumbnail gets a tenth of the screen width less 20 dp, so ten
                        // frames fill the strip: on a 1080 px screen at 3× density, (1080 − 60) /
                        // 10 = 102 px.
                        int size = (screenWidth - DensityUtil.dip2px(VideoEditActivity.this, 20.0F)) / 10;
                        binding.thumbnailLayout.addView(thumb, size, ViewGroup.LayoutParams.MATCH_PARENT);
                    }


                    @Override
                    public void onError(Throwable e) {

                    }



                });
    }

}
