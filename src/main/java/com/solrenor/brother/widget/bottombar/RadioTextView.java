/*
 * A TextView counterpart of the checkable image view. A click toggles a checked flag that is
 * exposed as the checked drawable state so colour or drawable selectors can react, and each change
 * is reported to one optional listener.
 */
package com.solrenor.brother.widget.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.TextView;

public class RadioTextView extends TextView implements Checkable {

	private boolean checked = false;
	private boolean notifying;

	public RadioTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RadioTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	private void init() {
		setClickable(true);
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// One extra slot leaves room for state_checked to be merged in.
		final int[] drawableState = super
				.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, checkedState);
		}
		return drawableState;
	}

	@Override
	public boolean performClick() {
		toggle();
		// toggle runs first, so click listeners see the new state.
		return super.performClick();
	}

	@Override
	public void setChecked(boolean checked) {
		if (this.checked != checked) {
			this.checked = checked;
			refreshDrawableState();
		}
		// A setChecked call made from inside the listener updates the state and returns here
		// without notifying again. An outer call reports even when the value is unchanged.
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

	@Override
	public void toggle() {
		setChecked(!checked);
	}

	int[] checkedState = { android.R.attr.state_checked };

	public interface OnCheckedChangeListener {
		void onCheckedChanged(RadioTextView radioTextView, boolean isChecked);
	}

}
