/*
 * Sends camera preview frames to a handler registered through setHandler, one frame per
 * registration. When built with previewing false, it removes itself as the camera's preview
 * callback on the first frame it receives.
 */
package com.solrenor.brother.libaray.zxing;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;

final class CameraPreviewCallback
implements Camera.PreviewCallback {
    private static final String TAG = CameraPreviewCallback.class.getSimpleName();
    private final CameraManager cameraManager;
    private Handler handler;
    private int message;
    private final boolean previewing;

    CameraPreviewCallback(CameraManager cameraManager, boolean previewing) {
        this.cameraManager = cameraManager;
        this.previewing = previewing;
    }

    void setHandler(Handler handler, int message) {
        this.handler = handler;
        this.message = message;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Point point = this.cameraManager.getCameraResolution();
        if (!this.previewing) {
            camera.setPreviewCallback(null);
        }
        if (this.handler != null) {
            // The message carries the resolution width in arg1, the height in arg2 and the raw
            // frame as obj. Clearing the handler afterwards means setHandler must be called again
            // before the next frame is delivered.
            this.handler.obtainMessage(this.message, point.x, point.y, data).sendToTarget();
            this.handler = null;
            return;
        }
        Log.d(TAG, "Got preview callback, but no handler for it");
    }
}
