/*
 * Shows a list of courses under a search header, with the list itself hosted by a
 * CourseListFragment that is added to a container generated at runtime. createContentView reads
 * the intent extras and builds the header and container. onStart then creates the fragment and
 * hands it the code, mode and user ids. In "analysis" mode the list starts with the normal title
 * bar, and a right-button tap switches to the search header, whose keyword only filters the list
 * already loaded. In other modes a keyword starts a new server search from page 1.
 */
package com.solrenor.brother.ui.game;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.solrenor.brother.R;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util2.KeyboardUtil;
import com.solrenor.brother.util2.ToastUtil;

public class CourseListActivity extends BaseTitleActivity {
    /**
     * Tag used to add the fragment and to find a restored copy in onCreate, so both places must
     * use the same string.
     */
    private static final String RESULT_FRAGMENT_TAG = "course_list_result";
    Button backButton;
    EditText searchEdit;
    Button searchButton;
    CourseListFragment resultFragment;
    FrameLayout fragmentContainer;
    /**
     * Holds the id from View.generateViewId so that onStart can add the fragment into the
     * container built in createContentView.
     */
    private int    fragmentContainerId;

    private String courseCode;
    public String mode;
    public String users;
    /**
     * When true the search header is shown and the title bar hidden; refreshSearchMode applies
     * this state to the views.
     */
    public boolean searchMode;
    private View headerView;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultFragment != null && resultFragment.isAdded()) {
            resultFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.course_search_back_btn:
                //analysis 模式下从搜索状态返回到非搜索状态
                if("analysis".equals(mode) && searchMode) {
                    searchMode = false;
                    refreshSearchMode();
                    // An empty keyword clears the local filter, so the full list comes back when
                    // leaving search state.
                    resultFragment.filterCourses("");
                } else {
                    finish();
                }
                break;
            case R.id.course_search_button:
                String val = searchEdit.getText().toString().trim();
                if (StringUtils.isEmpty(val)) {
                    ToastUtil.showMessage(getApplicationContext(), "请输入您要搜索的关键字");
                } else {
                    //analysis 模式下只过滤列表
                    if("analysis".equals(mode)) {
                        resultFragment.filterCourses(val);
                    } else {
                        // Resetting to page 1 first makes the new keyword load from the first page
                        // instead of continuing the previous paging.
                        resultFragment.pageIndex = 1;
                        resultFragment.searchCourses(val);
                    }
                    //隐藏键盘
                    KeyboardUtil.hideKeyboard(this, searchEdit);
                }
                break;

        }
    }

    private boolean onSearchEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Action id 3 matches EditorInfo.IME_ACTION_SEARCH; returning true consumes the keyboard's
        // search key after running the same path as a button tap.
        if (i == 3) {
            searchButton.performClick();
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment restored after recreation has lost its fields and its container; onStart adds a fresh one.
        Fragment restored = getSupportFragmentManager().findFragmentByTag(RESULT_FRAGMENT_TAG);
        if (restored != null) {
            getSupportFragmentManager().beginTransaction().remove(restored).commitNow();
        }
        //analysis 模式下右侧按钮显示为“搜索”
        if("analysis".equals(mode)) {
            setRightText("搜索");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The field is null on first start and after recreation, because onCreate removed any
        // restored fragment, so a new fragment is created in both cases.
        if (resultFragment == null) {
            resultFragment = new CourseListFragment();
            resultFragment.provinceId = courseCode;
            resultFragment.mode = mode;
            resultFragment.userIds = users;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(fragmentContainerId, resultFragment, RESULT_FRAGMENT_TAG);
            transaction.commit();
            // Runs the queued add now instead of later, so the fragment is attached when this
            // method returns.
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    @Override
    protected View createContentView() {
        courseCode = getIntent().getStringExtra("code");
        mode = getIntent().getStringExtra(SelectCourseActivity.EXTRA_FROM);
        users = getIntent().getStringExtra("users");
        searchMode = getIntent().getBooleanExtra("searchmode", false);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        headerView = getLayoutInflater().inflate(R.layout.course_search_head_layout, null);
        backButton = (Button) headerView.findViewById(R.id.course_search_back_btn);
        // Tints the first compound drawable, the left one, of the back button; the call assumes
        // that drawable is present.
        backButton.getCompoundDrawables()[0].setColorFilter(getResources().getColor(R.color.color_333333), PorterDuff.Mode.SRC_ATOP);
        searchEdit = (EditText) headerView.findViewById(R.id.course_search_edit);
        searchButton = (Button) headerView.findViewById(R.id.course_search_button);
        searchButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        layout.addView(headerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 55.0F)));
        searchEdit.setOnEditorActionListener((textView, i, keyEvent) -> onSearchEditorAction(textView, i, keyEvent));
        fragmentContainer = new FrameLayout(this);
        fragmentContainer.setId(fragmentContainerId = View.generateViewId());
        layout.addView(fragmentContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        //根据当前模式显示标题栏或搜索栏
        refreshSearchMode();
        return layout;

    }

    @Override
    protected void onRightButtonClick() {
        // Outside analysis mode the right button does nothing beyond the base behaviour.
        super.onRightButtonClick();
        //analysis 模式下右侧按钮进入搜索状态
        if("analysis".equals(mode)) {
            searchMode = true;
            refreshSearchMode();
            searchEdit.setFocusable(true);
            searchEdit.requestFocus();
            KeyboardUtil.showKeyboard(searchEdit, this);
        }
    }

    /**
     * Toggles between the title bar and the search header; the title is read again from the
     * "title" extra each time the title bar is shown.
     */
    private void refreshSearchMode() {
        if (searchMode) {
            setTitleBarVisibility(View.GONE);
            headerView.setVisibility(View.VISIBLE);
        } else {
            setTitleBarVisibility(View.VISIBLE);
            setTitle(getIntent().getStringExtra("title"));
            headerView.setVisibility(View.GONE);
        }
    }
}
