package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.model.TeamInfo;
import java.util.List;

/**
 * Teams found by a team search, or the user's own teams in the team-picker mode.
 */
public class TeamResultResponse extends BaseResponse {
    /**
     * List of teams.
     */
    public List<TeamInfo> team_list;
}
