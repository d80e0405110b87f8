package com.solrenor.brother.ui.friends;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.db.RecommendDao;
import com.solrenor.brother.db.UserDao;
import com.solrenor.brother.match.FriendListResponse;
import com.solrenor.brother.model.Friend;
import com.solrenor.brother.request.GetFriendsRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.util2.PinyinUtil;
import com.solrenor.brother.util2.TaskRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The address book from the Me tab: entries for adding friends, the recommended friends (with the
 * count of new ones) and the friends without an account, then all friends by letter. Friends show
 * from the local store first and are replaced by the server's list.
 */
public class ContactGolfActivity extends BaseTitleActivity {

    private final ArrayList<Friend> friends = new ArrayList<>();
    private FriendListAdapter adapter;
    private TextView recommendLabel;
    private UserDao friendStore;

    @SuppressLint("InflateParams")
    @Override
    protected View createContentView() {
        setTitleText(R.string.func_me_contacts);
        friendStore = new UserDao(this);
        View view = getLayoutInflater().inflate(R.layout.contact_list_layout, null);
        ListView listView = (ListView) view.findViewById(R.id.contact_list_listview);
        addHeader(listView, R.drawable.sesson_item_reqfriend, getString(R.string.add_friend), AddFriendActivity.class, -1);
        recommendLabel = addHeader(listView, R.drawable.me_func_contact, getString(R.string.contact_list_head_recommend), FriendListActivity.class, 0);
        addHeader(listView, R.drawable.contacts_unreg_friend, getString(R.string.contact_list_head_unregist_frined), FriendListActivity.class, 4);
        adapter = new FriendListAdapter(this, friends);
        adapter.setOnFriendActionListener(new FriendListAdapter.OnFriendActionListener() {
            @Override
            public void onCheckClick(View v, int position, Friend friend) {
            }

            @Override
            public void onCoverClick(View v, int position, Friend friend) {
                onRowClick(v, position, friend);
            }

            @Override
            public void onRowClick(View v, int position, Friend friend) {
                Intent intent = new Intent(ContactGolfActivity.this, FriendDetailActivity.class);
                intent.putExtra("uid", friend.id);
                startActivity(intent);
            }
        });
        listView.setAdapter(adapter);
        return view;
    }

    /**
     * A FriendListActivity entry passes its list type; the recommended list also clears its new
     * count.
     */
    private TextView addHeader(ListView listView, int icon, String label, final Class<?> target, final int type) {
        View item = getLayoutInflater().inflate(R.layout.contact_list_header_item_layout, listView, false);
        ((ImageView) item.findViewById(R.id.contact_list_header_item_image)).setImageResource(icon);
        TextView name = (TextView) item.findViewById(R.id.contact_list_header_item_name);
        name.setText(label);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ContactGolfActivity.this, target);
                if (type >= 0) {
                    intent.putExtra("type", type);
                }
                if (type == 0) {
                    new RecommendDao(ContactGolfActivity.this).markRecommendsRead(0);
                }
                startActivity(intent);
            }
        });
        listView.addHeaderView(item);
        return name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TaskRunner.getInstance().execute(new TaskRunner.Job<Void, ArrayList<Friend>>() {
            @Override
            protected ArrayList<Friend> doInBackground(Void... params) {
                return friendStore.getFriends();
            }

            @Override
            protected void onPostExecute(ArrayList<Friend> result) {
                showFriends(result);
                syncFriends();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        TaskRunner.getInstance().execute(new TaskRunner.Job<Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                return new RecommendDao(ContactGolfActivity.this).countNewRecommends(0);
            }

            @Override
            protected void onPostExecute(Integer count) {
                String label = getString(R.string.contact_list_head_recommend);
                recommendLabel.setText(count > 0 ? label + "（" + count + "）" : label);
            }
        });
    }

    private void syncFriends() {
        apiClient.requestAsync(new GetFriendsRequest(), FriendListResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(int statusCode, Object data) {
                final FriendListResponse response = (FriendListResponse) data;
                if (response.error_code > 0 && response.vs != null) {
                    showFriends(response.vs);
                    TaskRunner.getInstance().submit(() -> {
                        for (Friend f : response.vs) {
                            f.updatetime = System.currentTimeMillis();
                            friendStore.saveUser(f);
                        }
                    });
                }
            }

            @Override
            public void onFailure(int statusCode, String responseText) {
            }
        });
    }

    /**
     * Friends without an account have their own entry above, so they are left out here.
     */
    private void showFriends(ArrayList<Friend> list) {
        friends.clear();
        for (Friend f : list) {
            if (f.type != Friend.TYPE_UNREGIST) {
                f.indexLetter = PinyinUtil.getIndexLetter(StringUtils.isEmpty(f.markname) ? f.nickname : f.markname);
                friends.add(f);
            }
        }
        Collections.sort(friends, new Comparator<Friend>() {
            @Override
            public int compare(Friend lhs, Friend rhs) {
                return lhs.indexLetter.compareTo(rhs.indexLetter);
            }
        });
        adapter.refreshSections();
        adapter.notifyDataSetChanged();
    }
}
