/*
 * An ImageView that can draw a 12dp red-point drawable in its top-right corner, on top of the
 * image, switched on and off by setRedPointVisible.
 */
package com.solrenor.brother.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solrenor.brother.R;
import com.solrenor.brother.util.DensityUtil;

public class RedPointImageView extends ImageView {
    private Drawable redPointDrawable = null;
    private boolean redPointVisible = false;

    public RedPointImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RedPointImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        redPointDrawable = getResources().getDrawable(R.drawable.red_point);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (redPointVisible) {
            int width = DensityUtil.dip2px(getContext(), 12.0F);
            int height = width;
            // The left edge is the view width minus the point size. With a 200px view and 12dp as
            // 24px, the bounds are 176..200 across and 0..24 down.
            int right = getWidth() - width;
            int top = 0;

            redPointDrawable.setBounds(right, top, right + width, top + height);
            redPointDrawable.draw(canvas);
        }
    }

    public void setRedPointVisible(boolean visible) {
        redPointVisible = visible;
        // invalidate makes onDraw run again so the change shows at once.
        invalidate();
    }
}
