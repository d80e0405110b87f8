package stubs;

import java.util.LinkedHashMap;
import java.util.Map;

/** The stand-in's bets in a game group, gamble/* (gamble). */
public class Gambles {

    static void register() {
    }

    /** What each player of the game won (+) or lost (-) in its bets, by user id. */
    public static Map<Integer, Integer> winnings(int gameid) {
        return new LinkedHashMap<>();
    }
}
