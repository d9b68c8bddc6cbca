package unnamed;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Lists kept in memory by type key, each saved as one JSON file in the root directory that the
 * supplier gives when asked; with no root directory the lists stay in memory only.
 */
public class TypedCache {

    /**
     * The supplier is asked on every file access, so a root that appears or vanishes takes effect
     * at the next call.
     */
    private final Supplier<File> root;
    private final Map<Integer, Type> types = new HashMap<Integer, Type>();
    private final Map<Integer, ArrayList<Object>> lists = new HashMap<Integer, ArrayList<Object>>();
    private final Gson gson = new Gson();

    public TypedCache(Supplier<File> root) {
        this.root = root;
    }

    /**
     * Registers the list type that the file of a type key is read with.
     */
    public void register(int type, Type listType) {
        // Only registered types are read back by reload. Unregistered ones are still saved, as a
        // raw ArrayList.
        this.types.put(type, listType);
    }

    public ArrayList<? extends Object> get(int type) {
        return this.lists.get(type);
    }

    /**
     * Whether a list of the type is held in memory or saved.
     */
    public boolean has(int type) {
        // A saved file counts even when nothing is loaded, so get can return null while this is
        // true.
        File file = file(type);
        return this.lists.get(type) != null || (file != null && file.exists());
    }

    @SuppressWarnings("unchecked")
    public void put(int type, ArrayList<? extends Object> items) {
        // Kept by reference: later changes to the caller's list reach memory at once but reach the
        // file only at the next save.
        this.lists.put(type, (ArrayList<Object>) items);
        save(type);
    }

    public void clear(int type) {
        this.lists.remove(type);
        File file = file(type);
        if (file != null) {
            // The delete result is ignored, so a file that fails to delete keeps has returning
            // true.
            file.delete();
        }
    }

    public void add(int type, int index, Object value) {
        ArrayList<Object> list = this.lists.get(type);
        if (list == null) {
            // With nothing in memory the list starts empty even if a file exists, and the save
            // below then replaces that file. Call reload first to append to the saved list. index
            // must lie from 0 to size, or add throws.
            list = new ArrayList<Object>();
            this.lists.put(type, list);
        }
        list.add(index, value);
        save(type);
    }

    public boolean contains(int type, Object value) {
        ArrayList<Object> list = this.lists.get(type);
        // contains uses equals, so Items match by id.
        return list != null && list.contains(value);
    }

    /**
     * Reads the list of a registered type back from its file, when there is one.
     */
    public void reload(int type) {
        File file = file(type);
        Type listType = this.types.get(type);
        // With no root, no file or no registered type, the list in memory stays as it is.
        if (file == null || !file.exists() || listType == null) {
            return;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            this.lists.put(type, this.gson.fromJson(reader, listType));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reloadAll() {
        for (int type : this.types.keySet()) {
            reload(type);
        }
    }

    /**
     * Drops the lists held in memory; their files stay.
     */
    public void release() {
        this.lists.clear();
    }

    private File file(int type) {
        File dir = this.root.get();
        // Example: type 3 gives "cache_3.json" in the root.
        return dir != null ? new File(dir, "cache_" + type + ".json") : null;
    }

    private void save(int type) {
        File file = file(type);
        if (file == null) {
            return;
        }
        Type listType = this.types.containsKey(type) ? this.types.get(type) : ArrayList.class;
        // FileOutputStream truncates first, so a write that fails midway leaves a partial file.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            this.gson.toJson(this.lists.get(type), listType, writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
