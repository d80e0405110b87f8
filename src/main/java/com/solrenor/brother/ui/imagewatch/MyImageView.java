/*
 * Displays a bitmap that fitMatrix first scales to fit and centers in the view, then moves and
 * zooms through the user-level suppMatrix; getImageViewMatrix combines the two into displayMatrix,
 * which onDraw applies to the drawable. Zoom, pan and scroll helpers change suppMatrix, refresh
 * displayMatrix and, for zooms, call keepInBounds to center the image or close gaps at its edges.
 * Two 300 ms animations move a clip box (AnimationFrame) between a caller-given rectangle and the
 * fitted image while fading the black background: one starts on the first draw after
 * setSourceRect(true, rect), the other from animateEnter. The mode field selects how onDraw lays
 * out the canvas, and the animating flag stops the draw-started animation from being launched
 * again while it runs.
 */
package com.solrenor.brother.ui.imagewatch;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatImageView;

public class MyImageView extends androidx.appcompat.widget.AppCompatImageView {

    /**
     * Both are rewritten by fitImage on every mode-0 draw: miniZoom is the fit scale, and
     * zoomToPoint lets targets reach twice maxZoom.
     */
    float miniZoom;//最小缩放比例
    float maxZoom;//最大缩放比例
    private int imageWidth;
    private int imageHeight;
    private Paint paint;
    /**
     * Base transform; in mode 0 fitImage makes it fit and center the bitmap in the view, and
     * during animations the apply*Frame methods rebuild it relative to the clip box.
     */
    protected Matrix fitMatrix = new Matrix();
    /**
     * User zoom and pan, applied after fitMatrix in view pixels; its X scale is the zoom relative
     * to the fitted size.
     */
    protected Matrix suppMatrix = new Matrix();
    /**
     * Refreshed only by getImageViewMatrix and returned unchanged by getImageMatrix, so every
     * change to fitMatrix or suppMatrix is followed by getImageViewMatrix before onDraw
     * concatenates it.
     */
    private final Matrix displayMatrix = new Matrix();
    /**
     * Scratch buffer for getMatrixValue; each call overwrites it.
     */
    private final float[] matrixValues = new float[9];
    protected Bitmap bitmap = null;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so the
     * scroll runnables run on that thread.
     */
    protected Handler handler = new Handler();

    /**
     * 0 draws fitted to the view; 1 is set by setSourceRect(true, ...) and makes onDraw start
     * animateExit; 2 is set by animateEnter and stays after it ends.
     */
    private int mode;
    private Rect sourceRect;
    private AnimationFrame frame = new AnimationFrame();
    private boolean useSourceRect = false;
    private boolean animating = false;

    /**
     * Clip box in view pixels that holds the image in modes 1 and 2, plus the background alpha
     * from 0 to 255.
     */
    class AnimationFrame {
        float left;
        float top;
        float width;
        float height;
        int alpha;
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }



    private void init() {
        paint = new Paint();
        // Filled over the whole view before the image; only its alpha changes later.
        paint.setColor(getResources().getColor(android.R.color.black));
        paint.setStyle(Paint.Style.FILL);
        // With MATRIX the drawable keeps its intrinsic size at the origin, so the matrices here
        // alone decide where it lands.
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Maps the bitmap bounds through the current display matrix and corrects each axis: smaller
     * than the view means center it, larger means pull in whichever edge leaves a gap.
     * checkHorizontalAxis governs the Y correction and checkVerticalAxis the X correction.
     */
    protected void keepInBounds(boolean checkVerticalAxis, boolean checkHorizontalAxis) {
        if (bitmap == null) {
            return;
        }

        final Matrix m = getImageViewMatrix();
        final RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        m.mapRect(rect);

        final float height = rect.height();
        final float width = rect.width();

        float deltaX = 0, deltaY = 0;

        if (checkHorizontalAxis) {
            final float viewHeight = getHeight();
            if (height < viewHeight) {
                // Example: view height 1000, mapped height 600, top 100 gives deltaY = 200 - 100 =
                // 100, leaving the image at 200..800.
                deltaY = (viewHeight - height) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < viewHeight) {
                // Image taller than the view but its bottom sits above the view's bottom: move it
                // down so the two bottoms meet.
                deltaY = getHeight() - rect.bottom;
            }
        }

        if (checkVerticalAxis) {
            final float viewWidth = getWidth();
            if (width < viewWidth) {
                deltaX = (viewWidth - width) / 2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
            }
        }

        // Both corrections go into suppMatrix; with both deltas zero the translate changes
        // nothing.
        translateBy(deltaX, deltaY);
        getImageViewMatrix();

        invalidate();
    }


    /**
     * Reads only MSCALE_X; every scale in this class uses one factor for X and Y, so this stands
     * for the uniform scale.
     */
    protected float getMatrixScale(Matrix m) {
        return getMatrixValue(m, Matrix.MSCALE_X);
    }

    protected float getMatrixValue(Matrix m, int valueIndex) {
        m.getValues(matrixValues);
        return matrixValues[valueIndex];
    }

    public int getImageHeight() {
        return imageHeight;
    }

    @Override
    public Matrix getImageMatrix() {
        return displayMatrix;
    }

    /**
     * postConcat applies suppMatrix after fitMatrix, so its translations and pivots are in view
     * pixels.
     */
    public Matrix getImageViewMatrix() {
        displayMatrix.reset();
        displayMatrix.set(fitMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public float getMaxZoom() {
        return maxZoom;
    }

    public float getMiniZoom() {
        return miniZoom;
    }

    /**
     * Example: miniZoom 0.5 and a suppMatrix scale of 2 give 1.0, the scale of bitmap pixels on
     * screen.
     */
    protected float getScale() {
        return getMatrixScale(suppMatrix) * miniZoom;
    }

    /**
     * 1 at the fitted size, 2 when zoomed to double it.
     */
    public float getScaleRate() {
        return getMatrixScale(suppMatrix);
    }

    public boolean isIdle() {
        return !animating;
    }

    /**
     * Moves the image by screen pixels, since suppMatrix is applied last.
     */
    public void translateBy(float x, float y) {
        suppMatrix.postTranslate(x, y);
        getImageViewMatrix();
        invalidate();
    }

    float verticalOffset = 0;

    /**
     * Scrolls by offset pixels spread over duration milliseconds at constant speed. Example:
     * offset 300, duration 100 gives speed 3; a tick at 40 ms moves 120, the tick at 100 ms moves
     * the remaining 180.
     */
    protected void animateVerticalScroll(final float offset, final float duration) {
        final float speed = offset / duration;
        verticalOffset = 0;
        final long startTime = System.currentTimeMillis();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                float elapsedTime = Math.min(duration, now - startTime);
                // Moving by the change since the previous tick makes the total equal offset once
                // elapsed reaches duration.
                translateBy(0, speed * elapsedTime - verticalOffset);
                verticalOffset = speed * elapsedTime;
                if (elapsedTime < duration) {
                    // Reposts until duration is reached; ticks come as fast as the handler's queue
                    // allows, not per display frame.
                    handler.post(this);
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Background alpha follows the animation frame only in modes 1 and 2.
        int alpha = 255;
        if (mode != 0 && frame != null) {
            alpha = frame.alpha;
        }

        paint.setAlpha(alpha);
        // Fills the whole canvas before any clip is set.
        canvas.drawPaint(paint);
        if (getDrawable() == null) {
            return;
        }

        if (getDrawable().getIntrinsicWidth() == 0 || getDrawable().getIntrinsicHeight() == 0) {
            return;
        }

        // The first draw after setSourceRect(true, ...) starts the animation instead of drawing;
        // animating, and later mode 0, keep it from restarting.
        if (useSourceRect && !animating && mode == 1) {
            animateExit(bitmap);
            return;
        }

        final int saveCount = canvas.getSaveCount();
        canvas.save();
        // Here fitMatrix is relative to the frame's corner, so the canvas moves there and clips to
        // the frame.
        if (mode == 1 || mode == 2) {
            canvas.translate(frame.left, frame.top);
            canvas.clipRect(0, 0, frame.width, frame.height);
        } else {
            // Refitting on every normal draw also picks up view or bitmap size changes and resets
            // miniZoom and maxZoom.
            fitImage(bitmap, fitMatrix);
            getImageViewMatrix();

            final int left = getScrollX();
            final int top = getScrollY();

            // Clips to the content area inside the padding, offset by the scroll position.
            canvas.clipRect(left + getPaddingLeft(), top + getPaddingTop(), left + getRight() - getLeft() - getPaddingRight(), top + getBottom() - getTop() - getPaddingBottom());
            canvas.translate(getPaddingLeft(), getPaddingTop());
        }

        if(displayMatrix !=null){
            canvas.concat(displayMatrix);
        }
        getDrawable().draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Tracking lets onKeyUp tell that the press began on this view.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            event.startTracking();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
            float currentScale = getScale();
            // Back is consumed only when zoomed in, returning to the fit scale; at fit scale it
            // goes to super.
            if (currentScale > miniZoom) {
                zoomTo(miniZoom);
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    float horizontalOffset = 0;

    /**
     * Same mechanics as animateVerticalScroll along X, with its own offset field.
     */
    protected void animateHorizontalScroll(final float offset, final float duration) {
        final float speed = offset / duration;
        horizontalOffset = 0;
        final long startTime = System.currentTimeMillis();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                float elapsedTime = Math.min(duration, now - startTime);
                translateBy(speed * elapsedTime - horizontalOffset, 0);
                horizontalOffset = speed * elapsedTime;
                if (elapsedTime < duration) {
                    handler.post(this);
                }
            }
        });
    }

    /**
     * Sets mode 1 for a true flag and mode 0 otherwise. Only a true flag makes onDraw run animateExit.
     */
    public void setSourceRect(boolean fromWhereImageWatch, Rect rect) {
        useSourceRect = fromWhereImageWatch;
        mode = fromWhereImageWatch ? 1 : 0;
        // Gives animateExit its starting position and size in view pixels.
        sourceRect = rect;

    }

    /**
     * Shrinks the fitted image into rect while fading the background out; with no bitmap or rect
     * the callback runs at once.
     */
    public void animateEnter(Rect rect, final Runnable doWhenFinish) {
        if (bitmap == null || rect == null) {
            if (doWhenFinish != null)
                doWhenFinish.run();
            return;
        }

        // Resets the user zoom first so the animation starts from the fitted image.
        zoomTo(getMiniZoom());
        animating = true;
        mode = 2;

        final float viewWidth = getWidth();
        final float viewHeight = getHeight();
        final float bitmapWidth = bitmap.getWidth();
        final float bitmapHeight = bitmap.getHeight();
        // Start scale fits the whole bitmap in the view.
        final float initioalScale = Math.min(viewWidth / bitmapWidth, viewHeight / bitmapHeight);
        final float bitmapFitWidth = bitmapWidth * initioalScale;
        final float bitmapFitHeight = bitmapHeight * initioalScale;
        // End scale covers rect, the overflow clipped. Example: bitmap 1000x2000, rect 200x200
        // gives max(0.2, 0.1) = 0.2, a 200x400 image cropped to its middle.
        final float finalScale = Math.max((rect.right - rect.left) / bitmapWidth, (rect.bottom - rect.top) / bitmapHeight);

        final ValueAnimator animator = new ValueAnimator();
        // Starts from the fitted image centered in the view, ends at rect, and takes the
        // background from opaque to clear.
        animator.setValues(PropertyValuesHolder.ofFloat("scale", initioalScale, finalScale), PropertyValuesHolder.ofFloat("left", (viewWidth - bitmapFitWidth) / 2, rect.left),
                PropertyValuesHolder.ofFloat("top", (viewHeight - bitmapFitHeight) / 2, rect.top), PropertyValuesHolder.ofFloat("width", bitmapFitWidth, rect.right - rect.left),
                PropertyValuesHolder.ofFloat("height", bitmapFitHeight, rect.bottom - rect.top), PropertyValuesHolder.ofInt("alpha", 255, 0));

        animator.addUpdateListener(valueAnimator -> applyEnterFrame(bitmapWidth, bitmapHeight, valueAnimator));

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {
                animating = false;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animating = false;
                // mode stays 2, so later draws keep the final frame.
                if (doWhenFinish != null) {
                    doWhenFinish.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationStart(Animator animator) {

            }
        });

        animator.setDuration(300);
        animator.start();
    }

    /**
     * Centers the bitmap at the animated scale inside the frame, in frame-local coordinates.
     * Example: frame 200x200, scale 0.2, bitmap 1000x2000 translates by (100 - 100, 100 - 200) =
     * (0, -100).
     */
    private void applyEnterFrame(float bitmapWidth, float bitmapHeight, ValueAnimator valueAnimator) {
        float newScale = (float) valueAnimator.getAnimatedValue("scale");
        float newLeft = (float) valueAnimator.getAnimatedValue("left");
        float newTop = (float) valueAnimator.getAnimatedValue("top");
        float newWidth = (float) valueAnimator.getAnimatedValue("width");
        float newHeight = (float) valueAnimator.getAnimatedValue("height");
        int newAlpha = (int) valueAnimator.getAnimatedValue("alpha");
        frame.left = newLeft;
        frame.top = newTop;
        frame.width = newWidth;
        frame.height = newHeight;
        frame.alpha = newAlpha;
        fitMatrix.reset();
        fitMatrix.postScale(newScale, newScale);
        fitMatrix.postTranslate(frame.width / 2 - newScale * bitmapWidth / 2, frame.height / 2 - newScale * bitmapHeight / 2);
        getImageViewMatrix();
        invalidate();
    }

    /**
     * Grows the image from sourceRect to the fitted view while the background fades in; returns
     * without animating when sourceRect or bitmap is null.
     */
    protected void animateExit(Bitmap bitmap) {
        if (sourceRect == null || bitmap == null) {
            return;
        }

        animating = true;
        final float viewWidth = getWidth();
        final float viewHeight = getHeight();
        final float bitmapWidth = bitmap.getWidth();
        final float bitmapHeight = bitmap.getHeight();

        // Starts at the scale that covers sourceRect, so the first frame matches that rectangle.
        final float initialScale = Math.max((sourceRect.right - sourceRect.left) / bitmapWidth, (sourceRect.bottom - sourceRect.top) / bitmapHeight);
        final float finalScale = Math.min((viewWidth) / bitmapWidth, (viewHeight) / bitmapHeight);

        final float bitmapFitWidth = bitmapWidth * finalScale;
        final float bitmapFitHeight = bitmapHeight * finalScale;

        final ValueAnimator animator = new ValueAnimator();

        final PropertyValuesHolder scale = PropertyValuesHolder.ofFloat("scale", initialScale, finalScale);
        final PropertyValuesHolder left = PropertyValuesHolder.ofFloat("left", sourceRect.left, (viewWidth - bitmapFitWidth) / 2);
        final PropertyValuesHolder top = PropertyValuesHolder.ofFloat("top", sourceRect.top, (viewHeight - bitmapFitHeight) / 2);
        final PropertyValuesHolder width = PropertyValuesHolder.ofFloat("width", sourceRect.right - sourceRect.left, bitmapFitWidth);
        final PropertyValuesHolder height = PropertyValuesHolder.ofFloat("height", sourceRect.bottom - sourceRect.top, bitmapFitHeight);
        final PropertyValuesHolder alpha = PropertyValuesHolder.ofInt("alpha", 0, 255);

        animator.setValues(scale, left, top, width, height, alpha);
        animator.addUpdateListener(valueAnimator -> applyExitFrame(bitmapWidth, bitmapHeight, valueAnimator));
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {
                animating = false;
                // Leaves fitMatrix as the last frame set it; the next mode-0 draw refits it.
                mode = 0;

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animating = false;
                mode = 0;
                // Restores the normal fit for the view's own bitmap.
                fitImage(MyImageView.this.bitmap, fitMatrix);
                getImageViewMatrix();
                invalidate();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationStart(Animator animator) {

            }
        });

        animator.setDuration(300);
        animator.start();
    }

    /**
     * Same per-frame math as applyEnterFrame, driven by the exit animator's values.
     */
    private void applyExitFrame(float bitmapWidth, float bitmaptHeight, ValueAnimator valueAnimator) {
        float newScale = (float) valueAnimator.getAnimatedValue("scale");
        float newLeft = (float) valueAnimator.getAnimatedValue("left");
        float newTop = (float) valueAnimator.getAnimatedValue("top");
        float newWidth = (float) valueAnimator.getAnimatedValue("width");
        float newHeight = (float) valueAnimator.getAnimatedValue("height");
        int newAlpha = (int) valueAnimator.getAnimatedValue("alpha");
        frame.left = newLeft;
        frame.top = newTop;
        frame.width = newWidth;
        frame.height = newHeight;
        frame.alpha = newAlpha;
        fitMatrix.reset();
        fitMatrix.postScale(newScale, newScale);
        fitMatrix.postTranslate(frame.width / 2 - newScale * bitmapWidth / 2, frame.height / 2 - newScale * bitmaptHeight / 2);
        getImageViewMatrix();
        invalidate();
    }

    /**
     * Sets transMatrix to scale the bitmap by the smaller view-to-bitmap ratio and center it. The
     * local named viewHeight holds the view width, bitmapWidth holds the bitmap height, and so on,
     * but each ratio pairs matching dimensions. Example: view 1080x1920, bitmap 1000x4000 gives
     * ratios 1.08 and 0.48, scale 0.48, offset (300, 0).
     */
    private void fitImage(Bitmap bitmap, Matrix transMatrix) {
        if (bitmap == null || transMatrix == null) {
            return;
        }

        final float viewHeight = getWidth();
        final float viewWidth = getHeight();
        final float bitmapHeight = bitmap.getWidth();
        final float bitmapWidth = bitmap.getHeight();
        transMatrix.reset();

        final float widthRatio = viewHeight / bitmapHeight;
        final float heightRatio = viewWidth / bitmapWidth;
        final float min = Math.min(widthRatio, heightRatio);
        final float max = Math.max(widthRatio, heightRatio);
        miniZoom = min;
        maxZoom = miniZoom * 2;

        // True for a bitmap whose height is at least three times its width; such images may zoom
        // up to the fill ratio (1.08 in the example) instead of twice the fit scale.
        if (bitmapWidth > bitmapHeight) {
            if (bitmapWidth / bitmapHeight >= 3) {
                maxZoom = max;
            }
        }
        transMatrix.postScale(min, min);

        float newx = (viewHeight - bitmapHeight * min) / 2;
        float newy = (viewWidth - bitmapWidth * min) / 2;
        transMatrix.postTranslate(newx, newy);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // super runs first so getDrawable returns the new drawable; a null or empty bitmap leaves
        // the previous bitmap field in place.
        super.setImageBitmap(bitmap);
        if (bitmap != null) {
            if (bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                this.bitmap = bitmap;
                setImageHeight(bitmap.getHeight());
                setImageWidth(bitmap.getWidth());
                Drawable drawable = getDrawable();
                if (drawable != null) {
                    drawable.setDither(true);
                }
            }
        }
    }

    @Override
    public void setImageDrawable(Drawable drawble) {
        super.setImageDrawable(drawble);
        if (drawble != null) {
            if (drawble.getIntrinsicWidth() > 0 && drawble.getIntrinsicHeight() > 0) {
                // Expects a BitmapDrawable; any other drawable with positive size makes this cast
                // throw ClassCastException.
                this.bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
                setImageHeight(drawble.getIntrinsicHeight());
                setImageWidth(drawble.getIntrinsicWidth());
                drawble.setDither(true);
            }
        }
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    /**
     * Zooms around the view center.
     */
    protected void zoomTo(float tarGetScale) {
        zoomToPoint(tarGetScale, getWidth() / 2.0f, getHeight() / 2.0f);
    }

    /**
     * Clamps the target to miniZoom up to twice maxZoom, scales suppMatrix about the point so that
     * point stays fixed on screen, then lets keepInBounds recenter or close edge gaps.
     */
    protected void zoomToPoint(float tarGetScale, float pointX, float pointY) {
        if (tarGetScale > maxZoom * 2) {
            tarGetScale = maxZoom * 2;
        } else if (tarGetScale < miniZoom) {
            tarGetScale = miniZoom;
        }

        // Example: miniZoom 0.5, current scale 0.5, target 1.0 gives a factor of 2, after which
        // getScale returns 1.0.
        final float deltaScale = tarGetScale / getScale();

        suppMatrix.postScale(deltaScale, deltaScale, pointX, pointY);
        getImageViewMatrix();
        keepInBounds(true, true);
    }
}
