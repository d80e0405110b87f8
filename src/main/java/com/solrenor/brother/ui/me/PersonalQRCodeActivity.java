/*
 * Shows the user's QR card. The avatar, nickname and gender icon come from extras set by
 * PersonalInfoActivity. The QR image is fetched for the signed-in user's uid and loaded from the
 * cover field of the response. The right title button opens AddFriendActivity.
 */
package com.solrenor.brother.ui.me;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.match.CourseCoverResponse;
import com.solrenor.brother.request.GetQrCodeRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.ui.friends.AddFriendActivity;

public class PersonalQRCodeActivity extends BaseTitleActivity {

	private ImageView coverImage;
	private TextView nicknameView;
	private ImageView qrcodeImage;

	private CourseCoverResponse qrCodeInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageLoader.load(coverImage, getIntent().getStringExtra("cover"));
		nicknameView.setText(getIntent().getStringExtra("nickname"));
		
		// A missing gender extra reads as -1, so only 0 and 1 add an icon; for example, gender 1
		// puts the girl drawable to the right of the nickname.
		if (getIntent().getIntExtra("gender", -1) == 0) {
			Drawable d = getResources().getDrawable(R.drawable.boy);
			// setCompoundDrawables draws with the drawable's own bounds, so they are first set to
			// a 15dp square converted to pixels.
			d.setBounds(0, 0, DensityUtil.dip2px(this, 15.0F), DensityUtil.dip2px(this, 15.0F));
			nicknameView.setCompoundDrawables(null, null, d, null);
		}else if (1 == getIntent().getIntExtra("gender", -1)) {
			Drawable d = getResources().getDrawable(R.drawable.girl);
			d.setBounds(0, 0, DensityUtil.dip2px(this, 15.0F), DensityUtil.dip2px(this, 15.0F));
			nicknameView.setCompoundDrawables(null, null, d, null);
		}
		
		
		
		GetQrCodeRequest qrCodeRequest = new GetQrCodeRequest();
		// Always the signed-in user's uid, never a value from the intent.
		qrCodeRequest.id = UserPrefs.getUid(this);
		
		apiClient.requestAsync(qrCodeRequest, CourseCoverResponse.class, new ApiCallback() {
			
			@Override
			public void onSuccess(int statusCode, Object object) {
				
				qrCodeInfo = (CourseCoverResponse)object;
				// An error code of zero or less leaves the QR image empty, and onFailure does
				// nothing.
				if (qrCodeInfo.error_code > 0) {
					ImageLoader.load(qrcodeImage, qrCodeInfo.cover);
				}
			}
			
			@Override
			public void onFailure(int statusCode, String error) {
				
			}
		});
	}

	@Override
	public View createContentView() {
		View v = LayoutInflater.from(this).inflate(R.layout.personal_qrcode, null, false);
		// 设置标题
		setTitleText(R.string.qrcode_title);
		setLeftText(R.string.back);
		setRightVisible(true);
		setRightText(R.string.add_friend);
		coverImage = (ImageView) v.findViewById(R.id.cover_img);
		nicknameView = (TextView) v.findViewById(R.id.nickname);
		qrcodeImage = (ImageView) v.findViewById(R.id.qrcode);

		return v;
	}

	@Override
	protected void onRightButtonClick() {
		startActivity(new Intent(this, AddFriendActivity.class));
	}
}
