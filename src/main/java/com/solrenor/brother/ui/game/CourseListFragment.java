/*
 * Shows a paged, tappable list of golf courses and returns the chosen course to the hosting
 * activity. The list is filled from one of four sources: the local GolfDataStore by province when
 * DeviceInfo.networkType is 0, the ListCourseRequest2 API by province, a keyword search through
 * searchCourses, or the courses played by userIds in analysis mode with no province. The paged
 * loaders pass results to showCourses, which uses the shared pageIndex to replace the list on page
 * 1 and append on later pages, while onLoadMore advances pageIndex and picks the same source
 * again. A tap either returns the course at once or first opens SelectGameHalfPlaceActivity and
 * returns the course together with its half-place selection when request 1000 comes back.
 */
package com.solrenor.brother.ui.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.db.GolfDataStore;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.match.CourseListResponse3;
import com.solrenor.brother.match.CourseListResult;
import com.solrenor.brother.model.Course;
import com.solrenor.brother.model.KeyValue;
import com.solrenor.brother.request.GetUserPlayedCourseListRequest;
import com.solrenor.brother.request.ListCourseRequest2;
import com.solrenor.brother.ui.BaseFragment;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.util2.DeviceInfo;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.RefreshListView;

import java.util.ArrayList;
import java.util.List;

//球场列表
public class CourseListFragment extends BaseFragment implements RefreshListView.LoadMoreListener {
	private View rootView;
	//查询球场的条件,省
	public String provinceId;
	/**
	 * When this contains a comma it counts as several users, which only changes the empty-result
	 * message in loadUserCourses.
	 */
	public String userIds;
	//查询球场的逻辑
	public String mode;

	/**
	 * The adapter reads this list directly, so loaders and filterCourses change its contents in
	 * place and then notify the adapter.
	 */
	public List<Course> courses=new ArrayList<Course>();
	private CourseAdapter adapter;
	/**
	 * Starts at 1 and is incremented by onLoadMore before each further load; page 1 means the list
	 * is replaced and a progress dialog is shown.
	 */
	public int pageIndex=1;
	/**
	 * A page shorter than this marks the end of the list, e.g. 25 results end paging while exactly
	 * 40 reset the footer for another load.
	 */
	private int pageSize=40;

	private GolfDataStore courseQueryHelper;

	private RefreshListView courseListView;
	private String searchKeyword;

	private KeyValue selectedCourse;

	/**
	 * Only loadUserCourses adds to this list, and it is the source filterCourses searches.
	 */
	private ArrayList<Course> allCourses = new ArrayList<>();

	//加载用户的球场
	private void loadUserCourses(){
		GetUserPlayedCourseListRequest request=new GetUserPlayedCourseListRequest();
		request.users=userIds;

		networkManager.requestAsync(request, CourseListResult.class, new ApiCallback() {
			@Override
			public void onSuccess(int statusCode, Object o) {
				CourseListResult respBean=(CourseListResult)o;

				// An error_code above zero is treated as success; anything else shows error_descr
				// as a toast.
				if(respBean.error_code>0){
					courses.clear();
					courses.addAll(respBean.courses);
					if(courses.size()==0 && userIds!=null && userIds.indexOf(",")!=-1){
						courseListView.showFooterMessage("你们没有共同在高尔夫江湖打过比赛");
					}else if(courses.size()==0){
						courseListView.showFooterMessage("您还没有在高尔夫江湖打过比赛");
					}else{
						courseListView.showFooterMessage("");
					}
					// Appends rather than replaces, so repeated calls add the same courses again.
					allCourses.addAll(courses);
					adapter.notifyDataSetChanged();
				}else{
					ToastUtil.showMessage(app,respBean.error_descr);
					courseListView.showFooterMessage("");
				}
			}

			@Override
			public void onFailure(int statusCode, String errorMessage) {
				courseListView.showFooterMessage("");
				ToastUtil.showResource(app,R.string.request_net_err);
			}
		});
	}

	//从数据库分页获取球场列表
	private void loadCoursesByProvince(){
		int provId=0;
		try{
			provId=Integer.valueOf(provinceId);
		}catch(NumberFormatException e){
			e.printStackTrace();
		}

		// A missing or non-numeric provinceId leaves provId at 0, and then nothing is queried.
		if(provId>0){
			List<Course> result=this.courseQueryHelper.getCoursePage(provId, pageIndex, pageSize);
			showCourses(result);
		}
	}
	
	private void loadCourses(){
		ListCourseRequest2 request=new ListCourseRequest2();

		request.idx=pageIndex;
		request.size=pageSize;
		
		if(!StringUtils.isEmpty(provinceId)){
			request.pid=provinceId;
		}
		request.setSaveTime(1000);
		
		networkManager.requestAsync(request,CourseListResponse3.class, new ApiCallback() {
			@Override
			public void onSuccess(int statusCode, Object o) {
				CourseListResponse3 respBean=(CourseListResponse3)o;
				if(respBean.error_code>0){
					if(respBean.course_list!=null && respBean.course_list.size()>0){
						showCourses(respBean.course_list);						
					}else{
						courseListView.showFooterMessage("");
					}
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				// Later pages show progress in the list footer instead of a dialog.
				if(pageIndex==1){
					ProgressHelper.showDialog(app);
				}
			}

			@Override
			public void onComplete() {
				super.onComplete();
				if(pageIndex==1){
					ProgressHelper.dismissDialog();
				}
			}

			@Override
			public void onFailure(int statusCode, String errorMessage) {
				// On page 1 this only ends the pull-to-refresh state; on later pages it ends
				// paging with an empty footer.
				if(pageIndex==1){
					courseListView.onRefreshComplete();
				}else{
					courseListView.showFooterMessage("");
				}
			}
			

		});
	}
	
	private void showCourses(List<Course> moreCourses){
		// Page 1 replaces the existing courses; later pages append to them.
		if(pageIndex==1){
			this.courses.clear();
			courseListView.onRefreshComplete();
		}
		
		courses.addAll(moreCourses);
		adapter.notifyDataSetChanged();
		
		if(moreCourses.size()<pageSize){
			courseListView.showFooterMessage("");
		}else{
			courseListView.resetFooter();
		}
	}

	/**加载更多，下拉滚动到底部后触发*/
	@Override
	public void onLoadMore() {
		pageIndex++;
		// Uses the same source order as onViewCreated; if neither provinceId nor searchKeyword is
		// set, pageIndex still increments but nothing loads, so the user-course list never pages.
		if(DeviceInfo.networkType==0 && !StringUtils.isEmpty(provinceId)){
			loadCoursesByProvince();
		}else if(!StringUtils.isEmpty(provinceId)){
			loadCourses();
		}else if(!StringUtils.isEmpty(searchKeyword)){
			searchCourses(searchKeyword);
		}
	}
	
	class CourseAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return courses.size();
		}

		@Override
		public Object getItem(int arg0) {
			return courses.get(arg0);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			// Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag
			// only when no convertView is passed in.
			if(convertView==null){
				holder=new ViewHolder();
				convertView= LayoutInflater.from(app).inflate(R.layout.course_list_item_layout, null);
				holder.logoView=(ImageView) convertView.findViewById(R.id.course_list_item_logo);
				holder.nameView=(TextView) convertView.findViewById(R.id.course_list_item_name);
				holder.areaView=(TextView) convertView.findViewById(R.id.course_list_item_area);
				holder.distanceView=(TextView) convertView.findViewById(R.id.course_list_item_distance);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			
			Course course=courses.get(index);
			if(course!=null){
				holder.nameView.setText(course.name);
				if(StringUtils.isEmpty(course.distance)){
					holder.distanceView.setVisibility(View.GONE);
				}else{
					holder.distanceView.setVisibility(View.VISIBLE);
					// Distance is shown with a "km" suffix, e.g. "12.5" becomes "12.5km", and is
					// hidden when empty.
					holder.distanceView.setText(course.distance+"km");
				}

				ImageLoader.load(holder.logoView, course.coverpath, R.drawable.app_icon);
				
				if(!StringUtils.isEmpty(course.prov_name)){
					holder.areaView.setVisibility(View.VISIBLE);
					// Area text is shown only when the province name is present and joins province
					// and area with two spaces.
					holder.areaView.setText(course.prov_name+"  "+course.area_name);
				}else{
					holder.areaView.setVisibility(View.GONE);
				}
			}
			
			return convertView;
		}
		
		class ViewHolder{
			ImageView logoView;
			TextView nameView;
			TextView areaView;
			TextView distanceView;
		}
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(resultCode== Activity.RESULT_OK && data!=null){
			if(requestCode==1000){
				//由选择球道传过来的
				ArrayList courseHandicaps= (ArrayList) data.getSerializableExtra("selecthalfplace");
					// Returns selectedCourse, which was set when the course was tapped, along with
					// the half-place list from the sub-screen.
					Intent resultIntent = new Intent();
					//获取点击的球场id和球场名称
					resultIntent.putExtra("getselectitem", selectedCourse);
					resultIntent.putExtra("selecthalfplace", courseHandicaps);
					app.setResult(Activity.RESULT_OK, resultIntent);
					app.finish();

			}
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The inflated view and list reference are kept across view re-creation, so the load-more
		// listener is registered only once.
		if (rootView == null){

			rootView=this.app.getLayoutInflater().inflate(R.layout.course_list_layout, null);

			courseListView=(RefreshListView)rootView.findViewById(R.id.courselistview);
			courseListView.setonLoadMoreListener(this);

		}else if (rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Created before any load below, since loadCoursesByProvince queries it.
		courseQueryHelper=new GolfDataStore(app);

		courseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
									long index) {

				// index is the adapter item id, which getItemId sets to the row position; ids past
				// the end of courses are ignored.
				if(index>courses.size()-1){
					return;
				}

				selectedCourse=new KeyValue(courses.get((int)index).courseid, courses.get((int)index).name);

				if("selectcourse".equals(mode)||"analysis".equals(mode)) {
					//从分析回来，或者选择球场回来
					Intent resultIntent = new Intent();
					//获取点击的球场id和球场名称
					resultIntent.putExtra("getselectitem", selectedCourse);
					app.setResult(Activity.RESULT_OK, resultIntent);
					app.finish();
				}
				else {
					//普通选择球场-再跳到选择球洞
					Intent intent = new Intent(app, SelectGameHalfPlaceActivity.class);
					intent.putExtra(SelectCourseActivity.EXTRA_FROM, mode);
					intent.putExtra("courseid", courses.get((int) index).courseid);
					intent.putExtra("coursename", courses.get((int) index).name);
					// Started from the fragment, so the result for request 1000 comes back to this
					// fragment's onActivityResult.
					CourseListFragment.this.startActivityForResult(intent, 1000);
				}
			}
		});
		
		// The adapter must exist before any loader runs, because every loader calls
		// notifyDataSetChanged on it.
		adapter=new CourseAdapter();
        courseListView.setAdapter(adapter);
        
        if(DeviceInfo.networkType==0 && !StringUtils.isEmpty(provinceId)){
        	loadCoursesByProvince();
        }else if(!StringUtils.isEmpty(provinceId)){
        	loadCourses();
        }else if (StringUtils.isEmpty(provinceId) &&"analysis".equals(mode)){
			loadUserCourses();
		}
        
	}

	//按关键字搜索球场
	public void searchCourses(final String keyword){
		// Kept so onLoadMore can fetch further pages of the same search.
		searchKeyword=keyword;
			ListCourseRequest2 request=new ListCourseRequest2();
	
			// Uses the current pageIndex, so a search replaces the list only when pageIndex is 1.
			request.idx=pageIndex;
			request.size=pageSize;
			
			if(!StringUtils.isEmpty(keyword)){
				request.search=keyword;
			}
			
			networkManager.requestAsync(request, CourseListResponse3.class, new ApiCallback() {
				@Override
				public void onSuccess(int statusCode, Object o) {
					CourseListResponse3 respBean=(CourseListResponse3)o;
					if(respBean.error_code>0){
						if(respBean.course_list!=null && respBean.course_list.size()>0){
							showCourses(respBean.course_list);
						}else{
							// Showing an empty page clears the list on page 1 before the "no
							// results" message is set.
							showCourses(new ArrayList<Course>());
							courseListView.showFooterMessage("没有搜索结果");
						}
					}
				}
	
				@Override
				public void onFailure(int statusCode, String errorMessage) {
					// On page 1 a failure is shown the same way as an empty search; on later pages
					// it only ends paging.
					if(pageIndex==1){
						showCourses(new ArrayList<Course>());
						courseListView.showFooterMessage("没有搜索结果");
					}else{
						courseListView.showFooterMessage("");
					}
				}
				
				@Override
				public void onStart() {
					super.onStart();
					if(pageIndex==1 ){
						ProgressHelper.showDialog(app);
					}
				}

				@Override
				public void onComplete() {
					super.onComplete();
					if(pageIndex==1){
						ProgressHelper.dismissDialog();
					}
				}
			});
		
		
	}

	/**
	 * Filters allCourses by a case-sensitive substring of the course name, e.g. "湖" keeps every
	 * course whose name contains it; an empty query restores every course.
	 */
	public void filterCourses(String query) {
		if (TextUtils.isEmpty(query)) {
			// 显示完整列表
			courses.clear();
			courses.addAll(allCourses);
		} else {
			// 执行本地过滤
			courses.clear();
			for (Course c : allCourses) {
				if (c != null && c.name != null && c.name.contains(query)) {
					courses.add(c);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

}
