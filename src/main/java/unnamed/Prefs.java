package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own preferences: the last update time and the applied theme.
 */
public class Prefs {

    private static SharedPreferences get(Context ctx) {
        return ctx.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    public static long getLastUpdate(Context ctx) {
        // 0 when no update has been recorded.
        return get(ctx).getLong("lastUpdate", 0);
    }

    public static void setLastUpdate(Context ctx, long time) {
        get(ctx).edit().putLong("lastUpdate", time).apply();
    }

    /**
     * The id of the applied theme, 0 when none is.
     */
    public static int getTheme(Context ctx) {
        return get(ctx).getInt("theme", 0);
    }

    public static void applyTheme(Context ctx, Theme theme, String applicationId) {
        get(ctx).edit().putInt("theme", (int) theme.getId()).apply();
    }
}
