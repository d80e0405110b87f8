/*
 * Shows a list of teams and sends each tap to a place that depends on the "from" intent extra.
 * createContentView reads the extras, builds the list view and adapter, and installs the
 * item-click dispatch. onCreate then sets the title and starts the first load, either a paged
 * keyword search or a one-shot team list. The list views, adapter and network callbacks all share
 * teamList, so each refresh changes it in place and then notifies the adapter. onCreate uses from,
 * listView and teamList, which are assigned only in createContentView, so that method must have
 * run before the rest of onCreate executes.
 */
package com.solrenor.brother.ui.team;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.solrenor.brother.Analytics;
import com.solrenor.brother.R;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.ApiRequest;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.match.ChatInfoResponse;
import com.solrenor.brother.match.TeamListResponse;
import com.solrenor.brother.match.TeamResultResponse;
import com.solrenor.brother.model.KeyValue;
import com.solrenor.brother.model.TeamInfo;
import com.solrenor.brother.request.GetMyTeamListRequest;
import com.solrenor.brother.request.GetTeamListRequest;
import com.solrenor.brother.request.InvitationCardRequest;
import com.solrenor.brother.request.SearchTeamRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.ui.friends.SelectFriendListActivity;
import com.solrenor.brother.ui.session.ChatUtil;
import com.solrenor.brother.util2.TaskRunner;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.RefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 球队-球队列表Activity
 */
public class TeamListActivity extends BaseTitleActivity implements RefreshListView.LoadMoreListener {

    /**
     * Selects the title, the right button, the data source and the click behaviour; null or
     * unknown values fall through to the default team-list path with the team detail screen.
     */
    private String from;
    private String gameId;
    private String searchKey;

    /*
     * 分页参数
     */
    private int pageSize = 20;
    /**
     * One-based page of search results; onLoadMore raises it before each further request, so with
     * pageSize 20 the first load-more asks for idx 2, size 20.
     */
    private int pageIndex = 1;

    //ListView相关组件
    private RefreshListView listView;
    private TeamListAdapter adapter;
    /**
     * Shared by the adapter and every callback; it may arrive already filled through the "data"
     * extra, in which case the non-search path skips the initial load.
     */
    private List<TeamInfo> teamList;

    @Override
    protected void onRightButtonClick() {
        super.onRightButtonClick();
        Analytics.trackEvent(this, "我的_球队_搜索球队");
        startActivity(new Intent(this, SearchTeamActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // "selectTeam" gets the game-select title; every other mode gets the team title, which the
        // search modes overwrite a few lines below.
        setTitleText("selectTeam".equals(from) ? R.string.gameselectteam : R.string.team_text);

        if ("teamList".equals(from)) {
            setRightText("搜索球队");
            setRightVisible(true);
        } else {
            setRightVisible(false);
        }

        // Only the two search modes register for load-more, so paging through onLoadMore happens
        // only while searching.
        if ("searchTeam".equals(from) || "invateTeam".equals(from)) {
            setTitleText("查找结果");
            listView.setonLoadMoreListener(this);
            searchTeams(true);
        } else {
            // A list passed in through the "data" extra is shown as is; the server is asked only
            // when nothing was passed.
            if (teamList.size() == 0) {
                loadTeams();
            }
        }
    }

    /**
     * 加载球队列表
     */
    private void loadTeams() {
        // "selectTeam" asks for the user's own teams, parsed as TeamResultResponse; every other
        // mode asks for the list of the current uid, parsed as TeamListResponse.
        Class<?> resultClass;
        ApiRequest m;
        if ("selectTeam".equals(from)) {
            resultClass = TeamResultResponse.class;
            m = new GetMyTeamListRequest();
        } else {
            resultClass = TeamListResponse.class;
            GetTeamListRequest t = new GetTeamListRequest();
            t.userid = UserPrefs.getUid(getApplicationContext());
            m = t;
        }
        // The raw Class cast lets one call take either response type; onSuccess then tells them
        // apart with instanceof.
        apiClient.requestAsync(m, (Class) resultClass, new ApiCallback() {
            @Override
            public void onFailure(int statusCode, String msg) {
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
                ProgressHelper.showDialog(TeamListActivity.this);
            }

            @Override
            public void onSuccess(int statusCode, Object result) {
                // Both branches do the same thing: replace the list, show a "no team" footer when
                // it is empty and clear the footer otherwise. A null team_list leaves the current
                // rows untouched.
                if (result instanceof TeamResultResponse) {
                    TeamResultResponse s = (TeamResultResponse) result;
                    if (s.team_list != null) {
                        teamList.clear();
                        teamList.addAll(s.team_list);
                        if (teamList.size() <= 0) {
                            listView.showFooterMessage("您当前无球队");
                        } else {
                            listView.showFooterMessage("");
                        }
                        adapter.notifyDataSetChanged();
                    }
                } else if (result instanceof TeamListResponse) {
                    TeamListResponse s = (TeamListResponse) result;
                    if (s.team_list != null) {
                        teamList.clear();
                        teamList.addAll(s.team_list);
                        if (teamList.size() <= 0) {
                            listView.showFooterMessage("您当前无球队");
                        } else {
                            listView.showFooterMessage("");
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * showDialog is true for the first page from onCreate and false for load-more, so paging does
     * not pop the blocking progress dialog. onComplete still dismisses the dialog either way.
     */
    private void searchTeams(final boolean showDialog) {
        SearchTeamRequest m = new SearchTeamRequest();
        m.search = searchKey;
        m.idx = pageIndex;
        m.size = pageSize;
        apiClient.requestAsync(m, TeamResultResponse.class, new ApiCallback() {
            @Override
            public void onFailure(int statusCode, String msg) {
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
                if (showDialog) {
                    ProgressHelper.showDialog(TeamListActivity.this);
                }
            }

            @Override
            public void onSuccess(int statusCode, Object result) {
                TeamResultResponse re = (TeamResultResponse) result;
                // A positive error_code is the success signal here; anything else shows the
                // server's error_descr.
                if (re.error_code > 0) {
                    if (re.team_list != null && re.team_list.size() > 0) {
                        // Only page 1 replaces earlier rows; later pages append. For example,
                        // pages of 20 and 5 give 25 rows.
                        if (pageIndex == 1) {
                            teamList.clear();
                        }
                        teamList.addAll(re.team_list);
                        listView.resetFooter();
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty first page means there are no hits at all. An empty later page
                        // means the end was reached, so the footer is just cleared.
                        if (pageIndex == 1) {
                            listView.showFooterMessage("没有搜索结果");
                        } else {
                            listView.showFooterMessage("");
                        }
                    }
                } else {
                    ToastUtil.showMessage(getApplicationContext(), re.error_descr);
                }
            }
        });
    }

    /**
     * 发送约球邀请卡
     *
     * @param team 邀请球队
     */
    private void sendInvite(String team) {
        // The team id goes as a string together with the game id taken from the "gameid" extra.
        InvitationCardRequest m = new InvitationCardRequest();
        m.team = team;
        m.gameid = gameId;
        apiClient.requestAsync(m, ChatInfoResponse.class, new ApiCallback() {
            @Override
            public void onFailure(int statusCode, String msg) {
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
                ProgressHelper.showDialog(TeamListActivity.this);
            }

            @Override
            public void onSuccess(int statusCode, Object result) {
                ChatInfoResponse re = (ChatInfoResponse) result;
                if (re.error_code > 0) {
                    // The chat card is sent on a TaskRunner task, while this screen returns
                    // RESULT_OK with result=true and closes right away without waiting for that
                    // send.
                    TaskRunner.getInstance().submit(() -> sendChatInvite(re));
                    Intent data = new Intent();
                    data.putExtra("result", true);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                } else {
                    ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
                }
            }

            private void sendChatInvite(ChatInfoResponse re) {
                // Lowers the priority of whichever thread runs the task before the chat send.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                ChatUtil.sendInviteCard(getApplicationContext(), re.chat_info);
            }
        });
    }

    @Override
    public void onLoadMore() {
        // The index moves forward before the request, so the callback's pageIndex==1 checks see
        // the new page number.
        pageIndex++;
        searchTeams(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code used by the default click branch when it opens team detail, so
        // coming back with OK from there reloads the list.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            loadTeams();
        }
    }

    @Override
    public View createContentView() {
        View v = getLayoutInflater().inflate(R.layout.refresh_listview_layout, null);
        listView = v.findViewById(R.id.refresh_listview_layout);
        // The extras are read here rather than in onCreate because the click listener and the
        // adapter choice below depend on them.
        from = getIntent().getStringExtra("from");
        gameId = getIntent().getStringExtra("gameid");
        searchKey = getIntent().getStringExtra("searchKey");
        // The unchecked cast assumes the "data" extra, if present, is a List of TeamInfo.
        teamList = (List<TeamInfo>) getIntent().getSerializableExtra("data");
        if (teamList == null) {
            teamList = new ArrayList<>();
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the row id rather than position and accepts it only when it indexes
                // teamList; with 3 teams only 0 to 2 pass, so any other id is ignored.
                int n = (int) id;
                if (n >= 0 && n <= teamList.size() - 1) {
                    // "gameteam" passes the game, squad and excluded-user extras on to friend
                    // selection for the tapped team, then closes this screen.
                    if ("gameteam".equals(from)) {
                        Intent intent = new Intent(TeamListActivity.this, SelectFriendListActivity.class);
                        intent.putExtra("from", "helpfriendapply");
                        intent.putExtra("unableselected", getIntent().getSerializableExtra("unableselected"));
                        intent.putExtra("gameinfo", getIntent().getSerializableExtra("gameinfo"));
                        intent.putExtra("squad_info", getIntent().getSerializableExtra("squad_info"));
                        intent.putExtra("teamid", teamList.get(n).teamid);
                        startActivity(intent);
                        finish();
                    } else if ("selectTeam".equals(from)) {
                        Intent intent1 = new Intent();
                        KeyValue kv = new KeyValue();
                        kv.key = teamList.get(n).teamid + "";
                        kv.value = teamList.get(n).team_name;
                        kv.extra_intvalue = teamList.get(n).is_pay_jurisdiction;
                        intent1.putExtra("getselectitem", kv);
                        setResult(Activity.RESULT_OK, intent1);
                        finish();
                    } else if ("invateCard".equals(from)) {
                        sendInvite(teamList.get(n).teamid + "");
                    } else if ("searchTeam".equals(from)) {
                        // If the id conversion throws, teamid stays -1 and the "team does not
                        // exist" toast shows instead; ids of 0 or below are refused the same way.
                        int teamid = -1;
                        try {
                            teamid = Integer.valueOf(teamList.get(n).teamid);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (teamid > 0) {
                            Intent intent1 = new Intent(TeamListActivity.this, TeamDetailActivity.class);
                            intent1.putExtra("teamid", teamid);
                            startActivity(intent1);
                        } else {
                            ToastUtil.showMessage(getApplicationContext(), "该球队不存在!");
                        }
                    } else if ("invateTeam".equals(from)) {
                        Intent intent1 = new Intent();
                        intent1.putExtra("result", (Serializable) teamList.get(n));
                        setResult(Activity.RESULT_OK, intent1);
                        finish();
                    } else {
                        int teamid = -1;
                        try {
                            teamid = Integer.valueOf(teamList.get(n).teamid);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (teamid > 0) {
                            Intent intent1 = new Intent(TeamListActivity.this, TeamDetailActivity.class);
                            intent1.putExtra("teamid", teamid);
                            startActivityForResult(intent1, 100);
                        } else {
                            ToastUtil.showMessage(getApplicationContext(), "该球队不存在!");
                        }
                    }
                }
            }
        });
        // The search modes build the adapter with the extra int argument 1, and the other modes
        // use the two-argument constructor; the mode test matches the one in onCreate.
        if ("searchTeam".equals(from) || "invateTeam".equals(from)) {
            adapter = new TeamListAdapter(this, teamList, 1);
        } else {
            adapter = new TeamListAdapter(this, teamList);
        }
        listView.setAdapter(adapter);
        return v;
    }
}
