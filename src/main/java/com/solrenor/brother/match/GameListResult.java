/*
 * Holds keyed game lists plus an int admin status; it declares Serializable itself, with a fixed
 * version id.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.model.KeyedList;
import java.io.Serializable;
import java.util.ArrayList;

public class GameListResult extends BaseResponse implements Serializable {
    private static final long serialVersionUID = 3051951408005649356L;
    public ArrayList<KeyedList> games;
    public int user_admin_status;
}
