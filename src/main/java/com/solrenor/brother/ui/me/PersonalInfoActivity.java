/*
 * Shows the signed-in user's profile and lets them change it: loadUserInfo fetches the profile
 * into userInfo, fills the row texts and caches it through UserPrefs, while loadAuthStatus, run on
 * every resume, marks the player-details row as complete or not. onClick dispatches row taps and
 * handles none of its own until userInfo has been loaded once. Avatar changes go through
 * photoPicker and come back to onActivityResult as a file to upload. Text edits open
 * PersonalInfoModifyActivity with request code 1002. Each successful change ends in another
 * loadUserInfo, so the screen shows what the server holds.
 */
package com.solrenor.brother.ui.me;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.match.RealnameInfo;
import com.solrenor.brother.match.UploadCoverResponse;
import com.solrenor.brother.match.UserInfoResponse;
import com.solrenor.brother.request.AvatarRequest;
import com.solrenor.brother.request.GetGameMatchInfoRequest;
import com.solrenor.brother.request.GetUserInfoRequest;
import com.solrenor.brother.request.ModifyUserRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.ui.WebViewActivity;
import com.solrenor.brother.ui.imagewatch.ImageWatchActivity;
import com.solrenor.brother.util2.ListPopupWindow;
import com.solrenor.brother.util2.PhotoPicker;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.RedPointTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 个人信息界面
 */
public class PersonalInfoActivity extends BaseTitleActivity {

	/**
	 * These are the clickable rows, wired to this activity in createContentView; onClick tells
	 * them apart by view id.
	 */
	private View coverItem;
	private View nicknameItem;
	private View genderItem;
	private View gameDetailItem;
	private View qrcodeItem;
	private View videoCardItem;
	private View signItem;
	private View favoriteItem;

	/**
	 * These views display values and are filled by the loadUserInfo and loadAuthStatus callbacks.
	 */
	private ImageView coverImage;
	private TextView nicknameView;
	private TextView genderView;
	private RedPointTextView detailInfoView; // 球员资料
	private TextView signView;
	private TextView favoriteView;

	/**
	 * Holds the last profile the server accepted; it stays null until the first successful load,
	 * which keeps onClick inert until then.
	 */
	private UserInfoResponse userInfo;

	private PhotoPicker photoPicker;

	/**
	 * Reset on every click and set only for the nickname, sign and favorite rows, so only their
	 * editor is launched for a result.
	 */
	private boolean startForResult = false;

	/**
	 * Indexed directly by gender codes 0 and 1, in loadUserInfo and in the gender dialog, so
	 * R.array.genders needs at least two entries.
	 */
	private String[] genderNames;

	/**
	 * Requests the profile asynchronously; a failed request leaves the screen and userInfo as they
	 * were.
	 */
	private void loadUserInfo() {
		GetUserInfoRequest request = new GetUserInfoRequest();
		apiClient.requestAsync(request, UserInfoResponse.class, new ApiCallback() {

			@Override
			public void onFailure(int statusCode, String error) {
			}

			@Override
			public void onSuccess(int statusCode, Object object) {
				UserInfoResponse response = (UserInfoResponse) object;
				// An error_code of zero or less counts as a failure here, as in the other
				// callbacks, so userInfo keeps its previous value.
				if (response.error_code <= 0) {
					return;
				}
				userInfo = response;
				if (userInfo.error_code > 0){
					ImageLoader.load(coverImage, userInfo.cover, R.drawable.defuserlogo);
				}
				nicknameView.setText(userInfo.nickname);
				// Only codes 0 and 1 index genderNames; any other value leaves the gender text
				// untouched rather than reading out of bounds.
				if (userInfo.gender == 0 || 1 == userInfo.gender){
					genderView.setText(genderNames[userInfo.gender]);
				}
				signView.setText(userInfo.sign);
				favoriteView.setText(userInfo.favorite);
				//保存用户信息
				UserPrefs.saveUserInfo(PersonalInfoActivity.this, userInfo);
			}
		});
	}
	
	/**
	 * Checks whether the real-name details are complete; onResume calls it, so the row updates
	 * after returning from GamePersonDetailInfoActivity.
	 */
	private void loadAuthStatus(){
		GetGameMatchInfoRequest request = new GetGameMatchInfoRequest();
		apiClient.requestAsync(request, RealnameInfo.class, new ApiCallback() {
			
			@Override
			public void onSuccess(int statusCode, Object object) {
				RealnameInfo info = (RealnameInfo)object;
				// True only when realname, mobile, id_number and bareheaded_cover are all
				// non-empty; for example, a missing mobile gives false, so the row reads 未完善 and
				// its red point shows.
				boolean bTrue = (StringUtils.isEmpty(info.realname) || StringUtils.isEmpty(info.mobile) 
								|| StringUtils.isEmpty(info.id_number) || StringUtils.isEmpty(info.bareheaded_cover))?false:true;
				detailInfoView.setText(bTrue?"已完善":"未完善");
				detailInfoView.setRedPointVisible(!bTrue);
			}
			
			@Override
			public void onFailure(int statusCode, String error) {
				
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// handleResult is asked first for every result, and the 1002 branch is checked only when
		// it yields no existing file.
		File file = photoPicker.handleResult(requestCode, resultCode, data);
		if (file != null && file.exists()) {
			AvatarRequest request = new AvatarRequest();
			request.file = file;
			apiClient.requestAsync(request, UploadCoverResponse.class, new ApiCallback() {

				@Override
				public void onFailure(int statusCode, String error) {
					ToastUtil.showResource(getApplicationContext(),
							R.string.request_net_err);
				}

				@Override
				public void onComplete() {
					ProgressHelper.dismissDialog();
				}

				@Override
				public void onStart() {
					// The progress dialog opened here is closed in onComplete.
					ProgressHelper.showDialog(PersonalInfoActivity.this);
				}

				@Override
				public void onSuccess(int statusCode, Object object) {
					UploadCoverResponse response = (UploadCoverResponse) object;
					if (response.error_code > 0) {
						ToastUtil.showMessage(PersonalInfoActivity.this, getResources()
								.getString(R.string.cover_upload_success));
						// Reloads the profile so the new avatar URL is shown and cached.
						loadUserInfo();
					} else {
						ToastUtil.showMessage(getApplicationContext(), response.error_descr);
					}
				}
			});
		} else if (requestCode == 1002 && resultCode == RESULT_OK) {
			loadUserInfo();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Every branch below reads userInfo, so no row responds until the first profile load
		// succeeds.
		if (userInfo == null) {
			return;
		}
		Intent intent = null;
		// Cleared so that a plain launch is the default; only the text-editing rows set it.
		startForResult = false;
		switch (v.getId()) {
		case R.id.cover: // 头像
			List<ListPopupWindow.Item> cover = new ArrayList<ListPopupWindow.Item>();
			cover.add(new ListPopupWindow.Item(1, "从相册选择"));
			cover.add(new ListPopupWindow.Item(2, "用手机拍照"));
			cover.add(new ListPopupWindow.Item(3, "取消"));
			ListPopupWindow listPopupWindow = new ListPopupWindow(this, cover, Gravity.BOTTOM);
			listPopupWindow.setOnItemSelectedListener(new ListPopupWindow.OnItemSelectedListener() {
				@Override
				public void onItemSelected(View v, int position, int id) {
					// Ids 1 to 3 match the items built above; 3 does nothing.
					switch (id) {
					case 1:
						// Cropping is enabled before either source is opened; the resulting file
						// reaches onActivityResult.
						photoPicker.prepareCrop(true);
						photoPicker.pickImage();
						break;
					case 2:
						photoPicker.prepareCrop(true);
						photoPicker.takePhoto();
						break;
					case 3:
						break;
					}
				}
			});
			listPopupWindow.show();
			break;
		case R.id.cover_img:
			if (!StringUtils.isEmpty(userInfo.cover)){
				intent = new Intent(this,ImageWatchActivity.class);
				// The large path is the cover URL with its first "c240" replaced by "c480", so
				// ".../c240/a.jpg" becomes ".../c480/a.jpg"; the unchanged URL goes in as the
				// small path.
				intent.putExtra("imagepath", userInfo.cover.replaceFirst("c240", "c480"));
				intent.putExtra("smalliamgepath",userInfo.cover);
				startActivity(intent);
				overridePendingTransition(R.anim.watch_activity_in_anim, 0);
				// Returns so that the shared launch code below does not start the viewer a second
				// time.
				return;
			}
			break;
		case R.id.nickname:
		case R.id.sign:
		case R.id.favorite:
			// The three text rows share one editor; field_name tells it which ModifyUserRequest
			// field to set, and field_content gives the text to prefill.
			intent = new Intent(this, PersonalInfoModifyActivity.class);
			if (R.id.nickname == v.getId()) {
				intent.putExtra("title", getResources().getString(R.string.nickname));
				intent.putExtra("field_name", "nickname");
				intent.putExtra("field_content", userInfo.nickname);
			} else if (R.id.sign == v.getId()) {
				intent.putExtra("title", getResources().getString(R.string.sign));
				intent.putExtra("field_name", "sign");
				intent.putExtra("field_content", userInfo.sign);
			} else if (R.id.favorite == v.getId()) {
				intent.putExtra("title", getResources().getString(R.string.favorite));
				intent.putExtra("field_name", "favorite");
				intent.putExtra("field_content", userInfo.favorite);
			}
			startForResult = true;
			break;
		case R.id.gender:
			// Preselects the current gender, or item 0 when the stored code is outside 0 and 1.
			int checkedItem = 0;
			if (userInfo.gender == 0 || 1 == userInfo.gender) {
				checkedItem = userInfo.gender;
			}
			// 用户性别
			new AlertDialog.Builder(this).setSingleChoiceItems(genderNames, checkedItem, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is the tapped item's index and is sent as the new gender code; the
					// dialog is dismissed after any tap.
					if (which >= 0) {
						ModifyUserRequest request = new ModifyUserRequest();
						request.gender = which;
						apiClient.requestAsync(request, BaseResponse.class, new ApiCallback() {

							@Override
							public void onFailure(int statusCode, String error) {
							}

							@Override
							public void onSuccess(int statusCode, Object object) {
								BaseResponse response = (BaseResponse) object;
								if (response.error_code > 0) {
									loadUserInfo();
								} else {
									ToastUtil.showMessage(getApplicationContext(), response.error_descr);
								}
							}
						});
					}
					dialog.dismiss();

				}
			}).show();
			break;
		case R.id.game_person_detail_info:
			intent = new Intent(this, GamePersonDetailInfoActivity.class);
			break;
		case R.id.qrcode:
			intent = new Intent(this, PersonalQRCodeActivity.class);
			intent.putExtra("cover", userInfo.cover);
			intent.putExtra("gender", userInfo.gender);
			intent.putExtra("nickname", userInfo.nickname);
			break;
		case R.id.video_card:
			intent = new Intent(this, com.solrenor.brother.ui.smallvideo.PersonalVideoActivity.class);
			intent.putExtra("from", "video_card");
			intent.putExtra("url", userInfo.video_propaganda_url);
			break;
		}
		// Branches that open nothing, such as gender, the cover popup or an empty cover image,
		// leave intent null.
		if (intent != null) {
			if (startForResult) {
				// 1002 is the code onActivityResult checks before reloading after an edit.
				startActivityForResult(intent, 1002);
			} else {
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before loading so that onActivityResult can hand every result to it.
		photoPicker = new PhotoPicker(this);
		// 请求服务器
		loadUserInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each resume rather than once, so the completeness label stays current.
		loadAuthStatus();
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View createContentView() {
		View v = LayoutInflater.from(this).inflate(R.layout.personal_info, null, false);
		// 设置标题
		setTitleText(R.string.personal_info);
		setRightVisible(false);
		coverImage = (ImageView) v.findViewById(R.id.cover_img);
		nicknameView = (TextView) v.findViewById(R.id.nickname_content);
		genderView = (TextView) v.findViewById(R.id.gender_content);
		detailInfoView = (RedPointTextView) v.findViewById(R.id.detailinfo_content);
		signView = (TextView) v.findViewById(R.id.sign_content);
		favoriteView = (TextView) v.findViewById(R.id.favorite_content);

		coverItem = v.findViewById(R.id.cover);
		nicknameItem = v.findViewById(R.id.nickname);
		genderItem = v.findViewById(R.id.gender);
		gameDetailItem = v.findViewById(R.id.game_person_detail_info);
		qrcodeItem = v.findViewById(R.id.qrcode);
		videoCardItem = v.findViewById(R.id.video_card);
		signItem = v.findViewById(R.id.sign);
		favoriteItem = v.findViewById(R.id.favorite);

		coverItem.setOnClickListener(this);
		nicknameItem.setOnClickListener(this);
		genderItem.setOnClickListener(this);
		gameDetailItem.setOnClickListener(this);
		qrcodeItem.setOnClickListener(this);
		videoCardItem.setOnClickListener(this);
		signItem.setOnClickListener(this);
		favoriteItem.setOnClickListener(this);
		
		coverImage.setOnClickListener(this);

		genderNames = getResources().getStringArray(R.array.genders);
		return v;
	}
}
