/*
 * Lets the user pick a front-nine court and an optional back-nine court for a golf game, either
 * for a new game or to change the courts of an existing one. onCreate reads the course, game and
 * any existing score data from the intent, pre-selects the game's current courts, and fills two
 * rows of toggle buttons from the server or from the local GolfDataStore. Taps on these buttons
 * set courtBefore and courtAfter and the shared CourtInfo.isChecked flags, which updateParViews
 * uses to highlight par rows. The OK button checks the pair. A new selection is returned under
 * "selecthalfplace", while a change to an existing game passes one or two confirm dialogs before
 * SetGameCourseRequest is sent.
 */
package com.solrenor.brother.ui.game;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.db.GolfDataStore;
import com.solrenor.brother.match.CourtListResponse;
import com.solrenor.brother.match.GameDetailResponse;
import com.solrenor.brother.match.ScoreRecord2;
import com.solrenor.brother.model.CourtInfo;
import com.solrenor.brother.model.PlayerSlots;
import com.solrenor.brother.request.GetCourtByCourseRequest;
import com.solrenor.brother.request.SetGameCourseRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util2.DeviceInfo;
import com.solrenor.brother.util2.NumberParser;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.ConfirmDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择半场
 */
public class SelectGameHalfPlaceActivity extends BaseTitleActivity {

    /**
     * Course id from the intent; it is sent with GetCourtByCourseRequest and parsed to an int for
     * the local court lookup.
     */
    private String courseId;
    private String courseName;
    private TextView courseContent;
    private String gameId;
    /**
     * Game detail passed in when editing. Its gameinfo.court_info is the original court list that
     * OK compares against, and its score_complex is scanned for entered scores.
     */
    private GameDetailResponse scoreData;
    private LinearLayout beforeContainer;
    private LinearLayout afterContainer;
    private LinearLayout parContainer;
    /**
     * Holds the game's original courts from onCreate until OK is pressed, and addCourtButtons
     * reads it to pre-select buttons. onRightButtonClick then rebuilds it from courtBefore and
     * courtAfter, front first, and that list is returned or submitted.
     */
    private ArrayList<CourtInfo> selectedCourts = new ArrayList<CourtInfo>();
    /**
     * Front-nine pick; null means nothing is selected, which blocks OK.
     */
    private CourtInfo courtBefore;
    /**
     * Optional back-nine pick; null leaves a one-court selection.
     */
    private CourtInfo courtAfter;
    /**
     * True only when the intent carried score data with at least one court, so every modify branch
     * can read scoreData.gameinfo.court_info without checking it for null.
     */
    private boolean isModify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRightText(R.string.ok);
        courseId = getIntent().getStringExtra("courseid");
        courseName = getIntent().getStringExtra("coursename");
        gameId = getIntent().getStringExtra("gameid");
        scoreData = (GameDetailResponse) getIntent().getSerializableExtra("gameScoreData");
        // Missing score data counts as no courts. A game that already has courts switches the
        // screen to modify mode and pre-fills both picks.
        ArrayList<CourtInfo> courts = scoreData == null ? null : scoreData.gameinfo.court_info;
        if(courts != null && courts.size() > 0) {
            setTitleText(R.string.game_modify_halfplace);
            this.selectedCourts.addAll(courts);
            this.courtBefore = selectedCourts.get(0);
            if(selectedCourts.size() > 1){
                this.courtAfter = selectedCourts.get(1);
            }
            isModify = true;
        } else {
            setTitleText(R.string.game_select_halfplace);
            isModify = false;
        }
        // With networkType 0 the court list is read straight from the local store. Otherwise the
        // server is asked first, and the local store is used when it returns an error code or the
        // request fails.
        if (DeviceInfo.networkType == 0) {
            showCourts(loadCourts());
        } else {
            apiClient.requestAsync(new GetCourtByCourseRequest(courseId), CourtListResponse.class, new ApiCallback() {
                @Override
                public void onSuccess(int statusCode, Object resObj) {
                    CourtListResponse res = (CourtListResponse) resObj;
                    // A positive error_code is treated as success here, the same test submitCourts
                    // uses.
                    if (res.error_code > 0) {
                        showCourts(res.courts);
                        // Runs after showCourts. The first updateParViews call builds every par
                        // row gray, so this call recolors them from the isChecked flags that
                        // pre-selection set.
                        updateParViews(res.courts);
                    } else {
                        showCourts(loadCourts());
                    }
                }

                @Override
                public void onFailure(int statusCode, String error_msg) {
                    showCourts(loadCourts());
                }
            });
        }

    }


    /**
     * 初始化布局
     */
    @SuppressLint("InflateParams")
    @Override
    public View createContentView() {
        View v = getLayoutInflater().inflate(R.layout.halfplace, null);
        courseContent = (TextView) v.findViewById(R.id.half_place_course_content);
        beforeContainer = (LinearLayout) v.findViewById(R.id.halp_place_court_before_container);
        afterContainer = (LinearLayout) v.findViewById(R.id.halp_place_court_after_container);
        parContainer = (LinearLayout) v.findViewById(R.id.halp_place_court_par_container);
        return v;
    }

    /**
     * 点击确定：校验所选半场后提交或返回结果
     */
    @Override
    protected void onRightButtonClick() {
        // The list is rebuilt from the two current picks on every press, so position 0 is always
        // the front court and position 1 the back court.
        selectedCourts.clear();
        if(courtBefore == null) {
            ToastUtil.showMessage(getApplicationContext(), "请选择前半场");
            return;
        }
        selectedCourts.add(courtBefore);
        if(courtAfter != null){
            selectedCourts.add(courtAfter);
        }
        if (selectedCourts.size() == 0) {
            ToastUtil.showMessage(getApplicationContext(), "请至少选择一个半场");
            return;
        } else if (selectedCourts.size() > 2) {
            ToastUtil.showMessage(getApplicationContext(), "最多选择两个半场");
            return;
        } else if (isModify && scoreData != null && selectedCourts.size() < scoreData.gameinfo.court_info.size()) {
            ToastUtil.showMessage(getApplicationContext(), "必须选择两个半场");
            return;
        } else if (isModify && scoreData != null && selectedCourts.size() > scoreData.gameinfo.court_info.size()) {
            ToastUtil.showMessage(getApplicationContext(), "只能选择一个半场");
            return;
        } else if (isModify && scoreData != null && selectedCourts.size() == scoreData.gameinfo.court_info.size()
                && selectedCourts.size() == 1 && selectedCourts.get(0).courtid.equals(scoreData.gameinfo.court_info.get(0).courtid)) {
            ToastUtil.showMessage(getApplicationContext(), "请选择您要修改的半场");
            return;
        } else if (isModify && scoreData != null && selectedCourts.size() == scoreData.gameinfo.court_info.size()
                && selectedCourts.size() == 2 && selectedCourts.get(0).courtid.equals(scoreData.gameinfo.court_info.get(0).courtid)
                && selectedCourts.get(1).courtid.equals(scoreData.gameinfo.court_info.get(1).courtid)) {
            ToastUtil.showMessage(getApplicationContext(), "请选择您要修改的半场");
            return;
        } else if ("team".equals(getIntent().getStringExtra(SelectCourseActivity.EXTRA_FROM)) && selectedCourts.size() < 2) {
            ToastUtil.showMessage(getApplicationContext(), "球队比赛至少需要两个半场");
            return;
        }else {
            // Editing an existing game first checks its recorded scores, while a new game just
            // returns the list.
            if (isModify) {
                checkScoresAndConfirm(false);
            } else {
                finishWithSelection();
            }
        }
    }

    /**
     * 显示球场名称和前、后半场选择按钮
     * @param courts 显示的数据
     */
    private void showCourts(List<CourtInfo> courts) {
        // Both rows are filled from the same list, so child j in either container matches
        // courts.get(j), and both rows share the same CourtInfo objects.
        courseContent.setText(courseName);
        addCourtButtons(courts, beforeContainer);
        addCourtButtons(courts, afterContainer);
    }

    /**
     * 完成选择并且处理结果
     */
    private void finishWithSelection() {
        // A direct return needs exactly two court ids that are non-null and different; any other
        // selection goes through the dialog below.
        if (selectedCourts.size() != 2 || selectedCourts.get(0).courtid == null || selectedCourts.get(1).courtid == null || selectedCourts.get(0).courtid.equals(selectedCourts.get(1).courtid)) {
            final ConfirmDialog dialog = new ConfirmDialog(SelectGameHalfPlaceActivity.this);
            dialog.setTitle("提示");
            String cancelString = "取消";
            String okString = "确定";
            String title = "";
            // One court means a nine-hole game. The cancel button is relabeled so the user can
            // stay and add the other half.
            if (selectedCourts.size() == 1) {
                title = "您只选择了个半场（九洞）";
                cancelString = "添加其余半场";
            } else if (selectedCourts.size() == 2 && selectedCourts.get(0).courtid != null && selectedCourts.get(1).courtid != null && selectedCourts.get(0).courtid.equals(selectedCourts.get(1).courtid)) {
                title = "您选择了两个相同的半场";
            } else {
                // Other cases, such as two courts with a null id, leave the screen open with no
                // dialog and no result.
                return;
            }
            dialog.setMessage(title);
            dialog.setPositiveButton(okString, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 确定
                    dialog.dismiss();
                    Intent i = new Intent();
                    // The selection list is returned as a serializable extra under
                    // "selecthalfplace".
                    i.putExtra("selecthalfplace", selectedCourts);
                    setResult(RESULT_OK, i);
                    finish();
                }
            });
            dialog.setNegativeButton(cancelString, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 取消
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            Intent i = new Intent();
            i.putExtra("selecthalfplace", selectedCourts);
            setResult(RESULT_OK, i);
            finish();
        }
    }

    /**
     * 检查成绩，并提醒用户，确保没问题之后提交
     * @param isUserContinue   如果用户确定继续这一次就直接提交
     */
    private void checkScoresAndConfirm(boolean isUserContinue) {
        // OK calls this with false. When scores exist, the first dialog warns about them and its
        // OK calls this again with true. That second call shows the change description and submits
        // on OK.
        final ConfirmDialog dialog = new ConfirmDialog(SelectGameHalfPlaceActivity.this);
        dialog.setTitle("提示");
        // 检查成绩
        String content = null;
        boolean beforeInput = false, afterInput = false;
        if (scoreData != null && scoreData.score_complex != null && scoreData.score_complex.size() > 0) {
            // Scanning starts at index 1, so the entry at index 0 of score_complex is never read.
            for (int i = 1; i < scoreData.score_complex.size(); i++) {
                // 获取当前信息
                PlayerSlots ps = scoreData.score_complex.get(i);
                // Holes are read by reflection from public fields p2 to p19. p2..p10 count as the
                // front nine and p11..p19 as the back nine, so a gross of 5 in p12 sets
                // afterInput.
                for (int k = 2; k <= 19; k++) {
                    // A missing field or a value that is not a ScoreRecord2 throws here and is
                    // skipped, so that hole counts as not played.
                    try {
                        // 取对应p2，p3的成绩
                        Field field = ps.getClass().getField("p" + k);
                        ScoreRecord2 r = (ScoreRecord2) field.get(ps);
                        if (r != null && r.gross > 0) {
                            if (k <= 10) {
                                // 前9洞
                                if (r != null && r.gross > 0) {
                                    // 玩过球
                                    beforeInput = true;
                                }
                            } else {
                                // 后9洞
                                if (r != null && r.gross > 0) {
                                    // 玩过球
                                    afterInput = true;
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }
        // The score warning, shown in red, appears only on the first pass. With isUserContinue
        // set, the code goes on to the change description instead.
        if ((afterInput || beforeInput) && !isUserContinue) {
            if (!beforeInput && afterInput) {
                content = "您后9洞已记录成绩，将把您之前的成绩置换到修改后的半场，您确定要继续吗？";
                dialog.setContentColor(getResources().getColor(R.color.color_ff3300));
            } else if (beforeInput) {
                // The back-nine wording is added only when the original game had two courts and
                // back-nine scores exist.
                content = "您前9洞" + (scoreData.gameinfo.court_info.size() == 2 && afterInput ? "和后9洞" : "") + "已记录成绩，将把您之前的成绩置换到修改后的半场，您确定要继续吗？";
                dialog.setContentColor(getResources().getColor(R.color.color_ff3300));
            }
        } else {
            // Builds the change description from the original court names. With one original court
            // only the front pick is compared, and with two the message names whichever halves
            // differ. If no branch matches, content stays null.
            if (courtBefore != null && scoreData.gameinfo.court_info.size() == 1 && !courtBefore.courtid.equals(scoreData.gameinfo.court_info.get(0).courtid)) {
                // 修改了半场，需要提醒用户(数量1个)
                content = "修改半场后通知其他参赛成员!您确定要将前9洞" + scoreData.gameinfo.court_info.get(0).courtname + "修改成"
                        + courtBefore.courtname + "吗？";
            } else if (courtBefore != null && courtAfter != null && scoreData.gameinfo.court_info.size() == 2) {
                // 修改了半场，需要提醒用户(数量2个)
                if (courtBefore.courtid.equals(scoreData.gameinfo.court_info.get(0).courtid) && !courtAfter.courtid.equals(scoreData.gameinfo.court_info.get(1).courtid)) {
                    content = "修改半场后通知其他参赛成员!您确定要将后9洞" + scoreData.gameinfo.court_info.get(1).courtname + "修改成"
                            + courtAfter.courtname + "吗？";
                } else if (!courtBefore.courtid.equals(scoreData.gameinfo.court_info.get(0).courtid) && !courtAfter.courtid.equals(scoreData.gameinfo.court_info.get(1).courtid)) {
                    content = "修改半场后通知其他参赛成员!您确定要将前9洞" + scoreData.gameinfo.court_info.get(0).courtname + "修改成"
                            + courtBefore.courtname + ", 后9洞" + scoreData.gameinfo.court_info.get(1).courtname + "修改成"
                            + courtAfter.courtname + "吗？";
                } else if (!courtBefore.courtid.equals(scoreData.gameinfo.court_info.get(0).courtid) && courtAfter.courtid.equals(scoreData.gameinfo.court_info.get(1).courtid)) {
                    content = "修改半场后通知其他参赛成员!您确定要将前9洞" + scoreData.gameinfo.court_info.get(0).courtname + "修改成"
                            + courtBefore.courtname + "吗？";
                }
            }
            dialog.setContentColor(getResources().getColor(R.color.color_333333));
        }
        // This dialog's OK submits only when no scores were found or the user has already accepted
        // the score warning; otherwise OK runs the check again with isUserContinue true.
        boolean IsUpdate = false;
        if (!beforeInput && !afterInput) {
            IsUpdate = true;
        }
        if (isUserContinue) {
            IsUpdate = true;
        }
        final boolean updateCourts = IsUpdate;
        dialog.setMessage(content);
        dialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 确定
                dialog.dismiss();
                if (updateCourts) {
                    // 直接提交后台
                    submitCourts();
                } else {
                    // 已录入成绩，提醒修改半场后再次确认
                    checkScoresAndConfirm(true);
                }
            }
        });
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 取消
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 提交修改后的数据
     */
    private void submitCourts() {
        // Joins the court ids with commas and drops the trailing one. For example, ids 11 and 12
        // give "11,12," and then "11,12". The list holds at least one court here because OK
        // requires courtBefore.
        String courts = "";
        for (int i = 0; i < selectedCourts.size(); i++) {
            courts = courts + selectedCourts.get(i).courtid + ",";
        }
        courts = courts.substring(0, courts.length() - 1);
        SetGameCourseRequest request = new SetGameCourseRequest();
        request.gameid = gameId;
        request.court_info = courts;
        // The progress dialog opens in onStart, and every success, error and failure branch
        // dismisses it.
        apiClient.request(request, new ApiCallback() {
            @Override
            public void onSuccess(int statusCode, Object resObj) {
                BaseResponse res = (BaseResponse) resObj;
                if (res.error_code > 0) {
                    ProgressHelper.dismissDialog();
                    // On success the result carries no data; the caller only learns that the
                    // change went through.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtil.showMessage(getApplicationContext(), res.error_descr);
                    ProgressHelper.dismissDialog();
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
                ProgressHelper.dismissDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                ProgressHelper.showDialog(SelectGameHalfPlaceActivity.this);
            }
        });
    }


    /**
     * 显示各半场的标准杆，选中的半场高亮
     * @param courts 半场对象
     */
    private void updateParViews(List<CourtInfo> courts) {
        // Only the first court's hole_pars is checked for null before each court's list is read.
        if (courts == null || courts.size() == 0)
            return;
        if (courts.get(0).hole_pars == null)
            return;
        // The first call builds one row per court with all circles gray, and later calls only
        // recolor them. Later calls map row i to courts.get(i), so they expect the same order and
        // length as the first list.
        if (parContainer.getChildCount() == 0) {
            // 首次为每个半场创建标准杆视图
            for (int i = 0; i < courts.size(); i++) {
                View vCourt = getLayoutInflater().inflate(R.layout.halfplace_par_layout, null);
                TextView tvName = (TextView) vCourt.findViewById(R.id.court_name);
                tvName.setText(courts.get(i).courtname);
                LinearLayout parContainer = (LinearLayout) vCourt.findViewById(R.id.court_par_layout);
                // Circle width fits nine holes into the screen width minus 20dp and 64dp. If those
                // come to 60 and 192 px on a 1080 px screen, the width is (1080 - 60 - 192) / 9 =
                // 92 px, with an 8dp gap before every circle after the first.
                int iWidth = (screenWidth - DensityUtil.dip2px(SelectGameHalfPlaceActivity.this, 20) - DensityUtil.dip2px(SelectGameHalfPlaceActivity.this, 64)) / 9;
                for (int j = 0; j < courts.get(i).hole_pars.size(); j++) {
                    TextView par = new TextView(SelectGameHalfPlaceActivity.this);
                    par.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    par.setTextColor(getResources().getColor(R.color.white));
                    par.setText(courts.get(i).hole_pars.get(j));
                    par.setGravity(Gravity.CENTER);
                    par.setBackgroundResource(R.drawable.bg_circle_gray);
                    LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(iWidth, iWidth);
                    if (j > 0) {
                        lParams.leftMargin = DensityUtil.dip2px(SelectGameHalfPlaceActivity.this, 8);
                    }
                    parContainer.addView(par, lParams);
                }
                // this.parContainer is the field, while the local variable of the same name is the
                // per-court row inside vCourt.
                this.parContainer.addView(vCourt, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
        } else {
            for (int i = 0; i < courts.size(); i++) {
                CourtInfo info = courts.get(i);
                LinearLayout parContainer = (LinearLayout) this.parContainer.getChildAt(i).findViewById(R.id.court_par_layout);
                for (int j = 0; j < parContainer.getChildCount(); j++) {
                    // Blue marks a court picked in either the front or back row, from the
                    // isChecked flags set by the click handler or by pre-selection.
                    if (info.isChecked) {
                        parContainer.getChildAt(j).setBackgroundResource(R.drawable.bg_circle_blue);
                    } else {
                        parContainer.getChildAt(j).setBackgroundResource(R.drawable.bg_circle_gray);
                    }
                }
            }
        }
    }


    /**
     * 添加半场切换按钮（前九洞，后9洞的切换）
     * @param courts 半场信息
     * @param container 容器
     */
    private void addCourtButtons(final List<CourtInfo> courts, final LinearLayout container) {
        // Old buttons are removed first, so repeated calls do not stack duplicates.
        container.removeAllViews();
        for (int i = 0; i < courts.size(); i++) {
            final CourtInfo court = courts.get(i);
            final TextView tv = new TextView(this);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tv.setTextColor(getResources().getColor(R.color.text_color_black_white));
            tv.setGravity(Gravity.CENTER);

            tv.setText(court.courtname);
            tv.setBackgroundResource(R.drawable.white_blue_btn_bg);
            int pading = DensityUtil.dip2px(getApplicationContext(), 10);

            tv.setPadding(pading, pading, pading, pading);
            // Button width is the screen width minus four 10dp gaps, halved, and the height is a
            // third of that. With 30 px per 10dp on 1080 px, this gives (1080 - 120) / 2 = 480 by
            // 160. RadioGroup.LayoutParams subclasses LinearLayout.LayoutParams, so the
            // LinearLayout accepts it.
            int lWidth = (screenWidth - DensityUtil.dip2px(SelectGameHalfPlaceActivity.this, 10) * 4) / 2;
            RadioGroup.LayoutParams lParams = new RadioGroup.LayoutParams(lWidth, lWidth / 3);
            lParams.topMargin = DensityUtil.dip2px(SelectGameHalfPlaceActivity.this, 5);
            container.addView(tv, lParams);
            // Pre-selects from the original courts by courtid: position 0 against the front row
            // and position 1 against the back row.
            if (selectedCourts != null && selectedCourts.size() > 0) {
                if (container.getId() == beforeContainer.getId()) {
                    if (selectedCourts.get(0).courtid.equals(court.courtid)) {
                        tv.setSelected(true);
                        court.isChecked = true;
                        updateParViews(courts);
                    }
                } else if (container.getId() == afterContainer.getId()) {
                    if (selectedCourts.size()>1&&selectedCourts.get(1).courtid.equals(court.courtid)) {
                        tv.setSelected(true);
                        court.isChecked = true;
                        updateParViews(courts);
                    }
                }
            }
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows are told apart by container id, so the two containers need distinct
                    // ids.
                    if (container.getId() == beforeContainer.getId()) {
                        // 前半场
                        if (tv.isSelected()) {
                            tv.setSelected(false);
                            courtBefore = null;
                        } else {
                            clearSelection(container);
                            tv.setSelected(true);
                            courtBefore = court;
                        }
                    } else if (container.getId() == afterContainer.getId()) {
                        // 后半场
                        if (tv.isSelected()) {
                            tv.setSelected(false);
                            courtAfter = null;
                        } else {
                            clearSelection(container);
                            tv.setSelected(true);
                            courtAfter = court;
                        }
                    }
                    // isChecked is recomputed from scratch: a court is checked if its button is
                    // selected in either row, and child index j is used as the index into courts.
                    for (int j = 0; j < courts.size(); j++) {
                        courts.get(j).isChecked = false;
                    }
                    for (int j = 0; j < beforeContainer.getChildCount(); j++) {
                        if (beforeContainer.getChildAt(j).isSelected()) {
                            courts.get(j).isChecked = true;
                        }
                    }
                    for (int j = 0; j < afterContainer.getChildCount(); j++) {
                        if (afterContainer.getChildAt(j).isSelected()) {
                            courts.get(j).isChecked = true;
                        }
                    }
                    updateParViews(courts);
                }
            });
        }
    }

    /**
     * Expects every child to be a TextView, as addCourtButtons creates them.
     */
    private void clearSelection(LinearLayout container) {
        for (int j = 0; j < container.getChildCount(); j++) {
            TextView t = (TextView) container.getChildAt(j);
            t.setSelected(false);
        }
    }

    /**
     * Court list for the offline path and the fallback path, read from GolfDataStore with courseId
     * parsed by NumberParser.
     */
    private List<CourtInfo> loadCourts() {
        GolfDataStore ds = new GolfDataStore(getApplicationContext());
        return ds.getCourts(NumberParser.parseInt(courseId));
    }
}
