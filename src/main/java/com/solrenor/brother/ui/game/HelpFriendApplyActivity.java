/*
 * Shows the users that a player has signed up for a game on their behalf, and lets them add new
 * sign-ups or withdraw existing ones. createContentView reads the game, squads, participating team
 * ids and current team from the launching intent. It then builds a pull-to-refresh list whose
 * header holds four entry buttons, and onResume or a pull reloads applyList from the server into
 * ApplyAdapter. The header buttons open team, friend, contact or manual-entry pickers. The contact
 * and manual paths continue through onActivityResult request codes 100, 101 and 102, ending in a
 * join request that may first need a diamond payment and a password.
 */
package com.solrenor.brother.ui.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.emoji.GameSync;
import com.solrenor.brother.model.GameInfo;
import com.solrenor.brother.model.GroupMember2;
import com.solrenor.brother.model.Squad;
import com.solrenor.brother.model.TeamInfo;
import com.solrenor.brother.match.ApplyListResponse;
import com.solrenor.brother.match.HelpApplyUser;
import com.solrenor.brother.pay.GolfBPayKeyboardAcitity;
import com.solrenor.brother.pay.PayDialogs;
import com.solrenor.brother.request.CancelApplyGameRequest;
import com.solrenor.brother.request.GetHelpUserApplyRequest;
import com.solrenor.brother.request.HelpApplyGameDetailRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.ui.friends.AddUnRegistFriendActivity;
import com.solrenor.brother.ui.friends.ContactListActivity;
import com.solrenor.brother.ui.friends.FriendDetailActivity;
import com.solrenor.brother.ui.friends.SelectFriendListActivity;
import com.solrenor.brother.ui.team.TeamListActivity;
import com.solrenor.brother.util2.AlertHelper;
import com.solrenor.brother.util2.Logger;
import com.solrenor.brother.util2.NumberParser;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.ConfirmDialog;
import com.solrenor.brother.widget.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class HelpFriendApplyActivity extends BaseTitleActivity implements RefreshListView.RefreshListener {
    LinearLayout headerLayout;
    RefreshListView listView;
    ApplyAdapter adapter;
    View teamButton;
    View friendButton;
    View phoneButton;
    View addButton;

    /**
     * Single data source for ApplyAdapter, also read by getUnableSelectedIds. loadApplyList
     * replaces it wholesale and cancelApply removes from it, each from a callback that then calls
     * notifyDataSetChanged.
     */
    private ArrayList<HelpApplyUser> applyList = new ArrayList<HelpApplyUser>();
    /**
     * Set from the "gameinfo" extra in createContentView and dereferenced without checks
     * everywhere else, so the launching intent must carry it.
     */
    private GameInfo gameInfo;

    private ArrayList<Squad> squadList; // 比赛的组队信息
    /**
     * Comes from the "inteams" extra as a comma-separated string such as "12,34", and is only
     * parsed into integers when the team button is clicked.
     */
    private String teamIds; // 参赛的球队序列号
    private TeamInfo teamInfo; // 所处于的球队信息

    /**
     * Renders each applicant with the shared friend_list_item layout, caching the looked-up child
     * views in a ViewHolder stored as the row's tag so recycled rows skip findViewById.
     */
    class ApplyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return applyList.size();
        }

        @Override
        public Object getItem(int position) {
            return applyList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            public ImageView coverImage;
            public TextView nicknameText;
            public TextView handicapText;
            public TextView cancelText;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.friend_list_item, null);
                holder = new ViewHolder();
                holder.coverImage = (ImageView) convertView.findViewById(R.id.cover);
                holder.nicknameText = (TextView) convertView.findViewById(R.id.nickname);
                holder.handicapText = (TextView) convertView.findViewById(R.id.chadian);
                holder.cancelText = (TextView) convertView.findViewById(R.id.right_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Falls back to the defuserlogo drawable for the avatar while loading or when the
            // applicant has no picture URL.
            ImageLoader.load(holder.coverImage, applyList.get(position).user_picurl, R.drawable.defuserlogo);
            String name = applyList.get(position).username;
            String chadian = applyList.get(position).handicap;
            holder.nicknameText.setText(name);
            // The handicap line is hidden when empty rather than left alone, so a recycled row
            // never keeps the previous applicant's value.
            if (!StringUtils.isEmpty(chadian)) {
                holder.handicapText.setVisibility(View.VISIBLE);
                holder.handicapText.setText("差点：" + chadian);
            } else {
                holder.handicapText.setVisibility(View.GONE);
            }
            // Listeners are set again on every bind because each one captures the current
            // position, and a recycled row may now show a different applicant. The avatar opens
            // that applicant's detail page keyed by the parsed user id.
            holder.coverImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(HelpFriendApplyActivity.this, FriendDetailActivity.class);
                    intent.putExtra("uid", NumberParser.parseInt(applyList.get(position).userid));
                    startActivity(intent);
                }
            });
            // Visibility, colour and text are forced on each bind because the item layout is
            // shared, and its right-hand text may be configured differently elsewhere.
            holder.cancelText.setVisibility(View.VISIBLE);
            holder.cancelText.setTextColor(getResources().getColor(R.color.text_color_red));
            holder.cancelText.setText("取消报名");
            holder.cancelText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    final ConfirmDialog dialog = new ConfirmDialog(HelpFriendApplyActivity.this);
                    dialog.setTitle("提示");
                    dialog.setMessage("您确定要取消报名吗？");
                    dialog.setPositiveButton("确定", new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            dialog.dismiss();
                            // The applicant is looked up by position when the confirm button is
                            // pressed, and the row only disappears once cancelApply gets a
                            // successful server reply.
                            cancelApply(NumberParser.parseInt(applyList.get(position).userid));
                        }
                    });
                    dialog.setNegativeButton("取消", new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
            return convertView;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Sends a CancelApplyGameRequest for this game and user id, keeping a progress dialog up from
     * onStart until onComplete.
     */
    private void cancelApply(int uid) {
        CancelApplyGameRequest cancelRequest = new CancelApplyGameRequest();
        cancelRequest.gameid = gameInfo.gameid;
        cancelRequest.userid = uid;
        apiClient.request(cancelRequest, new ApiCallback() {

            @Override
            public void onSuccess(int statusCode, Object returnObject) {
                BaseResponse response = (BaseResponse) returnObject;
                // A positive error_code is treated as success here, as in loadApplyList. Any other
                // value shows the server's error_descr in an alert and leaves the list unchanged.
                if (response.error_code > 0) {
                    // 删除该成员
                    for (int i = 0; i < applyList.size(); i++) {
                        HelpApplyUser baseInfo = applyList.get(i);
                        if (StringUtils.isEmpty(baseInfo.userid)) continue;
                        if (NumberParser.parseInt(baseInfo.userid) == uid) {
                            applyList.remove(i);
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // The refund notice appears only for pre-paid games (is_pre_payment == 1), and
                    // only when GameSync.isNotFriend returns true for the game's not_pay_users and
                    // this uid.
                    if (gameInfo != null && gameInfo.is_pre_payment == 1 && GameSync.isNotFriend(gameInfo.not_pay_users, uid)) {
                        AlertHelper.create(HelpFriendApplyActivity.this, "钻石已退还到支付账户的钱包。请查收！");
                    }
                } else {
                    AlertHelper.create(HelpFriendApplyActivity.this, response.error_descr);
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
                // On a network failure only a toast is shown. The row stays and no progress state
                // is left behind, since onComplete still dismisses the dialog.
                ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
            }

            @Override
            public void onStart() {
                super.onStart();
                ProgressHelper.showDialog(HelpFriendApplyActivity.this);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                ProgressHelper.dismissDialog();
            }
        });
    }

    /**
     * Builds the ids that pickers must not offer: every member of every squad plus every current
     * applicant. The HashSet drops duplicates, so the returned order is undefined. For example,
     * squads holding 3 and 5 with applicants 5 and 8 give three ids: 3, 5 and 8.
     */
    private ArrayList<Integer> getUnableSelectedIds() {
        Set<Integer> ids = new HashSet<Integer>();
        for (Squad sq : squadList) {
            ArrayList<GroupMember2> list = sq.squad_user_list;
            if (list != null && list.size() > 0) {
                for (GroupMember2 m : sq.squad_user_list) {
                    ids.add(m.getId());
                }
            }
        }
        for (HelpApplyUser h : applyList) {
            ids.add(NumberParser.parseInt(h.userid));
        }
        return new ArrayList<Integer>(ids);
    }

    @Override
    protected View createContentView() {
        // The extras are read before any view is built because gameInfo.gametype decides the team
        // button's visibility below, and the game id is needed by every request.
        gameInfo = (GameInfo) getIntent().getSerializableExtra("gameinfo");
        squadList = (ArrayList<Squad>) getIntent().getSerializableExtra("squad_info");
        teamIds = getIntent().getStringExtra("inteams");
        teamInfo = (TeamInfo) getIntent().getSerializableExtra("teaminfo");
        setTitle("帮好友报名");

        View layout = getLayoutInflater().inflate(R.layout.refresh_listview_layout, null);
        listView = (RefreshListView) layout.findViewById(R.id.refresh_listview_layout);
        headerLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.help_friend_apply_header_layout, null);
        teamButton = headerLayout.findViewById(R.id.help_friend_apply_from_team);
        friendButton = headerLayout.findViewById(R.id.help_friend_apply_from_friend);
        phoneButton = headerLayout.findViewById(R.id.help_friend_apply_from_phone);
        addButton = headerLayout.findViewById(R.id.help_friend_apply_from_add);
        teamButton.setOnClickListener(this);
        friendButton.setOnClickListener(this);
        phoneButton.setOnClickListener(this);
        addButton.setOnClickListener(this);

        // Only game types 1 and 4 get the team button. These are also the only types that route
        // the contact and add buttons through ApplyGameDialogActivity.
        if (1 == gameInfo.gametype || 4 == gameInfo.gametype) {
            teamButton.setVisibility(View.VISIBLE);
        }

        // The header is added as a non-selectable item, so it scrolls with the list but does not
        // react to item clicks.
        listView.addHeaderView(headerLayout, null, false);
        listView.setonRefreshListener(this);
        adapter = new ApplyAdapter();
        listView.setAdapter(adapter);
        return layout;
    }

    @Override
    public void onRefresh() {
        loadApplyList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadApplyList();
    }

    private void loadApplyList() {
        GetHelpUserApplyRequest listRequest = new GetHelpUserApplyRequest();
        listRequest.gameid = gameInfo.gameid;
        // On a positive error_code the list is cleared and then refilled, so a null or empty
        // server list leaves it empty. Other codes and failures keep the current rows. onComplete
        // always ends the pull-to-refresh indicator.
        apiClient.requestAsync(listRequest, ApplyListResponse.class, new ApiCallback() {

            @Override
            public void onSuccess(int statusCode, Object returnObject) {
                ApplyListResponse res = (ApplyListResponse) returnObject;
                if (res.error_code > 0) {
                    applyList.clear();
                    if (res.user_help_apply_list != null && res.user_help_apply_list.size() > 0) {
                        applyList.addAll(res.user_help_apply_list);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {

            }

            @Override
            public void onComplete() {
                super.onComplete();
                listView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Leaving by the back key always reports RESULT_OK, the same as the title's left button in
        // onClick.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        // The left title button is handled first and returns without reaching super.onClick or the
        // header switch.
        if (v.getId() == R.id.leftbutton) {
            setResult(RESULT_OK);
            finish();
            return;
        }

        super.onClick(v);
        switch (v.getId()) {
        case R.id.help_friend_apply_from_team: {
            // Parses teamIds into integers. For example, "12,34" gives [12, 34] and "12" gives
            // [12]. An empty string leaves the list empty, which then yields no candidate teams.
            ArrayList<Integer> teamids = new ArrayList<Integer>(); // 此次参赛球队的Id
            if (!StringUtils.isEmpty(teamIds)) {
                if (teamIds.indexOf(",") != -1) {
                    String[] result = teamIds.split(",");
                    for (String s : result) {
                        teamids.add(NumberParser.parseInt(s));
                    }
                } else {
                    teamids.add(NumberParser.parseInt(teamIds));
                }

            }
            ArrayList<TeamInfo> data = new ArrayList<TeamInfo>(); // 可供选择的参赛球队信息
            Logger.info("inteams = " + teamIds + " mTeamBean = " + teamInfo + " teamids.size = " + teamids.size());
            // For game type 1, at most one team is offered: the current teamInfo. It is included
            // if the user is an admin, or if its id equals the first parsed team id.
            if (teamids.size() > 0 && gameInfo.gametype == 1) {
                if (gameInfo.isadmin == 1 && teamInfo != null) {
                    data.add(teamInfo);
                } else if (teamInfo != null && teamInfo.teamid == teamids.get(0)) {
                    data.add(teamInfo);
                }
            } else if (teamids.size() > 0 && gameInfo.gametype == 4) {
                if (gameInfo.isadmin == 1) {
                    for (int i = 0; i < squadList.size(); i++) {
                        if (squadList.get(i).team_info != null) {
                            data.add(squadList.get(i).team_info);
                        }
                    }
                } else if (teamids.size() == 1) {
                    for (int i = 0; i < squadList.size(); i++) {
                        if (squadList.get(i).team_info != null && squadList.get(i).team_info.teamid == teamids.get(0)) {
                            if (squadList.get(i).team_info != null) {
                                data.add(squadList.get(i).team_info);
                            }
                            break;
                        }
                    }
                } else {
                    for (int i = 0; i < squadList.size(); i++) {
                        for (int j = 0; j < teamids.size(); j++) {
                            if (squadList.get(i).team_info != null && squadList.get(i).team_info.teamid == teamids.get(j)) {
                                if (squadList.get(i).team_info != null) {
                                    data.add(squadList.get(i).team_info);
                                }
                                break;
                            }
                        }
                    }
                }
            }

            // With no candidate team the user is told they are not in a participating team. With
            // exactly one, the friend picker opens scoped to that team. With more,
            // TeamListActivity opens first so the user can choose a team.
            if (data.size() == 0) {
                ToastUtil.showMessage(this, "您不是比赛中的球队成员！");
                return;
            } else if (data.size() == 1) {
                Intent intent = new Intent(this, SelectFriendListActivity.class);
                intent.putExtra("from", "helpfriendapply");
                intent.putExtra("teamid", data.get(0).teamid);
                intent.putExtra("unableselected", getUnableSelectedIds());
                intent.putExtra("gameinfo", gameInfo);
                intent.putExtra("squad_info", squadList);
                startActivity(intent);
                return;
            }
            Intent intent = new Intent(HelpFriendApplyActivity.this, TeamListActivity.class);
            intent.putExtra("from", "gameteam");
            intent.putExtra("data", data);
            intent.putExtra("unableselected", getUnableSelectedIds());
            intent.putExtra("gameinfo", gameInfo);
            intent.putExtra("squad_info", squadList);
            startActivity(intent);
            break;
        }

        case R.id.help_friend_apply_from_friend: {
            // The friend picker is not limited to a team, but it still excludes everyone already
            // in a squad or already applied.
            Intent intent = new Intent(this, SelectFriendListActivity.class);
            intent.putExtra("from", "helpfriendapply");
            intent.putExtra("gameinfo", gameInfo);
            intent.putExtra("squad_info", squadList);
            intent.putExtra("unableselected", getUnableSelectedIds());
            startActivity(intent);
            break;
        }
        case R.id.help_friend_apply_from_phone: {
            Intent intent = new Intent(HelpFriendApplyActivity.this, ContactListActivity.class);
            intent.putExtra("from", "selectContact");
            // Request 100 returns a map with realname and phone, which onActivityResult uses to
            // prefill the next step.
            startActivityForResult(intent, 100);
            break;
        }
        case R.id.help_friend_apply_from_add: {
            // For game types 1 and 4, ApplyGameDialogActivity opens with an empty info map for
            // manual entry, one player, a required phone and the game's payment settings, and
            // replies on request 101. Other types add an unregistered friend directly by game id.
            if (1 == gameInfo.gametype || 4 == gameInfo.gametype) {
                Intent intent = new Intent(HelpFriendApplyActivity.this, ApplyGameDialogActivity.class);
                intent.putExtra("squadinfo", squadList);
                HashMap<String, String> info = new HashMap<String, String>();
                intent.putExtra("info", info);
                intent.putExtra("needphone", true);
                intent.putExtra("playernum", 1);
                intent.putExtra("is_pre_payment", gameInfo.is_pre_payment);
                intent.putExtra("payinfo", gameInfo.pay_info);
                intent.putExtra("refund_end_time", gameInfo.refund_end_time);
                startActivityForResult(intent, 101);
            } else {
                Intent intent = new Intent(HelpFriendApplyActivity.this, AddUnRegistFriendActivity.class);
                intent.putExtra("gameid", gameInfo.gameid);
                startActivity(intent);
            }
            break;
        }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A picked contact follows the same split as the add button: game types 1 and 4 open the
        // apply dialog prefilled with the contact map, and other types pass realname and phone to
        // AddUnRegistFriendActivity.
        if (resultCode == RESULT_OK && requestCode == 100) {
            @SuppressWarnings("unchecked")
            final HashMap<String, String> mapresult = (HashMap<String, String>) data.getSerializableExtra("result");
            if (1 == gameInfo.gametype || 4 == gameInfo.gametype) {
                Intent intent = new Intent(HelpFriendApplyActivity.this, ApplyGameDialogActivity.class);
                intent.putExtra("squadinfo", squadList);
                intent.putExtra("info", mapresult);
                intent.putExtra("needphone", true);
                intent.putExtra("is_pre_payment", gameInfo.is_pre_payment);
                intent.putExtra("payinfo", gameInfo.pay_info);
                intent.putExtra("refund_end_time", gameInfo.refund_end_time);
                intent.putExtra("playernum", 1);
                startActivityForResult(intent, 101);
            } else {
                Intent intent = new Intent(HelpFriendApplyActivity.this, AddUnRegistFriendActivity.class);
                intent.putExtra("nickname", mapresult.get("realname"));
                intent.putExtra("phone", mapresult.get("phone"));
                intent.putExtra("gameid", gameInfo.gameid);
                startActivity(intent);
            }

        } else if (RESULT_OK == resultCode && 101 == requestCode) {
            @SuppressWarnings("unchecked")
            HashMap<String, String> result = (HashMap<String, String>) data.getSerializableExtra("result");
            // Without a result map there is nothing to submit, so no request is built.
            if (result == null) return;
            // 调用报名接口
            int money = NumberParser.parseInt(result.get("money"));
            final HelpApplyGameDetailRequest request = new HelpApplyGameDetailRequest();
            request.gameid = gameInfo.gameid;
            request.nickname = result.get("realname");
            request.phone = result.get("phone");
            request.gender = result.get("gender");
            request.squadid = result.get("squadid");
            request.pay_info_id = result.get("payid");
            if (money > 0) {
                final ConfirmDialog dialog = new ConfirmDialog(this);
                dialog.setMessage("报名需要支付 " + money + " 钻石");
                dialog.setPositiveButton("支付", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent intent = new Intent(HelpFriendApplyActivity.this, GolfBPayKeyboardAcitity.class);
                        intent.putExtra("request", request);
                        startActivityForResult(intent, 102);
                        overridePendingTransition(R.anim.activity_bottomup_in_anim, 0);
                    }
                });
                dialog.setNegativeButton("取消", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else {
                GameSync.sendJoinRequest(this, request, new GameSync.ResultCallback() {

                    @Override
                    public void onResult(boolean success) {
                        loadApplyList();
                    }
                });
            }

        } else if (RESULT_OK == resultCode && 102 == requestCode) {
            // The keyboard returns the password together with the same request object. An empty
            // password aborts with a toast. Otherwise the password is attached and the join is
            // sent: success toasts and reloads the list, while failure shows
            // PayDialogs.diamondShortageDialog.
            String password = data.getStringExtra("password");
            HelpApplyGameDetailRequest request = (HelpApplyGameDetailRequest) data.getSerializableExtra("request");
            if (StringUtils.isEmpty(password)) {
                ToastUtil.showMessage(this, "支付密码不能为空");
                return;
            }
            request.password = password;
            GameSync.sendJoinRequest(this, request, new GameSync.ResultCallback() {

                @Override
                public void onResult(boolean success) {
                    if (success) {
                        ToastUtil.showMessage(HelpFriendApplyActivity.this, "报名成功");
                        loadApplyList();
                    } else {
                        PayDialogs.diamondShortageDialog(HelpFriendApplyActivity.this);
                    }
                }
            });

        }
    }
}
