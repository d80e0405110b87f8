/*
 * Returns user roles as a list of GambleConfig entries, not as a separate role type.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.model.GambleConfig;
import java.util.ArrayList;

/**
 * 获取用户角色
 */
public class RolesResponse extends BaseResponse {

    public ArrayList<GambleConfig> userroles;

}
