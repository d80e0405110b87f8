/*
 * Displays a game's players either as a checkable, letter-indexed list (mode 2 or 3) or as a plain
 * numbered list (any other mode), inside a host that must be a SelectMulTeamPlayerActivity. The
 * host sets players, mode, showMobile and gameId before onCreateView, which reads them once; an
 * empty list yields a single "无球手" message instead of the list. In the checkable modes,
 * refreshSideBar sorts players by index letter, rebuilds the adapter's sections and gives the
 * SideBar one letter per section, so touching a letter scrolls to that section. In mode 2 each
 * toggle is capped by a count from the host and reported back to it. The built view is cached in
 * contentView and reused on later calls.
 */
package com.solrenor.brother.ui.game;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.solrenor.brother.R;
import com.solrenor.brother.model.Friend;
import com.solrenor.brother.ui.BaseFragment;
import com.solrenor.brother.ui.friends.FriendDetailActivity;
import com.solrenor.brother.ui.friends.FriendListAdapter;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.util2.PinyinUtil;
import com.solrenor.brother.util2.ToastUtil;
import com.solrenor.brother.widget.SideBar;
import com.solrenor.brother.widget.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * @Description: 球手列表
 */
public class PlayerListFragment extends BaseFragment {
    /**
     * Assigned in onCreateView by casting app, so any other host type fails there with a
     * ClassCastException.
     */
    public SelectMulTeamPlayerActivity activity;

    public StickyListHeadersListView listView;
    private SelectablePlayerAdapter sectionAdapter;
    private NumberedPlayerAdapter plainAdapter;

    private SideBar sideBar;
    /**
     * 是否显示手机号码
     */
    public boolean showMobile;

    /**
     * Kept across view recreation; once it is non-null, onCreateView returns it as is and does not
     * re-read players or mode.
     */
    public ViewGroup contentView; //内容view
    public int mode; //显示模式 2、3:可勾选的索引列表(2 时限制每组人数) 其他:带序号的列表

    public String gameId; //比赛id

    /**
     * Must be filled before the first onCreateView, because its size at that moment decides
     * between the empty message and the list.
     */
    public ArrayList<Friend> players = new ArrayList<>();

    //按首字母排序
    private ArrayList<Friend> sortByIndexLetter(ArrayList<Friend> list) {
        // A non-empty markname wins over nickname, and the resulting index letter is stored on
        // each Friend.
        for (int i = 0; i < list.size(); i++) {
            String name = StringUtils.isEmpty(list.get(i).markname) ? list.get(i).nickname : list.get(i).markname;
            String pinyin = PinyinUtil.getIndexLetter(name);
            list.get(i).indexLetter = pinyin;
        }
        // Compares only the first character, so each indexLetter must be non-empty; friends with
        // the same letter keep their earlier relative order because Collections.sort is stable.
        // For example 'B' - 'A' = 1 places A first.
        Collections.sort(list, new Comparator<Friend>() {
            @Override
            public int compare(Friend f1, Friend f2) {
                return (f1.indexLetter.charAt(0) - f2.indexLetter.charAt(0));
            }
        });
        return list;
    }

    /**
     * 刷新索引
     */
    private void refreshSideBar() {
        // Sorting comes first so the section rebuild that follows works on the ordered list.
        sortByIndexLetter(players);

        sectionAdapter.refreshSections();

        //建立字索引
        if (players.size() > 0) {
            //给SideBar控件添加高度,并且重绘上面的字母
            ViewGroup.LayoutParams params = sideBar.getLayoutParams();
            // Splits the screen height minus 100dp into 27 equal slots and gives one slot per
            // section, dividing before multiplying. Example: on a 1920px screen where 100dp
            // converts to 300px, 1620 / 27 = 60px per slot, so 5 sections give a 300px bar.
            params.height = (activity.screenHeight - DensityUtil.dip2px(activity, 100)) / 27 * sectionAdapter.getSections().length;
            sideBar.requestLayout();
            // Cleared first so that letters mirrors the current sections in order, which makes a
            // letter's index here equal to its section index.
            sideBar.letters.clear();
            for (int j = 0; j < sectionAdapter.getSections().length; j++) {
                sideBar.letters.add(sectionAdapter.getSections()[j].toString());
            }
            sideBar.setOnTouchingLetterChangedListener(new SideBar.LetterChangedListener() {
                @Override
                public void onLetterChanged(String s) {
                    // If the touched letter is not found, index stays 0 and the list jumps to the
                    // first section; the section's start position is then offset by one before
                    // selecting.
                    int index = 0;
                    for (int i = 0; i < sideBar.letters.size(); i++) {
                        if (sideBar.letters.get(i).equals(s)) {
                            index = i;
                            break;
                        }
                    }
                    listView.setSelection(sectionAdapter.getPositionForSection(index) + 1);
                }
            });
            // Redraws the bar so the new letters appear; the height change was already requested
            // above.
            sideBar.invalidate();
        }

        // Notified in every case, including an empty players list where the side bar is left as it
        // was.
        sectionAdapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cached view must be detached from the container it was last added to, since a view
        // can have only one parent.
        if (contentView != null) {
            if (null != contentView.getParent()) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            return contentView;
        }
        activity = (SelectMulTeamPlayerActivity) app;

        contentView = (ViewGroup) app.getLayoutInflater().inflate(R.layout.refresh_listheader_listview, null);
        listView = (StickyListHeadersListView) contentView.findViewById(R.id.refresh_listheader_listview_id);

        sideBar = (SideBar) contentView.findViewById(R.id.refresh_listheader_sidebar);

        // The empty branch removes the list and side bar from contentView entirely, so this cached
        // view stays an empty message on later calls.
        if (players.size() == 0) {
            //显示空元素
            contentView.removeAllViews();
            TextView tv = new TextView(app);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tv.setTextColor(getResources().getColor(R.color.color_666666));
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
            tv.setPadding(0, DensityUtil.dip2px(app, 25), 0, 0);
            tv.setText("无球手");
            contentView.addView(tv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return contentView;
        }

        // Only modes 2 and 3 build sections and the side bar; refreshSideBar is called only on
        // this path, where sectionAdapter is non-null.
        if (3 == mode || 2 == mode) {
            sectionAdapter = new SelectablePlayerAdapter();
            sectionAdapter.setCheckMode(true);
            sectionAdapter.setOnFriendActionListener(new FriendListAdapter.OnFriendActionListener() {
                // The row click and the cover click both toggle through onCheckClick, passing the
                // row's checkbox found inside the clicked view.
                @Override
                public void onRowClick(View v, int pos, Friend friend) {
                    //按勾选处理
                    onCheckClick(v.findViewById(R.id.friend_list_item_checkbox), pos, friend);
                }
                @Override
                public void onCheckClick(View v, int pos, Friend friend) {
                    // If the clicked view holds no such checkbox, the lookup yields null and the
                    // click does nothing.
                    if (v != null && friend != null) {
                        if (2 == mode) {
                            //计算已经选中个数
                            int selected = activity.countChecked();
                            // This only blocks additions: with visibleTabCount 4 and 4 already
                            // checked, tapping an unchecked friend reverts its box and returns,
                            // while tapping a checked one still unchecks it.
                            if (selected >= activity.visibleTabCount && !friend.isChecked) {
                                ToastUtil.showMessage(activity, "每组只能选择4个球友.");
                                ((CheckBox) v).setChecked(false);
                                return;
                            }
                        }
                        // friend.isChecked is the value that counts; the checkbox is set from it
                        // afterwards so the two agree.
                        if (friend.isChecked) {
                            friend.isChecked = false;
                        } else {
                            friend.isChecked = true;
                        }
                        ((CheckBox) v).setChecked(friend.isChecked);
                        // Only mode 2 reports each toggle to the host, after the flag has changed.
                        if (2 == mode)
                            activity.updateSelectedCover(friend);
                    }
                }
                @Override
                public void onCoverClick(View v, int pos, Friend item) {
                    //点击封面/icon事件
                    onCheckClick(v.findViewById(R.id.friend_list_item_checkbox), pos, item);
                }
            });
            listView.setAdapter(sectionAdapter);
            refreshSideBar();
        } else {
            //列表不带索引
            plainAdapter = new NumberedPlayerAdapter();
            listView.setAdapter(plainAdapter);
        }
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    class SelectablePlayerAdapter extends FriendListAdapter {

        public SelectablePlayerAdapter() {
            super(app, players);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Adds mobile, check-in and payment indicators on top of the row that
            // FriendListAdapter builds. Each indicator is set in both branches because rows are
            // recycled and would otherwise keep a previous player's state.
            View v = super.getView(position, convertView, parent);
            ImageView checkin = (ImageView) v.findViewById(R.id.is_checkin_icon);
            TextView paid = (TextView) v.findViewById(R.id.right_btn_left_text);

            TextView mobile = (TextView) v.findViewById(R.id.mobile);
            // Mobile uses GONE to free its space, while the check-in icon and the payment badge
            // use INVISIBLE, which keeps the row layout the same whether or not they show.
            if (showMobile && !StringUtils.isEmpty(players.get(position).mobile)) {
                mobile.setVisibility(View.VISIBLE);
                mobile.setText("手机号: " + players.get(position).mobile);
            } else {
                mobile.setVisibility(View.GONE);
            }

            // 是否已经签到
            if (players.get(position).checkin_status == 1) {
                checkin.setVisibility(View.VISIBLE);
                checkin.setImageResource(R.drawable.check_in_icon);
            } else {
                // 不显示
                checkin.setVisibility(View.INVISIBLE);
                checkin.setImageDrawable(null);
            }
            // 缴费状态
            if (players.get(position).pay_status == 1) {
                // 显示缴费状态
                paid.getLayoutParams().width = DensityUtil.dip2px(app, 25);
                paid.getLayoutParams().height = DensityUtil.dip2px(app, 13);
                paid.setVisibility(View.VISIBLE);
                Drawable drawable = getResources().getDrawable(players.get(position).is_admin_set == 1 ? R.drawable.payed_red_icon : R.drawable.payed_green_icon);
                drawable.setBounds(0, 0, DensityUtil.dip2px(app, 25), DensityUtil.dip2px(app, 13));
                paid.setBackgroundDrawable(drawable);
            } else {
                // 不显示
                paid.setBackgroundDrawable(null);
                paid.setVisibility(View.INVISIBLE);
            }
            return v;
        }
    }

    /**
     * 没有选择索引的列表
     */
    class NumberedPlayerAdapter extends FriendListAdapter {
        public NumberedPlayerAdapter() {
            super(app, players);
        }

        /**
         * Reuses the friend row layout but reads players directly, and reduces the sticky-header
         * and section methods to a single empty section at position 0.
         */
        @Override
        public int getCount() {
            return players.size();
        }

        @Override
        public Object getItem(int i) {
            return players.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * 重设 getHeaderId(int position)
         */
        @Override
        public long getHeaderId(int position) {
            // Every row shares header id 0 and gets a blank header view, so all rows fall under
            // one empty header.
            return 0;
        }

        /**
         * 重设 getHeaderView(int position, View convertView, ViewGroup parent)
         */
        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            return new View(app);
        }

        @Override
        public Object[] getSections() {
            return new String[]{""};
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            return 0;
        }

        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            // 序号
            View ll = v.findViewById(R.id.friend_list_item_left_layout);
            ll.setVisibility(View.VISIBLE);
            TextView orderNum = (TextView) v.findViewById(R.id.friend_list_item_order_num);
            orderNum.setVisibility(View.VISIBLE);
            View checked = v.findViewById(R.id.friend_list_item_checkbox);
            checked.setVisibility(View.GONE);
            // Numbers are 1-based: position 0 shows "1".
            orderNum.setText(position + 1 + "");

            ImageView checkin = (ImageView) v.findViewById(R.id.is_checkin_icon);
            TextView paid = (TextView) v.findViewById(R.id.right_btn_left_text);

            TextView mobile = (TextView) v.findViewById(R.id.mobile);
            if (showMobile && !StringUtils.isEmpty(players.get(position).mobile)) {
                mobile.setVisibility(View.VISIBLE);
                // Unlike the checkable list, the number is shown without the label prefix.
                mobile.setText(players.get(position).mobile);
            } else {
                mobile.setVisibility(View.GONE);
            }

            // 是否已经签到
            if (players.get(position).checkin_status == 1) {
                checkin.setVisibility(View.VISIBLE);
                checkin.setImageResource(R.drawable.check_in_icon);
            } else {
                // 不显示
                checkin.setVisibility(View.INVISIBLE);
                checkin.setImageDrawable(null);
            }
            // 缴费状态
            if (players.get(position).pay_status == 1) {
                // 显示缴费状态
                paid.getLayoutParams().width = DensityUtil.dip2px(app, 25);
                paid.getLayoutParams().height = DensityUtil.dip2px(app, 13);
                paid.setVisibility(View.VISIBLE);
                Drawable drawable = getResources().getDrawable(players.get(position).is_admin_set == 1 ? R.drawable.payed_red_icon : R.drawable.payed_green_icon);
                drawable.setBounds(0, 0, DensityUtil.dip2px(app, 25), DensityUtil.dip2px(app, 13));
                paid.setBackgroundDrawable(drawable);
            } else {
                // 不显示
                paid.setBackgroundDrawable(null);
                paid.setVisibility(View.INVISIBLE);
            }
            // The listener is reassigned on every bind so that a recycled row opens the player now
            // at this position, passing that player's id as uid and the fragment's gameId as
            // gameid.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转到球友详情
                    Intent intent = new Intent(app, FriendDetailActivity.class);
                    intent.putExtra("uid", players.get(position).id);
                    intent.putExtra("gameid", gameId);
                    startActivity(intent);
                }
            });
            return v;
        }
    }
}
