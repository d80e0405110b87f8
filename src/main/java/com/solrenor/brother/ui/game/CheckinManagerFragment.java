/*
 * Shows a game's checked-in players in two four-column grids, one for those who have paid and one
 * for those who have not, reading both lists from the hosting GameCheckinManagerActivity.
 * onCreateView inflates the layout once and keeps the root view and grid references, then
 * onViewCreated calls refreshViews. refreshViews rebuilds each non-empty grid from its list
 * through addPlayerView, which sizes every cell from the screen width and makes a tap open the
 * player's check-in editor. Because refreshViews clears a grid before refilling it, it can be
 * called again after the lists change without stacking duplicate cells.
 */
package com.solrenor.brother.ui.game;

import android.app.Activity;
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
import com.solrenor.brother.model.GroupMember2;
import com.solrenor.brother.ui.BaseFragment;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.widget.SudokuView;

public class CheckinManagerFragment extends BaseFragment {
    private View rootView;

    private GameCheckinManagerActivity activity;

    private SudokuView paidGrid;      // 已付款区域表格
    private TextView paidEmptyView;   // 已付款区域空数据提示
    private SudokuView unpaidGrid;    // 未付款区域表格
    private TextView unpaidEmptyView; // 未付款区域空数据提示

    // 将 playerView 添加到对应的表格
    private void addPlayerView(GroupMember2 playerBean, int col, int row, SudokuView sudokuView) {
        // 计算单个单元格的尺寸
        int cellMargin = 10; // 单元格间距（dp）
        int padding = 15;    // 整体边距（dp）
        int columns = sudokuView.getCountX();
        // With the four columns set by refreshViews this is 3 * 10 + 2 * 15 = 60 dp of gaps and
        // edges; if 60 dp converts to 180 px on a 1080 px screen, cellWidth = (1080 - 180) / 4 =
        // 225 px.
        int totalMarginWidth = (columns - 1) * cellMargin + padding * 2;
        int availableWidth = this.app.screenWidth - DensityUtil.dip2px(this.app, totalMarginWidth);
        final int cellWidth = availableWidth / columns;
        // Each cell is 25 dp taller than it is wide, so it is taller than the square avatar.
        final int cellHeight = cellWidth + DensityUtil.dip2px(this.app, 25);

        // 加载布局
        LayoutInflater inflater = this.app.getLayoutInflater();
        // Inflated with no parent, so the root's XML layout params are ignored and the
        // CellLayoutParams passed to addView decide the cell's size and position.
        View view = inflater.inflate(R.layout.game_checkin_manager_player_layout, null);

        // 获取头像 ImageView
        ImageView playerCover = (ImageView) view.findViewById(R.id.game_checkin_manager_player_cover);
        // 动态调整头像的大小，使其宽和高一致
        ViewGroup.LayoutParams params = playerCover.getLayoutParams();
        // Both lines change the same LayoutParams object, making the avatar cellWidth by
        // cellWidth.
        playerCover.getLayoutParams().height = cellWidth;  // 高度 = 宽度
        params.width = cellWidth; // 宽度 = 单元格宽度
        // 查找球员基础信息
        TextView playerName = (TextView) view.findViewById(R.id.game_checkin_manager_player_nickname);
        ImageView playerRemark = (ImageView) view.findViewById(R.id.game_checkin_manager_player_remark);
        ImageView playerSex = (ImageView) view.findViewById(R.id.game_checkin_manager_player_sex);
        ImageLoader.load(playerCover, playerBean.user_picurl, R.drawable.defuserlogo);
        playerName.setText(playerBean.nickname);
        // Only the remark icon's visibility reflects the remark; its text is not shown.
        if (StringUtils.isEmpty(playerBean.remark)) {
            playerRemark.setVisibility(View.GONE);
        }else{
            playerRemark.setVisibility(View.VISIBLE);
        }
        // Gender 1 gets the girl icon; any other value, including 0 or unset, gets the boy icon.
        if (playerBean.gender == 1) {
            playerSex.setImageResource(R.drawable.girl);
        }else{
            playerSex.setImageResource(R.drawable.boy);
        }
        // 将新的 PlayerView 添加到表格中
        SudokuView.CellLayoutParams cellParams = new SudokuView.CellLayoutParams(col, row, cellWidth, cellHeight );
         sudokuView.addView(view, cellParams);

        // 点击打开球员签到编辑
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(app, PlayerEditCheckinDialogActivity.class);
                intent.putExtra("gameid", activity.gameId);
                intent.putExtra("playerbean", playerBean);
                // Started through the activity rather than the fragment, so the result for request
                // 200 arrives in the activity's onActivityResult.
                activity.startActivityForResult(intent, 200);
            }
        });
    }

    /**
     * 刷新UI数据-初始化时调用
     */
    public void refreshViews()
    {
        // An empty list hides the grid and shows the empty hint instead of building any cells.
        if (activity.paidCheckedIn.size() == 0) {
            paidGrid.setVisibility(View.GONE);
            paidEmptyView.setVisibility(View.VISIBLE);
        } else {
            paidEmptyView.setVisibility(View.GONE);
            paidGrid.setVisibility(View.VISIBLE);
            // 清空表格的旧数据
            paidGrid.removeAllViews();
            int perColumCount=4;
            // Rounds up to whole rows, e.g. 9 players: 9 % 4 = 1, so 9 / 4 + 1 = 3 rows.
            int count=activity.paidCheckedIn.size()%perColumCount==0?activity.paidCheckedIn.size()/perColumCount:activity.paidCheckedIn.size()/perColumCount+1;
            // 动态调整表格的列数和行数
            paidGrid.setCount(4, count);  // 每行 4 列
            // 设置间距
            paidGrid.setGapSize(DensityUtil.dip2px(activity, 10));
            // 动态添加 PlayerView 到表格中
            for (int i = 0; i < activity.paidCheckedIn.size(); i++) {
                // Fills row by row, e.g. index 5 lands at column 1, row 1.
                int col = i % paidGrid.getCountX();  // 计算当前的列
                int row = i / paidGrid.getCountX();  // 计算当前的行
                addPlayerView(activity.paidCheckedIn.get(i), col, row, paidGrid);  // 将 playerView 添加到对应的表格
            }
        }

        // 显示未付款区域
        if (activity.checkedInUnpaid.size() == 0) {
            unpaidEmptyView.setVisibility(View.VISIBLE);
            unpaidGrid.setVisibility(View.GONE);
        } else {
            unpaidEmptyView.setVisibility(View.GONE);
            unpaidGrid.setVisibility(View.VISIBLE);
            // 清空表格的旧数据
            unpaidGrid.removeAllViews();
            int perColumCount=4;
            int count= activity.checkedInUnpaid.size()%perColumCount==0? activity.checkedInUnpaid.size()/perColumCount: activity.checkedInUnpaid.size()/perColumCount+1;
            // 动态调整表格的列数和行数
            unpaidGrid.setCount(4, count);  // 每行 4 列
            // 设置间距
            unpaidGrid.setGapSize(DensityUtil.dip2px(activity, 10));
            // 动态添加 PlayerView 到表格中
            for (int i = 0; i <  activity.checkedInUnpaid.size(); i++) {
                int col = i % unpaidGrid.getCountX();  // 计算当前的列
                int row = i / unpaidGrid.getCountX();  // 计算当前的行
                addPlayerView( activity.checkedInUnpaid.get(i), col, row, unpaidGrid);  // 将 playerView 添加到对应的表格
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Activity aty = this.app;
        // The host held in app must be a GameCheckinManagerActivity, or this cast throws
        // ClassCastException; refreshViews reads its lists and gameId through this reference.
        this.activity = (GameCheckinManagerActivity) aty;
        if (rootView == null ) {
            rootView = aty.getLayoutInflater().inflate(R.layout.game_checkin_manager_layout, null);
            // 初始化
            TextView paidTitle = (TextView) rootView.findViewById(R.id.game_checkin_manager_payed_title);
            TextView unpaidTitle = (TextView) rootView.findViewById(R.id.game_checkin_manager_unpayed_title);
            paidGrid = (SudokuView) rootView.findViewById(R.id.game_checkin_manager_payed_view);
            paidEmptyView = (TextView) rootView.findViewById(R.id.game_checkin_manager_payed_empty_view);
            unpaidGrid = (SudokuView) rootView.findViewById(R.id.game_checkin_manager_unpayed_view);
            unpaidEmptyView = (TextView) rootView.findViewById(R.id.game_checkin_manager_unpayed_empty_view);
        } else {
            // The cached view can still be attached to its previous container, and Android rejects
            // adding a view that already has a parent, so it is detached before being returned.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, including when the cached rootView is reused, so the grids
        // always reflect the activity's current lists.
        refreshViews();
    }
}
