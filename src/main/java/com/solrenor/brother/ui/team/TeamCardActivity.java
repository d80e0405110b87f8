/*
 * Shows one user's card within a team: avatar, name, gender icon, team nickname and team phone,
 * all filled from a server response. createContentView reads the team and user ids from the intent
 * and binds the views. onCreate then starts loadTeamUser, which stores the reply in cardData, and
 * refreshCardView copies it onto the screen. When the card belongs to the logged-in user, tapping
 * the nickname or phone row opens an edit screen. Its result is written into the matching text
 * view, and then both current texts are sent back with updateTeamUser.
 */
package com.solrenor.brother.ui.team;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.match.VsResponse;
import com.solrenor.brother.request.ModifyTeamUserInfoRequest;
import com.solrenor.brother.request.TeamUserCardRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.ui.friends.FriendDetailActivity;
import com.solrenor.brother.ui.session.EditTextActivity;
import com.solrenor.brother.util2.NumberParser;
import com.solrenor.brother.util2.ToastUtil;

public class TeamCardActivity extends BaseTitleActivity {

    private int teamId;//球队的id
    private int userId;//用户id
    /**
     * Holds the last successful load response; it stays null until the first reply with a positive
     * error_code arrives.
     */
    VsResponse cardData;

    View userInfoLayout;
    ImageView coverImage;
    TextView usernameText;
    ImageView sexImage;
    RelativeLayout nicknameLayout;
    TextView nicknameText;
    RelativeLayout mobileLayout;
    TextView mobileText;


    /**
     * 获取球队用户信息
     */
    private void loadTeamUser() {
        // Uses the teamId and userId that createContentView read from the intent, so it must run
        // after that method has set them.
        TeamUserCardRequest request = new TeamUserCardRequest();
        request.teamid = teamId;
        request.userid = userId;
        apiClient.requestAsync(request, VsResponse.class, new ApiCallback() {
            @Override
            public void onSuccess(int statusCode, Object data) {
                VsResponse response = (VsResponse) data;
                // Only a positive error_code counts as success here; any other value, and any
                // network failure, leaves the card unchanged with no message.
                if (response.error_code > 0) {
                    cardData = (VsResponse) data;
                    refreshCardView();
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {

            }
        });
    }

    /**
     * 更新球队用户信息
     */
    private void updateTeamUser(String team_user_nickname, String team_user_phone) {
        ModifyTeamUserInfoRequest request = new ModifyTeamUserInfoRequest();
        request.teamid = teamId;
        // Always saves under the logged-in uid rather than userId; onClick only allows editing
        // when the two ids are equal.
        request.userid = UserPrefs.getUid(TeamCardActivity.this);
        request.team_user_nickname = team_user_nickname;
        // Both fields are always sent together, so editing the nickname also resends the phone
        // text currently on screen, and the reverse.
        request.team_user_phone = team_user_phone;
        apiClient.requestAsync(request, BaseResponse.class, new ApiCallback() {

            @Override
            public void onSuccess(int statusCode, Object data) {
                BaseResponse response = (BaseResponse) data;
                // A code of zero or below shows the server's description; on success nothing is
                // shown, because the views already hold the new text.
                if (response.error_code <= 0) {
                    ToastUtil.showMessage(TeamCardActivity.this.getApplicationContext(), response.error_descr);
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
                // The edited text stays on screen even though the save did not reach the server.
                ToastUtil.showResource(TeamCardActivity.this.getApplicationContext(),
                        R.string.request_net_err);
            }
        });
    }

    /**
     * 刷新名片数据
     */
    private void refreshCardView() {
        ImageLoader.load(coverImage, cardData.vs.cover, R.drawable.defuserlogo);
        usernameText.setText(cardData.vs.nickname);
        // A parsed gender of 0 picks the boy icon and any other number picks the girl icon, so "1"
        // shows girl.
        sexImage.setImageResource(NumberParser.parseInt(cardData.vs.gender) == 0 ? R.drawable.boy : R.drawable.girl);
        if (cardData != null) {
            nicknameText.setText(cardData.vs.team_user_nickname);
            mobileText.setText(cardData.vs.team_user_phone);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String resultString;
        // Request code 10 comes from the nickname row and 11 from the phone row; a cancelled
        // result or any other code is ignored.
        if (resultCode == RESULT_OK && requestCode == 10) {
            if (data != null) {
                resultString = data.getStringExtra("result");
                // The view is updated first because updateTeamUser builds its request from the
                // text views, not from the raw result.
                nicknameText.setText(resultString);
                updateTeamUser(nicknameText.getText().toString(), mobileText.getText().toString());
            }
        } else if (resultCode == RESULT_OK && requestCode == 11) {
            if (data != null) {
                resultString = data.getStringExtra("result");
                mobileText.setText(resultString);
                updateTeamUser(nicknameText.getText().toString(), mobileText.getText().toString());
            }
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent;
        switch (v.getId()) {
            case R.id.team_card_userinfo_layout:
                intent = new Intent(TeamCardActivity.this, FriendDetailActivity.class);
                intent.putExtra("uid", userId);
                startActivity(intent);
                break;
            case R.id.team_card_item_nickname_layout:
                // Cards of other users are read-only, so the tap is silently dropped.
                if (userId != UserPrefs.getUid(TeamCardActivity.this)) {
                    return;
                }
                intent = new Intent(TeamCardActivity.this, EditTextActivity.class);
                intent.putExtra("title", "昵称");
                intent.putExtra("content", nicknameText.getText().toString());
                startActivityForResult(intent, 10);
                break;
            case R.id.team_card_item_mobile_layout:
                if (userId != UserPrefs.getUid(TeamCardActivity.this)) {
                    return;
                }
                intent = new Intent(TeamCardActivity.this, EditTextActivity.class);
                intent.putExtra("title", "手机号");
                intent.putExtra("content", mobileText.getText().toString());
                // Only the phone editor is given type 3; the nickname editor gets no type extra.
                intent.putExtra("type", 3);
                startActivityForResult(intent, 11);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loading starts on every creation, so a recreated activity fetches the card again.
        loadTeamUser();
    }

    @SuppressLint("InflateParams")
    @Override
    protected View createContentView() {
        teamId = getIntent().getIntExtra("teamid", 0);
        // With no userid extra the logged-in user's own card is shown, which also makes its rows
        // editable.
        userId = getIntent().getIntExtra("userid", UserPrefs.getUid(getApplicationContext()));
        setTitle("球队名片");
        setRightVisible(false);
        // The layout is inflated with no parent, which is what the InflateParams suppression
        // covers.
        View v = getLayoutInflater().inflate(R.layout.team_card_layout, null);

        userInfoLayout = v.findViewById(R.id.team_card_userinfo_layout);
        coverImage = (ImageView) v.findViewById(R.id.team_card_usercover);
        usernameText = (TextView) v.findViewById(R.id.team_card_username);
        sexImage = (ImageView) v.findViewById(R.id.team_card_usersex);
        nicknameLayout = (RelativeLayout) v.findViewById(R.id.team_card_item_nickname_layout);
        nicknameText = (TextView) v.findViewById(R.id.team_card_item_nickname);
        mobileLayout = (RelativeLayout) v.findViewById(R.id.team_card_item_mobile_layout);
        mobileText = (TextView) v.findViewById(R.id.team_card_item_mobile);

        // All three rows are routed to onClick, which tells them apart by view id.
        userInfoLayout.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        mobileLayout.setOnClickListener(this);
        return v;
    }

}
