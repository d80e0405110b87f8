package stubs;

/** The stand-in's game registration, organiser tools and pay-password checks (games-register). */
public class Signups {

    static void register() {
    }
}
