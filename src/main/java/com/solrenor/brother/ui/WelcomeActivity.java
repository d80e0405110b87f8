/*
 * Splash screen that decides, from an ad cached on an earlier launch, whether to show an ad image,
 * an ad web page or nothing. A shown ad runs a three-second background countdown and then
 * checkAdCache waits out any longer skip_time before jumpToMain. Without an ad, startApp jumps
 * after about 1800 ms. On Android M and later, startApp waits for the storage permission, with the
 * result coming back through PermissionHelper to onPermissionResult. startApp trims caches,
 * refreshes the session, fetches the next ad into preferences, and records startTime, which
 * jumpToMain uses to measure elapsed time.
 */
package com.solrenor.brother.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.solrenor.brother.ActivityStack;
import com.solrenor.brother.PrefHelper;
import com.solrenor.brother.R;
import com.solrenor.brother.api.JsonUtils;
import com.solrenor.brother.common.cache.CacheStore;
import com.solrenor.brother.image.ImageLoader2;
import com.solrenor.brother.image.ImageRequest;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.db.UserDao;
import com.solrenor.brother.emoji.SessionManager;
import com.solrenor.brother.match.AdResponse;
import com.solrenor.brother.request.HomeTopAdRequest;
import com.solrenor.brother.ui.user.LoginMainActivity;
import com.solrenor.brother.util2.DeviceInfo;
import com.solrenor.brother.util2.NumberParser;
import com.solrenor.brother.util2.TaskRunner;
import com.solrenor.brother.permission.PermissionHelper;
import com.solrenor.brother.widget.webview.ZWebView;

import java.io.File;
import java.util.HashMap;

public class WelcomeActivity extends BaseTitleActivity implements
        PermissionHelper.PermissionCallback {
    private static Handler handler = new Handler();
    /**
     * True when onCreate shows an image or web ad, leaving navigation to the countdown or the skip
     * button. When false, startApp schedules the jump itself.
     */
    boolean hasAd = true;
    boolean skipImmersive = false;
    ImageView adImage;

    ZWebView webView;
    ProgressBar progressBar;

    View adLayout;
    TextView skipButton;

    private PermissionHelper permissionHelper;


    /**
     * Creates the helper on first use and registers this activity as its callback, so results
     * reach onPermissionResult. Returns false after starting a permission request, and true only
     * if write access to external storage is already granted.
     */
    private boolean checkPermissions() {
        // 检查是否具有WRITE_EXTERNAL_STORAGE权限
        if (permissionHelper == null) {
            permissionHelper = new PermissionHelper();
            permissionHelper.setCallback(this);
        }

        if (!permissionHelper.hasPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionHelper.requestPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return false;
        } else {
            return true;
        }
    }

    private void initInBackground(final int maxCacheTime) {
        TaskRunner.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                initSdks(maxCacheTime);
            }
        });
    }

    /**
     * Shared between the background countdown loop and any other code; runCountdown resets it to 3
     * on each run.
     */
    int countdown = 3;

    private void countdownForAd() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        runCountdown();
    }

    private void countdownForWeb() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        runCountdown();
    }

    /**
     * Runs inside a TaskRunner task. It sleeps there and posts any view change through handler.
     * The loop sleeps about one second per step, so about three seconds in all. It stops early
     * once the activity is finishing, for example after a skip.
     */
    private void runCountdown() {
        countdown = 3;
        handler.post(new Runnable() {
            @Override
            public void run() {
                skipButton.setVisibility(View.VISIBLE);
            }
        });

        while (countdown >= 1 && !isFinishing()) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            --countdown;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                // checkAdCache runs even if the loop ended early, and returns at once when the
                // activity is finishing.
                checkAdCache();
            }
        });
    }

    private void startApp() {
        initInBackground(432000000);
        // A networkType of 0 is refreshed before the session and ad requests start.
        if (DeviceInfo.networkType == 0) {
            DeviceInfo.refreshNetworkType(this);
        }

        if (app.isUserLoggedIn()) {
            TaskRunner.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    initStats();
                }
            });
        }

        fetchAdAsync();
        // Set after the ad fetch is queued. jumpToMain measures its delay from here, and startTime
        // stays 0 if startApp has not run yet.
        startTime = System.currentTimeMillis();
        if (!hasAd) {
            jumpToMain(1800);
        }
    }

    private void fetchAdAsync() {
        TaskRunner.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                fetchAd();
            }
        });
    }

    /**
     * The target is GuideActivity until the "guide_shown" flag is set, then GolfActivity for a
     * logged-in user, and LoginMainActivity otherwise. The delay counts from startTime: with delay
     * 1800 and 500 ms already passed, the jump is posted 1300 ms later. Once delay has passed, the
     * jump runs at once.
     */
    private void jumpToMain(long delay) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // A skip tap and the countdown can both reach this point. The finishing check
                // makes sure that only the first call starts the next activity.
                if (isFinishing()) {
                    return;
                }

                // The flag is set before GuideActivity starts, so the guide is shown only once.
                if (!PrefHelper.getBoolean(WelcomeActivity.this, "guide_shown", false)) {
                    PrefHelper.putBoolean(WelcomeActivity.this, "guide_shown", true);
                    Intent intent = new Intent(WelcomeActivity.this,
                            GuideActivity.class);
                    startActivity(intent);
                    finish();
                } else if (app.isUserLoggedIn()) {
                    Intent intent = new Intent(WelcomeActivity.this,
                            GolfActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent = new Intent(WelcomeActivity.this,
                            LoginMainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        };

        long now = System.currentTimeMillis();
        if (now - startTime < delay) {
            new Handler().postDelayed(runnable, delay - (now - startTime));
        } else {
            runnable.run();
        }
    }

    /**
     * Removes image cache files, CacheStore entries and stale users older than maxAge. Any
     * exception is dropped so that startup goes on.
     */
    private void initSdks(int maxCacheTime) {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        try {
            long maxAge = maxCacheTime;
            ImageLoader2.trimCache(getApplicationContext(), maxAge);
            CacheStore.clearCache(getApplicationContext(), maxAge);

            UserDao userDao = new UserDao(getApplicationContext());
            userDao.deleteStaleUsers(maxAge);
        } catch (Exception ex) {
        }
    }

    private void checkAdCache() {
        if (isFinishing()) {
            return;
        }

        // Reads the ad saved by an earlier fetchAd; a missing or unparsable entry gives skipTime
        // 0.
        HashMap<String, String> ad = JsonUtils.parseStringMap(PrefHelper
                .getString(WelcomeActivity.this, "welcome_ad_cache_key", ""));
        int skipTime = ad == null ? 0 : NumberParser.parseInt(ad
                .get("skip_time"));
        // The countdown has already spent three seconds, so only time beyond that is added. For
        // example, skip_time 5 gives jumpToMain(2000); 3 or less jumps with no delay.
        if (skipTime <= 3) {
            jumpToMain(0);
        } else {
            jumpToMain((skipTime - 3) * 1000);
        }
    }

    private void initStats() {
        android.os.Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        SessionManager session = new SessionManager(getApplicationContext());
        session.autoLogin();
        session.loadStartConfig();
    }

    /**
     * Runs in the background and only updates storage, for the next launch. The ad map is saved
     * under "welcome_ad_cache_key", and its image is downloaded only when its cache file is
     * missing. A null response or null ad clears the key, so the next launch shows no ad.
     */
    private void fetchAd() {
        android.os.Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        HomeTopAdRequest adRequest = new HomeTopAdRequest();
        adRequest.type = "welcome";
        AdResponse adResponse = (AdResponse) apiClient.getDataWithType(adRequest,
                AdResponse.class);
        if (adResponse != null && adResponse.ad != null) {
            PrefHelper.putString(this, "welcome_ad_cache_key",
                    JsonUtils.toJson(adResponse.ad));

            final String adUrl = adResponse.ad.get("ad_image_url");
            if (!StringUtils.isEmpty(adUrl)) {
                String file = ImageLoader2.getCacheFilePath(this, adUrl);
                if (!StringUtils.isEmpty(file)) {
                    if (!new File(file).exists()) {
                        apiClient.downloadFile(adUrl, file);
                    }
                }
            }
        } else {
            PrefHelper.putString(this, "welcome_ad_cache_key", "");
        }
    }

    private long startTime = 0;

    @Override
    public void onPermissionResult(boolean granted, String permissions) {
        // If the permission is still missing, the helper's explanatory dialog is shown instead of
        // starting. Otherwise checkPermissions now returns true and startup continues.
        if (!permissionHelper.hasPermission(this, permissions)) {
            permissionHelper.showPermissionDialog(this, permissions);
        } else if (checkPermissions()) {
            // 获取了权限再继续初始化
            startApp();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Taken before super.onCreate. An ad is shown only when this top activity is null or
        // finishing.
        Activity activity = ActivityStack.getInstance().getTopActivity();
        super.onCreate(savedInstanceState);

        String cacheAd = PrefHelper.getString(WelcomeActivity.this,
                "welcome_ad_cache_key", "");
        HashMap<String, String> ad = JsonUtils.parseStringMap(cacheAd);
        String url = ad == null ? "" : ad.get("url");
        String adUrl = ad == null ? "" : ad.get("ad_image_url");

        final String finalLink = ad == null ? "" : ad.get("ad_jump_url");

        if (DeviceInfo.networkType == 0) {
            DeviceInfo.refreshNetworkType(this);
        }

        // The image ad needs a known network type, a non-empty image URL whose cache file already
        // exists, a logged-in user, and no other live top activity. The web ad needs the same
        // except that it uses the cached "url" instead of an image file.
        if (DeviceInfo.networkType != 0
                && !StringUtils.isEmpty(adUrl)
                && new File(ImageLoader2.getCacheFilePath(this, adUrl)).exists() && app.isUserLoggedIn() && (activity == null || activity.isFinishing())) {
            // adLayout and adImage are assigned in createContentView, so they must be set by the
            // time super.onCreate returns.
            adLayout.setVisibility(View.GONE);
            adImage.setVisibility(View.VISIBLE);

            ImageRequest request = ImageLoader2.newRequest(this);
            // 7 * 24 * 60 * 60 * 1000 is 604800000, which still fits in an int.
            request.setCacheDuration(7 * 24 * 60 * 60 * 1000);
            request.into(adImage);
            request.setUrl(adUrl);
            request.display();

            final String clickUrl = finalLink;
            adImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!app.isUserLoggedIn()) {
                        return;
                    }

                    if (StringUtils.isEmpty(clickUrl)) {
                        return;
                    }

                    // GolfActivity is started first and the web page on top of it, so leaving the
                    // ad page returns to the main screen. The splash then closes.
                    Intent mainIntent = new Intent(WelcomeActivity.this, GolfActivity.class);
                    startActivity(mainIntent);

                    Intent intent = new Intent(WelcomeActivity.this, GolfbWebViewActivity.class);
                    intent.putExtra("url", clickUrl);
                    startActivity(intent);
                    finish();
                }
            });

            TaskRunner.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    countdownForAd();
                }
            });

            hasAd = true;
        } else if (DeviceInfo.networkType != 0 && !StringUtils.isEmpty(url) && app.isUserLoggedIn() && (activity == null || activity.isFinishing())) {
            webView.loadUrl(url);

            TaskRunner.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    countdownForWeb();
                }
            });
            hasAd = true;
        } else {
            adImage.setVisibility(View.GONE);
            adLayout.setVisibility(View.GONE);
            hasAd = false;
        }

        // Below Android M the permission is granted at install, so startup begins at once.
        // Otherwise it begins here only when already granted, or later from onPermissionResult.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            startApp();
        } else if (checkPermissions()) {
            startApp();
        }
    }

    private void onAdError() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
    }

    /**
     * Back presses are ignored, so the splash is left only through a jump.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Passes the system result to PermissionHelper, which reports back through
        // onPermissionResult. On M and later, checkPermissions has created the helper before any
        // request is made.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        super.onResume();

        // Full-screen mode is used only when screen height plus navigation bar height is at most
        // 16:9 of the width. For example, 1920 over 1080 is exactly 16/9 and qualifies, but 2160
        // over 1080 is 2.0 and does not.
        if (!skipImmersive
                && ((float) (screenHeight + navBarHeight) / screenWidth <= 16.f / 9)) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    protected View createContentView() {
        setTitleBarVisibility(View.GONE);
        View view = getLayoutInflater().inflate(R.layout.welcome_layout, null);
        adImage = (ImageView) view.findViewById(R.id.ad_image);
        FrameLayout googleAdLayout = (FrameLayout) view
                .findViewById(R.id.welcome_googlead_layout);
        adLayout = view.findViewById(R.id.welcome_ad_layout);
        progressBar = (ProgressBar) view
                .findViewById(R.id.base_webview_progress);
        webView = (ZWebView) view.findViewById(R.id.base_webview_id);
        skipButton = (TextView) view.findViewById(R.id.welcome_skip_btn);
        skipButton.setVisibility(View.GONE);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                setTitleText(title);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http and https links open in GolfbWebViewActivity over GolfActivity, but only
                // for a logged-in user; otherwise they are ignored. Other schemes go to
                // ACTION_VIEW, and a failure there, such as no app handling the link, is caught.
                if (!StringUtils.isEmpty(url) && url.startsWith("http")) {
                    if (app.isUserLoggedIn()) {
                        Intent mainIntent = new Intent(WelcomeActivity.this, GolfActivity.class);
                        startActivity(mainIntent);

                        Intent intent = new Intent(WelcomeActivity.this, GolfbWebViewActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Always true, so the ad page itself never navigates away.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                onAdError();
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping jumps with zero delay and finishes the splash. The still-running
                // countdown loop then sees isFinishing and stops.
                jumpToMain(0);
            }
        });

        return view;
    }
}
