/*
 * Fetches an interstitial ad for a given page source and decides whether it may be shown yet. It
 * then reports the result and can launch InterstitialActivity with it. Call loadAd first. The
 * callback sets the shared ad field, and onAdLoaded tells the listener whether it is null. showAd
 * then starts the activity only while ad is set and the host BaseActivity is not paused. A
 * per-source timestamp in preferences limits showing to once per the ad's interval.
 */
package com.solrenor.brother.ui.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.solrenor.brother.PrefHelper;
import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.ApiClient;
import com.solrenor.brother.match.AdsResponse;
import com.solrenor.brother.model.AdInfo;
import com.solrenor.brother.request.GetAdsBySourceRequest;
import com.solrenor.brother.ui.BaseActivity;

public class InterstitialAdManager {

    private Context context;
    /**
     * Holds the ad allowed to show. It is null before a load, during a request and when the ad is
     * suppressed.
     */
    private AdInfo ad;
    private OnAdLoadedListener listener;

    public InterstitialAdManager(Context context) {
        this.context = context;
    }

    /**
     * Asynchronous; the outcome arrives through the listener, not a return value.
     */
    public void loadAd(final String pageSource) {
        ApiClient client = new ApiClient(context);
        GetAdsBySourceRequest request = new GetAdsBySourceRequest();
        request.setSaveTime(1000);
        request.source = "interstitial";
        request.page_source = pageSource;
        client.requestAsync(request, AdsResponse.class, new ApiCallback() {
            @Override
            public void onStart() {
                super.onStart();
                // Cleared when the request starts, so a showAd during loading does nothing.
                ad = null;
            }

            @Override
            public void onSuccess(int requestType, Object response) {
                AdsResponse ads = (AdsResponse) response;
                // The first ad is taken only when error_code is positive and app_ads is non-empty.
                // Otherwise the listener is not called.
                if (ads.error_code > 0 && ads.app_ads != null && ads.app_ads.size() > 0) {
                    ad = ads.app_ads.get(0);

                    // Show at most once per interval (minutes) for each page source
                    long lastShowTime = PrefHelper.getLong(context, "Interstitial_show_time_"+pageSource, 0);
                    // interval is read as minutes. For example, an interval of 30 needs 1,800,000
                    // ms since the stored time. A missing key defaults to 0, so the first load for
                    // a source always passes. The new time is saved at load, before showAd runs.
                    if (ad != null && System.currentTimeMillis() - lastShowTime > ad.interval * 60 * 1000) {
                        PrefHelper.putLong(context, "Interstitial_show_time_"+pageSource, System.currentTimeMillis());
                    } else {
                        ad = null;
                    }

                    // Gets null when the interval has not passed, so callers can tell a suppressed
                    // ad from a shown one.
                    if (listener != null) {
                        listener.onAdLoaded(ad);
                    }
                }
            }

            @Override
            public void onFailure(int requestType, String errorMessage) {

            }
        });
    }

    public void setListener(OnAdLoadedListener listener) {
        this.listener = listener;
    }


    public interface OnAdLoadedListener {
        void onAdLoaded(AdInfo ad);
    }

    /**
     * Only an unpaused BaseActivity context can host the launch; any other context or a null ad
     * makes this a no-op.
     */
    public void showAd() {
        if (ad != null && context instanceof BaseActivity && !((BaseActivity) context).paused) {
            Intent intent = new Intent(context, InterstitialActivity.class);
            intent.putExtra("adbean", ad);
            context.startActivity(intent);
            // Applies the enter animation on the launching activity; the exit side uses 0.
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(R.anim.interstitial_in_anim, 0);
            }
        }
    }

}
