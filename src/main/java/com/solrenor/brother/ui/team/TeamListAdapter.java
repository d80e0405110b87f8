/*
 * Shows a list of teams in one of two row layouts, chosen when the adapter is built: mode 0 shows
 * logo, name and player count, and mode 1 also shows the team's info text. getView inflates a row
 * only when no recycled view is passed in. It caches the row's child views in a holder stored as
 * the view tag, then rebinds every field from the team at that position. The list is kept by
 * reference, so changes the caller makes to it show up on the next refresh.
 */
package com.solrenor.brother.ui.team;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.model.TeamInfo;

import java.util.List;

public class TeamListAdapter extends BaseAdapter{
	List<TeamInfo> teams;
	Context context;
	
	/**
	 * getView binds rows only for 0 and 1; for any other value it returns the passed view as
	 * given.
	 */
	private int mode = 0; //0: 普通球队列表    1:代表搜索的球队
	
	/**
	 * Caches a normal row's child views so that a recycled row needs no findViewById lookups.
	 */
	class ItemHolder{
		ImageView logo;
		TextView name;
		TextView playerCount;
	}
	
	/**
	 * Same views as ItemHolder, plus the info text that only search rows show.
	 */
	class SearchItemHolder{
		ImageView logo;
		TextView name;
		TextView playerCount;
		TextView info;
	}
	
	/**
	 * Defaults to mode 0, the normal list layout.
	 */
	public TeamListAdapter(Context c, List<TeamInfo> teams){
		this(c, teams, 0);
	}
    
	public TeamListAdapter(Context c, List<TeamInfo> teams, int mode){
		context = c;
		this.teams = teams;
		this.mode = mode;
	}
	
	@Override
	public int getCount() {
		return teams.size();
	}

	@Override
	public Object getItem(int arg0) {
		return teams.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the id, so an id follows the slot, not the team, if the list is
		// reordered.
		return arg0;
	}

	@Override
	public View getView(int arg0, View view, ViewGroup arg2) {
		ItemHolder holder;
		SearchItemHolder searchHolder;
		TeamInfo team;
		
		if(mode == 0){
			// A null view means nothing can be recycled; otherwise the holder set as the tag at
			// inflation is reused, and its type matches because one adapter keeps one mode.
			if(view == null){
				view = LayoutInflater.from(context).inflate(R.layout.team_list_item_layout, null);
				holder = new ItemHolder();
				holder.logo = (ImageView) view.findViewById(R.id.teamlogo);
				holder.name = (TextView) view.findViewById(R.id.teamname);
				holder.playerCount = (TextView) view.findViewById(R.id.teamplayercount);
				view.setTag(holder);
			}else{
				holder = (ItemHolder)view.getTag();
			}
			
			team = teams.get(arg0);
			holder.name.setText(team.team_name);
			// Passes defteamlogo as the default image resource along with the team's picture URL.
			ImageLoader.load(holder.logo, team.team_picurl, R.drawable.defteamlogo);
			// usernum fills the gameteamcount format argument; for example, 12 players become that
			// string with 12 in it.
			holder.playerCount.setText(context.getString(R.string.gameteamcount, team.usernum));
		}else if(mode == 1){
			if(view == null){
				view = LayoutInflater.from(context).inflate(R.layout.team_list_search_item_layout, null);
				searchHolder = new SearchItemHolder();
				searchHolder.logo = (ImageView) view.findViewById(R.id.teamlogo);
				searchHolder.name = (TextView) view.findViewById(R.id.teamname);
				searchHolder.playerCount = (TextView) view.findViewById(R.id.teamplayercount);
				searchHolder.info = (TextView) view.findViewById(R.id.team_info);
				view.setTag(searchHolder);
			}else{
				searchHolder = (SearchItemHolder)view.getTag();
			}
			
			team = teams.get(arg0);
			searchHolder.name.setText(team.team_name);
			ImageLoader.load(searchHolder.logo, team.team_picurl, R.drawable.defteamlogo);
			searchHolder.playerCount.setText(context.getString(R.string.gameteamcount, team.usernum));
			searchHolder.info.setText(team.team_info);
		}
		return view;
	}

}
