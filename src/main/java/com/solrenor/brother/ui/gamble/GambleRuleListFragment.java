/*
 * Shows a list of gamble rules, either the system rules or one user's rules, grouped under sticky
 * 2/3/4-player headers. onViewCreated picks the loader from ruleSource. Each loader's success
 * callback replaces rules and calls groupRules, which reorders the list by player count, rebuilds
 * sectionStarts and sectionTitles, and refreshes RuleAdapter. The adapter maps each row position
 * back to a section through sectionStarts, for both the header text and the header id. Row taps
 * open GambleRuleDetailActivity with an operate mode derived from operate, ruleSource and from;
 * select mode also adds a button that hands the rule back as a result.
 */
package com.solrenor.brother.ui.gamble;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.solrenor.brother.R;
import com.solrenor.brother.api.ApiCallback;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.match.RolesResponse;
import com.solrenor.brother.model.GambleConfig;
import com.solrenor.brother.request.ListMyRuleRequest;
import com.solrenor.brother.request.ListSysRuleRequest;
import com.solrenor.brother.ui.BaseFragment;
import com.solrenor.brother.ui.WebViewActivity;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.ListItem2Layout;
import com.solrenor.brother.widget.stickylistheaders.StickyListHeadersAdapter;
import com.solrenor.brother.widget.stickylistheaders.StickyListHeadersListView;

import java.io.Serializable;
import java.util.ArrayList;

public class GambleRuleListFragment extends BaseFragment {
	
	StickyListHeadersListView listView;
	RuleAdapter adapter;
	/**
	 * Read in onCreateView and onViewCreated, so this and the other public fields must be assigned
	 * before the view is created; "sys" and "user" each pick a loader, and any other value loads
	 * nothing.
	 */
	public String ruleSource;
	/**
	 * "add" hides the help header and makes system rules open in add mode; "select" adds a choose
	 * button on each row and changes the mode passed to the detail screen.
	 */
	public String from;	
	/**
	 * A non-empty value is passed to the detail screen unchanged, overriding the mode derived from
	 * ruleSource and from.
	 */
	public String operate;
	public String userId;
	
	/**
	 * groupRules replaces this with the titles of only the non-empty groups, kept parallel to
	 * sectionStarts.
	 */
	String[] sectionTitles = {"2人规则", "3人规则", "4人规则"};
	/**
	 * Index in rules where each section begins; null until the first groupRules call, and before
	 * that rules is empty so the adapter reports no rows.
	 */
	int[] sectionStarts = null;
	
	/**
	 * Display order after groupRules: two-player rules first, then three-player, then four-player.
	 */
	private ArrayList<GambleConfig> rules = new ArrayList<GambleConfig>();
	
	@Nullable
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.gamble_rule_list_layout, null);
		listView = (StickyListHeadersListView) rootView.findViewById(R.id.gamble_rule_list_view);
		// The help entry appears only for system rules that were not opened from the add flow.
		if ("sys".equals(ruleSource) && !"add".equals(from)) {
			ListItem2Layout item = (ListItem2Layout) app.getLayoutInflater().inflate(R.layout.list_item_2_layout, null);
			item.setArrowItem("江湖游戏规则说明", "", "", false);
			item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(app, WebViewActivity.class);
					intent.putExtra("from", "gamble_help");
					intent.putExtra("title", "江湖游戏规则说明");
					String url = networkManager.getWebApiUrl("webpage/gamble_explain/");
				intent.putExtra("url", url);
					startActivity(intent);
				}
			});
			item.setPadding(item.getPaddingLeft(), DensityUtil.dip2px(app, 12.0f), item.getPaddingRight(), DensityUtil.dip2px(app, 12.0f));
			FrameLayout layout = new FrameLayout(app);
			layout.setBackgroundColor(getResources().getColor(R.color.color_f5f5f5));
			layout.setPadding(0, DensityUtil.dip2px(app, 15.0f), 0, DensityUtil.dip2px(app, 15.0f));
			layout.addView(item);
			// Passing false for isSelectable keeps the wrapper from acting as a selectable list
			// row, while the inner item still handles its own clicks.
			listView.addHeaderView(layout, null, false);
		}
		adapter = new RuleAdapter();
		listView.setAdapter(adapter);
		
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Runs after onCreateView, so the adapter already exists when a load callback reaches
		// groupRules.
		if ("sys".equals(ruleSource)) {
			loadSysRules();
		} else if ("user".equals(ruleSource)) {
			loadUserRules();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void loadSysRules() {
		ListSysRuleRequest request = new ListSysRuleRequest();
		networkManager.requestAsync(request, RolesResponse.class, new ApiCallback() {
			
			@Override
			public void onSuccess(int stateCode, Object response) {
				RolesResponse resp = (RolesResponse) response;
				// A positive error_code takes the success path; any other value shows the server's
				// description and leaves the list as it was.
				if (resp.error_code > 0) {
					// The system rules replace the list and are grouped under the 2 / 3 / 4 player
					// headers from their own counts, as the user's rules are.
					rules.clear();
					rules.addAll(resp.userroles);
					groupRules();
				} else {
					ToastUtil.showMessage(app, resp.error_descr);
				}
			}
			
			@Override
			public void onFailure(int stateCode, String responseString) {
				ToastUtil.showResource(app, R.string.request_net_err);
			}
		});
	}
	
	public void loadUserRules() {
		ListMyRuleRequest request = new ListMyRuleRequest();
		// The user's rules are requested by userId, which must be set on the fragment before
		// loading.
		request.uid = userId;
		networkManager.requestAsync(request, RolesResponse.class, new ApiCallback() {
			
			@Override
			public void onSuccess(int stateCode, Object response) {
				RolesResponse resp = (RolesResponse) response;
				if (resp.error_code > 0) {
					rules.clear();
					rules.addAll(resp.userroles);
					groupRules();
				} else {
					ToastUtil.showMessage(app, resp.error_descr);
				}
			}
			
			@Override
			public void onFailure(int stateCode, String responseString) {
				ToastUtil.showResource(app, R.string.request_net_err);
			}
		});
	}
	
	private void groupRules() {
		
		// With no rules, a centred message with an icon above it becomes the list's empty view;
		// the grouping below still runs and produces a single section with an empty title.
		if (rules.size() == 0) {
			TextView view = new TextView(app);
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			view.setTextColor(app.getResources().getColor(R.color.color_666666));
			view.setText("您还没有规则，添加一个吧！");
			view.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			view.setCompoundDrawablePadding(DensityUtil.dip2px(app, 40.0f));
			Drawable drawable = app.getResources().getDrawable(R.drawable.gamble_icon);
			drawable.setBounds(0, 0, DensityUtil.dip2px(app, 91.0f), DensityUtil.dip2px(app, 62.0f));
			view.setCompoundDrawables(null, drawable, null, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.topMargin = DensityUtil.dip2px(app, 120.0f);
			listView.setEmptyView(view);
		}
		
		ArrayList<GambleConfig> twoPlayer = new ArrayList<GambleConfig>();
		ArrayList<GambleConfig> threePlayer = new ArrayList<GambleConfig>();
		ArrayList<GambleConfig> fourPlayer = new ArrayList<GambleConfig>();
		
		// Each rule goes into the first player-count group it matches; a rule matching none of the
		// three is dropped when rules is rebuilt below, so every remaining row belongs to a
		// contiguous group.
		for (int i = 0; i < rules.size(); i++) {
			if (rules.get(i).isTwoPlayerGame()) {
				twoPlayer.add(rules.get(i));
			} else if (rules.get(i).isThreePlayerGame()) {
				threePlayer.add(rules.get(i));
			} else if (rules.get(i).isFourPlayerGame()) {
				fourPlayer.add(rules.get(i));
			}
		}
		
		rules.clear();
		rules.addAll(twoPlayer);
		rules.addAll(threePlayer);
		rules.addAll(fourPlayer);
		
		// Section starts are offsets into the reordered list, and only non-empty groups get a
		// section. Example: 2 two-player, 3 three-player and 1 four-player rule give starts {0, 2,
		// 5}.
		if (twoPlayer.size() > 0 && threePlayer.size() > 0 && fourPlayer.size() > 0) {
			sectionStarts = new int[3];
			sectionStarts[0] = 0;
			sectionStarts[1] = twoPlayer.size();
			sectionStarts[2] = twoPlayer.size() + threePlayer.size();
			sectionTitles = new String[]{"2人规则", "3人规则", "4人规则"};
		} else if (twoPlayer.size() > 0 && threePlayer.size() > 0) {
			sectionStarts = new int[2];
			sectionStarts[0] = 0;
			sectionStarts[1] = twoPlayer.size();
			sectionTitles = new String[2];
			sectionTitles[0] = "2人规则";
			sectionTitles[1] = "3人规则";
		}  else if (twoPlayer.size() > 0 && fourPlayer.size() > 0) {
			sectionStarts = new int[2];
			sectionStarts[0] = 0;
			sectionStarts[1] = twoPlayer.size();
			sectionTitles = new String[2];
			sectionTitles[0] = "2人规则";
			sectionTitles[1] = "4人规则";
		} else if (threePlayer.size() > 0 && fourPlayer.size() > 0) {
			sectionStarts = new int[2];
			sectionStarts[0] = 0;
			sectionStarts[1] = threePlayer.size();
			sectionTitles = new String[2];
			sectionTitles[0] = "3人规则";
			sectionTitles[1] = "4人规则";
		} else {
			sectionStarts = new int[1];
			sectionTitles = new String[1];
			sectionStarts[0] = 0;
			if (twoPlayer.size() > 0) sectionTitles[0] = "2人规则";
			else if (threePlayer.size() > 0) sectionTitles[0] = "3人规则";
			else if (fourPlayer.size() > 0) sectionTitles[0] = "4人规则";
			else sectionTitles[0] = "";
		}
		
		// Rows and headers are redrawn from rules, sectionStarts and sectionTitles, which must all
		// be updated before this call.
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Serves rows from rules and serves the sticky headers and section index from sectionStarts
	 * and sectionTitles.
	 */
	class RuleAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {
		
		@Override
		public int getCount() {
			return rules.size();
		}

		@Override
		public Object getItem(int position) {
			return rules.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Row views are recycled, so the listeners are set again on each bind and capture the
			// current position.
			ListItem2Layout layout = null;
			if (convertView == null) {
				layout = (ListItem2Layout) app.getLayoutInflater().inflate(R.layout.list_item_2_layout, null);
			} else layout = (ListItem2Layout) convertView;
			layout.setArrowItem(rules.get(position).rulename, " ", " ", false);
			layout.setPadding(layout.getPaddingLeft(), DensityUtil.dip2px(app, 12.0f), layout.getPaddingRight(), DensityUtil.dip2px(app, 12.0f));
			
			// In select mode the right-hand text view becomes a blue "选择" button; tapping it puts
			// this rule in the "data" extra, sets RESULT_OK on app and finishes it.
			if (null != from && from.equals("select")) {
				layout.setIsShowArraw(false);
				layout.getRightContentView().setVisibility(View.VISIBLE);
				((View) layout.getRightContentView().getParent()).setVisibility(View.VISIBLE);
				layout.getRightContentView().setBackgroundResource(R.drawable.blue_btn_round_5dp);
				layout.getRightContentView().setPadding(DensityUtil.dip2px(app, 15.0f), 
						DensityUtil.dip2px(app, 5.0f), DensityUtil.dip2px(app, 15.0f), DensityUtil.dip2px(app, 5.0f));
				layout.getRightContentView().setTextColor(app.getResources().getColor(R.color.white));
				layout.getRightContentView().setText("选择");
				layout.getRightContentView().setClickable(true);
				layout.getRightContentView().setGravity(Gravity.CENTER);
				layout.getRightContentView().setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("data", (Serializable) rules.get(position));
						app.setResult(Activity.RESULT_OK, intent);
						app.finish();
					}
				});
			}
			
			// Tapping the row itself opens the detail screen for this rule.
			layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(app, GambleRuleDetailActivity.class);
					intent.putExtra("data", (Serializable) rules.get(position));
					// Mode precedence: an explicit operate wins. Otherwise system rules open as
					// "add" when from is "add" and as "watch" in all other cases, and user rules
					// open as "modify_select" in select mode or "modify" otherwise.
					if (!StringUtils.isEmpty(operate)) {
						intent.putExtra("operate", operate);
					} else {
						if ("sys".equals(ruleSource)) {
							intent.putExtra("operate", "add".equals(from) ? "add" : "watch");
						} else if ("user".equals(ruleSource)) {
							intent.putExtra("operate", "select".equals(from) ? "modify_select" : "modify");
						}
					}
					// In select mode, a rule with an empty userruleid is opened with "select",
					// replacing the mode chosen above; for example, a system rule in select mode
					// changes from "watch" to "select".
					if ("select".equals(from)) {
						if (StringUtils.isEmpty(rules.get(position).userruleid)) {
							intent.putExtra("operate", "select");
						}
					}
					intent.putExtra("from", from);
					
					app.startActivityForResult(intent, 21);
				}
			});
			
			return layout;
		}
		
		//sectionHeader处理
		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			// A new header view is built on every call, showing the title of the section that
			// contains position.
			TextView textView = new TextView(app);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			textView.setTextColor(getResources().getColor(R.color.color_666666));
			int padding = DensityUtil.dip2px(app, 10.0f);
			textView.setPadding(padding, padding, padding, padding);
			textView.setText(sectionTitles[getSectionForPosition(position)]);
			textView.setBackgroundColor(app.getResources().getColor(R.color.color_f5f5f5));
			
			return textView;
		}

		@Override
		public long getHeaderId(int position) {
			// Rows share a header exactly when they fall in the same section, because the id is
			// the section index.
			return getSectionForPosition(position);
		}

		@Override
		public int getPositionForSection(int section) {
			// Out-of-range sections are clamped to the first or last section, so a non-empty
			// sectionStarts always yields a valid start offset.
			if (sectionStarts.length == 0) return 0;
			if (section >= sectionStarts.length) {
				section = sectionStarts.length - 1;
			} else if (section < 0) {
				section = 0;
			}
			return sectionStarts[section];
		}

		@Override
		public int getSectionForPosition(int position) {
			// Returns the last section whose start is at or below position. With starts {0, 2, 5},
			// position 3 passes 0 and 2 and stops at 5, giving section 1; position 7 runs past the
			// end and gives 2.
			int index = 0;
			for (int i = 0; i < sectionStarts.length; i++) {
				if (position < sectionStarts[i]) {
					index = i - 1;
					break;
				} else {
					index = i;
				}
			}
			
			return index;
		}

		@Override
		public Object[] getSections() {
			// This is the same array the headers read, so indices from getSectionForPosition point
			// into it.
			return sectionTitles;
		}
		
	}
}
