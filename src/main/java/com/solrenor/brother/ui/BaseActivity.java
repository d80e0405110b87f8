/*
 * Collects per-screen state in onCreate: the application object, the display size in pixels, the
 * status and navigation bar heights, and a new ApiClient bound to this activity. Subclasses can
 * read these public fields once super.onCreate has returned. A paused flag follows the pause and
 * resume callbacks, and goHome/goHomeTab reset the activity stack to GolfActivity.
 */
package com.solrenor.brother.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;

import com.solrenor.brother.ActivityStack;
import com.solrenor.brother.MyApplication;
import com.solrenor.brother.api.ApiClient;
import com.solrenor.brother.util2.TitleBarUtil;

public class BaseActivity extends AppCompatActivity {
    public int screenWidth;// 屏幕的宽
    public int screenHeight;// 屏幕高
    public int statusBarHeight;
    public int navBarHeight;
    /**
     * True from onPause until the next onResume; false for a freshly created activity.
     */
    public boolean paused = false;
    public ApiClient apiClient;
    protected MyApplication app;

    public BaseActivity() {
    }

    public void goHome() {
        goHomeTab(0);
    }

    /**
     * ActivityStack first finishes every stacked activity except ones of this class. GolfActivity
     * is then started with the tab in the "tabindex" extra, and this activity finishes itself, so
     * only the new GolfActivity remains; goHome passes tab 0.
     */
    public void goHomeTab(int tabIndex) {
        ActivityStack.getInstance().finishAllExcept(this.getClass());
        Intent intent = new Intent(this, GolfActivity.class);
        intent.putExtra("tabindex", tabIndex);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.app = (MyApplication) this.getApplication();
        DisplayMetrics dm = new DisplayMetrics();
        // Fills dm with the default display's size in pixels, which becomes screenWidth and
        // screenHeight.
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.screenWidth = dm.widthPixels;
        this.screenHeight = dm.heightPixels;
        this.statusBarHeight = TitleBarUtil.getStatusBarHeight(this);
        this.navBarHeight = TitleBarUtil.getNavigationBarHeight(this);
        apiClient = new ApiClient(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }
}
