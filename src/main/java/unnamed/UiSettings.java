package unnamed;

/**
 * The ui settings; the ui is ready once they are loaded and not disabled.
 */
public class UiSettings {

    /**
     * A missing key stays false, so the ui counts as enabled.
     */
    private boolean disabled;

    public boolean isDisabled() {
        return this.disabled;
    }
}
