/*
 * Shows search results by hosting a GameListFragment in a FrameLayout with id 256, configured with
 * the type and ScoreFilter received from the search form.
 */
package com.solrenor.brother.ui.game;

import android.view.View;
import android.widget.FrameLayout;

import com.solrenor.brother.model.ScoreFilter;
import com.solrenor.brother.ui.BaseTitleActivity;

public class GameSearchResultActivity extends BaseTitleActivity {

	String searchType;
	ScoreFilter searchRequest;
	FrameLayout container;
	GameListFragment listFragment;
	
	@Override
	protected void onStart() {
		if (null == listFragment) {
			// Before super.onStart, looks for a fragment the manager already holds in container
			// 256, such as one restored after recreation, and gives it the current type and
			// filter.
			listFragment = (GameListFragment) getSupportFragmentManager().findFragmentById(256);
			if (null != listFragment) {
				listFragment.setType(searchType);
				listFragment.headerData = searchRequest;
			}
		}
		super.onStart();
		// The fragment is configured only once. It is handed the filter, so its first load is the
		// search.
		if (null == listFragment) {
			listFragment = new GameListFragment();
			listFragment.setType(searchType);
			listFragment.headerData = searchRequest;
		}
		// commitAllowingStateLoss avoids an exception if state was already saved, and
		// executePendingTransactions attaches the fragment right away rather than later.
		if (!listFragment.isAdded()) {
			getSupportFragmentManager()
			.beginTransaction()
			.add(256, listFragment).commitAllowingStateLoss();
			getSupportFragmentManager().executePendingTransactions();
		}
	}

	@Override
	protected View createContentView() {
		setTitle("比赛搜索结果");
		searchType = getIntent().getStringExtra("type");
		searchRequest = (ScoreFilter) getIntent().getSerializableExtra("searchrequestbean");
		container = new FrameLayout(this);
		// The id must match the container id passed to add in onStart.
		container.setId(256);
		return container;
	}

}
