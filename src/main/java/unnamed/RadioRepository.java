/*
 * Loads and caches the data of a radio app. loadConfig reads config.json and decides whether an
 * update is due, then loads UI settings, themes and radios in that order, from bundled JSON files
 * or from the backend. Lists are cached in a TypedCache keyed by integer type ids and rooted in a
 * hidden folder on external storage. Favorites are rebuilt from SharedPreferences, and the flag on
 * each radio shows whether it is a favorite. The shared state is the single instance, the cache
 * and the config, ui and radio fields; after release the cache is null and every cache method does
 * nothing.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "SameParameterValue"})
public class RadioRepository implements DataSource {

    // Created lazily by getInstance and set to null by release, so the next getInstance builds a
    // new repository with a new cache.
    private static RadioRepository instance;

    // Null after release; each cache method checks for null and then returns null, false or
    // nothing.
    private TypedCache cache;

    // Set by loadUi; isUiReady reads it to gate loadRadios and part of loadThemes.
    private UiSettings ui;
    // Set by loadConfig from the first item of config.json; updateConfig, post and the loaders
    // read it.
    private AppConfig config;
    // The first radio of the most recently loaded list of type 9, or null when that list was
    // empty.
    private Radio radio;

    @SuppressWarnings("FieldCanBeLocal")
    private boolean loaded = false;

    private RadioRepository() {

        // A lambda is passed, so the root folder is computed by getRootDir only when the cache
        // calls it, and that value can be null without external storage.
        this.cache = new TypedCache(() -> getRootDir());

        // Each type id is tied to the Gson type its list is read as: ids 2, 5 and 9 hold Radio
        // lists, 3 holds Category, 4 holds Theme and 6 holds UiSettings.
        this.cache.register(2, new TypeToken<ArrayList<Radio>>() {}.getType());
        this.cache.register(3, new TypeToken<ArrayList<Category>>() {}.getType());
        this.cache.register(5, new TypeToken<ArrayList<Radio>>() {}.getType());
        this.cache.register(4, new TypeToken<ArrayList<Theme>>() {}.getType());
        this.cache.register(6, new TypeToken<ArrayList<UiSettings>>() {}.getType());
        this.cache.register(9, new TypeToken<ArrayList<Radio>>() {}.getType());
    }

    public static RadioRepository getInstance() {

        if (instance == null) {
            instance = new RadioRepository();
        }

        return instance;
    }

    // Same folder as getTempDir, so it is null when external storage is unavailable.
    private File getRootDir() {
        return getTempDir();
    }

    // For type 5 every cached favorite is flagged before the list is returned; other types are
    // returned unchanged.
    @Override
    @SuppressWarnings({"unchecked"})
    public ArrayList<? extends Object> getList(int type) {

        if (this.cache != null) {

            // favorites should be flagged
            if (type == 5) {

                ArrayList<Radio> favorites = (ArrayList<Radio>) this.cache.get(5);

                if (favorites != null && favorites.size() > 0) {
                    for (Radio item : favorites) {
                        item.setFlagged(true);
                    }
                }
            }

            return this.cache.get(type);
        }

        return null;
    }

    // Only type 5 fills the list; any other type gives an empty list, and null is returned only
    // after release.
    @Override
    public ArrayList<? extends Object> loadFavorites(Context ctx, int type) {

        if (this.cache != null) {

            ArrayList<Radio> list = new ArrayList<Radio>();

            if (type == 5) {

                String field;
                // Each preference key is a radio id, and its value is a set of strings of the form
                // field=value.
                SharedPreferences prefs = ctx.getSharedPreferences("favoritePreferences", Context.MODE_PRIVATE);
                Map<String, Set<String>> entries = (Map<String, Set<String>>) prefs.getAll();

                for (Map.Entry<String, Set<String>> entry : entries.entrySet()) {

                    // Example: key "42" with {"name=Jazz FM", "fm=101.5"} gives a Radio with id
                    // 42, name "Jazz FM" and fm 101.5.
                    long radioId = Long.parseLong(entry.getKey());

                    // The name and link start empty and are filled only by the entries present in
                    // the set.
                    Radio radio = new Radio(radioId, "", "");

                    // A set has no fixed order, so when two entries share a prefix, whichever is
                    // iterated last wins.
                    Object[] values = entry.getValue().toArray();

                    for (int i = 0; i < values.length; i++) {

                        // Each field has its own try, so a bad entry skips only that field and not
                        // the whole radio.
                        try {

                            field = values[i].toString();

                            if (field.startsWith("name=")) {
                                // split("=", 2)[1] keeps all the text after the first '=', so a
                                // value may hold '=' itself; an entry with nothing after '=' gives
                                // an empty value.
                                radio.setName(field.split("=", 2)[1]);
                            }

                            if (field.startsWith("link=")) {
                                radio.setLink(field.split("=", 2)[1]);
                            }

                            if (field.startsWith("tags=")) {
                                radio.setTags(field.split("=", 2)[1]);
                            }

                            if (field.startsWith("img=")) {
                                radio.setImage(field.split("=", 2)[1]);
                            }

                            if (field.startsWith("genre=")) {
                                radio.setGenre(field.split("=", 2)[1]);
                            }

                            if (field.startsWith("am=")) {
                                radio.setAm(field.split("=", 2)[1]);
                            }

                            // An empty or unparsable value leaves fm at 0; for example "fm=abc"
                            // and "fm=" both give 0.
                            if (field.startsWith("fm=")) {

                                String val = field.split("=", 2)[1];

                                double fm = 0;

                                try {
                                    if (!TextUtils.isEmpty(val)) {
                                        fm = Double.parseDouble(val);
                                    }
                                } catch (Exception e) {
                                    // ignore
                                }

                                radio.setFm(fm);
                            }

                            if (field.startsWith("country=")) {
                                radio.setCountry(field.split("=", 2)[1]);
                            }

                            if (field.startsWith("state=")) {
                                radio.setState(field.split("=", 2)[1]);
                            }

                            if (field.startsWith("city=")) {
                                radio.setCity(field.split("=", 2)[1]);
                            }

                        } catch (Exception e) {
                            // ignore
                        }
                    }

                    try {

                        list.add(radio);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Every radio built here is flagged, because each one came from the favorites
                // store.
                if (list.size() > 0) {
                    for (Radio item : list) {
                        item.setFlagged(true);
                    }
                }
            }

            return list;
        }

        return null;
    }

    @Override
    public boolean isCached(int type) {

        if (this.cache != null) {
            return this.cache.has(type);
        }

        return false;
    }

    // Reloads every registered type from storage, then flags the reloaded favorites; ctx is not
    // used.
    public void reloadFavorites(Context ctx) {

        if (this.cache != null) {

            this.cache.reloadAll();

            ArrayList<Radio> favorites = (ArrayList<Radio>) getList(5);

            if (favorites != null && favorites.size() > 0) {
                for (Radio item : favorites) {
                    item.setFlagged(true);
                }
            }
        }
    }

    // The instance is cleared along with the cache, so callers that still hold this object get
    // null or false from then on.
    @Override
    public void release() {

        if (this.cache != null) {

            this.cache.release();
            this.cache = null;
        }

        instance = null;
    }

    public AppConfig getConfig() {
        return this.config;
    }

    public String getConfigValue() {
        return this.config != null ? this.config.getValue() : null;
    }

    /**
     * Loads the config file, then the ui, themes and radios
     */
    @Override
    public void loadConfig(Context ctx) {

        // A failed read or an empty item list stops here, and nothing else is loaded.
        try {

            Response<AppConfig> config = Api.readFile(ctx, "config.json", new TypeToken<Response<AppConfig>>() {}.getType());

            if (config != null && config.isSuccessful()) {

                ArrayList<AppConfig> items = config.getItems();

                // An empty item list leaves config null; loadUi and loadThemes then do nothing and
                // the backend flag is read as false.
                this.config = (items != null && items.size() > 0) ? items.get(0) : null;

                // auto-update interval in hours
                int autoUpdateInterval = this.config != null ? this.config.getUpdateInterval() : 0;

                // get elapsed time since last update
                long elapsed = (System.currentTimeMillis() - Prefs.getLastUpdate(ctx));

                // take autoupdate interval into account
                boolean shouldUpdate = (autoUpdateInterval > 0 && elapsed >= (autoUpdateInterval * DateUtils.HOUR_IN_MILLIS)) || autoUpdateInterval == 0;

                // settings must be loaded
                loadUi(ctx, shouldUpdate);

                // themes must be loaded
                loadThemes(ctx, shouldUpdate);

                // radios must be loaded
                loadRadios(ctx, shouldUpdate);

                // The timestamp is written even if the loads above fetched nothing, because they
                // report no result; with interval 0 it is never written.
                if (shouldUpdate && autoUpdateInterval > 0) {

                    // if application is configured to auto-update from backend and a connection is available
                    if (this.config != null && this.config.isBackendEnabled() && Network.isConnected(ctx)) {
                        // store current update timestamp
                        Prefs.setLastUpdate(ctx, System.currentTimeMillis());
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called after the config update; does nothing here.
     *
     * @param ctx Context
     */
    public void onLoaded(Context ctx) {
    }

    /**
     * Fetches config updates from the backend and stores them
     */
    @Override
    public void updateConfig(Context ctx) {

        // Saved values are restored first, so the fields below overwrite only what the update
        // supplies; config must already be set.
        this.config.restore(ctx);

        try {

            // The device's ANDROID_ID is sent with the update request.
            String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);

            Response<ConfigUpdate> response = Api.fetchUpdate(this.config.getApplicationId(), this.config.getToken(), this.config.getClientId(), this.config.getClientVersion(), androidId);

            if (response != null && response.isSuccessful()) {

                ArrayList<ConfigUpdate> items = response.getItems();
                ConfigUpdate update = items != null && items.size() > 0 ? items.get(0) : null;

                // Version, sessionId, extras and details are always replaced, even by null, while
                // the text fields below change only when non-empty.
                this.config.version = update.version;

                if (!TextUtils.isEmpty(update.title)) {
                    this.config.setTitle(update.title);
                }

                if (!TextUtils.isEmpty(update.subtitle)) {
                    this.config.setSubtitle(update.subtitle);
                }

                if (!TextUtils.isEmpty(update.description)) {
                    this.config.setDescription(update.description);
                }

                if (!TextUtils.isEmpty(update.link)) {
                    this.config.setLink(update.link);
                }

                if (!TextUtils.isEmpty(update.email)) {
                    this.config.setEmail(update.email);
                }

                if (!TextUtils.isEmpty(update.website)) {
                    this.config.setWebsite(update.website);
                }

                if (!TextUtils.isEmpty(update.message)) {
                    this.config.message = update.message;
                }

                this.config.sessionId = update.sessionId;
                this.config.extras = update.extras;
                this.config.details = update.details;

                // A layout from 1 to 4 is kept, and anything else, such as 0 or 7, becomes 4.
                if (update.layout > 0 && update.layout <= 4) {
                    this.config.setLayout(update.layout);
                } else {
                    this.config.setLayout(4);
                }

                this.loaded = true;

                // save updated config
                this.config.save(ctx);
            }

            // Runs whether or not the response succeeded, but is skipped if anything above throws.
            this.onLoaded(ctx);

        } catch (Exception e) {
            // ignore
        }
    }

    // Does nothing until the UI settings are loaded and not disabled.
    @Override
    public void loadRadios(Context ctx, boolean shouldUpdate) {

        try {

            ArrayList<Radio> items = null;

            boolean backendApi = this.config != null && this.config.isBackendEnabled();

            if (isUiReady()) {

                Type radiosType = new TypeToken<Response<Radio>>() {}.getType();

                if (!backendApi) {

                    // load from a file
                    Response<Radio> response = Api.readFile(ctx, "radios.json", radiosType);

                    // A list that is found replaces the cached list of type 9 even when it is
                    // empty, and radio then becomes null.
                    if (response != null && response.isSuccessful()) {

                        items = response.getItems();

                        // cache list in memory
                        storeList(9, items);

                        // pick first radio item
                        this.radio = (items != null && items.size() > 0) ? items.get(0) : null;
                    }

                } else {

                    final String applicationId = this.config.getApplicationId();
                    final String token = this.config.getToken();

                    // Read before any fetch, so the fallback below depends on the cache state at
                    // entry.
                    boolean cached = isCached(9);

                    // if should refresh or haven't been initially loaded yet
                    if (shouldUpdate || !cached) {

                        // if connection available, attempt to load from the backend
                        if (Network.isConnected(ctx)) {

                            // The response counts only when it has a first item; the list is
                            // cached, radio is set and the return skips the cache fallback.
                            Response<Radio> response = Api.fetchRadios(applicationId, token, 0, 1);

                            if (response != null && response.isSuccessful()) {

                                items = response.getItems();

                                // pick one radio
                                this.radio = (items != null && items.size() > 0) ? items.get(0) : null;

                                // store loaded list into cache
                                if (this.radio != null) {

                                    // cache list in memory
                                    storeList(9, items);

                                    return;
                                }
                            }
                        }
                    }

                    // if cached and nothing was loaded from the backend
                    if (cached && (items == null || items.size() == 0)) {

                        // refresh items
                        refreshList(ctx, 9);

                        // load radios from cache
                        ArrayList<Radio> radios = (ArrayList<Radio>) getList(9);

                        // pick one radio
                        this.radio = (radios != null && radios.size() > 0) ? radios.get(0) : null;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Does nothing while config is null.
    @Override
    public void loadUi(Context ctx, boolean shouldUpdate) {

        try {

            if (this.config != null) {

                ArrayList<UiSettings> items = null;

                boolean backendApi = this.config.isBackendEnabled();

                if (backendApi) {

                    final String applicationId = this.config.getApplicationId();
                    final String token = this.config.getToken();

                    // Read before any fetch, so the fallback below depends on the cache state at
                    // entry.
                    boolean cached = isCached(6);

                    // if should refresh or haven't been initially loaded yet
                    if (shouldUpdate || !cached) {

                        // if connection available, attempt to load from the backend
                        if (Network.isConnected(ctx)) {

                            Response<UiSettings> response = Api.fetchUi(applicationId, token);

                            if (response != null && response.isSuccessful()) {

                                items = response.getItems();

                                // store loaded list into cache
                                storeList(6, items);
                            }
                        }
                    }

                    // if cached and nothing was loaded from the backend
                    if (cached && (items == null || items.size() == 0)) {

                        // refresh items
                        refreshList(ctx, 6);

                        // load ui settings from cache
                        items = (ArrayList<UiSettings>) getList(6);
                    }

                    // When neither source yields items, the previous ui is kept.
                    if (items != null && items.size() > 0) {

                        this.ui = items.get(0);
                    }

                    // update config after ui is loaded
                    updateConfig(ctx);

                } else {

                    // load from a file
                    Response<UiSettings> response = Api.readFile(ctx, "ui.json", new TypeToken<Response<UiSettings>>() {}.getType());

                    if (response != null && response.isSuccessful()) {

                        items = response.getItems();

                        // pick first ui settings item
                        this.ui = (items != null && items.size() > 0) ? items.get(0) : null;

                        // cache list in memory
                        storeList(6, items);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Only errors in handing the task to the shared executor are ignored; post then runs on the
    // executor thread.
    public void postAsync(final int type, final String json) {

        try {

            Executors.getInstance().getExecutor().execute(() -> post(type, json));

        } catch (Exception e) {
            // ignore
        }
    }

    // Needs config to be set; the sessionId comes from the last successful updateConfig.
    private void post(int type, String json) {

        // send event to the backend
        Api.postEvent(this.config.getApplicationId(), type, json, this.config.getClientId(), this.config.sessionId);
    }

    @Override
    public void loadThemes(Context ctx, boolean forceUpdate) {

        try {

            // When this returns 0, the file branch applies the first theme; a non-zero value is
            // left in place.
            int theme = Prefs.getTheme(ctx);

            if (this.config != null) {

                if (!this.config.isBackendEnabled()) {

                    // load from a file
                    Response<Theme> response = Api.readFile(ctx, "themes.json", new TypeToken<Response<Theme>>() {}.getType());

                    if (response != null && response.isSuccessful()) {

                        ArrayList<Theme> items = response.getItems();

                        if (items != null && items.size() > 0 && theme == 0) {
                            Prefs.applyTheme(ctx, items.get(0), this.config.getApplicationId());
                        }
                    }

                } else {

                    // True when UI settings are loaded and enabled; only then can forceUpdate
                    // trigger a fetch.
                    boolean isInitial = isUiReady();

                    final String applicationId = this.config.getApplicationId();
                    final String token = this.config.getToken();
                    final boolean cached = isCached(4);

                    // Fetches when getTheme returns 0, on a forced update with the UI ready, or
                    // when no themes are cached.
                    if (theme == 0 || (isInitial && forceUpdate) || !cached) {

                        ArrayList<Theme> items = null;

                        // if connection available, attempt to load from backend
                        if (Network.isConnected(ctx)) {

                            Response<Theme> response = Api.fetchThemes(applicationId, token);

                            if (response != null && response.isSuccessful()) {

                                items = response.getItems();

                                // cache loaded list into memory
                                storeList(4, items);
                            }
                        }

                        // Falls back to the themes on disk only when they were cached at entry and
                        // the fetch gave nothing.
                        if (cached && (items == null || items.size() == 0)) {

                            // refresh memory cache from file
                            refreshList(ctx, 4);

                            // load themes from cache
                            items = (ArrayList<Theme>) getList(4);
                        }

                        if (items != null && items.size() > 0) {
                            Prefs.applyTheme(ctx, items.get(0), applicationId);
                        }
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Returns an "xradio" folder in the external storage root, or null when storage is unavailable
    // or access throws.
    public File getExternalDir() {

        // no external storage available
        if (!Network.isStorageAvailable()) {
            return null;
        }

        File externalDir = null;

        try {

            File rootDir = Environment.getExternalStorageDirectory();
            externalDir = new File(rootDir, "xradio");

            // The result of mkdirs is not checked, so the returned folder may not exist.
            if (!externalDir.exists()) {
                externalDir.mkdirs();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return externalDir;
    }

    // Returns the ".temp" folder inside the external folder, creating it when missing, or null
    // without external storage.
    public File getTempDir() {

        File file = null;
        File externalDir = getExternalDir();

        if (externalDir != null) {

            file = new File(externalDir, ".temp");

            if (!file.exists()) {
                file.mkdirs();
            }
        }

        return file;
    }

    // Reloads one type from storage; for type 2 it also reloads favorites and flags each radio in
    // type 2 whose id appears in type 5.
    @Override
    public void refreshList(Context ctx, int type) {

        if (this.cache != null) {

            this.cache.reload(type);

            // flag cached radios that are favorites
            if (type == 2) {

                // Favorites are reloaded first so the flags below compare against the stored list;
                // the recursion stops because 5 is not 2.
                refreshList(ctx, 5);

                markFlags((ArrayList<Radio>) getList(2), 5);
            }
        }
    }

    @Override
    public void storeList(int type, ArrayList<? extends Object> items) {

        if (this.cache != null) {
            this.cache.put(type, items);
        }
    }

    @Override
    public void clearList(int type) {

        if (this.cache != null) {
            this.cache.clear(type);
        }
    }

    // Runs clearList for the type on the shared executor, not on the caller's thread.
    @Override
    public void clearListAsync(final int type) {

        Executors.getInstance().getExecutor().execute(() -> clearListSync(type));
    }

    private void clearListSync(int type) {
        clearList(type);
    }

    @Override
    public void storeValue(int type, Object val) {
        // A single value is stored at index 0 of the list for the type.
        storeIndexedValue(type, 0, val);
    }

    @Override
    public void storeIndexedValue(int type, int index, Object val) {

        if (this.cache != null) {
            this.cache.add(type, index, val);
        }
    }

    @Override
    public boolean hasValue(int type, Object value) {

        if (this.cache != null) {
            return this.cache.contains(type, value);
        }

        return false;
    }

    // Flags the first item whose id matches and returns its position; it returns -1 for a null or
    // empty list or when no id matches.
    @Override
    public int markById(ArrayList<? extends Item> items, long id, boolean state) {

        if (items != null && items.size() > 0) {

            for (Item item : items) {

                if (item.getId() == id) {
                    item.setFlagged(state);
                    // The position comes from indexOf, which compares with equals and not with the
                    // id.
                    return items.indexOf(item);
                }
            }
        }

        return -1;
    }

    // Each remote item is flagged true or false by whether its id appears in the cached list of
    // the type. Example: cached ids {3, 7} and remote ids 3, 5 give true for 3 and false for 5.
    @Override
    @SuppressWarnings("unchecked")
    public void markFlags(ArrayList<? extends Item> remotes, int type) {

        ArrayList<? extends Object> locals = getList(type);

        if (remotes != null && remotes.size() > 0) {

            for (Item item : remotes) {
                item.setFlagged(containsId((ArrayList<Item>) locals, item.getId()));
            }
        }
    }

    // Linear scan; a null or empty list gives false.
    private boolean containsId(ArrayList<? extends Item> items, long id) {

        try {

            if (items != null && items.size() > 0) {

                for (Item item : items) {

                    if (item.getId() == id) {
                        return true;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    // Two lists match only when both are non-empty, the same size and equal item by item in order.
    // Example: [A, B] against [B, A] gives false, and two empty lists also give false.
    @Override
    public boolean sameContents(ArrayList<? extends Item> a, ArrayList<? extends Item> b) {

        try {

            int firstSize = a != null ? a.size() : 0;
            int secondSize = b != null ? b.size() : 0;

            // if both lists have items
            if (firstSize > 0 && secondSize > 0) {

                // both should have same amount of items
                if (firstSize == secondSize) {

                    // both must have same items
                    for (int i = 0; i < firstSize; i++) {
                        if (!a.get(i).equals(b.get(i))) {
                            return false;
                        }
                    }

                    // if all looks good
                    return true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public UiSettings getUi() {
        return this.ui;
    }

    // Case-insensitive search of the radios cached as type 2: a name must start with the text, and
    // tags only need to contain it. Example: "jazz" matches the name "Jazz Classics" and the tags
    // "smooth,jazz".
    @SuppressWarnings("unchecked")
    public Response<Radio> search(String val) {

        // Built with HTTP_OK, so an empty query or an empty cache still returns a successful
        // response, with no items set.
        Response<Radio> response = new Response<Radio>(HttpURLConnection.HTTP_OK, "");

        if (!TextUtils.isEmpty(val)) {

            // set lower case value
            val = val.toLowerCase();

            // get radios from cache
            ArrayList<Radio> radios = (ArrayList<Radio>) getList(2);

            if (radios != null && radios.size() > 0) {

                String name;
                String tags;
                ArrayList<Radio> filtered = new ArrayList<Radio>();

                // set items to response
                response.setItems(filtered);

                for (Radio radio : radios) {

                    name = radio.getName();
                    tags = radio.getTags();

                    if ((name != null && name.toLowerCase().startsWith(val))
                            || (tags != null && tags.toLowerCase().contains(val))) {
                        // A copy of each match is added instead of the cached object.
                        filtered.add(radio.copy());
                    }
                }
            }
        }

        return response;
    }

    @Override
    public boolean isUiReady() {
        // False before loadUi sets ui, after a file load with no items, or when the settings are
        // disabled.
        return this.ui != null && !this.ui.isDisabled();
    }

    @Override
    public Radio getRadio() {
        return this.radio;
    }
}
