/*
 * Shows two account-book views, a personal one and an opponent one, in the same container and
 * switches between them when the radio group changes. Each fragment is created on first use and
 * afterwards only hidden or shown, so its state survives tab switches. onCreate picks up fragments
 * restored by the fragment manager, and onStart shows the personal view only when none exists yet.
 * The title-bar right button is only offered on the personal view; it opens a date dialog that
 * writes the fragment's queryStartTime and asks it to reload its summary.
 */
package com.solrenor.brother.ui.accountbook;

import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.solrenor.brother.R;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util2.NumberParser;
import com.solrenor.brother.widget.ConfirmDialog;

public class AccountBookDataActivity extends BaseTitleActivity implements RadioGroup.OnCheckedChangeListener {
    PersonalAccountBookFragment personalFragment;
    OpponentAccountBookFragment opponentFragment;
    RadioGroup radioGroup;

    /**
     * The right button belongs to the personal view only, so it is hidden here.
     */
    private void showOpponentData() {
        setRightVisible(false);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (personalFragment != null && !personalFragment.isHidden()) {
            transaction.hide(personalFragment);
        }
        if (opponentFragment == null) {
            opponentFragment = new OpponentAccountBookFragment();
        }
        // A fragment is added only once; afterwards it is hidden and shown, never re-added, so the
        // container never holds two copies.
        if (!opponentFragment.isAdded()) {
            transaction.add(R.id.accountbook_data_content, opponentFragment);
        }
        if (opponentFragment.isHidden()) {
            transaction.show(opponentFragment);
        }
        // Lets the switch commit even after the activity state has been saved, accepting that such
        // a change may be lost on recreation.
        transaction.commitAllowingStateLoss();
    }

    private void showPersonalData() {
        // Shows the right button again; its click is handled by onRightButtonClick below.
        setRightText("起始点");
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (opponentFragment != null && !opponentFragment.isHidden()) {
            transaction.hide(opponentFragment);
        }
        if (personalFragment == null) {
            personalFragment = new PersonalAccountBookFragment();
        }
        if (!personalFragment.isAdded()) {
            transaction.add(R.id.accountbook_data_content, personalFragment);
        }
        if (personalFragment.isHidden()) {
            transaction.show(personalFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("数据");
        // Fragments restored after recreation are reused, so none is added a second time.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof PersonalAccountBookFragment) {
                personalFragment = (PersonalAccountBookFragment) f;
            } else if (f instanceof OpponentAccountBookFragment) {
                opponentFragment = (OpponentAccountBookFragment) f;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, but only the first one, without a restored fragment, adds the
        // personal view; later starts leave the current tab alone.
        if (personalFragment == null) {
            showPersonalData();
        }
    }

    @Override
    protected View createContentView() {
        View content = getLayoutInflater().inflate(R.layout.game_accountbook_data_layout, null);
        radioGroup = (RadioGroup) content.findViewById(R.id.accountbook_data_radiogroup);
        RadioButton personalButton = (RadioButton) content.findViewById(R.id.personal_btn);
        RadioButton opponentButton = (RadioButton) content.findViewById(R.id.opponent_btn);
        FrameLayout dataLayout = (FrameLayout) content.findViewById(R.id.accountbook_data_content);
        radioGroup.setOnCheckedChangeListener(this);
        return content;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.personal_btn) {
            showPersonalData();
        } else if (checkedId == R.id.opponent_btn) {
            showOpponentData();
        }
    }

    @Override
    protected void onRightButtonClick() {
        super.onRightButtonClick();
        View content = getLayoutInflater().inflate(R.layout.selecttime, null,false);
        final DatePicker datePicker = (DatePicker) content.findViewById(R.id.datePicker);
        TimePicker timePicker = (TimePicker) content.findViewById(R.id.timePicker);
        timePicker.setVisibility(View.GONE);
        // queryStartTime is read as year-month-day text with a one-based month.
        String queryStartTime = personalFragment.queryStartTime;
        String[] d = new String[3];
        if (!StringUtils.isEmpty(queryStartTime) && queryStartTime.indexOf("-") != -1) {
            d = queryStartTime.split("-");
        }
        if (d.length == 3) {
            // The month is reduced by one because DatePicker counts months from zero, so a stored
            // month of 5 opens the picker on index 4.
            datePicker.updateDate(NumberParser.parseInt(d[0]),NumberParser.parseInt(d[1])-1,NumberParser.parseInt(d[2]));
        }

        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle("请选择时间");
        // Only the date picker is used as the dialog view; the time picker stays hidden.
        dialog.setView(datePicker);
        dialog.setPositiveButton("确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();
                // Writes the date back with a one-based month and no zero padding, so picker month
                // index 2 and day 7 produce "-3-7" after the year, then reloads the summary with
                // it.
                personalFragment.queryStartTime = year + "-" + (month + 1) + "-" + day;
                personalFragment.loadSummary();
            }
        });
        dialog.setNegativeButton("取消", null);
        dialog.build();
        dialog.show();
    }
}
