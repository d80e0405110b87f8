package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.model.TeamInfo;
import java.util.ArrayList;

public class TeamListResponse extends BaseResponse {
	public ArrayList<TeamInfo> team_list;

}
