/*
 * Edits a list of player names as rows of text fields and returns them comma-joined. Names passed
 * in the "usernames" extra are split on commas into prefilled rows, and one blank row is always
 * added after them. Each row is added with a thin divider. The add button appends more rows, and a
 * row's delete button removes it unless it is the last one. Pressing the right title button
 * collects the non-empty fields. If there are any, it returns them as a comma-joined "usernames"
 * result with RESULT_OK. If not, it shows a toast and stays open.
 */
package com.solrenor.brother.ui.bookcourse;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util2.ToastUtil;

public class BrotherBookAddUserActivity extends BaseTitleActivity {

    /**
     * Children alternate row, divider, row, divider; removal and collection rely on this pairing.
     */
    LinearLayout contentLayout;
    TextView addButton;

    /**
     * Comma-separated names from the caller, possibly null or empty.
     */
    String usernames;

    /**
     * A null nickname gives an empty row. Each call adds exactly two children: the 50dp row, then
     * a 1dp divider.
     */
    private void addUserItem(String nickname) {
        View userItemView = getLayoutInflater().inflate(R.layout.brother_booking_fill_order_add_user_item_layout, null);
        final View divider = new View(this);
        divider.setBackgroundColor(getResources().getColor(R.color.color_dddcdc));
        EditText editText = (EditText) userItemView.findViewById(R.id.fill_order_add_user_item_edittext);
        ImageView delButton = (ImageView) userItemView.findViewById(R.id.fill_order_add_user_item_del_btn);

        editText.setText(nickname);

        delButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two children means a single row and its divider are left, so the last row is
                // kept.
                if (contentLayout.getChildCount() == 2) {
                    //第一个要保留
                    return;
                }
                // The row and its own divider are removed together, so the pairing holds.
                contentLayout.removeView(userItemView);
                contentLayout.removeView(divider);
            }
        });
        contentLayout.addView(userItemView, LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 50));
        contentLayout.addView(divider, LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 1));
        // Focus moves to the newest field, which is the blank trailing one after onCreate.
        editText.requestFocus();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.brother_booking_fill_order_add_user_btn) {
            addUserItem(null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("填写打球人");
        setLeftText("取消");
        setRightText("完成");

        // For example, "Ann,Bob" gives rows Ann and Bob, and then the blank row added below.
        usernames = getIntent().getStringExtra("usernames");
        if (!StringUtils.isEmpty(usernames)) {
            if (usernames.indexOf(",") != -1) {
                String[] list = usernames.split(",");
                for (int index = 0; index < list.length; index++) {
                    addUserItem(list[index]);
                }
            } else {
                addUserItem(usernames);
            }
        }
        // Runs even with no prefilled names, so there is always at least one row to type into.
        addUserItem(null);
    }

    @Override
    protected View createContentView() {

        View view = getLayoutInflater().inflate(R.layout.brother_booking_fill_order_add_user_layout, null);
        contentLayout = (LinearLayout) view.findViewById(R.id.brother_booking_fill_order_add_user_content);
        addButton = (TextView) view.findViewById(R.id.brother_booking_fill_order_add_user_btn);

        addButton.setOnClickListener(this);
        Drawable drawable = getResources().getDrawable(R.drawable.icon_add);
        // setCompoundDrawables uses the drawable's bounds, so they must be set first, here to 22dp
        // square.
        drawable.setBounds(new Rect(0, 0, DensityUtil.dip2px(this, 22), DensityUtil.dip2px(this, 22)));
        addButton.setCompoundDrawables(drawable, null, null, null);
        return view;
    }

    @Override
    protected void onRightButtonClick() {
        super.onRightButtonClick();

        Intent intent = new Intent();
        String temp = "";
        // Only RelativeLayout children are read, which skips the plain divider Views. Empty fields
        // are dropped.
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            View view = contentLayout.getChildAt(i);
            if (view instanceof RelativeLayout) {
                String value = ((EditText) view.findViewById(R.id.fill_order_add_user_item_edittext)).getText().toString();
                if (!StringUtils.isEmpty(value)) {
                    temp += value + ",";
                }
            }
        }

        // With no names the toast shows and the activity stays open with no result set.
        if (StringUtils.isEmpty(temp)) {
            ToastUtil.showMessage(this, "请填写球手姓名");
        } else {
            // The trailing comma is dropped. For example, fields "Ann", "" and "Bob" build
            // "Ann,Bob,", which is returned as "Ann,Bob".
            intent.putExtra("usernames", temp.substring(0, temp.length() - 1));
            setResult(RESULT_OK, intent);
            finish();
        }

    }
}
