package com.solrenor.brother.ui.friends;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.model.Friend;
import com.solrenor.brother.util.DensityUtil;
import com.solrenor.brother.util.StringUtils;
import com.solrenor.brother.widget.stickylistheaders.StickyListHeadersAdapter;

import java.util.ArrayList;

/**
 * Friends grouped under sticky letter headers. The list must already be sorted by indexLetter;
 * refreshSections() then cuts it into one section per first letter. An optional top group is shown
 * above the letters as section 0.
 */
public class FriendListAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

    public interface OnFriendActionListener {
        void onCheckClick(View view, int position, Friend friend);

        void onCoverClick(View view, int position, Friend friend);

        void onRowClick(View view, int position, Friend friend);
    }

    protected Context context;
    private ArrayList<Friend> friends;
    private String topGroupTitle;
    private ArrayList<Friend> topGroup = new ArrayList<>();
    private boolean checkMode;
    private OnFriendActionListener listener;
    private int[] sectionPositions = new int[0];
    private String[] sectionTitles = new String[0];

    public FriendListAdapter(Context context, ArrayList<Friend> friends) {
        this.context = context;
        this.friends = friends;
    }

    public void setCheckMode(boolean checkMode) {
        this.checkMode = checkMode;
    }

    public void setOnFriendActionListener(OnFriendActionListener listener) {
        this.listener = listener;
    }

    /**
     * A null group removes the top group.
     */
    public void setTopGroup(String title, ArrayList<Friend> group) {
        topGroupTitle = title;
        topGroup = group == null ? new ArrayList<Friend>() : group;
    }

    public void refreshSections() {
        ArrayList<Integer> starts = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        if (topGroup.size() > 0) {
            starts.add(0);
            titles.add(topGroupTitle);
        }
        String last = null;
        for (int i = 0; i < friends.size(); i++) {
            String letter = letterOf(friends.get(i));
            if (!letter.equals(last)) {
                starts.add(topGroup.size() + i);
                titles.add(letter);
                last = letter;
            }
        }
        sectionPositions = new int[starts.size()];
        for (int i = 0; i < starts.size(); i++) {
            sectionPositions[i] = starts.get(i);
        }
        sectionTitles = titles.toArray(new String[0]);
    }

    private String letterOf(Friend friend) {
        return StringUtils.isEmpty(friend.indexLetter) ? "#" : friend.indexLetter.substring(0, 1);
    }

    @Override
    public int getCount() {
        return topGroup.size() + friends.size();
    }

    @Override
    public Object getItem(int position) {
        return position < topGroup.size() ? topGroup.get(position) : friends.get(position - topGroup.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.friend_list_item, parent, false);
        final Friend friend = (Friend) getItem(position);

        View leftLayout = view.findViewById(R.id.friend_list_item_left_layout);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.friend_list_item_checkbox);
        ImageView cover = (ImageView) view.findViewById(R.id.cover);
        TextView nickname = (TextView) view.findViewById(R.id.nickname);
        TextView handicap = (TextView) view.findViewById(R.id.chadian);
        TextView sign = (TextView) view.findViewById(R.id.sign);

        leftLayout.setVisibility(checkMode ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.friend_list_item_order_num).setVisibility(View.GONE);
        checkBox.setVisibility(checkMode ? View.VISIBLE : View.GONE);
        checkBox.setChecked(friend.isChecked);
        // Friends marked unable to be selected keep their place but cannot be checked.
        checkBox.setEnabled(!friend.unableSelected);
        view.findViewById(R.id.mobile).setVisibility(View.GONE);
        view.findViewById(R.id.is_checkin_icon).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.right_btn_left_text).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.right_text).setVisibility(View.GONE);
        view.findViewById(R.id.right_time_text).setVisibility(View.GONE);
        view.findViewById(R.id.right_btn).setVisibility(View.GONE);

        ImageLoader.load(cover, friend.cover, R.drawable.defuserlogo);
        nickname.setText(StringUtils.isEmpty(friend.markname) ? friend.nickname : friend.markname);
        Drawable genderIcon = null;
        if (friend.gender == 0 || friend.gender == 1) {
            genderIcon = context.getResources().getDrawable(friend.gender == 0 ? R.drawable.boy : R.drawable.girl);
            genderIcon.setBounds(0, 0, DensityUtil.dip2px(context, 15), DensityUtil.dip2px(context, 15));
        }
        nickname.setCompoundDrawables(null, null, genderIcon, null);
        handicap.setText(StringUtils.isEmpty(friend.handicap) ? "" : "差点：" + friend.handicap);
        sign.setText(friend.sign);

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (friend.unableSelected) {
                    checkBox.setChecked(false);
                } else if (listener != null) {
                    listener.onCheckClick(checkBox, position, friend);
                }
            }
        });
        // The cover and row callbacks get the whole row, so listeners can find the checkbox in it.
        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCoverClick(view, position, friend);
                }
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && !friend.unableSelected) {
                    listener.onRowClick(view, position, friend);
                }
            }
        });
        return view;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // The list row that shows the header gives it its layout parameters.
        TextView header = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        header.setPadding(DensityUtil.dip2px(context, 15), DensityUtil.dip2px(context, 2), 0, DensityUtil.dip2px(context, 2));
        header.setBackgroundColor(context.getResources().getColor(R.color.color_f5f5f5));
        header.setTextColor(context.getResources().getColor(R.color.color_333333));
        int section = getSectionForPosition(position);
        header.setText(section >= 0 ? sectionTitles[section] : "");
        return header;
    }

    @Override
    public long getHeaderId(int position) {
        return getSectionForPosition(position);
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
        sectionIndex = Math.max(0, Math.min(sectionIndex, sectionPositions.length - 1));
        return sectionPositions[sectionIndex];
    }

    @Override
    public int getSectionForPosition(int position) {
        for (int i = sectionPositions.length - 1; i >= 0; i--) {
            if (position >= sectionPositions[i]) {
                return i;
            }
        }
        return sectionPositions.length > 0 ? 0 : -1;
    }
}
