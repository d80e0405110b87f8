/*
 * Builds a form for adding one account-book record from a chosen course, a set of players and a
 * kick-off time, and posts it as an ArtificialAdjustmentRequest. The views are created in
 * createContentView, and every click comes back to onClick, which switches on the view id. One
 * date-and-time dialog is built in onCreate and reused each time the start-time row is tapped. The
 * chosen course arrives through onActivityResult. startTime and courseId are shared between the
 * dialog, the validation step and submit, which sends them together with the player ids and closes
 * the screen when the server accepts the record.
 */
package com.solrenor.brother.ui.accountbook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.model.KeyValue;
import com.solrenor.brother.request.ArtificialAdjustmentRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.ui.game.SelectCourseActivity;
import com.solrenor.brother.util2.DateTimeUtils;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.ConfirmDialog;
import com.solrenor.brother.widget.ListItem1Layout;
import com.solrenor.brother.widget.SubGroupLayout;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AccountBookCreateActivity extends BaseTitleActivity {
    private ListItem1Layout courseNameItem;
    private SubGroupLayout playersLayout;
    private ListItem1Layout startTimeItem;
    private View confirmButton;
    private DatePicker datePicker;
    private TimePicker timePicker;
    /**
     * Built once at the end of onCreate and shown again on every start-time tap, so the pickers
     * keep their values between openings.
     */
    ConfirmDialog timeDialog;
    private View timeView;

    /**
     * Stays null until a course is picked in SelectCourseActivity; while it is empty the confirm
     * button only shows a prompt.
     */
    private String courseId;
    /**
     * Epoch milliseconds sent as the kick-off time; it starts at the moment the screen is created,
     * not at zero.
     */
    private long startTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLeftText("取消");
        setTitle("添加记录");

        // The pickers are inflated once and kept in fields, so the confirm listener and the
        // start-time click read and preload the same instances.
        timeView = getLayoutInflater().inflate(R.layout.selecttime, null);
        datePicker = (DatePicker) timeView.findViewById(R.id.datePicker);
        timePicker = (TimePicker) timeView.findViewById(R.id.timePicker);

        // Because of this default the startTime <= 0 check in onClick is not hit unless the value
        // is changed elsewhere, and a record can be submitted without opening the time dialog.
        startTime = System.currentTimeMillis();

        timePicker.setIs24HourView(Boolean.TRUE);
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle("请选择时间");
        dialog.setView(timeView);
        dialog.setPositiveButton("确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the timeDialog field rather than the local dialog; the field is assigned
                // below, before any click can reach this listener.
                timeDialog.dismiss();
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();
                int hour = timePicker.getCurrentHour();
                int minute = timePicker.getCurrentMinute();
                // DatePicker months and GregorianCalendar months both count from zero, so the
                // month passes through unchanged; with no seconds argument, a pick of 14:30 gives
                // 14:30:00 in the device time zone.
                GregorianCalendar calendar = new GregorianCalendar(year,month,day,hour,minute);
                startTime = calendar.getTimeInMillis();
                startTimeItem.setContent(DateTimeUtils.formatDateTimeMinute(new Date(startTime)));
            }
        });
        dialog.setNegativeButton("取消", null);
        dialog.build();
        timeDialog = dialog;
    }

    private void submit() {
        ArtificialAdjustmentRequest request = new ArtificialAdjustmentRequest();
        request.courseid = courseId;
        // The same player-id value that the confirm check requires to be non-empty.
        request.users = playersLayout.getPlayerIdsWithOutGroupid();
        // Sent as the decimal string of the millisecond value.
        request.pre_starttime = startTime + "";
        apiClient.request(request, new ApiCallback() {
            @Override
            public void onFailure(int i, String body) {
                ToastUtil.showResource(AccountBookCreateActivity.this, R.string.request_net_err);
            }

            @Override
            public void onComplete() {
                ProgressHelper.dismissDialog();
            }

            @Override
            public void onStart() {
                ProgressHelper.showDialog(AccountBookCreateActivity.this);
            }

            @Override
            public void onSuccess(int i, Object response) {
                BaseResponse baseResponse = (BaseResponse) response;
                // Here a positive error_code is handled as acceptance: RESULT_OK is returned to
                // the caller and the form closes; any other code shows the server's error_descr
                // and leaves the form open.
                if (baseResponse.error_code > 0) {
                    ToastUtil.showMessage(AccountBookCreateActivity.this, "添加成功");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtil.showMessage(AccountBookCreateActivity.this, baseResponse.error_descr);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is offered to the players layout first, whatever its request code, while
        // that layout is visible.
        if (playersLayout != null && playersLayout.getVisibility() == View.VISIBLE) {

            playersLayout.handleSelectResult(requestCode, resultCode, data);
        }
        if (resultCode == RESULT_OK && data != null) {
            KeyValue keyValue = (KeyValue) data
                    .getSerializableExtra("getselectitem");
            // 101 is the request code used when SelectCourseActivity is opened in onClick; the
            // KeyValue key becomes courseId and its value is the name shown in the row.
            if (requestCode == 101) {
                courseNameItem.setContent(keyValue.value);
                courseId = keyValue.key;
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.create_game_course_name:
                Intent intent = new Intent(this, SelectCourseActivity.class);
                intent.putExtra(SelectCourseActivity.EXTRA_FROM, "selectcourse");
                startActivityForResult(intent, 101);
                break;
            case R.id.confirm_btn:
                // Checks run in a fixed order (course, then time, then players), and the first one
                // that fails shows its message and stops before submit.
                if (StringUtils.isEmpty(courseId)) {
                    ToastUtil.showMessage(this, "请选择球场");
                    return;
                }
                if (startTime <= 0) {
                    ToastUtil.showMessage(this, "请选择开球时间");
                    return;
                }
                if (StringUtils.isEmpty(playersLayout.getPlayerIdsWithOutGroupid())) {
                    ToastUtil.showMessage(this, "请选择参赛人员");
                    return;
                }
                submit();
                break;
            case R.id.create_game_start_time:
                GregorianCalendar calendar = new GregorianCalendar();
                // Preloads the pickers with the current startTime, or with the present time if
                // startTime is not positive, so the dialog opens on the last confirmed choice.
                calendar.setTime(new Date(startTime > 0 ? startTime : System.currentTimeMillis()));
                datePicker.updateDate(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
                timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
                timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
                timeDialog.show();
                break;
        }
    }

    @Override
    protected View createContentView() {
        View contentView = getLayoutInflater().inflate(R.layout.game_accountbook_create_layout, null,false);
        courseNameItem = (ListItem1Layout) contentView.findViewById(R.id.create_game_course_name);
        courseNameItem.setTitleAndContent(true,"球场名称","请选择球场");
        playersLayout = (SubGroupLayout) contentView.findViewById(R.id.create_game_players);
        playersLayout.initGroups(1);
        playersLayout.hideControls();

        startTimeItem = (ListItem1Layout) contentView.findViewById(R.id.create_game_start_time);
        startTimeItem.setTitleAndContent(true,"开球时间","请选择开球时间");

        confirmButton = contentView.findViewById(R.id.confirm_btn);
        // All three rows and the button share this activity as their listener, so onClick is the
        // single dispatch point.
        confirmButton.setOnClickListener(this);
        courseNameItem.setOnClickListener(this);
        startTimeItem.setOnClickListener(this);
        return contentView;
    }
}
