package unnamed;

/**
 * A theme of the app; the first one loaded is applied through Prefs.
 */
public class Theme extends Item {
}
