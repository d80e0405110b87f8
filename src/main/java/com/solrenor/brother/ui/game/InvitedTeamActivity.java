/*
 * Lets the user edit a list of invited teams: the list arrives in the intent's teamlist extra, a
 * search opens TeamListActivity, and a team picked there is put at the top of the list. Each row
 * has a red delete action that removes it. Leaving by back or by the left title button returns the
 * current list as teamlist with RESULT_OK, so the caller receives the edited list either way.
 */
package com.solrenor.brother.ui.game;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.model.TeamInfo;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.ui.team.TeamListActivity;
import com.solrenor.brother.util2.KeyboardUtil;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.RefreshListView;

import java.util.ArrayList;

public class InvitedTeamActivity extends BaseTitleActivity {
    private EditText keywordEdit;
    private TextView searchButton;
    private RefreshListView listView;
    private TeamAdapter teamAdapter;
    /**
     * Replaced in createContentView by the list from the intent, so this empty list is only a
     * starting value.
     */
    private ArrayList<TeamInfo> teams = new ArrayList<TeamInfo>();

    /**
     * The key is trimmed, so a keyword of only spaces is rejected with a toast even though the
     * search button is showing. Request code 1 ties the picked team to onActivityResult.
     */
    private void searchTeam() {
        String key = keywordEdit.getText().toString().trim();
        if (key.length() <= 0) {
            ToastUtil.showMessage(getApplicationContext(), "请输入搜索的关键字");
            return;
        }
        KeyboardUtil.hideKeyboard(InvitedTeamActivity.this, keywordEdit);
        Intent intent = new Intent(InvitedTeamActivity.this, TeamListActivity.class);
        intent.putExtra("from", "invateTeam");
        intent.putExtra("searchKey", key);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                if (data != null) {
                    TeamInfo item = (TeamInfo) data.getSerializableExtra("result");
                    teams.add(0, item);
                    teamAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("teamlist", teams);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.leftbutton) {
            Intent intent = new Intent();
            intent.putExtra("teamlist", teams);
            setResult(RESULT_OK, intent);
            finish();
            return;
        } else {
            super.onClick(v);
            if (v.getId() == R.id.search) {
                this.searchTeam();
            }
        }
    }

    @Override
    protected View createContentView() {
        setTitleText("选择受邀方");
        //选定的球队列表
        teams = (ArrayList<TeamInfo>) getIntent().getSerializableExtra("teamlist");
        View headerView = getLayoutInflater().inflate(R.layout.invited_team_list_layout, null);
        View contentView = getLayoutInflater().inflate(R.layout.refresh_listview_layout, null);
        listView = (RefreshListView) contentView.findViewById(R.id.refresh_listview_layout);
        // The header carries no data (null) and is not selectable (false).
        listView.addHeaderView(headerView, null, false);
        teamAdapter = new TeamAdapter();
        listView.setAdapter(teamAdapter);

        keywordEdit = (EditText) contentView.findViewById(R.id.kw);
        // Shows the search button only while the field has text; spaces count here although
        // searchTeam trims them.
        keywordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                if (keywordEdit.getText().toString().length() > 0) {
                    searchButton.setVisibility(View.VISIBLE);
                } else {
                    searchButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        // Found after the watcher is added, but the watcher only runs on later text changes, by
        // which time this field is set.
        searchButton = (TextView) contentView.findViewById(R.id.search);
        searchButton.setOnClickListener(this);

        return contentView;
    }

    class TeamAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return teams.size();
        }

        @Override
        public Object getItem(int arg0) {
            return teams.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        /**
         * Reuses the holder stored as the row's tag when a recycled view is passed in, otherwise
         * inflates friend_list_item and caches its views. Creator and info lines are hidden when
         * empty and shown otherwise, so recycled rows are reset.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View rv = convertView;
            TeamViewHolder holder = null;
            if (rv == null) {
                rv = getLayoutInflater().inflate(R.layout.friend_list_item, null);
                holder = new TeamViewHolder();
                holder.coverView = (ImageView) rv.findViewById(R.id.cover);
                holder.nameView = (TextView) rv.findViewById(R.id.nickname);
                holder.creatorView = (TextView) rv.findViewById(R.id.chadian);
                holder.infoView = (TextView) rv.findViewById(R.id.sign);
                holder.actionView = (TextView) rv.findViewById(R.id.right_text);
                rv.setTag(holder);
            } else {
                holder = (TeamViewHolder) rv.getTag();
            }
            ImageLoader.load(holder.coverView,
                    teams.get(position).team_picurl, R.drawable.defteamlogo);
            String team_name = teams.get(position).team_name;
            String creatorName = teams.get(position).creater_name;
            String team_info = teams.get(position).team_info;

            holder.nameView.setText(team_name);

            if (!StringUtils.isEmpty(creatorName)) {
                holder.creatorView.setVisibility(View.VISIBLE);
                holder.creatorView.setText("创建者：" + creatorName);
            } else {
                holder.creatorView.setVisibility(View.GONE);
            }
            if (!StringUtils.isEmpty(team_info)) {
                holder.infoView.setVisibility(View.VISIBLE);
                holder.infoView.setText(team_info);
            } else {
                holder.infoView.setVisibility(View.GONE);
            }
            holder.actionView.setVisibility(View.VISIBLE);
            holder.actionView.setTextColor(getResources().getColor(R.color.text_color_red));
            holder.actionView.setText("删除");
            // Removes the position captured when this row was bound; notifyDataSetChanged then
            // rebinds every row, so each delete action gets its new position.
            holder.actionView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    teams.remove(position);
                    teamAdapter.notifyDataSetChanged();

                }
            });

            return rv;
        }

        class TeamViewHolder {
            public ImageView coverView;
            public TextView nameView;
            public TextView creatorView;
            public TextView infoView;
            public TextView actionView;
        }
    }
}
