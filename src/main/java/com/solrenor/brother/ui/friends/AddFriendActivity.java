package com.solrenor.brother.ui.friends;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.solrenor.brother.R;
import com.solrenor.brother.permission.PermissionHelper;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.util2.ToastUtil;

/**
 * Ways to find a friend: search by nickname or mobile number (SearchUserResultActivity), scan a QR
 * code, or match the phone's contacts.
 */
public class AddFriendActivity extends BaseTitleActivity {

    private EditText searchEdit;

    @SuppressLint("InflateParams")
    @Override
    protected View createContentView() {
        setTitleText(R.string.add_friend);
        View view = getLayoutInflater().inflate(R.layout.add_friend_layout, null);
        searchEdit = (EditText) view.findViewById(R.id.add_friend_search_edit);
        view.findViewById(R.id.add_friend_search_btn).setOnClickListener(this);
        view.findViewById(R.id.add_friend_scan).setOnClickListener(this);
        view.findViewById(R.id.add_friend_contacts).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.add_friend_search_btn) {
            String key = searchEdit.getText().toString().trim();
            if (StringUtils.isEmpty(key)) {
                ToastUtil.showMessage(this, "请输入昵称或手机号");
                return;
            }
            Intent intent = new Intent(this, SearchUserResultActivity.class);
            intent.putExtra("key", key);
            startActivity(intent);
        } else if (v.getId() == R.id.add_friend_scan) {
            // As in the session menu: this tap only asks for the camera, the next one scans.
            PermissionHelper helper = new PermissionHelper();
            if (!helper.hasPermission(this, Manifest.permission.CAMERA)) {
                helper.requestPermission(this, Manifest.permission.CAMERA);
                return;
            }
            startActivity(new Intent(this, CaptureActivity.class));
        } else if (v.getId() == R.id.add_friend_contacts) {
            startActivity(new Intent(this, ContactListActivity.class));
        }
    }
}
