/*
 * Shows the URL from the "url" intent extra in a ZWebView, with a progress bar and a title taken
 * from the "title" extra or else from the page. Links load inside the same view, and currentUrl
 * records the last one so sharing and the version-name injection use the page actually shown. The
 * "from" extra picks the right-side title bar action. For some sources it opens a share menu that
 * runs page script calling back into ShareBridge; for "netbar" it saves scores and closes the
 * flow.
 */
package com.solrenor.brother.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.solrenor.brother.ActivityStack;
import com.solrenor.brother.Analytics;
import com.solrenor.brother.R;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.image.ImageLoader2;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.request.SaveNetHoleRequest;
import com.solrenor.brother.util2.DeviceInfo;
import com.solrenor.brother.util2.ListPopupWindow;
import com.solrenor.brother.util2.Logger;
import com.solrenor.brother.util2.ShareDialog;
import com.solrenor.brother.util2.TaskRunner;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.ui.game.CreateNetBarActivity;
import com.solrenor.brother.widget.webview.ZWebView;

import java.util.ArrayList;

public class WebViewActivity extends BaseTitleActivity {
    String fromSource;
    ZWebView webView;
    ProgressBar progressBar;
    /**
     * The URL from the intent. The netbar save reads its gameid and netholes query parameters from
     * this starting URL, not from currentUrl.
     */
    String url;
    /**
     * Starts equal to url and is updated on every intercepted link. Sharing and the "aboutus"
     * check read it.
     */
    String currentUrl;

    String title;

    ShareDialog shareHelper;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // fromSource and webView are assigned in createContentView, so they must be set by the
        // time super.onCreate returns; the code below depends on that order.
        super.onCreate(savedInstanceState);
        if ("jinghuday".equals(fromSource)
                || "video_card".equals(fromSource)) {
            setRightImageResource(R.drawable.common_nav_more);
        } else if ("netbar".equals(fromSource)) {
            setRightText("确认成绩");
        }
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
    }

    @SuppressWarnings("deprecation")
    @SuppressLint({"InflateParams", "SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected View createContentView() {
        View view = getLayoutInflater().inflate(R.layout.base_webview_layout,
                null);
        Intent intent = getIntent();
        fromSource = intent.getStringExtra("from");
        url = intent.getStringExtra("url");
        currentUrl = url;
        Logger.info("webview url = " + url);
        shareHelper = new ShareDialog(this);
        title = intent.getStringExtra("title");
        setTitleText(title);
        progressBar = (ProgressBar) view.findViewById(R.id.base_webview_progress);
        webView = (ZWebView) view.findViewById(R.id.base_webview_id);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new PageClient());
        // Exposes ShareBridge to page script as window.shareObj. The script injected by the share
        // menu calls shareObj.onShare.
        webView.addJavascriptInterface(new ShareBridge(), "shareObj");
        return view;
    }

    @Override
    protected void onRightButtonClick() {
        super.onRightButtonClick();
        if ("netbar".equals(fromSource)) {
            SaveNetHoleRequest request = new SaveNetHoleRequest();
            request.gameid = Uri.parse(url).getQueryParameter("gameid");
            request.netholes = Uri.parse(url).getQueryParameter("netholes");

            apiClient.request(request, new ApiCallback() {
                @Override
                public void onSuccess(int rCode, Object data) {
                    BaseResponse rp = (BaseResponse) data;
                    // A positive error_code is taken as success here. ActivityStack finishes any
                    // open CreateNetBarActivity, a toast is shown and this page closes; otherwise
                    // the server's error_descr is shown.
                    if (rp.error_code > 0) {
                        ActivityStack.getInstance().finishActivities(
                                CreateNetBarActivity.class);
                        ToastUtil.showMessage(
                                getApplicationContext(), "保存成功");
                        finish();
                    } else {
                        ToastUtil.showMessage(
                                getApplicationContext(), rp.error_descr);
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                    // The progress dialog covers the request from onStart until onComplete
                    // dismisses it.
                    ProgressHelper.showDialog(WebViewActivity.this);
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                    ProgressHelper.dismissDialog();
                }

                @Override
                public void onFailure(int error_code, String msg) {
                    ToastUtil.showResource(
                            getApplicationContext(), R.string.request_net_err);
                }
            });
        }
    }

    @Override
    protected void onRightImageClick() {
        super.onRightImageClick();
        // Only the "jinghuday" source logs an analytics event; the menu below is shown for every
        // source.
        if ("jinghuday".equals(fromSource)) {
            Analytics.trackEvent(this, "我的_江湖足迹_分享");
        }

        ArrayList<ListPopupWindow.Item> items = new ArrayList<ListPopupWindow.Item>();
        items.add(new ListPopupWindow.Item(1, "分享"));
        items.add(new ListPopupWindow.Item(2, "取消"));
        ListPopupWindow popup = new ListPopupWindow(this, items,
                Gravity.BOTTOM);
        popup.setOnItemSelectedListener(new ListPopupWindow.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View v, int pos, int itemId) {
                // Item 2 only closes the popup. Item 1 runs script that reads the innerHTML of the
                // page's wxtitle and wxdesc elements and passes them to shareObj.onShare, which
                // reaches ShareBridge.
                if (itemId == 1) {
                    webView.loadUrl("javascript:window.shareObj.onShare(document.getElementById('wxtitle').innerHTML, document.getElementById('wxdesc').innerHTML);");
                }
            }
        });
        popup.show();
    }

    class WebChromeClient extends android.webkit.WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden. Any lower value shows it again if hidden, so a later
            // navigation brings the bar back.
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
            // The page title is used only when the intent gave no title, so an explicit "title"
            // extra always wins.
            if (!StringUtils.isEmpty(title) && StringUtils.isEmpty(WebViewActivity.this.title)) {
                setTitleText(title);
            }
        }
    }

    class PageClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            // 处理app_version_name的问题
            if (currentUrl != null
                    && currentUrl.contains("aboutus")) {
                WebViewActivity.this.webView.post(new Runnable() {
                    @Override
                    public void run() {
                        updateVersionName();
                    }
                });
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            onLoadError();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded in this same view and recorded as currentUrl. Returning true
            // stops the WebView from handling the link itself.
            webView.loadUrl(url);
            currentUrl = url;
            return true;
        }

        private void updateVersionName() {
            // For example, a version name of 1.2 produces "V1.2 版本". That text is written into the
            // page element with id app_version_name.
            String versionName = "V" + DeviceInfo.getVersionName(WebViewActivity.this) + " 版本";
            String source = "javascript:(function(){document.getElementById('app_version_name').innerHTML = '"
                    + versionName + "';})()";
            webView.loadUrl(source);
        }
    }

    private void onLoadError() {

    }

    /**
     * Methods reached from page script through the "shareObj" interface.
     */
    public class ShareBridge {
        @JavascriptInterface
        public void onShare(final String title, final String content) {
            // Calls through a JavascriptInterface arrive on a thread other than the main one. The
            // share dialog is therefore shown from a Runnable on the main thread, while the log
            // line runs right away.
            TaskRunner.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    doShare(title, content);
                }
            });

            Logger.info("title = " + title + " content = " + content);
        }

        private void doShare(String title, String content) {
            // Shares the current page link with the page-supplied title and text, plus the user's
            // cover image URL and its local cache file path.
            shareHelper.showSimple(title, content, currentUrl, UserPrefs.getCover(getApplicationContext()),
                    ImageLoader2.getCacheFilePath(WebViewActivity.this, UserPrefs.getCover(getApplicationContext())));
        }
    }
}
