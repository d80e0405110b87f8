/*
 * Builds an editable bill-detail screen for up to four players of a game: player 0, the first
 * entry of the list passed in, has fee rows and a wide header column, and every player has
 * group-gamble, personal-gamble and total columns. Each input has a TextWatcher that parses the
 * text into the matching UserSettlement field and then calls refreshTotalMoney, so the players
 * list is the single shared state that the on-screen totals and the saved request are built from.
 * When there are other players, "win against other" inputs move personal-gamble amounts between
 * each other player and player 0, keeping player 0's personal gamble equal to the sum of those win
 * amounts. Saving first goes through PurchaseGate.checkJurisdiction, then asks for confirmation if
 * the group gamble does not sum to zero, then sends the whole players list in a
 * SaveGambleResultRequest.
 */
package com.solrenor.brother.ui.accountbook;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.image.ImageLoader2;
import com.solrenor.brother.image.ImageRequest;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.emoji.PurchaseGate;
import com.solrenor.brother.model.UserSettlement;
import com.solrenor.brother.request.SaveGambleResultRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util2.NumberParser;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.ConfirmDialog;

import java.util.ArrayList;

/**
 * 填写账单详情
 */
public class AccountBookFillDetailActivity extends BaseTitleActivity {

    LinearLayout playerLayout;//参与者头像和名字
    LinearLayout groupGambleLayout;//集体赌金              //各项费用和总计分别显示成4列
    LinearLayout personalGambleLayout;//个人赌金
    /**
     * Set to GONE by setupWinOtherPlayerInputs when the list holds only player 0, because then no
     * win-against-other rows exist.
     */
    View personalDetailGambleLayout;//显示个人赌金赢其他人情况
    View winOtherPlayerLeftLine;//个人赌金赢其他人情况，给它加左边线
    LinearLayout winOtherPlayer1Layout;//最多输入3个其他人
    LinearLayout winOtherPlayer2Layout;//最多输入3个其他人
    LinearLayout winOtherPlayer3Layout;//最多输入3个其他人
    EditText winOtherPlayer1Edit;//最多输入3个其他人
    EditText winOtherPlayer2Edit;//最多输入3个其他人
    EditText winOtherPlayer3Edit;//最多输入3个其他人

    //球资，小费，餐饮，外场总计，总计随着输入而变化
    EditText gameMoney;//球资
    EditText tipMoney;//小费
    EditText foodMoney;//餐饮
    EditText outerDiscMoney;//外场
    /**
     * Its children are replaced in initTotalMoneyInputs by four disabled EditTexts, and
     * refreshTotalMoney maps child index i to players.get(i).
     */
    LinearLayout totalMoneyLayout;//总计

    /**
     * Read from the intent extra "gameid" and copied unchanged into the save request; groupId and
     * manualBillId below follow the same path with "groupid" and "manual_bill_id".
     */
    public String gameId;
    public String groupId;
    public String manualBillId;

    /**
     * Pixel width of the header column for player 0, computed once in onCreate from screenWidth.
     */
    int firstPlayerWidth;//第一个参与者宽度约是其他3个的2倍宽
    /**
     * Pixel value used both to size the three other-player columns and as the right margin of the
     * four fee inputs.
     */
    int marginSize;
    /**
     * Pixel width of every input box; box heights are half of it, so each box has a 2:1 aspect
     * ratio.
     */
    int itemWidth;

    /**
     * Deserialized from the "data" extra; the watchers write into these entries in place, and the
     * same list is sent as request.info on save.
     */
    public ArrayList<UserSettlement> players;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("\u8d26\u5355\u8be6\u60c5");
        setRightText("\u4fdd\u5b58");

        // The extras are read before the fill steps below because those steps index into players
        // and the save uses the three ids.
        this.gameId = getIntent().getStringExtra("gameid");
        this.groupId = getIntent().getStringExtra("groupid");
        this.manualBillId = getIntent().getStringExtra("manual_bill_id");
        this.players = (ArrayList<UserSettlement>) getIntent().getSerializableExtra("data");

        //第一个宽度约是2，其他各1
        this.firstPlayerWidth = (int)(screenWidth / 26.5f * 10.5f);
        // Splits the width into 26.5 parts, 10.5 for player 0 and 16 for the others, and takes
        // 40dp of gaps out before dividing by 3. With screenWidth 1080 and 40dp = 120 px:
        // firstPlayerWidth = 427, marginSize = 652, itemWidth = (652 - 120) / 3 = 177.
        this.marginSize = (int)(screenWidth / 26.5f * 16f);
        this.itemWidth = (this.marginSize - DensityUtil.dip2px(this, 40)) / 3;

        // Order matters: initTotalMoneyInputs runs last and ends with refreshTotalMoney, so the
        // totals are recomputed once after every stored value has been loaded into its input. At
        // least one player is needed, because bindFeeInputs reads players.get(0).
        fillPlayerHeaders();
        fillGroupGambleInputs();
        fillPersonalGambleInputs();
        setupWinOtherPlayerInputs();
        bindFeeInputs();
        initTotalMoneyInputs();
    }

    @Override
    protected View createContentView() {
        // The views looked up here are used by every fill and setup step in onCreate, so this
        // lookup has to have run before those steps.
        View contentView = getLayoutInflater().inflate(R.layout.game_accountbook_fill_detail_layout, null);
        playerLayout = contentView.findViewById(R.id.player_layout);
        groupGambleLayout = contentView.findViewById(R.id.group_gamble_layout);
        personalGambleLayout = contentView.findViewById(R.id.personal_gamble_layout);
        personalDetailGambleLayout = contentView.findViewById(R.id.personal_detail_gamble_layout);
        winOtherPlayerLeftLine = contentView.findViewById(R.id.win_other_player_leftline);
        winOtherPlayer1Layout = contentView.findViewById(R.id.win_other_player1);
        winOtherPlayer2Layout = contentView.findViewById(R.id.win_other_player2);
        winOtherPlayer3Layout = contentView.findViewById(R.id.win_other_player3);
        winOtherPlayer1Edit = contentView.findViewById(R.id.win_other_player1_edittext);
        winOtherPlayer2Edit = contentView.findViewById(R.id.win_other_player2_edittext);
        winOtherPlayer3Edit = contentView.findViewById(R.id.win_other_player3_edittext);
        gameMoney = contentView.findViewById(R.id.game_money);
        tipMoney = contentView.findViewById(R.id.tip_money);
        foodMoney = contentView.findViewById(R.id.food_money);
        outerDiscMoney = contentView.findViewById(R.id.outerdisc_money);
        totalMoneyLayout = contentView.findViewById(R.id.total_money_layout);

        return contentView;
    }

    /** 填充用户头像和名字 */
    private void fillPlayerHeaders() {
        playerLayout.removeAllViews();

        // Four header cells are always created so that the columns line up with the input rows
        // below; cells with no matching player are made INVISIBLE, which keeps their space, rather
        // than GONE, which would shift the later columns.
        for (int i=0; i<4; i++) {
            LinearLayout layout = new LinearLayout(this);//头像和名字
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER_HORIZONTAL);
            ImageView imageView = new ImageView(this);//头像
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);//填充
            TextView textView = new TextView(this);//名字
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textView.setTextColor(getResources().getColor(R.color.color_333333));
            textView.setSingleLine();
            textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            int margin = DensityUtil.dip2px(this, 30);
            layout.addView(imageView, new LinearLayout.LayoutParams(margin, margin));
            LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tvParams.topMargin = DensityUtil.dip2px(this, 5);
            layout.addView(textView, tvParams);

            if (i == 0) {//第一个比其他的大
                // Player 0's avatar is 45dp instead of 30dp and its name text is one sp larger.
                imageView.getLayoutParams().width = imageView.getLayoutParams().height = DensityUtil.dip2px(this, 45);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            int dw;
            if (i == 0) {//第一个宽度约是2，其他各1
                dw = firstPlayerWidth;
                // Player 0's cell gives up 15dp, the same amount as the left margin on each other
                // cell. Example with the numbers above: 427 minus 15dp, followed by three cells of
                // 177 px, each with a 15dp left margin.
                dw -= DensityUtil.dip2px(this, 15);//第一个宽度减去间隔
            } else {
                dw = itemWidth;
                layoutParams.leftMargin = DensityUtil.dip2px(this, 15);//间隔大小
            }
            layoutParams.width = dw;
            playerLayout.addView(layout, layoutParams);

            // Only the first four players get a header; for entries at index 4 or above no cell is
            // built.
            if (i < this.players.size()) {
                ImageRequest request = ImageLoader2.newRequest(this);
                request.setPlaceholderResId(R.drawable.defuserlogo);
                request.into(imageView);
                request.setUrl(this.players.get(i).cover);
                request.display();

                textView.setText(this.players.get(i).nickname);
            } else {
                layout.setVisibility(View.INVISIBLE);//隐藏
            }
        }//for
    }

    /** 填充集体赌金输入框 */
    private void fillGroupGambleInputs() {
        // Four boxes are built in a single row, with a 20dp gap after column 0 and 10dp between
        // the rest; the personal and total rows use the same spacing so the columns stay aligned.
        groupGambleLayout.removeAllViews();

        for (int i=0; i<4; i++) {
            final EditText editText = (EditText)getLayoutInflater().inflate(R.layout.game_accountbook_fill_edittext, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(this.itemWidth, this.itemWidth / 2);

            if (i == 0) {
                layoutParams.leftMargin = 0;
            } else if (i == 1) {
                layoutParams.leftMargin = DensityUtil.dip2px(this, 20);
            } else {
                layoutParams.leftMargin = DensityUtil.dip2px(this, 10);
            }
            this.groupGambleLayout.addView(editText, layoutParams);

            // Only boxes that have a player get a watcher, so the hidden boxes never write to the
            // list.
            if (i < this.players.size()) {
                final UserSettlement us = this.players.get(i);
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The player's group_gamble_money takes whatever NumberParser.parseInt
                        // returns for the current text, and the totals are then rebuilt from the
                        // list.
                        us.group_gamble_money = NumberParser.parseInt(s.toString());

                        refreshTotalMoney();

                        // The watcher is detached while ScoreTextStyler runs, so any text change
                        // made during styling cannot re-enter afterTextChanged and loop.
                        editText.removeTextChangedListener(this);
                        ScoreTextStyler.applyScoreStyle(editText);
                        editText.addTextChangedListener(this);
                    }
                });

                // This setText runs after the watcher is attached, so loading the stored value
                // also runs the watcher once: the value is parsed back into the same field, the
                // totals refresh and the styling is applied.
                editText.setText("" + us.group_gamble_money);
            } else {
                editText.setVisibility(View.INVISIBLE);
            }
        }//for
    }

    /**
     * Sizes the four fee boxes, which sit in a RelativeLayout, to the same box size as the column
     * rows, then binds each one to a fee field on player 0. The ball fee, tip and meals are kept
     * at or below zero; outer_disc is stored as typed.
     */
    private void bindFeeInputs() {
        RelativeLayout.LayoutParams feeParams5 = (RelativeLayout.LayoutParams) this.gameMoney.getLayoutParams();
        RelativeLayout.LayoutParams feeParams4 = (RelativeLayout.LayoutParams) this.tipMoney.getLayoutParams();
        RelativeLayout.LayoutParams feeParams3 = (RelativeLayout.LayoutParams) this.foodMoney.getLayoutParams();
        RelativeLayout.LayoutParams feeParams2 = (RelativeLayout.LayoutParams) this.outerDiscMoney.getLayoutParams();
        feeParams2.width = this.itemWidth;
        feeParams3.width = this.itemWidth;
        feeParams4.width = this.itemWidth;
        feeParams5.width = this.itemWidth;
        feeParams2.height = this.itemWidth / 2;
        feeParams3.height = this.itemWidth / 2;
        feeParams4.height = this.itemWidth / 2;
        feeParams5.height = this.itemWidth / 2;

        // The right margin of marginSize pushes each fee box out of the area taken by the three
        // other-player columns, leaving it under player 0's column.
        feeParams2.rightMargin = this.marginSize;
        feeParams3.rightMargin = this.marginSize;
        feeParams4.rightMargin = this.marginSize;
        feeParams5.rightMargin = this.marginSize;

        this.gameMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A positive entry is flipped to negative, so these three fees can only lower
                // player 0's total. For example, typing 50 gives v = -50 and the text becomes
                // "-50"; that setText re-enters this watcher with -50, which is not above zero, so
                // the recursion stops after one level.
                int v = NumberParser.parseInt(s.toString());
                if (v > 0) {
                    v = -v;

                    gameMoney.setText("" + (-Math.abs(v)));
                    // After the text is replaced, the cursor is moved to the end so that typing
                    // continues after the digits.
                    gameMoney.setSelection(gameMoney.getText().toString().length());
                }
                // Only player 0 carries fees; refreshTotalMoney adds the fees to player 0 alone.
                AccountBookFillDetailActivity.this.players.get(0).ball_fee = v;//球资

                refreshTotalMoney();

                gameMoney.removeTextChangedListener(this);
                ScoreTextStyler.applyScoreStyle(gameMoney);
                gameMoney.addTextChangedListener(this);
            }
        });

        this.tipMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int v = NumberParser.parseInt(s.toString());
                if (v > 0) {
                    v = -v;

                    tipMoney.setText("" + (-Math.abs(v)));
                    tipMoney.setSelection(tipMoney.getText().toString().length());
                }
                AccountBookFillDetailActivity.this.players.get(0).gratuity = v;//小费

                refreshTotalMoney();

                tipMoney.removeTextChangedListener(this);
                ScoreTextStyler.applyScoreStyle(tipMoney);
                tipMoney.addTextChangedListener(this);
            }
        });

        this.foodMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int v = NumberParser.parseInt(s.toString());
                if (v > 0) {
                    v = -v;

                    foodMoney.setText("" + (-Math.abs(v)));
                    foodMoney.setSelection(foodMoney.getText().toString().length());
                }
                AccountBookFillDetailActivity.this.players.get(0).meals = v;//餐饮

                refreshTotalMoney();

                foodMoney.removeTextChangedListener(this);
                ScoreTextStyler.applyScoreStyle(foodMoney);
                foodMoney.addTextChangedListener(this);
            }
        });

        this.outerDiscMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Unlike the other three fees, outer_disc is not forced negative, so it can raise
                // or lower player 0's total.
                AccountBookFillDetailActivity.this.players.get(0).outer_disc = NumberParser.parseInt(s.toString());

                refreshTotalMoney();

                outerDiscMoney.removeTextChangedListener(this);
                ScoreTextStyler.applyScoreStyle(outerDiscMoney);
                outerDiscMoney.addTextChangedListener(this);
            }
        });

        // Loading the stored fees runs each watcher once, so a positive stored fee is shown and
        // stored back as its negative.
        this.gameMoney.setText("" + this.players.get(0).ball_fee);
        this.tipMoney.setText("" + this.players.get(0).gratuity);
        this.foodMoney.setText("" + this.players.get(0).meals);
        this.outerDiscMoney.setText("" + this.players.get(0).outer_disc);
    }

    /** 填充个人赌金输入框 */
    private void fillPersonalGambleInputs() {
        // Builds the personal-gamble row with the same layout as the group row.
        personalGambleLayout.removeAllViews();

        for (int i=0; i<4; i++) {
            final EditText editText = (EditText)getLayoutInflater().inflate(R.layout.game_accountbook_fill_edittext, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(this.itemWidth, this.itemWidth / 2);

            if (i == 0) {
                layoutParams.leftMargin = 0;
            } else if (i == 1) {
                layoutParams.leftMargin = DensityUtil.dip2px(this, 20);
            } else {
                layoutParams.leftMargin = DensityUtil.dip2px(this, 10);
            }

            // With only player 0 the personal box can be typed into directly; otherwise every box
            // is disabled and its value is set only by the win-against-other watchers through
            // setText.
            if (this.players.size() == 1) {//只有自己时才可以直接输入
                editText.setEnabled(true);
            } else {
                editText.setEnabled(false);
            }

            this.personalGambleLayout.addView(editText, layoutParams);

            if (i < this.players.size()) {
                final UserSettlement us = this.players.get(i);

                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        us.personal_gamble_money = NumberParser.parseInt(s.toString());

                        refreshTotalMoney();

                        editText.removeTextChangedListener(this);
                        ScoreTextStyler.applyScoreStyle(editText);
                        editText.addTextChangedListener(this);
                    }
                });

                // As in the group row, loading the stored value runs the watcher and refreshes the
                // totals once.
                editText.setText("" + us.personal_gamble_money);
            } else {
                editText.setVisibility(View.INVISIBLE);
            }
        }//for
    }

    /** 初始化总计输入框 */
    private void initTotalMoneyInputs() {
        // Replaces the total row's children with four fresh EditTexts; refreshTotalMoney later
        // writes into and disables them.
        totalMoneyLayout.removeAllViews();

        for (int i=0; i<4; i++) {
            final EditText editText = (EditText)getLayoutInflater().inflate(R.layout.game_accountbook_fill_edittext, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(this.itemWidth, this.itemWidth / 2);

            if (i == 0) {
                layoutParams.leftMargin = 0;
            } else if (i == 1) {
                layoutParams.leftMargin = DensityUtil.dip2px(this, 20);
            } else {
                layoutParams.leftMargin = DensityUtil.dip2px(this, 10);
            }
            this.totalMoneyLayout.addView(editText, layoutParams);

            // Only total boxes that have a player are made visible, and refreshTotalMoney writes
            // only into visible boxes.
            if (i < this.players.size()) {
                editText.setVisibility(View.VISIBLE);
            } else {
                editText.setVisibility(View.INVISIBLE);
            }

            // This watcher stores nothing; it only restyles the text that refreshTotalMoney
            // writes.
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    editText.removeTextChangedListener(this);
                    ScoreTextStyler.applyScoreStyle(editText);
                    editText.addTextChangedListener(this);
                }
            });
        }//for

        // Fills the new total boxes from the values already loaded into the list by the earlier
        // fill steps.
        refreshTotalMoney();
    }

    /** 刷新总计 */
    private void refreshTotalMoney() {
        // Walks the total boxes by index and takes the player with the same index, so box i always
        // shows the total for players.get(i).
        for (int i=0; i<this.totalMoneyLayout.getChildCount(); i++) {
            EditText editText = (EditText)this.totalMoneyLayout.getChildAt(i);
            // Boxes without a player are skipped but are still disabled below.
            if (i < this.players.size() && editText.getVisibility() == View.VISIBLE) {
                int money;
                UserSettlement us = this.players.get(i);
                // Example for player 0: group 100, personal 30, ball fee -200, meals -50, tip -20,
                // outer_disc 10 gives 100 + 30 - 200 - 50 - 20 + 10 = -130. A player with group
                // -60 and personal -30 gets -90. The value is also stored in summary_money, which
                // travels with the saved list.
                if (i == 0) {//第1个的总计是 球资，小费，餐饮，外场，个人赌金以及集体赌金的总和
                    //球资，小费，餐饮，外场只计入自己
                    money = us.group_gamble_money + us.personal_gamble_money + us.ball_fee + us.meals + us.gratuity + us.outer_disc;
                } else {
                    money = us.group_gamble_money + us.personal_gamble_money;
                }

                //记录总计
                us.summary_money = money;

                editText.setText("" + money);
            }

            // Every total box ends up disabled, so totals can change only through the other
            // inputs.
            editText.setEnabled(false);//不允许输入，由其他输入框决定
        }
    }

    /** 显示个人赌金赢其他人情况 */
    private void setupWinOtherPlayerInputs() {
        // otherCount is the number of players besides player 0, and it decides both how many win
        // rows are shown and the height of the left line: itemWidth * (0.5 * otherCount - 0.25) +
        // 30dp. With itemWidth 177 px, one other player gives 44 px plus 30dp, and three give 221
        // px plus 30dp.
        int otherCount = this.players.size() - 1;

        if (otherCount == 0) {//这是只有自己
            //个人赌金全部输入自己
            this.personalDetailGambleLayout.setVisibility(View.GONE);

            return;
        }

        //个人赌金赢其他人情况，个人赌金显示在另外一列，修改最左边1个，2个或3个，其余自动修改个人赌金那一列的一个或者多个
        ViewGroup.LayoutParams wopParams3 = this.winOtherPlayer1Edit.getLayoutParams();
        // The three win boxes get the same width and half-width height as every other input box.
        ViewGroup.LayoutParams wopParams2 = this.winOtherPlayer2Edit.getLayoutParams();
        ViewGroup.LayoutParams wopParams1 = this.winOtherPlayer3Edit.getLayoutParams();
        wopParams1.width = this.itemWidth;
        wopParams2.width = this.itemWidth;
        wopParams3.width = this.itemWidth;

        wopParams3 = this.winOtherPlayer1Edit.getLayoutParams();
        wopParams2 = this.winOtherPlayer2Edit.getLayoutParams();
        wopParams1 = this.winOtherPlayer3Edit.getLayoutParams();
        wopParams1.height = this.itemWidth / 2;
        wopParams2.height = this.itemWidth / 2;
        wopParams3.height = this.itemWidth / 2;

        //调整各列宽度
        this.winOtherPlayer1Layout.getLayoutParams().width = (int)(this.itemWidth * 1.5f + DensityUtil.dip2px(this, 20));
        // Each win row is one column wider than the previous one (1.5, 2.5 and 3.5 item widths,
        // plus 10dp more of gap each time), so row n reaches from the right edge over to the
        // personal column of player n.
        this.winOtherPlayer2Layout.getLayoutParams().width = (int)(this.itemWidth * 2.5f + DensityUtil.dip2px(this, 30));
        this.winOtherPlayer3Layout.getLayoutParams().width = (int)(this.itemWidth * 3.5f + DensityUtil.dip2px(this, 40));

        //子元素也要调整
        this.winOtherPlayer1Layout.getChildAt(0).getLayoutParams().width = this.winOtherPlayer1Layout.getLayoutParams().width - this.itemWidth;
        this.winOtherPlayer2Layout.getChildAt(0).getLayoutParams().width = this.winOtherPlayer2Layout.getLayoutParams().width - this.itemWidth;
        this.winOtherPlayer3Layout.getChildAt(0).getLayoutParams().width = this.winOtherPlayer3Layout.getLayoutParams().width - this.itemWidth;

        //调整最左边线位置
        ((LinearLayout.LayoutParams)this.winOtherPlayerLeftLine.getLayoutParams()).leftMargin = (int)(screenWidth - DensityUtil.dip2px(this, 71) - this.itemWidth * 3.5f);
        //左边线高度随其他参与者人数变化
        this.winOtherPlayerLeftLine.getLayoutParams().height = (int)(this.itemWidth * (0.5f * otherCount - 0.25f) + DensityUtil.dip2px(this, 30));

        // All three rows are hidden first, and the blocks below then show only as many as there
        // are other players, up to three.
        this.winOtherPlayer1Layout.setVisibility(View.GONE);
        this.winOtherPlayer2Layout.setVisibility(View.GONE);
        this.winOtherPlayer3Layout.setVisibility(View.GONE);

        if (otherCount > 0) {
            this.winOtherPlayer1Layout.setVisibility(View.VISIBLE);
            // The stored win amount is loaded before the watcher is attached.
            this.winOtherPlayer1Edit.setText("" + this.players.get(1).personal_gamble_win_money);
            // Each win watcher moves amounts between the other player and player 0.
            // beforeTextChanged records the old win value, the change is subtracted from that
            // player's personal gamble, and player 0's personal gamble is then set to the sum of
            // all other players' win amounts.
            this.winOtherPlayer1Edit.addTextChangedListener(new TextWatcher() {
                int old = 0;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // old is refreshed before each edit, so diff is always measured against the
                    // text that was there just before this change.
                    old = NumberParser.parseInt(s.toString());
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    AccountBookFillDetailActivity.this.players.get(1).personal_gamble_win_money = NumberParser.parseInt(s.toString());

                    int cv = NumberParser.parseInt(s.toString());
                    // Example: the win amount goes from 0 to 40, so diff = -40 and player 1's
                    // personal gamble moves from 0 to -40; if the other win fields are 0, player
                    // 0's personal gamble becomes 40.
                    int diff = old - cv;//差额

                    // The personal box at the same index as the player is updated by setText; its
                    // own watcher then also stores the value and refreshes the totals.
                    EditText et = (EditText)personalGambleLayout.getChildAt(1);
                    cv = (NumberParser.parseInt(et.getText().toString()) + diff);
                    et.setText("" + cv);

                    //记录游戏对像的金额
                    AccountBookFillDetailActivity.this.players.get(1).personal_gamble_money = cv;

                    //自己的个人赌金重新平衡
                    cv = 0;
                    // The sum runs over every entry from index 1 onward, not just the shown rows,
                    // and replaces player 0's personal value instead of adding to it.
                    for (int i=1; i<AccountBookFillDetailActivity.this.players.size(); i++) {
                        cv += AccountBookFillDetailActivity.this.players.get(i).personal_gamble_win_money;
                    }

                    //修改自己赌金
                    ((EditText)personalGambleLayout.getChildAt(0)).setText("" + cv);
                    //记录自己金额
                    AccountBookFillDetailActivity.this.players.get(0).personal_gamble_money = cv;

                    // The watcher is detached while styling so that a styling text change cannot
                    // reapply the diff.
                    winOtherPlayer1Edit.removeTextChangedListener(this);
                    ScoreTextStyler.applyScoreStyle(winOtherPlayer1Edit);
                    winOtherPlayer1Edit.addTextChangedListener(this);
                }
            });

            // The loaded win value is set before the watcher is attached, so the stored personal
            // gamble columns are not changed again on opening; only the styling is applied.
            ScoreTextStyler.applyScoreStyle(this.winOtherPlayer1Edit);
        }

        // Same balancing as the first row, bound to player 2 and personal column 2.
        if (otherCount > 1) {
            this.winOtherPlayer2Layout.setVisibility(View.VISIBLE);
            this.winOtherPlayer2Edit.setText("" + this.players.get(2).personal_gamble_win_money);
            this.winOtherPlayer2Edit.addTextChangedListener(new TextWatcher() {
                int old = 0;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    old = NumberParser.parseInt(s.toString());
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    AccountBookFillDetailActivity.this.players.get(2).personal_gamble_win_money = NumberParser.parseInt(s.toString());

                    int cv = NumberParser.parseInt(s.toString());
                    int diff = old - cv;//差额

                    EditText et = (EditText)personalGambleLayout.getChildAt(2);
                    cv = (NumberParser.parseInt(et.getText().toString()) + diff);
                    et.setText("" + cv);

                    //记录游戏对像的金额
                    AccountBookFillDetailActivity.this.players.get(2).personal_gamble_money = cv;

                    //自己的个人赌金重新平衡
                    cv = 0;
                    for (int i=1; i<AccountBookFillDetailActivity.this.players.size(); i++) {
                        cv += AccountBookFillDetailActivity.this.players.get(i).personal_gamble_win_money;
                    }

                    //修改自己赌金
                    ((EditText)personalGambleLayout.getChildAt(0)).setText("" + cv);
                    //记录自己金额
                    AccountBookFillDetailActivity.this.players.get(0).personal_gamble_money = cv;

                    winOtherPlayer2Edit.removeTextChangedListener(this);
                    ScoreTextStyler.applyScoreStyle(winOtherPlayer2Edit);
                    winOtherPlayer2Edit.addTextChangedListener(this);
                }
            });

            ScoreTextStyler.applyScoreStyle(this.winOtherPlayer2Edit);
        }

        // Same balancing as the first row, bound to player 3 and personal column 3.
        if (otherCount > 2) {
            this.winOtherPlayer3Layout.setVisibility(View.VISIBLE);
            this.winOtherPlayer3Edit.setText("" + this.players.get(3).personal_gamble_win_money);
            this.winOtherPlayer3Edit.addTextChangedListener(new TextWatcher() {
                int old = 0;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    old = NumberParser.parseInt(s.toString());
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    AccountBookFillDetailActivity.this.players.get(3).personal_gamble_win_money = NumberParser.parseInt(s.toString());

                    int cv = NumberParser.parseInt(s.toString());
                    int diff = old - cv;//差额

                    EditText et = (EditText)personalGambleLayout.getChildAt(3);
                    cv = (NumberParser.parseInt(et.getText().toString()) + diff);
                    et.setText("" + cv);

                    //记录游戏对像的金额
                    AccountBookFillDetailActivity.this.players.get(3).personal_gamble_money = cv;

                    //自己的个人赌金重新平衡
                    cv = 0;
                    for (int i=1; i<AccountBookFillDetailActivity.this.players.size(); i++) {
                        cv += AccountBookFillDetailActivity.this.players.get(i).personal_gamble_win_money;
                    }

                    //修改自己赌金
                    ((EditText)personalGambleLayout.getChildAt(0)).setText("" + cv);
                    //记录自己金额
                    AccountBookFillDetailActivity.this.players.get(0).personal_gamble_money = cv;

                    winOtherPlayer3Edit.removeTextChangedListener(this);
                    ScoreTextStyler.applyScoreStyle(winOtherPlayer3Edit);
                    winOtherPlayer3Edit.addTextChangedListener(this);
                }
            });

            ScoreTextStyler.applyScoreStyle(this.winOtherPlayer3Edit);
        }
    }

    /**
     * The save button first goes through PurchaseGate.checkJurisdiction with the "golf_bill" key
     * before anything is checked or sent.
     */
    @Override
    protected void onRightButtonClick() {
        super.onRightButtonClick();

        // 检查 golf_bill 权限，通过后再保存
        PurchaseGate.checkJurisdiction(this, "golf_bill",
                new PurchaseGate.JurisdictionCallback() {
                    @Override
                    public void onResult(boolean hasToast) {
                        // The save path continues only when the callback receives true; on false
                        // nothing more happens here.
                        if (hasToast) {
                            confirmSaveIfUnbalanced();
                        }
                    }
                });
    }

    /** 检查是否对平？是否需要询问 */
    private void confirmSaveIfUnbalanced() {
        // Sums group_gamble_money over every player in the list. For example, 100, -60 and -40 sum
        // to 0 and save directly, while 100 and -50 sum to 50 and open the confirm dialog.
        int sum = 0;
        for (int i=0; i<this.players.size(); i++) {
            sum += this.players.get(i).group_gamble_money;
        }

        if (sum != 0) {
            final ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setTitle("\u63d0\u793a");
            dialog.setMessage("\u96c6\u4f53\u6e38\u620f\u5bf9\u8d26\u4e0d\u5e73\uff0c\u8be5\u9879\u6570\u636e\u5c06\u65e0\u6cd5\u7eb3\u5165\u7edf\u8ba1\u6570\u636e\u3002\u60a8\u786e\u5b9a\u8981\u4fdd\u5b58\u5417\uff1f");
            // The positive button starts the save and then closes the dialog; the negative button
            // only closes it, leaving the inputs unchanged.
            dialog.setPositiveButton("\u786e\u5b9a", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //确定
                    saveBill();

                    dialog.dismiss();
                }
            });
            dialog.setNegativeButton("\u53d6\u6d88", new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });

            dialog.show();
        } else {
            saveBill();
        }
    }

    /** 保存账单：保存成功之后返回结果并关闭页面 */
    private void saveBill() {
        // The request carries the three intent ids and the live players list, which holds every
        // value the watchers have written, including summary_money.
        SaveGambleResultRequest request = new SaveGambleResultRequest();
        request.gameid = this.gameId;
        request.groupid = this.groupId;
        request.id = this.manualBillId;
        request.info = this.players;//还传一个info信息

        // onStart shows a progress dialog and onComplete hides it; a network failure shows a toast
        // and leaves the page open.
        apiClient.request(request, new ApiCallback() {
            @Override
            public void onFailure(int code, String error) {

                ToastUtil.showResource(AccountBookFillDetailActivity.this, R.string.request_net_err);
            }

            @Override
            public void onComplete() {

                ProgressHelper.dismissDialog();
            }

            @Override
            public void onStart() {

                ProgressHelper.showDialog(AccountBookFillDetailActivity.this);
            }

            @Override
            public void onSuccess(int code, Object data) {
                // The branch depends on the returned BaseResponse's error_code.
                BaseResponse resp = (BaseResponse)data;
                // When error_code is above zero a toast is shown, RESULT_OK is returned to the
                // calling screen and this page closes; otherwise error_descr is shown and the page
                // stays open.
                if (resp.error_code > 0) {
                    ToastUtil.showMessage(AccountBookFillDetailActivity.this, "\u4fdd\u5b58\u6210\u529f");

                    AccountBookFillDetailActivity.this.setResult(RESULT_OK);
                    AccountBookFillDetailActivity.this.finish();
                } else {
                    ToastUtil.showMessage(AccountBookFillDetailActivity.this, resp.error_descr);
                }
            }
        });
    }
}
