/*
 * Wraps a SurfaceTexture created on a caller-supplied GL texture name. It registers itself as that
 * texture's frame listener and relays each frame signal to an optional outside listener. Callers
 * sample through the external OES target, fetch frames with updateTexImage and read the per-frame
 * transform before drawing.
 */
package com.daasuu.mp4compose.gl;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;

public class SurfaceTextureHolder implements SurfaceTexture.OnFrameAvailableListener {

    private SurfaceTexture surfaceTexture;
    private SurfaceTexture.OnFrameAvailableListener frameListener;

    public SurfaceTextureHolder(int textureId) {
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(this);
    }


    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public int getTextureTarget() {
        return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }

    public void getTransformMatrix(float[] mtx) {
        surfaceTexture.getTransformMatrix(mtx);
    }

    public void release() {
        surfaceTexture.release();
    }

    public void setFrameAvailableListener(SurfaceTexture.OnFrameAvailableListener listener) {
        frameListener = listener;
    }

    public void updateTexImage() {
        surfaceTexture.updateTexImage();
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Before a listener is set, frame signals are dropped.
        if (frameListener != null) {
            frameListener.onFrameAvailable(this.surfaceTexture);
        }
    }
}
