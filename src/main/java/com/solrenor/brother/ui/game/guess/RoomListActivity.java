/*
 * Shows a right-half panel listing a create-room entry followed by the rooms passed in the
 * launching intent, while the left half acts as a tap-to-close area. Tapping a row runs a
 * jurisdiction check whose callback calls back into createRoom or enterRoom. A password-protected
 * room goes through RoomPasswordActivity for a result, and the returned room id and password open
 * RoomDetailActivity. Both room detail and room creation finish this list.
 */
package com.solrenor.brother.ui.game.guess;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.solrenor.brother.R;
import com.solrenor.brother.model.GameRoom;
import com.solrenor.brother.image.ImageLoader2;
import com.solrenor.brother.image.ImageRequest;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.ui.BaseActivity;
import com.solrenor.brother.widget.BezelImageView;

import java.util.ArrayList;

public class RoomListActivity extends BaseActivity {

    String gameId;
    String groupId;

    /**
     * Null when the intent carries no room data; rows 1..n correspond to indexes 0..n-1.
     */
    ArrayList<GameRoom> rooms;

    LinearLayout listContainer;

    /**
     * Gold counts come from the intent and default to 0. JoinCheckCallback compares consumeGold
     * against balanceGold before asking to spend.
     */
    int balanceGold = 0;
    int consumeGold = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gameId = getIntent().getStringExtra("gameid");
        groupId = getIntent().getStringExtra("groupid");
        rooms = (ArrayList<GameRoom>) getIntent().getSerializableExtra("roomdata");
        balanceGold = getIntent().getIntExtra("balance_gold", 0);
        consumeGold = getIntent().getIntExtra("consume_gold", 0);

        FrameLayout layout = new FrameLayout(this);
        layout.setBackgroundColor(getResources().getColor(R.color.color_white_a20));

        // The scroll list takes the right half of the screen width, is vertically centred, and
        // sizes to the height of its rows.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth / 2,
                LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        ScrollView scrollView = new ScrollView(this);

        listContainer = new LinearLayout(this);
        listContainer.setOrientation(LinearLayout.VERTICAL);

        scrollView.addView(listContainer);
        layout.addView(scrollView, params);

        View emptyView = new View(this);
        // A view covering the left half catches taps outside the list and closes the screen with a
        // slide-right exit.
        layout.addView(emptyView, screenWidth / 2, LinearLayout.LayoutParams.MATCH_PARENT);

        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_none_anim, R.anim.activity_toright_out_anim);
            }
        });

        setContentView(layout);

        {
            // The create entry goes first at position 0, so each room i is added at position i +
            // 1, keeping positions aligned with the position - 1 lookups.
            listContainer.removeAllViews();
            addRoomItem(0, "", "创建房间");
            if (rooms != null && rooms.size() > 0) {
                for (int i = 0; i < rooms.size(); i++) {
                    addRoomItem(i + 1, rooms.get(i).cover, rooms.get(i).name);
                }
            }
        }
    }

    private void addRoomItem(int pos, String url, String name) {
        View view = getLayoutInflater().inflate(R.layout.game_guess_room_list_item_layout, null);
        view.setOnClickListener(new RoomItemClickListener(this, pos));

        ImageView coverImage = (BezelImageView) view.findViewById(R.id.cover);
        TextView temTextView = (TextView) view.findViewById(R.id.name);

        View blankView = new View(this);
        // The create entry hides its cover and uses larger blue text. Every other row gets a 4dp
        // spacer added just before it.
        if (pos == 0) {
            coverImage.setVisibility(View.GONE);
            temTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            temTextView.setTextColor(getResources().getColor(R.color.color_0099ff));
        } else {
            listContainer.addView(blankView, LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 4));
        }

        // Loads the cover from the given URL into the cover view, with the default placeholder set
        // on the request.
        ImageRequest mImageRequest = ImageLoader2.newRequest(this);
        mImageRequest.into(coverImage);
        mImageRequest.setUrl(url);
        mImageRequest.setPlaceholderResId(R.drawable.defuserlogo);
        mImageRequest.display();

        temTextView.setText(name);

        listContainer.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 50));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_none_anim, R.anim.activity_toright_out_anim);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Expects a position of 1 or more. A room with is_player_enter 0 is refused with a toast. A
     * room needing a password is routed through RoomPasswordActivity with request code 1, and any
     * other room opens directly with an empty password.
     */
    final void enterRoom(int position) {
        if (rooms.get(position - 1).is_player_enter == 0) {
            ToastUtil.showMessage(this, "本房间参赛人员不可进入！");
            return;
        }

        if (rooms.get(position - 1).is_need_password == 1) {
            Intent intent = new Intent(RoomListActivity.this, RoomPasswordActivity.class);
            intent.putExtra("roomid", rooms.get(position - 1).roomid);
            startActivityForResult(intent, 1);
        } else {
            openRoomDetail(rooms.get(position - 1).roomid, "");
        }
    }

    private void openRoomDetail(String roomid, String password) {
        Intent intent = new Intent(RoomListActivity.this, RoomDetailActivity.class);
        intent.putExtra("roomid", roomid);
        intent.putExtra("password", password);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 1 that carries data opens the room; a password screen
        // closed without a result leaves the list as it is.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                if (data != null) {
                    String password = data.getStringExtra("password");
                    String roomid = data.getStringExtra("roomid");

                    openRoomDetail(roomid, password);
                }
            }
        }
    }

    /**
     * Forwards the game and group ids from this screen's intent to room creation, then closes the
     * list.
     */
    final void createRoom() {
        Intent intent = new Intent(RoomListActivity.this, CreateRoomActivity.class);
        intent.putExtra("gameid", gameId);
        intent.putExtra("groupid", groupId);
        startActivity(intent);
        finish();
    }
}
