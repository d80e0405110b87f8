/*
 * Shows a search box over a friend list and filters friends as the user types, matching the
 * keyword against mark name, real name or nickname without regard to case. Each text change stores
 * the keyword and, when it is non-empty, calls applyFilter, which rebuilds shownFriends for the
 * adapter. The configuration fields (selectMode, source, maxSelect, the id lists, allFriends) are
 * set from outside and read at filter and bind time. In select mode, rows toggle each Friend's
 * isChecked flag, which is shared with the hosting SelectFriendListActivity's selection. In plain
 * mode, rows report clicks, and cancel and clear go to a SearchResultListener that must be set
 * through setListener.
 */
package com.solrenor.brother.ui.friends;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.solrenor.brother.R;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.db.UserDao;
import com.solrenor.brother.model.Friend;
import com.solrenor.brother.ui.BaseFragment;
import com.solrenor.brother.util2.KeyboardUtil;
import com.solrenor.brother.util2.ToastUtil;

import java.util.ArrayList;

public class FriendSearchResultFragment extends BaseFragment implements View.OnClickListener {
    // 是否需要check checkbox
    public boolean selectMode = false;

    /**
     * Only the value "selectplayer", together with a SelectFriendListActivity host, turns on the
     * maxSelect limit in the row click handler.
     */
    public String source;

    /**
     * Upper bound on checked friends, read only when the "selectplayer" limit applies.
     */
    public int maxSelect;

    EditText searchInput;
    ImageView clearButton;
    TextView cancelButton;
    FrameLayout contentLayout;
    ListView resultList;

    FriendResultAdapter adapter;

    TextView emptyView = null;// 没有更多数据显示

    /**
     * Last text typed into searchInput; an empty keyword matches no friend in applyFilter.
     */
    public String keyword = "";
    public ArrayList<Integer> excludedIds;// 排除掉的id
    public ArrayList<Integer> disabledIds;// 不可选的id

    private UserDao friendRepository;

    /**
     * Backing list of the adapter; it is cleared and refilled by applyFilter, so it must not be
     * replaced, only mutated.
     */
    private ArrayList<Friend> shownFriends = new ArrayList<>();

    /**
     * Preloaded source for filtering; when it is null or empty, applyFilter reads friends from the
     * UserDao instead.
     */
    public ArrayList<Friend> allFriends = new ArrayList<>();

    private SearchResultListener listener;

    /**
     * Rebuilds shownFriends from allFriends or the repository, so friendRepository must already
     * exist (created in onCreateView). It then drops excluded ids, flags disabled ids, marks ids
     * the host already checked, toggles the "no results" footer and refreshes the list.
     */
    private void applyFilter() {
        ArrayList<Friend> sourceData;
        if (allFriends != null && allFriends.size() > 0) {
            sourceData = allFriends;
        } else {
            sourceData = friendRepository.getFriends();
        }

        // 先根据keyword获取总数
        shownFriends.clear();
        // Fields are tried in order mark name, real name, nickname, and the else-if chain adds a
        // friend at most once; for example keyword "Li" with mark name "lily" matches on the first
        // test, so the other names are never checked.
        for (int i = 0; i < sourceData.size(); i++) {
            if (!StringUtils.isEmpty(sourceData.get(i).markname)
                    && !StringUtils.isEmpty(keyword)
                    && sourceData.get(i).markname.toLowerCase()
                            .contains(keyword.toLowerCase())) {
                shownFriends.add(sourceData.get(i));
            } else if (!StringUtils.isEmpty(sourceData.get(i).realname)
                    && !StringUtils.isEmpty(keyword)
                    && sourceData.get(i).realname.toLowerCase()
                            .contains(keyword.toLowerCase())) {
                shownFriends.add(sourceData.get(i));
            }else if (!StringUtils.isEmpty(sourceData.get(i).nickname)
                    && !StringUtils.isEmpty(keyword)
                    && sourceData.get(i).nickname.toLowerCase()
                    .contains(keyword.toLowerCase())) {
                shownFriends.add(sourceData.get(i));
            }
        }

        // 过滤掉需要过滤掉的id
        if (excludedIds != null && excludedIds.size() > 0) {
            // Walks backwards so removing index i never shifts a not-yet-visited entry; the break
            // is needed because after removal index i no longer refers to the same friend.
            for (int i = shownFriends.size() - 1; i >= 0; i--) {
                for (int j = 0; j < excludedIds.size(); j++) {
                    if (excludedIds.get(j) == shownFriends.get(i).id) {
                        shownFriends.remove(i);
                        break;
                    }
                }
            }
        }
        // 设置disable的id
        if (disabledIds != null && disabledIds.size() > 0) {
            for (int i = shownFriends.size() - 1; i >= 0; i--) {
                for (int j = 0; j < disabledIds.size(); j++) {
                    if (disabledIds.get(j) == shownFriends.get(i).id) {
                        // A disabled friend stays in the results and is later shown with its
                        // checkbox and row disabled.
                        shownFriends.get(i).unableSelected = true;
                        break;
                    }
                }
            }
        }
        //如果是SelectFriendActivity,最新选中
        if(getActivity() instanceof SelectFriendListActivity &&((SelectFriendListActivity)getActivity()).getCheckedIds().size()>0){
            // Copies the host activity's checked ids onto the matching friends, so a friend picked
            // earlier shows as checked in the results; flags are only set here, never cleared.
            for (int i = shownFriends.size() - 1; i >= 0; i--) {
                Friend friend = shownFriends.get(i);
                for (int j = 0; j < ((SelectFriendListActivity)getActivity()).getCheckedIds().size(); j++) {//最新选中
                    if(friend!=null&&friend.id==((SelectFriendListActivity)getActivity()).getCheckedIds().get(j).intValue()){
                        friend.isChecked=true;
                        break;
                    }
                }
            }
        }

        if (shownFriends.size() > 0) {
            // The empty view is a list footer, so showing it displays "没有搜索结果" below zero rows;
            // with the initial empty keyword the list is empty but stays hidden until text is
            // typed.
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // Clearing the text goes through the TextWatcher, which hides the list because the keyword
        // becomes empty; listener must be non-null here.
        if (view.getId() == R.id.friend_search_result_delete_btn) {
            setKeyword("");
            listener.onClear();
        } else if (view.getId() == R.id.friend_search_cancle_btn) {
            // Hides the keyboard before handing control to the listener, which may close or hide
            // this fragment.
            KeyboardUtil.hideKeyboard(app, searchInput);
            listener.onCancel();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The repository is created first because applyFilter falls back to it when allFriends is
        // empty.
        friendRepository = new UserDao(app);

        View view = app.getLayoutInflater().inflate(R.layout.friend_search_result_layout, null);

        cancelButton = (TextView) view.findViewById(R.id.friend_search_cancle_btn);
        searchInput = (EditText) view.findViewById(R.id.friend_search_edit_text);
        clearButton = (ImageView) view.findViewById(R.id.friend_search_result_delete_btn);
        contentLayout = (FrameLayout) view.findViewById(R.id.friend_search_content_layout);

        emptyView = new TextView(app);
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        emptyView.setGravity(Gravity.CENTER);
        int padding = DensityUtil.dip2px(app, 5.0F);
        emptyView.setPadding(padding, padding, padding, padding);
        emptyView.setTextColor(getResources().getColor(R.color.color_666666));
        emptyView.setText("没有搜索结果");
        emptyView.setVisibility(View.GONE);

        resultList = new ListView(app);
        // The footer is added before setAdapter, which older ListView versions require, and is
        // passed isSelectable false so tapping the empty message does nothing.
        resultList.addFooterView(emptyView, null, false);
        resultList.setSelector(R.drawable.trans_drawable);
        resultList.setCacheColorHint(getResources().getColor(R.color.transparent));
        resultList.setBackgroundColor(getResources().getColor(R.color.white));

        adapter = new FriendResultAdapter();
        resultList.setAdapter(adapter);

        contentLayout.addView(resultList, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        cancelButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        // The list stays hidden until the first non-empty keyword arrives through the TextWatcher.
        resultList.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here rather than in onCreateView, so the list and adapter built there already
        // exist when the first change arrives.
        searchInput.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                keyword = s.toString();
                if (StringUtils.isEmpty(keyword)) {
                    resultList.setVisibility(View.GONE);
                } else {
                    resultList.setVisibility(View.VISIBLE);
                    applyFilter();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        // Initial pass with an empty keyword: nothing matches, so the footer becomes visible while
        // the list itself is still hidden.
        applyFilter();
    }

    /**
     * Setting the text fires the TextWatcher, so this also reruns or hides the filter; before the
     * view exists the call does nothing.
     */
    public void setKeyword(String word) {
        if (searchInput != null) {
            searchInput.setText(word);
        }
    }

    public void focusInput() {
        if (searchInput != null) {
            searchInput.requestFocus();
            KeyboardUtil.showKeyboard(searchInput, app);
        }
    }

    /**
     * Binds rows from shownFriends; rows are recycled, so getView resets every visibility,
     * listener and enabled state on each bind instead of relying on the recycled view's previous
     * state.
     */
    class FriendResultAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return shownFriends.size();
        }

        @Override
        public Object getItem(int i) {
            return shownFriends.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id because friends carry no id the adapter uses.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            final Friend f = shownFriends.get(i);
            if (view == null) {
                view = LayoutInflater.from(app).inflate(R.layout.friend_list_item, null);
                holder = new ViewHolder();
                holder.root = view;
                holder.leftLayout = view.findViewById(R.id.friend_list_item_left_layout);
                holder.checkBox = (CheckBox) view.findViewById(R.id.friend_list_item_checkbox);
                holder.avatar = (ImageView) view.findViewById(R.id.cover);
                holder.nicknameView = (TextView) view.findViewById(R.id.nickname);
                holder.handicapView = (TextView) view.findViewById(R.id.chadian);
                holder.signView = (TextView) view.findViewById(R.id.sign);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            view.setBackgroundResource(R.drawable.white_cecece);
            ImageLoader.load(holder.avatar, f.cover, R.drawable.defuserlogo);

            // A non-empty mark name takes precedence over the nickname in the row title.
            holder.nicknameView.setText(StringUtils.isEmpty(f.markname) ? f.nickname : f.markname);

            // 设置性别
            if (f.gender == 0) {
                /**
                 * 这一步必须要做,否则不会显示.
                 */
                Drawable drawable = app.getResources().getDrawable(R.drawable.boy);
                // The 15 dp square bounds make male and female icons the same size at the right of
                // the name; gender values other than 0 and 1 set no icon here.
                drawable.setBounds(0, 0, DensityUtil.dip2px(app, 15.0F), DensityUtil.dip2px(app, 15.0F));
                /**
                 * 要显示在右边,四个参数依次是左、上、右、下
                 */
                holder.nicknameView.setCompoundDrawables(null, null, drawable, null);
            } else if (1 == f.gender) {
                /**
                 * 这一步必须要做,否则不会显示.
                 */
                Drawable drawable = app.getResources().getDrawable(R.drawable.girl);
                drawable.setBounds(0, 0, DensityUtil.dip2px(app, 15.0F), DensityUtil.dip2px(app, 15.0F));
                /**
                 * 要显示在右边,四个参数依次是左、上、右、下
                 */
                holder.nicknameView.setCompoundDrawables(null, null, drawable, null);
            }

            if (StringUtils.isEmpty(f.handicap)) {
                holder.handicapView.setVisibility(View.GONE);
            } else {
                holder.handicapView.setVisibility(View.VISIBLE);
                holder.handicapView.setText("差点: " + f.handicap);
            }
            if (StringUtils.isEmpty(f.sign)) {
                holder.signView.setVisibility(View.GONE);
            } else {
                holder.signView.setVisibility(View.VISIBLE);
                holder.signView.setText(f.sign);
            }

            if (selectMode) {
                holder.leftLayout.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(f.isChecked);

                // One listener serves both the checkbox and the whole row, so either tap toggles
                // the same Friend.
                View.OnClickListener clickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        if ("selectplayer".equals(source) && getActivity() instanceof SelectFriendListActivity) {
                            int checkCount = ((SelectFriendListActivity) getActivity()).getCheckedCount();
                            // The limit blocks only new checks; for example with maxSelect 4 and
                            // four already checked, tapping a fifth friend shows the toast and
                            // restores its box to unchecked, while tapping one of the four still
                            // unchecks it.
                            if (checkCount >= maxSelect && !f.isChecked) {
                                ToastUtil.showMessage(app, "每组只能选择4个球友.");
                                if (v instanceof CheckBox) {
                                    ((CheckBox) v).setChecked(false);
                                } else if (v instanceof ViewGroup) {
                                    CheckBox cb = (CheckBox) v.findViewById(R.id.friend_list_item_checkbox);
                                    if (cb != null) {
                                        cb.setChecked(false);
                                    }
                                }
                                return;
                            }
                        }
                        // The Friend flag is the source of truth; the CheckBox is then forced to
                        // match it, because a direct checkbox tap has already toggled itself
                        // before this handler runs.
                        if (f.isChecked) {
                            f.isChecked = false;
                        } else {
                            f.isChecked = true;
                        }
                        if (v instanceof CheckBox) {
                            ((CheckBox) v).setChecked(f.isChecked);
                        } else if (v instanceof ViewGroup) {
                            CheckBox cb = (CheckBox) v.findViewById(R.id.friend_list_item_checkbox);
                            if (cb != null) {
                                cb.setChecked(f.isChecked);
                            }
                        }

                        if (listener != null) {
                            listener.onFriendChecked(f);
                        }
                    }
                };

                // Setting both listeners on each bind replaces those left from the recycled row,
                // so a reused view never toggles a previously bound friend.
                holder.checkBox.setOnClickListener(clickListener);
                holder.root.setOnClickListener(clickListener);
                // Disabling both views blocks taps on the row and on the box for ids listed in
                // disabledIds.
                if (f.unableSelected) {
                    holder.checkBox.setEnabled(false);
                    holder.root.setEnabled(false);
                } else {
                    holder.checkBox.setEnabled(true);
                    holder.root.setEnabled(true);
                }
            } else {
                holder.leftLayout.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.GONE);
                // Plain mode replaces the row click with a single report of the tapped friend.
                holder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onFriendClicked(f);
                        }
                    }
                });
            }
            return view;
        }

        class ViewHolder {
            View root;
            View leftLayout;
            CheckBox checkBox;
            ImageView avatar;
            TextView nicknameView;
            TextView handicapView;
            TextView signView;
        }
    }

    public void setListener(SearchResultListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks from this fragment: onCancel after the keyboard is hidden, onClear after the text
     * is emptied, onFriendClicked in plain mode, and onFriendChecked after a select-mode toggle,
     * which carries the friend's new isChecked state.
     */
    public interface SearchResultListener {
        void onCancel();
        void onFriendClicked(Friend friend);
        void onFriendChecked(Friend friend);
        void onClear();
    }
}
