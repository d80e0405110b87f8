/*
 * Builds and updates a two-team match-play scorecard. It has a header row of holes, one score row
 * per team (filled from that team's first player), an optional middle row showing the running
 * lead, a left column of team members and a right column of totals. The hole template is
 * players.get(0): its fields p2 onward hold one record per hole, and its p20 (or p11 for nine
 * holes) holds the totals slot; real players start at index 1 and are split into two teams by
 * groupSquad. Hole cells keep their ScoreRecord2 and row titles keep their team's PlayerSlots list
 * as view tags, and totals and match-play colours are recomputed from those tags after each score
 * change. Local scores are loaded on a TaskRunner thread and applied to the grid on the main
 * thread.
 */
package com.solrenor.brother.ui.game;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.solrenor.brother.R;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.db.GolfDataStore;
import com.solrenor.brother.emoji.GameSync;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.match.GameDetailResponse;
import com.solrenor.brother.match.ScoreRecord;
import com.solrenor.brother.match.ScoreRecord2;
import com.solrenor.brother.model.PlayerSlots;
import com.solrenor.brother.ui.BaseActivity;
import com.solrenor.brother.ui.BaseFragment;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util2.NumberParser;
import com.solrenor.brother.util2.TaskRunner;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.MyHorizontalScrollView;
import com.solrenor.brother.widget.score.ScoreTotalLayout;
import com.solrenor.brother.widget.score.ScoreUserLayout;
import com.solrenor.brother.widget.score.ScoringView;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Expects players, groupSquad, gameId, groupId and the flags to be assigned by the host before the
 * view is created, since onCreateView and buildScoreboard read them directly.
 */
public class ScoringFragment extends BaseFragment {

    /**
     * Kept after the first inflation so a re-created view returns the same tree, together with the
     * cells already built in it.
     */
    private View rootView;

    //左侧用户信息布局
    ScoreUserLayout leftLayout;
    //右侧总分布局
    ScoreTotalLayout totalLayout;
    ScoringView scoringView;
    MyHorizontalScrollView scrollView;

    BaseActivity activity;

    /**
     * Marks its hole's header cell in red and sets the column from which refreshMatchPlay starts
     * counting wins; when null, counting starts at column 1.
     */
    public GameDetailResponse.FirstScoreHole startHole;
    /**
     * Index 0 is the hole template whose records fill the header row and the totals corner;
     * entries from index 1 are the players sorted into teams by groupPlayers.
     */
    public ArrayList<PlayerSlots> players;
    /**
     * Lists of user id strings per squad; the first list forms team one (top row, red bar) and
     * every later list feeds team two (bottom row, blue bar).
     */
    public ArrayList<ArrayList<String>> groupSquad;
    public String gameId;
    public String groupId;

    //为true时只显示三行，不显示中间的得分行
    public boolean isShortRound = false;
    /**
     * When true, buildScoreboard loads locally stored scores, and the flag is forwarded to the
     * per-hole card activity as edit_enable.
     */
    public boolean editEnabled = false;

    /**
     * Rebuilt by groupPlayers; buildScoreboard reads the first two entries of each list, so each
     * team needs at least two matched players.
     */
    private ArrayList<PlayerSlots> group1Players = new ArrayList<PlayerSlots>();
    private ArrayList<PlayerSlots> group2Players = new ArrayList<PlayerSlots>();

    //只有九洞
    private boolean isBackNine = false;

    /**
     * Notified at the end of every totals refresh, including the first one made by
     * buildScoreboard.
     */
    public interface ScoreRefreshListener {
        void onScoreChanged();
    }

    private ScoreRefreshListener listener;

    public void setListener(ScoreRefreshListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // A cached tree is detached from its previous parent before being returned, because a view
        // that still has a parent cannot be added to the new container.
        if (rootView != null) {
            ViewParent p = rootView.getParent();
            if (p != null) {
                ViewGroup group = (ViewGroup) p;
                group.removeView(rootView);
            }
            return rootView;
        }
        rootView = inflater.inflate(R.layout.scoring_layout, null);

        activity = (BaseActivity) getActivity();
        scoreService = new GolfDataStore(activity);
        // Grouping needs the template entry plus four players. buildScoreboard calls groupPlayers
        // again itself when the view is built.
        if (players.size() >= 5) {
            groupPlayers();
        } else {
            ToastUtil.showMessage(activity, "至少四个人才能开始记分");
        }
        return rootView;
    }

    /**
     * Clears both lists first, so repeated calls from onCreateView and buildScoreboard don't
     * duplicate entries. Each player from index 1 is compared by p1.userid with every squad's
     * parsed ids: a match in squad 0 adds the player to team one, and a match in any later squad
     * adds them to team two, once per matching squad. Nothing is grouped when groupSquad is null
     * or empty.
     */
    private void groupPlayers() {
        group1Players.clear();
        group2Players.clear();
        if (groupSquad != null && groupSquad.size() > 0) {
            for (int i = 1; i < players.size(); i++) {
                int uid = players.get(i).p1.userid;
                for (int j = 0; j < groupSquad.size(); j++) {
                    ArrayList<String> sq = groupSquad.get(j);
                    if (j == 0) {
                        for (int h = 0; h < sq.size(); h++) {
                            if (uid == NumberParser.parseInt(sq.get(h))) {
                                group1Players.add(players.get(i));
                                break;
                            }
                        }
                    } else {
                        for (int h = 0; h < sq.size(); h++) {
                            if (uid == NumberParser.parseInt(sq.get(h))) {
                                group2Players.add(players.get(i));
                                break;
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Created in onCreateView and read only by loadScores, so loading can only happen after view
     * creation.
     */
    GolfDataStore scoreService = null;

    /**
     * Applies each stored record with init true, so cells that already show a gross score keep it.
     */
    private void applyScores(ArrayList<ScoreRecord> scores) {
        for (int i = 0; i < scores.size(); i++) {
            ScoreRecord item = scores.get(i);
            applyScoreEvent(true, item);
        }
    }

    /**
     * Runs on a TaskRunner thread started from onDetach; lowering that thread's priority keeps the
     * work behind UI work, and the application context is passed rather than the detaching
     * activity.
     */
    private void saveScores() {
        //退出前立即保存成绩，还未上传的，尝试上传
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        GameSync.loadPendingUploads(activity.getApplicationContext(), gameId, groupId);
    }

    /**
     * Reads this game and group's stored scores on a background thread. It hands them to
     * applyScores on the main thread because that redraws views, then passes the same list to
     * GameSync.uploadScores unless groupId is "-1". A null or empty result does nothing.
     */
    private void loadScores() {
        //加载本地的成绩
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        ArrayList<ScoreRecord> localScores = scoreService.getScores(gameId, groupId, true);
        if (localScores != null && localScores.size() > 0) {
            //替换到画面上
            TaskRunner.getInstance().runOnMainThread(() -> {
                applyScores(localScores);
            });
            //board上传
            if (!"-1".equals(groupId)) {
                GameSync.uploadScores(activity.getApplicationContext(), localScores);
            }
        }
    }

    /**
     * Recomputes the running hole wins in play order and colours every column and the totals
     * column. The start column is found by reading fields p2..p19 of the template player by
     * reflection; column x shows field p(x+1), so a match on p11 gives tmpStart 10. A missing
     * field ends the search, and with no match counting starts at column 1.
     */
    private void refreshMatchPlay() {
        int tmpStart = 1;
        if (startHole != null) {
            //按字段名p2..p19查找起始洞所在的列
            for (int i = 2; i < 20; i++) {
                ScoreRecord2 tmpSr = null;
                try {
                    Field field = players.get(0).getClass().getField("p" + i);
                    tmpSr = (ScoreRecord2) field.get(players.get(0));
                } catch (Exception e) {
                    break;
                }
                if (tmpSr != null && tmpSr.holeid == startHole.first_hole && tmpSr.courtno == startHole.first_court) {
                    tmpStart = i - 1;
                    break;
                }
            }
        }
        int win1 = 0;
        int win2 = 0;

        int[] wins;
        // Counts from the start column to the last one, then wraps to columns 1..tmpStart-1, so
        // each column's lead reflects the holes played before it; with 18 holes starting at column
        // 10 the order is 10..18, then 1..9.
        for (int i = tmpStart; i < scoringView.getCountX(); i++) {
            wins = heloMatchPlay(i, win1, win2);
            win1 = wins[0];
            win2 = wins[1];
        }
        for (int i = 1; i < tmpStart; i++) {
            wins = heloMatchPlay(i, win1, win2);
            win1 = wins[0];
            win2 = wins[1];
        }

        // Totals rows 1 and 3 are the team rows, and row 2 is the A/S text cell made by
        // bindTotalCell(2, null); this method is only called on the four-row grid, where that cell
        // exists.
        View tmp = totalLayout.findViewAt(0, 1);
        View tmp2 = totalLayout.findViewAt(0, 2);
        View tmp3 = totalLayout.findViewAt(0, 3);

        TextView topTotal = tmp.findViewById(R.id.score_right_total_score);
        TextView topPushTotal = tmp.findViewById(R.id.score_right_push_score);
        TextView topPoorTotal = tmp.findViewById(R.id.score_right_penalty_score);
        TextView botTotal = tmp3.findViewById(R.id.score_right_total_score);
        TextView botPushTotal = tmp3.findViewById(R.id.score_right_push_score);
        TextView botPoorTotal = tmp3.findViewById(R.id.score_right_penalty_score);
        applyMatchColors(win1, win2, tmp, tmp3, tmp2, topTotal, topPushTotal, topPoorTotal, botTotal, botPushTotal, botPoorTotal);


    }

    /**
     * The leading team's row and the middle row take that team's colour with white text: red for
     * team one, blue for team two, matching the left column bars. The trailing row, and every row
     * on a tie, stay white with dark text. centerView must be a TextView, which holds for the
     * middle-row placeholders and the middle totals cell. Example: win1 3 and win2 1 give red top
     * and middle rows and the middle text "2UP"; equal counts show "A/S".
     */
    private void applyMatchColors(int win1, int win2, View topView, View bottomView, View centerView, TextView topTotal, TextView topPushTotal, TextView topPoorTotal, TextView botTotal, TextView botPushTotal, TextView botPoorTotal) {
        int topBackColor;
        int topTextColor;
        int midBackColor;
        int midTextColor;
        int botBackColor;
        int botTextColor;
        if (win1 > win2) {
            topBackColor = getResources().getColor(R.color.color_ff3300);
            topTextColor = getResources().getColor(R.color.white);
            midBackColor = getResources().getColor(R.color.color_ff3300);
            midTextColor = getResources().getColor(R.color.white);
            botBackColor = getResources().getColor(R.color.white);
            botTextColor = getResources().getColor(R.color.color_333333);
        } else if (win1 < win2) {
            topBackColor = getResources().getColor(R.color.white);
            topTextColor = getResources().getColor(R.color.color_333333);
            midBackColor = getResources().getColor(R.color.color_0099ff);
            midTextColor = getResources().getColor(R.color.white);
            botBackColor = getResources().getColor(R.color.color_0099ff);
            botTextColor = getResources().getColor(R.color.white);
        } else {
            topBackColor = getResources().getColor(R.color.white);
            topTextColor = getResources().getColor(R.color.color_333333);
            midBackColor = getResources().getColor(R.color.white);
            midTextColor = getResources().getColor(R.color.color_333333);
            botBackColor = getResources().getColor(R.color.white);
            botTextColor = getResources().getColor(R.color.color_333333);
        }
        topView.setBackgroundColor(topBackColor);
        topTotal.setTextColor(topTextColor);
        topPushTotal.setTextColor(topTextColor);
        topPoorTotal.setTextColor(topTextColor);
        centerView.setBackgroundColor(midBackColor);
        ((TextView) centerView).setTextColor(midTextColor);
        bottomView.setBackgroundColor(botBackColor);
        botTotal.setTextColor(botTextColor);
        botPushTotal.setTextColor(botTextColor);
        botPoorTotal.setTextColor(botTextColor);
        int sub = win1 - win2;
        if (Math.abs(sub) != 0) {
            ((TextView) centerView).setText(Math.abs(sub) + "UP");
        } else {
            ((TextView) centerView).setText("A/S");
        }
    }

    /**
     * Scores one hole column using the team records tagged on rows 1 and 3. The lower gross (fewer
     * strokes) wins the hole and a tie leaves the counts as they are; the column is then coloured
     * with the updated running counts. Columns lacking either record return the counts unchanged.
     * Example: running 1-0 with top 4 and bottom 5 gives {2, 0}, and the middle cell shows "2UP".
     */
    private int[] heloMatchPlay(int x, int win1, int win2) {
        View tmp = scoringView.findViewAt(x, 1);
        View tmp2 = scoringView.findViewAt(x, 2);
        View tmp3 = scoringView.findViewAt(x, 3);
        if (tmp != null && tmp3 != null) {
            if (tmp.getTag() != null && tmp.getTag() instanceof ScoreRecord2) {
                if (tmp3.getTag() != null && tmp3.getTag() instanceof ScoreRecord2) {
                    ScoreRecord2 top = (ScoreRecord2) tmp.getTag();
                    ScoreRecord2 bot = (ScoreRecord2) tmp3.getTag();
                    // A hole either team hasn't played (gross 0) is drawn neutral with "A/S" and
                    // leaves the counts unchanged.
                    if (top.gross == 0 || bot.gross == 0) {
                        applyMatchColors(0, 0, tmp, tmp3, tmp2, tmp.findViewById(R.id.score_mid_content_item_gross_score), tmp.findViewById(R.id.score_mid_content_item_push_score), tmp.findViewById(R.id.score_mid_content_item_penalty_score), tmp3.findViewById(R.id.score_mid_content_item_gross_score), tmp3.findViewById(R.id.score_mid_content_item_push_score), tmp3.findViewById(R.id.score_mid_content_item_penalty_score));
                        return new int[]{win1, win2};
                    }
                    if (top.gross < bot.gross) {
                        win1 += 1;
                    } else if (top.gross > bot.gross) {
                        win2 += 1;
                    }
                    // These colours replace the par-based ones that bindScoreCell set on the two
                    // team cells.
                    applyMatchColors(win1, win2, tmp, tmp3, tmp2, tmp.findViewById(R.id.score_mid_content_item_gross_score), tmp.findViewById(R.id.score_mid_content_item_push_score), tmp.findViewById(R.id.score_mid_content_item_penalty_score), tmp3.findViewById(R.id.score_mid_content_item_gross_score), tmp3.findViewById(R.id.score_mid_content_item_push_score), tmp3.findViewById(R.id.score_mid_content_item_penalty_score));
                }
            }
        }
        return new int[]{win1, win2};
    }

    /**
     * computeTotals yields one record per grid row from row 1 down, so entry i goes to totals row
     * i+1. The middle row's entry is all zeros, and bindTotalCell ignores it because that cell is
     * a plain TextView.
     */
    private void refreshTotalColumn() {
        ArrayList<ScoreRecord2> totals = computeTotals();
        for (int i = 0; i < totals.size(); i++) {
            ScoreRecord2 total = totals.get(i);
            int[] tmp = new int[]{total.gross, total.push, total.poorBar};
            bindTotalCell(i + 1, tmp);
        }

        if (listener != null) {
            listener.onScoreChanged();
        }
    }

    /**
     * Creates the column-0 title cell of a row only once. Its tag is the team's player list (null
     * for the middle row), which computeTotals, bindScoreCell, applyScoreEvent and canEditNextHole
     * read to find a row's players. An existing cell keeps its old tag.
     */
    private void addGroupCell(int x, int y, ArrayList<PlayerSlots> players) {
        //先看原有的
        View view = scoringView.findViewAt(x, y);
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.score_four_ball_left_layout, null);
            // The title cell spans the left column's full width, markerX + markerY.
            ScoringView.ScoringLayoutParams param = new ScoringView.ScoringLayoutParams(x, y, leftLayout.markerX + leftLayout.markerY, ScoringView.cellSize);
            scoringView.addView(view, param);
            view.setTag(players);
        }

    }

    /**
     * Creates the hole cell at (x, y) if it is missing and redraws it from sr; with sr null it
     * only adds the middle-row A/S text cell, once. Par comes from the header cell's tag in the
     * same column, and the tee distance comes from the row title's first player. Headers and row
     * titles must therefore be bound first, as buildScoreboard does.
     */
    @SuppressLint("InflateParams")
    private void bindScoreCell(int x, int y, ScoreRecord2 sr) {
        //先看原有的
        View view = scoringView.findViewAt(x, y);
        if (view == null && sr != null) {
            view = LayoutInflater.from(activity).inflate(R.layout.score_mid_content_item_layout, null);
            ScoringView.ScoringLayoutParams param = new ScoringView.ScoringLayoutParams(x, y, ScoringView.cellSize, ScoringView.cellSize);
            scoringView.addView(view, param);
        }

        if (sr == null) {
            //占位（A/S)
            if (view == null) {
                TextView tv = new TextView(activity);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
                tv.setTextColor(getResources().getColor(R.color.color_333333));
                tv.setText("A/S");
                tv.setGravity(Gravity.CENTER);
                tv.setBackgroundColor(getResources().getColor(R.color.white));
                ScoringView.ScoringLayoutParams param = new ScoringView.ScoringLayoutParams(x, y, ScoringView.cellSize, ScoringView.cellSize);
                scoringView.addView(tv, param);
            }
        } else {
            // Here sr is non-null, so view is either the existing cell or the one just inflated.
            View itemScoreLayout = view.findViewById(R.id.score_mid_content_item_score_layout);
            TextView score_gross = view.findViewById(R.id.score_mid_content_item_gross_score);
            TextView score_push = view.findViewById(R.id.score_mid_content_item_push_score);
            TextView score_poorbar = view.findViewById(R.id.score_mid_content_item_penalty_score);
            TextView score_distance_view = view.findViewById(R.id.score_mid_content_item_distance_view);
            ImageView itemGroupImage = view.findViewById(R.id.score_mid_content_item_gamble_group_image);
            itemGroupImage.setVisibility(View.GONE);
            ImageView animImage = view.findViewById(R.id.score_mid_content_item_anim_image);
            // An animation left running by an earlier draw is stopped and hidden before redrawing.
            if (animImage != null && animImage.getVisibility() != View.GONE) {
                animImage.clearAnimation();
                animImage.setVisibility(View.GONE);
            }
            // An unplayed hole shows the tee distance in place of the score numbers.
            if (sr.gross <= 0) {
                itemScoreLayout.setVisibility(View.GONE);
                score_distance_view.setVisibility(View.VISIBLE);
            } else {
                itemScoreLayout.setVisibility(View.VISIBLE);
                score_distance_view.setVisibility(View.GONE);
            }
            View header = scoringView.findViewAt(x, 0);
            ScoreRecord2 hd = null;
            if (header != null && header.getTag() != null && header.getTag() instanceof ScoreRecord2) {
                hd = (ScoreRecord2) header.getTag();
            }
            int par = 0;
            if (hd != null) {
                par = hd.par;
            }

            //T台文字
            View title = scoringView.findViewAt(0, y);
            ScoreRecord2 pl1 = null;
            if (title != null && title.getTag() != null && title.getTag() instanceof ArrayList) {
                pl1 = ((ArrayList<PlayerSlots>) title.getTag()).get(0).p1;
            }
            // The distance uses the yardage field that matches the player's tee colour (tland); an
            // unknown colour or a zero yardage leaves the text empty. The current user's distance
            // is drawn darker than other players'.
            if (pl1 != null && score_distance_view.getVisibility() == View.VISIBLE) {
                String dis = "";
                if ("BLACK".equals(pl1.tland)) {
                    if (sr != null && sr.black > 0) dis = sr.black + "";
                } else if ("BLUE".equals(pl1.tland)) {
                    if (sr != null && sr.blue > 0) dis = sr.blue + "";
                } else if ("GOLD".equals(pl1.tland)) {
                    if (sr != null && sr.gold > 0) dis = sr.gold + "";
                } else if ("RED".equals(pl1.tland)) {
                    if (sr != null && sr.red > 0) dis = sr.red + "";
                } else if ("WHITE".equals(pl1.tland)) {
                    if (sr != null && sr.white > 0) dis = sr.white + "";
                }
                if (pl1.userid == UserPrefs.getUid(activity)) {
                    score_distance_view.setTextColor(getResources().getColor(R.color.color_666666));
                } else {
                    score_distance_view.setTextColor(getResources().getColor(R.color.color_999999));
                }
                score_distance_view.setText(dis);
            }
            // poorBar becomes strokes over par and is stored on the record for the totals; an
            // unplayed hole keeps 0. Example: gross 5 on par 4 gives 1.
            int tmp = 0;
            if (sr.gross == 0) {
                tmp = 0;
            } else {
                tmp = sr.gross - par;
            }
            sr.poorBar = tmp;
            // Scoring method 2 shows the signed relative score in place of the gross, e.g. gross 3
            // on par 4 shows "-1"; any other method shows the gross and the over-par value
            // separately.
            if (ScoringMethodPrefs.getScoringMethod(activity) == 2) {
                if (sr.poorBar < 0) {
                    score_gross.setText("-" + Math.abs(tmp));
                } else if (tmp == 0) {
                    score_gross.setText("0");
                } else {
                    score_gross.setText("+" + Math.abs(tmp));
                }
                score_poorbar.setVisibility(View.INVISIBLE);
                score_gross.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
            }
            else {
                score_gross.setText("" + sr.gross);
                score_poorbar.setText("" + tmp);
                score_poorbar.setVisibility(View.VISIBLE);
                score_gross.setTextSize(TypedValue.COMPLEX_UNIT_SP, 45);
            }
            score_push.setText("" + sr.push);
            //颜色深度
            int backColor = R.color.white;
            int textColor = R.color.black;
            // Shading deepens with the distance from par. Gross 0 makes sub equal to -par, so the
            // sub > -par test keeps unplayed holes out of the deepest band. Example: an unplayed
            // par 3 gives -3 and falls through to the last branch (white with orange text). On a
            // par 5, gross 3 gives -2 (light orange) and gross 2 gives -3 (deepest orange).
            int sub = sr.gross - par;
            if(sub < -2 && sub > -par){
                backColor = R.color.color_ffc29a;
                textColor = R.color.color_ff6600;
            }

            else if(sub == -2){
                backColor = R.color.color_ffe1cd;
                textColor = R.color.color_ff6600;
            }
            else if(sub == -1){
                backColor = R.color.color_fff7f2;
                textColor = R.color.color_ff6600;
            }
            else if(sub == 0){
                backColor = R.color.white;
                textColor = R.color.color_0099ff;
            }
            else if(sub == 1){
                backColor = R.color.color_e6e6e6;
                textColor = R.color.black;
            }
            else if(sub == 2){
                backColor = R.color.color_cecece;
                textColor = R.color.black;
            }
            else if(sub > 2){
                backColor = R.color.color_b5b5b5;
                textColor = R.color.black;
            }
            else if(sub < 0){
                textColor = R.color.color_ff6600;
            }

            view.setBackgroundColor(getResources().getColor(backColor));
            score_gross.setTextColor(getResources().getColor(textColor));
            // computeTotals, heloMatchPlay, applyScoreEvent, isAllScored and canEditNextHole all
            // read this tag, so it must point at the record just drawn.
            view.setTag(sr);
            // The click handler is set only when the row has a player. It opens the per-hole card
            // with the full player list, the squads, the column index as holenum and the row
            // player's id; request code 258 delivers the result to the host activity.
            if (pl1 != null) {
                int uid = pl1.userid;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent it = new Intent(activity, GameScoreFourBallCardActivity.class);
                        it.putExtra("score_complex", players);
                        it.putExtra("group_squad", groupSquad);
                        it.putExtra("gameid", gameId);
                        it.putExtra("groupid", groupId);
                        it.putExtra("holenum", x);
                        it.putExtra("userid", uid);
                        it.putExtra("edit_enable", editEnabled);
                        activity.startActivityForResult(it, 258);
                        activity.overridePendingTransition(R.anim.activity_bottomup_in_anim, R.anim.activity_bottomup_none_anim);
                    }
                });
            }
        }
    }

    //右侧总分数据
    @SuppressLint("InflateParams")
    private void bindTotalCell(int y, int[] total2) {
        // Creates the totals cell for row y once: a numeric layout when total2 is given, or an A/S
        // text cell when it is null. Later calls update only numeric layouts, so passing numbers
        // for the A/S row changes nothing.
        View tmpView = totalLayout.findViewAt(0, y);
        if (tmpView == null) {
            if (total2 != null) {
                tmpView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.score_right_layout, null);
            } else {
                TextView tv = new TextView(activity);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
                tmpView = tv;
                tv.setText("A/S");
                tv.setGravity(Gravity.CENTER);
            }
            ScoreTotalLayout.TotalLayoutParams param = new ScoreTotalLayout.TotalLayoutParams(0, y, DensityUtil.dip2px(activity, 65), ScoreTotalLayout.cellSize);
            totalLayout.addView(tmpView, param);
        }
        if (tmpView instanceof LinearLayout && total2 != null) {
            TextView total = tmpView.findViewById(R.id.score_right_total_score);
            TextView pushTotal = tmpView.findViewById(R.id.score_right_push_score);
            TextView poorTotal = tmpView.findViewById(R.id.score_right_penalty_score);
            // Method 1 shows the summed gross, and method 2 shows the signed sum relative to par
            // (computeTotals already subtracted par per hole). With any other method the total
            // text is left as it was. The push and over-par totals are written in every case.
            if (ScoringMethodPrefs.getScoringMethod(activity) == 1) {
                total.setText("" + total2[0]);
                total.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            }
            else if (ScoringMethodPrefs.getScoringMethod(activity) == 2) {
                if (total2[0] < 0) {
                    total.setText("-" + Math.abs(total2[0]));
                } else if (total2[0] == 0) {
                    total.setText("0");
                } else {
                    total.setText("+" + Math.abs(total2[0]));
                }
                total.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
            }
            pushTotal.setText("" + total2[1]);
            poorTotal.setText("" + total2[2]);
        }
    }

    /**
     * Creates the header cell at (x, y) once; the corner at (0, 0) gets sr null, the left padding
     * width, and no text or tag. Hole cells keep their record as tag, so score cells can read par
     * and applyScoreEvent can match court and hole ids.
     */
    @SuppressLint("InflateParams")
    private void bindHeaderCell(int x, int y, ScoreRecord2 sr) {
        LinearLayout tmpLayout = (LinearLayout) scoringView.findViewAt(x, y);
        if (tmpLayout == null) {
            tmpLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.score_top_layout, null);
            int tmpWidth = sr == null ? ScoringView.leftPadding : ScoringView.cellSize;
            ScoringView.ScoringLayoutParams param = new ScoringView.ScoringLayoutParams(x, y, tmpWidth, ScoringView.cellSize);
            scoringView.addView(tmpLayout, param);
        }
        TextView hole = tmpLayout.findViewById(R.id.score_top_hole_title);
        TextView par_num = tmpLayout.findViewById(R.id.score_top_par_num);
        if (sr != null) {
            hole.setVisibility(View.VISIBLE);
            hole.setText(sr.holename);
            par_num.setText(sr.par + "");
            tmpLayout.setTag(sr);
            if (startHole != null && sr.holeid == startHole.first_hole && sr.courtno == startHole.first_court) {
                hole.setBackgroundResource(R.drawable.par_red_mid_bg);
            } else {
                hole.setBackgroundResource(R.drawable.par_black_mid_bg);
            }
        }
    }

    /**
     * Narrows the left column as the grid scrolls: its width is markerX + markerY minus the scroll
     * offset, clamped between markerX and markerX + markerY. Example with markerX 46 and markerY
     * 68 pixels: a scroll of 30 gives 84, and a scroll of 100 gives 46. Beyond a scroll of markerY
     * the end line is shown, and invalidate runs only when that flag changes.
     */
    private void syncLeftLayout() {
        int lWidth = leftLayout.markerX + leftLayout.markerY;   //group的宽度
        int sScrollX = scrollView.getScrollX();
        int ci = lWidth - sScrollX;

        if (ci >= leftLayout.markerX + leftLayout.markerY) {
            ci = leftLayout.markerX + leftLayout.markerY;
        } else if (ci <= leftLayout.markerX) {
            ci = leftLayout.markerX;
        }
        for (int i = 0; i < leftLayout.getChildCount(); i++) {
            View v = leftLayout.getChildAt(i);
            ScoreUserLayout.UserLayoutParams param = (ScoreUserLayout.UserLayoutParams) v.getLayoutParams();
            param.setWidth(ci);
        }

        if (ci >= leftLayout.markerX && ci <= leftLayout.markerX + leftLayout.markerY) {
            leftLayout.requestLayout();
        }

        if (scrollView.getScrollX() >= leftLayout.markerY && !leftLayout.showEndLine) {
            leftLayout.showEndLine = true;
            leftLayout.invalidate();
        } else if (scrollView.getScrollX() <= leftLayout.markerY && leftLayout.showEndLine) {
            leftLayout.showEndLine = false;
            leftLayout.invalidate();
        }
    }

    /**
     * Lays out the whole board in a fixed order: team lists, grid sizes, left column, totals
     * column, header row, then the team rows. Header cells must exist before the rows because
     * bindScoreCell reads par from them. Row titles must exist before totals and match play are
     * computed.
     */
    @SuppressLint("InflateParams")
    public void buildScoreboard() throws Exception {
        groupPlayers();
        int gridCountY = 4;
        if (isShortRound) gridCountY = 3;
        leftLayout.setCounts(1, gridCountY);
        totalLayout.setCounts(1, gridCountY);
        leftLayout.setMarker(DensityUtil.dip2px(activity, 46), DensityUtil.dip2px(activity, 68));
        // Column 0 holds the row titles, so the count is the hole count plus one: 19 when the
        // template has a p20 totals slot, otherwise 10.
        scoringView.setCounts(players.get(0).p20 == null ? 10 : 19, gridCountY);
        View corner = leftLayout.findViewAt(0, 0);
        if (corner == null) {
            corner = activity.getLayoutInflater().inflate(R.layout.score_left_right_top_layout, null);
            ScoreUserLayout.UserLayoutParams userLayoutParams = new ScoreUserLayout.UserLayoutParams(0, 0, leftLayout.markerX + leftLayout.markerY, ScoreUserLayout.cellSize);
            leftLayout.addView(corner, userLayoutParams);
        } else {
            corner = leftLayout.findViewAt(0, 0);
        }
        ((TextView) corner.findViewById(R.id.scoring_left_right_top_title)).setText(players.get(0).p1.holetext);
        ((TextView) corner.findViewById(R.id.scoring_left_right_top_content)).setText(players.get(0).p1.par_text);
        TextView topContent = corner.findViewById(R.id.scoring_left_right_top_content);
        topContent.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        // Team one's title row has a red bar and the first two members' pictures and names.
        ScoreUserLayout.UserLayoutParams userLayoutParams = null;
        LayoutInflater inflater = LayoutInflater.from(activity);
        LinearLayout tmpLayout = (LinearLayout) inflater.inflate(R.layout.score_fourball_user_list_item_layout, null);
        View tmp = tmpLayout.findViewById(R.id.score_fourball_user_list_item_group);
        tmp.setBackgroundColor(getResources().getColor(R.color.color_ff3300));
        ImageView i1 = tmpLayout.findViewById(R.id.score_fourball_user_list_item_image1);
        ImageView i2 = tmpLayout.findViewById(R.id.score_fourball_user_list_item_image2);
        TextView n1 = tmpLayout.findViewById(R.id.score_fourball_user_list_item_name1);
        TextView n2 = tmpLayout.findViewById(R.id.score_fourball_user_list_item_name2);
        ImageLoader.load(i1, group1Players.get(0).p1.user_picurl, R.drawable.defuserlogo);
        ImageLoader.load(i2, group1Players.get(1).p1.user_picurl, R.drawable.defuserlogo);
        n1.setText(group1Players.get(0).p1.nickname);
        n2.setText(group1Players.get(1).p1.nickname);
        userLayoutParams = new ScoreUserLayout.UserLayoutParams(0, 1, leftLayout.markerX + leftLayout.markerY, ScoreUserLayout.cellSize);

        leftLayout.addView(tmpLayout, userLayoutParams);

        ViewGroup.LayoutParams image1Params = i1.getLayoutParams();
        ViewGroup.LayoutParams image2Params = i2.getLayoutParams();

        // cellSize / 2 is already integer division, so adding 0.5f and truncating gives the same
        // value as team two's plain cellSize / 2.
        int tmpi = ScoreUserLayout.cellSize;
        tmpi = (int) (tmpi / 2 + 0.5f);
        image2Params.height = tmpi;
        image2Params.width = tmpi;
        image1Params.height = tmpi;
        image1Params.width = tmpi;

        // realYIdx tracks the last row used, so team two lands on row 3 when the middle row exists
        // and on row 2 without it.
        int realYIdx = 1;
        if (gridCountY == 4) {
            TextView pushTitle = new TextView(activity);
            pushTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            pushTitle.setTextColor(getResources().getColor(R.color.color_333333));
            pushTitle.setGravity(Gravity.CENTER);
            pushTitle.setText("得分");
            pushTitle.setBackgroundColor(getResources().getColor(R.color.color_f5f5f5));
            userLayoutParams = new ScoreUserLayout.UserLayoutParams(0, 2, leftLayout.markerX + leftLayout.markerY, ScoreUserLayout.cellSize);
            leftLayout.addView(pushTitle, userLayoutParams);
            realYIdx++;
        }

        tmpLayout = (LinearLayout) inflater.inflate(R.layout.score_fourball_user_list_item_layout, null);
        tmp = tmpLayout.findViewById(R.id.score_fourball_user_list_item_group);
        tmp.setBackgroundColor(getResources().getColor(R.color.color_0099ff));
        i1 = tmpLayout.findViewById(R.id.score_fourball_user_list_item_image1);
        i2 = tmpLayout.findViewById(R.id.score_fourball_user_list_item_image2);
        n1 = tmpLayout.findViewById(R.id.score_fourball_user_list_item_name1);
        n2 = tmpLayout.findViewById(R.id.score_fourball_user_list_item_name2);
        ImageLoader.load(i1, group2Players.get(0).p1.user_picurl, R.drawable.defuserlogo);
        ImageLoader.load(i2, group2Players.get(1).p1.user_picurl, R.drawable.defuserlogo);
        n1.setText(group2Players.get(0).p1.nickname);
        n2.setText(group2Players.get(1).p1.nickname);
        userLayoutParams = new ScoreUserLayout.UserLayoutParams(0, realYIdx + 1, leftLayout.markerX + leftLayout.markerY, ScoreUserLayout.cellSize);
        leftLayout.addView(tmpLayout, userLayoutParams);

        image1Params = i1.getLayoutParams();
        image2Params = i2.getLayoutParams();

        tmpi = ScoreUserLayout.cellSize / 2;
        image2Params.height = tmpi;
        image2Params.width = tmpi;
        image1Params.height = tmpi;
        image1Params.width = tmpi;

        //更新左侧位置
        syncLeftLayout();

        // The record after the last hole is the totals slot: p20 for 18 holes, or p11 when there
        // is no p20, which also switches every later step to nine hole columns.
        ScoreRecord2 sr = players.get(0).p20;
        if (sr == null) {
            sr = players.get(0).p11;
            isBackNine = true;
        }

        //总杆布局
        corner = totalLayout.findViewAt(0, 0);
        if (corner == null) {
            corner = activity.getLayoutInflater().inflate(R.layout.score_left_right_top_layout, null);
            ScoreTotalLayout.TotalLayoutParams totalLayoutParams = new ScoreTotalLayout.TotalLayoutParams(0, 0, DensityUtil.dip2px(activity, 65), ScoreTotalLayout.cellSize);
            totalLayout.addView(corner, totalLayoutParams);
        } else {
            corner = totalLayout.findViewAt(0, 0);
        }
        ((TextView) corner.findViewById(R.id.scoring_left_right_top_title)).setText(sr.title);
        ((TextView) corner.findViewById(R.id.scoring_left_right_top_content)).setText(sr.total_par + "");

        // Seeds both team totals with zeros and the middle row with the A/S cell, so
        // refreshTotalColumn finds the right cell types.
        bindTotalCell(1, new int[]{0, 0, 0});

        int realYIdx2 = 1;
        if (gridCountY == 4) {
            bindTotalCell(2, null);
            realYIdx2++;
        }

        bindTotalCell(realYIdx2 + 1, new int[]{0, 0, 0});

        bindHeaderCell(0, 0, null);

        //成绩表顶部
        bindHeaderCell(1, 0, players.get(0).p2);
        bindHeaderCell(2, 0, players.get(0).p3);
        bindHeaderCell(3, 0, players.get(0).p4);
        bindHeaderCell(4, 0, players.get(0).p5);
        bindHeaderCell(5, 0, players.get(0).p6);
        bindHeaderCell(6, 0, players.get(0).p7);
        bindHeaderCell(7, 0, players.get(0).p8);
        bindHeaderCell(8, 0, players.get(0).p9);
        bindHeaderCell(9, 0, players.get(0).p10);
        if (!isBackNine) {
            bindHeaderCell(10, 0, players.get(0).p11);
            bindHeaderCell(11, 0, players.get(0).p12);
            bindHeaderCell(12, 0, players.get(0).p13);
            bindHeaderCell(13, 0, players.get(0).p14);
            bindHeaderCell(14, 0, players.get(0).p15);
            bindHeaderCell(15, 0, players.get(0).p16);
            bindHeaderCell(16, 0, players.get(0).p17);
            bindHeaderCell(17, 0, players.get(0).p18);
            bindHeaderCell(18, 0, players.get(0).p19);
        }

        realYIdx = 1;
        //成绩表
        addGroupCell(0, realYIdx, group1Players);
        // Each team row shows only its first player's hole records; the whole team list stays in
        // the title cell's tag.
        fillRow(group1Players.get(0), realYIdx);
        realYIdx++;

        if (gridCountY == 4) {
            addGroupCell(0, realYIdx, null);
            fillRow(null, realYIdx);
            realYIdx++;
        }

        addGroupCell(0, realYIdx, group2Players);
        fillRow(group2Players.get(0), realYIdx);

        // Local scores load on a background thread and reach the grid later through applyScores;
        // the totals below are first drawn from the records already bound.
        if (editEnabled) {
            TaskRunner.getInstance().submit(() -> {
                loadScores();
            });
        }
        refreshTotalColumn();
        if (gridCountY == 4) refreshMatchPlay();
    }

    /**
     * Sums each row's played holes (gross > 0) into that row's totals slot. The slot is the first
     * player's own p20 or p11 record, so the sums are written back onto the player data; a row
     * without players gets a fresh zero record. Method 1 adds gross, and method 2 adds gross minus
     * par: holes of 5 and 3 on par 4 add 1 and -1, for 0. Push and over-par sums are the same
     * under both methods, and any other method leaves all three at 0.
     */
    private ArrayList<ScoreRecord2> computeTotals() {
        ArrayList<ScoreRecord2> ret = new ArrayList<ScoreRecord2>();
        for (int i = 1; i < scoringView.getCountY(); i++) {
            View title = scoringView.findViewAt(0, i);
            PlayerSlots rowPlayer = null;
            if (title != null && title.getTag() instanceof ArrayList) {
                rowPlayer = ((ArrayList<PlayerSlots>) title.getTag()).get(0);
            }
            ScoreRecord2 total = null;
            if (isBackNine) {
                total = rowPlayer == null ? null : rowPlayer.p11;
                if (total == null) total = new ScoreRecord2();
            } else {
                total = rowPlayer == null ? null : rowPlayer.p20;
                if (total == null) total = new ScoreRecord2();
            }

            int gross = 0;
            int push = 0;
            int poorbar = 0;
            for (int j = 1; j < scoringView.getCountX(); j++) {
                View tmp = scoringView.findViewAt(j, i);
                View header = scoringView.findViewAt(j, 0);
                ScoreRecord2 hd = null;
                if (header != null && header.getTag() != null && header.getTag() instanceof ScoreRecord2) {
                    hd = (ScoreRecord2) header.getTag();
                }
                if (tmp == null || hd == null) {
                    continue;
                }
                Object tt = tmp.getTag();
                if (tt == null || !(tt instanceof ScoreRecord2)) {
                    continue;
                }
                ScoreRecord2 sr = (ScoreRecord2) tt;
                if (sr.gross > 0 && ScoringMethodPrefs.getScoringMethod(activity) == 1) {
                    gross += sr.gross;
                    push += sr.push;
                    poorbar += sr.poorBar;
                } else if (sr.gross > 0 && ScoringMethodPrefs.getScoringMethod(activity) == 2) {
                    gross += (sr.gross - hd.par);
                    push += sr.push;
                    poorbar += sr.poorBar;
                }
            }
            total.gross = gross;
            total.push = push;
            total.poorBar = poorbar;
            ret.add(total);
        }
        return ret;
    }

    /**
     * Binds the hole cells of one row, 9 or 18 columns; p null fills the middle row with A/S
     * placeholders.
     */
    private void fillRow(PlayerSlots p, int y) {
        bindScoreCell(1, y, p == null ? null : p.p2);
        bindScoreCell(2, y, p == null ? null : p.p3);
        bindScoreCell(3, y, p == null ? null : p.p4);
        bindScoreCell(4, y, p == null ? null : p.p5);
        bindScoreCell(5, y, p == null ? null : p.p6);
        bindScoreCell(6, y, p == null ? null : p.p7);
        bindScoreCell(7, y, p == null ? null : p.p8);
        bindScoreCell(8, y, p == null ? null : p.p9);
        bindScoreCell(9, y, p == null ? null : p.p10);
        if (!isBackNine) {
            bindScoreCell(10, y, p == null ? null : p.p11);
            bindScoreCell(11, y, p == null ? null : p.p12);
            bindScoreCell(12, y, p == null ? null : p.p13);
            bindScoreCell(13, y, p == null ? null : p.p14);
            bindScoreCell(14, y, p == null ? null : p.p15);
            bindScoreCell(15, y, p == null ? null : p.p16);
            bindScoreCell(16, y, p == null ? null : p.p17);
            bindScoreCell(17, y, p == null ? null : p.p18);
            bindScoreCell(18, y, p == null ? null : p.p19);
        }
    }

    /**
     * Places one incoming score on the grid, in the column whose header matches the record's court
     * and hole (court must be above 0) and the row whose first player has the record's user id.
     * Only the first listed player of each team can match. If either lookup fails, nothing
     * changes. With init true, a cell that already has a gross is left alone; otherwise the fields
     * are copied onto the cell's record, the cell is redrawn, and totals and match play are
     * refreshed.
     */
    public void applyScoreEvent(boolean init, ScoreRecord eventScr) {
        String str = "" + eventScr.userid;
        int courtno = eventScr.courtno;
        int holeid = eventScr.holeid;

        int xIdx = -1;
        int yIdx = -1;

        //拿到洞号对应列及对应的选手
        for (int i = 0; i < scoringView.getCountX(); i++) {
            // Every header cell and every row title cell must exist here, since their tags are
            // read without a null check on the view; buildScoreboard creates all of them.
            View viewx = scoringView.findViewAt(i, 0);
            ScoreRecord2 ppt = (ScoreRecord2) viewx.getTag();
            if (ppt != null && courtno > 0 && courtno == ppt.courtno && holeid == ppt.holeid) {
                xIdx = i;
                break;
            }
        }
        for (int i = 0; i < scoringView.getCountY(); i++) {
            View viewx = scoringView.findViewAt(0, i);
            ArrayList<PlayerSlots> player = (ArrayList<PlayerSlots>) viewx.getTag();
            // Ids are compared as strings; title cells with a null tag, such as the corner and the
            // middle row, are skipped.
            if (player != null && str.equals("" + player.get(0).p1.userid)) {
                yIdx = i;
                break;
            }
        }

        if (xIdx != -1 && yIdx != -1) {
            View tmp = scoringView.findViewAt(xIdx, yIdx);

            if (tmp != null && tmp.getTag() != null && tmp.getTag() instanceof ScoreRecord2) {
                ScoreRecord2 sr = (ScoreRecord2) tmp.getTag();
                //输入后的成绩不能覆盖之前的
                if (init && sr.gross > 0) {

                } else {
                    // The cell's tag is the player's own hole record, so updating it in place also
                    // updates the player data that computeTotals sums.
                    sr.penalty = eventScr.penalty;
                    sr.push = eventScr.push;
                    sr.sandball = eventScr.sandball;
                    sr.direction = eventScr.direction;
                    sr.gross = eventScr.gross;

                    //更新成绩表
                    bindScoreCell(xIdx, yIdx, sr);
                    refreshTotalColumn();
                    if (scoringView.getCountY() == 4) refreshMatchPlay();
                }
            }
        }
    }

    /**
     * Returns false at the first hole cell without a gross in rows 1 through players.size() - 1;
     * missing cells and cells without a record, such as the middle row, are skipped.
     */
    public boolean isAllScored() {
        boolean allScored = true;
        for (int i = 1; i < players.size(); i++) {
            for (int j = 1; j < scoringView.getCountX(); j++) {
                View tmp = scoringView.findViewAt(j, i);
                if (tmp == null) continue;
                Object tt = tmp.getTag();
                if (tt == null || !(tt instanceof ScoreRecord2)) continue;
                ScoreRecord2 sr = (ScoreRecord2) tt;
                if (sr.gross <= 0) {
                    allScored = false;
                    break;
                }
            }
            if (!allScored) break;
        }
        return allScored;
    }

    /**
     * Column 0 is visited first and moves y to the first row whose team list contains the current
     * user, or leaves it at row 1 if none does. Every later column then needs a gross above 0 in
     * that row, so the method returns true only when the user's team row has a gross on every
     * hole, and false at the first unplayed one.
     */
    public boolean canEditNextHole() {
        int y = 1;
        boolean can = false;
        for (int i = 0; i < scoringView.getCountX(); i++) {
            View sc = scoringView.findViewAt(i, y);
            if (sc == null) continue;
            Object sco = sc.getTag();
            if (i > 0 && (sco == null || !(sco instanceof ScoreRecord2))) continue;
            ScoreRecord2 sr = i == 0 ? null : (ScoreRecord2) sco;
            if (i == 0) {
                //找自己得分所在行
                for (int h = 1; h < scoringView.getCountY(); h++) {
                    View view = scoringView.findViewAt(i, h);
                    if (view == null || view.getTag() == null || !(view.getTag() instanceof ArrayList)) {
                        continue;
                    }
                    boolean own = false;
                    for (PlayerSlots ps : (ArrayList<PlayerSlots>) view.getTag()) {
                        if (ps.p1.userid == UserPrefs.getUid(activity)) own = true;
                    }
                    if (own) {
                        y = h;
                        break;
                    }
                }
            } else {
                if (sr.gross <= 0) {
                    return can;
                }
            }
        }
        can = true;
        return can;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Saving is handed to a TaskRunner thread rather than being run during detach.
        TaskRunner.getInstance().submit(() -> {
            saveScores();
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These views must be bound before buildScoreboard, which is why the build runs here. When
        // onCreateView returned a cached tree, this runs again, and the grid helpers reuse the
        // cells they find.
        leftLayout = view.findViewById(R.id.scoring_left_layout);
        totalLayout = view.findViewById(R.id.scoring_right_layout);
        scoringView = view.findViewById(R.id.scoring_mid_layout);
        scrollView = view.findViewById(R.id.scoring_mid_hscrollview);
        // Any exception thrown while building is printed, leaving the board only partly built.
        try {
            buildScoreboard();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Horizontal scrolling keeps the left column's width in step through syncLeftLayout.
        scrollView.setHorizontalScrollViewListener(new MyHorizontalScrollView.OnScrollChangedListener() {

            @Override
            public void onScrolled(int l, int t, int oldl, int oldt) {
                syncLeftLayout();
            }
        });
    }
}
