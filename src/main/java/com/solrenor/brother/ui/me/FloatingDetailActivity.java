/*
 * Fetches the current user's floating coefficient and shows the value, the algorithm note and the
 * statistics text. onCreate sends GetFloatingCoefficientRequest for the stored uid. A successful
 * response is stored in floatingInfo, and showDetail copies three of its strings into the views.
 * No progress dialog is shown while the request runs, so the placeholders from createContentView
 * stay visible until the response is applied.
 */
package com.solrenor.brother.ui.me;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.match.FloatingInfo;
import com.solrenor.brother.request.GetFloatingCoefficientRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util2.ToastUtil;

/**
 * 浮动系数详情页
 *
 */
public class FloatingDetailActivity extends BaseTitleActivity {

	TextView valueView;
	TextView suanfaTipsView;
	TextView descrView;
	
	FloatingInfo floatingInfo;
	
	/**
	 * 加载数据
	 */
	private void loadDetail() {
		GetFloatingCoefficientRequest request = new GetFloatingCoefficientRequest();
		request.userid = UserPrefs.getUid(getApplicationContext());
		apiClient.requestAsync(request, FloatingInfo.class, new ApiCallback() {
			
			@Override
			public void onSuccess(int t, Object responseInfo) {
				floatingInfo = (FloatingInfo) responseInfo;
				// Only a positive error_code fills the views; otherwise error_descr is toasted and
				// the placeholders remain.
				if (floatingInfo.error_code > 0) {
					showDetail();
				} else {
					ToastUtil.showMessage(getApplicationContext(), floatingInfo.error_descr);
				}
			}
			
			@Override
			public void onFailure(int statusCode, String error_msg) {
				ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
			}
		});
	}
	
	/**
	 * 显示详情
	 */
	private void showDetail() {
		// Values are shown exactly as the response gives them.
		valueView.setText(floatingInfo.user_floating_coefficient);
		suanfaTipsView.setText(floatingInfo.algorithm_descr);
		descrView.setText(floatingInfo.statistical_data);
	}
	
	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadDetail();
	}
	
	@SuppressLint("InflateParams")
	@Override
	protected View createContentView() {
		setTitleText(R.string.floating_coefficient_text);
		View view = getLayoutInflater().inflate(R.layout.floating_detail_layout, null);
		valueView = (TextView) view.findViewById(R.id.floating_value);
		suanfaTipsView = (TextView) view.findViewById(R.id.floating_suanfa_tips);
		descrView = (TextView) view.findViewById(R.id.floating_descr);
		valueView.setText("");	//++这里读接口获得
		// The static description stays until showDetail overwrites it with statistical_data.
		descrView.setText(R.string.floating_detail_descr);
		return view;
	}
}
