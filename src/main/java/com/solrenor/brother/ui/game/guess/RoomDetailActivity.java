/*
 * Shows a guessing room: its name, password, the list of guesses with each side's bettors, and a
 * horizontally paged strip of watcher avatars. onCreate reads the room id and password and calls
 * loadRoomInfo; its reply fills the guess list, and when the request completes it starts
 * loadWatchers, with further watcher pages loaded as the strip asks for them. Betting runs
 * showBetPopup → showBetDialog → placeBet → loadGuessInfo → refreshGuessItem, which rewrites only
 * the affected row. Deleting a guess or the room, opening or closing a guess, editing, sharing and
 * billing go through row buttons, the title-bar menu and confirmation dialogs. Every server reply
 * counts as success only when its error_code is positive.
 */
package com.solrenor.brother.ui.game.guess;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;

import com.solrenor.brother.R;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.image.ImageLoader2;
import com.solrenor.brother.image.ImageRequest;
import com.solrenor.brother.match.GuessInfoResponse;
import com.solrenor.brother.match.RoomInfoResponse;
import com.solrenor.brother.match.WatchersResponse;
import com.solrenor.brother.model.BetUser;
import com.solrenor.brother.model.Friend;
import com.solrenor.brother.model.GuessMatch;
import com.solrenor.brother.model.ShareContent;
import com.solrenor.brother.request.ChangeGuessingStatusRequest;
import com.solrenor.brother.request.DeleteGuessingRoomRequest;
import com.solrenor.brother.request.EnterGuessingRoomRequest;
import com.solrenor.brother.request.GetGuessingCompetitionInfoRequest;
import com.solrenor.brother.request.GetRoomWatchersRequest;
import com.solrenor.brother.request.UserBetsRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.ui.friends.FriendDetailActivity;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.util2.ListPopupWindow;
import com.solrenor.brother.util2.NumberParser;
import com.solrenor.brother.util2.ShareDialog;
import com.solrenor.brother.util2.TitleBarUtil;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.ConfirmDialog;
import com.solrenor.brother.widget.HorizontalListView;
import com.solrenor.brother.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows in guessListLayout are kept in the same order as guessList, so an index into one addresses
 * the other; deleteGuess and refreshGuessItem both depend on this.
 */
public class RoomDetailActivity extends BaseTitleActivity {

    String roomId;
    String roomName;
    String password;
    /**
     * Server flag is_allow_group_user_enter, passed unchanged to the room editor.
     */
    int enterEnable;
    /**
     * Replaced as a whole by each room load and null until the first successful reply.
     */
    ArrayList<GuessMatch> guessList;
    /**
     * Null until room info loads; while it is null the share menu item does nothing.
     */
    ShareContent shareInfo;
    /**
     * One-based page of watchers to request next; the load-more listener advances it before each
     * fetch, and a reply for page 1 restarts the list.
     */
    public int pageIndex = 1;
    public int pageSize = 50;
    /**
     * Total watcher count taken from the first page and kept as text for the header; later pages
     * do not change it.
     */
    String watchersCount = "0";
    ArrayList<Friend> watchers = new ArrayList<>();

    View addGuessButton;
    TextView passwordText;
    LinearLayout guessListLayout;
    TextView lookerNumText;
    HorizontalListView lookerList;
    /**
     * Reads the watchers list directly, so any change to that list must be followed by
     * notifyDataSetChanged.
     */
    WatcherAdapter watcherAdapter;
    /**
     * Created on the first support tap and reused by every later bet.
     */
    PopupWindow betPopup;
    /**
     * Holds the inflated bet picker as its child 0; built once in showBetDialog and reused
     * afterwards.
     */
    FrameLayout betPopupLayout;

    /**
     * Removes the guess row of guessId. The row is looked up by id at the time of deletion, since
     * the position the row was built with goes stale once an earlier row is removed.
     */
    final void deleteGuess(final int position, final String guessId) {
        final DeleteGuessingRoomRequest request = new DeleteGuessingRoomRequest();
        request.id = guessId;
        apiClient.request(request, new ApiCallback() {
            @Override
            public void onSuccess(int code, Object data) {
                BaseResponse response =(BaseResponse) data;
                // A positive error_code is the success case; any other value shows the server's
                // error_descr and leaves the list unchanged.
                if (response.error_code>0) {
                    ToastUtil.showMessage(RoomDetailActivity.this,"删除成功");
                    for (int t = 0; t < guessList.size(); t++) {
                        if (guessId.equals(guessList.get(t).id)) {
                            // The list entry and its row view are removed at the same index so the
                            // two stay aligned.
                            guessList.remove(t);
                            guessListLayout.removeViewAt(t);
                            break;
                        }
                    }
                }
                else
                {
                    ToastUtil.showMessage(RoomDetailActivity.this,response.error_descr);
                }
            }

            @Override
            public void onFailure(int status, String message) {
                ToastUtil.showResource(RoomDetailActivity.this, R.string.request_net_err);
            }

        });
    }

    private void deleteRoom() {
        DeleteGuessingRoomRequest request = new DeleteGuessingRoomRequest();
        // Uses the same request type as deleteGuess, but fills roomid instead of id.
        request.roomid = roomId;
        apiClient.request(request, new ApiCallback() {
            @Override
            public void onSuccess(int code, Object data) {
                BaseResponse response =(BaseResponse) data;
                if (response.error_code>0) {
                    ToastUtil.showMessage(RoomDetailActivity.this,"删除成功");
                    // On success the screen is closed; no local state is cleared first.
                    finish();
                }
                else
                {
                    ToastUtil.showMessage(RoomDetailActivity.this,response.error_descr);
                }
            }

            @Override
            public void onFailure(int status, String message) {
                ToastUtil.showResource(RoomDetailActivity.this, R.string.request_net_err);
            }

        });
    }

    /**
     * True when the current user's uid appears among the guess's blue-side bettors; the scan stops
     * at the first match, and an empty list gives false.
     */
    private boolean hasBlueBet(GuessMatch guess) {
        boolean hasBlueBet = false;
        for (int t = 0; t < guess.blue_users_bets.size(); t++) {
            if (guess.blue_users_bets.get(t).userid == UserPrefs.getUid(this)) {
                hasBlueBet = true;
                break;
            }
        }
        return hasBlueBet;
    }

    /**
     * Same check as hasBlueBet, run over the red-side bettors.
     */
    private boolean hasRedBet(GuessMatch guess) {
        boolean hasRedBet = false;
        for (int t = 0; t < guess.red_users_bets.size(); t++) {
            if (guess.red_users_bets.get(t).userid == UserPrefs.getUid(this)) {
                hasRedBet = true;
                break;
            }
        }
        return hasRedBet;
    }

    @SuppressLint("InflateParams")
    private void showBetDialog(final boolean isRed, final String guessId) {
        View root;
        // The picker view is inflated only once; later calls take it back as child 0.
        if (betPopupLayout == null) {
            betPopupLayout = new FrameLayout(this);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM;
            root = LayoutInflater.from(this).inflate(R.layout.gamble_num_device, null);
            root.setBackgroundColor(getResources().getColor(R.color.white));
            betPopupLayout.addView(root, layoutParams);
        } else {
            root = betPopupLayout.getChildAt(0);
        }
        TextView title = (TextView) root.findViewById(R.id.gamble_num_device_title);
        final WheelView wheelView = (WheelView) root.findViewById(R.id.gamble_num_device_num);
        wheelView.getLayoutParams().width = wheelView.getLayoutParams().width = screenWidth;
        wheelView.setOffset(1);
        title.setText("基本单位");
        wheelView.setTextSize(25);
        List<String> items = new ArrayList<>();
        // Offers whole amounts 0 to 99 as strings; for example, item "25" becomes 25 when placeBet
        // is called.
        for (int t = 0; t < 100; t++) {
            items.add(t + "");
        }
        wheelView.setItems(items);
        // Selection returns to the first item (0) each time the picker opens, even when the view
        // is reused.
        wheelView.setSeletion(0);
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                super.onSelected(selectedIndex, item);
            }
        });

        ImageView cancel = (ImageView) root.findViewById(R.id.gamble_num_device_cancle);
        ImageView true_bn = (ImageView) root.findViewById(R.id.gamble_num_device_confirm);
        true_bn.getLayoutParams().width = cancel.getLayoutParams().width = screenWidth / 2;
        // Keeps each button at a 320:98 width-to-height ratio. With screenWidth 1080 a button is
        // 540 wide and 540 / 320 * 98 = 165.375, which truncates to 165 px.
        true_bn.getLayoutParams().height = cancel.getLayoutParams().height = (int) ((float) screenWidth / 2f / 320f * 98f);

        // Listeners are set again on every call, so the reused view bets with the isRed and
        // guessId of the latest tap and not those of the first.
        true_bn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String item = wheelView.getSeletedItem();
                // The selected string is turned into an int by NumberParser before the bet is
                // sent; the popup closes right away, without waiting for the reply.
                placeBet(isRed, NumberParser.parseInt(item), guessId);
                betPopup.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                betPopup.dismiss();
            }
        });

    }

    /**
     * Fetches the room with requestAsync and shows the progress dialog around the call. The reply
     * writes to passwordText and guessListLayout, so the views bound in createContentView must
     * exist by the time it arrives.
     */
    private void loadRoomInfo() {
        EnterGuessingRoomRequest request = new EnterGuessingRoomRequest();
        request.roomid = roomId;
        // The password is sent only when one was passed in; if it is empty or missing, the field
        // stays unset.
        if (!StringUtils.isEmpty(password)) {
            request.password = password;
        }
        apiClient.requestAsync(request, RoomInfoResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(int code, Object data) {
                RoomInfoResponse response = (RoomInfoResponse) data;
                if (response.error_code > 0) {

                    // Sets roomName and the screen title together; roomName is later passed to the
                    // bill screen.
                    setTitle(roomName = response.room_name);
                    passwordText.setText("密码: " + response.room_password);
                    enterEnable = response.is_allow_group_user_enter;
                    // The whole list is replaced and every row is rebuilt; nothing from the
                    // previous list is kept.
                    guessList = response.guessing_competition;
                    shareInfo = response.share_info;
                    refreshGuessList();

                } else ToastUtil.showMessage(RoomDetailActivity.this, response.error_descr);
            }

            @Override
            public void onFailure(int status, String message) {
                ToastUtil.showResource(RoomDetailActivity.this, R.string.request_net_err);
            }

            @Override
            public void onStart() {
                ProgressHelper.showDialog(RoomDetailActivity.this);
            }

            @Override
            public void onComplete() {
                ProgressHelper.dismissDialog();
                // Watchers load once the room request completes, whether it succeeded, failed or
                // returned an error code.
                loadWatchers();
            }
        });
    }

    /**
     * Fetches a single guess again after a bet and rewrites only its row through refreshGuessItem,
     * instead of rebuilding the whole list.
     */
    private void loadGuessInfo(String guessId) {
        GetGuessingCompetitionInfoRequest request = new GetGuessingCompetitionInfoRequest();
        request.id = guessId;
        apiClient.requestAsync(request, GuessInfoResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(int code, Object data) {
                GuessInfoResponse response = (GuessInfoResponse) data;
                if (response.error_code > 0) {
                    refreshGuessItem(response.info);
                } else ToastUtil.showMessage(RoomDetailActivity.this, response.error_descr);
            }

            @Override
            public void onFailure(int status, String message) {
                ToastUtil.showResource(RoomDetailActivity.this, R.string.request_net_err);
            }

            @Override
            public void onStart() {
                ProgressHelper.showDialog(RoomDetailActivity.this);
            }

            @Override
            public void onComplete() {
                ProgressHelper.dismissDialog();
            }
        });
    }

    /**
     * Requests the page given by pageIndex, with pageSize (50) entries per page.
     * HorizontalListView's load-more callback drives further paging and advances pageIndex first.
     */
    private void loadWatchers() {
        GetRoomWatchersRequest request = new GetRoomWatchersRequest();
        request.roomid = roomId;
        request.idx = pageIndex;
        request.size = pageSize;
        // Saved for 1000 (setSaveTime); any failure just stops further paging rather than showing an error.
        request.setSaveTime(1000);
        apiClient.requestAsync(request, WatchersResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(int code, Object data) {
                WatchersResponse response = (WatchersResponse) data;
                if (response.error_code > 0) {
                    // Page 1 starts a fresh list and takes the total from watchs_num. For example,
                    // 120 watchers come back as pages of 50, 50 and 20; a fourth page, if empty,
                    // then ends loading.
                    if (pageIndex == 1) {
                        watchers.clear();
                        watchersCount = response.watchs_num + "";
                    }
                    // An empty page marks loading as finished so the strip stops asking for more
                    // pages; it is not treated as an error.
                    if (response.watchs_user_info_list.size() <= 0) {
                        lookerList.setIsLoadMoreFinish(true);
                    } else {
                        watchers.addAll(response.watchs_user_info_list);
                    }
                    lookerNumText.setText("当前围观人数 (" + watchersCount + ")");
                    watcherAdapter.notifyDataSetChanged();
                } else {
                    lookerList.setIsLoadMoreFinish(true);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                lookerList.setIsLoadMoreFinish(true);
            }

        });
    }

    /**
     * Sends the opposite of the guess's current status (1 becomes 0, any other value becomes 1).
     * The local status flips only after the server confirms, so a rejected or failed request
     * leaves guess.status as it was.
     */
    private void toggleGuessStatus(final GuessMatch guess) {
        ChangeGuessingStatusRequest request = new ChangeGuessingStatusRequest();
        request.id = guess.id;
        request.status = guess.status == 1 ? 0 : 1;
        apiClient.request(request, new ApiCallback() {
            @Override
            public void onSuccess(int code, Object data) {
                BaseResponse response = (BaseResponse) data;
                if (response.error_code > 0) {
                    guess.status = guess.status == 1 ? 0 : 1;
                    // Status 0 reads as closed and 1 as open; while the status is 0, the support
                    // buttons ignore taps.
                    ToastUtil.showMessage(RoomDetailActivity.this, guess.status == 0 ? "竞猜已关闭" : "竞猜已开启");
                } else ToastUtil.showMessage(RoomDetailActivity.this, response.error_descr);
            }

            @Override
            public void onFailure(int code, String message) {
                ToastUtil.showResource(RoomDetailActivity.this, R.string.request_net_err);
            }

        });
    }

    /**
     * Shows the bet picker in a full-screen, focusable popup at the bottom of the window.
     * black_20_drawable fills the area behind the picker, and the picker sits at the bottom
     * through its Gravity.BOTTOM layout params.
     */
    private void showBetPopup(boolean isRed, String guessId) {
        if (betPopup == null) betPopup = new PopupWindow(this);
        // Must run before setContentView, because on the first tap this call is what creates
        // betPopupLayout.
        showBetDialog(isRed, guessId);
        betPopup.setContentView(betPopupLayout);
        betPopup.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
        betPopup.setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
        betPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.black_20_drawable));
        betPopup.setFocusable(true);
        betPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Shows or hides a row's bettor panel. Players are filled only on a show while playersLayout
     * is still empty, so later shows keep whatever refreshGuessItem last wrote there.
     */
    private void toggleBettors(boolean show, View bottom, ArrayList<BetUser> redBetUsers, ArrayList<BetUser> blueBetUsers) {
        LinearLayout playersLayout = (LinearLayout) bottom.findViewById(R.id.guess_players_layout);
        if (show) {
            bottom.setVisibility(View.VISIBLE);
            if (playersLayout.getChildCount() == 0) {
                fillBettors(playersLayout, redBetUsers, blueBetUsers);
            }
        } else {
            bottom.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds every guess row from guessList after clearing the old rows; if the list is null or
     * empty, the area is left empty.
     */
    private void refreshGuessList() {
        guessListLayout.removeAllViews();
        if (guessList == null || guessList.size() == 0) return;
        for (int t = 0; t < guessList.size(); t++) {
            View guessItem = getLayoutInflater().inflate(R.layout.game_guess_room_guessitem_layout, null);

            TextView guess_num = (TextView) guessItem.findViewById(R.id.guess_num);
            ImageView creatorUserCover = (ImageView) guessItem.findViewById(R.id.guess_creator_usercover);
            TextView guess_descr_text = (TextView) guessItem.findViewById(R.id.guess_descr_text);

            TextView peilv_name = (TextView) guessItem.findViewById(R.id.guess_peilv_name);
            TextView peilv_ratio = (TextView) guessItem.findViewById(R.id.guess_peilv_ratio);

            View right_creator_layout = guessItem.findViewById(R.id.guess_info_right_creator_layout);
            ToggleButton right_creator_guess_status = (ToggleButton) guessItem.findViewById(R.id.guess_info_right_creator_guess_status);
            Button del_button = (Button) guessItem.findViewById(R.id.guess_info_right_delbtn);

            ImageView right_viewer_guess_status = (ImageView) guessItem.findViewById(R.id.guess_info_right_viewer_guess_status);

            final View foldBtn = guessItem.findViewById(R.id.fold_btn);

            TextView redName = (TextView) guessItem.findViewById(R.id.guess_red_name);
            final TextView redGuessValue = (TextView) guessItem.findViewById(R.id.guess_red_value);
            TextView blueName = (TextView) guessItem.findViewById(R.id.guess_blue_name);
            final TextView blueGuessValue = (TextView) guessItem.findViewById(R.id.guess_blue_value);
            final View guessMidLayout = guessItem.findViewById(R.id.guess_support_layout);
            final View bottomBox = guessItem.findViewById(R.id.guess_bottom_layout);
            final Button redSupportButton = (Button) guessItem.findViewById(R.id.guess_red_support_btn);
            final Button blueSupportButton = (Button) guessItem.findViewById(R.id.guess_blue_support_btn);
            final LinearLayout playersLayout = (LinearLayout) guessItem.findViewById(R.id.guess_players_layout);

            final GuessMatch guess = guessList.get(t);
            // Rows are numbered from 1 on screen, while t stays the list index used for margins
            // and the delete listener.
            guess_num.setText((t + 1) + "");

            ImageRequest request = ImageLoader2.newRequest(this);
            request.into(creatorUserCover);
            request.setUrl(guess.cover);
            request.setPlaceholderResId(R.drawable.defuserlogo);
            request.enableFadeIn();
            request.display();
            guess_descr_text.setText(guess.content);
            // odds_type 0 is labelled fixed odds and any other value natural odds; the ratio reads
            // red_multiple:blue_multiple.
            peilv_name.setText(guess.odds_type == 0 ? "固定赔率：" : "自然赔率：");
            peilv_ratio.setText(guess.red_multiple + ":" + guess.blue_multiple);

            // Only the guess's creator gets the open/closed toggle and the delete button; every
            // other user sees a lock-open icon instead.
            if (guess.userid == UserPrefs.getUid(this)) {
                right_creator_layout.setVisibility(View.VISIBLE);
                right_viewer_guess_status.setVisibility(View.GONE);
                // The checked state is set before the listener is attached, so setting the initial
                // value does not fire toggleGuessStatus.
                right_creator_guess_status.setChecked(guess.status == 1);
                right_creator_guess_status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        toggleGuessStatus(guess);
                    }
                });
                del_button.setOnClickListener(new DeleteGuessClickListener(this, t, guess));
            } else {
                right_creator_layout.setVisibility(View.GONE);
                right_viewer_guess_status.setVisibility(View.VISIBLE);
                right_viewer_guess_status.setImageResource(R.drawable.icon_lock_open);
            }

            //添加下注人员列表以及展开动画
            playersLayout.post(new Runnable() {
                @Override
                public void run() {
                    // Runs once after the row is laid out and does the same flip as a fold-button
                    // tap: it turns the arrow 180° and toggles bottomBox from its layout state,
                    // filling in the bettors the first time it shows.
                    foldBtn.animate().rotation(foldBtn.getRotation() + 180).setDuration(250).start();
                    toggleBettors(bottomBox.getVisibility() != View.VISIBLE, bottomBox, guess.red_users_bets, guess.blue_users_bets);
                }
            });

            foldBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap adds 180° to the current rotation, so the arrow alternates in step
                    // with the panel's visibility.
                    v.animate().rotation(v.getRotation() + 180).setDuration(250).start();
                    toggleBettors(bottomBox.getVisibility() != View.VISIBLE, bottomBox, guess.red_users_bets, guess.blue_users_bets);
                }
            });

            redName.setText(guess.red);
            redGuessValue.setText(guess.red_score + "");
            blueName.setText(guess.blue);
            blueGuessValue.setText(guess.blue_score + "");

            // Labels the support buttons according to whether the current user has already bet on
            // each side.
            updateBetButtons(guessItem, guess);

            // One heart drawable, 15 dp square, serves both score views. setCompoundDrawables uses
            // the bounds set here and puts the heart after the red score and before the blue one.
            Drawable rightDrawable = getResources().getDrawable(R.drawable.icon_hert_red);
            int hertSize = DensityUtil.dip2px(this, 15);
            rightDrawable.setBounds(0, 0, hertSize, hertSize);

            redGuessValue.setCompoundDrawables(null, null, rightDrawable, null);
            blueGuessValue.setCompoundDrawables(rightDrawable, null, null, null);

            redSupportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closed guesses (status 0) ignore support taps. The status is read at tap
                    // time, so a toggle made after the row was built takes effect.
                    if (guess.status == 0) return;
                    showBetPopup(true, guess.id);
                }
            });
            blueSupportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (guess.status == 0) return;
                    showBetPopup(false, guess.id);
                }
            });

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Every row except the first gets a 15 dp top gap.
            if (t > 0) {
                layoutParams.topMargin = DensityUtil.dip2px(this, 15);
            }
            guessListLayout.addView(guessItem, layoutParams);
        }
    }

    /**
     * Rewrites one existing row in place from a freshly fetched guess: its scores, odds, button
     * labels and bettor list.
     */
    private void refreshGuessItem(GuessMatch guess) {
        int index = 0;
        // Matches the id against guessList to find the row index, which relies on rows and list
        // sharing the same order; if ids repeat, the last match wins.
        for (int t = 0; t < guessList.size(); t++) {
            if (guess.id.equals(guessList.get(t).id)) {
                index = t;
            }
        }
        View item = guessListLayout.getChildAt(index);
        TextView redGuessValue = (TextView) item.findViewById(R.id.guess_red_value);
        TextView blueGuessValue = (TextView) item.findViewById(R.id.guess_blue_value);
        TextView peilv_name = (TextView) item.findViewById(R.id.guess_peilv_name);
        TextView peilv_ratio = (TextView) item.findViewById(R.id.guess_peilv_ratio);

        redGuessValue.setText(guess.red_score + "");
        blueGuessValue.setText(guess.blue_score + "");

        peilv_name.setText(guess.odds_type == 0 ? "固定赔率：" : "自然赔率：");
        peilv_ratio.setText(guess.red_multiple + ":" + guess.blue_multiple);

        updateBetButtons(item, guess);

        LinearLayout playersLayout = (LinearLayout) item.findViewById(R.id.guess_players_layout);

        // fillBettors removes the old entries first, so the list is replaced, while the panel's
        // visibility stays as it was.
        fillBettors(playersLayout, guess.red_users_bets, guess.blue_users_bets);
    }

    /**
     * Builds one row per index up to max(red, blue), with the red bettor on the left and the blue
     * bettor on the right. For example, 3 red and 1 blue bettors give 3 rows; only the first has a
     * right half filled, and the others keep the layout's default there.
     */
    private void fillBettors(LinearLayout playersLayout, ArrayList<BetUser> redBetUsers, ArrayList<BetUser> blueBetUsers) {
        playersLayout.removeAllViews();
        for (int i = 0, count = Math.max(redBetUsers.size(), blueBetUsers.size()); i < count; i++) {
            View playerItem = getLayoutInflater().inflate(R.layout.game_guess_room_guess_playeritem_layout, null);
            ImageView leftUserCover = (ImageView) playerItem.findViewById(R.id.guess_playeritem_left_user_cover);
            TextView leftGuessValue = (TextView) playerItem.findViewById(R.id.guess_playeritem_left_user_guessvalue);
            ImageView rightUserCover = (ImageView) playerItem.findViewById(R.id.guess_playeritem_right_user_cover);
            TextView rightGuessValue = (TextView) playerItem.findViewById(R.id.guess_playeritem_right_user_guessvalue);

            // A new 15 dp heart is made for each row and shared by that row's two halves.
            Drawable rightDrawable = getResources().getDrawable(R.drawable.icon_hert_red);
            int hertSize = DensityUtil.dip2px(this, 15);
            rightDrawable.setBounds(0, 0, hertSize, hertSize);

            if (i < redBetUsers.size()) {
                ImageRequest request1 = ImageLoader2.newRequest(this);
                request1.into(leftUserCover);
                request1.setUrl(redBetUsers.get(i).cover);
                request1.setPlaceholderResId(R.drawable.defuserlogo);
                request1.enableFadeIn();
                request1.display();
                leftGuessValue.setText(redBetUsers.get(i).bets_num + "");
                leftGuessValue.setCompoundDrawables(null, null, rightDrawable, null);
            }
            if (i < blueBetUsers.size()) {
                ImageRequest request1 = ImageLoader2.newRequest(this);
                request1.into(rightUserCover);
                request1.setUrl(blueBetUsers.get(i).cover);
                request1.setPlaceholderResId(R.drawable.defuserlogo);
                request1.enableFadeIn();
                request1.display();
                rightGuessValue.setText(blueBetUsers.get(i).bets_num + "");
                rightGuessValue.setCompoundDrawables(rightDrawable, null, null, null);
            }
            playersLayout.addView(playerItem, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * A side's button reads raise (加注) only when the user has already bet on that side and
     * odds_type is 1; otherwise it reads support (支持). For example, an existing red bet under
     * odds_type 0 still shows support.
     */
    private void updateBetButtons(View item, GuessMatch guess) {
        Button redSupportButton = (Button) item.findViewById(R.id.guess_red_support_btn);
        Button blueSupportButton = (Button) item.findViewById(R.id.guess_blue_support_btn);
        if (hasRedBet(guess) && guess.odds_type == 1) {
            redSupportButton.setText("加注");
        } else {
            redSupportButton.setText("支持");
        }
        if (hasBlueBet(guess) && guess.odds_type == 1) {
            blueSupportButton.setText("加注");
        } else {
            blueSupportButton.setText("支持");
        }
    }

    /**
     * Shows a placeholder title until loadRoomInfo sets the room name, applies the blue status and
     * title bar colours, and puts the more icon on the right.
     */
    private void initTitleBar() {
        setTitle("房间");
        TitleBarUtil.setStatusBarColor(this, R.color.color_0099ff);
        setTitleBarColor(R.color.color_0099ff);
        setRightImageResource(R.drawable.common_nav_more);
    }

    /**
     * Sends the amount for the given guess with bets_type 0 for red and 1 for blue. On success it
     * fetches that guess again, so scores, bettors and button labels reflect the new bet.
     */
    private void placeBet(boolean isRed, int amount, final String guessId) {
        UserBetsRequest request = new UserBetsRequest();
        request.id = guessId;
        request.bets_num = amount;
        request.bets_type = isRed ? 0 : 1;
        apiClient.request(request, new ApiCallback() {
            @Override
            public void onSuccess(int code, Object data) {
                BaseResponse response = (BaseResponse) data;
                if (response.error_code > 0) {
                    ToastUtil.showMessage(RoomDetailActivity.this, "下注成功");
                    loadGuessInfo(guessId);
                } else ToastUtil.showMessage(RoomDetailActivity.this, response.error_descr);

            }

            @Override
            public void onFailure(int status, String message) {
                ToastUtil.showResource(RoomDetailActivity.this, R.string.request_net_err);
            }

            @Override
            public void onStart() {
                ProgressHelper.showDialog(RoomDetailActivity.this);
            }

            @Override
            public void onComplete() {
                ProgressHelper.dismissDialog();
            }

        });
    }

    /**
     * Maps the watchers list to 40 dp square avatar views and reuses convertView when one is
     * given. getItemId returns the position, which the strip's click handler uses as the list
     * index.
     */
    class WatcherAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return watchers.size();
        }

        @Override
        public Object getItem(int position) {
            return watchers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            if (convertView == null) {
                imageView = new ImageView(RoomDetailActivity.this);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(new AbsListView.LayoutParams(DensityUtil.dip2px(RoomDetailActivity.this, 40), DensityUtil.dip2px(RoomDetailActivity.this, 40)));
                convertView = imageView;
            } else {
                imageView = (ImageView) convertView;
            }
            ImageLoader.load(imageView, watchers.get(position).cover, R.drawable.defuserlogo);
            return convertView;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 serves both guess creation and room editing; either one returning
        // RESULT_OK reloads the whole room.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    loadRoomInfo();
                    break;
            }
        }
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.add_guess_btn:
                // Opens the guess creator with this room's id and waits for its result under
                // request code 1.
                Intent addGuessIntent = new Intent(this, CreateGuessActivity.class);
                addGuessIntent.putExtra("roomid", roomId);
                startActivityForResult(addGuessIntent, 1);
                break;

        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The room id and an optional password come from the intent extras roomid and password;
        // the room loads as soon as the title bar is set up.
        roomId = getIntent().getStringExtra("roomid");
        password = getIntent().getStringExtra("password");
        initTitleBar();
        loadRoomInfo();
    }

    @Override
    protected View createContentView() {
        // Inflates the layout and binds the views that the load methods later write to.
        View view = getLayoutInflater().inflate(R.layout.game_guess_room_detail_layout, null);
        lookerNumText = (TextView) view.findViewById(R.id.game_interaction_looker_num);
        lookerList = (HorizontalListView) view.findViewById(R.id.game_interaction_looker_listview);
        // The adapter is kept in watcherAdapter so loadWatchers can call notifyDataSetChanged on
        // it.
        lookerList.setAdapter(watcherAdapter = new WatcherAdapter());
        lookerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(RoomDetailActivity.this, FriendDetailActivity.class);
                // id equals the position here, because WatcherAdapter.getItemId returns the
                // position.
                intent.putExtra("uid", watchers.get((int) id).syncIds());
                startActivity(intent);
            }

        });
        lookerList.setOnLoadMoreListener(new HorizontalListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page number advances before the fetch, so each load-more request asks for
                // the page after the last one received.
                ++pageIndex;
                loadWatchers();
            }
        });

        addGuessButton = view.findViewById(R.id.add_guess_btn);
        passwordText = (TextView) view.findViewById(R.id.guess_password);
        guessListLayout = (LinearLayout) view.findViewById(R.id.guess_list_layout);
        addGuessButton.setOnClickListener(this);

        return view;
    }
    /**
     * Opens a bottom menu with edit (1), delete (2), share (3), generate bill (4) and cancel (5).
     * The choice is dispatched on the item id, and no branch here handles 5.
     */
    @Override
    protected void onRightImageClick() {
        super.onRightImageClick();
        ArrayList<ListPopupWindow.Item> itemList = new ArrayList<>();
        itemList.add(new ListPopupWindow.Item(1, "修改"));
        itemList.add(new ListPopupWindow.Item(2, "删除"));
        itemList.add(new ListPopupWindow.Item(3, "分享"));
        itemList.add(new ListPopupWindow.Item(4, "生成账单"));
        itemList.add(new ListPopupWindow.Item(5, "取消"));

        ListPopupWindow popupWindow = new ListPopupWindow(this, itemList, Gravity.BOTTOM);
        popupWindow.setOnItemSelectedListener(new ListPopupWindow.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View view, int position, int id) {
                if (id == 1) {
                    Intent editIntent = new Intent(RoomDetailActivity.this, CreateRoomActivity.class);
                    editIntent.putExtra("roomid", roomId);
                    // The editor receives the current title text as the room name, plus
                    // enterEnable; its result returns under request code 1 and reloads the room.
                    editIntent.putExtra("roomname", getTitleText());
                    editIntent.putExtra("enterenable", enterEnable);
                    startActivityForResult(editIntent, 1);
                } else if (id == 2) {
                    final ConfirmDialog dialog = new ConfirmDialog(RoomDetailActivity.this);
                    dialog.setTitle("提示");
                    // Deleting the whole room waits for the confirm button, and the dialog closes
                    // right after deleteRoom is sent.
                    dialog.setMessage("您确定要删除此竞猜房间吗？");
                    dialog.setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteRoom();
                            dialog.dismiss();
                        }
                    });
                    dialog.setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else if (id == 3) {
                    // Sharing needs room info to have loaded; until then the tap does nothing.
                    if (shareInfo == null) return;
                    ShareDialog shareDialog = new ShareDialog(RoomDetailActivity.this);
                    shareDialog.showSimple(shareInfo.title, shareInfo.descr, shareInfo.url, shareInfo.image_url, null);
                } else if (id == 4) {
                    Intent detailIntent = new Intent(RoomDetailActivity.this, CreateRoomBillActivity.class);
                    detailIntent.putExtra("title", roomName);
                    detailIntent.putExtra("roomid", roomId);
                    // Passes the current guessList to the bill screen, along with the room name
                    // and id.
                    detailIntent.putExtra("guessdata", guessList);
                    startActivity(detailIntent);
                }
            }
        });
        popupWindow.show();
    }
}
