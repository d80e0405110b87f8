/*
 * Edits a team through team/modify_team_info/ over POST with name, info, placard, members,
 * province and city codes, found_time, sologan, mission and a numeric createrid.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;

public class ModifyTeamInfoRequest extends ApiRequest {
    public String teamid;
    public String team_name;
    public String team_info;
    public String team_placard;
    public String members;
    public String prov_code;
    public String city_code;
    public String found_time;
    public String sologan;
    public String mission;
    public int createrid;

    public ModifyTeamInfoRequest() {
        super("team/modify_team_info/", "POST");
    }
}
