package unnamed;

import java.util.ArrayList;

/**
 * An answer of the backend or of a bundled file: a code, a message and the items.
 */
public class Response<T> {

    private int code;
    private String message;
    private ArrayList<T> items;

    /**
     * Used for non-2xx answers; items stay null. When Gson builds a Response, a missing code stays
     * 0, which is not successful.
     */
    public Response(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public boolean isSuccessful() {
        // Example: 204 is successful, 304 is not.
        return this.code >= 200 && this.code < 300;
    }

    public ArrayList<T> getItems() {
        return this.items;
    }

    public void setItems(ArrayList<T> items) {
        this.items = items;
    }
}
