/*
 * Binds each ChatSession in a list shared with its owner into a swipeable row, with a left part
 * that opens the session and a right part, revealed by swiping, that deletes it after
 * confirmation. Rows with uid -1, -2 and -3 are fixed entry rows drawn from bundled icons, and
 * each opens its own screen. Every other uid is a conversation row showing cover, title, time,
 * preview text and an unread badge. Opening a row zeroes its unread count in memory and through
 * SessionDao, while deleting it removes the session row, its ChatStore history and the list entry
 * before refreshing.
 */
package com.solrenor.brother.ui.session;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.db.ChatStore;
import com.solrenor.brother.db.SessionDao;
import com.solrenor.brother.emoji.EmojiManager;
import com.solrenor.brother.model.ChatSession;
import com.solrenor.brother.ui.BaseActivity;
import com.solrenor.brother.ui.friends.AddFriendActivity;
import com.solrenor.brother.ui.team.CreateTeamActivity;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.util2.DateTimeUtils;
import com.solrenor.brother.widget.ConfirmDialog;
import com.solrenor.brother.widget.SwipeListView;

import java.util.Date;
import java.util.List;

public class SessionAdapter extends BaseAdapter
{
	private BaseActivity activity;
	private EmojiManager spannableHelper;
	/**
	 * Gives the width of the delete area for each row and is reset after a removal.
	 */
	private SwipeListView listView;
	/**
	 * The same list object the fragment fills, so a removal here also changes the fragment's data.
	 */
	private List<ChatSession> sessions;

	private SessionDao sessionDao;
	private ChatStore chatHistoryStore;

	/**
	 * The context must be a BaseActivity, since it is cast to one here and for both stores; any
	 * other Context throws ClassCastException.
	 */
	public SessionAdapter(Context activity, List<ChatSession> sessions, SwipeListView listView)
	{
		this.activity = (BaseActivity)activity;
		spannableHelper = new EmojiManager();
		this.listView = listView;
		this.sessions = sessions;
		this.sessionDao = new SessionDao((BaseActivity)activity);
		this.chatHistoryStore = new ChatStore((BaseActivity)activity);
	}

	@Override
	public int getCount()
	{
		return sessions.size();
	}

	@Override
	public Object getItem(int position)
	{
		return sessions.get(position);
	}

	/**
	 * The position doubles as the id, so ids shift when an earlier session is removed.
	 */
	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// A new row is inflated and its views are looked up only when there is no recycled view;
		// otherwise the cached holder is reused.
		if(convertView == null)
		{
			convertView = LayoutInflater.from(activity).inflate(R.layout.session_list_item, null, false);
			holder = new ViewHolder();
			holder.leftContainer = (FrameLayout)convertView.findViewById(R.id.session_list_item_left);
			holder.rightContainer = (RelativeLayout)convertView.findViewById(R.id.session_list_item_right);

			holder.cover = (ImageView)convertView.findViewById(R.id.session_list_item_cover);
			holder.title = (TextView)convertView.findViewById(R.id.session_list_item_title);
			holder.time = (TextView)convertView.findViewById(R.id.session_list_item_tm);
			holder.descr = (TextView)convertView.findViewById(R.id.session_list_item_descr);
			holder.num = (TextView)convertView.findViewById(R.id.session_list_item_num);
			holder.reqFriendAllow = (TextView)convertView.findViewById(R.id.session_list_item_req_friend_allow);
			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder)convertView.getTag();

		// Layout params are reapplied on every bind: the left part fills the width and the right
		// part takes the list's configured right-view width, so a recycled row matches the current
		// setting.
		LinearLayout.LayoutParams lp0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		holder.leftContainer.setLayoutParams(lp0);

		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(listView.getRightViewWidth(), LinearLayout.LayoutParams.MATCH_PARENT);
		holder.rightContainer.setLayoutParams(lp1);

		final ChatSession session = sessions.get(position);

		if(session.uid == -1)
		{// 添加球友
			holder.cover.setImageResource(R.drawable.sesson_item_reqfriend);
			holder.title.setText(session.title);
			holder.title.setTextColor(activity.getResources().getColor(R.color.color_3399cc));
			holder.descr.setText(session.descr);
		}
		else if(session.uid == -2)
		{// 创建球队
			holder.cover.setImageResource(R.drawable.session_item_create_team);
			holder.title.setText(session.title);
			holder.title.setTextColor(activity.getResources().getColor(R.color.color_3399cc));
			holder.descr.setText(session.descr);
		}
		else if(session.uid == -3)
		{// 校验消息
			holder.cover.setImageResource(R.drawable.session_item_verify_message_icon);
			holder.title.setText(session.title);
			holder.title.setTextColor(activity.getResources().getColor(R.color.color_3399cc));
			holder.descr.setText(session.descr);
		}
		else
		{// 普通会话
			// uid 1 is the system session the fragment seeds on first run; it uses a bundled cover
			// instead of a loaded one.
			if(session.uid == 1)
			{
				holder.cover.setImageResource(R.drawable.session_item_system_cover);
				holder.title.setTextColor(activity.getResources().getColor(R.color.color_3399cc));
			}
			else
			{
				// The default image passed to ImageLoader is the team logo for team sessions and
				// the user logo for every other module.
				int deflogo = "team".equals(session.module) ? R.drawable.defteamlogo : R.drawable.defuserlogo;
				ImageLoader.load(holder.cover, session.cover, deflogo);
				if("team".equals(session.module))
					holder.title.setTextColor(activity.getResources().getColor(R.color.color_3399cc));
				else
					holder.title.setTextColor(activity.getResources().getColor(R.color.color_333333));
			}

			holder.title.setText(session.title);

			// session.tm holds seconds; multiplying by 1000L keeps the product in long, since for
			// example 1,700,000,000 × 1000 would overflow an int. When the month-day text equals
			// today's, the row shows hour and minute instead.
			String tm = DateTimeUtils.formatMonthDay(new Date(session.tm * 1000L));
			if(tm != null && tm.equals(DateTimeUtils.formatMonthDay(new Date())))
				tm = DateTimeUtils.formatHourMinute(new Date(session.tm * 1000L));

			holder.time.setText(tm);

			String descr = session.descr;
			if(session.ated == 1) // 有人@我
				descr = "[有人@我]" + session.descr;
			// The emoji helper turns the text into a Spannable; for a mention, the red span then
			// covers the first five characters, which lie inside the added prefix.
			Spannable s = spannableHelper.createSpannable(activity, descr);
			if(session.ated == 1)
				s.setSpan(new ForegroundColorSpan(Color.parseColor("#ff3300")), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			holder.descr.setText(s);

			holder.reqFriendAllow.setVisibility(View.GONE);
		}
		// Counts above 99 show "...", counts from 1 to 99 show the number (42 shows "42"), and
		// zero or a negative count hides the badge.
		if(session.num > 99)
		{
			holder.num.setVisibility(View.VISIBLE);
			holder.num.setText("...");
		}
		else if(session.num > 0)
		{
			holder.num.setVisibility(View.VISIBLE);
			holder.num.setText(session.num + "");
		}
		else
			holder.num.setVisibility(View.GONE);

		// The listener captures this position's session; rebinding a recycled view replaces it
		// with the new row's session.
		holder.leftContainer.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(session.uid == -1)
					{// 添加球友
						Intent intent = new Intent(activity, AddFriendActivity.class);
						activity.startActivity(intent);
					}
					else if(session.uid == -2)
					{// 创建球队
						Intent intent = new Intent(activity, CreateTeamActivity.class);
						activity.startActivity(intent);
					}
					else if(session.uid == -3)
					{// 校验消息
						Intent intent = new Intent(activity, VerifyMessageActivity.class);
						activity.startActivity(intent);
						// The count is cleared both in memory and through the DAO; the badge is
						// redrawn at the next bind.
						session.num = 0;
						sessionDao.updateNum(session.uid, false, 0);
					}
					else
					{
						Intent intent = new Intent(activity, ChatActivity.class);
						// user/chat maps to 0, user/groupchat to 1 and team to 2; any other
						// combination stays 0.
						int chattype = 0;
						if("user".equals(session.module) && "chat".equals(session.action))
							chattype = 0;
						else if("user".equals(session.module) && "groupchat".equals(session.action))
							chattype = 1;
						else if("team".equals(session.module))
							chattype = 2;
						intent.putExtra("chattype", chattype);
						intent.putExtra("chatid", session.uid);
						intent.putExtra("title", session.title);
						intent.putExtra("from", "session");
						activity.startActivity(intent);
						session.num = 0;
						session.ated = 0;
						sessionDao.updateNum(session.uid, false, 0);
					}
				}
			});
		holder.rightContainer.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					final ConfirmDialog dialog = new ConfirmDialog(activity);
					dialog.setTitle("提示");
					dialog.setMessage("您确定要删除吗?");
					dialog.setPositiveButton("确定", new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								// Order of deletion: the session row by its _id, then stored
								// history by chattype and uid, then the shared list entry, then
								// swipe state and the adapter refresh.
								sessionDao.deleteById(session._id);
								int chattype = 0;
								if("user".equals(session.module) && "chat".equals(session.action))
									chattype = 0; // 单聊
								else if("user".equals(session.module) && "groupchat".equals(session.action))
									chattype = 1; // 群聊
								else if("team".equals(session.module))
									chattype = 2; // 球队
								chatHistoryStore.deleteByChatId(chattype, session.uid);
								sessions.remove(session);
								listView.resetItems();
								notifyDataSetChanged();
								dialog.dismiss();
							}
						});
					dialog.setNegativeButton("取消", null);
					dialog.show();
				}

			});
		return convertView;
	}

	/**
	 * Holds the views looked up once per inflated row, stored in that row's tag.
	 */
	class ViewHolder
	{
		FrameLayout leftContainer;
		RelativeLayout rightContainer;
		ImageView cover;
		TextView title;
		TextView time;
		TextView descr;
		TextView num;
		TextView reqFriendAllow;
	}

}
