package de.renvivex.andachtsapp.util;

/**
 * Stand-in for the billing helper's failure, thrown by queryInventory.
 */
public class IabException extends Exception {
    public IabException(String message) {
        super(message);
    }
}
