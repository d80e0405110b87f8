package stubs;

/**
 * The stand-in's the signed-in user's own profile, settings and wallet (the Me tab).
 */
public class Profile {

    static void register() {
    }
}
