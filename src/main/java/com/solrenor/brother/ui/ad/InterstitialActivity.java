/*
 * Shows a full-screen interstitial ad passed in as an AdInfo extra. The image loads asynchronously
 * and the content stays hidden until it arrives. It is then sized to fit within two thirds of the
 * screen in both directions. If no usable bitmap arrives, the screen closes. The close button and
 * back key close it with an exit animation. Tapping the image opens the ad link in a web view and
 * finishes.
 */
package com.solrenor.brother.ui.ad;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.solrenor.brother.R;
import com.solrenor.brother.image.ImageCallback;
import com.solrenor.brother.image.ImageLoader2;
import com.solrenor.brother.image.ImageRequest;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.model.AdInfo;
import com.solrenor.brother.ui.BaseActivity;
import com.solrenor.brother.ui.GolfbWebViewActivity;
import com.solrenor.brother.widget.RoundImageView;

public class InterstitialActivity extends BaseActivity {

    private View contentLayout;
    private RoundImageView imageView;
    private ImageView closeButton;

    /**
     * Read from the "adbean" extra that InterstitialAdManager.showAd puts in the intent;
     * everything below assumes it is present.
     */
    private AdInfo adBean;

    /**
     * finish() has to run first. overridePendingTransition then applies to that finish, with no
     * enter animation and interstitial_out_anim for the exit.
     */
    private void exitWithAnimation() {
        finish();
        overridePendingTransition(0, R.anim.interstitial_out_anim);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        exitWithAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adBean = (AdInfo) getIntent().getSerializableExtra("adbean");
        setContentView(R.layout.interstitial_ad_layout);
        contentLayout = findViewById(R.id.interstitial_ad_content_layout);
        imageView = (RoundImageView) findViewById(R.id.interstitial_ad_image);
        closeButton = (ImageView) findViewById(R.id.interstitial_ad_close);

        ImageRequest request = ImageLoader2.newRequest(this);
        request.into(imageView);
        request.setUrl(adBean.cover);
        request.setPlaceholderResId(R.drawable.placeholder_image);
        request.setCallback(new ImageCallback() {
            @Override
            public void onLoaded(ImageView imageView, Bitmap bitmap, String imageUrl, boolean isLoadedSync) {

                // A null or recycled bitmap means there is nothing to show, so the screen exits
                // instead of staying blank.
                if (bitmap == null || bitmap.isRecycled()) {
                    exitWithAnimation();
                    return;
                }

                // Fit the image into two thirds of the screen, keeping its aspect ratio
                float targetWidth = (float) screenWidth / 3 * 2;
                // The height follows the cover's aspect ratio. For example, a 1080 px wide screen
                // gives a width of 720, and a 600×900 cover gives a height of 900/600·720 = 1080.
                float targetHeight = (float) adBean.cover_height / adBean.cover_width * targetWidth;

                // The size is capped at two thirds of the screen height and the width is rescaled
                // to keep the ratio. For example, with screenHeight 1920 the cap is 1280. A
                // 400×1200 cover would want 2160, so the height becomes 1280 and the width
                // 400/1200·1280 ≈ 426.
                if (targetHeight > (float) screenHeight / 3 * 2) {
                    targetHeight = (float) screenHeight / 3 * 2;
                    targetWidth = (float) adBean.cover_width / adBean.cover_height * targetHeight;
                }

                InterstitialActivity.this.imageView.setRoundRadio(DensityUtil.dip2px(InterstitialActivity.this, 6));

                // The content becomes visible only now, so the placeholder is never seen at the
                // wrong size.
                contentLayout.setVisibility(View.VISIBLE);
                InterstitialActivity.this.imageView.getLayoutParams().width = (int) targetWidth;
                InterstitialActivity.this.imageView.getLayoutParams().height = (int) targetHeight;
                // The layout params are changed in place, so a new layout pass is needed for the
                // new size to take effect.
                contentLayout.requestLayout();
            }
        });
        request.display();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitWithAnimation();
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InterstitialActivity.this, GolfbWebViewActivity.class);
                intent.putExtra("url", adBean.link_address);
                startActivity(intent);
                // Plain finish here, so the web view opens without the interstitial exit
                // animation.
                finish();
            }
        });

    }

}
