/*
 * Lets the user arrange players into groups of up to four, each group shown as one row of a
 * drag-reorderable ListSwapLayout. `groups` is the model, and `selectedPlayers` tracks every
 * player already placed so the same person cannot go into two groups. Tapping an empty slot or a
 * row calls openPlayerSelector, which snapshots state, strips the group and starts a picker
 * activity with request code 1001. The host must forward the result to handleSelectResult, which
 * either fills the group or restores the snapshot. Each model change ends in refreshGroupViews,
 * which rebuilds every row. initGroups must run first because it inflates the views the other
 * methods touch.
 */
package com.solrenor.brother.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.model.Friend;
import com.solrenor.brother.model.GameInfo;
import com.solrenor.brother.model.GroupInfo;
import com.solrenor.brother.model.GroupMember;
import com.solrenor.brother.model.GroupMember2;
import com.solrenor.brother.model.Squad;
import com.solrenor.brother.util2.Logger;
import com.solrenor.brother.util2.NumberParser;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.ui.BaseActivity;
import com.solrenor.brother.ui.friends.FriendDetailActivity;
import com.solrenor.brother.ui.friends.SelectFriendListActivity;
import com.solrenor.brother.ui.game.SelectMulTeamPlayerActivity;
import com.solrenor.brother.widget.drag.DragFrameLayout;
import com.solrenor.brother.widget.drag.ListSwapLayout;

import java.util.ArrayList;

// 设置分组信息
public class SubGroupLayout extends FrameLayout implements View.OnClickListener, ListSwapLayout.SwapListener {

    /**
     * Set through setDragLayerView; it must be set before a long press in edit mode, because that
     * press starts the drag on this layer.
     */
    private DragFrameLayout dragLayer;
    private ListSwapLayout swapLayout;
    private LinearLayout addGroupButton;
    private TextView topTips;
    private TextView bottomTips;
    private BaseActivity activity;
    /**
     * 1 pins the current user into group 0 (seeded by initGroups) and makes the picker skip that
     * user; 2 limits the picker to allPlayers.
     */
    private int selectMode = 1;
    /**
     * When false, empty slots are invisible, delete buttons and the add button are hidden, and
     * taps do not open the picker.
     */
    private boolean showActions = true;
    /**
     * Gates long-press dragging and, when groupConfig.group_mode is 1, bypasses the per-group edit
     * lock.
     */
    private boolean editMode = false;
    /**
     * Index of the group whose picker result is pending; handleSelectResult fills or restores this
     * group.
     */
    private int pendingGroup = 0;
    /**
     * Snapshot of selectedPlayers taken before the picker opens; null means there is nothing to
     * restore.
     */
    private ArrayList<Friend> pendingSelected;
    /**
     * Snapshot of the pending group's members, restored together with pendingSelected when the
     * picker returns without a result.
     */
    private ArrayList<GroupMember> pendingMembers;

    /**
     * group_mode 1 turns on the lock rules: full groups that do not hold the current user cannot
     * be edited unless editMode is set.
     */
    public GameInfo groupConfig;

    //所有参与者
    private ArrayList<Friend> allPlayers = new ArrayList<Friend>();
    //所有参与者的队
    private ArrayList<Squad> squadInfos = new ArrayList<Squad>();

    /**
     * Players currently placed in any group; compared by id to reject duplicates across groups.
     */
    private ArrayList<Friend> selectedPlayers = new ArrayList<Friend>();
    private ArrayList<GroupInfo> groups = new ArrayList<GroupInfo>();

    /**
     * Values 1 and 4 switch the picker to the squad-based selector and show each member's squad
     * name under the avatar.
     */
    public int gameType;

    /**
     * Builds the row for groups[index] and adds it to swapLayout at column 0, row index. When
     * index equals groups.size(), an empty GroupInfo is appended first, so the add button can
     * create a group without a full refresh. The row always has four slots: filled slots open the
     * member's detail screen, and empty slots open the picker.
     */
    @SuppressLint("InflateParams")
    private View createGroupView(final int index) {
        final View groupView = LayoutInflater.from(getContext()).inflate(
                R.layout.team_game_group_item_layout, null);
        TextView num = (TextView) groupView.findViewById(R.id.team_game_group_item_num);
        TextView status = (TextView) groupView.findViewById(R.id.team_game_group_item_status);
        ImageView del = (ImageView) groupView.findViewById(R.id.team_game_group_item_delete);
        LinearLayout memberLayout = (LinearLayout) groupView
                .findViewById(R.id.team_game_group_item_member_layout);
        status.setVisibility(View.INVISIBLE);

        // The label is one-based, so index 0 reads as the first group in Chinese numerals.
        num.setText("第" + StringUtils.toChineseNumber(index + 1) + "组");

        //初始化每个分组
        ArrayList<GroupMember> gusers = new ArrayList<GroupMember>();
        if (index >= 0 && index <= groups.size() - 1) {
            gusers = groups.get(index).group_user;
        } else {
            groups.add(new GroupInfo());
        }
        for (int i = 0; i < 4; i++) { //每个组放四个人
            final GroupMember guser;
            if (i < gusers.size()) {
                guser = gusers.get(i);
            } else {
                guser = null;
            }
            LinearLayout lay = new LinearLayout(activity);
            lay.setOrientation(LinearLayout.VERTICAL);
            lay.setGravity(Gravity.CENTER_HORIZONTAL);
            ImageView logo = new ImageView(getContext());
            logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Members show their picture with a default fallback; empty slots show the add image,
            // hidden but still taking space when actions are off.
            if (guser != null) {
                ImageLoader.load(logo, guser.user_picurl, R.drawable.defuserlogo);
            } else {
                logo.setImageResource(R.drawable.addpicselector);
                logo.setVisibility(showActions ? View.VISIBLE : View.INVISIBLE);
            }
            logo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //已经存在队员，则查看队员详情
                    if (guser != null) {
                        Intent intent = new Intent(activity, FriendDetailActivity.class);
                        intent.putExtra("uid", guser.userid);
                        activity.startActivity(intent);
                    } else {
                        if (showActions) {
                            openPlayerSelector(index);
                        }
                    }
                }
            });
            TextView name = new TextView(activity);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            name.setTextColor(getResources().getColor(R.color.color_666666));
            name.setGravity(Gravity.CENTER_HORIZONTAL);
            name.setSingleLine();
            name.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            if (guser != null) {
                name.setVisibility(View.VISIBLE);
                name.setText(guser.username);
                Logger.info("guser.username = " + guser.username);
            } else {
                name.setVisibility(View.INVISIBLE);
                Logger.info("guser == null");
            }
            // Four equal slots share the screen width left after 150dp and four 10dp right
            // margins; e.g. with 1080px width, 450px for 150dp and 30px for 10dp, (1080 - 450 -
            // 120) / 4 = 127px, and the logo is 127×127.
            int itemWidth = (activity.screenWidth
                    - DensityUtil.dip2px(activity, 150) - DensityUtil
                    .dip2px(activity, 10) * 4) / 4;
            lay.addView(logo, new LinearLayout.LayoutParams(
                    itemWidth, itemWidth));
            lay.addView(name, new LinearLayout.LayoutParams(
                    itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT));

            //显示队员所属的队
            TextView t = new TextView(activity);
            t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            t.setTextColor(getResources().getColor(R.color.color_666666));
            t.setGravity(Gravity.CENTER_HORIZONTAL);
            t.setSingleLine();
            t.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            //如果是低杆和四人四球
            lay.addView(t, new LinearLayout.LayoutParams(
                    itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
            // The squad line is GONE instead of INVISIBLE so it takes no height when there is no
            // squad name or the game type does not use squads.
            if (guser != null && !StringUtils.isEmpty(guser.squad_name)) {
                if (1 == gameType || 4 == gameType) {
                    t.setText("(" + guser.squad_name + ")");
                    t.setVisibility(View.VISIBLE);
                } else {
                    t.setVisibility(View.GONE);
                }
            } else {
                t.setVisibility(View.GONE);
            }

            LinearLayout.LayoutParams llparam = new LinearLayout.LayoutParams(
                    itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            llparam.rightMargin = DensityUtil.dip2px(activity, 10);
            memberLayout.addView(lay, llparam);
        }
        groupView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (showActions) {
                    openPlayerSelector(index);
                }
            }
        });
        del.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //只剩一个分组时不删除分组，只清空组员
                boolean totalDeleted = false;
                if (swapLayout.getChildCount() != 1) { //多于一个分组的情况
                    //当前组及其后所有组均为空时，删除此分组
                    totalDeleted = true;
                    for (int i = index; i < groups.size(); i++) {
                        if (groups.get(i).group_user.size() > 0) {
                            totalDeleted = false;
                            break;
                        }
                    }
                }
                // In selectMode 1, group 0 ignores totalDeleted; removeGroupMembers keeps the
                // current user there.
                removeGroupMembers(index, totalDeleted);
                refreshGroupViews();
            }
        });
        // A locked group (group_mode 1, not editMode, groupUserEnableEdit false) never shows a
        // delete button, whatever showActions is.
        if ((groupConfig != null && groupConfig.group_mode == 1) && !editMode && !groups.get(index).groupUserEnableEdit) {
            del.setVisibility(View.GONE);
        } else {
            del.setVisibility(showActions ? View.VISIBLE : View.GONE);
        }
        ListSwapLayout.CellLayoutParams param = new ListSwapLayout.CellLayoutParams(0, index, 1, 1);
        swapLayout.addCellView(groupView, -1, index, param);

        groupView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Returning false outside edit mode leaves the long press unconsumed, so no drag
                // starts.
                if (!editMode) {
                    return false;
                }

                dragLayer.setDragMode(true);
                ListSwapLayout.CellLayoutParams layoutParams = (ListSwapLayout.CellLayoutParams) v.getLayoutParams();
                int cellX = layoutParams.cellX;
                int cellY = layoutParams.cellY;

                swapLayout.startDrag(dragLayer, v);

                return true;
            }
        });

        return groupView;
    }

    /**
     * Opens the player picker for one group and records which group the result belongs to. It
     * first copies selectedPlayers and the group's members so a cancelled pick can be undone, then
     * removes this group's members from the model, leaving other groups' players excluded from the
     * picker.
     */
    private void openPlayerSelector(int index) {
        // Locked groups do nothing here, which also makes taps on their empty slots and row inert.
        if ((groupConfig != null && groupConfig.group_mode == 1) && !editMode) {
            if (!groups.get(index).groupUserEnableEdit) {
                return;
            }
        }
        pendingSelected = new ArrayList<Friend>(selectedPlayers);
        pendingMembers = new ArrayList<GroupMember>(groups.get(index).group_user);
        ArrayList<Integer> exclude = new ArrayList<Integer>();
        // guids holds the group's member ids taken before any stripping, so they can be passed to
        // the picker as already chosen.
        ArrayList<Integer> guids = new ArrayList<Integer>();
        for (int i = 0; i < groups.get(index).group_user.size(); i++) {
            guids.add(groups.get(index).group_user.get(i).userid);
        }
        // In mode 1 every member except the current user is removed from the group model before
        // picking; the picker's result then refills it.
        if (selectMode == 1) { //如果为天杠模式，则除请求人之外的人均排除掉
            for (int i = groups.get(index).group_user.size() - 1; i >= 0; i--) {
                GroupMember g = groups.get(index).group_user.get(i);
                if (g.userid != UserPrefs.getUid(activity)) {
                    groups.get(index).group_user.remove(i);
                }
            }
        }
        //本组已有的人从已选列表中移除，其它组的人加入排除列表
        for (int i = selectedPlayers.size() - 1; i >= 0; i--) {
            boolean otherGroup = true;
            for (int j = 0; j < guids.size(); j++) {
                if (selectedPlayers.get(i).id == guids.get(j)) {
                    otherGroup = false;
                    break;
                }
            }
            if (otherGroup) {
                exclude.add(selectedPlayers.get(i).id);
            } else if (selectMode != 1 || index != 0 || selectedPlayers.get(i).id != UserPrefs.getUid(activity)) {
                selectedPlayers.remove(i);
            }
        }

        // 记分方式是低杆或四人四球时
        if (1 == gameType || 4 == gameType) {
            Intent intent = new Intent(activity, SelectMulTeamPlayerActivity.class);
            //整理选中队中选中人(去除已经选中人员)
            ArrayList<Squad> squadInfoData = new ArrayList<Squad>();
            for (int i = 0; i < squadInfos.size(); i++) {
                Squad squadInfo = new Squad();
                squadInfo.id = squadInfos.get(i).id;
                squadInfo.squad_name = squadInfos.get(i).squad_name;
                squadInfo.squad_picurl = squadInfos.get(i).squad_picurl;
                squadInfo.squad_user_list = new ArrayList<GroupMember2>();
                for (int j = 0; j < squadInfos.get(i).squad_user_list.size(); j++) {
                    GroupMember2 userInfo = squadInfos.get(i).squad_user_list.get(j);
                    boolean needAdd = true;
                    for (int k = 0; k < exclude.size(); k++) {
                        if (exclude.get(k) == userInfo.getId()) {
                            needAdd = false;
                        }
                    }
                    if (needAdd) {
                        squadInfo.squad_user_list.add(userInfo);
                    }
                }
                squadInfoData.add(squadInfo);
            }
            intent.putExtra("data", squadInfoData);
            //初始化已选择的成员
            intent.putExtra("init_selected_player", guids);
            intent.putExtra("type", 2);
            activity.startActivityForResult(intent, 1001);
            pendingGroup = index;
        } else {
            Intent intent = new Intent(activity, SelectFriendListActivity.class);
            intent.putExtra("from", "selectplayer");
            int count = 4;
            // Group 0 in mode 1 leaves one of the four places for the current user, so only 3 can
            // be picked. The user's id is dropped from guids so the picker does not list them as a
            // choice.
            if (selectMode == 1 && index == 0) {
                count = 3;
                for (int i = 0; i < guids.size(); i++) {
                    if (guids.get(i) == UserPrefs.getUid(activity)) {
                        guids.remove(i);
                        break;
                    }
                }
            }
            intent.putExtra("selectTotalNum", count);
            intent.putExtra("userids", guids); //已有队员
            intent.putExtra("filterdata", exclude); //排除队员
            //仅限于队里面的人
            if (selectMode == 2) {
                intent.putExtra("data", allPlayers);
                intent.putExtra("isSubGroupSelect", true);
            }

            activity.startActivityForResult(intent, 1001);
            pendingGroup = index;
        }
    }

    /**
     * Empties or removes group index and releases its players from selectedPlayers. Mode 1, group
     * 0: every member except the current user is released and removed. totalRemove: the GroupInfo
     * is deleted, which callers only request when it is empty. Otherwise every member is released
     * and the list cleared.
     */
    private void removeGroupMembers(int index, boolean totalRemove) {
        if (selectMode == 1 && index == 0) {
            for (GroupMember gm : groups.get(0).group_user) {
                if (gm.userid == UserPrefs.getUid(activity)) continue;
                for (Friend f : selectedPlayers) {
                    if (f.id == gm.userid) {
                        // Breaking right after the removal stops the for-each over selectedPlayers
                        // before it can iterate a modified list.
                        selectedPlayers.remove(f);
                        break;
                    }
                }
            }
            for (int i = groups.get(0).group_user.size() - 1; i >= 0; i--) {
                GroupMember g = groups.get(0).group_user.get(i);
                if (g.userid != UserPrefs.getUid(activity)) {
                    groups.get(0).group_user.remove(i);
                }
            }
        } else if (totalRemove) {
            groups.remove(index);
        } else {
            GroupInfo g = groups.get(index);
            for (GroupMember gm : g.group_user) {
                for (Friend f : selectedPlayers) {
                    if (f.id == gm.userid) {
                        selectedPlayers.remove(f);
                        break;
                    }
                }
            }
            groups.get(index).group_user.clear();
        }
    }

    private boolean isGroupFull(int index) {
        // Full means exactly four members, the most fillGroup ever adds.
        return groups.get(index).group_user.size() == 4;
    }

    //若用户已加入分组，返回分组号，若用户不在任何分组中，则返回-1
    private int findCurrentUserGroup() {
        // Returns the first group that holds the current user's id.
        int group = -1;
        for (int i = 0; i < groups.size(); i++) {
            ArrayList<GroupMember> gm = groups.get(i).group_user;
            if (gm != null && gm.size() > 0) {
                for (int j = 0; j < gm.size(); j++) {
                    if (gm.get(j).userid == UserPrefs.getUid(activity)) {
                        group = i;
                        break;
                    }
                }
                if (group >= 0) {
                    break;
                }
            }
        }
        return group;
    }

    //将prts加入到group中，人数不能超过四个人，需要过滤重复人
    private void fillGroup(int group, ArrayList<Friend> prts) {
        ArrayList<GroupMember> members = groups.get(group).group_user;
        removeGroupMembers(group, false);
        for (int i = 0; i < prts.size(); i++) {
            GroupMember m = new GroupMember();
            m.userid = prts.get(i).syncIds();
            m.username = prts.get(i).nickname;
            m.user_picurl = prts.get(i).cover;
            m.gender = prts.get(i).gender;
            m.squad_name = prts.get(i).squad_name;
            boolean needAdd = true;
            for (int j = 0; j < selectedPlayers.size(); j++) {
                if (m.userid == selectedPlayers.get(j).syncIds()) {
                    needAdd = false;
                    break;
                }
            }
            if (needAdd && members.size() < 4) {
                selectedPlayers.add(prts.get(i));
                members.add(m);
            }
        }
    }

    /**
     * Rebuilds every row from groups. Only the first row is measured, with unconstrained specs;
     * its height becomes the cell height for all rows. With no groups the height stays 0, and the
     * previous cell height is kept.
     */
    private void refreshGroupViews() {
        swapLayout.removeAllViews();
        swapLayout.setCountY(1);
        int cellHeight = 0;
        for (int i = 0; i < groups.size(); i++) {
            View v = createGroupView(i);
            if (i == 0) {
                v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                cellHeight = v.getMeasuredHeight();
            }
        }
        if (cellHeight > 0) {
            swapLayout.setCellHeight(cellHeight);
        }
        swapLayout.requestLayout();
    }

    public SubGroupLayout(Context context) {
        this(context, null);
    }

    public SubGroupLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubGroupLayout(Context context, AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);
        // The context must be a BaseActivity, or this cast throws; screenWidth and activity
        // launches depend on it.
        activity = (BaseActivity) context;
    }

    @SuppressLint("InflateParams")
    public void initGroups(int selectMode) {
        this.selectMode = selectMode;
        View expandView = LayoutInflater.from(getContext()).inflate(
                R.layout.team_game_sub_group_layout, null);
        swapLayout = (ListSwapLayout) expandView.findViewById(R.id.team_game_sub_group_content);
        topTips = (TextView) expandView.findViewById(R.id.sub_group_top_tips);
        bottomTips = (TextView) expandView.findViewById(R.id.sub_group_bottom_tips);
        swapLayout.setSwapListener(this);
        addGroupButton = (LinearLayout) expandView.findViewById(R.id.team_game_sub_group_btn);
        addGroupButton.setOnClickListener(this);
        addView(expandView);

        if (selectMode == 1) { //如果是天杠，默认先加入自己
            GroupMember g = new GroupMember();
            g.userid = UserPrefs.getUid(activity);
            g.user_picurl = UserPrefs.getCover(activity);
            g.username = UserPrefs.getNickname(activity);
            g.gender = UserPrefs.getGender(activity);
            GroupInfo gi = new GroupInfo();
            gi.group_user.add(g);
            groups.add(gi);
            selectedPlayers.add(g.toUserInfo());
            editMode = false;
        } else {
            groups.add(new GroupInfo());
        }
        refreshGroupViews();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.team_game_sub_group_btn) {
            // A new group is allowed only when the last group has members, so at most one trailing
            // empty group exists.
            boolean canAddGroup = groups.size() == 0
                    || groups.get(groups.size() - 1).group_user.size() != 0;
            if (canAddGroup) {
                //需要判断是否已经加入到已有分组中
                if ((groupConfig != null && groupConfig.group_mode == 1) && !editMode) {
                    if (findCurrentUserGroup() != -1) {
                        ToastUtil.showMessage(activity, "您已经在分组中，不能再添加分组！");
                        return;
                    }
                }
                this.createGroupView(groups.size());
            } else {
                ToastUtil.showMessage(activity, "每组至少有一名成员");
            }
        }
    }

    /**
     * The host activity must forward onActivityResult here. An OK result with data fills the
     * pending group, and fillGroup releases and replaces its members. Any other result for 1001
     * restores both snapshots, undoing the stripping done in openPlayerSelector. Clearing
     * pendingSelected makes a repeated call a no-op.
     */
    public void handleSelectResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null && requestCode == 1001) { //选择队员结果
            ArrayList<Friend> tf = (ArrayList<Friend>) data.getSerializableExtra("result");
            pendingSelected = null;
            fillGroup(pendingGroup, tf);
            refreshGroupViews();
        } else if (requestCode == 1001 && pendingSelected != null) {
            // No refresh follows here; the rows were not rebuilt after openPlayerSelector changed
            // the model, so they still show the restored members.
            selectedPlayers.clear();
            selectedPlayers.addAll(pendingSelected);
            groups.get(pendingGroup).group_user.clear();
            groups.get(pendingGroup).group_user.addAll(pendingMembers);
            pendingSelected = null;
        }
    }

    @Override
    public void onSwap(int[] cell1, int[] cell2) {
        final int startIndex = cell1[1];
        final int index = cell2[1];
        if (startIndex == index) return;
        final GroupInfo temp = groups.remove(startIndex);
        groups.add(index, temp);
        refreshGroupViews();
    }

    /**
     * Returns the live list; changes by the caller affect this view's model.
     */
    public ArrayList<GroupInfo> getGroups() {
        return groups;
    }

    /**
     * Serializes groups as groupid:uid,uid|groupid:uid; e.g. ids 3 and 8 holding [5, 7] and [9]
     * give 3:5,7|8:9. An empty group still writes its id and a colon, and no groups gives an empty
     * string.
     */
    public String getPlayerIds() {
        ///组id1:uid,uid,uid,uid|组id2:uid,uid,uid,uid
        String gstr = "";
        for (int i = 0; i < groups.size(); i++) { //每个组
            String ustr = "";
            ArrayList<GroupMember> gus = groups.get(i).group_user;
            for (int j = 0; j < gus.size(); j++) {//一个组中的每个人
                ustr += gus.get(j).userid + (j == gus.size() - 1 ? "" : ",");
            }
            gstr += NumberParser.parseInt(groups.get(i).groupid) + ":" + ustr
                    + (i == groups.size() - 1 ? "" : "|");
        }
        return gstr;
    }

    /**
     * Same order as getPlayerIds without the group ids; the example above gives 5,7|9.
     */
    public String getPlayerIdsWithOutGroupid() {
        ///uid,uid,uid,uid|uid,uid,uid,uid
        String gstr = "";
        for (int i = 0; i < groups.size(); i++) { //每个组
            String ustr = "";
            ArrayList<GroupMember> gus = groups.get(i).group_user;
            for (int j = 0; j < gus.size(); j++) {//一个组中的每个人
                ustr += gus.get(j).userid + (j == gus.size() - 1 ? "" : ",");
            }
            gstr += ustr + (i == groups.size() - 1 ? "" : "|");
        }
        return gstr;
    }


    /**
     * 获取所有人员名字,去掉低杆或四人四球额外输入字符串
     */
    public String getPlayerNames() {
        ///name,name,name,name|name,name,name,name
        String gstr = "";
        for (int i = 0; i < groups.size(); i++) { //每个组
            String ustr = "";
            ArrayList<GroupMember> gus = groups.get(i).group_user;
            for (int j = 0; j < gus.size(); j++) {//一个组中的每个人
                String userName;
                if (j == 0) {
                    userName = "" + gus.get(j).username;
                } else {
                    userName = "," + gus.get(j).username;
                }
                ustr += userName;
            }
            if (i == 0) {
                gstr = ustr;
            } else {
                gstr += "|" + ustr;
            }
        }
        return gstr;
    }

    /**
     * The live list of players placed in groups, in the order they were added.
     */
    public ArrayList<Friend> getPlayers() {
        return selectedPlayers;
    }

    public ArrayList<Squad> getSquadInfos() {
        return this.squadInfos;
    }

    /**
     * Needs initGroups first, since the button and tip views are only found there.
     */
    public void hideControls() {
        addGroupButton.setVisibility(View.GONE);
        topTips.setVisibility(View.GONE);
        bottomTips.setVisibility(View.GONE);
    }

    /**
     * Shows the given groups with actions on and edit mode off.
     */
    public void setGroups(ArrayList<GroupInfo> groups) {
        this.loadGroups(groups, true, false);
    }

    /**
     * Used only by the mode 2 picker; the reference is stored, not copied.
     */
    public void setAllPlayers(ArrayList<Friend> allPlayers) {
        this.allPlayers = allPlayers;
    }

    public void setDragLayerView(DragFrameLayout dragLayer) {
        this.dragLayer = dragLayer;
    }

    /**
     * Read each time the squad picker opens for game types 1 and 4; the reference is stored, not
     * copied.
     */
    public void setSquadInfo(ArrayList<Squad> squadInfos) {
        this.squadInfos = squadInfos;
    }

    /**
     * Replaces the model with copies of the given groups. Each copy keeps only the id and name,
     * and its members are turned into Friends and passed through fillGroup, so duplicates across
     * groups and members past four are dropped. Existing groups are cleared only when the input is
     * non-empty, while selectedPlayers is always cleared.
     */
    public void loadGroups(ArrayList<GroupInfo> groups, boolean showActions, boolean editMode) {
        this.showActions = showActions;
        this.editMode = editMode;
        if (groups != null && groups.size() > 0) {
            this.groups.clear();
        }
        if (selectedPlayers != null && selectedPlayers.size() > 0) {
            selectedPlayers.clear();
        }
        for (int i = 0; i < groups.size(); i++) {
            //根据groups 构造每一份
            ArrayList<Friend> ausers = new ArrayList<Friend>();
            GroupInfo g = new GroupInfo();
            g.groupid = groups.get(i).groupid;
            g.group_name = groups.get(i).group_name;
            for (int j = 0; j < groups.get(i).group_user.size(); j++) {
                Friend ai = new Friend();
                ai.id = groups.get(i).group_user.get(j).userid;
                ai.nickname = groups.get(i).group_user.get(j).username;
                ai.cover = groups.get(i).group_user.get(j).user_picurl;
                ai.gender = groups.get(i).group_user.get(j).gender;
                ai.squad_name = groups.get(i).group_user.get(j).squad_name;
                ausers.add(ai);
            }
            // this.groups was cleared, so the copy is appended at index i before fillGroup
            // addresses it.
            if (i >= this.groups.size()) {
                this.groups.add(g);
            }
            this.fillGroup(i, ausers);
        }
        // Locks every full group that does not hold the current user by clearing
        // groupUserEnableEdit; the delete button and the picker then skip it.
        if (groupConfig != null && groupConfig.group_mode == 1) { //低杠四人四球，需要禁止编辑限制
            if (!editMode) { //不是编辑模式,对于已满员的组，不提供删除,不提供添加人数
                for (int i = 0; i < this.groups.size(); i++) {
                    if (isGroupFull(i)) {
                        if (findCurrentUserGroup() != i) { //不同于当前组，不能再操作名额
                            this.groups.get(i).groupUserEnableEdit = false;
                        }
                    }
                }
            }
        }
        this.refreshGroupViews();
        // The add button follows showActions, as the slot and delete controls do.
        addGroupButton.setVisibility((!showActions) ? View.GONE : View.VISIBLE);
    }
}
