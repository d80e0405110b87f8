/*
 * Shows the settings for one chat: the member grid, the group name row, the new-message switch and
 * the leave button. A positive groupId from the intent selects group mode; otherwise a positive
 * userId selects one-on-one mode. refreshData fills the shared members list, from the server for a
 * group or from the local UserDao for one user, then calls updateView, which sizes the grid and
 * reads the stored switch state. Since refreshData runs in onResume, the grid reloads whenever the
 * screen comes back, for example from the friend picker. The switch state lives as JSON in the
 * SessionDao row for the chat; updateView reads it and onCheckedChanged writes it.
 */
package com.solrenor.brother.ui.session;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solrenor.brother.ActivityStack;
import com.solrenor.brother.R;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.api.JsonUtils;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.db.SessionDao;
import com.solrenor.brother.db.UserDao;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.match.PlainResponse;
import com.solrenor.brother.match.MessageSettings;
import com.solrenor.brother.match.UserBrief;
import com.solrenor.brother.model.ChatSession;
import com.solrenor.brother.model.Friend;
import com.solrenor.brother.model.Tournament;
import com.solrenor.brother.request.DeleteGroupUserRequest;
import com.solrenor.brother.request.GetGroupInfoRequest;
import com.solrenor.brother.request.ModifyUserGroupRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.ui.friends.FriendDetailActivity;
import com.solrenor.brother.ui.friends.SelectFriendListActivity;

import java.util.ArrayList;

/**
 * 群组详情(群聊)
 */
public class ChatSettingActivity extends BaseTitleActivity implements
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Sentinel entries appended after the members; MemberAdapter draws them as the add and delete
	 * tiles rather than as member cells.
	 */
	private static final Integer ADD_MEMBER_FLAG = 1;
	private static final Integer DELETE_MEMBER_FLAG = 2;
	GridView memberGrid;
	TextView nameText;
	RelativeLayout nameLayout;
	/**
	 * Read from the launching intent with a default of 0; wherever both are checked a positive
	 * groupId wins over userId, and with 0 in both refreshData loads nothing.
	 */
	private int userId;
	private int groupId;
	// 新消息提醒开关
	ToggleButton newMsgSwitch;
	// 退出群聊
	Button deleteButton;
	MemberAdapter memberAdapter;
	Tournament groupDetail;
	UserDao friendStore;
	SessionDao settingStore;
	/**
	 * Mixed list shared with MemberAdapter: UserBrief members first, then ADD_MEMBER_FLAG and, in
	 * group mode only, DELETE_MEMBER_FLAG.
	 */
	ArrayList<Object> members = new ArrayList<>();
	private int gridHeight = 0;
	private int itemSize = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userId = getIntent().getIntExtra("userid", 0);
		groupId = getIntent().getIntExtra("groupid", 0);
		friendStore = new UserDao(this);
		settingStore = new SessionDao(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshData();
	}

	@SuppressLint("InflateParams")
	@Override
	protected View createContentView() {
		setTitle(R.string.chat_detail_text);
		setRightVisible(false);
		View contentView = getLayoutInflater().inflate(
				R.layout.group_detail_layout, null);
		memberGrid = (GridView) contentView
				.findViewById(R.id.group_detail_gridview);
		nameLayout = (RelativeLayout) contentView
				.findViewById(R.id.group_detail_name_layout);
		nameText = (TextView) contentView
				.findViewById(R.id.group_detail_name_content);
		newMsgSwitch = (ToggleButton) contentView
				.findViewById(R.id.group_detail_newmsg_switch);
		deleteButton = (Button) contentView
				.findViewById(R.id.group_detail_delete_btn);
		nameLayout.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		newMsgSwitch.setOnCheckedChangeListener(this);
		memberAdapter = new MemberAdapter();
		memberGrid.setAdapter(memberAdapter);
		return contentView;
	}

	private void refreshData() {
		// Group mode asks the server for the group; the reply is cast to Tournament, whose vs list
		// holds the members and whose name is the group name.
		if (groupId > 0) {
			GetGroupInfoRequest getGroupInfoRequest = new GetGroupInfoRequest();
			getGroupInfoRequest.id = groupId;
			apiClient.requestAsync(getGroupInfoRequest, Tournament.class,
					new ApiCallback() {
						@Override
						public void onSuccess(int code, Object data) {
							groupDetail = (Tournament) data;
							// A positive error_code counts as success here. The list is replaced
							// only when vs is non-empty, so an empty reply keeps the members
							// already shown, while updateView still runs. Three members give five
							// entries: three UserBrief, then the add and delete tiles.
							if (groupDetail.error_code > 0) {
								if (groupDetail.vs != null
										&& groupDetail.vs.size() > 0) {
									members.clear();
									members.addAll(groupDetail.vs);
									members.add(ADD_MEMBER_FLAG);
									members.add(DELETE_MEMBER_FLAG);
								}
							}
							updateView();
						}

						@Override
						public void onFailure(int code, String descr) {
						}
					});
		} else if (userId > 0) {
			// One-on-one mode builds a single UserBrief from the stored friend, with id and uid
			// both set to the friend's id, and offers only the add tile.
			Friend friend = friendStore.getUser(userId);
			UserBrief m = new UserBrief();
			m.id = friend.id;
			m.nickname = friend.nickname;
			m.uid = friend.id;
			m.cover = friend.cover;
			members.clear();
			members.add(m);
			members.add(ADD_MEMBER_FLAG);
			updateView();
		}
	}

	private void updateView() {
		// Four columns with five 10dp gaps: at density 3 on a 1080px screen, (1080 - 5 * 30) / 4 =
		// 232px per cell. It is set before notifyDataSetChanged so redrawn cells use the new size.
		itemSize = (screenWidth - DensityUtil.dip2px(this, 10f) * 5) / 4;
		memberAdapter.notifyDataSetChanged();
		// Each row is the cell plus 10dp and 25dp for gap and label, the row count is
		// members.size() divided by 4 rounded up, and 10dp is added above and below. With 6
		// entries in the example: 2 rows, (232 + 30 + 75) * 2 + 60 = 734px.
		gridHeight = (itemSize + DensityUtil.dip2px(this, 10f) + DensityUtil
				.dip2px(this, 25f))
				* (members.size() % 4 == 0 ? members.size() / 4 : members
						.size() / 4 + 1)
				+ DensityUtil.dip2px(this, 10f) * 2;
		// The grid is given the full screen width and a height that fits every row computed above.
		memberGrid.getLayoutParams().width = screenWidth;
		memberGrid.getLayoutParams().height = gridHeight;
		if (groupId > 0) {
			nameLayout.setVisibility(View.VISIBLE);
			// groupDetail is assigned only in the group reply callback, so this read relies on
			// group mode reaching updateView through that callback.
			nameText.setText(groupDetail.name);
		} else {
			nameLayout.setVisibility(View.GONE);
		}
		// Same key as onCheckedChanged: the group id, else the user id, else 0, read with second
		// argument 0 in both places.
		int sessionId = groupId > 0 ? groupId : userId > 0 ? userId : 0;
		ChatSession setting = settingStore.getSession(sessionId, 0);
		MessageSettings data = (MessageSettings) JsonUtils.fromJson(setting.json, MessageSettings.class);
		// Without stored settings the switch keeps its current state.
		if (data != null) {
			newMsgSwitch.setChecked(data.new_msg_disturb);
		}
	}

	class MemberAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return members.size();
		}

		@Override
		public Object getItem(int i) {
			return members.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			LinearLayout ll = new LinearLayout(ChatSettingActivity.this);
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setGravity(Gravity.CENTER_HORIZONTAL);
			if (members.get(i) instanceof UserBrief) {
				final UserBrief user = (UserBrief) members.get(i);
				ImageView imageView = new ImageView(ChatSettingActivity.this);
				LinearLayout.LayoutParams imageParam = new LinearLayout.LayoutParams(
						itemSize, itemSize);
				TextView textView = new TextView(ChatSettingActivity.this);
				textView.setGravity(Gravity.CENTER_HORIZONTAL);
				textView.setTextColor(getResources().getColor(
						R.color.color_666666));
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
				textView.setSingleLine();
				textView.setEllipsize(TextUtils.TruncateAt.END);
				ll.addView(imageView, imageParam);
				ll.addView(textView);
				ImageLoader.load(imageView, user.cover,
						R.drawable.defuserlogo);
				textView.setText(user.nickname);
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ChatSettingActivity.this,
								FriendDetailActivity.class);
						intent.putExtra("uid", user.uid);
						startActivity(intent);
					}
				});
			} else if (members.get(i) instanceof Integer) {
				// Sentinel cells use the same layout; the label holds a single space so its text
				// line still takes height and these tiles line up with member cells.
				final Integer integer = (Integer) members.get(i);
				ImageView imageView = new ImageView(ChatSettingActivity.this);
				LinearLayout.LayoutParams imageParam = new LinearLayout.LayoutParams(
						itemSize, itemSize);
				ll.addView(imageView, imageParam);
				TextView textView = new TextView(ChatSettingActivity.this);
				textView.setGravity(Gravity.CENTER_HORIZONTAL);
				textView.setTextColor(getResources().getColor(
						R.color.color_666666));
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
				textView.setSingleLine();
				textView.setEllipsize(TextUtils.TruncateAt.END);
				textView.setText(" ");
				ll.addView(textView);
				if (integer == ADD_MEMBER_FLAG) {
					imageView.setImageResource(R.drawable.post_add_btn);
					imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// 添加成员
							Intent intent = new Intent(ChatSettingActivity.this,
									SelectFriendListActivity.class);
							intent.putExtra("from", "addtogroupchat");
							intent.putExtra("groupid", groupId);
							// The uids of the current members go to the picker as filterdata,
							// along with the group id, which is 0 in one-on-one mode, and the mode
							// "addtogroupchat".
							ArrayList<Integer> filterlist = new ArrayList<>();
							for (int i = 0; i < members.size(); i++) {
								if (members.get(i) instanceof UserBrief) {
									filterlist
											.add(((UserBrief) members.get(i)).uid);
								}
							}
							intent.putExtra("filterdata", filterlist);
							startActivity(intent);
						}
					});
				} else if (integer == DELETE_MEMBER_FLAG) {
					imageView.setImageResource(R.drawable.post_delete_btn);
					imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// 删除成员
							Intent intent = new Intent(ChatSettingActivity.this,
									SelectFriendListActivity.class);
							intent.putExtra("from", "deletefromgroup");
							intent.putExtra("groupid", groupId);
							// Members are copied into Friend objects, with uid as id plus nickname
							// and cover, and passed as data together with the group id.
							ArrayList<Friend> data = new ArrayList<>();
							for (int i = 0; i < members.size(); i++) {
								if (members.get(i) instanceof UserBrief) {
									Friend friend = new Friend();
									friend.id = ((UserBrief) members.get(i)).uid;
									friend.nickname = ((UserBrief) members.get(i)).nickname;
									friend.cover = ((UserBrief) members.get(i)).cover;
									data.add(friend);
								}
							}
							intent.putExtra("data", data);
							startActivity(intent);
						}
					});
				}

			}
			return ll;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 matches the name editor started from onClick, and an empty result is
		// ignored. The new name is shown at once, before the ModifyUserGroupRequest reply, whose
		// callbacks do nothing.
		if (resultCode == RESULT_OK && requestCode == 100 && data != null) {
			String value = data.getStringExtra("result");
			if (!StringUtils.isEmpty(value)) {
				nameText.setText(value);
				ModifyUserGroupRequest request = new ModifyUserGroupRequest();
				request.groupid = groupId;
				request.name = value;
				apiClient.requestAsync(request, PlainResponse.class,
						new ApiCallback() {
							@Override
							public void onSuccess(int code, Object data) {
							}

							@Override
							public void onFailure(int code, String descr) {
							}
						});
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.group_detail_newmsg_switch) {
			int sessionId = groupId > 0 ? groupId : userId > 0 ? userId : 0;
			ChatSession setting = settingStore.getSession(sessionId, 0);
			MessageSettings data = (MessageSettings) JsonUtils.fromJson(setting.json, MessageSettings.class);

			if (data == null) {
				data = new MessageSettings();
			}
			// Without stored JSON a fresh MessageSettings is used. The row is written only when
			// the value changes, so the setChecked call in updateView, which also fires this
			// listener, restores the stored state without a write.
			if (data.new_msg_disturb != isChecked) {
				data.new_msg_disturb = isChecked;
				setting.json = JsonUtils.toJson(data);
				settingStore.update(setting, 0);
			}

		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.group_detail_name_layout:
			// The current name is passed as the editor's starting text.
			Intent intent = new Intent(this, EditTextActivity.class);
			intent.putExtra("title", "名称");
			intent.putExtra("content", nameText.getText().toString());
			startActivityForResult(intent, 100);
			break;
		case R.id.group_detail_delete_btn:
			// Leaves the group by sending the logged-in user's uid, as a string, together with
			// groupId.
			DeleteGroupUserRequest request = new DeleteGroupUserRequest();
			request.groupid = groupId;
			request.userid = "" + UserPrefs.getUid(getApplicationContext());
			apiClient.request(request, new ApiCallback() {
				@Override
				public void onSuccess(int code, Object data) {
					BaseResponse response = (BaseResponse) data;
					// On success the session is deleted and any open ChatActivity is
					// closed as well, so the user cannot return to the chat they left.
					if (response.error_code > 0) {
						// As in refreshData, a positive error_code means success; the removed row
						// is keyed by groupId with second argument 0, matching getSession.
						// Otherwise the server's error_descr is shown in a toast and the screen
						// stays open.
						SessionDao dbHelper = new SessionDao(getApplicationContext());
						dbHelper.deleteByUidAndType(groupId, 0);
						finish();
						ActivityStack.getInstance().finishActivities(ChatActivity.class);
					} else {
						ToastUtil.showMessage(getApplicationContext(), response.error_descr);
					}
				}

				@Override
				public void onFailure(int code, String descr) {
					// A transport failure only shows the network error toast; nothing local
					// changes.
					ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
				}
			});
			break;
		default:
			break;
		}
	}
}
