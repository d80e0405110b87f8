/*
 * Shows the host activity's notCheckedIn members as a grid of square avatar cells, four per row,
 * where tapping a cell opens PlayerEditCheckinDialogActivity for that player. The root view is
 * inflated once and reused when the view is recreated. onViewCreated calls refreshPlayers, which
 * rebuilds every cell from the host's current list, so the host can call it again after the list
 * changes.
 */
package com.solrenor.brother.ui.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.solrenor.brother.R;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.model.GroupMember2;
import com.solrenor.brother.ui.BaseFragment;
import com.solrenor.brother.widget.SudokuView;

public class CheckinPlayerFragment extends BaseFragment
{
    /**
     * Kept across onCreateView calls, so the layout is inflated only once per fragment instance.
     */
    View rootView;
    SudokuView playerView;
    GameCheckinManagerActivity checkinActivity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The host (app) must be a GameCheckinManagerActivity, or this cast throws
        // ClassCastException.
        checkinActivity = (GameCheckinManagerActivity)app;
        if (null == rootView)
        {
            rootView = app.getLayoutInflater().inflate(R.layout.game_uncheckin_manager_layout, null);
            playerView = rootView.findViewById(R.id.game_uncheckin_manager_player_view);
        }
        else
        {
            // A view can have only one parent, so a reused root is detached from its old container
            // first; adding it again while attached would throw IllegalStateException.
            if (null != rootView.getParent())
            {
                ((ViewGroup)rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        refreshPlayers();
    }

    public void refreshPlayers()
    {
        // An empty list hides the grid instead of leaving an empty area.
        if (0 == checkinActivity.notCheckedIn.size())
        {
            playerView.setVisibility(View.GONE);
        }
        else
        {
            playerView.setVisibility(View.VISIBLE);
            // Drops the cells from the previous call so a second refresh does not add duplicates.
            playerView.removeAllViews();
            // Rows are the ceiling of count / 4: for example, 9 players give 9 / 4 = 2 with
            // remainder 1, so 3 rows, while 8 players give exactly 2.
            playerView.setCount(4, checkinActivity.notCheckedIn.size() % 4 == 0 ? checkinActivity.notCheckedIn.size() / 4 : checkinActivity.notCheckedIn.size() / 4 + 1);
            playerView.setGapSize(DensityUtil.dip2px(checkinActivity, 10));

            for (int i=0; i<checkinActivity.notCheckedIn.size(); i++)
            {
                final GroupMember2 player = checkinActivity.notCheckedIn.get(i);

                // Takes a fixed 30dp plus 10dp for each gap between columns (60dp in all for 4
                // columns) from the screen width, then splits the rest evenly across the columns.
                int width = (app.screenWidth - DensityUtil.dip2px(app, 30 + 10 * (playerView.getCountX() - 1))) / playerView.getCountX();
                View itemView = app.getLayoutInflater().inflate(R.layout.game_checkin_manager_player_layout, null);
                ImageView cover = itemView.findViewById(R.id.game_checkin_manager_player_cover);
                ViewGroup.LayoutParams coverLayoutParams = cover.getLayoutParams();
                // Both lines edit the same params object, making the cover a width × width square.
                cover.getLayoutParams().height = width;
                coverLayoutParams.width = width;
                TextView nickname = itemView.findViewById(R.id.game_checkin_manager_player_nickname);
                ImageView remark = itemView.findViewById(R.id.game_checkin_manager_player_remark);
                ImageView sex = itemView.findViewById(R.id.game_checkin_manager_player_sex);

                ImageLoader.load(cover, player.user_picurl, R.drawable.defuserlogo);
                nickname.setText(player.nickname);
                // The icon only marks that a remark exists; the remark text is not shown.
                if (StringUtils.isEmpty(player.remark))
                {
                    remark.setVisibility(View.GONE);
                }
                else
                {
                    remark.setVisibility(View.VISIBLE);
                }
                // Gender 1 shows the girl icon; every other value shows the boy icon.
                if (player.gender == 1)
                {
                    sex.setImageResource(R.drawable.girl);
                }
                else
                {
                    sex.setImageResource(R.drawable.boy);
                }

                // Cell i goes to column i % 4 and row i / 4, so index 5 lands at column 1, row 1.
                // The height adds 25dp below the square cover.
                SudokuView.CellLayoutParams params = new SudokuView.CellLayoutParams(i%playerView.getCountX(), i/playerView.getCountX(), width, width + DensityUtil.dip2px(app, 25));
                playerView.addView(itemView, params);

                itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        Intent intent = new Intent(app, PlayerEditCheckinDialogActivity.class);
                        intent.putExtra("gameid", checkinActivity.gameId);
                        intent.putExtra("playerbean", player);
                        // Started from the host activity, so result code 200 goes to the host's
                        // onActivityResult, not to this fragment.
                        checkinActivity.startActivityForResult(intent, 200);
                    }
                });
            }
        }

    }
}
