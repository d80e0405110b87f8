/*
 * Shows each candidate game in a list, with its name and the avatars of its players, and returns
 * the game the user taps "选择游戏" on to the activity that started it. createContentView reads the
 * "gambles" and "group_players" extras, inflates the screen and calls populateGambleGroups. That
 * method rebuilds one row per game and resolves each game's comma-separated player ids against the
 * group players. The detail button's listener puts the chosen game's id and rule name in a
 * KeyValue under "result", sets RESULT_OK and closes the screen.
 */
package com.solrenor.brother.ui.gamble;

import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.model.Friend;
import com.solrenor.brother.model.GameRule;
import com.solrenor.brother.model.KeyValue;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.ui.BaseTitleActivity;

import java.util.ArrayList;

/**
 * 选择捐锅的游戏
 */
public class GambleJuanguoGambleActivity extends BaseTitleActivity {
    LinearLayout groupContainer;
    ArrayList<GameRule> gambles;
    ArrayList<Friend> groupPlayers;

    //装载游戏分组
    private void populateGambleGroups() {
        // Clears old rows first, so calling this again rebuilds the list rather than appending a
        // second copy.
        groupContainer.removeAllViews();
        for (int i = 0; i < gambles.size(); i++) {
            View view = getLayoutInflater().inflate(R.layout.team_game_group_item_layout, null);
            TextView groupNumberView = (TextView) view.findViewById(R.id.team_game_group_item_num);
            groupNumberView.setTextColor(getResources().getColor(R.color.color_666666));
            ImageView groupDeleteView = (ImageView) view.findViewById(R.id.team_game_group_item_delete);
            TextView detailView = (TextView) view.findViewById(R.id.team_game_group_item_detail);
            groupDeleteView.setVisibility(View.GONE);
            detailView.setVisibility(View.VISIBLE);
            detailView.setText("选择游戏");
            LinearLayout groupContent = (LinearLayout) view.findViewById(R.id.team_game_group_item_member_layout);
            groupNumberView.setText(gambles.get(i).gamblecfg.rulename + "(" + gambles.get(i).gamblecfg.rulename + ")");
            // The ids are split on bare commas and compared as exact strings, so "12, 7" yields "
            // 7", which matches no player.
            String[] pl = gambles.get(i).players.split(",");
            final ArrayList<Friend> fcs = new ArrayList<Friend>();
            // The outer loop walks the rule's ids, so avatars follow the rule's order rather than
            // the group's: players "12,7" with group ids 7, 12 and 30 give [12, 7]. Ids that match
            // no group player are skipped, and a repeated id adds the same player twice.
            for (int j = 0; j < pl.length; j++) {
                for (int k = 0; k < groupPlayers.size(); k++) {
                    // Concatenating with "" turns the id into a string so it can be compared with
                    // the split text.
                    if (("" + groupPlayers.get(k).id).equals(pl[j])) {
                        fcs.add(groupPlayers.get(k));
                    }
                }
            }
            for (int j = 0; j < fcs.size(); j++) {
                Friend fc = fcs.get(j);
                LinearLayout holderLayout = new LinearLayout(this);
                holderLayout.setOrientation(LinearLayout.VERTICAL);
                holderLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                ImageView imageView = new ImageView(this);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                ImageLoader.load(imageView, fc.cover, R.drawable.defuserlogo);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                    }
                });
                TextView candidateNameView = new TextView(this);
                candidateNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
                candidateNameView.setTextColor(getResources().getColor(R.color.color_666666));
                candidateNameView.setGravity(Gravity.CENTER_HORIZONTAL);
                candidateNameView.setSingleLine();
                candidateNameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                candidateNameView.setText(fc.nickname);
                // Each avatar cell is a 45dp-wide column with a square image above a single-line
                // name, which is truncated in the middle when it is too long.
                int size = DensityUtil.dip2px(this, 45);
                holderLayout.addView(imageView, new LinearLayout.LayoutParams(size, size));
                holderLayout.addView(candidateNameView, new LinearLayout.LayoutParams(size, LinearLayout.LayoutParams.WRAP_CONTENT));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.rightMargin = DensityUtil.dip2px(this, 8);
                groupContent.addView(holderLayout, params);
            }
            // Every game row gets a fixed height of 100dp, whatever number of avatars it holds.
            groupContainer.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getApplicationContext(), 100)));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                }
            });

            // The loop index is copied into a final local so the listener below reads the row it
            // was made for.
            final int position = i;
            detailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent i = new Intent();
                    // The caller receives the game's id as the key and its rule name as the value.
                    i.putExtra("result", new KeyValue(gambles.get(position).gambleid, gambles.get(position).gamblecfg.rulename));
                    setResult(RESULT_OK, i);
                    finish();
                }
            });
        }
        groupContainer.requestLayout();
    }

    @Override
    protected View createContentView() {
        setTitleText("选择捐锅的游戏");
        // Both lists come from the launching intent; populateGambleGroups needs them to be set
        // before it runs.
        gambles = (ArrayList<GameRule>) getIntent().getSerializableExtra("gambles");
        groupPlayers = (ArrayList<Friend>) getIntent().getSerializableExtra("group_players");
        View root = getLayoutInflater().inflate(R.layout.gamble_juanguo_select_gamble_layout, null);
        groupContainer = (LinearLayout) root.findViewById(R.id.gamble_juanguo_select_gamble_list_layout);
        populateGambleGroups();
        return root;
    }
}
