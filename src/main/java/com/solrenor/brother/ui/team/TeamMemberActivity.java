/*
 * Shows a team's roster in one of two modes chosen by listMode: a default view with admins first
 * and members grouped under sticky headers by the first character of their pinyin name, with a
 * side bar for jumping, or a handicap view listing members in the order the server returns for
 * order "handicap". onResume reloads whichever mode is active, and the title bar's right button
 * opens a popup that switches modes or, for team admins, opens member deletion and role screens.
 * Both lists carry a search header that hides the title bar and fades in a search fragment fed
 * with admins and members. The adapters read the activity's shared admins, members, chadianMembers
 * and isCurrentUserInTeam fields directly, so every change to those lists must be followed by a
 * notifyDataSetChanged on the matching adapter.
 */
package com.solrenor.brother.ui.team;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.solrenor.brother.R;
import com.solrenor.brother.UserPrefs;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.ProgressHelper;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.match.TeamMembersResponse;
import com.solrenor.brother.model.Friend;
import com.solrenor.brother.request.TeamUserListRequest;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.ui.friends.FriendDetailActivity;
import com.solrenor.brother.ui.friends.FriendSearchResultFragment;
import com.solrenor.brother.ui.friends.SelectFriendListActivity;
import com.solrenor.brother.util2.ListPopupWindow;
import com.solrenor.brother.util2.PinyinUtil;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.SideBar;
import com.solrenor.brother.widget.stickylistheaders.StickyListHeadersAdapter;
import com.solrenor.brother.widget.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 球队成员
 */
public class TeamMemberActivity extends BaseTitleActivity implements
		StickyListHeadersListView.OnStickyHeaderChangedListener,
		StickyListHeadersListView.OnStickyHeaderOffsetChangedListener {

	/**
	 * Holds the most recently parsed response from either loadMembers or loadHandicapRanking,
	 * whichever finished last.
	 */
	private TeamMembersResponse lastResponse;
	/**
	 * Read from the "teamid" intent extra, 0 when absent, and sent with both requests and
	 * forwarded to every screen opened from here.
	 */
	private int teamId;
	/**
	 * When true the right button reads "管理" and the popup adds the delete and role-setting items.
	 */
	private boolean teamAdmin;
	/**
	 * Read from the intent and passed on unchanged to TeamManageActivity.
	 */
	private int teamCreatorId;

	/**
	 * Decides where a tapped row leads; it is recomputed only by loadMembers, by matching the
	 * stored user id against admins and members.
	 */
	private boolean isCurrentUserInTeam = false;
	/**
	 * Non-admin members for the default view; StickyMemberAdapter.sortMembers reorders this list
	 * in place, so its order is the on-screen order after admins.
	 */
	private ArrayList<Friend> members = new ArrayList<Friend>();
	private ArrayList<Friend> admins = new ArrayList<Friend>();
	/**
	 * Members for the handicap view, filled only by loadHandicapRanking and shown by
	 * MemberListAdapter.
	 */
	private ArrayList<Friend> chadianMembers = new ArrayList<Friend>();

	/**
	 * 0 selects the default sticky view and 1 the handicap view; onResume uses it to pick which
	 * request to run again.
	 */
	private int listMode = 0;

	/**
	 * Created lazily by showSearchFragment and reused afterwards; onBackPressed checks whether it
	 * is attached.
	 */
	private FriendSearchResultFragment sFR;

	private StickyListHeadersListView stickyListView;
	private SideBar sideBar;
	private StickyMemberAdapter stickyAdapter;

	private ListView chadianListView;
	private MemberListAdapter memberAdapter;

	/**
	 * Shown in default mode and hidden in handicap mode, always toggled opposite to
	 * chadianListView.
	 */
	private View refreshHeadLayout;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here means the roster is fetched again when returning from the delete or
		// manage screens started from the popup.
		if (listMode == 0) {
			loadMembers();
		} else if (listMode == 1) {
			loadHandicapRanking();
		}
	}

	@SuppressLint("InflateParams")
	@Override
	protected View createContentView() {
		// The intent extras are read here rather than in onCreate, so every field below is set
		// before either list is built.
		teamId = getIntent().getIntExtra("teamid", 0);
		teamAdmin = getIntent().getBooleanExtra("teamadmin", false);
		teamCreatorId = getIntent().getIntExtra("teamcreatorid", 0);

		setTitle("球队成员");
		if (teamAdmin) {
			setRightText("管理");
		} else {
			setRightText("排序");
		}

		View contentView = getLayoutInflater().inflate(R.layout.team_member_layout, null);
		refreshHeadLayout = contentView.findViewById(R.id.team_member_refresh_head_layout);

		stickyListView = (StickyListHeadersListView) contentView.findViewById(R.id.refresh_listheader_listview_id);
		stickyListView.setOnStickyHeaderChangedListener(this);
		stickyListView.setOnStickyHeaderOffsetChangedListener(this);
		sideBar = (SideBar) contentView.findViewById(R.id.refresh_listheader_sidebar);
		// The search header is added before setAdapter, which older Android versions require for
		// ListView headers.
		addSearchHeader(stickyListView);
		stickyAdapter = new StickyMemberAdapter();
		stickyListView.setAdapter(stickyAdapter);

		chadianListView = (ListView) contentView.findViewById(R.id.team_member_chadian_listview);
		addSearchHeader(chadianListView);
		memberAdapter = new MemberListAdapter();
		chadianListView.setAdapter(memberAdapter);

		return contentView;
	}

	@SuppressLint("InflateParams")
	private void addSearchHeader(View parentView) {
		// The wrapper layout, not the search view itself, becomes the list header, and it is added
		// as non-selectable so taps on it reach only the inner view's click listener.
		LinearLayout linearLayout = new LinearLayout(TeamMemberActivity.this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		if (parentView.equals(stickyListView)) {
			stickyListView.addHeaderView(linearLayout, null, false);
		} else if (parentView.equals(chadianListView)) {
			chadianListView.addHeaderView(linearLayout, null, false);
		}

		View searchHead = getLayoutInflater().inflate(R.layout.friend_search_head_layout, null);
		// this id is checked in onClick to open the search
		searchHead.setId(256);
		linearLayout.addView(searchHead, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(TeamMemberActivity.this, 50)));
		// Clicks go to this activity's onClick, which opens the search when it sees the header's
		// id.
		searchHead.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == 256) {
			// The title bar is hidden first so the search layout takes its place;
			// hideSearchFragment shows it again.
			hideTitleBar();
			showSearchFragment();
		}
	}

	/**
	 * Fetches the default roster; a failed request leaves the lists and views as they were and
	 * shows nothing to the user.
	 */
	private void loadMembers() {
		TeamUserListRequest request = new TeamUserListRequest();
		request.teamid = teamId;

		apiClient.requestAsync(request, TeamMembersResponse.class, new ApiCallback() {

			@Override
			public void onSuccess(int code, Object obj) {
				lastResponse = (TeamMembersResponse) obj;
				// Lists are replaced only when error_code is positive; any other value skips the
				// update entirely.
				if (lastResponse.error_code > 0) {
					admins.clear();
					members.clear();

					// Both lists are cleared and refilled in place because the adapters hold no
					// copies and read these fields directly.
					admins.addAll(lastResponse.team_admin_list);
					members.addAll(lastResponse.team_user_list);

					// Reset before scanning so a user removed from the team is no longer treated
					// as a member; admins are checked first and the members scan runs only if no
					// admin matched.
					isCurrentUserInTeam = false;
					if (!isCurrentUserInTeam) {
						for (int i = 0; i < admins.size(); i++) {
							if (admins.get(i).id == UserPrefs.getUid(getApplicationContext())) {
								isCurrentUserInTeam = true;
								break;
							}
						}
					}
					if (!isCurrentUserInTeam) {
						for (int i = 0; i < members.size(); i++) {
							if (members.get(i).id == UserPrefs.getUid(getApplicationContext())) {
								isCurrentUserInTeam = true;
								break;
							}
						}
					}

					// Called only after both lists and the flag are set, because the sort and the
					// row click handlers depend on them.
					refreshMemberList();
				}
			}

			@Override
			public void onFailure(int statusCode, String content) {

			}

		});
	}

	@SuppressLint("InflateParams")
	private void refreshMemberList() {
		// Switches back to the default view, which matters when the previous load was the handicap
		// ranking.
		refreshHeadLayout.setVisibility(View.VISIBLE);
		chadianListView.setVisibility(View.GONE);
		// Sorting must come before notifyDataSetChanged, since it rebuilds the section arrays that
		// header ids and side bar letters are read from.
		stickyAdapter.sortMembers();
		stickyAdapter.notifyDataSetChanged();

		if (members.size() > 0) {

			// The usable height is split into 27 equal slots; for a 1920 px screen at 3x density,
			// 100 dp is 300 px, giving (1920 - 300) / 27 = 60 px per slot.
			int itemHeight = (screenHeight - DensityUtil.dip2px(TeamMemberActivity.this, 100))
					/ 27;
			ViewGroup.LayoutParams params = sideBar.getLayoutParams();
			// One slot per section including the admin section, so with 5 sections the side bar is
			// 5 * 60 = 300 px tall.
			params.height = itemHeight * stickyAdapter.getSections().length;
			sideBar.requestLayout();

			sideBar.letters.clear();
			// The side bar always skips the admin section title, so letter i is section i + 1.
			for (int i = 1; i < stickyAdapter.getSections().length; i++) {
				sideBar.letters.add(stickyAdapter.getSections()[i].toString());
			}
			sideBar.setOnTouchingLetterChangedListener(new SideBar.LetterChangedListener() {

				@Override
				public void onLetterChanged(String s) {
					// An unmatched letter falls back to index 0, the first member section.
					int position = 0;
					for (int i = 0; i < sideBar.letters.size(); i++) {
						if (sideBar.letters.get(i).equals(s)) {
							position = i;
							break;
						}
					}
					// The first +1 turns the letter index into a section index, and the second
					// moves past the search header, which counts as list position 0.
					stickyListView.setSelection(stickyAdapter.getPositionForSection(position + 1) + 1);
				}
			});
			sideBar.invalidate();
		}
	}

	@Override
	protected void onRightButtonClick() {
		// Item ids rather than popup positions drive the listener, so ids 3 and 4 keep their
		// meaning whether or not the admin items are present; id 5 matches no branch and only
		// closes the popup.
		ArrayList<ListPopupWindow.Item> items = new ArrayList<ListPopupWindow.Item>();
		items.add(new ListPopupWindow.Item(1, "默认排序"));
		items.add(new ListPopupWindow.Item(2, "球队比赛差点排序"));
		if (teamAdmin) {
			items.add(new ListPopupWindow.Item(3, "删除球队成员"));
			items.add(new ListPopupWindow.Item(4, "设置队长和管理员"));
		}
		items.add(new ListPopupWindow.Item(5, "取消"));

		ListPopupWindow listPopupWindow = new ListPopupWindow(TeamMemberActivity.this, items,
				Gravity.BOTTOM);
		listPopupWindow.setOnItemSelectedListener(new ListPopupWindow.OnItemSelectedListener() {

			@Override
			public void onItemSelected(View view, int position, int id) {
				if (id == 1) {
					listMode = 0;
					loadMembers();
				} else if (id == 2) {
					listMode = 1;
					loadHandicapRanking();
				} else if (id == 3) {
					Intent intent = new Intent(TeamMemberActivity.this, SelectFriendListActivity.class);
					intent.putExtra("from", "deleteteammember");
					// Only non-admin members are offered for deletion; admins are not part of this
					// extra.
					intent.putExtra("data", members);
					intent.putExtra("teamid", teamId);
					startActivity(intent);
				} else if (id == 4) {
					Intent intent = new Intent(TeamMemberActivity.this, TeamManageActivity.class);
					intent.putExtra("teamcreatorid", teamCreatorId);
					intent.putExtra("teamid", teamId);
					startActivity(intent);
				}
			}
		});
		listPopupWindow.show();
	}

	private void showSearchFragment() {
		FragmentManager manager = getSupportFragmentManager();
		// The fragment is built only once. Its allFriends list is taken again from admins and
		// members on every show, so later reloads update the search results.
		if (sFR == null) {
			sFR = new FriendSearchResultFragment();
			sFR.setListener(new FriendSearchResultFragment.SearchResultListener() {

				@Override
				public void onClear() {
				}

				@Override
				public void onCancel() {
					hideSearchFragment();
				}

				@Override
				public void onFriendChecked(Friend f) {
				}

				@Override
				public void onFriendClicked(Friend user) {
					Intent intent = new Intent(TeamMemberActivity.this, FriendDetailActivity.class);
					intent.putExtra("uid", user.id);
					startActivity(intent);
				}
			});
		}

		// The container is made visible before the fragment is added so the transaction has a
		// laid-out parent.
		contentView.findViewById(R.id.search_layout).setVisibility(View.VISIBLE);
		ArrayList<Friend> friends = new ArrayList<Friend>();
		friends.addAll(admins);
		friends.addAll(members);
		sFR.allFriends = friends;
		sFR.selectMode = false;
		// The same fragment instance is added again on each show; hideSearchFragment removes it,
		// which keeps the add valid.
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.add(R.id.search_layout, sFR);
		transaction.commit();
		contentView.findViewById(R.id.search_layout).requestFocus();
		contentView.findViewById(R.id.search_layout).setClickable(true);

		// Alpha starts at 0 and animates to 1 over 250 ms; the input gets focus only once the fade
		// ends.
		contentView.findViewById(R.id.search_layout).setAlpha(0);
		contentView.findViewById(R.id.search_layout).animate().alpha(1.0f)
				.setDuration(250L)
				.setListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator animation) {

					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}

					@Override
					public void onAnimationEnd(Animator animation) {
						contentView.findViewById(R.id.search_layout).setAlpha(1.0f);
						sFR.focusInput();
					}

					@Override
					public void onAnimationCancel(Animator animation) {

					}
				}).start();
	}

	private void hideSearchFragment() {
		// The fade-out runs first and the fragment is torn down in onAnimationEnd, so the search
		// stays visible while it fades.
		showTitleBar();
		contentView.findViewById(R.id.search_layout).setAlpha(1.0f);
		contentView.findViewById(R.id.search_layout).animate().alpha(0.0f)
				.setDuration(250L)
				.setListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						// The keyword is cleared before removal so the next show starts with an
						// empty search.
						sFR.setKeyword("");
						FragmentManager manager = getSupportFragmentManager();
						FragmentTransaction transaction = manager.beginTransaction();
						transaction.detach(sFR);
						transaction.remove(sFR);
						transaction.commit();
						((ViewGroup) contentView.findViewById(R.id.search_layout)).removeAllViews();
						contentView.findViewById(R.id.search_layout).setVisibility(View.GONE);
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}
				}).start();
	}

	@Override
	public void onBackPressed() {
		// isAdded is true only between showSearchFragment and the end of the hide animation, so
		// back closes the search instead of leaving the screen.
		if (sFR != null && sFR.isAdded()) {
			hideSearchFragment();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Presents admins followed by members as one list, where section 0 spans the admins and each
	 * later section starts where the first pinyin character of a member's display name changes.
	 */
	class StickyMemberAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

		/**
		 * Flat list positions, counting admins first, where each section begins; null until
		 * sortMembers runs.
		 */
		private int[] sectionPositions;
		/**
		 * Same length as sectionPositions, with the admin title at index 0 and the pinyin of each
		 * section's first member after it.
		 */
		private String[] sectionTitles;

		StickyMemberAdapter() {
		}

		@Override
		public int getCount() {
			// Admins occupy positions 0 to admins.size() - 1 and members follow, so with 2 admins
			// position 3 is members.get(1).
			return members.size() + admins.size();
		}

		@Override
		public Object getItem(int position) {
			return position < admins.size() ? admins.get(position) : members.get(position
					- admins.size());
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Friend g = position < admins.size() ? admins.get(position) : members
					.get(position - admins.size());
			StickyViewHolder holder;
			// Handicap, sign and checkbox views are hidden once when a row is created; recycled
			// rows keep that state because this adapter never shows them.
			if (convertView == null) {
				convertView = LayoutInflater.from(TeamMemberActivity.this).inflate(
						R.layout.friend_list_item, null);
				holder = new StickyViewHolder();
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.friend_list_item_checkbox);
				holder.cover = (ImageView) convertView.findViewById(R.id.cover);
				holder.nicknameView = (TextView) convertView.findViewById(R.id.nickname);
				holder.handicapView = (TextView) convertView.findViewById(R.id.chadian);
				holder.signView = (TextView) convertView.findViewById(R.id.sign);
				holder.rightTextView = (TextView) convertView.findViewById(R.id.right_text);
				holder.checkBox.setVisibility(View.GONE);
				holder.handicapView.setVisibility(View.GONE);
				holder.signView.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (StickyViewHolder) convertView.getTag();
			}
			convertView.setBackgroundResource(R.drawable.white_cecece);

			ImageLoader.load(holder.cover, g.cover, R.drawable.defuserlogo);
			// The shown name prefers the team nickname, then the mark name, then the nickname,
			// with the same order getDisplayName uses for sorting.
			String nickname = "";
			if (!StringUtils.isEmpty(g.team_user_nickname)) {
				nickname = g.team_user_nickname;
			} else if (!StringUtils.isEmpty(g.markname)) {
				nickname = g.markname;
			} else if (!StringUtils.isEmpty(g.nickname)) {
				nickname = g.nickname;
			} else {
				nickname = "";
			}
			holder.nicknameView.setText(nickname);

			// Gender 0 shows the boy icon and 1 the girl icon, each drawn 15 dp square to the
			// right of the name.
			switch (g.gender) {
			case 0: {
				Drawable drawable = getResources().getDrawable(R.drawable.boy);
				drawable.setBounds(0, 0, DensityUtil.dip2px(TeamMemberActivity.this, 15),
						DensityUtil.dip2px(TeamMemberActivity.this, 15));
				holder.nicknameView.setCompoundDrawables(null, null, drawable, null);
				break;
			}
			case 1: {
				Drawable drawable = getResources().getDrawable(R.drawable.girl);
				drawable.setBounds(0, 0, DensityUtil.dip2px(TeamMemberActivity.this, 15),
						DensityUtil.dip2px(TeamMemberActivity.this, 15));
				holder.nicknameView.setCompoundDrawables(null, null, drawable, null);
				break;
			}
			}

			// A rightTextView is shown only for isSkipper equal to 1, and is hidden otherwise
			// because rows are recycled.
			if (g.isSkipper == 1) {
				holder.rightTextView.setVisibility(View.VISIBLE);
				holder.rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				holder.rightTextView.setTextColor(getResources().getColor(R.color.color_0099ff));
				holder.rightTextView.setText("队长");
			} else {
				holder.rightTextView.setVisibility(View.GONE);
			}
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Members of the team open the member's team card; anyone else gets the
					// general profile screen.
					if (isCurrentUserInTeam) {
						Intent intent = new Intent(TeamMemberActivity.this, TeamCardActivity.class);
						intent.putExtra("teamid", teamId);
						intent.putExtra("userid", g.id);
						startActivity(intent);
					} else {
						Intent intent = new Intent(TeamMemberActivity.this, FriendDetailActivity.class);
						intent.putExtra("uid", g.id);
						startActivity(intent);
					}
				}
			});
			return convertView;
		}

		class StickyViewHolder {
			ImageView cover;
			TextView nicknameView;
			TextView handicapView;
			TextView signView;
			TextView rightTextView;
			CheckBox checkBox;
		}

		@Override
		public long getHeaderId(int position) {
			// The header id is the first character of the section title, so every row in a section
			// shares one sticky header.
			return sectionTitles[getSectionForPosition(position)].charAt(0);
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			// A new TextView is built for each call and convertView is not reused.
			TextView view = new TextView(TeamMemberActivity.this);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(params);
			view.setPadding(getResources().getDimensionPixelSize(R.dimen.paddingLeft),
					DensityUtil.dip2px(TeamMemberActivity.this, 1), 0, DensityUtil.dip2px(
							TeamMemberActivity.this, 1));
			view.setBackgroundColor(getResources().getColor(R.color.color_f5f5f5));
			view.setTextColor(getResources().getColor(R.color.color_333333));

			view.setText(sectionTitles[getSectionForPosition(position)].toString());

			return view;
		}

		/**
		 * Builds section starts as flat positions; for 2 admins and sorted members whose pinyin
		 * begins A, A, B this gives 0, 2 and 4.
		 */
		private int[] computeSectionStarts() {
			ArrayList<Integer> starts = new ArrayList<Integer>();

			starts.add(0);
			// The members section always starts at admins.size(), so with no admins the first two
			// starts are both 0.
			starts.add(admins.size());
			if (members.size() > 0) {
				// PinyinUtil.getPinyin gives "#" for a name without letters, so charAt(0) is safe.
				char lastChar = PinyinUtil.getPinyin(getDisplayName(0)).charAt(0);
				for (int i = 1; i < members.size(); i++) {
					char currentChar = PinyinUtil.getPinyin(getDisplayName(i)).charAt(0);
					// Only a change from the previous member's first character opens a section,
					// which relies on members already being sorted by that character.
					if (currentChar != lastChar) {
						starts.add(admins.size() + i);
						lastChar = currentChar;
					}
				}
			}
			int[] result = new int[starts.size()];
			for (int i = 0; i < starts.size(); ++i) {
				result[i] = starts.get(i);
			}
			return result;
		}

		/**
		 * Must run after computeSectionStarts, since it sizes its result from sectionPositions and
		 * converts each start back to a member index.
		 */
		private String[] computeSectionTitles() {
			String[] result = new String[sectionPositions.length];
			result[0] = "管理员";
			for (int i = 1; i < sectionPositions.length; ++i) {
				// A member start minus admins.size() is a members index; for starts 0, 2, 4 with 2
				// admins, sections 1 and 2 take their titles from members 0 and 2.
				if ((sectionPositions[i] - admins.size()) <= members.size() - 1) {
					result[i] = PinyinUtil.getPinyin(getDisplayName(sectionPositions[i] - admins.size()));
				} else {
					break;
				}
			}
			return result;
		}

		@Override
		public Object[] getSections() {
			return sectionTitles;
		}

		@Override
		public int getPositionForSection(int sectionIndex) {
			if (sectionPositions.length == 0) {
				return 0;
			}
			// Out-of-range indexes are clamped, so an index past the end returns the last
			// section's start instead of failing.
			if (sectionIndex >= sectionPositions.length) {
				sectionIndex = sectionPositions.length - 1;
			} else if (sectionIndex < 0) {
				sectionIndex = 0;
			}
			return sectionPositions[sectionIndex];
		}

		/**
		 * Returns the section before the first start greater than position; with starts 0, 2, 4,
		 * position 3 stops at start 4 and returns 1, while position 4 or more returns 2.
		 */
		@Override
		public int getSectionForPosition(int position) {
			for (int i = 0; i < sectionPositions.length; ++i) {
				if (position < sectionPositions[i]) {
					return i - 1;
				}
			}
			return sectionPositions.length - 1;
		}

		/**
		 * Takes a members index, not a flat list position, so callers subtract admins.size()
		 * first.
		 */
		private String getDisplayName(int position) {
			String displayName = "";
			if (!StringUtils.isEmpty(members.get(position).team_user_nickname)) {
				displayName = members.get(position).team_user_nickname;
			} else if (!StringUtils.isEmpty(members.get(position).markname)) {
				displayName = members.get(position).markname;
			} else if (!StringUtils.isEmpty(members.get(position).nickname)) {
				displayName = members.get(position).nickname;
			} else {
				displayName = "";
			}
			return displayName;
		}

		/**
		 * Stores each member's pinyin in indexLetter before sorting, because the comparator reads
		 * that field rather than the name.
		 */
		public void sortMembers() {
			for (int i = 0; i < members.size(); i++) {
				members.get(i).indexLetter = PinyinUtil.getPinyin(getDisplayName(i));
			}
			// Collections.sort is stable, so members sharing a first character keep the order the
			// server returned.
			Collections.sort(members, new Comparator<Friend>() {

				@Override
				public int compare(Friend lhs, Friend rhs) {
					// Members are ordered only by the first character's code value; the rest of
					// the pinyin does not affect order.
					return lhs.indexLetter.charAt(0) - rhs.indexLetter.charAt(0);
				}
			});
			// Starts are computed before titles, because computeSectionTitles reads
			// sectionPositions.
			sectionPositions = computeSectionStarts();
			sectionTitles = computeSectionTitles();
		}
	}

	/**
	 * Shows chadianMembers as a plain list with handicap and sign, used only in handicap mode.
	 */
	class MemberListAdapter extends BaseAdapter {

		MemberListAdapter() {
		}

		@Override
		public int getCount() {
			return chadianMembers.size();
		}

		@Override
		public Object getItem(int position) {
			return chadianMembers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Friend g = chadianMembers.get(position);
			MemberViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(TeamMemberActivity.this).inflate(
						R.layout.friend_list_item, null);
				holder = new MemberViewHolder();
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.friend_list_item_checkbox);
				holder.cover = (ImageView) convertView.findViewById(R.id.cover);
				holder.nicknameView = (TextView) convertView.findViewById(R.id.nickname);
				holder.handicapView = (TextView) convertView.findViewById(R.id.chadian);
				holder.signView = (TextView) convertView.findViewById(R.id.sign);
				holder.checkBox.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (MemberViewHolder) convertView.getTag();
			}
			convertView.setBackgroundResource(R.drawable.white_cecece);

			ImageLoader.load(holder.cover, g.cover, R.drawable.defuserlogo);
			String nickname = "";
			if (!StringUtils.isEmpty(g.team_user_nickname)) {
				nickname = g.team_user_nickname;
			} else if (!StringUtils.isEmpty(g.markname)) {
				nickname = g.markname;
			} else if (!StringUtils.isEmpty(g.nickname)) {
				nickname = g.nickname;
			} else {
				nickname = "";
			}
			holder.nicknameView.setText(nickname);
			// Gender 0 shows the boy icon and any other value the girl icon.
			holder.nicknameView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					g.gender == 0 ? R.drawable.boy : R.drawable.girl, 0);
			// The handicap line is shown with the "差点：" prefix only when a handicap value is
			// present.
			if (StringUtils.isEmpty(g.handicap)) {
				holder.handicapView.setVisibility(View.GONE);
			} else {
				holder.handicapView.setVisibility(View.VISIBLE);
				holder.handicapView.setText("差点：" + g.handicap);
			}
			if (StringUtils.isEmpty(g.sign)) {
				holder.signView.setVisibility(View.GONE);
			} else {
				holder.signView.setVisibility(View.VISIBLE);
				holder.signView.setText(g.sign);
			}
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isCurrentUserInTeam) {
						Intent intent = new Intent(TeamMemberActivity.this, TeamCardActivity.class);
						intent.putExtra("teamid", teamId);
						intent.putExtra("userid", g.id);
						startActivity(intent);
					} else {
						Intent intent = new Intent(TeamMemberActivity.this, FriendDetailActivity.class);
						intent.putExtra("uid", g.id);
						startActivity(intent);
					}
				}
			});
			return convertView;
		}

		class MemberViewHolder {
			ImageView cover;
			TextView nicknameView;
			TextView handicapView;
			TextView signView;
			CheckBox checkBox;
		}
	}

	/**
	 * Both sticky-header callbacks are registered in createContentView and take no action.
	 */
	@Override
	public void onStickyHeaderChanged(StickyListHeadersListView listView, View header, int itemPosition, long headerId) {
	}

	@Override
	public void onStickyHeaderOffsetChanged(StickyListHeadersListView listView, View header, int offset) {
	}

	/**
	 * Fetches members ordered by handicap and switches the screen to the plain list, showing a
	 * progress dialog for the duration of the request.
	 */
	private void loadHandicapRanking() {
		TeamUserListRequest request = new TeamUserListRequest();
		request.teamid = teamId;
		request.order = "handicap";

		apiClient.requestAsync(request, TeamMembersResponse.class, new ApiCallback() {
			@Override
			public void onFailure(int statusCode, String error) {
				ToastUtil.showResource(getApplicationContext(), R.string.request_net_err);
			}

			@Override
			public void onComplete() {
				super.onComplete();
				// Dismissing in onComplete closes the dialog whether the request succeeded or
				// failed.
				ProgressHelper.dismissDialog();
			}

			@Override
			public void onStart() {
				super.onStart();
				ProgressHelper.showDialog(TeamMemberActivity.this);
			}

			@Override
			public void onSuccess(int statusCode, Object obj) {
				lastResponse = (TeamMembersResponse) obj;
				// As in loadMembers, only a positive error_code counts as success; otherwise the
				// server's error_descr is shown as a toast.
				if (lastResponse.error_code > 0) {
					chadianMembers.clear();
					// Only team_user_list is used, so admins returned in team_admin_list do not
					// appear in this view.
					chadianMembers.addAll(lastResponse.team_user_list);

					// The sticky view is hidden and the plain list shown, the reverse of
					// refreshMemberList.
					refreshHeadLayout.setVisibility(View.GONE);
					chadianListView.setVisibility(View.VISIBLE);

					memberAdapter.notifyDataSetChanged();
				} else {
					ToastUtil.showMessage(getApplicationContext(), lastResponse.error_descr);
				}
			}

		});
	}
}
