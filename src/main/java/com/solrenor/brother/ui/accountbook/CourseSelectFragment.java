/*
 * Shows a paged, selectable list of courses and returns the tapped one to the hosting activity as
 * its result. loadCourses sends a course-list request for the current page and keyword, and
 * showCourses merges the response into the shared courses list that CourseListAdapter renders. The
 * page field drives paging: onLoadMore increments it before loading, and page 1 replaces the list
 * instead of appending to it. A tap wraps the course id and name in a KeyValue, sets it as the
 * activity result and finishes the activity.
 */
package com.solrenor.brother.ui.accountbook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.match.CourseListResponse3;
import com.solrenor.brother.model.Course;
import com.solrenor.brother.model.KeyValue;
import com.solrenor.brother.request.GolfBillCourseListRequest;
import com.solrenor.brother.ui.BaseFragment;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class CourseSelectFragment extends BaseFragment implements RefreshListView.LoadMoreListener {

    /**
     * 在列表中选中的值
     */
    private KeyValue selectedCourse;


    /**
     * Holds every page loaded so far and is read directly by the adapter. Because onViewCreated
     * loads only while this is empty, a recreated view reuses the rows already here.
     */
    public List<Course> courses = new ArrayList<Course>();
    /**
     * One-based page index sent as request.idx. A value of 1 means the next response replaces the
     * list rather than extending it.
     */
    public int page = 1;
    private int pageSize = 25;
    private RefreshListView listView;
    /**
     * Set from outside this class. When non-empty it is sent as the search term, and results are
     * read from course_list instead of always_courses.
     */
    public String keyword;
    private CourseListAdapter adapter;

    /**
     * The parameter shadows the field, so this.courses is the accumulated list and courses is the
     * new page. A null page is treated as empty so the footer logic below still runs.
     */
    private void showCourses(List<Course> courses) {
        if (courses == null) {
            courses = new ArrayList<Course>();
        }

        // A first page starts a fresh list. For example, after pages 1 and 2 are loaded, a new
        // page-1 response clears both before adding its rows.
        if (page == 1) {
            this.courses.clear();
            listView.resetFooter();
        }
        this.courses.addAll(courses);
        adapter.notifyDataSetChanged();
        // An empty first page shows a "no records" message. An empty later page shows a blank
        // footer message. Any non-empty page resets the footer.
        if (page == 1 && courses.size() == 0) {
            listView.showFooterMessage("暂无比赛记录");
        } else if (courses.size() == 0) {
            listView.showFooterMessage("");
        } else {
            listView.resetFooter();
        }
    }

    /**
     * Called by the RefreshListView registered in onCreateView. The page number advances before
     * loadCourses reads it.
     */
    @Override
    public void onLoadMore() {
        page++;
        loadCourses();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    private View mView;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The inflated view and listView are kept across view recreation, so the list and its
        // load-more listener are set up once.
        if (mView == null) {
            mView = app.getLayoutInflater().inflate(R.layout.course_list_layout, null);
            listView = mView.findViewById(R.id.courselistview);
            listView.setonLoadMoreListener(this);
        } else {
            // A reused view can still be attached to its previous parent. It is detached here so
            // the framework can add it again.
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        }
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // The adapter's getItemId returns the position, so the id is used as an index into
                // courses. Ids past the last course are ignored.
                int selectPosition = (int) id;
                if (selectPosition > courses.size() - 1) {
                    return;
                }
                selectedCourse = new KeyValue(courses.get(selectPosition).courseid, courses.get(selectPosition).name);
                Intent intent = new Intent();
                intent.putExtra("selectedCourse", selectedCourse);
                // The selection is returned under the "selectedCourse" extra, and the host
                // activity is closed.
                app.setResult(Activity.RESULT_OK, intent);
                app.finish();
            }
        });
        // A new adapter is created on each view creation but reads the retained courses list, so
        // earlier rows reappear without a request.
        adapter = new CourseListAdapter();
        listView.setAdapter(adapter);
        // The automatic first load happens only with no keyword and no rows yet. With a keyword
        // set, loading is left to whoever calls loadCourses.
        if (StringUtils.isEmpty(keyword) && courses.isEmpty()) {
            loadCourses();
        }
    }


    /**
     * Builds a request from page, pageSize and the optional keyword. It then sends it through
     * networkManager and routes the outcome to showCourses or to a toast plus a blank footer
     * message.
     */
    public void loadCourses() {
        GolfBillCourseListRequest request = new GolfBillCourseListRequest();
        request.idx = page;
        request.size = pageSize;
        if (!StringUtils.isEmpty(keyword)) {
            request.search = keyword;
        }
        networkManager.requestAsync(request,
                CourseListResponse3.class, new ApiCallback() {
                    @Override
                    public void onSuccess(int statusCode, Object content) {
                        CourseListResponse3 response = (CourseListResponse3) content;
                        // A positive error_code is handled as success. Any other value shows
                        // error_descr and leaves the list unchanged.
                        if (response.error_code > 0) {
                            showCourses(StringUtils.isEmpty(keyword) ? response.always_courses : response.course_list);
                        } else {
                            ToastUtil.showMessage(app, response.error_descr);
                            listView.showFooterMessage("");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error) {
                        listView.showFooterMessage("");
                        ToastUtil.showResource(app, R.string.request_net_err);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The progress dialog appears only for the first page, so load-more
                        // requests rely on the list footer instead. onComplete applies the same
                        // check when dismissing it.
                        if (page == 1) {
                            ProgressHelper.showDialog(app);
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        if (page == 1) {
                            ProgressHelper.dismissDialog();
                        }
                    }
                });
    }

    /**
     * Renders courses through a view-holder pattern. Positions map one-to-one to list indices.
     */
    class CourseListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return courses.size();
        }

        @Override
        public Object getItem(int position) {
            return courses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CourseViewHolder holder;
            View rowView = convertView;
            // New rows are inflated once and their child views are cached in a holder stored as
            // the tag. Recycled rows reuse that holder.
            if (convertView == null) {
                holder = new CourseViewHolder();
                rowView = LayoutInflater.from(app).inflate(R.layout.course_list_item_layout, null);
                holder.logo = (ImageView) rowView.findViewById(R.id.course_list_item_logo);
                holder.nameView = (TextView) rowView.findViewById(R.id.course_list_item_name);
                holder.areaView = (TextView) rowView.findViewById(R.id.course_list_item_area);
                holder.distanceView = (TextView) rowView.findViewById(R.id.course_list_item_distance);

                rowView.setTag(holder);
            } else {
                holder = (CourseViewHolder) rowView.getTag();
            }
            Course course = courses.get(position);
            if (course != null) {
                holder.nameView.setText(course.name);
                // An empty distance hides the distance view. Otherwise "km" is appended, so "3.2"
                // is shown as "3.2km".
                if (StringUtils.isEmpty(course.distance)) {
                    holder.distanceView.setVisibility(View.GONE);
                } else {
                    holder.distanceView.setVisibility(View.VISIBLE);
                    holder.distanceView.setText(course.distance + "km");
                }
                ImageLoader.load(holder.logo, course.coverpath, R.drawable.app_icon);
                // The area line is shown only when prov_name is non-empty and is shown as the
                // province and area names separated by two spaces. Otherwise it is hidden, even if
                // area_name has a value.
                if (!StringUtils.isEmpty(course.prov_name)) {
                    holder.areaView.setVisibility(View.VISIBLE);
                    holder.areaView.setText(course.prov_name + "  " + course.area_name);
                } else {
                    holder.areaView.setVisibility(View.GONE);
                }
            }
            return rowView;
        }

        class CourseViewHolder {
            TextView nameView;
            ImageView logo;
            TextView areaView;
            TextView distanceView;
        }
    }

}
