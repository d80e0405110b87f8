/*
 * Shows one category of games, chosen by type, as a sectioned, paged list with swipe-to-refresh,
 * load-more and in-list ads. onCreateView picks the adapter for the type and wraps it in a
 * SectionHeaderAdapter. A fetch goes through searchGames when headerData holds search criteria and
 * through loadGameList otherwise; both pass the response to bindGameList. pageIndex is shared by
 * all paths: refresh, returning results and new-game checks reset it to 1, and load-more
 * increments it. bindGameList rebuilds sections, ads and recommendations only on page 1 and
 * appends on later pages.
 */
package com.solrenor.brother.ui.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.db.GolfDataStore;
import com.solrenor.brother.recycler.BaseRecyclerAdapter;
import com.solrenor.brother.recycler.DividerItemDecoration;
import com.solrenor.brother.common.recycler.section.SectionDecoration;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.FooterView;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.HeaderFooterHelper;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.LoadMoreListener;
import com.solrenor.brother.libaray.widget.headerfooterRecyclerView.LoadMoreScrollListener;
import com.solrenor.brother.match.GameListResponse;
import com.solrenor.brother.match.GamesResponse;
import com.solrenor.brother.model.GameBrief;
import com.solrenor.brother.model.PushMessage;
import com.solrenor.brother.request.CheckRunningGameRequest;
import com.solrenor.brother.request.GetInvolvedGamesRequest;
import com.solrenor.brother.request.SearchGamesRequest;
import com.solrenor.brother.ui.GolfActivity;
import com.solrenor.brother.ui.GolfbWebViewActivity;
import com.solrenor.brother.ui.HomeGameListFragment;
import com.solrenor.brother.ui.bookcourse.BrotherBookCourseActivity;
import com.solrenor.brother.ui.game.list.GameAdapter;
import com.solrenor.brother.ui.game.list.GameListAdapter;
import com.solrenor.brother.ui.game.list.GameYueqiuAdapter;
import com.solrenor.brother.ui.game.list.ScheduleAdapter;
import com.solrenor.brother.ui.game.list.SectionHeaderAdapter;
import com.solrenor.brother.util2.NumberParser;
import com.solrenor.brother.util2.ToastUtil;

import java.util.ArrayList;

public class GameListFragment extends HomeGameListFragment implements LoadMoreListener,
        SwipeRefreshLayout.OnRefreshListener
{

    private SwipeRefreshLayout refreshLayout;
    private FooterView loadMoreView;
    private GameAdapter<GameBrief> gameAdapter;
    private SectionHeaderAdapter groupAdapter;
    private SectionDecoration sectionDecoration;

    /**
     * 1-based page being requested or bound. The value 1 makes bindGameList replace the list
     * rather than append to it.
     */
    public int pageIndex = 1;
    public int pageSize = 15;

    /**
     * Updated only in the page-1 onData path. bindGameList uses it to insert the booking entry
     * into the apply list.
     */
    public String bookingEntrancePic;

    /**
     * Fetches page pageIndex for the current type. showLoading shows a progress dialog only for
     * the direct_seeding type.
     */
    private void loadGameList(final boolean showLoading)
    {

        GetInvolvedGamesRequest request = new GetInvolvedGamesRequest();
        request.type = type;
        request.idx = pageIndex;
        request.size = pageSize;
        request.width = app.screenWidth;
        request.setSaveTime(1000);
        networkManager.requestAsync(request, GameListResponse.class, new ApiCallback()
        {
            @Override
            public void onFailure(int error_code, String error_msg)
            {
                // The retry reissues the same pageIndex without a dialog, so a failed page is
                // requested again rather than skipped.
                loadMoreView.showRetry(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        loadGameList(false);
                    }
                });
            }

            @Override
            public void onComplete()
            {
                super.onComplete();
                if (showLoading && "direct_seeding".equals(type))
                {
                    ProgressHelper.dismissDialog();
                }
                // Stops the pull-to-refresh spinner however the request ended.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onStart()
            {
                super.onStart();
                if (showLoading && "direct_seeding".equals(type))
                {
                    ProgressHelper.showDialog(app);
                }
            }

            @Override
            public void onData(Object response)
            {
                super.onData(response);

                GameListResponse gameListResponse = (GameListResponse) response;
                // Positive error_code means success in this API. Page 1 is bound here as soon as
                // data arrives; if onSuccess binds it again, the page-1 clear replaces the list
                // instead of doubling it.
                if (gameListResponse != null && gameListResponse.error_code > 0 && pageIndex <=1 )
                {
                    bookingEntrancePic = gameListResponse.booking_entrance_pic;
                    bindGameList(gameListResponse);
                }
            }

            @Override
            public void onSuccess(int state_code, Object response)
            {
                // The fragment is detached, so there are no views to update.
                if (getActivity() == null)
                {
                    return;
                }
                GameListResponse gameListResponse = (GameListResponse) response;
                if (gameListResponse.error_code > 0)
                {
                    bindGameList(gameListResponse);
                }
                else
                {
                    ToastUtil.showMessage(app, gameListResponse.error_descr);
                }
            }
        });

    }

    /**
     * Same paging as loadGameList, but filtered by the criteria in headerData.
     */
    private void searchGames(final boolean showLoading)
    {
        SearchGamesRequest request = new SearchGamesRequest();
        request.type = type;
        request.name = headerData.name;
        request.player = headerData.player;
        request.start_time = headerData.startDate;
        request.end_time = headerData.endDate;
        request.courseid = headerData.courseid;
        request.industryid = headerData.industryid;
        // Builds the score range: only an end gives "end", only a start gives "start", and both
        // give "start-end", e.g. 80 and 90 give "80-90". If both are empty, endGross is passed as
        // it is.
        if (StringUtils.isEmpty(headerData.startGross)) {
            request.gross_range = headerData.endGross;
        } else if (StringUtils.isEmpty(headerData.endGross)) {
            request.gross_range = headerData.startGross;
        } else {
            request.gross_range = headerData.startGross + "-" + headerData.endGross;
        }
        request.region = headerData.addressid;
        request.idx = pageIndex;
        request.size = pageSize;
        networkManager.requestAsync(request, GameListResponse.class, new ApiCallback()
        {
            @Override
            public void onFailure(int error_code, String error_msg)
            {
                loadMoreView.showRetry(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        searchGames(false);
                    }
                });
            }

            @Override
            public void onComplete()
            {
                super.onComplete();
                // Dismissed on every completion, even when no dialog was shown for this request.
                ProgressHelper.dismissDialog();
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onStart()
            {
                super.onStart();
                if (showLoading)
                {
                    ProgressHelper.showDialog(app);
                }
            }

            @Override
            public void onSuccess(int state_code, Object response)
            {
                if (getActivity() == null)
                {
                    return;
                }
                GameListResponse gameListResponse = (GameListResponse) response;
                if (gameListResponse.error_code > 0)
                {
                    bindGameList(gameListResponse);
                }
                else
                {
                    ToastUtil.showMessage(app, gameListResponse.error_descr);
                }
            }
        });
    }

    private void openGameLink(int position)
    {
        Intent intent = new Intent(app, GolfbWebViewActivity.class);
        // The position indexes adList directly, not the combined list of games and ads.
        intent.putExtra("url", gameAdapter.adList.get(position).link_address);
        startActivity(intent);
    }


    @Override
    public void onLoadNextPage(View view)
    {
        // The index is advanced before the request, so the callbacks, the retry and bindGameList
        // all see the new page.
        pageIndex++;
        if (headerData != null)
        {
            searchGames(false);
        }
        else
        {
            loadGameList(false);
        }
        loadMoreView.showLoading();
    }

    @Override
    public void onRefresh()
    {
        // Going back to page 1 makes bindGameList clear the list and rebuild the sections.
        pageIndex = 1;
        if (headerData != null)
        {
            searchGames(false);
        }
        else
        {
            loadGameList(false);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        if (headerData != null)
        {
            searchGames(true);
        }
        else
        {
            loadGameList(true);
        }
    }

    /**
     * Routes a tapped game to the screen for its kind. The return value is always false and the
     * click listener ignores it.
     */
    private boolean onGameItemClick(View view, int position)
    {
        GameBrief game = gameAdapter.gameList.get(position);

        // This matches the synthetic booking entry that bindGameList inserts, which has an
        // expandField but no gameid.
        if ("apply".equals(type) && StringUtils.isEmpty(game.gameid) && !StringUtils.isEmpty(game.expandField))
        {
            // 打开自助订场
            startActivity(new Intent(app, BrotherBookCourseActivity.class));
            return false;
        }

        // Games with at most one group whose gametype is not 1, 2 or 4 open the detail screen. All
        // others open the application screen or the group screen.
        if (NumberParser.parseInt(game.group_num) <= 1 && 1 != game.gametype && 4 != game.gametype && 2 != game.gametype)
        {
            // 本地找不到该线下赛时重新加载列表
            if (game.gamestate == -1) {
                // A local offline game (gamestate -1) that is no longer in the local store is not
                // opened. The list is reloaded instead, so the stale entry drops out.
                GolfDataStore dataStore = new GolfDataStore(app);
                if (dataStore.getGame(NumberParser.parseInt(game.gameid)) == null) {
                    loadGameList(false);
                    return false;
                }
            }

            Intent intent = new Intent(app, GameDetailActivity.class);
            if (game.gamestate == -1) //本地离线赛
            {
                // Offline games pass an int id and groupid "-1". Online games pass the server
                // gameid and groupid as strings.
                intent.putExtra("offlinegameid", NumberParser.parseInt(game.gameid));
                intent.putExtra("groupid", "-1");
            }
            else
            {
                intent.putExtra("gameid", game.gameid);
                intent.putExtra("groupid", game.groupid);
            }

            // Request code 10000 is shared by all launches here. onActivityResult reloads page 1
            // when any of them returns RESULT_OK.
            startActivityForResult(intent, 10000);
        }
        else
        {
            // gamestate below 3 opens the application screen; 3 and above opens the group screen.
            if (game.gamestate < 3)
            {
                Intent intent = new Intent(app, ApplyGameActivity.class);
                intent.putExtra("gameid", game.gameid);
                startActivityForResult(intent, 10000);
            }
            else
            {
                Intent intent = new Intent(app, GameGroupActivity.class);
                intent.putExtra("gameid", game.gameid);
                startActivityForResult(intent, 10000);
            }
        }
        return false;
    }

    /**
     * Merges one response page into the adapters. Page 1 also resets ads, top ads, recommendations
     * and section starts. Every page then appends its flattened games, drops ads that point past
     * the end of the list and updates the footer.
     */
    private void bindGameList(final GameListResponse gameListResponse)
    {
        // Ads are replaced only on page 1 and only when the response carries them; otherwise the
        // earlier ads are kept.
        if (pageIndex == 1 && gameListResponse.in_game_ads != null)
        {
            gameAdapter.adList.clear();
            gameAdapter.adList.addAll(gameListResponse.in_game_ads);
        }

        if (pageIndex == 1 && isHeaderVisible())
        {
            showAd(gameListResponse.top_ads);
        }

        // 有订场入口图片时, 在 public_apply_team_game 分组最顶部插入一个去自助订场界面的比赛模型(GameBrief)
        if (pageIndex == 1 && !StringUtils.isEmpty(bookingEntrancePic) && "apply".equals(type) && gameListResponse.games != null)
        {
            // No break: every group keyed public_apply_team_game gets the entry at index 0, and a
            // null list is created first.
            for (int i = 0; i < gameListResponse.games.size(); ++i)
            {
                if ("public_apply_team_game".equals(gameListResponse.games.get(i).key))
                {
                    if (gameListResponse.games.get(i).list == null)
                    {
                        gameListResponse.games.get(i).list = new ArrayList<>();
                    }

                    GameBrief gameBrief = new GameBrief();
                    gameBrief.expandField = bookingEntrancePic;
                    gameListResponse.games.get(i).list.add(0, gameBrief);
                }
            }
        }

        if (gameListResponse.games != null && gameListResponse.games.size() > 0)
        {
            // Walks backwards so removals do not shift groups not yet checked. Afterwards every
            // remaining group has a non-empty list, which the code below relies on.
            for (int i = gameListResponse.games.size() - 1; i >= 0; i--)
            {
                if (gameListResponse.games.get(i).list == null || gameListResponse.games.get(i).list.size() == 0)
                {
                    gameListResponse.games.remove(i);
                }
            }
        }

        if (pageIndex == 1)
        {
            // 第一页，清除原先的数据
            gameAdapter.gameList.clear();

            // 组装推荐数据
            ArrayList<GameBrief> recommendList = new ArrayList<>();
            if (gameListResponse.games != null && gameListResponse.games.size() > 0)
            {
                // A leading hot_game group is moved into recommendList and emptied, so its games
                // do not appear in gameList itself.
                if (gameListResponse.games.get(0).key.equals("hot_game"))
                {
                    for (int i = 0; i < gameListResponse.games.get(0).list.size(); i++)
                    {
                        recommendList.add(gameListResponse.games.get(0).list.get(i));
                    }
                    gameAdapter.recommendList = recommendList;
                    gameAdapter.setShowAd(true);
                    gameListResponse.games.get(0).list.clear();
                }
                else
                {
                    gameAdapter.setShowAd(false);
                }
            }

            if (gameListResponse.games != null && gameListResponse.games.size() > 0)
            {
                // sectionStarts[i] is the adapter position where section i begins. The new array
                // starts at zero, which the += below relies on.
                groupAdapter.sectionStarts = new int[gameListResponse.games.size()];
                groupAdapter.sectionTitles = new String[groupAdapter.sectionStarts.length];
                for (int i = 0; i < gameListResponse.games.size(); i++)
                {
                    if (i == 0)
                    {
                        groupAdapter.sectionStarts[0] = 0;
                    }
                    else if (i == 1 && recommendList.size() > 0)
                    {
                        // With recommendations, the emptied hot_game section takes exactly one
                        // position, so section 1 starts at 1.
                        groupAdapter.sectionStarts[1] = 1;
                    }
                    else
                    {
                        for (int j = 0; j < i; j++)
                        {
                            // Otherwise the start is the sum of the earlier groups' list sizes,
                            // plus 1 if there are recommendations. For example, hot_game
                            // (emptied), A with 3 and B with 5 give starts 0, 1, 4; A 3, B 5, C 2
                            // with no hot_game give 0, 3, 8.
                            groupAdapter.sectionStarts[i] += gameListResponse.games.get(j).list.size();
                        }
                        groupAdapter.sectionStarts[i] = groupAdapter.sectionStarts[i] + groupAdapter.sectionStarts[0]
                                + (recommendList.size() > 0 ? 1 : 0);
                    }
                    groupAdapter.sectionTitles[i] = gameListResponse.games.get(i).descr;
                }

                if (!"schedule".equals(type) && headerData == null)
                {
                    // For non-schedule lists outside search mode, every start moves down by one
                    // position.
                    for (int i=0;i<groupAdapter.sectionStarts.length;i++)
                    {
                        groupAdapter.sectionStarts[i] = groupAdapter.sectionStarts[i] + 1;
                    }
                }

                // 调整广告的位置
                if (gameAdapter.adList.size() > 0)
                {
                    for (int i = 0; i < gameAdapter.adList.size(); i++)
                    {
                        // Each ad takes a row, so each section after index 0 that starts after the
                        // ad's position moves down by one. For example, starts [1, 5, 9] with an
                        // ad at 6 become [1, 5, 10]. With recommendations, the ad's serial_number
                        // is also stored shifted by one.
                        int ad_pos = gameAdapter.adList.get(i).serial_number + (recommendList.size() > 0 ? 1 : 0);
                        gameAdapter.adList.get(i).serial_number = recommendList.size() > 0 ? gameAdapter.adList.get(i).serial_number + 1 : gameAdapter.adList.get(i).serial_number;
                        for (int j = 1; j < groupAdapter.sectionStarts.length; j++)
                        {
                            if (groupAdapter.sectionStarts[j] > ad_pos)
                            {
                                groupAdapter.sectionStarts[j] = groupAdapter.sectionStarts[j] + 1;
                            }
                        }
                    }
                }
            }

        }
        ArrayList<GameBrief> allList = new ArrayList<>();
        // Runs on every page; a null games list adds nothing.
        for (int j = 0; gameListResponse.games != null && j < gameListResponse.games.size(); j++)
        {
            allList.addAll(gameListResponse.games.get(j).list);
        }

        // Page 1 was cleared above, so this replaces the list on page 1 and extends it on later
        // pages.
        gameAdapter.gameList.addAll(allList);

        // 移除位置超出列表范围的广告
        for (int i = gameAdapter.adList.size() - 1; i >= 0; i--)
        {
            // Drops ads placed beyond the list: with 10 games, an ad at 12 is removed and an ad at
            // 10 is kept. The loop runs backwards so removals are safe.
            if (gameAdapter.adList.get(i).serial_number > gameAdapter.gameList.size())
            {
                gameAdapter.adList.remove(i);
            }
        }

        gameAdapter.notifyDataSetChanged();

        if (pageIndex == 1)
        {
            // Section starts changed, so the decorations are recomputed and the section decoration
            // is reset before scrolling to the top.
            gameList.invalidateItemDecorations();
            sectionDecoration.reset();

            gameList.scrollToPosition(0);
        }

        // On page 1 with no games, the footer ends with an empty-list or no-results message. A
        // non-empty page outside schedule shows loading for more. An empty later page, and every
        // schedule page, ends the list.
        if (pageIndex == 1 && allList.size() == 0)
        {
            // 当前是第一页数据,并且数据为0
            loadMoreView.showEnd(headerData == null ? "暂无比赛数据" : "无搜索结果");
        }
        else if (!"schedule".equals(type) && allList.size() != 0)
        {
            loadMoreView.showLoading();
        }
        else
        {
            // 没有更多数据
            loadMoreView.showEnd("");
        }
    }

    /**
     * Scrolls to the top. It reloads page 1 only when the first visible item was past position 0,
     * and only with a LinearLayoutManager; if the list is already at the top, it only scrolls.
     */
    public void scrollToTopAndRefresh()
    {
        RecyclerView.LayoutManager lm = gameList.getLayoutManager();
        int lastPosition = 0;
        if (lm instanceof LinearLayoutManager)
        {
            LinearLayoutManager lm2 = (LinearLayoutManager) lm;
            lastPosition = lm2.findFirstVisibleItemPosition();
        }

        gameList.scrollToPosition(0);

        if (lastPosition > 0)
        {
            refreshLayout.setRefreshing(true);
            // 等待500ms后刷新数据
            Handler uiHandler = new Handler();
            // The no-argument Handler binds to the calling thread's looper, so this must be called
            // on the UI thread. The 500ms delay lets the scroll run before the reload.
            uiHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    pageIndex = 1;
                    if (headerData != null)
                    {
                        searchGames(false);
                    }
                    else
                    {
                        loadGameList(false);
                    }
                }
            }, 500);
        }

    }

    @Override
    public void refresh()
    {
        // Redraws the current items. It checks for new games only once after returning from the
        // create screen, because the flag is cleared before the check.
        super.refresh();
        if (gameAdapter != null)
        {
            gameAdapter.notifyDataSetChanged();
        }

        if (getActivity() instanceof GolfActivity && ((GolfActivity) getActivity()).returnedFromCreate)
        {
            ((GolfActivity) getActivity()).returnedFromCreate = false;
            checkForNewGames();
        }

    }

    /**
     * Runs the running-games request off the main thread. It counts how many of those games
     * already appear in the list by gameid. If some are missing, it reloads page 1 on the main
     * thread. For example, 3 running games with 2 already listed gives existSum 2 < 3, so the list
     * reloads. An empty current list never triggers a reload.
     */
    private void checkForNewGames()
    {
        // 从创建比赛界面返回后, 查询进行中的比赛, 列表中缺少其中的比赛时重新请求列表
        new AsyncTask<Void, Integer, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... voids)
            {
                CheckRunningGameRequest request = new CheckRunningGameRequest();
                GamesResponse response = (GamesResponse) networkManager.getDataWithType(request, GamesResponse.class);
                if (response != null && response.error_code > 0)
                {
                    if (response.games != null && response.games.size() > 0)
                    {
                        if (response.games.get(0).list != null && response.games.get(0).list.size() > 0)
                        {
                            ArrayList<GameBrief> list = response.games.get(0).list;
                            if (list != null && list.size() > 0)
                            {
                                if (gameAdapter != null)
                                {
                                    if (gameAdapter.gameList != null && gameAdapter.gameList.size() > 0)
                                    {
                                        int existSum = 0;
                                        for (int i=0;i<list.size();i++)
                                        {
                                            for (int j=0;j<gameAdapter.gameList.size();j++)
                                            {
                                                if (list.get(i).gameid.equals(gameAdapter.gameList.get(j).gameid))
                                                {
                                                    existSum++;
                                                    break;
                                                }
                                            }
                                        }
                                        if (list.size() > existSum) //存在新数据 需要刷新
                                        {
                                            return true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                return false;
            }

            @Override
            protected void onPostExecute(Boolean result)
            {
                super.onPostExecute(result);
                if (result) //存在新数据 需要刷新
                {
                    pageIndex = 1;
                    loadGameList(false);
                }
            }
        }.execute();
    }

    @Override
    public void handleBroadcast(Context context, Intent intent)
    {
        // 收到比赛分组或聊天的推送时刷新界面
        PushMessage message = (PushMessage) intent.getSerializableExtra("read_push_bean");
        // A game-group or chat push only redraws the existing items; nothing is fetched.
        if (message != null && "game".equals(message.module)
                && ("gamegroup".equals(message.action) || "chat".equals(message.action)))
        {
            // 刷新列表
            gameAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any screen started with code 10000 that returns RESULT_OK reloads page 1 with a loading
        // dialog. For loadGameList, the dialog shows only for the direct_seeding type.
        if (Activity.RESULT_OK == resultCode && requestCode == 10000)
        {
            pageIndex = 1;
            if (headerData != null)
            {
                searchGames(true);
            }
            else
            {
                loadGameList(true);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefreshLayout);
        refreshLayout.setOnRefreshListener(this);

        // The four known types each get their own adapter. Schedule hides the header, which also
        // skips top ads in bindGameList.
        if ("direct_seeding".equals(type) || "apply".equals(type))
        {
            setHeaderVisible(true);
            gameAdapter = new GameListAdapter(app);
        }
        else if ("yueqiu".equals(type))
        {
            setHeaderVisible(true);
            gameAdapter = new GameYueqiuAdapter(app);
        }
        else if ("schedule".equals(type))
        {
            setHeaderVisible(false);
            gameAdapter = new ScheduleAdapter(app);
        }

        // The section adapter wraps the game adapter, and SectionDecoration reads the section
        // starts that bindGameList writes into it.
        groupAdapter = new SectionHeaderAdapter(app, gameAdapter);
        gameList.setAdapter(groupAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(app);
        gameList.setLayoutManager(layoutManager);
        sectionDecoration = new SectionDecoration(groupAdapter);
        gameList.addItemDecoration(sectionDecoration);
        DividerItemDecoration decoration = new DividerItemDecoration(app, getResources()
                .getColor(R.color.color_dddcdc), 1);
        gameList.addItemDecoration(decoration);
        gameAdapter.setItemClickListener(new BaseRecyclerAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(View itemView, int position)
            {
                onGameItemClick(itemView, position);
            }
        });
        gameAdapter.setListener(new GameAdapter.OnAdClickListener()
        {
            @Override
            public void onAdClick(int position)
            {
                openGameLink(position);
            }
        });

        loadMoreView = new FooterView(app);
        loadMoreView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        HeaderFooterHelper.setFooterView(gameList, loadMoreView);
        // The scroll listener calls onLoadNextPage on this fragment when the footer is reached.
        LoadMoreScrollListener scrollListener = new LoadMoreScrollListener();
        scrollListener.setLoadMoreListener(this);
        scrollListener.setFooterView(loadMoreView);
        gameList.addOnScrollListener(scrollListener);

        ImageView createYueqiuImageView = (ImageView) view.findViewById(R.id.game_list_create_yueqiu_btn);
        // Only the yueqiu list shows the create button. A successful create returns under code
        // 10000 and reloads page 1.
        if ("yueqiu".equals(type))
        {
            createYueqiuImageView.setVisibility(View.VISIBLE);
            createYueqiuImageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(app, CreateGameActivity.class);
                    intent.putExtra("type", 2);
                    startActivityForResult(intent, 10000);
                }
            });
        }
        else
        {
            createYueqiuImageView.setVisibility(View.GONE);
        }

        return view;
    }
}
