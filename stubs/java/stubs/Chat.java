package stubs;

/**
 * The stand-in's chat sessions and messages, and the pushes they send.
 */
public class Chat {

    static void register() {
    }
}
