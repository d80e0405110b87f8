/*
 * Shows one group's view of a game in three tabs (score, interaction and gamble) and runs the game
 * actions offered from a menu in the title bar. createContentView reads the game, group and
 * offline ids from the intent and builds a tab strip above a content frame. onStart then places
 * the score fragment in that frame. The other two fragments are created the first time their tab
 * is chosen, and their views are moved into the frame by hand. A broadcast receiver registered in
 * onCreate passes push events and uploaded scores to the fragments, and confirming the game
 * uploads any locally stored scores before the server confirmation.
 */
package com.solrenor.brother.ui.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.solrenor.brother.R;
import com.solrenor.brother.Analytics;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.db.GolfDataStore;
import com.solrenor.brother.db.SessionDao;
import com.solrenor.brother.match.CancelGameResponse;
import com.solrenor.brother.match.GameDetailResponse;
import com.solrenor.brother.match.ScoreRecord;
import com.solrenor.brother.match.ScoreRecord2;
import com.solrenor.brother.model.AdInfo;
import com.solrenor.brother.model.ChatSession;
import com.solrenor.brother.model.GroupInfo;
import com.solrenor.brother.model.GroupMember;
import com.solrenor.brother.model.PushMessage;
import com.solrenor.brother.request.CancelGameRequest;
import com.solrenor.brother.request.EndGameConfirmScoreRequest;
import com.solrenor.brother.request.InviteCaddiesRecordScoreRequest;
import com.solrenor.brother.emoji.GameSync;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.ui.ad.InterstitialAdManager;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.util2.ListPopupWindow;
import com.solrenor.brother.util2.Logger;
import com.solrenor.brother.util2.NumberParser;
import com.solrenor.brother.util2.TaskRunner;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.CheckableButton;
import com.solrenor.brother.widget.ConfirmDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 每一场比赛的详情，包括积分、互动、游戏等。
 */
public class GameDetailActivity extends BaseTitleActivity implements GameScoreFragment.GameLoadListener {
    /**
     * Game and group ids are read from the intent in createContentView and passed on to the
     * fragments, requests and launched screens built here.
     */
    public String gameId;
    public String groupId;
    /**
     * The score fragment is the only one added into the content frame by id. The interaction and
     * gamble fragments below stay null until their tab is first chosen.
     */
    private GameScoreFragment scoreFragment;
    private GameInteractionFragment groupFragment;
    private GameGambleFragment gambleFragment;
    private MessageReceiver messageReceiver;
    private FragmentManager fragmentManager;
    private LinearLayout rootLayout2;
    private FrameLayout contentLayout;
    private RadioGroup tabGroup;
    /**
     * View id given to contentLayout. onStart uses it both to add the score fragment and to find
     * one restored after recreation.
     */
    private int containerId = 0x101;
    /**
     * Holds per-session unread counts. They are read for the interaction tab badge and updated
     * when that tab opens or a group event arrives while its fragment is added.
     */
    public SessionDao dataManager;

    /**
     * The tab positions double as the RadioButton view ids assigned in setupTabs, so the checked
     * id from the RadioGroup is compared to them directly. They must match the order of tabTitles.
     */
    private int scoreTabIndex = 0;
    private int interactTabIndex = 1;
    private int gameTabIndex = 2;
    /**
     * Set once the game is confirmed. From then on a back press finishes with RESULT_OK instead of
     * the default handling.
     */
    private boolean matchConfirmed = false;
    /**
     * Title resources in tab order: score, interaction, gamble.
     */
    private int[] tabTitles = {R.string.jifen_text, R.string.hudong_text, R.string.gamble_text};

    /**
     * 取消比赛
     */
    private void cancelMatch() {
        // Sends the cancel request asynchronously. onStart shows the progress dialog and
        // onComplete hides it, and a transport failure only shows the generic network error toast.
        CancelGameRequest req = new CancelGameRequest();
        req.gameid = this.gameId;
        apiClient.requestAsync(req, CancelGameResponse.class, new ApiCallback() {

            @Override
            public void onFailure(int type, String msg) {
                ToastUtil.showResource(getApplicationContext(),
                        R.string.request_net_err);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                ProgressHelper.dismissDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                ProgressHelper.showDialog(GameDetailActivity.this);
            }

            @Override
            public void onSuccess(int type, Object response) {
                CancelGameResponse cmd = (CancelGameResponse) response;
                // A positive error_code counts as success here: the result is set to RESULT_OK and
                // the screen closes. Any other code shows the server's error_descr and the screen
                // stays open.
                if (cmd.error_code > 0) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtil.showMessage(getApplicationContext(),
                            cmd.error_descr);
                }
            }

        });
    }

    private void showCancelDialog() {
        // Asks before cancelling. Only the positive button calls cancelMatch, and the dialog is
        // dismissed right after the request starts, not when it ends.
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle("提示");
        dialog.setMessage("您确定要取消比赛吗？");
        dialog.setNegativeButton("取消", null);
        dialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelMatch();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 确定比赛
     */
    private void confirmMatch() {
        // Uploads and confirmation run off the main thread because GameSync.uploadScores and
        // apiClient.getData hand back their responses directly. Returning null means success, and
        // any returned string is an error message shown in onPostExecute.
        new AsyncTask<Void, Integer, String>() {
            @Override
            protected String doInBackground(Void... params) {
                GolfDataStore ds = new GolfDataStore(app.getApplicationContext());
                // This group's locally stored score records are uploaded first, so the server
                // holds them before the confirm request. An empty list skips the upload.
                ArrayList<ScoreRecord> rs = ds.getScores(gameId, groupId, true);

                if (rs.size() > 0) {
                    BaseResponse response = GameSync.uploadScores(app.getApplicationContext(), rs);
                    // A null response means the call failed outright and maps to the network error
                    // text. A response whose error_code is zero or below returns the server's
                    // description and stops before the confirm step.
                    if (response == null) {
                        return getResources().getString(R.string.request_net_err);
                    } else if (response.error_code <= 0){
                        return response.error_descr;
                    }
                }

                EndGameConfirmScoreRequest req = new EndGameConfirmScoreRequest();
                req.gameid = gameId;
                req.groupid = groupId;
                BaseResponse res = apiClient.getData(req);
                if (res == null) {
                    return getResources().getString(R.string.request_net_err);
                }
                // The same rule applies as for the upload: only a positive error_code lets the
                // flow continue.
                if (res.error_code <= 0) {
                    return res.error_descr;
                }

                // Local scores are deleted only after both the upload and the confirmation
                // succeed, so any earlier failure leaves them stored.
                ds.deleteScoresByGroup(gameId, groupId);
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ProgressHelper.showDialog(GameDetailActivity.this);
            }

            @Override
            protected void onPostExecute(String err) {
                super.onPostExecute(err);
                ProgressHelper.dismissDialog();

                // Success arrives here as null from doInBackground. The score fragment reloads if
                // it is added, and matchConfirmed makes the next back press report RESULT_OK.
                if (StringUtils.isEmpty(err)) {
                    if (scoreFragment != null && scoreFragment.isAdded()) {
                        scoreFragment.loadGameData(false);
                    }
                    matchConfirmed = true;
                    ToastUtil.showMessage(getApplicationContext(), "比赛确定成功");
                } else {
                    ToastUtil.showMessage(GameDetailActivity.this, err);
                }
            }
        }.execute();
    }

    /**
     * 隐藏系统按键
     */
    private void hideSystemUi() {
        // Sticky immersive mode with a hidden navigation bar: a swipe brings the bar back for a
        // while, then it hides again.
        int uiOptions =
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;  // Hide navigation bar
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    /**
     * True from onCreate until the first onResume. That first resume hides the system UI even
     * before the score fragment is visible.
     */
    private boolean firstResume = false;

    /**
     * 开球选洞
     */
    private void openTeeSelect() {
        // 进入修改T台/起始洞界面
        if (scoreFragment != null && scoreFragment.gameDetail != null) {
            // Runs only once the score fragment holds game detail. The tee screen gets the ids,
            // course, format, court info and a group built from the score rows, and it returns
            // with request code 256, which restarts this screen.
            Intent intent = new Intent(GameDetailActivity.this, GameGroupSelectTlandActivity.class);
            intent.putExtra("gameid", gameId);
            intent.putExtra("groupid", groupId);
            intent.putExtra("courseid", scoreFragment.gameDetail.gameinfo.courseid);
            intent.putExtra("gameformat", scoreFragment.gameDetail.gameinfo.gameformat);

            GroupInfo groupInfo = new GroupInfo();
            groupInfo.groupid = groupId;
            groupInfo.group_user = new ArrayList<>();
            // Row 0 of score_complex is skipped; it is the row probed for hole fields below. Each
            // later row's p1 supplies one player's name, id, picture and tee.
            for (int i = 1; i < scoreFragment.gameDetail.score_complex.size(); i++) {
                GroupMember member = new GroupMember();
                ScoreRecord2 record = scoreFragment.gameDetail.score_complex.get(i).p1;
                member.username = record.nickname;
                member.userid = record.userid;
                member.user_picurl = record.user_picurl;
                member.tland = record.tland;
                groupInfo.group_user.add(member);
            }
            intent.putExtra("groupusers", groupInfo);

            intent.putExtra("from", "modify");
            intent.putExtra("halfplace", scoreFragment.gameDetail.gameinfo.court_info);

            if (scoreFragment.gameDetail.first_score_hole != null &&
                    scoreFragment.gameDetail.score_complex != null && scoreFragment.gameDetail.score_complex.size() > 0) {
                // Scans fields p2 to p19 of row 0 by reflection for the entry whose hole and court
                // match the first scored hole. A missing or unreadable field ends the scan and a
                // null field is skipped. A match in p5, for example, gives firstIndex 4.
                int firstIndex = -1;
                for(int i=2;i<20;i++) {
                    ScoreRecord2 data = null;
                    try {
                        Field f = null;
                        f = scoreFragment.gameDetail.score_complex.get(0).getClass().getField("p" + i);
                        data = (ScoreRecord2) f.get(scoreFragment.gameDetail.score_complex.get(0));
                    } catch (Exception ex) {
                        break;
                    }
                    if (data == null) {
                        continue;
                    } else if (data.holeid == scoreFragment.gameDetail.first_score_hole.first_hole &&
                            data.courtno == scoreFragment.gameDetail.first_score_hole.first_court) {
                        firstIndex = i - 1;
                        break;
                    }
                }
                // firstIndex stays -1 without a match, so the extra is sent only when one was
                // found. Because the scan starts at p2, any match gives at least 1.
                if (firstIndex > 0) {
                    intent.putExtra("firstIndex", firstIndex);
                }
            }

            startActivityForResult(intent, 256);
        }
    }

    /**
     * Shows or hides badge slot 1 on the interaction tab from the unread count stored for this
     * group under session type 1. groupId is parsed to an int for the lookup.
     */
    private void refreshGambleBadge() {
        // update unread messages number
        ChatSession s = dataManager.getSession(NumberParser.parseInt(groupId), 1);
        Logger.info("gambe detail groupid = " + groupId);
        if (s.num > 0) {
            ((CheckableButton) tabGroup.findViewById(interactTabIndex)).setBadgeVisible(1, true);
        } else {
            ((CheckableButton) tabGroup.findViewById(interactTabIndex)).setBadgeVisible(1, false);
        }
    }

    /**
     * Interstitial ad manager, created in onCreate and loaded for the "score" slot.
     */
    InterstitialAdManager topBar;

    /**
     * Rebuilds all three tab buttons from tabTitles, each taking its index as view id.
     */
    private void setupTabs() {
        int tabCount = tabTitles.length;
        tabGroup.removeAllViews();
        for (int i = 0; i < tabCount; ++i) {
            RadioButton tab = new CheckableButton(this);
            tab.setText(tabTitles[i]);
            tab.setId(i);
            tab.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
            tab.setTextColor(getResources().getColorStateList(R.color.title_radio_colorselector));
            RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT);
            // measure(0, 0) uses unspecified specs, giving each tab its natural width. The
            // leftover width is split into tabCount + 1 equal gaps: with screenWidth 1080 and tabs
            // 200 px wide, (1080 - 600) / 4 = 120 px of left margin per tab.
            tab.measure(0, 0);
            int cellWidth = tab.getMeasuredWidth();
            int cellMargin = (screenWidth - tabCount * cellWidth) / (tabCount + 1);
            lp.leftMargin = cellMargin;

            lp.gravity = Gravity.CENTER_HORIZONTAL;
            tabGroup.addView(tab, lp);
        }
        // The score tab is checked before the listener is set, so this first check opens no
        // fragment; onStart places the score fragment instead. contentLayout does not exist yet
        // when this runs from createContentView.
        CheckableButton t = (CheckableButton) tabGroup.findViewById(scoreTabIndex);
        t.setChecked(true);

        Analytics.trackEvent(this, "记分详情_记分卡");
        Logger.info("记分详情_记分卡");
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each branch detaches the other fragments and attaches or adds the chosen one,
                // returning early when it is already attached. executePendingTransactions applies
                // the change at once so getView is ready. The view is then moved into
                // contentLayout by hand, because the interaction and gamble fragments are added
                // without a container.
                if (checkedId == scoreTabIndex) {
                    hideSystemUi();
                    Analytics.trackEvent(GameDetailActivity.this, "记分详情_记分卡");
                    Logger.info("记分详情_记分卡");

                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    if (scoreFragment.isAdded() && !scoreFragment.isDetached()) {
                        return;
                    }
                    if (gambleFragment != null && gambleFragment.isAdded()) {
                        ft.detach(gambleFragment);
                    }
                    if (groupFragment != null && groupFragment.isAdded()) {
                        ft.detach(groupFragment);
                    }
                    if (!scoreFragment.isAdded()) {
                        ft.attach(scoreFragment);
                    }
                    ft.commit();
                    fragmentManager.executePendingTransactions();

                    contentLayout.removeAllViews();
                    contentLayout.addView(scoreFragment.getView());
                } else if (checkedId == interactTabIndex) {
                    Analytics.trackEvent(GameDetailActivity.this, "记分详情_互动");
                    Logger.info("记分详情_互动");

                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    if (scoreFragment != null && scoreFragment.isAdded()) {
                        ft.detach(scoreFragment);
                    }
                    if (gambleFragment != null && gambleFragment.isAdded()) {
                        ft.detach(gambleFragment);
                    }
                    // Created on first selection and added with a tag but no container id. Its ids
                    // and gameMode 4 are set before it is added.
                    if (groupFragment == null) {
                        groupFragment = new GameInteractionFragment();
                        groupFragment.gameId = gameId;
                        groupFragment.groupId = groupId;
                        groupFragment.gameMode = 4;

                        ft.add(groupFragment, groupFragment.getClass().getSimpleName());
                    } else if (groupFragment != null) {
                        if (groupFragment.isAdded() && !groupFragment.isDetached()) {
                            return;
                        }
                        ft.attach(groupFragment);
                    }
                    ft.commit();
                    fragmentManager.executePendingTransactions();

                    contentLayout.removeAllViews();
                    contentLayout.addView(groupFragment.getView());

                    // mark read
                    dataManager.updateNum(NumberParser.parseInt(groupId), false, 1);
                    // Refreshing after the count update brings the interaction tab badge in line
                    // with the stored count.
                    refreshGambleBadge();
                } else if (checkedId == gameTabIndex) {
                    Analytics.trackEvent(GameDetailActivity.this, "记分详情_游戏");
                    Logger.info("记分详情_游戏");

                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    if (scoreFragment != null && scoreFragment.isAdded()) {
                        ft.detach(scoreFragment);
                    }
                    if (groupFragment != null && groupFragment.isAdded()) {
                        ft.detach(groupFragment);
                    }
                    // Created lazily, the same way as the interaction fragment but without a game
                    // mode.
                    if (gambleFragment == null) {
                        gambleFragment = new GameGambleFragment();
                        gambleFragment.gameId = gameId;
                        gambleFragment.groupId = groupId;
                        ft.add(gambleFragment, gambleFragment.getClass().getSimpleName());
                    } else if (gambleFragment != null) {
                        if (gambleFragment.isAdded() && !gambleFragment.isDetached()) {
                            return;
                        }
                        ft.attach(gambleFragment);
                    }
                    ft.commit();
                    fragmentManager.executePendingTransactions();

                    contentLayout.removeAllViews();
                    contentLayout.addView(gambleFragment.getView());
                }
            }
        });
    }

    /**
     * 确定比赛
     */
    public void showFinishDialog() {
        // handleBack on the score fragment picks the message. True gives the warning that
        // confirmed scores cannot be changed; false keeps the default warning about holes without
        // scores. Either way the positive button runs confirmMatch.
        String msg = "您还有球洞未录入成绩，您确定要继续吗？";
        if (scoreFragment.handleBack()) {
            msg = "一旦确认成绩将不可修改，您确定完成比赛并确认成绩吗？";
        }

        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle("提示");
        dialog.setMessage(msg);
        dialog.setNegativeButton("取消", null);
        dialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmMatch();
                dialog.dismiss();
            }
        });
        dialog.show();
        Analytics.trackEvent(GameDetailActivity.this, "记分详情_完成比赛并确认成绩");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The interaction fragment receives every result first, whatever the request code, while
        // it is added; this screen then handles its own codes.
        if (groupFragment != null && groupFragment.isAdded()) {
            groupFragment.onActivityResult(requestCode, resultCode, data);
        }

        // Codes 153 (half place), 256 (tee and start hole) and 259 (edit game) start a new
        // instance of this screen and finish this one, so all data reloads. Only the game and
        // group ids are passed, so the new instance reads the offline id as -1.
        if (resultCode == RESULT_OK &&
                (requestCode == 153 || requestCode == 256 || requestCode == 259)) {
            // 修改起始洞、修改半场、修改比赛刷新界面
            Intent intent = new Intent(this, GameDetailActivity.class);
            intent.putExtra("gameid", gameId);
            intent.putExtra("groupid", groupId);

            startActivity(intent);
            finish();
        } else if (resultCode == RESULT_OK && requestCode == 257) {
            //从选择球童界面返回
            String caddieid = data.getStringExtra("selectCaddieIds");
            if (!StringUtils.isEmpty(caddieid)) {
                InviteCaddiesRecordScoreRequest request = new InviteCaddiesRecordScoreRequest();
                request.gameid = gameId;
                request.groupid = groupId;
                request.caddies = caddieid;

                apiClient.request(request, new ApiCallback() {
                    @Override
                    public void onSuccess(int type, Object response) {
                        BaseResponse rsp = (BaseResponse) response;
                        // A positive error_code means the invitation succeeded; otherwise the
                        // server's description is shown.
                        if (rsp.error_code > 0) {
                            ToastUtil.showMessage(getApplicationContext(), "邀请成功");
                        } else {
                            ToastUtil.showMessage(getApplicationContext(), rsp.error_descr);
                        }

                    }

                    @Override
                    public void onFailure(int type, String error) {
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
                        ProgressHelper.showDialog(GameDetailActivity.this);
                    }
                });
            }

        } else if (resultCode == RESULT_OK && requestCode == 258) {
            // Applies the returned score rows and gamble order only when the score fragment is
            // attached, the lists are non-empty and the detail is loaded. It then redraws: a
            // positive localGameId uses the local display, and anything else the remote one.
            if (scoreFragment != null && scoreFragment.isAdded() && !scoreFragment.isDetached()) {
                if (data != null) {
                    ArrayList gamble = (ArrayList) data.getSerializableExtra("gamble_group");
                    ArrayList complex = (ArrayList) data.getSerializableExtra("score_complex");

                    if (complex != null && complex.size() > 0) {
                        if (scoreFragment.gameDetail != null) {
                            scoreFragment.gameDetail.score_complex = complex;
                        }
                    }
                    if (gamble != null && gamble.size() > 0) {
                        if (scoreFragment.gameDetail != null) {
                            scoreFragment.gameDetail.gamble_player_order = gamble;
                        }
                    }

                    if (scoreFragment.localGameId > 0) {
                        //local broswer
                        scoreFragment.showLocalGame();
                    } else {
                        // remote
                        scoreFragment.refreshScoreView();
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The interaction fragment may consume the back press first. When its onBackPressed
        // returns true, the activity does nothing more.
        boolean call = true;
        if (groupFragment != null && groupFragment.isAdded()) {
            // let embeded group fragment add-on handle it.
            if (groupFragment.onBackPressed()) {
                call = false;
           }
        }
        if (call) {
            if (matchConfirmed) {
                setResult(RESULT_OK);
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The translucent status bar is enabled before super.onCreate runs the base class setup.
        enableTranslucentStatusBar();
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        fragmentManager = getSupportFragmentManager();
        dataManager = new SessionDao(this.getApplicationContext());
        messageReceiver = new MessageReceiver();
        // Listens for the read-message and score-uploaded actions. RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps out, and onDestroy unregisters the receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solrenor.brother.read.message.action");
        intentFilter.addAction("score_uploaded");
        registerReceiver(messageReceiver, intentFilter,
                Context.RECEIVER_NOT_EXPORTED);

        firstResume = true;

        topBar = new InterstitialAdManager(this);
        topBar.loadAd("score");
        // A loaded ad is shown 100 ms later through TaskRunner. A null ad shows nothing.
        topBar.setListener(new InterstitialAdManager.OnAdLoadedListener() {
            @Override
            public void onAdLoaded(AdInfo ad) {
                if (ad == null) return;

                TaskRunner.getInstance().runDelayed(() -> {
                    showAd();
                }, 100L);
            }

            private void showAd() {
                topBar.showAd();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate, so the receiver lives only as long as this
        // activity.
        unregisterReceiver(messageReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the pause to the interaction fragment only while it is added and not detached.
        if (groupFragment != null && groupFragment.isAdded() && !groupFragment.isDetached()) {
            groupFragment.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The system UI is hidden on the first resume and whenever the score fragment is visible.
        // A visible interaction fragment is then told it is shown; otherwise an attached gamble
        // fragment reloads its data.
        if ((scoreFragment != null && scoreFragment.isVisible()) || firstResume) {
            firstResume = false;
            hideSystemUi();
        }

        if (groupFragment != null && groupFragment.isVisible()) {
            groupFragment.onShow();
        } else if (gambleFragment != null && gambleFragment.isAdded() && !gambleFragment.isDetached()) {
            gambleFragment.loadGambleInfo();
        }
    }

    @Override
    protected void onStart() {
        // The score fragment is created once and kept across start and stop. Its fields come from
        // the intent values read in createContentView, which runs earlier. One restored after
        // recreation is reused, its fields set again before super.onStart creates its view.
        if (scoreFragment == null) {
            Fragment restored = fragmentManager.findFragmentById(containerId);
            scoreFragment = restored instanceof GameScoreFragment ? (GameScoreFragment) restored : new GameScoreFragment();
            // A restored fragment that was detached is reattached with commitNow, so the change
            // takes effect before its fields are set.
            if (scoreFragment.isDetached()) {
                fragmentManager.beginTransaction().attach(scoreFragment).commitNow();
            }
            scoreFragment.localGameId = offlineGameId;
            scoreFragment.gameId = gameId;
            scoreFragment.groupId = groupId;
            scoreFragment.setGameLoadListener(this);
            scoreFragment.isAdmin = offlineMode;
        }
        super.onStart();
        // A new score fragment is added into contentLayout through containerId, and
        // executePendingTransactions applies it at once. A restored fragment that is already added
        // skips this.
        if (scoreFragment != null && !scoreFragment.isAdded()) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(containerId, scoreFragment);
            ft.commit();
            fragmentManager.executePendingTransactions();
        }

        // The badge is refreshed on every start, picking up counts that changed while the screen
        // was stopped.
        refreshGambleBadge();
    }

    @Override
    public void onGameLoaded(GameDetailResponse resp) {
        // A player or admin of a remote game gets the scorer's menu, as offline games do.
        offlineMode = scoreFragment.isAdmin;
    }

    // Broadcast receiver for read-message and score-uploaded broadcasts
    class MessageReceiver extends BroadcastReceiver {
        // Called when the BroadcastReceiver gets an Intent it's registered to receive
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only push messages from the game module are handled. For gamegroup, the badge is
            // refreshed when the interaction fragment is absent or detached; when that fragment is
            // added, it gets the event and the count is updated. gamescore events go to the score
            // fragment while it is added.
            if ("com.solrenor.brother.read.message.action".equals(intent.getAction())) {
                PushMessage m = (PushMessage) intent.getSerializableExtra("read_push_bean");
                if (m != null && "game".equals(m.module)) {
                    if ("gamegroup".equals(m.action)) {
                        if (groupFragment == null || (groupFragment != null && groupFragment.isDetached())) {
                            refreshGambleBadge();
                        }
                        if (groupFragment != null && groupFragment.isAdded()) {
                            groupFragment.onGameEvent(m);
                            // mark read
                            dataManager.updateNum(NumberParser.parseInt(groupId), false, 1);
                        }
                    } else if ("gamescore".equals(m.action)) {
                        // remote gambling data, when SCORE is shown
                        if (scoreFragment != null && scoreFragment.isAdded()) {
                            scoreFragment.applyGambleDescr(m);
                        }
                    }
                }
            } else if ("score_uploaded".equals(intent.getAction())) {
                // Uploaded scores are ignored once the activity is finishing or while paused is
                // set.
                if (isFinishing()) return;
                if (paused) return;
                if (scoreFragment != null && scoreFragment.isAdded()) {
                    // Merged the same way as the activity result: non-empty lists replace the
                    // score rows and gamble order on the loaded detail. Only a localGameId of 0 or
                    // below triggers a redraw here.
                    ArrayList gamble = (ArrayList) intent.getSerializableExtra("gamble_group");
                    ArrayList complex = (ArrayList) intent.getSerializableExtra("score_complex");
                    if (complex != null && complex.size() > 0) {
                        if (scoreFragment.gameDetail != null) {
                            scoreFragment.gameDetail.score_complex = complex;
                        }
                    }
                    if (gamble != null && gamble.size() > 0) {
                        if (scoreFragment.gameDetail != null) {
                            scoreFragment.gameDetail.gamble_player_order = gamble;
                        }
                    }

                    if (scoreFragment.localGameId <= 0) {
                        // remote, local use score_complex directly
                        scoreFragment.refreshScoreView();
                    }
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 交给群聊fragment处理
        if (groupFragment != null && groupFragment.sessionFragment != null) {
            // While the interaction fragment has a session fragment, touches that reach the
            // activity go to its voice handler, and its return value is used.
            return groupFragment.sessionFragment.onVoiceTouch(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * 离线比赛id
     */
    public int offlineGameId;
    /**
     * Set for offline games when createContentView reads an offline id. onGameLoaded later
     * overwrites it with the score fragment's isAdmin, and the menu builder reads it to decide on
     * the full menu.
     */
    public boolean offlineMode;

    @Override
    protected View createContentView() {
        // Pass offline game id via intent
        offlineGameId = getIntent().getIntExtra("offlinegameid", -1);
        // The default of -1 means no offline game, so any id of 0 or more turns offline mode on.
        if (offlineGameId >= 0) {
            offlineMode = true;
        }

        gameId = getIntent().getStringExtra("gameid");
        groupId = getIntent().getStringExtra("groupid");
        setRightImageResource(R.drawable.common_nav_more);
        setTitle("比赛");

        rootLayout2 = new LinearLayout(this);
        rootLayout2.setOrientation(LinearLayout.VERTICAL);
        rootLayout2.setGravity(Gravity.CENTER_HORIZONTAL);

        tabGroup = new RadioGroup(this);
        tabGroup.setGravity(Gravity.TOP);
        tabGroup.setOrientation(RadioGroup.HORIZONTAL);
        tabGroup.setBackgroundColor(getResources().getColor(R.color.color_1d1d1d));
        // The tab strip spans the full width at a fixed 40 dp height.
        rootLayout2.addView(tabGroup, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 40.0f));

        setupTabs();

        contentLayout = new FrameLayout(this);
        // containerId becomes this frame's id so the fragment transactions in onStart can target
        // it.
        contentLayout.setId(containerId);
        rootLayout2.addView(contentLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        return rootLayout2;
    }

    @Override
    protected void onRightImageClick() {
        super.onRightImageClick();

        // The menu needs loaded game info and group info; without them the click does nothing
        // beyond the base handling.
        if (scoreFragment != null && scoreFragment.gameDetail != null &&
                scoreFragment.gameDetail.gameinfo != null
                && scoreFragment.gameDetail.groupinfo != null) {
            final List<ListPopupWindow.Item> items = new ArrayList<ListPopupWindow.Item>();

            // group_start_status is copied from this screen's group in groupinfo. If the group is
            // not listed, the value stays -1 and no menu is shown.
            int group_start_status = -1 ;
            if (scoreFragment.gameDetail != null &&
                    scoreFragment.gameDetail.groupinfo != null && scoreFragment.gameDetail.groupinfo.size() > 0) {
                for (int i = 0; i < scoreFragment.gameDetail.groupinfo.size(); i++) {
                    if (scoreFragment.gameDetail.groupinfo.get(i).groupid.equals(groupId)) {
                        group_start_status = scoreFragment.gameDetail.groupinfo.get(i).group_start_status;
                        break;
                    }
                }
            }
            if(group_start_status == -1){
                return ;
            }

            // The full menu needs offlineGameId of -1, group status 3 and offlineMode true. Any
            // other case with offlineGameId -1 gets only the scorecard and cancel items. An
            // offline game, say offlineGameId 2, matches neither branch, so the empty list returns
            // without a popup.
            if (offlineGameId == -1 && group_start_status == 3 && offlineMode) {
                // game over
                items.add(new ListPopupWindow.Item(99, "完成比赛并确认成绩"));
                items.add(new ListPopupWindow.Item(100, "查看成绩卡"));
                items.add(new ListPopupWindow.Item(101, "选择球童记分"));
                // 只有一个组的可以修改半场信息
                if (scoreFragment.gameDetail != null && scoreFragment.gameDetail.groupinfo.size() == 1) {
                    items.add(new ListPopupWindow.Item(102, "修改半场"));
                }
                // Formats 1, 2 and 5 get the label that includes the start hole. Both labels use
                // id 103 and open the same tee screen.
                if (scoreFragment.gameDetail.gameinfo.gameformat == 1
                        || scoreFragment.gameDetail.gameinfo.gameformat == 2
                        || scoreFragment.gameDetail.gameinfo.gameformat == 5) {
                    items.add(new ListPopupWindow.Item(103, "修改T台/起始洞"));
                } else {
                    items.add(new ListPopupWindow.Item(103, "修改T台"));
                }

                // The edit and cancel game items are offered only when gametype is 3.
                if (3 == scoreFragment.gameDetail.gameinfo.gametype) {
                    items.add(new ListPopupWindow.Item(104, "修改比赛"));
                    items.add(new ListPopupWindow.Item(105, "取消比赛"));
                }
                items.add(new ListPopupWindow.Item(106, "取消"));
            } else if (offlineGameId == -1) {
                // 记分都只有查看成绩
                items.clear();
                items.add(new ListPopupWindow.Item(100, "查看成绩卡"));
                items.add(new ListPopupWindow.Item(106, "取消"));
            }

            if (items.size() == 0) {
                return;
            }

            final ListPopupWindow dlg = new ListPopupWindow(this, items, Gravity.BOTTOM);
            dlg.setOnItemSelectedListener( new ListPopupWindow.OnItemSelectedListener() {
                @Override
                public void onItemSelected(View parent, int pos, int id) {
                    // Dispatches on the item id. Id 106 has no branch, so choosing it does nothing
                    // here.
                    if (id == 99) {
                        showFinishDialog();
                    } else if (id == 100) {
                        // 查看成绩卡
                        Analytics.trackEvent(GameDetailActivity.this, "记分详情_查看成绩卡");
                        Intent intent = new Intent(GameDetailActivity.this, ScoreDetailActivity.class);
                        intent.putExtra("gameid", gameId);
                        startActivity(intent);
                    } else if (id == 101) {
                        String courseid = null;
                        // Any exception while reading the course id leaves it null, which shows
                        // the toast and stops before the caddie picker opens. The picker's result
                        // returns as 257.
                        try {
                            courseid = scoreFragment.gameDetail.gameinfo.courseid;
                        } catch (Exception e) {
                        }
                        if (courseid == null) {
                            ToastUtil.showMessage(getApplicationContext(), "球场不存在，请稍候再试.");
                            return;
                        }

                        Analytics.trackEvent(GameDetailActivity.this, "记分详情_选择球童记分");
                        Intent intent = new Intent(GameDetailActivity.this, SelectCaddieActivity.class);
                        intent.putExtra("courseid", courseid);
                        startActivityForResult(intent, 257);
                    } else if (id == 102) {
                        // 修改半场信息入口
                        Analytics.trackEvent(GameDetailActivity.this, "记分详情_修改半场");
                        Intent intent = new Intent(GameDetailActivity.this, SelectGameHalfPlaceActivity.class);
                        // A non-empty teamid marks the half-place screen as opened from a team.
                        // The whole score detail is passed along and the result returns as 153.
                        if (scoreFragment.gameDetail != null) {
                            if (!StringUtils.isEmpty(scoreFragment.gameDetail.gameinfo.teamid)) {
                                intent.putExtra(SelectCourseActivity.EXTRA_FROM, "team");
                            }
                        }
                        intent.putExtra("gameid", gameId);
                        intent.putExtra("courseid", scoreFragment.gameDetail.gameinfo.courseid);
                        intent.putExtra("coursename", scoreFragment.gameDetail.gameinfo.course_name);
                        intent.putExtra("gameScoreData", scoreFragment.gameDetail);

                        startActivityForResult(intent, 153);
                    } else if (id == 103) {
                        // 修改T台/开球洞
                        Analytics.trackEvent(GameDetailActivity.this, "记分详情_修改T台/起始洞");
                        openTeeSelect();
                    }  else if (id == 104) {
                        // 修改比赛
                        Analytics.trackEvent(GameDetailActivity.this, "记分详情_修改比赛");
                        Intent intent = new Intent(GameDetailActivity.this, CreateGameActivity.class);

                        // 拼接CreateGameActivity需要使用的GameDetail
                        com.solrenor.brother.model.GameDetail gameDetail = new com.solrenor.brother.model.GameDetail();
                        gameDetail.game_info = scoreFragment.gameDetail.gameinfo;
                        gameDetail.group_info = scoreFragment.gameDetail.groupinfo;
                        intent.putExtra("gamedata", gameDetail);
                        intent.putExtra("type", gameDetail.game_info.gametype);
                        startActivityForResult(intent, 259);
                    } else if (id == 105) {
                        // 取消比赛
                        Analytics.trackEvent(GameDetailActivity.this, "记分详情_取消比赛");
                        showCancelDialog();
                    }
                }
            });
            dlg.show();
        }
    }
}
