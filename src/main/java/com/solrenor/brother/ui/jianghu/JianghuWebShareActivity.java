/*
 * Shows a share image, read from a file path passed in the intent and scaled to the screen width,
 * inside a padded container with share and close buttons. Tapping share fetches the user's
 * bindings from the server and stores whether a phone and WeChat are bound in two fields.
 * checkBindAndShare then either asks the user to bind a phone, starts WeChat authorization for
 * binding, or opens the share dialog. When a match id was passed in, the chosen share channel is
 * reported back to the server. A broadcast receiver registered in onCreate and unregistered in
 * onDestroy shows a toast when a WeChat share succeeds.
 */
package com.solrenor.brother.ui.jianghu;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.match.UserInfo;
import com.solrenor.brother.request.BindsRequest;
import com.solrenor.brother.request.ShareResultCallbackRequest;
import com.solrenor.brother.ui.BaseActivity;
import com.solrenor.brother.ui.user.BindPhoneNumActivity;
import com.solrenor.brother.util2.ShareDialog;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.ConfirmDialog;
import com.solrenor.brother.wxapi.WxResultBroadcasts;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class JianghuWebShareActivity extends BaseActivity implements OnClickListener {
	
	/**
	 * Kept in a field so onDestroy can unregister the same instance that onCreate registered.
	 */
	private BroadcastReceiver wxShareReceiver;
	
	/**
	 * Comes from the "image_path" extra; the same path is decoded for display and later handed to
	 * ShareDialog as the image to share.
	 */
	private String imagePath;
	private ImageView imageView;
	private Button shareButton;
	private ImageView closeButton;
	
	/**
	 * Optional; when empty, a share still happens but no share result is sent to the server.
	 */
	private String matchId;
	/**
	 * Both start false and are set only by the bindings response in onClick; checkBindAndShare
	 * reads them right after they are set.
	 */
	private boolean mobileBound, weixinBound;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		imagePath = getIntent().getStringExtra("image_path");
		matchId = getIntent().getStringExtra("GAME_MATCH_ID");
		
		// An empty path ends the activity before any layout is set, so none of the view fields are
		// assigned.
		if (StringUtils.isEmpty(imagePath)) {
			ToastUtil.showMessage(JianghuWebShareActivity.this, "获取分享图片失败！");
			finish();
			return;
		}
		
		// Padding is 15dp on the sides, 60dp on top and 50dp below; the inflated content is
		// wrap_content and centered inside it.
		final FrameLayout container = new FrameLayout(this);
		container.setBackgroundResource(R.drawable.black_20_drawable);
		container.setPadding(DensityUtil.dip2px(this, 15.0F), DensityUtil.dip2px(this, 60.0F), DensityUtil.dip2px(this, 15.0F), DensityUtil.dip2px(this, 50.0F));
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		
		View contentView = getLayoutInflater().inflate(R.layout.jianghu_hero_meetting_apply_share_layout, null);
		container.addView(contentView, params);
		setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		imageView = (ImageView) contentView.findViewById(R.id.image);
		
		// decodeFile gives null when the file can't be read, so that case closes the activity the
		// same way as an empty path.
		final Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
		if (bitmap == null) {
			ToastUtil.showMessage(JianghuWebShareActivity.this, "获取分享图片失败！");
			finish();
			return;
		}
		
		// The image width leaves 90dp of screen width free, and the height keeps the bitmap's
		// aspect ratio; e.g. a 1000x2000 bitmap at 900px width gets 0.5 x... rather 2.0 x 900 =
		// 1800px height.
		int newImageWidth = screenWidth - DensityUtil.dip2px(this, 90.0F);
		int newImageHeight = (int) (((float)bitmap.getHeight() / (float) bitmap.getWidth()) * newImageWidth);
		imageView.getLayoutParams().width = newImageWidth;
		imageView.getLayoutParams().height = newImageHeight;
		imageView.requestLayout();
		imageView.setImageBitmap(bitmap);
		
		shareButton = (Button) contentView.findViewById(R.id.share_btn);
		shareButton.setOnClickListener(this);
		// Looked up from the activity window rather than contentView; this works because
		// setContentView has already attached the container.
		closeButton = (ImageView) findViewById(R.id.close_btn);
		closeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
		
		// Shrink the image if it does not fit into the padded container together with the buttons
		contentView.post(new Runnable() {
			
			@Override
			public void run() {
				// Posted so it runs after layout, when getHeight returns measured sizes; e.g. an
				// 1800px image plus 200px of buttons plus 30dp cannot fit a 1600px inner height,
				// so the image height becomes 1600 minus the buttons and 30dp.
				int containerHeight = container.getHeight() - container.getPaddingTop() - container.getPaddingBottom();
				int viewsHeight = imageView.getHeight() + closeButton.getHeight() + shareButton.getHeight() + DensityUtil.dip2px(JianghuWebShareActivity.this, 30.0F);
				if (viewsHeight > containerHeight) {
					imageView.getLayoutParams().height = containerHeight - shareButton.getHeight() 
							- closeButton.getHeight() - DensityUtil.dip2px(JianghuWebShareActivity.this, 30.0F);
					// The width is recomputed from the bitmap's width/height ratio, so the
					// shrunken image keeps its proportions.
					imageView.getLayoutParams().width = (int) ((float)imageView.getLayoutParams().height * ((float) bitmap.getWidth() / (float) bitmap.getHeight()));
					imageView.requestLayout();
				}
			}
		});
		
		WxResultBroadcasts.registerResultReceiver(this, wxShareReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only the share-success action produces a toast; any other action delivered to
				// this receiver is ignored.
				if (intent.getAction().equals("action_wx_result_share_success")) {
					ToastUtil.showMessage(JianghuWebShareActivity.this, "分享成功");
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		WxResultBroadcasts.unregisterResultReceiver(this, wxShareReceiver);
	}
	
	@Override
	public void onBackPressed() {
		// Back ends the activity with RESULT_OK, the same result as the close button, and adds a
		// slide-out exit animation.
		setResult(Activity.RESULT_OK);
		finish();
		finish();
		overridePendingTransition(0, R.anim.activity_bottomup_out_anim);
	}

	@Override
	public void onClick(View v) {
		BindsRequest request = new BindsRequest();
		apiClient.requestAsync(request, UserInfo.class, new ApiCallback() {
			
			@Override
			public void onFailure(int errorCode, String msg) {
				ToastUtil.showResource(JianghuWebShareActivity.this, R.string.request_net_err);
			}
			
			@Override
			public void onComplete() {
				ProgressHelper.dismissDialog();
			}
			
			@Override
			public void onStart() {
				ProgressHelper.showDialog(JianghuWebShareActivity.this);
			}
			
			@Override
			public void onSuccess(int errorCode, Object data) {
				UserInfo resp = (UserInfo) data;
				// A positive error_code is the success branch here; a null or empty mobiles or
				// weixins list counts as not bound.
				if (resp.error_code > 0) {
					mobileBound = resp.mobiles != null && resp.mobiles.size() > 0;
					weixinBound = resp.weixins != null && resp.weixins.size() > 0;
					checkBindAndShare();
				} else {
					ToastUtil.showMessage(JianghuWebShareActivity.this, resp.error_descr);
				}
			}
		});
		
	}
	
	/**
	 * Checks run in a fixed order: phone first, then WeChat, then sharing, so each tap shows at
	 * most one dialog.
	 */
	private void checkBindAndShare() {
		if (!mobileBound) {
			final ConfirmDialog dialog = new ConfirmDialog(JianghuWebShareActivity.this);
			dialog.setTitle("提示");
			dialog.setMessage("您还没有绑定手机号，请绑定手机号后再进行分享。");
			dialog.setCancelable(false);
			dialog.setPositiveButton("绑定", new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Intent it = new Intent(JianghuWebShareActivity.this, BindPhoneNumActivity.class);
					startActivity(it);
				}
			});
			dialog.setNegativeButton("取消", new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		} else if (!weixinBound) {
			final ConfirmDialog dialog = new ConfirmDialog(JianghuWebShareActivity.this);
			dialog.setTitle("提示");
			dialog.setMessage("您还没有绑定微信，请绑定微信后再进行分享。");
			dialog.setCancelable(false);
			dialog.setPositiveButton("绑定", new OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
					// Each tap creates and registers a new API instance; the auth request carries
					// scope snsapi_userinfo and state "bind", and this activity does not wait for
					// its result.
					final IWXAPI api = WXAPIFactory.createWXAPI(JianghuWebShareActivity.this, "YOUR_WX_APP_ID", true);
					api.registerApp("YOUR_WX_APP_ID");
					
					if (!api.isWXAppInstalled()) {
						ToastUtil.showMessage(getApplicationContext(), "您未安装微信，或版本版本过低！");
					} else {
						SendAuth.Req req = new SendAuth.Req();
						req.scope = "snsapi_userinfo";  
						req.state = "bind";
						api.sendReq(req);
					}
				}
			});
			
			dialog.setNegativeButton("取消", new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		} else {
			// Only the image path is supplied to the share popup; every other argument is null.
			new ShareDialog(this).showPopup(null, null, null, null, imagePath, null, new ShareDialog.ShareCallback() {
				
				@Override
				public void onSelected(boolean isTimeLine) {
					if (!StringUtils.isEmpty(matchId)) {
						ShareResultCallbackRequest request = new ShareResultCallbackRequest();
						request.id = matchId;
						request.share_source = isTimeLine ? "wx_timeline" : "wx_friend";
						// Both callbacks are empty, so a failed report is silent and does not
						// affect the share itself.
						apiClient.request(request, new ApiCallback() {
							
							@Override
							public void onSuccess(int errorCode, Object data) {
							}
							
							@Override
							public void onFailure(int errorCode, String msg) {
							}
						});
					}
				}
			});
		}
	}
}
