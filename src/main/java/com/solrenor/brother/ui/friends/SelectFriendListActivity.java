/*
 * Shows the user's friends in an alphabetic sticky-header list with a letter side bar, lets the
 * user check one or many of them, and then acts on the choice according to the "from" intent
 * extra. createContentView reads the extras and builds the views. onCreate then fills the list
 * from the intent, from a team's member list, or from the local store followed by a server sync.
 * Every load goes through applyFriendList and then refreshList, which sort the data and rebuild
 * the adapter sections, the side bar and the strip of selected avatars. Selection lives only in
 * the isChecked flag of each Friend in friends and pinnedFriends; the helper methods, the search
 * fragment and the avatar strip all read or update that flag. confirmSelection, the back button
 * and onActivityResult (keyed by request codes 100 to 105) turn the checked set into a returned
 * result, a server request, a chat, or a sign-up flow.
 */
package com.solrenor.brother.ui.friends;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Process;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.ApiRequest;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.db.SessionDao;
import com.solrenor.brother.db.UserDao;
import com.solrenor.brother.emoji.FriendService;
import com.solrenor.brother.emoji.GameSync;
import com.solrenor.brother.match.ChatInfoResponse;
import com.solrenor.brother.match.FriendListResponse;
import com.solrenor.brother.match.TeamMembersResponse;
import com.solrenor.brother.match.TeamSummaryResponse;
import com.solrenor.brother.model.ChatSession;
import com.solrenor.brother.model.Friend;
import com.solrenor.brother.model.GameInfo;
import com.solrenor.brother.model.Squad;
import com.solrenor.brother.pay.GolfBPayKeyboardAcitity;
import com.solrenor.brother.pay.PayDialogs;
import com.solrenor.brother.request.AddGroupUserRequest;
import com.solrenor.brother.request.BatchHelpApplyGameRequest;
import com.solrenor.brother.request.DeleteGroupUserRequest;
import com.solrenor.brother.request.DeleteTeamerRequest;
import com.solrenor.brother.request.GetFriendsRequest;
import com.solrenor.brother.request.HelpApplyGameDetailRequest;
import com.solrenor.brother.request.InvitationCardRequest;
import com.solrenor.brother.request.SetTeamAdminRequest;
import com.solrenor.brother.request.TeamUserListRequest;
import com.solrenor.brother.request.UserGroupRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.ui.game.ApplyGameDialogActivity;
import com.solrenor.brother.ui.game.GameAddPlayerFromSaosaoActivity;
import com.solrenor.brother.ui.session.ChatActivity;
import com.solrenor.brother.ui.session.ChatGroupListActivity;
import com.solrenor.brother.ui.session.ChatUtil;
import com.solrenor.brother.ui.team.TeamListActivity;
import com.solrenor.brother.util2.Logger;
import com.solrenor.brother.util2.NumberParser;
import com.solrenor.brother.util2.PinyinUtil;
import com.solrenor.brother.util2.TaskRunner;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.ConfirmDialog;
import com.solrenor.brother.widget.SideBar;
import com.solrenor.brother.widget.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 *
 * from :
 * 1.selectfriend 返回选中的人，格式：  (int→id,String→nickname的map)
 * 2.oneFriend 选择好友，回调 Friend
 * 3.groupchat，选人发起聊天
 * 4.addtogroupchat，群聊天 选人,groupid
 * 5.deletefromgroup，在群聊天删除人 groupid
 * 6.addtoteam，选择人,参数 filterdata 过滤某些人
 * 7.addteamadmin,群设置。选择人增加管理员
 * 8.deleteteammember,群设置 => 删除人 filterdata 数组形式的过滤条件
 * 9.invitationCard 邀请卡发送
 */

//选人界面
public class SelectFriendListActivity extends BaseTitleActivity  {

    /**
     * Sticky-header list; headerContainer and footerContainer are both added as header views, so
     * adapter positions are shifted relative to list positions.
     */
    private StickyListHeadersListView listView;
    private FriendListAdapter adapter;
    /**
     * Main list, passed by reference to the adapter and to the search fragment; applyFriendList
     * refills it in place instead of replacing it so those references stay current.
     */
    private ArrayList<Friend> friends = new ArrayList<>();
    private SideBar sideBar;
    /**
     * Mode string from the intent; it selects the title, the header rows, single or multiple
     * selection, and what confirmSelection does.
     */
    private String from;
    /**
     * Defaults to -1 when absent; "addtogroupchat" only calls the server when this is positive.
     */
    private int groupId;

    /**
     * Made visible for every mode except "oneFriend" in createContentView.
     */
    private View selectedFriendBar;//选中条
    private Button confirmButton;
    /**
     * Holds one avatar ImageView per checked friend, each tagged with the friend's id;
     * updateSelectedCover uses the tag to avoid duplicates and to find the view to remove.
     */
    private LinearLayout selectedCoverLayout;//显示选中的好友

    /**
     * Defaults to 0 when absent; onCreate only loads team members when it is positive.
     */
    private int teamId;
    /**
     * Ids that applyFriendList drops from the list entirely.
     */
    private ArrayList<Integer> filterIds;
    /**
     * Ids that stay in the list but are flagged unableSelected.
     */
    private ArrayList<Integer> unableSelectedIds;
    /**
     * Upper bound on checked people in "selectplayer" mode (default 4); it is also passed to the
     * search fragment as maxSelect.
     */
    public int selectTotalNum;   //选人总数
    /**
     * Toggled by the last row of the unregistered-friend header; when true and pinnedFriends is
     * non-empty, refreshList shows the pinned group as the first section.
     */
    private boolean headerExpanded = false;
    private View searchHeadView;
    private LinearLayout headerContainer;
    private LinearLayout footerContainer;

    private String gameId;
    private boolean isSubGroupSelect;

    /**
     * Friends of type 2 that sortFriends moves out of the main list in "selectplayer" mode, plus
     * those added from the add-friend screen. Their checked state counts toward every selection
     * helper.
     */
    private ArrayList<Friend> pinnedFriends = new ArrayList<>();

    /**
     * False only for "oneFriend", where a row tap returns that friend immediately.
     */
    private boolean checkMode;//判断单选还是多选

    /**
     * Replaced in createContentView by the "userids" extra and can become null; applyFriendList
     * checks for null before checking these ids.
     */
    public ArrayList<Integer> preselectedUserIds = new ArrayList<>();

    /**
     * Created on first use in showSearch and reused on every later show.
     */
    FriendSearchResultFragment searchFragment;
    private UserDao friendStore;

    /**
     * Reads all extras into fields first, because the listeners and onCreate depend on them. It
     * then inflates the layout, adds the header containers, wires the adapter callbacks and
     * applies mode-specific title and header rows.
     */
    @Override
    public View createContentView() {
        friendStore = new UserDao(this);
        isSubGroupSelect = getIntent().getBooleanExtra("isSubGroupSelect", false);
        from = getIntent().getStringExtra("from");
        gameId = getIntent().getStringExtra("gameid");
        groupId = getIntent().getIntExtra("groupid", -1);
        preselectedUserIds = getIntent().getIntegerArrayListExtra("userids");
        teamId = getIntent().getIntExtra("teamid", 0);

        // Both lists may be null when the extras are missing; every later use checks for null
        // first.
        filterIds = (ArrayList<Integer>) getIntent().getSerializableExtra("filterdata");
        unableSelectedIds = (ArrayList<Integer>) getIntent().getSerializableExtra("unableselected");
        selectTotalNum = getIntent().getIntExtra("selectTotalNum", 4);

        final View view = LayoutInflater.from(this).inflate(R.layout.friend_list, null, false);
        listView = (StickyListHeadersListView) view.findViewById(R.id.refresh_listheader_listview_id);

        selectedFriendBar = view.findViewById(R.id.friend_list_bottom_selected_friend);
        confirmButton = (Button) view.findViewById(R.id.friend_list_bottom_confirm_btn);
        selectedCoverLayout = (LinearLayout) view.findViewById(R.id.friend_list_bottom_selected_cover);
        // Routes the confirm button to onClick below, where the at-least-one-checked rule is
        // enforced.
        confirmButton.setOnClickListener(this);
        // Holds the search head plus any mode-specific rows; it is added as a non-selectable
        // header so it scrolls with the list.
        headerContainer = new LinearLayout(this);
        headerContainer.setOrientation(LinearLayout.VERTICAL);
        headerContainer.setBackgroundColor(getResources().getColor(R.color.color_f5f5f5));
        listView.addHeaderView(headerContainer, null, false);

        footerContainer = new LinearLayout(this);
        footerContainer.setOrientation(LinearLayout.VERTICAL);
        footerContainer.setBackgroundColor(getResources().getColor(R.color.color_f5f5f5));
        listView.addHeaderView(footerContainer, null, false);

        // The adapter reads the same friends list object, so notifyDataSetChanged is enough after
        // in-place edits.
        adapter = new FriendListAdapter(this, friends);
        if("oneFriend".equals(from)) {
            checkMode = false;
        }else{
            checkMode = true;
        }
        adapter.setCheckMode(checkMode);
        adapter.setOnFriendActionListener(new FriendListAdapter.OnFriendActionListener() {
            @Override
            public void onCheckClick(View view, int position, final Friend friend) {
                if("selectplayer".equals(from)){
                    int checkNum = getCheckedCount();
                    if(checkNum >= selectTotalNum && !friend.isChecked){
                        ToastUtil.showMessage(SelectFriendListActivity.this,"每组只能选择4个球友.");
                        ((CheckBox) view).setChecked(false);
                        return;
                    }
                }
                // Flip the flag first; the checkbox and the avatar strip are then both synced from
                // that flag.
                if (friend.isChecked) {
                    friend.isChecked = false;
                } else {
                    friend.isChecked = true;
                }
                ((CheckBox) view).setChecked(friend.isChecked);
                updateSelectedCover(friend);
            }

            @Override
            public void onCoverClick(View view, int position, Friend friend) {
                Intent intent = new Intent(SelectFriendListActivity.this, FriendDetailActivity.class);
                intent.putExtra("uid", friend.id);
                startActivity(intent);
            }

            @Override
            public void onRowClick(View view, int position, Friend friend) {
                if("oneFriend".equals(from)){
                    Intent intent = new Intent();
                    intent.putExtra("result", friend);
                    setResult(RESULT_OK, intent);
                    finish();
                }else if(checkMode){
                    View v = view.findViewById(R.id.friend_list_item_checkbox);
                    onCheckClick(v, position, friend);
                }
            }
        });
        listView.setAdapter(adapter);
        sideBar = (SideBar) view.findViewById(R.id.refresh_listheader_sidebar);

        searchHeadView = getLayoutInflater().inflate(R.layout.friend_search_head_layout, null);
        headerContainer.addView(searchHeadView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 50.0f)));
        // Tapping the search head hides the title bar and then opens the search overlay.
        searchHeadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideTitleBar();
                showSearch();
            }
        });
        // Chooses the title and extra header rows per mode; only "selectplayer" (outside sub-group
        // selection) gets the unregistered-friend rows and only "invitationCard" gets the
        // team/discussion-group rows.
        if("oneFriend".equals(from)){
            setTitleText(R.string.my_friend);
        }else if("selectplayer".equals(from)){
            setTitleText(R.string.my_friend);
            if(friends.size() == 0 && !isSubGroupSelect){
                addUnregisteredHeader();
            }
            selectedFriendBar.setVisibility(View.VISIBLE);
        }else if("invitationCard".equals(from)){
            setTitleText("选择");
            selectedFriendBar.setVisibility(View.VISIBLE);
            addTeamHeader();
        }else if("helpfriendapply".equals(from)){
            // The title comes from the caller in this mode.
            setTitleText(getIntent().getStringExtra("title"));
            selectedFriendBar.setVisibility(View.VISIBLE);
        }else{
            setTitleText(R.string.my_friend);
            selectedFriendBar.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<Friend> data = (ArrayList<Friend>) getIntent().getSerializableExtra("data");
        if(data == null){
            if("helpfriendapply".equals(from) && teamId > 0){
                loadTeamMembers();
            }else{
                loadFriends();
            }
        }else{
            applyFriendList(data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRightButtonClick() {
        super.onRightButtonClick();
    }

    @Override
    protected void onRightImageClick() {
        super.onRightImageClick();
    }

    /**
     * Creates the search fragment once, sharing the friends list with it. On every call it
     * reapplies the selection settings, adds the fragment to the overlay container, and fades the
     * overlay in over 250 ms before focusing the input.
     */
    private void showSearch() {
        FragmentManager fm = getSupportFragmentManager();
        if(searchFragment == null){
            searchFragment = new FriendSearchResultFragment();
            searchFragment.source = from;
            searchFragment.allFriends = friends;
            searchFragment.setListener(new FriendSearchResultFragment.SearchResultListener() {
                @Override
                public void onCancel() {
                    hideSearch();
                }

                @Override
                public void onClear() {
                }

                @Override
                public void onFriendClicked(Friend friend) {
                    if("oneFriend".equals(from)) {
                        Intent intent = new Intent();
                        intent.putExtra("result", friend);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }

                // Mirrors a check change made in search results onto the matching entries, matched
                // by syncIds. The first match in pinnedFriends and the first match in friends are
                // each updated, along with the avatar strip; notifyDataSetChanged then redraws the
                // list.
                @Override
                public void onFriendChecked(Friend friend) {
                    for (int j = 0; j < pinnedFriends.size(); j++) {
                        Friend f = pinnedFriends.get(j);
                        if (f.syncIds() == friend.syncIds()) {
                            f.isChecked = friend.isChecked;
                            updateSelectedCover(f);
                            break;
                        }
                    }
                    for (int i = 0; i < friends.size(); i++) {
                        Friend f = friends.get(i);
                        if (f.syncIds() == friend.syncIds()) {
                            f.isChecked = friend.isChecked;
                            updateSelectedCover(f);
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            });

        }
        // The container must be visible before the fragment is added so the fade-in is seen.
        contentView.findViewById(R.id.friend_list_search_layout).setVisibility(View.VISIBLE);
        // Re-applied on each show, so the fragment always gets the current filter, disabled ids
        // and limit.
        if("oneFriend".equals(from)){
            searchFragment.selectMode = false;
        }else{
            searchFragment.selectMode = true;
            searchFragment.excludedIds = filterIds;
            searchFragment.disabledIds = unableSelectedIds;
            searchFragment.maxSelect = selectTotalNum;
        }
        // hideSearch removes the fragment again, so adding it here on every show does not stack
        // copies.
        FragmentTransaction t = fm.beginTransaction();
        t.add(R.id.friend_list_search_layout, searchFragment);
        t.commit();

        // Disabled while the overlay is up so a second tap cannot add the fragment twice;
        // hideSearch turns it back on.
        searchHeadView.setClickable(false);
        contentView.findViewById(R.id.friend_list_search_layout).requestFocus();
        contentView.findViewById(R.id.friend_list_search_layout).setClickable(true);
        // Start fully transparent so the 250 ms animation fades the overlay in from nothing.
        contentView.findViewById(R.id.friend_list_search_layout).setAlpha(0);
        contentView.findViewById(R.id.friend_list_search_layout).animate().alpha(1).setDuration(250).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {}
            @Override
            public void onAnimationRepeat(Animator arg0) {}
            @Override
            public void onAnimationEnd(Animator arg0) {
                // Forces full opacity at the end and only then focuses the input, after the
                // overlay is fully shown.
                contentView.findViewById(R.id.friend_list_search_layout).setAlpha(1);
                searchFragment.focusInput();
            }
            @Override
            public void onAnimationCancel(Animator arg0) {}
        }).start();
    }

    /**
     * Restores the title bar and fades the overlay out. When the animation ends it clears the
     * keyword, detaches and removes the fragment, empties and hides the container, and re-enables
     * the search head. onBackPressed uses isAdded on the fragment to decide whether to call this.
     */
    private void hideSearch() {
        showTitleBar();
        contentView.findViewById(R.id.friend_list_search_layout).setAlpha(1);
        contentView.findViewById(R.id.friend_list_search_layout).animate().alpha(0).setDuration(250).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {}
            @Override
            public void onAnimationRepeat(Animator arg0) {}
            @Override
            public void onAnimationEnd(Animator arg0) {
                // Clearing the keyword first means the next showSearch starts with an empty query.
                searchFragment.setKeyword("");
                FragmentTransaction t = getSupportFragmentManager().beginTransaction();
                t.detach(searchFragment);
                t.remove(searchFragment);
                t.commit();

                ((ViewGroup)contentView.findViewById(R.id.friend_list_search_layout)).removeAllViews();
                contentView.findViewById(R.id.friend_list_search_layout).setVisibility(View.GONE);
                searchHeadView.setClickable(true);
            }
            @Override
            public void onAnimationCancel(Animator arg0) {}
        }).start();
    }

    /**
     * Reads stored friends on a background job and shows them in onPostExecute on the main thread.
     * Only after that does it ask the server, so the stored list appears before the network reply.
     */
    private void loadFriends() {
        TaskRunner.getInstance().execute(new TaskRunner.Job<String, ArrayList<Friend>>() {
            @Override
            protected ArrayList<Friend> doInBackground(String... arg0) {
                return friendStore.getFriends();
            }

            @Override
            protected void onPostExecute(ArrayList<Friend> result) {
                super.onPostExecute(result);
                applyFriendList(result);
                syncFriends();
            }
        }, new String[0]);
    }

    /**
     * Fetches the server friend list. A positive error_code is treated as success: the server list
     * replaces the shown one and is saved in the background. Any other code shows error_descr, and
     * a transport failure is ignored.
     */
    private void syncFriends() {
        apiClient.requestAsync(new GetFriendsRequest(), FriendListResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(int statusCode, Object responseObj) {
                final FriendListResponse response = (FriendListResponse) responseObj;
                if (response.error_code > 0) {
                    applyFriendList(response.vs);
                    // Database writes are handed to TaskRunner so they stay off the main thread.
                    TaskRunner.getInstance().submit(() -> {
                        asyncDoSyncSaveFriends(response);
                    });
                } else {
                    ToastUtil.showMessage(getApplicationContext(), response.error_descr);
                }
            }

            @Override
            public void onFailure(int statusCode, String strResponse) {}

            // 保存服务器好友到本地，并删除本地多余的好友
            private void asyncDoSyncSaveFriends(FriendListResponse response){
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                long now = System.currentTimeMillis();
                try {
                    if (response.vs != null) {
                        for (int i = 0; i < response.vs.size(); i++) {
                            Friend f = response.vs.get(i);
                            f.updatetime = System.currentTimeMillis();
                            friendStore.saveUser(f);
                        }
                        // Re-read after saving so the comparison sees the store as it now is,
                        // including the rows just written.
                        ArrayList<Friend> localfriends = friendStore.getFriends();
                        for (int i = 0; i < localfriends.size(); i++) {
                            Friend ft = localfriends.get(i);
                            boolean isExist = false;
                            for (int j = 0; j < response.vs.size(); j++) {
                                Friend newFriend = response.vs.get(j);
                                if (ft.syncIds() == newFriend.syncIds()) {
                                    isExist = true;
                                    break;
                                }
                            }
                            if (!isExist) {
                                friendStore.deleteUser(ft.syncIds());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.info("addOrUpdateFriendTime = " + (System.currentTimeMillis() - now));
            }

        });
    }

    /**
     * Loads a team's admins and members for "helpfriendapply", showing a progress dialog between
     * onStart and onComplete. A non-positive error_code results in an empty list.
     */
    private void loadTeamMembers() {
        TeamUserListRequest r = new TeamUserListRequest();
        r.teamid = teamId;
        apiClient.requestAsync(r, TeamMembersResponse.class, new ApiCallback() {
            @Override
            public void onFailure(int statusCode, String strResponse) {
                ToastUtil.showResource(SelectFriendListActivity.this, R.string.request_net_err);
            }

            @Override
            public void onComplete() {
                ProgressHelper.dismissDialog();
            }

            @Override
            public void onStart() {
                ProgressHelper.showDialog(SelectFriendListActivity.this);
            }

            @Override
            public void onSuccess(int code, Object arg0) {
                TeamMembersResponse response = (TeamMembersResponse) arg0;
                ArrayList<Friend> temp = new ArrayList<>();
                if (response != null && response.error_code > 0) {
                    // Admins are added before ordinary members; sortFriends later reorders
                    // everything by index letter.
                    temp.addAll(response.team_admin_list);
                    temp.addAll(response.team_user_list);
                }
                applyFriendList(temp);
            }
        });
    }

    /**
     * Merges a freshly loaded list into the screen. Checked state is carried over by syncIds, the
     * contents are replaced in place, filtered ids are removed, unselectable ids are flagged,
     * preselected ids are checked, and refreshList redraws. Example: if friend 7 was checked and
     * the new list contains 7, the new object for 7 becomes checked. Carry-over only ever sets the
     * flag, it never clears one.
     */
    private void applyFriendList(ArrayList<Friend> temp) {
        if (friends != null && friends.size() > 0) {
            // 恢复已选状态
            for (int i = 0; i < friends.size(); i++) {
                Friend oldfriend = friends.get(i);
                for (int j = 0; j < temp.size(); j++) {
                    Friend newfriend = temp.get(j);
                    if (oldfriend.syncIds() == newfriend.syncIds() && oldfriend.isChecked) {
                        newfriend.isChecked = true;
                        break;
                    }
                }
            }
        }

        // In-place replacement keeps the adapter's and search fragment's references pointing at
        // the current data.
        friends.clear();
        friends.addAll(temp);

        if(filterIds != null && filterIds.size() > 0){
            // Iterates backwards so remove(j) cannot shift entries that have not been visited yet.
            for(int j = friends.size()-1; j >= 0; j--){
                for(int i=0; i<filterIds.size(); i++){
                    if(filterIds.get(i) == friends.get(j).id){
                        friends.remove(j);
                        break;
                    }
                }
            }
        }

        if(unableSelectedIds != null && unableSelectedIds.size() > 0){
            for(int j = friends.size()-1; j >= 0; j--){
                for(int i=0; i<unableSelectedIds.size(); i++){
                    if(unableSelectedIds.get(i) == friends.get(j).id){
                        friends.get(j).unableSelected = true;
                        break;
                    }
                }
            }
        }

        // Runs after filtering, so a preselected id that is also in filterIds is no longer in the
        // list and stays unchecked.
        if(preselectedUserIds != null && preselectedUserIds.size() > 0){
            for(int j = friends.size()-1; j >= 0; j--){
                Friend friend = friends.get(j);
                for(int i=0; i<preselectedUserIds.size(); i++) {
                    if (friend != null && friend.id == preselectedUserIds.get(i)) {
                        friend.isChecked = true;
                        break;
                    }
                }
            }
        }

        refreshList();
    }

    /**
     * Returns every checked friend, main list first and then pinned, as the "result" list and
     * closes. Confirm, back and the left title button all use it in "selectplayer" mode, so
     * leaving that mode always hands back the current selection.
     */
    private void returnSelectedPlayers(){
        ArrayList<Friend> results = new ArrayList<Friend>();
        for (int i = 0; i < friends.size(); i++) {
            Friend f = friends.get(i);
            if (f.isChecked) {
                results.add(f);
            }
        }
        for (int i = 0; i < pinnedFriends.size(); i++) {
            Friend f = pinnedFriends.get(i);
            if (f.isChecked) {
                results.add(f);
            }
        }
        Intent intent = new Intent();
        intent.putExtra("result", results);
        setResult(RESULT_OK, intent);
        finish();
    }

    @SuppressLint("UseSparseArrays")
    private void confirmSelection() {
        if ("selectfriend".equals(from)) {
            Intent intent = new Intent();
            // Pinned entries go in first and main-list entries second, so if an id appears in
            // both, the main list's nickname is the one kept.
            HashMap<Integer, String> results = new HashMap<Integer, String>();
            for (int j = 0; j < pinnedFriends.size(); j++) {
                Friend f = pinnedFriends.get(j);
                if (f.isChecked) {
                    results.put(f.id, f.nickname);
                }
            }
            for (int i = 0; i < friends.size(); i++) {
                Friend f = friends.get(i);
                if (f.isChecked) {
                    results.put(f.id, f.nickname);
                }
            }
            intent.putExtra("result", results);
            setResult(RESULT_OK, intent);
            finish();
        } else if ("groupchat".equals(from)) {
            startChat(false);
        } else if ("addtogroupchat".equals(from)) {
            // With a known group the checked ids are added to it as a comma-separated string and
            // the screen closes on success; without one this falls back to starting a new chat.
            final int tmpGid = groupId;
            if (tmpGid > 0) {
                AddGroupUserRequest r = new AddGroupUserRequest();
                r.groupid = tmpGid;
                r.userid = getCheckedIdsString();
                apiClient.request(r, new ApiCallback() {
                    @Override public void onFailure(int statusCode, String strResponse) {
                        ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
                    }
                    @Override public void onSuccess(int statusCode, Object responseObj){
                        BaseResponse s = (BaseResponse) responseObj;
                        if (s.error_code > 0) {
                            finish();
                        } else {
                            ToastUtil.showMessage(getApplicationContext(), s.error_descr);
                        }
                    }
                });
            } else {
                startChat(false);
            }
        } else if ("deletefromgroup".equals(from)) {
            DeleteGroupUserRequest r = new DeleteGroupUserRequest();
            r.groupid = groupId;
            r.userid = getCheckedIdsString();
            apiClient.request(r, new ApiCallback() {
                @Override public void onFailure(int statusCode, String strResponse) {
                    ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
                }
                @Override public void onSuccess(int statusCode, Object arg0) {
                    BaseResponse s = (BaseResponse) arg0;
                    if (s.error_code > 0) {
                        finish();
                    } else {
                        ToastUtil.showMessage(getApplicationContext(), s.error_descr);
                    }
                }
            });
        } else if ("selectplayer".equals(from)) {
            returnSelectedPlayers();
        } else if ("addtoteam".equals(from)) {
            String ids = getCheckedIdsString();
            Intent intent = new Intent();
            intent.putExtra("result", ids);
            setResult(RESULT_OK, intent);
            finish();
        } else if ("addteamadmin".equals(from)) {
            String ids = getCheckedIdsString();
            // With nothing checked the screen just closes without a request; the same guard
            // appears in the next two branches.
            if (StringUtils.isEmpty(ids)) {
                finish();
                return;
            }
            SetTeamAdminRequest r = new SetTeamAdminRequest();
            r.admins = ids;
            r.teamid = teamId;
            apiClient.requestAsync(r, BaseResponse.class, new ApiCallback() {
                @Override
                public void onFailure(int statusCode, String strResponse) {
                    ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
                }

                @Override
                public void onSuccess(int statusCode, Object arg0) {
                    BaseResponse s = (BaseResponse) arg0;
                    if (s.error_code > 0) {
                        finish();
                    } else {
                        ToastUtil.showMessage(getApplicationContext(), s.error_descr);
                    }
                }
            });
        } else if ("deleteteammember".equals(from)) {
            final String ids = getCheckedIdsString();
            if (StringUtils.isEmpty(ids)) {
                finish();
                return;
            }
            DeleteTeamerRequest r = new DeleteTeamerRequest();
            r.teamid = teamId;
            r.teamer = ids;
            apiClient.requestAsync(r, BaseResponse.class, new ApiCallback() {
                @Override
                public void onFailure(int statusCode, String strResponse) {
                    ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
                }

                @Override
                public void onSuccess(int statusCode, Object arg0) {
                    BaseResponse s = (BaseResponse) arg0;
                    if (s.error_code > 0) {
                        finish();
                    } else {
                        ToastUtil.showMessage(getApplicationContext(), s.error_descr);
                    }
                }
            });
        }else if ("invitationCard".equals(from)) {
            String ids = getCheckedIdsString();
            if (StringUtils.isEmpty(ids)) {
                finish();
                return;
            }
            startChat(true);
        }else if("helpfriendapply".equals(from)){
            // Opens the sign-up dialog for the game (request code 103). Returns silently when no
            // gameinfo extra was passed.
            GameInfo gameinfo = (GameInfo) getIntent().getSerializableExtra("gameinfo");
            ArrayList<Squad> squadInfo = (ArrayList<Squad>) getIntent().getSerializableExtra("squad_info");

            if(gameinfo == null) return;
            Intent intent = new Intent(SelectFriendListActivity.this, ApplyGameDialogActivity.class);
            intent.putExtra("squadinfo", squadInfo);
            // With exactly one person checked, the dialog is prefilled from that person's data and
            // a real name is required; with several, neither a phone nor a real name is asked for.
            if(getCheckedCount() == 1) {
                String ids = getCheckedIdsString();
                HashMap<String, String> map = new HashMap<>();
                //查找此人的资料
                ArrayList<Friend> tempList = new ArrayList<>();
                tempList.addAll(friends);
                tempList.addAll(pinnedFriends);

                // Searches both lists for the single checked id, comparing syncIds with the parsed
                // id string; realname falls back to nickname when empty.
                for(int i=0; i<tempList.size(); i++){
                    Friend f = tempList.get(i);
                    if(f.syncIds() == NumberParser.parseInt(ids)){
                        map.put("realname", StringUtils.isEmpty(f.realname)?f.nickname:f.realname);
                        map.put("phone", f.mobile);
                        map.put("gender", f.gender+"");
                        break;
                    }
                }
                intent.putExtra("info", map);

                intent.putExtra("needphone",false);
                intent.putExtra("needrealname",true);
            }else{
                intent.putExtra("needphone",false);
                intent.putExtra("needrealname",false);
            }

            // Preselects a squad only when there is a real choice. Example: squads A(team 5) and
            // B(team 9) with teamId 9 give total 2 and pass B's id; with a single squad nothing is
            // passed.
            if(squadInfo != null){
                int total = 0;
                int selectedSquadId = 0;
                for(int i=0; i < squadInfo.size(); i++){
                    Squad s = squadInfo.get(i);
                    if(s != null && s.team_info != null){
                        total ++;
                        if(s.team_info.teamid == teamId){
                            selectedSquadId = s.id;
                        }
                    }
                }
                if(total > 1 && selectedSquadId > 0){
                    intent.putExtra("selectedSquadid", selectedSquadId);
                }
            }
            intent.putExtra("playernum", getCheckedCount());
            intent.putExtra("is_pre_payment", gameinfo.is_pre_payment);  // 提前支付
            intent.putExtra("payinfo", gameinfo.pay_info);
            intent.putExtra("refund_end_time",gameinfo.refund_end_time);
            startActivityForResult(intent, 103);
        }
    }

    /**
     * Asks the server to send the game invitation to a chat group id or to a user id, whichever is
     * non-empty (the callers pass exactly one). On success the invite card is sent in the
     * background and the screen returns true as "result".
     */
    private void openP2pChat(String cids, String userids){
        InvitationCardRequest r = new InvitationCardRequest();
        if (!StringUtils.isEmpty(cids)) r.chatgroup = cids;
        if (!StringUtils.isEmpty(userids)) r.p2p = userids;
        r.gameid = gameId;
        apiClient.requestAsync(r, ChatInfoResponse.class, new ApiCallback() {
            // Runs on a TaskRunner thread, so its priority is lowered before sending the card.
            private void sendInviteCard(ChatInfoResponse response){
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                ChatUtil.sendInviteCard(getApplicationContext(),response.chat_info);
            }
            @Override
            public void onFailure(int statusCode, String strResponse) {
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
                ProgressHelper.showDialog(SelectFriendListActivity.this);
            }

            @Override
            public void onSuccess(int statusCode, Object arg0) {
                ChatInfoResponse response = (ChatInfoResponse) arg0;
                // A non-positive code shows the generic network error instead of the server's
                // description.
                if(response.error_code > 0){
                    // 异步发送邀请卡
                    TaskRunner.getInstance().submit(() ->{
                        sendInviteCard(response);
                    });
                    Intent intent = new Intent();
                    intent.putExtra("result", true);
                    setResult(RESULT_OK, intent);
                    finish();
                }else{
                    ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
                }
            }
        });
    }

    /**
     * Joins the syncIds of checked people, pinned first, and counts them. Exactly one person opens
     * a direct chat or a direct invitation. Several people are sent to the server as a new group,
     * which is then saved as a local session and opened or invited.
     */
    private void startChat(final boolean isInvitationCard) {
        String v = "";
        int count = 0;
        Friend singleChat = null;
        for (int j = 0; j < pinnedFriends.size(); j++) {
            Friend f = pinnedFriends.get(j);
            if (f.isChecked) {
                if (StringUtils.isEmpty(v)) {
                    v = "" + f.syncIds();
                } else {
                    v += "," + f.syncIds();
                }
                count++;
                singleChat = f;
            }
        }
        for (int i = 0; i < friends.size(); i++) {
            Friend f = friends.get(i);
            if (f.isChecked) {
                if (StringUtils.isEmpty(v)) {
                    v = "" + f.syncIds();
                } else {
                    v += "," + f.syncIds();
                }
                count++;
                singleChat = f;
            }
        }
        // Single-person path: chattype 0 with the friend's syncIds as chat id; no group is
        // created.
        if (count == 1 && singleChat != null) {
            if(isInvitationCard){
                openP2pChat(null, ""+singleChat.syncIds());
            }else{
                Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtra("chattype", 0);
                intent.putExtra("chatid", singleChat.syncIds());
                intent.putExtra("title", singleChat.nickname);
                startActivity(intent);
                finish();
            }
            return;
        }


        // Example: checked syncIds 4 and 9 send ids "4,9"; the reply's id becomes the group chat
        // id.
        UserGroupRequest r = new UserGroupRequest();
        r.ids = v;
        apiClient.requestAsync(r, TeamSummaryResponse.class, new ApiCallback() {
            @Override
            public void onFailure(int statusCode, String strResponse) {
            }

            @Override
            public void onComplete() {
                super.onComplete();
                ProgressHelper.dismissDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                ProgressHelper.showDialog(SelectFriendListActivity.this);
            }

            @Override
            public void onSuccess(int statusCode, Object arg0) {
                TeamSummaryResponse s = (TeamSummaryResponse) arg0;
                if (s.error_code > 0) {
                    // The new group is stored as a local chat session before navigation, so it is
                    // already present when the chat screen opens.
                    SessionDao sessionDao = new SessionDao(SelectFriendListActivity.this);
                    ChatSession ss = new ChatSession();
                    ss.action = "groupchat";
                    ss.module = "user";
                    ss.cover = s.cover;
                    ss.title = s.tips;
                    ss.uid = s.id;
                    // Times are stored in whole seconds, cast to int.
                    ss.tm = (int) (System.currentTimeMillis() / 1000);
                    ss.addtime = (int) (System.currentTimeMillis() / 1000);
                    sessionDao.insert(ss);
                    if(isInvitationCard){
                        openP2pChat(""+s.id, null);
                    }else{
                        Intent intent = new Intent(SelectFriendListActivity.this,
                                ChatActivity.class);
                        intent.putExtra("chattype", 1);
                        intent.putExtra("chatid", s.id);
                        intent.putExtra("title", s.tips);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    ToastUtil.showMessage(getApplicationContext(), s.error_descr);
                }
            }
        });
    }

    /**
     * Sends the sign-up. One checked person uses the detail request, several use the batch
     * request. The cast holds only if the selection count is the same as when the request was
     * built, because the same getCheckedCount test chooses both.
     */
    private void submitSignup(ApiRequest request, GameSync.ResultCallback cb) {
        if(getCheckedCount() == 1) {
            GameSync.sendJoinRequest(this, (HelpApplyGameDetailRequest) request, cb);
        }else{
            GameSync.sendActionRequest(this, (BatchHelpApplyGameRequest) request, cb);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(RESULT_OK == resultCode && 105 == requestCode){
            // Players scanned on the saosao screen are appended to the main list already checked;
            // a player who is already listed is only checked.
            ArrayList<Friend> players = (ArrayList<Friend>)data.getSerializableExtra("players");
            if(players == null || players.size() == 0) return;
            for(int i=0; i<players.size(); i++){
                Friend f = players.get(i);
                f.isChecked = true;
                // checkIfListed also checks an existing entry as a side effect. Because of
                // short-circuiting, a player found among the pinned entries is not looked up in
                // the main list.
                if(!checkIfListed(pinnedFriends, f) && !checkIfListed(friends, f)){
                    friends.add(f);
                }
                // Uses the scanned object's id; the avatar strip skips ids it already shows, so an
                // existing entry gets no second avatar.
                updateSelectedCover(f);
            }
            refreshList();
        } else if(RESULT_OK == resultCode && 100 == requestCode){
            // A picked contact goes on to the add-unregistered-friend screen, prefilled; its
            // result comes back under request code 101.
            final HashMap<String,String> unregis = (HashMap<String, String>) data.getSerializableExtra("result");
            Intent addIntent = new Intent(this, AddUnRegistFriendActivity.class);
            addIntent.putExtra("nickname", unregis.get("realname"));
            addIntent.putExtra("phone", unregis.get("phone"));
            startActivityForResult(addIntent, 101);
        }else if(RESULT_OK == resultCode && 101 == requestCode){
            if(data != null){
                // Fetches full user info in the background behind a progress dialog, then checks
                // the person if already listed or adds them by type.
                Friend f = (Friend) data.getSerializableExtra("result");
                if(f != null && f.id > 0){
                    new AsyncTask<Void, Integer, Friend>() {
                        @Override
                        protected Friend doInBackground(Void... params) {
                            Friend fnew = FriendService.fetchUserInfo(getApplicationContext(), f.id);
                            return fnew;
                        }

                        @Override
                        protected void onPostExecute(Friend result) {
                            super.onPostExecute(result);
                            ProgressHelper.dismissDialog();
                            // Falls back to the friend returned by the add screen when the fetch
                            // yields null.
                            final Friend finalChecked = result == null? f : result;

                            if(result != null){
                                // Keeps the type from the add screen, since it decides below
                                // whether the person is pinned or listed normally.
                                finalChecked.type = f.type;
                            }

                            boolean isExist = false;
                            for(int j=0; j<pinnedFriends.size(); j++){
                                Friend ft = pinnedFriends.get(j);
                                if(finalChecked.id == ft.id){
                                    ft.isChecked = true;
                                    isExist = true;
                                    break;
                                }
                            }
                            for(int i=0; i<friends.size(); i++){
                                Friend ft = friends.get(i);
                                if(finalChecked.id == ft.id){
                                    ft.isChecked = true;
                                    isExist = true;
                                    break;
                                }
                            }
                            if(isExist){
                                adapter.notifyDataSetChanged();
                                finalChecked.isChecked = true;
                                updateSelectedCover(finalChecked);
                            }else{
                                // Type 2 goes to the front of the pinned group, type 1 to the main
                                // list; any other type is not added. In "selectplayer" mode
                                // refreshList then re-sorts the pinned group by id.
                                if(2 == finalChecked.type){
                                    // 如果值为2 放到 置顶组
                                    finalChecked.isChecked = true;
                                    pinnedFriends.add(0, finalChecked);
                                    refreshList();
                                    updateSelectedCover(finalChecked);
                                }else if(1 == finalChecked.type){
                                    // 如果值为1 正常的加入列表
                                    finalChecked.isChecked = true;
                                    friends.add(finalChecked);
                                    refreshList();
                                    updateSelectedCover(finalChecked);
                                }
                            }
                        }
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            ProgressHelper.showDialog(SelectFriendListActivity.this);
                        }

                    }.execute();
                }
            }
        }else if (resultCode == RESULT_OK && 102 == requestCode) {
            if(data != null){
                // Only a true result closes this screen and passes true back to the caller.
                boolean result = data.getBooleanExtra("result", false);
                if(result){  // 只有回传 true 时才结束当前页面
                    Intent intent = new Intent();
                    intent.putExtra("result", result);
                    setResult(resultCode, intent);
                    finish();
                }
            }
        }else if(RESULT_OK == resultCode && 103 == requestCode){
            // Builds the sign-up request from the dialog's answers: a detail request with name,
            // phone and gender for one person, or a batch request for several. If money is
            // positive, payment is confirmed first; otherwise the request is sent right away.
            HashMap<String, String> result = (HashMap<String, String>) data.getSerializableExtra("result");
            if(result == null) return;

            String squadid = result.get("squadid");
            String payId = result.get("payid");    // 提前支付 的Payid
            String realname = result.get("realname");
            String phone = result.get("phone");
            String gender = result.get("gender");
            int money = NumberParser.parseInt(result.get("money"));
            GameInfo gameinfo = (GameInfo) getIntent().getSerializableExtra("gameinfo");
            HelpApplyGameDetailRequest detailR = null;
            BatchHelpApplyGameRequest batchR = null;
            if(getCheckedCount() == 1) {
                detailR = new HelpApplyGameDetailRequest();
                detailR.gameid = gameinfo.gameid;
                detailR.applyers = getCheckedIdsString();
                detailR.nickname = realname;
                detailR.phone = phone;
                detailR.gender = gender;
                detailR.squadid = squadid;
                detailR.pay_info_id = payId;
            }else{
                batchR = new BatchHelpApplyGameRequest();
                batchR.squadid = squadid;
                batchR.gameid = gameinfo.gameid;
                batchR.users = getCheckedIdsString();
                batchR.pay_info_id = payId;
            }
            // Uses the same count test that built the requests, so the chosen one is never null.
            ApiRequest request = (getCheckedCount() == 1) ? detailR : batchR;
            if(money > 0){
                final ConfirmDialog dialog = new ConfirmDialog(this);
                dialog.setMessage("报名需要支付 " + money + " 钻石");
                final ApiRequest finalR = request;
                // Hands the built request to the payment keyboard, which sends it back with a
                // password under request code 104.
                dialog.setPositiveButton("支付", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        Intent intent = new Intent(SelectFriendListActivity.this, GolfBPayKeyboardAcitity.class);
                        intent.putExtra("request", finalR);
                        startActivityForResult(intent, 104);
                        overridePendingTransition(R.anim.activity_bottomup_in_anim, 0);
                    }
                });
                dialog.setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }else{
                // Free sign-up: the callback shows success and closes without looking at isPaid.
                submitSignup(request, new GameSync.ResultCallback(){
                    @Override
                    public void onResult(boolean isPaid) {
                        ToastUtil.showMessage(SelectFriendListActivity.this, "报名成功");
                        finish();
                    }
                });
            }
        }else if(RESULT_OK == resultCode && 104 == requestCode){

            // Adds the entered password to the returned request and submits it. An empty password
            // shows a toast and stays on the screen. If the result is not paid, the
            // diamond-shortage dialog is shown; otherwise success closes the screen.
            String password = data.getStringExtra("password");
            ApiRequest request = (ApiRequest) data.getSerializableExtra("request");
            if(StringUtils.isEmpty(password)){
                ToastUtil.showMessage(this, "支付密码不能为空");
                return;
            }
            // The cast depends on the selection count being the same as when the request was built
            // under code 103.
            if(getCheckedCount() == 1){
                ((HelpApplyGameDetailRequest)request).password = password;
            }else{
                ((BatchHelpApplyGameRequest)request).password = password;
            }

            //缺钻石提示
            submitSignup(request, new GameSync.ResultCallback(){
                @Override
                public void onResult(boolean isPaid) {
                    if (!isPaid) {
                        PayDialogs.diamondShortageDialog(SelectFriendListActivity.this);
                    } else {
                        ToastUtil.showMessage(SelectFriendListActivity.this, "报名成功");
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Matches by id and marks the first match checked before returning true, so callers get both
     * the lookup and the check.
     */
    private boolean checkIfListed(ArrayList<Friend> list, Friend f) {
        for (int j = 0; j < list.size(); j++) {
            if (list.get(j).id == f.id) {
                list.get(j).isChecked = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Sorts the given list in place and returns the same reference. In "selectplayer" mode type-2
     * entries move to pinnedFriends (without duplicating syncIds), and the pinned group is sorted
     * by ascending id. In other modes type-2 entries are dropped. The rest get an index letter and
     * are sorted by it.
     */
    private ArrayList<Friend> sortFriends(final ArrayList<Friend> src) {
        if (src != null && src.size() > 0 && "selectplayer".equals(from)) {
            //对比赛邀请战友特殊处理，编辑置顶分组
            for(int i = src.size()-1; i >= 0; i--){
                Friend removedFriend = src.get(i);
                if(removedFriend.type == 2){  //置顶栏
                    boolean isExist = false;
                    for(int j=0; j<pinnedFriends.size(); j++){
                        Friend ft = pinnedFriends.get(j);
                        if(ft.syncIds() == removedFriend.syncIds()){
                            isExist = true;  // 置顶栏 已经包含此人
                            break;
                        }
                    }
                    // The entry leaves the main list either way; only the pinned copy is skipped
                    // when it is already present.
                    removedFriend = src.remove(i);  // 从list中移除
                    if(!isExist){
                        pinnedFriends.add(removedFriend);
                    }
                }
            }
            Collections.sort(pinnedFriends, new Comparator<Friend>() {
                @Override
                public int compare(Friend lhs, Friend rhs) {
                    // Example: ids 12 and 3 give 12 - 3 = 9 > 0, so 3 sorts before 12.
                    return lhs.id - rhs.id;  // Default sort asc
                }
            });
        }else if (src != null && src.size() > 0) {
            //非对比赛战友邀请逻辑，清除置顶好友
            for(int i = src.size()-1; i >= 0; i--){
                Friend removedFriend = src.get(i);
                if(removedFriend.type == 2){
                    removedFriend = src.remove(i);
                }
            }
        }
        for (int i = 0; i < src.size(); i++) {
            Friend f = src.get(i);
            // The index letter comes from the remark name when set, otherwise from the nickname.
            f.indexLetter = PinyinUtil.getIndexLetter(StringUtils.isEmpty(f.markname) ? f.nickname
                    : f.markname);
        }
        Collections.sort(src, new Comparator<Friend>() {
            //Default sort A->Z
            @Override
            public int compare(Friend lhs, Friend rhs) {
                // Compares only the first character; Collections.sort is stable, so entries with
                // the same letter keep their previous relative order.
                return lhs.indexLetter.charAt(0) - rhs.indexLetter.charAt(0);
            }
        });
        return src; // 返回引用
    }

    @SuppressLint("InflateParams")
    private void addUnregisteredHeader(){
        if (headerContainer.getChildCount() > 1) {
            headerContainer.removeAllViews();
        }
        View h1 = getLayoutInflater().inflate(R.layout.contact_list_header_item_layout, null);
        ImageView icon1 = (ImageView) h1.findViewById(R.id.contact_list_header_item_image);
        icon1.setImageResource(R.drawable.add_friend_qrcode);
        TextView labelTV1 = (TextView) h1.findViewById(R.id.contact_list_header_item_name);
        labelTV1.setText(R.string.help_friend_apply_from_sao_sao);

        View h2 = getLayoutInflater().inflate(R.layout.contact_list_header_item_layout, null);
        ImageView icon2 = (ImageView) h2.findViewById(R.id.contact_list_header_item_image);
        icon2.setImageResource(R.drawable.add_unregist_phone_icon);
        TextView labelTV2 = (TextView) h2.findViewById(R.id.contact_list_header_item_name);
        labelTV2.setText(R.string.help_friend_apply_from_phone_text);

        View h3 = getLayoutInflater().inflate(R.layout.contact_list_header_item_layout, null);
        ImageView icon3 = (ImageView)h3.findViewById(R.id.contact_list_header_item_image);
        icon3.setImageResource(R.drawable.add_unregist_hand_icon);
        TextView labelTV3 = (TextView) h3.findViewById(R.id.contact_list_header_item_name);
        labelTV3.setText(R.string.help_friend_apply_from_add_text);

        View h = getLayoutInflater().inflate(R.layout.contact_list_header_item_layout, null);
        ImageView icon = (ImageView) h.findViewById(R.id.contact_list_header_item_image);
        icon.setImageResource(R.drawable.jiantou_left);
        // The toggle row's arrow is shrunk to 15 dp, unlike the other icons.
        icon.getLayoutParams().width = DensityUtil.dip2px(this, 15.0f);
        icon.getLayoutParams().height = DensityUtil.dip2px(this, 15.0f);

        TextView labelTV = (TextView) h.findViewById(R.id.contact_list_header_item_name);
        labelTV.setText(R.string.contact_list_head_unregist_frined);

        headerContainer.addView(h1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 50.0f)));
        View viewl1 = new View(this);
        viewl1.setBackgroundColor(getResources().getColor(R.color.color_dddcdc));
        headerContainer.addView(viewl1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 1.0f)));

        headerContainer.addView(h2, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 50.0f)));
        View viewl2 = new View(this);
        viewl2.setBackgroundColor(getResources().getColor(R.color.color_dddcdc));
        headerContainer.addView(viewl2, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 1.0f)));

        headerContainer.addView(h3, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 50.0f)));
        View viewl3 = new View(this);
        viewl3.setBackgroundColor(getResources().getColor(R.color.color_dddcdc));
        headerContainer.addView(viewl3, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 1.0f)));

        headerContainer.addView(h, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 50.0f)));

        h1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectFriendListActivity.this, GameAddPlayerFromSaosaoActivity.class);
                // The scan result returns under request code 105 and is merged in
                // onActivityResult.
                startActivityForResult(intent, 105);
            }
        });

        h2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectFriendListActivity.this, ContactListActivity.class);
                intent.putExtra("from","selectContact");
                startActivityForResult(intent, 100);
            }
        });

        h3.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectFriendListActivity.this, AddUnRegistFriendActivity.class);
                startActivityForResult(intent, 101);
            }
        });

        // Flips headerExpanded, swaps the arrow icon, and calls refreshList so the pinned group
        // section is shown or hidden.
        h.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (headerExpanded) {
                    headerExpanded = false;
                    ImageView icon = (ImageView)v.findViewById(R.id.contact_list_header_item_image);
                    icon.setImageResource(R.drawable.jiantou_left);
                    refreshList();
                }else{
                    headerExpanded = true;
                    ImageView icon = (ImageView)v.findViewById(R.id.contact_list_header_item_image);
                    icon.setImageResource(R.drawable.jiantou_up);
                    refreshList();
                }
            }
        });
    }

    /**
     * Adds two rows that open the team list or the discussion group list for the game; both use
     * request code 102, whose true result closes this screen. It uses the same child-count
     * clearing rule as addUnregisteredHeader.
     */
    private void addTeamHeader(){
        if (headerContainer.getChildCount() > 1) {
            headerContainer.removeAllViews();
        }
        TextView top1 = new TextView(this);
        top1.setText("选择一个球队");
        top1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        top1.setTextColor(getResources().getColor(R.color.color_666666));
        top1.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        top1.setPadding(DensityUtil.dip2px(this, 15.0f), 0,0,0);
        top1.setBackgroundResource(R.drawable.white_cecece);


        TextView top2 = new TextView(this);
        top2.setText("选择一个讨论组");
        top2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        top2.setTextColor(getResources().getColor(R.color.color_666666));
        top2.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        top2.setPadding(DensityUtil.dip2px(this, 15.0f), 0,0,0);
        top2.setBackgroundResource(R.drawable.white_cecece);

        headerContainer.addView(top1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 50.0f)));
        View viewl1 = new View(this);
        viewl1.setBackgroundColor(getResources().getColor(R.color.color_dddcdc));
        headerContainer.addView(viewl1,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 1.0f)));

        headerContainer.addView(top2, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 50.0f)));

        top1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SelectFriendListActivity.this, TeamListActivity.class);
                intent.putExtra("from", "invateCard");
                intent.putExtra("gameid", gameId);
                startActivityForResult(intent, 102);
            }
        });

        top2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SelectFriendListActivity.this, ChatGroupListActivity.class);
                intent.putExtra("from", "invateCard");
                intent.putExtra("gameid", gameId);
                startActivityForResult(intent, 102);
            }
        });
    }

    /**
     * Re-sorts the data, sets the optional pinned top section, rebuilds the adapter sections and
     * the side bar, then rebuilds the avatar strip from scratch. Every path that changes list
     * contents ends here.
     */
    private void refreshList() {
        sortFriends(friends);

        if(headerExpanded && pinnedFriends.size() > 0){
            // The pinned group is shown under a single-space section label, and only when expanded
            // and non-empty.
            adapter.setTopGroup(" ", pinnedFriends);
        }else{
            adapter.setTopGroup(null, null);
        }

        adapter.refreshSections();

        if(friends.size() > 0) {       //字母框只在有好友时才显示
            // Each letter gets (screenHeight - 100 dp) / 27 pixels in integer math. Example:
            // screenHeight 1920 with 100 dp = 300 px gives 1620 / 27 = 60 px, so 5 sections make a
            // 300 px bar.
            sideBar.getLayoutParams().height = ((screenHeight - DensityUtil.dip2px(SelectFriendListActivity.this, 100.0f)) / 27)
                    * adapter.getSections().length;
            sideBar.requestLayout();
            sideBar.letters.clear();
            // Starts at section 1 when the pinned section is shown, so its space label never
            // appears on the side bar.
            for (int i = (headerExpanded && pinnedFriends.size()>0? 1 : 0); i < adapter.getSections().length; i++) {
                sideBar.letters.add(adapter.getSections()[i].toString());
            }
            sideBar.setOnTouchingLetterChangedListener(new SideBar.LetterChangedListener() {
                @Override
                public void onLetterChanged(String s) {
                    int position = 0;
                    for (int i = 0; i < sideBar.letters.size(); i++) {
                        if (sideBar.letters.get(i).equals(s)) {
                            position = i;    //记录第一次 出现的位置
                            break;
                        }
                    }
                    // Example: letters [A, C] with the pinned section shown; touching C gives
                    // index 1, then adapter section 2.
                    position = adapter.getPositionForSection(position + (headerExpanded && pinnedFriends.size()>0? 1:0));
                    listView.setSelection(position + 1); //  跳动 偏移 search_header
                }
            });
            sideBar.invalidate();
        }

        adapter.notifyDataSetChanged();
        // Cleared and rebuilt so avatars of people no longer checked or listed disappear.
        // Main-list avatars come first, then pinned ones.
        selectedCoverLayout.removeAllViews();
        for (int i = 0; i < friends.size(); i++) {
            Friend f = friends.get(i);
            if (f.isChecked) {
                updateSelectedCover(f);
            }
        }
        for (int i = 0; i < pinnedFriends.size(); i++) {
            Friend f1 = pinnedFriends.get(i);
            if (f1.isChecked) {
                updateSelectedCover(f1);
            }
        }
    }

    /**
     * Returns syncIds values, main list first and then pinned, whereas getCheckedIdsString returns
     * id values.
     */
    public ArrayList<Integer> getCheckedIds() {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < friends.size(); i++) {
            Friend f = friends.get(i);
            if (f.isChecked == true) {
                ids.add(f.syncIds());
            }
        }
        for (int i = 0; i < pinnedFriends.size(); i++) { // 获取 置顶的人
            Friend f = pinnedFriends.get(i);
            if (f.isChecked == true) {
                ids.add(f.syncIds());
            }
        }
        return ids;
    }

    /**
     * Counts checked entries in both lists; every single-versus-batch decision in the sign-up flow
     * uses it.
     */
    public int getCheckedCount() {
        int count = 0;
        for (int i = 0; i < friends.size(); i++) {
            Friend f = friends.get(i);
            if (f.isChecked == true) {
                count++;
            }
        }
        for (int i = 0; i < pinnedFriends.size(); i++) { // 获取 置顶的人
            Friend f = pinnedFriends.get(i);
            if (f.isChecked == true) {
                count++;
            }
        }
        return count;
    }

    /**
     * Joins checked ids with commas, main list first. Example: 5 and 8 checked gives "5,8". With
     * none checked it returns an empty string, which callers test with StringUtils.isEmpty.
     */
    public String getCheckedIdsString() {
        String ids = "";
        for (int i = 0; i < friends.size(); i++) {
            Friend f = friends.get(i);
            if (f.isChecked == true) {
                if(StringUtils.isEmpty(ids)){
                    ids = "" + f.id;
                }else{
                    ids += ","+f.id;
                }
            }
        }
        for (int i = 0; i < pinnedFriends.size(); i++) { // 获取 置顶的人
            Friend f = pinnedFriends.get(i);
            if (f.isChecked == true) {
                if(StringUtils.isEmpty(ids)){
                    ids = "" + f.id;
                }else{
                    ids += ","+f.id;
                }
            }
        }
        return ids;
    }

    /**
     * Keeps the avatar strip in step with one friend's flag. When checked, it adds a 40 dp avatar
     * tagged with the id unless a child already carries that tag. When unchecked, it removes the
     * first child with that tag. Calling it twice with the same state changes nothing.
     */
    public void updateSelectedCover(final Friend f) {
        if (f.isChecked == true) {
            boolean exist = false;
            for(int i = 0; i < selectedCoverLayout.getChildCount(); i++){
                View v = selectedCoverLayout.getChildAt(i);
                if(v != null && v.getTag() != null && v.getTag() instanceof Integer){
                    int uid = (Integer) v.getTag();
                    if(f.id == uid){
                        exist = true;
                        break;
                    }
                }
            }
            if(!exist){
                ImageView img = new ImageView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 40.0f), DensityUtil.dip2px(this, 40.0f));
                params.rightMargin = DensityUtil.dip2px(this, 3.0f);
                ImageLoader.load(img, f.cover, R.drawable.defuserlogo);
                selectedCoverLayout.addView(img, params);
                img.setTag(f.id);
            }
        } else {
            ImageView iv;
            for(int i = 0; i < selectedCoverLayout.getChildCount(); i++){
                // The cast holds because the branch above is the only place that adds views to
                // this layout, and it adds only ImageViews.
                iv = (ImageView) selectedCoverLayout.getChildAt(i);
                if(iv.getTag() != null && (Integer)iv.getTag() == f.id){
                    selectedCoverLayout.removeView(iv);
                    break;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (searchFragment != null && searchFragment.isAdded()) {
            hideSearch();
        } else if ("selectplayer".equals(from)) {
            returnSelectedPlayers();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // The left title button is handled before the superclass sees it, so it behaves exactly
        // like the back key without the search check.
        if (v.getId() == R.id.leftbutton) {
            if ("selectplayer".equals(from)) {
                returnSelectedPlayers();
            } else {
                finish();
            }
            return;
        }
        super.onClick(v);
        switch (v.getId()) {
            case R.id.add_qrcode:
                startActivity(new Intent(this, CaptureActivity.class));
                break;
            case R.id.friend_list_bottom_confirm_btn:
                // Refuses to confirm an empty selection, so confirmSelection always has at least
                // one checked person.
                if (getCheckedCount() <= 0) {
                    ToastUtil.showMessage(this, "请选择球友！");
                    return;
                }
                confirmSelection();
                break;
            default:
                break;
        }
    }

}
