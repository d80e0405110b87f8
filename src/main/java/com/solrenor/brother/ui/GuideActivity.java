/*
 * Shows the five guide images in a ViewPager, each page being a full-size image with a transparent
 * strip covering the bottom third. The page can be left only from the last image, by tapping that
 * strip or by swiping left by at least a quarter of the screen width. openNextScreen then opens
 * GolfActivity when a user is logged in, or the login screen otherwise, and finishes the guide. A
 * dot indicator is built and kept in step with the selected page, but its layout is set to GONE.
 */
package com.solrenor.brother.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solrenor.brother.R;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.ui.user.LoginMainActivity;
import com.solrenor.brother.util2.Logger;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * The length of this array drives the page count, the number of indicator dots and the check
     * for the last page.
     */
    static int[] guideImages = {R.drawable.user_guide_image_1,
            R.drawable.user_guide_image_2,
            R.drawable.user_guide_image_3,
            R.drawable.user_guide_image_4,
            R.drawable.user_guide_image_5};

    ViewPager viewPager;
    GuidePagerAdapter pagerAdapter;
    LinearLayout indicatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_guide_layout);

        viewPager = findViewById(R.id.user_guide_page_view);
        indicatorLayout = findViewById(R.id.user_guide_page_indicator);
        // The dots are still created and updated below; only their container is hidden.
        indicatorLayout.setVisibility(View.GONE);
        for (int i = 0; i < guideImages.length; i++) {
            ImageView img_dot = new ImageView(this);
            if (i == 0) {
                img_dot.setImageResource(R.drawable.white_dots_drawable);
            } else {
                img_dot.setImageResource(R.drawable.white_alpha50_dots_drawable);
            }
            img_dot.setScaleType(ImageView.ScaleType.FIT_XY);
            // Each dot is 10 dp square with 15 dp on each side, so dots sit 30 dp apart.
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                    DensityUtil.dip2px(this, 10),
                    DensityUtil.dip2px(this, 10));
            llp.leftMargin = DensityUtil.dip2px(this, 15);
            llp.rightMargin = DensityUtil.dip2px(this, 15);
            indicatorLayout.addView(img_dot, llp);
        }
        pagerAdapter = new GuidePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        // The listener returns false, so the ViewPager still receives every event and pages
        // normally; it only watches for the exit swipe.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            float downX, upX;

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                switch (arg1.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = arg1.getX();
                        arg1.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        upX = arg1.getX();
                        arg1.getY();
                        if (viewPager.getCurrentItem() == (guideImages.length - 1)) {
                            // A positive downX - upX means the finger moved left. For example,
                            // with screenWidth 1080 the threshold is 270, so a drag from 900 to
                            // 600 (300) opens the next screen, while one from 900 to 700 (200)
                            // does not.
                            if (downX - upX > 0 && (downX - upX) >= screenWidth / 4) {
                                openNextScreen();
                            }
                        }
                }
                return false;
            }
        });
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        // Logs on every scroll frame.
        Logger.info("onPageScrolled arg0 = " + arg0 + " arg1 = " + arg1 + " arg2 = " + arg2);
    }

    @Override
    public void onPageSelected(int arg0) {
        updateIndicator(arg0);
    }

    /**
     * Highlights the dot at seq and dims every other dot; a seq outside the range dims them all.
     */
    public void updateIndicator(int seq) {
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            ImageView img_dot = (ImageView) indicatorLayout.getChildAt(i);
            if (i == seq) {
                img_dot.setImageResource(R.drawable.white_dots_drawable);
            } else {
                img_dot.setImageResource(R.drawable.white_alpha50_dots_drawable);
            }
        }
    }

    class GuidePagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
            // Removes the same FrameLayout that instantiateItem added and returned.
            arg0.removeView((View) arg2);
        }

        @Override
        public int getCount() {
            return guideImages.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int pos) {
            FrameLayout ll = new FrameLayout(GuideActivity.this);
            ImageView imageView = new ImageView(GuideActivity.this);

            imageView.setImageResource(guideImages[pos]);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ll.addView(imageView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            View blankView = new View(GuideActivity.this);
            // The strip is a third of the height below the status bar, at the bottom; for example,
            // (1920 - 60) / 3 gives 620 px.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, (screenHeight - statusBarHeight)
                    / 3);
            params.gravity = Gravity.BOTTOM;
            ll.addView(blankView, params);
            container.addView(ll);

            if (pos == guideImages.length - 1) {
                blankView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openNextScreen();
                    }
                });
            } else {
                // The listener is cleared on every other page, so tapping the strip there does
                // nothing.
                blankView.setOnClickListener(null);
            }
            return ll;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough.
            return arg0 == arg1;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position,
                                   Object object) {
            super.setPrimaryItem(container, position, object);
        }

    }

    /**
     * Both branches finish the guide after starting the next screen, so back does not return to
     * it.
     */
    private void openNextScreen() {
        if (app.isUserLoggedIn()) {
            Intent intent = new Intent(this,
                    GolfActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_left);
            finish();
        } else {
            Intent loginIntent = new Intent(this, LoginMainActivity.class);
            startActivity(loginIntent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_left);
            finish();
        }
    }
}
