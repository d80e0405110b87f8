/*
 * Starts an asynchronous jurisdiction query when a room-list row is tapped. It hands the row's
 * position and activity to JoinCheckCallback, which decides whether to create, enter or prompt.
 */
package com.solrenor.brother.ui.game.guess;

import android.view.View;

import com.solrenor.brother.request.UserJurisdictionRequest;
import com.solrenor.brother.match.JurisdictionResponse;

class RoomItemClickListener implements View.OnClickListener
{
    final RoomListActivity activity;
    /**
     * Holds 0 for the create-room row; otherwise it is the 1-based index into the activity's
     * rooms.
     */
    final int position;

    RoomItemClickListener(RoomListActivity activity, int position)
    {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(View v)
    {
        UserJurisdictionRequest request = new UserJurisdictionRequest();
        request.query_type = "guessing_competition_room";

        activity.apiClient.requestAsync(request, JurisdictionResponse.class, new JoinCheckCallback(this));
    }
}
