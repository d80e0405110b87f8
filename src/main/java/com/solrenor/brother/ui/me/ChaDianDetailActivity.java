/*
 * Fetches the current user's handicap statistics and shows the value, the algorithm note and the
 * statistics text. onCreate sends GetHandicapDataRequest for the stored uid. A successful response
 * is kept in chaDianInfo, and showDetail copies three of its strings into the TextViews. A
 * progress dialog covers the request from onStart to onComplete, and until data arrives
 * createContentView shows an empty value and the description formatted with "0" and "0".
 */
package com.solrenor.brother.ui.me;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.match.UserStatsResponse;
import com.solrenor.brother.request.GetHandicapDataRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util2.ToastUtil;

/**
 * 差点详情页
 *
 */
public class ChaDianDetailActivity extends BaseTitleActivity {

	TextView valueView;
	TextView suanfaTipsView;
	TextView descrView;
	
	/**
	 * Last response; read only by showDetail.
	 */
	UserStatsResponse chaDianInfo;
	
	/**
	 * 加载数据
	 */
	private void loadDetail() {
		GetHandicapDataRequest request = new GetHandicapDataRequest();
		request.userid = UserPrefs.getUid(getApplicationContext());
		apiClient.requestAsync(request, UserStatsResponse.class, new ApiCallback() {
			
			@Override
			public void onSuccess(int t, Object responseInfo) {
				chaDianInfo = (UserStatsResponse) responseInfo;
				// A positive error_code means success here; otherwise error_descr is toasted and
				// the placeholder text stays.
				if (chaDianInfo.error_code > 0) {
					showDetail();
				} else {
					ToastUtil.showMessage(getApplicationContext(), chaDianInfo.error_descr);
				}
			}
			
			@Override
			public void onStart() {
				 ProgressHelper.showDialog(ChaDianDetailActivity.this);
			}
			
			@Override
			public void onFailure(int statusCode, String error_msg) {
				ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
			}
			
			@Override
			public void onComplete() {
				// Dismissal runs in onComplete, so the dialog closes after success and failure
				// alike.
				ProgressHelper.dismissDialog();
			}
		});
	}
	
	/**
	 * 显示详情
	 */
	private void showDetail() {
		// The three response strings are set exactly as returned, with no formatting.
		valueView.setText(chaDianInfo.user_handicap);
		suanfaTipsView.setText(chaDianInfo.algorithm_descr);
		descrView.setText(chaDianInfo.statistical_data);
	}
	
	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The request is sent after super.onCreate, so the text views it fills are expected to be
		// looked up by the time the response arrives.
		loadDetail();
	}
	
	@SuppressLint("InflateParams")
	@Override
	protected View createContentView() {
		setTitleText("江湖差点");
		View view = getLayoutInflater().inflate(R.layout.chadian_detail_layout, null);
		valueView = (TextView) view.findViewById(R.id.chadian_value);
		suanfaTipsView = (TextView) view.findViewById(R.id.chadian_suanfa_tips);
		descrView = (TextView) view.findViewById(R.id.chadian_descr);

		valueView.setText("");	//++这里读接口获得
		// The two "0" arguments fill the placeholders of chadian_detail_descr until showDetail
		// replaces the whole text with statistical_data.
		descrView.setText(getResources().getString(R.string.chadian_detail_descr, "0", "0"));
		return view;
	}
}
