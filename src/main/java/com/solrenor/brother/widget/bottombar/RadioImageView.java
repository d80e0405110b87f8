/*
 * An ImageView that keeps a checked flag and exposes it as the platform checked drawable state, so
 * state-list images can react to it, and that can draw a small red point in its top-right corner.
 * A click toggles the flag, and setChecked reports to one optional listener with a guard against
 * re-entry.
 */
package com.solrenor.brother.widget.bottombar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

import com.solrenor.brother.R;
import com.solrenor.brother.util.DensityUtil;

public class RadioImageView extends ImageView implements Checkable {

	private boolean checked = false;
	private boolean notifying;
	private Drawable redPointDrawable = null;
	private boolean redPointVisible = false;

	public RadioImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RadioImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	private void init() {
		setClickable(true);
		redPointDrawable = getResources().getDrawable(R.drawable.red_point);
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is requested so that mergeDrawableStates has room to add state_checked.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, checkedState);
		}
		return drawableState;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Drawing after super places the red point on top of the image.
		super.onDraw(canvas);
		if (redPointVisible) {
			// The point is a 12dp square anchored at the right edge and top. Example: at a density
			// where 12dp is 24px, on a 48px-wide view it spans x 24–48 and y 0–24.
			int size = DensityUtil.dip2px(getContext(), 12);// 红点大小
			int left = getWidth() - size;
			int top = 0;
			redPointDrawable.setBounds(left, top, left + size, top + size);
			redPointDrawable.draw(canvas);
		}
	}

	@Override
	public boolean performClick() {
		// toggle runs before super, so click listeners already see the new state.
		toggle();
		return super.performClick();
	}

	@Override
	public void setChecked(boolean checked) {
		if (this.checked != checked) {
			this.checked = checked;
			refreshDrawableState();
		}
		// The listener runs even when the value did not change. The notifying flag only blocks a
		// nested call made from inside the listener: that call updates the state but is not
		// reported again.
		if (notifying) {
			return;
		}
		notifying = true;
		if (checkedChangeListener != null) {

			checkedChangeListener.onCheckedChanged(this, this.checked);
		}
		notifying = false;
	}

	private OnCheckedChangeListener checkedChangeListener;

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		checkedChangeListener = listener;
	}

	/**
	 * 红点显示
	 */
	public void setRedPointVisible(boolean visible) {
		redPointVisible = visible;
		invalidate();
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}

	/**
	 * This array is merged into the drawable state while the view is checked.
	 */
	int[] checkedState = { android.R.attr.state_checked };

	public interface OnCheckedChangeListener {
		void onCheckedChanged(RadioImageView radioImageView, boolean isChecked);
	}

}
