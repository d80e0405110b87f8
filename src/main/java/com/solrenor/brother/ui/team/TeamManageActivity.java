/*
 * Shows a team's administrators and lets a manager make one the leader or remove one from the
 * admin role. On every resume it fetches the member lists by the "teamid" extra, and on success it
 * stores the response in teamDetail and rebuilds the admin rows from it. Each successful leader or
 * remove action fetches again, so the rows always redraw from fresh server data. The bottom button
 * passes the full member list on to friend selection for adding admins; the return from that
 * screen triggers onResume, which reloads.
 */
package com.solrenor.brother.ui.team;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.match.TeamMembersResponse;
import com.solrenor.brother.request.SetTeamAdminRequest;
import com.solrenor.brother.request.SetTeamLeaderRequest;
import com.solrenor.brother.request.TeamUserListRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.ui.friends.FriendDetailActivity;
import com.solrenor.brother.ui.friends.SelectFriendListActivity;
import com.solrenor.brother.util2.ToastUtil;

/**
 * 球队管理页面
 */
public class TeamManageActivity extends BaseTitleActivity {

    /**
     * From the "teamid" extra, with 0 when it is absent; it is sent with every request here.
     */
    private int teamId;

    /**
     * The admin whose id equals this value gets no remove button.
     */
    private int creatorId;

    LinearLayout memberLayout;
    TextView bottomButton;

    /**
     * Null until the first successful load; it is replaced on each successful reload, and the
     * click handlers read it when they fire.
     */
    private TeamMembersResponse teamDetail;

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here also refreshes the list after returning from the add-admin or friend
        // detail screens.
        loadTeamDetail();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.team_manage_bottom_btn) {
            Intent it = new Intent(TeamManageActivity.this, SelectFriendListActivity.class);
            it.putExtra("from", "addteamadmin");
            // Passes team_user_list as it stands in the last loaded response, so teamDetail must
            // already be set when the button is tapped.
            it.putExtra("data", teamDetail.team_user_list);
            it.putExtra("teamid", teamId);
            startActivity(it);
        }
    }

    @Override
    @SuppressLint("InflateParams")
    protected View createContentView() {
        setTitleText("设置管理员和队长");
        teamId = getIntent().getIntExtra("teamid", 0);
        creatorId = getIntent().getIntExtra("teamcreatorid", 0);
        View view = getLayoutInflater().inflate(R.layout.team_manage_layout, null);
        memberLayout = view.findViewById(R.id.team_manage_admin_layout);
        bottomButton = view.findViewById(R.id.team_manage_bottom_btn);
        bottomButton.setOnClickListener(this);

        return view;
    }

    /**
     * 获取球队详情
     */
    private void loadTeamDetail() {
        TeamUserListRequest m = new TeamUserListRequest();
        m.teamid = teamId;
        apiClient.requestAsync(m, TeamMembersResponse.class, new ApiCallback() {

            @Override
            public void onSuccess(int statusCode, Object result) {
                TeamMembersResponse re = (TeamMembersResponse) result;
                if (re.error_code > 0) {
                    teamDetail = re;
                    renderAdminList();
                }
            }

            @Override
            public void onFailure(int statusCode, String msg) {
            }
        });
    }

    /**
     * 管理员列表展示
     */
    @SuppressLint("InflateParams")
    private void renderAdminList() {
        // Clears the old rows first so that each reload redraws the list instead of appending to
        // it.
        memberLayout.removeAllViews();
        TextView tv = new TextView(this);
        int padding = DensityUtil.dip2px(getApplicationContext(), 5.0F);
        tv.setPadding(DensityUtil.dip2px(getApplicationContext(), 15.0F), padding, padding, padding);
        tv.setText("管理员");
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
        tv.setTextColor(getResources().getColor(R.color.color_666666));
        memberLayout.addView(tv);

        // The bottom button is made visible only here, that is, after a successful load.
        bottomButton.setVisibility(View.VISIBLE);

        for (int i = 0; i < teamDetail.team_admin_list.size(); i++) {
            final int index = i;
            final View adminView = getLayoutInflater().inflate(R.layout.team_manage_admin_item_layout, null);
            TextView title = adminView.findViewById(R.id.nickname);
            ImageView userPhoto = adminView.findViewById(R.id.cover);
            TextView setLeader = adminView.findViewById(R.id.set_leader);
            TextView setAdmin = adminView.findViewById(R.id.del_admin);

            // The display name falls back from team_user_nickname to markname to nickname, and to
            // an empty string if all of them are empty.
            String nickName = teamDetail.team_admin_list.get(i).team_user_nickname;
            if (StringUtils.isEmpty(nickName)) {
                nickName = teamDetail.team_admin_list.get(i).markname;
            }
            if (StringUtils.isEmpty(nickName)) {
                nickName = teamDetail.team_admin_list.get(i).nickname;
            }
            title.setText(!StringUtils.isEmpty(nickName) ? nickName : "");
            ImageLoader.load(userPhoto, teamDetail.team_admin_list.get(i).cover, R.drawable.defuserlogo);

            // INVISIBLE rather than GONE hides the creator's remove button but keeps its space, so
            // the rows stay aligned.
            setAdmin.setVisibility(creatorId == teamDetail.team_admin_list.get(i).id ? View.INVISIBLE : View.VISIBLE);
            setLeader.setVisibility(View.VISIBLE);
            // An admin with isSkipper equal to 1 is labeled as the leader; the others show the
            // set-leader action. The button is clickable in both cases.
            setLeader.setText(teamDetail.team_admin_list.get(i).isSkipper == 1 ? "队长" : "设为队长");
            memberLayout.addView(adminView);

            /**
             * 设置为队长
             */
            setLeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SetTeamLeaderRequest m = new SetTeamLeaderRequest();
                    m.teamid = teamId;
                    // index is captured per row, but the admin is looked up in teamDetail when the
                    // click fires, so it refers to the list from the latest load.
                    m.skipper = teamDetail.team_admin_list.get(index).id;
                    apiClient.requestAsync(m, BaseResponse.class, new ApiCallback() {
                        @Override
                        public void onFailure(int statusCode, String msg) {
                            ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
                        }

                        @Override
                        public void onSuccess(int statusCode, Object result) {
                            BaseResponse re = (BaseResponse) result;
                            if (re.error_code > 0) {
                                // On success the team is reloaded, which rebuilds every row,
                                // leader labels included; a non-positive error_code shows the
                                // server's message instead.
                                loadTeamDetail();
                            } else {
                                ToastUtil.showMessage(getApplicationContext(), re.error_descr);
                            }
                        }
                    });
                }
            });
            /**
             * 删除管理员
             */
            setAdmin.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SetTeamAdminRequest m = new SetTeamAdminRequest();
                    // The id is sent as a string in the admins field, and the server response
                    // decides whether that admin is removed.
                    m.admins = teamDetail.team_admin_list.get(index).id + "";
                    m.teamid = teamId;
                    apiClient.requestAsync(m, BaseResponse.class, new ApiCallback() {
                        @Override
                        public void onFailure(int statusCode, String msg) {
                            ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
                        }

                        @Override
                        public void onSuccess(int statusCode, Object result) {
                            BaseResponse re = (BaseResponse) result;
                            if (re.error_code > 0) {
                                loadTeamDetail();
                            } else {
                                ToastUtil.showMessage(getApplicationContext(), re.error_descr);
                            }
                        }
                    });
                }
            });

            userPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TeamManageActivity.this, FriendDetailActivity.class);
                    // Opens the tapped admin's profile by user id.
                    intent.putExtra("uid", teamDetail.team_admin_list.get(index).id);
                    startActivity(intent);
                }
            });
        }
    }
}
