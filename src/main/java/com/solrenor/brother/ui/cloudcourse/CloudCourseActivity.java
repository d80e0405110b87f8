package com.solrenor.brother.ui.cloudcourse;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.match.CloudCourseUrlResponse;
import com.solrenor.brother.request.CloudCourseUrlRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.util2.ToastUtil;

/**
 * 云端球场: the page of one course ("courseid"). A given "url" is shown directly, otherwise the
 * page address is asked from the server.
 */
public class CloudCourseActivity extends BaseTitleActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        setTitleText(StringUtils.isEmpty(title) ? "云端球场" : title);

        String url = getIntent().getStringExtra("url");
        if (!StringUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else {
            loadCourseUrl(getIntent().getStringExtra("courseid"));
        }
    }

    private void loadCourseUrl(String courseId) {
        CloudCourseUrlRequest request = new CloudCourseUrlRequest();
        request.courseid = courseId;
        apiClient.requestAsync(request, CloudCourseUrlResponse.class, new ApiCallback() {
            @Override
            public void onStart() {
                ProgressHelper.showDialog(CloudCourseActivity.this);
            }

            @Override
            public void onComplete() {
                ProgressHelper.dismissDialog();
            }

            @Override
            public void onSuccess(int statusCode, Object data) {
                CloudCourseUrlResponse response = (CloudCourseUrlResponse) data;
                if (response.error_code > 0 && !StringUtils.isEmpty(response.url)) {
                    webView.loadUrl(response.url);
                } else {
                    ToastUtil.showMessage(CloudCourseActivity.this, response.error_descr);
                }
            }

            @Override
            public void onFailure(int statusCode, String responseText) {
                ToastUtil.showResource(CloudCourseActivity.this, R.string.request_net_err);
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected View createContentView() {
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        return webView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }
}
