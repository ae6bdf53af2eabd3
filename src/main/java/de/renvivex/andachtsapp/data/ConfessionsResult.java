/*
 * Holds one Confessions value in a field named result. It is null until setResult is called.
 */
package de.renvivex.andachtsapp.data;

public class ConfessionsResult {

    private Confessions result;

    public Confessions getResult() {
        return result;
    }

    public void setResult(Confessions result) {
        this.result = result;
    }
}
