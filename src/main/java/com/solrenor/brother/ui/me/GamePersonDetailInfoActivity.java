/*
 * Edits the real-name details used for matches: name, ID number, phone and a front-facing
 * portrait. onCreate creates the PhotoPicker and loads the current values with
 * GetGameMatchInfoRequest into the form. The phone row opens BindPhoneNumActivity with request
 * code 1, and the portrait row opens a picker menu. Both results come back through
 * onActivityResult, which stores the verification code or the image path in that row's tag.
 * savePersonInfo reads the fields and tags, validates them, sends SaveGameMatchInfoRequest and
 * closes the page on success.
 */
package com.solrenor.brother.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.match.RealnameInfo;
import com.solrenor.brother.request.GetGameMatchInfoRequest;
import com.solrenor.brother.request.SaveGameMatchInfoRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.ui.user.BindPhoneNumActivity;
import com.solrenor.brother.util2.ListPopupWindow;
import com.solrenor.brother.util2.ListPopupWindow.Item;
import com.solrenor.brother.util2.ListPopupWindow.OnItemSelectedListener;
import com.solrenor.brother.util2.PhotoPicker;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.ListItem2Layout;

import java.io.File;
import java.util.ArrayList;

/**
 * 比赛的个人信息页
 *
 */
public class GamePersonDetailInfoActivity extends BaseTitleActivity {

	ListItem2Layout realnameItem;
	ListItem2Layout idNumberItem;
	ListItem2Layout phoneItem;
	ListItem2Layout coverItem;
	Button saveBtn;
	
	/**
	 * Response from loadPersonInfo; only fillForm reads it.
	 */
	RealnameInfo personInfo;
	
	/**
	 * Created in onCreate before any click can reach it; onActivityResult hands every result to it
	 * first.
	 */
	private PhotoPicker imagePicker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(R.string.person_detail);
		imagePicker = new PhotoPicker(this);
		loadPersonInfo();
	}
	
	@Override
	protected View createContentView() {
		View view = getLayoutInflater().inflate(R.layout.game_person_detail_info_layout, null);
		realnameItem = (ListItem2Layout) view.findViewById(R.id.game_person_detail_info_realname);
		idNumberItem = (ListItem2Layout) view.findViewById(R.id.game_person_detail_info_idnumber);
		phoneItem = (ListItem2Layout) view.findViewById(R.id.game_person_detail_info_phone);
		coverItem = (ListItem2Layout) view.findViewById(R.id.game_person_detail_info_cover);
		saveBtn = (Button) view.findViewById(R.id.game_person_detail_info_savebtn);
		
		realnameItem.setEditItem("真实姓名", "", "请填写真实姓名", true);
		idNumberItem.setEditItem("身份证号", "", "请填写身份证号", true);
		phoneItem.setArrowItem("手机号", "", "点击填写手机号", true);
		coverItem.setImageItem("本人正面头像", "", false, false);
		// The chained assignment gives the portrait image a 40dp by 40dp size.
		coverItem.getRightContentImage().getLayoutParams().width = coverItem.getRightContentImage().getLayoutParams().height = DensityUtil.dip2px(this, 40);
		
		saveBtn.setOnClickListener(this);
		coverItem.setOnClickListener(this);
		phoneItem.setOnClickListener(this);
		return view;
	}

	/**
	 * 加载个人信息
	 */
	private void loadPersonInfo() {
		GetGameMatchInfoRequest request = new GetGameMatchInfoRequest();
		apiClient.requestAsync(request, RealnameInfo.class, new ApiCallback() {
			@Override
			public void onSuccess(int t, Object responseInfo) {
				personInfo = (RealnameInfo) responseInfo;
				// A positive error_code is the success case, and the form is filled only then.
				if (personInfo.error_code > 0) {
					fillForm();
				} else {
					ToastUtil.showMessage(GamePersonDetailInfoActivity.this, personInfo.error_descr);
				}
			}
			
			@Override
			public void onFailure(int statusCode, String error_msg) {
				ToastUtil.showResource(GamePersonDetailInfoActivity.this, R.string.request_net_err);
			}
		});
	}
	
	/**
	 * 保存个人信息
	 */
	private void savePersonInfo() {
		String realname = realnameItem.getRightEditTextView().getText().toString();
		String phone = phoneItem.getRightContentView().getText().toString();
		// The tag holds the code returned by BindPhoneNumActivity; it stays null unless that
		// screen returned a result.
		String phoneCode = (String) phoneItem.getTag();
		String idNumber = idNumberItem.getRightEditTextView().getText().toString();
		// The tag holds the local path of a newly picked portrait; it is null when only the server
		// image from fillForm is shown.
		String coverPath = (String) coverItem.getTag();
		
		// Checks run in the order name, phone, ID number. The first failure toasts and stops, so
		// only one message shows at a time. The ID number is only checked for being non-empty.
		if (StringUtils.isEmpty(realname)) {
			ToastUtil.showMessage(GamePersonDetailInfoActivity.this, "请填写真实姓名");
			return;
		}
		if (!StringUtils.isPhoneNumber(phone)) {
			ToastUtil.showMessage(GamePersonDetailInfoActivity.this, "请填写正确的手机号");
			return;
		}
		if (StringUtils.isEmpty(idNumber)) {
			ToastUtil.showMessage(GamePersonDetailInfoActivity.this, "请填写真实的身份证号");
			return;
		}
		
		SaveGameMatchInfoRequest request = new SaveGameMatchInfoRequest();
		request.realname = realname;
		request.id_number = idNumber;
		request.mobile = phone;
		request.code = phoneCode;
		// A file is attached only when the path is non-empty and the file still exists, so an
		// unchanged portrait is not sent.
		if (!StringUtils.isEmpty(coverPath) && (new File(coverPath)).exists()) {
			request.file = new File(coverPath);
		}
		
		apiClient.request(request, new ApiCallback() {
			@Override
			public void onSuccess(int t, Object responseInfo) {
				BaseResponse responseResult = (BaseResponse) responseInfo;
				// On success the page closes; otherwise it stays open with the typed values.
				if (responseResult.error_code > 0) {
					ToastUtil.showMessage(GamePersonDetailInfoActivity.this, "保存成功");
					finish();
				} else {
					ToastUtil.showMessage(GamePersonDetailInfoActivity.this, responseResult.error_descr);
				}
			}
			
			@Override
			public void onStart() {
				ProgressHelper.showDialog(GamePersonDetailInfoActivity.this);
			}
			
			@Override
			public void onComplete() {
				ProgressHelper.dismissDialog();
			}
			
			@Override
			public void onFailure(int statusCode, String error_msg) {
				ToastUtil.showResource(GamePersonDetailInfoActivity.this, R.string.request_net_err);
			}
		});
	}
	
	/**
	 * 填充表单
	 */
	private void fillForm() {
		realnameItem.getRightEditTextView().setText(personInfo.realname);
		// Setting the selection to the text length puts the cursor after the loaded name; the ID
		// number below is handled the same way.
		realnameItem.getRightEditTextView().setSelection(realnameItem.getRightEditTextView().getText().toString().length());
		idNumberItem.getRightEditTextView().setText(personInfo.id_number);
		idNumberItem.getRightEditTextView().setSelection(idNumberItem.getRightEditTextView().getText().toString().length());
		phoneItem.getRightContentView().setText(personInfo.mobile);
		// addpicselector is passed as the placeholder drawable for when no portrait loads.
		ImageLoader.load(coverItem.getRightContentImage(), personInfo.bareheaded_cover, R.drawable.addpicselector);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker gets the first chance at every result; anything it doesn't turn into an
		// existing file falls through to the phone-binding check.
		File file = imagePicker.handleResult(requestCode, resultCode, data);
		if (file != null && file.exists()) {
			// The image is decoded straight from the file, and its path is kept in the tag for
			// savePersonInfo.
			coverItem.getRightContentImage().setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
			coverItem.setTag(file.getPath());
		} else {
			// Request code 1 matches the startActivityForResult call for the phone row in onClick.
			if (resultCode == Activity.RESULT_OK && requestCode == 1 && data != null) {
				String phone = data.getStringExtra("bind_mobile");
				String phoneCode = data.getStringExtra("code");
				phoneItem.getRightContentView().setText(phone);
				phoneItem.setTag(phoneCode);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.game_person_detail_info_savebtn) {
			savePersonInfo();
		} else if (v.getId() == R.id.game_person_detail_info_cover) {
			ArrayList<Item> items = new ArrayList<Item>();
			// Item ids choose the action in the listener below; id 3 matches no branch, so picking
			// it starts nothing.
			items.add(new Item(1, "从相册选择"));
			items.add(new Item(2, "用手机拍照"));
			items.add(new Item(3, "取消"));
			ListPopupWindow listPopupWindow = new ListPopupWindow(this, items, Gravity.BOTTOM);
			listPopupWindow.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(View view, int adpterPos, int itemId) {
					if (itemId == 1) {
						//相册
						imagePicker.prepareCrop(true);
						imagePicker.pickImage();
					} else if (itemId == 2) {
						//相机
						imagePicker.prepareCrop(true);
						imagePicker.takePhoto();
					}
				}
			});
			listPopupWindow.show();
		} else if (v.getId() == R.id.game_person_detail_info_phone) {
			String phone = phoneItem.getRightContentView().getText().toString();

			Intent intent = new Intent(GamePersonDetailInfoActivity.this, BindPhoneNumActivity.class);
			// The current number goes out under "bind_mobile", the same key read back in
			// onActivityResult.
			intent.putExtra("bind_mobile", phone);
			intent.putExtra("from", "getphonenum");
			startActivityForResult(intent, 1);
		}
	}
}
