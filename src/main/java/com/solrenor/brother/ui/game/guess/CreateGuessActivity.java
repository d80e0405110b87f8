/*
 * Lets the user define one guess for a room: a description, a red side name, a blue side name and
 * an odds mode, with red and blue odds typed in when the mode is fixed. The room id arrives as the
 * "roomid" intent extra. Pressing the title bar's right text button runs submitGuess, which
 * validates the three text fields, builds a CreateCompetitionRequest and sends it through
 * apiClient. A positive error_code in the reply returns RESULT_OK to the caller and closes the
 * screen.
 */
package com.solrenor.brother.ui.game.guess;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.request.CreateCompetitionRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util2.TitleBarUtil;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.ListItem1Layout;

public class CreateGuessActivity extends BaseTitleActivity {

    /**
     * Copied from the "roomid" extra in onCreate and sent unchanged as the request's roomid; it is
     * null when the extra is absent.
     */
    public String roomId;
    ListItem1Layout descrItem, redNameItem, blueNameItem;
    RadioGroup oddsGroup;
    EditText redOddsInput, blueOddsInput;

    /**
     * The fields are checked in the order content, red, blue, and the first empty one ends the
     * method with its own toast, so only one message shows at a time.
     */
    private void submitGuess() {
        String content = descrItem.getContent();
        String redName = redNameItem.getContent();
        String blueName = blueNameItem.getContent();
        if (StringUtils.isEmpty(content)) {
            ToastUtil.showMessage(this, "内容不能为空");
            return;
        }
        if (StringUtils.isEmpty(redName)) {
            ToastUtil.showMessage(this, "红方不能为空");
            return;
        }
        if (StringUtils.isEmpty(blueName)) {
            ToastUtil.showMessage(this, "蓝方不能为空");
            return;
        }

        CreateCompetitionRequest competitionRequest = new CreateCompetitionRequest();
        competitionRequest.roomid = roomId;
        competitionRequest.content = content;
        competitionRequest.red = redName;
        competitionRequest.blue = blueName;
        // 0: fixed odds entered by the user, 1: natural odds
        competitionRequest.odds_type = oddsGroup.getCheckedRadioButtonId() == R.id.create_guess_fenpeifangshi_fix ? 0 : 1;
        // Odds go out as the raw input text, neither parsed nor range-checked, e.g. "1.00" for
        // both sides by default. In natural mode the two multiple fields are not set at all.
        if (competitionRequest.odds_type == 0) {
            competitionRequest.blue_multiple = blueOddsInput.getText().toString();
            competitionRequest.red_multiple = redOddsInput.getText().toString();
        }
        // onStart shows the progress dialog and onComplete hides it. A transport failure only
        // shows the generic network-error toast.
        apiClient.request(competitionRequest, new ApiCallback() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                ToastUtil.showResource(CreateGuessActivity.this, R.string.request_net_err);
            }

            @Override
            public void onComplete() {
                ProgressHelper.dismissDialog();
            }

            @Override
            public void onStart() {
                ProgressHelper.showDialog(CreateGuessActivity.this);
            }

            @Override
            public void onSuccess(int actionId, Object obj) {
                BaseResponse response = (BaseResponse) obj;
                // A positive error_code is the success branch here: the caller gets RESULT_OK and
                // the activity finishes. Any other code shows the server's error_descr and keeps
                // the form open.
                if (response.error_code > 0) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtil.showMessage(CreateGuessActivity.this, response.error_descr);
                }
            }
        });
    }

    private void initTitleBar() {
        setTitle("创建竞猜");
        setRightText("完成");
        setRightTextColor(R.color.white);

        TitleBarUtil.setStatusBarColor(this, R.color.color_0099ff);
        setTitleBarColor(R.color.color_0099ff);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The views used below are assigned only in createContentView, so this relies on it having
        // run during super.onCreate.
        roomId = getIntent().getStringExtra("roomid");

        initTitleBar();

        // The fixed option is checked before the listener is registered, so this first check does
        // not trigger it. The inputs keep whatever enabled state the layout gives them.
        oddsGroup.check(R.id.create_guess_fenpeifangshi_fix);
        redOddsInput.setText("1.00");
        blueOddsInput.setText("1.00");
        // Switching modes only enables or disables the two inputs and keeps their text. In natural
        // mode submitGuess ignores that text anyway.
        oddsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.create_guess_fenpeifangshi_fix) {
                    redOddsInput.setEnabled(true);
                    blueOddsInput.setEnabled(true);
                } else {
                    redOddsInput.setEnabled(false);
                    blueOddsInput.setEnabled(false);
                }
            }
        });

    }

    @Override
    protected View createContentView() {
        View view = getLayoutInflater().inflate(R.layout.game_guess_create_guess_layout, null);
        descrItem = view.findViewById(R.id.create_guess_descr);
        redNameItem = view.findViewById(R.id.create_guess_red_name);
        blueNameItem = view.findViewById(R.id.create_guess_blue_name);
        oddsGroup = view.findViewById(R.id.create_guess_fenpeifangshi_layout);
        RadioButton radio1 = view.findViewById(R.id.create_guess_fenpeifangshi_fix);
        RadioButton radio2 = view.findViewById(R.id.create_guess_fenpeifangshi_nature);
        redOddsInput = view.findViewById(R.id.create_guess_fenpeifangshi_fix_red);
        blueOddsInput = view.findViewById(R.id.create_guess_fenpeifangshi_fix_blue);

        descrItem.setItemData(false, "内容", null, "请输入内容", true, true, false);
        // A minimum height of 120 dp is converted to pixels for the current screen density.
        descrItem.setEditTextMinHeight(DensityUtil.dip2px(this, 120.0F));
        redNameItem.setItemData(false, "红方", null, "请输入红方名称", true, true, false);
        blueNameItem.setItemData(false, "蓝方", null, "请输入蓝方名称", false, true, false);
        return view;
    }

    /**
     * The base handling runs first, then the form is validated and sent.
     */
    @Override
    protected void onRightButtonClick() {
        super.onRightButtonClick();
        submitGuess();
    }
}
