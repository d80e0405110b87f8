/*
 * Shows a paged, pull-to-refresh feed of posts in a RecyclerView, in one of four modes picked in
 * onViewCreated from the public fields: a hot-tag grid plus feed, a single tag's feed, a course's
 * feed, or the general or per-user feed. Every page request goes through loadPosts or
 * loadPostsByCondition, which both read pageIndex, sortType and the filter fields and hand a
 * successful result to handleListResult. On page 1 that method builds or refills the list header
 * and clears the list; it then appends the posts and sets the footer state. Pull-to-refresh resets
 * pageIndex to 1, while the scroll listener's load-more callback increments it. The publish and
 * background menus start other screens or the photo picker, and onActivityResult routes what comes
 * back: images go to background upload, videos to editing or posting, detail-screen returns to
 * item updates, and finished posts to a reload.
 */
package com.solrenor.brother.ui.timeline;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solrenor.brother.Analytics;
import com.solrenor.brother.R;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.image.ImageLoader2;
import com.solrenor.brother.recycler.BaseRecyclerAdapter;
import com.solrenor.brother.util.BitmapUtil;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.FooterView;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.HeaderFooterAdapter;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.HeaderFooterHelper;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.LoadMoreListener;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.LoadMoreScrollListener;
import com.solrenor.brother.model.Course;
import com.solrenor.brother.model.Post;
import com.solrenor.brother.match.PagedPostResult;
import com.solrenor.brother.match.TagListResult;
import com.solrenor.brother.match.UserInfoResponse;
import com.solrenor.brother.request.ChangePostBackgroundRequest;
import com.solrenor.brother.request.GetAllTagsRequest;
import com.solrenor.brother.request.PostsByConditionRequest;
import com.solrenor.brother.request.PostsRequest;
import com.solrenor.brother.util2.FileTypeChecker;
import com.solrenor.brother.util2.ListPopupWindow;
import com.solrenor.brother.util2.Logger;
import com.solrenor.brother.util2.PhotoPicker;
import com.solrenor.brother.util2.TitleBarUtil;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.ui.BaseFragment;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.ui.GolfbWebViewActivity;
import com.solrenor.brother.ui.cloudcourse.CloudCourseActivity;
import com.solrenor.brother.ui.friends.FriendDetailActivity;
import com.solrenor.brother.ui.friends.FriendListActivity;
import com.solrenor.brother.ui.imagewatch.ImageWatchActivity;
import com.solrenor.brother.ui.smallvideo.VideoEditActivity;
import com.solrenor.brother.video.utils.MediaUtils;
import com.solrenor.brother.video.recorder.VideoRecorderActivity;
import com.solrenor.brother.widget.SudokuView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class TimelineFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        LoadMoreListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * Footer row shared with the scroll listener; it is switched between loading, retry and end
     * states by the request callbacks and handleListResult.
     */
    private FooterView footerView;

    /**
     * Wraps adapter so the list can carry one header and the footer; createTagHead,
     * createCourseHeader and uploadImage read its current header view back.
     */
    private HeaderFooterAdapter headerFooterAdapter;
    private LoadMoreScrollListener loadMoreList;

    /**
     * One-based page number; page 1 means a fresh list, so handleListResult rebuilds the header
     * and clears old items only when it is 1.
     */
    public int pageIndex = 1;
    public int pageSize = 20;

    private CommentInputAdapter adapter;
    private PhotoPicker photoPicker;

    /**
     * Sent as stype on every posts request; 3 selects the hot-tag grid mode in onViewCreated, the
     * tag tabs set 1 or 0, and onActivityResult reloads after posting only for 1, 2 or the user's
     * own timeline.
     */
    public int sortType = -1;
    /**
     * Filter fields are read in onViewCreated, so they must be set before the view is created;
     * onViewCreated tests tag before courseId, while loadPostsByCondition sends courseid in
     * preference to tags when both are set.
     */
    public String tag;
    public String courseId;
    public int userId;

    /**
     * Filled from course_title_info on a page-1 course result; when no tag is set, it is attached
     * to new posts as the addressbean extra.
     */
    public Course course;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Branch order decides the mode: sortType 3 wins over tag, tag over courseId, and anything
        // else falls through to the plain or per-user feed.
        if (sortType == 3) {
            // Both requests run independently; the tag grid becomes the header whenever it
            // arrives, and the posts fill the list below it.
            loadTags();
            loadPosts();
        } else if (!StringUtils.isEmpty(tag)) {
            // The item carries only the tag name; the full tag info replaces it on the first page
            // result, and the first posts request for this mode is fired inside setupTagHeader by
            // its initial tab check, not here.
            TagListResult.TagItem tagItem = new TagListResult.TagItem();
            tagItem.tags = tag;
            setupTagHeader(tagItem);
        } else if (!StringUtils.isEmpty(courseId)) {
            // The title bar is configured only when the host is a BaseTitleActivity; other hosts
            // keep their own bar.
            if (app instanceof BaseTitleActivity) {
                ((BaseTitleActivity) app).setTitleBarVisibility(View.VISIBLE);
                ((BaseTitleActivity) app).setTitle("球场动态");
                ((BaseTitleActivity) app).setRightImageResource(R.drawable.postblogbtn);
            }
            // An empty Course gives the list a header to refill in place once course_title_info
            // arrives; until then its click handler returns early because courseid is empty.
            Course newCourse = new Course();
            View topView = createCourseHeader(newCourse);
            HeaderFooterHelper.setHeaderView(recyclerView, topView);
            loadPostsByCondition();
        } else {
            loadPosts();
        }

    }

    /**
     * Requests one page of the general feed, narrowed to one user when userId is positive, and
     * hands a successful result to handleListResult.
     */
    private void loadPosts() {
        PostsRequest request = new PostsRequest();
        request.stype = sortType;
        request.idx = pageIndex;
        request.size = pageSize;
        // A userId of 0 or below leaves userid unset, so the request asks for the unfiltered feed.
        if (userId > 0) {
            request.userid = userId;
        }
        request.setSaveTime(1000);
        networkManager.requestAsync(request, PagedPostResult.class, new ApiCallback() {
            @Override
            public void onFailure(int errno, String strMsg) {
                // Retry reruns the same request with the unchanged pageIndex, so a failed next
                // page is asked for again rather than skipped.
                footerView.showRetry(new Runnable() {
                    @Override
                    public void run() {
                        loadPosts();
                    }
                });
            }

            @Override
            public void onComplete() {
                super.onComplete();
                // Stops the pull-to-refresh spinner when the request finishes, so the spinner
                // started by onRefresh, scrollToTopAndRefresh or onActivityResult is cleared here.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onData(Object data) {
                super.onData(data);
            }

            @Override
            public void onSuccess(int code, Object data) {
                // Drops the result if the fragment is no longer attached, since the code below
                // touches views and the host.
                if (getActivity() == null) {
                    return;
                }
                PagedPostResult result = (PagedPostResult) data;
                result.applyDeleteJurisdiction();

                // A positive error_code is treated as success; any other value shows error_descr
                // as a toast and leaves the list as it was.
                if (result.error_code > 0) {
                    handleListResult(result);
                } else {
                    ToastUtil.showMessage(app, result.error_descr);
                }
            }
        });
    }

    /**
     * Same paging flow as loadPosts, but filtered by course or tag; courseId is sent in preference
     * to tag when both are set.
     */
    private void loadPostsByCondition() {
        PostsByConditionRequest request = new PostsByConditionRequest();
        request.stype = sortType;
        request.idx = pageIndex;
        request.size = pageSize;
        if (!StringUtils.isEmpty(courseId)) {
            request.courseid = courseId;
        } else if (!StringUtils.isEmpty(tag)) {
            request.tags = tag;
        }
        request.setSaveTime(1000);
        networkManager.requestAsync(request, PagedPostResult.class, new ApiCallback() {
            @Override
            public void onFailure(int errno, String strMsg) {
                footerView.showRetry(new Runnable() {
                    @Override
                    public void run() {
                        loadPostsByCondition();
                    }
                });
            }

            @Override
            public void onComplete() {
                super.onComplete();
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onData(Object data) {
                super.onData(data);
            }

            @Override
            public void onSuccess(int code, Object data) {
                if (getActivity() == null) {
                    return;
                }
                PagedPostResult result = (PagedPostResult) data;
                if (result.error_code > 0) {
                    handleListResult(result);
                } else {
                    ToastUtil.showMessage(app, result.error_descr);
                }
            }
        });
    }

    /**
     * Fetches the first page of at most three tags for the hot-topic grid; on failure or an empty
     * list no grid header is added.
     */
    private void loadTags() {
        GetAllTagsRequest request = new GetAllTagsRequest();
        request.idx = 1;
        request.size = 3;
        networkManager.requestAsync(request, TagListResult.class, new ApiCallback() {

            @Override
            public void onSuccess(int code, Object data) {
                if (getActivity() == null) {
                    return;
                }
                TagListResult result = (TagListResult) data;
                if (result.error_code > 0) {
                    if (result.tags_list != null && result.tags_list.size() > 0) {
                        ArrayList<String> tags = new ArrayList<>();
                        for (int i = 0; i < result.tags_list.size(); i++) {
                            // Each name is wrapped in hash signs for display, so "swing" shows as
                            // "#swing#"; the click handler in showHotTags strips them again before
                            // opening the tag list.
                            tags.add("#" + result.tags_list.get(i).tags + "#");
                        }
                        showHotTags(tags);
                    }
                }
            }

            @Override
            public void onFailure(int errno, String strMsg) {

            }
        });
    }

    /**
     * Lets the user replace their timeline background; choices 1 and 2 go through photoPicker,
     * whose file comes back in onActivityResult and then to uploadImage, and choice 3 has no
     * branch, so it only closes the menu.
     */
    private void showBackgroundMenu() {
        ArrayList<ListPopupWindow.Item> items = new ArrayList<>();
        items.add(new ListPopupWindow.Item(1, "拍照上传"));
        items.add(new ListPopupWindow.Item(2, "照片上传"));
        items.add(new ListPopupWindow.Item(3, "取消"));

        ListPopupWindow menu = new ListPopupWindow(app, items,
                Gravity.BOTTOM);
        menu.setOnItemSelectedListener(new ListPopupWindow.OnItemSelectedListener() {

            @Override
            public void onItemSelected(View parent, int position, int id) {
                if (id == 1) {
                    photoPicker.takePhoto();
                } else if (id == 2) {
                    photoPicker.pickImage();
                }
            }
        });
        menu.show();
    }

    /**
     * Builds the course header on first use, or reuses the existing header, and fills it with the
     * given course's cover and name. A new header is a vertical LinearLayout holding the inflated
     * course row, with its description hidden, above a 1px divider. A click opens
     * CloudCourseActivity for that course, but only when courseid is non-empty.
     */
    private View createCourseHeader(final Course courseInfo) {

        ViewGroup courseItemView = (ViewGroup) headerFooterAdapter.getHeaderView();
        if (courseItemView == null) {
            courseItemView = new LinearLayout(app);
            ((LinearLayout) courseItemView).setOrientation(LinearLayout.VERTICAL);
            View itemView = app.getLayoutInflater().inflate(R.layout.course_list_item_layout, null);
            itemView.findViewById(R.id.course_list_item_descr_layout).setVisibility(View.GONE);
            ((LinearLayout) courseItemView).addView(itemView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            View thinLine = new View(app);
            thinLine.setBackgroundColor(getResources().getColor(R.color.color_dddcdc));
            ((LinearLayout) courseItemView).addView(thinLine, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }

        // Child 0 is always the course row for a header built above, so refilling a reused header
        // updates the visible row in place.
        View nearCourseItemView = courseItemView.getChildAt(0);
        ImageView cover = nearCourseItemView.findViewById(R.id.course_list_item_logo);
        TextView name = nearCourseItemView.findViewById(R.id.course_list_item_name);
        ImageLoader.load(cover, courseInfo.coverpath, R.drawable.app_icon);
        name.setText(courseInfo.name);
        nearCourseItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (StringUtils.isEmpty(courseInfo.courseid)) {
                    return;
                }
                Intent intent = new Intent(app, CloudCourseActivity.class);
                intent.putExtra("courseid", courseInfo.courseid);
                intent.putExtra("title", courseInfo.name);
                startActivity(intent);
            }
        });
        return courseItemView;
    }

    /**
     * Lays the hot tags out as a 2 by 2 grid header; each tag opens TimeLineListActivity for that
     * tag, and the last cell can hold a link to the full topic list.
     */
    private void showHotTags(final ArrayList<String> tags) {

        SudokuView sudokuView = new SudokuView(app);
        sudokuView.setCount(2, 2);
        sudokuView.setDrawLineType(1);

        for (int i = 0; i < tags.size(); i++) {
            final String tag = tags.get(i);
            TextView textView = new TextView(app);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            textView.setTextColor(getResources().getColor(R.color.color_ff9000));
            textView.setText(tag);
            textView.setGravity(Gravity.CENTER);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(app, TimeLineListActivity.class);
                    intent.putExtra("tags", tag.replaceAll("#", ""));
                    startActivity(intent);
                }
            });
            // Cell i sits at column i % 2 and row i / 2 with size half by one sixth of the screen
            // width; on a 1080px screen each cell is 540 by 180, and tag 2 lands at column 0, row
            // 1.
            sudokuView.addView(textView, i, new SudokuView.CellLayoutParams(i % 2, i / 2, app.screenWidth / 2, app
                    .screenWidth / 6));
        }
        // With three or more tags the "more" cell takes index 3 at column 1, row 1, which is the
        // slot the fourth tag would use.
        if (tags.size() >= 3) {
            TextView more = new TextView(app);
            more.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            more.setTextColor(getResources().getColor(R.color.color_333333));
            more.setGravity(Gravity.CENTER);
            more.setText("更多热门话题");
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(app, SelectTopicActivity.class);
                    intent.putExtra("type", "watch");
                    startActivity(intent);
                }
            });
            sudokuView.addView(more, 3, new SudokuView.CellLayoutParams(1, 1, app.screenWidth / 2, app
                    .screenWidth / 6));
        }
        sudokuView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        HeaderFooterHelper.setHeaderView(recyclerView, sudokuView);
    }

    /**
     * Adds a floating navigation bar over the activity content, with its own copy of the hot/new
     * tabs hidden at first, and a list header that holds a second copy of the tabs. Both radio
     * groups share one listener that keeps them in step and reloads page 1 when the sort changes.
     * The scroll listener later shows the bar's tabs once the header's tabs scroll under the bar.
     */
    private void setupTagHeader(TagListResult.TagItem tagItem) {
        View navigationBarView = app.getLayoutInflater().inflate(R.layout.timeline_tag_navigationbar_layout, null);
        View topBarLayout = navigationBarView.findViewById(R.id.timeline_tilte_id);
        // Pads the bar by the status bar height and adds that padding to its 50dp height, so the
        // buttons sit below the status bar.
        topBarLayout.setPadding(0, TitleBarUtil.getStatusBarHeight(app), 0, 0);
        topBarLayout.getLayoutParams().height = DensityUtil.dip2px(app, 50) + topBarLayout.getPaddingTop();
        Button backBtn = navigationBarView.findViewById(R.id.timeline_back_btn);
        Drawable drawable = getResources().getDrawable(R.drawable.backicon);
        drawable.setBounds(0, 0, DensityUtil.dip2px(app, 12), DensityUtil.dip2px(app, 23));
        backBtn.setCompoundDrawables(drawable, null, null, null);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                app.finish();
            }
        });
        ImageButton postBtn = navigationBarView.findViewById(R.id.timeline_post_btn);
        postBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showPublishMenu();
            }
        });

        final View tabLayout = navigationBarView.findViewById(R.id.timeline_tag_tab_layout_id);
        final RadioGroup radioGroup = (RadioGroup) tabLayout.findViewById(R.id.timeline_tag_tab_radiogroup);
        final RadioButton hotRadioBtn = (RadioButton) tabLayout.findViewById(R.id.timeline_tag_tab_hot);
        final RadioButton newRadioBtn = (RadioButton) tabLayout.findViewById(R.id.timeline_tag_tab_new);
        final View indexImageView = tabLayout.findViewById(R.id.timeline_tag_tab_index_image);
        tabLayout.setVisibility(View.GONE);
        // The 95dp plus status bar height matches the offset the scroll listener uses in tag mode
        // to decide when to show this bar's tabs.
        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(app, 95) + TitleBarUtil.getStatusBarHeight(app));
        ((FrameLayout.LayoutParams) params).gravity = Gravity.TOP;
        app.addContentView(navigationBarView, params);

        View headView = createTagHead(tagItem);
        View headtabLayout = headView.findViewById(R.id.timeline_tag_head_tab_layout);
        final RadioGroup headRadioGroup = (RadioGroup) headtabLayout.findViewById(R.id.timeline_tag_tab_radiogroup);
        final RadioButton headHotRadioBtn = (RadioButton) headtabLayout.findViewById(R.id.timeline_tag_tab_hot);
        final RadioButton headNewRadioBtn = (RadioButton) headtabLayout.findViewById(R.id.timeline_tag_tab_new);
        final View headIndexImageView = headtabLayout.findViewById(R.id.timeline_tag_tab_index_image);
        // The cursor under each tab bar is a quarter of the screen wide, so it can be centred
        // under either half.
        headIndexImageView.getLayoutParams().width = app.screenWidth / 4;
        indexImageView.getLayoutParams().width = app.screenWidth / 4;
        headtabLayout.getLayoutParams().width = app.screenWidth;
        headtabLayout.getLayoutParams().height = DensityUtil.dip2px(app, 45);
        HeaderFooterHelper.setHeaderView(recyclerView, headView);
        RadioGroup.OnCheckedChangeListener ls = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Hot moves both cursors to screenWidth / 8 and new to screenWidth / 8 * 5; on a
                // 1080px screen the 270px cursor spans 135 to 405 or 675 to 945, centred under the
                // left or right half.
                if (checkedId == R.id.timeline_tag_tab_hot) {
                    // Reloads only when the sort actually changes, so re-checking the same tab, or
                    // the sync below, never issues a second request.
                    if (sortType != 1) {
                        sortType = 1;
                        pageIndex = 1;
                        loadPostsByCondition();
                    }
                    // The group that fired is already checked, so this mirrors the choice into the
                    // other group; the listener is detached around check() so the mirrored change
                    // does not call back into this method.
                    if (radioGroup.getCheckedRadioButtonId() != R.id.timeline_tag_tab_hot) {
                        radioGroup.setOnCheckedChangeListener(null);
                        radioGroup.check(R.id.timeline_tag_tab_hot);
                        radioGroup.setOnCheckedChangeListener(this);
                    } else if (headRadioGroup.getCheckedRadioButtonId() != R.id.timeline_tag_tab_hot) {
                        headRadioGroup.setOnCheckedChangeListener(null);
                        headRadioGroup.check(R.id.timeline_tag_tab_hot);
                        headRadioGroup.setOnCheckedChangeListener(this);
                    }
                    // 更换游标位置
                    indexImageView.setX(app.screenWidth / 8);
                    headIndexImageView.setX(app.screenWidth / 8);
                } else if (checkedId == R.id.timeline_tag_tab_new) {
                    if (sortType != 0) {
                        sortType = 0;
                        pageIndex = 1;
                        loadPostsByCondition();
                    }

                    if (radioGroup.getCheckedRadioButtonId() != R.id.timeline_tag_tab_new) {
                        radioGroup.setOnCheckedChangeListener(null);
                        radioGroup.check(R.id.timeline_tag_tab_new);
                        radioGroup.setOnCheckedChangeListener(this);
                    } else if (headRadioGroup.getCheckedRadioButtonId() != R.id.timeline_tag_tab_new) {
                        headRadioGroup.setOnCheckedChangeListener(null);
                        headRadioGroup.check(R.id.timeline_tag_tab_new);
                        headRadioGroup.setOnCheckedChangeListener(this);
                    }
                    // 更换游标位置
                    indexImageView.setX(app.screenWidth / 8 * 5);
                    headIndexImageView.setX(app.screenWidth / 8 * 5);
                }
            }
        };

        // Both listeners are set before the initial check below, because that check is what fires
        // the first request in tag mode.
        headRadioGroup.setOnCheckedChangeListener(ls);
        radioGroup.setOnCheckedChangeListener(ls);

        indexImageView.setX(app.screenWidth / 8 * 5);
        headIndexImageView.setX(app.screenWidth / 8 * 5);
        // Checking the new tab runs the listener; with sortType at its default of -1 this sets it
        // to 0, resets pageIndex and calls loadPostsByCondition, while a caller-set sortType of 0
        // would skip that request.
        headRadioGroup.check(R.id.timeline_tag_tab_new);
    }

    /**
     * Inflates the tag header only when the adapter has none, then fills it from tagItem, so a
     * page-1 result with tags_title_info refreshes the header built by setupTagHeader in place.
     */
    private View createTagHead(TagListResult.TagItem tagItem) {
        View headView = headerFooterAdapter.getHeaderView();
        if (headView == null) {
            headView = app.getLayoutInflater().inflate(R.layout.timeline_tag_head_layout, null);
        }
        View content = headView.findViewById(R.id.timeline_taginfo_head_layout);
        ImageView headBgImageView = content.findViewById(R.id.timeline_tag_head_bg);
        ImageView headImageView = content.findViewById(R.id.timeline_tag_head_cover);
        TextView tagName = content.findViewById(R.id.timeline_tag_head_name);
        TextView content_descr = content.findViewById(R.id.timeline_tag_head_descr);
        ImageLoader.load(headBgImageView, tagItem.background_pic, R.drawable.friends_bg);
        ImageLoader.load(headImageView, tagItem.tags_pic, R.drawable.defuserlogo);
        tagName.setText(tagItem.tags);
        content_descr.setText(tagItem.content);
        content.getLayoutParams().width = app.screenWidth;
        // Height is three and a half fifths of the screen width, truncated first; a 1080px screen
        // gives 216 times 3.5, so 756px.
        content.getLayoutParams().height = (int) (((int) ((float) app.screenWidth / 5)) * 3.5f);
        return headView;
    }

    /**
     * Builds the user's timeline header and floating back/post bar from user_info;
     * handleListResult calls it on every page-1 result for a positive userId.
     */
    private void setupUserHeader(final UserInfoResponse userInfo) {
        View navigationBarView = app.getLayoutInflater().inflate(R.layout.timeline_tag_navigationbar_layout, null);
        View topBarLayout = navigationBarView.findViewById(R.id.timeline_tilte_id);
        topBarLayout.setPadding(0, TitleBarUtil.getStatusBarHeight(app), 0, 0);
        topBarLayout.getLayoutParams().height = DensityUtil.dip2px(app, 50) + topBarLayout.getPaddingTop();
        Button backBtn = navigationBarView.findViewById(R.id.timeline_back_btn);
        Drawable drawable = getResources().getDrawable(R.drawable.backicon);
        drawable.setBounds(0, 0, DensityUtil.dip2px(app, 12), DensityUtil.dip2px(app, 23));
        backBtn.setCompoundDrawables(drawable, null, null, null);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                app.finish();
            }
        });
        final ImageButton postBtn = navigationBarView.findViewById(R.id.timeline_post_btn);
        postBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Analytics.trackEvent(app, "我的_我的动态_发布");
                showPublishMenu();
            }
        });
        // The post button shows only on the signed-in user's own timeline.
        if (userId == UserPrefs.getUid(app)) {
            postBtn.setVisibility(View.VISIBLE);
        } else {
            postBtn.setVisibility(View.GONE);
        }

        View tabLayout = navigationBarView.findViewById(R.id.timeline_tag_tab_layout_id);
        tabLayout.setVisibility(View.GONE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(app, 50) + TitleBarUtil.getStatusBarHeight(app));
        params.gravity = Gravity.TOP;
        // The bar is added to the activity only once, so a refresh that runs this method again
        // does not stack a second bar.
        if (app.findViewById(R.id.timeline_tilte_id) == null) {
            app.addContentView(navigationBarView, params);
        }

        // A fresh header is inflated on every call and installed below, so follow and fan counts
        // reflect the latest page-1 result.
        View headView = app.getLayoutInflater().inflate(R.layout.timeline_friend_list_head_layout, null);
        ImageView bgImageView = headView.findViewById(R.id.timeline_friend_list_head_bg_image);
        ImageView headImageView = headView.findViewById(R.id.userlogo);
        TextView usernameTextview = headView.findViewById(R.id.username);
        TextView guanzhuNumTextView = headView.findViewById(R.id.guanzhu_num);
        TextView fensinumTextView = headView.findViewById(R.id.fensi_num);
        TextView ta_shop = headView.findViewById(R.id.ta_shop);
        ImageLoader.load(bgImageView, userInfo.post_background, R.drawable.friends_bg);
        usernameTextview.setText(userInfo.nickname);
        ImageLoader.load(headImageView, userInfo.cover, R.drawable.defuserlogo);
        guanzhuNumTextView.setText("关注：" + userInfo.follownum);
        fensinumTextView.setText("粉丝：" + userInfo.fansnum);
        headImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(app, FriendDetailActivity.class);
                intent.putExtra("uid", userInfo.getUserId());
                startActivity(intent);
            }
        });
        guanzhuNumTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(app, FriendListActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("uid", "" + userInfo.getUserId());
                startActivity(intent);
            }
        });
        fensinumTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(app, FriendListActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("uid", "" + userInfo.getUserId());
                startActivity(intent);
            }
        });
        // Tapping the background lets the owner change it and lets others view it full screen.
        bgImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // 自己的背景可更换，他人的背景可查看大图
                if (userId == UserPrefs.getUid(app)) {
                    showBackgroundMenu();
                } else {
                    if (!StringUtils.isEmpty(userInfo.post_background)) {
                        // The viewer opens only when the image is already in the bitmap cache;
                        // otherwise the tap does nothing.
                        if (ImageLoader2.getCachedBitmap(userInfo.post_background) == null) {
                            return;
                        }
                        Intent intent = new Intent(app, ImageWatchActivity.class);
                        intent.putExtra("smalliamgepath", userInfo.post_background);
                        intent.putExtra("imagepath", userInfo.post_background);
                        ArrayList<Rect> rects = new ArrayList<>();
                        int[] outLocation = new int[2];
                        bgImageView.getLocationOnScreen(outLocation);
                        // Passes the image's on-screen bounds so the viewer can start from where
                        // the image sits in the list.
                        rects.add(new Rect(outLocation[0], outLocation[1], outLocation[0] + bgImageView.getWidth(), outLocation[1] + bgImageView.getHeight()));
                        intent.putExtra("sourcerects", rects);
                        app.startActivity(intent);

                        // Zero animations replace the default transition so the viewer's own
                        // transition from the source rect is what shows.
                        app.overridePendingTransition(0, 0);
                    }
                }
            }
        });
        // The shop entry shows only when the user has a mini_shop_url, which the web view then
        // opens.
        if (!StringUtils.isEmpty(userInfo.mini_shop_url)) {
            ta_shop.setVisibility(View.VISIBLE);
            ta_shop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent golfbByGoodsBtnIntent = new Intent(app, GolfbWebViewActivity.class);
                    golfbByGoodsBtnIntent.putExtra("url", userInfo.mini_shop_url);
                    app.startActivity(golfbByGoodsBtnIntent);
                }
            });
        } else {
            ta_shop.setVisibility(View.GONE);
        }

        // Same size rule as the tag header, screenWidth / 5 truncated then times 3.5.
        headView.setLayoutParams(new ViewGroup.LayoutParams(app.screenWidth, (int) (((int) ((float) app.screenWidth / 5)) * 3.5f)));
        HeaderFooterHelper.setHeaderView(recyclerView, headView);
    }

    /**
     * On page 1, picks the header to refresh by which title info came back and which filter is
     * set, testing user, then tag, then course, and clears old items; then it appends this page's
     * posts and sets the footer.
     */
    private void handleListResult(PagedPostResult result) {
        if (pageIndex == 1) {
            if (result.user_info != null && userId > 0) {
                adapter.setTag("" + userId);
                setupUserHeader(result.user_info);
            } else if (result.tags_title_info != null && !StringUtils.isEmpty(tag)) {
                createTagHead(result.tags_title_info);
            } else if (result.course_title_info != null && !StringUtils.isEmpty(courseId)) {
                course = result.course_title_info;
                // The returned view is not needed because a header already exists and
                // createCourseHeader refills it in place.
                createCourseHeader(result.course_title_info);
            }
            // Clearing happens after the header update and before addAll, so a refresh replaces
            // the list rather than appending to it.
            adapter.clear();
        }
        adapter.addAll(result.vs);
        // An empty first page shows a "no posts" end text, an empty later page ends with blank
        // text, and any non-empty page leaves the footer loading so the scroll listener can ask
        // for more.
        if (pageIndex == 1 && result.vs.size() == 0) {
            footerView.showEnd("暂无动态");
        } else if (result.vs.size() == 0) {
            footerView.showEnd("");
        } else {
            footerView.showLoading();
        }
    }

    /**
     * Sends the chosen file as the new timeline background; on success the header shows the local
     * file directly instead of downloading it again.
     */
    private void uploadImage(final File file) {
        ChangePostBackgroundRequest request = new ChangePostBackgroundRequest();
        request.file = file;
        networkManager.request(request, new ApiCallback() {

            @Override
            public void onFailure(int errno, String strMsg) {
                ToastUtil.showResource(app, R.string.request_net_err);
            }

            @Override
            public void onSuccess(int code, Object data) {
                if (getActivity() == null) {
                    return;
                }
                BaseResponse response = (BaseResponse) data;
                if (response.error_code > 0) {
                    // 上传成功，修改head中bg显示的图片
                    ImageView bgImageView = headerFooterAdapter.getHeaderView().findViewById(R.id.timeline_friend_list_head_bg_image);
                    // Only the user header has this image view; findViewById returns null for any
                    // other header, so the bitmap is set only when that view exists.
                    if (bgImageView != null) {
                        // Decodes with both bounds set to the screen width to limit the bitmap's
                        // size before display.
                        bgImageView.setImageBitmap(BitmapUtil.decodeFile(file.getPath(), app.screenWidth,
                                app.screenWidth));
                    }
                } else {
                    ToastUtil.showMessage(app, response.error_descr);
                }
            }
        });
    }

    public LoadMoreScrollListener getLoadMoreList() {
        return loadMoreList;
    }

    public CommentInputAdapter getAdapter() {
        return adapter;
    }

    /**
     * Consumes the back press to close an open comment input; otherwise returns false so the host
     * handles it.
     */
    @Override
    public boolean onBackPressed() {
        if (adapter.getCommentView() != null && adapter.getCommentView().getVisibility() != View.GONE) {
            adapter.hideCommentInput();
            return true;
        }
        return false;
    }

    /**
     * Jumps to the top and shows the spinner first, then after 500ms resets to page 1 and reloads
     * through loadPosts, whose callback clears the spinner.
     */
    public void scrollToTopAndRefresh() {
        recyclerView.scrollToPosition(0);
        swipeRefreshLayout.setRefreshing(true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pageIndex = 1;
                loadPosts();
            }
        }, 500);
    }

    /**
     * Opens the post editor with the video path and the current tag or course; its result returns
     * under 2321, which onActivityResult may answer with a reload.
     */
    private void startVideoPost(String videoPath) {
        Intent intent = new Intent(app, PostBlogActivity.class);
        intent.putExtra("postType", "video");
        intent.putExtra("videoPath", videoPath);
        if (!StringUtils.isEmpty(tag)) {
            intent.putExtra("tag", tag);
        } else if (course != null) {
            intent.putExtra("addressbean", course);
        }

        app.startActivityForResult(intent, 2321);
    }

    /**
     * Offers four choices: recording returns under 2322, picking a local video comes back through
     * photoPicker as a file, text and picture posts open the editor under 2321, and the fourth
     * only closes the menu.
     */
    public void showPublishMenu() {
        ArrayList<ListPopupWindow.Item> items = new ArrayList<>();
        items.add(new ListPopupWindow.Item(1, "拍摄视频"));
        items.add(new ListPopupWindow.Item(2, "选择本地视频"));
        items.add(new ListPopupWindow.Item(3, "发送文字和图片"));
        items.add(new ListPopupWindow.Item(4, "取消"));
        ListPopupWindow menu = new ListPopupWindow(app, items,
                Gravity.BOTTOM);
        menu.setOnItemSelectedListener(new ListPopupWindow.OnItemSelectedListener() {

            @Override
            public void onItemSelected(View parent, int position, int id) {
                if (id == 1) {
                    Intent intent = new Intent(app, VideoRecorderActivity.class);
                    app.startActivityForResult(intent, 2322);
                } else if (id == 2) {
                    photoPicker.pickVideo();
                } else if (id == 3) {
                    Intent intent = new Intent(app, PostBlogActivity.class);
                    intent.putExtra("postType", "textpic");
                    if (!StringUtils.isEmpty(tag)) {
                        intent.putExtra("tag", tag);
                    } else if (course != null) {
                        intent.putExtra("addressbean", course);
                    }
                    app.startActivityForResult(intent, 2321);
                }

            }
        });
        menu.show();
    }

    /**
     * Handles every result the fragment starts: the picker's files first, then by request code the
     * recorder, the detail screen, the post editor and the video editor.
     */
    @Override
    public void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        // Any non-OK result, such as a cancelled picker or editor, is ignored.
        if (result != Activity.RESULT_OK) {
            return;
        }

        // Files from the picker are checked first, so an existing image or video file wins over
        // the request-code branches below.
        File file = photoPicker.handleResult(request, result, data);
        Logger.info("request = " + request);
        Logger.info("imageFile = " + (file == null ? "null" : file.getPath()));
        if (file != null && file.exists() && FileTypeChecker.isImageFile(file.getAbsolutePath())) {
            uploadImage(file);
        } else if (file != null && file.exists() && FileTypeChecker.isVideoFile(file.getAbsolutePath())) {
            // Videos longer than 30 seconds go to the editor first; a 45 second clip opens
            // VideoEditActivity under 2323, and its trimmed result comes back to startVideoPost.
            if (MediaUtils.getVideoDuration(file.getPath()) > 30 * 1000) {
                Intent intent = new Intent(app, VideoEditActivity.class);
                intent.putExtra("videopath", file.getPath());
                startActivityForResult(intent, 2323);
            } else {
                startVideoPost(file.getPath());
            }
        } else if (2322 == request && data != null) {
            // 发帖指定 tag
            startVideoPost(data.getStringExtra("result"));
        } else if (17 == request && data != null) {
            // The detail screen returns the possibly edited post; it is matched to a list item by
            // id, then removed if deleted or replaced otherwise, and ignored when no item has that
            // id.
            Post post = (Post) data.getSerializableExtra("postbean");
            if (post != null) {
                int pos = -1;
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    if (adapter.getItem(i).id.equals(post.id)) {
                        pos = i;
                        break;
                    }
                }
                if (pos >= 0) {
                    if (post.deleted) {
                        adapter.removeItem(pos);
                    } else {
                        adapter.updateItem(pos, post);
                    }
                }
            }
        } else if (-1 == result && 2321 == request) {
            // After a new post, the list reloads page 1 only for sort types 2 and 1 or the user's
            // own timeline; other views keep their current items.
            if (2 == sortType
                    || 1 == sortType // 热门
                    || userId == UserPrefs.getUid(app)) {
                pageIndex = 1;
                recyclerView.scrollToPosition(0);
                swipeRefreshLayout.setRefreshing(true);
                // Uses the same request choice as onRefresh and onLoadNextPage: the general feed
                // when neither tag nor courseId is set, else the conditional one.
                if (StringUtils.isEmpty(tag) && StringUtils.isEmpty(courseId)) {
                    loadPosts();
                } else {
                    loadPostsByCondition();
                }
            }
        } else if (2323 == request && data != null) {
            // 编辑短视频指定 tag
            startVideoPost(data.getStringExtra("result"));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Builds the list, adapter chain, footer and scroll handling; onViewCreated then picks the
        // mode and starts loading, so these must exist first.
        photoPicker = new PhotoPicker(app);
        View view = inflater.inflate(R.layout.timeline_list_layout, null);
        recyclerView = view.findViewById(R.id.timeline_list_recyclerview);

        swipeRefreshLayout = view.findViewById(R.id.swiperefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The adapter starts empty; handleListResult fills it once a page arrives.
        adapter = new CommentInputAdapter(app, R.layout.timeline_item_layout, new ArrayList<Post>());
        headerFooterAdapter = new HeaderFooterAdapter(adapter);
        recyclerView.setAdapter(headerFooterAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(app));
        footerView = new FooterView(app);
        footerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        HeaderFooterHelper.setFooterView(recyclerView, footerView);

        // Besides paging, the listener hides the comment input on a downward scroll and, on tag or
        // user timelines, fades the floating bar in as the header scrolls away.
        LoadMoreScrollListener l = new LoadMoreScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only a scroll step of more than 10px closes the comment input, so tiny movements
                // leave it open.
                if (dy > 10) {
                    adapter.hideCommentInput();
                }

                if (!StringUtils.isEmpty(tag) || userId > 0) {
                    final View indexImageView = app.findViewById(R.id.timeline_tag_tab_layout_id);
                    final View topBar = app.findViewById(R.id.timeline_tilte_id);
                    // Returns when the floating bar has not been added yet, which is the case
                    // until setupTagHeader or setupUserHeader runs.
                    if (indexImageView == null || topBar == null) {
                        return;
                    }
                    // The bar's background is reset to black at alpha 0 on every scroll step, and
                    // the alpha is then set from the header's offset below.
                    topBar.setBackgroundColor(getResources().getColor(R.color.black));
                    topBar.getBackground().setAlpha(0);
                    if (!StringUtils.isEmpty(tag) && indexImageView != null && topBar != null) {
                        View head = headerFooterAdapter.getHeaderView();
                        int headHeight = head.getMeasuredHeight();
                        // 滑动渐变
                        if (Math.abs(head.getTop()) >= headHeight - DensityUtil.dip2px(app, 95)) {
                            if (indexImageView.getVisibility() != View.VISIBLE) {
                                indexImageView.setVisibility(View.VISIBLE);
                            }
                            topBar.getBackground().setAlpha(255);
                        } else {
                            // Alpha grows in proportion to the scroll; with a 756px header and
                            // 95dp at 285px the span is 471px, so a header top of -235 gives about
                            // 0.5 and alpha 127.
                            float per = (float) ((Math.abs(head.getTop()))) /
                                    (float) (headHeight - DensityUtil.dip2px(app, 95));
                            topBar.getBackground().setAlpha((int) (per * 255));
                            if (indexImageView.getVisibility() != View.GONE) {
                                indexImageView.setVisibility(View.GONE);
                            }
                        }
                    } else if (userId > 0) {
                        // User timelines have no tabs, so only the bar fades, over the header
                        // height minus the 50dp bar.
                        indexImageView.setVisibility(View.GONE);
                        View head = headerFooterAdapter.getHeaderView();
                        int headHeight = head.getMeasuredHeight();
                        // 滑动渐变
                        if (Math.abs(head.getTop()) >= headHeight - DensityUtil.dip2px(app, 50)) {
                            topBar.getBackground().setAlpha(255);
                        } else {
                            float per = (float) ((Math.abs(head.getTop()))) /
                                    (float) (headHeight - DensityUtil.dip2px(app, 50));
                            topBar.getBackground().setAlpha((int) (per * 255));
                        }

                    }
                }
            }
        };
        // The listener calls onLoadNextPage near the end of the list and drives the same footer
        // that handleListResult updates.
        l.setLoadMoreListener(this);
        l.setFooterView(footerView);
        recyclerView.addOnScrollListener(l);
        loadMoreList = l;

        // Opens the post detail under request 17; onActivityResult uses that code to update or
        // remove the post when it returns.
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (getActivity() == null) {
                    return;
                }
                Intent intent = new Intent(app, TimeLineDetailActivity.class);
                intent.putExtra("postbean", (Serializable) adapter.getItem(position));
                app.startActivityForResult(intent, 17);
            }
        });
        return view;
    }

    /**
     * Advances pageIndex before requesting, so a failed page is retried by the request's retry
     * action at that same index.
     */
    @Override
    public void onLoadNextPage(View view) {
        pageIndex++;
        if (StringUtils.isEmpty(tag) && StringUtils.isEmpty(courseId)) {
            loadPosts();
        } else {
            loadPostsByCondition();
        }
        footerView.showLoading();
    }

    /**
     * Resets to page 1 so handleListResult clears the list and refreshes the header before adding
     * the new items.
     */
    @Override
    public void onRefresh() {
        pageIndex = 1;
        if (StringUtils.isEmpty(tag) && StringUtils.isEmpty(courseId)) {
            loadPosts();
        } else {
            loadPostsByCondition();
        }
    }
}
