package com.solrenor.brother.ui.friends;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.solrenor.brother.R;
import com.solrenor.brother.emoji.FriendService;
import com.solrenor.brother.model.Invitee;
import com.solrenor.brother.permission.PermissionHelper;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util2.KeyboardUtil;
import com.solrenor.brother.util2.TaskRunner;
import com.solrenor.brother.util2.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The phone's contacts. With "from" = "selectContact" a tap hands the contact back as a map with
 * "realname" and "phone". Otherwise the numbers are matched on the server (FriendService
 * .syncContacts): status 1 is a user to follow, 0 someone to invite by SMS, 2 a user already
 * followed.
 */
public class ContactListActivity extends BaseTitleActivity implements PermissionHelper.PermissionCallback {

    private final ArrayList<Invitee> contacts = new ArrayList<>();
    private ContactAdapter adapter;
    private TextView emptyText;
    private boolean selectMode;
    private final PermissionHelper permissionHelper = new PermissionHelper();

    @SuppressLint("InflateParams")
    @Override
    protected View createContentView() {
        selectMode = "selectContact".equals(getIntent().getStringExtra("from"));
        setTitleText(R.string.help_friend_apply_from_phone_text);
        View view = getLayoutInflater().inflate(R.layout.contact_list_layout, null);
        ListView listView = (ListView) view.findViewById(R.id.contact_list_listview);
        emptyText = (TextView) view.findViewById(R.id.contact_list_empty_text);
        adapter = new ContactAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                onContactClick(contacts.get(position));
            }
        });
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionHelper.setCallback(this);
        if (permissionHelper.hasPermission(this, Manifest.permission.READ_CONTACTS)) {
            loadContacts();
        } else {
            permissionHelper.requestPermission(this, Manifest.permission.READ_CONTACTS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionResult(boolean granted, String permission) {
        if (granted) {
            loadContacts();
        } else {
            emptyText.setText("没有读取通讯录的权限");
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    private void loadContacts() {
        TaskRunner.getInstance().execute(new TaskRunner.Job<Void, List<Invitee>>() {
            @Override
            protected void onPreExecute() {
                ProgressHelper.showDialog(ContactListActivity.this);
            }

            @Override
            protected List<Invitee> doInBackground(Void... params) {
                return selectMode ? KeyboardUtil.getContacts(ContactListActivity.this)
                        : FriendService.syncContacts(ContactListActivity.this, false);
            }

            @Override
            protected void onPostExecute(List<Invitee> result) {
                ProgressHelper.dismissDialog();
                contacts.clear();
                if (result != null) {
                    contacts.addAll(result);
                }
                adapter.notifyDataSetChanged();
                emptyText.setText("通讯录中没有联系人");
                emptyText.setVisibility(contacts.size() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void onContactClick(Invitee contact) {
        if (selectMode) {
            HashMap<String, String> result = new HashMap<>();
            result.put("realname", contact.name);
            result.put("phone", contact.mobile == null ? null : contact.mobile.replace(" ", ""));
            Intent intent = new Intent();
            intent.putExtra("result", result);
            setResult(RESULT_OK, intent);
            finish();
        } else if (contact.id > 0) {
            Intent intent = new Intent(this, FriendDetailActivity.class);
            intent.putExtra("uid", contact.id);
            startActivity(intent);
        }
    }

    private void follow(final Invitee contact) {
        TaskRunner.getInstance().execute(new TaskRunner.Job<Integer, Integer>() {
            @Override
            protected void onPreExecute() {
                ProgressHelper.showDialog(ContactListActivity.this);
            }

            @Override
            protected Integer doInBackground(Integer... ids) {
                // The user must be in the local store before its follow status can be set.
                FriendService.fetchUserInfo(ContactListActivity.this, ids[0]);
                return FriendService.setFriendBlocked(ContactListActivity.this, ids[0]);
            }

            @Override
            protected void onPostExecute(Integer status) {
                ProgressHelper.dismissDialog();
                if (status == -1) {
                    ToastUtil.showMessage(ContactListActivity.this, "加关注失败");
                } else {
                    contact.status = 2;
                    adapter.notifyDataSetChanged();
                }
            }
        }, contact.id);
    }

    private void invite(Invitee contact) {
        Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + contact.mobile));
        sms.putExtra("sms_body", "我在用" + getString(R.string.app_name) + "记录打球成绩，一起来玩吧！");
        try {
            startActivity(sms);
        } catch (Exception e) {
            ToastUtil.showMessage(this, "没有找到短信应用");
        }
    }

    class ContactAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Object getItem(int position) {
            return contacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.friend_list_item, parent, false);
            final Invitee contact = contacts.get(position);
            view.findViewById(R.id.friend_list_item_left_layout).setVisibility(View.GONE);
            view.findViewById(R.id.cover).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.nickname)).setText(contact.name);
            ((TextView) view.findViewById(R.id.sign)).setText(contact.mobile);
            TextView rightText = (TextView) view.findViewById(R.id.right_text);
            Button rightButton = (Button) view.findViewById(R.id.right_btn);
            rightText.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
            if (!selectMode && contact.status == 1) {
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setText("关注");
                rightButton.setOnClickListener(v -> follow(contact));
            } else if (!selectMode && contact.status == 0) {
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setText("邀请");
                rightButton.setOnClickListener(v -> invite(contact));
            } else if (!selectMode && contact.status == 2) {
                rightText.setVisibility(View.VISIBLE);
                rightText.setText("已关注");
            }
            return view;
        }
    }
}
