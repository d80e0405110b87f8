/*
 * Shows the users found for the keyword in the "key" intent extra, one page at a time.
 * loadSearchPage requests page pageIndex with pageSize entries, appends the results to users and
 * sets the list footer from how many came back. The inner adapter draws users and opens
 * FriendDetailActivity for a tapped row. RefreshListView calls onLoadMore, which advances the page
 * and loads again.
 */
package com.solrenor.brother.ui.friends;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.match.AssignUserResponse;
import com.solrenor.brother.model.Friend;
import com.solrenor.brother.request.SearchUserRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.RefreshListView;

import java.util.ArrayList;

// 搜索用户结果
public class SearchUserResultActivity extends BaseTitleActivity implements RefreshListView.LoadMoreListener {
	View resultView;
	RefreshListView listView;
	String keyword = null;
	/**
	 * Grows across pages and is never cleared here, so the adapter shows every page loaded so far.
	 */
	ArrayList<Friend> users = new ArrayList<Friend>();
	SearchResultAdapter adapter = null;
	/**
	 * Page numbers start at 1; onLoadMore increments this before each further request.
	 */
	int pageIndex = 1;
	int pageSize = 20;

	public void loadSearchPage() {
		SearchUserRequest request = new SearchUserRequest();
		request.key = keyword;
		request.idx = pageIndex;
		request.size = pageSize;
		
		apiClient.requestAsync(request, AssignUserResponse.class, new ApiCallback() {
			@Override
			public void onStart() {
				super.onStart();
				// Only the first page shows the blocking dialog; later pages load behind the list
				// footer.
				if (pageIndex == 1)
					ProgressHelper.showDialog(SearchUserResultActivity.this);
			}

			@Override
			public void onComplete() {
				super.onComplete();
				ProgressHelper.dismissDialog();
			}

			@Override
			public void onSuccess(int i,Object o) {
				AssignUserResponse response=(AssignUserResponse)o;
				if (response.error_code>0) {
					// Results are appended before the checks, so an empty users list means nothing
					// has been found on any page so far.
					users.addAll(response.vs);
					if (users.size()==0) {
						listView.showFooterMessage("没有搜索结果");
					} else if (response.vs.size() < pageSize) {
						listView.showFooterMessage("");
					} else {
						listView.resetFooter();
					}
					adapter.notifyDataSetChanged();
				} else {
					ToastUtil.showMessage(getApplicationContext(), response.error_descr);
					listView.showFooterMessage("");
				}
			}

			@Override
			public void onFailure(int i, String s) {
				ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
				listView.showFooterMessage("");
			}
		});
	}

	@Override
	public void onLoadMore() {
		pageIndex++;
		loadSearchPage();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new SearchResultAdapter();
		// listView is assigned in createContentView, which has to have run before this line.
		listView.setAdapter(adapter);
		loadSearchPage();
	}

	@SuppressLint("InflateParams")
	@Override
	public View createContentView() {
		keyword = getIntent().getStringExtra("key");
		setTitleText(keyword);
		setLeftText(R.string.back);
		setRightVisible(false);
		resultView = getLayoutInflater().inflate(R.layout.search_friend_result_layout, null);
		listView = (RefreshListView)resultView.findViewById(R.id.search_friend_result_listview);
		listView.setonLoadMoreListener(this);
		return resultView;
	}
	
	class SearchResultAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public Object getItem(int position) {
			return users.get(position);
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Friend friend = users.get(position);
			ViewHolder holder = null;
			
			if (convertView == null) {
				// Rows are inflated only when no recycled view is passed in; the holder kept in
				// the tag saves repeating the view lookups.
				convertView = LayoutInflater.from(SearchUserResultActivity.this).inflate(R.layout.friend_list_item, null);
				holder = new ViewHolder();
				
				holder.coverImage = (ImageView)convertView.findViewById(R.id.cover);
				holder.nicknameText = (TextView) convertView.findViewById(R.id.nickname);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			ImageLoader.load(holder.coverImage, friend.cover, R.drawable.defuserlogo);
			holder.nicknameText.setText(friend.nickname);

			// Set on every bind because a recycled row may have shown a different friend; it
			// passes this friend's id as "uid".
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(SearchUserResultActivity.this, FriendDetailActivity.class);
					intent.putExtra("uid", friend.id);
					startActivity(intent);
				}
			});
			return convertView;
		}
		
		class ViewHolder {
			ImageView coverImage;
			TextView nicknameText;
		}
	}

}
