/*
 * Shows one game rule, passed in as a GambleConfig under "data", as a form of rows, and lets the
 * user add, edit, delete, learn or pick it according to the "operate" extra. createContentView
 * reads the extras, hides rows by the rule's ename and then fills the rows that are still visible.
 * Each clickable row opens a chooser or detail screen with its own request code, and
 * onActivityResult writes the answer back into gambleBean and relabels the row. The confirm button
 * leads to saveRule, learnRule or an immediate result, and the right title button leads to
 * deletion. All of these paths share gambleBean.
 */
package com.solrenor.brother.ui.gamble;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solrenor.brother.ActivityStack;
import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.ApiRequest;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.api.JsonUtils;
import com.solrenor.brother.emoji.RuleLabels;
import com.solrenor.brother.model.GambleConfig;
import com.solrenor.brother.model.KeyValue;
import com.solrenor.brother.request.AddUserRuleRequest;
import com.solrenor.brother.request.DeleteUserRuleRequest;
import com.solrenor.brother.request.EditUserRuleRequest;
import com.solrenor.brother.match.SaveRuleResponse;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.ui.game.SelectItemActivity;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.util2.NumberParser;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.ConfirmDialog;
import com.solrenor.brother.widget.ListItem2Layout;

import java.util.HashMap;

// 规则详情
public class GambleRuleDetailActivity extends BaseTitleActivity {
    /**
     * Bottom action button. Its label and its click action both follow operate, and learnRule
     * disables it after a successful learn.
     */
    Button confirmButton;

    ListItem2Layout nameItem;
    /**
     * Shows "请设置" followed by the rule name, and is set once in fillRuleViews from the loaded
     * name.
     */
    TextView nameTip;
    ListItem2Layout rewardItem;
    ListItem2Layout chirouItem;
    ListItem2Layout maxItem;
    ListItem2Layout dingdongItem;
    ListItem2Layout baodongItem;
    /**
     * The two 8421 rows are visible only for the "4_8421" rule type, where they replace every
     * general row and edit draw_8421 and duty_8421.
     */
    ListItem2Layout draw8421Item;
    ListItem2Layout duty8421Item;
    /**
     * Its text reaches gambleBean.rule_memo only when saveRule runs. learnRule and the "select"
     * result send the memo as it was loaded, and in those modes the field is locked anyway.
     */
    EditText memoEdit;

    /**
     * Mode from the intent: "add", "add_select", "modify", "modify_select", "select" or "watch".
     * Any other value leaves the confirm button as the layout defines it, and a click on it does
     * nothing.
     */
    private String operate;
    /**
     * The rule being shown and edited. It must be non-null, because createContentView dereferences
     * it at once. Chooser results write single fields into it, while the baodong, chirou and
     * reward screens return a whole replacement copy.
     */
    private GambleConfig gambleBean;
    /**
     * Read only in "modify" mode. When it equals "select", the delete button is not offered.
     */
    private String from;

    @Override
    @SuppressLint("InflateParams")
    protected View createContentView() {
        setTitle("规则详情");
        // The extras are read before any view work, because row visibility below depends on
        // gambleBean.ename and the button setup depends on operate.
        gambleBean = (GambleConfig) getIntent().getSerializableExtra("data");
        operate = getIntent().getStringExtra("operate");
        from = getIntent().getStringExtra("from");
        // Inflated with a null parent, which is what the InflateParams suppression covers. The
        // view is returned to the base class instead of being attached here.
        View contentView = getLayoutInflater().inflate(
                R.layout.gamble_rule_detail_layout, null);
        nameItem = (ListItem2Layout) contentView
                .findViewById(R.id.rule_detail_name);
        nameTip = (TextView) contentView
                .findViewById(R.id.rule_detail_name_tip);
        maxItem = (ListItem2Layout) contentView
                .findViewById(R.id.rule_detail_fengding_btn);
        dingdongItem = (ListItem2Layout) contentView
                .findViewById(R.id.rule_detail_dingdong_btn);
        chirouItem = (ListItem2Layout) contentView
                .findViewById(R.id.rule_detail_chirou_btn);
        baodongItem = (ListItem2Layout) contentView
                .findViewById(R.id.rule_detail_baodong_btn);
        rewardItem = (ListItem2Layout) contentView
                .findViewById(R.id.rule_detail_reward_btn);

        draw8421Item = (ListItem2Layout) contentView
                .findViewById(R.id.rule_detail_8421_draw_btn);
        duty8421Item = (ListItem2Layout) contentView
                .findViewById(R.id.rule_detail_8421_duty_btn);

        memoEdit = (EditText) contentView.findViewById(R.id.rule_detail_rule_memo);

        // Every row shares the activity as its click listener, and onClick tells the rows apart by
        // view id.
        draw8421Item.setOnClickListener(this);
        duty8421Item.setOnClickListener(this);

        confirmButton = (Button) contentView
                .findViewById(R.id.rule_detail_add_btn);
        confirmButton.setOnClickListener(this);
        maxItem.setOnClickListener(this);
        dingdongItem.setOnClickListener(this);
        chirouItem.setOnClickListener(this);
        baodongItem.setOnClickListener(this);
        rewardItem.setOnClickListener(this);
        draw8421Item.setOnClickListener(this);
        duty8421Item.setOnClickListener(this);
        // 隐藏不需要的Item

        if ("2_gross".equals(gambleBean.ename)) {
            dingdongItem.setVisibility(View.GONE);
            chirouItem.setVisibility(View.GONE);
            baodongItem.setVisibility(View.GONE);
            draw8421Item.setVisibility(View.GONE);
            duty8421Item.setVisibility(View.GONE);
        } else if ("2_hole".equals(gambleBean.ename) || "3_skin".equals(gambleBean.ename) || "4_skin".equals(gambleBean.ename)) {
            baodongItem.setVisibility(View.GONE);
            draw8421Item.setVisibility(View.GONE);
            duty8421Item.setVisibility(View.GONE);
        } else if ("4_8421".equals(gambleBean.ename)) {
            rewardItem.setVisibility(View.GONE);
            draw8421Item.setVisibility(View.GONE);
            duty8421Item.setVisibility(View.GONE);
        }

        // The second pass settles the 8421 rows and overrides the first pass. For "4_8421" only
        // those two rows are shown and every general row is hidden. For any other type both rows
        // are hidden.
        if ("4_8421".equals(gambleBean.ename)) {
            draw8421Item.setVisibility(View.VISIBLE);
            duty8421Item.setVisibility(View.VISIBLE);
            maxItem.setVisibility(View.GONE);
            dingdongItem.setVisibility(View.GONE);
            chirouItem.setVisibility(View.GONE);
            baodongItem.setVisibility(View.GONE);
            rewardItem.setVisibility(View.GONE);
        } else {
            draw8421Item.setVisibility(View.GONE);
            duty8421Item.setVisibility(View.GONE);
        }

        // Must run after both visibility passes, because fillRuleViews fills only rows that are
        // not GONE and may hide the meat row itself.
        fillRuleViews();

        // In add, add_select and modify_select the button is only shown with the label 确定. Modify
        // also offers deletion on the right title button.
        if ("add".equals(operate)) {
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setText("确定");
        } else if ("add_select".equals(operate)) {
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setText("确定");
        } else if ("modify_select".equals(operate)) {
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setText("确定");
        } else if ("modify".equals(operate)) {
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setText("确定");
            // Deletion needs a saved userruleid, and it is not offered when from equals "select".
            if (!"select".equals(from)
                    && !StringUtils.isEmpty(gambleBean.userruleid)) {
                setRightText("删除");
            }
        } else if ("select".equals(operate) || "watch".equals(operate)) {
            if ("select".equals(operate)) {
                confirmButton.setVisibility(View.VISIBLE);
                confirmButton.setText("确定");
            } else if ("watch".equals(operate)) {
                confirmButton.setVisibility(View.VISIBLE);
                confirmButton.setText("学习");
            }
            nameItem.setOnClickListener(null);
            nameItem.getRightEditTextView().setEnabled(false);
            maxItem.setOnClickListener(null);
            dingdongItem.setOnClickListener(null);
            draw8421Item.setOnClickListener(null);
            duty8421Item.setOnClickListener(null);
            memoEdit.setEnabled(false);
            memoEdit.setHint(null);
        }

        return contentView;
    }

    /**
     * Copies the typed name and the memo into gambleBean and sends the rule as JSON. isAdd comes
     * from onClick: it is true for add and add_select, and false for modify and modify_select.
     */
    private void saveRule(boolean isAdd) {
        final String newName = nameItem.getRightEditTextView().getText()
                .toString();
        // The memo is stored into gambleBean before the name check, so it is kept even if an empty
        // name then stops the save with a toast.
        gambleBean.rule_memo = memoEdit.getText().toString();
        if (StringUtils.isEmpty(newName)) {
            ToastUtil.showMessage(getApplicationContext(), "请给规则起一个名称吧");
            return;
        }

        ApiRequest request = null;
        // An add request is sent for a new rule, for a rule without a userruleid, or when the name
        // was changed. Only an unchanged name on a saved rule is sent as an edit. Example:
        // renaming saved rule "A" to "B" sends an add request carrying "B", not an edit of "A".
        // The comparison uses the old rulename because the assignment comes after it.
        if (isAdd || StringUtils.isEmpty(gambleBean.userruleid) // 增加一个新的规则
                || !newName.equals(gambleBean.rulename)) // 或者保存规则时，名称改变了
        {
            AddUserRuleRequest request2 = new AddUserRuleRequest();
            // rulename is set before toJson so that the JSON carries the typed name. The edit
            // branch does the same.
            gambleBean.rulename = newName;
            request2.rule = JsonUtils.toJson(gambleBean);
            request = request2;

        } else {
            EditUserRuleRequest request2 = new EditUserRuleRequest();
            gambleBean.rulename = newName;
            request2.rule = JsonUtils.toJson(gambleBean);
            request = request2;
        }

        // A progress dialog spans the request through onStart and onComplete. onFailure only shows
        // a network-error toast and leaves the screen open.
        apiClient.requestAsync(request,
                SaveRuleResponse.class, new ApiCallback() {
                    @Override
                    public void onFailure(int arg0, String arg1) {
                        ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        ProgressHelper.dismissDialog();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        ProgressHelper.showDialog(GambleRuleDetailActivity.this);
                    }

                    @Override
                    public void onSuccess(int arg0, Object arg1) {
                        SaveRuleResponse response = (SaveRuleResponse) arg1;
                        // A positive error_code counts as success. Otherwise the server's
                        // error_descr is shown and the screen stays open for another try.
                        if (response.error_code > 0) {
                            // After an add, this screen closes together with every
                            // GambleAddRuleActivity that ActivityStack holds, and no result is
                            // set.
                            if ("add".equals(operate)) {
                                ToastUtil.showMessage(
                                        getApplicationContext(), "添加成功");
                                ActivityStack.getInstance().finishActivities(
                                        GambleAddRuleActivity.class);
                                finish();
                            } else if ("add_select".equals(operate)) {
                                Intent intent = new Intent();
                                intent.putExtra("data", response.ruleinfo);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else if ("modify_select".equals(operate)) {
                                Intent intent = new Intent();
                                intent.putExtra("data", response.ruleinfo);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else if ("modify".equals(operate)) {
                                ToastUtil.showMessage(
                                        getApplicationContext(), "修改成功");
                                Intent intent = new Intent();
                                intent.putExtra("data", response.ruleinfo);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                ActivityStack.getInstance().finishActivities(
                                        GambleAddRuleActivity.class);
                                finish();
                            }
                        } else {
                            ToastUtil.showMessage(getApplicationContext(),
                                    response.error_descr);
                        }
                    }
                });
    }

    /**
     * Handles the right title button, labelled 删除 in modify mode, by asking for confirmation
     * before deleting.
     */
    @Override
    protected void onRightButtonClick() {
        super.onRightButtonClick();
        showDeleteConfirm();
    }

    /**
     * Deletion runs only after 确定 is pressed in the dialog. It sends gambleBean.userruleid, and on
     * success it closes this screen without setting a result.
     */
    private void showDeleteConfirm() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle("提示");
        dialog.setMessage("您确定要删除这个游戏规则吗?");
        dialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeleteUserRuleRequest request = new DeleteUserRuleRequest();
                request.userruleid = gambleBean.userruleid;
                apiClient.request(request,
                        new ApiCallback() {
                            @Override
                            public void onFailure(int arg0, String arg1) {
                                ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
                            }

                            @Override
                            public void onComplete() {
                                super.onComplete();
                                // The confirm dialog is closed in onComplete with the progress
                                // dialog, so it stays up until the request finishes.
                                ProgressHelper.dismissDialog();
                                dialog.dismiss();
                            }

                            @Override
                            public void onStart() {
                                super.onStart();
                                ProgressHelper.showDialog(GambleRuleDetailActivity.this);
                            }

                            @Override
                            public void onSuccess(int arg0, Object arg1) {
                                BaseResponse response = (BaseResponse) arg1;
                                // Uses the same success rule as saveRule: a positive error_code
                                // means the rule was deleted.
                                if (response.error_code > 0) {
                                    ToastUtil.showMessage(
                                            getApplicationContext(), "删除成功");
                                    finish();
                                } else {
                                    ToastUtil.showMessage(
                                            getApplicationContext(),
                                            response.error_descr);
                                }
                            }
                        });
            }
        });
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Each request code matches one row opened in onClick, and a result is ignored unless it is
     * RESULT_OK with data. Codes 16, 17, 22 and 23 return a KeyValue under "getselectitem" and
     * store its key in one field. Codes 18 to 20 return the whole edited GambleConfig under
     * "gamblebean".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 16:
                if (RESULT_OK == resultCode && data != null) {
                    KeyValue item = (KeyValue) data
                            .getSerializableExtra("getselectitem");
                    // A null item or an empty key counts as no choice, so the old option and label
                    // stay.
                    if (item != null && !StringUtils.isEmpty(item.key)) {
                        gambleBean.current_max_option = item.key;
                        maxItem.setArrowItem("封顶规则",
                                RuleLabels.capRuleLabel(item.key), null, true);
                    }
                }
                break;
            case 17:
                if (RESULT_OK == resultCode && data != null) {
                    KeyValue item = (KeyValue) data
                            .getSerializableExtra("getselectitem");
                    if (item != null && !StringUtils.isEmpty(item.key)) {
                        gambleBean.draw_option = item.key;
                        dingdongItem.setArrowItem("顶洞规则",
                                RuleLabels.drawRuleLabel(item.key), null, true);
                        // Choosing draw_ignore hides the meat row. Any other draw choice shows the
                        // row again and refreshes its label from the current meat option.
                        if ("draw_ignore"
                                .equals(item.key)) {
                            chirouItem.setVisibility(View.GONE);
                        } else {
                            chirouItem.setVisibility(View.VISIBLE);
                            chirouItem.setArrowItem("吃肉规则",
                                    meatRuleText(), null, true);
                        }
                    }
                }
                break;
            case 18:
                if (RESULT_OK == resultCode && data != null) {
                    // The returned copy replaces gambleBean outright, so any later save or result
                    // uses the child screen's version of every field, not only the package option.
                    gambleBean = (GambleConfig) data
                            .getSerializableExtra("gamblebean");
                    baodongItem.setArrowItem("包洞规则",
                            RuleLabels.packageRuleLabel(gambleBean.current_duty_number), null,
                            true);
                }
                break;
            case 19:
                if (RESULT_OK == resultCode && data != null) {
                    gambleBean = (GambleConfig) data
                            .getSerializableExtra("gamblebean");
                    // Only the meat row's right-hand text is updated here, while codes 16 and 17
                    // redraw the whole arrow item.
                    chirouItem.getRightContentView().setText(meatRuleText());
                }
                break;
            case 20:
                if (RESULT_OK == resultCode && data != null) {
                    gambleBean = (GambleConfig) data
                            .getSerializableExtra("gamblebean");
                    // The reward label is rebuilt from the replaced gambleBean's
                    // single_bonus_value through bonusRuleText.
                    rewardItem.getRightContentView().setText(bonusRuleText());
                }
                break;
            case 22:
                if (RESULT_OK == resultCode && data != null) {
                    KeyValue item = (KeyValue) data
                            .getSerializableExtra("getselectitem");
                    if (item != null && !StringUtils.isEmpty(item.key)) {
                        gambleBean.draw_8421 = item.key;
                        draw8421Item.getRightContentView().setText(RuleLabels.drawModeLabel(item.key));
                    }
                }
                break;
            case 23:
                if (RESULT_OK == resultCode && data != null) {
                    KeyValue item = (KeyValue) data
                            .getSerializableExtra("getselectitem");
                    if (item != null && !StringUtils.isEmpty(item.key)) {
                        gambleBean.duty_8421 = item.key;
                        duty8421Item.getRightContentView().setText(RuleLabels.dutyRuleLabel(item.key));
                    }
                }
                break;
        }
    }

    /**
     * Dispatches by view id. Chooser rows send the option keys and the row's current label as
     * "curitem", and each request code ties the answer back to its case in onActivityResult.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rule_detail_fengding_btn:// 封顶规则
                Intent maxIntent = new Intent(this, SelectItemActivity.class);
                maxIntent.putExtra("from", "gambleRuleFengding");
                maxIntent.putExtra("titlename", "封顶规则");
                // The cap chooser receives only keys, while the two 8421 choosers also send
                // display labels under "items".
                maxIntent.putExtra("itemKeys",
                        new String[]{"nomax", "doublepar",
                                "doublepar+1", "doublepar+2", "par+4", "par+5", "par+6"});
                maxIntent.putExtra("curitem", maxItem.getRightContentView().getText().toString());
                startActivityForResult(maxIntent, 16);
                break;
            case R.id.rule_detail_dingdong_btn:// 顶洞规则
                Intent dingdongIntent = new Intent(this,
                        SelectItemActivity.class);
                dingdongIntent.putExtra("from",
                        "gambleRuleDingdong");
                dingdongIntent.putExtra("titlename", "顶洞规则");
                String[] itemKeys = new String[]{"draw_ignore", "draw_if_no_trade"};
                String[] items = new String[itemKeys.length];
                for (int i = 0; i < items.length; i++) {
                    items[i] = RuleLabels.drawRuleLabel(itemKeys[i]);
                }
                dingdongIntent.putExtra("itemKeys",
                        itemKeys);
                // curitem is the label shown on the row, not the stored option key.
                dingdongIntent.putExtra("curitem", dingdongItem.getRightContentView().getText().toString());
                startActivityForResult(dingdongIntent, 17);
                break;
            case R.id.rule_detail_baodong_btn:// 包洞规则
                Intent detailIntent = new Intent(this,
                        GambleRuleBaodongActivity.class);
                // The whole config is passed so the child screen can edit its part and return it
                // under code 18. In select and watch modes enableedit false is added as well.
                detailIntent.putExtra("gamblebean", gambleBean);
                if ("select".equals(operate)
                        || "watch".equals(operate)) {
                    detailIntent.putExtra("enableedit", false);
                }
                startActivityForResult(detailIntent, 18);
                break;
            case R.id.rule_detail_chirou_btn:// 吃肉规则
                Intent detailIntent2 = new Intent(this,
                        GambleRuleChiRouActivity.class);
                detailIntent2.putExtra("gamblebean", gambleBean);
                if ("select".equals(operate)
                        || "watch".equals(operate)) {
                    detailIntent2.putExtra("enableedit", false);
                }
                startActivityForResult(detailIntent2, 19);
                break;
            case R.id.rule_detail_reward_btn:// 奖励规则
                Intent rewardIntent = new Intent(this,
                        GambleRuleRewardActivity.class);
                rewardIntent.putExtra("gamblebean", gambleBean);
                if ("select".equals(operate)
                        || "watch".equals(operate)) {
                    rewardIntent.putExtra("enableedit", false);
                }
                startActivityForResult(rewardIntent, 20);
                break;
            // The confirm action depends on the mode. The add flows always save as new, and the
            // modify flows may edit. Watch sends the rule as a new user rule through learnRule.
            // Select returns the shown config to the caller unchanged.
            case R.id.rule_detail_add_btn:// 增加
                if ("add".equals(operate) || "add_select".equals(operate)) {
                    saveRule(true);
                } else if ("modify".equals(operate)
                        || "modify_select".equals(operate)) {
                    saveRule(false);
                } else if ("watch".equals(operate)) {
                    learnRule();
                } else if ("select".equals(operate)) {
                    Intent intent = new Intent();
                    intent.putExtra("data", gambleBean);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            case R.id.rule_detail_8421_draw_btn:
                Intent drawIntent = new Intent(this,
                        SelectItemActivity.class);
                drawIntent.putExtra("titlename", "顶洞及吃肉规则");
                // The keys and their RuleLabels texts are sent as parallel arrays, matched index
                // for index, under "itemKeys" and "items".
                String[] itemKeys2 = new String[]{"draw_ignore", "draw_addadd", "draw_plusplus"};
                String[] items2 = new String[itemKeys2.length];
                for (int i = 0; i < items2.length; i++) {
                    items2[i] = RuleLabels.drawModeLabel(itemKeys2[i]);
                }
                drawIntent.putExtra("itemKeys",
                        itemKeys2);
                drawIntent.putExtra("items", items2);
                drawIntent.putExtra("curitem", draw8421Item.getRightContentView().getText().toString());
                startActivityForResult(drawIntent, 22);
                break;
            case R.id.rule_detail_8421_duty_btn:
                Intent dutyIntent = new Intent(this,
                        SelectItemActivity.class);
                dutyIntent.putExtra("titlename", "包分规则");
                // Same pattern as the draw chooser, with the duty keys labelled by dutyRuleLabel
                // and answered under request code 23.
                String[] itemKeys3 = new String[]{"noduty", "duty_negative_points", "duty_all"};
                String[] items3 = new String[itemKeys3.length];
                for (int i = 0; i < items3.length; i++) {
                    items3[i] = RuleLabels.dutyRuleLabel(itemKeys3[i]);
                }
                dutyIntent.putExtra("itemKeys",
                        itemKeys3);
                dutyIntent.putExtra("items", items3);
                dutyIntent.putExtra("curitem", duty8421Item.getRightContentView().getText().toString());
                startActivityForResult(dutyIntent, 23);
                break;
        }
    }

    /**
     * Returns the label for the highest level set above zero in the meat_hole_num_option map,
     * checking from "Bogey+" down to "Eagle". For example, {"Bogey":"0","Par":"1"} gives "Par及以下".
     * It returns "" when no level is positive or the map is missing.
     */
    private String meatRuleText() {
        HashMap<String, String> map = JsonUtils
                .parseStringMap(gambleBean.meat_hole_num_option);
        if (map == null) return "";
        if (NumberParser.parseInt(map.get("Bogey+")) > 0) {
            return "Bogey以上";
        } else if (NumberParser.parseInt(map.get("Bogey")) > 0) {
            return "Bogey及以下";
        } else if (NumberParser.parseInt(map.get("Par")) > 0) {
            return "Par及以下";
        } else if (NumberParser.parseInt(map.get("Birdie")) > 0) {
            return "Birdie及以下";
        } else if (NumberParser.parseInt(map.get("Eagle")) > 0) {
            return "Eagle及以下";
        }
        return "";
    }

    /**
     * Labels the reward row from single_bonus_value. It checks the levels from "DoubleBogey" down
     * to "HIO" and returns the first one whose value parses above zero. Example:
     * {"Par":"2","Birdie":"1"} gives "Par及以下". A map with no positive level gives "", while a null
     * result from parseStringMap gives "Birdie及以下".
     */
    private String bonusRuleText() {
        HashMap<String, String> map = JsonUtils
                .parseStringMap(gambleBean.single_bonus_value);
        if (map != null) {
            if (NumberParser.parseInt(map.get("DoubleBogey")) > 0) {
                return "DoubleBogey及一下";
            } else if (NumberParser.parseInt(map.get("Bogey")) > 0) {
                return "Bogey及以下";
            } else if (NumberParser.parseInt(map.get("Par")) > 0) {
                return "Par及以下";
            } else if (NumberParser.parseInt(map.get("Birdie")) > 0) {
                return "Birdie及以下";
            } else if (NumberParser.parseInt(map.get("Eagle")) > 0) {
                return "Eagle及以下";
            } else if (NumberParser.parseInt(map.get("HIO")) > 0) {
                return "HIO";
            }
            return "";
        }
        return "Birdie及以下";
    }

    /**
     * Sends the shown config as a new user rule without reading the name or memo fields, which are
     * locked in watch mode. No progress dialog is shown. After success the confirm button is
     * disabled, so a second tap cannot send the rule again, and the screen stays open.
     */
    private void learnRule() {
        AddUserRuleRequest request = new AddUserRuleRequest();
        request.rule = JsonUtils.toJson(gambleBean);
        // 添加到我的规则
        apiClient.request(request, new ApiCallback() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                ToastUtil.showResource(GambleRuleDetailActivity.this, R.string.request_net_err);
            }

            @Override
            public void onSuccess(int resultNo, Object obj) {
                BaseResponse initResp = (BaseResponse) obj;
                if (initResp.error_code > 0) {
                    ToastUtil.showMessage(GambleRuleDetailActivity.this, "学习成功");
                    confirmButton.setEnabled(false);
                } else {
                    ToastUtil.showMessage(GambleRuleDetailActivity.this, initResp.error_descr);
                }
            }

        });
    }

    /**
     * Writes gambleBean into every row that is still visible, using RuleLabels for option keys and
     * "请选择" as the placeholder. Rows that are already hidden are skipped.
     */
    private void fillRuleViews() {
        nameItem.setEditItem("规则名称", gambleBean.rulename, null, false);
        // Places the cursor at the end of the name, which requires rulename to be non-null.
        nameItem.getRightEditTextView().setSelection(gambleBean.rulename.length());
        nameTip.setText("请设置" + gambleBean.rulename);
        if (maxItem.getVisibility() != View.GONE) {
            maxItem.setArrowItem(
                    "封顶规则",
                    RuleLabels.capRuleLabel(gambleBean.current_max_option),
                    "请选择", true);
        }
        if (baodongItem.getVisibility() != View.GONE) {
            baodongItem.setArrowItem(
                    "包洞规则",
                    RuleLabels.packageRuleLabel(gambleBean.current_duty_number),
                    "请选择", true);
        }
        if (dingdongItem.getVisibility() != View.GONE) {
            dingdongItem.setArrowItem(
                    "顶洞规则",
                    RuleLabels.drawRuleLabel(gambleBean.draw_option),
                    "请选择", true);
            // The meat row is hidden here only while the draw row is visible. For every type that
            // hides the draw row, the meat row was already hidden. This check must come before the
            // meat row is filled below.
            if ("draw_ignore"
                    .equals(gambleBean.draw_option)) {
                chirouItem.setVisibility(View.GONE);
            }
        }
        if (chirouItem.getVisibility() != View.GONE) {
            chirouItem.setArrowItem("吃肉规则", meatRuleText(), "请选择", true);
        }
        // The reward row is filled through bonusRuleText, which gives "Birdie及以下" when
        // single_bonus_value cannot be parsed into a map.
        if (rewardItem.getVisibility() != View.GONE) {
            rewardItem.setArrowItem("奖励规则",
                    bonusRuleText(), "请选择", true);
        }

        if (draw8421Item.getVisibility() != View.GONE) {
            draw8421Item.setArrowItem("顶洞及吃肉规则", RuleLabels.drawModeLabel(gambleBean.draw_8421), "请选择", true);
        }
        if (duty8421Item.getVisibility() != View.GONE) {
            duty8421Item.setArrowItem("包分规则", RuleLabels.dutyRuleLabel(gambleBean.duty_8421), "请选择", true);
        }
        memoEdit.setHint("请填写规则备注");
        // An empty memo leaves the hint showing, and a loaded memo is shown with the cursor at its
        // end. createContentView clears the hint afterwards in select and watch modes.
        if (!StringUtils.isEmpty(gambleBean.rule_memo)) {
            memoEdit.setText(gambleBean.rule_memo);
            memoEdit.setSelection(gambleBean.rule_memo.length());
        }
    }
}
