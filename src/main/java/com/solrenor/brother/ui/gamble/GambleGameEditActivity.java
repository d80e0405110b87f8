/*
 * Edits the settings of one betting game for a golf group and then either posts them to the server
 * or returns them to the calling screen. Intent extras fill the fields in createContentView, and
 * onCreate builds the rows. In edit mode, loadFromGamble copies the stored game into the same
 * fields. Each row opens a sub-screen with startActivityForResult, and onActivityResult writes the
 * reply into the shared fields (divOption, initOrder, playerByPositionMap, aGroup, bGroup,
 * fixedDizhu, follower, the let-rod values) and redraws the rows. submit reads those fields last,
 * so any path that changes a selection must keep them in step with the visible rows.
 */
package com.solrenor.brother.ui.gamble;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.api.JsonUtils;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.model.CourtInfo;
import com.solrenor.brother.model.Friend;
import com.solrenor.brother.model.GambleConfig;
import com.solrenor.brother.model.GameRule;
import com.solrenor.brother.request.AddGambleRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util2.Logger;
import com.solrenor.brother.util2.NumberParser;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.ListItem2Layout;
import com.solrenor.brother.widget.WheelView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Extends BaseTitleActivity, which supplies the contentView, apiClient and screenWidth fields used
 * below. Because setOnClickListener(this) is passed the activity, BaseTitleActivity must implement
 * View.OnClickListener, so every row registered that way reaches the onClick switch at the end of
 * the class.
 */
public class GambleGameEditActivity extends BaseTitleActivity{

    /**
     * Read from the "onlyWatch" extra. When true, onCreate strips the edit handlers and hides the
     * add button, and the rule row opens the rule detail screen in watch mode instead of a picker.
     */
    private boolean onlyWatch = false;
    private ListItem2Layout ruleItem;//规则
    private ListItem2Layout playerItem;//参与人员
    private ListItem2Layout unitItem;//基本单位
    private ListItem2Layout firstHoleItem; //起始洞
    private ListItem2Layout endHoleItem;//终止洞
    private ListItem2Layout weightItem;//各点权重
    /**
     * Shown only for the 4_8421 rule. It holds four fixed rows, which show8421Values fills one per
     * selected player.
     */
    private View value8421Layout;
    private LinearLayout groupMethodLayout; //分组方式(组合划分的父布局)
    private TextView luanView,fixedView,abView;
    /**
     * Its children are rebuilt by refreshPositions and by the group-method handlers. A child's
     * index is the key used in playerByPositionMap and the value stored in clickedRowIndex, so row
     * order must match the position order.
     */
    private LinearLayout positionLayout; //按顺序排列的名字
    private Button addButton; //添加按钮
    // -- 让杆
    private LinearLayout letRodLayout;
    private TextView letRodNoCheck;
    private TextView letRodYesCheck;
    private ListItem2Layout letThePartyItem;
    private TextView let3Value;
    private TextView let4Value;
    private TextView let5Value;
    private LinearLayout grossLayout;
    private LinearLayout holeLayout;
    private TextView grossValue;
    private TextView positionTipsText;

    /**
     * Full roster passed in as "game_group_player". Every id held as a string (initOrder, aGroup,
     * bGroup, fixedDizhu, weaker, follower) is turned back into a nickname by scanning this list.
     */
    private ArrayList<Friend> gamePlayers = new ArrayList<Friend>(); //接口返回的游戏人员
    private String gameId;
    private String groupId;
    private String ruleId;
    private GambleConfig gambleRule; //接口返回的玩法
    private String rulesource;
    /**
     * Comma-separated ids of selectedPlayers built from Friend.id, for example "11,12,13".
     * validateAndSave checks initOrder and the two groups against this string, so it must be
     * rebuilt whenever selectedPlayers changes.
     */
    private String players; //参与游戏的人员字符串
    private String playerNum; //人员个数
    private ArrayList<Friend> selectedPlayers = new ArrayList<Friend>();//选择参与游戏的人员
    /**
     * Starts at "1" and is replaced by the wheel popup of type 4, which offers the values 1 to 10.
     */
    private String unit = "1"; //基本单位
    /**
     * Comma-separated weights. updateWeightUi sets "2,1" or "2,1,1" when empty, and the weight
     * screen (request 16) returns a new one.
     */
    public String weightCfg; //权重配置
    /**
     * JSON text of a map from a player's syncIds() as a string to a map from score name to points
     * as a string. It is rebuilt whole each time one player's values change.
     */
    private String value8421; //接口返回的value8421字段
    private String firstHoleIndex; //起始洞
    private String lastHoleIndex;//终止洞
    /**
     * Optional comma list that remaps a sequence position to a course hole number. getHoleName
     * reads entry index-1, so a 1-based position picks the first entry.
     */
    private String holeOrder; //洞的次序
    /**
     * One half gives 9 holes and two halves give 18 in updateHoleRange and getHoleName. Any other
     * count hides the hole rows.
     */
    private ArrayList<CourtInfo> halfPlaces;
    FrameLayout popupContent;
    PopupWindow popupWindow;
    /**
     * Keys are row indexes as strings ("0" to "3"). Request 7 rebuilds initOrder from it in key
     * order, and bindPositionClicks reads it to flag players already placed on another row.
     */
    private HashMap<String,Friend> playerByPositionMap = new HashMap<String, Friend>(); //位置与球友对应关系
    /**
     * Set just before a position row starts its picker, so the reply for request 5, 6 or 7 is
     * written to that row and, in 4_fixed mode, to aGroup for row 0 or bGroup for row 1.
     */
    private int clickedRowIndex = 0; //通过该变量获取第二步选择的人员
    // -- 让杆属性值
    private String weaker, weakPar3Num, weakPar4Num,weakPar5Num,totalWeakNum;
    /**
     * The let-rod fields are sent only when this is 1. Otherwise validateAndSave sends them as
     * empty strings.
     */
    private int letRodMode; //0：不让    1：让
    // -- 分组方式属性值
    private String initOrder,divOption;
    private String fixedDizhu; //固定底主
    private String follower; //随行人员
    private String aGroup, bGroup; //ab分组
    /**
     * A non-null value means edit mode. The add button is relabelled, the request URL changes and
     * gambleid is sent.
     */
    private GameRule gambleInfo; //修改时，通过该变量进行数据回显


    @Override
    protected View createContentView() {
        // All extras are read here because setupViews, run from onCreate, already uses halfPlaces,
        // firstHoleIndex and the row views found below. That only works if this method runs inside
        // super.onCreate.
        gambleInfo = (GameRule) getIntent().getSerializableExtra("gamble");
        setTitle("配置游戏");
        gamePlayers = (ArrayList) getIntent().getSerializableExtra("game_group_player");
        gameId = getIntent().getStringExtra("gameid");
        groupId = getIntent().getStringExtra("groupid");
        halfPlaces = (ArrayList<CourtInfo>) getIntent().getSerializableExtra("halfplace");
        onlyWatch = getIntent().getBooleanExtra("onlyWatch",false);
        holeOrder = getIntent().getStringExtra("holeorder");
        firstHoleIndex = getIntent().getStringExtra("firstholeindex");
        // Inflated without a parent. The returned view becomes the screen content, and
        // initLetRodViews later searches it through contentView.
        View content = getLayoutInflater().inflate(R.layout.gamble_game_edit_layout, null);
        ruleItem = (ListItem2Layout) content.findViewById(R.id.gamble_game_edit_select_rule);
        playerItem = (ListItem2Layout) content.findViewById(R.id.gamble_game_edit_select_player);
        unitItem = (ListItem2Layout) content.findViewById(R.id.gamble_game_edit_select_unit);
        firstHoleItem = (ListItem2Layout) content.findViewById(R.id.gamble_game_edit_first_hole);
        endHoleItem = (ListItem2Layout) content.findViewById(R.id.gamble_game_edit_end_hole);
        weightItem = (ListItem2Layout) content.findViewById(R.id.gamble_game_edit_weight_cfg_value);
        value8421Layout = content.findViewById(R.id.gamble_game_edit_8421_value_layout);
        groupMethodLayout = (LinearLayout) content.findViewById(R.id.gamble_game_edit_group_method_layout);
        luanView = (TextView) content.findViewById(R.id.gamble_game_edit_group_method_luan);
        fixedView = (TextView) content.findViewById(R.id.gamble_game_edit_group_method_fixed);
        abView = (TextView) content.findViewById(R.id.gamble_game_edit_group_method_ab);
        positionLayout = (LinearLayout) content.findViewById(R.id.gamble_game_edit_select_position_layout);
        positionTipsText = (TextView) content.findViewById(R.id.gamble_game_edit_select_position_tips_text);
        addButton = (Button) content.findViewById(R.id.gamble_game_edit_add_btn);
        return content;  //应用整个布局
    }

    @Override
    @SuppressLint("InflateParams")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rows get their defaults and listeners first. loadFromGamble then writes stored values
        // over them and reruns initLetRodViews and refreshPositions with the loaded rule.
        setupViews();
        if (gambleInfo != null) {
            addButton.setText("修改");
            loadFromGamble();
        }
        // 仅查看时禁用所有操作
        if (onlyWatch) {
            // In watch mode the rule row keeps its listener, so tapping it opens the detail screen
            // read-only. Its delete icon is hidden so the rule cannot be reset.
            ruleItem.setVisibility(View.VISIBLE);
            ruleItem.getRightDelImageView().setVisibility(View.GONE);
            playerItem.setOnClickListener(null);
            unitItem.setOnClickListener(null);
            firstHoleItem.setOnClickListener(null);
            endHoleItem.setOnClickListener(null);
            disableChildren(groupMethodLayout, false);
            disableChildren(positionLayout, false);
            disableChildren(letRodLayout, false);
            addButton.setVisibility(View.GONE);
        }
    }

    /**
     * 页面初始化
     */
    private void setupViews() {
        // Also called from resetRule, so it must put every top row back to its empty default. The
        // player count shows "0人" and the unit shows "1点".
        ruleItem.setArrowItem("选择游戏规则", "", "请选择", true);
        playerItem.setArrowItem("参与人员", "0人", "", true);
        unitItem.setArrowItem("游戏基本单位", "1点", "", true);
        // Must run before the hole rows are labelled, because it fills lastHoleIndex and may reset
        // firstHoleIndex to "1".
        updateHoleRange();
        firstHoleItem.setArrowItem("起始洞", getHoleName(NumberParser.parseInt(firstHoleIndex)), "", true);
        endHoleItem.setArrowItem("终止洞", getHoleName(NumberParser.parseInt(lastHoleIndex)), "", true);
        weightItem.setVisibility(View.GONE);

        ruleItem.setOnClickListener(this);
        playerItem.setOnClickListener(this);
        unitItem.setOnClickListener(this);
        firstHoleItem.setOnClickListener(this);
        endHoleItem.setOnClickListener(this);
        weightItem.setOnClickListener(this);
        addButton.setOnClickListener(this);

        // At first launch no rule is chosen, so this hides the let-rod block. It is called again
        // once a rule exists.
        initLetRodViews();

    }
    /**
     * 提交
     */
    private void submit() {

        // Checks run in order: game and group ids, then the rule, then the player string. The
        // first failure shows a toast and stops. A rule whose isTwoPlayerGame() is true is not
        // posted here; its settings go back to the caller through setResult. Every other rule goes
        // through validateAndSave and the network request.
        if (StringUtils.isEmpty(gameId) || StringUtils.isEmpty(groupId)) {
            ToastUtil.showMessage(getApplicationContext(), "无法获取当前比赛");
            return;
        }
        if (gambleRule == null) {
            ToastUtil.showMessage(getApplicationContext(), "请选择游戏规则");
            return;
        }
        if (StringUtils.isEmpty(players)) {
            ToastUtil.showMessage(getApplicationContext(), "请选择参与球手");
            return;
        }

        // 双人游戏时直接返回添加到列表中...
        if (gambleRule.isTwoPlayerGame()) {
            // Copies only the rule, unit, hole range and let-rod values into gambleInfo. The
            // position and grouping fields stay as they were loaded.
            gambleInfo.gamblecfg = gambleRule;
            gambleInfo.unit = unit;
            gambleInfo.firstholeindex = firstHoleIndex;
            gambleInfo.lastholeindex = lastHoleIndex;
            gambleInfo.weaker = weaker;
            gambleInfo.weak_par3_num=weakPar3Num;
            gambleInfo.weak_par4_num=weakPar4Num;
            gambleInfo.weak_par5_num=weakPar5Num;
            gambleInfo.total_weak_num=totalWeakNum;

            // The caller receives the edited GameRule under "data" with RESULT_OK and is
            // responsible for saving it.
            Intent intent = new Intent();
            intent.putExtra("data", gambleInfo);
            setResult(RESULT_OK, intent);
            finish();

        } else   {

            // Validates player counts, let-rod input and position choices, then sends the add or
            // edit request.
            validateAndSave();
        }


    }
    /**
     * 点击布局时的事件处理
     *
     */
    private void bindPositionClicks() {
        // Gives each ListItem2Layout row a listener bound to its own index. It must be called
        // again after any removeAllViews, because new rows have no listener. The listener refuses
        // to open a picker until both a rule and at least one selected player exist.
        for (int i = 0; i < positionLayout.getChildCount(); i++) {

            View v = positionLayout.getChildAt(i);
            if (v instanceof ListItem2Layout) {
                final int index = i;
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (gambleRule == null) {
                            ToastUtil.showMessage(getApplicationContext(), "请选择游戏规则");
                            return;
                        }
                        if (selectedPlayers == null || selectedPlayers.size() <= 0) {
                            ToastUtil.showMessage(getApplicationContext(), "请选择参与游戏的人员");
                            return;
                        }
                        // 将所有之前的都置成false，防止选一次以后下次进入还是被选的状态
                        ArrayList<Friend> friends = new ArrayList<Friend>();
                        // The same Friend objects are shared with selectedPlayers, so isChecked is
                        // cleared on them. Otherwise a flag set for an earlier picker would carry
                        // over into this one.
                        for (int i = 0; i < selectedPlayers.size(); i++) {
                            Friend f=selectedPlayers.get(i);
                            f.isChecked=false;
                            friends.add(f);
                        }
                        // 弹出新的选择对话框
                        if ("4_follow".equals(divOption)&&index==0) {
                            // 第一行是地主婆，单独选择
                            Intent intent = new Intent(GambleGameEditActivity.this, GambleSelectPlayerActivity.class);
                            // Request 6 picks the follower for row 0 in 4_follow mode. Request 5
                            // is used when the layout has a single row (the fixed dizhu case).
                            // Request 7 covers every other row. Each asks for at most one player
                            // except 4_fixed rows, which take two.
                            intent.putExtra("data", friends);
                            intent.putExtra("maxselected", 1);
                            startActivityForResult(intent, 6);
                            clickedRowIndex = index;
                        } else {
                            // A single row exists in 3_fixed mode and for 4_3vs1_fixed, and its
                            // reply is stored as fixedDizhu.
                            if (positionLayout.getChildCount() == 1) {
                                // 单底主的情况
                                Intent intent = new Intent(GambleGameEditActivity.this, GambleSelectPlayerActivity.class);
                                intent.putExtra("data", friends);
                                intent.putExtra("maxselected", 1);
                                startActivityForResult(intent, 5);
                                clickedRowIndex = index;
                            } else {
                                Intent intent = new Intent(GambleGameEditActivity.this, GambleSelectPlayerActivity.class);
                                // 标记出其他位置已选中的人防止重复选中
                                for (int i = 0; i < friends.size(); i++) {
                                    // For each candidate, the map is scanned for the same
                                    // syncIds() stored under a different row key, and a match
                                    // marks the candidate checked. For example, if row "1" holds
                                    // player 12, opening row 2 marks 12 as checked, while
                                    // reopening row 1 leaves 12 unchecked so the current pick
                                    // stays selectable.
                                    Iterator<Map.Entry<String, Friend>> it = playerByPositionMap.entrySet().iterator();
                                    boolean tag = false;
                                    while (it.hasNext()) {
                                        Map.Entry<String, Friend> entry = it.next();
                                        String key = entry.getKey();
                                        Friend f = entry.getValue();
                                        if (f == null) continue;

                                        if (f.syncIds() == friends.get(i).syncIds() && !key.equals("" + index)) {
                                            tag = true;
                                            break;
                                        }
                                    }
                                    if (tag) {
                                        friends.get(i).isChecked = true;
                                    }
                                }
                                // 对于地主婆的游戏，把已选为地主婆的人从可选列表中剔除。
                                if ("4_dadizhu_best".equals(gambleRule.ename)
                                        || "4_erdizhu_totaladd".equals(gambleRule.ename)
                                        || "4_erdizhu_totalplus".equals(gambleRule.ename)
                                        ) {
                                    // For these three enames the follower is removed from the
                                    // candidates. The scan runs backwards so a removal cannot
                                    // shift entries not yet visited, and it stops after the first
                                    // match.
                                    if (!StringUtils.isEmpty(follower)) {
                                        int followerId = NumberParser.parseInt(follower);
                                        if (followerId > 0) {
                                            // 删除该人
                                            for (int i = friends.size() - 1; i >= 0; i--) {
                                                Friend f = friends.get(i);
                                                if (f.syncIds() == followerId) {
                                                    friends.remove(i);
                                                    break;
                                                }
                                            }
                                        }

                                    }

                                }
                                intent.putExtra("data", friends);
                                // Each 4_fixed row is a pair of players, so two picks are allowed.
                                // Ranked rows take one.
                                if ("4_fixed".equals(divOption)) {
                                    intent.putExtra("maxselected", 2);
                                } else {
                                    intent.putExtra("maxselected", 1); // 按顺序排的情况下...
                                }
                                startActivityForResult(intent, 7);
                                clickedRowIndex = index;
                            }

                        }
                    }
                });
            }
        }
    }

    /**
     * 弹出数字选择框
     *
     @param range  类型
     @param maxNum 刻度
     */
    private void showWheelPopup(int range, float maxNum) {

        // One PopupWindow is created and reused. initWheelView refills its shared content frame on
        // every call, so the wheel items and the confirm action match the row that was tapped.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(this);
        }
        initWheelView(range, maxNum);
        popupWindow.setContentView(popupContent);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.black_20_drawable));
        popupWindow.setFocusable(true);
        // Full-width and full-height so the resource drawable covers the whole screen behind the
        // picker. The picker sits at the bottom because its frame gravity is BOTTOM. Focusable
        // lets taps outside and the back key reach the popup.
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

    }

    /**
     * 显示8421分
     */
    private void show8421Values() {
        Type t = new TypeToken<HashMap<String, HashMap<String, String>>>() {
        }.getType();
        // The TypeToken keeps the nested generic type, so the JSON parses into HashMap<String,
        // HashMap<String, String>> rather than raw maps.
        HashMap<String, HashMap<String, String>> value = (HashMap<String, HashMap<String, String>>) JsonUtils.fromJsonType(value8421, t);

        ListItem2Layout item1 = (ListItem2Layout) findViewById(R.id.gamble_game_edit_8421_value_user1);
        ListItem2Layout item2 = (ListItem2Layout) findViewById(R.id.gamble_game_edit_8421_value_user2);
        ListItem2Layout item3 = (ListItem2Layout) findViewById(R.id.gamble_game_edit_8421_value_user3);
        ListItem2Layout item4 = (ListItem2Layout) findViewById(R.id.gamble_game_edit_8421_value_user4);

        // 显示其中有哪几种分数
        for (int i = 0; i < selectedPlayers.size(); i++) {
            // Each selected player's values are looked up by syncIds() as text, the same key
            // updateWeightUi and request 17 write. Only the first four players get a row, because
            // only four branches follow.
            HashMap<String, String> values = value.get(selectedPlayers.get(i).syncIds() + "");

            ArrayList<Integer> valueList = new ArrayList<Integer>();
            for (Map.Entry<String, String> entry : values.entrySet()) {
                int score = NumberParser.parseInt(entry.getValue());
                valueList.add(score);
            }
            // 从大到小排序
            Collections.sort(valueList, new Comparator<Integer>() {
                // A descending comparator that avoids subtraction. For the default points 0, 1, 2,
                // 4, 8, 16, -1 and -2 the sorted list is 16, 8, 4, 2, 1, 0, -1, -2.
                @Override
                public int compare(Integer lhs, Integer rhs) {
                    if (lhs < rhs) {
                        return 1;
                    } else if (lhs > rhs) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });
            // 用逗号进行连接
            String valuesString = "";
            // Only values from 1 to 15 are shown. With the default points this turns 16, 8, 4, 2,
            // 1, 0, -1, -2 into "8,4,2,1,", and the trailing comma is removed next.
            for (int j = 0; j < valueList.size(); j++) {
                if (valueList.get(j) > 0 && valueList.get(j) < 16)
                    valuesString += valueList.get(j) + ",";
            }
            // Drops the trailing comma. When no score falls in 1..15 the text stays empty.
            if (valuesString.length() > 0)
                valuesString = valuesString.substring(0, valuesString.length() - 1);

            // Row i shows player i's nickname and the joined values. The tags carry what the
            // shared click listener needs to open the editor for that player.
            if (i == 0) {
                item1.setArrowItem(selectedPlayers.get(i).nickname, valuesString, "", true);
                // The id tag matches the key in value8421, so request 17 can put the edited map
                // back under the same player.
                item1.setTag(R.id.gamble_8421_userid_tag, "" + selectedPlayers.get(i).syncIds());  // 存Userid
                item1.setTag(R.id.gamble_8421_value_tag, values);  // 存分数
            } else if (i == 1) {
                item2.setArrowItem(selectedPlayers.get(i).nickname, valuesString, "", true);
                item2.setTag(R.id.gamble_8421_userid_tag, "" + selectedPlayers.get(i).syncIds());  // 存Userid
                item2.setTag(R.id.gamble_8421_value_tag, values);  // 存分数
            } else if (i == 2) {
                item3.setArrowItem(selectedPlayers.get(i).nickname, valuesString, "", true);
                item3.setTag(R.id.gamble_8421_userid_tag, "" + selectedPlayers.get(i).syncIds());  // 存Userid
                item3.setTag(R.id.gamble_8421_value_tag, values);  // 存分数
            } else if (i == 3) {
                item4.setArrowItem(selectedPlayers.get(i).nickname, valuesString, "", true);
                item4.setTag(R.id.gamble_8421_userid_tag, "" + selectedPlayers.get(i).syncIds());  // 存Userid
                item4.setTag(R.id.gamble_8421_value_tag, values);  // 存分数
            }
        }

        // One listener serves all four rows. It reads the user id and score map from the tapped
        // row's tags and opens the editor with request 17.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userid = (String) v.getTag(R.id.gamble_8421_userid_tag);
                HashMap<String, String> values = (HashMap<String, String>) v.getTag(R.id.gamble_8421_value_tag);

                Intent intent = new Intent(GambleGameEditActivity.this, Gamble8421ValueActivity.class);
                intent.putExtra("data", values);
                intent.putExtra("userid", userid);

                startActivityForResult(intent, 17);
            }
        };
        // Listeners are set every time this runs, so a row rebuilt after an edit still opens the
        // editor.
        item1.setOnClickListener(onClickListener);
        item2.setOnClickListener(onClickListener);
        item3.setOnClickListener(onClickListener);
        item4.setOnClickListener(onClickListener);

    }

    /**
     * 为分组方式的点击事件绑定处理函数
     */
    private void bindGroupMethodClicks() {
        // 初始选中乱斗
        updateGroupMethodDrawables();
        // Each of the three handlers returns early if its mode is already active. Otherwise it
        // switches divOption, clears earlier picks, calls this method again to redraw the check
        // icons, rebuilds the position rows for the new mode and rebinds their clicks.
        luanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both random modes count as already selected, so a repeat tap keeps the current
                // ranking.
                if ("4_random".equals(divOption)){
                    return;
                }
                if ("3_random".equals(divOption)){
                    return;
                }
                // Four rank rows by default. From 3_fixed the mode becomes 3_random with three
                // rows. From 4_fixed or 4_ab it becomes 4_random. Any other mode leaves divOption
                // unchanged but still builds four rows.
                int num = 4;
                if ("4_fixed".equals(divOption)|| "4_ab".equals(divOption)) {
                    divOption = "4_random";
                }  else if("3_fixed".equals(divOption)){
                    divOption="3_random";
                    num=3;
                }
                // Clears picks from the previous mode, so they are not sent along with the
                // new ranking.
                aGroup = "";
                bGroup = "";
                initOrder = "";
                fixedDizhu = "";
                playerByPositionMap.clear();
                // Called again only to refresh the check icons for the new divOption. Re-setting
                // the three listeners has no other effect.
                bindGroupMethodClicks();

                // Rank rows are titled by place, from first to num-th, and start empty because
                // playerByPositionMap was just cleared.
                positionLayout.removeAllViews();
                // 根据num添加
                for (int i = 0; i < num; i++) {
                    ListItem2Layout childView = (ListItem2Layout) getLayoutInflater().inflate(R.layout.list_item_2_layout, null);
                    String title = "";
                    title = "第" + StringUtils.toChineseNumber(i + 1) + "名";
                    childView.setArrowItem(title, "", "请选择", i != num - 1);
                    positionLayout.addView(childView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(GambleGameEditActivity.this, 50)));
                }
                bindPositionClicks();
            }
        });
        fixedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both fixed modes count as already selected. From a random or ab mode the handler
                // switches to the fixed variant for the same player count. Any other mode does
                // nothing.
                if ("4_fixed".equals(divOption)) {
                    return;
                }
                if ("3_fixed".equals(divOption)) {
                    return;
                }
                int num = 2;
                // 4_fixed builds two pair rows, and request 7 stores them into aGroup for row 0
                // and bGroup for row 1. Unlike the random handler, this one does not clear aGroup,
                // bGroup or fixedDizhu.
                if ("4_random".equals(divOption)|| "4_ab".equals(divOption)) {
                    divOption = "4_fixed";
                    // 需要是隐藏条目
                    initOrder = "";
                    playerByPositionMap.clear();
                    bindGroupMethodClicks();
                    positionLayout.removeAllViews();
                    // 根据num添加
                    for (int i = 0; i < num; i++) {
                        ListItem2Layout childView = (ListItem2Layout) getLayoutInflater().inflate(R.layout.list_item_2_layout, null);
                        String title = "";
                        title = "第" + StringUtils.toChineseNumber(i + 1) + "组合";
                        childView.setArrowItem(title, "", "请选择", i != num - 1);
                        positionLayout.addView(childView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(GambleGameEditActivity.this, 50)));
                    }

                    bindPositionClicks();
                }else if("3_random".equals(divOption)){
                    divOption = "3_fixed";
                    // 需要是隐藏条目
                    initOrder = "";
                    playerByPositionMap.clear();
                    bindGroupMethodClicks();
                    positionLayout.removeAllViews();

                    ListItem2Layout childView = (ListItem2Layout) getLayoutInflater().inflate(R.layout.list_item_2_layout, null);
                    String underName = "";
                    String title = "";
                    // fixedDizhu is kept across the switch, so the row shows the name of a player
                    // chosen earlier, or stays empty when the id matches no roster entry.
                    for (int i = 0; i < gamePlayers.size(); i++) {
                        if (gamePlayers.get(i).syncIds() == NumberParser.parseInt(fixedDizhu)) {
                            underName = gamePlayers.get(i).nickname;
                        }
                    }
                    title = "选择被斗方";
                    childView.setArrowItem(title , StringUtils.isEmpty(underName) ? "" : underName, "请选择", false);
                    positionLayout.addView(childView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(GambleGameEditActivity.this, 50)));
                    bindPositionClicks();




                }

            }
        });
        // Switches to 4_ab from any other mode and builds four rows. aGroup and bGroup are not
        // cleared here, because validateAndSave recomputes them from initOrder in this mode.
        abView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if ("4_ab".equals(divOption)) {
                    return;
                }

                divOption = "4_ab";
                // 需要是隐藏条目
                initOrder = "";
                playerByPositionMap.clear();
                bindGroupMethodClicks();

                positionLayout.removeAllViews();
                int num = 4;
                // 根据num添加
                for (int i = 0; i < num; i++) {
                    ListItem2Layout childView = (ListItem2Layout) getLayoutInflater().inflate(R.layout.list_item_2_layout, null);
                    String title = "";
                    // Titles are a1, a2, b1 and b2: for i=2 the title is "b"+(2-1)="b1", and for
                    // i=3 it is "b2".
                    if (i < 2) {
                        title = "a" + (i + 1);
                    } else {
                        title = "b" + (i - 1);
                    }
                    childView.setArrowItem(title, "", "请选择", i != num - 1);
                    positionLayout.addView(childView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(GambleGameEditActivity.this, 50)));
                }

                bindPositionClicks();
            }
        });
    }

    /**
     * 更新分组方式图标
     */
    private void updateGroupMethodDrawables() {
        // setCompoundDrawables uses the drawable's current bounds, so both icons are given
        // explicit 25dp bounds first or they would not be drawn at that size.
        Drawable leftDrawableChecked = getResources().getDrawable(R.drawable.gamble_item_check_checked);
        leftDrawableChecked.setBounds(0, 0, DensityUtil.dip2px(this, 25), DensityUtil.dip2px(this, 25));

        Drawable leftDrawableUnChecked = getResources().getDrawable(R.drawable.gamble_item_check_normal);
        leftDrawableUnChecked.setBounds(0, 0, DensityUtil.dip2px(this, 25), DensityUtil.dip2px(this, 25));

        // Random modes check the first option and fixed modes the second. Every other value,
        // including an empty divOption, checks the ab option.
        if ("4_random".equals(divOption) || "3_random".equals(divOption)) {
            luanView.setCompoundDrawables(leftDrawableChecked, null, null, null);
            fixedView.setCompoundDrawables(leftDrawableUnChecked, null, null, null);
            abView.setCompoundDrawables(leftDrawableUnChecked, null, null, null);
        } else if ("4_fixed".equals(divOption) || "3_fixed".equals(divOption)) {
            luanView.setCompoundDrawables(leftDrawableUnChecked, null, null, null);
            fixedView.setCompoundDrawables(leftDrawableChecked, null, null, null);
            abView.setCompoundDrawables(leftDrawableUnChecked, null, null, null);
        } else {
            luanView.setCompoundDrawables(leftDrawableUnChecked, null, null, null);
            fixedView.setCompoundDrawables(leftDrawableUnChecked, null, null, null);
            abView.setCompoundDrawables(leftDrawableChecked, null, null, null);
        }

    }

    /**
     * 更新洞的范围
     */
    private void updateHoleRange() {
        // 只有一个半场时，终止洞为起始洞的前一洞（共9洞）
        if (halfPlaces.size() == 1) {
            // The end hole is set to the hole just before the start, wrapping round the course.
            // With one half, a start of "4" gives an end of "3" and a start of "1" gives "9". With
            // two halves, a start of "1" gives "18". A start that does not parse to a positive
            // number resets the range to the full course.
            if (NumberParser.parseInt(firstHoleIndex) > 0) {
                lastHoleIndex = "" + (NumberParser.parseInt(firstHoleIndex) - 1);
                if (NumberParser.parseInt(firstHoleIndex) == 1) {
                    lastHoleIndex = "9";
                }
            } else {
                // Used both at first launch and after resetRule clears firstHoleIndex to an empty
                // string.
                firstHoleIndex = "1";
                lastHoleIndex = "9";
            }
        }
        // 两个半场的时候（共18洞）
        else if (halfPlaces.size() == 2) {
            if (NumberParser.parseInt(firstHoleIndex) > 0) {
                lastHoleIndex = "" + (NumberParser.parseInt(firstHoleIndex) - 1);
                if (NumberParser.parseInt(firstHoleIndex) == 1) {
                    lastHoleIndex = "18";
                }
            } else {
                firstHoleIndex = "1";
                lastHoleIndex = "18";
            }
        } else {
            // With no half or more than two, the hole rows are hidden and both indexes stay as
            // they were.
            firstHoleItem.setVisibility(View.GONE);
            endHoleItem.setVisibility(View.GONE);
        }
    }

    /**
     * 更新选中状态图标
     */
    private void updateLetRodChecks() {
        // With letRodMode 1 the "no" option gets the normal icon and the "yes" option the checked
        // one, and the reverse when 0. The local variable names do not follow the mode. The
        // listeners are set again on every call, and the call ends by turning the rest of the
        // let-rod block on or off.
        Drawable leftDrawableChecked = getResources()
                .getDrawable(letRodMode == 1
                        ? R.drawable.gamble_item_check_normal
                        : R.drawable.gamble_item_check_checked);
        leftDrawableChecked.setBounds(0, 0, DensityUtil.dip2px(this, 25), DensityUtil.dip2px(this, 25));
        letRodNoCheck.setCompoundDrawables(leftDrawableChecked, null, null, null);

        Drawable leftDrawableUnChecked = getResources()
                .getDrawable(letRodMode == 1
                        ? R.drawable.gamble_item_check_checked
                        : R.drawable.gamble_item_check_normal);
        leftDrawableUnChecked.setBounds(0, 0, DensityUtil.dip2px(this, 25), DensityUtil.dip2px(this, 25));
        letRodYesCheck.setCompoundDrawables(leftDrawableUnChecked, null, null, null);

        // Choosing "no" clears the let-rod fields and resets the four number fields to "0", so a
        // later submit sends empty values.
        letRodNoCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (letRodMode == 0) {
                    return;
                }
                letRodMode = 0;
                weaker = "";
                weakPar3Num = "";
                weakPar4Num = "";
                weakPar5Num="";
                totalWeakNum = "";

                letThePartyItem.getRightContentView().setText("");

                let3Value.setText("0");
                let4Value.setText("0");
                let5Value.setText("0");
                grossValue.setText("0");
                updateLetRodChecks();
            }
        });
        // Choosing "yes" restores the stored player and values only when weaker matches a roster
        // id. With no weaker set, the number fields are cleared so stale values are not submitted.
        letRodYesCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (letRodMode == 1) {
                    return;
                }
                letRodMode = 1;
                if (!StringUtils.isEmpty(weaker)) {
                    for (Friend friend : gamePlayers) {
                        if (("" + friend.id).equals(weaker)) {
                            letThePartyItem.getRightContentView().setText(friend.nickname);
                            let3Value.setText(weakPar3Num);
                            let4Value.setText(weakPar4Num);
                            let5Value.setText(weakPar5Num);
                            grossValue.setText(totalWeakNum);
                            break;
                        }
                    }
                }
                else {
                    weakPar3Num="";
                    weakPar4Num="";
                    weakPar5Num="";
                    totalWeakNum="";
                }
                updateLetRodChecks();
            }
        });

        // Recolours and sets the clickable state of everything in the block except the two mode
        // options, which setChildrenEnabled keeps active.
        setChildrenEnabled(letRodLayout, letRodMode == 1);

    }

    /**
     * 初始化让杆视图
     */
    private void initLetRodViews() {
        // 让杆设置只有在已选规则且不是8421规则时才显示
        boolean flg = true;
        // The block is hidden until a rule and a rule id exist, and it stays hidden for 4_8421.
        // The method is called from setupViews, loadFromGamble and the rule picker result, each
        // time after the rule fields change.
        if (gambleRule == null || StringUtils.isEmpty(ruleId) || "4_8421".equals(gambleRule.ename)) {
            flg = false;
        }
        // Views are looked up on every call. Only the visible branch sets listeners and icons.
        letRodLayout = (LinearLayout) contentView.findViewById(R.id.gamble_game_edit_let_rod_layout);
        letRodLayout.setClickable(false);
        letRodNoCheck = (TextView) contentView.findViewById(R.id.gamble_game_edit_let_rod_no_check);
        letRodYesCheck = (TextView) contentView.findViewById(R.id.gamble_game_edit_let_rod_yes_check);

        letThePartyItem = (ListItem2Layout) contentView.findViewById(R.id.gamble_game_edit_let_rod_let_the_party);
        grossLayout = (LinearLayout) contentView.findViewById(R.id.gamble_game_edit_let_rod_gross_layout);
        grossValue = (TextView) contentView.findViewById(R.id.gamble_game_edit_let_rod_gross_value);
        holeLayout = (LinearLayout) contentView.findViewById(R.id.gamble_game_edit_let_rod_hole_layout);
        let3Value = (TextView) contentView.findViewById(R.id.gamble_game_edit_let_rod_let_3_value);
        let4Value = (TextView) contentView.findViewById(R.id.gamble_game_edit_let_rod_let_4_value);
        let5Value = (TextView) contentView.findViewById(R.id.gamble_game_edit_let_rod_let_5_value);

        // When hidden, letRodMode and the let-rod values are not touched, so an earlier mode
        // survives until the next reset or rule change.
        if (!flg) {
            letRodLayout.setVisibility(View.GONE);
        } else {
            letRodLayout.setVisibility(View.VISIBLE);

            // The first item is labelled and indented from the left, and its taps open the player
            // picker (request 4).
            letThePartyItem.setArrowItem("被让方", null, "请选择", true);

            letThePartyItem.setDriverMarginLeft(0);
            letThePartyItem.setTitleViewMarginLeft(DensityUtil.dip2px(this, 40));

            // Each value field opens the wheel popup with its own type, handled in onClick.
            letThePartyItem.setOnClickListener(this);
            let3Value.setOnClickListener(this);
            let4Value.setOnClickListener(this);
            let5Value.setOnClickListener(this);
            grossValue.setOnClickListener(this);
            updateLetRodChecks();
        }
    }

    /**
     * 递归设置viewgroup下控件是否可点击及文字颜色，让杆选项本身始终可点击
     *
     @param viewGroup
     @param enabled
     */
    private void setChildrenEnabled(ViewGroup viewGroup, boolean enabled) {
        // Walks the tree. Each TextView (including buttons) or ListItem2Layout is handled as one
        // leaf: its clickable state is set, and TextViews are also recoloured. Any other ViewGroup
        // is searched recursively with the same flag.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            // The two mode options are forced to enabled, so "yes" can still be chosen when the
            // rest of the block is off.
            if (child.getId() == R.id.gamble_game_edit_let_rod_yes_check
                    || child.getId() == R.id.gamble_game_edit_let_rod_no_check) {
                enabled = true;
            }
            if ((child instanceof TextView) || (child instanceof ListItem2Layout)) {
                if (child instanceof TextView) {
                    ((TextView) child).setTextColor(getResources().getColor(enabled ? R.color.color_666666 : R.color.color_999999));
                }
                child.setClickable(enabled);
            } else if (child instanceof ViewGroup) {
                // Nested groups are searched so text inside sub-layouts also follows the mode.
                setChildrenEnabled((ViewGroup) child, enabled);
            }
        }
    }

    /**
     * @category 刷新所有初始人员名次、组合
     * 修改的时候前面不会调用resetRule。所以这里要显示已经选过的东西的属性，而不只是默认的样式
     */
    @SuppressLint("InflateParams")
    private void refreshPositions() {
        // 重置
        positionTipsText.setText("");
        // Clears the tips, hides the group method and removes every position row, then stops if no
        // rule exists. Otherwise it resolves the names of stored ids from gamePlayers, builds rows
        // for the rule's player count and ename, fills divOption only when empty, and rebinds the
        // row clicks. Edit mode relies on it to show stored picks, not just blank rows.
        groupMethodLayout.setVisibility(View.GONE);
        positionLayout.removeAllViews();
        // Returns before bindPositionClicks, which has nothing to bind once the rows are gone.
        if (gambleRule == null) return; // 游戏规则还没选择的时候应该什么都不做


        String underName = "";
        // A stored fixed dizhu is placed under key "0", so the duplicate marking in
        // bindPositionClicks knows the player is already used.
        if (!StringUtils.isEmpty(fixedDizhu)) {
            for (Friend friend : gamePlayers) {
                if (("" + friend.id).equals(fixedDizhu)) {
                    underName = friend.nickname;
                    playerByPositionMap.put("0", friend);
                    break;
                }
            }
        }

        // 对于三四人游戏，以数组形式得到所有的positionNames 确保是三个或者四个...
        String[] positionNames = null;
        // Names are resolved only when initOrder holds a comma, so a single stored id shows no
        // names. An id missing from the roster leaves a null entry, which the rows below show as
        // empty.
        if (initOrder != null && initOrder.indexOf(",") != -1) {
            String[] pids = initOrder.split(",");
            positionNames = new String[pids.length];
            for (int i = 0; i < pids.length; i++) {
                for (Friend f : gamePlayers) {
                    if (("" + f.id).equals(pids[i])) {
                        positionNames[i] = f.nickname;

                        // 二地主、大地主的名字另算好放到Map里去
                        if ("4_dadizhu_best".equals(gambleRule.ename) ||
                                "4_erdizhu_totaladd".equals(gambleRule.ename) ||
                                "4_erdizhu_totalplus".equals(gambleRule.ename)) {
                            // In the three follower games row 0 is the follower, so rank i sits on
                            // row i+1 and the map key is shifted to match.
                            playerByPositionMap.put((i + 1) + "", f);
                        }
                        break;
                    }
                }
            }

        }

        // Each team name joins nicknames with "+" and then drops the final "+". For aGroup "11,12"
        // whose players are nickA and nickB, teamNames[0] becomes "nickA+nickB".
        String[] teamNames = new String[2];
        if (!StringUtils.isEmpty(aGroup)) {
            String[] aHumanjiIds = aGroup.split(",");
            String aHumanjiName = "";
            for (int i = 0; i < aHumanjiIds.length; i++) {
                for (Friend f : gamePlayers) {
                    if (("" + f.id).equals(aHumanjiIds[i])) {
                        aHumanjiName += (f.nickname + "+");
                        break;
                    }
                }
            }
            aHumanjiName = aHumanjiName.substring(0, aHumanjiName.length() - 1);
            teamNames[0] = aHumanjiName;
        }

        if (!StringUtils.isEmpty(bGroup)) {
            String[] bHumanjiIds = bGroup.split(",");
            String bHumanjiName = "";
            for (int i = 0; i < bHumanjiIds.length; i++) {
                for (Friend f : gamePlayers) {
                    if (("" + f.id).equals(bHumanjiIds[i])) {
                        bHumanjiName += (f.nickname + "+");
                        break;
                    }
                }
            }
            bHumanjiName = bHumanjiName.substring(0, bHumanjiName.length() - 1);
            teamNames[1] = bHumanjiName;
        }

        // 对于4人游戏首先需要把布局个数确认出来
        if (gambleRule.isTwoPlayerGame()) {
            // Two-player rules show no grouping or positions. divOption falls back to 2_fixed only
            // when it is empty.
            groupMethodLayout.setVisibility(View.GONE);
            positionLayout.setVisibility(View.GONE);
            positionTipsText.setVisibility(View.GONE);
            divOption = StringUtils.isEmpty(divOption) ? "2_fixed" : divOption;
        } else if (gambleRule.isThreePlayerGame()) {
            // 3_skin needs no grouping choice, but divOption still gets a default so the request
            // carries a mode.
            if ("3_skin".equals(gambleRule.ename)) {
                groupMethodLayout.setVisibility(View.GONE);
                divOption = StringUtils.isEmpty(divOption) ? "3_skin" : divOption;

            } else {
                // Other three-player rules offer only the random and fixed options, so the ab
                // option and its divider are hidden.
                groupMethodLayout.setVisibility(View.VISIBLE);
                luanView.setText("乱斗");
                fixedView.setText("固斗");
                ((ViewGroup) abView.getParent()).setVisibility(View.GONE);
                // The divider is made visible again in the general four-player branch, because the
                // same layout is reused across rules.
                groupMethodLayout.findViewById(R.id.gamble_game_edit_group_method_ab_line).setVisibility(View.GONE);
                divOption = StringUtils.isEmpty(divOption) ? "3_random" : divOption;

                bindGroupMethodClicks();

                positionLayout.setVisibility(View.VISIBLE);
                // The existing layout params are changed in place to add a 20dp top margin above
                // the rows.
                LinearLayout.LayoutParams positionParams = (LinearLayout.LayoutParams) positionLayout.getLayoutParams();
                positionParams.topMargin = DensityUtil.dip2px(this, 20);
                // In 3_fixed a single row selects fixedDizhu. In 3_random three rank rows show any
                // names resolved from initOrder.
                if("3_fixed".equals(divOption)){
                    // 只有一条选择底主的布局
                    positionTipsText.setVisibility(View.VISIBLE);
                    positionTipsText.setText(" ");
                    positionParams.topMargin = DensityUtil.dip2px(this, 20);
                    ListItem2Layout childView1 = (ListItem2Layout) getLayoutInflater().inflate(R.layout.list_item_2_layout, null);
                    childView1.setArrowItem( "选择被斗方" , StringUtils.isEmpty(underName) ? "" : underName, "请选择", false);
                    positionLayout.addView(childView1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 50)));
                }else if ("3_random".equals(divOption)){
                    positionTipsText.setVisibility(View.VISIBLE);
                    positionTipsText.setText("在“斗地主” “斗二地主” “斗小地主” 游戏中，系统默认参与人员的第一名为大地主，第二名为二地主，第三名为小地主。");
                    // 默认名称
                    for (int i = 0; i < 3; i++) {
                        ListItem2Layout childView = (ListItem2Layout) getLayoutInflater().inflate(R.layout.list_item_2_layout, null);
                        String title = "第" + StringUtils.toChineseNumber(i + 1) + "名";
                        // An entry that is null or empty shows as a blank row waiting for a pick.
                        String playerName = positionNames != null && !StringUtils.isEmpty(positionNames[i]) ? positionNames[i] : "";
                        childView.setArrowItem(title, playerName, "请选择", i != 3 - 1);
                        positionLayout.addView(childView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 50)));
                    }

                }

            }
        } else if (gambleRule.isFourPlayerGame()) {
            // 4_skin shows no rows, and its mode defaults to 4_skin.
            if ("4_skin".equals(gambleRule.ename)) {
                groupMethodLayout.setVisibility(View.GONE);
                positionLayout.setVisibility(View.GONE);
                divOption = StringUtils.isEmpty(divOption) ? "4_skin" : divOption;

            } else if ("4_3vs1_fixed".equals(gambleRule.ename)) {
                // 4_3vs1_fixed always uses one fixed-dizhu row and defaults divOption to 4_3vs1.
                // The row is the only child, so tapping it uses request 5.
                groupMethodLayout.setVisibility(View.GONE);
                positionLayout.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams positionParams = (LinearLayout.LayoutParams) positionLayout.getLayoutParams();
                positionParams.topMargin = DensityUtil.dip2px(this, 20);
                positionTipsText.setText(" ");
                divOption = StringUtils.isEmpty(divOption) ? "4_3vs1" : divOption;

                // 只有一条选择底主的布局
                ListItem2Layout childView1 = (ListItem2Layout) getLayoutInflater().inflate(R.layout.list_item_2_layout, null);
                childView1.setArrowItem("选择被斗方", StringUtils.isEmpty(underName) ? "" : underName, "请选择", false);
                positionLayout.addView(childView1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 50)));
            } else {
                // 大地主和二地主文字
                if ("4_dadizhu_best".equals(gambleRule.ename) ||
                        "4_erdizhu_totaladd".equals(gambleRule.ename) ||
                        "4_erdizhu_totalplus".equals(gambleRule.ename)) {

                    // 第一个是底主
                    groupMethodLayout.setVisibility(View.GONE);
                    // For the three follower games the layout is a follower row followed by three
                    // rank rows, and the default mode is 4_follow, which makes row 0 use request
                    // 6.
                    positionLayout.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams positionParams = (LinearLayout.LayoutParams) positionLayout.getLayoutParams();
                    positionParams.topMargin = DensityUtil.dip2px(this, 20);

                    positionTipsText.setVisibility(View.VISIBLE);
                    positionTipsText.setText("在“斗地主” “斗二地主”游戏中，系统默认参与人员的第一名为大地主，第二名为二地主。");
                    divOption = StringUtils.isEmpty(divOption) ? "4_follow" : divOption;

                    // 四个条目都要写上去
                    for (int i = 0; i < 4; i++) {
                        ListItem2Layout childView = null;
                        String title = "";
                        String playerName = "";
                        // Row 0 shows the follower's name when follower parses to a positive id
                        // found in the roster.
                        if (i == 0) {
                            // 第一个条目是地主婆
                            // 如果ID不是空的话显示其名字
                            childView = (ListItem2Layout) getLayoutInflater().inflate(R.layout.list_item_2_layout, null);
                            playerName = "";
                            if (!StringUtils.isEmpty(follower) && NumberParser.parseInt(follower) > 0) {
                                int followerId = NumberParser.parseInt(follower);
                                for (int j = 0; j < gamePlayers.size(); j++) {
                                    if (followerId == gamePlayers.get(j).syncIds()) {
                                        playerName = gamePlayers.get(j).nickname;
                                        break;
                                    }
                                }
                            }
                            title = "地主婆";
                            childView.setArrowItem(title, playerName, "请选择", true);
                            positionLayout.addView(childView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 50)));
                        } else {
                            childView = (ListItem2Layout) getLayoutInflater().inflate(R.layout.list_item_2_layout, null);
                            // Rank rows here use i (1 to 3) for both the title and the
                            // positionNames index i-1, because row 0 is the follower.
                            title = "第" + StringUtils.toChineseNumber(i) + "名";
                            playerName = positionNames != null && !StringUtils.isEmpty(positionNames[i - 1]) ? positionNames[i - 1] : "";
                            childView.setArrowItem(title, playerName, "请选择", i != 3);
                            positionLayout.addView(childView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 50)));
                        }

                    }
                } else {
                    // All other four-player rules show the group method with the ab option visible
                    // and default to 4_random.
                    groupMethodLayout.setVisibility(View.VISIBLE);
                    positionLayout.setVisibility(View.VISIBLE);

                    groupMethodLayout.findViewById(R.id.gamble_game_edit_group_method_ab_line).setVisibility(View.VISIBLE);
                    ((ViewGroup) abView.getParent()).setVisibility(View.VISIBLE);
                    divOption = StringUtils.isEmpty(divOption) ? "4_random" : divOption;
                    bindGroupMethodClicks();

                    // 4_random shows four rank rows, 4_fixed two pair rows from teamNames, and
                    // 4_ab four rows named a1 to b2 from initOrder.
                    if ("4_random".equals(divOption)) {
                        for (int i = 0; i < 4; i++) {
                            ListItem2Layout childView = (ListItem2Layout) getLayoutInflater().inflate(R.layout.list_item_2_layout, null);
                            String title = "第" + StringUtils.toChineseNumber(i + 1) + "名";
                            String playerName = positionNames != null && !StringUtils.isEmpty(positionNames[i]) ? positionNames[i] : "";
                            childView.setArrowItem(title, playerName, "请选择", i != 4 - 1);
                            positionLayout.addView(childView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 50)));
                        }
                    } else if ("4_fixed".equals(divOption)) {
                        // Pair rows show the joined team names, so request 7 in 4_fixed mode sets
                        // aGroup or bGroup by row index.
                        for (int i = 0; i < 2; i++) {
                            ListItem2Layout childView = (ListItem2Layout) getLayoutInflater().inflate(R.layout.list_item_2_layout, null);
                            String title = "";
                            title = "第" + StringUtils.toChineseNumber(i + 1) + "组合";
                            String teamName = StringUtils.isEmpty(teamNames[i]) ? "" : teamNames[i];
                            childView.setArrowItem(title, teamName, "请选择", i != 2 - 1);
                            positionLayout.addView(childView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 50)));
                        }
                    } else if ("4_ab".equals(divOption)) {
                        for (int i = 0; i < 4; i++) {
                            ListItem2Layout childView = (ListItem2Layout) getLayoutInflater().inflate(R.layout.list_item_2_layout, null);
                            String title = "";
                            if (i < 2) {
                                title = "a" + (i + 1);
                            } else {
                                title = "b" + (i - 1);
                            }
                            // 4_ab rows take names from initOrder, not from aGroup or bGroup,
                            // matching validateAndSave, which splits the order into the two
                            // groups.
                            String teamName = positionNames != null && !StringUtils.isEmpty(positionNames[i]) ? positionNames[i] : "";
                            childView.setArrowItem(title, teamName, "请选择", i != 4 - 1);
                            positionLayout.addView(childView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 50)));
                        }
                    }


                }

                }




        }

        // New rows have no listeners until this runs, so it comes after every branch above.
        bindPositionClicks(); // 重新绑定一下点击时间处理函数
    }

    /**
     * 更新权重
     */
    private void updateWeightUi() {
        // 获取分数权重
        if ("4_xy_best_totaladd".equals(gambleRule.ename) || "4_xy_best_totalplus".equals(gambleRule.ename)) {
            // Chooses which scoring inputs are visible from gambleRule.ename, so it must only be
            // called once gambleRule is set. Weight rules hide the unit and 8421 rows and show the
            // weight row. 4_8421 shows the per-player values. Every other rule shows only the unit
            // row.
            unitItem.setVisibility(View.GONE);
            value8421Layout.setVisibility(View.GONE);

            weightItem.setVisibility(View.VISIBLE);
            weightItem.setArrowItem("各点权重", "", "头2总1", true);
            // An empty config gets its default but leaves the row showing the hint. A stored "3,1"
            // with exactly two parts is shown as 头3总1.
            if (StringUtils.isEmpty(weightCfg)) {
                weightCfg = "2,1";
            } else {
                // Values without a comma, or with the wrong number of parts, are kept but not
                // shown.
                if (weightCfg.indexOf(",") != -1) {
                    String[] levelPoint = weightCfg.split(",");
                    if (levelPoint.length == 2) {
                        weightItem.getRightContentView().setText("头" + levelPoint[0] + "总" + levelPoint[1]);
                    }
                }
            }
        } else if ("4_xy_best_worst".equals(gambleRule.ename)) {
            // Same handling as above, but the second weight is labelled 尾 instead of 总. For
            // example "2,1" shows as 头2尾1.
            unitItem.setVisibility(View.GONE);
            value8421Layout.setVisibility(View.GONE);

            weightItem.setVisibility(View.VISIBLE);
            weightItem.setArrowItem("各点权重", "", "头2尾1", true);
            if (StringUtils.isEmpty(weightCfg)) {
                weightCfg = "2,1";
            } else {
                if (weightCfg.indexOf(",") != -1) {
                    String[] levelPoint = weightCfg.split(",");
                    if (levelPoint.length == 2) {
                        weightItem.getRightContentView().setText("头" + levelPoint[0] + "尾" + levelPoint[1]);
                    }
                }
            }

        } else if ("4_xyz_best_worst_totaladd".equals(gambleRule.ename) || "4_xyz_best_worst_totalplus".equals(gambleRule.ename)) {
            // Three-part rules need exactly three values. "2,1,1" shows as 头2尾1总1.
            unitItem.setVisibility(View.GONE);
            value8421Layout.setVisibility(View.GONE);

            weightItem.setVisibility(View.VISIBLE);
            weightItem.setArrowItem("各点权重", "", "头2尾1总1", true);
            if (StringUtils.isEmpty(weightCfg)) {
                weightCfg = "2,1,1";
            } else {
                if (weightCfg.indexOf(",") != -1) {
                    String[] levelPoint = weightCfg.split(",");
                    if (levelPoint.length == 3) {
                        weightItem.getRightContentView().setText("头" + levelPoint[0] + "尾" + levelPoint[1] + "总" + levelPoint[2]);
                    }
                }
            }
        } else if ("4_8421".equals(gambleRule.ename)) {
            // 新建对象
            if (StringUtils.isEmpty(value8421)) {
                // Without stored values, each selected player gets the same default points keyed
                // by syncIds() text. With no players selected the map is empty, and show8421Values
                // draws no rows.
                HashMap<String, HashMap<String, String>> value = new HashMap<String, HashMap<String, String>>();
                for (int i = 0; i < selectedPlayers.size(); i++) {
                    Friend player = selectedPlayers.get(i);

                    HashMap<String, String> scoreValue = new HashMap<String, String>();
                    scoreValue.put("TripleBogey", "0");
                    scoreValue.put("DoubleBogey", "1");
                    scoreValue.put("Bogey", "2");
                    scoreValue.put("Par", "4");
                    scoreValue.put("Birdie", "8");
                    scoreValue.put("Eagle", "16");
                    scoreValue.put("DoublePar", "-1");
                    scoreValue.put("DoublePar+1", "-2");

                    value.put(player.syncIds() + "", scoreValue);
                }

                // Stored as JSON so it can be sent as value_8421 and parsed again when a row is
                // edited.
                value8421 = JsonUtils.toJson(value);
            }

            unitItem.setVisibility(View.GONE);
            weightItem.setVisibility(View.GONE);

            value8421Layout.setVisibility(View.VISIBLE);

            // Redraws the four rows from value8421 and binds their editor clicks.
            show8421Values();

        } else {
            unitItem.setVisibility(View.VISIBLE);
            weightItem.setVisibility(View.GONE);
            value8421Layout.setVisibility(View.GONE);

        }
    }

    /**
     * 赋值
     */
    private void loadFromGamble() {
        // Copies the stored game into the working fields in edit mode. The order matters: the
        // rule, ids and player list come first, then the rows are filled, then initLetRodViews and
        // refreshPositions run with the loaded state.
        GameRule gameRule = gambleInfo;
        ruleId = gameRule.ruleid;
        gambleRule = gameRule.gamblecfg;
        rulesource=gameRule.rulesource;
        // Puts the rule id back on the config under the field that matches its source. The config
        // is later sent as gamblecfg JSON and passed to the detail screen.
        if("sys".equals(rulesource)){
            gambleRule.sysruleid=ruleId;
        }else if("user".equals(rulesource)){
            gambleRule.userruleid=ruleId;
        }

        players = gambleInfo.players;
        selectedPlayers.clear();
        unit = gambleInfo.unit;

        initOrder = gambleInfo.initorder;
        fixedDizhu = gambleInfo.fixed_dizhu;
        follower = gambleInfo.follower;
        divOption = gambleInfo.div_option;
        weightCfg = gambleInfo.weight_cfg;
        value8421 = gambleInfo.value_8421;
        aGroup=gambleInfo.agroup;
        bGroup=gambleInfo.bgroup;
        // A stored start hole replaces the one from the intent only when positive. The end hole is
        // recomputed from the start only when no positive end is stored.
        if(NumberParser.parseInt(gambleInfo.firstholeindex)>0) {
            firstHoleIndex=gambleInfo.firstholeindex;
        }
        if(NumberParser.parseInt(gambleInfo.lastholeindex)>0) {
            lastHoleIndex=gambleInfo.lastholeindex;
        }
        else{
            updateHoleRange();
        }
        // Let-rod counts as on exactly when a weaker id is stored.
        letRodMode=StringUtils.isEmpty(gambleInfo.weaker)?0:1;
        weaker = gambleInfo.weaker;
        weakPar3Num = gambleInfo.weak_par3_num;
        weakPar4Num = gambleInfo.weak_par4_num;
        weakPar5Num=gambleInfo.weak_par5_num ;
        totalWeakNum=gambleInfo.total_weak_num;

        // The player string is split only when it holds a comma, so a single stored id leaves
        // selectedPlayers empty. Ids missing from the roster are skipped.
        if (!StringUtils.isEmpty(players) && players.indexOf(",") != -1) {
            String[] temp = players.split(",");
            for (String player : temp) {
                for (Friend friend : gamePlayers) {
                    if (("" + friend.id).equals(player)) {
                        selectedPlayers.add(friend);
                        break;
                    }
                }
            }
        }
        // The rule row shows the rule's name. Non-two-player rules also get a delete icon that
        // calls resetRule and then hides itself.
        ruleItem.getRightContentView().setText(gambleRule.rulename);
        // 双人规则不显示删除按钮
        if (gambleRule.isTwoPlayerGame()) {
            ruleItem.getRightDelImageView().setVisibility(View.GONE);
        } else {
            ruleItem.getRightDelImageView().setVisibility(View.VISIBLE);
            ruleItem.getRightDelImageView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetRule(); // 重置
                    ruleItem.getRightDelImageView().setVisibility(View.GONE);
                }
            });
        }
        // Two-player games cannot change their players on this screen.
        if (gambleRule.isTwoPlayerGame()) {
            playerItem.setOnClickListener(null);
        }
        // Names are joined with commas, or "0人" when none matched.
        playerItem.getRightContentView().setText(joinPlayerNames(selectedPlayers));
        // The stored unit is shown as is, while the wheel popup later shows a picked unit with "点"
        // added.
        unitItem.getRightContentView().setText(gambleInfo.unit);
        firstHoleItem.setArrowItem("起始洞", getHoleName(NumberParser.parseInt(firstHoleIndex)), "", true);
        endHoleItem.setArrowItem("终止洞", getHoleName(NumberParser.parseInt(lastHoleIndex)), "", true);
        updateWeightUi();
        // 打洞数和打杆数两种情况
        if ("2_gross".equals(gambleRule.ename)) {
            // 2_gross edits one total value, and the other rules edit per-par values, so only one
            // of the two layouts is visible.
            holeLayout.setVisibility(View.GONE);
            grossLayout.setVisibility(View.VISIBLE);
        } else {
            holeLayout.setVisibility(View.VISIBLE);
            grossLayout.setVisibility(View.GONE);
        }


        // Runs after ruleId and gambleRule are loaded, so the block becomes visible unless the
        // rule is 4_8421. Its icons follow the letRodMode set above.
        initLetRodViews();
        if (letRodMode == 1) {
            // 需要遍历出人来
            for (Friend friend : gamePlayers) {
                // The stored weaker is matched by syncIds() here, and the four value fields show
                // the stored numbers.
                if (friend.syncIds() == NumberParser.parseInt(weaker)) {
                    letThePartyItem.getRightContentView().setText(friend.nickname);
                    let3Value.setText(weakPar3Num);
                    let4Value.setText(weakPar4Num);
                    let5Value.setText(weakPar5Num);
                    grossValue.setText(totalWeakNum);
                    break;
                }
            }
        }


        // Last, because it reads divOption, initOrder, the groups, fixedDizhu and follower set
        // above.
        refreshPositions();
    }

    /**
     * 验证并保存
     */
    private void validateAndSave() {

        // Checks run in a fixed order, and the first failure shows a toast and sends nothing.
        // Player counts are checked first: at least 2 for 2_gross and 2_hole, 3 for the three
        // listed three-player enames, and 4 for any four-player rule.
        if (("2_gross".equals(gambleRule.ename) || "2_hole".equals(gambleRule.ename)) && selectedPlayers.size() < 2) {
            ToastUtil.showMessage(getApplicationContext(), "选择的球手不能少于2人");
            return;
        }
        // Only these three enames need three players here. Other three-player rules pass this step
        // with any count.
        if ("3_dadizhu_best".equals(gambleRule.ename) || "3_erdizhu_totaladd".equals(gambleRule.ename) || "3_erdizhu_totalplus".equals(gambleRule.ename)) {
            if (selectedPlayers.size() < 3) {
                ToastUtil.showMessage(getApplicationContext(), "选择的球手不能少于3人");
                return;
            }
        }
        // Four-player rules need at least four selected players. More than four also passes this
        // step.
        if (gambleRule.isFourPlayerGame()) {
            if (selectedPlayers.size() < 4) {
                ToastUtil.showMessage(getApplicationContext(), "选择的球手不能少于4人");
                return;
            }
        }

        // 如果设置了让杆，被让人没有选人
        if (letRodMode == 1 && StringUtils.isEmpty(weaker)) {
            // With let-rod on, a weaker must be chosen.
            ToastUtil.showMessage(getApplicationContext(), "请选择被让人！");
            return;
        }
        // 如果设置了让杆，被让人没有填写数量
        if (letRodMode == 1 && StringUtils.isEmpty(weakPar3Num) && StringUtils.isEmpty(weakPar4Num) && StringUtils.isEmpty(weakPar5Num)) {
            // With let-rod on, at least one of the par-3, par-4 or par-5 values must be set. The
            // total value alone does not satisfy this check.
            ToastUtil.showMessage(getApplicationContext(), "请填写让杆杆数！");
            return;
        }

        // 名次、固定底主和组合都没有选择的情况
        if (StringUtils.isEmpty(initOrder) && StringUtils.isEmpty(fixedDizhu) && (StringUtils.isEmpty(aGroup) || StringUtils.isEmpty(bGroup))) {
            // 对于2_gross、2_hole、3_skin和4_skin不用验证...
            if (!("2_gross".equals(gambleRule.ename) || "2_hole".equals(gambleRule.ename) || "3_skin".equals(gambleRule.ename) || "4_skin".equals(gambleRule.ename))) {
                // Reached when there is no ranking, no fixed dizhu, and the two groups are not
                // both set. Only 2_gross, 2_hole, 3_skin and 4_skin may continue without a
                // position choice.
                ToastUtil.showMessage(getApplicationContext(), "必须选择初始名次");
                return;
            }
        } else if (!StringUtils.isEmpty(initOrder)) {
            // 对于三四人游戏，其实是在处理名次...必须与参与人员的数目相等
            String[] orders = initOrder.split(",");
            // 不能有重复
            ArrayList<String> ids = new ArrayList<String>();
            // The ranking branch takes priority over the group branch. When only fixedDizhu is
            // set, neither branch runs and no further position check applies.
            for (String temp : orders) {
                ids.add(temp);
            }
            Logger.info("initorder = " + initOrder);
            for (String id : ids) {
                Logger.info("id = " + id);
            }

            // Pairwise duplicate search that stops at the first repeat. For example "11,12,11"
            // fails here.
            boolean tag = false;
            for (int i = 0; i < ids.size() - 1; i++) {
                String orderId = ids.get(i);
                for (int j = i + 1; j < ids.size(); j++) {
                    if (orderId.equals(ids.get(j))) {
                        tag = true;
                        break;
                    }
                }
                if (tag) {
                    break;
                }
            }
            if (tag) {
                ToastUtil.showMessage(getApplicationContext(), "选择球员初始名次有重复，请重新选择");
                return;
            }
            // The local array hides the players field; this.players is the comma list of selected
            // ids.
            String[] players = this.players.split(",");
            ArrayList<String> tempPlayers = new ArrayList<String>();
            for (String temp : players) {
                tempPlayers.add(temp);
            }
            // 全都存在，而且数量相等
            boolean containAll = true;

            // Every id in the ranking must be one of the selected players.
            for (String orderId : ids) {
                boolean containTag = false;
                for (String temp : tempPlayers) {
                    if (orderId.equals(temp)) {
                        containTag = true;
                        break;
                    }
                }
                if (!containTag) {
                    containAll = false;
                    break;
                }
            }

            // 判断是否有地主婆
            boolean existFollower = !StringUtils.isEmpty(this.follower) && NumberParser.parseInt(this.follower) > 0;

            // 判定名单与选中名单是否完全相同
            if (!containAll || (ids.size() + (existFollower ? 1 : 0)) != tempPlayers.size()) {
                // The ranking plus the follower, if set, must cover exactly the selected players.
                // In a follower game with four players, three ranked ids plus one follower gives
                // 3+1=4 and passes.
                ToastUtil.showMessage(getApplicationContext(), "球手初始名次与参与球手不符，请重新选择初始名次");
                return;
            }

            // 创建也传组合，组合为orders按顺序排出来的前面
            if ("4_ab".equals(divOption)) {
                // In 4_ab the ranking is split into the two groups. For orders "11,12,13,14"
                // aGroup becomes "11,12" and bGroup becomes "13,14".
                if (orders.length < 4) {
                    ToastUtil.showMessage(getApplicationContext(), "球手初始名次与参与球手不符，请重新选择初始名次");
                } else {
                    // ab组合是名次的前两个和后两个
                    aGroup = orders[0] + "," + orders[1];
                    bGroup = orders[2] + "," + orders[3];
                }
            }


        } else if (!StringUtils.isEmpty(aGroup) || !StringUtils.isEmpty(bGroup)) {
            // 判断ab分组非空
            if (StringUtils.isEmpty(aGroup)) {
                // The group branch needs both groups, no id in both, every id selected, and a
                // total that equals the player count. For example aGroup "11,12" and bGroup
                // "13,14" with players "11,12,13,14" pass.
                ToastUtil.showMessage(getApplicationContext(), "请选择第一组合球手");
                return;
            }
            if (StringUtils.isEmpty(bGroup)) {
                ToastUtil.showMessage(getApplicationContext(), "请选择第二组合球手");
                return;
            }
            // 左右组合人员
            // 不能有重复
            ArrayList<String> ids = new ArrayList<String>();
            // Both groups are joined into one list so duplicates inside a group and across groups
            // are caught by one search.
            String[] orders = aGroup.split(",");
            for (String temp : orders) {
                ids.add(temp);
            }
            orders = bGroup.split(",");
            for (String temp : orders) {
                ids.add(temp);
            }

            // This search has no early exit, but any repeat still sets tag.
            boolean tag = false;
            for (int i = 0; i < ids.size() - 1; i++) {
                String orderId = ids.get(i);
                for (int j = i + 1; j < ids.size(); j++) {
                    if (orderId.equals(ids.get(j))) {
                        tag = true;
                    }
                }
            }
            if (tag) {
                ToastUtil.showMessage(getApplicationContext(), "第一组和第二组球手有重复，请重新选择");
                return;
            }
            String[] players = this.players.split(",");
            ArrayList<String> tempPlayers = new ArrayList<String>();
            for (String temp : players) {
                tempPlayers.add(temp);
            }
            // 全都存在，而且数量相等
            boolean containAll = true;

            // Same membership check as for the ranking: an id outside the selected players fails.
            for (String orderId : ids) {
                boolean containTag = false;
                for (String temp : tempPlayers) {
                    if (orderId.equals(temp)) {
                        containTag = true;
                        break;
                    }
                }
                if (!containTag) {
                    containAll = false;
                    break;
                }
            }

            // 判定名单与选中名单是否完全相同
            if (!containAll || ids.size() != tempPlayers.size()) {
                // Here the ids must equal the player count exactly, because a follower is not
                // counted in this mode.
                ToastUtil.showMessage(getApplicationContext(), "两组球手与参与球手不符，请重新选择第一组和第二组");
                return;
            }
        }


        // 创建赛事参数
        AddGambleRequest request = new AddGambleRequest();
        // Edit mode posts to the edit endpoint and sends gambleid, so the server updates the
        // existing game instead of adding one.
        if (gambleInfo != null) {
            request.setUrl("gamble/editgamble/");   // 修改时需要更改Url
            request.gambleid = gambleInfo.gambleid;
        }
        request.gameid = gameId;
        request.groupid = groupId;
        request.ruleid = ruleId;
        // The whole config is sent as JSON, including the sysruleid or userruleid that
        // loadFromGamble or the rule picker set.
        request.gamblecfg = JsonUtils.toJson(gambleRule);
        request.rulesource=rulesource;
        request.players = players;
        request.playernum = playerNum;
        request.unit = unit;
        request.weight_cfg = weightCfg;
        request.value_8421 = value8421;
        // With let-rod off, all five let-rod fields are sent as empty strings, so an edit can
        // clear values stored on the server.
        if(letRodMode==1){
            request.weaker = weaker;
            request.weak_par3_num = weakPar3Num;
            request.weak_par4_num = weakPar4Num;
            request.weak_par5_num = weakPar5Num;
            request.total_weak_num = totalWeakNum;

        }
        else{
            request.weaker = "";
            request.weak_par3_num = "";
            request.weak_par4_num = "";
            request.weak_par5_num = "";
            request.total_weak_num = "";
        }
        // The position fields are sent as they are, including groups derived from the ranking in
        // 4_ab mode.
        request.initorder = initOrder;
        request.fixed_dizhu = fixedDizhu;
        // A null follower is left out of the request; a set id is sent as its digits.
        request.follower = follower;
        request.div_option = divOption;
        request.agroup = aGroup;
        request.bgroup = bGroup;
        request.firstholeindex = "" + firstHoleIndex;
        request.lastholeindex = "" + lastHoleIndex;

        // onStart shows a progress dialog and onComplete dismisses it. onFailure shows the network
        // error string.
        apiClient.request(request, new ApiCallback() {
            @Override
            public void onFailure(int errorCode, String msg) {
                ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
            }

            @Override
            public void onSuccess(int statusCode, Object responseObject) {
                BaseResponse response = (BaseResponse) responseObject;
                // A positive error_code is taken as success: a toast shows, RESULT_OK is set with
                // no data, and the screen closes. Any other code shows error_descr and the screen
                // stays open.
                if (response.error_code > 0) {
                    ToastUtil.showMessage(getApplicationContext(), "添加成功");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtil.showMessage(getApplicationContext(), response.error_descr);
                }
            }

            @Override
            public void onStart() {
                ProgressHelper.showDialog(GambleGameEditActivity.this);
            }

            @Override
            public void onComplete() {
                ProgressHelper.dismissDialog();
            }

        });


    }

    /**
     * 重置规则
     */
    private void resetRule() {
        // Clears every field that depends on the rule, then rebuilds the top rows and the position
        // area. The emptied hole indexes make updateHoleRange inside setupViews restore the full
        // course range.
        ruleId = "";
        gambleRule = null;
        rulesource="";
        players = "";
        selectedPlayers.clear();
        playerNum = "";
        unit = "1";

        // 有关打法的也要重置
        playerByPositionMap.clear();
        letRodMode = 0;
        weightCfg = "";
        value8421 = "";
        weaker = "";
        weakPar3Num = "";
        weakPar4Num = "";
        weakPar5Num = "";
        fixedDizhu = "";
        initOrder = "";
        // follower is set to null, not an empty string. Code that reads it checks with
        // StringUtils.isEmpty and parses it as a number.
        follower = null;
        aGroup = "";
        bGroup = "";
        divOption = "";

        firstHoleIndex = "";
        lastHoleIndex = "";

        // setupViews also runs initLetRodViews, which hides the let-rod block now that no rule is
        // set.
        setupViews();
        refreshPositions(); //同时刷新人员
    }

    /**
     * 从所有洞的集合中取出洞名
     *
     @param index 洞的序号
     @return 洞名
     */
    private String getHoleName(int index) {
        // Turns a 1-based sequence index into a name: the half's holename followed by the hole
        // number inside that half. It returns null when there are no halves, or when there are
        // more than two.
        if (halfPlaces == null || halfPlaces.size() == 0) {
            return null;
        }

        String holename = null;
        // 所有洞位-若是按指定顺序打洞得替换一下
        if (!StringUtils.isEmpty(holeOrder)) {
            // With a hole order, the position is first mapped to a course hole. For example, with
            // order "10,11,…", index 1 becomes 10.
            String[] temp = holeOrder.split(",");
            index = NumberParser.parseInt(temp[index - 1]);
        }

        // With two halves, holes 1 to 9 belong to the first half and 10 to 18 to the second. For
        // example, 12 becomes the second half's name plus 3.
        if (halfPlaces.size() == 1) {
            holename = halfPlaces.get(0).holename + index;
        } else if (halfPlaces.size() == 2) {
            if (index <= 9) {
                holename = halfPlaces.get(0).holename + index;
            } else {
                holename = halfPlaces.get(1).holename + (index - 9);
            }
        }
        return holename;
    }

    /**
     * 连接成字符串
     *
     @param friends
     @return
     */
    private String joinPlayerNames(ArrayList<Friend> friends) {
        // An empty or null list shows "0人". Otherwise the nicknames are joined with commas.
        if (friends == null || friends.size() == 0) {
            return "0人";
        }
        String playerNames = "";
        for (int i = 0; i < friends.size(); i++) {
            playerNames += friends.get(i).nickname + ",";
        }
        // The loop adds a comma after every name, so the last character is removed.
        playerNames = playerNames.substring(0, playerNames.length() - 1);
        return playerNames;
    }


    /**
     * 初始化弹出框
     *
     @param type   0-2：各洞被让杆数，3：总被让杆数，4：基本单位
     @param maxNum 刻度
     */
    @SuppressLint("InflateParams")
    private void initWheelView(int type, float maxNum) {
        // The popup content is built once. Later calls reuse its first child and only replace the
        // title, the wheel items and the button actions for the requested type.
        View pickLayout;
        if (popupContent == null) {
            popupContent = new FrameLayout(this);
            FrameLayout.LayoutParams dragLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            dragLayoutParams.gravity = Gravity.BOTTOM;
            pickLayout = LayoutInflater.from(this).inflate(R.layout.gamble_num_device, null);
            pickLayout.setBackgroundColor(getResources().getColor(R.color.white));
            popupContent.addView(pickLayout, dragLayoutParams);
        } else {
            pickLayout = popupContent.getChildAt(0);
        }
        TextView title = (TextView) pickLayout.findViewById(R.id.gamble_num_device_title);
        final WheelView wheelView = (WheelView) pickLayout.findViewById(R.id.gamble_num_device_num);
        // The wheel is set to the full screen width.
        wheelView.getLayoutParams().width = wheelView.getLayoutParams().width = screenWidth;
        wheelView.setOffset(1);


        // Types 0 to 2 list from -maxNum to maxNum in steps of 0.5. With 1.5 that gives -1.5,
        // -1.0, -0.5, 0.0, 0.5, 1.0 and 1.5, so values are float text such as "1.0". Halves are
        // exact in float, so the loop reaches maxNum exactly.
        if (type == 0 || 1 == type || 2 == type) {
            title.setText("被让杆数");
            wheelView.setTextSize(25);
            List<String> numbers = new ArrayList<String>();
            for (float i = -maxNum; i <= maxNum; i += 0.5f) {
                numbers.add(i + "");
            }
            wheelView.setItems(numbers);
            // The middle entry is selected first. Seven items give index 3, which is "0.0".
            wheelView.setSeletion(numbers.size() / 2);
            wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                @Override
                public void onSelected(int position, String value) {
                    super.onSelected(position, value);
                }
            });
        }
        // 总数
        else if (3 == type) {
            title.setText("被让杆数");
            wheelView.setTextSize(25);
            List<String> numbers = new ArrayList<String>();
            // Type 3 lists whole numbers. With 30 that gives 61 values, and the middle index, 30,
            // shows "0".
            for (int i = -(int) maxNum; i <= maxNum; i++) {
                numbers.add(i + "");
            }
            wheelView.setItems(numbers);
            wheelView.setSeletion(numbers.size() / 2);
            wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                @Override
                public void onSelected(int position, String value) {
                    super.onSelected(position, value);
                }
            });
        }
        // 基本单位
        else if (4 == type) {
            title.setText("基本单位");
            wheelView.setTextSize(25);
            List<String> numbers = new ArrayList<String>();
            // Type 4 lists the units 1 to maxNum, so 1 to 10 from onClick. Selection is passed as
            // 1.
            for (int i = 1; i <= maxNum; i++) {
                numbers.add(i + "");
            }
            wheelView.setItems(numbers);
            wheelView.setSeletion(1);
            wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                @Override
                public void onSelected(int position, String value) {
                    super.onSelected(position, value);
                }
            });
        }

        ImageView cancleView = (ImageView) pickLayout.findViewById(R.id.gamble_num_device_cancle);
        ImageView confirmView = (ImageView) pickLayout.findViewById(R.id.gamble_num_device_confirm);
        // The cancel and confirm images each take half the screen, with height in a 98:320 ratio
        // to width. For a 1080 screen, each is 540 wide and (int)(540/320*98)=165 high.
        confirmView.getLayoutParams().width = cancleView.getLayoutParams().width = screenWidth / 2;
        confirmView.getLayoutParams().height = cancleView.getLayoutParams().height = (int) (screenWidth / 2f / 320 * 98);

        // A new listener is set on every call and captures the current type, so confirming writes
        // to the field of the row that opened this popup.
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取到选中的是哪一个
                String selectedWeight = wheelView.getSeletedItem();
                // Types 0, 1 and 2 write the par-3, par-4 and par-5 values, type 3 writes the
                // total, and type 4 writes unit, which is shown with "点" added.
                if (type == 0) {
                    weakPar3Num = selectedWeight;
                    let3Value.setText(selectedWeight);
                } else if (type == 1) {
                    weakPar4Num = selectedWeight;
                    let4Value.setText(selectedWeight);
                } else if (type == 2) {
                    weakPar5Num = selectedWeight;
                    let5Value.setText(selectedWeight);
                } else if (type == 3) {
                    totalWeakNum = selectedWeight;
                    grossValue.setText(selectedWeight);
                } else if (type == 4) {
                    unit = selectedWeight;
                    unitItem.getRightContentView().setText(unit + "点");
                }

                // The popup closes after any type, including one that matched no branch.
                popupWindow.dismiss();
            }
        });
        cancleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

    }

    /**
     * 递归禁用viewGroup下所有视图的点击
     *
     @param viewGroup
     @param enabled
     */
    public void disableChildren(ViewGroup viewGroup, boolean enabled) {
        // Every descendant is made unclickable. The enabled argument is only passed on down the
        // tree.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            child.setClickable(false);
            if (child instanceof ViewGroup) {
                disableChildren((ViewGroup) child, enabled);
            }
        }
    }


    /**
     * Any result other than RESULT_OK is ignored. The request codes are: 1 rule picked from the
     * list, 2 rule edited on its detail screen, 3 players, 4 let-rod player, 5 fixed dizhu, 6
     * follower, 7 rank or pair, 8 start hole, 9 end hole, 16 weights and 17 8421 values.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode !=RESULT_OK) {
            return;
        }
        if (requestCode == 1) {
            if (data != null) {
                GambleConfig config = (GambleConfig) data.getSerializableExtra("data");
                // A two-player rule is not set up here. Its own screen gets the roster, ids,
                // halves, rule and hole data, and this screen finishes.
                if (config.isTwoPlayerGame()) {
                    Intent newIntent = new Intent(GambleGameEditActivity.this, GambleTwoPlayerActivity.class);
                    newIntent.putExtra("game_group_player", gamePlayers);
                    newIntent.putExtra("gameid", gameId);
                    newIntent.putExtra("groupid", groupId);
                    newIntent.putExtra("halfplace", halfPlaces);
                    newIntent.putExtra("selectedRule", config);
                    newIntent.putExtra("firstholeindex", firstHoleIndex);
                    newIntent.putExtra("holeorder", holeOrder);
                    startActivity(newIntent);
                    finish();
                    return;
                } else if (config != null && config.isThreePlayerGame()) {
                    // Three- and four-player rules need at least that many roster players. On
                    // failure the previous rule is kept.
                    if (gamePlayers.size() < 3) {
                        ToastUtil.showMessage(getApplicationContext(), "三人规则不能少于3个球手");
                        return;
                    }
                } else if (config != null && config.isFourPlayerGame()) {
                    // A four-player rule selects the whole roster, even if it has more than four
                    // players. For ids 11, 12, 13 and 14, players becomes "11,12,13,14" and
                    // playerNum becomes "4".
                    if (gamePlayers.size() < 4) {
                        ToastUtil.showMessage(getApplicationContext(), "四人规则不能少于4个球手");
                        return;
                    }
                    // 四人规则默认选中全部球手
                    selectedPlayers.clear();
                    for (int i = 0; i < gamePlayers.size(); i++) {
                        selectedPlayers.add(gamePlayers.get(i));
                    }
                    String playerIds = "";
                    for (int i = 0; i < selectedPlayers.size(); i++) {
                        playerIds += selectedPlayers.get(i).id + (i < selectedPlayers.size() - 1 ? "," : "");
                        selectedPlayers.get(i).isChecked = false; // 先全都设置为false再说
                    }
                    players = playerIds;
                    playerNum = selectedPlayers.size() + "";
                    playerItem.getRightContentView().setText(joinPlayerNames(selectedPlayers));
                }
                // The new rule takes its id from userruleid when set, otherwise from sysruleid,
                // and rulesource records which one was used.
                gambleRule = (GambleConfig) data.getSerializableExtra("data");
                if (gambleRule != null && !StringUtils.isEmpty(gambleRule.userruleid)){
                    ruleId = gambleRule.userruleid;
                    rulesource="user";
                }
                else if(gambleRule != null && !StringUtils.isEmpty(gambleRule.sysruleid)){
                    ruleId = gambleRule.sysruleid;
                    rulesource="sys";
                }
                // The delete icon follows the same rule as in loadFromGamble: hidden for
                // two-player rules, otherwise it resets everything.
                ruleItem.getRightContentView().setText(gambleRule.rulename);

                // 双人规则不显示删除按钮
                if (gambleRule.isTwoPlayerGame()) {
                    ruleItem.getRightDelImageView().setVisibility(View.GONE);
                } else {
                    ruleItem.getRightDelImageView().setVisibility(View.VISIBLE);
                    ruleItem.getRightDelImageView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            resetRule(); // 重置
                            ruleItem.getRightDelImageView().setVisibility(View.GONE);
                        }
                    });
                }


                // Order matters: the scoring rows update for the new ename, let-rod is turned off
                // before its block is rebuilt, and the positions are rebuilt last.
                updateWeightUi();

                letRodMode = 0;
                initLetRodViews();
                refreshPositions();
            }
        } else if (requestCode == 2) {
            // After editing on the detail screen, only the rule, its id and source, and the rule
            // row are updated.
            gambleRule = (GambleConfig) data.getSerializableExtra("data");
            if (gambleRule != null && !StringUtils.isEmpty(gambleRule.userruleid)){
                ruleId = gambleRule.userruleid;
                rulesource="user";
            }
            else if(gambleRule != null && !StringUtils.isEmpty(gambleRule.sysruleid)){
                ruleId = gambleRule.sysruleid;
                rulesource="sys";
            }
            ruleItem.getRightContentView().setText(gambleRule.rulename);
            // 双人规则不显示删除按钮
            if (gambleRule.isTwoPlayerGame()) {
                ruleItem.getRightDelImageView().setVisibility(View.GONE);
            } else {
                ruleItem.getRightDelImageView().setVisibility(View.VISIBLE);
                ruleItem.getRightDelImageView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resetRule(); // 重置
                        ruleItem.getRightDelImageView().setVisibility(View.GONE);
                    }
                });
            }

        } else if (requestCode == 6) {
            if (data != null) {
                // The follower is stored as syncIds() text and shown on the row that opened the
                // picker.
                ArrayList<Friend> friends = (ArrayList) data.getSerializableExtra("data");
                ListItem2Layout view = (ListItem2Layout) positionLayout.getChildAt(clickedRowIndex);
                view.getRightContentView().setText(friends.get(0).nickname);
                follower = "" + friends.get(0).syncIds();
            }
        } else if (requestCode == 3) {
            if (data != null) {
                // The picked list replaces the selection. players and playerNum are rebuilt from
                // Friend.id, and isChecked is cleared for the next picker.
                ArrayList<Friend> friends = (ArrayList<Friend>) data.getSerializableExtra("data");
                selectedPlayers.clear();
                selectedPlayers.addAll(friends);
                String playerIds = "";
                for (int i = 0; i < selectedPlayers.size(); i++) {
                    playerIds += selectedPlayers.get(i).id + (i < selectedPlayers.size() - 1 ? "," : "");
                    selectedPlayers.get(i).isChecked = false; // 先全都设置为false再说
                }
                players = playerIds;
                playerNum = selectedPlayers.size() + "";

                playerItem.getRightContentView().setText(joinPlayerNames(selectedPlayers));

            }
        } else if (requestCode == 4) {
            if (data != null) {
                ArrayList<Friend> friends = (ArrayList<Friend>) data.getSerializableExtra("data");
                if (friends == null || friends.size() <= 0) {
                    return;
                }
                // 显示名字就ok了
                weaker = "" + friends.get(0).id;
                // Only the first pick counts. weaker holds its id, and the name is shown on the
                // let-rod row.
                letThePartyItem.getRightContentView().setText(friends.get(0).nickname);
            }
        } else if (requestCode == 5) {
            if (data != null) {
                ArrayList<Friend> friends = (ArrayList<Friend>) data.getSerializableExtra("data");
                if (friends == null || friends.size() == 0) {
                    return;
                }
                // fixedDizhu holds the id of the first pick, and the name is written to the single
                // row that opened the picker.
                fixedDizhu = "" + friends.get(0).id;
                // 写到当前的option上去
                ListItem2Layout view = (ListItem2Layout) positionLayout.getChildAt(clickedRowIndex);
                view.getRightContentView().setText(friends.get(0).nickname);
            }
        } else if (requestCode == 7) {
            if (data != null) {
                ArrayList<Friend> friends = (ArrayList<Friend>) data.getSerializableExtra("data");
                // An empty reply changes nothing. The isChecked flags are cleared before the reply
                // is stored.
                if (friends == null || friends.size() == 0) return;
                for (Friend f : selectedPlayers) {
                    f.isChecked = false;
                }
                // 固斗时选择的是两人组合
                if ("4_fixed".equals(divOption)) {
                    // Pair rows need exactly two players. Row 0 sets aGroup and row 1 sets bGroup,
                    // for example "11,12".
                    if (friends.size() != 2) {
                        ToastUtil.showMessage(getApplicationContext(), "组合中只能是两个人");
                        return;
                    }
                    // 第一行为a组，第二行为b组
                    String group = friends.get(0).id + "," + friends.get(1).id;
                    if (clickedRowIndex == 0) {
                        aGroup = group;
                    } else if (clickedRowIndex == 1) {
                        bGroup = group;
                    }
                } else {
                    // 该球友若已在其他位置，先从那些位置移除
                    Iterator<Map.Entry<String, Friend>> it = playerByPositionMap.entrySet().iterator();
                    // A player picked for a row is first removed from any other row, and that
                    // row's text is cleared, so one player cannot hold two places.
                    ArrayList<String> indexes = new ArrayList<String>();
                    while (it.hasNext()) {
                        Map.Entry<String, Friend> entry = it.next();
                        String index = entry.getKey();
                        Friend f = entry.getValue();
                        if (f.syncIds() == friends.get(0).syncIds()) {
                            indexes.add(index);
                        }
                    }
                    // 需要清空
                    for (int i = 0; i < indexes.size(); i++) {
                        // Keys collected in the first pass are removed in a second pass, so the
                        // map is not changed while it is being iterated.
                        playerByPositionMap.remove(indexes.get(i));
                        // 布局也要清除
                        ListItem2Layout view = (ListItem2Layout) positionLayout.getChildAt(NumberParser.parseInt(indexes.get(i)));
                        if (view != null) {
                            view.getRightContentView().setText(null);
                        }
                    }
                    // 记录当前位置选中的球友
                    playerByPositionMap.put(clickedRowIndex + "", friends.get(0));

                    // 按位置序号排序
                    it = playerByPositionMap.entrySet().iterator();
                    // The map is unordered, so keys are sorted to rebuild initOrder in row order.
                    // For example, with {"0": 11, "1": 12}, picking 11 for row 2 leaves {"1": 12,
                    // "2": 11} and gives initOrder "12,11".
                    ArrayList<Integer> positions = new ArrayList<Integer>();
                    while (it.hasNext()) {
                        Map.Entry<String, Friend> entry = it.next();
                        String index = entry.getKey();
                        positions.add(NumberParser.parseInt(index));
                    }
                    Collections.sort(positions, new Comparator<Integer>() {
                        @Override
                        public int compare(Integer left, Integer right) {
                            return left - right;
                        }
                    });
                    // 重新遍历initOrder
                    initOrder = "";
                    for (Integer index : positions) {
                        Friend f = playerByPositionMap.get(index.toString());
                        if (f == null) continue;
                        initOrder += (f.syncIds() + ",");
                    }
                    // The map has at least the entry just added, so at least one "id," was
                    // appended and the trailing comma can be removed.
                    initOrder = initOrder.substring(0, initOrder.length() - 1);
                }
                // A pair shows as "nickA+nickB", and a single pick shows its nickname.
                ListItem2Layout view = (ListItem2Layout) positionLayout.getChildAt(clickedRowIndex);
                view.getRightContentView().setText(friends.size() == 2 ? (friends.get(0).nickname + "+" + friends.get(1).nickname) : friends.get(0).nickname);
            }
        } else if (requestCode == 8) {
            // The hole picker returns an index, with 1 if the extra is missing, and a display
            // name. Both the start and end are stored without checking their order.
            firstHoleIndex = "" + data.getIntExtra("holeindex", 1);
            firstHoleItem.getRightContentView().setText(data.getStringExtra("holename"));
        } else if (requestCode == 9) {
            lastHoleIndex = "" + data.getIntExtra("holeindex", 1);
            endHoleItem.getRightContentView().setText(data.getStringExtra("holename"));
        } else if (requestCode == 16) {
            // The new weights are redrawn through updateWeightUi, which shows them only when the
            // count matches the rule.
            weightCfg = data.getStringExtra("result");
            updateWeightUi();
        } else if (requestCode == 17) {
            // 8421打分
            String userid = data.getStringExtra("userid");
            // The returned map replaces the entry for that user id. The whole JSON is then
            // re-encoded and the rows are redrawn.
            HashMap<String, String> values = (HashMap<String, String>) data.getSerializableExtra("data");

            Type t = new TypeToken<HashMap<String, HashMap<String, String>>>() {
            }.getType();
            HashMap<String, HashMap<String, String>> value = (HashMap<String, HashMap<String, String>>) JsonUtils.fromJsonType(value8421, t);

            value.put(userid, values);

            value8421 = JsonUtils.toJson(value);

            show8421Values();
        }
    }

    /**
     * Reached through setOnClickListener(this) on the rows, the let-rod fields and the add button,
     * and dispatched by view id.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.gamble_game_edit_select_rule:
                // In watch mode the rule opens read-only. Otherwise, with no rule id the list
                // picker opens (request 1), and with one the detail screen opens to modify it
                // (request 2).
                if (onlyWatch) {
                    Intent intent = new Intent(GambleGameEditActivity.this, GambleRuleDetailActivity.class);
                    intent.putExtra("data", gambleRule);
                    intent.putExtra("operate", "watch");
                    startActivity(intent);
                } else {

                    //若是未选择规则,跳转到规则列表 ,
                    if (StringUtils.isEmpty(ruleId)) {
                        Intent intent = new Intent(GambleGameEditActivity.this, GambleRuleActivity.class);
                        intent.putExtra("from", "select");
                        startActivityForResult(intent, 1);
                    } else {
                        Intent intent = new Intent(GambleGameEditActivity.this, GambleRuleDetailActivity.class);
                        intent.putExtra("data", gambleRule);
                        intent.putExtra("from", "select");
                        intent.putExtra("operate", "modify_select");
                        startActivityForResult(intent, 2);
                    }
                }
                break;

            case R.id.gamble_game_edit_select_player:
                // Players can only be picked after a rule is chosen. The limit is 2, 3 or 4 by the
                // rule's player count, and the roster is the candidate list.
                Intent newIntent = new Intent(GambleGameEditActivity.this, GambleSelectPlayerActivity.class);
                // 有了ruleid,才能选人
                if (StringUtils.isEmpty(ruleId) || gambleRule == null) {
                    ToastUtil.showMessage(getApplicationContext(), "请先选择游戏规则");
                    break;
                }
                if (gambleRule.isTwoPlayerGame()) {
                    newIntent.putExtra("maxselected", 2);
                } else if (gambleRule.isThreePlayerGame()) {
                    newIntent.putExtra("maxselected", 3);
                } else if (gambleRule.isFourPlayerGame()) {
                    newIntent.putExtra("maxselected", 4);
                }
                newIntent.putExtra("data", gamePlayers);
                startActivityForResult(newIntent, 3);
                break;

            case R.id.gamble_game_edit_first_hole:
                // The start and end pickers get the hole order, the halves and the current index.
                Intent fIntent = new Intent(GambleGameEditActivity.this, GambleHoleSequenceActivity.class);
                fIntent.putExtra("holeorder", holeOrder);
                fIntent.putExtra("operate", "selectfirst");
                fIntent.putExtra("selectindex", NumberParser.parseInt(firstHoleIndex));
                fIntent.putExtra("halfplace", halfPlaces);
                startActivityForResult(fIntent, 8);
                break;

            case R.id.gamble_game_edit_end_hole:
                Intent eIntent = new Intent(GambleGameEditActivity.this, GambleHoleSequenceActivity.class);
                eIntent.putExtra("holeorder", holeOrder);
                eIntent.putExtra("operate", "selectlast");
                eIntent.putExtra("selectindex", NumberParser.parseInt(lastHoleIndex));
                eIntent.putExtra("halfplace", halfPlaces);
                startActivityForResult(eIntent, 9);

                break;

            // The unit wheel offers 1 to 10.
            case R.id.gamble_game_edit_select_unit:
                // 基本单位
                showWheelPopup(4, 10f);
                break;


            // The weight row is visible only after a rule with weights is chosen, so gambleRule is
            // set here.
            case R.id.gamble_game_edit_weight_cfg_value:
                // 权重配置
                Intent weightIntent = new Intent(GambleGameEditActivity.this, GambleWeightCfgActivity.class);
                weightIntent.putExtra("weight_cfg", weightCfg);
                weightIntent.putExtra("ename", gambleRule.ename);
                startActivityForResult(weightIntent, 16);
                break;

            case R.id.gamble_game_edit_let_rod_let_the_party:
                Intent letIntent = new Intent(GambleGameEditActivity.this, GambleSelectPlayerActivity.class);
                // The let-rod player can only be one of the selected players, not the whole
                // roster.
                letIntent.putExtra("data", selectedPlayers); //把第一步选中的名字传到选择人员界面
                letIntent.putExtra("maxselected", 1);
                startActivityForResult(letIntent, 4);

                break;
            case R.id.gamble_game_edit_add_btn:
                submit();
                break;
            // Per-par values range from -1.5 to 1.5 in half steps. The total, on type 3, ranges
            // from -30 to 30.
            case R.id.gamble_game_edit_let_rod_let_3_value:
                showWheelPopup(0, 1.5f);
                break;
            case R.id.gamble_game_edit_let_rod_let_4_value:
                showWheelPopup(1, 1.5f);
                break;
            case R.id.gamble_game_edit_let_rod_let_5_value:
                showWheelPopup(2, 1.5f);
                break;
            case R.id.gamble_game_edit_let_rod_gross_value:
                showWheelPopup(3, 30f);
                break;
        }
    }
}
