/*
 * Shows a swipeable list of game bills, one row per GameSummary. Each row gets the start time, the
 * styled total, up to as many player avatars as the row layout has slots, and a marker for
 * hand-made bills. A bill counts as hand-made when its manual_bill_id parses to a positive number.
 * That test also sets the swipe button's label, colour and action. Tapping a row, or the swipe
 * button on a bill that isn't hand-made, calls the registered listener's onEdit. The swipe button
 * on a hand-made bill calls onDelete, and in both cases the listener gets the adapter position.
 */
package com.solrenor.brother.ui.accountbook.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solrenor.brother.R;
import com.solrenor.brother.image.ImageLoader2;
import com.solrenor.brother.image.ImageRequest;
import com.solrenor.brother.recycler.BaseRecyclerAdapter;
import com.solrenor.brother.model.GameSummary;
import com.solrenor.brother.ui.accountbook.ScoreTextStyler;
import com.solrenor.brother.util2.DateTimeUtils;
import com.solrenor.brother.util2.NumberParser;
import com.solrenor.brother.widget.SwipeItemLayout;

import java.util.Date;

public class AccountBookAdapter extends BaseRecyclerAdapter<GameSummary, AccountBookAdapter.RecordViewHolder> {


    /**
     * May stay null; every click handler checks it at click time, so taps before
     * setRecordActionListener are ignored.
     */
    private RecordActionListener listener;

    /**
     * Kept for the button-colour lookups in bindItem.
     */
    private Context context2;

    public AccountBookAdapter(Context context, int count) {
        super(context, count);
        this.context2 = context;
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View view, int viewType) {
        return new RecordViewHolder(view);
    }

    /**
     * Runs for every bind of a recycled holder. Every visibility, label and click listener is set
     * on both branches, so nothing carries over from the row's previous item.
     */
    @Override
    protected void bindItem(RecordViewHolder viewHolder, final GameSummary summary, final int position) {
        // pre_starttime is in milliseconds, as the app sends it when a bill is created.
        viewHolder.timeText.setText(DateTimeUtils.formatDateTime(new Date(summary.game_info.pre_starttime)));
        viewHolder.summaryMoneyText.setText(summary.single_summary_money);
        // Styling runs after the text is set, so it sees the new amount.
        ScoreTextStyler.applyScoreStyle(viewHolder.summaryMoneyText);

        // Avatar slots are the ImageView children of usersLayout. For example, with 5 slots and 3
        // users, slots 0–2 load covers and slots 3–4 become INVISIBLE, which keeps their space so
        // rows stay aligned. Every child must be an ImageView or the cast fails.
        int count = viewHolder.usersLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            ImageView imageView = (ImageView) viewHolder.usersLayout.getChildAt(i);
            if (i < summary.users.size()) {
                imageView.setVisibility(View.VISIBLE);
                // Each slot gets a new request with the default user logo as placeholder.
                // display() is called last, after the target, URL and placeholder are set.
                ImageRequest request = ImageLoader2.newRequest(context);
                request.into(imageView);
                request.setUrl(summary.users.get(i).cover);
                request.setPlaceholderResId(R.drawable.defuserlogo);
                request.display();
            } else {
                imageView.setVisibility(View.INVISIBLE);
            }
        }

        // The same parse drives the icon, the label, the colour and the click branch. For example,
        // "12" gives 12, which marks the bill as hand-made: the icon shows, the button reads 删除
        // and the background is color_ff3300. Any value that parses to 0 or less gets 修改 with
        // color_0099ff, and the icon is GONE.
        viewHolder.createByHandIcon.setVisibility(NumberParser.parseInt(summary.game_info.manual_bill_id) > 0 ? View.VISIBLE : View.GONE);
        viewHolder.deleteButton.setText(NumberParser.parseInt(summary.game_info.manual_bill_id) > 0 ? "删除" : "修改");
        viewHolder.deleteButton.setBackgroundColor(NumberParser.parseInt(summary.game_info.manual_bill_id) > 0 ? context2.getResources().getColor(R.color.color_ff3300) : context2.getResources().getColor(R.color.color_0099ff));

        // The position is captured at bind time. It can be stale if items move without a rebind.
        viewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEdit(v, position);
                }
            }
        });

        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Manually created bills are deleted; others are edited and the swipe menu closes
                if (NumberParser.parseInt(summary.game_info.manual_bill_id) > 0) {
                    if (listener != null) {
                        listener.onDelete(v, position);
                    }
                } else {
                    if (listener != null) {
                        listener.onEdit(v, position);
                    }
                    viewHolder.swipeLayout.close();
                }
            }
        });
    }

    /**
     * Replaces any previous listener; passing null disables both callbacks.
     */
    public void setRecordActionListener(RecordActionListener listener) {
        this.listener = listener;
    }

    /**
     * Assumes the inflated item root is a SwipeItemLayout holding the ids looked up below.
     */
    class RecordViewHolder extends RecyclerView.ViewHolder {

        SwipeItemLayout swipeLayout;
        View mainLayout;
        Button deleteButton;
        TextView timeText;
        LinearLayout usersLayout;
        TextView summaryMoneyText;
        ImageView createByHandIcon;


        public RecordViewHolder(@NonNull View itemView) {
            super(itemView);

            // The root view itself is the swipe container; it is closed after an edit from the
            // swipe button.
            swipeLayout = (SwipeItemLayout) itemView;
            mainLayout = itemView.findViewById(R.id.main_layout);
            deleteButton = (Button) itemView.findViewById(R.id.delete_btn);
            timeText = (TextView) itemView.findViewById(R.id.time);
            usersLayout = (LinearLayout) itemView.findViewById(R.id.users_layout);
            summaryMoneyText = (TextView) itemView.findViewById(R.id.summary_money);
            createByHandIcon = (ImageView) itemView.findViewById(R.id.create_by_hand);
        }
    }


    /**
     * Callbacks for row actions; the View is the tapped row or button.
     */
    public interface RecordActionListener {
        void onEdit(View v, int position);

        void onDelete(View v, int position);
    }
}
