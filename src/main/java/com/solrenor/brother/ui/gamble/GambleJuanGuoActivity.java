/*
 * Edits the juanguo setting of a gamble: which gamble, which of three modes (keys juanguo_all,
 * juanguo_1_point, juanguo_1_unit) and how many points. createContentView fills the three rows
 * from the intent extras and makes them read-only unless the current user is found among the group
 * players. Tapping the gamble or mode row opens a picker with request code 1 or 2, and
 * onActivityResult stores the chosen key and shows its label. The confirm button runs
 * submitJuanguo, which checks the inputs and sends them to the server.
 */
package com.solrenor.brother.ui.gamble;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.Button;

import com.solrenor.brother.R;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.model.Friend;
import com.solrenor.brother.model.GameRule;
import com.solrenor.brother.model.KeyValue;
import com.solrenor.brother.request.SaveJuanguoRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.ui.game.SelectItemActivity;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.ListItem2Layout;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class GambleJuanGuoActivity extends BaseTitleActivity {

	ListItem2Layout gambleItem, wayItem, pointItem;
	Button confirmButton;
	ArrayList<GameRule> gambles;
	private String gambleId;
	/**
	 * Key of the chosen mode; replaced by the "selecttype" extra in createContentView, so it is
	 * null when that extra is missing.
	 */
	private String juanguoType = "juanguo_all";
	/**
	 * Only the initial text of the points field; submitJuanguo reads the field itself.
	 */
	private String juanguoPoint;
	private ArrayList<Friend> groupPlayers = new ArrayList<Friend>(); 
	
	private void submitJuanguo() {
		// A local that shadows the field, so the value sent is whatever is typed now.
		String juanguoPoint = pointItem.getRightEditTextView().getText().toString();
		// One or more digits and nothing else: "0" and "05" pass, while "", "-1" and "1.5" fail.
		Pattern pattern = Pattern.compile("^[0-9]+$");
		//正则表达式限制输入的是数字
		if (!pattern.matcher(juanguoPoint).find()){
			ToastUtil.showMessage(this, "请输入正整数");
			return;
		}
		// Checks run in order and stop at the first failure, so only one message is shown.
		if (StringUtils.isEmpty(gambleId)){
			ToastUtil.showMessage(this, "请选择要捐锅的游戏");
			return;
		}
		if (StringUtils.isEmpty(juanguoType)){
			ToastUtil.showMessage(this, "请选择捐锅方式");
			return;
		}
		SaveJuanguoRequest request = new SaveJuanguoRequest();
		request.gambleid = gambleId;
		request.juanguo_point = juanguoPoint;
		request.juanguo_type = juanguoType;
		apiClient.request(request, new ApiCallback() {
			
			@Override
			public void onSuccess(int statusCode, Object responseBody) {
				BaseResponse response = (BaseResponse) responseBody;
				// An error_code above zero is taken as success and closes the page with RESULT_OK;
				// otherwise error_descr is shown.
				if (response.error_code > 0) {
					ToastUtil.showMessage(GambleJuanGuoActivity.this, "保存成功");
					setResult(RESULT_OK);
					finish();
				} else {
					ToastUtil.showMessage(GambleJuanGuoActivity.this, response.error_descr);
				}
			}
			
			@Override
			public void onFailure(int errorCode, String msg) {
				ToastUtil.showResource(GambleJuanGuoActivity.this, R.string.request_net_err);
			}

			@Override
			public void onComplete() {
				ProgressHelper.dismissDialog();
			}

			@Override
			public void onStart() {
				ProgressHelper.showDialog(GambleJuanGuoActivity.this);
			}
		});
	}
	
	/**
	 * Unknown or null keys give "".
	 */
	private String getWayName(String key) {
		String name = "";
		if("juanguo_all".equals(key)) {
			name = "全捐(捐满为止)";
		} else if("juanguo_1_point".equals(key)) {
			name = "每洞捐1点";
		} else if("juanguo_1_unit".equals(key)) {
			name = "每洞捐1个游戏单位";
		}
		
		return name;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1 is the gamble picker, whose KeyValue under "result" holds the gamble id and its
		// display text; code 2 is the mode picker, returning a mode key and label under
		// "getselectitem".
		if (RESULT_OK == resultCode && 1 == requestCode) {		
			if (data != null) {
				KeyValue keyValue = (KeyValue) data.getSerializableExtra("result");
				gambleId = keyValue.key;
				gambleItem.getRightContentView().setText(keyValue.value);
			}
		} else if (RESULT_OK == resultCode && 2 == requestCode) {
			if(data != null) {
				KeyValue keyValue = (KeyValue) data.getSerializableExtra("getselectitem");
				wayItem.getRightContentView().setText(keyValue.value);
				juanguoType = keyValue.key;
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.gamble_juanguo_select_gamble) {
			Intent intent = new Intent(this, GambleJuanguoGambleActivity.class);
			intent.putExtra("group_players", groupPlayers);
			intent.putExtra("gambles", gambles);
			startActivityForResult(intent, 1);
		} else if (v.getId() == R.id.gamble_juanguo_select_way) {
			Intent intent = new Intent(this, SelectItemActivity.class);
			intent.putExtra("titlename", "选择捐锅方式");

			// itemKeys and items are parallel arrays in the same order, so each key lines up with
			// the label getWayName gives it; curitem passes the label now shown.
			intent.putExtra("itemKeys", new String[]{"juanguo_all", "juanguo_1_point", "juanguo_1_unit"});
			intent.putExtra("items", new String[]{getWayName("juanguo_all"), 
					getWayName("juanguo_1_point"), getWayName("juanguo_1_unit")});
			
			intent.putExtra("curitem", wayItem.getRightContentView().getText().toString());
			startActivityForResult(intent, 2);
		} else if (v.getId() == R.id.gamble_juanguo_confirm_btn) {
			submitJuanguo();
		}
	}

	@Override
	protected View createContentView() {
		setTitle("捐锅设置");
		gambles = (ArrayList<GameRule>) getIntent().getSerializableExtra("gambles");
		groupPlayers = (ArrayList<Friend>) getIntent().getSerializableExtra("group_players");
		gambleId = getIntent().getStringExtra("selectGambleid");
		juanguoType = getIntent().getStringExtra("selecttype");
		juanguoPoint = getIntent().getStringExtra("juanguopoint");
		
		View root = getLayoutInflater().inflate(
				R.layout.gamble_juanguo_layout, null);

		gambleItem = (ListItem2Layout) root
				.findViewById(R.id.gamble_juanguo_select_gamble);
		wayItem = (ListItem2Layout) root
				.findViewById(R.id.gamble_juanguo_select_way);
		pointItem = (ListItem2Layout) root
				.findViewById(R.id.gamble_juanguo_edit_pointnum);
		confirmButton = (Button) root
				.findViewById(R.id.gamble_juanguo_confirm_btn);

		// Looks up the rule name of the preselected gamble; it stays "" if no gamble has that id.
		String gamblename = "";
		if (!StringUtils.isEmpty(gambleId)) {
			for (int i = 0; i<gambles.size(); i++){
				if (gambles.get(i).gambleid.equals(gambleId)){
					gamblename = gambles.get(i).gamblecfg.rulename;
					break;
				}
			}
		}
		gambleItem.setArrowItem("选择要捐锅的游戏", gamblename, "请选择", true);
		wayItem.setArrowItem("选择捐锅方式", getWayName(juanguoType), "请选择", true);
		pointItem.setEditItem("输入捐锅点数", juanguoPoint,
				"请输入要捐锅的点数", false);
		// Puts the cursor after any preset points.
		pointItem.getRightEditTextView().setSelection(pointItem.getRightEditTextView().getText().toString().length());
		pointItem.getRightEditTextView().setInputType(InputType.TYPE_CLASS_NUMBER);

		gambleItem.setOnClickListener(this);
		wayItem.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		
		// Editable only when some group player's syncIds() matches UserPrefs.getUid; a missing
		// player list leaves everything read-only.
		boolean isCreator = false;
		if(groupPlayers != null) {
			for (int i = 0; i < groupPlayers.size(); i++) {
				if(groupPlayers.get(i).syncIds() == UserPrefs.getUid(this)) {
					isCreator = true;
				}
			}
		}
		if(!isCreator) {
			gambleItem.setEnabled(false);
			wayItem.setEnabled(false);
			// INVISIBLE keeps the button's space in the layout, so the rows above do not shift.
			confirmButton.setVisibility(View.INVISIBLE);
			pointItem.getRightEditTextView().setEnabled(false);
		}
		return root;
	}
}
