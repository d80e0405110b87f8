/*
 * Edits the reward rules of one GambleConfig passed in the intent under "gamblebean", and hands
 * the changed object back under the same key when the right title button is tapped.
 * createContentView binds the rows, then initConditionGroup, initOperationGroup,
 * refreshSingleBonusItems and updateDoubleLayoutVisibility fill them from the config's fields.
 * Bonus values are kept in the config as JSON string maps: single_bonus_value is keyed by result
 * names and double_bonus_value by pair names such as "Birdie+Par". Each row tap opens a shared
 * bottom picker, and its confirm button writes the chosen number back into the matching map and
 * re-renders the rows. When "enableedit" is false, the whole tree is disabled and the save button
 * is hidden.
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
import android.widget.RadioGroup.OnCheckedChangeListener;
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

public class GambleRuleRewardActivity extends BaseTitleActivity {

	/**
	 * Shared state for every handler here. The radio listeners, the picker's confirm button and
	 * the refresh methods all read and write its fields directly, and it is the object returned on
	 * save.
	 */
	private GambleConfig gambleBean;
	View conditionLayout;
	RadioGroup conditionGroup;
	RadioGroup operationGroup;
	ListItem2Layout hioItem;
	ListItem2Layout eagleItem;
	ListItem2Layout birdieItem;
	ListItem2Layout parItem;
	ListItem2Layout bogeyItem;
	ListItem2Layout doubleBogeyItem;
	View doubleLayout;
	ListItem2Layout parParItem;
	ListItem2Layout birdieParItem;
	ListItem2Layout birdieBirdieItem;
	ListItem2Layout eagleParItem;
	ListItem2Layout eagleBirdieItem;
	ListItem2Layout eagleEagleItem;

	/**
	 * Defaults to true when the extra is absent. False makes the screen read-only.
	 */
	private boolean enableEdit;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.gamble_reward_doublebogey) {
			showBonusPicker(true, "DoubleBogey");
		} else if (v.getId() == R.id.gamble_reward_bogey) {
			showBonusPicker(true, "Bogey");
		} else if (v.getId() == R.id.gamble_reward_par) {
			showBonusPicker(true, "Par");
		} else if (v.getId() == R.id.gamble_reward_birdie) {
			showBonusPicker(true, "Birdie");
		} else if (v.getId() == R.id.gamble_reward_eagle) {
			showBonusPicker(true, "Eagle");
		} else if (v.getId() == R.id.gamble_reward_HIO) {
			showBonusPicker(true, "HIO");
		} else if (v.getId() == R.id.gamble_reward_parpar) {
			showBonusPicker(false, "Par+Par");
		} else if (v.getId() == R.id.gamble_reward_birdiepar) {
			showBonusPicker(false, "Birdie+Par");
		} else if (v.getId() == R.id.gamble_reward_birdiebridie) {
			showBonusPicker(false, "Birdie+Birdie");
		} else if (v.getId() == R.id.gamble_reward_eaglepar) {
			showBonusPicker(false, "Eagle+Par");
		} else if (v.getId() == R.id.gamble_reward_eaglebirdie) {
			showBonusPicker(false, "Eagle+Birdie");
		} else if (v.getId() == R.id.gamble_reward_eagleeagle) {
			showBonusPicker(false, "Eagle+Eagle");
		}
	}

	@Override
	protected View createContentView() {
		setTitle("奖励规则");
		setRightText("保存");

		gambleBean = (GambleConfig) getIntent().getSerializableExtra("gamblebean");
		enableEdit = getIntent().getBooleanExtra("enableedit", true);

		View view = getLayoutInflater().inflate(R.layout.gamble_reward_layout, null);
		conditionLayout = view.findViewById(R.id.gamble_reward_condition_layout);
		conditionGroup = (RadioGroup) view.findViewById(R.id.gamble_reward_condition_radiogroup);
		RadioButton conCheckedButton11 = (RadioButton) view.findViewById(R.id.gamble_reward_condition_1_radiobtn);
		RadioButton conCheckedButton22 = (RadioButton) view.findViewById(R.id.gamble_reward_condition_2_radiobtn);
		RadioButton conCheckedButton33 = (RadioButton) view.findViewById(R.id.gamble_reward_condition_3_radiobtn);

		operationGroup = (RadioGroup) view.findViewById(R.id.gamble_reward_operation_radiogroup);
		RadioButton checkedButton11 = (RadioButton) view.findViewById(R.id.gamble_reward_additive_radiobtn);
		RadioButton checkedButton22 = (RadioButton) view.findViewById(R.id.gamble_reward_multiplicative_radiobtn);

		doubleBogeyItem = (ListItem2Layout) view.findViewById(R.id.gamble_reward_doublebogey);
		bogeyItem = (ListItem2Layout) view.findViewById(R.id.gamble_reward_bogey);
		parItem = (ListItem2Layout) view.findViewById(R.id.gamble_reward_par);
		birdieItem = (ListItem2Layout) view.findViewById(R.id.gamble_reward_birdie);
		eagleItem = (ListItem2Layout) view.findViewById(R.id.gamble_reward_eagle);
		hioItem = (ListItem2Layout) view.findViewById(R.id.gamble_reward_HIO);

		doubleLayout = view.findViewById(R.id.gamble_reward_double_layout);
		parParItem = (ListItem2Layout) view.findViewById(R.id.gamble_reward_parpar);
		birdieParItem = (ListItem2Layout) view.findViewById(R.id.gamble_reward_birdiepar);
		birdieBirdieItem = (ListItem2Layout) view.findViewById(R.id.gamble_reward_birdiebridie);
		eagleParItem = (ListItem2Layout) view.findViewById(R.id.gamble_reward_eaglepar);
		eagleBirdieItem = (ListItem2Layout) view.findViewById(R.id.gamble_reward_eaglebirdie);
		eagleEagleItem = (ListItem2Layout) view.findViewById(R.id.gamble_reward_eagleeagle);

		doubleBogeyItem.setOnClickListener(this);
		bogeyItem.setOnClickListener(this);
		parItem.setOnClickListener(this);
		birdieItem.setOnClickListener(this);
		eagleItem.setOnClickListener(this);
		hioItem.setOnClickListener(this);
		parParItem.setOnClickListener(this);
		birdieParItem.setOnClickListener(this);
		birdieBirdieItem.setOnClickListener(this);
		eagleParItem.setOnClickListener(this);
		eagleBirdieItem.setOnClickListener(this);
		eagleEagleItem.setOnClickListener(this);

		// The groups are set up before the rows are rendered because switching the operator clears
		// the bonus maps. refreshSingleBonusItems runs before updateDoubleLayoutVisibility, which
		// may also render and store the pair defaults.
		initConditionGroup();
		initOperationGroup();

		refreshSingleBonusItems();
		updateDoubleLayoutVisibility();

		// The whole inflated tree is disabled rather than the listeners removed. Disabled views do
		// not deliver clicks, so the rows and radio buttons stop reacting to taps.
		if (!enableEdit) {
			setRightVisible(false);
			setEnabledRecursive(view, enableEdit);
		}

		return view;
	}

	/**
	 * The condition choice is shown only for the eight listed game names. For any other ename, the
	 * section is hidden and bonus_switch is left as it was.
	 */
	private void initConditionGroup() {
		if ("4_lasi_2_best_totalplus".equals(gambleBean.ename) || "4_lasi_2_best_totaladd".equals(gambleBean.ename)
				|| "4_xy_best_totaladd".equals(gambleBean.ename) || "4_xy_best_totalplus".equals(gambleBean.ename)
				|| "4_xyz_best_worst_totaladd".equals(gambleBean.ename)
				|| "4_xyz_best_worst_totalplus".equals(gambleBean.ename)
				|| "4_lasi_3_best_worst_totaladd".equals(gambleBean.ename)
				|| "4_lasi_3_best_worst_totalplus".equals(gambleBean.ename)) {
			conditionLayout.setVisibility(View.VISIBLE);
			conditionGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == R.id.gamble_reward_condition_1_radiobtn) {
						gambleBean.bonus_switch = "zong_win";
					} else if (checkedId == R.id.gamble_reward_condition_2_radiobtn) {
						gambleBean.bonus_switch = "zong_equal_or_up";
					} else if (checkedId == R.id.gamble_reward_condition_3_radiobtn) {
						gambleBean.bonus_switch = "zong_ignore";
					}
				}
			});
			// The listener is attached before this initial check, so checking the stored option
			// fires it once and rewrites the same value. An unknown or null bonus_switch leaves no
			// button checked.
			if ("zong_win".equals(gambleBean.bonus_switch)) {
				conditionGroup.check(R.id.gamble_reward_condition_1_radiobtn);
			} else if ("zong_equal_or_up".equals(gambleBean.bonus_switch)) {
				conditionGroup.check(R.id.gamble_reward_condition_2_radiobtn);
			} else if ("zong_ignore".equals(gambleBean.bonus_switch)) {
				conditionGroup.check(R.id.gamble_reward_condition_3_radiobtn);
			}
		} else {
			conditionLayout.setVisibility(View.GONE);
		}
	}

	private void initOperationGroup() {
		// Here the stored operator is checked before the listener is attached, so restoring the
		// saved state does not trigger the clearing branch below.
		if ("add".equals(gambleBean.current_bonus_operator)) {
			operationGroup.check(R.id.gamble_reward_additive_radiobtn);
		} else if ("plus".equals(gambleBean.current_bonus_operator)) {
			operationGroup.check(R.id.gamble_reward_multiplicative_radiobtn);
		}
		operationGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.gamble_reward_additive_radiobtn) {
					gambleBean.current_bonus_operator = "add";
					// Emptying both JSON strings discards values chosen under the old operator.
					// The refresh methods then store their operator-specific defaults whenever
					// parsing yields no map.
					gambleBean.single_bonus_value = "";
					gambleBean.double_bonus_value = "";
					refreshSingleBonusItems();
					updateDoubleLayoutVisibility();
				} else if (checkedId == R.id.gamble_reward_multiplicative_radiobtn) {
					gambleBean.current_bonus_operator = "plus";
					gambleBean.single_bonus_value = "";
					gambleBean.double_bonus_value = "";
					refreshSingleBonusItems();
					updateDoubleLayoutVisibility();
				}
			}
		});
	}

	/**
	 * Walks the view tree depth-first, enabling or disabling each view. Nested groups recurse, so
	 * every descendant is reached.
	 */
	private void setEnabledRecursive(View view, boolean enabled) {
		view.setEnabled(enabled);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View child = ((ViewGroup) view).getChildAt(i);
				child.setEnabled(enabled);
				if (child instanceof ViewGroup) {
					setEnabledRecursive(child, enabled);
				}
			}
		}
	}

	/**
	 * Created lazily on the first picker request and reused afterwards, so only one popup and one
	 * inflated picker layout exist for the activity.
	 */
	PopupWindow popupWindow;
	FrameLayout popupContainer;

	/**
	 * Opens a full-screen, focusable popup anchored at the bottom of the decor view. The
	 * background drawable covers the area above the picker, which fillBonusPicker pins to the
	 * bottom with gravity.
	 */
	private void showBonusPicker(final boolean single, final String key) {
		if (popupWindow == null) {
			popupWindow = new PopupWindow(this);
		}
		fillBonusPicker(single, key);
		popupWindow.setContentView(popupContainer);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.black_20_drawable));
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	@SuppressLint("InflateParams")
	private void fillBonusPicker(final boolean single, final String key) {

		// The map is parsed fresh on every open, so the picker starts from the currently stored
		// JSON. The confirm listener captures this map and modifies it.
		final HashMap<String, String> bonusMap = single ? JsonUtils.parseStringMap(gambleBean.single_bonus_value)
				: JsonUtils.parseStringMap(gambleBean.double_bonus_value);
		View view = null;
		// The picker layout is inflated only once. Later calls fetch it as the container's first
		// child and re-bind its title, items and buttons.
		if (popupContainer == null) {
			popupContainer = new FrameLayout(this);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.BOTTOM;
			view = LayoutInflater.from(this).inflate(R.layout.gamble_num_device, null);
			view.setBackgroundColor(getResources().getColor(R.color.white));
			popupContainer.addView(view, params);
		} else {
			view = popupContainer.getChildAt(0);
		}
		TextView title = (TextView) view.findViewById(R.id.gamble_num_device_title);
		WheelView numPicker = (WheelView) view.findViewById(R.id.gamble_num_device_num);
		numPicker.getLayoutParams().width = numPicker.getLayoutParams().width = screenWidth;
		numPicker.setOffset(1);
		title.setText("奖励");
		numPicker.setTextSize(25);
		final List<String> item = new ArrayList<String>();
		item.add("无奖励");
		// Index 0 is "无奖励" and index n holds the text of n, so single rows offer 0 to 10 and pair
		// rows offer 0 to 30.
		for (int i = 1; i < (single ? 11 : 31); i++) {
			item.add("" + i);
		}
		numPicker.setItems(item);
		// Because each number sits at its own index, the stored value is used directly as the
		// wheel position. A stored "3" selects index 3, showing "3", and "0" selects "无奖励".
		numPicker.setSeletion(NumberParser.parseInt(bonusMap.get(key)));

		final WheelView fnumPicker = numPicker;
		ImageView cancleBtn = (ImageView) view.findViewById(R.id.gamble_num_device_cancle);
		ImageView doneBtn = (ImageView) view.findViewById(R.id.gamble_num_device_confirm);
		doneBtn.getLayoutParams().width = cancleBtn.getLayoutParams().width = screenWidth / 2;
		// Keep the 320:98 aspect ratio of the button images
		doneBtn.getLayoutParams().height = cancleBtn.getLayoutParams().height = (int) ((screenWidth / 2.0f / 320.0f) * 98);
		// New listeners replace the previous ones on every open. Confirm therefore always acts on
		// the current key, map and single flag rather than those of an earlier row.
		doneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String selectedItem = fnumPicker.getSeletedItem();
				// The no-reward entry is saved as "0", the same value formatBonus turns back into
				// "无奖励".
				if ("无奖励".equals(selectedItem)) {
					selectedItem = "0";
				}
				bonusMap.put(key, selectedItem);
				if (single) {
					// The whole map is re-serialised, so the other keys stay intact and only the
					// tapped key changes before the rows are re-rendered.
					gambleBean.single_bonus_value = JsonUtils.toJson(bonusMap);
					refreshSingleBonusItems();
				} else {
					gambleBean.double_bonus_value = JsonUtils.toJson(bonusMap);
					refreshDoubleBonusItems();
				}
				popupWindow.dismiss();
			}
		});
		cancleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * Builds a row's right-hand text from the unit, the operator sign and the value. With operator
	 * "add", an ename other than "2_gross" and Birdie "1", the result is "游戏基本单位+1". "plus" uses
	 * "x", and any other operator also falls back to "+".
	 */
	private String formatBonus(HashMap<String, String> map, String key) {
		String opString = "add".equals(gambleBean.current_bonus_operator) ? "+" : "plus".equals(gambleBean.current_bonus_operator) ? "x"
				: "+";
		String unitString = "2_gross".equals(gambleBean.ename) ? "杆差" : "游戏基本单位";
		if ("0".equals(map.get(key))) {
			return "无奖励";
		} else {
			return unitString + opString + map.get(key);
		}
	}

	/**
	 * Renders the six single-result rows. When the stored JSON gives no map, defaults are stored
	 * first, so afterwards single_bonus_value holds a parsable map.
	 */
	private void refreshSingleBonusItems() {
		HashMap<String, String> map = JsonUtils.parseStringMap(gambleBean.single_bonus_value);
		if (map == null) {
			map = new HashMap<String, String>();
			map.put("DoubleBogey", "0");
			map.put("Bogey", "0");
			map.put("Par", "0");
			// Birdie and Eagle defaults depend on the operator: 1 and 3 for "add", 2 and 4 for
			// "plus".
			if ("add".equals(gambleBean.current_bonus_operator)) {
				map.put("Birdie", "1");
				map.put("Eagle", "3");
			} else if ("plus".equals(gambleBean.current_bonus_operator)) {
				map.put("Birdie", "2");
				map.put("Eagle", "4");
			}
			map.put("HIO", "10");
			gambleBean.single_bonus_value = JsonUtils.toJson(map);
		}

		doubleBogeyItem.setArrowItem("Double Bogey", formatBonus(map, "DoubleBogey"), "", true);
		bogeyItem.setArrowItem("Bogey", formatBonus(map, "Bogey"), "", true);
		parItem.setArrowItem("Par", formatBonus(map, "Par"), "", true);
		birdieItem.setArrowItem("Birdie", formatBonus(map, "Birdie"), "", true);
		eagleItem.setArrowItem("Eagle", formatBonus(map, "Eagle"), "", true);
		hioItem.setArrowItem("HIO", formatBonus(map, "HIO"), "", false);
	}

	/**
	 * Follows the same pattern for the pair rows, whose defaults also depend on the operator. It
	 * is called only when the pair section is made visible or after a pair value is confirmed.
	 */
	private void refreshDoubleBonusItems() {
		HashMap<String, String> map = JsonUtils.parseStringMap(gambleBean.double_bonus_value);
		if (map == null) {
			map = new HashMap<String, String>();

			map.put("Par+Par", "0");
			if ("add".equals(gambleBean.current_bonus_operator)) {
				map.put("Birdie+Par", "1");
				map.put("Birdie+Birdie", "2");
				map.put("Eagle+Par", "3");
				map.put("Eagle+Birdie", "4");
				map.put("Eagle+Eagle", "6");
			} else if ("plus".equals(gambleBean.current_bonus_operator)) {
				map.put("Birdie+Par", "2");
				map.put("Birdie+Birdie", "4");
				map.put("Eagle+Par", "4");
				map.put("Eagle+Birdie", "6");
				map.put("Eagle+Eagle", "8");
			}
			gambleBean.double_bonus_value = JsonUtils.toJson(map);
		}

		parParItem.setArrowItem("Par+Par", formatBonus(map, "Par+Par"), "", true);
		birdieParItem.setArrowItem("Birdie+Par", formatBonus(map, "Birdie+Par"), "", true);
		birdieBirdieItem.setArrowItem("Birdie+Birdie", formatBonus(map, "Birdie+Birdie"), "", true);
		eagleParItem.setArrowItem("Eagle+Par", formatBonus(map, "Eagle+Par"), "", true);
		eagleBirdieItem.setArrowItem("Eagle+Birdie", formatBonus(map, "Eagle+Birdie"), "", true);
		eagleEagleItem.setArrowItem("Eagle+Eagle", formatBonus(map, "Eagle+Eagle"), "", false);
	}

	/**
	 * Pair bonuses apply only to four-player games other than the four listed game names. The
	 * chosen mode is written to bonus_single_or_double, so the saved config carries it as well.
	 */
	private void updateDoubleLayoutVisibility() {
		if (gambleBean.isFourPlayerGame() && !"4_dadizhu_best".equals(gambleBean.ename)
				&& !"4_erdizhu_totaladd".equals(gambleBean.ename) && !"4_erdizhu_totalplus".equals(gambleBean.ename)
				&& !"4_skin".equals(gambleBean.ename)) {
			doubleLayout.setVisibility(View.VISIBLE);
			gambleBean.bonus_single_or_double = "double";
			refreshDoubleBonusItems();
		} else {
			gambleBean.bonus_single_or_double = "single";
			doubleLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Only this path sets RESULT_OK with the edited config. Leaving with the back key finishes
	 * without setting a result here.
	 */
	@Override
	protected void onRightButtonClick() {
		super.onRightButtonClick();
		Intent intent = new Intent();
		intent.putExtra("gamblebean", gambleBean);
		setResult(RESULT_OK, intent);
		finish();
	}

}
