/*
 * Shows a game's score rankings as tabs above a web view and lets the user share the ranking of
 * the selected tab. onCreate calls loadScores, which sends gameId (read from the intent in
 * createContentView) and fills rankList from the reply. buildTabs then makes one tab per entry,
 * and checking a tab loads that entry's url into the web view. The checked tab's index is shared
 * by configuration reloads and by sharing, which asks the server for share details of that entry's
 * type and shows them in a ShareDialog.
 */
package com.solrenor.brother.ui.game;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import com.solrenor.brother.Analytics;
import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.match.RankResponse;
import com.solrenor.brother.match.ShareDetailResponse;
import com.solrenor.brother.request.GetGameScoreRanksRequest;
import com.solrenor.brother.request.ShareScoreRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util2.ShareDialog;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.CheckableButton;
import com.solrenor.brother.widget.webview.ZWebView;

import java.util.ArrayList;

public class ScoreDetailActivity extends BaseTitleActivity {
	private String gameId;

	@SuppressLint("ResourceType")
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// rankList starts non-null, so in practice this waits for the title tab group from the
		// base class.
		if (rankList == null || titleRadioGroup == null) {
			return;
		}
		// The checked button id is used as an index into rankList, so this guard skips the reload
		// when no tab is checked (id -1) or the id is past the end.
		if (titleRadioGroup.getCheckedRadioButtonId() >= 0
				&& rankList.size() > titleRadioGroup.getCheckedRadioButtonId()) {
			// Reloads the page of the tab still checked after the configuration change.
			webView.loadUrl(rankList.get(titleRadioGroup.getCheckedRadioButtonId()).url);
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadScores();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			// Releases the web view's resources along with the activity.
			webView.destroy();
		}
	}

	@SuppressLint({"SetJavaScriptEnabled", "InflateParams"})
	@Override
	protected View createContentView() {
		// The "gameid" extra is what both the ranking and the share requests send; it is null if
		// the caller left it out.
		gameId = getIntent().getStringExtra("gameid");
		setRightImageResource(R.drawable.icon_share);
		View contentView = this.getLayoutInflater().inflate(R.layout.base_webview_layout, null);
		progressBar = (ProgressBar) contentView.findViewById(R.id.base_webview_progress);
		
		webView = (ZWebView) contentView.findViewById(R.id.base_webview_id);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new RankWebViewClient());
		return contentView;
	}
	
	private ArrayList<RankResponse.RankItem> rankList = new ArrayList<>();
	private void buildTabs()
	{
		// Each ranking entry's descr becomes the title of the tab at the same position.
		String[] tabNames = new String[rankList.size()];
		for (int i = 0; i < rankList.size(); i++) {
			tabNames[i] = rankList.get(i).descr;
		}
		setTabTitles(tabNames);
		// Tab button ids match their index in rankList.
		titleRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				webView.loadUrl(rankList.get(checkedId).url);
			}
		});
		// Checks the first tab, whose button id is 0.
		CheckableButton curbtn = (CheckableButton) titleRadioGroup.findViewById(0);
		curbtn.setChecked(true);
	}
	
	private void loadScores()
	{
		GetGameScoreRanksRequest req = new GetGameScoreRanksRequest();
		req.gameid = gameId;
		// A progress dialog is shown on start and dismissed on completion, whatever the outcome.
		apiClient.requestAsync(req, RankResponse.class, new ApiCallback() {

			@Override
			public void onFailure(int statusCode, String error_msg) {
				ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
			}
			
			@Override
			public void onComplete() {
				super.onComplete();
				ProgressHelper.dismissDialog();
			}
			
			@Override
			public void onStart() {
				super.onStart();
				ProgressHelper.showDialog(ScoreDetailActivity.this);
			}
			
			@Override
			public void onSuccess(int statusCode, Object result) {
				RankResponse resp = (RankResponse) result;
				// A positive error_code is treated as success here; any other value shows the
				// server's error_descr.
				if (resp.error_code > 0) {
					// An empty ranking list shows a toast and leaves any existing tabs as they
					// were.
					if (resp.data_ranks.size() == 0) {
						ToastUtil.showMessage(getApplicationContext(), "没有获取到数据");
						return;
					}
					
					// Clearing first keeps the list from holding entries twice if the ranks are
					// loaded again.
					rankList.clear();
					rankList.addAll(resp.data_ranks);
					buildTabs();
				}else {
					ToastUtil.showMessage(getApplicationContext(), resp.error_descr);
				}
			}
		});
	}
	private void reload() {
	
	}
	ProgressBar progressBar;
	ZWebView webView;
	class WebChromeClient extends android.webkit.WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At 100 the bar is hidden; any lower value shows it again if hidden and sets its
			// progress.
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
			} else {
				if (progressBar.getVisibility() == View.GONE)
					progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
	}
	
	class RankWebViewClient extends WebViewClient {

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			reload();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the link in this same web view and returning true keeps navigation inside
			// the activity.
			webView.loadUrl(url);
			return true;
		}

	}
	
	@Override
	protected void onRightImageClick() {
		super.onRightImageClick();
		if (titleRadioGroup == null) {
			return;
		}
		Analytics.trackEvent(this, "成绩_分享");
		// The checked button id doubles as the index into rankList.
		int checkedId = titleRadioGroup.getCheckedRadioButtonId();
		if (checkedId < 0 || checkedId >= rankList.size()) {
			return;
		}
		final ShareDialog shareDialog = new ShareDialog(this);
		
		ShareScoreRequest req = new ShareScoreRequest();
		req.gameid = gameId;
		// The share request uses the selected ranking's type, so each tab shares its own ranking.
		req.type = rankList.get(checkedId).type;
		apiClient.requestAsync(req, ShareDetailResponse.class, new ApiCallback() {

			@Override
			public void onFailure(int statusCode, String error_msg) {
				ToastUtil.showResource(ScoreDetailActivity.this, R.string.request_net_err);
			}
			
			@Override
			public void onComplete() {
				super.onComplete();
				ProgressHelper.dismissDialog();
			}
			
			@Override
			public void onStart() {
				super.onStart();
				ProgressHelper.showDialog(ScoreDetailActivity.this);
			}
			
			@Override
			public void onSuccess(int statusCode, Object result) {
				// Skips showing a dialog once the activity is finishing.
				if (isFinishing()) return;
				ShareDetailResponse resp = (ShareDetailResponse) result;
				if (resp.error_code > 0) {	
					// The dialog gets the reply's descr as its title, a body naming the course and
					// start time, the page url and the score picture url.
					shareDialog.showSimple(resp.descr, "球场："+resp.course_name+"\n时间："+resp.pre_starttime, resp.url, resp.scorepic_url, null);
				}else {
					ToastUtil.showMessage(ScoreDetailActivity.this, resp.error_descr);
				}
			}
		});
	}
}
