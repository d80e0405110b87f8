/*
 * A TextView that can draw a 12dp red-point drawable along its top edge after the text, switched
 * on and off by setRedPointVisible.
 */
package com.solrenor.brother.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.util.DensityUtil;

public class RedPointTextView extends TextView
{
	private Drawable redPointDrawable = null;
	private boolean redPointVisible = false;

	public RedPointTextView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public RedPointTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		redPointDrawable = getResources().getDrawable(R.drawable.red_point);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		if (redPointVisible)
		{
			int width = DensityUtil.dip2px(getContext(), 12.0F);
			int height = width;
			// (width - size) / 2 + size / 2 puts the point's left edge at about the horizontal
			// center. A 200px view with a 24px point gives 88 + 12 = 100, so the point spans
			// 100..124, just right of center.
			int right = (getWidth() - width) / 2 + width / 2;
			int top = 0;

			redPointDrawable.setBounds(right, top, right + width, top + height);
			redPointDrawable.draw(canvas);
		}
	}

	public void setRedPointVisible(boolean visible)
	{
		redPointVisible = visible;
		// invalidate makes the next onDraw pick up the new flag.
		invalidate();
	}
}
