/*
 * Lets the user choose whether a game supports refunds and, if so, a deadline. The result goes
 * back to the caller as refund_time in seconds, with 0 meaning unsupported. The incoming
 * refund_time sets the starting state, and the two check images act as a radio pair. The time text
 * opens a date and time dialog, and the right title button sends the value back with RESULT_OK.
 */
package com.solrenor.brother.ui.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.solrenor.brother.R;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util2.DateTimeUtils;
import com.solrenor.brother.widget.ConfirmDialog;

import java.util.Date;
import java.util.GregorianCalendar;

public class GameRefundSettingActivity extends BaseTitleActivity {
	
	TextView timeText;
	ImageView supportButton;
	ImageView noSupportButton;
	long refundTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The views used below are the ones createContentView binds, so they must already be bound
		// when super.onCreate returns.
		super.onCreate(savedInstanceState);
		
		// The value is in seconds, not milliseconds: it is multiplied by 1000 before a Date is
		// built. A value of 0 or below starts in the no-refund state with the time text disabled.
		refundTime = getIntent().getLongExtra("refund_time", 0);
		
		setTitle("退款设置");
		setRightText("完成");
		
		if(refundTime > 0) {
			timeText.setText(DateTimeUtils.formatDateTime(new Date(refundTime*1000)));
			supportButton.setImageResource(R.drawable.gamble_item_check_checked);
			noSupportButton.setImageResource(R.drawable.gamble_item_check_normal);
			timeText.setEnabled(true);
		} else {
			timeText.setEnabled(false);
			supportButton.setImageResource(R.drawable.gamble_item_check_normal);
			noSupportButton.setImageResource(R.drawable.gamble_item_check_checked);
		}
		
		// Selecting support only enables the time text; refundTime keeps its current value until a
		// time is confirmed in the dialog.
		supportButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				supportButton.setImageResource(R.drawable.gamble_item_check_checked);
				noSupportButton.setImageResource(R.drawable.gamble_item_check_normal);
				timeText.setEnabled(true);
			}
		});
		
		noSupportButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Resetting to 0 is what tells the caller that refunds are off, and the disabled
				// text no longer responds to clicks.
				refundTime = 0;
				timeText.setText(GameRefundSettingActivity.this.getResources().getString(R.string.click_select_time));
				timeText.setEnabled(false);
				
				supportButton.setImageResource(R.drawable.gamble_item_check_normal);
				noSupportButton.setImageResource(R.drawable.gamble_item_check_checked);
			}
		});
		
		timeText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				View contentView = getLayoutInflater().inflate(R.layout.selecttime, null);
				final DatePicker datePicker = (DatePicker) contentView.findViewById(R.id.datePicker);
				final TimePicker timePicker = (TimePicker) contentView.findViewById(R.id.timePicker);
				// The 12-hour setting only changes the display; getCurrentHour still returns 0 to
				// 23.
				timePicker.setIs24HourView(false);
				final ConfirmDialog dialog = new ConfirmDialog(GameRefundSettingActivity.this);
				dialog.setTitle("请选择时间");
				dialog.setView(contentView);
				dialog.setPositiveButton("确定", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						int year = datePicker.getYear();
						int month = datePicker.getMonth();
						int day = datePicker.getDayOfMonth();
						int hour = timePicker.getCurrentHour();
						int minute = timePicker.getCurrentMinute();
						// DatePicker months are 0-based, as GregorianCalendar expects, and the
						// calendar uses the default time zone. Dividing by 1000 truncates to whole
						// seconds, so 1,700,000,123,456 ms becomes 1,700,000,123.
						refundTime = (new GregorianCalendar(year, month, day, hour, minute).getTimeInMillis())/1000;
						timeText.setText(DateTimeUtils.formatDateTime(new Date(refundTime*1000)));
					}
				});
				dialog.setNegativeButton("取消", null);
				dialog.build();
				dialog.show();
			}
		});
	}

	@Override
	protected View createContentView() {
		View contentView = getLayoutInflater().inflate(R.layout.game_refund_setting_layout, null);
		timeText = (TextView) contentView.findViewById(R.id.refund_setting_time);
		supportButton = (ImageView) contentView.findViewById(R.id.refund_setting_support_btn);
		noSupportButton = (ImageView) contentView.findViewById(R.id.refund_setting_no_support_btn);
		return contentView;
	}
	
	@Override
	protected void onRightButtonClick() {
		super.onRightButtonClick();
		Intent result = new Intent();
		// The result is 0 when refunds were turned off, and also when support was chosen without
		// ever picking a time.
		result.putExtra("refund_time", refundTime);
		setResult(RESULT_OK, result);
		finish();
	}

}
