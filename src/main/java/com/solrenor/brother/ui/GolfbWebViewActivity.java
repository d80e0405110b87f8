package com.solrenor.brother.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.image.ImageLoader2;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.request.ApplyPayHandleRequest;
import com.solrenor.brother.request.CardRechargeRequest;
import com.solrenor.brother.request.JianghuShareInfoRequest;
import com.solrenor.brother.request.RechargeActivityShareRequest;
import com.solrenor.brother.request.UnionCourseCardShareRequest;
import com.solrenor.brother.match.ShareImageResult;
import com.solrenor.brother.util2.ListPopupWindow;
import com.solrenor.brother.util2.Logger;
import com.solrenor.brother.util2.NumberParser;
import com.solrenor.brother.util2.PhotoPicker;
import com.solrenor.brother.util2.ShareDialog;
import com.solrenor.brother.util2.TaskRunner;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.pay.GolfBPayKeyboardAcitity;
import com.solrenor.brother.pay.PayDialogs;
import com.solrenor.brother.ui.bookcourse.BrotherBookCourseDetailActivity;
import com.solrenor.brother.ui.friends.FriendDetailActivity;
import com.solrenor.brother.ui.game.ApplyGameActivity;
import com.solrenor.brother.ui.game.GameGroupActivity;
import com.solrenor.brother.ui.jianghu.JianghuWebShareActivity;
import com.solrenor.brother.ui.team.TeamDetailActivity;
import com.solrenor.brother.ui.timeline.TimeLineListActivity;
import com.solrenor.brother.widget.ConfirmDialog;
import com.solrenor.brother.widget.webview.ZWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Activity that owns one WebView for its whole life; all inner classes reach back into its fields
 * (webView, progressBar, url, apiClient) rather than holding their own state.
 */
public class GolfbWebViewActivity extends BaseTitleActivity {
    
    ZWebView webView;
    /**
     * Starts as the intent's url and is overwritten by each in-place http navigation, so sharing
     * always uses the page currently shown rather than the first one.
     */
    String url;
    String title;

    /**
     * Pending single-file upload callback from the older openFileChooser path; it is set before
     * the picker opens and cleared once onActivityResult delivers a value.
     */
    public ValueCallback<Uri> uploadMessage;
    /**
     * Pending multi-file callback from onShowFileChooser; the WebView waits on it until
     * onActivityResult calls onReceiveValue, with a file or with null.
     */
    public ValueCallback<Uri[]> uploadMessageArray;
    /**
     * Created lazily on the first file request; while it stays null, onActivityResult skips file
     * handling entirely.
     */
    PhotoPicker imageChooser;
    ProgressBar progressBar;
    ShareDialog shareHelper;

    /**
     * Kept as a field so onRightImageClick can read the isyouzanshare flag that the page last
     * reported through initShare.
     */
    JsBridge jsBridge;
    /**
     * Taken from the intent; the value "golf_mall" makes shareContent fill in a default title and
     * description when the page gives none.
     */
    String action;
    /**
     * Read once from the wx_pay_referer_url query parameter of the starting url, and sent only on
     * navigations whose host is wx.tenpay.com.
     */
    String wxPayRefererUrl; //微信支付需要加入的referer值


    /**
     * Only logs the failure; the view argument is not used and the page is left as the WebView
     * rendered it.
     */
    private void logWebError(WebView view, int errorCode, String description, String failingUrl) {
        Logger.error("errorCode = " + errorCode + " description = " + description + " failingUrl = " + failingUrl);
    }

    /**
     * Opens the picker, which reuses a single PhotoPicker; its result comes back through
     * onActivityResult, which feeds whichever upload callback is pending.
     */
    private void showFileChooser() {
        if (imageChooser == null) {
            imageChooser = new PhotoPicker(this);
        }
        imageChooser.pickImage();
    }

    /**
     * Drives the progress bar and title from page events and routes every kind of file-input
     * request to the same picker.
     */
    class MyWebChromeClient extends WebChromeClient{
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            // Progress of 99 or more counts as done, so the bar hides even if 100 never arrives;
            // any lower value makes it visible again and updates it.
            if(newProgress >=99){
                progressBar.setVisibility(View.GONE);
            }else {
                if (progressBar.getVisibility() == View.GONE){
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
            Logger.info("newProgress = " + newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The page's own title replaces the one passed in the intent whenever the page reports
            // one.
            setTitleText(title);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            uploadMessageArray = filePathCallback;
            showFileChooser();
            // Returning true tells the WebView the app will answer through filePathCallback, so
            // onActivityResult must always call it, with null on cancel, before another chooser
            // can work.
            return true;
        }

        // 旧版 WebView 通过以下隐藏方法选择文件
        public void openFileChooser( ValueCallback<Uri> valueCallback) {
            // All three overloads do the same thing and differ only in which arguments the calling
            // WebView passes; acceptType and capture are ignored, so the picker always offers
            // images.
            uploadMessage = valueCallback;
            showFileChooser();
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType ) {
            uploadMessage = valueCallback;
            showFileChooser();
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            uploadMessage = valueCallback;
            showFileChooser();
        }
    }

    /**
     * Downloads are not saved by the app; the URL is handed to whatever external app handles
     * ACTION_VIEW.
     */
    class DownloadListenerImpl implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                // If no app can open the URL, startActivity throws and the exception is only
                // printed, so the download silently does nothing.
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decides every navigation. The scheme fields are plain prefixes tested with startsWith in a
     * fixed order inside shouldOverrideUrlLoading, and the first match wins.
     */
    class ShareWebViewClient extends WebViewClient {

        /**
         * For the user, game, post, team, apply and hero meeting share and pay schemes, the link
         * must also carry a non-empty id query parameter; otherwise it falls through to the final
         * ACTION_VIEW branch.
         */
        public String userScheme = "golfb://user/";
        public String gameScheme = "golfb://game/";
        public String postScheme = "golfb://post/";
        public String teamScheme = "golfb://team/";
        public String applyScheme = "golfb://apply/";
        public String heroMeetingShareScheme = "golfb://jianghu/hero_meeting_apply_share";
        public String heroMeetingPayScheme = "golfb://jianghu/hero_meeting_apply_pay";//报名支付
        public String cardRechargeScheme = "golfb://jianghu/card_recharge";//充值
        public String unionCourseCardShareScheme = "golfb://jianghu/union_course_card_share";//联盟球场卡分享
        public String bookCourseDetailScheme = "golfb://bookcourse/detail";
        public String rechargeActivityShareScheme = "golfb://jianghu/recharge_activity_img_share";//活动分享

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the bar on every finished page, even if the chrome client never reported
            // progress of 99 or more.
            progressBar.setVisibility(View.GONE);
            Logger.info("onPageFinished url = " + url);
            // The script looks for wxtitle and wxdesc elements first (flag 0), then for
            // window._global.share (flag 1). If neither exists it still calls initShare with flag
            // 0 and empty strings, so the flag is overwritten after every page.
            webView.loadUrl("javascript:" +
                    "var shareTitle='';var shareDescr='';var isyouzanshare=0;" +
                    "if(document.getElementById('wxtitle') && document.getElementById('wxdesc')){" +
                    "shareTitle = document.getElementById('wxtitle').innerHTML;" +
                    "shareDescr = document.getElementById('wxdesc').innerHTML;" +
                    "isyouzanshare = 0;" +
                    "}else if(window.hasOwnProperty('_global') && window._global.hasOwnProperty('share')){" +
                    "shareTitle = window._global.share.title;" +
                    "shareDescr = window._global.share.desc;" +
                    "isyouzanshare = 1;" +
                    "}window.callbackObj.initShare(isyouzanshare, shareTitle, shareDescr);");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Shows the bar at the start of every page load, including loads started by loadUrl
            // inside shouldOverrideUrlLoading.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            logWebError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (StringUtils.isEmpty(url)) {
                // Returning false lets the WebView handle an empty url with its default behavior
                // instead of routing it.
                return false;
            }
            Logger.info(GolfbWebViewActivity.class.getName() + " shouldOverrideUrlLoading  url = " + url);
            Uri uri = Uri.parse(url);
            // The id is read once for every url. getQueryParameter throws
            // UnsupportedOperationException on non-hierarchical URIs such as mailto:, so the catch
            // leaves id as "" and the id-based branches are skipped.
            String id = "";
            try {
                id = uri.getQueryParameter("id");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The "http" prefix also matches https. These loads are done by hand through loadUrl,
            // so the method still returns true for them.
            if (!StringUtils.isEmpty(url) && url.startsWith("http")) {
                String isblank = "";
                try {
                    isblank = uri.getQueryParameter("isblank");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                boolean isShowInNewWeb = NumberParser.parseInt(isblank) == 1;
                if (!isShowInNewWeb) {
                    // The Referer header is added only when the host is exactly wx.tenpay.com and
                    // a referer was found in the starting url; every other host loads with no
                    // extra headers.
                    if ("wx.tenpay.com".equals(uri.getHost()) && !StringUtils.isEmpty(wxPayRefererUrl)) {
                        Map<String, String> extraHeaders = new HashMap<String, String>();
                        extraHeaders.put("Referer", wxPayRefererUrl);
                        webView.loadUrl(url, extraHeaders);
                    } else {
                        webView.loadUrl(url);
                    }
                    // The url is recorded only for in-place loads, so it is what shareContent
                    // shares and what the new-window branch leaves untouched.
                    GolfbWebViewActivity.this.url = url;
                } else {
                    Intent intent = new Intent(GolfbWebViewActivity.this, GolfbWebViewActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            } else if (url.startsWith(userScheme) && !StringUtils.isEmpty(id)) {
                int userid = NumberParser.parseInt(id);
                if (userid > 0) {
                    Intent intent = new Intent(GolfbWebViewActivity.this, FriendDetailActivity.class);
                    intent.putExtra("uid", userid);
                    startActivity(intent);
                }
            } else if (url.startsWith(gameScheme) && !StringUtils.isEmpty(id)) {
                Intent intent = new Intent(GolfbWebViewActivity.this, GameGroupActivity.class);
                // The game id is passed on as the raw string without parsing, unlike the user,
                // post and team branches.
                intent.putExtra("gameid", id);
                startActivity(intent);
            } else if (url.startsWith(postScheme) && !StringUtils.isEmpty(id)) {
                // The post link's id is used as a user id and opens that user's timeline.
                int userid = NumberParser.parseInt(id);
                if (userid > 0) {
                    Intent intent = new Intent(GolfbWebViewActivity.this, TimeLineListActivity.class);
                    intent.putExtra("userid", userid);
                    startActivity(intent);
                }
            } else if (url.startsWith(teamScheme) && !StringUtils.isEmpty(id)) {
                int team_id = NumberParser.parseInt(id);
                if (team_id > 0) {
                    Intent intent = new Intent(GolfbWebViewActivity.this, TeamDetailActivity.class);
                    intent.putExtra("teamid", team_id);
                    startActivity(intent);
                }
            } else if (url.startsWith(applyScheme) && !StringUtils.isEmpty(id)) {
                Intent intent = new Intent(GolfbWebViewActivity.this, ApplyGameActivity.class);
                intent.putExtra("gameid", id);
                startActivity(intent);
            } else if (url.startsWith(heroMeetingShareScheme) && !StringUtils.isEmpty(id)) {
                // The job's fields carry the server result and the downloaded image path from
                // doInBackground to onPostExecute. The id passed to execute arrives as params[0].
                TaskRunner.getInstance().execute(new TaskRunner.Job<String, Boolean>() {

                    ShareImageResult shareResult;
                    String imagePath;
                    String matchId;

                    @Override
                    public void onPreExecute() {
                        ProgressHelper.showDialog(GolfbWebViewActivity.this);
                    }

                    @Override
                    public Boolean doInBackground(String... params) {
                        // matchId is only forwarded to the share screen as GAME_MATCH_ID; the
                        // share info request itself is built without it.
                        matchId = params[0];
                        JianghuShareInfoRequest request = new JianghuShareInfoRequest();
                        shareResult = (ShareImageResult)apiClient.getDataWithType(request, ShareImageResult.class);
                        // Throughout this class, a positive error_code means success. The image is
                        // saved to a cache path derived from its own URL, so the same image URL
                        // always maps to the same file.
                        if (shareResult != null && shareResult.error_code > 0 && !StringUtils.isEmpty(shareResult.share_img)) {
                            File file = apiClient.downloadFile(shareResult.share_img, ImageLoader2.getCacheFilePath(GolfbWebViewActivity.this, shareResult.share_img));
                            if (file != null && file.exists()) {
                                imagePath = file.getPath();
                                return true;
                            }
                        }
                        return false;
                    }

                    @Override
                    public void onPostExecute(Boolean result) {
                        ProgressHelper.dismissDialog();
                        // Success is decided from the job's fields, not from the returned flag.
                        // The share screen needs both a valid response and a local file path;
                        // otherwise a "failed to get share image, retry" toast is shown.
                        if (shareResult != null && shareResult.error_code > 0 && !StringUtils.isEmpty(shareResult.share_img) && !StringUtils.isEmpty(imagePath)) {
                            Intent intent = new Intent(GolfbWebViewActivity.this, JianghuWebShareActivity.class);
                            intent.putExtra("GAME_MATCH_ID", matchId);
                            intent.putExtra("image_path", imagePath);
                            // Request code 1 marks share screens; onActivityResult reloads the
                            // page when one returns RESULT_OK.
                            startActivityForResult(intent, 1);
                            overridePendingTransition(R.anim.activity_bottomup_in_anim, 0);
                        } else {
                            ToastUtil.showMessage(GolfbWebViewActivity.this, "获取分享图片失败，请重试！");
                        }
                    }

                }, id);
            } else if (url.startsWith(heroMeetingPayScheme) && !StringUtils.isEmpty(id)) {
                int money = 0;
                try {
                    // The money parameter only feeds the dialog text; if it is missing or
                    // unparsable the dialog shows 0. The request itself carries just the id.
                    money = NumberParser.parseInt(uri.getQueryParameter("money"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The request is built before the dialog and captured by the pay button. It
                // travels to the keyboard screen as a serializable extra and is expected back,
                // with a password, under request code 2.
                ApplyPayHandleRequest request = new ApplyPayHandleRequest();
                request.id = id;
                ConfirmDialog dialog = new ConfirmDialog(GolfbWebViewActivity.this);
                dialog.setMessage("报名需要支付 " + money + " 钻石");
                dialog.setPositiveButton("支付", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent intent = new Intent(GolfbWebViewActivity.this, GolfBPayKeyboardAcitity.class);
                        intent.putExtra("request", request);
                        startActivityForResult(intent, 2);
                        overridePendingTransition(R.anim.activity_bottomup_in_anim, 0);
                    }
                });
                dialog.setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else if (url.startsWith(unionCourseCardShareScheme)) {
                TaskRunner.getInstance().execute(new TaskRunner.Job<String, Boolean>() {

                    ShareImageResult shareResult;
                    String imagePath;

                    @Override
                    public void onPreExecute() {
                        ProgressHelper.showDialog(GolfbWebViewActivity.this);
                    }

                    @Override
                    public Boolean doInBackground(String... params) {
                        UnionCourseCardShareRequest request = new UnionCourseCardShareRequest();
                        shareResult = (ShareImageResult)apiClient.getDataWithType(request, ShareImageResult.class);
                        if (shareResult != null && shareResult.error_code > 0 && !StringUtils.isEmpty(shareResult.share_img)) {
                            File file = apiClient.downloadFile(shareResult.share_img, ImageLoader2.getCacheFilePath(GolfbWebViewActivity.this, shareResult.share_img));
                            if (file != null && file.exists()) {
                                imagePath = file.getPath();
                                return true;
                            }
                        }
                        return false;
                    }

                    @Override
                    public void onPostExecute(Boolean result) {
                        ProgressHelper.dismissDialog();
                        if (shareResult != null && shareResult.error_code > 0 && !StringUtils.isEmpty(shareResult.share_img) && !StringUtils.isEmpty(imagePath)) {
                            Intent intent = new Intent(GolfbWebViewActivity.this, JianghuWebShareActivity.class);
                            intent.putExtra("image_path", imagePath);
                            startActivityForResult(intent, 1);
                            overridePendingTransition(R.anim.activity_bottomup_in_anim, 0);
                        } else {
                            ToastUtil.showMessage(GolfbWebViewActivity.this, "获取分享图片失败，请重试！");
                        }
                    }

                });
            } else if (url.startsWith(cardRechargeScheme)) {
                String priceid = "";
                try {
                    // priceid goes into the recharge request, which the keyboard screen returns
                    // under request code 3. As with registration, money is used only for the
                    // confirmation text.
                    priceid = uri.getQueryParameter("priceid");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                int money = 0;
                try {
                    money = NumberParser.parseInt(uri.getQueryParameter("money"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                CardRechargeRequest request = new CardRechargeRequest();
                request.priceid = priceid;
                ConfirmDialog dialog = new ConfirmDialog(GolfbWebViewActivity.this);
                dialog.setMessage("需要支付 " + money + " 钻石");
                dialog.setPositiveButton("支付", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent intent = new Intent(GolfbWebViewActivity.this, GolfBPayKeyboardAcitity.class);
                        intent.putExtra("request", request);
                        startActivityForResult(intent, 3);
                        overridePendingTransition(R.anim.activity_bottomup_in_anim, 0);
                    }
                });
                dialog.setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else if (url.startsWith(bookCourseDetailScheme)) {
                // Each parameter is read separately. A missing one leaves null, because
                // getQueryParameter returns null when absent, and that null is passed on as the
                // extra.
                String courseid = "";
                try {
                    courseid = Uri.parse(url).getQueryParameter("courseid");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String date = "";
                try {
                    date = Uri.parse(url).getQueryParameter("date_str");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String time = "";
                try {
                    time = Uri.parse(url).getQueryParameter("ttime");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent(GolfbWebViewActivity.this, BrotherBookCourseDetailActivity.class);
                intent.putExtra("courseid", courseid);
                intent.putExtra("date", date);
                intent.putExtra("ttime", time);
                startActivity(intent);
            } else if (url.startsWith(rechargeActivityShareScheme)) {
                // Same fetch, download and open flow as the union course card share, built with a
                // different request class.
                TaskRunner.getInstance().execute(new TaskRunner.Job<String, Boolean>() {
                    ShareImageResult shareResult;
                    String imagePath;

                    @Override
                    public void onPreExecute() {
                        ProgressHelper.showDialog(GolfbWebViewActivity.this);
                    }

                    @Override
                    public Boolean doInBackground(String... params) {
                        RechargeActivityShareRequest request = new RechargeActivityShareRequest();
                        shareResult = (ShareImageResult)apiClient.getDataWithType(request, ShareImageResult.class);
                        if (shareResult != null && shareResult.error_code > 0 && !StringUtils.isEmpty(shareResult.share_img)) {
                            File file = apiClient.downloadFile(shareResult.share_img, ImageLoader2.getCacheFilePath(GolfbWebViewActivity.this, shareResult.share_img));
                            if (file != null && file.exists()) {
                                imagePath = file.getPath();
                                return true;
                            }
                        }
                        return false;
                    }

                    @Override
                    public void onPostExecute(Boolean result) {
                        ProgressHelper.dismissDialog();
                        if (shareResult != null && shareResult.error_code > 0 && !StringUtils.isEmpty(shareResult.share_img) && !StringUtils.isEmpty(imagePath)) {
                            Intent intent = new Intent(GolfbWebViewActivity.this, JianghuWebShareActivity.class);
                            intent.putExtra("image_path", imagePath);
                            startActivityForResult(intent, 1);
                            overridePendingTransition(R.anim.activity_bottomup_in_anim, 0);
                        } else {
                            ToastUtil.showMessage(GolfbWebViewActivity.this, "获取分享图片失败，请重试！");
                        }
                    }
                });
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Every non-empty url is reported as handled, so the WebView never loads anything by
            // itself; in-place pages load only through the loadUrl calls above.
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (imageChooser != null) {
            // handleResult is called for every result once a picker exists, including payment
            // results; it is expected to return null for request codes it does not own.
            File file = imageChooser.handleResult(requestCode, resultCode, intent);
            if (file != null && file.exists()) {
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(Uri.fromFile(file));
                    uploadMessage = null;
                } else if (uploadMessageArray != null) {
                    uploadMessageArray.onReceiveValue(new Uri[] {Uri.fromFile(file)});
                    uploadMessageArray = null;
                }
            } else {
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                if (uploadMessageArray != null) {
                    uploadMessageArray.onReceiveValue(null);
                    uploadMessageArray = null;
                }
            }
        }

        // Request code 1 (share screen) reloads the page. Code 2 (hero meeting registration) and
        // code 3 (card recharge) send the request returned by the keyboard screen together with
        // the password it collected.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            webView.reload();
        } else if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            // The keyboard screen returns both the password and the same request object it
            // received; an empty password stops here with a toast before any network call.
            String pwd = intent.getStringExtra("password");
            ApplyPayHandleRequest request = (ApplyPayHandleRequest) intent.getSerializableExtra("request");
            if (StringUtils.isEmpty(pwd)) {
                ToastUtil.showMessage(this, "支付密码不能为空");
                return;
            }
            if (request == null) {
                ToastUtil.showMessage(this, "失败，请重试");
                return;
            }
            request.password = pwd;
            // onStart and onComplete show and hide the progress dialog around the call; a network
            // failure only shows the generic network-error string.
            apiClient.request(request, new ApiCallback() {
                @Override
                public void onFailure(int errorNo, String strMsg) {
                    ToastUtil.showResource(GolfbWebViewActivity.this, R.string.request_net_err);
                }

                @Override
                public void onComplete() {
                    ProgressHelper.dismissDialog();
                }

                @Override
                public void onStart() {
                    ProgressHelper.showDialog(GolfbWebViewActivity.this);
                }

                @Override
                public void onSuccess(int statusCode, Object responseBean) {
                    BaseResponse response = (BaseResponse)responseBean;
                    // A positive code means registration succeeded, so the page reloads to show
                    // the new state. -10 opens the diamond shortage dialog, and any other code
                    // shows the server's error_descr.
                    if (response.error_code > 0) {
                        ToastUtil.showMessage(GolfbWebViewActivity.this, "报名成功");
                        webView.reload();
                    } else if (response.error_code == -10) {
                        PayDialogs.diamondShortageDialog(GolfbWebViewActivity.this);
                    } else {
                        ToastUtil.showMessage(GolfbWebViewActivity.this, response.error_descr);
                    }
                }
            });
        } else if (resultCode == Activity.RESULT_OK && requestCode == 3) {
            String pwd = intent.getStringExtra("password");
            CardRechargeRequest request = (CardRechargeRequest) intent.getSerializableExtra("request");
            if (StringUtils.isEmpty(pwd)) {
                ToastUtil.showMessage(this, "支付密码不能为空");
                return;
            }
            // Same flow as registration, except that no null check is made on the returned request
            // before the password is set.
            request.password = pwd;
            apiClient.request(request, new ApiCallback() {
                @Override
                public void onFailure(int errorNo, String strMsg) {
                    ToastUtil.showResource(GolfbWebViewActivity.this, R.string.request_net_err);
                }

                @Override
                public void onComplete() {
                    ProgressHelper.dismissDialog();
                }

                @Override
                public void onStart() {
                    ProgressHelper.showDialog(GolfbWebViewActivity.this);
                }

                @Override
                public void onSuccess(int statusCode, Object responseBean) {
                    BaseResponse response = (BaseResponse)responseBean;
                    // Success shows a "recharge succeeded" toast and reloads; -10 and other codes
                    // are handled exactly as in the registration branch.
                    if (response.error_code > 0) {
                        ToastUtil.showMessage(GolfbWebViewActivity.this, "充值成功");
                        webView.reload();
                    } else if (response.error_code == -10) {
                        PayDialogs.diamondShortageDialog(GolfbWebViewActivity.this);
                    } else {
                        ToastUtil.showMessage(GolfbWebViewActivity.this, response.error_descr);
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and closes the screen only when there is no
        // history left.
        if (null != webView && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // The left button, labelled close, always finishes the screen, skipping any web history,
        // unlike the back key.
        if (v == leftButton) {
            finish();
        } else {
            super.onClick(v);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        action = getIntent().getStringExtra("action");
        shareHelper = new ShareDialog(this);
        setTitleText(title);
        setLeftText("关闭");
        try {
            // Uri.parse throws on a null url, so a missing url extra is caught here and leaves
            // wxPayRefererUrl null; the referer is never refreshed by later navigations.
            wxPayRefererUrl = Uri.parse(url).getQueryParameter("wx_pay_referer_url");
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.info("wxPayRefererUrl = " + wxPayRefererUrl);

        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed after the activity's own teardown; it is checked for null in
        // case content creation never ran.
        super.onDestroy();
        if (null != webView) {
            webView.destroy();
        }
    }

    @SuppressLint({"InflateParams", "SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected View createContentView() {
        View view = getLayoutInflater().inflate(R.layout.base_webview_layout, null);
        webView = (ZWebView)view.findViewById(R.id.base_webview_id);
        progressBar = (ProgressBar) view.findViewById(R.id.base_webview_progress);

        webView.setWebChromeClient(new MyWebChromeClient());
        webView.setWebViewClient(new ShareWebViewClient());
        webView.setDownloadListener(new DownloadListenerImpl());
        jsBridge = new JsBridge();
        // "callbackObj" must match the window.callbackObj name used by the scripts injected in
        // onPageFinished and onRightImageClick.
        webView.addJavascriptInterface(jsBridge, "callbackObj");
        return view;
    }

    @Override
    protected void onRightImageClick() {
        super.onRightImageClick();
        // Item ids rather than positions drive the choice: id 1 shares, and id 2 simply closes the
        // menu.
        ArrayList<ListPopupWindow.Item> itemList = new ArrayList<ListPopupWindow.Item>();
        itemList.add(new ListPopupWindow.Item(1, "分享"));
        itemList.add(new ListPopupWindow.Item(2, "取消"));
        ListPopupWindow menu = new ListPopupWindow(this, itemList, Gravity.BOTTOM);
        menu.setOnItemSelectedListener(new ListPopupWindow.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View v, int np, int id) {
                if (id == 1) {
                    // The flag from the last initShare picks where the script reads share data.
                    // Flag 1 reads window._global.share, including cover; otherwise it reads the
                    // wxtitle, wxdesc and picpath elements. The page then answers through onShare.
                    if (jsBridge.isyouzanshare == 1) {
                        webView.loadUrl("javascript:" + "window.callbackObj.onShare(window._global.share.title, window._global.share.desc, window._global.share.cover);");
                    } else {
                        webView.loadUrl("javascript:" + "window.callbackObj.onShare(document.getElementById('wxtitle').innerHTML, document.getElementById('wxdesc').innerHTML, document.getElementById('picpath').innerHTML);");
                    }
                }
            }
        });
        menu.show();
    }

    /**
     * Its methods are called by page script on the WebView's JavaScript thread rather than the UI
     * thread, so any view work is posted with runOnMainThread.
     */
    public class JsBridge {
        public int isyouzanshare = 0;

        @JavascriptInterface
        public void initShare(int isyouzanshare, String title, String content) {
            // The flag is stored on every call, but the share button appears only when the page
            // supplied a non-empty title.
            this.isyouzanshare = isyouzanshare;
            if (!StringUtils.isEmpty(title)) {
                TaskRunner.getInstance().runOnMainThread(() -> initRightButton());
            }
            Logger.info("initShare isyouzanshare = " + isyouzanshare + " title = " + title + " content = " + content);
        }

        @JavascriptInterface
        public void onShare(String title, String content, String picPath) {
            // Posts the share to the main thread because ShareDialog is UI; the values are the raw
            // strings the page script read.
            TaskRunner.getInstance().runOnMainThread(() -> shareContent(title, content, picPath));
            Logger.info("onShare title = " + title + " content = " + content + "picPath = " + picPath);
        }

        private void initRightButton() {
            setRightImageResource(R.drawable.common_nav_more);
        }

        private void shareContent(String title, String content, String picPath) {
            // Only the "golf_mall" action gets a default title and description, and only for the
            // fields the page left empty.
            if ("golf_mall".equals(action)) {
                if (StringUtils.isEmpty(title)) {
                    title = "球友汇";
                }
                if (StringUtils.isEmpty(content)) {
                    content = "球友汇商城】联盟俱乐部会员充值、球友钻石充值。更多优惠活动，请查看。";
                }
            }
            // Shares the current page url, not the starting one. picPath is also mapped to its
            // local cache path, the same mapping the share-image jobs use for downloads.
            shareHelper.showSimple(title, content, url, picPath, ImageLoader2.getCacheFilePath(GolfbWebViewActivity.this, picPath));
        }
    }
}
