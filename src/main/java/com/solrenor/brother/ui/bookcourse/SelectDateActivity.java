/*
 * Shows a three-month calendar starting at the current month and returns the tapped day to the
 * caller. onCreate reads the earlier chosen date ("select_date") and a list of per-day prices
 * ("date_data") before buildCalendar lays out each month as a 7-column grid, calling fillDayCell
 * once per cell. Days with a price show it under the day number, and the earlier selection is
 * highlighted. Tapping a day returns RESULT_OK with "select_date" and finishes.
 */
package com.solrenor.brother.ui.bookcourse;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.match.CoursePriceListResult;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util2.DateTimeUtils;
import com.solrenor.brother.widget.SudokuView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SelectDateActivity extends BaseTitleActivity {
    LinearLayout calendarContainer;
    /**
     * Compared as a string with each cell's formatted date, so it must have the format
     * DateTimeUtils.formatDashedDate produces.
     */
    private String selectedDate;
    /**
     * May be null, in which case no prices are shown.
     */
    private ArrayList<CoursePriceListResult.DatePriceItem> datePrices;

    /**
     * firstDay is Calendar.DAY_OF_WEEK of the month's first day (1 for Sunday) and lastDay is the
     * grid index just past the last day. Example: a 31-day month starting on a Wednesday has
     * firstDay 4 and lastDay 34, so indexes 0 to 2 are blank, index 3 is day 1, index 33 is day 31
     * and index 34 is blank.
     */
    private void fillDayCell(final SudokuView dayLayout, int index, final int year, final int month, int firstDay, int lastDay) {
        // Square cells a seventh of the screen wide, matching the width of the weekday header
        // columns.
        int cellWidth = screenWidth / 7;
        int cellHeight = screenWidth / 7;
        int x = index % dayLayout.getCountX();
        int y = index / dayLayout.getCountX();

        final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);

        final TextView dayView = new TextView(this);
        dayView.setGravity(Gravity.CENTER);
        dayView.setTextColor(getResources().getColor(R.color.color_333333));
        dayView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        layout.addView(dayView);

        final TextView priceView = new TextView(this);
        priceView.setGravity(Gravity.CENTER);
        priceView.setTextColor(getResources().getColor(R.color.color_999999));
        priceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        layout.addView(priceView);

        // Cells before the first weekday of the month and after its last day stay blank
        if (index < firstDay - 1 || index >= lastDay) {
            layout.setVisibility(View.INVISIBLE);
            layout.setBackgroundColor(getResources().getColor(R.color.white));
        } else {
            layout.setVisibility(View.VISIBLE);
            // Subtracts the firstDay - 1 leading blanks and adds 1 for a 1-based day: index 3 with
            // firstDay 4 gives 3 - 4 + 2 = 1.
            final int day = index - firstDay + 2;
            dayView.setText("" + day);

            // Built unpadded as year-month-day and normalised by formatDashedDate so it can match
            // both selectedDate and the price items' date_str.
            final String dateStr = DateTimeUtils.formatDashedDate(year + "-" + month + "-" + day);
            int price = 0;
            if (datePrices != null && datePrices.size() > 0) {
                price = getPrice(dateStr);
            }
            // A zero price, or a day absent from datePrices, leaves the price line empty and greys
            // the day number.
            if (price > 0) {
                priceView.setText("¥" + getPrice(dateStr));
            }
            if (dateStr.equals(this.selectedDate)) {
                layout.setBackgroundColor(getResources().getColor(R.color.color_0099ff));
                dayView.setTextColor(getResources().getColor(R.color.white));
                priceView.setTextColor(getResources().getColor(R.color.white));
            } else {
                layout.setBackgroundColor(getResources().getColor(R.color.white));
                if (price > 0) {
                    dayView.setTextColor(getResources().getColor(R.color.color_333333));
                } else {
                    dayView.setTextColor(getResources().getColor(R.color.color_999999));
                }
                priceView.setTextColor(getResources().getColor(R.color.color_999999));
            }
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Resets every cell in this month's grid, blanks included. The casts hold
                    // because fillDayCell builds each cell as a layout with the day text at child
                    // 0 and the price text at child 1. Grids of the other months are not touched.
                    for (int i = 0; i < dayLayout.getChildCount(); i++) {
                        dayLayout.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.white));
                        ((TextView) ((ViewGroup) dayLayout.getChildAt(i)).getChildAt(0)).setTextColor(getResources().getColor(R.color.color_333333));
                        ((TextView) ((ViewGroup) dayLayout.getChildAt(i)).getChildAt(1)).setTextColor(getResources().getColor(R.color.color_999999));
                    }
                    view.setBackgroundColor(getResources().getColor(R.color.color_0099ff));
                    dayView.setTextColor(getResources().getColor(R.color.white));
                    priceView.setTextColor(getResources().getColor(R.color.white));
                    selectedDate = dateStr;

                    Intent intent = new Intent();
                    intent.putExtra("select_date", dateStr);
                    // The caller reads the chosen day from the "select_date" extra.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }

        dayLayout.addView(layout, new SudokuView.CellLayoutParams(x, y, cellWidth, cellHeight));
    }

    /**
     * Linear scan that returns the first matching item's price, or 0 when nothing matches, so a
     * missing date and a zero price look the same. datePrices must be non-null, which fillDayCell
     * checks before calling.
     */
    private int getPrice(String date) {
        for (int i = 0; i < datePrices.size(); i++) {
            if (datePrices.get(i).date_str.equals(date)) {
                return datePrices.get(i).price;
            }
        }

        return 0;
    }

    private void buildCalendar() {
        calendarContainer.removeAllViews();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        // Three months: the current one and the next two.
        for (int j = 0; j < 3; j++) {
            View itemConvertView = getLayoutInflater().inflate(R.layout.brother_booking_course_select_date_item_layout, null);
            TextView titleView = (TextView) itemConvertView.findViewById(R.id.select_date_item_title);
            LinearLayout weekLayout = (LinearLayout) itemConvertView.findViewById(R.id.select_date_item_week_layout);
            SudokuView dayLayout = (SudokuView) itemConvertView.findViewById(R.id.select_date_item_day_layout);

            // Moves on from the previous month; because the previous pass set the day to 1, adding
            // a month cannot roll past the end of a shorter month.
            if (j > 0) {
                calendar.add(Calendar.MONTH, 1);
            }

            int year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so 1 is added for display and for the date string.
            int month = calendar.get(Calendar.MONTH) + 1;

            titleView.setText(year + "年" + month + "月");

            // The week starts on Sunday, matching DAY_OF_WEEK where Sunday is 1, so firstDay - 1
            // blank cells line each day up under its weekday.
            String[] strWeeks = new String[]{"日", "一", "二", "三", "四", "五", "六"};
            for (int i = 0; i < 7; i++) {
                TextView weekView = new TextView(this);
                weekView.setText(strWeeks[i]);
                weekView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                weekView.setTextColor(getResources().getColor(R.color.color_333333));
                weekView.setGravity(Gravity.CENTER);
                weekLayout.addView(weekView, screenWidth / 7, ViewGroup.LayoutParams.MATCH_PARENT);
            }

            calendar.set(Calendar.DATE, 1);
            int firstDay = calendar.get(Calendar.DAY_OF_WEEK);
            int maxDate = calendar.getActualMaximum(Calendar.DATE);
            // Grid index just past the last day; with 31 days and firstDay 4 it is 34.
            int lastDay = maxDate + (firstDay - 1);

            // Rows needed, rounded up: lastDay 34 gives 5 rows, so 35 cells are filled and the
            // extra ones stay blank.
            int count = lastDay % 7 == 0 ? lastDay / 7 : lastDay / 7 + 1;

            dayLayout.removeAllViews();
            dayLayout.setCount(7, count);
            for (int i = 0; i < count * 7; i++) {
                fillDayCell(dayLayout, i, year, month, firstDay, lastDay);
            }

            calendarContainer.addView(itemConvertView);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择日期");
        setLeftText("取消");
        // Both extras are read before buildCalendar because fillDayCell uses them for highlighting
        // and prices.
        selectedDate = getIntent().getStringExtra("select_date");
        datePrices = (ArrayList<CoursePriceListResult.DatePriceItem>) getIntent().getSerializableExtra("date_data");
        buildCalendar();
    }

    @Override
    protected View createContentView() {
        View convertView = getLayoutInflater().inflate(R.layout.brother_booking_course_select_date_layout, null);
        calendarContainer = (LinearLayout) convertView.findViewById(R.id.brother_booking_course_select_date_content);
        return convertView;
    }
}
