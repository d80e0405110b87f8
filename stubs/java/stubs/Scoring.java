package stubs;

/** The stand-in's ending games, rankings and score sharing (games-play). */
public class Scoring {

    static void register() {
    }
}
