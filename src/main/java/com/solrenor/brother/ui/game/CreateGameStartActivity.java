/*
 * Shows a start menu of project tiles and routes each tap to another screen. The tile list is read
 * first from a JSON cache in preferences. Only when that cache yields no items is it requested
 * from the server, and a non-empty response is cached and rendered. Most actions open a screen and
 * finish this one. "immediately_game" instead uploads offline games and asks the server for
 * running games on a background task, then merges in locally stored games. It opens either the
 * running-games list or game creation.
 */
package com.solrenor.brother.ui.game;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.solrenor.brother.PrefHelper;
import com.solrenor.brother.R;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.image.ImageLoader2;
import com.solrenor.brother.image.ImageRequest;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.db.GolfDataStore;
import com.solrenor.brother.emoji.GameSync;
import com.solrenor.brother.emoji.PurchaseGate;
import com.solrenor.brother.match.GamesResponse;
import com.solrenor.brother.match.StartConfigResponse;
import com.solrenor.brother.model.GameBrief;
import com.solrenor.brother.model.KeyedList;
import com.solrenor.brother.model.LocalGame;
import com.solrenor.brother.request.CheckRunningGameRequest;
import com.solrenor.brother.request.StartProjectRequest;
import com.solrenor.brother.ui.BaseActivity;
import com.solrenor.brother.ui.GolfbWebViewActivity;
import com.solrenor.brother.ui.bookcourse.BrotherBookCourseActivity;
import com.solrenor.brother.ui.jianghu.RecordAnalysisActivity;
import com.solrenor.brother.ui.jianghu.TopLineActivity;
import com.solrenor.brother.util2.Logger;
import com.solrenor.brother.util2.TaskRunner;
import com.solrenor.brother.widget.GameStartLayout;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class CreateGameStartActivity extends BaseActivity implements View.OnClickListener {
    View closeButton;
    LinearLayout contentLayout;
    GameStartLayout gameStartLayout;
    /**
     * Accumulates every item passed to addProjects; the tile views are rebuilt from this whole
     * list each time.
     */
    private ArrayList<StartConfigResponse.ProjectItem> projects = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //noinspection deprecation
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The translucent status flag is set before super.onCreate and setContentView so that it
        // applies when the window is first set up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_game_start_layout);
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        gameStartLayout = (GameStartLayout) findViewById(R.id.game_start_content_layout);
        closeButton = findViewById(R.id.close_btn);
        closeButton.setOnClickListener(this);
        String json = PrefHelper.getString(this, "game_start_projects", "");
        // A non-empty cached list renders at once and plays the enter animation; no server request
        // is made from this screen in that case.
        if (addProjects(GsonUtils.fromJson(json, new TypeToken<List<StartConfigResponse.ProjectItem>>() {
        }.getType()))) {
            playEnterAnimation();
        } else {
            loadProjects();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.close_btn) {
            playExitAnimation();
        }
    }

    private void onAnalysisPermission(boolean hasPermission) {
        if (hasPermission) {
            startActivity(new Intent(this, RecordAnalysisActivity.class));
            finish();
        }
    }

    /**
     * The progress dialog is shown in onStart and dismissed in onComplete; a failure leaves the
     * screen empty with no message.
     */
    private void loadProjects() {
        StartProjectRequest request = new StartProjectRequest();
        apiClient.requestAsync(request, StartConfigResponse.class, new ApiCallback() {
            @Override
            public void onStart() {
                super.onStart();
                ProgressHelper.showDialog(CreateGameStartActivity.this);
            }

            @Override
            public void onComplete() {
                ProgressHelper.dismissDialog();
            }

            @Override
            public void onFailure(int returnCode, String descr) {

            }

            @Override
            public void onSuccess(int returnCode, Object obj) {
                StartConfigResponse response = (StartConfigResponse) obj;
                ArrayList<StartConfigResponse.ProjectItem> tmps = response.projects;
                // Only a non-empty list is cached, so an empty server answer never replaces a
                // stored cache.
                if (tmps != null && tmps.size() > 0) {
                    //缓存项目列表
                    String json = GsonUtils.toJson(response.projects);
                    PrefHelper.putString(CreateGameStartActivity.this, "game_start_projects", json);
                    addProjects(response.projects);

                }
            }
        });
    }

    //返回true表示列表不为空并已添加
    private boolean addProjects(List<StartConfigResponse.ProjectItem> projects) {
        // Returns true only for a non-null, non-empty list; null or empty input leaves the
        // existing views unchanged.
        if (projects != null && projects.size() > 0) {
            this.projects.addAll(projects);
            // Views are cleared before the loop, so each call rebuilds one tile per accumulated
            // item rather than appending.
            gameStartLayout.removeAllViews();
            for (StartConfigResponse.ProjectItem project : this.projects) {
                addProjectView(project);
            }
            gameStartLayout.requestLayout();
            return true;
        }
        return false;
    }

    /**
     * Chooses the target by the item's action string; each branch that starts a screen also
     * finishes this one.
     */
    private void openProject(StartConfigResponse.ProjectItem project) {
        if ("ranks".equals(project.action)) {
            Intent intent = new Intent(this, TopLineActivity.class);
            startActivity(intent);
            finish();
        } else if ("cloud_court".equals(project.action)) {
            Intent intent = new Intent(this, com.solrenor.brother.ui.cloudcourse.SelectCourseActivity.class);
            startActivity(intent);
            finish();
        } else if ("score_analysis".equals(project.action)) {
            //查询功能权限
            PurchaseGate.checkJurisdiction(this, "basic_package_jurisdiction", new PurchaseGate.JurisdictionCallback() {
                @Override
                public void onResult(boolean answer) {
                    onAnalysisPermission(answer);
                }
            });
        } else if ("immediately_game".equals(project.action)) {
            loadRunningGames();
        } else if ("appointment_open_card".equals(project.action)) {
            Intent intent = new Intent(this, GolfbWebViewActivity.class);
            intent.putExtra("url", apiClient.getWebApiUrl("weixinpay/show_union_course/") + "?userid=" + UserPrefs.getUid(this));
            startActivity(intent);
            finish();
        }else if ("golf_booking_course".equals(project.action)) {
            Intent intent = new Intent(this, BrotherBookCourseActivity.class);
            startActivity(intent);
            finish();
        } else {
            //如果其余的
            if (!StringUtils.isEmpty(project.url)) {
                Intent intent = new Intent(this, GolfbWebViewActivity.class);
                intent.putExtra("title", project.name);
                intent.putExtra("url", project.url);
                intent.putExtra("action", project.action);
                startActivity(intent);
                finish();
            }
        }
    }

    private void addProjectView(StartConfigResponse.ProjectItem project) {
        View view = getLayoutInflater().inflate(R.layout.create_game_start_item_layout, null, false);
        // A tile is always inflated and added, but the image, name and click handler are filled in
        // only when the item exists and has at least one of action, url or small_program;
        // otherwise the tile stays blank and inert.
        if (project != null && (
                !TextUtils.isEmpty(project.action) ||
                        !TextUtils.isEmpty(project.url) ||
                        !TextUtils.isEmpty(project.small_program))
                ) {
            ImageView imageView = (ImageView) view.findViewById(R.id.start_game_item_image);
            TextView textView = (TextView) view.findViewById(R.id.start_game_item_name);
            ImageRequest request = ImageLoader2.newRequest(this);
            request.setUrl(project.project_pic);
            request.into(imageView);
            request.display();
            textView.setText(project.name);
            view.setOnClickListener(view1 -> {
                onProjectItemClick(project, view1);
            });
        }
        gameStartLayout.addView(view);
    }

    private void onProjectItemClick(StartConfigResponse.ProjectItem project, View v) {
        openProject(project);
    }

    /**
     * Uses TaskRunner so that the network and upload work in fetchOfflineGames runs off the main
     * thread; the result and finish() run in onPostExecute.
     */
    private void loadRunningGames() {
        TaskRunner.getInstance().execute(new TaskRunner.Job<Void, ArrayList<KeyedList>>() {
            @Override
            public void onPreExecute() {
                ProgressHelper.showDialog(CreateGameStartActivity.this);
            }

            @Override
            public ArrayList<KeyedList> doInBackground(Void... voids) {
                return fetchOfflineGames();
            }

            @Override
            public void onPostExecute(ArrayList<KeyedList> games) {
                ProgressHelper.dismissDialog();
                openGameList(games);
                finish();
            }
        }, new Void[0]);
    }

    /**
     * Merges locally stored games into the first group of the server result. With a null server
     * result and two local games, a "running_game" group is created holding two briefs, and the
     * running-games screen opens.
     */
    private void openGameList(ArrayList<KeyedList> games) {
        GolfDataStore store = new GolfDataStore(this);
        ArrayList<LocalGame> offlineList = store.getAllGames();
        Logger.info("offlineList size = " + offlineList.size());
        if (offlineList.size() > 0) {
            // When the server returns nothing, a single group is built so that local games still
            // have a list to join.
            if (games == null || games.size() == 0) {
                games = new ArrayList<>();
                KeyedList list = new KeyedList();
                list.key = "running_game";
                list.descr = "正在进行的比赛";
                list.list = new ArrayList<>();
                games.add(list);
            }
            // Only the first group receives local games, so it is given a list if the server left
            // it null.
            if (games.get(0).list == null) {
                games.get(0).list = new ArrayList<>();
            }
            for (int i = 0; i < offlineList.size(); i++) {
                LocalGame game = offlineList.get(i);
                GameBrief brief = new GameBrief();
                brief.title = game.gamename;
                brief.course_name = game.course_name;
                // The local database id becomes the game id, and every local brief is credited to
                // the current user's nickname.
                brief.gameid = game._id + "";
                brief.gamestate = -1; //表示离线模式的
                brief.pre_starttime = game.pre_starttime;
                brief.creator_name = UserPrefs.getNickname(this);
                games.get(0).list.add(brief);
            }
        }

        // Only the first group is checked: if it has any entry the running list opens, even when
        // other groups exist.
        if (games != null && games.size() > 0 && games.get(0).list != null && games.get(0).list.size() > 0) {
            Intent intent = new Intent(this, GameMeRunningGameActivity.class);
            intent.putExtra("games", games);
            startActivity(intent);
        } else {
            //如果没有正在进行的比赛，则跳转到创建比赛的页面
            Intent intent = new Intent(this, CreateGameActivity.class);
            // Type 3 is passed to the creation screen when neither the server nor local storage
            // has a running game.
            intent.putExtra("type", 3);
            startActivity(intent);
        }
    }

    /**
     * A layout animation applies to the children of contentLayout when it is next laid out,
     * playing them in their normal order.
     */
    private void playEnterAnimation() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_to_up_anim);
        LayoutAnimationController controller = new LayoutAnimationController(animation);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        contentLayout.setLayoutAnimation(controller);
    }


    private void playExitAnimation() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.up_to_bottom_anim);
        contentLayout.startAnimation(animation);
        // The listener is attached after startAnimation; it still receives the end callback
        // because the animation runs on later frames.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finish();
                // Passing 0, 0 suppresses the default activity exit transition, since the
                // slide-down has already played.
                overridePendingTransition(0, 0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Runs on the background thread from loadRunningGames; the upload call comes before the
     * running-games request.
     */
    private ArrayList<KeyedList> fetchOfflineGames() {
        //先上传离线比赛
        GameSync.uploadOfflineGames(getApplicationContext());
        CheckRunningGameRequest checkRequest = new CheckRunningGameRequest();
        //可能有多个正在进行的比赛
        GamesResponse response = (GamesResponse) apiClient.getDataWithType(checkRequest, GamesResponse.class);
        // Games are returned only when a response exists and error_code is above 0; otherwise null
        // goes back, which openGameList treats like an empty result.
        if (response != null && response.error_code > 0) {
            return response.games;
        }
        return null;
    }
}
