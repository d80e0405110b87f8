package stubs;

/**
 * The stand-in's who follows whom, and users' profiles as others see them.
 */
public class Friends {

    static void register() {
    }
}
