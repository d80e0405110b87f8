/*
 * Lists the locally stored "groupchat" sessions. When opened with from=invateCard, tapping a
 * session sends an InvitationCardRequest for it and passes the returned chat_info to
 * ChatUtil.sendInviteCard. loadGroups fills the shared groups list from SessionDao, and the
 * adapter reads that list on every call. After a successful response the send runs as a TaskRunner
 * task, while the activity returns RESULT_OK with result=true and finishes.
 */
package com.solrenor.brother.ui.session;

import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.db.SessionDao;
import com.solrenor.brother.match.ChatInfoResponse;
import com.solrenor.brother.model.ChatSession;
import com.solrenor.brother.request.InvitationCardRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util2.TaskRunner;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.RefreshListView;

import java.util.ArrayList;

public class ChatGroupListActivity extends BaseTitleActivity implements AdapterView.OnItemClickListener {

    /**
     * loadGroups replaces this list rather than refilling it. The adapter always reads this field,
     * so it sees the new list after notifyDataSetChanged.
     */
    ArrayList<ChatSession> groups = new ArrayList<>();

    RefreshListView listView;

    GroupListAdapter groupAdapter;

    String from;

    String gameId;

    class GroupListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the index into groups, which onItemClick relies on.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GroupItemHolder holder = null;
            // Recycled rows keep their holder in the view tag, so findViewById runs only once for
            // each row view.
            if (convertView == null) {
                holder = new GroupItemHolder();
                convertView = getLayoutInflater().inflate(R.layout.friend_list_item, null);
                holder.nickname = convertView.findViewById(R.id.nickname);
                holder.cover = convertView.findViewById(R.id.cover);
                convertView.setTag(holder);
            } else {
                holder = (GroupItemHolder) convertView.getTag();
            }
            holder.nickname.setText(groups.get(position).title);
            ImageLoader.load(holder.cover, groups.get(position).cover, R.drawable.defteamlogo);
            return convertView;
        }

        class GroupItemHolder {
            ImageView cover;
            TextView nickname;
        }
    }

    /**
     * Uses groupAdapter, so it must run after createContentView has created it.
     */
    private void loadGroups() {
        SessionDao dao = new SessionDao(getApplicationContext());
        groups  = (ArrayList<ChatSession>) dao.getSessions("groupchat");
        groupAdapter.notifyDataSetChanged();
    }

    private void joinGroup(int gid) {
        InvitationCardRequest request = new InvitationCardRequest();
        // The group id is sent as a string, so 7 becomes "7".
        request.chatgroup = "" + gid;
        request.gameid = gameId;
        apiClient.requestAsync(request, ChatInfoResponse.class, new ApiCallback() {
            @Override
            public void onFailure(int statusCode, String error) {
                ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
            }

            @Override
            public void onStart() {
                super.onStart();
                ProgressHelper.showDialog(ChatGroupListActivity.this);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                ProgressHelper.dismissDialog();

            }

            @Override
            public void onSuccess(int statusCode, Object responseString) {
                ChatInfoResponse response = (ChatInfoResponse) responseString;
                // A positive error_code means success. The invite is sent on TaskRunner while the
                // activity finishes at once, without waiting for the send.
                if (response.error_code > 0) {
                    TaskRunner.getInstance().submit(()-> {
                        sendInvite(response);
                    });
                    Intent intent = new Intent();
                    intent.putExtra("result", true);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
                }
            }


        });
    }

    private void sendInvite(ChatInfoResponse chatInfoResponse){
        // Runs on the TaskRunner thread, which is lowered to background priority before the card
        // is sent.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        ChatUtil.sendInviteCard(getApplicationContext(), chatInfoResponse.chat_info);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadGroups();
    }

    @Override
    protected View createContentView() {
        setTitleText("讨论组");
        from = getIntent().getStringExtra("from");
        gameId = getIntent().getStringExtra("gameid");
        View view = getLayoutInflater().inflate(R.layout.refresh_listview_layout, null);
        listView = view.findViewById(R.id.refresh_listview_layout);
        listView.setOnItemClickListener(this);
        groupAdapter = new GroupListAdapter();
        listView.setAdapter(groupAdapter);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // l is the id from getItemId, which is the index into groups. Taps do nothing unless from
        // is "invateCard".
        ChatSession chatSession = groups.get((int) l);
        if ("invateCard".equals(from)) {
            joinGroup(chatSession.uid);
        }
    }
}
