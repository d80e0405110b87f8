/*
 * Hosts the session list tab, owning the SwipeListView, its SessionAdapter and the list the
 * adapter shares. Sessions are read from SessionDao on a background HandlerThread and reordered so
 * the add-friend (uid -1) and create-team (uid -2) rows come first. The shared list is then
 * refilled on mainHandler before the adapter is notified. onAttach must run first so workHandler
 * exists, and onCreateView sets sessionDao, which loadSessions checks before doing anything.
 */
package com.solrenor.brother.ui.session;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.solrenor.brother.PrefHelper;
import com.solrenor.brother.R;
import com.solrenor.brother.db.SessionDao;
import com.solrenor.brother.model.ChatSession;
import com.solrenor.brother.ui.HomeTabFragment;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.widget.SwipeListView;

import java.util.ArrayList;
import java.util.List;

public class SessionFragment extends HomeTabFragment
{
	SessionDao sessionDao;

	private SwipeListView listView;
	private SessionAdapter adapter;
	private List<ChatSession> sessions = new ArrayList<ChatSession>();

	private boolean loaded = false;

	/**
	 * Created without a Looper argument, so it posts to the looper of the thread that constructs
	 * the fragment.
	 */
	private Handler mainHandler = new Handler();
	private HandlerThread workThread = new HandlerThread("session", android.os.Process.THREAD_PRIORITY_BACKGROUND);
	private Handler workHandler = null;

	@Override
	public void refresh()
	{
		super.refresh();
		loadSessions();
	}

	/**
	 * synchronized covers only building and posting the task; reading and sorting run later on the
	 * work thread.
	 */
	public synchronized void loadSessions()
	{
		if(getActivity() == null || sessionDao == null)
		{
			return;
		}

		Runnable r = new Runnable()
			{
				@Override
				public void run()
				{
					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
					final List<ChatSession> list = sessionDao.getSessions();
					// An empty result posts nothing, so the displayed list keeps its previous
					// contents.
					if(list.size() > 0)
					{
						// -1 means not found; if a uid occurs more than once, its last index wins.
						int uid_req_friend = -1;
						int uid_req_team = -1;
						// 置顶 添加球友、创建球队会话
						for(int i = 0; i < list.size(); i++)
						{
							int uid = list.get(i).uid;
							if(uid == -1)
								uid_req_friend = i;
							else if(uid == -2)
								uid_req_team = i;
						}
						// Example: uids [5,-2,7,-1] give friend 3 and team 1; moving friend gives
						// [-1,5,-2,7], so team shifts to 2, and moving it to index 1 gives
						// [-1,-2,5,7]. A team index after the friend index is unaffected by the
						// first move.
						if(uid_req_friend >= 0 && uid_req_team >= 0)
						{
							list.add(0, list.remove(uid_req_friend));
							if(uid_req_team < uid_req_friend)
								uid_req_team++;
							list.add(1, list.remove(uid_req_team));
						}
						else if(uid_req_friend >= 0)
							list.add(0, list.remove(uid_req_friend));
						else if(uid_req_team >= 0)
							list.add(0, list.remove(uid_req_team));
						mainHandler.post(new Runnable()
						{
							@Override
							public void run()
							{
								// Checked again on the main thread because the fragment can be
								// detached while the work thread runs.
								if(getActivity() == null || sessionDao == null)
								{
									return;
								}
								// The shared list is cleared and refilled in place so the adapter
								// keeps the same reference.
								sessions.clear();
								if(list.size() > 0)
									sessions.addAll(list);
								adapter.notifyDataSetChanged();
								if(sessions != null && sessions.size() > 0)
								{
									for(int i = 0; i < sessions.size(); i++)
									{
										int num = sessions.get(i).num;
									}
								}
							}
						});
					}
				}};
		// workHandler comes from onAttach; the sessionDao check above means onCreateView has also
		// already run.
		workHandler.post(r);
	}

	@Override
	public void onAttach(Context content)
	{
		super.onAttach(content);
		// Replaces a thread that has finished after an earlier detach.
		if(workThread.getState() == Thread.State.TERMINATED)
			workThread = new HandlerThread("session", android.os.Process.THREAD_PRIORITY_BACKGROUND);
		if(!workThread.isAlive() || workThread.isInterrupted())
			workThread.start();
		// getLooper waits until the started thread has its Looper ready.
		workHandler = new Handler(workThread.getLooper());
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater layoutinflater, @Nullable ViewGroup viewgroup, @Nullable Bundle bundle)
	{
		View contentView = LayoutInflater.from(app).inflate(R.layout.home_session_list, null, false);
		listView = (SwipeListView)contentView.findViewById(R.id.session_list);
		// 100dp for the revealed delete area, which the adapter applies to each row.
		listView.setRightViewWidth(DensityUtil.dip2px(app, 100.0F));
		sessionDao = new SessionDao(app);
		adapter = new SessionAdapter(app, sessions, listView);
		listView.setAdapter(adapter);

		boolean isFirstRun = PrefHelper.getBoolean(app, "is_first_run_app", true);
		int count = sessionDao.countSessions();
		// Seeding happens only while the first-run flag is set and the store is empty, and the
		// flag is cleared afterwards. The three rows are add-friend (-1), create-team (-2) and the
		// system session (1), each stamped with the current time in seconds.
		if(isFirstRun && count == 0)
		{
			ChatSession s = new ChatSession();
			s.uid = -1;
			s.title = "添加球友";
			s.descr = "找几个球友一起打球聊天";
			s.tm = (int)(System.currentTimeMillis() / 1000);
			sessionDao.insert(s);

			ChatSession s2 = new ChatSession();
			s2.uid = -2;
			s2.title = "创建球队";
			s2.descr = "便于管理球队成员和成绩";
			s2.tm = (int)(System.currentTimeMillis() / 1000);
			sessionDao.insert(s2);

			ChatSession s3 = new ChatSession();
			s3.uid = 1;
			s3.title = "绿茵俱乐部团队";
			s3.descr = "欢迎您加入绿茵俱乐部";
			s3.tm = (int)(System.currentTimeMillis() / 1000);
			sessionDao.insert(s3);

			PrefHelper.putBoolean(app, "is_first_run_app", false);
		}
		return contentView;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// A quit HandlerThread cannot be restarted, so onAttach creates a new one.
		if(workThread != null)
			workThread.quit();
		workHandler = null;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// The first load happens once per fragment instance; later loads come from
		// setUserVisibleHint or refresh.
		if(!loaded)
		{
			loaded = true;
			loadSessions();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser && loaded)
			loadSessions();
	}
}
