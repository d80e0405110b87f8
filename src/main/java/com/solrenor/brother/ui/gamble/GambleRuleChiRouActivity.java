/*
 * Lets the user edit the meat-eating rules of a gamble config received as the "gamblebean" extra,
 * and hands the edited object back as the result when the right title button is pressed.
 * createContentView parses meat_hole_num_option into the options map, binds the five score rows
 * and two radio groups, and hides or disables controls based on draw_option, ename and the
 * "enableedit" extra. Tapping a row goes through onClick and showPopup to a shared wheel picker.
 * Its confirm handler updates options, re-serialises the map into the config and redraws the rows
 * through refreshItems. The popup window and its content are built once and reused.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.api.JsonUtils;
import com.solrenor.brother.model.GambleConfig;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util2.NumberParser;
import com.solrenor.brother.widget.ListItem2Layout;
import com.solrenor.brother.widget.WheelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GambleRuleChiRouActivity extends BaseTitleActivity {
	private View conditionLayout;
	private RadioGroup conditionGroup;
	private RadioGroup valueOptionGroup;
	private RadioButton oneRadio,touRadio,weiRadio,zongRadio;
	private ListItem2Layout bogeyUpLayout;
	private ListItem2Layout bogeyLayout;
	private ListItem2Layout parLayout;
	private ListItem2Layout birdieLayout;
	private ListItem2Layout eagleLayout;
	
	/**
	 * Config edited in place by every listener below; this same instance is returned from
	 * onRightButtonClick.
	 */
	private GambleConfig gambleBean;
	private boolean enableEdit;
	
	/**
	 * Per-score counts keyed "Bogey+", "Bogey", "Par", "Birdie" and "Eagle", with values "0" to
	 * "6" or "18", the last shown as 全吃. Read by refreshItems and the picker, and written back to
	 * gambleBean after each confirmed pick.
	 */
	HashMap<String,String> options;

	/**
	 * Returns the stored count for display, turning "18" into 全吃; any other value, including null
	 * for a missing key, passes through unchanged.
	 */
	private String optionText(String name){
		String val=options.get(name);
		if("18".equals(val)){
			return "全吃";
		}
		return val;
	}

	@SuppressLint("InflateParams")
	private void showNumPicker(final String option){
		// The picker view is inflated only on the first call and kept in popupContent, so later
		// calls only rebind its title, items, selection and listeners.
		if(popupContent==null){
	        popupContent = new FrameLayout(this);
	        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.BOTTOM;
	        View view = LayoutInflater.from(this).inflate(R.layout.gamble_num_device, null);
			view.setBackgroundColor(getResources().getColor(R.color.white));
	        popupContent.addView(view,params);
		}		
		
		View popupView = popupContent.getChildAt(0);
		TextView title = (TextView)popupView.findViewById(R.id.gamble_num_device_title);
		final WheelView wheelView = (WheelView)popupView.findViewById(R.id.gamble_num_device_num);
		wheelView.getLayoutParams().width = wheelView.getLayoutParams().width=screenWidth;
		wheelView.setOffset(1);
		
		title.setText("吃肉数量");
		wheelView.setTextSize(25);
		// Wheel items are "0" to "6" followed by 全吃 at index 7, so a numeric count 0 to 6 is also
		// its item index.
		List<String> items = new ArrayList<String>();
		for(int i=0;i<7;i++){
			items.add(""+i);
		}
		items.add("全吃");
		wheelView.setItems(items);
		// Pre-selects the wheel at the count currently stored for this option.
		wheelView.setSeletion(NumberParser.parseInt(options.get(option)));
		ImageView cancel = (ImageView)popupView.findViewById(R.id.gamble_num_device_cancle);
		ImageView confirm = (ImageView)popupView.findViewById(R.id.gamble_num_device_confirm);
		confirm.getLayoutParams().width = cancel.getLayoutParams().width=screenWidth/2;
		// Each button takes half the screen width, with height in a 320:98 width-to-height ratio;
		// on a 1080-pixel screen that is 540 wide and 165 high.
		confirm.getLayoutParams().height = cancel.getLayoutParams().height=(int)(screenWidth/2f/320*98);
        // Both listeners are replaced on every call, so they capture the option and wheel of the
        // current pick.
        confirm.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String num = wheelView.getSeletedItem();
				// Picking 全吃 for a score also sets every better score after it, in the order
				// Bogey+, Bogey, Par, Birdie, Eagle, to "18"; Eagle has nothing after it.
				if("全吃".equals(num)){
					if("Bogey+".equals(option)){
						options.put("Bogey", "18");
						options.put("Par", "18");
						options.put("Birdie", "18");
						options.put("Eagle", "18");
					}else if("Bogey".equals(option)){
						options.put("Par", "18");
						options.put("Birdie", "18");
						options.put("Eagle", "18");
					}else if("Par".equals(option)){
						options.put("Birdie", "18");
						options.put("Eagle", "18");
					}else if("Birdie".equals(option)){
						options.put("Eagle", "18");
					}
					num = "18";
				}else{
					int v1=NumberParser.parseInt(options.get(option));
					int v2=NumberParser.parseInt(num);
					// Raising a count by delta raises each better score after the chosen one by
					// the same amount, and any result above 6 becomes 18; lowering or keeping a
					// count (delta zero or less) leaves the others unchanged. Example: Par goes
					// from 1 to 3, so delta is 2; Birdie 2 becomes 4 and Eagle 5 becomes 7, stored
					// as 18.
					int delta=v2-v1; //选中的项数减去原来的项数
					if(delta>0){
						int addBogey = NumberParser.parseInt(options.get("Bogey"))+delta;
						int addPar = NumberParser.parseInt(options.get("Par"))+delta;
						int addBirdie = NumberParser.parseInt(options.get("Birdie"))+delta;
						int addEagle = NumberParser.parseInt(options.get("Eagle"))+delta;
						if(addBogey>6){
							addBogey = 18;
						}
						if(addPar>6){
							addPar = 18;
						}
						if(addBirdie>6){
							addBirdie = 18;
						}
						if(addEagle>6){
							addEagle = 18;
						}
						if("Bogey+".equals(option)){
							options.put("Bogey", addBogey+"");
							options.put("Par", addPar+"");
							options.put("Birdie", addBirdie+"");
							options.put("Eagle", addEagle+"");
						}else if("Bogey".equals(option)){
							options.put("Par", addPar+"");
							options.put("Birdie", addBirdie+"");
							options.put("Eagle", addEagle+"");
						}else if("Par".equals(option)){
							options.put("Birdie", addBirdie+"");
							options.put("Eagle", addEagle+"");
						}else if("Birdie".equals(option)){
							options.put("Eagle", addEagle+"");
						}
					}
				}
				// Stores the picked value, then re-serialises the whole map into the config so a
				// later save carries it.
				options.put(option, num);
				gambleBean.meat_hole_num_option = JsonUtils.toJson(options);
				refreshItems();
				popupWindow.dismiss();
			}
        });
        cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
        });
	}
	
	/**
	 * Recursively sets the enabled flag on a view and all its descendants; used to make the whole
	 * form read-only.
	 */
	private void setTreeEnabled(View v,boolean enable){
		v.setEnabled(enable);
		if(v instanceof ViewGroup){
			for(int i=0;i<((ViewGroup) v).getChildCount();i++){
				View item = ((ViewGroup) v).getChildAt(i);
				item.setEnabled(enable);
				if(item instanceof ViewGroup){
					setTreeEnabled(item,enable);
				}
			}
		}
	}
	
	/**
	 * Created lazily and reused across picks; popupContent is filled by showNumPicker.
	 */
	PopupWindow popupWindow;
	FrameLayout popupContent;
	private void showPopup(String option){
		if(popupWindow==null){
			popupWindow = new PopupWindow(this);
		}
		// Must run before setContentView, because it creates popupContent on first use.
		showNumPicker(option);
        popupWindow.setContentView(popupContent);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The window covers the whole screen with the black_20_drawable background, while the
        // picker sits at the bottom through its BOTTOM gravity inside popupContent.
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.black_20_drawable));
        // Focusable so the window takes input, such as the back key, while it is shown.
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);		
	}
	
	/**
	 * Redraws the five rows from options; only the Eagle row passes false as the last argument.
	 */
	private void refreshItems(){
		bogeyUpLayout.setArrowItem("Bogey以上", optionText("Bogey+"), "", true);
		bogeyLayout.setArrowItem("Bogey", optionText("Bogey"), "", true);
		parLayout.setArrowItem("Par", optionText("Par"), "", true);
		birdieLayout.setArrowItem("Birdie", optionText("Birdie"), "", true);
		eagleLayout.setArrowItem("Eagle", optionText("Eagle"), "", false);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId() == R.id.gamble_chirou_bogey_up){
			showPopup("Bogey+");
		}else if(v.getId() == R.id.gamble_chirou_bogey){
			showPopup("Bogey");
		}else if(v.getId() == R.id.gamble_chirou_par){
			showPopup("Par");
		}else if(v.getId() == R.id.gamble_chirou_birdie){
			showPopup("Birdie");
		}else if(v.getId() == R.id.gamble_chirou_eagle){
			showPopup("Eagle");
		}
	}
	
	@Override
	protected View createContentView() {
		setTitle("吃肉规则");
		setRightText("保存");
		
		// Editing is allowed unless "enableedit" is passed as false.
		gambleBean = (GambleConfig)getIntent().getSerializableExtra("gamblebean");
		options = JsonUtils.parseStringMap(gambleBean.meat_hole_num_option);
		enableEdit = getIntent().getBooleanExtra("enableedit", true);
		
		View v = getLayoutInflater().inflate(R.layout.gamble_chirou_layout, null);
		
		conditionLayout = v.findViewById(R.id.gamble_chirou_condition_layout);
		conditionGroup = (RadioGroup)v.findViewById(R.id.gamble_chirou_condition_radiogroup);
		RadioButton winHoleBtn = (RadioButton)v.findViewById(R.id.gamble_chirou_condition_winhole_radiobtn);
		RadioButton winKPIBtn = (RadioButton)v.findViewById(R.id.gamble_chirou_condition_winkpi_radiobtn);
		bogeyUpLayout = (ListItem2Layout)v.findViewById(R.id.gamble_chirou_bogey_up);
		bogeyLayout = (ListItem2Layout)v.findViewById(R.id.gamble_chirou_bogey);
		parLayout = (ListItem2Layout)v.findViewById(R.id.gamble_chirou_par);
		birdieLayout = (ListItem2Layout)v.findViewById(R.id.gamble_chirou_birdie);
		eagleLayout = (ListItem2Layout)v.findViewById(R.id.gamble_chirou_eagle);
		valueOptionGroup = (RadioGroup)v.findViewById(R.id.gamble_chirou_value_option_radiogroup);
		RadioButton withoutBonusBtn = (RadioButton)v.findViewById(R.id.gamble_chirou_value_option_without_bonus_radiobtn);
		RadioButton withBonusBtn = (RadioButton)v.findViewById(R.id.gamble_chirou_value_option_with_bonus_radiobtn);		
		oneRadio = (RadioButton)v.findViewById(R.id.gamble_chirou_value_option_1_radiobtn);		
		touRadio = (RadioButton)v.findViewById(R.id.gamble_chirou_value_option_tou_radiobtn);		
		weiRadio = (RadioButton)v.findViewById(R.id.gamble_chirou_value_option_wei_radiobtn);		
		zongRadio = (RadioButton)v.findViewById(R.id.gamble_chirou_value_option_zong_radiobtn);

		refreshItems();
		
		bogeyUpLayout.setOnClickListener(this);
		bogeyLayout.setOnClickListener(this);
		parLayout.setOnClickListener(this);
		birdieLayout.setOnClickListener(this);
		eagleLayout.setOnClickListener(this);
				
		// The condition section is shown only when draw_option equals one of these two exact
		// strings, though its radio group is hidden in every case just below.
		if("tou_yes_wei_yes|tou_yes_wei_no|tou_no_wei_yes".equals(gambleBean.draw_option)||
				"tou_yes_zong_yes|tou_yes_zong_no|tou_no_zong_yes".equals(gambleBean.draw_option)){
			conditionLayout.setVisibility(View.VISIBLE);
		}else{
			conditionLayout.setVisibility(View.GONE);
		}
		conditionGroup.setVisibility(View.GONE);
		// The listener is attached before the saved value is checked, so restoring fires it and
		// writes the same value back; an unknown saved value leaves no button checked and the
		// field unchanged.
		conditionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.gamble_chirou_condition_winhole_radiobtn){
					gambleBean.meat_eat_condition = "win_hole";
				}else if(checkedId == R.id.gamble_chirou_condition_winkpi_radiobtn){
					gambleBean.meat_eat_condition = "win_kpi";
				}
			}
		});
		if("win_hole".equals(gambleBean.meat_eat_condition)){
			conditionGroup.check(R.id.gamble_chirou_condition_winhole_radiobtn);
		}else if("win_kpi".equals(gambleBean.meat_eat_condition)){
			conditionGroup.check(R.id.gamble_chirou_condition_winkpi_radiobtn);
		}

		// Same pattern as the condition group: attach first, then restore from meat_value_option,
		// which re-writes the same value.
		valueOptionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.gamble_chirou_value_option_without_bonus_radiobtn){
					gambleBean.meat_value_option = "without_bonus";
				}else if(checkedId == R.id.gamble_chirou_value_option_with_bonus_radiobtn){
					gambleBean.meat_value_option = "with_bonus";
				}else if(checkedId == R.id.gamble_chirou_value_option_1_radiobtn){
					gambleBean.meat_value_option = "meat_as_one";
				}else if(checkedId == R.id.gamble_chirou_value_option_tou_radiobtn){
					gambleBean.meat_value_option = "meat_as_tou";
				}else if(checkedId == R.id.gamble_chirou_value_option_wei_radiobtn){
					gambleBean.meat_value_option = "meat_as_wei";
				}else if(checkedId == R.id.gamble_chirou_value_option_zong_radiobtn){
					gambleBean.meat_value_option = "meat_as_zong";
				}
			}
		});
		if("without_bonus".equals(gambleBean.meat_value_option)){
			valueOptionGroup.check(R.id.gamble_chirou_value_option_without_bonus_radiobtn);
		}else if("with_bonus".equals(gambleBean.meat_value_option)){
			valueOptionGroup.check(R.id.gamble_chirou_value_option_with_bonus_radiobtn);
		}else if("meat_as_one".equals(gambleBean.meat_value_option)){
			valueOptionGroup.check(R.id.gamble_chirou_value_option_1_radiobtn);
		}else if("meat_as_tou".equals(gambleBean.meat_value_option)){
			valueOptionGroup.check(R.id.gamble_chirou_value_option_tou_radiobtn);
		}else if("meat_as_wei".equals(gambleBean.meat_value_option)){
			valueOptionGroup.check(R.id.gamble_chirou_value_option_wei_radiobtn);
		}else if("meat_as_zong".equals(gambleBean.meat_value_option)){
			valueOptionGroup.check(R.id.gamble_chirou_value_option_zong_radiobtn);
		}
		// Which meat-value buttons appear depends on ename: tou and wei, tou and zong, all three,
		// or only the "1" button for any other game; the with and without bonus buttons are left
		// as laid out.
		if("4_xy_best_worst".equals(gambleBean.ename)){  //头尾
			touRadio.setVisibility(View.VISIBLE);
			weiRadio.setVisibility(View.VISIBLE);
			zongRadio.setVisibility(View.GONE);
			oneRadio.setVisibility(View.GONE);
		}else if("4_xy_best_totaladd".equals(gambleBean.ename)||"4_xy_best_totalplus".equals(gambleBean.ename)){  //头总
			touRadio.setVisibility(View.VISIBLE);
			zongRadio.setVisibility(View.VISIBLE);
			weiRadio.setVisibility(View.GONE);
			oneRadio.setVisibility(View.GONE);
		}else if("4_xyz_best_worst_totaladd".equals(gambleBean.ename)||"4_xyz_best_worst_totalplus".equals(gambleBean.ename)){  //头尾总
			touRadio.setVisibility(View.VISIBLE);
			zongRadio.setVisibility(View.VISIBLE);
			weiRadio.setVisibility(View.VISIBLE);
			oneRadio.setVisibility(View.GONE);
		}else{
			touRadio.setVisibility(View.GONE);
			zongRadio.setVisibility(View.GONE);
			weiRadio.setVisibility(View.GONE);
			oneRadio.setVisibility(View.VISIBLE);
		}
		// Read-only mode hides the save button and disables every view in the form, including the
		// score rows, so their clicks never reach onClick and the picker cannot open.
		if(!enableEdit){
			setRightVisible(false);
			setTreeEnabled(v, enableEdit);
		}
		return v;
	}

	@Override
	protected void onRightButtonClick() {
		super.onRightButtonClick();
		Intent intent=new Intent();
		intent.putExtra("gamblebean", gambleBean);
		setResult(RESULT_OK, intent);
		finish();
	}
	
}
