/*
 * Shows a list of Friend objects received under "data", lets the user pick players from it, and
 * returns the picked ones under "data" with RESULT_OK. The "maxselected" extra, default 4, chooses
 * the mode. Above 1, rows toggle each Friend's isChecked flag up to that limit, and the right
 * title button returns every checked friend in list order. Otherwise, a tap on a row returns that
 * single friend at once. The isChecked flags on the shared players list are the only selection
 * state, and both the row listeners and the completion handler read them.
 */
package com.solrenor.brother.ui.gamble;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.model.Friend;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.ui.BaseTitleActivity;

import java.util.ArrayList;

public class GambleSelectPlayerActivity extends BaseTitleActivity {

    public ArrayList<Friend> players;

    private LinearLayout contentLayout;

    private int maxSelectable = 4;

    /**
     * Adds one 64dp row per player, with a 1-pixel divider between rows but none after the last.
     */
    private void populatePlayers() {
        for (int i = 0; i < players.size(); i++) {
            View view = getLayoutInflater().inflate(R.layout.gamble_select_player_layout, null);
            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            if (maxSelectable == 1) {
                checkBox.setVisibility(View.GONE);
            }
            ImageView cover = (ImageView) view.findViewById(R.id.cover);
            TextView nickname = (TextView) view.findViewById(R.id.nickname);
            final Friend friend = players.get(i);
            bindPlayer(cover, nickname, friend);

            // The same listener serves the checkbox and the whole row, so tapping either toggles
            // the selection.
            if (maxSelectable > 1) {
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (friend.isChecked) {
                            friend.isChecked = false;
                            checkBox.setChecked(false);
                        } else {
                            // Counts the currently checked players, which excludes this one. With
                            // a limit of 4 and three checked, the count is 3 and the player is
                            // added; with four checked, the toast is shown instead.
                            int checkedNumber = 0;
                            for (int j = 0; j < players.size(); j++) {
                                if (players.get(j).isChecked) {
                                    checkedNumber++;
                                }
                            }
                            if (checkedNumber >= maxSelectable) {
                                ToastUtil.showMessage(getApplicationContext(), "最多只能选择" + maxSelectable + "个球手");
                                // A tap on the checkbox itself has already toggled it before this
                                // listener runs, so it is forced back to unchecked to match the
                                // flag.
                                checkBox.setChecked(false);
                            } else {
                                friend.isChecked = true;
                                checkBox.setChecked(true);
                            }
                        }
                    }
                };

                checkBox.setChecked(friend.isChecked);
                checkBox.setOnClickListener(listener);
                view.setOnClickListener(listener);
            } else {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        ArrayList<Friend> friends = new ArrayList<Friend>();
                        friends.add(friend);
                        intent.putExtra("data", friends);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
                // In single-pick mode the checkbox is hidden, and a status label marks friends
                // that arrive already checked.
                if (friend.isChecked) {
                    TextView status = (TextView) view.findViewById(R.id.status);
                    status.setText("已选择");
                } else {
                    TextView status = (TextView) view.findViewById(R.id.status);
                    status.setText("");
                }
            }

            contentLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 64f)));
            if (i < players.size() - 1) {
                View line = new View(this);
                line.setBackgroundColor(getResources().getColor(R.color.color_dddcdc));
                contentLayout.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
            }
        }
    }

    private void bindPlayer(ImageView cover, TextView nickname, Friend friend) {
        ImageLoader.load(cover, friend.cover, R.drawable.defuserlogo);

        // Shows markname when it is non-empty, otherwise nickname.
        nickname.setText(StringUtils.isEmpty(friend.markname) ? friend.nickname : friend.markname);
    }

    @Override
    protected View createContentView() {
        setTitle("选择球手");

        maxSelectable = getIntent().getIntExtra("maxselected", 4);
        players = (ArrayList<Friend>) getIntent().getSerializableExtra("data");
        // A missing extra yields an empty list, so the screen shows no rows and the later loops
        // over players still run.
        if (players == null) {
            players = new ArrayList<Friend>();
        }

        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setPadding(0, DensityUtil.dip2px(this, 15f), 0, 0);

        populatePlayers();

        // The done button is offered only in multi-select mode. In single-pick mode, the row tap
        // returns directly.
        if (maxSelectable > 1) {
            setRightText("完成");
        }
        return contentLayout;
    }

    @Override
    protected void onRightButtonClick() {
        super.onRightButtonClick();
        ArrayList<Friend> friends = new ArrayList<Friend>();
        for (int i = 0; i < players.size(); i++) {
            Friend friend = players.get(i);
            if (friend.isChecked) {
                friends.add(friend);
            }
        }
        Intent intent = new Intent();
        intent.putExtra("data", friends);
        setResult(RESULT_OK, intent);
        finish();
    }

}
