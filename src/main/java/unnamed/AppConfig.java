/*
 * Holds the app's config as fields that Gson reads and writes directly, so the field names are the
 * JSON keys. save stores the whole object as one JSON string under "config" in the private
 * "config" preferences, and restore reads that string back into this same instance.
 */
package unnamed;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;

/**
 * The app's config, read from config.json, updated from the backend and kept in preferences.
 */
public class AppConfig {

    private String applicationId;
    private String token;
    private String clientId;
    private int clientVersion;
    private boolean backend;
    private int updateInterval;
    private String value;
    String title;
    String subtitle;
    String description;
    String link;
    String email;
    String website;
    int layout;
    int version;
    String message;
    String sessionId;
    String extras;
    String details;

    public String getApplicationId() {
        return this.applicationId;
    }

    public String getToken() {
        return this.token;
    }

    public String getClientId() {
        return this.clientId;
    }

    public int getClientVersion() {
        return this.clientVersion;
    }

    public boolean isBackendEnabled() {
        return this.backend;
    }

    /**
     * The auto-update interval in hours; 0 updates at every load.
     */
    public int getUpdateInterval() {
        return this.updateInterval;
    }

    public String getValue() {
        return this.value;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public void save(Context ctx) {
        // apply writes in the background, but the preferences' in-memory copy is updated at once,
        // so a restore right after save in the same process sees the new value.
        ctx.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("config", new Gson().toJson(this)).apply();
    }

    /**
     * Puts back the config that save kept, if any, into this one.
     */
    public void restore(Context ctx) {
        String json = ctx.getSharedPreferences("config", Context.MODE_PRIVATE).getString("config", null);
        if (json != null) {
            // The InstanceCreator hands Gson this object instead of a new one, so the stored
            // fields overwrite this object's own and any field absent from the JSON keeps its
            // current value. The returned object is this one, so the result is not needed.
            new GsonBuilder().registerTypeAdapter(AppConfig.class, (InstanceCreator<AppConfig>) type -> this)
                    .create().fromJson(json, AppConfig.class);
        }
    }
}
