package com.solrenor.brother.ui.game;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.solrenor.brother.R;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.JsonUtils;
import com.solrenor.brother.db.GolfDataStore;
import com.solrenor.brother.match.GameDetailResponse;
import com.solrenor.brother.match.ScoreRecord;
import com.solrenor.brother.model.GameDetail;
import com.solrenor.brother.model.LocalGame;
import com.solrenor.brother.model.PushMessage;
import com.solrenor.brother.request.GetGameScoreRequest;
import com.solrenor.brother.ui.BaseFragment;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.util2.ToastUtil;

/**
 * Score tab of GameDetailActivity. It loads the group's score card (game/get_game_score/) or,
 * for an offline game, the locally stored game, and shows it in a ScoringFragment2 grid, or in a
 * ScoringFragment grid for the two-squad four-ball formats.
 */
public class GameScoreFragment extends BaseFragment {

    /**
     * Told once a remote score card has been loaded.
     */
    public interface GameLoadListener {
        void onGameLoaded(GameDetailResponse resp);
    }

    /**
     * 本地比赛id, above 0 for an offline game
     */
    public int localGameId = -1;
    public String gameId;
    public String groupId;
    /**
     * Whether the user may enter scores. Offline games set it before attach; for a remote game it
     * becomes true once the load shows the user is a player of the group or an admin of the game.
     */
    public boolean isAdmin;
    public GameDetailResponse gameDetail;

    private GameLoadListener gameLoadListener;
    private FrameLayout rootView;
    private final int containerId = 0x201;
    private ScoringFragment2 scoringFragment;
    private ScoringFragment fourBallFragment;

    public void setGameLoadListener(GameLoadListener listener) {
        this.gameLoadListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The same view is given back after a detach and attach, so the grid is not rebuilt on
        // every tab switch.
        if (rootView != null) {
            ViewParent parent = rootView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(rootView);
            }
            return rootView;
        }
        rootView = new FrameLayout(getActivity());
        rootView.setId(containerId);
        rootView.setBackgroundColor(getResources().getColor(R.color.white));
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (scoringFragment == null && fourBallFragment == null) {
            loadGameData(true);
        }
    }

    /**
     * Loads the card again: the local game when localGameId is set, else the group's scores from
     * the server.
     */
    public void loadGameData(final boolean showLoading) {
        if (localGameId > 0) {
            showLocalGame();
            return;
        }
        GetGameScoreRequest request = new GetGameScoreRequest();
        request.gameid = gameId;
        request.groupid = groupId;
        networkManager.requestAsync(request, GameDetailResponse.class, new ApiCallback() {
            @Override
            public void onStart() {
                super.onStart();
                if (showLoading) {
                    ProgressHelper.showDialog(app);
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
                ProgressHelper.dismissDialog();
            }

            @Override
            public void onSuccess(int statusCode, Object data) {
                GameDetailResponse response = (GameDetailResponse) data;
                if (response.error_code > 0) {
                    gameDetail = response;
                    if (!isAdmin) {
                        isAdmin = canScore(response);
                    }
                    if (isAdded()) {
                        refreshScoreView();
                    }
                    if (gameLoadListener != null) {
                        gameLoadListener.onGameLoaded(response);
                    }
                } else if (app != null) {
                    ToastUtil.showMessage(app, response.error_descr);
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
                if (app != null) {
                    ToastUtil.showResource(app, R.string.request_net_err);
                }
            }
        });
    }

    /**
     * A player of the card (rows from 1 on) or an admin of the game may score.
     */
    private boolean canScore(GameDetailResponse response) {
        if (response.gameinfo != null && response.gameinfo.isadmin == 1) {
            return true;
        }
        int uid = UserPrefs.getUid(app);
        if (response.score_complex != null) {
            for (int i = 1; i < response.score_complex.size(); i++) {
                if (response.score_complex.get(i).p1 != null && response.score_complex.get(i).p1.userid == uid) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The two-squad formats that ScoringFragment draws; the gross ones (3 and 6) drop the
     * match-state row.
     */
    private boolean isFourBall() {
        if (gameDetail == null || gameDetail.gameinfo == null || gameDetail.group_squad == null
                || gameDetail.group_squad.size() < 2 || gameDetail.score_complex == null
                || gameDetail.score_complex.size() < 5) {
            return false;
        }
        int format = gameDetail.gameinfo.gameformat;
        return format == GameDetail.GAME_FORMAT_FOURBALL_HOLE || format == GameDetail.GAME_FORMAT_FOURBALL_GROSS
                || format == GameDetail.GAME_FORMAT_FOURBALL_BEST_HOLE || format == GameDetail.GAME_FORMAT_FOURBALL_BEST_GROSS;
    }

    /**
     * Draws the loaded remote card again from gameDetail, for example after a hole card returned
     * new scores.
     */
    public void refreshScoreView() {
        if (gameDetail == null || gameDetail.score_complex == null || gameDetail.score_complex.size() == 0) {
            return;
        }
        if (isFourBall()) {
            ScoringFragment fragment = new ScoringFragment();
            fragment.players = gameDetail.score_complex;
            fragment.groupSquad = gameDetail.group_squad;
            fragment.startHole = gameDetail.first_score_hole;
            fragment.gameId = gameId;
            fragment.groupId = groupId;
            fragment.editEnabled = isAdmin;
            int format = gameDetail.gameinfo.gameformat;
            fragment.isShortRound = format == GameDetail.GAME_FORMAT_FOURBALL_GROSS
                    || format == GameDetail.GAME_FORMAT_FOURBALL_BEST_GROSS;
            showChild(fragment);
            fourBallFragment = fragment;
            scoringFragment = null;
        } else {
            ScoringFragment2 fragment = new ScoringFragment2();
            fragment.scoreRows = gameDetail.score_complex;
            fragment.gambleGroups = gameDetail.gamble_player_order;
            fragment.gameId = gameId;
            fragment.groupId = groupId;
            fragment.editEnabled = isAdmin;
            showChild(fragment);
            scoringFragment = fragment;
            fourBallFragment = null;
        }
    }

    /**
     * Draws the offline game stored under localGameId, with the scores saved for it on the device.
     */
    public void showLocalGame() {
        LocalGame game = new GolfDataStore(app).getGame(localGameId);
        if (game == null) {
            ToastUtil.showMessage(app, "比赛不存在");
            return;
        }
        ScoringFragment2 fragment = new ScoringFragment2();
        fragment.gameBean = game;
        fragment.gameId = localGameId + "";
        fragment.groupId = LocalGame.OFFLINE_GROUP_ID;
        fragment.editEnabled = true;
        showChild(fragment);
        scoringFragment = fragment;
        fourBallFragment = null;
    }

    private void showChild(Fragment fragment) {
        if (!isAdded()) {
            return;
        }
        getChildFragmentManager().beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }

    /**
     * A score pushed by another scorer of the game ("gamescore"): its descr holds the score
     * record, which is put on the card when it belongs to this game and group.
     */
    public void applyGambleDescr(PushMessage message) {
        if (message == null || StringUtils.isEmpty(message.descr)) {
            return;
        }
        ScoreRecord record = (ScoreRecord) JsonUtils.fromJson(message.descr, ScoreRecord.class);
        if (record == null || !TextUtils.equals(gameId, record.gameid) || !TextUtils.equals(groupId, record.groupid)) {
            return;
        }
        if (scoringFragment != null && scoringFragment.scoringView != null) {
            if (record.gamble_player_order != null && record.gamble_player_order.size() > 0) {
                scoringFragment.gambleGroups = record.gamble_player_order;
            }
            scoringFragment.applyScoreUpdate(false, record);
            scoringFragment.refreshGambleImages();
        } else if (fourBallFragment != null && fourBallFragment.scoringView != null) {
            fourBallFragment.applyScoreEvent(false, record);
        }
    }

    /**
     * @return true when every hole of every player on the card has a score
     */
    public boolean handleBack() {
        if (scoringFragment != null && scoringFragment.scoringView != null) {
            return scoringFragment.isAllScored();
        } else if (fourBallFragment != null && fourBallFragment.scoringView != null) {
            return fourBallFragment.isAllScored();
        }
        return false;
    }
}
