/*
 * Draws a golf scorecard as a scrollable grid with a player column on the left, a per-hole score
 * grid in the middle and a totals column on the right. Data arrives either as ready-made
 * PlayerSlots rows or as a LocalGame, which loadGameData turns into rows before handing them to
 * bindScoreData. Row 0 of the grid holds hole headers and column 0 holds each player's tee marker,
 * and each cell keeps its ScoreRecord2 as its view tag. Later steps find the par, the player and
 * the hole score through those tags, so headers and tee markers must be drawn before the score
 * cells. Score edits, stored scores and gamble groups all change those tags in place, then the
 * per-player totals are recomputed from the grid.
 */
package com.solrenor.brother.ui.game;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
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
import com.solrenor.brother.db.UserDao;
import com.solrenor.brother.emoji.GameSync;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.match.GamblePlayerOrderResponse;
import com.solrenor.brother.match.ScoreRecord;
import com.solrenor.brother.match.ScoreRecord2;
import com.solrenor.brother.model.Friend;
import com.solrenor.brother.model.Hole;
import com.solrenor.brother.model.HoleInfo;
import com.solrenor.brother.model.LocalGame;
import com.solrenor.brother.model.PlayerSlots;
import com.solrenor.brother.ui.BaseActivity;
import com.solrenor.brother.ui.BaseFragment;
import com.solrenor.brother.ui.friends.FriendDetailActivity;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.util2.Logger;
import com.solrenor.brother.util2.NumberParser;
import com.solrenor.brother.util2.TaskRunner;
import com.solrenor.brother.widget.MyHorizontalScrollView;
import com.solrenor.brother.widget.score.ScoreTotalLayout;
import com.solrenor.brother.widget.score.ScoreUserLayout;
import com.solrenor.brother.widget.score.ScoringView;

import java.util.ArrayList;

// 成绩列表fragment
public class ScoringFragment2 extends BaseFragment {
	// 成绩data
	public ArrayList<PlayerSlots> scoreRows;
	/**
	 * When non-null at onViewCreated, the grid is built from this local game through loadGameData
	 * instead of from scoreRows.
	 */
	public LocalGame gameBean;

	/**
	 * Per-hole gamble groups whose red and blue user ids decide which group icon each player's
	 * cell shows; loadScores may replace the list.
	 */
	public ArrayList<Hole> gambleGroups;
	// 是否9洞
	private boolean isBackNine = false;

	/**
	 * Host activity, set once in onCreateView and used for inflating, preferences and starting
	 * screens.
	 */
	BaseActivity activity;
	/**
	 * Passed to the score card screen and to the score store; loadGameData fills it with the local
	 * game's _id.
	 */
	public String gameId;
	/**
	 * "-1" marks a local game built by loadGameData, and loadScores then skips the upload step.
	 */
	public String groupId;
	/**
	 * Gates the background loadScores call in bindScoreData and is forwarded to the score card
	 * screen.
	 */
	public boolean editEnabled = false;
	// 成绩表UI 用户名
	ScoreUserLayout userLayout;
	// 总计
	ScoreTotalLayout totalLayout;
	// 成绩
	ScoringView scoringView;
	/**
	 * Scrolls the middle grid; its scroll offset drives the width of the player column in
	 * syncLeftScroll.
	 */
	MyHorizontalScrollView scrollView;
	/**
	 * Created in onCreateView, so loadGameData and loadScores must run after the view exists.
	 */
	GolfDataStore scoreRepository = null;
	/**
	 * Kept across onCreateView calls so the same inflated tree and its grid cells are reused.
	 */
	private View rootView;

	/**
	 * Told after every totals recalculation, including the one at the end of each bindScoreData.
	 */
	private ScoreChangeListener scoreChangeListener;

	/**
	 * Totals list index i belongs to grid row i + 1 because row 0 of the totals column is its
	 * header cell.
	 */
	private void updateTotals() {
		ArrayList<ScoreRecord2> totals = buildTotalScores();
		for (int i = 0; i < totals.size(); i++) {
			ScoreRecord2 total = totals.get(i);
			fillTotalCell(i + 1, new int[]{total.gross, total.push, total.poorBar});
		}
		if (scoreChangeListener != null) {
			scoreChangeListener.onChanged();
		}
	}

	/**
	 * Draws the tee marker for row y at column 0 and tags it with the player's record, which
	 * fillScoreCell, applyScoreUpdate and highlightGambleGroup later read to find the player's tee
	 * and user id.
	 */
	@SuppressLint("InflateParams")
	private void drawTeamMarker(int x, int y, ScoreRecord2 scoreRecord) {
		// An existing cell is reused so repeated binds update it instead of stacking views.
		LinearLayout item1 = (LinearLayout) scoringView.findViewAt(x, y);
		if (item1 == null) {
			item1 = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.score_left_layout, null);

			ScoringView.ScoringLayoutParams lp = new ScoringView.ScoringLayoutParams(x, y, ScoringView.leftPadding, ScoringView.cellSize);
			scoringView.addView(item1, lp);
		}

		TextView timage = (TextView) item1.findViewById(R.id.score_left_timage);

		// Icon is a fixed 15 dp square so every tee color draws at the same size above the label.
		Rect trect = new Rect(0, 0, DensityUtil.dip2px(activity, 15), DensityUtil.dip2px(activity, 15)); // 左、上、右、下
		// A tee value outside these five leaves the label and icon as they were.
		if ("BLACK".equals(scoreRecord.tland)) {
			Drawable drawable = getResources().getDrawable(R.drawable.rt_black);
			drawable.setBounds(trect);
			timage.setCompoundDrawables(null, drawable, null, null);
			timage.setText("T黑");
		} else if ("BLUE".equals(scoreRecord.tland)) {
			Drawable drawable = getResources().getDrawable(R.drawable.rt_blue);
			drawable.setBounds(trect);
			timage.setCompoundDrawables(null, drawable, null, null);
			timage.setText("T蓝");
		} else if ("GOLD".equals(scoreRecord.tland)) {
			Drawable drawable = getResources().getDrawable(R.drawable.rt_gold);
			drawable.setBounds(trect);
			timage.setCompoundDrawables(null, drawable, null, null);
			timage.setText("T金");
		} else if ("RED".equals(scoreRecord.tland)) {
			Drawable drawable = getResources().getDrawable(R.drawable.rt_red);
			drawable.setBounds(trect);
			timage.setCompoundDrawables(null, drawable, null, null);
			timage.setText("T红");
		} else if ("WHITE".equals(scoreRecord.tland)) {
			Drawable drawable = getResources().getDrawable(R.drawable.rt_white);
			drawable.setBounds(trect);
			timage.setCompoundDrawables(null, drawable, null, null);
			timage.setText("T白");
		}

		// The tag is the lookup key for the player row; without it the row cannot receive score
		// updates.
		item1.setTag(scoreRecord);
	}

	/**
	 * Fills one hole cell for a player and stores its to-par difference on the record. Reads the
	 * par from the header tag at (x, 0) and the tee from the marker tag at (0, y), so both must
	 * already be drawn.
	 */
	@SuppressLint("InflateParams")
	private void fillScoreCell(int x, int y, ScoreRecord2 scoreRecord) {
		View item = scoringView.findViewAt(x, y);
		if (item == null) {
			item = LayoutInflater.from(activity).inflate(R.layout.score_mid_content_item_layout, null);

			ScoringView.ScoringLayoutParams lp = new ScoringView.ScoringLayoutParams(x, y, ScoringView.cellSize, ScoringView.cellSize);
			scoringView.addView(item, lp);
		}

		View scoreLayout = item.findViewById(R.id.score_mid_content_item_score_layout);
		TextView txtScoreTv = (TextView) item.findViewById(R.id.score_mid_content_item_gross_score);
		TextView txtPushTv = (TextView) item.findViewById(R.id.score_mid_content_item_push_score);
		TextView txtPaOrPBTv = (TextView) item.findViewById(R.id.score_mid_content_item_penalty_score);
		TextView txtPoorBarTv = (TextView) item.findViewById(R.id.score_mid_content_item_distance_view);
		ImageView gambleGroupImage = (ImageView) item.findViewById(R.id.score_mid_content_item_gamble_group_image);
		// Group icons are cleared here and redrawn only by refreshGambleImages.
		gambleGroupImage.setVisibility(View.GONE);
		
		ImageView pusAnim = (ImageView) item.findViewById(R.id.score_mid_content_item_anim_image);
		// Stops any running animation so a refilled cell does not keep showing it.
		if (pusAnim != null && pusAnim.getVisibility() != View.GONE) {
			pusAnim.clearAnimation();
			pusAnim.setVisibility(View.GONE);
		}

		// With no gross yet, the score block is hidden and the yardage text for the player's tee
		// takes its place.
		if (scoreRecord.gross <= 0) {
			scoreLayout.setVisibility(View.GONE);
			txtPoorBarTv.setVisibility(View.VISIBLE);
		} else {
			scoreLayout.setVisibility(View.VISIBLE);
			txtPoorBarTv.setVisibility(View.GONE);
		}

		// Header and tee tags are missing when those cells were never drawn; par then counts as 0.
		View parView = scoringView.findViewAt(x, 0);
		View tlandView = scoringView.findViewAt(0, y);
		ScoreRecord2 par = null;
		ScoreRecord2 slot = null;
		if (parView != null && parView.getTag() != null && parView.getTag() instanceof ScoreRecord2) {
			par = (ScoreRecord2) parView.getTag();
		}
		if (tlandView != null && tlandView.getTag() != null && tlandView.getTag() instanceof ScoreRecord2) {
			slot = (ScoreRecord2) tlandView.getTag();
		}
		// The yardage comes from the hole record's value for the player's tee color, and stays
		// empty when that value is 0 or below.
		if (slot != null) {
			String color = "";
			if (txtPoorBarTv.getVisibility() == View.VISIBLE) {
				if ("BLACK".equals(slot.tland)) {
					if (scoreRecord != null && scoreRecord.black > 0) {
						color = scoreRecord.black + "";
					}
				} else if ("BLUE".equals(slot.tland)) {
					if (scoreRecord != null && scoreRecord.blue > 0) {
						color = scoreRecord.blue + "";
					}
				} else if ("GOLD".equals(slot.tland)) {
					if (scoreRecord != null && scoreRecord.gold > 0) {
						color = scoreRecord.gold + "";
					}
				} else if ("RED".equals(slot.tland)) {
					if (scoreRecord != null && scoreRecord.red > 0) {
						color = scoreRecord.red + "";
					}
				} else if ("WHITE".equals(slot.tland)) {
					if (scoreRecord != null && scoreRecord.white > 0) {
						color = scoreRecord.white + "";
					}
				}
				// The signed-in user's own yardage is drawn darker than other players'.
				if (slot.userid == UserPrefs.getUid(activity)) {
					txtPoorBarTv.setTextColor(getResources().getColor(R.color.color_666666));
				} else {
					txtPoorBarTv.setTextColor(getResources().getColor(R.color.color_999999));
				}

				txtPoorBarTv.setText(color);
			}
		}

		// 与标杆的差值
		int pars = 0;
		if (par != null) {
			pars = par.par;
		}
		// Unscored holes keep 0, so buildTotalScores can add poorBar over all holes without
		// skipping them; for example par 4 with gross 6 gives 2.
		int poorBar = scoreRecord.gross == 0 ? 0 : scoreRecord.gross - (pars);
		scoreRecord.poorBar = poorBar;

		// Method 2 shows only the signed to-par value, such as +2 or -1, in a smaller font; any
		// other method shows gross with the difference beside it.
		if (ScoringMethodPrefs.getScoringMethod(activity) == 2) {
			if (poorBar < 0) {
				txtScoreTv.setText("-" + Math.abs(poorBar));
			} else if (poorBar == 0) {
				txtScoreTv.setText("0");
			} else {
				txtScoreTv.setText("+" + Math.abs(poorBar));
			}
			txtPaOrPBTv.setVisibility(View.INVISIBLE);
			txtScoreTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 33);
		} else {
			txtScoreTv.setText(scoreRecord.gross + "");
			txtPaOrPBTv.setText(poorBar + "");
			txtPaOrPBTv.setVisibility(View.VISIBLE);
			txtScoreTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 42);
		}

		txtPushTv.setText(scoreRecord.push + "");
		
		// 渐变色
		int bgcolor = R.color.white;
		// Delta is computed even with no gross; then it equals -pars and the guard below keeps the
		// cell white. Example: par 4 and gross 1 gives -3, which lies between -4 and -2, so the
		// deepest warm shade is used.
		int delta = scoreRecord.gross - pars;
		if (delta < -2 && delta > -pars) {
			bgcolor = R.color.color_ffc29a;
		} else if (delta == -2) {
			bgcolor = R.color.color_ffe1cd;
		} else if (delta == -1) {
			bgcolor = R.color.color_fff7f2;
		} else if (delta == 1) {
			bgcolor = R.color.color_e6e6e6;
		} else if (delta == 2) {
			bgcolor = R.color.color_cecece;
		} else if (delta > 2) {
			bgcolor = R.color.color_b5b5b5;
		}

		item.setBackgroundColor(getResources().getColor(bgcolor));

		// Par is blue, under par orange, over par black.
		int scoreColor = R.color.black;
		if (delta == 0) {
			scoreColor = R.color.color_0099ff;
		} else if (delta < 0) {
			scoreColor = R.color.color_ff6600;
		}
		txtScoreTv.setTextColor(getResources().getColor(scoreColor));

		// The tag is the same object as the PlayerSlots field, so later edits through
		// applyScoreUpdate also change scoreRows.
		item.setTag(scoreRecord);
		
		// Copied into a final local for the click handler below.
		final int uid = slot.userid;
		item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the score card for this hole column and player with the whole score table;
				// the result comes back to the activity under request code 0x102.
				Intent intent = new Intent(activity, GameScoreCardActivity.class);
				intent.putExtra("score_complex", scoreRows);
				intent.putExtra("gamble_group", gambleGroups);
				intent.putExtra("gameid", gameId);
				intent.putExtra("groupid", groupId);
				intent.putExtra("holenum", x);
				intent.putExtra("userid", uid);
				intent.putExtra("edit_enable", editEnabled);
				activity.startActivityForResult(intent, 0x102);
				activity.overridePendingTransition(R.anim.activity_bottomup_in_anim,
						R.anim.activity_bottomup_none_anim);
			}
		});
	}

	/**
	 * Writes one player's totals into row x of the right column; scores holds gross (or to-par
	 * sum), putts and to-par difference in that order.
	 */
	@SuppressLint("InflateParams")
	private void fillTotalCell(int x, int[] scores) {
		LinearLayout item1 = (LinearLayout) totalLayout.findViewAt(0, x);
		if (item1 == null) {
			item1 = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.score_right_layout, null);

			ScoreTotalLayout.TotalLayoutParams lp = new ScoreTotalLayout.TotalLayoutParams(0, x, DensityUtil.dip2px(activity, 60),
					ScoreTotalLayout.cellSize);
			totalLayout.addView(item1, lp);
		}

		TextView total_score = (TextView) item1.findViewById(R.id.score_right_total_score);
		TextView push_score = (TextView) item1.findViewById(R.id.score_right_push_score);
		TextView penalty_score = (TextView) item1.findViewById(R.id.score_right_penalty_score);

		// Method 1 shows the plain sum, method 2 a signed value; any other method leaves the total
		// text unchanged.
		if (ScoringMethodPrefs.getScoringMethod(activity) == 1) {
			total_score.setText(scores[0] + "");
			total_score.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
		} else if (ScoringMethodPrefs.getScoringMethod(activity) == 2) {
			if (scores[0] < 0) {
				total_score.setText("-" + Math.abs(scores[0]));
			} else if (scores[0] == 0) {
				total_score.setText("0");
			} else {
				total_score.setText("+" + Math.abs(scores[0]));
			}
			total_score.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
		}
		push_score.setText(scores[1] + "");
		penalty_score.setText(scores[2] + "");
	}

	/**
	 * Draws a header cell in row 0; the null case at (0, 0) only sizes the corner to the player
	 * column width.
	 */
	@SuppressLint("InflateParams")
	private void fillHeaderCell(int x, int y, ScoreRecord2 scoreRecord) {
		LinearLayout item1 = (LinearLayout) scoringView.findViewAt(x, y);
		if (item1 == null) {
			item1 = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.score_top_layout, null);

			// The corner uses the player column width so the hole columns line up with cells below
			// it.
			ScoringView.ScoringLayoutParams lp = new ScoringView.ScoringLayoutParams(x, y, scoreRecord == null ? ScoringView.leftPadding
					: ScoringView.cellSize, ScoringView.cellSize);
			scoringView.addView(item1, lp);
		}

		TextView title = (TextView) item1.findViewById(R.id.score_top_hole_title);
		TextView par = (TextView) item1.findViewById(R.id.score_top_par_num);
		if (scoreRecord != null) {
			title.setVisibility(View.VISIBLE);
			title.setText(scoreRecord.holename);
			par.setText(scoreRecord.par + "");
			// This tag is where fillScoreCell, buildTotalScores and applyScoreUpdate read par,
			// court number and hole id.
			item1.setTag(scoreRecord);
		}
	}

	// 汇总每位球员的总杆、推杆和差值
	private ArrayList<ScoreRecord2> buildTotalScores() {
		// Totals are written into each player's own total slot object, p11 for nine holes or p20
		// otherwise, so scoreRows carries them too.
		ArrayList<ScoreRecord2> totals = new ArrayList<>();
		for (int i = 1; i < scoreRows.size(); i++) {
			PlayerSlots slots = scoreRows.get(i);
			ScoreRecord2 total;
			// A missing total slot gets a fresh record, which is then not linked back to
			// scoreRows.
			if (isBackNine) {
				total = slots.p11;
				if (total == null) {
					total = new ScoreRecord2();
				}
			} else {
				total = slots.p20;
				if (total == null) {
					total = new ScoreRecord2();
				}
			}
			int gross = 0;
			int push = 0;
			int poorBar = 0;
			for (int x = 1; x < scoringView.getCountX(); x++) {
				View holeCell = scoringView.findViewAt(x, i);
				View parView = scoringView.findViewAt(x, 0);
				ScoreRecord2 par = null;
				if (parView != null && parView.getTag() != null && parView.getTag() instanceof ScoreRecord2) {
					par = (ScoreRecord2) parView.getTag();
				}
				if (holeCell != null && par != null) {
					Object object = holeCell.getTag();
					if (object != null && object instanceof ScoreRecord2) {
						ScoreRecord2 holeScoreRecord = (ScoreRecord2) object;
						// Unscored holes add nothing to the gross sum; method 2 adds gross minus
						// par. Example: par 4 and 5 both scored 5 give 10 under method 1 and 1
						// under method 2.
						if (holeScoreRecord.gross > 0 && ScoringMethodPrefs.getScoringMethod(activity) == 1) {
							gross += holeScoreRecord.gross;
						} else if (holeScoreRecord.gross > 0 && ScoringMethodPrefs.getScoringMethod(activity) == 2) {
							gross += holeScoreRecord.gross - par.par;
						}
						// Putts and poorBar are added for every tagged hole; unscored holes carry
						// a poorBar of 0 from fillScoreCell.
						push += holeScoreRecord.push;
						poorBar += holeScoreRecord.poorBar;
					}
				}
			}
			// Zero is left when the row has no scored cells.
			total.gross = gross;
			total.push = push;
			total.poorBar = poorBar;
			totals.add(total);
		}
		return totals;
	}

	// 成绩信息
	private void applyScoreUpdates(ArrayList scores) {
		// needCheck is true so stored scores never overwrite a cell that already shows a gross.
		for (int i = 0; i < scores.size(); i++) {
			ScoreRecord scoreRecord = (ScoreRecord) scores.get(i);
			applyScoreUpdate(true, scoreRecord);
		}
	}

	/**
	 * Runs on a worker from onDetach at background priority; skips the sync when no context was
	 * captured.
	 */
	private void saveScores(Context context) {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		if(context != null) {
			GameSync.loadPendingUploads(context.getApplicationContext(), gameId, groupId);
		}
	}

	/**
	 * Runs on a worker thread, so grid changes are posted to the main thread while the upload
	 * stays here.
	 */
	private void loadScores(String gameId, String groupId) {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		ArrayList scores = scoreRepository.getScores(gameId, groupId, true);
		if (scores != null && scores.size() > 0) {
			// Views may only be touched on the main thread, so the stored scores are applied
			// there.
			TaskRunner.getInstance().runOnMainThread(new Runnable() {

				@Override
				public void run() {
					applyScoreUpdates(scores);
				}
			});
			// 获取底下数据后仅在在线比赛下 拉取赌组数据
			if (!"-1".equals(groupId)) {
				GamblePlayerOrderResponse response = GameSync.uploadScores(activity.getApplicationContext(),
						scores);
				if (response != null && response.gamble_player_order != null && response.gamble_player_order.size() > 0) {
					// New groups are only stored; they show once refreshGambleImages runs again.
					gambleGroups = response.gamble_player_order;
				}
			}
		}
	}

	/**
	 * Shows red or blue group icons in one hole column; returns false when no header matches the
	 * hole's court number and hole id, and a court number of 0 or less never matches.
	 */
	private boolean highlightGambleGroup(Hole slot) {
		int courtno = slot.courtno;
		int h = slot.holeid;
		int x = -1;
		for (int i = 0; i < scoringView.getCountX(); i++) {
			ScoreRecord2 par = (ScoreRecord2) scoringView.findViewAt(i, 0).getTag();
			if (par != null) {
				if (courtno > 0 && courtno == par.courtno && h == par.holeid) {
					x = i;
					break;
				}
			}
		}
		if (x == -1) {
			return false;
		}
		// Row 0 is the header, so players start at row 1.
		for (int j = 1; j < scoringView.getCountY(); j++) {
			View slotView = scoringView.findViewAt(x, j);
			ImageView gambleGroupImage = (ImageView) slotView.findViewById(R.id.score_mid_content_item_gamble_group_image);
			// Each cell is hidden first so players in neither list show no icon.
			gambleGroupImage.setVisibility(View.GONE);

			View tlandView = scoringView.findViewAt(0, j);
			ScoreRecord2 slotrecord = null;
			if (tlandView != null && tlandView.getTag() != null && tlandView.getTag() instanceof ScoreRecord2) {
				slotrecord = (ScoreRecord2) tlandView.getTag();
			}
			if (slotrecord != null) {
				for (int i = 0; i < slot.rank.red.size(); i++) {
					String userid = slot.rank.red.get(i);
					
					if (slotrecord.userid == NumberParser.parseInt(userid)) {
						gambleGroupImage.setVisibility(View.VISIBLE);
						gambleGroupImage.setImageResource(R.drawable.game_gamble_group_red);
						break;
					}
				}
				// Checked after red, so a user id in both lists ends with the blue icon.
				for (int i = 0; i < slot.rank.blue.size(); i++) {
					String userid = slot.rank.blue.get(i);

					if (slotrecord.userid == NumberParser.parseInt(userid)) {
						gambleGroupImage.setVisibility(View.VISIBLE);
						gambleGroupImage.setImageResource(R.drawable.game_gamble_group_blue);
						break;
					}
				}
			}
		}
		return true;
	}

	// 同步数据列表
	private void syncLeftScroll() {
		// Shrinks the player column as the grid scrolls, clamped between markerX and markerX +
		// markerY. Example with markerX 100 and markerY 60: scroll 0 gives 160, scroll 30 gives
		// 130, scroll 80 gives 20 which clamps to 100.
		int width = userLayout.markerX + userLayout.markerY - scrollView.getScrollX();

		if (width >= userLayout.markerX + userLayout.markerY) {
			width = userLayout.markerX + userLayout.markerY;
		} else if (width <= userLayout.markerX) {
			width = userLayout.markerX;
		}
		for (int x = 0; x < userLayout.getChildCount(); x++) {
			View item = userLayout.getChildAt(x);
			((com.solrenor.brother.widget.score.ScoreUserLayout.UserLayoutParams) item.getLayoutParams()).setWidth(width);
		}
		if (width >= userLayout.markerX && width <= userLayout.markerX + userLayout.markerY) {
			userLayout.requestLayout();
		}

		// The end line is toggled only when the scroll crosses markerY, so invalidate runs only on
		// a state change.
		if (scrollView.getScrollX() >= userLayout.markerY && !userLayout.showEndLine) {
			userLayout.showEndLine = true;
			userLayout.invalidate();
		} else if (scrollView.getScrollX() <= userLayout.markerY && userLayout.showEndLine) {
			userLayout.showEndLine = false;
			userLayout.invalidate();
		}
	}

	// 成绩前台更新
	public void applyScoreUpdate(boolean needCheck, ScoreRecord scoreRecord) {

		// Player rows are matched by comparing user ids as strings.
		String user_holeid = scoreRecord.userid + "";
		int courtno = scoreRecord.courtno;
		int h = scoreRecord.holeid;
		int x = -1;
		int y = -1;
		// Finds the hole column by court number and hole id in the header tags; a court number of
		// 0 or less matches no column.
		for (int i = 0; i < scoringView.getCountX(); i++) {
			ScoreRecord2 par = (ScoreRecord2) scoringView.findViewAt(i, 0).getTag();
			if (par != null) {
				if (courtno > 0 && courtno == par.courtno && h == par.holeid) {
					x = i;
					break;
				}
			}
		}
		// Finds the player row by user id in the tee marker tags of column 0.
		for (int j = 0; j < scoringView.getCountY(); j++) {
			ScoreRecord2 slot = (ScoreRecord2) scoringView.findViewAt(0, j).getTag();
			if (slot != null) {
				if (user_holeid.equals(slot.userid + "")) {
					y = j;
					break;
				}
			}
		}
		// Scores for holes or players missing from the grid are dropped.
		if (x == -1 || y == -1) {
			return;
		}
		View slot2 = scoringView.findViewAt(x, y);
		if (slot2 != null && slot2.getTag() != null && slot2.getTag() instanceof ScoreRecord2) {
			ScoreRecord2 slotrecord = (ScoreRecord2) slot2.getTag();

			// With needCheck set, a cell that already has a gross keeps it.
			if (needCheck && slotrecord.gross > 0) {
				return;
			}
			// 更新界面
			slotrecord.penalty = scoreRecord.penalty;
			slotrecord.push = scoreRecord.push;
			slotrecord.sandball = scoreRecord.sandball;
			slotrecord.direction = scoreRecord.direction;
			// Fields are copied into the cell's tagged record, which is the object held in
			// scoreRows.
			slotrecord.gross = scoreRecord.gross;

			// Refill first so poorBar is recomputed before the totals read it.
			fillScoreCell(x, y, slotrecord);

			updateTotals();
		}

	}

	/**
	 * True only when every tagged hole cell of every player row has a gross above 0; cells without
	 * a ScoreRecord2 tag are skipped, so an empty grid returns true.
	 */
	public boolean isAllScored() {
		boolean allScored = true;
		for (int i = 1; i < scoreRows.size(); i++) {
			for (int j = 1; j < scoringView.getCountX(); j++) {
				//取出每个格子
				View holeCell = scoringView.findViewAt(j, i);
				if (holeCell == null) {
					continue;
				}
				Object object = holeCell.getTag();
				if (object == null || !(object instanceof ScoreRecord2)) {
					continue;
				}
				ScoreRecord2 holeScoreRecord = (ScoreRecord2) object;
				if (holeScoreRecord.gross <= 0) {
					allScored = false;
					break;
				}
			}
			if (!allScored) {
				break;
			}
		}
		return allScored;
	}

	/**
	 * Checks the signed-in user's row: it starts on row 1, and when column 0 carries a tee tag it
	 * moves to the row whose user id matches the current user. Returns false at the first unscored
	 * hole, otherwise true.
	 */
	public boolean isOwnScoreComplete() {
		boolean scored = false;
		int ownerX = 0;
		// Stays at row 1 when no tee marker matches the current user.
		int ownerY = 1;
		for (int j = 0; j < scoringView.getCountX(); j++) {
			View holeCell = scoringView.findViewAt(j, ownerY);
			if (holeCell == null) {
				continue;
			}
			Object object = holeCell.getTag();
			if (object == null || !(object instanceof ScoreRecord2)) {
				continue;
			}
			ScoreRecord2 holeScoreRecord = (ScoreRecord2) object;
			// 第一列时找出当前用户所在行
			if (j == ownerX) {
				for (int i = 1; i < scoringView.getCountY(); i++) {
					View userCell = scoringView.findViewAt(j, i);
					if (userCell == null || userCell.getTag() == null || !(userCell.getTag() instanceof ScoreRecord2)) {
						continue;
					}
					ScoreRecord2 user = (ScoreRecord2) userCell.getTag();
					if (user.userid == UserPrefs.getUid(activity)) {
						ownerY = i;
						break;
					}
				}
				continue;
			}
			// scored is still false here, so this returns false.
			if (holeScoreRecord.gross <= 0) {
				return scored;
			}
		}
		return true;
	}

	// 所有视图初始化
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// A view can have only one parent, so the cached root is detached from its old parent
		// before being returned again.
		if(rootView != null) {
			ViewParent parent = rootView.getParent();
			if(parent != null) {
				((ViewGroup)parent).removeView(rootView);
			}
			return rootView;
		}
		rootView = inflater.inflate(R.layout.scoring_layout, null);

		// activity and scoreRepository are set only on the first creation; later returns of the
		// cached root keep them.
		activity = (BaseActivity) getActivity();
		scoreRepository = new GolfDataStore(activity);

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}
	
	@Override
	public void onDetach() {
		// Context is read before super.onDetach because the fragment has none after detaching; the
		// sync then runs on a worker.
		final Context context = getContext();
		TaskRunner.getInstance().submit(new Runnable() {

			@Override
			public void run() {
				saveScores(context);
			}
		});
		
		super.onDetach();
	}

	// UI 结构初始化
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		userLayout = (ScoreUserLayout) view.findViewById(R.id.scoring_left_layout);
		totalLayout = (ScoreTotalLayout) view.findViewById(R.id.scoring_right_layout);
		scoringView = (ScoringView) view.findViewById(R.id.scoring_mid_layout);
		scrollView = (MyHorizontalScrollView) view.findViewById(R.id.scoring_mid_hscrollview);
		// Every horizontal scroll resizes the player column.
		scrollView.setHorizontalScrollViewListener(new MyHorizontalScrollView.OnScrollChangedListener() {
			@Override
			public void onScrolled(int l, int t, int oldl, int oldt) {
				syncLeftScroll();
			}
		});
		try {
			// Exceptions from building the grid are printed and the fragment stays with whatever
			// was drawn.
			if (gameBean != null) {
				loadGameData(gameBean);
			} else {
				bindScoreData(gambleGroups, scoreRows, gameId, groupId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// UI逻辑
	@SuppressLint("InflateParams")
	public void bindScoreData(final ArrayList<Hole> gambleGroups, final ArrayList<PlayerSlots> scoreRows, final String gameId, final String groupId) throws Exception {
		// Builds the whole grid from rows where row 0 is the header and rows 1 onward are players.
		// pN maps to grid column N - 1, and p20 (18 holes) or p11 (9 holes) holds the totals.
		this.scoreRows = scoreRows;
		this.gambleGroups = gambleGroups;
		this.gameId = gameId;
		this.groupId = groupId;
		
		// Both side columns get one cell per row, header row included.
		userLayout.setCounts(1, scoreRows.size());
		totalLayout.setCounts(1, this.scoreRows.size());
		// 设置左右两侧顶部区域
		View item1;
		if (userLayout.findViewAt(0, 0) == null) {
			item1 = activity.getLayoutInflater().inflate(R.layout.score_left_right_top_layout, null);
			ScoreUserLayout.UserLayoutParams lp2 = new ScoreUserLayout.UserLayoutParams(0, 0,
					ScoringView.leftPadding, ScoreUserLayout.cellSize);
			userLayout.addView(item1, lp2);
		} else {
			item1 = userLayout.findViewAt(0, 0);
		}

		TextView title = (TextView) item1.findViewById(R.id.scoring_left_right_top_title);
		TextView content = (TextView) item1.findViewById(R.id.scoring_left_right_top_content);
		title.setText(this.scoreRows.get(0).p1.holetext);
		content.setText(this.scoreRows.get(0).p1.par_text);

		// A header without p20 is taken as a nine-hole card; the flag is never set back to false
		// here, and it gives a grid of 10 columns instead of 19.
		ScoreRecord2 obj = this.scoreRows.get(0).p20;
		if (obj == null) { // 9洞
			isBackNine = true;
			obj = this.scoreRows.get(0).p11;
		}
		View item2;
		if (totalLayout.findViewAt(0, 0) == null) {
			item2 = activity.getLayoutInflater().inflate(R.layout.score_left_right_top_layout, null);
			ScoreTotalLayout.TotalLayoutParams rlp2 = new ScoreTotalLayout.TotalLayoutParams(0, 0, DensityUtil.dip2px(activity, 60),
					ScoreTotalLayout.cellSize);
			totalLayout.addView(item2, rlp2);
		} else {
			item2 = totalLayout.findViewAt(0, 0);
		}

		title = (TextView) item2.findViewById(R.id.scoring_left_right_top_title);
		content = (TextView) item2.findViewById(R.id.scoring_left_right_top_content);
		title.setText(obj.title);
		// Total par is shown in the top cell of the totals column.
		content.setText(obj.total_par + "");
		// 设置中间区域
		scoringView.setCounts(isBackNine ? 10 : 19, this.scoreRows.size());

		// 设置左侧用户列
		for (int i = 1; i < this.scoreRows.size(); i++) {
			final PlayerSlots slots = this.scoreRows.get(i);
			final LinearLayout item = (LinearLayout) LayoutInflater.from(activity).inflate(
					R.layout.score_user_list_item_layout, null);

			ImageView usericon = (ImageView) item.findViewById(R.id.score_user_list_item_cover);
			ImageView icon = (ImageView) item.findViewById(R.id.score_user_list_item_confirm);
			TextView name = (TextView) item.findViewById(R.id.score_user_list_item_name);

			name.setText(slots.p1.nickname);
			// The confirm icon keeps its space when hidden so names stay aligned.
			icon.setVisibility(slots.p1.score_confirm_vote == 0 ? View.INVISIBLE : View.VISIBLE);
			ImageLoader.load(usericon, slots.p1.user_picurl, R.drawable.defuserlogo);

			userLayout.addView(item, new ScoreUserLayout.UserLayoutParams(0, i, ScoringView.leftPadding,
					ScoreUserLayout.cellSize));
			
			usericon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, FriendDetailActivity.class);
					intent.putExtra("uid", slots.p1.userid);
					intent.putExtra("gameid", gameId);
					activity.startActivity(intent);
				}
			});

			// Totals start at zero and are filled by updateTotals at the end.
			fillTotalCell(i, new int[]{0, 0, 0});
		}
		// Sets the player column width for the current scroll offset right after its cells are
		// added.
		syncLeftScroll();

		// Headers come before score cells because fillScoreCell reads par from the row 0 tags.
		fillHeaderCell(0, 0, null);
		fillHeaderCell(1, 0, this.scoreRows.get(0).p2);
		fillHeaderCell(2, 0, this.scoreRows.get(0).p3);
		fillHeaderCell(3, 0, this.scoreRows.get(0).p4);
		fillHeaderCell(4, 0, this.scoreRows.get(0).p5);
		fillHeaderCell(5, 0, this.scoreRows.get(0).p6);
		fillHeaderCell(6, 0, this.scoreRows.get(0).p7);
		fillHeaderCell(7, 0, this.scoreRows.get(0).p8);
		fillHeaderCell(8, 0, this.scoreRows.get(0).p9);
		fillHeaderCell(9, 0, this.scoreRows.get(0).p10);
		// Columns 10 to 18 exist only on an 18-hole card.
		if (!isBackNine) {
			fillHeaderCell(10, 0, this.scoreRows.get(0).p11);
			fillHeaderCell(11, 0, this.scoreRows.get(0).p12);
			fillHeaderCell(12, 0, this.scoreRows.get(0).p13);
			fillHeaderCell(13, 0, this.scoreRows.get(0).p14);
			fillHeaderCell(14, 0, this.scoreRows.get(0).p15);
			fillHeaderCell(15, 0, this.scoreRows.get(0).p16);
			fillHeaderCell(16, 0, this.scoreRows.get(0).p17);
			fillHeaderCell(17, 0, this.scoreRows.get(0).p18);
			fillHeaderCell(18, 0, this.scoreRows.get(0).p19);
		}
		// 设置人员数据
		for (int i = 1; i < this.scoreRows.size(); i++) {
			PlayerSlots slots = this.scoreRows.get(i);
			// The tee marker goes first in each row so fillScoreCell can read the player's tee and
			// id from column 0.
			drawTeamMarker(0, i, slots.p1);
			fillScoreCell(1, i, slots.p2);
			fillScoreCell(2, i, slots.p3);
			fillScoreCell(3, i, slots.p4);
			fillScoreCell(4, i, slots.p5);
			fillScoreCell(5, i, slots.p6);
			fillScoreCell(6, i, slots.p7);
			fillScoreCell(7, i, slots.p8);
			fillScoreCell(8, i, slots.p9);
			fillScoreCell(9, i, slots.p10);
			if (!isBackNine) {
				fillScoreCell(10, i, slots.p11);
				fillScoreCell(11, i, slots.p12);
				fillScoreCell(12, i, slots.p13);
				fillScoreCell(13, i, slots.p14);
				fillScoreCell(14, i, slots.p15);
				fillScoreCell(15, i, slots.p16);
				fillScoreCell(16, i, slots.p17);
				fillScoreCell(17, i, slots.p18);
				fillScoreCell(18, i, slots.p19);
			}
		}
		// 获取底下数据
		if (editEnabled) {
			// Stored scores are loaded in the background and applied later, after the totals below
			// have already been drawn.
			TaskRunner.getInstance().submit(new Runnable() {

				@Override
				public void run() {
					loadScores(gameId, groupId);
				}
			});
		}
		// Totals are recomputed from the cell tags just filled.
		updateTotals();
		// 赌组
		refreshGambleImages();
	}
	
	// 设置赛后中间的成绩信息
	public void loadGameData(LocalGame bean) throws Exception {
		// Turns a local game into header and player rows and binds them. Returns early with
		// nothing drawn when the attender list or tee list is empty.
		UserDao friendDao = new UserDao(activity);
		scoreRows = new ArrayList<PlayerSlots>();
		ArrayList<Integer> attenders = new ArrayList<Integer>();
		ArrayList<String> attenderTland = new ArrayList<String>();
		ArrayList<Integer> courts = new ArrayList<Integer>();

		if (StringUtils.isEmpty(bean.attenders)) {
			return;
		}
		if (StringUtils.isEmpty(bean.attender_tland)) {
			return;
		}
		// Ids that fail to parse are printed and skipped, which shifts the index pairing with the
		// tee list below.
		if (bean.attenders.indexOf(",") != -1) {
			String[] ats = bean.attenders.split(",");
			for (String string : ats) {
				try {
					attenders.add(Integer.valueOf(string));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			try {
				attenders.add(Integer.valueOf(bean.attenders));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		Logger.info("bean.attender_tland = " + bean.attender_tland);
		// Entries are separated by "|" and the tee is the second comma field; for example
		// "12,BLUE|34,RED" yields BLUE then RED, and entries without a comma are dropped.
		String[] ptlandStr = bean.attender_tland.split("\\|");
		if (ptlandStr != null && ptlandStr.length > 0) {
			for (String string : ptlandStr) {
				Logger.info("tlandStrs = " + string);
				if (string.split(",").length > 1) {
					attenderTland.add(string.split(",")[1]);
				}
			}
		} else {
			attenderTland.add(bean.attender_tland.split(",")[1]);
		}

		// Each listed court adds its holes in order after the previous court's.
		if (bean.court_info.indexOf(",") != -1) {
			String[] ats = bean.court_info.split(",");
			for (String string : ats) {
				courts.add(NumberParser.parseInt(string));
			}
		} else {
			courts.add(NumberParser.parseInt(bean.court_info));
		}

		int totalPar = 0;
		// The header row carries the hole info for every column and the labels for the corner
		// cell.
		PlayerSlots slots = new PlayerSlots();
		slots.p1 = new com.solrenor.brother.match.ScoreRecord2();
		slots.p1.holetext = "球洞";
		slots.p1.par_text = "标杆";
		int cindex = 0;
		for (int j = 0; j < courts.size(); j++) {
			// 查找球场信息
			ArrayList<HoleInfo> holes = scoreRepository.getHoles(courts.get(j));
			for (int m = 0; m < holes.size(); m++) {
				ScoreRecord2 player2 = new ScoreRecord2();
				HoleInfo info = holes.get(m);
				player2.par = info.par;
				player2.black = info.black;
				player2.blue = info.blue;
				player2.gold = info.gold;
				player2.holeid = info.holeid;
				player2.holename = info.holename;
				// The court number comes from the hole's position in that court's list: the first
				// nine get 1, later ones 2.
				player2.courtno = m < 9 ? 1 : 2;
				player2.red = info.red;
				player2.white = info.white;
				
				player2.gross = 0;
				player2.penalty = 0;
				player2.push = 0;
				player2.sandball = 0;
				player2.score_confirm_vote = 0;
				try {
					// Fields are filled by name, p2 for the first hole onward; a name PlayerSlots
					// lacks throws NoSuchFieldException, which is printed and that hole is left
					// out.
					slots.getClass().getField("p" + (cindex + 2)).set(slots, player2);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				}
				totalPar = totalPar + info.par;
				cindex++;
			}
		}
		// One court fills the nine-hole total slot p11 and two courts fill p20, matching the check
		// in bindScoreData.
		if (courts.size() == 1) {
			slots.p11 = new ScoreRecord2();
			slots.p11.title = "总计";
			slots.p11.total_par = totalPar;
		} else if (courts.size() == 2) {
			slots.p20 = new ScoreRecord2();
			slots.p20.title = "总计";
			slots.p20.total_par = totalPar;
		}
		scoreRows.add(slots);
		for (int i = 0; i < attenders.size(); i++) {
			Friend friend = null;
			// The signed-in user is built from preferences; other attenders are read from the
			// local user store.
			if (attenders.get(i) == UserPrefs.getUid(activity)) {
				friend = new Friend();
				friend.id = UserPrefs.getUid(activity);
				friend.nickname = UserPrefs.getNickname(activity);
				friend.cover = UserPrefs.getCover(activity);
			} else {
				friend = friendDao.getUser(attenders.get(i));
			}
			int ccindex = 0;
			PlayerSlots slots1 = new PlayerSlots();
			slots1.p1 = new ScoreRecord2();
			// Tees are paired with attenders by position, so both lists need the same order and
			// length.
			slots1.p1.tland = attenderTland.get(i);
			slots1.p1.userid = friend.id;
			slots1.p1.nickname = friend.nickname;
			slots1.p1.user_picurl = friend.cover;

			for (int j = 0; j < courts.size(); j++) {
				// Hole info is read again for each player; every hole copies the header values
				// plus the player's tee and identity, with gross 0 so the cell shows yardage.
				ArrayList<HoleInfo> holes2 = scoreRepository.getHoles(courts.get(j));
				for (int m = 0; m < holes2.size(); m++) {
					ScoreRecord2 player2 = new ScoreRecord2();
					HoleInfo info = holes2.get(m);
					player2.par = info.par;
					player2.black = info.black;
					player2.blue = info.blue;
					player2.gold = info.gold;
					player2.holeid = info.holeid;
					player2.holename = info.holename;
					player2.courtno = m < 9 ? 1 : 2;
					player2.red = info.red;
					player2.white = info.white;
					
					player2.tland = slots1.p1.tland;
					player2.userid = friend.id;
					player2.nickname = friend.nickname;
					player2.user_picurl = friend.cover;
					
					player2.gross = 0;
					player2.penalty = 0;
					player2.push = 0;
					player2.sandball = 0;
					player2.score_confirm_vote = 0;
					try {
						slots1.getClass().getField("p" + (ccindex + 2)).set(slots1, player2);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (NoSuchFieldException e) {
						e.printStackTrace();
					}
					ccindex++;
				}
			}
			// An empty total slot of the matching kind is added so buildTotalScores has a record
			// to fill.
			if (courts.size() == 1) {
				slots1.p11 = new ScoreRecord2();
			} else if (courts.size() == 2) {
				slots1.p20 = new ScoreRecord2();
			}
			scoreRows.add(slots1);
		}
		try {
			// No gamble groups are passed, and group id "-1" marks the game as local so loadScores
			// does not upload.
			bindScoreData(null, scoreRows, bean._id + "", "-1");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One listener at a time; a later call replaces the earlier one.
	 */
	public void setScoreChangeListener(ScoreChangeListener scoreChangeListener) {
		this.scoreChangeListener = scoreChangeListener;
	}
	
	/**
	 * Callback fired after each recalculation of the totals column.
	 */
	public interface ScoreChangeListener {
		
		void onChanged();
	}

	/**
	 * Redraws gamble group icons from gambleGroups and returns false without touching the grid
	 * when there are none.
	 */
	public boolean refreshGambleImages() {
		if (gambleGroups == null || gambleGroups.size() == 0) {
			return false;
		}
		// 清除
		for (int i = 0; i < scoringView.getCountX(); i++) {
			// Hides the group icon in each cell this loop visits; cells without the icon view are
			// skipped.
			for (int j = 0; j < scoringView.getCountX(); j++) {
				View slotView = scoringView.findViewAt(i, j);
				if(slotView == null) {
					continue;
				}
				View gambleGroupImage = slotView.findViewById(R.id.score_mid_content_item_gamble_group_image);
				if(gambleGroupImage == null) {
					continue;
				}
				gambleGroupImage.setVisibility(View.INVISIBLE);
			}
		}
		//重绘
		for (int i = 0; i < gambleGroups.size(); i++) {
			Hole slot = gambleGroups.get(i);
			// Holes whose column is not found are skipped without error.
			highlightGambleGroup(slot);
		}
		return true;
	}
}
