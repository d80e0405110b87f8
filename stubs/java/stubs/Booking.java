package stubs;

/**
 * The stand-in's course booking: courses, prices, tee times and orders.
 */
public class Booking {

    static void register() {
    }
}
