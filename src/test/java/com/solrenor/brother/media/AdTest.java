package com.solrenor.brother.media;

import static com.solrenor.brother.media.Device.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.solrenor.brother.R;
import com.solrenor.brother.image.ImageLoader2;
import com.solrenor.brother.ui.GolfActivity;
import com.solrenor.brother.ui.GolfbWebViewActivity;
import com.solrenor.brother.ui.WelcomeActivity;
import com.solrenor.brother.ui.ad.InterstitialActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import start.Screens;
import start.SignIn;
import stubs.ApiStub;

/** The ads of stubs/data/home.json on the main screen (interstitial) and the splash. */
@RunWith(RobolectricTestRunner.class)
public class AdTest {

    @Before
    public void setUp() {
        ApiStub.start();
        phone();
    }

    @Test
    public void theMainScreenShowsItsInterstitialAdOncePerInterval() {
        SignIn.signIn("13919000021", "pw123456");
        Screens.open(intent(GolfActivity.class));
        Intent ad = next(InterstitialActivity.class);
        Activity shown = Screens.open(ad);
        View content = shown.findViewById(R.id.interstitial_ad_content_layout);
        assertTrue(Screens.waitFor(() -> content.getVisibility() == View.VISIBLE, 10000));
        ImageView image = shown.findViewById(R.id.interstitial_ad_image);
        float width = shown.getResources().getDisplayMetrics().widthPixels / 3f * 2;
        assertEquals((int) width, image.getLayoutParams().width);
        assertEquals((int) (800f / 600 * width), image.getLayoutParams().height);
        image.performClick();
        assertEquals("https://web.service.example/ad/interstitial", next(GolfbWebViewActivity.class).getStringExtra("url"));
        assertTrue(shown.isFinishing());

        Screens.open(intent(GolfActivity.class)); // again within the ad's 30 minutes
        assertNull(started(InterstitialActivity.class, 3000));
    }

    @Test
    public void theSplashShowsTheAdItFetchedTheTimeBefore() {
        SignIn.signIn("13919000022", "pw123456");
        Screens.guideShown();
        Screens.open(intent(WelcomeActivity.class));
        next(GolfActivity.class);
        String url = "https://apis.service.example/static/welcome_ad.png";
        assertTrue(Screens.waitFor(() -> new File(ImageLoader2.getCacheFilePath(app(), url)).exists(), 10000));

        Activity splash = Screens.open(intent(WelcomeActivity.class));
        ImageView ad = splash.findViewById(R.id.ad_image);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertTrue(Screens.waitFor(() -> ad.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ad.getDrawable()).getBitmap().getWidth() == 48, 10000));
        next(GolfActivity.class);
    }
}
