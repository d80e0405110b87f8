/*
 * Lists a course's caddies page by page and lets the user check up to four of them, then returns
 * the choice to the calling activity. loadCaddies fetches page pageIndex with pageSize 20, and
 * onLoadMore moves to the next page. Numbers passed in through the "selectCaddieNo" extra re-check
 * matching caddies as each page arrives. Every checked caddie is mirrored by an avatar in the
 * selectedCover strip, tagged with the caddie's id so toggleCover can find it again. The confirm
 * button returns the checked numbers joined by "、" and the ids joined by commas.
 */
package com.solrenor.brother.ui.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.match.CaddieListResponse;
import com.solrenor.brother.model.CaddieItem;
import com.solrenor.brother.request.GetCaddieRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.RefreshListView;

import java.util.ArrayList;

public class SelectCaddieActivity extends BaseTitleActivity implements RefreshListView.LoadMoreListener {
	private String courseId;
	RefreshListView listView;
	CaddieAdapter caddieAdapter;
	LinearLayout selectedCover;
	Button confirmButton;
	/**
	 * Holds the numbers passed in by the caller, joined by "、" as getSelectedSnos returns them
	 * (commas are taken too); caddies with these numbers start out checked.
	 */
	String selectedSnos="";
	/**
	 * All pages loaded so far, in list order; the adapter and the selection helpers all read this
	 * list.
	 */
	private ArrayList<CaddieItem> caddies = new ArrayList<CaddieItem>();
	private int pageIndex = 1;
	private int pageSize = 20;
	
	private void loadCaddies()
	{
		GetCaddieRequest request = new GetCaddieRequest();
		request.courseid = courseId;
		request.idx = pageIndex;
		request.size = pageSize;
		
		request.setSaveTime(1000);
		
		apiClient.requestAsync(request, CaddieListResponse.class, new ApiCallback() {
			
			@Override
			public void onFailure(int statusCode, String error_msg) {
				ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
				// A failure on the first page ends the footer; on later pages resetFooter lets the
				// user ask for the page again.
				if (pageIndex == 1) {
					listView.showFooterMessage("");
				}else {
					pageIndex--;
					listView.resetFooter();
				}
			}

			@Override
			public void onComplete() {
				super.onComplete();
				ProgressHelper.dismissDialog();
			}
			
			@Override
			public void onStart() {
				super.onStart();
				// Only the first page shows a blocking progress dialog; later pages load behind
				// the list footer.
				if (pageIndex == 1) {
					ProgressHelper.showDialog(SelectCaddieActivity.this);
				}
			}			
			
			@Override
			public void onSuccess(int statusCode, Object result) {
				CaddieListResponse resp = (CaddieListResponse) result;
				if (resp.error_code > 0) {
					// An empty reply ends paging: the first page shows a no-data message, a later
					// page just ends the footer.
					if (resp.caddie_list == null || resp.caddie_list.size() <= 0) {
						if (pageIndex == 1) {
							listView.showFooterMessage("球场没有球童数据");
						}else {
							listView.showFooterMessage("");	
						}
						return;
					}
					// The first page replaces the list contents rather than adding to them.
					if (pageIndex == 1) {
						caddies.clear();
					}
					caddies.addAll(resp.caddie_list);
					// Re-check caddies whose numbers were passed in as already selected.
					if (selectedSnos != null && selectedSnos.length() > 0) {
						String[] snoItems = selectedSnos.split("[,、]");
						// Only the newly loaded page is scanned, so caddies on earlier pages keep
						// the state the user gave them.
						for (int i = caddies.size() - resp.caddie_list.size(); i < caddies.size(); i++) {
							for (int j = 0; j < snoItems.length; j++) {
								if (snoItems[j].equals(caddies.get(i).sno)) {
									caddies.get(i).isChecked = true;
									// Adds the avatar for a re-checked caddie, and toggleCover
									// skips caddies already shown.
									toggleCover(caddies.get(i));
									break;
								}
							}
						}
					}
					caddieAdapter.notifyDataSetChanged();
					
					// A short page marks the end: with pageSize 20, a reply of 13 caddies shows
					// the final footer.
					if (resp.caddie_list.size() < pageSize) {
						listView.showFooterMessage("");	
					}else {
						listView.resetFooter();
					}
				}else {
					ToastUtil.showMessage(getApplicationContext(), resp.error_descr);
					listView.showFooterMessage("");
				}
			}
		});
	}	
	class CaddieAdapter extends BaseAdapter
	{
		@Override
		public int getCount() {
			return caddies.size();
		}

		@Override
		public Object getItem(int position) {
			return caddies.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are recycled, and the holder keeps their child views so lookups happen
			// once per row.
			CaddieViewHolder holder;
			if (convertView == null) {
				holder = new CaddieViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.select_caddie_item_layout, null);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.select_caddie_item_checkbox);
				holder.cover = (ImageView) convertView.findViewById(R.id.select_caddie_item_cover);
				holder.nicknameView = (TextView) convertView.findViewById(R.id.select_caddie_item_nickname);
				holder.numberView = (TextView) convertView.findViewById(R.id.select_caddie_item_number);
				holder.statusView = (TextView) convertView.findViewById(R.id.select_caddie_item_status);
				convertView.setTag(holder);
			}else {
				holder = (CaddieViewHolder) convertView.getTag();
			}
			
			final CaddieItem caddieItem = caddies.get(position);
			ImageLoader.load(holder.cover, caddieItem.user_picurl, R.drawable.defuserlogo);
			holder.nicknameView.setText(caddieItem.nickname);
			holder.numberView.setText(caddieItem.sno);
			holder.checkBox.setChecked(caddieItem.isChecked);
			if (caddieItem.caddie_game_score == 1) {
				holder.statusView.setVisibility(View.VISIBLE);
				holder.statusView.setText("记分中");
			}else {
				holder.statusView.setVisibility(View.GONE);
			}
			
			// A new listener is bound on each call so a recycled row acts on the caddie now at
			// this position.
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Unchecking is always allowed; checking a fifth caddie shows a toast and
					// clears the box again.
					if (countChecked() >= 4 && !caddieItem.isChecked) {
						ToastUtil.showMessage(getApplicationContext(), "最多只能选择4个球童");
						((CheckBox) v).setChecked(false);
						return;
					}
					caddieItem.isChecked = caddieItem.isChecked ? false : true;
					CheckBox checkBox = (CheckBox) v;
					checkBox.setChecked(caddieItem.isChecked);
					
					toggleCover(caddieItem);
				}
			});
			return convertView;
		}
		class CaddieViewHolder{
			CheckBox checkBox;
			ImageView cover;
			TextView nicknameView;
			TextView numberView;
			TextView statusView;
		}
	}
	
	/**
	 * Adds or removes the strip avatar to match caddie.isChecked, matching children by their
	 * Integer tag.
	 */
	private void toggleCover(CaddieItem caddie)
	{
		if (caddie.isChecked) {
			// A child already tagged with this id means the avatar is shown, so none is added
			// twice.
			for (int i = 0; i < selectedCover.getChildCount(); i++) {
				View cView = selectedCover.getChildAt(i);
				if (cView != null && cView.getTag() != null && cView.getTag() instanceof Integer) {
					int cid = (Integer) cView.getTag();
					if (caddie.id == cid) {
						return;
					}
				}
			}
			
			ImageView imageView = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 40),
					DensityUtil.dip2px(this, 40));
			params.rightMargin = DensityUtil.dip2px(this, 3);
			ImageLoader.load(imageView, caddie.user_picurl, R.drawable.defuserlogo);
			selectedCover.addView(imageView, params);
			// This tag is what both branches compare against caddie.id.
			imageView.setTag(caddie.id);
		}else {
			for (int i = 0; i < selectedCover.getChildCount(); i++) {
				ImageView childView = (ImageView) selectedCover.getChildAt(i);
				if (childView.getTag() != null) {
					int id = (Integer) childView.getTag();
					if (id == caddie.id) {
						selectedCover.removeView(childView);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Counts checked caddies across all loaded pages, which is what the four-caddie limit checks.
	 */
	public int countChecked()
	{
		int c = 0;
		for (int i = 0; i < caddies.size(); i++) {
			if (caddies.get(i).isChecked) {
				c++;
			}
		}
		return c;
	}
	
	/**
	 * Joins checked ids in list order with commas, e.g. ids 7 and 12 give "7,12"; nothing checked
	 * gives "".
	 */
	public String getSelectedIds()
	{
		String ids = "";
		for (int i = 0; i < caddies.size(); i++) {
			CaddieItem item = caddies.get(i);
			if (item.isChecked) {
				if (StringUtils.isEmpty(ids)) {
					ids += item.id;
				}else {
					ids += ","+item.id;
				}
			}
		}
		return ids;
	}
	
	/**
	 * Same as getSelectedIds but with numbers joined by "、", the form this activity also accepts
	 * as input.
	 */
	public String getSelectedSnos()
	{
		String snos = "";
		for (int i = 0; i < caddies.size(); i++) {
			CaddieItem item = caddies.get(i);
			if (item.isChecked) {
				if (StringUtils.isEmpty(snos)) {
					snos += item.sno;
				}else {
					snos += "、"+item.sno;
				}
			}
		}
		return snos;
	}	
	
	@Override
	public void onLoadMore() {
		// The page index moves forward before the request and is moved back if the request
		// fails, so a failed page is requested again.
		pageIndex++;
		loadCaddies();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only the confirm button returns a result; other clicks go only to the base class.
		if (v.getId() == R.id.select_caddie_bottom_confirm_btn) {
			Intent intent = new Intent();
			intent.putExtra("selectCaddieNo", getSelectedSnos());
			intent.putExtra("selectCaddieIds", getSelectedIds());
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadCaddies();
	}

	@Override
	protected View createContentView() {
		setTitle("选择球童");
		// May be null when the caller passes no selection; the re-check in loadCaddies allows for
		// that.
		selectedSnos = getIntent().getStringExtra("selectCaddieNo");
		courseId = getIntent().getStringExtra("courseid");
		View contentView = getLayoutInflater().inflate(R.layout.select_caddie_layout, null);
		listView = (RefreshListView) contentView.findViewById(R.id.select_caddie_listview);
		RelativeLayout selectedLayout = (RelativeLayout) contentView.findViewById(R.id.select_caddie_bottom_selected_caddie);
		selectedCover = (LinearLayout) contentView.findViewById(R.id.select_caddie_bottom_selected_cover);
		confirmButton = (Button) contentView.findViewById(R.id.select_caddie_bottom_confirm_btn);
		confirmButton.setOnClickListener(this);
		
		caddieAdapter = new CaddieAdapter();
		listView.setonLoadMoreListener(this);
		listView.setAdapter(caddieAdapter);
		
		return contentView;
	}		
}
