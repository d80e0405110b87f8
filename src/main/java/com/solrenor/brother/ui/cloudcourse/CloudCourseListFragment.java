/*
 * Shows a paged list of courses for one province code, held in the public courses list and drawn
 * by CourseListAdapter. Each page comes either synchronously from GolfDataStore when
 * DeviceInfo.networkType is 0, or from an asynchronous ListCourseRequest2 otherwise, and every
 * result passes through appendCourses. pageIndex is shared state: page 1 clears the list and ends
 * the refresh indicator, while onLoadMore increments it before fetching the next page.
 * searchCourses reuses the same list and pageIndex, so a search replaces whatever province page is
 * shown. Tapping a row opens CloudCourseActivity for that course.
 */
package com.solrenor.brother.ui.cloudcourse;

import android.annotation.SuppressLint;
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
import com.solrenor.brother.db.GolfDataStore;
import com.solrenor.brother.match.CourseListResponse3;
import com.solrenor.brother.model.Course;
import com.solrenor.brother.request.ListCourseRequest2;
import com.solrenor.brother.ui.BaseFragment;
import com.solrenor.brother.util2.DeviceInfo;
import com.solrenor.brother.widget.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class CloudCourseListFragment extends BaseFragment implements RefreshListView.LoadMoreListener {

    private GolfDataStore courseApi;

    private RefreshListView courseListView;

    private CourseListAdapter courseAdapter;

    /**
     * The adapter and the click listener read this list directly, so each change must be followed
     * by notifyDataSetChanged, as appendCourses does.
     */
    public List<Course> courses = new ArrayList<Course>();

    private View rootView;

    /**
     * One-based page number sent with each load. The callbacks check it: 1 means a fresh list with
     * a progress dialog, while higher values only touch the list footer.
     */
    private int pageIndex = 1;

    /**
     * A batch shorter than this marks the end of data. For example, 40 rows reset the footer so
     * load-more can fire again, while 12 rows show the end message.
     */
    private int pageSize = 40;

    /**
     * Set by the host before the view is created. When it is null or empty, neither onViewCreated
     * nor onLoadMore loads anything.
     */
    public String provCode;

    /**
     * Parses provCode and fetches the current page from GolfDataStore only when the code is
     * positive. A non-numeric code is logged and leaves code at 0, so no rows are added and the
     * footer is left unchanged.
     */
    private void loadCoursesByCode() {
        int code = 0;
        try {
            code = Integer.valueOf(provCode);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (code > 0) {
            appendCourses(courseApi.getCoursePage(code, pageIndex, pageSize));
        }
    }

    private void loadCourses() {
        ListCourseRequest2 request = new ListCourseRequest2();
        request.idx = pageIndex;
        request.size = pageSize;
        if (!StringUtils.isEmpty(provCode)) {
            request.pid = provCode;
        }
        request.setSaveTime(1000);
        // Page 1 shows a progress dialog on start and dismisses it on completion. Later pages rely
        // on the list footer instead.
        networkManager.requestAsync(request, CourseListResponse3.class, new ApiCallback() {

            @Override
            public void onFailure(int statusCode, String errMsg) {
                // A failed first page only ends the pull-to-refresh indicator. A failed later page
                // shows an empty footer message.
                if (pageIndex == 1) {
                    courseListView.onRefreshComplete();
                } else {
                    courseListView.showFooterMessage("");
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
                if (pageIndex == 1) {
                    ProgressHelper.dismissDialog();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                if (pageIndex == 1) {
                    ProgressHelper.showDialog(app);
                }
            }

            @Override
            public void onSuccess(int statusCode, Object response) {
                CourseListResponse3 response3 = (CourseListResponse3) response;
                // Rows are taken only when error_code is positive. A non-positive code leaves the
                // list and footer as they are, and an empty or missing course_list shows an empty
                // footer message.
                if (response3.error_code > 0) {
                    if (response3.course_list != null && response3.course_list.size() > 0) {
                        appendCourses(response3.course_list);
                    } else {
                        courseListView.showFooterMessage("");
                    }
                }
            }
        });
    }

    /**
     * Both loaders and the search send their results here. On page 1 the old rows are cleared
     * before adding, so a refresh or new search replaces the list rather than extending it. The
     * footer depends on the size of this batch, not the total.
     */
    private void appendCourses(List<Course> list) {
        if (pageIndex == 1) {
            courses.clear();
            courseListView.onRefreshComplete();
        }
        courses.addAll(list);
        courseAdapter.notifyDataSetChanged();
        if (list.size() < pageSize) {
            courseListView.showFooterMessage("");
        } else {
            courseListView.resetFooter();
        }
    }

    @Override
    public void onLoadMore() {
        // The index is raised before the loader runs, because each loader reads pageIndex when it
        // builds its request. With an empty provCode the index still rises, but nothing is
        // fetched.
        pageIndex++;
        if (DeviceInfo.networkType == 0 && !StringUtils.isEmpty(provCode)) {
            loadCoursesByCode();
        } else if (!StringUtils.isEmpty(provCode)) {
            loadCourses();
        }
    }

    /**
     * Free-text search that reuses pageIndex and the shared list. It restarts at the first page, so
     * its results replace the rows already shown.
     */
    public void searchCourses(String search) {
        pageIndex = 1;
        ListCourseRequest2 request = new ListCourseRequest2();
        request.idx = pageIndex;
        request.size = pageSize;
        // A null or empty search sends no search term, and no province pid is set on this request.
        if (!StringUtils.isEmpty(search)) {
            request.search = search;
        }
        networkManager.requestAsync(request, CourseListResponse3.class, new ApiCallback() {

            @Override
            public void onFailure(int statusCode, String errMsg) {
                // appendCourses with an empty batch clears the rows on page 1 and sets an empty
                // footer message. The next line then replaces that with the no-results text.
                if (pageIndex == 1) {
                    appendCourses(new ArrayList<Course>());
                    courseListView.showFooterMessage("没有搜索结果");
                } else {
                    courseListView.showFooterMessage("");
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
                if (pageIndex == 1) {
                    ProgressHelper.dismissDialog();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                if (pageIndex == 1) {
                    ProgressHelper.showDialog(app);
                }
            }

            @Override
            public void onSuccess(int statusCode, Object response) {
                CourseListResponse3 response3 = (CourseListResponse3) response;
                // Follows the same rule as loadCourses: only a positive error_code is acted on. An
                // empty result clears the list and shows the no-results footer, in the same order
                // as onFailure.
                if (response3.error_code > 0) {
                    if (response3.course_list != null && response3.course_list.size() > 0) {
                        appendCourses(response3.course_list);
                    } else {
                        appendCourses(new ArrayList<Course>());
                        courseListView.showFooterMessage("没有搜索结果");
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads straight from courses. The item id is the row position, which the click listener turns
     * back into an index.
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

        /**
         * Recycles convertView with a CourseViewHolder stored as its tag, so findViewById runs
         * only when a row is first inflated. Visibility is set in both branches because a recycled
         * row may carry another course's state. A null course leaves the recycled row's old
         * content in place.
         */
        @Override
        public View getView(int position, View conertView, ViewGroup parent) {
            View view = conertView;
            CourseViewHolder holder = null;
            if (view == null) {
                holder = new CourseViewHolder();
                view = LayoutInflater.from(app).inflate(R.layout.course_list_item_layout, null);
                holder.logo = (ImageView) view.findViewById(R.id.course_list_item_logo);
                holder.name = (TextView) view.findViewById(R.id.course_list_item_name);
                holder.area = (TextView) view.findViewById(R.id.course_list_item_area);
                holder.distance = (TextView) view.findViewById(R.id.course_list_item_distance);
                view.setTag(holder);
            } else {
                holder = (CourseViewHolder) view.getTag();
            }
            Course course = courses.get(position);
            if (course != null) {
                holder.name.setText(course.name);
                if (StringUtils.isEmpty(course.distance)) {
                    holder.distance.setVisibility(View.GONE);
                } else {
                    holder.distance.setVisibility(View.VISIBLE);
                    // A distance of "3.2" is shown as "3.2km".
                    holder.distance.setText(course.distance + "km");
                }

                ImageLoader.load(holder.logo, course.coverpath, R.drawable.app_icon);

                // The area line is hidden only when prov_name is empty, whatever area_name holds.
                // Otherwise the two names are joined by two spaces.
                if (!StringUtils.isEmpty(course.prov_name)) {
                    holder.area.setVisibility(View.VISIBLE);
                    holder.area.setText(course.prov_name + "  " + course.area_name);

                } else {
                    holder.area.setVisibility(View.GONE);
                }

            }
            return view;

        }

        class CourseViewHolder {
            ImageView logo;

            TextView name;

            TextView area;

            TextView distance;
        }
    }

    /**
     * Inflates once and caches rootView, so the list view and its load-more listener survive the
     * fragment's view being recreated. On reuse, the cached view is detached from its former
     * parent first, because a View can have only one parent.
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = app.getLayoutInflater().inflate(R.layout.course_list_layout, null);
            courseListView = (RefreshListView) rootView.findViewById(R.id.courselistview);
            courseListView.setonLoadMoreListener(this);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Runs on every view creation, so the data store, click listener and adapter are rebuilt each
     * time. The first page is reloaded whenever provCode is set.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        courseApi = new GolfDataStore(app);
        courseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long id) {
                int i = (int) id;
                // A position past the last course returns without opening anything.
                if (i > courses.size() - 1) {
                    return;
                }

                Intent intent = new Intent(app, CloudCourseActivity.class);
                intent.putExtra("courseid", courses.get(i).courseid);
                intent.putExtra("title", courses.get(i).name);
                startActivity(intent);
            }
        });
        courseAdapter = new CourseListAdapter();
        courseListView.setAdapter(courseAdapter);

        if (!StringUtils.isEmpty(provCode)) {
            pageIndex = 1;
            // Uses the same choice of source as onLoadMore, starting again from page 1.
            if (DeviceInfo.networkType == 0) {
                loadCoursesByCode();
            } else {
                loadCourses();
            }
        }
    }
}
