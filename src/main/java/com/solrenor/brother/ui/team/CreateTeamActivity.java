/*
 * Collects a team's cover image, name, founding time, region, mission, slogan, summary and members
 * on one form, then either creates a team or updates an existing one, depending on whether the
 * "from" extra is "modify". Each row opens a picker or EditTextActivity under its own request
 * code. onActivityResult writes the returned value into that row's TextView, or into the
 * coverFile, provinceCode, cityCode and selectedMembers fields. The title-bar confirm button
 * checks those views and fields, then sends a CreateTeamRequest or a ModifyTeamInfoRequest. In
 * modify mode the form is prefilled from the passed TeamDetail, and a newly picked cover is
 * uploaded at once instead of with the form.
 */
package com.solrenor.brother.ui.team;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.solrenor.brother.R;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.util.BitmapUtil;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.match.CoverResponse;
import com.solrenor.brother.match.CreateTeamResponse;
import com.solrenor.brother.match.ExtraEmptyResponse;
import com.solrenor.brother.match.TeamDetail;
import com.solrenor.brother.request.CreateTeamRequest;
import com.solrenor.brother.request.ModifyTeamInfoRequest;
import com.solrenor.brother.request.UploadTeamAvatarRequest;
import com.solrenor.brother.ui.SelectLocationActivity;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.ui.friends.SelectFriendListActivity;
import com.solrenor.brother.ui.session.EditTextActivity;
import com.solrenor.brother.util2.DeviceInfo;
import com.solrenor.brother.util2.KeyboardUtil;
import com.solrenor.brother.util2.ListPopupWindow;
import com.solrenor.brother.util2.PhotoPicker;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.ConfirmDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CreateTeamActivity extends BaseTitleActivity {

	RelativeLayout coverLayout;

	ImageView coverImage;

	/**
	 * Compressed copy of the chosen image in the app image directory. It is null until a photo is
	 * picked, or when compression produces no file. Create mode requires it and sends it with the
	 * create request.
	 */
	private File coverFile = null;

	private PhotoPicker photoPicker;

	RelativeLayout nameLayout;

	TextView nameText;

	RelativeLayout timeLayout;

	TextView timeText;

	RelativeLayout addressLayout;

	TextView addressText;

	RelativeLayout aimLayout;

	TextView aimText;

	RelativeLayout sloganLayout;

	TextView sloganText;

	RelativeLayout summaryLayout;

	TextView summaryText;

	RelativeLayout memberLayout;

	TextView memberText;

	/**
	 * Region codes returned by SelectLocationActivity; both stay null until a location is picked.
	 * In create mode the address text is only filled by that same result, so the address check
	 * also guarantees these were set.
	 */
	private String provinceCode;

	private String cityCode;

	/**
	 * Selected friends, keyed by user id with display names as values. The keys build the members
	 * string and the values build the member row text. A non-empty picker result replaces the
	 * whole map and is never merged with it.
	 */
	private HashMap<Integer, String> selectedMembers = new HashMap<Integer, String>();

	/**
	 * Value of the "from" extra. Only the exact string "modify" switches to editing; anything
	 * else, including null, means create.
	 */
	private String mode;

	/**
	 * Team passed in the "data" extra. Modify mode reads its ids and city code on submit and when
	 * uploading a cover, so that mode needs it to be present.
	 */
	private TeamDetail teamInfo;

	/**
	 * Holds the time dialog so its positive-button listener can dismiss it. The two pickers below
	 * are replaced every time that dialog is opened.
	 */
	private ConfirmDialog actionDialog;

	private DatePicker datePicker;

	private TimePicker timePicker;

	@Override
	protected View createContentView() {
		photoPicker = new PhotoPicker(this);
		teamInfo = (TeamDetail) getIntent().getSerializableExtra("data");
		mode = getIntent().getStringExtra("from");
		setRightVisible(false);
		setRightImageResource(R.drawable.btn_confirm);

		View view = getLayoutInflater().inflate(R.layout.create_team_layout, null);
		coverLayout = (RelativeLayout) view.findViewById(R.id.create_team_cover);
		coverImage = (ImageView) view.findViewById(R.id.create_team_cover_img);

		nameLayout = (RelativeLayout) view.findViewById(R.id.create_team_name);
		nameText = (TextView) view.findViewById(R.id.create_team_name_content);

		timeLayout = (RelativeLayout) view.findViewById(R.id.create_team_time);
		timeText = (TextView) view.findViewById(R.id.create_team_time_content);

		addressLayout = (RelativeLayout) view.findViewById(R.id.create_team_address);
		addressText = (TextView) view.findViewById(R.id.create_team_address_content);

		aimLayout = (RelativeLayout) view.findViewById(R.id.create_team_aim);
		aimText = (TextView) view.findViewById(R.id.create_team_aim_content);

		sloganLayout = (RelativeLayout) view.findViewById(R.id.create_team_slogan);
		sloganText = (TextView) view.findViewById(R.id.create_team_slogan_content);

		summaryLayout = (RelativeLayout) view.findViewById(R.id.create_team_summary);
		summaryText = (TextView) view.findViewById(R.id.create_team_summary_content);

		memberLayout = (RelativeLayout) view.findViewById(R.id.create_team_member);
		memberText = (TextView) view.findViewById(R.id.create_team_member_content);

		// Editing hides the member row, so selectedMembers stays empty and modify requests send an
		// empty members string.
		if ("modify".equals(mode)) {
			memberLayout.setVisibility(View.GONE);
			setTitle(getResources().getString(R.string.team_info_text));
		} else {
			setTitle(getResources().getString(R.string.create_team_title));
		}

		// 添加点击事件
		coverLayout.setOnClickListener(this);
		coverImage.setOnClickListener(this);

		nameLayout.setOnClickListener(this);

		timeLayout.setOnClickListener(this);

		addressLayout.setOnClickListener(this);

		aimLayout.setOnClickListener(this);

		sloganLayout.setOnClickListener(this);

		summaryLayout.setOnClickListener(this);

		memberLayout.setOnClickListener(this);

		coverLayout.setOnClickListener(this);

		coverLayout.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The row and the image open the same source menu. Item 3 matches neither branch below, so
		// choosing it starts nothing.
		case R.id.create_team_cover:
		case R.id.create_team_cover_img:
			final List<ListPopupWindow.Item> menuList = new ArrayList<ListPopupWindow.Item>();
			menuList.add(new ListPopupWindow.Item(1, "从相册选择"));
			menuList.add(new ListPopupWindow.Item(2, "用手机拍照"));
			menuList.add(new ListPopupWindow.Item(3, "取消"));
			final ListPopupWindow popup = new ListPopupWindow(this, menuList, Gravity.BOTTOM);
			popup.setOnItemSelectedListener(new ListPopupWindow.OnItemSelectedListener() {
				@Override
				public void onItemSelected(View view, int position, int id) {
					if (id == 1) {
						// The picked or captured image comes back through onActivityResult, which
						// offers every result to photoPicker first.
						photoPicker.pickImage();
					} else if (id == 2) {
						photoPicker.takePhoto();
					}
				}
			});
			popup.show();
			break;
		case R.id.create_team_name:
			Intent intentName = new Intent(CreateTeamActivity.this, EditTextActivity.class);
			intentName.putExtra("title", getResources().getString(R.string.create_team_name));
			intentName.putExtra("content", nameText.getText().toString());
			// Each text row opens EditTextActivity seeded with the current text. The request code
			// (1002 name, 1005 aim, 1006 slogan, 1007 summary) tells onActivityResult which
			// TextView receives the "result" extra.
			startActivityForResult(intentName, 1002);
			break;
		case R.id.create_team_time:
			// A fresh layout and fresh pickers are built on each tap, so the dialog does not start
			// from the time already shown in the row.
			View dateLayout = getLayoutInflater().inflate(R.layout.selecttime, null, false);
			datePicker = (DatePicker) dateLayout.findViewById(R.id.datePicker);
			timePicker = (TimePicker) dateLayout.findViewById(R.id.timePicker);

			ConfirmDialog dialog = new ConfirmDialog(this);
			dialog.setTitle("请选择时间");
			dialog.setView(dateLayout);
			dialog.setPositiveButton("确定", new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					actionDialog.dismiss();

					int year = datePicker.getYear();
					int month = datePicker.getMonth();
					int day = datePicker.getDayOfMonth();
					int hour = timePicker.getCurrentHour();
					int minute = timePicker.getCurrentMinute();
					// DatePicker months are zero-based, hence month + 1. Hour and minute are not
					// zero-padded, so month index 2, day 7 and 9:05 give 3月7日9时5分 after the year.
					timeText.setText(year + "年" + (month + 1) + "月" + day + "日" + hour + "时" + minute + "分");

				}
			});

			dialog.setNegativeButton("取消", null);
			dialog.build();
			actionDialog = dialog;
			actionDialog.show();
			break;
		case R.id.create_team_address:
			Intent intent = new Intent(CreateTeamActivity.this, SelectLocationActivity.class);
			// The result comes back under request code 1004 as a map holding procode, proname,
			// citycode and cityname under "result".
			startActivityForResult(intent, 1004);
			break;
		case R.id.create_team_aim:
			Intent intentAim = new Intent(CreateTeamActivity.this, EditTextActivity.class);
			intentAim.putExtra("title", getResources().getString(R.string.create_team_aim));
			intentAim.putExtra("content", aimText.getText().toString());
			startActivityForResult(intentAim, 1005);
			break;
		case R.id.create_team_slogan:
			Intent intentSlogan = new Intent(CreateTeamActivity.this, EditTextActivity.class);
			intentSlogan.putExtra("title", getResources().getString(R.string.create_team_slogan));
			intentSlogan.putExtra("content", sloganText.getText().toString());
			startActivityForResult(intentSlogan, 1006);
			break;
		case R.id.create_team_summary:
			Intent intentSummary = new Intent(CreateTeamActivity.this, EditTextActivity.class);
			intentSummary.putExtra("title", getResources().getString(R.string.create_team_summary));
			intentSummary.putExtra("content", summaryText.getText().toString());
			startActivityForResult(intentSummary, 1007);
			break;
		case R.id.create_team_member:
			Intent intentMember = new Intent(CreateTeamActivity.this, SelectFriendListActivity.class);
			intentMember.putExtra("from", "selectfriend");
			// Request code 1008; the friend picker returns an id-to-name map under "result".
			startActivityForResult(intentMember, 1008);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRightImageClick() {
		super.onRightImageClick();

		// A cached network type of 0 is re-read once before the no-network toast, so only a second
		// 0 stops the submit.
		if (DeviceInfo.networkType == 0) {
			DeviceInfo.refreshNetworkType(this);
		}
		if (DeviceInfo.networkType == 0) {
			ToastUtil.showMessage(getApplicationContext(), getResources().getString(R.string.not_net_connect_err));
			return;
		}

		// A cover is required only when creating, because modify mode uploads a cover separately
		// as soon as it is picked. Checks run in the order cover, name, address, time; the first
		// empty one shows a toast and stops. Aim, slogan and summary may be left empty.
		if (coverFile == null || !coverFile.exists()) {
			if (!"modify".equals(mode)) {
				ToastUtil.showMessage(getApplicationContext(), "请选择球队LOGO");
				return;
			}
		}

		if (StringUtils.isEmpty(nameText.getText().toString())) {
			ToastUtil.showMessage(getApplicationContext(), "请填写球队名称");
			return;
		}

		if (StringUtils.isEmpty(addressText.getText().toString())) {
			ToastUtil.showMessage(getApplicationContext(), "请选择所在地区");
			return;
		}

		if (StringUtils.isEmpty(timeText.getText().toString())) {
			ToastUtil.showMessage(getApplicationContext(), "请填写创建时间");
			return;
		}

		// 组装成员id串
		String members = "";
		// With selectedMembers {12=A, 34=B} this yields "12,34", in HashMap iteration order. An
		// empty map leaves members as "".
		Iterator<Map.Entry<Integer, String>> entries = selectedMembers.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry<Integer, String> entry = entries.next();
			Integer key = entry.getKey();
			if (StringUtils.isEmpty(members)) {
				members = "" + key;
			} else {
				members = members + "," + key;
			}
		}

		if ("modify".equals(mode)) { // 修改球队信息
			// 组装信息
			ModifyTeamInfoRequest modifyReq = new ModifyTeamInfoRequest();
			// The creator id is kept from the loaded team, whereas the create branch takes it from
			// the current user.
			modifyReq.createrid = teamInfo.createrid;
			// Province and city come from a location picked here; provinceCode stays null and the
			// stored city is kept unless a new location was picked.
			modifyReq.prov_code = provinceCode;
			modifyReq.city_code = cityCode != null ? cityCode : teamInfo.city_code;
			modifyReq.found_time = timeText.getText().toString();
			modifyReq.members = members;
			modifyReq.mission = aimText.getText().toString();
			modifyReq.sologan = sloganText.getText().toString();
			modifyReq.team_info = summaryText.getText().toString();
			modifyReq.team_name = nameText.getText().toString();
			modifyReq.teamid = "" + teamInfo.teamid;

			apiClient.requestAsync(modifyReq, ExtraEmptyResponse.class, new ApiCallback() {
				@Override
				public void onSuccess(int status, Object response) {
					ExtraEmptyResponse res = (ExtraEmptyResponse) response;
					// This API signals success with a positive error_code. Otherwise error_descr
					// is shown and the form stays open for another attempt.
					if (res.error_code > 0) {
						ToastUtil.showMessage(getApplicationContext(), "修改成功");
						finish();
					} else {
						ToastUtil.showMessage(getApplicationContext(), res.error_descr);
					}
				}

				@Override
				public void onFailure(int code, String msg) {
					ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
				}
			});
		} else { // 创建球队

			CreateTeamRequest req = new CreateTeamRequest();
			// The cover file travels inside the create request itself; in modify mode uploadCover
			// sends it on its own.
			req.file = coverFile;
			req.createrid = UserPrefs.getUid(this);
			req.prov_code = provinceCode;
			req.city_code = cityCode;
			req.found_time = timeText.getText().toString();// 建队时间
			req.members = members;
			req.mission = aimText.getText().toString();
			req.sologan = sloganText.getText().toString();
			req.team_info = summaryText.getText().toString();
			req.team_name = nameText.getText().toString();

			apiClient.requestAsync(req, CreateTeamResponse.class, new ApiCallback() {

				@Override
				public void onFailure(int code, String msg) {
					ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
				}

				@Override
				public void onComplete() {
					super.onComplete();
					// The progress dialog opened in onStart is closed here in onComplete.
					ProgressHelper.dismissDialog();
				}

				@Override
				public void onStart() {
					super.onStart();
					ProgressHelper.showDialog(CreateTeamActivity.this);
				}

				@Override
				public void onSuccess(int status, Object response) {
					CreateTeamResponse res = (CreateTeamResponse) response;
					if (res.error_code > 0) {

						// After a successful create, the local compressed copy of the cover is
						// removed.
						if (coverFile != null || coverFile.exists()) {
							coverFile.delete();
						}
						ToastUtil.showMessage(getApplicationContext(), "创建成功");
						// RESULT_OK lets a caller such as MyTeamActivity, which opens this screen
						// with request code 0x100, reload its team list.
						setResult(RESULT_OK);
						finish();
					} else {
						ToastUtil.showMessage(getApplicationContext(), res.error_descr);
					}
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every result goes to photoPicker first. When it returns an existing file, the text-row
		// branches below are skipped for that result.
		File file = photoPicker.handleResult(requestCode, resultCode, data);

		if (file != null && file.exists()) {
			// The image is compressed into the app image directory under the same file name, and
			// coverFile points at that copy rather than the original.
			coverFile = new File(KeyboardUtil.getImageDir(this) + file.getName());
			try {
				BitmapUtil.compressImage(file.getPath(), coverFile.getPath(), 800);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			// When compression leaves no file behind, coverFile is reset to null, so the
			// create-mode cover check will ask for a logo again.
			if (coverFile == null || !coverFile.exists()) {
				coverFile = null;
				ToastUtil.showMessage(getApplicationContext(), "获取图片失败");
			} else {
				// In modify mode the new cover is uploaded at once and later shown from the
				// returned URL. In create mode it is only previewed from the local copy.
				if ("modify".equals(mode)) {
					uploadCover();
				} else {
					coverImage.setImageBitmap(BitmapFactory.decodeFile(coverFile.getPath()));
				}
			}
		} else if (requestCode == 1002 && resultCode == RESULT_OK) {
			if (data != null) {
				String result = data.getStringExtra("result");
				nameText.setText(result);
			}
		} else if (requestCode == 1004 && resultCode == RESULT_OK) {
			if (data != null) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) data.getSerializableExtra("result");
				// The row shows province and city names separated by two spaces; the codes are
				// kept for the request.
				addressText.setText(map.get("proname") + "  " + map.get("cityname"));
				provinceCode = map.get("procode");
				cityCode = map.get("citycode");
			}
		} else if (requestCode == 1005 && resultCode == RESULT_OK) {
			if (data != null) {
				String result = data.getStringExtra("result");
				aimText.setText(result);
			}
		} else if (requestCode == 1006 && resultCode == RESULT_OK) {
			if (data != null) {
				String result = data.getStringExtra("result");
				sloganText.setText(result);
			}
		} else if (requestCode == 1007 && resultCode == RESULT_OK) {
			if (data != null) {
				String result = data.getStringExtra("result");
				summaryText.setText(result);
			}
		} else if (requestCode == 1008 && resultCode == RESULT_OK) {
			if (data != null) {
				@SuppressWarnings("unchecked")
				HashMap<Integer, String> result = (HashMap<Integer, String>) data.getSerializableExtra("result");
				// A null or empty selection keeps the previous members, and the row text below is
				// rebuilt from whatever selection remains.
				if (result != null && result.size() > 0) {
					selectedMembers = result;
				}
				String ret = "";
				Iterator<Map.Entry<Integer, String>> entries = selectedMembers.entrySet().iterator();
				while (entries.hasNext()) {
					Map.Entry<Integer, String> entry = entries.next();
					Integer key = entry.getKey();
					String Value = entry.getValue();
					// Each name gets a leading space, so names A and B produce " A B".
					ret = ret + " " + Value;
				}
				memberText.setText(ret);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// showTeamInfo uses the views and teamInfo assigned in createContentView, so it can only
		// run after those are set.
		if (teamInfo != null) {
			showTeamInfo();
		}
	}

	private void showTeamInfo() {
		ImageLoader.load(coverImage, teamInfo.team_picurl, R.drawable.defteamlogo);
		nameText.setText(teamInfo.team_name);
		timeText.setText(teamInfo.found_time);
		// Only the city name is shown for a loaded team, while a newly picked location shows both
		// province and city.
		addressText.setText(teamInfo.city_name);
		aimText.setText(teamInfo.mission);
		sloganText.setText(teamInfo.sologan);
		summaryText.setText(teamInfo.team_info);
	}

	/**
	 * Uploads coverFile for the existing team without sending any other form fields. On success
	 * with a non-empty cover URL, the image reloads from that URL and the local copy is removed. A
	 * failure only shows a toast.
	 */
	private void uploadCover() {
		UploadTeamAvatarRequest uploadTeamAvatarReq = new UploadTeamAvatarRequest();
		uploadTeamAvatarReq.teamid = "" + teamInfo.teamid;
		uploadTeamAvatarReq.file = coverFile;
		apiClient.requestAsync(uploadTeamAvatarReq, CoverResponse.class, new ApiCallback() {

			@Override
			public void onFailure(int code, String msg) {
				ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
			}

			@Override
			public void onSuccess(int status, Object response) {
				CoverResponse res = (CoverResponse) response;
				if (res.error_code > 0) {
					if (!StringUtils.isEmpty(res.cover)) {
						ImageLoader.load(coverImage, res.cover, R.drawable.defteamlogo);
						if (coverFile != null || coverFile.exists()) {
							coverFile.delete();
						}
					}
				}
			}
		});

	}
}
