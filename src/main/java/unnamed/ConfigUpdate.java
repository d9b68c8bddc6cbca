package unnamed;

/**
 * The config update that the backend answers, with a new session id each time.
 */
public class ConfigUpdate {

    /**
     * Gson fills these by name, so each name must match the backend's JSON key.
     */
    int version;
    int layout;
    String title;
    String subtitle;
    String description;
    String link;
    String email;
    String website;
    String message;
    String sessionId;
    String extras;
    String details;
}
