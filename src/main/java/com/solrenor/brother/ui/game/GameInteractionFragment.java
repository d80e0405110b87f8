/*
 * Shows who is watching a game, hosts a chat panel and offers a floating button for guessing
 * rooms. onStart loads the first page of watchers and the room list, then creates or re-attaches a
 * ChatFragment and moves its view into chatLayout. Watcher pages go into the shared lookers list
 * that LookerAdapter draws, and the list's load-more callback requests each next page. Room
 * responses replace rooms and may redraw the floating button's cover grid. Back presses, activity
 * results, pauses, shows and game pushes are passed on to the chat fragment.
 */
package com.solrenor.brother.ui.game;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.image.ImageLoader2;
import com.solrenor.brother.util.BitmapUtil;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.match.RoomListResponse;
import com.solrenor.brother.match.WatchersResponse;
import com.solrenor.brother.model.Friend;
import com.solrenor.brother.model.GameRoom;
import com.solrenor.brother.model.PushMessage;
import com.solrenor.brother.request.GetGuessingRoomListRequest;
import com.solrenor.brother.request.GetWatchUserListRequest;
import com.solrenor.brother.util2.NumberParser;
import com.solrenor.brother.ui.BaseFragment;
import com.solrenor.brother.ui.friends.FriendDetailActivity;
import com.solrenor.brother.ui.game.guess.RoomListActivity;
import com.solrenor.brother.ui.session.ChatFragment;
import com.solrenor.brother.widget.FloatLayout;
import com.solrenor.brother.widget.GridPicView;
import com.solrenor.brother.widget.HorizontalListView;

import java.util.ArrayList;

public class GameInteractionFragment extends BaseFragment {
    HorizontalListView lookerList;
    LookerAdapter lookerAdapter;
    /**
     * Total watcher count as text, set only from a first-page response and shown by
     * refreshLookers.
     */
    String watchsNum = "0";
    TextView lookerCountText;
    /**
     * Backing list of LookerAdapter: cleared when page 1 arrives, appended to for later pages, and
     * indexed by item id in the click handlers.
     */
    ArrayList<Friend> lookers = new ArrayList<>();
    View rootView;
    /**
     * One-based page of watchers to request next; onLoadMore raises it before calling loadLookers.
     */
    public int pageIndex = 1;
    public int pageSize = 50;
    FrameLayout chatLayout;
    /**
     * Assigned in onViewCreated, which the fragment lifecycle runs before onStart uses it.
     */
    FragmentManager childFragmentManager;

    //聊天
    public ChatFragment sessionFragment;

    //竞猜相关

    FloatLayout floatLayout;
    //竞猜图片
    GridPicView usersImage;
    /**
     * Latest room list from loadRooms; its first three covers fill the grid, and the whole list is
     * handed to RoomListActivity.
     */
    ArrayList<GameRoom> rooms = new ArrayList<>();
    public int balanceGold;
    public int consumeGold;

    /**
     * Fetches the guessing rooms for gameId and groupId and keeps the gold values for the room
     * list screen.
     */
    private void loadRooms(){
        GetGuessingRoomListRequest request = new GetGuessingRoomListRequest();
        request.gameid = gameId;
        request.groupid = groupId;
        networkManager.requestAsync(request, RoomListResponse.class, new ApiCallback(){

            @Override
            public void onSuccess(int action, Object object) {
                RoomListResponse response = (RoomListResponse)object;
                // A positive error_code is treated as success here, as in loadLookers; other codes
                // and failures change nothing.
                if (response.error_code > 0){
                    balanceGold = response.balance_gold;
                    consumeGold = response.consume_gold;
                    // When the room count is unchanged the list is swapped without redrawing the
                    // images, so 3 rooms before and 3 after keep the old grid; a new count or a
                    // null list redraws it.
                    if (response.rooms != null && rooms != null && response.rooms.size() == rooms.size()){
                        //刷新数据
                        rooms = response.rooms;
                    }else{
                        rooms = response.rooms;
                        loadGridImages();
                    }
                }
            }

            @Override
            public void onFailure(int action, String error) {

            }
        });
    }
    /**
     * Request identifiers; onStart also parses one of them into the chat id, depending on
     * gameMode.
     */
    public String gameId;
    public String groupId;
    public int gameMode;
    /**
     * Requests one page of watchers (pageIndex, pageSize) and merges it into lookers.
     */
    private void loadLookers(){
        GetWatchUserListRequest request = new GetWatchUserListRequest();
        request.gameid = gameId;
        // Only mode 4 scopes the watcher list to the group.
        if (gameMode == 4){
            request.groupid = groupId;
        }
        request.idx = pageIndex;
        request.size = pageSize;
        request.setSaveTime(1000);
        networkManager.requestAsync(request, WatchersResponse.class, new ApiCallback(){

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onSuccess(int action, Object object) {
                WatchersResponse response = (WatchersResponse)object;
                if (response.error_code > 0){
                    // The first page resets the list and the count, so refreshing page 1 never
                    // duplicates entries.
                    if (pageIndex == 1){
                        lookers.clear();
                        watchsNum = "" + response.watchs_num;
                    }
                    // An empty page tells the list that no further pages exist.
                    if (response.watchs_user_info_list.size() <= 0) {
                        //没有更多了
                        lookerList.setIsLoadMoreFinish(true);
                    }else{
                        lookers.addAll(response.watchs_user_info_list);
                    }
                    refreshLookers();
                }else{
                    // A non-positive error code, like a failed request, also ends paging.
                    lookerList.setIsLoadMoreFinish(true);
                }
            }

            @Override
            public void onFailure(int action, String error) {
                lookerList.setIsLoadMoreFinish(true);
            }
        });
    }

    /**
     * Builds the bitmaps for the floating grid: room covers on a background task, or a single
     * placeholder when there are no rooms.
     */
    private void loadGridImages(){
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        if (rooms != null && rooms.size() > 0){
            AsyncTask<Void,Integer,Boolean> task = new AsyncTask<Void, Integer, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... voids) {
                    int index = 0;
                    // Covers at most three rooms: with 5 rooms it takes covers 0 to 2, and with 2
                    // rooms it takes covers 0 and 1.
                    while (index < 3 && index < rooms.size()){
                        // The cache is tried first; BitmapUtil is asked only on a miss.
                        Bitmap bitmap = ImageLoader2.getCachedBitmap(rooms.get(index).cover);
                        if (bitmap == null){
                            bitmap = BitmapUtil.getBitmap(rooms.get(index).cover);
                        }
                        bitmaps.add(bitmap);
                        index++;
                    }
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    super.onPostExecute(aBoolean);
                    // onPostExecute runs on the main thread, so the view can be updated here; 30
                    // dp is converted to pixels for the grid.
                    usersImage.loadBitmaps(bitmaps,DensityUtil.dip2px(app,30));
                    usersImage.requestLayout();
                }
            };
            task.execute();

        }else{
            // With null or empty rooms the house icon is drawn at once, without a background task.
            bitmaps.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_guess_house));
            usersImage.loadBitmaps(bitmaps,DensityUtil.dip2px(app,30));
            usersImage.requestLayout();
        }
    }

    private void refreshLookers(){
        // Responses can arrive after the fragment has left its activity; lookers is still updated,
        // so the next refresh shows the data.
        if (getActivity() == null){
            //如果页面已经回收了，不做处理，等下次加载
            return;
        }
        lookerCountText.setText("当前围观人数 (" + watchsNum + ")");
        lookerAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onBackPressed(){
        // The chat fragment decides whether the back press is consumed; otherwise false leaves it
        // to the host.
        if (sessionFragment != null && sessionFragment.isAdded()){
            return sessionFragment.onBackPressed();
        }
        return false;
    }

    @Override
    public void onShow(){
        super.onShow();
        if (sessionFragment != null){
            sessionFragment.onShow();
        }
        // Each show refetches rooms so the gold values and the room list stay current.
        loadRooms();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        if (sessionFragment != null && sessionFragment.isAdded()){
            // Results reach this fragment, so they are passed on to the embedded chat, which may
            // have started the activity.
            sessionFragment.onActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root parameters are not applied against a
        // container.
        rootView = inflater.inflate(R.layout.game_interaction_layout, null);
        lookerCountText = (TextView)rootView.findViewById(R.id.game_interaction_looker_num);
        lookerList = (HorizontalListView)rootView.findViewById(R.id.game_interaction_looker_listview);
        lookerAdapter = new LookerAdapter();

        lookerList.setAdapter(lookerAdapter);

        lookerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //查看详情
                Intent intent = new Intent(app, FriendDetailActivity.class);
                // The item id equals the position (see getItemId), so it indexes lookers directly.
                intent.putExtra("uid", lookers.get((int)id).syncIds());
                app.startActivity(intent);
            }
        });
        lookerList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // sessionFragment is created in onStart, so this relies on onStart having run
                // before any long press.
                sessionFragment.onUserLongClick(lookers.get((int)id).syncIds(), lookers.get((int)id).nickname);
                return true;
            }
        });
        lookerList.setOnLoadMoreListener(new HorizontalListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page number is raised before the request: after page 1 the next call asks
                // for page 2.
                pageIndex++;
                loadLookers();
            }
        });

        floatLayout = (FloatLayout)rootView.findViewById(R.id.guess_float_layout);
        usersImage = (GridPicView)rootView.findViewById(R.id.guess_users_image);
        // The floating button can only be dragged up and down.
        floatLayout.setDragModel(FloatLayout.DRAG_VERTICAL);
        floatLayout.setOnFloatClickListener(new FloatLayout.FloatClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(app, RoomListActivity.class);
                intent.putExtra("gameid", gameId);
                intent.putExtra("groupid", groupId);
                // Passes the rooms and gold values from the latest successful loadRooms, so they
                // may be empty before the first response.
                intent.putExtra("roomdata", rooms);
                intent.putExtra("balance_gold", balanceGold);
                intent.putExtra("consume_gold", consumeGold);
                app.startActivity(intent);
                app.overridePendingTransition(R.anim.activity_toleft_in_anim, R.anim.activity_none_anim);
            }
        });

        // At this point rooms is usually still empty, so the placeholder icon shows until
        // loadRooms redraws the grid.
        loadGridImages();

        chatLayout = (FrameLayout)rootView.findViewById(R.id.game_interaction_looker_chat_layout);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (sessionFragment != null && sessionFragment.isAdded()) {
            sessionFragment.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Watchers are fetched here only while still on page 1, so coming back after paging keeps
        // the pages already appended.
        if (pageIndex == 1){
            loadLookers();
        }
        loadRooms();
        // The chat fragment is made once; modes 4 and 3 pick group or game chat, and other modes
        // leave chatId and chatType at their defaults.
        if (sessionFragment == null){
            sessionFragment = new ChatFragment();
            if (gameMode == 4){
                sessionFragment.chatId = NumberParser.parseInt(groupId);
                sessionFragment.chatType = 4;
            }else if (gameMode == 3){
                sessionFragment.chatId = NumberParser.parseInt(gameId);
                sessionFragment.chatType = 3;
            }
        }
        FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
        if (!sessionFragment.isAdded()){
            // Added by tag without a container; its view is placed into chatLayout by hand below.
            fragmentTransaction.add(sessionFragment, sessionFragment.getClass().getSimpleName());
        }else if(sessionFragment.isDetached()){
            fragmentTransaction.attach(sessionFragment);
        }
        fragmentTransaction.commit();

        // Runs the commit at once so the chat fragment's view exists before getView() is used.
        childFragmentManager.executePendingTransactions();
        // onStart runs again on each return, and a view with a parent cannot be added again, so
        // chatLayout is emptied first.
        chatLayout.removeAllViews();
        chatLayout.addView(sessionFragment.getView());

        sessionFragment.onShow();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        childFragmentManager = getChildFragmentManager();
    }

    public void onGameEvent(PushMessage msg){
        // Assumes onStart has already created sessionFragment.
        sessionFragment.onGameEvent(msg);
    }

    /**
     * Draws each watcher as a 40 dp square avatar in the horizontal list.
     */
    class LookerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return lookers.size();
        }

        @Override
        public Object getItem(int position) {
            return lookers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position serves as the id that the click handlers use to index lookers.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // A recycled view is already a sized ImageView; only new views get the scale type and
            // layout parameters.
            if (convertView == null){
                convertView = new ImageView(app);
                imageView = (ImageView) convertView;
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                convertView.setLayoutParams(new AbsListView.LayoutParams(DensityUtil.dip2px(app, 40), DensityUtil.dip2px(app, 40)));
            }else{
                imageView = (ImageView) convertView;
            }
            // Loads the watcher's cover image, with the default user logo as the placeholder.
            ImageLoader.load(imageView, lookers.get(position).cover, R.drawable.defuserlogo);
            return convertView;
        }
    }
}
