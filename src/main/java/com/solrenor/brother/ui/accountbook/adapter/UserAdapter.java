/*
 * Fills rows of per-player results from UserRecord items. Each bind loads the player's cover
 * image, then writes the nickname, the draw, win and loss counts and the money total as text. The
 * money text then gets the shared score styling. The holder looks up each view once by id.
 */
package com.solrenor.brother.ui.accountbook.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solrenor.brother.R;
import com.solrenor.brother.image.ImageLoader2;
import com.solrenor.brother.image.ImageRequest;
import com.solrenor.brother.recycler.BaseRecyclerAdapter;
import com.solrenor.brother.model.UserRecord;
import com.solrenor.brother.ui.accountbook.ScoreTextStyler;

public class UserAdapter extends BaseRecyclerAdapter<UserRecord, UserAdapter.UserViewHolder> {

    /**
     * Used both for image requests and nowhere else in this class.
     */
    private Context context3;
    public UserAdapter(Context context, int count) {
        super(context, count);
        this.context3 = context;
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View view, int viewType) {
        return new UserViewHolder(view);
    }

    /**
     * The numeric fields are turned into text by concatenation with "", so a win count of 3 shows
     * as "3". Passing the int straight to setText would be read as a resource id. The money text
     * is styled only after its value is set, so the styler sees the final string.
     */
    @Override
    protected void bindItem(UserViewHolder viewHolder, UserRecord userRecord, int position) {
        ImageRequest request = ImageLoader2.newRequest(context3);
        request.into(viewHolder.coverImage);
        request.setUrl(userRecord.cover);
        request.setPlaceholderResId(R.drawable.defuserlogo);
        request.display();
        viewHolder.nicknameText.setText(userRecord.nickname);
        viewHolder.drawText.setText("" + userRecord.draw);
        viewHolder.winText.setText("" + userRecord.win);
        viewHolder.lostText.setText("" + userRecord.defeat);
        viewHolder.moneyText.setText("" + userRecord.summary_money);
        ScoreTextStyler.applyScoreStyle(viewHolder.moneyText);
    }

    /**
     * Caches the six child views of one row so binding needs no lookups.
     */
    class UserViewHolder extends RecyclerView.ViewHolder {

        ImageView coverImage;
        TextView nicknameText;
        TextView drawText;
        TextView winText;
        TextView lostText;
        TextView moneyText;

        public UserViewHolder(@NonNull View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(R.id.user_cover);
            nicknameText = (TextView) itemView.findViewById(R.id.nickname);
            drawText = (TextView) itemView.findViewById(R.id.game_draw);
            winText = (TextView) itemView.findViewById(R.id.game_wincount);
            lostText = (TextView) itemView.findViewById(R.id.game_lostcount);
            moneyText = (TextView) itemView.findViewById(R.id.game_money);
        }
    }
}
