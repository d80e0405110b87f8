package com.solrenor.brother.media;

import static com.solrenor.brother.media.Device.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.solrenor.brother.R;
import com.solrenor.brother.image.ImageLoader2;
import com.solrenor.brother.model.AdInfo;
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

/** Job 5: the ads of stubs/data/home.json on the main screen (interstitial) and the splash. */
@RunWith(RobolectricTestRunner.class)
public class AdTest {

    @Before
    public void setUp() {
        ApiStub.start();
        phone();
    }

    /** The first of this class among the activities started next (null when none starts for ms). */
    private static Intent started(Class<?> cls, long ms) {
        for (Intent i = Screens.nextStarted(ms); i != null; i = Screens.nextStarted(ms)) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void theMainScreenShowsItsInterstitialAdOncePerInterval() {
        SignIn.signIn("13919000021", "pw123456");
        Screens.open(intent(GolfActivity.class));
        Intent ad = started(InterstitialActivity.class, 5000);
        AdInfo info = (AdInfo) ad.getSerializableExtra("adbean");
        assertEquals(30, info.interval);
        Activity shown = Screens.open(ad);
        View content = shown.findViewById(R.id.interstitial_ad_content_layout);
        assertTrue(Screens.waitFor(() -> content.getVisibility() == View.VISIBLE, 10000));
        ImageView image = shown.findViewById(R.id.interstitial_ad_image);
        float width = shown.getResources().getDisplayMetrics().widthPixels / 3f * 2;
        assertEquals((int) width, image.getLayoutParams().width);
        assertEquals((int) (800f / 600 * width), image.getLayoutParams().height);
        image.performClick();
        assertEquals("https://web.service.example/ad/interstitial", started(GolfbWebViewActivity.class, 5000).getStringExtra("url"));
        assertTrue(shown.isFinishing());

        int before = ApiStub.log().size();
        Screens.open(intent(GolfActivity.class));
        assertTrue(Screens.waitFor(() -> ApiStub.log().subList(before, ApiStub.log().size()).stream()
                .anyMatch(l -> l.contains("game/according_to_source_get_ads/")), 10000));
        assertEquals(null, started(InterstitialActivity.class, 2000));
    }

    @Test
    public void theSplashShowsTheAdItFetchedTheTimeBefore() {
        SignIn.signIn("13919000022", "pw123456");
        Screens.open(intent(WelcomeActivity.class));
        assertNotEquals(null, started(GolfActivity.class, 5000));
        String url = "https://apis.service.example/static/welcome_ad.png";
        assertTrue(Screens.waitFor(() -> new File(ImageLoader2.getCacheFilePath(app(), url)).exists(), 10000));

        Activity splash = Screens.open(intent(WelcomeActivity.class));
        ImageView ad = splash.findViewById(R.id.ad_image);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertTrue(Screens.waitFor(() -> ad.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ad.getDrawable()).getBitmap().getWidth() == 48, 10000));
        assertNotEquals("on to the main screen after the ad's time", null, started(GolfActivity.class, 10000));
    }
}
