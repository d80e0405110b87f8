package stubs;

/**
 * The stand-in's teams, their members and requests.
 */
public class Teams {

    static void register() {
    }
}
