/*
 * Hosts a course-picking fragment in a container with id 4097 and hands the picked course back to
 * the caller. Opened normally, it shows a title bar whose 搜索 button starts another instance in
 * search mode with request code 1. That instance hides the title bar and adds a search header
 * above the container. Whatever the search instance returns is passed straight back through
 * setResult and finish, so the original caller receives the search result directly.
 */
package com.solrenor.brother.ui.accountbook;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTransaction;

import com.solrenor.brother.R;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util2.KeyboardUtil;
import com.solrenor.brother.util2.ToastUtil;

/**
 * 选择球场
 */

public class SelectCourseActivity extends BaseTitleActivity {

    /**
     * Read from the "searchmode" extra in createContentView(), where it decides which layout to
     * build.
     */
    public boolean searchMode;
    Button backButton;
    EditText searchEdit;
    Button searchButton;
    CourseSelectFragment courseFragment;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards any result code and data for request 1, including a cancel, and then closes
        // this screen as well.
        if (requestCode == 1) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.course_search_back_btn:
                finish();
                break;
            case R.id.course_search_button:
                // A non-blank keyword restarts the fragment's search at page 1 with that keyword
                // and hides the keyboard. Blank input only shows a toast.
                String searchWord = searchEdit.getText().toString().trim();
                if (!StringUtils.isEmpty(searchWord)) {
                    courseFragment.page = 1;
                    courseFragment.keyword = searchWord;
                    courseFragment.loadCourses();
                    KeyboardUtil.hideKeyboard(this, searchEdit);
                } else {
                    ToastUtil.showMessage(getApplicationContext(), "请输入您要搜索的关键字");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择球场");
        setRightText("搜索");
    }

    @Override
    protected View createContentView() {
        searchMode = getIntent().getBooleanExtra("searchmode", false);
        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        // In search mode the header takes 55dp and a FrameLayout below it becomes container 4097.
        // Otherwise the root layout itself is the container.
        if (searchMode) {
            setTitleBarVisibility(View.GONE);
            View headView = getLayoutInflater().inflate(R.layout.course_search_head_layout, null);
            backButton = (Button) headView.findViewById(R.id.course_search_back_btn);
            // Tints the back button's left compound drawable dark grey.
            Drawable drawable = backButton.getCompoundDrawables()[0];
            drawable.setColorFilter(getResources().getColor(R.color.color_333333), PorterDuff.Mode.SRC_ATOP);
            searchEdit = (EditText) headView.findViewById(R.id.course_search_edit);
            searchButton = (Button) headView.findViewById(R.id.course_search_button);
            searchButton.setOnClickListener(this);
            backButton.setOnClickListener(this);
            rootLayout.addView(headView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 55.0F)));
            FrameLayout frameLayout = new FrameLayout(this);
            frameLayout.setId(4097);
            rootLayout.addView(frameLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        } else {
            rootLayout.setId(4097);
        }
        return rootLayout;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Looks the fragment up by container id first, so an existing one is reused rather than
        // added twice. executePendingTransactions() attaches a new fragment at once instead of
        // later.
        if (courseFragment == null) {
            courseFragment = (CourseSelectFragment) getSupportFragmentManager().findFragmentById(4097);
        }
        if (courseFragment == null) {
            courseFragment = new CourseSelectFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(4097, courseFragment);
            transaction.commit();
            getSupportFragmentManager().executePendingTransactions();
        }
    }

    @Override
    protected void onRightButtonClick() {
        super.onRightButtonClick();
        // Starts a search-mode copy of this screen. Its result comes back under request code 1 and
        // is forwarded to this screen's caller.
        Intent intent = new Intent(this, SelectCourseActivity.class);
        intent.putExtra("searchmode", true);
        startActivityForResult(intent, 1);
    }
}
