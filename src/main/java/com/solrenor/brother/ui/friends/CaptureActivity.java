package com.solrenor.brother.ui.friends;

import android.Manifest;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.libaray.zxing.CameraManager;
import com.solrenor.brother.libaray.zxing.FinishListener;
import com.solrenor.brother.libaray.zxing.InactivityTimer;
import com.solrenor.brother.libaray.zxing.PlanarYUVLuminanceSource;
import com.solrenor.brother.libaray.zxing.ViewfinderResultPointCallback;
import com.solrenor.brother.libaray.zxing.ViewfinderView;
import com.solrenor.brother.match.UserIdResponse;
import com.solrenor.brother.permission.PermissionHelper;
import com.solrenor.brother.request.QrScanRequest;
import com.solrenor.brother.ui.BaseActivity;
import com.solrenor.brother.ui.WebViewActivity;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util2.ToastUtil;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * QR scanner. Preview frames of the back camera are decoded on a worker thread; the text found is
 * sent to user/qrscan/. A code that names a user opens that user's profile, a web link opens in
 * the web view, anything else is shown and scanning goes on.
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Handler.Callback {

    private static final int MSG_FRAME = 1;
    private static final int MSG_DECODED = 2;
    private static final int MSG_NOT_FOUND = 3;

    private Camera camera;
    private CameraManager cameraManager;
    private InactivityTimer inactivityTimer;
    private SurfaceHolder surfaceHolder;
    private boolean hasSurface;
    private boolean scanning;
    private final Handler mainHandler = new Handler(this);
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final PermissionHelper permissionHelper = new PermissionHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_layout);
        surfaceHolder = ((SurfaceView) findViewById(R.id.capture_preview_view)).getHolder();
        ViewfinderView viewfinderView = (ViewfinderView) findViewById(R.id.capture_viewfinder_view);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ViewfinderResultPointCallback(viewfinderView));
        reader.setHints(hints);
        inactivityTimer = new InactivityTimer(this);
        findViewById(R.id.capture_back_btn).setOnClickListener(v -> finish());
        if (!permissionHelper.hasPermission(this, Manifest.permission.CAMERA)) {
            permissionHelper.requestPermission(this, Manifest.permission.CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without the camera there is nothing to scan with.
        if (!permissionHelper.hasPermission(this, Manifest.permission.CAMERA)) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!permissionHelper.hasPermission(this, Manifest.permission.CAMERA)) {
            return;
        }
        decodeThread = new HandlerThread("qrdecode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper(), this);
        if (hasSurface) {
            startCamera();
        } else {
            surfaceHolder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        scanning = false;
        mainHandler.removeCallbacksAndMessages(null);
        if (camera != null) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            cameraManager = null;
        }
        if (decodeThread != null) {
            decodeThread.quit();
            decodeThread = null;
        }
        if (!hasSurface) {
            surfaceHolder.removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    private void startCamera() {
        try {
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            cameraManager = new CameraManager(camera);
        } catch (Exception e) {
            e.printStackTrace();
            new android.app.AlertDialog.Builder(this).setMessage("无法打开相机")
                    .setPositiveButton("确定", new FinishListener(this))
                    .setOnCancelListener(new FinishListener(this)).show();
            return;
        }
        resumeScanning();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_FRAME:
                // Runs on the decode thread; the whole frame is searched for a code.
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource((byte[]) msg.obj,
                        msg.arg1, msg.arg2, 0, 0, msg.arg1, msg.arg2);
                try {
                    Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
                    mainHandler.obtainMessage(MSG_DECODED, result.getText()).sendToTarget();
                } catch (Exception e) {
                    mainHandler.sendEmptyMessage(MSG_NOT_FOUND);
                } finally {
                    reader.reset();
                }
                return true;
            case MSG_DECODED:
                if (scanning) {
                    scanning = false;
                    inactivityTimer.onActivity();
                    handleCode((String) msg.obj);
                }
                return true;
            case MSG_NOT_FOUND:
                resumeScanning();
                return true;
        }
        return false;
    }

    private void resumeScanning() {
        if (cameraManager != null && decodeHandler != null) {
            scanning = true;
            final Handler target = decodeHandler;
            // One frame at a time: the next is asked for only after this one is decoded.
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera cam) {
                    Point size = cameraManager.getCameraResolution();
                    target.obtainMessage(MSG_FRAME, size.x, size.y, data).sendToTarget();
                }
            });
        }
    }

    private void handleCode(final String code) {
        QrScanRequest request = new QrScanRequest();
        request.qrcode = code;
        apiClient.requestAsync(request, UserIdResponse.class, new ApiCallback() {
            @Override
            public void onStart() {
                ProgressHelper.showDialog(CaptureActivity.this);
            }

            @Override
            public void onComplete() {
                ProgressHelper.dismissDialog();
            }

            @Override
            public void onSuccess(int statusCode, Object data) {
                UserIdResponse response = (UserIdResponse) data;
                if (response.error_code > 0 && response.userid > 0) {
                    Intent intent = new Intent(CaptureActivity.this, FriendDetailActivity.class);
                    intent.putExtra("uid", response.userid);
                    startActivity(intent);
                    finish();
                } else if (code.startsWith("http://") || code.startsWith("https://")) {
                    Intent intent = new Intent(CaptureActivity.this, WebViewActivity.class);
                    intent.putExtra("url", code);
                    startActivity(intent);
                    finish();
                } else {
                    ToastUtil.showMessage(getApplicationContext(), response.error_code > 0 ? code : response.error_descr);
                    resumeScanning();
                }
            }

            @Override
            public void onFailure(int statusCode, String responseText) {
                ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
                resumeScanning();
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            if (decodeThread != null) {
                startCamera();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }
}
