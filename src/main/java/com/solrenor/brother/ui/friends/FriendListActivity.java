/*
 * Shows one of several user lists in a pull-to-refresh list, chosen by the integer "type" extra:
 * contact-based recommendations from a local table, follows, fans, game watchers, users who liked
 * a post, and locally stored non-registered contacts. createContentView reads the intent extras
 * and builds the list, onCreate sets the title and does the first load for types 3 and 4, and
 * onResume reloads page 1 for the other types. Each loader ends in showList, which replaces or
 * appends to the shared friends list that FriendAdapter renders. Type 4 adds a batch-delete mode,
 * toggled by the title's right button, that marks rows and removes them on the server and in
 * UserDao.
 */
package com.solrenor.brother.ui.friends;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.ApiRequest;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.db.RecommendDao;
import com.solrenor.brother.db.UserDao;
import com.solrenor.brother.emoji.FriendService;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.match.FriendListResponse;
import com.solrenor.brother.match.UserInfoResponse;
import com.solrenor.brother.match.WatchersResponse;
import com.solrenor.brother.model.Friend;
import com.solrenor.brother.request.DeleteTmpRequest;
import com.solrenor.brother.request.GetFansRequest;
import com.solrenor.brother.request.GetFollowsRequest;
import com.solrenor.brother.request.GetLikeUserListRequest;
import com.solrenor.brother.request.GetWatchUserListRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.util2.NumberParser;
import com.solrenor.brother.util2.RelativeTimeFormatter;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.RefreshListView;

import java.util.ArrayList;
import java.util.Date;

public class FriendListActivity extends BaseTitleActivity implements RefreshListView.RefreshListener, RefreshListView.LoadMoreListener{
	
	private RefreshListView listView;
	private FriendAdapter adapter;
	/**
	 * When true, type-4 rows show a checkbox and a click toggles Friend.isChecked;
	 * onRightButtonClick flips it, and batchDelete clears it after a successful delete.
	 */
	private boolean batchDeleteMode = false;
	private int type; //0.好友推荐列表（联系人匹配），1.关注列表，2，粉丝列表,4非注册好友
	/**
	 * Backing data for FriendAdapter; showList clears it on page 1 and appends otherwise, and
	 * batchDelete removes deleted entries in place.
	 */
	private ArrayList<Friend> friends = new ArrayList<>();
	/**
	 * 1-based page index sent as idx; onLoadMore increments it before loading, while onRefresh and
	 * onResume set it back to 1.
	 */
	private int page = 1;
	/**
	 * Also used by showList, halved to 7 by integer division, to decide whether more pages may
	 * follow.
	 */
	private int pageSize = 15;
	/**
	 * uid, gameId and blogId come from intent extras in createContentView; uid feeds the follows
	 * and fans requests, gameId the watcher request and blogId the liked-by request.
	 */
	private String uid;
	private String gameId;//赛事ID
	private String blogId;//微博ID

	/**
	 * Renders friends, reusing row views through a ViewHolder stored as the view's tag; type-4
	 * rows only get avatar, name and the optional checkbox, other types also get handicap, sign
	 * and a follow status or button.
	 */
	class FriendAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return friends.size();
		}

		@Override
		public Object getItem(int position) {
			return friends.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder{
			CheckBox checkBox;
			ImageView cover;
			TextView nickname;
			TextView handicap;
			TextView sign;
			TextView rightText;
			TextView rightTimeText;
			Button rightButton;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int i, View v, ViewGroup parent) {
			ViewHolder holder;
			final Friend friend;
			// Child views are looked up only for a fresh row; a recycled row already carries its
			// holder, so each property set below overwrites what the previous item left in it.
			if(v == null){
				holder = new ViewHolder();
				v = getLayoutInflater().inflate(R.layout.friend_list_item, null);
				holder.checkBox = (CheckBox)v.findViewById(R.id.friend_list_item_checkbox);
				holder.cover = (ImageView)v.findViewById(R.id.cover);
				holder.nickname = (TextView)v.findViewById(R.id.nickname);
				holder.handicap = (TextView)v.findViewById(R.id.chadian);
				holder.sign = (TextView)v.findViewById(R.id.sign);
				holder.rightText = (TextView)v.findViewById(R.id.right_text);
				holder.rightTimeText = (TextView)v.findViewById(R.id.right_time_text);
				holder.rightButton = (Button)v.findViewById(R.id.right_btn);
				v.setTag(holder);
			}else{
				holder = (ViewHolder) v.getTag();
			}
			friend = friends.get(i);
			// A null entry returns the row unchanged, still showing whatever item last used it.
			if(friend == null){
				return v;
			}
			ImageLoader.load(holder.cover,
					friend.cover, R.drawable.defuserlogo);
			// The remark name replaces the nickname only for mutual friends (isfriend 1) that have
			// one.
			if(friend.isfriend == 1 && !StringUtils.isEmpty(friend.markname)){
				holder.nickname.setText(friend.markname);
			}
			else holder.nickname.setText(friend.nickname);

			// Type 4 returns after the checkbox setup, so handicap, sign and right-side views are
			// not updated for these rows.
			if(type == 4){
				// Stays null outside batch mode, so setting it on the row below also drops a click
				// listener the row kept from batch mode.
				OnClickListener checkBoxListener = null;
				if(batchDeleteMode){
					checkBoxListener = new OnClickListener(){
						@Override
						public void onClick(View v) {
							CheckBox cb = null;
							// The same listener is attached to the checkbox and to the whole row;
							// a row click has to find the checkbox inside the row view.
							if(v instanceof CheckBox)
								cb = (CheckBox) v;
							else cb = (CheckBox)v.findViewById(R.id.friend_list_item_checkbox);
							if(cb == null) return;
							// The flag on the Friend holds the checked state, so it survives row
							// recycling and is read later by onRightButtonClick.
							if(friend.isChecked){
								friend.isChecked = false;
								cb.setChecked(false);
							}
							else{
								friend.isChecked = true;
								cb.setChecked(true);
							}
						}
					};
					((View) holder.checkBox.getParent()).setVisibility(View.VISIBLE);
					holder.checkBox.setVisibility(View.VISIBLE);
					holder.checkBox.setChecked(friend.isChecked);
					holder.checkBox.setOnClickListener(checkBoxListener);
				}
				else{
					((View)holder.checkBox.getParent()).setVisibility(View.GONE);
					holder.checkBox.setVisibility(View.GONE);
				}
				v.setOnClickListener(checkBoxListener);
				v.requestLayout();
				return v;
			}

			if(StringUtils.isEmpty(friend.handicap)){
				holder.handicap.setVisibility(View.GONE);
			}
			else{
				holder.handicap.setVisibility(View.VISIBLE);
				holder.handicap.setText(getResources().getString(R.string.chadian_text)+ ": " + friend.handicap);
			}
			if(StringUtils.isEmpty(friend.sign)){
				holder.sign.setVisibility(View.GONE);
			}
			else{
				holder.sign.setVisibility(View.VISIBLE);
				holder.sign.setText(friend.sign);
			}

			if(type == 5){
				// addtime is a count of seconds; for example "90" becomes 90000 ms before relative
				// formatting. A non-numeric value makes parseLong throw.
				long time = Long.parseLong(friend.addtime);
				holder.rightTimeText.setText(RelativeTimeFormatter.formatRelativeTime(new Date(time * 1000L)));
				holder.rightTimeText.setVisibility(View.VISIBLE);
				// Type-5 rows get a 14sp button text and a 35dp button height, converted to pixels
				// for the device density.
				holder.rightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
				holder.rightButton.getLayoutParams().height = DensityUtil.dip2px(getApplicationContext(), 35f);
			}
			// Watcher rows (type 3) show neither follow status nor button.
			if(type == 3){
				holder.rightText.setVisibility(View.GONE);
				holder.rightButton.setVisibility(View.GONE);
			}
			else{
				// isfriend 1 and 3 show a status text; 4 and any other value show the follow
				// button.
				if(friend.isfriend == 1){//互为好友
					holder.rightText.setVisibility(View.VISIBLE);
					holder.rightButton.setVisibility(View.GONE);
					holder.rightText.setText("⇋为好友");
				}
				else if(friend.isfriend == 4){
					holder.rightText.setVisibility(View.GONE);
					holder.rightButton.setVisibility(View.VISIBLE);
					holder.rightButton.setText("加关注");
				}
				else if(friend.isfriend == 3){
					holder.rightText.setVisibility(View.VISIBLE);
					holder.rightButton.setVisibility(View.GONE);
					holder.rightText.setText("已关注");
				}
				else{
					holder.rightText.setVisibility(View.GONE);
					holder.rightButton.setVisibility(View.VISIBLE);
					holder.rightButton.setText("加关注");
				}
			}
			holder.rightButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Runs off the UI thread with the friend's syncIds() as id[0]; the progress
					// dialog opens in onPreExecute and closes in onPostExecute.
					new AsyncTask<Integer, Integer, Integer>(){
						@Override
						protected Integer doInBackground(Integer... id) {
							// setFriendBlocked reads the stored status: a fan (4) followed back becomes a friend (1).
							new UserDao(FriendListActivity.this).upsertUser(friend, true);
							return FriendService.setFriendBlocked(FriendListActivity.this,id[0]);
						}
						@Override
						protected void onPostExecute(Integer result) {
							super.onPostExecute(result);
							ProgressHelper.dismissDialog();
							// -1 means failure; any other result becomes the friend's new isfriend
							// value, and the cached follow count rises by one.
							if(result.intValue() == -1){
								ToastUtil.showMessage(FriendListActivity.this,"加关注失败");
							}
							else{
								UserInfoResponse currentUser = UserPrefs.getUserInfo(getApplicationContext());
								currentUser.follownum++;
								UserPrefs.saveUserInfo(getApplicationContext(),currentUser);
								friend.isfriend = result.intValue();
								notifyDataSetChanged();
							}
						}
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							ProgressHelper.showDialog(FriendListActivity.this);
						}
					}.execute(friend.syncIds());
				}
			});
			// The click reads the entry at position i again and opens the detail screen only for a
			// positive syncIds(), passed as the int extra "uid".
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Friend friend = friends.get(i);
					if(friend.syncIds() > 0){
						Intent intent = new Intent(FriendListActivity.this,FriendDetailActivity.class);
						intent.putExtra("uid", friend.syncIds());
						startActivity(intent);
					}
				}
			});
			return v;
		}
	}

	/**
	 * Pull-to-refresh restarts from page 1, so showList replaces rather than appends.
	 */
	@Override
	public void onRefresh() {
		page = 1;
		loadData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Type 3 loads once from onCreate and is skipped here; loadData has no branch for type 4,
		// so that call does nothing. Other types reload page 1 each time the screen resumes.
		if(3 != type){
			page = 1;
			loadData();
		}
	}
	
	/**
	 * Advancing page before loadData makes showList append to friends.
	 */
	@Override
	public void onLoadMore() {
		page++;
		loadData();
	}

	@SuppressLint("InflateParams")
	@Override
	protected View createContentView() {
		// A missing extra gives -1, which matches no branch in onCreate or loadData.
		type = getIntent().getIntExtra("type", -1);
		uid = getIntent().getStringExtra("uid");
		gameId = getIntent().getStringExtra("gameid");
		blogId = getIntent().getStringExtra("blogid");
		View v = this.getLayoutInflater().inflate(R.layout.refresh_listview_layout, null);
		listView = (RefreshListView) v.findViewById(R.id.refresh_listview_layout);
		listView.setonRefreshListener(this);
		listView.setonLoadMoreListener(this);
		adapter = new FriendAdapter();
		listView.setAdapter(adapter);
		return v;
	}
	
	/**
	 * Relies on type and listView already being set by createContentView during super.onCreate.
	 * Types 0 and 4 drop the refresh and load-more listeners, so type 0 is loaded only from
	 * onResume and type 4 only from here.
	 */
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(type == 0){
			listView.setonRefreshListener(null);
			listView.setonLoadMoreListener(null);
			setTitleText(R.string.contact_list_head_recommend);
		}
		else if(type == 1){
            setTitleText("关注的人");
        }
		else if(type == 2){
			setTitleText("粉丝");
		}
		else if(type == 3){
			setTitleText(R.string.watch_user_text);
		}
		else if(type == 4){
			listView.setonRefreshListener(null);
			listView.setonLoadMoreListener(null);
			setTitleText(R.string.contact_list_head_unregist_frined);
			// The right title button starts batch-delete mode, handled in onRightButtonClick.
			setRightText("批量删除");
		}
		else if(type == 5){
            setTitleText("赞过的人");
        }
		if(3 == type){
			page = 1;
			loadData();
		}
		else if(4 == type){
			loadUnregistered();
		}
		
	};
	
	/**
	 * Types 1 and 2 share requestList with page and pageSize, while 0, 3 and 5 have their own
	 * loaders.
	 */
	private void loadData(){
		if(type == 0){
			loadRecommend();
		}
		else if(type == 1){
			GetFollowsRequest req = new GetFollowsRequest();
			req.idx = page;
			req.size = pageSize;
			req.uid = uid;
			requestList(req);
		}
		else if(type == 2){
			GetFansRequest req = new GetFansRequest();
			req.idx = page;
			req.size = pageSize;
			req.uid = uid;
			requestList(req);//获取粉丝列表
		}
		else if(type == 3){
			loadWatchUsers();
		}
		else if(type == 5){
            loadLikedList();
        }
	}
	
	private void loadLikedList(){
		GetLikeUserListRequest request = new GetLikeUserListRequest();
		request.id = blogId;
		request.idx = page;
		request.size = pageSize;
		request.setSaveTime(1000);
		apiClient.requestAsync(request, FriendListResponse.class, new ApiCallback(){
			@Override
			public void onFailure(int arg0, String arg1) {
				ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
				listView.showFooterMessage("");
			}
			@Override
			public void onComplete() {
				super.onComplete();
				listView.onRefreshComplete();
			}
			@Override
			public void onSuccess(int arg0, Object arg1) {
				FriendListResponse res = (FriendListResponse) arg1;
				// An error_code above 0 counts as success throughout this class; otherwise
				// error_descr is toasted and the footer cleared.
				if (res.error_code > 0){
					showList(res.vs);
				}
				else{
					ToastUtil.showMessage(getApplicationContext(), res.error_descr);
					listView.showFooterMessage("");
				}
			}
		});
	}
	
	/**
	 * Reads recommendations from RecommendDao in the background and completes entries that have a
	 * positive syncIds(), no nickname and a type of 0 or less by fetching them through
	 * FriendService.
	 */
	private void loadRecommend(){
		new AsyncTask<Void, Integer, ArrayList<Friend>>(){
			@Override
			protected ArrayList<Friend> doInBackground(Void... arg0) {
				RecommendDao dao = new RecommendDao(getApplicationContext());
				ArrayList<Friend> users = dao.listRecommends();
				//去网络获取用户信息
				for(int i = users.size() - 1; i >= 0; i--){
					Friend user = users.get(i);
					if(user.syncIds() > 0 && StringUtils.isEmpty(user.nickname)
							&& user.type <= 0){
						Friend u = FriendService.fetchUserInfo(FriendListActivity.this, user.syncIds());
						users.remove(i);
						users.add(u);
					}
				}
				return users;
			}
			@Override
			protected void onPostExecute(ArrayList<Friend> result) {
				super.onPostExecute(result);
				// A null or empty result shows the no-recommendation footer and leaves the list as
				// it was.
				if(result != null && result.size() > 0){
					showList(result);
				}
				else listView.showFooterMessage("暂无推荐");
				listView.onRefreshComplete();
				ProgressHelper.dismissDialog();
			}
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				ProgressHelper.showDialog(FriendListActivity.this);
			}
		}.execute();
	}
	
	/**
	 * Non-registered contacts are the UserDao friends whose type is 2; this runs once from
	 * onCreate and does not page.
	 */
	private void loadUnregistered(){
		new AsyncTask<Void, Integer, ArrayList<Friend>>(){
			@Override
			protected ArrayList<Friend> doInBackground(Void... arg0) {
				ArrayList<Friend> unreg = new ArrayList<>();
				UserDao db = new UserDao(getApplicationContext());
				ArrayList<Friend> friends = db.getFriends();
				for(Friend f : friends){
					if(f.type == 2){
						unreg.add(f);
					}
				}
				return unreg;
			}
			@Override
			protected void onPostExecute(ArrayList<Friend> result) {
				ProgressHelper.dismissDialog();
				if(result != null && result.size() > 0){
					// page is still 1 here, so showList replaces the list; the footer is then
					// cleared whatever showList chose.
					showList(result);
					listView.showFooterMessage("");
				}
				else listView.showFooterMessage("您没有非注册好友");
			}
			@Override
			protected void onPreExecute() {
				ProgressHelper.showDialog(FriendListActivity.this);
			}
		}.execute();
	}
	
	private void loadWatchUsers(){
		GetWatchUserListRequest request = new GetWatchUserListRequest();
		request.gameid = gameId;
		request.idx = page;
		request.size = pageSize;
		request.setSaveTime(1000);
		apiClient.requestAsync(request, WatchersResponse.class, new ApiCallback(){
			@Override
			public void onFailure(int arg0, String arg1) {
				// Unlike the other loaders, a failure here leaves the footer as it was.
				ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
			}
			@Override
			public void onComplete() {
				super.onComplete();
				listView.onRefreshComplete();
			}
			@Override
			public void onSuccess(int arg0, Object arg1) {
				WatchersResponse res = (WatchersResponse) arg1;
				if (res.error_code > 0){
					showList(res.watchs_user_info_list);
				}
				else{
					listView.showFooterMessage("");
					ToastUtil.showMessage(getApplicationContext(), res.error_descr);
				}
			}
		});
	}
	
	private void requestList(ApiRequest request){
		apiClient.requestAsync(request, FriendListResponse.class, new ApiCallback(){
			@Override
			public void onFailure(int arg0, String arg1) {
				// Network errors are toasted only for the first page; later pages just clear the
				// footer.
				if(page == 1)
					ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
				listView.showFooterMessage("");
			}
			@Override
			public void onComplete() {
				super.onComplete();
				listView.onRefreshComplete();
			}
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(int arg0, Object arg1) {
				FriendListResponse res = (FriendListResponse) arg1;
				// The server total updates the cached user info and the title: follows for type 1,
				// fans for type 2. For example, a total of 23 on type 2 gives the title 粉丝(23).
				if (res.error_code > 0){
					UserInfoResponse currentUser = UserPrefs.getUserInfo(getApplicationContext());
					if(type == 1){//关注列表
						currentUser.follownum = res.total;
						UserPrefs.saveUserInfo(getApplicationContext(), currentUser);
						setTitleText("关注(" + currentUser.follownum + ")");
					}
					else if(type == 2){//粉丝列表
						currentUser.fansnum = res.total;
						UserPrefs.saveUserInfo(getApplicationContext(), currentUser);
						setTitleText("粉丝(" + res.total + ")");
					}
					
					showList(res.vs);
				}
				else{
					ToastUtil.showMessage(getApplicationContext(), res.error_descr);
					listView.showFooterMessage("");
				}
			}
		});
	}
	
	/**
	 * Page 1 replaces the list and later pages append. A batch under half the page size counts as
	 * the last page: with pageSize 15, 6 items clear the footer message, while 7 or more reset the
	 * footer for further loading.
	 */
	private void showList(ArrayList<Friend> more){
		if(page == 1) friends.clear();
		friends.addAll(more);
		adapter.notifyDataSetChanged();
		if(more.size() < pageSize / 2)
			listView.showFooterMessage("");
		else listView.resetFooter();
	}
	
	@Override
	protected void onRightButtonClick() {
		super.onRightButtonClick();
		if(4 == type){
			if(batchDeleteMode){
				String ids = "";
				// Builds a comma list of checked syncIds(); checked ids 12 and 34 give "12,34,"
				// and the trailing comma is cut before batchDelete.
				for(int i = 0; i < friends.size(); i++){
					if(friends.get(i).isChecked)
						ids += friends.get(i).syncIds() + ",";
				}
				if(ids.length() > 0){
					batchDelete(ids.substring(0, ids.length() - 1));
				}
				else{
					batchDeleteMode = false;
					setRightText("批量删除");
					adapter.notifyDataSetChanged();
				}
			}
			else{
				batchDeleteMode = true;
				setRightText("完成删除");
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Only after the server reports success does it leave batch mode and remove the matching
	 * entries from the list and from UserDao.
	 */
	private void batchDelete(final String ids){
		DeleteTmpRequest req = new DeleteTmpRequest();
		req.ids = ids;
		apiClient.request(req, new ApiCallback() {
			
			@Override
			public void onFailure(int arg0, String arg1) {
				ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
			}
			
			@Override
			public void onComplete() {
				super.onComplete();
				ProgressHelper.dismissDialog();
			}
			
			@Override
			public void onStart() {
				super.onStart();
				ProgressHelper.showDialog(FriendListActivity.this);
			}
			
			@Override
			public void onSuccess(int arg0, Object arg1) {
				BaseResponse res = (BaseResponse) arg1;
				if (res.error_code > 0){
					batchDeleteMode = false;
					setRightText("批量删除");
					UserDao dao = new UserDao(getApplicationContext());
					String[] idArr = ids.split(",");
					// Iterating from the end keeps the indices of entries not yet checked stable
					// while removing; the break stops after the first id that matches this entry.
					for(int i = friends.size() - 1; i >= 0; i--){
						for(String id : idArr){
							if(friends.get(i).syncIds() == NumberParser.parseInt(id)){
								friends.remove(i);
								dao.deleteUser(NumberParser.parseInt(id));
								break;
							}
						}
					}
					adapter.notifyDataSetChanged();
					ToastUtil.showMessage(getApplicationContext(), "删除成功");

				}
				else ToastUtil.showMessage(getApplicationContext(), res.error_descr);
			}
		});
	}

}
