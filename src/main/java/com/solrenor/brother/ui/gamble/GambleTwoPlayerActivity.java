/*
 * Sets up a batch of head-to-head games among a group's players, with one shared rule and one base
 * unit. createContentView reads the rule, game list, players, course halves, unit, hole order and
 * batch id from the launching Intent. refreshGroups then either shows the games it was given or
 * builds one game per pair of players, adding one row view per game. The rule row, the unit popup
 * and each row's config button all change the shared gambles list, either directly or through
 * onActivityResult. submitGamble sends that whole list as JSON with the base rule and unit in one
 * request.
 */
package com.solrenor.brother.ui.gamble;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.api.JsonUtils;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.model.CourtInfo;
import com.solrenor.brother.model.Friend;
import com.solrenor.brother.model.GambleConfig;
import com.solrenor.brother.model.GameRule;
import com.solrenor.brother.request.GambleBatchAddRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.ui.WebViewActivity;
import com.solrenor.brother.ui.friends.FriendDetailActivity;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.util2.NumberParser;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.ListItem2Layout;
import com.solrenor.brother.widget.WheelView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GambleTwoPlayerActivity extends BaseTitleActivity {
	ListItem2Layout ruleItem;
	ListItem2Layout unitItem;
	LinearLayout groupLayout;
	Button addButton;
	/**
	 * Read-only mode: the unit and submit clicks are not wired, the show checkboxes are disabled,
	 * and the rule row opens the rule detail screen only to view it.
	 */
	private boolean onlyWatch = false;
	/**
	 * The initial empty list is replaced by the Intent extra in createContentView.
	 */
	private ArrayList<Friend> players = new ArrayList<Friend>(); // 参与成员
	private String gameId;
	private String groupId;
	private GambleConfig gambleRule;//规则配置
	/**
	 * Falls back to 1 when the Intent has no unit; the unit popup copies a confirmed value into
	 * every game's unit string.
	 */
	private int unit = 1;//本次单位
	/**
	 * Set when a row's config button is clicked, so onActivityResult with request code 2 knows
	 * which list entry and which row to replace. Row i always shows gambles entry i.
	 */
	private int editIndex = 0;//编辑中游戏下标
	private ArrayList<GameRule> gambles;//游戏配置列表
	private ArrayList<CourtInfo> halfPlaces;
	private String holeOrder;
	/**
	 * The "1" initializer is overwritten by the Intent extra in createContentView.
	 */
	private String firstHoleIndex = "1";
	private String batchId;//可以根据batchId判断是添加还是修改
	/**
	 * The popup and its wrapper layout are created on first use and reused on later opens.
	 */
	PopupWindow unitPopup;
	FrameLayout unitPopupLayout;

	@Override
	protected View createContentView() {
		setTitle("配置游戏");
		// All extras must be read before refreshGroups runs, because it builds rows from
		// gambleRule, gambles and players.
		gambleRule = (GambleConfig) getIntent().getSerializableExtra("selectedRule");
		gambles = (ArrayList<GameRule>) getIntent().getSerializableExtra("gambles");
		players = (ArrayList<Friend>) getIntent().getSerializableExtra("game_group_player");
		gameId = getIntent().getStringExtra("gameid");
		groupId = getIntent().getStringExtra("groupid");
		halfPlaces = (ArrayList<CourtInfo>) getIntent().getSerializableExtra("halfplace");
		onlyWatch = getIntent().getBooleanExtra("onlyWatch", false);
		unit = getIntent().getIntExtra("unit", 1);
		holeOrder = getIntent().getStringExtra("holeorder");
		batchId = getIntent().getStringExtra("batchid");
		firstHoleIndex = getIntent().getStringExtra("firstholeindex");

		View view = getLayoutInflater().inflate(R.layout.gamble_two_people_edit_layout, null);
		ruleItem = view.findViewById(R.id.gamble_two_people_edit_name);
		unitItem = view.findViewById(R.id.gamble_two_people_edit_unit);
		groupLayout = view.findViewById(R.id.gamble_two_people_edit_group_layout);
		addButton = view.findViewById(R.id.gamble_two_people_edit_add_btn);

		// In watch mode these two views get no listener, so clicks on them do nothing.
		if(!onlyWatch) {
			unitItem.setOnClickListener(this);
			addButton.setOnClickListener(this);
		}

		ruleItem.setOnClickListener(this);

		ruleItem.setArrowItem("游戏规则", gambleRule.rulename, "", true);
		unitItem.setArrowItem("游戏基本单位", unit + "", "", true);

		ruleItem.getRightContentView().setText(gambleRule.rulename);
		// Replaces the bare number set by setArrowItem with the unit followed by the "点" suffix.
		unitItem.getRightContentView().setText(unit + "点");

		// Must run after groupLayout is looked up, because it adds every row into that layout.
		refreshGroups();

		return view;
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		if(view.getId() == R.id.gamble_two_people_edit_name){
			if(onlyWatch) {
				Intent intent = new Intent(this, GambleRuleDetailActivity.class);
				intent.putExtra("data", gambleRule);
				intent.putExtra("operate", "watch");

				startActivity(intent);
			}else {
				Intent intent = new Intent(this, GambleRuleDetailActivity.class);
				intent.putExtra("data", gambleRule);
				intent.putExtra("from", "select");
				intent.putExtra("operate", "modify_select");
				// Request code 1 comes back in onActivityResult, which applies the chosen rule to
				// every game.
				startActivityForResult(intent, 1);
			}
		}else if(view.getId() == R.id.gamble_two_people_edit_unit){
			showUnitPopup();
		}else if(view.getId() == R.id.gamble_two_people_edit_add_btn){
			submitGamble();
		}
	}

	/**
	 * The popup is kept, but buildUnitPopup runs on every open to reset the wheel and reattach
	 * listeners. The popup fills the screen with a dimmed background, and its content sits at the
	 * bottom.
	 */
	private void showUnitPopup(){
		if(unitPopup == null) {
			unitPopup = new PopupWindow(this);
		}
		buildUnitPopup();
		unitPopup.setContentView(unitPopupLayout);
		unitPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		unitPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		unitPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.black_20_drawable));
		unitPopup.setFocusable(true);
		unitPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	@SuppressLint("InflateParams")
	private void buildUnitPopup()
	{
		View contentView = null;
		if(unitPopupLayout == null) {
			unitPopupLayout = new FrameLayout(this);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.BOTTOM;
			contentView = LayoutInflater.from(this).inflate(R.layout.gamble_num_device, null);
			contentView.setBackgroundColor(getResources().getColor(R.color.white));
			unitPopupLayout.addView(contentView, layoutParams);
		}else{
			contentView = unitPopupLayout.getChildAt(0);
		}

		final TextView unitNumTitleView = (TextView) contentView.findViewById(R.id.gamble_num_device_title);
		final WheelView numWheelView = (WheelView) contentView.findViewById(R.id.gamble_num_device_num);
		numWheelView.getLayoutParams().width = numWheelView.getLayoutParams().width = screenWidth;
		numWheelView.setOffset(1);
		unitNumTitleView.setText("基本单位");
		numWheelView.setTextSize(25);
		// The wheel offers the whole numbers "1" through "10" as text.
		List<String> hcpNums = new ArrayList<String>();
		for (int i = 1; i <= 10; i++) {
			hcpNums.add(i + "");
		}
		numWheelView.setItems(hcpNums);
		// The selection is reset on every open and does not follow the current unit.
		numWheelView.setSeletion(1);
		// The listener adds nothing beyond the default. The chosen value is read only when the
		// confirm button is pressed.
		numWheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener()
		{
			@Override
			public void onSelected(int selectedIndex, String item)
			{
				super.onSelected(selectedIndex, item);
			}
		});

		//取消确定按钮
		final ImageView unitCancelView = (ImageView) contentView.findViewById(R.id.gamble_num_device_cancle);
		final ImageView unitConfirmView = (ImageView) contentView.findViewById(R.id.gamble_num_device_confirm);
		unitConfirmView.getLayoutParams().width = unitCancelView.getLayoutParams().width = screenWidth/2;
		// Keeps each button at a 320:98 aspect ratio of half the screen width. For example, a
		// width of 1080 gives buttons 540 wide and 540/320*98 = 165.375, so 165 high.
		unitConfirmView.getLayoutParams().height = unitCancelView.getLayoutParams().height = (int) ((float)screenWidth/2/320f*98);
		unitConfirmView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Writes the parsed value into each game so that every game's unit matches the
				// baseunit that submitGamble sends.
				String unitNum = numWheelView.getSeletedItem();
				unit = NumberParser.parseInt(unitNum);
				for(int i = 0 ; i < gambles.size(); i++){
					gambles.get(i).unit = unit + "";
				}
				unitItem.getRightContentView().setText(unit + "点");
				unitPopup.dismiss();
			}
		});
		unitCancelView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				unitPopup.dismiss();
			}
		});
	}

	/**
	 * Builds the row for gambles entry index with the given players. The listeners capture index,
	 * so rows and list entries must stay in the same order.
	 */
	private void addGroupItem(final int index, ArrayList<Friend> players){
		View groupItem = getLayoutInflater().inflate(R.layout.team_game_group_item_layout, null);
		CheckBox showCheckBox = groupItem.findViewById(R.id.team_game_group_item_checkbox);
		TextView groupNum = groupItem.findViewById(R.id.team_game_group_item_num);
		groupNum.setTextColor(getResources().getColor(R.color.color_666666));
		ImageView deleteBtn = groupItem.findViewById(R.id.team_game_group_item_delete);
		final TextView detailBtn = groupItem.findViewById(R.id.team_game_group_item_detail);
		detailBtn.setVisibility(View.VISIBLE);
		detailBtn.setText("游戏配置");
		deleteBtn.setVisibility(View.GONE);
		showCheckBox.setVisibility(View.VISIBLE);
		// The checkbox mirrors showif == 1; in edit mode, toggling it writes 1 or 0 back to that
		// game.
		showCheckBox.setChecked(gambles.get(index).showif == 1);

		LinearLayout memberLayout = (LinearLayout)groupItem.findViewById(R.id.team_game_group_item_member_layout);
		// The row title is the game's own rule name, which can differ from the shared rule after
		// that game is edited.
		groupNum.setText(gambles.get(index).gamblecfg.rulename);

		// Adds one column per player: a 45dp square avatar that opens the friend's detail screen,
		// above a single-line name shortened in the middle.
		for(int i = 0; i < players.size(); i++){
			final Friend friend = players.get(i);
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			final ImageView headImage = new ImageView(this);
			headImage.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageLoader.load(headImage, friend.cover, R.drawable.defuserlogo);
			headImage.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(GambleTwoPlayerActivity.this, FriendDetailActivity.class);
					intent.putExtra("uid", friend.userid);
					startActivity(intent);
				}
			});

			TextView nameView = new TextView(this);
			nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			nameView.setTextColor(getResources().getColor(R.color.color_666666));
			nameView.setGravity(Gravity.CENTER_HORIZONTAL);
			nameView.setSingleLine();
			nameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			nameView.setText(friend.nickname);

			int width = DensityUtil.dip2px(this, 45f);
			linearLayout.addView(headImage, new LinearLayout.LayoutParams(width, width));
			linearLayout.addView(nameView, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));

			LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
			llparams.rightMargin = DensityUtil.dip2px(this, 8);
			memberLayout.addView(linearLayout, llparams);

		}

		// Each row is fixed at 100dp high.
		groupLayout.addView(groupItem, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getApplicationContext(), 100)));

		if(!onlyWatch) {
			showCheckBox.setEnabled(true);
			showCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					gambles.get(index).showif = isChecked ? 1 : 0;
				}
			});
		}else{
			showCheckBox.setEnabled(false);
		}

		detailBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(GambleTwoPlayerActivity.this, GambleGameEditActivity.class);
				intent.putExtra("game_group_player", GambleTwoPlayerActivity.this.players);
				intent.putExtra("gameid", gameId);
				intent.putExtra("groupid", groupId);
				// The edited copy comes back with request code 2 and replaces this entry.
				intent.putExtra("gamble", (Serializable) gambles.get(index));
				// The edit screen's read-only flag comes from whether the signed-in user's id is
				// among all the players. This screen's own onlyWatch does not affect it.
				boolean contain = false;
				for(Friend friend: GambleTwoPlayerActivity.this.players){
					if(friend.id == UserPrefs.getUid(getApplicationContext())) {
						contain = true;
						break;
					}
				}
				intent.putExtra("onlyWatch", !contain);
				intent.putExtra("halfplace", halfPlaces);
				intent.putExtra("holeorder", holeOrder);
				intent.putExtra("firstholeindex", firstHoleIndex + "");
				startActivityForResult(intent, 2);
				// Recorded so that the result of this launch is applied to this row.
				editIndex = index;
			}
		});

		// Rows open the web result page only when a batch id exists.
		if(!StringUtils.isEmpty(batchId)){
			groupItem.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(GambleTwoPlayerActivity.this, WebViewActivity.class);
					intent.putExtra("title", "游戏结果");
					// The page URL is the web API path plus group, game, user and this game's
					// gamble id as query parameters, with single=1.
					intent.putExtra("url", apiClient.getWebApiUrl("galpha/alpha_summary/") + "?groupid=" + groupId + "&gambleid=" + gambles.get(index).gambleid + "&userid=" + UserPrefs.getUid(getApplicationContext()) + "&gameid=" + gameId + "&single=1");
					startActivity(intent);
				}
			});
		}
	}

	//根据起始洞推算最后一洞
	private String computeLastHoleIndex(String firstHoleIndex){
		// Worked values: with one half, "1" gives "9" and "4" gives "3". With two halves, "1"
		// gives "18" and "10" gives "9". A start that does not parse above zero keeps "9" or "18".
		// Any other number of halves returns an empty string.
		String lastHoleIndex = "";
		if (halfPlaces.size() == 1) {
			//如果只有一场
			lastHoleIndex = "9";
			if(NumberParser.parseInt(firstHoleIndex) > 0){
				lastHoleIndex = (NumberParser.parseInt(firstHoleIndex) - 1) + "";
				if(NumberParser.parseInt(firstHoleIndex) == 1){
					lastHoleIndex = "9";
				}
			}
		} else if (halfPlaces.size() == 2 ) {
			//如果有两场
			lastHoleIndex = "18";
			if(NumberParser.parseInt(firstHoleIndex) > 0){
				lastHoleIndex = (NumberParser.parseInt(firstHoleIndex) - 1) + "";
				if(NumberParser.parseInt(firstHoleIndex) == 1){
					lastHoleIndex = "18";
				}
			}
		}
		return lastHoleIndex;
	}

	private void refreshGroups(){
		// All rows are cleared first so that a rebuild does not duplicate them.
		groupLayout.removeAllViews();
		if(gambles != null && gambles.size() > 0){
			for(int i=0; i < gambles.size(); i++){
				// Each game stores its players as comma-separated ids. Players are matched by id,
				// in the order of that string, and ids not found among this group's players are
				// skipped.
				String[] gamblePlayers = gambles.get(i).players.split(",");
				ArrayList<Friend> playerList = new ArrayList<>();
				for(int j = 0; j < gamblePlayers.length; j++){
					for(int k = 0; k < players.size(); k++){
						if((players.get(k).id + "").equals(gamblePlayers[j])){
							playerList.add(players.get(k));
						}
					}
				}
				addGroupItem(i, playerList);
			}
		}else{
			// With no games given, this creates one game per unordered pair of players. For
			// example, players A, B and C give (A,B), (A,C) and (B,C).
			gambles = new ArrayList<>();
			int index = 0;
			for(int i = 0; i < players.size(); i++){
				for(int j = i + 1; j < players.size(); j++){
					GameRule gameRule = new GameRule();
					ArrayList<Friend> playerList = new ArrayList<>();
					playerList.add(players.get(i));
					playerList.add(players.get(j));
					// A non-empty user rule id makes the game refer to the user rule; otherwise it
					// refers to the system rule id.
					gameRule.rulesource = StringUtils.isEmpty(gambleRule.userruleid) ? "sys" : "user";
					gameRule.ruleid = StringUtils.isEmpty(gambleRule.userruleid) ? gambleRule.sysruleid : gambleRule.userruleid;
					gameRule.gameid = gameId;
					gameRule.groupid = groupId;
					gameRule.gamblecfg = gambleRule;
					gameRule.unit = unit + "";
					gameRule.players = playerList.get(0).syncIds() + "," + playerList.get(1).syncIds();
					gameRule.firstholeindex = firstHoleIndex;
					// Each new game's last hole is derived from its first hole and the number of
					// halves through computeLastHoleIndex.
					gameRule.lastholeindex = computeLastHoleIndex(gameRule.firstholeindex);
					gambles.add(gameRule);
					// index++ keeps each new row's index equal to its game's position in gambles.
					addGroupItem(index++, playerList);
				}
			}
		}
		groupLayout.requestLayout();
	}

	private void submitGamble(){
		GambleBatchAddRequest request = new GambleBatchAddRequest();
		// An empty batch id means a new batch; a non-empty one changes the existing batch, and the
		// toast text follows the same choice.
		request.batchid = batchId;
		request.baserule = JsonUtils.toJson(gambleRule);
		request.baseunit = unit + "";
		request.gambles = JsonUtils.toJson(gambles);

		apiClient.request(request, new ApiCallback()
		{
			@Override
			public void onFailure(int statusCode, String error_msg)
			{
				ToastUtil.showResource(GambleTwoPlayerActivity.this, R.string.request_net_err);
			}

			@Override
			public void onComplete()
			{
				ProgressHelper.dismissDialog();
			}

			@Override
			public void onStart()
			{
				// The progress dialog shown here is dismissed in onComplete.
				ProgressHelper.showDialog(GambleTwoPlayerActivity.this);
			}

			@Override
			public void onSuccess(int statusCode, Object object)
			{
				BaseResponse response = (BaseResponse) object;
				// In this API a positive error_code is handled as success. Any other value shows
				// the server's error_descr and keeps the screen open.
				if (response.error_code > 0)
				{
					ToastUtil.showMessage(GambleTwoPlayerActivity.this, StringUtils.isEmpty(batchId) ? "添加成功" : "修改成功");
					// RESULT_OK tells the caller that the batch was saved.
					setResult(RESULT_OK);
					finish();
				} else
				{
					ToastUtil.showMessage(GambleTwoPlayerActivity.this, response.error_descr);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed child screens leave the rule and the games unchanged.
		if (RESULT_OK != resultCode)
		{
			return;
		}

		if (requestCode == 1) {
			// The returned rule becomes the shared rule and is set on every game. Row titles are
			// left as they are.
			gambleRule = (GambleConfig) data.getSerializableExtra("data");
			ruleItem.getRightContentView().setText(gambleRule.rulename);
			for(int i = 0; i < gambles.size(); i++){
				gambles.get(i).gamblecfg = gambleRule;
			}
		}else if(requestCode == 2){
			// The edited game replaces the entry at editIndex. The row title update is wrapped in
			// try so that any failure there leaves the list change in place.
			gambles.set(editIndex, (GameRule)data.getSerializableExtra("data"));
			try {
				TextView num = groupLayout.getChildAt(editIndex).findViewById(R.id.team_game_group_item_num);
				num.setText(((GameRule)data.getSerializableExtra("data")).gamblecfg.rulename);
			}catch (Exception ex){}
		}
	}
}
