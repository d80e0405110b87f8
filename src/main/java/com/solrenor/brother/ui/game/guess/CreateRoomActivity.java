/*
 * Creates a guessing room or edits an existing one, depending on whether a "roomid" extra is
 * present. onCreate copies the intent extras into fields and fills the form from them.
 * onRightButtonClick refreshes roomName from the form, checks that it is not empty and calls
 * createRoom or updateRoom. After a create, the screen opens RoomDetailActivity for the new room.
 * After an update, it returns RESULT_OK.
 */
package com.solrenor.brother.ui.game.guess;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.api.JsonUtils;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.request.CreateRoomRequest;
import com.solrenor.brother.request.UpdateGuessingRoomRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util2.TitleBarUtil;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.ListItem1Layout;

public class CreateRoomActivity extends BaseTitleActivity {

    /**
     * Entry permission flag, 1 for yes and 0 for no. It starts from the "enterenable" extra and
     * the radio listener keeps it in step with the user's choice.
     */
    int enterEnable;
    String gameId, groupId, roomId, roomName;
    ListItem1Layout roomNameItem;
    RadioGroup enterEnableGroup;

    /**
     * Uses the game and group ids from the intent plus roomName, which onRightButtonClick has just
     * refreshed.
     */
    private void createRoom() {
        CreateRoomRequest request = new CreateRoomRequest();
        request.gameid = gameId;
        request.groupid = groupId;
        request.name = roomName;
        request.is_allow_group_user_enter = enterEnable;
        apiClient.request(request, new ApiCallback() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                ToastUtil.showResource(CreateRoomActivity.this, R.string.request_net_err);
            }

            @Override
            public void onComplete() {
                ProgressHelper.dismissDialog();
            }

            @Override
            public void onStart() {
                ProgressHelper.showDialog(CreateRoomActivity.this);
            }

            @Override
            public void onSuccess(int actionId, Object obj) {
                BaseResponse response = (BaseResponse) obj;
                if (response.error_code > 0) {
                    Intent intent = new Intent(CreateRoomActivity.this, RoomDetailActivity.class);
                    // The new room id is read from the raw JSON response text and passed on as the
                    // "roomid" extra. This activity then finishes, so going back skips the form.
                    intent.putExtra("roomid", JsonUtils.getJsonValue("roomid", response.responseString));
                    startActivity(intent);
                    finish();
                } else {
                    ToastUtil.showMessage(CreateRoomActivity.this, response.error_descr);
                }
            }
        });
    }

    /**
     * Only the room id, name and entry flag are sent; the game and group ids play no part in an
     * edit.
     */
    private void updateRoom() {
        UpdateGuessingRoomRequest request = new UpdateGuessingRoomRequest();
        request.roomid = roomId;
        request.name = roomName;
        request.is_allow_group_user_enter = enterEnable;
        apiClient.request(request, new ApiCallback() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                ToastUtil.showResource(CreateRoomActivity.this, R.string.request_net_err);
            }

            @Override
            public void onComplete() {
                ProgressHelper.dismissDialog();
            }

            @Override
            public void onStart() {
                ProgressHelper.showDialog(CreateRoomActivity.this);
            }

            @Override
            public void onSuccess(int actionId, Object obj) {
                BaseResponse response = (BaseResponse) obj;
                if (response.error_code > 0) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtil.showMessage(CreateRoomActivity.this, response.error_descr);
                }
            }
        });
    }

    private void initTitleBar() {
        // The title depends on whether roomName is empty when this runs. Since it is called from
        // onCreate, it reflects the "roomname" extra.
        setTitle(StringUtils.isEmpty(roomName) ? "创建房间" : "修改房间");
        setRightText("完成");
        setRightTextColor(R.color.white);

        TitleBarUtil.setStatusBarColor(this, R.color.color_0099ff);
        setTitleBarColor(R.color.color_0099ff);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gameId = getIntent().getStringExtra("gameid");
        groupId = getIntent().getStringExtra("groupid");
        roomName = getIntent().getStringExtra("roomname");
        roomId = getIntent().getStringExtra("roomid");
        // When the extra is missing, the default of 1 means entry is allowed.
        enterEnable = getIntent().getIntExtra("enterenable", 1);

        if (!StringUtils.isEmpty(roomName)) roomNameItem.setContent(roomName);
        // The listener was attached in createContentView, so this check fires it and rewrites
        // enterEnable. Any value other than 1 selects "no" and becomes 0, e.g. an extra of 2 ends
        // up as 0.
        enterEnableGroup.check(enterEnable == 1 ? R.id.yes : R.id.no);
        initTitleBar();
    }

    @Override
    protected View createContentView() {
        View view = getLayoutInflater().inflate(R.layout.game_guess_create_room_layout, null);
        roomNameItem = view.findViewById(R.id.create_room_name);
        enterEnableGroup = view.findViewById(R.id.enter_room_enable_group);

        roomNameItem.setItemData(true, "房间名称", null, "请输入房间名称", true, true, false);
        // If checkedId matches neither button, enterEnable is left unchanged.
        enterEnableGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.yes) {
                    enterEnable = 1;
                } else if (checkedId == R.id.no) {
                    enterEnable = 0;
                }
            }
        });
        return view;
    }

    @Override
    protected void onRightButtonClick() {
        super.onRightButtonClick();
        // The name is read again from the form, so both create and update send the text currently
        // typed.
        roomName = roomNameItem.getContent();
        if (StringUtils.isEmpty(roomName)) {
            ToastUtil.showMessage(this, "房间名称不能为空");
            return;
        }

        // no room id means a new room, otherwise the existing room is edited
        if (StringUtils.isEmpty(roomId)) {
            createRoom();
        } else {
            updateRoom();
        }
    }
}
