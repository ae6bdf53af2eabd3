package de.renvivex.andachtsapp.data;

/**
 * Holds the payload under a field named result. error is null unless the server reports one.
 */
public class ItemsResult {
    private Items result;
    private String error;

    public Items getResult() {
        return result;
    }

    public void setResult(Items result) {
        this.result = result;
    }

    public String getError() {
        return error;
    }
}
