/*
 * Displays the games handed over in the "games" extra as one flat list split into titled sections.
 * Each group in that extra has a description and a list of games. createContentView drops empty
 * groups and concatenates the rest into the ScheduleAdapter's gameList. It also fills the
 * SectionHeaderAdapter's parallel start and title arrays, which the SectionDecoration is built
 * from. A tap routes the game to the apply, group or detail page and then closes this screen,
 * while the right title button opens game creation instead.
 */
package com.solrenor.brother.ui.game;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrenor.brother.R;
import com.solrenor.brother.db.GolfDataStore;
import com.solrenor.brother.model.GameBrief;
import com.solrenor.brother.model.KeyedList;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.ui.game.list.ScheduleAdapter;
import com.solrenor.brother.ui.game.list.SectionHeaderAdapter;
import com.solrenor.brother.recycler.BaseRecyclerAdapter;
import com.solrenor.brother.recycler.DividerItemDecoration;
import com.solrenor.brother.common.recycler.section.SectionDecoration;
import com.solrenor.brother.util2.NumberParser;

import java.util.ArrayList;

public class GameMeRunningGameActivity extends BaseTitleActivity {
	
	RecyclerView recyclerView;
	ScheduleAdapter listAdapter;
	SectionHeaderAdapter groupAdapter;
	ArrayList<KeyedList> games;
	
	@Override
	protected View createContentView() {
		setTitle("我今天的比赛");
		setRightText("继续创建");
		// The extra must be present, since the code below reads its size and elements without a
		// null check.
		games = (ArrayList<KeyedList>)getIntent().getSerializableExtra("games");
		View contentView = getLayoutInflater().inflate(R.layout.recyclerview_layout, null);
		
		recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerview_layout);
		listAdapter = new ScheduleAdapter(this);
		groupAdapter = new SectionHeaderAdapter(this, listAdapter);
        recyclerView.setAdapter(groupAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        SectionDecoration decoration = new SectionDecoration(groupAdapter);
        recyclerView.addItemDecoration(decoration);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, getResources().getColor(R.color.color_dddcdc), 1));
        
        listAdapter.setItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
			
			@Override
			public void onItemClick(View v, int position) {
				GameBrief gameItem = listAdapter.gameList.get(position);
				// Multi-group games and game types 1, 4 and 2 open the apply/group page
				if(NumberParser.parseInt(gameItem.group_num) > 1
						|| 1 == gameItem.gametype
						|| 4 == gameItem.gametype
						|| 2 == gameItem.gametype) {
					// A gamestate below 3 opens the apply page and 3 or above opens the group
					// page; for example, group_num "2" with gamestate 3 lands on
					// GameGroupActivity.
					if(gameItem.gamestate < 3) {
						Intent intent = new Intent(GameMeRunningGameActivity.this, ApplyGameActivity.class);
						intent.putExtra("gameid", gameItem.gameid);
						GameMeRunningGameActivity.this.startActivity(intent);
					} else {
						Intent intent = new Intent(GameMeRunningGameActivity.this, GameGroupActivity.class);
						intent.putExtra("gameid", gameItem.gameid);
						GameMeRunningGameActivity.this.startActivity(intent);
					}
				} else {
					// A gamestate of -1 is looked up in the local GolfDataStore by its parsed id;
					// if nothing is stored, the tap does nothing and, because of the early return,
					// this screen stays open.
					if(gameItem.gamestate == -1) {
						GolfDataStore dataStore = new GolfDataStore(GameMeRunningGameActivity.this);
						if(dataStore.getGame(NumberParser.parseInt(gameItem.gameid)) == null) {
							return;
						}
					}
					Intent intent = new Intent(GameMeRunningGameActivity.this, GameDetailActivity.class);
					if(gameItem.gamestate == -1) {
						// Games with state -1 pass their id as an int under offlinegameid with
						// group "-1", while the others pass the string gameid and their own
						// groupid.
						intent.putExtra("offlinegameid", NumberParser.parseInt(gameItem.gameid));
						intent.putExtra("groupid", "-1");
						GameMeRunningGameActivity.this.startActivity(intent);
					} else {
						intent.putExtra("gameid", gameItem.gameid);
						intent.putExtra("groupid", gameItem.groupid);
						GameMeRunningGameActivity.this.startActivity(intent);
					}
				}
				// Every navigation branch reaches this, so the opened page replaces this list
				// rather than stacking on it.
				finish();
			}
		});
        
        //先把空的组去掉
        for(int i=games.size()-1; i>=0; i--) {
        	if(games.get(i).list == null || games.get(i).list.size() == 0) {
        		games.remove(i);
        	}
        }
        
        ArrayList<GameBrief> list = new ArrayList<GameBrief>();
        listAdapter.gameList.clear();
        // New int arrays start at zero, which the += accumulation below relies on.
        groupAdapter.sectionStarts = new int[games.size()];
        groupAdapter.sectionTitles = new String[games.size()];
        for(int i=0; i<games.size(); i++) {
        	if(i == 0) {
        		groupAdapter.sectionStarts[0] = 0;
        	} else {
        		// sectionStarts[i] becomes the sum of the sizes of all earlier groups, which is
        		// the flat index of that group's first item; sectionStarts[0] is 0 and adds
        		// nothing. Sizes 2, 3 and 1 give starts 0, 2 and 5.
        		for(int j=0; j<i; j++) {
        			groupAdapter.sectionStarts[i] += (games.get(j).list.size()+groupAdapter.sectionStarts[0]);
        		}
        	}
        	groupAdapter.sectionTitles[i] = games.get(i).descr;
        	list.addAll(games.get(i).list);
        }
        listAdapter.gameList.addAll(list);
        
        listAdapter.notifyDataSetChanged();
		
		return contentView;
	}
	
	@Override
	protected void onRightButtonClick() {
		super.onRightButtonClick();
		// Type 3 is passed to CreateGameActivity as is; finishing here means that coming back from
		// creation does not return to this list.
		Intent intent = new Intent(GameMeRunningGameActivity.this, CreateGameActivity.class);
	    intent.putExtra("type", 3);
		startActivity(intent);
		finish();
	}

}
