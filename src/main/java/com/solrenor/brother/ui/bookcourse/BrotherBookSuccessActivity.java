/*
 * Confirms a submitted booking by showing two prompt lines supplied by the caller, with buttons
 * for the order's detail screen and for calling a contact number. The order number and phone
 * arrive in onCreate as the "sno" and "contactphonenum" extras and are used in onClick. The right
 * title button closes the screen.
 */
package com.solrenor.brother.ui.bookcourse;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.ui.BaseTitleActivity;

public class BrotherBookSuccessActivity extends BaseTitleActivity {
    TextView promptText1;
    TextView promptText2;
    Button orderDetailButton;
    Button contactServiceButton;
    String orderSno;
    String contactPhone;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("提交成功");
        setRightText("完成");
        // Kept for the order-detail button, which forwards it as "sno".
        orderSno = getIntent().getStringExtra("sno");
        contactPhone = getIntent().getStringExtra("contactphonenum");
    }

    @Override
    protected View createContentView() {
        View convertView = getLayoutInflater().inflate(R.layout.brother_booking_course_success_layout, null);

        promptText1 = (TextView) convertView.findViewById(R.id.booking_course_success_prompt_1);
        promptText2 = (TextView) convertView.findViewById(R.id.booking_course_success_prompt_2);
        orderDetailButton = (Button) convertView.findViewById(R.id.booking_course_success_order_detail_btn);
        contactServiceButton = (Button) convertView.findViewById(R.id.booking_course_success_contact_service_btn);
        // Both prompt texts come straight from the launching intent's "prompt_1" and "prompt_2"
        // extras.
        promptText1.setText(getIntent().getStringExtra("prompt_1"));
        promptText2.setText(getIntent().getStringExtra("prompt_2"));

        // The activity itself is the listener, so its onClick override handles both buttons after
        // the base class handling in super.onClick.
        orderDetailButton.setOnClickListener(this);
        contactServiceButton.setOnClickListener(this);

        return convertView;
    }

    @Override
    protected void onRightButtonClick() {
        super.onRightButtonClick();
        finish();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.booking_course_success_order_detail_btn) {
            Intent intent = new Intent(BrotherBookSuccessActivity.this, BrotherBookOrderDetailActivity.class);
            intent.putExtra("sno", orderSno);
            startActivity(intent);
        } else if (view.getId() == R.id.booking_course_success_contact_service_btn) {
            // ACTION_VIEW on a tel: URI opens the dialer with the number filled in; it does not
            // place the call.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("tel:" + contactPhone)));
        }
    }
}
