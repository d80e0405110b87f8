/*
 * Binds GameAdapter's game rows as schedule cards: title, course, kick-off time, creator or team,
 * applicant count, a colored status badge and a month/day block. Every field is set synchronously
 * from the GameBrief; pre_starttime is read as epoch milliseconds and formatted through
 * DateTimeUtils. The positions passed in are gameList indexes that GameAdapter has already
 * resolved past the recommend strip and the ad rows.
 */
package com.solrenor.brother.ui.game.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrenor.brother.R;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.model.GameBrief;
import com.solrenor.brother.util2.DateTimeUtils;

import java.util.Date;

public class ScheduleAdapter extends GameAdapter<GameBrief> {

	public ScheduleAdapter(Context context) {
		super(context);
	}


	@Override
	public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.game_schedule_item, null);
		return new ScheduleViewHolder(view);
	}

	@Override
	public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {

		ScheduleViewHolder scheduleViewHolder = (ScheduleViewHolder) holder;
		GameBrief gameBrief = gameList.get(position);
		if (gameBrief != null) {
			// Made visible again because a recycled holder may have been hidden by an earlier null
			// entry.
			scheduleViewHolder.itemView.setVisibility(View.VISIBLE);

			scheduleViewHolder.scheduleTitle.setText(gameBrief.title);
			scheduleViewHolder.courseView.setText(gameBrief.course_name);
			// is_open_ball_all_day equal to 1 shows only the date with a fixed all-day suffix; any
			// other value sends the full date-time through formatDisplayTime with mode 0.
			if(gameBrief.is_open_ball_all_day==1){
				scheduleViewHolder.timeView.setText("开球时间：" + DateTimeUtils.formatDate(new Date(gameBrief.pre_starttime))+" 全天");
			}else{
				scheduleViewHolder.timeView.setText("开球时间：" + DateTimeUtils.formatDisplayTime(0, DateTimeUtils.formatDateTime(new Date(gameBrief.pre_starttime))));
			}

			// A non-empty team_name takes the place of creator_name and is drawn in a darker
			// color.
			if (!StringUtils.isEmpty(gameBrief.team_name)) {
				scheduleViewHolder.creatorView.setTextColor(context.getResources().getColor(R.color.color_333333));
				scheduleViewHolder.creatorView.setText("发起球队：" + gameBrief.team_name);
			} else {
				scheduleViewHolder.creatorView.setTextColor(context.getResources().getColor(R.color.color_666666));
				scheduleViewHolder.creatorView.setText("发起人：" + gameBrief.creator_name);
			}

			// The applicant count is hidden for gametype 3 and for gamestate -1.
			if (gameBrief.gametype == 3 || gameBrief.gamestate == -1) {
				scheduleViewHolder.numView.setVisibility(View.GONE);
			} else {
				scheduleViewHolder.numView.setVisibility(View.VISIBLE);
				scheduleViewHolder.numView.setText("报名人数：" + gameBrief.applyer_num);
			}

			// gamestate 0 to 3 each get their own badge color and label; any other value, -1
			// included, falls to the gray ended badge.
			if(3 == gameBrief.gamestate){
				scheduleViewHolder.statusView.setBackgroundResource(R.drawable.left_round_corner_green_h_26);
				scheduleViewHolder.statusView.setText("进行中");
			}else if(1 == gameBrief.gamestate){
				scheduleViewHolder.statusView.setBackgroundResource(R.drawable.left_round_corner_black_h_26);
				scheduleViewHolder.statusView.setText("分组中");
			}else if(0 == gameBrief.gamestate){
				scheduleViewHolder.statusView.setBackgroundResource(R.drawable.left_round_corner_red_h_26);
				scheduleViewHolder.statusView.setText("报名中");
			}else if(2 == gameBrief.gamestate){
				scheduleViewHolder.statusView.setBackgroundResource(R.drawable.left_round_corner_orange_h_26);
				scheduleViewHolder.statusView.setText("即将开始");
			}else{
				scheduleViewHolder.statusView.setBackgroundResource(R.drawable.left_round_corner_gray_h_26);
				scheduleViewHolder.statusView.setText("已结束");
			}

			// With mode 1, formatDisplayTime returns either month and day joined by a comma or a
			// single label; a value such as "6,15" would fill the month template with 6 and the
			// day view with 15.
			String dateStr = DateTimeUtils.formatDisplayTime(1, DateTimeUtils.formatDateTime(new Date(gameBrief.pre_starttime)));
			if (dateStr.contains(",")) {
				// Only the first two comma-separated parts are used.
				String[] dates = dateStr.split(",");
				String month = dates[0];
				String day = dates[1];
				scheduleViewHolder.monthView.setText(context.getString(R.string.gameyueqiu_month, month));
				scheduleViewHolder.dayView.setText(day);
				scheduleViewHolder.monthView.setVisibility(View.VISIBLE);
				scheduleViewHolder.dayView.setTextColor(context.getResources().getColor(R.color.color_333333));
			} else {
				// The single-label form hides the month view and turns the day green only when it
				// equals one fixed word.
				scheduleViewHolder.monthView.setVisibility(View.GONE);
				scheduleViewHolder.dayView.setText(dateStr);
				if ("今天".equals(dateStr)) {
					scheduleViewHolder.dayView.setTextColor(context.getResources().getColor(R.color.color_009900));
				} else {
					scheduleViewHolder.dayView.setTextColor(context.getResources().getColor(R.color.color_333333));
				}
			}

			// position is the gameList index, and that index is what onItemClick receives; the
			// listener is attached only when one is set.
			if (getItemClickListener() != null) {
				scheduleViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getItemClickListener().onItemClick(v, position);
					}
				});
			}
		} else {
			scheduleViewHolder.itemView.setVisibility(View.GONE);
		}
	}


	public class ScheduleViewHolder extends RecyclerView.ViewHolder {
		public TextView scheduleTitle;
		public TextView courseView;
		public TextView statusView;
		public TextView timeView;
		public TextView creatorView;
		public TextView numView;
		public TextView monthView;
		public TextView dayView;

		public ScheduleViewHolder(View view) {
			super(view);
			scheduleTitle = (TextView) view.findViewById(R.id.game_schedule_title);
			courseView = (TextView) view.findViewById(R.id.game_schedule_course);
			statusView = (TextView) view.findViewById(R.id.game_schedule_status);
			timeView = (TextView) view.findViewById(R.id.game_schedule_time);
			creatorView = (TextView) view.findViewById(R.id.game_schedule_creator);
			numView = (TextView) view.findViewById(R.id.game_schedule_num);
			LinearLayout dateLayout = (LinearLayout) view.findViewById(R.id.game_schedule_date);
			monthView = (TextView) view.findViewById(R.id.game_schedule_month);
			dayView = (TextView) view.findViewById(R.id.game_schedule_day);
		}
	}

}
