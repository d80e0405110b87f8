/*
 * POST to team/create_team/ that creates a team. It uploads a file and sends the name, members,
 * slogan, mission, info, founding time, creator id, and the province and city codes.
 */
package com.solrenor.brother.request;

import java.io.File;

import com.solrenor.brother.api.ApiRequest;

public class CreateTeamRequest extends ApiRequest {
    public CreateTeamRequest(){
        super("team/create_team/","POST");
    }

    public File file;
    public String team_name;
    public String members;
    public String sologan;
    public String mission;
    public String team_info;
    public String found_time;
    public int createrid;
    public String prov_code;
    public String city_code;
}
