/*
 * Base for the game list pages. It builds a RecyclerView with an optional header that holds a
 * search bar and an HTML ad, and turns links tapped inside the ad into app screens. type picks the
 * analytics event names; type and headerData also decide whether the header exists, so both must
 * be set before onCreateView. onCreateView creates the header and onViewCreated attaches it to the
 * list. showAd sizes and loads the ad, and setupAdWebView installs a client that keeps every link
 * out of the web view itself.
 */
package com.solrenor.brother.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.solrenor.brother.Analytics;
import com.solrenor.brother.R;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.HeaderFooterHelper;
import com.solrenor.brother.model.ScoreFilter;
import com.solrenor.brother.util2.Logger;
import com.solrenor.brother.util2.NumberParser;
import com.solrenor.brother.ui.friends.FriendDetailActivity;
import com.solrenor.brother.ui.game.ApplyGameActivity;
import com.solrenor.brother.ui.game.GameGroupActivity;
import com.solrenor.brother.ui.game.GameSearchFilterActivity;
import com.solrenor.brother.ui.team.TeamDetailActivity;
import com.solrenor.brother.ui.timeline.TimeLineListActivity;

import java.util.HashMap;

public abstract class HomeGameListFragment extends BaseFragment {
    /**
     * The values compared against are direct_seeding, apply, yueqiu and schedule. schedule hides
     * the header, and only the first three log search and ad events.
     */
    public String type = "direct_seeding";
    /**
     * Any non-null value hides the header.
     */
    public ScoreFilter headerData;

    private boolean headerVisible = true;
    protected RecyclerView gameList = null;
    private LinearLayout headerLayout = null;
    protected View searchLayout = null;
    protected FrameLayout adLayout = null;
    protected WebView adWebView = null;

    public boolean isHeaderVisible() {
        return headerVisible;
    }

    public void setType(String t) {
        this.type = t;
    }

    public void setHeaderVisible(boolean headerVisible) {
        this.headerVisible = headerVisible;
    }

    /**
     * Called by HomeGameTabFragment.forwardToCurrent for the page on screen.
     */
    public abstract void handleBroadcast(Context context, Intent intent);

    /**
     * Shows the ad only when adInfo has a non-empty url; otherwise the ad area is hidden. The area
     * spans the screen width. Its height is the given value in pixels, or 0.382 of the width when
     * that parses to 0, so a 1080 px width gives 412 px.
     */
    protected void showAd(HashMap<String, String> adInfo) {
        if (adInfo != null && !StringUtils.isEmpty(adInfo.get("url"))) {
            float height = NumberParser.parseFloat(adInfo.get("height"));
            adLayout.setVisibility(View.VISIBLE);

            int width = app.screenWidth;
            int h = height == 0 ? (int) (width * 0.382f) : (int) height;
            ViewGroup.LayoutParams p = adLayout.getLayoutParams();
            // Without existing layout params, fresh ones are built at the computed size.
            if (null == p) {
                p = new ViewGroup.LayoutParams(width, h);
            }
            p.width = width;
            p.height = h;
            adLayout.setLayoutParams(p);

            // Settings and link client are applied on every call, before the page loads.
            setupAdWebView();
            adWebView.loadUrl(adInfo.get("url"));
        } else {
            adLayout.setVisibility(View.GONE);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupAdWebView() {
        WebSettings settings = adWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= 21) {
            // Mixed-content mode exists only from API 21. Compatibility mode lets an https page
            // load some http content.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        adWebView.setHorizontalScrollBarEnabled(false);
        adWebView.setHorizontalScrollbarOverlay(false);
        adWebView.setWebChromeClient(new WebChromeClient());
        adWebView.setWebViewClient(new WebViewClient() {
            public String userPrefix = "golfb://user/";
            public String gamePrefix = "golfb://game/";
            public String postPrefix = "golfb://post/";
            public String teamPrefix = "golfb://team/";
            public String applyPrefix = "golfb://apply/";

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.info("url = " + url);
                adWebView.stopLoading();

                if (StringUtils.isEmpty(url)) {
                    return true;
                }

                String ev = "";
                if ("direct_seeding".equals(type)) {
                    ev = "比赛_直播_广告";
                } else if ("apply".equals(type)) {
                    ev = "比赛_报名_广告";
                } else if ("yueqiu".equals(type)) {
                    ev = "比赛_约球_广告";
                }

                if (!StringUtils.isEmpty(ev)) {
                    Analytics.trackEvent(app, ev);
                }

                Uri uri = null;
                String id = "";
                // getQueryParameter throws for opaque URIs such as mailto:, so the exception is
                // caught and id stays empty.
                try {
                    uri = Uri.parse(url);
                    id = uri.getQueryParameter("id");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = null;
                if (url.startsWith(userPrefix) && !StringUtils.isEmpty(id)) {
                    int uid = NumberParser.parseInt(id);
                    if (uid <= 0) {
                        return true;
                    }
                    intent = new Intent(app, FriendDetailActivity.class);
                    intent.putExtra("uid", uid);
                } else if (url.startsWith(gamePrefix) && !StringUtils.isEmpty(id)) {
                    intent = new Intent(app, GameGroupActivity.class);
                    intent.putExtra("gameid", id);
                } else if (url.startsWith(postPrefix) && !StringUtils.isEmpty(id)) {
                    int uid = NumberParser.parseInt(id);
                    if (uid <= 0) {
                        return true;
                    }
                    intent = new Intent(app, TimeLineListActivity.class);
                    intent.putExtra("userid", uid);
                } else if (url.startsWith(teamPrefix) && !StringUtils.isEmpty(id)) {
                    int tid = NumberParser.parseInt(id);
                    if (tid <= 0) {
                        return true;
                    }
                    intent = new Intent(app, TeamDetailActivity.class);
                    intent.putExtra("teamid", tid);
                } else if (url.startsWith(applyPrefix) && !StringUtils.isEmpty(id)) {
                    intent = new Intent(app, ApplyGameActivity.class);
                    intent.putExtra("gameid", id);
                } else if (url.startsWith("http")) {
                    intent = new Intent(app, GolfbWebViewActivity.class);
                    intent.putExtra("url", url);
                } else {
                    // Other schemes go to any browsable activity that handles them. Clearing
                    // component and selector keeps the intent implicit, and a missing handler is
                    // caught.
                    try {
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                        viewIntent.setData(Uri.parse(url));
                        viewIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                        viewIntent.setComponent(null);
                        viewIntent.setSelector(null);
                        startActivity(viewIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (null != intent) {
                    startActivity(intent);
                }
                return true;
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The header is inflated apart from the list and attached in onViewCreated, once the list
        // exists.
        View root = inflater.inflate(R.layout.home_game_list_layout, (ViewGroup) null);
        gameList = (RecyclerView) root.findViewById(R.id.game_list_sticky_recyclerview);

        headerLayout = (LinearLayout) inflater.inflate(R.layout.home_game_list_header_layout, null);
        searchLayout = headerLayout.findViewById(R.id.home_game_list_header_search_layout_id);
        adLayout = (FrameLayout) headerLayout.findViewById(R.id.home_game_list_header_ad_layout);
        adWebView = (WebView) headerLayout.findViewById(R.id.home_game_list_header_ad_webview);
        if ("schedule".equals(type) || headerData != null) {
            headerLayout.setVisibility(View.GONE);
        } else {
            headerLayout.setVisibility(View.VISIBLE);
            searchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String ev = "";
                    if ("direct_seeding".equals(type)) {
                        ev = "比赛_直播_搜索";
                    } else if ("apply".equals(type)) {
                        ev = "比赛_报名_搜索";
                    } else if ("yueqiu".equals(type)) {
                        ev = "比赛_约球_搜索";
                    }

                    if (!StringUtils.isEmpty(ev)) {
                        Analytics.trackEvent(app, ev);
                    }
                    Intent intent = new Intent(app, GameSearchFilterActivity.class);
                    intent.putExtra("type", type);
                    startActivity(intent);
                }
            });
        }
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (headerLayout.getVisibility() == View.VISIBLE) {
            // Inflated without a parent, the header has no layout params, so it gets full width
            // before being added.
            headerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            HeaderFooterHelper.setHeaderView(gameList, headerLayout);
        }
    }
}
