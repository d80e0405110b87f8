/*
 * Shows each GameBrief from the inherited gameList as a row inflated from game_yueqiu_item, with
 * an avatar, a title, a start time, a course name and a flow of industry-requirement tags.
 * createItemViewHolder inflates a row and caches its child views in a GameItemHolder, and
 * bindItemViewHolder then fills that holder for one position. A null entry keeps its slot in the
 * list but its row is hidden. A click listener is attached only when getItemClickListener returns
 * one at bind time.
 */
package com.solrenor.brother.ui.game.list;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrenor.brother.R;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.model.GameBrief;
import com.solrenor.brother.util2.DateTimeUtils;
import com.solrenor.brother.widget.BezelImageView;
import com.solrenor.brother.widget.tagflowlayout.TagAdapter;
import com.solrenor.brother.widget.tagflowlayout.TagFlowLayout;

import java.util.Date;

public class GameYueqiuAdapter extends GameAdapter<GameBrief> {

	public GameYueqiuAdapter(Context context) {
		super(context);
	}

	/**
	 * Looks up the row's child views once per inflated row, so later binds of a recycled row reuse
	 * them instead of searching the view tree again.
	 */
	public class GameItemHolder extends RecyclerView.ViewHolder{
		public BezelImageView userImage;
		public TextView title;
		public TextView time, courseName;
		public LinearLayout upTagLayout;
		public TagFlowLayout industryTags;

		public GameItemHolder(View view) {
			super(view);

			userImage = (BezelImageView) view.findViewById(R.id.game_item_user_image);

			upTagLayout = (LinearLayout) view.findViewById(R.id.uptag);
			title = (TextView) view.findViewById(R.id.gametitle);
			courseName = (TextView) view.findViewById(R.id.game_course_name);
			time = (TextView) view.findViewById(R.id.gametime);
			ImageView redPoint = (ImageView) view.findViewById(R.id.game_item_redpoint);

			industryTags = (TagFlowLayout)view.findViewById(R.id.game_industry);
		}
	}

	@Override
	public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		// The row is inflated with no parent, so layout parameters declared on the layout's root
		// are not applied; RecyclerView supplies default ones when it adds the row.
		View view = LayoutInflater.from(context).inflate(R.layout.game_yueqiu_item, null);
		return new GameItemHolder(view);
	}

	@Override
	public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
		GameItemHolder itemHolder = (GameItemHolder) holder;
		GameBrief game = gameList.get(position);
		if (game != null) {
			// Visibility is set back to VISIBLE because a recycled holder may have been hidden by
			// an earlier null entry.
			itemHolder.itemView.setVisibility(View.VISIBLE);

			//头像
			ImageLoader.load(itemHolder.userImage, game.picurl, R.drawable.defteamlogo);

			//行业需求tag显示
			if (game.industry_requirement != null && game.industry_requirement.size() > 0) {
				itemHolder.industryTags.setVisibility(View.VISIBLE);
				// A new TagAdapter is built on each bind. Each tag is a FrameLayout wrapping a
				// centred TextView 30dp tall with 15dp side padding, and the frame's 10dp top and
				// right padding spaces neighbouring tags apart. Inside getView, position is the
				// tag's own index and shadows the row position, so the name comes from the
				// matching industry_requirement entry.
				TagAdapter tagAdapter = new TagAdapter(context) {
					@Override
					public View getView(int position, View view, ViewGroup parent) {
						FrameLayout frameLayout = new FrameLayout(context);
						TextView textView = new TextView(context);
						textView.setGravity(Gravity.CENTER);
						textView.setBackgroundResource(R.drawable.blue_btn_stroke_round_15dp);//设置背景
						textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
						textView.setTextColor(context.getResources().getColor(R.color.color_0099ff));
						int padding = DensityUtil.dip2px(context, 15);
						textView.setPadding(padding, 0, padding, 0);//设置内边距

						textView.setText(game.industry_requirement.get(position).name);//设置文本

						FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(context, 30));
						layoutParams.gravity = Gravity.CENTER;
						frameLayout.setPadding(0, DensityUtil.dip2px(context, 10), DensityUtil.dip2px(context, 10), 0);//设置外边距
						frameLayout.addView(textView, layoutParams);
						return frameLayout;
					}
				};
				itemHolder.industryTags.setAdapter(tagAdapter);
				itemHolder.industryTags.setTagCheckedMode(0);
				tagAdapter.addItems(game.industry_requirement);
			} else {
				itemHolder.industryTags.setVisibility(View.GONE);
			}

			itemHolder.upTagLayout.setVisibility(View.VISIBLE);
			//标题
			itemHolder.title.setText(game.title);
			//时间
			if(game.pre_starttime > 0) {
				itemHolder.time.setVisibility(View.VISIBLE);
				if(game.is_open_ball_all_day == 1) {
					itemHolder.time.setText(DateTimeUtils.formatDate(new Date(game.pre_starttime)) + " 全天");
				} else {
					itemHolder.time.setText(DateTimeUtils.formatHourMinute(new Date(game.pre_starttime)));
				}
			} else {
				itemHolder.time.setVisibility(View.GONE);
			}
			//高尔夫球场
			itemHolder.courseName.setTextColor(context.getResources().getColor(R.color.color_999999));
			itemHolder.courseName.setText(game.course_name);
			if (getItemClickListener() != null) {
				// The listener reports the position captured at this bind, together with the
				// clicked view, to the adapter's item click listener.
				itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						getItemClickListener().onItemClick(view, position);
					}
				});
			}
		} else {
			itemHolder.itemView.setVisibility(View.GONE);
		}
	}
}
