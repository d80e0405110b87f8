package stubs;

/** The stand-in's guessing rooms, guessing_competition/* (guess). */
public class Guessing {

    static void register() {
    }
}
