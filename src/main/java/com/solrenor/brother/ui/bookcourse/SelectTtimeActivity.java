package com.solrenor.brother.ui.bookcourse;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.match.CourseTimeListResponse;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util.DensityUtil;

import java.util.ArrayList;

/**
 * Tee-time picker. It lists the times passed in "times_data" (plain times) or "times_price_data"
 * (times with their price) and returns the tapped one as "select_time".
 */
public class SelectTtimeActivity extends BaseTitleActivity {

    private LinearLayout timeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择时间");
        setLeftText("取消");
        String selectedTime = getIntent().getStringExtra("select_time");

        ArrayList<String> times = getIntent().getStringArrayListExtra("times_data");
        ArrayList<CourseTimeListResponse.TeeTime> prices =
                (ArrayList<CourseTimeListResponse.TeeTime>) getIntent().getSerializableExtra("times_price_data");
        if (prices != null) {
            for (CourseTimeListResponse.TeeTime item : prices) {
                addTimeRow(item.ttime, item.price > 0 ? "¥" + item.price : "", item.ttime.equals(selectedTime));
            }
        } else if (times != null) {
            for (String time : times) {
                addTimeRow(time, "", time.equals(selectedTime));
            }
        }
    }

    private void addTimeRow(final String time, String price, boolean selected) {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int padding = DensityUtil.dip2px(this, 15);
        row.setPadding(padding, 0, padding, 0);
        row.setBackgroundColor(getResources().getColor(selected ? R.color.color_0099ff : R.color.white));

        TextView timeView = new TextView(this);
        timeView.setText(time);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        timeView.setTextColor(getResources().getColor(selected ? R.color.white : R.color.color_333333));
        row.addView(timeView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        TextView priceView = new TextView(this);
        priceView.setText(price);
        priceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        priceView.setTextColor(getResources().getColor(selected ? R.color.white : R.color.color_999999));
        row.addView(priceView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("select_time", time);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(this, 50));
        lp.bottomMargin = 1;
        timeLayout.addView(row, lp);
    }

    @Override
    protected View createContentView() {
        ScrollView scrollView = new ScrollView(this);
        timeLayout = new LinearLayout(this);
        timeLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(timeLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return scrollView;
    }
}
