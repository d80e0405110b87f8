/*
 * Builds a screen with a fixed 55 dp title bar over a subclass-supplied content view, all placed
 * in a vertical LinearLayout made in onCreate. The bar has left and right text buttons, a right
 * image button, a title text and an optional radio-button tab strip. The public setters change
 * these views and are meant to run after onCreate, when the views exist. showTitleBar and
 * hideTitleBar slide the bar and the content together; both share currentAnimator so that only one
 * slide runs at a time. Subclasses supply the content through createContentView and handle
 * right-side taps through the two empty hooks.
 */
package com.solrenor.brother.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.widget.CheckableButton;
import com.solrenor.brother.widget.RedPointImageView;

public abstract class BaseTitleActivity extends BaseActivity implements View.OnClickListener {

	protected TextView leftButton;
	protected TextView rightButton;
	private TextView titleView;
	public RadioGroup titleRadioGroup;
	public RedPointImageView rightImageButton;
	public View titleBar;
	public int titleBarHeight;
	public LinearLayout rootLayout;
	public View contentView;
	/**
	 * Read only in onCreate, so enableTranslucentStatusBar has to be called before this class's
	 * onCreate runs.
	 */
	private boolean translucentStatusBar;
	/**
	 * The last slide animation started, kept so the next show or hide can end it first.
	 */
	private Animator currentAnimator;

	
	public void setRightTextColor(int resId) {
		rightButton.setTextColor(getResources().getColor(resId));
	}
	public void setRightVisible(boolean visibility) {
		if (rightButton == null) {
			Log.i("jdoe", "rightBtn" + rightButton + "visibility" + visibility);
			return;
		}
		rightButton.setVisibility(visibility ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Makes the image button square, px by px. It changes the existing layout params in place and
	 * then requests a new layout.
	 */
	public void setRightImageSize(int px) {
		ViewGroup.LayoutParams lp = rightImageButton.getLayoutParams();
		rightImageButton.getLayoutParams().height = px;
		lp.width = px;
		rightImageButton.requestLayout();
	}

	/**
	 * Only this setter gives the image button a click listener, so onRightImageClick fires only
	 * after an image has been set here.
	 */
	public void setRightImageResource(int resId) {
		rightImageButton.setVisibility(View.VISIBLE);
		rightImageButton.setOnClickListener(this);
		rightImageButton.setImageResource(resId);
	}

	public void setRightText(int resId) {
		if (rightButton == null)
			return;
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(resId);
	}

	public void setRightText(String text) {
		if (rightButton == null)
			return;
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(text);
	}

	public void setTitleText(int resId) {
		if (titleView == null)
			return;
		titleView.setText(resId);
	}

	public void setTitleText(String text) {
		if (titleView == null)
			return;
		titleView.setText(text);
	}

	/**
	 * Sends the platform title to the custom title view as well; a null title becomes null text.
	 */
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		setTitleText(title == null ? null : title.toString());
	}

	public void setTitleBarColor(int colorResId) {
		titleBar.setBackgroundColor(getResources().getColor(colorResId));
	}

	public void setTitleBarVisibility(int visibility) {
		titleBar.setVisibility(visibility);
	}
	
	public void showTitleBar() {
		// end() jumps a running slide to its final values and runs its end listener, so the checks
		// below see a settled visibility and translation.
		if (currentAnimator != null) {
			currentAnimator.end();
		}
		if (titleBar != null && titleBar.getVisibility() == View.GONE) {
			titleBar.setVisibility(View.VISIBLE);
			// Shifts the bar up by its own height so that it starts hidden above its slot.
			// Example: with a 165 px bar, the bar and the content both start at -165 and reach 0
			// after 250 ms.
			titleBar.setTranslationY(-titleBar.getHeight());
			if (contentView != null) {
				contentView.setTranslationY(-titleBar.getHeight());
				// Makes the content 55 dp taller, the same height the title bar gets in onCreate,
				// so the bottom stays filled while the content is shifted up during the slide.
				contentView.getLayoutParams().height = contentView.getHeight()
						+ DensityUtil.dip2px(this, 55);
			}
			AnimatorSet set = new AnimatorSet();
			AnimatorSet.Builder builder = set.play(ObjectAnimator.ofFloat(
					titleBar, "translationY",
					new float[] { -titleBar.getHeight(), 0 }));
			if (contentView != null) {
				builder.with(ObjectAnimator.ofFloat(
						contentView, "translationY",
						new float[] { -titleBar.getHeight(), 0 }));
			}
			set.setInterpolator(AnimationUtils.loadInterpolator(this,
					android.R.interpolator.accelerate_cubic));
			set.setDuration(250);
			set.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					titleBar.setVisibility(View.VISIBLE);
					titleBar.setTranslationY(0);
					if (contentView != null) {
						contentView.setTranslationY(0);
						// Puts the content back to its normal height once the slide is over.
						contentView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
					}
				}
			});
			currentAnimator = set;
			set.start();
		}
	}
	
	public void hideTitleBar() {
		if (currentAnimator != null) {
			currentAnimator.end();
		}
		if (titleBar != null && titleBar.getVisibility() == View.VISIBLE) {
			titleBar.setAlpha(1);
			// Restores full height first, in case a previous show left the content taller.
			if (contentView != null)
				contentView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
			AnimatorSet set = new AnimatorSet();
			AnimatorSet.Builder builder = set.play(ObjectAnimator.ofFloat(
					titleBar, "translationY",
					new float[] { 0, -titleBar.getHeight() }));
			if (contentView != null) {
				builder.with(ObjectAnimator.ofFloat(
						contentView, "translationY",
						new float[] { 0, -titleBar.getHeight() }));
			}
			set.setInterpolator(AnimationUtils.loadInterpolator(this,
					android.R.interpolator.accelerate_cubic));
			set.setDuration(250);
			set.addListener(new Animator.AnimatorListener() {
				
				@Override
				public void onAnimationStart(Animator animator) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animator animator) {
					
				}
				
				@Override
				public void onAnimationEnd(Animator animator) {
					// The bar is only set GONE after the slide; the content's offset is reset at
					// the same moment so that the layout, now without the bar, takes the space
					// back.
					titleBar.setVisibility(View.GONE);
					if (contentView != null)
						contentView.setTranslationY(0);
				}
				
				@Override
				public void onAnimationCancel(Animator animator) {
					
				}
			});
			currentAnimator = set;
			set.start();
		}
	}

	public void setLeftText(int resId) {
		if (leftButton == null)
			return;
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setText(resId);
	}

	public void setLeftText(String text) {
		if (leftButton == null)
			return;
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setText(text);
	}

	public void setLeftVisible(boolean visibility) {
		if (leftButton == null)
			return;
		leftButton.setVisibility(visibility ? View.VISIBLE : View.GONE);
	}

	public String getTitleText() {
		return titleView.getText().toString();
	}
	
	@Override
	public void onClick(View v) {
		// Views are matched by identity. The left button acts as back, and the other two call the
		// overridable hooks.
		if (v == leftButton) {
			onBackPressed();
		} else if (v == rightButton) {
			onRightButtonClick();
		} else if (v == rightImageButton) {
			onRightImageClick();
		}
	}
	
	protected abstract View createContentView();

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window flag is added before super.onCreate, ahead of any content view being set.
		if (translucentStatusBar) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		super.onCreate(savedInstanceState);
		titleBar = getLayoutInflater().inflate(R.layout.lay_title, null);
		leftButton = (TextView) titleBar.findViewById(R.id.leftbutton);
		Drawable d = getResources().getDrawable(R.drawable.backicon);
		// Bounds have to be set by hand because setCompoundDrawables uses the drawable's bounds as
		// given; here they are 12×23 dp.
		d.setBounds(0, 0, DensityUtil.dip2px(this, 12), DensityUtil.dip2px(this, 23));
		leftButton.setCompoundDrawables(d, null, null, null);
		
		rightButton = (TextView) titleBar.findViewById(R.id.rightbutton);
		rightImageButton = (RedPointImageView) titleBar.findViewById(R.id.rightimgbutton);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		titleView = (TextView) titleBar.findViewById(R.id.title);
		rootLayout = new LinearLayout(this);
		rootLayout.setBackgroundColor(getResources().getColor(R.color.color_f5f5f5));
		LinearLayout.LayoutParams rootParam = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setLayoutParams(rootParam);
		if (translucentStatusBar) {
			// Black placeholder behind the translucent status bar
			View statusView = new View(this);
			statusView.setBackgroundColor(getResources().getColor(
					R.color.black));
			// screenWidth and statusBarHeight are not declared in this class; this strip fills the
			// space behind the translucent status bar.
			rootLayout.addView(statusView, screenWidth,
					statusBarHeight);
		}
		titleBarHeight = DensityUtil.dip2px(this, 55);
		rootLayout.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleBarHeight));
		// Called after the title views are assigned, so a subclass can already use the title
		// setters inside createContentView. A null result leaves the screen as the title bar
		// alone.
		contentView = createContentView();
		if (contentView != null)
			rootLayout.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		setContentView(rootLayout);
	}
	
	protected void onRightButtonClick() {
		
	}
	
	protected void onRightImageClick() {
		
	}
	
	/**
	 * Swaps the title text for a tab strip. Each button's id is its index, so a RadioGroup checked
	 * id equals the position in titles. Example: four titles give 16 sp text, and three or fewer
	 * give 18 sp. Each button has weight 1, so the tabs share the width. Calling it again rebuilds
	 * the tabs from scratch.
	 */
	public void setTabTitles(String[] titles) {
		if (titleView != null) titleView.setVisibility(View.GONE);
		titleRadioGroup = (RadioGroup)titleBar.findViewById(R.id.title_radiogroup);
		((ViewGroup) titleRadioGroup.getParent()).setVisibility(View.VISIBLE);
		titleRadioGroup.removeAllViews();
		for (int i = 0; i < titles.length; i++) {
			RadioButton vt = new CheckableButton(this);
			vt.setText(titles[i]);
			vt.setId(i);
			vt.setGravity(Gravity.CENTER);
			vt.setTextSize(TypedValue.COMPLEX_UNIT_SP, titles.length > 3 ? 16 : 18);
			vt.setTextColor(getResources().getColorStateList(
					R.color.title_radio_colorselector));
			vt.setLines(1);
			vt.setEllipsize(TextUtils.TruncateAt.END);
			RadioGroup.LayoutParams param = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
			param.leftMargin = DensityUtil.dip2px(this, 6);
			param.rightMargin = DensityUtil.dip2px(this, 6);
			param.weight = 1.0f;
			titleRadioGroup.addView(vt, param);
		}
	}
	
	/**
	 * This only works when it is called before onCreate, for example in a subclass before
	 * super.onCreate.
	 */
	public void enableTranslucentStatusBar() {
		translucentStatusBar = true;
	}

}
