/*
 * Edits a map of string values received in the Intent extra "data" and returns it, together with
 * the "userid" extra, as the RESULT_OK result when the right title button ("保存") is pressed. The
 * six score rows and two deduction rows each open a bottom wheel picker whose confirm writes the
 * picked text into the map under the row's key and redraws the affected rows. A radio group
 * chooses between two deduction modes, stored as either the DoublePar/DoublePar+1 keys or the
 * Par+4/Par+5 keys, never both. A "clash" choice is kept in the map only while its section is
 * visible, which updateClashVisibility decides from DoublePar and TripleBogey.
 */
package com.solrenor.brother.ui.gamble;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util2.NumberParser;
import com.solrenor.brother.widget.ListItem2Layout;
import com.solrenor.brother.widget.WheelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Gamble8421ValueActivity extends BaseTitleActivity {

    /**
     * Score rows; each shows the stored value for its key and opens the picker through onClick.
     */
    private ListItem2Layout tripleBogeyLayout;
    private ListItem2Layout doubleBogeyLayout;
    private ListItem2Layout bogeyLayout;
    private ListItem2Layout parLayout;
    private ListItem2Layout birdieLayout;
    private ListItem2Layout eagleLayout;
    private RadioGroup deductionGroup;
    /**
     * Shared by both deduction modes: it shows DoublePar or Par+4 depending on which key is
     * present.
     */
    private ListItem2Layout doubleParLayout;
    private ListItem2Layout doubleParPlusOneLayout;
    private View clashLayout;
    private RadioGroup clashGroup;

    String userId;
    /**
     * Score configuration keyed by names such as "TripleBogey", "DoublePar" or "clash"; it must be
     * non-null, as every method reads it without checks.
     */
    HashMap<String, String> values = null;
    PopupWindow popup;
    /**
     * Popup content built once and reused, so later picker openings reuse the same wheel and
     * buttons.
     */
    FrameLayout popupLayout;

    @SuppressLint("InflateParams")
    private void showValuePicker(final String key) {
        FrameLayout container = null;
        View view;
        if (popupLayout == null) {
            container = popupLayout = new FrameLayout(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM;

            view = LayoutInflater.from(this).inflate(R.layout.gamble_num_device, null);
            view.setBackgroundColor(getResources().getColor(R.color.white));
            container.addView(view, params);
        } else {
            view = popupLayout.getChildAt(0);
        }

        TextView titleTextView = (TextView) view.findViewById(R.id.gamble_num_device_title);
        final WheelView wheelView = (WheelView) view.findViewById(R.id.gamble_num_device_num);

        wheelView.getLayoutParams().width = wheelView.getLayoutParams().width = screenWidth;
        wheelView.setOffset(1);

        titleTextView.setText("分值");
        wheelView.setTextSize(25);
        List<String> itemList = new ArrayList<>();

        if ("TripleBogey".equals(key) || "DoubleBogey".equals(key) || "Bogey".equals(key)
                || "Par".equals(key) || "Birdie".equals(key) || "Eagle".equals(key)) {
            // Score keys offer 0 to 16 (17 entries), so the index equals the value; for example a
            // stored "5" selects index 5, which shows "5".
            for (int i = 0; i < 17; i++) {
                itemList.add(i + "");
            }
            wheelView.setItems(itemList);
            wheelView.setSeletion(Math.abs(NumberParser.parseInt(values.get(key))));
        }else{
            // Deduction keys offer "0", "-1", "-2", "-3", so the absolute value is the index; for
            // example a stored "-2" gives index 2, which shows "-2".
            for (int i = 0; i < 4; i++) {
                itemList.add(i == 0 ? "0" : "-" +i);
            }
            wheelView.setItems(itemList);
            wheelView.setSeletion(Math.abs(NumberParser.parseInt(values.get(key))));
        }


        ImageView cancel = (ImageView) view.findViewById(R.id.gamble_num_device_cancle);
        ImageView confirm = (ImageView) view.findViewById(R.id.gamble_num_device_confirm);

        // Each button takes half the screen width, and the height keeps a 320:98 ratio; for
        // example screenWidth 1080 gives width 540 and height 540 / 320 * 98 = 165.375, truncated
        // to 165.
        confirm.getLayoutParams().width = cancel.getLayoutParams().width = screenWidth / 2;
        confirm.getLayoutParams().height = cancel.getLayoutParams().height =
                (int) (screenWidth / 2.0f / 320 * 98);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String unit = wheelView.getSeletedItem();
                // Stores the wheel's text, such as "-1", so values keep the same string form the
                // picker reads back through NumberParser.
                values.put(key, unit);

                if ("TripleBogey".equals(key) || "DoubleBogey".equals(key) || "Bogey".equals(key)
                        || "Par".equals(key) || "Birdie".equals(key) || "Eagle".equals(key)) {
                    refreshBogeyValues();
                } else {
                    refreshDoubleParValues();
                }
                // A new TripleBogey value can show or hide the clash section, so it is rechecked
                // after every confirm.
                updateClashVisibility();
                popup.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
            }
        });
    }

    /**
     * Lazily creates one PopupWindow; showValuePicker must run before setContentView because it
     * creates popupLayout on first use.
     */
    private void showPickerPopup(String key) {
        if (popup == null) {
            popup = new PopupWindow(this);
        }

        showValuePicker(key);

        popup.setContentView(popupLayout);
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.black_20_drawable));
        // A focusable popup takes key input, so the back key closes it instead of reaching the
        // activity.
        popup.setFocusable(true);

        popup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    private void refreshBogeyValues() {
        tripleBogeyLayout.setArrowItem("Triple Bogey", values.get("TripleBogey") ,"",true);
        doubleBogeyLayout.setArrowItem("Double Bogey",values.get("DoubleBogey"),"",true);
        bogeyLayout.setArrowItem("Bogey",values.get("Bogey"),"",true);
        parLayout.setArrowItem("Par",values.get("Par"),"",true);
        birdieLayout.setArrowItem("Birdie",values.get("Birdie"),"",true);
        eagleLayout.setArrowItem("Eagle及以下",values.get("Eagle"),"",false);
    }

    /**
     * Shows the clash choice only in DoublePar mode with a TripleBogey above 0; for example
     * DoublePar "-1" and TripleBogey "8" show it and default "clash" to "deduction_first" if
     * unset, while Par+4 mode hides it and removes "clash" from the result.
     */
    private void updateClashVisibility(){
        if (!StringUtils.isEmpty(values.get("DoublePar")) && NumberParser.parseInt(values.get("TripleBogey")) > 0) {
            clashLayout.setVisibility(View.VISIBLE);
            if (StringUtils.isEmpty(values.get("clash"))) {
                values.put("clash", "deduction_first");
                clashGroup.check(R.id.gamble_8421_value_clash_deduction_first_radiobtn);
            }
        }else{
            clashLayout.setVisibility(View.GONE);
            values.remove("clash");
        }
    }

    /**
     * The mode is read from whether DoublePar has a value, which the deduction radio listener
     * guarantees by removing the other mode's keys.
     */
    private void refreshDoubleParValues() {
        if (!StringUtils.isEmpty(values.get("DoublePar"))) {
            doubleParLayout.setArrowItem("Double Par",values.get("DoublePar"),"",true);
            doubleParPlusOneLayout.setArrowItem("Double Par+1",values.get("DoublePar+1"),"",false);
        }else{
            doubleParLayout.setArrowItem("Par+4",values.get("Par+4"),"",true);
            doubleParPlusOneLayout.setArrowItem("Par+5",values.get("Par+5"),"",false);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.gamble_8421_value_triplebogey) {
            showPickerPopup("TripleBogey");
        }else if (v.getId() == R.id.gamble_8421_value_doublebogey) {
            showPickerPopup("DoubleBogey");
        }else if (v.getId() == R.id.gamble_8421_value_bogey) {
            showPickerPopup("Bogey");
        }else if (v.getId() == R.id.gamble_8421_value_par) {
            showPickerPopup("Par");
        }else if (v.getId() == R.id.gamble_8421_value_birdie) {
            showPickerPopup("Birdie");
        }else if (v.getId() == R.id.gamble_8421_value_eagle) {
            showPickerPopup("Eagle");
        }else if (v.getId() == R.id.gamble_8421_value_deduction_doublepar_or_par4) {
            // Opens the picker for whichever key the current mode stores, so a confirm writes to
            // that mode's key.
            if(StringUtils.isEmpty(values.get("DoublePar"))) {
                showPickerPopup("Par+4");
            }else{
                showPickerPopup("DoublePar");
            }
        }else if (v.getId() == R.id.gamble_8421_value_deduction_doublepar1_or_par5) {
            if(StringUtils.isEmpty(values.get("DoublePar+1"))) {
                showPickerPopup("Par+5");
            }else{
                showPickerPopup("DoublePar+1");
            }
        }
    }

    @Override
    protected View createContentView() {
        setTitleText("分值配置");
        setRightText("保存");

        // The caller must pass a HashMap under "data"; edits are made in this same map, which is
        // then returned.
        values = (HashMap<String, String>) getIntent().getSerializableExtra("data");
        userId = getIntent().getStringExtra("userid");
        View view = getLayoutInflater().inflate(R.layout.gamble_8421_value_layout, null);

        tripleBogeyLayout = (ListItem2Layout) view.findViewById(R.id.gamble_8421_value_triplebogey);
        doubleBogeyLayout = (ListItem2Layout) view.findViewById(R.id.gamble_8421_value_doublebogey);
        bogeyLayout = (ListItem2Layout) view.findViewById(R.id.gamble_8421_value_bogey);
        parLayout = (ListItem2Layout) view.findViewById(R.id.gamble_8421_value_par);
        birdieLayout = (ListItem2Layout) view.findViewById(R.id.gamble_8421_value_birdie);
        eagleLayout = (ListItem2Layout) view.findViewById(R.id.gamble_8421_value_eagle);
        deductionGroup = (RadioGroup) view.findViewById(R.id.gamble_8421_value_deduction_method_radiogroup);
        doubleParLayout = (ListItem2Layout) view.findViewById(R.id.gamble_8421_value_deduction_doublepar_or_par4);
        doubleParPlusOneLayout = (ListItem2Layout) view.findViewById(R.id.gamble_8421_value_deduction_doublepar1_or_par5);
        clashLayout = view.findViewById(R.id.gamble_8421_value_clash_layout);
        clashGroup = (RadioGroup) view.findViewById(R.id.gamble_8421_value_clash_radiogroup);

        tripleBogeyLayout.setOnClickListener(this);
        doubleBogeyLayout.setOnClickListener(this);
        bogeyLayout.setOnClickListener(this);
        parLayout.setOnClickListener(this);
        birdieLayout.setOnClickListener(this);
        eagleLayout.setOnClickListener(this);
        doubleParLayout.setOnClickListener(this);
        doubleParPlusOneLayout.setOnClickListener(this);

        // The score rows are filled before the radio groups are checked, because the deduction and
        // clash setup only redraws the deduction rows.
        refreshBogeyValues();

        deductionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Switching modes removes the other mode's keys and fills the chosen mode's keys
                // with the defaults -1 and -2 where they are not set yet.
                if (i == R.id.gamble_8421_value_deduction_method_1_radiobtn) {
                    values.remove("Par+4");
                    values.remove("Par+5");
                    if (StringUtils.isEmpty(values.get("DoublePar"))) values.put("DoublePar", "-1");
                    if (StringUtils.isEmpty(values.get("DoublePar+1"))) values.put("DoublePar+1", "-2");
                    refreshDoubleParValues();
                }else if (i == R.id.gamble_8421_value_deduction_method_2_radiobtn) {
                    values.remove("DoublePar");
                    values.remove("DoublePar+1");
                    if (StringUtils.isEmpty(values.get("Par+4"))) values.put("Par+4", "-1");
                    if (StringUtils.isEmpty(values.get("Par+5"))) values.put("Par+5", "-2");
                    refreshDoubleParValues();
                }
                updateClashVisibility();
            }
        });

        // Calling check() fires the listener above, which keeps the stored deduction values of a
        // restored mode.
        if (!StringUtils.isEmpty(values.get("DoublePar"))) {
            deductionGroup.check(R.id.gamble_8421_value_deduction_method_1_radiobtn);
        }else if (!StringUtils.isEmpty(values.get("Par+4"))) {
            deductionGroup.check(R.id.gamble_8421_value_deduction_method_2_radiobtn);
        } else {
            deductionGroup.check(R.id.gamble_8421_value_deduction_method_1_radiobtn);
        }

        // The listener is attached before the restoring check() calls below, so each check
        // immediately writes the matching "clash" value into the map.
        clashGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.gamble_8421_value_clash_deduction_first_radiobtn) {
                    values.put("clash", "deduction_first");
                }else if (i == R.id.gamble_8421_value_clash_add_first_radiobtn) {
                    values.put("clash", "add_first");
                }else if (i == R.id.gamble_8421_value_clash_both_radiobtn) {
                    values.put("clash", "both_hand");
                }
            }
        });

        if ("deduction_first".equals(values.get("clash"))) {
            clashGroup.check(R.id.gamble_8421_value_clash_deduction_first_radiobtn);
        } else if ("add_first".equals(values.get("clash"))) {
            clashGroup.check(R.id.gamble_8421_value_clash_add_first_radiobtn);
        }else if ("both_hand".equals(values.get("clash"))) {
            clashGroup.check(R.id.gamble_8421_value_clash_both_radiobtn);
        }else{
            // With no stored choice, "deduction_first" is checked and therefore written into the
            // map even when the section will be hidden.
            clashGroup.check(R.id.gamble_8421_value_clash_deduction_first_radiobtn);
        }

        // Runs last so that a "clash" value written by the check() calls above is removed again
        // when the section does not apply, for example in Par+4 mode.
        updateClashVisibility();

        return view;
    }

    @Override
    protected void onRightButtonClick() {
        super.onRightButtonClick();

        Intent intent =new Intent();
        // Returns the edited map, including only the active mode's deduction keys, and echoes back
        // the user id received at start.
        intent.putExtra("data", values);
        intent.putExtra("userid", userId);
        setResult(RESULT_OK, intent);
        finish();
    }
}
