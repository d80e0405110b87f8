/*
 * Shows and edits the settings for one friend, taken from the "friendInfo" intent extra: a remark
 * name, two visibility flags and a block flag. The edited values live in local fields. A switch
 * change or a returned remark name updates its field first, then updateFriendSetting sends all
 * three flags to the server. On a success code the Friend is written back to UserDao and the views
 * are redrawn. Cancelling attention runs in the background and closes the screen with RESULT_OK.
 */
package com.solrenor.brother.ui.friends;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.db.UserDao;
import com.solrenor.brother.emoji.FriendService;
import com.solrenor.brother.model.Friend;
import com.solrenor.brother.request.ModFriendRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.ui.session.EditTextActivity;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util2.ToastUtil;

//好友设置
public class FriendSettingActivity extends BaseTitleActivity implements CompoundButton.OnCheckedChangeListener {
	/**
	 * Read from the intent extra in createContentView; its fields are overwritten and stored
	 * locally after each accepted update.
	 */
	Friend friendInfo;
	UserDao friendStore;
	View markView,recommendView,complaintView;
	TextView markValueView;
	ToggleButton cannotWatchMySwitch,cannotWatchHerSwitch,blacklistSwitch;
	Button cancelAttentionButton;
	/**
	 * Working copies of the friend's values, which are what get sent and what refreshViews draws;
	 * a flag of 1 checks its switch, any other value leaves it unchecked.
	 */
	String markName;
	int pvrPost,pvsPost,pvBlock;

	// type: 1 remark name, 2 pvspost, 3 pvrpost, 4 pvblock
	private void updateFriendSetting(final int type){
		// Every request carries all three current flags, so the field for the changed switch must
		// already hold its new value before this call; the nickname is only filled in for type 1.
		ModFriendRequest modFriendRequest=new ModFriendRequest();
		modFriendRequest.fuid=friendInfo.id;
		if (type==1) {
			modFriendRequest.nickname=markName;
		}

		modFriendRequest.pvspost=pvsPost;
		modFriendRequest.pvrpost=pvrPost;
		modFriendRequest.pvblock=pvBlock;
		apiClient.request(modFriendRequest, new ApiCallback() {
			@Override
			public void onStart() {
				super.onStart();
				ProgressHelper.showDialog(FriendSettingActivity.this);
			}

			@Override
			public void onSuccess(int statusCode, Object o) {
				BaseResponse response=(BaseResponse)o;
				// An error_code above zero counts as success; only then are the Friend and
				// database updated, otherwise the server's description is shown and the fields
				// keep their edited values.
				if (response.error_code>0) {
					if (!TextUtils.isEmpty(markName) && !markName.equals(friendInfo.markname)) {
						friendInfo.markname=markName;
					}

					friendInfo.pvspost=pvsPost;
					friendInfo.pvrpost=pvrPost;
					friendInfo.pvblock=pvBlock;
					friendStore.upsertUser(friendInfo, true); //服务端已经保存，本地也更新
					refreshViews();
				} else {
					ToastUtil.showMessage(getApplicationContext(), response.error_descr);
				}
			}

			@Override
			public void onFailure(int i, String s) {
				// revert the toggled switch value
				if (type==2) {
					// Flipping restores the old value because onCheckedChanged stored the new one
					// before the request; e.g. a failed type 3 after checking turns pvrPost from 1
					// back to 0.
					pvsPost=pvsPost==1 ? 0 : 1;
				} else if (type==3){
					pvrPost=pvrPost==1 ? 0 : 1;
				} else if (type==4){
					pvBlock=pvBlock==1 ? 0 : 1;
				}
				// setChecked here fires onCheckedChanged again, but the field now matches the
				// switch, so no second request is sent.
				refreshViews();
				ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
			}

			@Override
			public void onComplete() {
				ProgressHelper.dismissDialog();
			}
		});

	}

	private void cancelAttention(){
		// Runs FriendService.setFriendUnblocked off the main thread with the friend's id; the
		// returned value is not checked, and the screen closes with RESULT_OK once it finishes.
		new AsyncTask<Integer, Integer, Integer>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				ProgressHelper.showDialog(FriendSettingActivity.this);
			}

			@Override
			protected Integer doInBackground(Integer... params) {
				return FriendService.setFriendUnblocked(FriendSettingActivity.this, params[0]);
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				ProgressHelper.dismissDialog();
				setResult(RESULT_OK);
				finish();
			}
		}.execute(friendInfo.id);
	}

	@Override
	public void onClick(View v)  {
		// The left title button is handled first and returns, so super.onClick is not reached for
		// it.
		if (v.getId() == R.id.leftbutton) {
			setResult(RESULT_OK);
			finish();
			return;
		}

		super.onClick(v);
		switch (v.getId()) {
			case R.id.friend_setting_mark:
				Intent intent = new Intent(this, EditTextActivity.class);
				intent.putExtra("title", "修改备注名");
				intent.putExtra("content", markName);
				// Request code 1 is the only one onActivityResult acts on.
				startActivityForResult(intent, 1);
				break;
			case R.id.friend_setting_cancel_attention:
				cancelAttention();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		friendStore = new UserDao(this);
		// friendInfo is only assigned in createContentView, so that must have run before these
		// reads.
		markName = friendInfo.markname;
		pvrPost = friendInfo.pvrpost;
		pvsPost = friendInfo.pvspost;
		pvBlock = friendInfo.pvblock;
		refreshViews();
	}
	
	@Override
	protected View createContentView() {
		setTitleText("好友设置");

		friendInfo = (Friend) getIntent().getSerializableExtra("friendInfo");

		View contentView=getLayoutInflater().inflate(R.layout.friend_setting_layout, null);
		markView=contentView.findViewById(R.id.friend_setting_mark);
		markValueView=(TextView)contentView.findViewById(R.id.friend_setting_mark_value);
		recommendView=contentView.findViewById(R.id.friend_setting_recommend);
		contentView.findViewById(R.id.friend_setting_cannot_watch_my_qiuyouquan);
		cannotWatchMySwitch=(ToggleButton)contentView.findViewById(R.id.friend_setting_cannot_watch_my_qiuyouquan_switch);
		contentView.findViewById(R.id.friend_setting_cannot_watch_her_qiuyouquan);
		cannotWatchHerSwitch=(ToggleButton)contentView.findViewById(R.id.friend_setting_cannot_watch_her_qiuyouquan_switch);
		contentView.findViewById(R.id.friend_setting_add_blacklist);
		blacklistSwitch=(ToggleButton)contentView.findViewById(R.id.friend_setting_add_blacklist_switch);
		complaintView=contentView.findViewById(R.id.friend_setting_complaint_report);
		cancelAttentionButton=(Button)contentView.findViewById(R.id.friend_setting_cancel_attention);

		markView.setOnClickListener(this);
		recommendView.setOnClickListener(this);
		complaintView.setOnClickListener(this);
		cancelAttentionButton.setOnClickListener(this);
		cannotWatchMySwitch.setOnCheckedChangeListener(FriendSettingActivity.this);
		cannotWatchHerSwitch.setOnCheckedChangeListener(FriendSettingActivity.this);
		blacklistSwitch.setOnCheckedChangeListener(FriendSettingActivity.this);

		// These rows have click listeners, but onClick has no case for them and they are hidden
		// here.
		recommendView.setVisibility(View.GONE);
		complaintView.setVisibility(View.GONE);
		return contentView;
	}

	private void refreshViews(){
		// setChecked triggers onCheckedChanged; the equality checks there keep these redraws from
		// sending requests.
		markValueView.setText(markName);
		cannotWatchMySwitch.setChecked(pvrPost==1);
		cannotWatchHerSwitch.setChecked(pvsPost==1);
		blacklistSwitch.setChecked(pvBlock==1);
	}
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a confirmed edit that carries data is applied; the new text is shown at once and
		// then sent as a type 1 update.
		if (resultCode == RESULT_OK && requestCode == 1 && data != null) {
			markName = data.getStringExtra("result");
			markValueView.setText(markName);
			updateFriendSetting(1);
		}
	}

	@Override
	public void onBackPressed() {
		// Reports RESULT_OK whether or not anything changed, matching the left title button.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
			case R.id.friend_setting_cannot_watch_my_qiuyouquan_switch:
				// Sends only when the switch differs from the stored value; e.g. pvrPost 0 with
				// isChecked true gives 0 != 1, so pvrPost becomes 1 and a type 3 request follows.
				if(pvrPost != (isChecked?1:0)){
					pvrPost = isChecked?1:0;
					updateFriendSetting(3);
				}
				break;

			case R.id.friend_setting_cannot_watch_her_qiuyouquan_switch:
				if(pvsPost != (isChecked?1:0)){
					pvsPost = isChecked?1:0;
					updateFriendSetting(2);
				}
				break;

			case R.id.friend_setting_add_blacklist_switch:
				if(pvBlock != (isChecked?1:0)){
					pvBlock = isChecked?1:0;
					updateFriendSetting(4);
				}
				break;
		}
	}

}
