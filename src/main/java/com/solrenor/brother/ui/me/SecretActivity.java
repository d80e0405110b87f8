/*
 * Holds the privacy toggle. Each change of the switch sends the new pvnosearch value to the
 * server. The cached user info in UserPrefs is updated only when the server accepts the change,
 * and a rejection or network failure shows a toast.
 */
package com.solrenor.brother.ui.me;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.solrenor.brother.R;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.match.UserInfoResponse;
import com.solrenor.brother.request.ModifyUserRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util2.ToastUtil;

public class SecretActivity extends BaseTitleActivity implements CompoundButton.OnCheckedChangeListener {
	
	private ToggleButton mobileSearchToggle;
	
	
	private void setPvNoSearch(boolean v){
		ModifyUserRequest request = new ModifyUserRequest();
		// Checked is sent as 1 and unchecked as 0.
		request.pvnosearch = v?1:0;
		apiClient.request(request, new ApiCallback() {
			
			@Override
			public void onSuccess(int statusCode, Object object) {
				BaseResponse response = (BaseResponse)object;
				if(response.error_code > 0){
					//保存用户新信息
					UserInfoResponse userInfo = UserPrefs.getUserInfo(getApplicationContext());
					// The value just sent is copied into the cached profile, so the cache matches
					// what the server accepted.
					userInfo.pvnosearch = request.pvnosearch;
					UserPrefs.saveUserInfo(getApplicationContext(), userInfo);
				}else{
					ToastUtil.showMessage(getApplicationContext(), response.error_descr);
				}
			}
			
			@Override
			public void onFailure(int statusCode, String error) {
				ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
			}
		});
	}
	

	@SuppressLint("InflateParams")
	@Override
	protected View createContentView() {
		setTitleText("隐私");
		View v = getLayoutInflater().inflate(R.layout.secret_layout, null);
		mobileSearchToggle = ((ToggleButton)v.findViewById(R.id.secret_mobile_search));
		mobileSearchToggle.setOnCheckedChangeListener(this);
		// The listener is attached first, so a stored value of 1 flips the switch here and also
		// sends the request once.
		mobileSearchToggle.setChecked(UserPrefs.getMobileNoSearch(this) == 1);
		return v;
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		setPvNoSearch(isChecked);
	}

}
