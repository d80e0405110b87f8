package com.solrenor.brother.libaray.zxing;

import android.graphics.Point;
import android.hardware.Camera;

/**
 * Gives the zxing helpers facts about the open camera.
 */
@SuppressWarnings("deprecation")
public final class CameraManager {

    private final Camera camera;

    public CameraManager(Camera camera) {
        this.camera = camera;
    }

    /**
     * @return the size of the camera's preview frames, in pixels
     */
    public Point getCameraResolution() {
        Camera.Size size = camera.getParameters().getPreviewSize();
        return new Point(size.width, size.height);
    }
}
