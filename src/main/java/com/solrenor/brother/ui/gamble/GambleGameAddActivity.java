/*
 * Lists the games (gambles) of one group in one match, and lets players add, view and delete them
 * and set the starting hole, the hole order and the donation pot. createContentView reads the
 * gameid, groupid, group_players and halfplace extras and sets canEdit, and onCreate calls
 * loadGambles. loadGambles fetches a GroupGameResult, stores the games and hole settings in
 * fields, and calls refreshView, which rebuilds one row per grouped or standalone game through
 * addGroupItem. Child screens that return RESULT_OK with request codes 1, 3 or 4 trigger a reload.
 * Code 2 returns a chosen starting hole, which saveHoleOrder rotates into holeOrder and posts
 * before reloading.
 */
package com.solrenor.brother.ui.gamble;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils.TruncateAt;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.match.GroupGameResult;
import com.solrenor.brother.match.GroupGameResult.GroupGameItem;
import com.solrenor.brother.match.GroupGameResult.JuanguoInfo;
import com.solrenor.brother.model.CourtInfo;
import com.solrenor.brother.model.Friend;
import com.solrenor.brother.model.GameRule;
import com.solrenor.brother.request.DeleteGambleRequest;
import com.solrenor.brother.request.GetGambleRequest;
import com.solrenor.brother.request.SaveHoleOrderRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.ui.WebViewActivity;
import com.solrenor.brother.ui.friends.FriendDetailActivity;
import com.solrenor.brother.util2.NumberParser;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.ListItem2Layout;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 游戏列表
 */
public class GambleGameAddActivity extends BaseTitleActivity {

	private ListItem2Layout holeSetRow;
	private ListItem2Layout juanGuoRow;
	private ListItem2Layout holeSequenceRow;
	private LinearLayout gambleListLayout;
	private ListItem2Layout addGambleButton;

	private String gameId;
	private String groupId;

	/**
	 * Replaced in createContentView by the intent's list; refreshView matches player id strings
	 * against the id of each Friend.
	 */
	private ArrayList<Friend> groupPlayers = new ArrayList<Friend>();

	/**
	 * Standalone games from the server; onBackPressed reports only their count.
	 */
	private ArrayList<GameRule> gambles = new ArrayList<GameRule>();//未分组的赌局

	/**
	 * Null until the first successful load; each item carries a baserule, a baseunit, a batchid
	 * and its own gambles.
	 */
	private ArrayList<GroupGameItem> groupGames = null;//按组分的赌局

	/**
	 * A 1-based position in holeOrder, raised to at least 1 after each load.
	 */
	private int firstHoleIndex = 1;//起始洞
	/**
	 * Comma-separated hole numbers such as "3,4,5,6,7,8,9,1,2"; null or empty means natural order.
	 */
	private String holeOrder;//跳洞后的洞位顺序
	/**
	 * Set to true only when the current uid equals the id of one of the group players.
	 */
	private boolean canEdit = false;//未参赛的人不能编辑赌局
	/**
	 * Set when the add screen is opened without a result, so onResume reloads once on return.
	 */
	private boolean needReload = false;//是否需要重新加载
	public ArrayList<CourtInfo> halfPlaces;//半场列表
	private JuanguoInfo juanGuoInfo;//捐锅信息

	/**
	 * 刷新游戏视图
	 */
	@SuppressLint("InflateParams")
	private void refreshView() {
		// Clears all old rows and their listeners before rebuilding.
		gambleListLayout.removeAllViews();
		holeSetRow.getRightContentView().setText(getHoleName(firstHoleIndex));
		juanGuoRow.getRightContentView().setText(juanGuoInfo != null ? "已设置" : "");

		boolean skipHole = false; //是否跳洞
		//解析
		if (!StringUtils.isEmpty(this.holeOrder) && this.holeOrder.indexOf(",") != -1) {
			String[] holeOrders = this.holeOrder.split(",");
			for (int temp = 0; temp < holeOrders.length; temp++) {
				int item = NumberParser.parseInt(holeOrders[temp]);
				if (item != temp + 1) {
					skipHole = true;
					break;
				}

			}
		}
		this.holeSequenceRow.getRightContentView().setText(skipHole ? "已设置" : "");

		//添加游戏列表
		if (groupGames != null && groupGames.size() > 0) {
			for (int temp = 0; temp < groupGames.size(); temp++) {
				GroupGameItem item = groupGames.get(temp);
				//解析出参赛人员
				ArrayList<String> playerIds = new ArrayList<String>();
				for (int temp2 = 0; temp2 < item.gambles.size(); temp2++) {
					String players[] = item.gambles.get(temp2).players.split(",");
					for (int temp3 = 0; temp3 < players.length; temp3++) {
						if (!playerIds.contains(players[temp3])) {
							playerIds.add(players[temp3]);
						}
					}
				}

				//映射到实际车友
				ArrayList<Friend> targetPlayers = new ArrayList<Friend>();
				// Ids with no matching Friend are dropped; the result follows the order of
				// playerIds.
				for (int temp2 = 0; temp2 < playerIds.size(); temp2++) {
					for (int temp3 = 0; temp3 < groupPlayers.size(); temp3++) {
						if (("" + groupPlayers.get(temp3).id).equals(playerIds.get(temp2))) {
							targetPlayers.add(groupPlayers.get(temp3));
						}
					}
				}

				// A null gamble makes addGroupItem treat the row as a rotation game.
				addGroupItem(item, null, targetPlayers);
			}
		}

		//添加游戏列表
		for (int temp = 0; temp < gambles.size(); temp++) {
			//解析出参赛人员
			String players[] = gambles.get(temp).players.split(",");
			// Unlike grouped games, these ids are not deduplicated before matching.
			ArrayList<Friend> targetPlayers = new ArrayList<Friend>();

			for (int temp2 = 0; temp2 < players.length; temp2++) {
				for (int temp3 = 0; temp3 < groupPlayers.size(); temp3++) {
					if (("" + groupPlayers.get(temp3).id).equals(players[temp2])) {
						targetPlayers.add(groupPlayers.get(temp3));
					}
				}
			}

			// A null group item makes addGroupItem treat the row as a standalone game.
			addGroupItem(null, gambles.get(temp), targetPlayers);
		}
		gambleListLayout.requestLayout();
	}

	/**
	 * 获得起始洞的名字
	 * @param firstHoleIndex 原洞位
	 */
	private String getHoleName(int firstHoleIndex) {

		// Without half courts the method returns null, so the row shows no hole name.
		if (halfPlaces == null || halfPlaces.size() == 0) {
			return null;
		}

		// With a hole order, the argument is a 1-based position turned into a real hole number;
		// for example, order "3,4,...,2" at position 1 gives hole 3.
		if (!StringUtils.isEmpty(this.holeOrder)) {//设置了跳洞
			String[] id = this.holeOrder.split(",");
			firstHoleIndex = NumberParser.parseInt(id[firstHoleIndex - 1]);//获得第一洞的标号
		}
		String name = null;
		// One half gives holename plus the number. With two halves, holes 1–9 use the first half,
		// and 10–18 use the second half minus 9, so 12 becomes the second holename plus 3. Any
		// other count of halves returns null.
		if (halfPlaces.size() == 1) {
			name = halfPlaces.get(0).holename + firstHoleIndex;
		} else if (halfPlaces.size() == 2) {
			if (firstHoleIndex <= 9) {
				name = halfPlaces.get(0).holename + firstHoleIndex;
			} else {
				name = halfPlaces.get(1).holename + (firstHoleIndex - 9);
			}
		}

		return name;

	}

	/**
	 * 拉取服务端游戏信息
	 */
	private void loadGambles() {
		GetGambleRequest request = new GetGambleRequest();
		request.gameid = gameId;
		request.groupid = groupId;
		// The progress dialog is shown in onStart and dismissed in onComplete.
		this.apiClient.requestAsync(request, GroupGameResult.class, new ApiCallback() {

			@Override
			public void onFailure(int errorCode, String err) {
				ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
			}

			@Override
			public void onComplete() {
				ProgressHelper.dismissDialog();
			}

			@Override
			public void onStart() {
				ProgressHelper.showDialog(GambleGameAddActivity.this);
			}

			@Override
			public void onSuccess(int statusCode, Object response) {
				GroupGameResult result = (GroupGameResult) response;
				// A positive error_code means success, here and in the save and delete callbacks.
				if (result.error_code > 0) {
					gambles.clear();
					gambles.addAll(result.gambles);
					// Replaced as a whole, possibly with null, which refreshView checks before
					// use.
					groupGames = result.groupgames;
					firstHoleIndex = NumberParser.parseInt(result.firstholeindex);//起始洞
					firstHoleIndex = firstHoleIndex >= 1 ? firstHoleIndex : 1;//如果起始洞小于1，则设置为1
					holeOrder = result.holeorder;//跳洞
					juanGuoInfo = result.juanguo;//捐锅
					refreshView();
				} else {
					ToastUtil.showMessage(getApplicationContext(), result.error_descr);
				}
			}

		});
	}

	/**
	 * 保存跳洞到服务器
	 */
	private void saveHoleOrder(int firstHoleIndex) {
		// The parameter is the position chosen in the start-hole screen and hides the field of the
		// same name.
		SaveHoleOrderRequest request = new SaveHoleOrderRequest();
		request.gameid = gameId;
		request.groupid = groupId;

		//计算跳洞信息
		ArrayList<String> holes = new ArrayList<String>();

		// This check comes after the request is built; returning here sends nothing.
		if (halfPlaces == null || halfPlaces.size() == 0) {
			ToastUtil.showMessage(this, "您还没有选择半场");
			return;
		}

		// Without a stored order, the list starts as 1..9 for one half or 1..18 for two; otherwise
		// the stored order is copied into a mutable list.
		if (StringUtils.isEmpty(holeOrder) && halfPlaces.size() == 1) {
			for (int temp = 1; temp <= 9; temp++) {
				holes.add(temp + "");
			}
		} else if (StringUtils.isEmpty(holeOrder) && halfPlaces.size() == 2) {
			for (int temp = 1; temp <= 18; temp++) {
				holes.add(temp + "");
			}
		} else {
			holes = new ArrayList<String>(Arrays.asList(holeOrder.split(",")));
		}

		// Moves the first firstHoleIndex-1 entries to the end. For example, with 1..9 and index 3,
		// "1" and "2" move, giving "3,4,5,6,7,8,9,1,2". removeAll works by value, so every copy of
		// those strings leaves the list.
		ArrayList<String> removeHoles = new ArrayList<String>();
		for (int temp = 0; temp < firstHoleIndex - 1; temp++) {//从1洞跳到2洞，则把第一洞去掉，挪到结尾
			removeHoles.add(holes.get(temp));
		}

		holes.removeAll(removeHoles);
		holes.addAll(removeHoles);

		// Joins the list with commas and strips the last comma; the field is updated before the
		// server answers.
		holeOrder = "";
		for (int temp = 0; temp < holes.size(); temp++) {
			holeOrder += holes.get(temp) + ",";
		}
		holeOrder = holeOrder.substring(0, holeOrder.length() - 1);
		request.holeorder = holeOrder;

		this.apiClient.request(request, new ApiCallback() {

			@Override
			public void onFailure(int errorCode, String err) {
				ToastUtil.showResource(GambleGameAddActivity.this, R.string.request_net_err);
			}

			@Override
			public void onComplete() {
				ProgressHelper.dismissDialog();
			}

			@Override
			public void onStart() {
				ProgressHelper.showDialog(GambleGameAddActivity.this);
			}

			@Override
			public void onSuccess(int statusCode, Object response) {

				BaseResponse result = (BaseResponse) response;
				if (result.error_code > 0) {
					ToastUtil.showMessage(GambleGameAddActivity.this, "保存成功");

					// The label uses the unchanged firstHoleIndex field with the rotated
					// holeOrder; loadGambles then refreshes all state from the server.
					holeSetRow.getRightContentView().setText(getHoleName(GambleGameAddActivity.this.firstHoleIndex));
					loadGambles();
				} else {
					ToastUtil.showMessage(GambleGameAddActivity.this, result.error_descr);
				}
			}

		});

	}

	/**
	 * Inflates one row with a title, player avatars, a delete button shown only when canEdit is
	 * true, and a detail button. Callers pass exactly one of oneGroupGame and gamble as non-null.
	 */
	private void addGroupItem(final GroupGameItem oneGroupGame, final GameRule gamble, final ArrayList<Friend> targetPlayers) {

		final View gambleItem = getLayoutInflater().inflate(R.layout.team_game_group_item_layout, null);

		TextView gambleTitle = (TextView)gambleItem.findViewById(R.id.team_game_group_item_num);
		gambleTitle.setTextColor(getResources().getColor(R.color.color_666666));
		ImageView gambleDelete = (ImageView)gambleItem.findViewById(R.id.team_game_group_item_delete);
		TextView gambleResultButton = (TextView)gambleItem.findViewById(R.id.team_game_group_item_detail);

		if (canEdit) {//未参赛的人不显示删除按钮
			gambleDelete.setVisibility(View.VISIBLE);
		} else {
			gambleDelete.setVisibility(View.GONE);
		}
		gambleResultButton.setVisibility(View.VISIBLE);

		LinearLayout playLayout = (LinearLayout)gambleItem.findViewById(R.id.team_game_group_item_member_layout);

		if (gamble != null) {//普通游戏
			// A standalone game takes its title from gamblecfg, a group game from its baserule.
			gambleTitle.setText(gamble.gamblecfg.rulename);
		} else if (oneGroupGame != null) {//轮换游戏
			gambleTitle.setText(oneGroupGame.baserule.rulename);
		}

		//循环创建
		for (int temp = 0; temp < targetPlayers.size(); temp++) {
			final Friend friend = targetPlayers.get(temp);
			//上下布局的头像（ImageView）和名字（TextView）
			LinearLayout itemLayout = new LinearLayout(this);
			itemLayout.setOrientation(LinearLayout.VERTICAL);
			itemLayout.setGravity(Gravity.CENTER_HORIZONTAL);

			ImageView image = new ImageView(this);
			image.setScaleType(ScaleType.FIT_XY);
			// Tapping an avatar opens that friend's detail screen by userid.
			ImageLoader.load(image, friend.cover, R.drawable.defuserlogo);
			image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent addPlayerIntent = new Intent(GambleGameAddActivity.this, FriendDetailActivity.class);
					addPlayerIntent.putExtra("uid", friend.userid);
					startActivity(addPlayerIntent);
				}

			});
			TextView text = new TextView(this);
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			text.setTextColor(getResources().getColor(R.color.color_666666));
			text.setGravity(Gravity.CENTER_HORIZONTAL);
			text.setSingleLine();
			text.setEllipsize(TruncateAt.MIDDLE);
			text.setText(friend.nickname);

			// Each player cell is 45dp wide with an 8dp right margin, and each row is a fixed
			// 100dp high.
			int width = DensityUtil.dip2px(this, 45);
			itemLayout.addView(image, new LinearLayout.LayoutParams(width, width));
			itemLayout.addView(text, new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT));

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
			params.rightMargin = DensityUtil.dip2px(this, 8);
			playLayout.addView(itemLayout, params);
		}
		gambleListLayout.addView(gambleItem, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getApplicationContext(), 100)));

		gambleItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Tapping a row opens the two-player screen for a rotation game, with request code
				// 1, or the web summary for a standalone game.
				if (oneGroupGame != null) {//轮换游戏
					Intent addGambleIntent = new Intent(GambleGameAddActivity.this, GambleTwoPlayerActivity.class);
					addGambleIntent.putExtra("game_group_player", groupPlayers);//所有参赛人员
					addGambleIntent.putExtra("gameid", gameId);
					addGambleIntent.putExtra("groupid", groupId);
					addGambleIntent.putExtra("gambles", oneGroupGame.gambles);
					addGambleIntent.putExtra("selectedRule", oneGroupGame.baserule);
					addGambleIntent.putExtra("unit", NumberParser.parseInt(oneGroupGame.baseunit));
					addGambleIntent.putExtra("batchid", oneGroupGame.batchid);
					addGambleIntent.putExtra("holeorder", holeOrder);
					addGambleIntent.putExtra("firstholeindex", firstHoleIndex + "");
					addGambleIntent.putExtra("halfplace", halfPlaces);

					startActivityForResult(addGambleIntent, 1);
				} else if (gamble != null) {//普通游戏（查看结果）
					Intent intent5 = new Intent(GambleGameAddActivity.this, WebViewActivity.class);
					intent5.putExtra("title", "游戏结果");
					// The summary URL is the web API base plus query values for groupid, gambleid,
					// userid, gameid and single=1, joined by plain concatenation.
					intent5.putExtra("url", apiClient.getWebApiUrl("galpha/alpha_summary/") + "?" + "groupid=" + groupId + "&gambleid=" + gamble.gambleid + "&userid=" + UserPrefs.getUid(getApplicationContext()) + "&gameid=" + gameId + "&single=1");
					startActivity(intent5);
				}
			}
		});

		gambleDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DeleteGambleRequest request = new DeleteGambleRequest();
				// A group row sends its batchid and a standalone row its gambleid; if the needed
				// id is empty, neither field is set.
				if (oneGroupGame != null && !StringUtils.isEmpty(oneGroupGame.batchid)) {
					request.batchid = oneGroupGame.batchid;
				} else if (gamble != null && !StringUtils.isEmpty(gamble.gambleid)) {
					request.gambleid = gamble.gambleid;
				}

				apiClient.request(request, new ApiCallback() {

					@Override
					public void onFailure(int errorCode, String err) {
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
						ProgressHelper.showDialog(GambleGameAddActivity.this);
					}

					@Override
					public void onSuccess(int statusCode, Object response) {
						BaseResponse result = (BaseResponse) response;
						if (result.error_code > 0) {
							// Reloads on success, so refreshView rebuilds the list without the
							// deleted row.
							loadGambles();
						} else {
							ToastUtil.showMessage(getApplicationContext(), result.error_descr);
						}
					}
				});

			}

		});

		gambleResultButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The detail button checks the standalone case first and passes onlyWatch as
				// !canEdit to both screens.
				if (gamble != null) {//普通游戏
					Intent addGambleIntent = new Intent(GambleGameAddActivity.this, GambleGameEditActivity.class);
					addGambleIntent.putExtra("game_group_player", groupPlayers);//所有参赛人员
					addGambleIntent.putExtra("gameid", gameId);
					addGambleIntent.putExtra("groupid", groupId);
					addGambleIntent.putExtra("holeorder", holeOrder);
					addGambleIntent.putExtra("onlyWatch", !canEdit);
					addGambleIntent.putExtra("halfplace", halfPlaces);//添加半场
					addGambleIntent.putExtra("gamble", gamble);
					addGambleIntent.putExtra("firstholeindex", firstHoleIndex + "");//起始洞

					startActivityForResult(addGambleIntent, 1);
				} else if (oneGroupGame != null) {//轮换游戏

					Intent addGambleIntent = new Intent(GambleGameAddActivity.this, GambleTwoPlayerActivity.class);
					addGambleIntent.putExtra("game_group_player", groupPlayers);//所有参赛人员
					addGambleIntent.putExtra("gameid", gameId);
					addGambleIntent.putExtra("groupid", groupId);
					addGambleIntent.putExtra("gambles", oneGroupGame.gambles);
					addGambleIntent.putExtra("selectedRule", oneGroupGame.baserule);
					addGambleIntent.putExtra("unit", NumberParser.parseInt(oneGroupGame.baseunit));
					addGambleIntent.putExtra("batchid", oneGroupGame.batchid);
					addGambleIntent.putExtra("holeorder", holeOrder);
					addGambleIntent.putExtra("onlyWatch", !canEdit);
					addGambleIntent.putExtra("firstholeindex", firstHoleIndex + "");
					addGambleIntent.putExtra("halfplace", halfPlaces);

					startActivityForResult(addGambleIntent, 1);

				}
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request codes 1 (game screens), 3 (donation pot) and 4 (hole sequence) reload when the
		// result is RESULT_OK.
		if (resultCode == RESULT_OK && requestCode == 1) {
			loadGambles();
		}
		if (resultCode == RESULT_OK && requestCode == 3) {
			loadGambles();
		}
		if (resultCode == RESULT_OK && requestCode == 4) {
			loadGambles();
		} else if (data == null || resultCode != RESULT_OK || requestCode != 2) {
			return;
		} else {
			// Defaults to position 1; the hole name is shown at once, before the save completes.
			int holeIndex = data.getIntExtra("holeindex", 1);
			String holeName = data.getStringExtra("holename");
			holeSetRow.getRightContentView().setText(holeName);
			saveHoleOrder(holeIndex);
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// The result counts only standalone games, not those in groups.
		intent.putExtra("result", this.gambles.size());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		Intent addGambleIntent;
		ArrayList<GameRule> allGambles;
		switch (view.getId()) {
			case R.id.gamble_add_btn:
				addGambleIntent = new Intent(this, GambleGameEditActivity.class);
				addGambleIntent.putExtra("game_group_player", groupPlayers);//所有参赛人员
				addGambleIntent.putExtra("gameid", gameId);
				addGambleIntent.putExtra("groupid", groupId);
				addGambleIntent.putExtra("holeorder", holeOrder);
				addGambleIntent.putExtra("firstholeindex", firstHoleIndex + "");
				addGambleIntent.putExtra("halfplace", halfPlaces);
				startActivity(addGambleIntent);
				needReload = true;
				break;
			case R.id.gamble_add_donate_pot:
				//判断是否有游戏信息
				allGambles = new ArrayList<GameRule>();
				if (groupGames != null && groupGames.size() > 0) {
					for (int tmp = 0; tmp < groupGames.size(); tmp++) {
						allGambles.addAll(groupGames.get(tmp).gambles);//提取轮换游戏
					}
				}
				if (gambles != null && gambles.size() > 0) {//提取普通游戏
					allGambles.addAll(gambles);
				}
				if (allGambles.size() == 0) {
					ToastUtil.showMessage(this, "请先添加游戏，然后再设置捐锅");
					return;
				}

				addGambleIntent = new Intent(this, GambleJuanGuoActivity.class);
				addGambleIntent.putExtra("group_players", groupPlayers);

				addGambleIntent.putExtra("gambles", allGambles);
				if (juanGuoInfo != null) {
					addGambleIntent.putExtra("selectGambleid", juanGuoInfo.gambleid);
					addGambleIntent.putExtra("selecttype", juanGuoInfo.juanguo_type);
					addGambleIntent.putExtra("juanguopoint", juanGuoInfo.juanguo_point);
				}
				// Returns with request code 3, which reloads.
				startActivityForResult(addGambleIntent, 3);
				break;
			case R.id.gamble_add_set_initial_hole:
				// Players outside the group get no response to a tap.
				if (!canEdit) {
					return;
				}
				//判断是否有半场
				if (halfPlaces == null || halfPlaces.size() == 0) {
					ToastUtil.showMessage(getApplicationContext(), "您还没有选择半场");
					return;
				}
				addGambleIntent = new Intent(this, GambleHoleSequenceActivity.class);
				addGambleIntent.putExtra("holeorder", holeOrder);
				// The "selectfirst" mode returns with request code 2, which carries holeindex and
				// holename.
				addGambleIntent.putExtra("operate", "selectfirst");
				addGambleIntent.putExtra("selectindex", firstHoleIndex);
				addGambleIntent.putExtra("halfplace", halfPlaces);
				this.startActivityForResult(addGambleIntent, 2);
				break;
			case R.id.gamble_add_adjustment_hole_sequence:
				if (!canEdit) {
					return;
				}
				//判断是否有半场
				if (halfPlaces == null || halfPlaces.size() == 0) {
					ToastUtil.showMessage(getApplicationContext(), "您还没有选择半场");
					return;
				}
				addGambleIntent = new Intent(this, GambleHoleSequenceActivity.class);
				addGambleIntent.putExtra("halfplace", halfPlaces);
				addGambleIntent.putExtra("gameid", gameId);
				addGambleIntent.putExtra("groupid", groupId);
				addGambleIntent.putExtra("holeorder", holeOrder);
				addGambleIntent.putExtra("operate", "sequence");
				// The "sequence" mode returns with request code 4, which reloads.
				this.startActivityForResult(addGambleIntent, 4);
				break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loadGambles();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared first, so each add launch causes one reload.
		if (needReload) {
			needReload = false;
			loadGambles();
		}
	}

	@SuppressLint("InflateParams")
	@Override
	protected View createContentView() {
		gameId = getIntent().getStringExtra("gameid");
		groupId = getIntent().getStringExtra("groupid");
		groupPlayers = (ArrayList<Friend>)getIntent().getSerializableExtra("group_players");

		getIntent().getBooleanExtra("isfromadd", true);
		halfPlaces = (ArrayList<CourtInfo>)getIntent().getSerializableExtra("halfplace");

		//判断是否能编辑
		for (Friend friend : groupPlayers) {
			// canEdit stays false when no player's id equals the stored uid.
			if (friend.id == UserPrefs.getUid(getApplicationContext())) {
				canEdit = true;
				break;
			}
		}

		setTitle("添加游戏");
		View contentView = getLayoutInflater().inflate(R.layout.game_gamble_add_layout, null);

		holeSetRow = (ListItem2Layout)contentView.findViewById(R.id.gamble_add_set_initial_hole);
		juanGuoRow = (ListItem2Layout)contentView.findViewById(R.id.gamble_add_donate_pot);
		holeSequenceRow = (ListItem2Layout)contentView.findViewById(R.id.gamble_add_adjustment_hole_sequence);
		gambleListLayout = (LinearLayout)contentView.findViewById(R.id.gamble_list_layout);
		addGambleButton = (ListItem2Layout)contentView.findViewById(R.id.gamble_add_btn);

		// The label is first computed for position 1 from the current fields; refreshView replaces
		// it after loading.
		holeSetRow.setArrowItem("设置起始洞", getHoleName(1), "", true);
		juanGuoRow.setArrowItem("捐锅", " ", "", true);
		holeSequenceRow.setArrowItem("跳洞设置", " ", "", true);

		//未参赛的人不能添加游戏
		if (!canEdit) {
			addGambleButton.setVisibility(View.GONE);
		} else {
			addGambleButton.setEditItem(null, null, null, false);
			addGambleButton.setIsShowArraw(false);
			addGambleButton.getTitleView().setTextColor(getResources().getColor(R.color.color_0099ff));
			SpannableStringBuilder span = new SpannableStringBuilder("+ 点击添加游戏");
			// Enlarges only the leading "+" to 25dp.
			span.setSpan(new AbsoluteSizeSpan(25, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			addGambleButton.getTitleView().setText(span);
			addGambleButton.setOnClickListener(this);
		}

		// Every row sends its clicks to onClick, which switches on the view id; the add button
		// gets its listener only when canEdit is true.
		holeSetRow.setOnClickListener(this);
		juanGuoRow.setOnClickListener(this);
		holeSequenceRow.setOnClickListener(this);

		// Without half courts the screen still builds, and a warning is shown.
		if (halfPlaces == null || halfPlaces.size() == 0) {
			ToastUtil.showMessage(getApplicationContext(), "您还没有选择半场");
		}

		return contentView;

	}

}
