/*
 * Declares, without implementing, the operations for loading config, ui, themes and radios and for
 * keeping lists addressed by an int type key. Loaders take a Context, while getList, isCached and
 * the store, clear and mark methods name a list only by that key, so callers must agree on the key
 * values.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;

/**
 * The data layer: config, ui, themes and radios, and the typed lists that are cached of them.
 */
public interface DataSource {

    ArrayList<? extends Object> getList(int type);

    ArrayList<? extends Object> loadFavorites(Context ctx, int type);

    boolean isCached(int type);

    void release();

    void loadConfig(Context ctx);

    void updateConfig(Context ctx);

    void loadRadios(Context ctx, boolean shouldUpdate);

    void loadUi(Context ctx, boolean shouldUpdate);

    void loadThemes(Context ctx, boolean forceUpdate);

    void refreshList(Context ctx, int type);

    void storeList(int type, ArrayList<? extends Object> items);

    void clearList(int type);

    void clearListAsync(int type);

    void storeValue(int type, Object val);

    void storeIndexedValue(int type, int index, Object val);

    boolean hasValue(int type, Object value);

    int markById(ArrayList<? extends Item> items, long id, boolean state);

    void markFlags(ArrayList<? extends Item> remotes, int type);

    boolean sameContents(ArrayList<? extends Item> a, ArrayList<? extends Item> b);

    boolean isUiReady();

    Radio getRadio();
}
