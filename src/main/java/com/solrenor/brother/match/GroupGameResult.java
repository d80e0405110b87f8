/*
 * Describes grouped game settings: batches that each carry a base rule and a rule list, an
 * optional juanguo entry, a top-level rule list, and hole order data.
 */
package com.solrenor.brother.match;

import com.solrenor.brother.api.BaseResponse;
import com.solrenor.brother.model.GameRule;
import com.solrenor.brother.model.GambleConfig;
import java.io.Serializable;
import java.util.ArrayList;

public class GroupGameResult extends BaseResponse {

    public static class GroupGameItem implements Serializable {
        public String batchid;
        public GambleConfig baserule;
        public String baseunit;
        public ArrayList<GameRule> gambles;
    }

    public static class JuanguoInfo implements Serializable {

        public String gambleid;     // 卷果玩法id
        public String juanguo_type; // 卷果类型
        public String juanguo_point; // 卷果点数
    }

    public ArrayList<GroupGameItem> groupgames;
    public JuanguoInfo juanguo;
    /**
     * Separate from the gambles inside each GroupGameItem; this class does not link the two lists.
     */
    public ArrayList<GameRule> gambles;
    public String holeorder; // 打洞顺序
    public String firstholeindex; // 先打洞

}
