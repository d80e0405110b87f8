/*
 * Binds GameAdapter's game rows either as a full-width banner image, when the game has
 * expandField, or as a card with logo, title, start date, course line, watcher count and status
 * icons. Each card bind queues a GameInfoLoader on this adapter's cached thread pool. The loader
 * reads the game's notice from SessionDao, or from gameCache when another loader for the same game
 * already fetched it. It then posts a GameInfoUpdater to the main thread through the static
 * mainHandler, and the updater recolors the course line and shows or hides the red point. The
 * courseView tag written at bind time links the two: the updater writes only while the tag still
 * holds its game id, and it removes the game's cache entry on either path.
 */
package com.solrenor.brother.ui.game.list;

import android.content.Context;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrenor.brother.R;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.db.SessionDao;
import com.solrenor.brother.emoji.EmojiManager;
import com.solrenor.brother.model.GameBrief;
import com.solrenor.brother.model.NoticeCount;
import com.solrenor.brother.ui.BaseActivity;
import com.solrenor.brother.util2.DateTimeUtils;
import com.solrenor.brother.widget.BezelImageView;

import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class GameListAdapter extends GameAdapter<GameBrief> {

	/**
	 * One pool per adapter instance; a cached pool creates threads as needed, so a fast scroll can
	 * run many loaders at once.
	 */
	private ThreadPoolExecutor executor = null;
	/**
	 * Static, so every instance shares the one made by the first constructor call; new Handler()
	 * binds to the calling thread's Looper, so that first construction has to run on the main
	 * thread for the updater posts to land there.
	 */
	static Handler mainHandler;
	/**
	 * Created lazily by GameInfoUpdater, which only runs on the main thread.
	 */
	EmojiManager helper;
	/**
	 * Read on pool threads by GameInfoLoader.
	 */
	SessionDao gameDao;
	/**
	 * Shared between pool threads and the main thread, so it is a concurrent map.
	 */
	ConcurrentHashMap<String, NoticeCount> gameCache = new ConcurrentHashMap<String, NoticeCount>();

	public GameListAdapter(Context context) {
		super(context);
		this.gameDao = new SessionDao(context);
		if (executor == null) {
			executor = (ThreadPoolExecutor) Executors.newCachedThreadPool();
		}
		if (mainHandler == null) {
			mainHandler = new Handler();
		}
	}

	/**
	 * Nothing cancels a queued loader; a result that arrives late is dropped by the tag check in
	 * GameInfoUpdater.
	 */
	private void loadGameInfo(ImageView redPointView, TextView courseNameView, GameBrief gameBrief) {
		GameInfoLoader gameInfoLoader = new GameInfoLoader(this, gameBrief, courseNameView, redPointView);
		executor.execute(gameInfoLoader);
	}

	@Override
	public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.game_item, null);
		return new GameViewHolder(view);
	}

	@Override
	public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {

		GameViewHolder gameViewHolder = (GameViewHolder) holder;
		GameBrief gameBrief = gameList.get(position);
		// position is already a gameList index, so the click listener receives that index rather
		// than the adapter position.
		if (getItemClickListener() != null) {

			gameViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getItemClickListener().onItemClick(v, position);
				}
			});
		}

		if (gameBrief != null) {

			if (!StringUtils.isEmpty(gameBrief.expandField)) {
				// itemView is made visible again in both branches because a recycled holder may
				// have been hidden by an earlier null entry.
				gameViewHolder.itemView.setVisibility(View.VISIBLE);
				gameViewHolder.additionalView.setVisibility(View.VISIBLE);
				gameViewHolder.contentLayout.setVisibility(View.GONE);

				gameViewHolder.additionalView.getLayoutParams().width = ((BaseActivity) context).screenWidth;
				// Integer division runs first: a 1080-pixel-wide screen gives 1080 / 32 = 33,
				// times 7 = 231 pixels. The cast above requires context to be a BaseActivity.
				gameViewHolder.additionalView.getLayoutParams().height = gameViewHolder.additionalView.getLayoutParams().width / 32 * 7;

				ImageLoader.load(gameViewHolder.additionalView, gameBrief.expandField, R.drawable.white_cecece);

			} else {

				gameViewHolder.additionalView.setVisibility(View.GONE);
				gameViewHolder.contentLayout.setVisibility(View.VISIBLE);

				if (1 == gameBrief.gametype || 4 == gameBrief.gametype) {
					// The logo view is rebuilt on every bind so its class matches the gametype: 1
					// or 4 use BezelImageView and the rest a plain ImageView, both 70dp square.
					gameViewHolder.imageLayout.removeAllViews();
					ImageView image = new BezelImageView(context);
					image.setScaleType(ImageView.ScaleType.CENTER_CROP);
					ImageLoader.load(image, gameBrief.picurl, R.drawable.defteamlogo);
					gameViewHolder.imageLayout.addView(image, DensityUtil.dip2px(context, 70), DensityUtil.dip2px(context, 70));
				} else {
					gameViewHolder.imageLayout.removeAllViews();
					ImageView image = new ImageView(context);
					image.setScaleType(ImageView.ScaleType.CENTER_CROP);
					ImageLoader.load(image, gameBrief.picurl, R.drawable.defteamlogo);
					gameViewHolder.imageLayout.addView(image, DensityUtil.dip2px(context, 70), DensityUtil.dip2px(context, 70));
				}

				gameViewHolder.itemView.setVisibility(View.VISIBLE);
				gameViewHolder.uptagLayout.setVisibility(View.VISIBLE);

				gameViewHolder.titleView.setText(gameBrief.title);
				if (gameBrief.pre_starttime > 0) {
					gameViewHolder.timeView.setVisibility(View.VISIBLE);
					// pre_starttime is read as epoch milliseconds; the short month-day form is
					// used only when its year string equals the current year's, otherwise
					// formatDate's full form.
					if (DateTimeUtils.formatYear(new Date()).equals(DateTimeUtils.formatYear(new Date(gameBrief.pre_starttime)))) {
						gameViewHolder.timeView.setText(DateTimeUtils.format(new Date(gameBrief.pre_starttime), "MM月dd日"));
					} else {
						gameViewHolder.timeView.setText(DateTimeUtils.formatDate(new Date(gameBrief.pre_starttime)));
					}
				} else {
					gameViewHolder.timeView.setVisibility(View.GONE);
				}

				// Reset to the grey course name before the loader runs, so a recycled row does not
				// keep the previous game's notice text while the new one loads.
				gameViewHolder.courseView.setTextColor(context.getResources().getColor(R.color.color_999999));
				gameViewHolder.courseView.setText(gameBrief.course_name);

				// An empty watchers value is shown as 0.
				gameViewHolder.watchNumView.setText(context.getString(R.string.game_wathchnum, StringUtils.isEmpty(gameBrief.watchers) ? "0" : gameBrief.watchers));

				// Each bind queues a task holding these views. The tag names the game the row now
				// shows, so a task that finishes after the holder is recycled leaves the row alone.
				gameViewHolder.courseView.setTag(gameBrief.gameid);
				loadGameInfo(gameViewHolder.redPointView, gameViewHolder.courseView, gameBrief);

				if (1 == gameBrief.apply_mode && gameBrief.gamestate < 3) {
					gameViewHolder.applyModeView.setVisibility(View.VISIBLE);
				} else {
					gameViewHolder.applyModeView.setVisibility(View.GONE);
				}

				// Both flags together pick the combined icon, either flag alone its own icon, and
				// neither hides the icon.
				if (gameBrief.is_have_gamble == 1 && gameBrief.is_have_guess == 1) {
					gameViewHolder.guessIcon.setVisibility(View.VISIBLE);
					gameViewHolder.guessIcon.setImageResource(R.drawable.gamble_guess_small_icon);
				} else if (gameBrief.is_have_gamble == 1) {
					gameViewHolder.guessIcon.setVisibility(View.VISIBLE);
					gameViewHolder.guessIcon.setImageResource(R.drawable.gamble_small_icon);
				} else if (gameBrief.is_have_guess == 1) {
					gameViewHolder.guessIcon.setVisibility(View.VISIBLE);
					gameViewHolder.guessIcon.setImageResource(R.drawable.guess_small_icon);
				} else {
					gameViewHolder.guessIcon.setVisibility(View.GONE);
				}

				if (gameBrief.is_have_me == 1) {
					gameViewHolder.contentLayout.setBackgroundResource(R.drawable.white_cecece_stroke);
				} else {
					gameViewHolder.contentLayout.setBackgroundResource(R.drawable.white_cecece);
				}
			}

		} else {
			// A null entry hides the row instead of failing.
			gameViewHolder.itemView.setVisibility(View.GONE);
		}
	}

	// Loads the game's notice info in the background and posts the result to the main thread
	static class GameInfoLoader implements Runnable {
		final GameBrief game;
		final TextView courseView;
		final ImageView redPointView;
		final GameListAdapter owner;

		public GameInfoLoader(GameListAdapter owner, GameBrief gameItem, TextView courseView, ImageView redPointView) {
			this.owner = owner;
			this.game = gameItem;
			this.courseView = courseView;
			this.redPointView = redPointView;
		}

		@Override
		public void run() {
			// Background priority lets these database reads yield to the main thread.
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			NoticeCount cached = owner.gameCache.get(game.gameid);
			NoticeCount noticeCount = cached;
			// A cache hit means another loader for this game fetched the notice and its updater
			// has not yet removed it; the database is read only on a miss.
			if (cached == null) {
				noticeCount = owner.gameDao.getGameNotice(game.gameid);
			}
			// A fresh read is cached so loaders queued in the meantime for the same game reuse it.
			// On a hit the @ and message counts are zeroed on that shared object, which a
			// still-pending earlier updater also holds, so after that neither shows the @ prefix
			// or the red point.
			if (cached == null && noticeCount != null) {
				owner.gameCache.put(game.gameid, noticeCount);
			} else if (noticeCount != null) {
				noticeCount.ated = 0;
				noticeCount.gameMsgNums = 0;
			}

			// Posted even when noticeCount is null, so the updater still resets the course line,
			// hides the red point and clears the cache entry.
			mainHandler.post(new GameInfoUpdater(this, noticeCount));
		}

		static class GameInfoUpdater implements Runnable {
			final GameInfoLoader loader;
			final NoticeCount notice;

			public GameInfoUpdater(GameInfoLoader loader, NoticeCount notice) {
				this.loader = loader;
				this.notice = notice;
			}

			@Override
			public void run() {
				// A mismatch means the holder was rebound to another game while loading; the
				// result is discarded, but the game's cache entry is still removed.
				if (!TextUtils.equals(loader.game.gameid, (String) loader.courseView.getTag())) {
					loader.owner.gameCache.remove(loader.game.gameid);
					return;
				}
				if (notice != null && !StringUtils.isEmpty(notice.descr)) {
					loader.courseView.setTextColor(loader.owner.context.getResources().getColor(R.color.color_ff3300));
					// A positive ated count puts a fixed marker in front of the notice text before
					// emoji parsing; the cast below needs context to be a BaseActivity.
					String str = notice.ated > 0 ? ("[有人@我]" + notice.descr) : notice.descr;
					if (loader.owner.helper == null) {
						loader.owner.helper = new EmojiManager();
					}
					loader.courseView.setText(loader.owner.helper.createSpannable((BaseActivity) loader.owner.context, str));
				} else {
					loader.courseView.setTextColor(loader.owner.context.getResources().getColor(R.color.color_999999));
					loader.courseView.setText(loader.game.course_name);
				}
				// The red point follows gameMsgNums only, and its image is cleared when it is
				// hidden.
				if (notice != null && notice.gameMsgNums > 0) {
					loader.redPointView.setVisibility(View.VISIBLE);
					loader.redPointView.setImageResource(R.drawable.red_point);
				} else {
					loader.redPointView.setVisibility(View.GONE);
					loader.redPointView.setImageBitmap(null);
				}
				// Removing the entry here keeps the cache limited to loads in flight, so the next
				// bind of this game reads the database again.
				loader.owner.gameCache.remove(loader.game.gameid);
			}
		}
	}

	/**
	 * One row holds two alternative layouts, additionalView for banner games and contentLayout for
	 * cards, and each bind shows one and hides the other.
	 */
	public static class GameViewHolder extends RecyclerView.ViewHolder {
		public LinearLayout imageLayout;
		public LinearLayout uptagLayout;
		public TextView titleView;
		public TextView courseView;
		public ImageView guessIcon;
		public TextView timeView;
		public TextView watchNumView;
		public TextView applyModeView;
		public ImageView redPointView;
		public View contentLayout;
		public ImageView additionalView;

		public GameViewHolder(View itemView) {
			super(itemView);
			imageLayout = itemView.findViewById(R.id.game_item_user_image_layout);
			uptagLayout = itemView.findViewById(R.id.uptag);
			titleView = (TextView) itemView.findViewById(R.id.gametitle);
			courseView = (TextView) itemView.findViewById(R.id.game_course_name);
			guessIcon = itemView.findViewById(R.id.gamble_guess_status);
			timeView = (TextView) itemView.findViewById(R.id.gametime);
			watchNumView = (TextView) itemView.findViewById(R.id.gamewatchnum);
			applyModeView = itemView.findViewById(R.id.applymode);
			redPointView = itemView.findViewById(R.id.game_item_redpoint);
			contentLayout = itemView.findViewById(R.id.game_item_content_layout);
			additionalView = itemView.findViewById(R.id.game_item_additional_view);
		}
	}
}
