/*
 * Settings screen whose rows are all dispatched through one onClick switch on the view id. Cache
 * clearing runs on a TaskRunner background thread behind a progress dialog, then returns to the
 * main thread to dismiss it and show a toast. Sign-out stops push, clears the session, clears
 * local caches in the background and replaces the activity stack with the login screen. The other
 * rows share the app through WeChat or SMS, open the market page, send feedback through a dialog,
 * run a lazily created AppUpdater, or open other screens and a bundled about page, most after
 * logging an analytics event.
 */
package com.solrenor.brother.ui.me;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.solrenor.brother.ActivityStack;
import com.solrenor.brother.Analytics;
import com.solrenor.brother.R;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.common.cache.CacheStore;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.image.ImageLoader2;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.push.PushServiceLauncher;
import com.solrenor.brother.request.SubmitFeedbackRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.ui.WebViewActivity;
import com.solrenor.brother.ui.gamble.GambleRuleActivity;
import com.solrenor.brother.ui.user.LoginMainActivity;
import com.solrenor.brother.util2.AppUpdater;
import com.solrenor.brother.util2.ListPopupWindow;
import com.solrenor.brother.util2.TaskRunner;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.ConfirmDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;

public class NSetting extends BaseTitleActivity {
	private View signOutButton, secretButton;
	private View clearCacheButton;
	private View safeButton, myGambleRuleButton;
	private View markButton, shareAppButton;
	private View aboutButton;
	private View feedbackButton;
	private View updateVersionButton;

	/**
	 * Created on the first update check and reused afterwards, so isDownloading reflects a
	 * download started by an earlier check.
	 */
	private AppUpdater appUpdater;
	@Override
	@SuppressLint("InflateParams")
	public View createContentView() {
		View view = LayoutInflater.from(this).inflate(R.layout.setting, null, false);
		setTitleText(R.string.setting);
		setRightVisible(false);

		signOutButton = view.findViewById(R.id.sign_out);
		secretButton = view.findViewById(R.id.secret);
		clearCacheButton = view.findViewById(R.id.clear_cache);
		safeButton = view.findViewById(R.id.safe);
		myGambleRuleButton = view.findViewById(R.id.my_gamble_rule);
		markButton = view.findViewById(R.id.mark);
		shareAppButton = view.findViewById(R.id.share_app);
		aboutButton = view.findViewById(R.id.about);
		feedbackButton = view.findViewById(R.id.feedback);
		updateVersionButton = view.findViewById(R.id.update_version);

		signOutButton.setOnClickListener(this);
		secretButton.setOnClickListener(this);
		clearCacheButton.setOnClickListener(this);
		safeButton.setOnClickListener(this);
		myGambleRuleButton.setOnClickListener(this);
		markButton.setOnClickListener(this);
		shareAppButton.setOnClickListener(this);
		aboutButton.setOnClickListener(this);
		feedbackButton.setOnClickListener(this);
		updateVersionButton.setOnClickListener(this);
		
		return view;
	}
	
	
	/**
	 * The progress dialog stays open until onCacheCleared runs on the main thread.
	 */
	private void startClearCache() {
		ProgressHelper.showMessageDialog(this, "正在清理，请稍等...");
		TaskRunner.getInstance().submit(() -> clearCacheInBackground());
	}

	/**
	 * Runs on a TaskRunner thread at background priority; it waits 500 ms before clearing, and an
	 * interrupt only prints a stack trace before the clearing goes on. Both caches get the
	 * argument 0.
	 */
	private void clearCacheInBackground() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		CacheStore.clearCache(this.getApplicationContext(), 0);
		ImageLoader2.trimCache(this.getApplicationContext(), 0);
		TaskRunner.getInstance().runOnMainThread(()->onCacheCleared());
	}

	private void onCacheCleared() {
		ProgressHelper.dismissDialog();
		ToastUtil.showMessage(this.getApplicationContext(), "缓存清理完成");
	}

	/**
	 * Runs in the background during sign-out, after the session is cleared; any exception from the
	 * clearing is caught so it cannot escape onto the TaskRunner thread.
	 */
	private void clearLocalDataOnSignOut() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		try {
			ImageLoader.clearMemoryCache(getApplicationContext());
			CacheStore.clearCache(getApplicationContext(), 0);
		}catch (Exception e) {
		}
	}

	/**
	 * Bottom popup with three items; id 1 shares by WeChat, id 2 by SMS, and id 3 matches neither
	 * branch, so it only closes the menu.
	 */
	private void showShareMenu() {
		ArrayList<ListPopupWindow.Item> itemList = new ArrayList<>();
		itemList.add(new ListPopupWindow.Item(1, "推荐给微信好友"));
		itemList.add(new ListPopupWindow.Item(2, "推荐给通讯录好友"));
		itemList.add(new ListPopupWindow.Item(3, "取消"));
		ListPopupWindow popup = new ListPopupWindow(this, itemList, Gravity.BOTTOM);
		popup.setOnItemSelectedListener(new ListPopupWindow.OnItemSelectedListener() {
			@Override
			public void onItemSelected(View anchor, int position, int id) {
				// Built on each selection so it uses the current nickname from UserPrefs.
				String shareContent = "我们都在“高尔夫江湖”了，快去下载：http://www.app-download.example 我江湖绰号“"+UserPrefs.getNickname(NSetting.this) + "”，记得把我添加好友哦！";
				if(id == 1) {
					IWXAPI api = WXAPIFactory.createWXAPI(NSetting.this, "YOUR_WECHAT_APP_ID");
					WXTextObject textObject = new WXTextObject();
					textObject.text = shareContent;
					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = textObject;
					msg.description = getResources().getString(R.string.app_name);
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					// A timestamp-based transaction string lets each share request be told apart.
					req.transaction = "text" + String.valueOf(System.currentTimeMillis());
					req.message = msg;
					req.scene = SendMessageToWX.Req.WXSceneSession;
					api.sendReq(req);
				}else if(id == 2) {
					try {
						Intent sms = new Intent();
						sms.setAction(Intent.ACTION_SENDTO);
						// "smsto:" with no number opens the SMS app with the body filled in and
						// lets the user pick recipients; if no app handles it, the exception turns
						// into a toast.
						sms.setData(Uri.parse("smsto:"));
						sms.putExtra("sms_body", shareContent);
						startActivity(sms);
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.showMessage(NSetting.this.getApplicationContext(), "未找到短信发送器");
					}
				}
			}
		});
		popup.show();
	}

	/**
	 * A second check while a download is running only shows a toast. Otherwise the Runnable passed
	 * to checkUpdate shows the "already the latest version" toast.
	 */
	private void checkForUpdate(){
		if(appUpdater == null){
			appUpdater = new AppUpdater(this);
		}
		if(appUpdater.isDownloading()){
				ToastUtil.showMessage(getApplicationContext(), "正在下载，请稍等...");
			return;
		}
		appUpdater.checkUpdate(true, false, new Runnable() {
			@Override
			public void run() {
				ToastUtil.showMessage(getApplicationContext(), "已经是最新版本");
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result for request code 545 runs the update check again; all other codes only reach
		// the base class.
		if(requestCode == 545) {
			checkForUpdate();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.share_app:
			Analytics.trackEvent(this, "我的_设置_推荐给好友");
			showShareMenu();
			break;
		case R.id.mark: {
				Analytics.trackEvent(this, "我的_设置_去评分");
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Opens this package's market page; starting it throws when no market app is
				// installed, and that shows a toast instead.
				intent.setData(Uri.parse("market://details?id=" + getPackageName()));
				try {
					startActivity(intent);
				} catch (Exception e) {
					ToastUtil.showMessage(this, "您没有安装任何应用市场");
				}
			}
			break;
		case R.id.clear_cache:
			Analytics.trackEvent(this, "我的_设置_清理缓存");
			startClearCache();
			break;
		case R.id.sign_out: {
				Analytics.trackEvent(this, "我的_设置_退出登录");
				// Order: stop push, clear the session, clear caches in the background, finish
				// every other activity, then open login and finish this one. This class is kept
				// out of finishAllExcept so it can start the login screen itself.
				Intent intent = new Intent(NSetting.this, LoginMainActivity.class);
				PushServiceLauncher.stopPush(this);
				UserPrefs.clearSession(this);
				TaskRunner.getInstance().submit(()->clearLocalDataOnSignOut());
				ActivityStack.getInstance().finishAllExcept(getClass());
				startActivity(intent);
				finish();
			}
			break;
		case R.id.secret: {
				Analytics.trackEvent(this, "我的_设置_隐私");
				Intent intent = new Intent(this, SecretActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.safe: {
				Analytics.trackEvent(this, "我的_设置_帐号与安全");
				Intent intent = new Intent(this, AccountSecurityActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.my_gamble_rule: {
				Analytics.trackEvent(this, "我的游戏规则");
				Intent intent = new Intent(this, GambleRuleActivity.class);
				intent.putExtra("from", "modify");
				startActivity(intent);
			}
			break;
		case R.id.feedback:{
				Analytics.trackEvent(this, "我的_设置_用户反馈");
				// A borderless EditText, anchored top-left, becomes the dialog body.
				final EditText notes = new EditText(this);
				notes.setBackgroundResource(0);
				notes.setGravity(Gravity.TOP | Gravity.LEFT);
				final ConfirmDialog menuDialog = new ConfirmDialog(this);
				menuDialog.setTitle("用户反馈");
				menuDialog.setView(notes);
				// The submit listener never dismisses on its own, so the dialog stays open on
				// empty input or a server error and closes only on success.
				menuDialog.setPositiveButton("提交反馈", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(TextUtils.isEmpty(notes.getText().toString())){
							ToastUtil.showMessage(NSetting.this, "请输入您要提交的建议.");
							return;
						}
						final SubmitFeedbackRequest request = new SubmitFeedbackRequest();
						request.note = notes.getText().toString();
						apiClient.request(request, new ApiCallback() {
							@Override
							public void onComplete() {
								super.onComplete();
								ProgressHelper.dismissDialog();
							}

							@Override
							public void onStart() {
								super.onStart();
								ProgressHelper.showDialog(NSetting.this);
							}

							@Override
							public void onFailure(int statusCode, String error) {

							}

							@Override
							public void onSuccess(int statusCode, Object data) {
								BaseResponse response = (BaseResponse)data;
								// A positive error_code means success; otherwise the server's
								// error_descr is shown and the text is kept for another try.
								if(response.error_code > 0){
									ToastUtil.showMessage(getApplicationContext(), "提交成功");
									menuDialog.dismiss();
								}else{
									ToastUtil.showMessage(getApplicationContext(), response.error_descr);
								}
							}
						});
					}
				});
				menuDialog.setNegativeButton("取消", null);
				// build() is called after the buttons and view are set and before show().
				menuDialog.build();
				menuDialog.show();
			}
			break;
		case R.id.about:
			Analytics.trackEvent(this, "我的_设置_关于我们");
			Intent intent = new Intent(this, WebViewActivity.class);
			// Loads an HTML page bundled in the app's assets, so it needs no network.
			intent.putExtra("url", "file:///android_asset/aboutus.html");
			intent.putExtra("title", "关于我们");
			startActivity(intent);
			break;
		case R.id.update_version:{
				Analytics.trackEvent(this, "我的_设置_新版本检测");
				checkForUpdate();
			}
			break;
		}
	}
}
