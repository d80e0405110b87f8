/*
 * Sends a real name, mobile, id number, a code and a java.io.File to user/save_game_match_info/
 * over POST.
 */
package com.solrenor.brother.request;

import com.solrenor.brother.api.ApiRequest;
import java.io.File;

public class SaveGameMatchInfoRequest extends ApiRequest{
    public String realname;
    public String mobile;
    public String id_number;
    public String code;
    public File file;

    public SaveGameMatchInfoRequest() {
        super("user/save_game_match_info/", "POST");
    }
}
