/*
 * Lets the user pick exactly six holes across two halves to preview a net-score ranking for a
 * game. createContentView reads the game id and half courses from the intent, and buildHoleViews
 * builds one grid of nine hole buttons per half. Selection state lives in each view's selected
 * flag. The count is recomputed from the two grids whenever needed, and both manual taps and the
 * random picker enforce the limit of six. The preview button turns the selected view ids into a
 * hole parameter and opens a web ranking page.
 */
package com.solrenor.brother.ui.game;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.model.CourtInfo;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.ui.WebViewActivity;
import com.solrenor.brother.util2.Logger;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.SudokuView;

import java.util.ArrayList;
import java.util.Random;

public class CreateNetBarActivity extends BaseTitleActivity {
    //比赛ID
    public String gameId;
    private View previewButton;
    private TextView selectedCountText;
    //随机点按钮
    private Button selectButton;
    //上半场
    private FrameLayout upperHalfLayout;
    //下半场
    private FrameLayout lowerHalfLayout;
    /**
     * Each entry becomes one grid of nine holes; entry 0 fills the upper layout and any later
     * entry the lower layout.
     */
    public ArrayList<CourtInfo> halfPlaces;

    /**
     * Reads the grid that is the first child of the lower layout and returns the ids of selected
     * cells, which run from 9 to 17 for the second half.
     */
    private ArrayList<Integer> getSelectedLowerHoles() {
        ArrayList<Integer> list = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) lowerHalfLayout.getChildAt(0)).getChildCount(); i++) {
            View view = ((ViewGroup) lowerHalfLayout.getChildAt(0)).getChildAt(i);
            if (view.isSelected()) {
                list.add(view.getId());
            }
        }
        return list;
    }

    private ArrayList<Integer> getSelectedUpperHoles() {
        ArrayList<Integer> list = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) upperHalfLayout.getChildAt(0)).getChildCount(); i++) {
            View view = ((ViewGroup) upperHalfLayout.getChildAt(0)).getChildAt(i);
            if (view.isSelected()) {
                list.add(view.getId());
            }
        }
        return list;
    }

    //返回选择号洞的下标
    private String getSelectedHolesParam() {
        // Builds "upper|lower" with 1-based numbers. Upper ids 0, 2, 4 and lower ids 9, 11 give
        // "1,3,5|10,12"; with no upper selection the result starts with "|".
        StringBuffer buffer = new StringBuffer();
        ArrayList<Integer> uppers = getSelectedUpperHoles();
        ArrayList<Integer> downs = getSelectedLowerHoles();
        for (int i = 0; i < uppers.size(); i++) {
            buffer.append((uppers.get(i) + 1) + ",");
        }
        if (uppers.size() > 0) {
            // Removes the trailing comma from the last appended number; the size check keeps an
            // empty half from losing a character.
            buffer.delete(buffer.length() - 1, buffer.length());
        }
        buffer.append("|");
        for (int i = 0; i < downs.size(); i++) {
            buffer.append((downs.get(i) + 1) + ",");
        }
        if (downs.size() > 0) {
            buffer.delete(buffer.length() - 1, buffer.length());
        }
        String result = buffer.toString();
        Logger.info("getSelectedHoles = " + result);
        return result;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.create_net_bar_select_btn:
                long startTime = System.currentTimeMillis();
                randomSelectHoles();
                Logger.info("time = " + (System.currentTimeMillis() - startTime));
                break;
            case R.id.create_net_bar_preview:
                //预览
                int totalCount = getSelectedUpperHoles().size() + getSelectedLowerHoles().size();
                // Preview needs exactly six holes; fewer show a message, and taps cannot select
                // more than six.
                if (totalCount != 6) {
                    ToastUtil.showMessage(getApplicationContext(), "请选择6个洞");
                } else {
                    Intent intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("title", "净杆排行预览");
                    // The hole parameter is added to the query string as built, together with the
                    // game id and the session id.
                    intent.putExtra("url", apiClient.getWebApiUrl("webpage/get_game_score_net_score_rank_html/") + "?gameid=" + gameId + "&netholes=" + getSelectedHolesParam() + "&sid=" + UserPrefs.getSid(this));
                    intent.putExtra("from", "netbar");
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    @SuppressLint("InflateParams")
    protected View createContentView() {
        setTitle("生成净杆排行");
        gameId = getIntent().getStringExtra("gameid");
        // The cast assumes the extra holds an ArrayList of CourtInfo; buildHoleViews iterates it
        // without a null check.
        halfPlaces = (ArrayList<CourtInfo>) getIntent().getSerializableExtra("halfplace");

        View view = getLayoutInflater().inflate(R.layout.create_net_bar_layout, null);
        previewButton = view.findViewById(R.id.create_net_bar_preview);
        selectedCountText = (TextView) view.findViewById(R.id.create_net_bar_already_selected_num);
        selectButton = (Button) view.findViewById(R.id.create_net_bar_select_btn);
        upperHalfLayout = (FrameLayout) view.findViewById(R.id.create_net_bar_halfplace_up_layout);
        lowerHalfLayout = (FrameLayout) view.findViewById(R.id.create_net_bar_halfplace_down_layout);
        selectButton.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        //初始化两个半场的数字
        buildHoleViews();
        return view;
    }

    //构建上下两个半场的洞
    private void buildHoleViews() {
        for (int i = 0; i < halfPlaces.size(); i++) {
            SudokuView sudokuView = new SudokuView(this);
            sudokuView.setCount(5, 2);
            // Cell width is the screen width minus 20dp and 60dp, divided by five; with a 1080px
            // screen at density 3 that is (1080 - 60 - 180) / 5 = 168px.
            int cellSize = (screenWidth - DensityUtil.dip2px(this, 20.0F) - DensityUtil.dip2px(this, 60.0F)) / 5;
            sudokuView.setGapSize(DensityUtil.dip2px(this, 15.0F));
            for (int k = 0; k < 9; k++) {
                TextView textView = new TextView(this);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                textView.setTextColor(this.getResources().getColor(R.color.color_333333));
                textView.setBackgroundResource(R.drawable.white_black_circle_btn);
                textView.setGravity(Gravity.CENTER);
                // Ids are i*9+k, so the first half uses 0–8 and the second 9–17, which is why
                // getSelectedHolesParam can add 1 to get numbers 1–18.
                textView.setId(i * 9 + k);
                String placeName = "A";
                // The label uses the first character of the court name, or "A" when the name is
                // null or empty; a court named "East" gives "E1" to "E9".
                if (halfPlaces.get(i).courtname != null && halfPlaces.get(i).courtname.length() > 0) {
                    placeName = halfPlaces.get(i).courtname.substring(0, 1);
                }
                textView.setText(placeName + (k + 1));
                // Coordinates are k % 5 and k / 5, so k = 6, hole 7, gets 1 and 1.
                sudokuView.addView(textView, new SudokuView.CellLayoutParams(k % 5, k / 5, cellSize, cellSize));
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TextView textView = (TextView) view;
                        int selectedCount = getSelectedUpperHoles().size() + getSelectedLowerHoles().size();
                        // A new selection is refused once six are chosen, but deselecting is
                        // always allowed.
                        if (!textView.isSelected() && selectedCount == 6) {
                            ToastUtil.showMessage(CreateNetBarActivity.this.getApplicationContext(), "最多只能选择6个洞");
                            return;
                        }
                        if (textView.isSelected()) {
                            textView.setSelected(false);
                            textView.setTextColor(getResources().getColor(R.color.color_333333));
                            textView.setTag(false);
                        } else {
                            textView.setSelected(true);
                            textView.setTextColor(getResources().getColor(R.color.white));
                            textView.setTag(true);
                        }
                        selectedCountText.setText("您当前已选择：(" + (getSelectedUpperHoles().size() + getSelectedLowerHoles().size()) + "/6)");
                    }
                });
            }
            if (i == 0) {
                //上半场
                upperHalfLayout.addView(sudokuView);
            } else {
                lowerHalfLayout.addView(sudokuView);
            }
        }
    }

    //随机选择洞
    private void randomSelectHoles() {

        // Both grids are cleared first so that the random pick always ends with exactly three per
        // half.
        for (int i = 0; i < ((ViewGroup) upperHalfLayout.getChildAt(0)).getChildCount(); i++) {
            TextView textView = (TextView) ((ViewGroup) upperHalfLayout.getChildAt(0)).getChildAt(i);
            textView.setSelected(false);
            textView.setTag(false);
            textView.setTextColor(getResources().getColor(R.color.color_333333));
        }
        for (int i = 0; i < ((ViewGroup) lowerHalfLayout.getChildAt(0)).getChildCount(); i++) {
            TextView textView = (TextView) ((ViewGroup) lowerHalfLayout.getChildAt(0)).getChildAt(i);
            textView.setSelected(false);
            textView.setTag(false);
            textView.setTextColor(getResources().getColor(R.color.color_333333));
        }
        Random random = new Random();
        // nextInt(9) yields 0 to 8, one of the nine cells in a grid.
        int selectSer = random.nextInt(9);
        // Drawing an already selected cell leaves the count unchanged, so the loop keeps drawing
        // until three different cells are selected.
        while (getSelectedUpperHoles().size() < 3) {
            // 0 <= selectSer < bound 之间一个伪随机数
            TextView textView = (TextView) ((ViewGroup) upperHalfLayout.getChildAt(0)).getChildAt(selectSer);
            textView.setSelected(true);
            textView.setTag(true);
            textView.setTextColor(getResources().getColor(R.color.white));
            selectSer = random.nextInt(9);
        }
        // The first index tried here is the last value drawn in the upper loop.
        while (getSelectedLowerHoles().size() < 3) {
            // 0 <= selectSer < bound 之间一个伪随机数
            TextView textView = (TextView) ((ViewGroup) lowerHalfLayout.getChildAt(0)).getChildAt(selectSer);
            textView.setSelected(true);
            textView.setTag(true);
            textView.setTextColor(getResources().getColor(R.color.white));
            selectSer = random.nextInt(9);
        }
        // The text is set directly because both loops end with three selected per half.
        selectedCountText.setText("您当前已选择：(6/6)");
    }
}
