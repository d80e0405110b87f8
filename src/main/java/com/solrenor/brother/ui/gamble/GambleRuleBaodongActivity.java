/*
 * Edits the 包洞 settings of one GambleConfig received in the "gamblebean" extra and returns the
 * changed object under the same key when 保存 is tapped. A yes/no radio pair shows or hides three
 * rows: the score threshold (current_duty_number), the duty items (duty_items) and the method
 * (duty_hole_only). Tapping a row opens a picker with request code 1, 2 or 3. onActivityResult
 * writes the pick into the config and refreshes that row's label. Choosing "no" stores "noduty"
 * and remembers the previous threshold so that choosing "yes" again restores it. With the
 * "enableedit" extra false, the save button is hidden and every view is disabled.
 */
package com.solrenor.brother.ui.gamble;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.solrenor.brother.R;
import com.solrenor.brother.emoji.RuleLabels;
import com.solrenor.brother.model.GambleConfig;
import com.solrenor.brother.model.KeyValue;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.ui.game.SelectItemActivity;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.widget.ListItem2Layout;

import java.util.ArrayList;

/**
 * 包洞规则
 */
public class GambleRuleBaodongActivity extends BaseTitleActivity  {

    RadioGroup yornGroup;
    /**
     * These are the threshold, duty-item and method rows, in that order; their right-hand text
     * shows the current label.
     */
    ListItem2Layout valueItem, itemItem, methodItem;

    private GambleConfig gamble;
    private boolean enableEdit;
    /**
     * Holds the threshold in place before "no" was chosen. It stays null if the config began as
     * "noduty".
     */
    private String lastDutyNumber;

    /**
     * 格式化包洞项
     */
    private String formatDutyItems(String dutyItems) {
        // Null or empty input gives an empty label.
        if (StringUtils.isEmpty(dutyItems)) {
            return "";
        }
        // Each known key maps to a short label and unknown keys are dropped:
        // "kpi_best,kpi_total_plus" becomes "头,总", and "kpi_best,foo" becomes "头".
        String[] items = dutyItems.split(",");
        String result = "";
        for (int i = 0; i < items.length; i++) {
            if ("kpi_best".equals(items[i])) {
                result += "头,";
            } else if ("kpi_worst".equals(items[i])) {
                result += "尾,";
            } else if ("kpi_total_add".equals(items[i]) || "kpi_total_plus".equals(items[i])) {
                result += "总,";
            }
        }
        // Removes the trailing comma left by the loop, and only when at least one key matched.
        if (!StringUtils.isEmpty(result)) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }
    /**
     * 编辑处理
     */
    private void setChildrenEnabled(View container, boolean enabled) {
        // Recurses through nested groups so that every descendant, not just the direct children,
        // takes the same enabled state.
        container.setEnabled(enabled);
        if (container instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) container).getChildCount(); i++) {
                View v = ((ViewGroup) container).getChildAt(i);
                v.setEnabled(enabled);
                if (v instanceof ViewGroup) {
                    setChildrenEnabled(v, enabled);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 1 is the threshold picker. A null result or empty key leaves the stored
        // threshold and its label unchanged.
        if (RESULT_OK == resultCode && 1 == requestCode) {
            KeyValue kv = (KeyValue) intent.getSerializableExtra("getselectitem");
            if (null != kv && !StringUtils.isEmpty(kv.key)) {
                gamble.current_duty_number = kv.key;
                valueItem.getRightContentView().setText(RuleLabels.packageRuleLabel(kv.key));
            }
        } else if (RESULT_OK == resultCode && 2 == requestCode) {
            //文本 key,key ,分隔
            ArrayList<KeyValue> kvs = (ArrayList<KeyValue>) intent.getSerializableExtra("result");
            // Joins the picked keys in the order returned: [kpi_best, kpi_worst] gives
            // "kpi_best,kpi_worst", which is shown as "头,尾".
            String keys = "";
            for (int i = 0; i < kvs.size(); i++) {
                keys += kvs.get(i).key + ",";
            }
            // Trims the trailing comma; an empty selection leaves an empty string.
            if (!StringUtils.isEmpty(keys)) {
                keys = keys.substring(0, keys.length() - 1);
            }
            gamble.duty_items = keys;
            itemItem.getRightContentView().setText(formatDutyItems(keys));
        } else if (RESULT_OK == resultCode && 3 == requestCode) {
            KeyValue kv = (KeyValue) intent.getSerializableExtra("getselectitem");
            if (null != kv && !StringUtils.isEmpty(kv.key)) {
                gamble.duty_hole_only = kv.key;
                methodItem.getRightContentView().setText(RuleLabels.meatRuleLabel(kv.key));
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.gamble_baodong_value) {
            Intent intent = new Intent(this, SelectItemActivity.class);
            intent.putExtra("from", "gambleRuleBaodong");
            intent.putExtra("titlename", "包洞成绩");
            // These keys are the threshold choices offered. The current label is sent as "curitem"
            // so the picker can mark it.
            intent.putExtra("itemKeys", new String[] {"doublepar", "doublepar+1", "doublepar+2", "par+3", "par+4"
                                                                , "par+5", "par+6",});
            intent.putExtra("curitem", valueItem.getRightContentView().getText().toString());
            startActivityForResult(intent, 1);
        } else if (view.getId() == R.id.gamble_baodong_item) {
            Intent intent = new Intent(this, SelectCheckBoxActivity.class);
            intent.putExtra("from", "baodong");
            intent.putExtra("title", "包洞项");
            ArrayList<KeyValue> items = new ArrayList<KeyValue>();
            // The choices offered depend on the game type: every listed type offers 头, plus 尾
            // and/or one kind of 总 (add or plus). Any other type gets an empty list.
            if ("4_lasi_2_best_worst".equals(gamble.ename) || "4_xy_best_worst".equals(gamble.ename)) {
                items.add(new KeyValue("kpi_best", "头"));
                items.add(new KeyValue("kpi_worst", "尾"));
            } else if ("4_lasi_2_best_totaladd".equals(gamble.ename) || "4_xy_best_totaladd".equals(gamble.ename)) {
                items.add(new KeyValue("kpi_best", "头"));
                items.add(new KeyValue("kpi_total_add", "总"));
            } else if ("4_lasi_2_best_totalplus".equals(gamble.ename) || "4_xy_best_totalplus".equals(gamble.ename)) {
                items.add(new KeyValue("kpi_best", "头"));
                items.add(new KeyValue("kpi_total_plus", "总"));
            } else if ("4_lasi_3_best_worst_totaladd".equals(gamble.ename) || "4_xyz_best_worst_totaladd".equals(gamble.ename)) {
                items.add(new KeyValue("kpi_best", "头"));
                items.add(new KeyValue("kpi_worst", "尾"));
                items.add(new KeyValue("kpi_total_add", "总"));
            } else if ("4_lasi_3_best_worst_totalplus".equals(gamble.ename) || "4_xyz_best_worst_totalplus".equals(gamble.ename)) {
                items.add(new KeyValue("kpi_best", "头"));
                items.add(new KeyValue("kpi_worst", "尾"));
                items.add(new KeyValue("kpi_total_plus", "总"));
            }
            intent.putExtra("items", items);
            // The currently stored keys are sent so the picker can show them already checked.
            intent.putExtra("checkedkeys", gamble.duty_items.split(","));
            startActivityForResult(intent, 2);
        } else if (view.getId() == R.id.gamble_baodong_method) {
            Intent intent = new Intent(this, SelectItemActivity.class);
            intent.putExtra("titlename", "包洞方式");
            // Keys "n" and "y" are listed in the same order as their labels, so "n" goes with
            // 包洞(含肉) and "y" with 包洞(不含肉).
            intent.putExtra("itemKeys", new String[]{"n", "y",});
            intent.putExtra("items", new String[]{"包洞(含肉)", "包洞(不含肉)"});
            intent.putExtra("curitem", methodItem.getRightContentView().getText().toString());
            startActivityForResult(intent, 3);
        }
    }

    @Override
    protected View createContentView() {
        setTitleText("包洞规则");
        setRightText("保存");
        gamble = (GambleConfig) getIntent().getSerializableExtra("gamblebean");
        enableEdit = getIntent().getBooleanExtra("enableedit", true);
        View root = getLayoutInflater().inflate(R.layout.gamble_baodong_layout, null);
        yornGroup = (RadioGroup) root.findViewById(R.id.gamble_baodong_yorn_radiogroup);
        RadioButton nBtn = (RadioButton) root.findViewById(R.id.gamble_baodong_n_radiobtn);
        RadioButton yBtn = (RadioButton) root.findViewById(R.id.gamble_baodong_y_radiobtn);
        valueItem = (ListItem2Layout) root.findViewById(R.id.gamble_baodong_value);
        itemItem = (ListItem2Layout) root.findViewById(R.id.gamble_baodong_item);
        methodItem = (ListItem2Layout) root.findViewById(R.id.gamble_baodong_method);
        valueItem.setOnClickListener(this);
        itemItem.setOnClickListener(this);
        methodItem.setOnClickListener(this);
        yornGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checked) {
                // Choosing "no" hides all three rows. Example: threshold "par+3" is saved in
                // lastDutyNumber and then replaced by "noduty".
                if (checked == R.id.gamble_baodong_n_radiobtn) {
                    valueItem.setVisibility(View.GONE);
                    itemItem.setVisibility(View.GONE);
                    methodItem.setVisibility(View.GONE);
                    if (!"noduty".equals(gamble.current_duty_number)) {
                        lastDutyNumber = gamble.current_duty_number;
                    }
                    gamble.current_duty_number = "noduty";
                } else {
                    // Choosing "yes" restores the saved threshold, so the example goes back to
                    // "par+3". With nothing saved, "noduty" stays.
                    if ("noduty".equals(gamble.current_duty_number) && null != lastDutyNumber) {
                        gamble.current_duty_number = lastDutyNumber;
                    }
                    valueItem.setVisibility(View.VISIBLE);
                    // Only these ten game types use the duty-item row; for all others it stays
                    // hidden.
                    if ("4_lasi_2_best_worst".equals(gamble.ename)
                            || "4_lasi_2_best_totaladd".equals(gamble.ename)
                            || "4_lasi_2_best_totalplus".equals(gamble.ename)
                            || "4_lasi_3_best_worst_totalplus".equals(gamble.ename)
                            || "4_lasi_3_best_worst_totaladd".equals(gamble.ename)
                            || "4_xy_best_worst".equals(gamble.ename)
                            || "4_xy_best_totaladd".equals(gamble.ename)
                            || "4_xy_best_totalplus".equals(gamble.ename)
                            || "4_xyz_best_worst_totaladd".equals(gamble.ename)
                            || "4_xyz_best_worst_totalplus".equals(gamble.ename)) {
                        itemItem.setVisibility(View.VISIBLE);
                        // An empty item list gets a default: "kpi_worst" for best/worst games and
                        // for the three-item games, and the matching total key for the best/total
                        // games.
                        if (StringUtils.isEmpty(gamble.duty_items)) {
                            if ("4_lasi_2_best_worst".equals(gamble.ename)
                                    || "4_xy_best_worst".equals(gamble.ename)) {
                                gamble.duty_items = "kpi_worst";
                            } else if ("4_lasi_2_best_totaladd".equals(gamble.ename)
                                    || "4_xy_best_totaladd".equals(gamble.ename)) {
                                gamble.duty_items = "kpi_total_add";
                            } else if ("4_lasi_2_best_totalplus".equals(gamble.ename)
                                    || "4_xy_best_totalplus".equals(gamble.ename)) {
                                gamble.duty_items = "kpi_total_plus";
                            } else if ("4_lasi_3_best_worst_totaladd".equals(gamble.ename)
                                    || "4_xyz_best_worst_totaladd".equals(gamble.ename)) {
                                gamble.duty_items = "kpi_worst";
                            } else if ("4_lasi_3_best_worst_totalplus".equals(gamble.ename)
                                    || "4_xyz_best_worst_totalplus".equals(gamble.ename)) {
                                gamble.duty_items = "kpi_worst";
                            }
                        }
                        itemItem.setArrowItem("包洞项", formatDutyItems(gamble.duty_items), null, true);
                    } else {
                        itemItem.setVisibility(View.GONE);
                    }
                    methodItem.setVisibility(View.VISIBLE);
                    // Labels are set again on every switch to "yes", so they reflect whatever the
                    // config holds at that moment.
                    valueItem.setArrowItem("包洞成绩", RuleLabels.packageRuleLabel(gamble.current_duty_number), null, true);
                    methodItem.setArrowItem("包洞方式", RuleLabels.meatRuleLabel(gamble.duty_hole_only), null, false);
                }
            }
        });
        // The button that matches the stored threshold is checked, and this drives the listener
        // above to set row visibility and labels.
        if ("noduty".equals(gamble.current_duty_number)) {
            yornGroup.check(R.id.gamble_baodong_n_radiobtn);
        } else {
            yornGroup.check(R.id.gamble_baodong_y_radiobtn);
        }
        // Views are disabled only after the rows are laid out, so a read-only screen still shows
        // the current values but ignores taps.
        if (!enableEdit) {
            setRightVisible(false);
            setChildrenEnabled(root, enableEdit);
        }
        return root;
    }

    @Override
    protected void onRightButtonClick() {
        super.onRightButtonClick();
        Intent intent = new Intent();
        // The edited config goes back under the key it arrived with, "gamblebean", with RESULT_OK.
        intent.putExtra("gamblebean", gamble);
        setResult(RESULT_OK, intent);
        finish();
    }
}
