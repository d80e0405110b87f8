package stubs;

/** The stand-in's the account book, golf_bill/* (accountbook). */
public class AccountBook {

    static void register() {
    }
}
