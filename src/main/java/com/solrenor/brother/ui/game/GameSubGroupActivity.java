package com.solrenor.brother.ui.game;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.match.UpdateGroupResponse;
import com.solrenor.brother.model.Friend;
import com.solrenor.brother.model.GameInfo;
import com.solrenor.brother.model.GroupInfo;
import com.solrenor.brother.model.GroupMember;
import com.solrenor.brother.model.GroupMember2;
import com.solrenor.brother.model.Squad;
import com.solrenor.brother.request.SaveGroupUserRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.SubGroupLayout;
import com.solrenor.brother.widget.drag.DragFrameLayout;

import java.util.ArrayList;

/**
 * Groups of a game (4 players a group) on a SubGroupLayout, filled from the registered players
 * ("player", "squadInfo") and the current groups ("groupinfo"). An admin edits every group; in
 * self-grouping mode ("editenable") a player may only change groups that are not full. Saving
 * sends game/save_game_group_user/ and returns RESULT_OK.
 */
public class GameSubGroupActivity extends BaseTitleActivity {

    private SubGroupLayout groupLayout;
    private GameInfo gameInfo;
    private boolean isAdmin;
    private boolean editEnable;

    @SuppressWarnings("unchecked")
    @Override
    protected View createContentView() {
        setTitleText("比赛分组");
        gameInfo = (GameInfo) getIntent().getSerializableExtra("gameinfo");
        ArrayList<GroupMember2> players = (ArrayList<GroupMember2>) getIntent().getSerializableExtra("player");
        ArrayList<Squad> squads = (ArrayList<Squad>) getIntent().getSerializableExtra("squadInfo");
        ArrayList<GroupInfo> groups = (ArrayList<GroupInfo>) getIntent().getSerializableExtra("groupinfo");
        // Without the extra (GameGroupActivity's admin menu) the game's own admin flag decides.
        isAdmin = getIntent().getBooleanExtra("isAdmin", gameInfo != null && gameInfo.isadmin == 1);
        editEnable = getIntent().getBooleanExtra("editenable", isAdmin);

        DragFrameLayout dragLayer = new DragFrameLayout(this);
        ScrollView scrollView = new ScrollView(this);
        groupLayout = new SubGroupLayout(this);
        scrollView.addView(groupLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dragLayer.addView(scrollView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        groupLayout.groupConfig = gameInfo;
        if (gameInfo != null) {
            groupLayout.gameType = gameInfo.gametype;
        }
        groupLayout.setDragLayerView(dragLayer);
        // Mode 2: players are picked only from the registered players of the game.
        groupLayout.initGroups(2);
        groupLayout.setAllPlayers(toFriends(players, squads));
        if (squads != null) {
            groupLayout.setSquadInfo(squads);
        }
        groupLayout.loadGroups(groups != null ? groups : new ArrayList<GroupInfo>(), editEnable, isAdmin);

        if (editEnable) {
            setRightText("保存");
        } else {
            setRightVisible(false);
        }
        return dragLayer;
    }

    /**
     * The registered players as friends for the player picker, with the name of their squad.
     */
    private ArrayList<Friend> toFriends(ArrayList<GroupMember2> players, ArrayList<Squad> squads) {
        ArrayList<Friend> friends = new ArrayList<Friend>();
        if (players == null) {
            return friends;
        }
        for (GroupMember2 player : players) {
            Friend friend = new Friend();
            friend.id = player.getId();
            friend.userid = player.getId();
            friend.nickname = player.nickname;
            friend.realname = player.realname;
            friend.cover = player.user_picurl;
            friend.gender = player.gender;
            friend.mobile = player.mobile;
            if (squads != null) {
                for (Squad squad : squads) {
                    if (squad.squad_user_list != null && squad.squad_user_list.contains(player)) {
                        friend.squad_name = squad.squad_name;
                        break;
                    }
                }
            }
            friends.add(friend);
        }
        return friends;
    }

    /**
     * "uid:n" for every grouped player, n being the number (from 1) of the player's group among
     * the groups that have players, e.g. "12:1,15:1,20:2".
     */
    private String groupedPlayers() {
        StringBuilder players = new StringBuilder();
        int number = 0;
        for (GroupInfo group : groupLayout.getGroups()) {
            if (group.group_user == null || group.group_user.size() == 0) {
                continue;
            }
            number++;
            for (GroupMember member : group.group_user) {
                if (players.length() > 0) {
                    players.append(",");
                }
                players.append(member.userid).append(":").append(number);
            }
        }
        return players.toString();
    }

    @Override
    protected void onRightButtonClick() {
        super.onRightButtonClick();
        if (gameInfo == null) {
            return;
        }
        SaveGroupUserRequest request = new SaveGroupUserRequest();
        request.gameid = gameInfo.gameid;
        request.group_squad_mode = gameInfo.group_squad_mode;
        request.players = groupedPlayers();
        apiClient.requestAsync(request, UpdateGroupResponse.class, new ApiCallback() {
            @Override
            public void onStart() {
                super.onStart();
                ProgressHelper.showDialog(GameSubGroupActivity.this);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                ProgressHelper.dismissDialog();
            }

            @Override
            public void onSuccess(int statusCode, Object data) {
                UpdateGroupResponse response = (UpdateGroupResponse) data;
                if (response.error_code > 0) {
                    ToastUtil.showMessage(getApplicationContext(), "分组成功");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtil.showMessage(getApplicationContext(), response.error_descr);
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
                ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        groupLayout.handleSelectResult(requestCode, resultCode, data);
    }
}
