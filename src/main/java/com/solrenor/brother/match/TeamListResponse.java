/*
 * A BaseResponse subclass whose team_list is typed as List of TeamInfo, not the ArrayList its
 * sibling responses use.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.model.TeamInfo;
import java.util.List;

/**
 * 球队列表
 */
public class TeamListResponse extends BaseResponse {
    public List<TeamInfo> team_list;
}
