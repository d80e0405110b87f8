/*
 * Feeds a RecyclerView one list that mixes three kinds of rows: an optional horizontal strip of
 * recommended games at position 0, ad rows at the adapter positions named by each ad's
 * serial_number, and game rows that subclasses create and bind. getItemViewType picks the kind for
 * each position, and onCreateViewHolder builds the matching holder. onBindViewHolder turns the
 * adapter position back into an index in adList or gameList before binding. Callers fill the
 * public lists and the showAd flag and then notify the adapter. Taps on recommended games open an
 * activity directly, while ad taps go to OnAdClickListener with the ad's list index.
 */
package com.solrenor.brother.ui.game.list;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrenor.brother.R;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.image.ImageLoader2;
import com.solrenor.brother.image.ImageRequest;
import com.solrenor.brother.recycler.BaseRecyclerAdapter;
import com.solrenor.brother.model.AdInfo;
import com.solrenor.brother.model.GameBrief;
import com.solrenor.brother.ui.game.ApplyGameActivity;
import com.solrenor.brother.ui.game.GameDetailActivity;
import com.solrenor.brother.ui.game.GameGroupActivity;
import com.solrenor.brother.util2.Logger;
import com.solrenor.brother.util2.NumberParser;

import java.util.ArrayList;

public abstract class GameAdapter<T extends GameBrief> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	public Context context;
	/**
	 * When true, position 0 is the recommend strip, every other position moves down by one, and
	 * getItemCount grows by one.
	 */
	public boolean showAd = false;
	/**
	 * Not read by this class's own binding; the subclasses shown fetch it through
	 * getItemClickListener when they bind game rows.
	 */
	private BaseRecyclerAdapter.OnItemClickListener itemClickListener = null;
	private OnAdClickListener listener = null;

	protected GameAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Game rows in display order; bindItemViewHolder receives indexes into this list, not adapter
	 * positions.
	 */
	public ArrayList<T> gameList = new ArrayList<T>();
	/**
	 * Copied into the strip's nested adapter only while that adapter is still empty; see
	 * onBindViewHolder.
	 */
	public ArrayList<T> recommendList = new ArrayList<>();
	/**
	 * Each ad's serial_number is the absolute adapter position it takes, counted with the
	 * recommend row included.
	 */
	public ArrayList<AdInfo> adList = new ArrayList<>();

	@Override
	public int getItemCount() {
		// Example: showAd on, 10 games and 2 ads give 13 rows: the strip, two ad positions and ten
		// game positions.
		return gameList.size() + (showAd ? 1 : 0) + adList.size();
	}

	// 1: recommended games row, 2: ad item, 3: game item
	@Override
	public int getItemViewType(int position) {
		boolean isAdIndex = false;
		if (adList != null && adList.size() > 0) {
			for (int i = 0; i < adList.size(); i++) {
				AdInfo adInfo = adList.get(i);
				if (adInfo.serial_number == position) {
					isAdIndex = true;
					break;
				}
			}
		}

		// The strip check runs first, so while showAd is on an ad whose serial_number is 0 gets
		// type 1 and is not shown.
		if (position == 0 && showAd) {
			return 1;
		} else if (adList != null && adList.size() > 0 && isAdIndex) {
			return 2;
		} else {
			return 3;
		}
	}

	public BaseRecyclerAdapter.OnItemClickListener getItemClickListener() {
		return itemClickListener;
	}

	/**
	 * position here is already an adList index resolved by onBindViewHolder, and that same index
	 * is what onAdClick receives.
	 */
	public void bindAdItem(RecyclerView.ViewHolder holder, final int position) {
		AdViewHolder adViewHolder = (AdViewHolder) holder;
		AdInfo adInfo = adList.get(position);

		Logger.info("position = " + position);
		adViewHolder.adTag.setText("广告");

		ImageRequest request = ImageLoader2.newRequest(context);
		request.into(adViewHolder.adImage);
		request.setUrl(adInfo.cover);
		request.setPlaceholderResId(R.drawable.placeholder_image);
		request.display();
		adViewHolder.adTitle.setText(adInfo.name);
		adViewHolder.adDescr.setText(adInfo.descr);

		// Set on every bind, so it replaces the listener left by whichever ad this recycled holder
		// showed before.
		adViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onAdClick(position);
			}
		});
	}

	public void setShowAd(boolean showAd) {
		this.showAd = showAd;
	}

	public void setListener(OnAdClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (1 == getItemViewType(position)) {
			RecommendContainerHolder recommendHolder = (RecommendContainerHolder) holder;
			// The nested adapter belongs to the holder, so it is filled from recommendList once;
			// later binds of the same holder only call notifyDataSetChanged on what it already
			// holds.
			if (recommendHolder.adapter.getItemCount() > 0) {
				recommendHolder.adapter.notifyDataSetChanged();
			} else {
				recommendHolder.adapter.addAll(recommendList);
			}
		} else if (2 == getItemViewType(position)) {
			// getItemViewType already found a matching ad for this position, so the default index
			// of 0 is not used in that case.
			int adIndex = 0;
			if (adList != null && adList.size() > 0) {
				for (int i = 0; i < adList.size(); i++) {
					AdInfo adInfo = adList.get(i);
					Logger.info("i = " + i + " adData.get(i).serial_number = " + adInfo.serial_number);
					if (position == adInfo.serial_number) {
						adIndex = i;
						break;
					}
				}
			}
			bindAdItem(holder, adIndex);

		} else {

			// map the adapter position to an index in gameList, skipping the recommend row and preceding ads
			if (showAd) {
				position = position - 1;
			}
			// Example: showAd on, ads at positions 3 and 6, binding position 5: it becomes 4, the
			// shifted ad slots are 2 and 5, one of them is at or before 4, so gameList index 3 is
			// bound.
			if (adList != null && adList.size() > 0) {
				int adCount = 0;
				for (int i = 0; i < adList.size(); i++) {
					int adSort = adList.get(i).serial_number;
					if (showAd) {
						adSort = adSort - 1;
					}
					if (position >= adSort) {
						adCount++;
					}
				}
				position = position - adCount;
			}

			bindItemViewHolder(holder, position);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		if (viewType == 1) {
			RecyclerView recyclerView = new RecyclerView(context);
			recyclerView.setBackgroundColor(context.getResources().getColor(R.color.white));
			return new RecommendContainerHolder(recyclerView);
		} else if (viewType == 2) {
			// Inflated with a null parent, so the layout root's layout_ attributes are not
			// applied.
			View view = LayoutInflater.from(context).inflate(R.layout.game_list_ad_item_layout, null);
			return new AdViewHolder(view);
		} else if (viewType == 3) {
			return createItemViewHolder(parent, viewType);
		}
		// getItemViewType only returns 1, 2 or 3, so this line is not reached.
		return null;
	}

	public void setItemClickListener(BaseRecyclerAdapter.OnItemClickListener onItemClickListener) {
		this.itemClickListener = onItemClickListener;
	}

	public abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);

	public abstract void bindItemViewHolder(RecyclerView.ViewHolder holder, int position);

	/**
	 * Each strip holder owns its own RecommendAdapter and horizontal layout manager; it is an
	 * inner class because it reads the outer adapter's context.
	 */
	public class RecommendContainerHolder extends RecyclerView.ViewHolder {

		RecyclerView recyclerView;
		RecommendAdapter adapter;

		public RecommendContainerHolder(View itemView) {
			super(itemView);
			recyclerView = (RecyclerView) itemView;
			adapter = new RecommendAdapter(context, R.layout.home_game_tuijian_item_layout);
			recyclerView.setAdapter(adapter);
			recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
		}
	}

	public interface OnAdClickListener {
		void onAdClick(int position);
	}

	public class AdViewHolder extends RecyclerView.ViewHolder {

		public TextView adTag;
		public ImageView adImage;
		public TextView adTitle;
		public TextView adDescr;

		public AdViewHolder(View itemView) {
			super(itemView);
			adTag = (TextView) itemView.findViewById(R.id.game_ad_item_ad);
			adImage = (ImageView) itemView.findViewById(R.id.game_ad_item_image);
			adTitle = (TextView) itemView.findViewById(R.id.game_ad_item_title);
			adDescr = (TextView) itemView.findViewById(R.id.game_ad_item_descr);
		}
	}

	/**
	 * Binds each recommended game to an image and a title, and handles taps itself instead of
	 * going through the outer adapter's listeners.
	 */
	public class RecommendAdapter extends BaseRecyclerAdapter<GameBrief, RecommendAdapter.RecommendViewHolder> {

		protected RecommendAdapter(Context context, int layoutId) {
			super(context, layoutId);
		}

		@Override
		protected RecyclerView.ViewHolder createViewHolder(View itemView, int viewType) {
			return new RecommendViewHolder(itemView);
		}

		@Override
		protected void bindItem(RecommendViewHolder holder, GameBrief item, int position) {
			ImageLoader.load(holder.image, item.picurl);
			holder.title.setText(item.title);
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When group_num parses above 1 or gametype is 1, 2 or 4, gamestate below 3
					// opens ApplyGameActivity and 3 or more opens GameGroupActivity; any other
					// game opens GameDetailActivity with its groupid too. Example: gametype 2 with
					// gamestate 1 opens ApplyGameActivity.
					if (NumberParser.parseInt(item.group_num) > 1 || 1 == item.gametype || 4 == item.gametype || 2 == item.gametype) {
						if (item.gamestate < 3) {
							Intent i = new Intent(GameAdapter.this.context, ApplyGameActivity.class);
							i.putExtra("gameid", item.gameid);
							GameAdapter.this.context.startActivity(i);
						} else {
							Intent i = new Intent(GameAdapter.this.context, GameGroupActivity.class);
							i.putExtra("gameid", item.gameid);
							GameAdapter.this.context.startActivity(i);
						}
					} else {
						Intent intent = new Intent(GameAdapter.this.context, GameDetailActivity.class);
						intent.putExtra("gameid", item.gameid);
						intent.putExtra("groupid", item.groupid);
						GameAdapter.this.context.startActivity(intent);
					}
				}
			});
		}

		class RecommendViewHolder extends RecyclerView.ViewHolder {

			public ImageView image;
			public TextView title;

			public RecommendViewHolder(View itemView) {
				super(itemView);
				image = itemView.findViewById(R.id.tuijian_image);
				title = itemView.findViewById(R.id.tuijian_name);
			}
		}
	}

}
