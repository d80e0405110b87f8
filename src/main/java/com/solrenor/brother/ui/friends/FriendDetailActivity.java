/*
 * Shows another user's profile, loaded by the id in the "uid" extra, and picks one of two layouts
 * by the loaded type. A registered user gets the full profile with follow counts, team logos and a
 * button that follows or opens a chat depending on friendStatus; an unregistered user, when a
 * "gameid" extra is present, gets a claim or an assign panel chosen by the game status. userId,
 * gameId, userInfo and loadUserInfo are package-visible so the Assign classes can read them and
 * switch the page to another user. loadUserInfo is rerun after following, assigning and returning
 * from settings.
 */
package com.solrenor.brother.ui.friends;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrenor.brother.Analytics;
import com.solrenor.brother.R;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.db.UserDao;
import com.solrenor.brother.emoji.FriendService;
import com.solrenor.brother.emoji.PurchaseGate;
import com.solrenor.brother.match.GameStatusResponse;
import com.solrenor.brother.match.TeamListResponse;
import com.solrenor.brother.match.UserInfoResponse;
import com.solrenor.brother.match.AssignUserResponse;
import com.solrenor.brother.match.ScoreShareResponse;
import com.solrenor.brother.model.TeamInfo;
import com.solrenor.brother.request.CheckClaimJurisdictionRequest;
import com.solrenor.brother.request.ClaimGameScoreRequest;
import com.solrenor.brother.request.ClaimScoreShareWeixinRequest;
import com.solrenor.brother.request.GetTeamListRequest;
import com.solrenor.brother.request.GetUserInfoRequest;
import com.solrenor.brother.request.SearchUserRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.ui.GolfbWebViewActivity;
import com.solrenor.brother.ui.WebViewActivity;
import com.solrenor.brother.ui.imagewatch.ImageWatchActivity;
import com.solrenor.brother.ui.jianghu.RecordAnalysisActivity;
import com.solrenor.brother.ui.me.UserGameScoreActivity;
import com.solrenor.brother.ui.session.ChatActivity;
import com.solrenor.brother.ui.team.TeamDetailActivity;
import com.solrenor.brother.ui.timeline.TimeLineListActivity;
import com.solrenor.brother.util2.ShareDialog;
import com.solrenor.brother.util2.TaskRunner;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class FriendDetailActivity extends BaseTitleActivity {

    private ImageView coverView;
    private TextView markNameText;
    private TextView shopText;
    private TextView levelText;
    private TextView floatingText;
    private TextView chadianText;
    private TextView followView;
    private TextView fansView;

    private LinearLayout infoLayout;
    private LinearLayout moreInfoLayout;
    private LinearLayout teamListLayout;
    private TextView nicknameText;
    private RelativeLayout performanceLayout;
    private View videoCardView;
    private TextView favoriteText;
    private TextView signText;
    private RelativeLayout zhanjiPkLayout;
    private RelativeLayout dynamicLayout;
    private Button addFriendButton;

    private FrameLayout unregistLayout;
    private LinearLayout claimLayout;
    private TextView claimTipsText;
    private Button claimButton;
    private LinearLayout assignLayout;
    private EditText assignNicknameEdit;
    private EditText assignMobileEdit;
    private Button assignButton;
    private Button assignWeixinButton;

    /**
     * Game from the "gameid" extra; when empty, an unregistered profile shows neither the claim
     * nor the assign panel. It is also sent with the claim, assign and share requests.
     */
    String gameId;

    /**
     * Starts at -1 but onCreate overwrites it with the "uid" extra, 0 when absent;
     * AssignSubmitCallback replaces it with the assigned user before reloading.
     */
    int userId = -1;
    /**
     * Null until the first successful profile load; most click handlers check it and do nothing
     * before then.
     */
    UserInfoResponse userInfo;
    /**
     * Created in createContentView and used to store each loaded profile locally.
     */
    UserDao userDao;

    // relationship with the shown user; 1 and 3 mean already friends
    private int friendStatus = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        enableTranslucentStatusBar();
        super.onCreate(savedInstanceState);
        // A missing "uid" gives 0, which skips the load, leaving userInfo null and the page
        // without data.
        userId = getIntent().getIntExtra("uid", 0);
        gameId = getIntent().getStringExtra("gameid");
        if (userId > 0) {
            loadUserInfo();
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View createContentView() {
        userDao = new UserDao(this);

        setTitleText(R.string.personal_info);
        View view = LayoutInflater.from(this).inflate(R.layout.friend_detail_layout, null, false);

        coverView = view.findViewById(R.id.cover);
        markNameText = view.findViewById(R.id.markname);
        shopText = view.findViewById(R.id.ta_shop);
        levelText = view.findViewById(R.id.user_level);
        chadianText = view.findViewById(R.id.user_chadian);
        floatingText = view.findViewById(R.id.user_floating);
        followView = view.findViewById(R.id.follow_btn);
        fansView = view.findViewById(R.id.fans_btn);
        infoLayout = view.findViewById(R.id.friend_detail_info_layout);
        moreInfoLayout = view.findViewById(R.id.friend_detail_more_info_layout);
        teamListLayout = view.findViewById(R.id.team_list_layout);
        performanceLayout = view.findViewById(R.id.play_performance);
        nicknameText = view.findViewById(R.id.nickname);
        videoCardView = view.findViewById(R.id.video_card_btn);
        favoriteText = view.findViewById(R.id.favorite);
        signText = view.findViewById(R.id.sign);
        zhanjiPkLayout = view.findViewById(R.id.zhanji_pk);
        dynamicLayout = view.findViewById(R.id.personl_dynamic_btn);
        addFriendButton = view.findViewById(R.id.add_for_friend);

        // The activity itself is the click listener; each view registered here is dispatched by id
        // in onClick.
        addFriendButton.setOnClickListener(this);
        coverView.setOnClickListener(this);
        zhanjiPkLayout.setOnClickListener(this);
        dynamicLayout.setOnClickListener(this);
        performanceLayout.setOnClickListener(this);
        followView.setOnClickListener(this);
        fansView.setOnClickListener(this);
        videoCardView.setOnClickListener(this);

        // Views of the unregistered-user panel; which of claim and assign is shown is decided in
        // showUnregisteredView.
        unregistLayout = view.findViewById(R.id.friend_detail_unregist_user_layout);
        claimLayout = view.findViewById(R.id.friend_detail_unregist_user_claim_layout);
        claimTipsText = view.findViewById(R.id.friend_detail_unregist_user_claim_tips);
        claimButton = view.findViewById(R.id.friend_detail_unregist_user_claim_btn);
        assignLayout = view.findViewById(R.id.friend_detail_unregist_user_assign_layout);
        assignNicknameEdit = view.findViewById(R.id.friend_detail_unregist_user_assign_nickname_edit);
        assignMobileEdit = view.findViewById(R.id.friend_detail_unregist_user_assign_mobile_edit);
        assignButton = view.findViewById(R.id.friend_detail_unregist_user_assign_btn);
        assignWeixinButton = view.findViewById(R.id.friend_detail_unregist_user_assign_wexin_btn);

        claimButton.setOnClickListener(this);
        assignButton.setOnClickListener(this);
        assignWeixinButton.setOnClickListener(this);

        return view;
    }

    /**
     * Validates the assign form, then searches for a user by the entered mobile; the result is
     * previewed by AssignDialogCallback before anything is assigned. An empty nickname or a mobile
     * failing StringUtils.isPhoneNumber shows a toast and sends nothing.
     */
    private void submitAssign() {
        String nickname = assignNicknameEdit.getText().toString();
        String mobile = assignMobileEdit.getText().toString();

        if (StringUtils.isEmpty(nickname)) {
            ToastUtil.showMessage(getApplicationContext(), "昵称不能为空");
            return;
        }

        if (!StringUtils.isPhoneNumber(mobile)) {
            ToastUtil.showMessage(getApplicationContext(), "手机号格式不正确");
            return;
        }

        SearchUserRequest request = new SearchUserRequest();
        request.key = mobile;
        request.is_force = 1;
        // Asks for one result on the first page, since AssignDialogCallback only previews
        // vs.get(0).
        request.idx = 1;
        request.size = 1;

        apiClient.requestAsync(request, AssignUserResponse.class, new AssignDialogCallback(this, mobile, nickname));
    }

    /**
     * Asks the current user to confirm claiming the shown unregistered user's score in this game;
     * the message names both the unregistered nickname and the current user's own nickname from
     * UserPrefs. It reads userInfo.nickname, so it needs a profile to have been loaded.
     */
    private void showClaimDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle("申请认领成绩");
        dialog.setMessage("认领成绩后，本场比赛成绩将转移到您的历史成绩中，并将非注册用户，“" + userInfo.nickname + "”替换成“" + UserPrefs.getNickname(this) + "”");
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClaimGameScoreRequest request = new ClaimGameScoreRequest();
                request.gameid = gameId;
                request.userid = userId;

                apiClient.request(request, new ApiCallback() {
                    @Override
                    public void onFailure(int code, String msg) {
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
                        ProgressHelper.showDialog(FriendDetailActivity.this);
                    }

                    @Override
                    public void onSuccess(int code, Object result) {
                        BaseResponse response = (BaseResponse) result;
                        // A positive error_code counts as success, as in the other handlers here;
                        // the page then closes.
                        if (response.error_code > 0) {
                            ToastUtil.showMessage(getApplicationContext(), "请求发送成功");
                            finish();
                        } else {
                            ToastUtil.showMessage(getApplicationContext(), response.error_descr);
                        }
                    }
                });

                // Closed right after the request is issued; progress is shown by the request's own
                // onStart.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Used as the PurchaseGate callback, so a refused check opens nothing. The chat title prefers
     * the mark name over the nickname, and chatid is the shown userId.
     */
    private void openChat(boolean isOk) {
        if (!isOk) return;
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("chattype", 0);
        intent.putExtra("chatid", userId);
        intent.putExtra("title", StringUtils.isEmpty(userInfo.markname) ? userInfo.nickname : userInfo.markname);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Handled before super.onClick, so the base class never sees the left button; like
        // onBackPressed it returns RESULT_OK to the caller.
        if (v.getId() == R.id.leftbutton) {
            setResult(RESULT_OK);
            finish();
            return;
        }

        super.onClick(v);
        switch (v.getId()) {
            case R.id.add_for_friend:
                // friendStatus comes from the last registered profile load; 1 or 3 opens chat
                // behind the basic package check, any other value runs the follow job.
                if (userId != -1 && userInfo != null) {
                    if (friendStatus == 1 || friendStatus == 3) {
                        PurchaseGate.checkJurisdiction(this, "basic_package_jurisdiction", this::openChat);
                    } else {
                        // The job gets the profile id as params[0]; a -1 result shows a failure
                        // toast, any other result reloads the profile so friendStatus and the
                        // button text are read again.
                        TaskRunner.getInstance().execute(new TaskRunner.Job<Integer, Integer>() {
                            @Override
                            public void onPreExecute() {
                                ProgressHelper.showDialog(FriendDetailActivity.this);
                            }

                            @Override
                            public Integer doInBackground(Integer... params) {
                                return FriendService.setFriendBlocked(FriendDetailActivity.this, params[0]);
                            }

                            @Override
                            public void onPostExecute(Integer i) {
                                ProgressHelper.dismissDialog();
                                if (i == -1) {
                                    ToastUtil.showMessage(FriendDetailActivity.this, "加关注失败");
                                } else {
                                    loadUserInfo();
                                }
                            }
                        }, new Integer[]{userInfo.id});
                    }
                }
                break;

            case R.id.video_card_btn: {
                // Needs a loaded profile for the video URL.
                if (userInfo == null) break;
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("from", "video_card");
                intent.putExtra("url", userInfo.video_propaganda_url);
                startActivity(intent);
            }
            break;

            case R.id.personl_dynamic_btn:
                if (userId > 0 && userInfo != null) {
                    Analytics.trackEvent(this, "个人详情_个人动态");
                    Intent intent = new Intent(this, TimeLineListActivity.class);
                    intent.putExtra("userid", userId);
                    startActivity(intent);
                }
                break;

            case R.id.fans_btn:
                if (userId > 0 && userInfo != null) {
                    Intent intent = new Intent(this, FriendListActivity.class);
                    intent.putExtra("type", 2);
                    // Passes the profile's uid field as a string rather than userId; fans_btn
                    // sends type 2 and follow_btn type 1.
                    intent.putExtra("uid", "" + userInfo.uid);
                    startActivity(intent);
                }
                break;
            case R.id.follow_btn:
                if (userId > 0 && userInfo != null) {
                    Intent intent = new Intent(this, FriendListActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("uid", "" + userInfo.uid);
                    startActivity(intent);
                }
                break;

            case R.id.cover:
                if (userId > 0 && userInfo != null && !StringUtils.isEmpty(userInfo.cover)) {
                    Intent intent = new Intent(this, ImageWatchActivity.class);
                    intent.putExtra("smalliamgepath", userInfo.cover);
                    // The viewer gets the cover as the small path and, with its first "c240"
                    // changed to "c480", as the full path; e.g. ".../c240/a.jpg" becomes
                    // ".../c480/a.jpg". A URL without "c240" is passed unchanged.
                    intent.putExtra("imagepath", userInfo.cover.replaceFirst("c240", "c480"));
                    ArrayList<Rect> sourceRects = new ArrayList<>();
                    Rect r = new Rect();
                    int[] location = new int[2];
                    //获取组件当前位置的方法
                    v.getLocationOnScreen(location);
                    // The source rect is the clicked cover's on-screen box: a 120x120 view at (40,
                    // 200) gives left 40, top 200, right 160, bottom 320.
                    r.left = location[0];
                    r.top = location[1];
                    r.right = location[0] + v.getWidth();
                    r.bottom = location[1] + v.getHeight();
                    sourceRects.add(r);
                    intent.putExtra("sourcerects", sourceRects);
                    startActivity(intent);
                    // Zero resources turn off the window transition for this start.
                    overridePendingTransition(0, 0);
                }
                break;

            case R.id.play_performance:
                // Only userId is checked, so this works before the profile has loaded; the gate
                // decides whether the score list opens.
                if (userId > 0) {
                    PurchaseGate.checkJurisdiction(this, "basic_package_jurisdiction", new PurchaseGate.JurisdictionCallback() {
                        @Override
                        public void onResult(boolean isOk) {
                            if (isOk) {
                                Analytics.trackEvent(FriendDetailActivity.this, "个人详情_打球成绩");
                                Intent intent = new Intent(FriendDetailActivity.this, UserGameScoreActivity.class);
                                intent.putExtra("userid", userId);
                                startActivity(intent);
                            }
                        }
                    });
                }
                break;

            case R.id.zhanji_pk:
                // No id check before the gate; userInfo is checked inside the callback, after the
                // gate answers.
                PurchaseGate.checkJurisdiction(this, "basic_package_jurisdiction", new PurchaseGate.JurisdictionCallback() {
                    @Override
                    public void onResult(boolean isOk) {
                        if (isOk && userInfo != null) {
                            Intent intent = new Intent(FriendDetailActivity.this, RecordAnalysisActivity.class);
                            intent.putExtra("pkuserbean", userInfo.toUserInfo());
                            startActivity(intent);
                        }
                    }
                });
                break;


            case R.id.friend_detail_unregist_user_assign_btn:
                Analytics.trackEvent(this, "认领成绩");
                submitAssign();
                break;

            case R.id.friend_detail_unregist_user_claim_btn:
                Analytics.trackEvent(this, "指派成绩");
                showClaimDialog();
                break;

            case R.id.friend_detail_unregist_user_assign_wexin_btn: {
                ClaimScoreShareWeixinRequest request = new ClaimScoreShareWeixinRequest();
                // This request sends the user id as a string, unlike the other requests here.
                request.userid = "" + userId;
                request.gameid = gameId;

                apiClient.requestAsync(request, ScoreShareResponse.class, new ApiCallback() {
                    @Override
                    public void onFailure(int code, String msg) {
                        // Progress is closed in both onFailure and onSuccess, since this handler
                        // does not override onComplete.
                        ProgressHelper.dismissDialog();
                        ToastUtil.showResource(FriendDetailActivity.this, R.string.request_net_err);
                    }

                    @Override
                    public void onStart() {
                        ProgressHelper.showDialog(FriendDetailActivity.this);
                    }

                    @Override
                    public void onSuccess(int code, Object data) {
                        ProgressHelper.dismissDialog();

                        ScoreShareResponse response = (ScoreShareResponse) data;
                        ShareDialog dialog = new ShareDialog(FriendDetailActivity.this);
                        // Shares to Weixin with the game name as title and the course name and
                        // start time on two lines, linking response.url with the score picture.
                        dialog.shareToWeixin("[成绩认领] " + response.game_name, response.course_name + "\n" + response.pre_starttime, response.url, response.scorepic_url, null, null, false);
                    }
                });
            }
            break;
        }
    }

    /**
     * Reloads the profile for the current userId and routes to the registered or unregistered
     * layout. Called from onCreate, after following, after returning from settings and by
     * AssignSubmitCallback after userId changes.
     */
    final void loadUserInfo() {
        GetUserInfoRequest request = new GetUserInfoRequest();
        request.id = userId;
        apiClient.requestAsync(request, UserInfoResponse.class, new ApiCallback() {
            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                ProgressHelper.dismissDialog();
                contentView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStart() {
                super.onStart();
                // Content is hidden while loading and shown again in onComplete, even when the
                // request fails, so stale or empty fields are not seen half-filled.
                contentView.setVisibility(View.INVISIBLE);
                ProgressHelper.showDialog(FriendDetailActivity.this);
            }

            @Override
            public void onSuccess(int code, Object result) {
                UserInfoResponse response = (UserInfoResponse) result;
                if (response.error_code > 0) {
                    // Stored before branching, since both layouts and most click handlers read
                    // userInfo.
                    userInfo = response;
                    userDao.upsertUser(userInfo.toUserInfo(), true);
                    // type 2: unregistered user
                    if (userInfo.type == 2) {
                        // Without a game there is nothing to claim or assign, so a null status
                        // hides both panels.
                        if (StringUtils.isEmpty(gameId)) {
                            showUnregisteredView(null);
                        } else {
                            loadGameStatus();
                        }
                    } else {
                        showRegisteredView();
                    }
                } else {
                    // On an error reply userInfo keeps its previous value, null on the first load.
                    ToastUtil.showMessage(getApplicationContext(), response.error_descr);
                }
            }
        });
    }

    /**
     * Asks whether the current user may claim or assign scores for the shown unregistered user in
     * gameId, then shows the unregistered layout with that status. Unlike loadUserInfo it shows no
     * progress of its own, and an error reply only shows a toast and leaves the layout unchanged.
     */
    private void loadGameStatus() {
        CheckClaimJurisdictionRequest request = new CheckClaimJurisdictionRequest();
        request.gameid = gameId;
        request.userid = userId;
        apiClient.requestAsync(request, GameStatusResponse.class, new ApiCallback() {
            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
            }

            @Override
            public void onSuccess(int code, Object result) {
                GameStatusResponse response = (GameStatusResponse) result;
                if (response.error_code > 0) {
                    showUnregisteredView(response);
                } else {
                    ToastUtil.showMessage(getApplicationContext(), response.error_descr);
                }
            }
        });
    }

    /**
     * Team logos replace the ones shown, as each reload of a registered profile loads them again.
     */
    private void loadTeamList() {
        GetTeamListRequest request = new GetTeamListRequest();
        request.userid = userId;
        apiClient.requestAsync(request, TeamListResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(int code, Object result) {
                TeamListResponse response = (TeamListResponse) result;
                List<TeamInfo> teamList = response.team_list;
                // Cleared only on success; a failed request is ignored and leaves the earlier
                // logos in place.
                teamListLayout.removeAllViews();
                // A missing team_list is treated as empty, so the row is cleared and nothing is
                // added.
                if (teamList == null) {
                    teamList = new ArrayList<>();
                }

                for (int i = 0; i < teamList.size(); i++) {
                    TeamInfo team = teamList.get(i);
                    ImageView imageView = new ImageView(FriendDetailActivity.this);
                    ImageLoader.load(imageView, team.team_picurl, R.drawable.defteamlogo);
                    // Each logo is 50 by 50 with 5 on each side, all converted by
                    // DensityUtil.dip2px, so three teams take 3 × 60 = 180 before conversion.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(FriendDetailActivity.this, 50.0F), DensityUtil.dip2px(FriendDetailActivity.this, 50.0F));
                    params.leftMargin = DensityUtil.dip2px(FriendDetailActivity.this, 5.0F);
                    params.rightMargin = DensityUtil.dip2px(FriendDetailActivity.this, 5.0F);
                    teamListLayout.addView(imageView, params);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Analytics.trackEvent(FriendDetailActivity.this, "个人详情_球队");
                            Intent intent = new Intent(FriendDetailActivity.this, TeamDetailActivity.class);
                            // team is a per-iteration local, so each logo opens its own team.
                            intent.putExtra("teamid", team.teamid);
                            startActivity(intent);
                        }
                    });
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    /**
     * Fills the header from userInfo and picks at most one of the claim and assign panels from
     * gameStatus. Checks run in order: user_is_in_game 0 shows claim even when user_is_creator is
     * 1; otherwise being creator or in the group shows assign with the nickname prefilled; a null
     * status or anything else hides both. E.g. in_game 1, creator 0, in_group 1 gives assign.
     */
    private void showUnregisteredView(GameStatusResponse gameStatus) {
        infoLayout.setVisibility(View.GONE);
        unregistLayout.setVisibility(View.VISIBLE);
        ImageLoader.load(coverView, userInfo.cover, R.drawable.defuserlogo);
        markNameText.setText(StringUtils.isEmpty(userInfo.markname) ? userInfo.nickname : userInfo.markname);
        int gender = userInfo.gender;
        // Gender 0 and 1 pick an icon; other values set none. Bounds are set first because
        // setCompoundDrawables draws with the drawable's own bounds, here a 15 square converted by
        // dip2px.
        if (gender == 0) {
            Drawable drawable = getResources().getDrawable(R.drawable.boy);
            drawable.setBounds(0, 0, DensityUtil.dip2px(this, 15.0F), DensityUtil.dip2px(this, 15.0F));
            markNameText.setCompoundDrawables(null, null, drawable, null);
        } else if (1 == gender) {
            Drawable drawable = getResources().getDrawable(R.drawable.girl);
            drawable.setBounds(0, 0, DensityUtil.dip2px(this, 15.0F), DensityUtil.dip2px(this, 15.0F));
            markNameText.setCompoundDrawables(null, null, drawable, null);
        }
        levelText.setText("非注册用户");
        // Follow and fans counts are hidden entirely for unregistered users.
        followView.setVisibility(View.GONE);
        fansView.setVisibility(View.GONE);
        if (gameStatus != null && gameStatus.user_is_in_game == 0) {
            claimLayout.setVisibility(View.VISIBLE);
            assignLayout.setVisibility(View.GONE);
            claimTipsText.setText("本场比赛，如果“" + userInfo.nickname + "”的成绩是您的，您可以");
        } else if (gameStatus != null && (gameStatus.user_is_creator == 1 || gameStatus.user_is_in_group == 1)) {
            assignLayout.setVisibility(View.VISIBLE);
            claimLayout.setVisibility(View.GONE);
            assignNicknameEdit.setText(userInfo.nickname);
        } else {
            claimLayout.setVisibility(View.GONE);
            assignLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the full profile and sets friendStatus, which decides the bottom button's text and
     * what add_for_friend does; it ends by reloading the team logos.
     */
    private void showRegisteredView() {
        infoLayout.setVisibility(View.VISIBLE);
        unregistLayout.setVisibility(View.GONE);
        ImageLoader.load(coverView, userInfo.cover, R.drawable.defuserlogo);
        markNameText.setText(StringUtils.isEmpty(userInfo.markname) ? userInfo.nickname : userInfo.markname);
        int gender = userInfo.gender;
        if (gender == 0) {
            Drawable drawable = getResources().getDrawable(R.drawable.boy);
            drawable.setBounds(0, 0, DensityUtil.dip2px(this, 15.0F), DensityUtil.dip2px(this, 15.0F));
            markNameText.setCompoundDrawables(null, null, drawable, null);
        } else if (1 == gender) {
            Drawable drawable = getResources().getDrawable(R.drawable.girl);
            drawable.setBounds(0, 0, DensityUtil.dip2px(this, 15.0F), DensityUtil.dip2px(this, 15.0F));
            markNameText.setCompoundDrawables(null, null, drawable, null);
        }
        if (!StringUtils.isEmpty(userInfo.mini_shop_url)) {
            shopText.setVisibility(View.VISIBLE);
            shopText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(FriendDetailActivity.this, GolfbWebViewActivity.class);
                    intent.putExtra("url", userInfo.mini_shop_url);
                    startActivity(intent);
                }
            });
        } else {
            shopText.setVisibility(View.GONE);
        }
        levelText.setText("Lv." + userInfo.rank);
        int isfriend = userInfo.isfriend;
        // The more button that opens FriendSettingActivity appears only for a friend (1 or 3) who
        // is not the signed-in user.
        if ((isfriend == 1 || isfriend == 3) && userInfo.id != UserPrefs.getUid(getApplicationContext())) {
            setRightImageResource(R.drawable.common_nav_more);
        }
        // Handicap and floating texts are only written when non-empty, so an empty value leaves
        // whatever the view already shows.
        if (!StringUtils.isEmpty(userInfo.handicap)) {
            chadianText.setText("江湖差点：" + userInfo.handicap);
        }
        if (!StringUtils.isEmpty(userInfo.floating_coefficient)) {
            floatingText.setText("浮动系数：" + userInfo.floating_coefficient);
        }
        nicknameText.setText(userInfo.nickname);
        favoriteText.setText(userInfo.favorite);
        signText.setText(userInfo.sign);
        // Counts show only for isfriend 1 or 4; INVISIBLE keeps their space. With follownum 12 the
        // follow text reads the follow_text string followed by "(12)".
        if (userInfo.isfriend != 4 && userInfo.isfriend != 1) {
            followView.setVisibility(View.INVISIBLE);
            fansView.setVisibility(View.INVISIBLE);
        } else {
            followView.setVisibility(View.VISIBLE);
            fansView.setVisibility(View.VISIBLE);
            followView.setText(getResources().getString(R.string.follow_text) + "(" + userInfo.follownum + ")");
            fansView.setText(getResources().getString(R.string.fans_text) + "(" + userInfo.fansnum + ")");
        }
        // Only registered profiles update friendStatus; an unregistered load leaves it as it was.
        friendStatus = userInfo.isfriend;
        // Non-friends get the add button and no extra info; friends get the message button and
        // moreInfoLayout.
        if (friendStatus != 1 && friendStatus != 3) {
            moreInfoLayout.setVisibility(View.GONE);
            addFriendButton.setText(R.string.add_for_friend);
        } else {
            moreInfoLayout.setVisibility(View.VISIBLE);
            addFriendButton.setText(R.string.send_msg_to_friend);
        }
        loadTeamList();
    }

    @Override
    protected void onRightImageClick() {
        super.onRightImageClick();
        Intent intent = new Intent(this, FriendSettingActivity.class);
        intent.putExtra("friendInfo", userInfo.toUserInfo());
        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads for any request and result code, so changes made in settings appear on return.
        loadUserInfo();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }
}
