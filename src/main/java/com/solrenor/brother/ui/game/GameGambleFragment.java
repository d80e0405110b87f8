/*
 * Shows the wager game for one match and group. Once its view exists it fetches that game's result
 * and switches between an empty prompt, an "unfinished settings" banner and a WebView of the
 * result page. Three click targets (the empty text, the top row and the banner's right label)
 * share one path: a permission check, then opening the game-creation screen with the match's
 * players. The fetched result is kept in a field and reused by that path. The host must set the
 * match and group ids before the view is created.
 */
package com.solrenor.brother.ui.game;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.solrenor.brother.R;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.emoji.PurchaseGate;
import com.solrenor.brother.match.GambleGameResult;
import com.solrenor.brother.model.Friend;
import com.solrenor.brother.request.GetGambleResultRequest;
import com.solrenor.brother.ui.BaseFragment;
import com.solrenor.brother.ui.WebViewActivity;
import com.solrenor.brother.ui.gamble.GambleGameAddActivity;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.ListItem2Layout;

import java.util.ArrayList;

/**
 * 赌注结果Fragment
 */
public class GameGambleFragment extends BaseFragment {
    /**
     * The host sets gameId and groupId before the fragment is shown; they are sent as-is in every
     * result request and passed on to the creation screen.
     */
    public String gameId;
    public String groupId;
    /**
     * Holds the last result returned by the server; it stays null until the first call succeeds
     * and is replaced on each later call.
     */
    public GambleGameResult gambleInfo;

    /**
     * These views are looked up once in onCreateView and are then changed only by the result
     * callback and the web clients below.
     */
    private ListItem2Layout topGambleButton;
    private View topLine;
    private View contentLayout;
    private WebView detailWebView;
    private TextView detailIntroView;
    private LinearLayout emptyLayout;
    private TextView emptyTextView;

    @SuppressLint({"InflateParams", "SetJavaScriptEnabled"})
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent drops the root's layout params from the XML, which is why
        // the InflateParams lint warning is suppressed.
        View view = app.getLayoutInflater().inflate(R.layout.game_gamble_layout, null);

        topGambleButton = (ListItem2Layout) view.findViewById(R.id.game_gamble_top_gamble_btn);
        // The top row and progress line start hidden; the result callback decides whether to show
        // the row, and the first page-load progress shows the line.
        topGambleButton.setVisibility(View.GONE);

        topLine = view.findViewById(R.id.game_gamble_top_line);
        topLine.setVisibility(View.GONE);

        contentLayout = view.findViewById(R.id.game_gamble_content_layout);

        detailWebView = (WebView) view.findViewById(R.id.game_gamble_detail_webview);
        detailIntroView = (TextView) view.findViewById(R.id.game_gamble_detail_intro);

        emptyLayout = (LinearLayout) view.findViewById(R.id.game_gamble_empty_layout);
        emptyTextView = (TextView) view.findViewById(R.id.game_gamble_empty_text);


        topGambleButton.setArrowItem("游戏规则", null, " ", false);

        //设置webView属性，能够执行Javascript脚本
        WebSettings settings = detailWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //自适应屏幕
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // setMixedContentMode exists only from API 21 on; compatibility mode lets an https result
        // page load some http content such as images.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        detailWebView.setHorizontalScrollBarEnabled(false);//水平不显示
        detailWebView.setHorizontalScrollbarOverlay(false);
        detailWebView.setWebChromeClient(new WebChromeClient());
        detailWebView.setWebViewClient(new GambleWebViewClient());

        // Tapping the empty prompt, the top row or the banner's label all lead to the same
        // permission check.
        emptyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCreateGamble();
            }
        });
        topGambleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCreateGamble();
            }
        });

        detailIntroView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(app, WebViewActivity.class);
                i.putExtra("from", "gamble_help");
                i.putExtra("title", "江湖游戏规则说明");
                // The help page address comes from the network manager's web base plus this
                // relative path.
                i.putExtra("url", networkManager.getWebApiUrl("webpage/gamble_explain/"));
                startActivity(i);
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The result is fetched here rather than in onCreateView so that every view field is
        // assigned before the callback can touch it.
        loadGambleInfo();
    }

    private void requestCreateGamble() {
        // 需要先判断 有没有权限请求
        PurchaseGate.checkJurisdiction(app, "basic_package_jurisdiction", new PurchaseGate.JurisdictionCallback() {
            @Override
            public void onResult(boolean hasJurisdiction) {
                // When the check fails nothing happens here; any feedback to the user must come
                // from the gate itself.
                if (hasJurisdiction) {
                    openGambleAddActivity();
                }
            }
        });
    }

    private void openGambleAddActivity() {
        // If no result with a game id has arrived yet, this refetches instead, so the user has to
        // tap again once the data is loaded.
        if (gambleInfo != null && gambleInfo.gameid != null) {
            // Only format 0 may get a wager game; any other value stops here with a toast.
            if (gambleInfo.gameinfo != null && gambleInfo.gameinfo.gameformat != 0) {
                ToastUtil.showMessage(app, "此赛制不能创建游戏");
                return;
            }
            Intent i = new Intent(app, GambleGameAddActivity.class);
            i.putExtra("gameid", gameId);
            i.putExtra("groupid", groupId);
            i.putExtra("halfplace", gambleInfo.gameinfo == null ? null : gambleInfo.gameinfo.court_info);
            ArrayList<Friend> players = new ArrayList<Friend>();
            // This loop changes the Friend objects inside gambleInfo.players, because each one is
            // added to the list by reference rather than copied.
            for (int l = 0; l < gambleInfo.players.size(); l++) {
                Friend player = gambleInfo.players.get(l);
                if (gambleInfo.players.get(l).id > 0) {
                    player.id = player.userid = gambleInfo.players.get(l).id;
                }
                // The userid check runs second, so it wins: a player with id 5 and userid 9 ends
                // up with both set to 9, while one with id 5 and userid 0 ends up with both set to
                // 5.
                if (gambleInfo.players.get(l).userid > 0) {
                    player.id = player.userid = gambleInfo.players.get(l).userid;
                }
                players.add(player);
            }
            i.putExtra("group_players", players);
            // 参赛队员中 是否包括本人
            boolean isfromadd = false;
            for (int m = 0; m < players.size(); m++) {
                // This matches each player's syncIds() result against the logged-in user's id, and
                // the flag tells the creation screen whether the current user is in the match.
                if (players.get(m).syncIds() == UserPrefs.getUid(app)) {
                    isfromadd = true;
                    break;
                }
            }
            i.putExtra("isfromadd", isfromadd);
            startActivity(i);
        } else {
            loadGambleInfo();
        }
    }

    public void loadGambleInfo() {
        GetGambleResultRequest getGambleResultRequest = new GetGambleResultRequest();
        getGambleResultRequest.gameid = gameId;
        getGambleResultRequest.groupid = groupId;
        getGambleResultRequest.setSaveTime(1000);
        // Both callbacks first return if the fragment has no activity, because the views and
        // resources they use would no longer be attached.
        networkManager.requestAsync(getGambleResultRequest, GambleGameResult.class, new ApiCallback() {
            @Override
            public void onSuccess(int code, Object o) {
                if (getActivity() == null)
                    return;
                gambleInfo = (GambleGameResult) o;
                // Only a positive error_code drives the display; otherwise the server's
                // error_descr is shown as a toast and the views stay as they were.
                if (gambleInfo.error_code > 0) {
                    // A "failed" check status still shows the result page, but the top row becomes
                    // a red "click to set" banner that leads back to the creation flow.
                    if ("failed".equals(gambleInfo.gamblecheckstatus)) {
                        contentLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                        topGambleButton.setVisibility(View.VISIBLE);
                        topGambleButton.getTitleView().setText("您还有游戏参数未设置完成");
                        topGambleButton.getRightContentView().setBackgroundResource(R.drawable.redbuttonbackground);
                        topGambleButton.getRightContentView().setPadding(DensityUtil.dip2px(app, 5), DensityUtil.dip2px(app, 5), DensityUtil.dip2px(app, 5), DensityUtil.dip2px(app, 5));
                        topGambleButton.getRightContentView().setTextColor(app.getResources().getColor(R.color.white));
                        topGambleButton.getRightContentView().setText("点击设置");
                        topGambleButton.getRightContentView().setClickable(true);
                        topGambleButton.getRightContentView().setGravity(Gravity.CENTER);
                        topGambleButton.getRightContentView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestCreateGamble();
                            }
                        });
                        detailWebView.loadUrl(gambleInfo.resulturl);
                    } else if (!"pass".equals(gambleInfo.gamblecheckstatus)) {
                        contentLayout.setVisibility(View.GONE);
                        topGambleButton.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        boolean isInclude = false;
                        for (int j = 0; j < gambleInfo.players.size(); j++) {
                            if (gambleInfo.players.get(j).syncIds() == UserPrefs.getUid(app)) {
                                isInclude = true;
                                break;
                            }
                        }
                        if (!isInclude) {
                            emptyTextView.setBackgroundResource(R.drawable.trans_drawable);
                            emptyTextView.setTextColor(getResources().getColor(R.color.color_666666));
                            emptyTextView.setText("这场比赛暂无游戏");
                            emptyTextView.setClickable(false);
                        }
                    } else {
                        // The "pass" status shows the rules row without its right label, together
                        // with the result page.
                        contentLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                        topGambleButton.setVisibility(View.VISIBLE);
                        topGambleButton.getTitleView().setText("游戏规则");
                        topGambleButton.getRightContentView().setText("");
                        topGambleButton.getRightContentView().setBackgroundResource(R.drawable.trans_drawable);
                        detailWebView.loadUrl(gambleInfo.resulturl);
                    }
                    // Raising the rules intro keeps it drawn above the WebView in their shared
                    // parent, so it stays visible and can be tapped.
                    detailIntroView.bringToFront();
                } else {
                    ToastUtil.showMessage(app, gambleInfo.error_descr);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (getActivity() == null)
                    return;
                ToastUtil.showResource(app, R.string.request_net_err);
            }
        });
    }

    private void onLoadFailed() {
    }

    class WebChromeClient extends android.webkit.WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (topLine.getVisibility() != View.VISIBLE)
                topLine.setVisibility(View.VISIBLE);
            // The bar's width tracks the load progress as a share of the screen width, so 40%
            // progress on a 1080 px screen gives 432 px. Nothing in this fragment hides the bar
            // again after it first appears.
            topLine.getLayoutParams().width = (int) (newProgress / 100f * app.screenWidth);
            topLine.requestLayout();
        }
    }

    class GambleWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            onLoadFailed();
        }

        /**
         * Returning true stops this WebView from navigating, so every link on the result page
         * opens in a new WebViewActivity instead. When the fragment is detached it returns false,
         * and the link loads in place.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // activity 可能为空
            if (getActivity() == null)
                return false;
            Intent i = new Intent(app, WebViewActivity.class);
            i.putExtra("url", url);
            startActivity(i);
            return true;
        }
    }
}
