/*
 * Hosts the app's main screen: a bottom bar of five items, four of which switch between fragments
 * that are all added once and then shown or hidden, while the middle item opens a separate
 * create-game screen. Each resume re-runs four badge refreshes: three async API requests and one
 * database count on a TaskRunner thread, whose result is posted back to the main thread. Creation
 * also throttles the version check to once per five hours, starts an interstitial ad load and
 * registers a broadcast receiver that onDestroy unregisters. The fragment fields are filled by
 * initViews, and the badge callbacks cast them to their concrete types, so initViews must run
 * before any of them.
 */
package com.solrenor.brother.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.solrenor.brother.ActivityStack;
import com.solrenor.brother.Analytics;
import com.solrenor.brother.PrefHelper;
import com.solrenor.brother.R;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.db.RecommendDao;
import com.solrenor.brother.db.SessionDao;
import com.solrenor.brother.db.UserDbSetup;
import com.solrenor.brother.emoji.FeedIdStore;
import com.solrenor.brother.emoji.SessionManager;
import com.solrenor.brother.match.DynamicNumResponse;
import com.solrenor.brother.match.DynamicInfo;
import com.solrenor.brother.match.ProjectListResult;
import com.solrenor.brother.model.AdInfo;
import com.solrenor.brother.model.ChatSession;
import com.solrenor.brother.request.JianghuProjectRequest;
import com.solrenor.brother.request.MyNewFeedRequest;
import com.solrenor.brother.request.MyNewsByCloudCourseRequest;
import com.solrenor.brother.ui.ad.InterstitialAdManager;
import com.solrenor.brother.ui.cloudcourse.CourseNewsStore;
import com.solrenor.brother.ui.game.CreateGameStartActivity;
import com.solrenor.brother.util2.AppUpdater;
import com.solrenor.brother.util2.DeviceInfo;
import com.solrenor.brother.util2.LocationHelper;
import com.solrenor.brother.util2.NumberParser;
import com.solrenor.brother.util2.TaskRunner;
import com.solrenor.brother.widget.bottombar.Bottombar;
import com.solrenor.brother.widget.bottombar.BottombarGroup;
import com.solrenor.brother.widget.bottombar.CheckableBarItem;

import java.util.List;

public class GolfActivity extends BaseActivity {

    BottombarGroup bottombarGroup;
    Bottombar homeTab, communityTab, createGameTab, messageTab, mineTab;
    BaseFragment homeFragment, communityFragment, messageFragment, mineFragment;
    MessageReceiver messageReceiver;
    /**
     * Starts at -1, meaning no tab change has been handled yet; it is set to the checked id only
     * when a tab change reaches the end of the listener.
     */
    private int currentTabId = -1;
    /**
     * Set to true when the create-game item is tapped.
     */
    public boolean returnedFromCreate = false;

    InterstitialAdManager adHelper;

    /**
     * Runs on a TaskRunner thread from onResume; priority 10 is the Android background thread
     * priority, so the auto-login does not compete with UI work.
     */
    private void startBackgroundTasks() {
        android.os.Process.setThreadPriority(10);
        SessionManager sessionManager = new SessionManager(
                this.getApplicationContext());
        sessionManager.autoLogin();
    }

    /**
     * Turns on the message tab's red point when any entry in the returned project groups has its
     * "jianghu_" plus action flag set in preferences. This method only ever sets the point; it
     * never clears it.
     */
    private void updateProjectRedPoint() {
        JianghuProjectRequest req = new JianghuProjectRequest();
        apiClient.requestAsync(req, ProjectListResult.class, new ApiCallback() {

            @Override
            public void onSuccess(int statusCode, Object response) {
                ProjectListResult projectListResult = (ProjectListResult) response;
                // Only a response with a positive error_code is acted on; any other response and
                // any failure leave the tab unchanged.
                if (projectListResult.error_code > 0) {
                    if (projectListResult.projects != null
                            && projectListResult.projects.size() > 0) {
                        ((HomeBrotherFragment) messageFragment).modules = projectListResult.projects;
                        for (int i = 0; i < projectListResult.projects.size(); i++) {
                            ProjectListResult.ProjectGroup group = projectListResult.projects
                                    .get(i);
                            if (group != null && group.list != null
                                    && group.list.size() > 0) {
                                for (int j = 0; j < group.list.size(); j++) {
                                    ProjectListResult.ProjectEntry projectModule = group.list
                                            .get(j);
                                    if (PrefHelper
                                            .getBoolean(
                                                    GolfActivity.this,
                                                    "jianghu_"
                                                            + projectModule.action,
                                                    false)) {
                                        messageTab.setRedPointVisible(true);
                                        // This break leaves only the inner loop, so later groups
                                        // are still scanned; setting the point again has no
                                        // further effect.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String result) {
            }
        });
    }
    
    /**
     * On confirm, the dialog closes and ActivityStack.finishAllExcept is called; cancel only
     * dismisses the dialog.
     */
    private void showExitDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(GolfActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
        AlertDialog adla = builder.setMessage("确认退出高尔夫江湖？")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ActivityStack.getInstance().finishAllExcept();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        adla.show();

    }

    /**
     * Hides whichever fragment getVisibleFragment finds, then shows the target, adding it to
     * home_content_layout first if it is not yet attached. The visible hints are updated so that
     * fragments relying on setUserVisibleHint know which one is current. commitAllowingStateLoss
     * lets the switch run even after state has been saved, but the change may then be lost if the
     * activity is recreated.
     */
    private void switchFragment(Fragment toFragment) {

        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        Fragment currFragment = getVisibleFragment();
        if (currFragment != null) {
            currFragment.setUserVisibleHint(false);
            transaction.hide(currFragment);
        }
        if (toFragment.isAdded()) {
            transaction.show(toFragment).commitAllowingStateLoss();
        } else {
            transaction.add(R.id.home_content_layout, toFragment)
                    .show(toFragment).commitAllowingStateLoss();
        }
        toFragment.setUserVisibleHint(true);
    }

    /**
     * Sends the cached course id, or null when nothing is cached, and on a positive error_code
     * writes the response back with that same id, so the next call asks about the same course.
     * This shares messageTab with updateProjectRedPoint, and both requests are async, so whichever
     * response arrives last decides the point.
     */
    private void updateDynamicRedPoint() {

        final String cloudCourseId;
        MyNewsByCloudCourseRequest req = new MyNewsByCloudCourseRequest();
        DynamicNumResponse nr = CourseNewsStore
                .getCachedNews(this);
        if (nr == null) {
            cloudCourseId = null;
        } else {
            cloudCourseId = nr.id;
        }
        req.id = cloudCourseId;

        apiClient.requestAsync(req, DynamicNumResponse.class,
                new ApiCallback() {

                    @Override
                    public void onSuccess(int statusCode, Object response) {
                        DynamicNumResponse numResponse = (DynamicNumResponse) response;
                        if (numResponse.error_code > 0) {
                            numResponse.id = cloudCourseId;
                            CourseNewsStore.cacheNews(
                                    GolfActivity.this.getApplicationContext(),
                                    numResponse);
                            // For example, dynamic_num 2 shows the point and dynamic_num 0 hides
                            // it.
                            if (numResponse.dynamic_num > 0) {
                                messageTab.setRedPointVisible(true);
                            } else {
                                messageTab.setRedPointVisible(false);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String result) {
                    }
                });
    }

    /**
     * Adds the unread num of every chat session to the new-recommend counts for types 0 and 1, off
     * the main thread, then sets the mine tab's point on the main thread. For example, sessions
     * with 2 and 0 unread plus counts of 1 and 0 give 3, so the point is shown; a total of 0 hides
     * it.
     */
    private void updateMessageRedPoint() {
        TaskRunner.getInstance().submit(new Runnable() {

            @Override
            public void run() {
                android.os.Process.setThreadPriority(10);
                SessionDao dao = new SessionDao(GolfActivity.this);
                List<ChatSession> sessions = dao.getSessions();
                int totalCount = 0;
                for (int i = 0; i < sessions.size(); i++) {
                    totalCount += sessions.get(i).num;
                }
                RecommendDao recommendDao = new RecommendDao(GolfActivity.this);
                totalCount += recommendDao.countNewRecommends(0);
                totalCount += recommendDao.countNewRecommends(1);
                final int totalCountFinal = totalCount;
                TaskRunner.getInstance().runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        if (totalCountFinal > 0) {
                            mineTab.setRedPointVisible(true);
                        } else {
                            mineTab.setRedPointVisible(false);
                        }
                    }
                });
            }
        });
    }

    /**
     * Asks the server for feed items newer than the stored feed id and mirrors the answer on both
     * the community tab and the timeline fragment's own point.
     */
    private void updateCommunityRedPoint() {
        FeedIdStore fidStore = new FeedIdStore(this);

        MyNewFeedRequest req = new MyNewFeedRequest();
        req.id = fidStore.getNewFeedId();

        apiClient.requestAsync(req, DynamicInfo.class,
                new ApiCallback() {

                    @Override
                    public void onSuccess(int statusCode, Object response) {
                        boolean needsFeedPoint = false;
                        DynamicInfo numResponse = (DynamicInfo) response;
                        int dynamicNum = 0;
                        // A null response counts as 0, so both points are hidden rather than left
                        // as they were.
                        if (numResponse != null) {
                            dynamicNum = NumberParser
                                    .parseInt(numResponse.dynamic_num);
                        }
                        if (dynamicNum > 0) {
                            needsFeedPoint = true;
                        }
                        communityTab.setRedPointVisible(needsFeedPoint);
                        ((HomeTimelineFragment) communityFragment)
                                .showMsgRedPoint(needsFeedPoint);
                    }

                    @Override
                    public void onFailure(int statusCode, String result) {

                    }
                });
    }

    /**
     * A networkType of 0 is refreshed first. The check then runs only for types 1 and 2, which
     * differ in the second checkUpdate argument; any other value, or a download already in
     * progress, skips the check.
     */
    private void checkVersionUpdate() {
        if (DeviceInfo.networkType == 0) {
            DeviceInfo.refreshNetworkType(this);
        }
        AppUpdater appUpdater = new AppUpdater(this);
        if (!appUpdater.isDownloading()) {
            if (DeviceInfo.networkType == 1) {
                appUpdater.checkUpdate(false, true, null);
            } else if (DeviceInfo.networkType == 2) {
                appUpdater.checkUpdate(false, false, null);
            }
        }
    }

    /**
     * Checks the fragments in a fixed order and returns the first one that is both added and
     * visible, or null when none is; switchFragment relies on at most one being visible.
     */
    private Fragment getVisibleFragment() {
        if (homeFragment != null && homeFragment.isAdded()
                && homeFragment.isVisible()) {
            return homeFragment;
        }
        if (communityFragment != null && communityFragment.isAdded()
                && communityFragment.isVisible()) {
            return communityFragment;
        }
        if (messageFragment != null && messageFragment.isAdded()
                && messageFragment.isVisible()) {
            return messageFragment;
        }
        if (mineFragment != null && mineFragment.isAdded()
                && mineFragment.isVisible()) {
            return mineFragment;
        }
        return null;
    }

    private void refreshAd() {
        adHelper.showAd();
    }

    /**
     * A null ad is ignored; otherwise showAd runs 100 ms later through TaskRunner rather than
     * directly inside the load callback.
     */
    private void handleAdEvent(AdInfo adInfo) {
        if (adInfo == null) {
            return;
        }
        final int delay = 100;

        TaskRunner.getInstance().runDelayed(new Runnable() {
            @Override
            public void run() {
                refreshAd();
            }
        }, delay);
    }

    /**
     * Loads the start config; onCreate calls this on a TaskRunner thread only while the stored
     * game_start_projects value is empty.
     */
    private void startSeedingTasks() {
        SessionManager sml = new SessionManager(getApplicationContext());
        sml.loadStartConfig();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // request code 545 re-runs the version check instead of forwarding
        if (requestCode == 545) {
            checkVersionUpdate();
        } else {
            // Other results go to the first visible fragment, in the order home, community,
            // message, mine, so only one fragment receives each result.
            if (homeFragment != null && homeFragment.isVisible()) {
                homeFragment.onActivityResult(requestCode, resultCode,
                        data);
            } else if (communityFragment != null
                    && communityFragment.isVisible()) {
                communityFragment.onActivityResult(requestCode, resultCode,
                        data);
            } else if (this.messageFragment != null
                    && this.messageFragment.isVisible()) {
                messageFragment.onActivityResult(requestCode, resultCode,
                        data);
            } else if (mineFragment != null && mineFragment.isVisible()) {
                mineFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The community fragment may consume back (returning true), for example to close something
        // it shows; on every other tab, back always opens the exit dialog.
        if (communityFragment != null && communityFragment.isVisible()) {
            if (communityFragment.onBackPressed()) {
                return;
            }
        }

        this.showExitDialog();

    }

    @SuppressLint("WrongViewCast")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The translucent status flag is added before super.onCreate so that it is in place when
    	// the window is built.
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_lay);
        View topStatusView = findViewById(R.id.home_top_view);
		LayoutParams lp = topStatusView.getLayoutParams();
		// Resizes the top spacer to the status bar height so that content starts below the
		// translucent status bar.
		lp.height = statusBarHeight;

        // Creates the fragments and tab listeners that the red-point methods and the receiver
        // below depend on.
        initViews();
        UserDbSetup udb = new UserDbSetup(this);
        SessionDao s = new SessionDao(this);
        messageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrenor.brother.read.message.action");
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(messageReceiver, filter);

        LocationHelper lh = new LocationHelper(getApplicationContext());
        lh.requestLocation(null);

        // 5 * 60 * 60 * 1000 is 18,000,000 ms, which is five hours. For example, with a check
        // stored four hours ago the check is skipped. The new time is stored before checking, so a
        // check that fails still waits the full five hours.
        if (System.currentTimeMillis()
                - PrefHelper.getLong(GolfActivity.this, "checkversiontime", 0L) > 5 * 60 * 60 * 1000L) {
            PrefHelper.putLong(GolfActivity.this, "checkversiontime",
                    System.currentTimeMillis());
            checkVersionUpdate();
        }

        // When an ad finishes loading, the listener hands it to handleAdEvent, which shows it
        // after a short delay.
        adHelper = new InterstitialAdManager(this);
        adHelper.setListener(new InterstitialAdManager.OnAdLoadedListener() {
            @Override
            public void onAdLoaded(AdInfo adInfo) {
                handleAdEvent(adInfo);
            }
        });
        adHelper.loadAd("direct_seeding");
        // The default value is also empty, so the seeding task runs on first launch and on every
        // launch until that preference is filled.
        if (PrefHelper.getString(this, "game_start_projects", "").isEmpty()) {
            TaskRunner.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    startSeedingTasks();
                }
            });

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(messageReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // 60 * 60 * 24 * 1000 is 86,400,000 ms, one day. A stored time of 0 never triggers a
        // background login; a login more than a day old does.
        long lastLoginTime = UserPrefs.getLastLoginTime(this);
        long oneDayTime = 60 * 60 * 24 * 1000L;
        if (lastLoginTime > 0 && System.currentTimeMillis() - lastLoginTime > oneDayTime) {
            TaskRunner.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    startBackgroundTasks();
                }
            });
        }

        // These run on every resume, so badges follow changes made on other screens.
        updateCommunityRedPoint();
        updateMessageRedPoint();
        updateDynamicRedPoint();
        updateProjectRedPoint();
        
        // Only the visible one of the mine, home or message fragments reloads its data; the
        // community fragment is not refreshed here.
        if (mineFragment != null && mineFragment.isVisible()) {
            mineFragment.refreshData();
        } else if (homeFragment != null && homeFragment.isVisible()) {
            homeFragment.refreshData();
        } else if (messageFragment != null && messageFragment.isVisible()) {
            messageFragment.refreshData();
        }
    }

    public void initViews() {
        bottombarGroup = findViewById(R.id.home_bottom_bar_group);
        homeTab = findViewById(R.id.home_bottom_bar_tab_0);
        communityTab = findViewById(R.id.home_bottom_bar_tab_1);
        createGameTab = findViewById(R.id.home_bottom_bar_tab_2);
        messageTab = findViewById(R.id.home_bottom_bar_tab_3);
        mineTab = findViewById(R.id.home_bottom_bar_tab_4);

        homeTab.addDivider();
        homeTab.setBarBackgroundColor(R.color.white);
        communityTab.addDivider();
        communityTab.setBarBackgroundColor(R.color.white);
        // The create-game item gets its own background and cannot be checked, so tapping it opens
        // CreateGameStartActivity without changing the selected tab.
        createGameTab.setBarBackgroundDrawable(R.drawable.home_tab_2_bg);
        createGameTab.setEnableChecked(false);
        messageTab.addDivider();
        messageTab.setBarBackgroundColor(R.color.white);
        mineTab.addDivider();
        mineTab.setBarBackgroundColor(R.color.white);

        homeFragment = new HomeGameTabFragment();
        communityFragment = new HomeTimelineFragment();
        messageFragment = new HomeBrotherFragment();
        mineFragment = new TabMeFragment();

        // All four fragments are added in one transaction with only home shown, so later tab
        // switches only hide and show them.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.home_content_layout, homeFragment).show(homeFragment)
                .add(R.id.home_content_layout, communityFragment)
                .hide(communityFragment)
                .add(R.id.home_content_layout, messageFragment)
                .hide(messageFragment)
                .add(R.id.home_content_layout, mineFragment).hide(mineFragment)
                .commitAllowingStateLoss();

        createGameTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackEvent(GolfActivity.this, "立即记分");
                Intent intent = new Intent(GolfActivity.this,
                        CreateGameStartActivity.class);
                startActivity(intent);
                // Passing 0 and 0 turns off the transition animation.
                overridePendingTransition(0, 0);
                returnedFromCreate = true;
            }
        });

        // Called before the listener is attached, so no listener sees this initial check and
        // currentTabId stays -1.
        bottombarGroup.check(R.id.home_bottom_bar_tab_0);

        bottombarGroup
                .setOnCheckedChangeListener(new BottombarGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(BottombarGroup group,
                            int checkedId) {
                        // The early returns below for an already visible fragment skip setting
                        // currentTabId, so re-selecting the shown tab just does nothing.
                        if (currentTabId == checkedId) {
                            return;
                        }

                        if (checkedId == R.id.home_bottom_bar_tab_0) {
                            if (homeFragment.isAdded() && homeFragment.isVisible()) {
                                return;
                            }
                            switchFragment(homeFragment);
                            
                        } else if (checkedId == R.id.home_bottom_bar_tab_1) {
                            if (communityFragment.isAdded() && communityFragment.isVisible()) {
                                return;
                            }
                            switchFragment(communityFragment);

                        } else if (checkedId == R.id.home_bottom_bar_tab_3) {
                            if (messageFragment.isAdded() && messageFragment.isVisible()) {
                                return;
                            }
                            switchFragment(messageFragment);

                        } else if (checkedId == R.id.home_bottom_bar_tab_4) {
                            if (mineFragment.isAdded() && mineFragment.isVisible()) {
                                return;
                            }
                            switchFragment(mineFragment);
                        }
                        currentTabId = checkedId;
                    }
                });

        // A double tap on the home item reloads all games, but only while the home fragment is
        // visible.
        homeTab.setOnDoubleClickListener(new CheckableBarItem.OnDoubleClickListener() {
            @Override
            public void onDoubleClick(CheckableBarItem item) {
                if (homeFragment instanceof HomeGameTabFragment) {
                    if (homeFragment.isAdded() && homeFragment.isVisible()) {
                        ((HomeGameTabFragment)homeFragment).refreshAllGames();
                    }
                }
            }
        });
        // A double tap on the community item refreshes its visible child fragments, but only while
        // the timeline is visible.
        communityTab.setOnDoubleClickListener(new CheckableBarItem.OnDoubleClickListener() {
            @Override
            public void onDoubleClick(CheckableBarItem item) {
                if (communityFragment instanceof HomeTimelineFragment) {
                    if (communityFragment.isAdded() && communityFragment.isVisible()) {
                        ((HomeTimelineFragment)communityFragment).refreshVisibleFragments();
                    }
                }
            }
        });
    }

    /**
     * Handles "com.solrenor.brother.read.message.action". It forwards the intent to the home fragment
     * only while home is visible, but always recounts the mine tab's red point.
     */
    class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The cast relies on initViews having made homeFragment a HomeGameTabFragment.
            if (homeFragment != null && homeFragment.isVisible()) {
                ((HomeGameTabFragment) homeFragment).forwardToCurrent(context,
                        intent);
            }
            updateMessageRedPoint();

        }
    }
}
