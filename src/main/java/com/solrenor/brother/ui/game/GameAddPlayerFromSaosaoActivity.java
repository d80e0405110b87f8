/*
 * Shows a QR code fetched for the current user and collects the players who join while the screen
 * is open, then returns them to the caller. loadPlayerInfo requests the code once in onCreate. A
 * broadcast receiver is registered in onCreate and unregistered in onDestroy. Each
 * "game"/"joingame" push message it receives carries a Friend; that user's details are fetched in
 * the background and added to players unless an entry with the same syncIds() is already there.
 * refreshPlayers redraws the avatar row from players, and the confirm button sends the list back
 * under "players".
 */
package com.solrenor.brother.ui.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solrenor.brother.R;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.JsonUtils;
import com.solrenor.brother.emoji.FriendService;
import com.solrenor.brother.image.ImageLoader2;
import com.solrenor.brother.image.ImageRequest;
import com.solrenor.brother.match.CoverInfo;
import com.solrenor.brother.model.Friend;
import com.solrenor.brother.model.PushMessage;
import com.solrenor.brother.request.WeixinQrcodeAddGameRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util2.ToastUtil;

import java.util.ArrayList;

public class GameAddPlayerFromSaosaoActivity extends BaseTitleActivity {

	ImageView qrcodeImage; 
	LinearLayout playerLayout;
	Button confirmButton;


	/**
	 * Joined players in arrival order, one per syncIds(). The avatar row reads this list, and it
	 * is returned on confirm.
	 */
	ArrayList<Friend> players = new ArrayList<Friend>();


	/**
	 * Adds one 45 dp square avatar loaded from the player's cover URL, with a placeholder until it
	 * loads.
	 */
	private void addPlayerAvatar(Friend player) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageRequest imageRequest = ImageLoader2.newRequest(this);
			imageRequest.into(imageView);
			imageRequest.setUrl(player.cover);
			imageRequest.setPlaceholderResId(R.drawable.placeholder_image);
			imageRequest.display();

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 45), 
					DensityUtil.dip2px(this, 45));
			// The 10 dp left gap is set on every avatar once the list holds more than one player.
			if (players.size() > 1) {
				layoutParams.leftMargin = DensityUtil.dip2px(this, 10);
			}
			playerLayout.addView(imageView, layoutParams);
	}


	/**
	 * Requests the QR code for the logged-in user's id. The progress dialog shows from onStart to
	 * onComplete, and a failed request shows a network error toast.
	 */
	private void loadPlayerInfo() {
		WeixinQrcodeAddGameRequest request = new WeixinQrcodeAddGameRequest();
		request.id = UserPrefs.getUid(GameAddPlayerFromSaosaoActivity.this);
		
		apiClient.requestAsync(request, CoverInfo.class, new ApiCallback() {
			@Override
			public void onFailure(int errCode, String errMsg) {
				ToastUtil.showResource(GameAddPlayerFromSaosaoActivity.this, R.string.request_net_err);
			}
			
			@Override
			public void onComplete() {
				ProgressHelper.dismissDialog();
			}
			
			@Override
			public void onStart() {
				ProgressHelper.showDialog(GameAddPlayerFromSaosaoActivity.this);
			}
			
			@Override
			public void onSuccess(int statusCode, Object object) {
				CoverInfo bean = (CoverInfo)object;
				// A positive error_code loads bean.cover into the QR image; zero or less shows
				// error_descr as a toast instead.
				if (bean.error_code > 0) {
					ImageRequest imageRequest = ImageLoader2.newRequest(GameAddPlayerFromSaosaoActivity.this);
					imageRequest.into(qrcodeImage);
					imageRequest.setUrl(bean.cover);
					imageRequest.setPlaceholderResId(R.drawable.placeholder_image);
					imageRequest.display();
				} else {
					ToastUtil.showMessage(GameAddPlayerFromSaosaoActivity.this, 
							bean.error_descr);
				}
			}
		});
	}
	
	private void refreshPlayers() {
		// Clears the row first so repeated calls do not stack duplicate avatars.
		playerLayout.removeAllViews();
		for (int i  = 0; i < players.size(); i++) {
			addPlayerAvatar(players.get(i));
		}
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		// Returns the collected players, possibly none, with RESULT_OK.
		if (view.getId() == R.id.conform_btn) {
			Intent intent = new Intent();
			intent.putExtra("players", players);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("加入比赛");
		loadPlayerInfo();
		
		// The receiver is kept in a field so onDestroy can unregister it.
		receiver = new JoinReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.solrenor.brother.read.message.action");
		registerReceiver(receiver, filter);
	}

	JoinReceiver receiver;
	
	class JoinReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, Intent intent) {
			PushMessage bean = (PushMessage)intent.getSerializableExtra("read_push_bean");
			if (bean != null) {
				// Only game join events are handled. Other modules and actions are ignored, and so
				// is content that does not parse into a Friend with a positive syncIds().
				if ("game".equals(bean.module) && "joingame".equals(bean.action)) {
					final Friend friend = (Friend) JsonUtils.fromJson(bean.content, Friend.class);
					if (friend != null && friend.syncIds() > 0) {
						new AsyncTask<Void, Integer, Friend>() {
							@Override
							protected Friend doInBackground(Void... params) {
								// Runs off the main thread; players is left to the main thread,
								// which also reads it in refreshPlayers and onClick.
								Friend newfriend = FriendService.fetchUserInfo(context, 
										friend.syncIds());
								return newfriend;
							}
							
							@Override
							protected void onPostExecute(Friend newfriend) {
								super.onPostExecute(newfriend);
								if (newfriend != null && newfriend.syncIds() > 0) {
									boolean found = false;
									// A linear scan by syncIds() keeps one entry per user, so a
									// repeated join broadcast only redraws the row.
									for (int i = 0; i < players.size(); i++) {
										if (players.get(i).syncIds() == newfriend.syncIds()) {
											found  = true;
											break;
										}
									}
									if (!found) {
										players.add(newfriend);
									}
									refreshPlayers();
								}
							}
						}.execute();
					}
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the avatars on returning to the screen if players were already collected.
		if (players != null && players.size() > 0) {
			refreshPlayers();
		}
	}

	@Override
	protected View createContentView() {
		// The confirm button sends taps to this activity's onClick, which checks for its id.
		View rootView = getLayoutInflater().inflate(R.layout.game_addplayer_form_saosao_layout, null);
		qrcodeImage = (ImageView)rootView.findViewById(R.id.qrcode_image);
		playerLayout = (LinearLayout)rootView.findViewById(R.id.player_layout);
		
		confirmButton = (Button)rootView.findViewById(R.id.conform_btn);
		confirmButton.setOnClickListener(this);
		
		return rootView;
	}

	

}
