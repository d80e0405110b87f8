/*
 * Lets the user pick a tee (T台) colour for each member of a golf group and then submit the choices
 * in one of three ways. createContentView reads the group, course, game ids, default tee colours
 * and mode from intent extras. onCreate fetches the course's tee list from the server, falling
 * back to the locally stored course, then fills the popup with icons and pre-assigns default tees.
 * Tapping a member's row opens the popup with that member held in pendingUser, and tapping an icon
 * writes the colour onto that member and redraws the list. The bottom button then calls
 * modifyGame, createImmediateGame or startGroupGame, each of which sends the same
 * "userid,tland|..." string.
 */
package com.solrenor.brother.ui.game;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solrenor.brother.ActivityStack;
import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.db.GolfDataStore;
import com.solrenor.brother.match.GroupChatInfo;
import com.solrenor.brother.match.StartGameResponse;
import com.solrenor.brother.match.TlandListResponse;
import com.solrenor.brother.model.Course;
import com.solrenor.brother.model.Friend;
import com.solrenor.brother.model.GameDetail;
import com.solrenor.brother.model.GroupInfo;
import com.solrenor.brother.model.GroupMember;
import com.solrenor.brother.model.LocalGame;
import com.solrenor.brother.request.ChangeGroupUserTlandRequest;
import com.solrenor.brother.request.CreateGameRequest;
import com.solrenor.brother.request.StartGameRequest;
import com.solrenor.brother.request.TlandByCourseRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.ui.gamble.GambleGameAddActivity;
import com.solrenor.brother.ui.gamble.GambleInitialHoleActivity;
import com.solrenor.brother.util2.NumberParser;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.ListItem1Layout;
import com.solrenor.brother.widget.ListItem2Layout;

import java.util.ArrayList;
import java.util.UUID;

/**
 * 选择球员T台界面
 *
 */
public class GameGroupSelectTlandActivity extends BaseTitleActivity {

	/**
	 * Container that refreshUserList clears and refills with one row per group member.
	 */
	private LinearLayout tlandListLayout;
	
	/**
	 * Bottom button, dispatched through onClick; in modify mode its label becomes 修改.
	 */
	private TextView startGameView;
	
	/**
	 * Caddie row, hidden when created; its content shows the names returned for request code 1.
	 */
	private ListItem1Layout caddieLayout;
	
	/**
	 * gambleLayout opens the game picker (request code 2); firstHoleLayout is shown only for
	 * gameFormat 5, 2 or 1 and shows the hole name returned for request code 3.
	 */
	private ListItem2Layout gambleLayout,firstHoleLayout;
	
	/**
	 * Group read from the "groupusers" extra; each member's tland field is the selection state and
	 * is edited in place.
	 */
	private GroupInfo groupInfo;
	
	/**
	 * Non-null only when the "immediatly_info" extra is present, and then the start button creates
	 * a new game instead of starting an existing group.
	 */
	private GameDetail immediateInfo;
	
	/**
	 * Popup holding the tee icons, built in onCreate; dismissing it clears pendingUser.
	 */
	private PopupWindow tlandPopup;
	
	/**
	 * Row inside the popup that showTlandIcons fills with one icon per tee.
	 */
	private LinearLayout tlandLayout;
	
	/**
	 * All read from intent extras; femaleTland and maleTland are preferred default tees, and from
	 * equal to "modify" switches the screen to modify mode.
	 */
	private String courseId, gameId, groupId, femaleTland, maleTland,from;
	
	/**
	 * Read from "gameformat" with -1 as default; values 5, 2 and 1 show the first-hole row and
	 * need a first hole before startGroupGame sends.
	 */
	private int gameFormat;
	
	/**
	 * Caddie ids from the caddie picker; attached to requests only when not empty.
	 */
	private String caddieIds;
	
	/**
	 * groupCount defaults to 1, which allows the offline fallback in createImmediateGame;
	 * firstIndex is the starting hole, 0 meaning none chosen, and is sent only when positive.
	 */
	private int groupCount,firstIndex;

	/**
	 * Member whose tee is being picked while the popup is open; null otherwise, so icon taps then
	 * do nothing.
	 */
	private GroupMember pendingUser;

	/**
	 * Returns the tee list of the course stored locally under courseId, or null when no such
	 * course is stored.
	 */
	private String getLocalTlandList(){
		GolfDataStore dataStore = new GolfDataStore(getApplicationContext());
		Course cr = dataStore.getCourse(NumberParser.parseInt(courseId));
		if(cr == null)
			return null;
	    return cr.tland_list;
	}
	/**
	 * 修改球手T台
	 */
	private void modifyGame() {
		// Builds one "userid,tland|" entry per member; members 7 with BLUE and 9 with RED give
		// "7,BLUE|9,RED|" before the last bar is cut.
		StringBuffer sb = new StringBuffer();
		boolean hasTland = true;
		for(int i=0; i<groupInfo.group_user.size(); i++){
			GroupMember gm = groupInfo.group_user.get(i);
			sb.append(gm.userid+","+gm.tland+"|");
			if(StringUtils.isEmpty(gm.tland))
				hasTland = false;
		}
		// No request is sent unless every member has a tee; the string built above is then
		// dropped.
		if(!hasTland){
			ToastUtil.showMessage(getApplicationContext(), "请为所有球手选好T台");
			return;
		}
		ChangeGroupUserTlandRequest request = new ChangeGroupUserTlandRequest();
		request.gameid = gameId;
		request.groupid = groupId;
		request.attender_tland = sb.toString().substring(0,sb.length()-1);//删除最后一个|
		// The starting hole is sent only once one was chosen; otherwise the field stays unset.
		if(firstIndex>0) 
		request.first_record_hole_index = ""+firstIndex;
		apiClient.request(request, new ApiCallback() {
			@Override
			public void onStart() {
				super.onStart();
				ProgressHelper.showDialog(GameGroupSelectTlandActivity.this);
			}
			
			@Override
			public void onFailure(int errorNo, String strMsg) {
				ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
			}
			
			@Override
			public void onSuccess(int statusCode, Object responseBody) {
				BaseResponse response = (BaseResponse)responseBody;
				// A positive error_code counts as success here, as in the other callbacks; the
				// caller gets RESULT_OK and this screen closes.
				if (response.error_code > 0) {
					ToastUtil.showMessage(getApplicationContext(), "修改成功");
					GameGroupSelectTlandActivity.this.setResult(RESULT_OK);
					GameGroupSelectTlandActivity.this.finish();
				} else {
					ToastUtil.showMessage(getApplicationContext(), response.error_descr);
				}
			}
			
			@Override
			public void onComplete() {
				super.onComplete();
				ProgressHelper.dismissDialog();
			}
		});
	}

	/**
	 * Splits the comma-separated tee list and pre-fills defaults only when no member has a tee
	 * yet, so tees passed in through the extras are never overwritten.
	 */
	private void assignTlands(String tlandList) {
		String[] tlands = tlandList.split(",");
		boolean allEmpty = true;
		for(int i=0; i<groupInfo.group_user.size(); i++){
			GroupMember gm = groupInfo.group_user.get(i);
			if(!StringUtils.isEmpty(gm.tland)) {
				allEmpty = false;
                break;
			}
        }
		
		if(!allEmpty) {
            refreshUserList();
            return;
        }
		
		// A gender-1 member gets femaleTland if the list holds it, or RED when femaleTland is
		// empty; others get maleTland, or BLUE when it is empty. A preferred colour missing from
		// the list leaves the tee empty with no fallback. Example: list "BLUE,WHITE,RED" and no
		// preferred tees give gender-1 members RED and the rest BLUE.
		for(int i=0; i< groupInfo.group_user.size(); i++){
			groupInfo.group_user.get(i).tland = "";
			if(groupInfo.group_user.get(i).gender == 1) {// 女球手
                if(tlands != null && tlands.length > 0) {
					for(int j=0;j<tlands.length;j++) {
						String thisTland = tlands[j];
						if (!StringUtils.isEmpty(femaleTland)) {
							if (femaleTland.equals(thisTland)) {
								groupInfo.group_user.get(i).tland = thisTland;
								break;
							}
						} else {
							if ("RED".equals(thisTland)) {
								groupInfo.group_user.get(i).tland = thisTland;
								break;
							}
						}
					}
                }
			} else{
				if (tlands != null && tlands.length > 0) {
					for(int j=0;j<tlands.length;j++) {
						String thisTland = tlands[j];
						if (!StringUtils.isEmpty(maleTland)) {
							if (maleTland.equals(thisTland)) {
								groupInfo.group_user.get(i).tland = thisTland;
								break;
							}
						} else {
							if ("BLUE".equals(thisTland)) {
								groupInfo.group_user.get(i).tland = thisTland;
								break;
							}
						}
					}
                }
			}
		}
		refreshUserList();
	}

	/**
	 * Shows the popup at the bottom of rootLayout and remembers which member the next icon tap
	 * applies to.
	 */
	private void showTlandPopup(GroupMember member){
		tlandPopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
		pendingUser = member;
	}

	/**
	 * Starts an existing game's group after checking that every member has a tee and, for some
	 * formats, a starting hole; on success it opens the game detail screen.
	 */
	private void startGroupGame(){
		StringBuffer sb = new StringBuffer("");
		GroupMember gm;
		boolean hasTland = true;
		for(int i=0; i<groupInfo.group_user.size(); i++){
			gm = groupInfo.group_user.get(i);
			sb.append(gm.userid);
			sb.append(",");
			sb.append(gm.tland);
			sb.append("|");
			if(StringUtils.isEmpty(gm.tland)){
				hasTland = false;
			} 
		}
		
		if(!hasTland){
			ToastUtil.showMessage(getApplicationContext(), "请为所有球手选好T台");
			return;
		} 
		
		// Formats 5, 2 and 1 also need a positive firstIndex, taken from the "firstIndex" extra or
		// from the request code 3 result.
		if((gameFormat == 5 || gameFormat == 2 || gameFormat == 1) && firstIndex <= 0) {
			ToastUtil.showMessage(getApplicationContext(), "请为比赛选择初始洞");
			return;
		}
		
		StartGameRequest request = new StartGameRequest();
		request.attender_tland = sb.toString().substring(0,sb.length()-1);
		request.gameid = gameId;
		// The group id comes from groupInfo, not from the "groupid" extra.
		request.groupid = groupInfo.groupid;
		request.game_paly_info = "";
		if(!StringUtils.isEmpty(caddieIds)){
			request.caddies = caddieIds;
		}
		if(firstIndex > 0) 
			request.first_record_hole_index = ""+firstIndex;
		
		apiClient.requestAsync(request,StartGameResponse.class, new ApiCallback() {
			@Override
			public void onStart() {
				super.onStart();
				ProgressHelper.showDialog(GameGroupSelectTlandActivity.this);
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
			}

			@Override
			public void onSuccess(int statusCode, Object responseBody) {
				StartGameResponse response = (StartGameResponse) responseBody;
				if (response.error_code > 0) {
					// Opens the detail screen with the ids returned by the server, not the ones
					// this screen was given.
					Intent intent = new Intent(GameGroupSelectTlandActivity.this, GameDetailActivity.class);
					intent.putExtra("gameid", response.gameid);
					intent.putExtra("groupid", response.groupid);
					GameGroupSelectTlandActivity.this.startActivity(intent);
					GameGroupSelectTlandActivity.this.finish();
				} else {
					ToastUtil.showMessage(getApplicationContext(),response.error_descr);
				}
			}
			
			@Override
			public void onComplete() {
				super.onComplete();
				ProgressHelper.dismissDialog();
			}
		});
	}

	/**
	 * 创建即时比赛
	 */
	private void createImmediateGame(){
		// Copies the game settings carried in immediateInfo into a create request; unlike
		// startGroupGame it does not require a starting hole.
		StringBuffer sb = new StringBuffer();
		boolean hasTland = true;
		for(int i=0; i<groupInfo.group_user.size(); i++){
			GroupMember gm = groupInfo.group_user.get(i);
			sb.append(gm.userid+","+gm.tland+"|");
			if(StringUtils.isEmpty(gm.tland)){
				hasTland = false;
			}
		}
		if(!hasTland){
			ToastUtil.showMessage(getApplicationContext(), "请为所有球手选好T台");
			return;
		}
		
		CreateGameRequest request = new CreateGameRequest();
		request.name = immediateInfo.game_info.name;
		request.cost = immediateInfo.game_info.cost;
		request.remark = immediateInfo.game_info.remark;
		request.courseid = immediateInfo.game_info.courseid;
		request.pre_starttime = ""+immediateInfo.game_info.pre_starttime;
		request.privacy = immediateInfo.game_info.privacy;
		request.gamerule = immediateInfo.game_info.gamerule;
		request.gametype = immediateInfo.game_info.gametype;
		request.attenders = immediateInfo.game_info.playerIds;
		request.court_info = immediateInfo.game_info.court_info_str;
		request.attender_tland = sb.toString().substring(0,sb.length()-1);
		request.game_paly_info = "";
		request.caddie_mode = immediateInfo.game_info.caddie_mode;
		if(!StringUtils.isEmpty(caddieIds)){
			request.caddies = caddieIds;
		}
		if(firstIndex > 0) 
		request.first_record_hole_index = ""+firstIndex;
		apiClient.requestAsync(request, GroupChatInfo.class, new ApiCallback() {
			@Override
			public void onStart() {
				super.onStart();
				ProgressHelper.showDialog(GameGroupSelectTlandActivity.this);
			}
			
			@Override
			public void onFailure(int errorNo, String strMsg) {
				// With a single group and errorNo 0, a failure saves the game locally and opens it
				// instead of showing the network error.
				if(groupCount == 1 && errorNo == 0)
					saveOfflineGame(request);
				else
					ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
			}

			@Override
			public void onSuccess(int statusCode, Object responseBody) {
				GroupChatInfo response = (GroupChatInfo) responseBody;
				if (response.error_code > 0) {
					Intent intent = new Intent(GameGroupSelectTlandActivity.this, GameDetailActivity.class);
					intent.putExtra("gameid", response.gameid);
					intent.putExtra("groupid", response.groupid);
					GameGroupSelectTlandActivity.this.startActivity(intent);
					// 结束创建和选择页面
					ActivityStack.getInstance().finishActivities(CreateGameActivity.class);
					GameGroupSelectTlandActivity.this.finish();
				} else {
					ToastUtil.showMessage(getApplicationContext(),response.error_descr);
				}
			}
			
			@Override
			public void onComplete() {
				super.onComplete();
				ProgressHelper.dismissDialog();
			}
		});
	}

	/**
	 * Builds a LocalGame from the request plus names held in immediateInfo, stores it, and opens
	 * the detail screen with the stored id and groupid "-1".
	 */
	private void saveOfflineGame(CreateGameRequest request){
		LocalGame game = new LocalGame();
		game.name = request.name;
		game.cost = request.cost;
		game.remark = request.remark;
		// courseid and the start time stay 0 when the request strings are not numeric, so the save
		// still goes ahead.
		int courseid = 0;
		try{
			courseid = Integer.valueOf(request.courseid);
		}catch(Exception e){}
		long pre_starttime = 0;
		try{
			pre_starttime = Long.valueOf(request.pre_starttime);
		}catch(Exception e){}
		// A random UUID gives each saved game its own offline_gameid.
		game.offline_gameid = UUID.randomUUID().toString();
		game.courseid = courseid;
		game.pre_starttime = pre_starttime;
		game.privacy = request.privacy;
		game.gamerule = request.gamerule;
		game.gametype = request.gametype;
		game.attenders = request.attenders;
		game.attenders_name = immediateInfo.game_info.players;
		game.court_info = request.court_info;
		game.attender_tland = request.attender_tland;
		game.game_paly_info = request.game_paly_info;
		game.course_name = immediateInfo.game_info.course_name;
		game.gamename = immediateInfo.game_info.name;
		GolfDataStore dataStore = new GolfDataStore(getApplicationContext());
		// The id returned by insertGame is passed on as the "offlinegameid" extra.
		int gameid = dataStore.insertGame(game);
		Intent intent = new Intent(this, GameDetailActivity.class);
		intent.putExtra("offlinegameid", gameid);
		intent.putExtra("groupid", "-1");
		startActivity(intent);
		ActivityStack.getInstance().finishActivities(CreateGameActivity.class);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both callbacks return early when the tee list is empty, leaving no icons in the popup
		// and the tees from the extras untouched.
		TlandByCourseRequest request = new TlandByCourseRequest();
		request.courseid = courseId;
		apiClient.requestAsync(request,TlandListResponse.class,new ApiCallback() {
			@Override
			public void onFailure(int errorNo, String strMsg) {
				// On a network failure the locally stored course list is used.
				String tlandList = getLocalTlandList();
				if(TextUtils.isEmpty(tlandList))
		            return;
				showTlandIcons(tlandList);
				assignTlands(tlandList);
			}

			@Override
			public void onSuccess(int statusCode, Object responseBody) {
				TlandListResponse response = (TlandListResponse)responseBody;
				String tlandList = null;
				// A non-positive error_code also falls back to the locally stored list.
				if(response.error_code>0) 
					tlandList = response.tland_list;
				else
					tlandList = getLocalTlandList();
				if(TextUtils.isEmpty(tlandList))
					return;
				showTlandIcons(tlandList);
				assignTlands(tlandList);
			}
			
		});
		
		// Setting a background together with outside touch lets a tap outside the popup dismiss
		// it.
		tlandPopup = new PopupWindow(rootLayout,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
		tlandPopup.setBackgroundDrawable(new BitmapDrawable());
		tlandPopup.setOutsideTouchable(true);
		View contentView = getLayoutInflater().inflate(R.layout.tlandlayout, null);
		tlandLayout = (LinearLayout)contentView.findViewById(R.id.tlandlayout);
		tlandPopup.setContentView(contentView);
		tlandPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				pendingUser = null;
			}
		});
		// Draws the rows at once with the tees from the extras, before the tee list arrives.
		refreshUserList();
	}

	/**
	 * Adds one clickable icon per tee to the popup; names other than the five known colours still
	 * get an icon view, just with no image.
	 */
	private void showTlandIcons(final String tlandList) {
		String[] tlands = tlandList.split(",");
		if(tlands == null || tlands.length <= 0)
            return;
		int pading = DensityUtil.dip2px(getApplicationContext(), 5.0F);
		// Screen width minus ten 5dp paddings, split five ways, so five icons fit a row; with a
		// 1080 px width and 5dp as 15 px this gives (1080 - 150) / 5 = 186 px.
		int perSize = (screenWidth - DensityUtil.dip2px(getApplicationContext(), 5.0F) * 5 * 2) / 5;
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(perSize, perSize);
	    for(int i=0;i<tlands.length;i++) {
			ImageView imageView = new ImageView(this);
		    imageView.setPadding(pading, pading, pading, pading);
	    	imageView.setLayoutParams(params);
	    	if("GOLD".equals(tlands[i])){
	    		imageView.setImageDrawable(getResources().getDrawable(R.drawable.goldtland));
	    	} else if("BLACK".equals(tlands[i])){
	    		imageView.setImageDrawable(getResources().getDrawable(R.drawable.blacktland));
	    	} else if("BLUE".equals(tlands[i])){
	    		imageView.setImageDrawable(getResources().getDrawable(R.drawable.bluetland));
	    	} else if("WHITE".equals(tlands[i])){
	    		imageView.setImageDrawable(getResources().getDrawable(R.drawable.whitetland));
	    	} else if("RED".equals(tlands[i])){
	    		imageView.setImageDrawable(getResources().getDrawable(R.drawable.redtland));
	    	} 
	    	// The loop index is copied into a final local so each listener picks its own tee.
	    	final int index = i;
	    	imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tee is written onto the pending member, and refreshUserList then redraws
					// the rows and closes the popup.
					if(pendingUser != null) {
						pendingUser.tland = tlands[index];
						refreshUserList();
					}
				}
			});
	    	tlandLayout.addView(imageView);
		}
	}

	@SuppressLint("InflateParams")
	@Override
	protected View createContentView() {
		// Each extra falls back to its default when missing: 1 group, no first hole, format -1,
		// and null strings and objects.
		groupCount = getIntent().getIntExtra("groupcount", 1);
		immediateInfo = (GameDetail) getIntent().getSerializableExtra("immediatly_info");
		groupInfo = (GroupInfo)getIntent().getSerializableExtra("groupusers");
		courseId = getIntent().getStringExtra("courseid");
		gameId = getIntent().getStringExtra("gameid");
		groupId = getIntent().getStringExtra("groupid");
		gameFormat = getIntent().getIntExtra("gameformat", -1);
		maleTland=getIntent().getStringExtra("maletland");
		femaleTland=getIntent().getStringExtra("femaletland");
		firstIndex = getIntent().getIntExtra("firstIndex", 0);
		from=getIntent().getStringExtra("from");
		setTitle("选择T台");
		setRightVisible(false);
		View view = getLayoutInflater().inflate(R.layout.game_group_select_tland_layout, null);
		caddieLayout = (ListItem1Layout) view.findViewById(R.id.game_group_select_caddie_layout);
		caddieLayout.setTitleAndContent(false, "球童记分", "选择球童记分(可不选)");
		caddieLayout.setOnClickListener(this);
		caddieLayout.setVisibility(View.GONE);
		gambleLayout =(ListItem2Layout)view.findViewById(R.id.game_group_add_gamble_layout);
		gambleLayout.setArrowItem("添加游戏", null,"请选择",false);
		gambleLayout.setOnClickListener(this);
		gambleLayout.setVisibility(View.GONE);
		firstHoleLayout = (ListItem2Layout)view.findViewById(R.id.game_group_fourball_firsthole_layout);
		firstHoleLayout.setArrowItem("选择起始洞", null,"请选择",false);
		firstHoleLayout.setOnClickListener(this);
		if(gameFormat == 5 || gameFormat == 2 || gameFormat == 1) 
		firstHoleLayout.setVisibility(View.VISIBLE);
		else
		firstHoleLayout.setVisibility(View.GONE);
		tlandListLayout = (LinearLayout)view.findViewById(R.id.game_group_select_tland_list_layout);
		startGameView = (TextView)view.findViewById(R.id.game_group_select_tland_start_game);
		startGameView.setOnClickListener(this);
		// Modify mode keeps caddie and gamble rows hidden and relabels the screen and button.
		if("modify".equals(from)){//修改T台
		caddieLayout.setVisibility(View.GONE);
		gambleLayout.setVisibility(View.GONE);
		setTitle("修改T台");
        startGameView.setText("修改");
		}
		return view;
	}

	/**
	 * Rebuilds every row from scratch, so it is called after each tee change; it also closes the
	 * popup.
	 */
	private void refreshUserList() {
		tlandListLayout.removeAllViews();
		View view;
		ImageView portraitView, tlandView;
		TextView nickView;
		for(int i=0; i<groupInfo.group_user.size(); i++){
			view = getLayoutInflater().inflate(R.layout.usertlanditem, null);
			portraitView = (ImageView)view.findViewById(R.id.userlogo);
			tlandView = (ImageView)view.findViewById(R.id.selecttland);
			final GroupMember member = groupInfo.group_user.get(i);
			// Copies the pending member's tee onto the row member with the same userid before the
			// icon is chosen.
			if(pendingUser != null && pendingUser.userid == member.userid)
				member.tland = pendingUser.tland;
			// Both the tee icon and the nickname open the popup for this member.
			tlandView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTlandPopup(member);
				}
			});
			nickView = (TextView)view.findViewById(R.id.usernick);
			nickView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTlandPopup(member);
				}
			});
			ImageLoader.load(portraitView, member.user_picurl, R.drawable.defuserlogo);
			nickView.setText(member.username);
			// An empty tee shows the selecttland placeholder; an unknown name leaves the layout's
			// own image.
			if(StringUtils.isEmpty(member.tland)){
				tlandView.setImageDrawable(getResources().getDrawable(R.drawable.selecttland));
			} else if("GOLD".equals(member.tland)){
				tlandView.setImageDrawable(getResources().getDrawable(R.drawable.goldtland));
			} else if("BLACK".equals(member.tland)){
				tlandView.setImageDrawable(getResources().getDrawable(R.drawable.blacktland));
			} else if("BLUE".equals(member.tland)){
				tlandView.setImageDrawable(getResources().getDrawable(R.drawable.bluetland));
			} else if("WHITE".equals(member.tland)){
				tlandView.setImageDrawable(getResources().getDrawable(R.drawable.whitetland));
			} else if("RED".equals(member.tland)){
				tlandView.setImageDrawable(getResources().getDrawable(R.drawable.redtland));
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Each row after the first gets a 2dp top margin.
			if(i>0)
				params.topMargin = DensityUtil.dip2px(getApplicationContext(), 2.0F);
			tlandListLayout.addView(view,params);
		}
		// Closing the popup here after a pick fires the dismiss listener, which clears
		// pendingUser.
		if(tlandPopup != null && tlandPopup.isShowing()){
			tlandPopup.dismiss();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if(resultCode == RESULT_OK && requestCode == 1) {
			String caddieNames = intent.getStringExtra("selectCaddieNo");
			caddieIds = intent.getStringExtra("selectCaddieIds"); 
			caddieLayout.setContent(caddieNames);
		} else if(resultCode == RESULT_OK && requestCode == 2) {//添加游戏
			
		} else if(resultCode == RESULT_OK && requestCode == 3) {
			// A hole result with no name or a non-positive index is ignored, so the earlier
			// firstIndex stays.
			if(intent==null||intent.getStringExtra("holename")==null || intent.getIntExtra("holeindex", 0)<=0)
                return;
			firstIndex = intent.getIntExtra("holeindex", 0);
			firstHoleLayout.getRightContentView().setText(intent.getStringExtra("holename"));
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v == caddieLayout) {
			Intent intent = new Intent(this, SelectCaddieActivity.class);
			intent.putExtra("courseid", courseId);
			intent.putExtra("selectCaddieNo", caddieLayout.getContent());
			startActivityForResult(intent, 1);
		}else if(v == gambleLayout) {
			Intent intent = new Intent(this, GambleGameAddActivity.class);
			// The "halfplace" extra this screen got is passed on unchanged.
			intent.putExtra("halfplace", getIntent().getSerializableExtra("halfplace"));
			// Members are copied into Friend objects, id, nickname, picture and gender, for the
			// game picker.
			ArrayList<Friend> partnerList  = new ArrayList<Friend>();
			for(int i=0;i<groupInfo.group_user.size();i++) {
				Friend pf = new Friend();
				pf.id = groupInfo.group_user.get(i).userid;
				pf.nickname = groupInfo.group_user.get(i).username;
				pf.cover = groupInfo.group_user.get(i).user_picurl;
				pf.gender = groupInfo.group_user.get(i).gender;
				partnerList.add(pf);
			}
			intent.putExtra("group_players", partnerList);
			intent.putExtra("gameid",gameId);
			intent.putExtra("groupid", groupId);
			intent.putExtra("isfromadd", true);
			startActivityForResult(intent, 2);
		}else if(v == firstHoleLayout) {
			@SuppressWarnings("unchecked")
			ArrayList<String> halfplace = (ArrayList<String>) getIntent().getSerializableExtra("halfplace");
			// The hole picker opens only when more than one half-course entry exists; otherwise a
			// toast asks for one.
			if(halfplace != null && halfplace.size()>1) {
				Intent intent = new Intent(this, GambleInitialHoleActivity.class);
	            intent.putExtra("halfplace", halfplace);
				intent.putExtra("index", firstIndex);
				startActivityForResult(intent, 3);
			}else {
				ToastUtil.showMessage(this, "您还没有选择半场");
			}
		} else {
			super.onClick(v);
			if(v.getId() == R.id.game_group_select_tland_start_game){
				// Modify mode takes priority over immediateInfo, which takes priority over
				// starting an existing group.
				if("modify".equals(from)) {
					modifyGame();
				} else if(immediateInfo != null) {
					createImmediateGame();
                } else {
					startGroupGame();
                }
			}
		}
	
	}
}
