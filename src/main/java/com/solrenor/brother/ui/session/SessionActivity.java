/*
 * Hosts the conversation list and the title bar's action menu. The list is a SessionFragment added
 * without a container in onStart, whose view is then put into the FrameLayout made in
 * createContentView. A broadcast receiver that lives as long as the activity reloads the list when
 * a read-message push of a chat, team or claimgame kind arrives, and onResume refreshes it; both
 * act only while the fragment is visible. The right title button toggles a full-screen popup whose
 * entries start group chat, team creation, QR scanning or friend adding.
 */
package com.solrenor.brother.ui.session;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentTransaction;

import com.solrenor.brother.Analytics;
import com.solrenor.brother.R;
import com.solrenor.brother.permission.PermissionHelper;
import com.solrenor.brother.model.PushMessage;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.ui.friends.AddFriendActivity;
import com.solrenor.brother.ui.friends.CaptureActivity;
import com.solrenor.brother.ui.friends.SelectFriendListActivity;
import com.solrenor.brother.ui.team.CreateTeamActivity;

/**
 * 会话控制器
 */
public class SessionActivity extends BaseTitleActivity {

	SessionFragment sessionFragment;
	ReadMessageReceiver readReceiver;
	FrameLayout container;

	@Override
	protected void onStart() {
		super.onStart();
		// The fragment is created once and kept across stops; the add runs only while it is not
		// yet added, so coming back to the activity does not add it twice.
		if (sessionFragment == null) {
			sessionFragment = new SessionFragment();
		}
		if (sessionFragment != null && !sessionFragment.isAdded()) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			// Added by tag with no container id; executePendingTransactions runs the add at once
			// so getView returns the fragment's view before it is placed into the container by
			// hand.
			ft.add(sessionFragment, sessionFragment.getClass().getSimpleName());
			ft.commitAllowingStateLoss();
			getSupportFragmentManager().executePendingTransactions();
			container.addView(sessionFragment.getView());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in onCreate and unregistered in onDestroy, so the receiver is active for the
		// activity's whole lifetime.
		readReceiver = new ReadMessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.solrenor.brother.read.message.action");
		registerReceiver(readReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(readReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (sessionFragment != null && sessionFragment.isVisible()) {
			this.sessionFragment.refresh();
		}

	}

	class ReadMessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			PushMessage pushMessage = (PushMessage) intent.getSerializableExtra("read_push_bean");
			// Reloads for module "user" with action "chat" or "groupchat", for any "team" module,
			// or for action "claimgame" in any module; other pushes are ignored.
			if (("user".equals(pushMessage.module) && ("chat".equals(pushMessage.action) || "groupchat".equals(pushMessage.action))) || "team".equals(pushMessage.module) || "claimgame".equals(pushMessage.action)) {
				if (sessionFragment != null && sessionFragment.isVisible()) {
					sessionFragment.loadSessions();
				}
			}
		}
	}

	@SuppressLint("InflateParams")
	private void initPopupWindow() {
		View popupView = getLayoutInflater().inflate(R.layout.session_popwindow,
				null);
		popupView.findViewById(R.id.create_team).setOnClickListener(this);
		popupView.findViewById(R.id.qrcode_session).setOnClickListener(this);
		popupView.findViewById(R.id.add_friend).setOnClickListener(this);
		popupView.findViewById(R.id.create_group_chat).setOnClickListener(this);
		// The menu is pinned to the top of a full-size FrameLayout; a tap on the frame that no
		// menu entry handles dismisses the popup.
		FrameLayout frameLayout = new FrameLayout(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.TOP;
		frameLayout.addView(popupView, params);
		frameLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
			}
		});
		// Focusable and touchable outside, so back and outside touches also close it; the dismiss
		// listener resets the right icon however the popup closes.
		popupWindow = new PopupWindow(frameLayout,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.black_20_drawable));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setRightImageResource(R.drawable.session_chatmore_normal);
			}
		});
	}

	private PopupWindow popupWindow;

	@Override
	protected View createContentView() {
		setTitle(R.string.func_me_message);
		setRightImageResource(R.drawable.sesson_chat_more);
		container = new FrameLayout(this);
		// Built here so popupWindow exists before any click handler reads it.
		initPopupWindow();
		return container;
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		// The right image toggles the popup and returns, so the menu ids below are not checked.
		if (view == rightImageButton) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
				setRightImageResource(R.drawable.session_chatmore_normal);
			} else {
				popupWindow.showAsDropDown(titleBar);
				setRightImageResource(R.drawable.session_chatmore_checked);
			}
			return;
		}
		Intent intent = null;
		switch (view.getId()) {
		case R.id.create_group_chat:
			Analytics.trackEvent(this, "会话_发起群聊");
			intent = new Intent(SessionActivity.this,
					SelectFriendListActivity.class);
			intent.putExtra("from", "groupchat");
			break;
		case R.id.create_team:
			Analytics.trackEvent(this, "会话_创建球队");
			intent = new Intent(this, CreateTeamActivity.class);
			break;
		case R.id.qrcode_session:
			// From API 23 the camera permission is checked first; without it the permission is
			// requested and this returns without opening the scanner, leaving the popup open.
			if (Build.VERSION.SDK_INT >= 23) {
				PermissionHelper helper = new PermissionHelper();
				if (!helper.hasPermission(this,
						Manifest.permission.CAMERA)) {
					helper.requestPermission(this,
							Manifest.permission.CAMERA);
					return;
				}
			}
			intent = new Intent(this, CaptureActivity.class);
			break;
		case R.id.add_friend:
			Analytics.trackEvent(this, "会话_添加球友");
			intent = new Intent(this, AddFriendActivity.class);
			break;
		default:
			break;
		}
		// Only a chosen entry starts an activity and closes the popup; unknown ids do nothing.
		if (intent != null) {
			startActivity(intent);
			popupWindow.dismiss();
		}
	}

	@Override
	protected void onRightButtonClick() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
			setRightImageResource(R.drawable.session_chatmore_normal);
		} else {
			popupWindow.showAsDropDown(titleBar);
			setRightImageResource(R.drawable.session_chatmore_checked);
		}
	}
}
