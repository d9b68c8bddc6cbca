package unnamed;

import java.util.concurrent.ExecutorService;

/**
 * The executor that the app shares for work off the UI thread.
 */
public class Executors {

    private static final Executors instance = new Executors();

    /**
     * A cached pool runs each task on an idle thread or a new one, so tasks never queue behind
     * each other.
     */
    private final ExecutorService executor = java.util.concurrent.Executors.newCachedThreadPool();

    public static Executors getInstance() {
        return instance;
    }

    public ExecutorService getExecutor() {
        return this.executor;
    }
}
