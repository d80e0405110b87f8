/*
 * Shows one game as two title tabs. Tab 0 holds a GameGroupFragment and tab 1 a
 * GameInteractionFragment for chat; switching detaches one, attaches the other and moves its view
 * into a single FrameLayout. The group fragment hands loaded GameDetail to onDetailUpdated, which
 * retitles tab 0, shows the more menu to admins or the creator, or sends games not yet started to
 * ApplyGameActivity. Ending a match first checks scores through ScoreCompleteCheckCallback, whose
 * dialog calls back into reportMatchEnded. A broadcast receiver, live from onCreate to onDestroy,
 * refreshes the group list or the chat badge.
 */
package com.solrenor.brother.ui.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.solrenor.brother.Analytics;
import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.db.SessionDao;
import com.solrenor.brother.match.CancelGameResponse;
import com.solrenor.brother.match.CompleteResponse;
import com.solrenor.brother.match.GameDetail;
import com.solrenor.brother.model.PushMessage;
import com.solrenor.brother.request.CancelGameRequest;
import com.solrenor.brother.request.CheckGameScoreCompleteRequest;
import com.solrenor.brother.request.EndWholeGameRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.util2.ListPopupWindow;
import com.solrenor.brother.util2.Logger;
import com.solrenor.brother.util2.NumberParser;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.widget.CheckableButton;
import com.solrenor.brother.widget.ConfirmDialog;

import java.util.ArrayList;

public class GameGroupActivity extends BaseTitleActivity implements  GameGroupFragment.OnDetailUpdateListener {
    /**
     * Id of the FrameLayout and also the fragment container id, so onStart can find a restored
     * group fragment by it.
     */
    private int containerId = 256;
    private FrameLayout container;
    private String gameId;
    /**
     * Latest detail from the group fragment. It stays null until onDetailUpdated runs, and the tab
     * title and the more menu read it.
     */
    GameDetail gameDetail;
    GameInteractionFragment interactionFragment;
    GameGroupFragment groupListFragment;
    SessionDao messageStore;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    PushReceiver pushReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        enableTranslucentStatusBar();
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The game id arrives as a string extra. It is passed to both fragments and parsed to an
        // int for message-store lookups.
        gameId = getIntent().getStringExtra("gameid");

        messageStore = new SessionDao(getApplicationContext());
        pushReceiver = new PushReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrenor.brother.read.message.action");
        registerReceiver(pushReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(pushReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the pause only to the fragment now showing, group list first, so at most one
        // branch runs.
        if (groupListFragment != null && groupListFragment.isAdded() && !groupListFragment.isDetached()) {
            groupListFragment.onPause();
        } else if (interactionFragment != null && interactionFragment.isAdded() && !interactionFragment.isDetached()) {
            interactionFragment.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-notifies the chat fragment when it is the visible tab on return.
        if (interactionFragment != null && interactionFragment.isVisible()) {
            interactionFragment.onShow();
        }
    }

    /**
     * Maps gamestate to the tab 0 title: 2 gives 等待开赛, 3 gives 进行中, anything above 3 gives 已结束,
     * and anything below 2 gives an empty title. With no detail yet, the default 比赛 is kept, which
     * is what setupTabs shows first.
     */
    private String getGameStateText() {
        String title = "比赛";
        if (gameDetail != null) {
            if (gameDetail.game_info.gamestate == 2) {
                title = "等待开赛";
            } else if (gameDetail.game_info.gamestate == 3) {
                title = "进行中";
            } else if (gameDetail.game_info.gamestate > 3) {
                title = "已结束";
            } else {
                title = "";
            }
        }
        return title;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs once per instance. It reuses the fragment the manager restored into containerId or
        // makes a new one, and sets the game id and detail listener either way.
        if (groupListFragment == null) {
            Fragment restored = getSupportFragmentManager().findFragmentById(containerId);
            if (restored instanceof GameGroupFragment) {
                groupListFragment = (GameGroupFragment) restored;
                // Restored while tab 1 showed it detached; tab 0 is checked again, so it comes back.
                if (groupListFragment.isDetached()) {
                    getSupportFragmentManager().beginTransaction().attach(groupListFragment).commitNow();
                }
            } else {
                groupListFragment = new GameGroupFragment();
            }
            groupListFragment.gameid = gameId;
            groupListFragment.setDetailListener(this);
        }
        // Adds the group fragment on first start. executePendingTransactions makes the add take
        // effect now instead of on a later loop.
        if (groupListFragment != null && !groupListFragment.isAdded()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(containerId, groupListFragment);
            transaction.commit();
            getSupportFragmentManager().executePendingTransactions();
        }
        // The chat badge is re-read from the message store on every start.
        updateChatBadge();
    }

    @SuppressLint("InflateParams")
    @Override
    protected View createContentView() {
        container = new FrameLayout(this);
        container.setId(containerId);

        // Tabs are built here, before any detail has loaded, so tab 0 starts with the default
        // title.
        setupTabs();

        return container;
    }

    private void setupTabs() {
        setTabTitles(new String[]{getGameStateText(), "互动"});
        // The code relies on the tab buttons having ids 0 and 1, the same values the listener
        // receives as checkedId.
        CheckableButton btnLeft = (CheckableButton) titleRadioGroup.findViewById(0);
        // Checked before the listener is attached, so this first selection runs no fragment
        // switch; onStart adds the group fragment instead.
        btnLeft.setChecked(true);
        Analytics.trackEvent(GameGroupActivity.this,"比赛详情_分组详情");
        Logger.info("比赛详情_分组详情");
        titleRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == 0) {
                    Analytics.trackEvent(GameGroupActivity.this,"比赛详情_分组详情");
                    Logger.info("比赛详情_分组详情");
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    // The group list is already showing, so the method returns and the transaction
                    // it began is never committed.
                    if (groupListFragment.isAdded() && !groupListFragment.isDetached()) {
                        return;
                    }
                    if (interactionFragment != null && interactionFragment.isAdded()) {
                        transaction.detach(interactionFragment);
                    }
                    if (!groupListFragment.isAdded() || groupListFragment.isDetached()) {
                        transaction.attach(groupListFragment);
                    }
                    transaction.commit();
                    // Commit is asynchronous, so the transaction is run before getView is read;
                    // the view is then moved into the container by hand.
                    getSupportFragmentManager().executePendingTransactions();
                    container.removeAllViews();
                    container.addView(groupListFragment.getView());
                } else if (checkedId == 1) {
                    Analytics.trackEvent(GameGroupActivity.this,"比赛详情_大互动");
                    Logger.info("比赛详情_大互动");
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    if (groupListFragment != null && groupListFragment.isAdded()) {
                        transaction.detach(groupListFragment);
                    }
                    if (interactionFragment == null) {
                        // Created lazily on the first visit, with gameId and gameMode set before
                        // the add. It is added by tag with no container id, so the fragment
                        // manager does not place its view; the code below puts it into the
                        // container.
                        interactionFragment = new GameInteractionFragment();
                        interactionFragment.gameId = gameId;
                        interactionFragment.gameMode = 3;
                        transaction.add(interactionFragment, interactionFragment.getClass().getSimpleName());
                    } else {
                        // The chat is already showing, so the method returns without committing.
                        if (interactionFragment.isAdded() && !interactionFragment.isDetached()) {
                            return;
                        }
                        transaction.attach(interactionFragment);
                    }
                    transaction.commit();
                    getSupportFragmentManager().executePendingTransactions();
                    container.removeAllViews();
                    container.addView(interactionFragment.getView());
                    // Opening chat updates this game's stored session, then the badge is refreshed
                    // from that store.
                    messageStore.updateNum(NumberParser.parseInt(gameId), false, 1);
                    updateChatBadge();
                }
            }
        });
    }

    @Override
    public void onDetailUpdated(GameDetail gameDetail) {
        // Stored first because getGameStateText reads the field.
        this.gameDetail = gameDetail;
        CheckableButton btn1= (CheckableButton) titleRadioGroup.findViewById(0);
        btn1.setText(getGameStateText());
        if (this.gameDetail.game_info.gamestate >= 3) {
            // The more icon appears only when isadmin is 1 or the creator's userid equals the
            // logged-in uid.
            if (this.gameDetail.game_info.isadmin == 1 ||
                    this.gameDetail.creator_info.userid == UserPrefs.getUid(getApplicationContext())) {
                setRightImageResource(R.drawable.common_nav_more);
            }
        } else {
            // Games not yet in progress leave this screen: ApplyGameActivity opens with the game
            // id and this activity finishes.
            if (gameDetail.game_info.gamestate < 3) {
                Intent iCreateSquad = new Intent(this, ApplyGameActivity.class);
                iCreateSquad.putExtra("gameid", gameDetail.game_info.gameid);
                startActivity(iCreateSquad);
                finish();
            }
        }
    }

    private void updateChatBadge() {
        // Reads the session found by the parsed game id and 1. A count above 0 shows the chat
        // tab's badge, and 0 or less hides it.
        int action = messageStore.getSession(NumberParser.parseInt(gameId), 1).num;
        if (action > 0) {
            CheckableButton btn1= (CheckableButton) titleRadioGroup.findViewById(1);
            btn1.setBadgeVisible(1,true);
        } else {
            CheckableButton btn1= (CheckableButton) titleRadioGroup.findViewById(1);
            btn1.setBadgeVisible(1,false);
        }
    }

    @Override
    protected void onRightImageClick() {
        super.onRightImageClick();

        // Items depend on gamestate and game type. For example, gamestate 3, gametype 1,
        // gameformat 0 and empty netholes give ids 1, 4, 5, 3, 2, 6, while gamestate 4 with the
        // same values gives only 4 and 6. Item 6 is always added and has no branch in the
        // listener.
        ArrayList<ListPopupWindow.Item> items = new ArrayList<>();
        // gameDetail is read without a null check; the icon leading here is set only in
        // onDetailUpdated, after the field is stored.
        if (gameDetail.game_info.gamestate <= 3 && gameDetail.game_info.gametype != 3) {
            items.add(new ListPopupWindow.Item(1, "修改分组"));
        }
        // Net ranking is offered only while netholes is empty, and only for gametype 1 or 4 with
        // gameformat 0.
        if (gameDetail.game_info.gamestate >= 3 && StringUtils.isEmpty(gameDetail.game_info.netholes)) {
            if ((gameDetail.game_info.gametype == 1 || gameDetail.game_info.gametype == 4) && gameDetail.game_info.gameformat == 0) {
                items.add(new ListPopupWindow.Item(4, "生成净杆排名"));
            }
        }
        if(gameDetail.game_info.gamestate <= 3){
            items.add(new ListPopupWindow.Item(5, "修改比赛"));
        }
        if (gameDetail.game_info.gamestate == 3) {
            items.add(new ListPopupWindow.Item(3, "结束比赛"));
        }
        if (gameDetail.game_info.gamestate <= 3) {
            items.add(new ListPopupWindow.Item(2, "取消比赛"));
        }
        items.add(new ListPopupWindow.Item(6, "取消"));

        final ListPopupWindow listPopupWindow = new ListPopupWindow(GameGroupActivity.this, items, Gravity.BOTTOM);
        listPopupWindow.setOnItemSelectedListener(new ListPopupWindow.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View view, int position, int id) {
                if (id == 1) {
                    Analytics.trackEvent(GameGroupActivity.this,"比赛详情_修改分组");
                    Intent iGroup = new Intent(GameGroupActivity.this, GameSubGroupActivity.class);

                    // Flattens every squad's user list into one player list, sent with the squad,
                    // game and group info to the regrouping screen.
                    ArrayList players = new ArrayList<>();

                    for (int i = 0; i < gameDetail.squad_info.size(); i++) {
                        for (int j = 0; j < gameDetail.squad_info.get(i).squad_user_list.size(); j++) {
                            players.add(gameDetail.squad_info.get(i).squad_user_list.get(j));
                        }
                    }

                    iGroup.putExtra("player", players);
                    iGroup.putExtra("squadInfo", gameDetail.squad_info);
                    iGroup.putExtra("gameinfo", gameDetail.game_info);
                    iGroup.putExtra("groupinfo", gameDetail.group_info);
                    startActivity(iGroup);
                } else if (id == 2) {
                    Analytics.trackEvent(GameGroupActivity.this,"比赛详情_取消比赛");
                    final ConfirmDialog dialog = new ConfirmDialog(GameGroupActivity.this);
                    dialog.setTitle("提示");
                    dialog.setMessage("您确定要取消比赛吗？");
                    dialog.setNegativeButton("取消", null);
                    // Only the positive button cancels; the negative button has no listener.
                    dialog.setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            cancelGame();
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }else if(id == 3){
                    Analytics.trackEvent(GameGroupActivity.this,"比赛详情_结束比赛");
                    // false means the match ends without the net-ranking screen opening
                    // afterwards.
                    finishMatch(false);
                }else if(id == 4){
                    Analytics.trackEvent(GameGroupActivity.this,"比赛详情_生成净杆");
                    // While the match is in progress it must be ended first, so finishMatch(true)
                    // opens net ranking after the end succeeds. Once the match has ended, net
                    // ranking opens directly.
                    if(gameDetail.game_info.gamestate == 3){
                        finishMatch(true);
                    }else if(gameDetail.game_info.gamestate >3){
                        openCreateNetBar();
                    }
                }else if(id == 5){
                    Analytics.trackEvent(GameGroupActivity.this,"比赛详情_修改比赛");
                    Intent iEdit = new Intent(GameGroupActivity.this, CreateGameActivity.class);
                    // CreateGameActivity takes the model GameDetail, not the match one held here,
                    // so the fields are copied across one by one. Request code 101 comes back
                    // through onActivityResult.
                    com.solrenor.brother.model.GameDetail gameDetail1 = new com.solrenor.brother.model.GameDetail();
                    gameDetail1.game_info = gameDetail.game_info;
                    gameDetail1.group_info = gameDetail.group_info;
                    gameDetail1.creator_info = gameDetail.creator_info;
                    gameDetail1.team_info = gameDetail.team_info;
                    gameDetail1.player_num = gameDetail.player_num;
                    gameDetail1.squad_info = gameDetail.squad_info;
                    iEdit.putExtra("gamedata",gameDetail1);
                    iEdit.putExtra("type",gameDetail1.game_info.gametype);
                    startActivityForResult(iEdit, 101);
                }
            }
        });
        listPopupWindow.show();
    }

    /**
     * Sends the game id and the stored detail's court info.
     */
    private void openCreateNetBar(){
        Intent iCreate = new Intent(this,CreateNetBarActivity.class);
        iCreate.putExtra("gameid",gameId);
        iCreate.putExtra("halfplace",gameDetail.game_info.court_info);
        startActivity(iCreate);
    }

    /**
     * Asks the server whether all scores are in. ScoreCompleteCheckCallback then shows the
     * matching confirmation, and its positive button calls reportMatchEnded with the same flag.
     */
    private void finishMatch(final boolean create_net_bar){
        CheckGameScoreCompleteRequest r = new CheckGameScoreCompleteRequest();
        r.gameid = this.gameId;

        apiClient.requestAsync(r, CompleteResponse.class, new ScoreCompleteCheckCallback(this, create_net_bar));
    }

    /**
     * Package-private so the dialog listeners in this package can call it. As with the other
     * responses here, an error_code above 0 counts as success: it shows a toast and, when
     * create_net_bar is true, opens the net-ranking screen.
     */
    final void reportMatchEnded(final boolean create_net_bar){
        EndWholeGameRequest request = new EndWholeGameRequest();
        request.gameid = this.gameId;

        apiClient.request(request, new ApiCallback() {
                @Override
                public final void onFailure(final int onFailure, final String onSuccess) {
                    ToastUtil.showResource(GameGroupActivity.this, R.string.request_net_err);
                }

                @Override
                public final void onSuccess(final int statuscode, final Object response) {
                    BaseResponse r = (BaseResponse) response;
                    if (r.error_code > 0) {
                        ToastUtil.showMessage(GameGroupActivity.this, "结束比赛成功");
                        if(create_net_bar) {
                            openCreateNetBar();
                        }
                    } else {
                        ToastUtil.showMessage(GameGroupActivity.this, r.error_descr);
                    }
                }
            });
    }

    // 取消比赛
    private void cancelGame(){
        CancelGameRequest r = new CancelGameRequest();
        r.gameid = gameId;
        apiClient.requestAsync(r, CancelGameResponse.class, new CancelGameCallback());
    }

    /**
     * On success it sets RESULT_OK before finishing so the calling screen sees the cancel;
     * otherwise it shows the server's error_descr.
     */
    final class CancelGameCallback extends ApiCallback {

        @Override
        public final void onFailure(final int onFailure, final String onSuccess) {
            ToastUtil.showResource(GameGroupActivity.this, R.string.request_net_err);
        }

        @Override
        public final void onSuccess(final int statuscode, final Object response) {
            CancelGameResponse r = (CancelGameResponse) response;
            if (r.error_code > 0) {
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                ToastUtil.showMessage(GameGroupActivity.this, r.error_descr);
            }
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result goes to whichever fragment is visible, group list first.
        if (groupListFragment != null && groupListFragment.isVisible()) {
            groupListFragment.onActivityResult(requestCode, resultCode, data);
        } else if (interactionFragment != null && interactionFragment.isVisible()) {
            interactionFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The chat fragment gets the back press first while it is added; the activity handles it
        // only if the fragment returns false.
        if (interactionFragment == null || !interactionFragment.isAdded() || !interactionFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Once the chat fragment has a session fragment, every touch reaching the activity goes to
        // its voice handler, and the activity's own handling is skipped.
        if (interactionFragment != null && interactionFragment.sessionFragment != null) {
            return interactionFragment.sessionFragment.onVoiceTouch(event);
        }
        return super.onTouchEvent(event);
    }

    class PushReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the PushMessage from the read_push_bean extra; a missing message, or one with
            // another module or action, is ignored.
            PushMessage message = (PushMessage) intent.getSerializableExtra("read_push_bean");

            if (message != null && "game".equals(message.module) && "gamegroup".equals(message.action)) {
                // Group pushes refresh the list only while it is attached.
                if (groupListFragment != null && groupListFragment.isAdded() && !groupListFragment.isDetached()) {
                    groupListFragment.refreshGroupViews();
                }
            } else if (message != null && "game".equals(message.module) && "chat".equals(message.action)) {
                // Chat pushes light the badge while chat is not open. While it is open, the event
                // goes to the fragment and the session is updated as on opening the tab.
                if (interactionFragment == null || (interactionFragment != null && interactionFragment.isDetached())) {
                    updateChatBadge();
                }
                if (interactionFragment != null && interactionFragment.isAdded() && !interactionFragment.isDetached()) {
                    interactionFragment.onGameEvent(message);
                    messageStore.updateNum(NumberParser.parseInt(gameId), false, 1);
                }
            }
        }
    }

}
