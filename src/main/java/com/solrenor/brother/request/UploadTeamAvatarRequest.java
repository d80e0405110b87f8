/*
 * Sends a team id and a java.io.File to team/team_avatar/ with the POST method.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;
import java.io.File;

public class UploadTeamAvatarRequest extends ApiRequest {
    public String teamid;
    public File file;

    public UploadTeamAvatarRequest() {
        super("team/team_avatar/", "POST");
    }
}
