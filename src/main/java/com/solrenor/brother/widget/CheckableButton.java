package com.solrenor.brother.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RadioButton;

import com.solrenor.brother.R;

/**
 * A text-only radio tab for title bars: no radio circle, the checked state shows through the text
 * colour selector, and a red badge can be shown at the top-right corner of the text.
 */
public class CheckableButton extends RadioButton {

    private Drawable badgeDrawable;
    private boolean badgeVisible;
    private int badgeCount;
    private Paint badgePaint;

    public CheckableButton(Context context) {
        this(context, null);
    }

    public CheckableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setButtonDrawable(null);
        setBackground(null);
        badgeDrawable = getResources().getDrawable(R.drawable.red_point);
        badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        badgePaint.setColor(Color.WHITE);
        badgePaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Shows or hides the badge. A count above 1 is written inside the badge; 1 shows a plain
     * red point.
     */
    public void setBadgeVisible(int count, boolean visible) {
        badgeCount = count;
        badgeVisible = visible;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!badgeVisible) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        int size = (int) ((badgeCount > 1 ? 16 : 8) * density);
        // The badge sits just right of the text, at the text's top edge.
        float textWidth = getPaint().measureText(getText().toString());
        int textRight = (int) (getCompoundPaddingLeft()
                + (getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight() + textWidth) / 2);
        int left = Math.min(textRight, getWidth() - size);
        int top = Math.max(0, (getHeight() - getLineHeight()) / 2 - size / 2);
        badgeDrawable.setBounds(left, top, left + size, top + size);
        badgeDrawable.draw(canvas);
        if (badgeCount > 1) {
            badgePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
            float baseline = top + size / 2f - (badgePaint.descent() + badgePaint.ascent()) / 2f;
            canvas.drawText(badgeCount > 99 ? "99+" : String.valueOf(badgeCount), left + size / 2f, baseline, badgePaint);
        }
    }
}
