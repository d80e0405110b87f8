/*
 * Shows a full-screen translucent activity whose only job, for type "relogin", is a confirm dialog
 * carrying the message from the "string" extra. However the dialog is dismissed, the user is
 * logged out: push stops, the session is cleared and caches are cleared off the UI thread. Then
 * the other activities finish and the login screen opens.
 */
package com.solrenor.brother.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.solrenor.brother.ActivityStack;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.common.cache.CacheStore;
import com.solrenor.brother.image.ImageLoader2;
import com.solrenor.brother.push.PushServiceLauncher;
import com.solrenor.brother.ui.user.LoginMainActivity;
import com.solrenor.brother.util2.Logger;
import com.solrenor.brother.util2.TaskRunner;
import com.solrenor.brother.widget.ConfirmDialog;

public class DialogActivity extends BaseActivity {

	private View rootView = null;
	private String type;
	private String str;
	/**
	 * onStart runs again each time the activity returns to the foreground, so this flag limits the
	 * dialog to one showing per instance.
	 */
	private boolean reloginShown = false;

	private void showReloginDialog() {
		final ConfirmDialog confirmDialog = new ConfirmDialog(DialogActivity.this);
		confirmDialog.setTitle("提示");
		confirmDialog.setMessage(str);
		// Both buttons only dismiss. The logout runs in the dismiss listener, so either choice
		// leads to the same result.
		confirmDialog.setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				confirmDialog.dismiss();
			}
		});
		confirmDialog.setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				confirmDialog.dismiss();

			}
		});
		confirmDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Intent intent = new Intent(DialogActivity.this, LoginMainActivity.class);
				PushServiceLauncher.stopPush(DialogActivity.this);
				UserPrefs.clearSession(DialogActivity.this);
				// Runs on the task runner at background priority, so onDismiss goes on to the
				// activity switch without waiting for it.
				TaskRunner.getInstance().submit(
						new Runnable() {

							@Override
							public void run() {
								android.os.Process
										.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
								try {
									ImageLoader2.trimCache(DialogActivity.this.getApplicationContext(), 0L);
									CacheStore.clearCache(DialogActivity.this.getApplicationContext(), 0L);
								}catch (Exception e){

								}
							}

						});
				// This activity is kept so that it can start the login screen, and then it
				// finishes itself.
				ActivityStack.getInstance().finishAllExcept(DialogActivity.this.getClass());
				DialogActivity.this.startActivity(intent);
				DialogActivity.this.finish();
			}
		});
		// onStart runs before the root view is attached to the window, so posting delays show()
		// until the view has been attached and laid out.
		rootView.post(new Runnable() {
			@Override
			public void run() {
				confirmDialog.show();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		rootView = new FrameLayout(this);
		rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Alpha 0x80 out of 0xFF makes the black background roughly half transparent behind the
		// dialog.
		rootView.setBackgroundColor(Color.parseColor("#80000000"));
		setContentView(rootView);
		type = getIntent().getStringExtra("type");
		str = getIntent().getStringExtra("string");
		Logger.info("oncreate type = " + type + " str = "+ str);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if ("relogin".equals(type) && !reloginShown) {
			reloginShown = true;
			showReloginDialog();
		}
	}
}
