package com.solrenor.brother.emoji;

import android.content.Context;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.ApiClient;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.api.JsonUtils;
import com.solrenor.brother.db.GolfDataStore;
import com.solrenor.brother.match.GamblePlayerOrderResponse;
import com.solrenor.brother.match.GroupChatInfo;
import com.solrenor.brother.match.ScoreRecord;
import com.solrenor.brother.model.Friend;
import com.solrenor.brother.model.LocalGame;
import com.solrenor.brother.request.ApplyGameRequest;
import com.solrenor.brother.request.BatchHelpApplyGameRequest;
import com.solrenor.brother.request.BatchUpdateScoreRequest;
import com.solrenor.brother.request.CreateGameRequest;
import com.solrenor.brother.request.HelpApplyGameDetailRequest;
import com.solrenor.brother.ui.BaseActivity;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.util2.Logger;
import com.solrenor.brother.util2.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Request helpers that report through ResultCallback, plus blocking score-upload routines.
 */
public class GameSync {

    public interface ResultCallback {
        void onResult(boolean success);
    }


    /**
     * callback gets true when error_code > 0 and false only for -10. Any other error shows
     * error_descr and does not invoke callback. A network failure also leaves callback uncalled.
     */
    public static void sendRequest(final BaseActivity activity, ApplyGameRequest apiRequest, final ResultCallback callback) {
        activity.apiClient.request(apiRequest, new ApiCallback() {


            @Override
            public void onSuccess(int statusCode, Object obj) {
                BaseResponse response = (BaseResponse) obj;
                if (response.error_code > 0) {
                    if (callback != null) {
                        callback.onResult(true);
                    }
                } else {

                    if (response.error_code == -10) {
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    } else {
                        ToastUtil.showMessage(activity, response.error_descr);
                    }
                }
            }


            @Override
            public void onFailure(int statusCode, String errorMessage) {
                ToastUtil.showResource(activity, R.string.request_net_err);
            }

        });
    }

    public static void sendActionRequest(final BaseActivity activity, BatchHelpApplyGameRequest apiRequest, final ResultCallback callback) {
        activity.apiClient.request(apiRequest, new ApiCallback() {


            @Override
            public void onSuccess(int statusCode, Object obj) {
                BaseResponse response = (BaseResponse) obj;
                if (response.error_code > 0) {
                    if (callback != null) {
                        callback.onResult(true);
                    }
                } else {
                    if (response.error_code == -10) {
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    } else {
                        ToastUtil.showMessage(activity, response.error_descr);
                    }
                }
            }

            @Override
            public void onStart() {
                super.onStart();

                ProgressHelper.showDialog(activity);

            }


            @Override
            public void onFailure(int statusCode, String errorMessage) {
                ToastUtil.showResource(activity, R.string.request_net_err);
            }

            @Override
            public void onComplete() {
                super.onComplete();

                ProgressHelper.dismissDialog();

            }
        });
    }

    public static void sendJoinRequest(final BaseActivity activity, HelpApplyGameDetailRequest apiRequest, final ResultCallback callback) {

        // At least one of applyers or nickname must be set. A phone number is optional, but if
        // present it must pass isPhoneNumber. Either check failing shows a toast and sends
        // nothing.
        if (StringUtils.isEmpty(apiRequest.applyers)
                && StringUtils.isEmpty(apiRequest.nickname)) {

            ToastUtil.showMessage(activity, "请输入用户昵称!");
            return;
        }

        if (!StringUtils.isEmpty(apiRequest.phone)
                && !StringUtils.isPhoneNumber(apiRequest.phone)) {

            ToastUtil.showMessage(activity, "请输入正确的手机!");
            return;
        }
        activity.apiClient.request(apiRequest, new ApiCallback() {


            @Override
            public void onSuccess(int statusCode, Object obj) {
                BaseResponse response = (BaseResponse) obj;
                if (response.error_code > 0) {
                    if (callback != null) {
                        callback.onResult(true);
                    }
                } else {
                    if (response.error_code == -10) {
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    } else {
                        ToastUtil.showMessage(activity, response.error_descr);
                    }
                }
            }

            @Override
            public void onStart() {
                super.onStart();

                ProgressHelper.showDialog(activity);

            }


            @Override
            public void onFailure(int statusCode, String errorMessage) {
                ToastUtil.showResource(activity, R.string.request_net_err);
            }

            @Override
            public void onComplete() {
                super.onComplete();

                ProgressHelper.dismissDialog();

            }
        });
    }

    public static boolean isNotFriend(ArrayList<Friend> friends, int uid) {
        if (friends != null && friends.size() > 0) {
            for (int i = 0; i < friends.size(); i++) {
                // Matches on syncIds(), not a plain id field. A null or empty list counts as "not
                // a friend".
                if (friends.get(i).syncIds() == uid) {
                    return false;
                }
            }
        }

        return true;
    }


    public static GamblePlayerOrderResponse loadPendingUploads(Context context, String gameid, String groupid) {
        GolfDataStore sd = new GolfDataStore(context.getApplicationContext());
        ArrayList<ScoreRecord> uploadItems = sd.getScores(gameid, groupid, true);

        // The third argument true selects which scores are fetched. Its exact filter is defined by
        // GolfDataStore.
        return uploadScores(context, uploadItems);
    }


    /**
     * Blocking. Returns null when the list is empty, and throws if uploadItems is null. Records
     * are marked updated = 1 only after the server reports success.
     */
    public static GamblePlayerOrderResponse uploadScores(Context context, ArrayList<ScoreRecord> uploadItems) {

        GolfDataStore sd = new GolfDataStore(context.getApplicationContext());

        Logger.info("uploadItems size = " + uploadItems.size());

        if (uploadItems.size() <= 0)
            return null;

        // 上传
        BatchUpdateScoreRequest apiRequest = new BatchUpdateScoreRequest();
        ArrayList<Map> params = new ArrayList<Map>();
        for (int i = 0; i < uploadItems.size(); i++) {
            Map param = new HashMap();
            param.put("gameid", "" + uploadItems.get(i).gameid);
            param.put("groupid", "" + uploadItems.get(i).groupid);
            param.put("holeid", "" + uploadItems.get(i).holeid);
            param.put("courtno", "" + uploadItems.get(i).courtno);
            param.put("userid", "" + uploadItems.get(i).userid);
            param.put("push", "" + uploadItems.get(i).push);
            param.put("sandball", "" + uploadItems.get(i).sandball);
            param.put("gross", "" + uploadItems.get(i).gross);
            param.put("direction", "" + uploadItems.get(i).direction);
            param.put("penalty", "" + uploadItems.get(i).penalty);
            params.add(param);
        }
        String json = JsonUtils.toJson(params);
        apiRequest.score = json;

        GamblePlayerOrderResponse response = (GamblePlayerOrderResponse) new ApiClient(context.getApplicationContext()).getDataWithType(apiRequest, GamblePlayerOrderResponse.class);

        if (response != null && response.error_code > 0) {
            for (ScoreRecord r : uploadItems) {
                r.updated = ScoreRecord.UPDATE_SUCCESS;
                sd.saveScore(r);
            }
        }

        return response;
    }

    /**
     * 上传离线球局的比赛信息和记分信息
     *
     * @return 上传成功后的服务器gameid
     */
    public static ArrayList<String> uploadOfflineGames(Context context) {

        GolfDataStore sd = new GolfDataStore(context.getApplicationContext());

        ArrayList<LocalGame> games = sd.getAllGames();
        if (games != null && games.size() > 0) {
            ArrayList<String> gameids = new ArrayList<String>();
            for (int g = 0; g < games.size(); g++) {

                LocalGame game = games.get(g);

                CreateGameRequest request = new CreateGameRequest();

                request.name = game.gamename;
                request.cost = game.cost;
                request.remark = game.remark;
                request.courseid = "" + game.courseid;
                // The start time is set to the upload moment in epoch milliseconds, not to the
                // time the game was created offline.
                request.pre_starttime = "" + System.currentTimeMillis();
                request.privacy = game.privacy;
                request.gamerule = game.gamerule;
                request.gametype = game.gametype;
                request.attenders = game.attenders;
                request.court_info = game.court_info;
                request.attender_tland = game.attender_tland;
                request.game_paly_info = "";
                request.offline_gameid = game.offline_gameid;

                GroupChatInfo info = (GroupChatInfo) new ApiClient(context.getApplicationContext())
                        .getDataWithType(request, GroupChatInfo.class);
                if (info != null && info.error_code > 0) {
                    gameids.add(info.gameid);

                    // "-1" is passed as the group id to fetch this offline game's scores, keyed by
                    // the local _id.
                    ArrayList<ScoreRecord> items = sd.getScores("" + game._id, "-1", false);
                    ArrayList<Map> params = new ArrayList<Map>();
                    for (int i = 0; i < items.size(); i++) {
                        items.get(i).gameid = info.gameid;
                        items.get(i).groupid = info.groupid;

                        Map param = new HashMap();
                        param.put("holeid", "" + items.get(i).holeid);
                        param.put("courtno", "" + items.get(i).courtno);
                        param.put("userid", "" + items.get(i).userid);
                        param.put("push", "" + items.get(i).push);
                        param.put("sandball", "" + items.get(i).sandball);
                        param.put("gross", "" + items.get(i).gross);
                        param.put("direction", "" + items.get(i).direction);
                        param.put("penalty", "" + items.get(i).penalty);


                        param.put("gameid", "" + items.get(i).gameid);
                        param.put("groupid", "" + items.get(i).groupid);


                        params.add(param);

                        // Scores are rewritten with the server gameid and groupid before the
                        // upload result is known. They then stay attached to the server game even
                        // if the score upload fails.
                        sd.saveScore(items.get(i));
                    }
                    String json = JsonUtils.toJson(params);

                    BatchUpdateScoreRequest apiReq = new BatchUpdateScoreRequest();

                    apiReq.score = json;

                    BaseResponse res = new ApiClient(context.getApplicationContext()).getData(apiReq);

                    if (res != null && res.error_code > 0) {
                        for (int i = 0; i < items.size(); i++) {
                            items.get(i).updated = ScoreRecord.UPDATE_SUCCESS;
                            sd.saveScore(items.get(i));
                        }

                    }


                    // The offline game is deleted after its creation succeeds, whether or not the
                    // score upload worked. Games whose creation failed are kept for another
                    // attempt.
                    sd.deleteGame(game._id);

                    // 删除离线游戏
                }


                // Waits 100 ms between games, but not after the last one.
                if (g < games.size() - 1) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Holds the server ids of only the games that were created. It is empty if all of them
            // failed, and null is returned when there were no offline games.
            return gameids;
        }

        return null;

    }
}
