/*
 * A hold-to-record video screen. Pressing the round record button starts a CameraView recording
 * into a file. A throttled frame processor drives the progress bar and timer on the UI thread and
 * stops the take at 30 seconds. Releasing the button keeps the take, or discards it if it ran
 * under 3 seconds or the finger slid off. When the camera delivers the file, onRecordFinished
 * turns the button into a send button, and a second press and release returns the path through
 * setResult. The confirm view resets everything for another take.
 */
package com.solrenor.brother.video.recorder;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.ui.BaseActivity;
import com.solrenor.brother.R;
import com.solrenor.brother.video.VideoLayouts;
import com.solrenor.brother.video.utils.MediaUtils;
import com.solrenor.brother.video.utils.ToastUtils;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.VideoResult;
import com.otaliastudios.cameraview.frame.FrameProcessor;

import java.io.File;

public class VideoRecorderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Recording target, created once by startRecording and deleted before each new take.
     * onRecordFinished replaces it with the camera's result file when a take is kept.
     */
    private File videoFile;
    private CameraView cameraView;
    private FrameLayout controlBar;
    private TextView timeText;
    private View progressView;
    private TextView recordButton;
    private TextView hintText;
    private View cancelHint;
    private TextView confirmButton;

    /**
     * True only between the camera's start callback and stopRecording or resetRecording; the frame
     * processor ignores frames while it is false.
     */
    private boolean isRecording = false;
    /**
     * Set by stopRecording and cleared by resetRecording before stopVideo, so onRecordFinished
     * knows whether to keep the take. It also decides whether a press on the button starts
     * recording or arms sending.
     */
    private boolean isVideoReady = false;
    private long recordStartTime;

    private final CameraListener cameraListener = new CameraListener() {
        @Override
        public void onVideoRecordingEnd() {
            super.onVideoRecordingEnd();
            isRecording = false;
        }

        @Override
        public void onVideoRecordingStart() {
            super.onVideoRecordingStart();
            // The timer, the 30-second cap and the 3-second minimum all measure from this stamp.
            recordStartTime = System.currentTimeMillis();
            isRecording = true;
        }

        @Override
        public void onVideoTaken(@NonNull VideoResult result) {
            super.onVideoTaken(result);
            // Reached both after a kept stop and after a reset; onRecordFinished tells them apart
            // through isVideoReady.
            onRecordFinished(result.getFile());
        }
    };

    /**
     * Receives camera frames and switches to the UI thread through runOnUiThread before touching
     * any view.
     */
    private final FrameProcessor frameListener = new FrameProcessor() {
        private long lastFrameTime = System.currentTimeMillis();

        @Override
        public void process(@NonNull com.otaliastudios.cameraview.frame.Frame frame) {
            if (!isRecording) {
                return;
            }

            // Limits UI updates to at most one per 50 ms (about 20 per second), whatever the
            // camera frame rate.
            if (System.currentTimeMillis() - lastFrameTime < 50) {
                return; // throttle
            }
            lastFrameTime = System.currentTimeMillis();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    long recordTime = System.currentTimeMillis() - recordStartTime;
                    // Hard 30-second cap. stopRecording keeps the take exactly as a release on the
                    // button would.
                    if (recordTime >= 1000 * 30) {
                        stopRecording();
                        return;
                    }

                    // Checked again because a reset can run between posting this Runnable and
                    // running it.
                    if (!isRecording) {
                        return;
                    }

                    // Fraction of the 30 s limit: 15000 ms gives 0.5, so the bar spans half the
                    // screen width.
                    float fraction = (recordTime / 30f) / 1000;
                    setProgress(fraction);
                    int sec = (int)(recordTime / 1000);
                    // Hundredths of a second: 12345 ms gives sec 12 and msec 34, shown as "12:34".
                    int msec = (int)((recordTime % 1000) / 10f);

                    timeText.setText((sec < 10 ? "0" + sec : "" + sec) + ":" +
                            (msec < 10 ? "0" + msec : "" + msec));
                }
            });
        }
    };

    /**
     * Shown while recording with the finger slid off the button; a release there discards the
     * take.
     */
    private void showDeleteHint() {
        hintText.setText("放开可删除并重新开始");
        cancelHint.setVisibility(View.VISIBLE);
        progressView.setBackgroundColor(Color.parseColor("#ff0000"));
    }

    /**
     * Idle state, restored by resetRecording.
     */
    private void showRecordHint() {
        hintText.setText("按住可拍摄视频");
        cancelHint.setVisibility(View.GONE);
        progressView.setBackgroundColor(Color.parseColor("#0099ff"));
    }

    /**
     * Shown while recording with the finger still on the button.
     */
    private void showCancelHint() {
        hintText.setText("若要取消，请将手指滑开");
        cancelHint.setVisibility(View.GONE);
        progressView.setBackgroundColor(Color.parseColor("#0099ff"));
    }

    /**
     * Sets the bar width to the fraction of screenWidth; 0 collapses the bar.
     */
    private void setProgress(float fraction) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) progressView.getLayoutParams();
        params.width = (int) (fraction * screenWidth);
        progressView.setLayoutParams(params);
    }

    private void initLayout() {
        setProgress(0f);

        FrameLayout.LayoutParams timeParams = (FrameLayout.LayoutParams) timeText.getLayoutParams();
        timeParams.topMargin = DensityUtil.dip2px(this, 10);

        FrameLayout.LayoutParams hintParams = (FrameLayout.LayoutParams) hintText.getLayoutParams();
        hintParams.topMargin = DensityUtil.dip2px(this, 75);

        FrameLayout.LayoutParams btnParams = (FrameLayout.LayoutParams) recordButton.getLayoutParams();
        btnParams.topMargin = DensityUtil.dip2px(this, 120);
        // Makes the button an 80 dp square. onTouchEvent treats it as a circle with radius width /
        // 2.
        recordButton.getLayoutParams().width = recordButton.getLayoutParams().height = DensityUtil.dip2px(this, 80);

        controlBar.requestLayout();
        // Posted so recordButton has been laid out; getWidth and getY return 0 before layout. The
        // width equals the space left of the button when the button is centred horizontally. The
        // top margin lines the confirm view up 10 dp above the button's vertical middle.
        recordButton.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) confirmButton.getLayoutParams();
                params.width = screenWidth / 2 - recordButton.getWidth() / 2;

                FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) confirmButton.getLayoutParams();
                params2.topMargin = (int) (recordButton.getY() + recordButton.getHeight() / 2 - DensityUtil.dip2px(getApplicationContext(), 10));

                confirmButton.requestLayout();
            }
        });
    }

    /**
     * Prefers the app-specific external files directory and falls back to internal storage when
     * that returns null. The millisecond timestamp gives each take its own name.
     */
    private String createVideoPath() {
        String dir;
        File filesDir = getExternalFilesDir(null);
        if (filesDir != null) {
            dir = filesDir.getPath() + "/golfbrothers/video/";
        } else {
            dir = getFilesDir().getPath() + "/golfbrothers/video/";
        }
        if (!new File(dir).exists()) {
            new File(dir).mkdirs();
        }
        return dir + "GOLFBROTHER_" + System.currentTimeMillis() + ".mp4";
    }

    private void returnResult(String path) {
        Intent data = new Intent();
        data.putExtra("result", path);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Dismisses the dialog that stopRecording showed. A kept take whose file is missing is
     * reported and reset. Otherwise the UI switches to send mode and the file is copied to the
     * gallery. A discarded take is deleted through the field, which startRecording pointed at the
     * recording target.
     */
    private void onRecordFinished(File videoFile) {
        ProgressHelper.dismissDialog();
        if (isVideoReady) {
            if (videoFile == null || !videoFile.exists()) {
                ToastUtils.showShort(this, "录制错误请重新开始");
                resetRecording();
                return;
            }
            hintText.setVisibility(View.INVISIBLE);
            recordButton.setText("发送");
            recordButton.setBackgroundResource(R.mipmap.btn_video_recorded);
            setProgress(0f);
            confirmButton.setVisibility(View.VISIBLE);
            this.videoFile = videoFile;

            MediaUtils.saveToGallery(this, videoFile);
        } else {
            File file = this.videoFile;
            if (file != null && file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * The guard prevents a second takeVideo on a running recording. A stale file is deleted so the
     * camera writes a fresh one. isRecording stays false until onVideoRecordingStart, and the
     * frame processor is added for each take and removed by stopRecording or resetRecording.
     */
    public void startRecording() {
        if (cameraView.isTakingVideo()) {
            ToastUtils.showShort(this, "已经开始了");
            return;
        }

        if (videoFile == null) {
            videoFile = new File(createVideoPath());
        }
        if (videoFile.exists()){
            videoFile.delete();
        }

        isRecording = false;
        cameraView.addFrameProcessor(frameListener);
        cameraView.takeVideo(videoFile);
        isVideoReady = false;
        showCancelHint();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm) {
            resetRecording();
        }
    }

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(VideoLayouts.recorderLayout);
        cameraView = findViewById(R.id.camera_view);
        cameraView.getLayoutParams().width = screenWidth;
        // 4:3 preview; integer division comes first, so a width of 1080 gives 1080 / 4 * 3 = 810.
        cameraView.getLayoutParams().height = screenWidth / 4 * 3;
        // Ties camera open and close to this activity's lifecycle.
        cameraView.setLifecycleOwner(this);
        cameraView.addCameraListener(cameraListener);

        cancelHint = findViewById(R.id.cancel_hint);
        controlBar = findViewById(R.id.control_bar);
        progressView = controlBar.findViewById(R.id.progress);
        timeText = controlBar.findViewById(R.id.time_text);
        hintText = controlBar.findViewById(R.id.hint_text);
        recordButton = controlBar.findViewById(R.id.record_button);
        confirmButton = controlBar.findViewById(R.id.confirm);
        confirmButton.setOnClickListener(this);

        initLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cameraView.isTakingVideo()) {
            // Leaving the screen mid-take discards the take instead of keeping a partial one.
            resetRecording();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean allGranted = true;
        // An empty grantResults leaves allGranted true, so the camera is opened.
        for (int result : grantResults) {
            allGranted = allGranted & (result == PackageManager.PERMISSION_GRANTED);
        }

        if (allGranted && !cameraView.isOpened()) {
            cameraView.open();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Armed by a press on the button in send mode and consumed by a release on it, so a release
     * that began elsewhere never sends.
     */
    boolean isConfirmPressed = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float touchX = event.getX();
        float touchY = event.getY();

        int[] recordCoords = new int[2];
        recordButton.getLocationInWindow(recordCoords);
        float recordCenterX = recordCoords[0] + recordButton.getWidth() / 2f;
        float recordCenterY = recordCoords[1] + recordButton.getHeight() / 2f;
        // Distance from the touch point to the button centre, compared against half the width as a
        // circular hit area; an 80 dp button at 3x density gives a radius of 120 px.
        float recordDistance = (float) Math.abs(Math.sqrt(
                Math.pow(touchX - recordCenterX, 2) + Math.pow(touchY - recordCenterY, 2)));

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (recordDistance <= recordButton.getWidth() / 2 && !isVideoReady) {
                    startRecording();
                } else if (recordDistance <= recordButton.getWidth() / 2 && isVideoReady) {
                    isConfirmPressed = true;
                }
                break;
            // A release first completes a send. If no take is running it does nothing more.
            // Otherwise a release on the button under 3000 ms (for example at 2500 ms) discards
            // the take with a toast, a later one keeps it, and a release off the button always
            // discards it.
            case MotionEvent.ACTION_UP:
                if (recordDistance <= recordButton.getWidth() / 2 && isConfirmPressed) {
                    isConfirmPressed = false;
                    if (isVideoReady) {
                        if (videoFile != null && videoFile.exists()) {
                            returnResult(videoFile.getPath());
                        } else {
                            ToastUtils.showShort(getApplicationContext(), "录制出错，请重新录制!");
                        }
                        return super.onTouchEvent(event);
                    }
                }

                if (!cameraView.isTakingVideo()) break;
                long recordTime = System.currentTimeMillis() - recordStartTime;
                if (recordDistance <= recordButton.getWidth() / 2) {
                    if (recordTime < 3000) {
                        resetRecording();
                        ToastUtils.showShort(this, "录制时间不能少于3秒");
                    } else {
                        stopRecording();
                    }
                } else {
                    resetRecording();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!cameraView.isTakingVideo()) break;
                if (recordDistance <= recordButton.getWidth() / 2) {
                    showCancelHint();
                } else {
                    showDeleteHint();
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * isVideoReady must be true before stopVideo so the resulting onVideoTaken keeps the file. The
     * dialog stays up until onRecordFinished dismisses it.
     */
    public void stopRecording() {
        ProgressHelper.showDialog(this);
        isVideoReady = true;
        isRecording = false;
        cameraView.removeFrameProcessor(frameListener);
        cameraView.stopVideo();
    }

    /**
     * Clearing isVideoReady before stopVideo makes onRecordFinished delete the take. Safe to call
     * when idle because stopVideo is guarded, and it restores the idle UI.
     */
    public void resetRecording() {
        isVideoReady = false;
        isRecording = false;

        cameraView.removeFrameProcessor(frameListener);
        if (cameraView.isTakingVideo()) {
            cameraView.stopVideo();
        }
        hintText.setVisibility(View.VISIBLE);
        showRecordHint();
        timeText.setText("00:00");
        setProgress(0f);
        confirmButton.setVisibility(View.GONE);
        recordButton.setText(null);
        recordButton.setBackgroundResource(R.mipmap.btn_video_record);
    }
}
