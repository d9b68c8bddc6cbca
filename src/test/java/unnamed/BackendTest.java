/*
 * Runs RadioRepository and Api against a local HTTP server that BackendStub.start opens once for
 * the whole class, on a port the system picks, with Api.baseUrl pointed at it. The nested runner
 * gives the app its resources from target/backend-resources.ap_, which makes loadConfig use that
 * apk's config. RadioRepository is a shared instance: each test loads it itself, and release runs
 * after every test.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.peldatro.peldatro.ResourcesRunner;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.util.Map;

import backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * RadioRepository in backend mode (src/test/backend-assets/config.json) against the backend
 * stand-in on a free port.
 */
@RunWith(BackendTest.Runner.class)
public class BackendTest {

    public static class Runner extends ResourcesRunner {

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected String resources() {
            // This path is relative to the working directory; ResourcesRunner turns it into an
            // absolute path for android_resource_apk.
            return "target/backend-resources.ap_";
        }
    }

    private static HttpServer server;
    private final Context ctx = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startBackend() throws IOException {
        server = BackendStub.start(0);
        // Api.baseUrl is static, so from here on every Api call in this class goes to the server
        // just started; the trailing slash is kept.
        Api.baseUrl = "http://localhost:" + server.getAddress().getPort() + "/";
    }

    @AfterClass
    public static void stopBackend() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    @After
    public void release() {
        RadioRepository.getInstance().release();
    }

    @Test
    public void loadsUiThemeRadioAndUpdateFromTheBackend() {
        RadioRepository repository = RadioRepository.getInstance();
        repository.loadConfig(ctx);

        assertTrue(repository.isUiReady());
        assertEquals(1, repository.getList(6).size());
        // Theme 7, one item in each of lists 6 and 9, and the radio name all come from the server,
        // whereas the bundled files give theme 1 and twelve radios.
        assertEquals(7, Prefs.getTheme(ctx));
        assertEquals("Radio Backend Live", repository.getRadio().getName());
        assertEquals(1, repository.getList(9).size());

        AppConfig config = repository.getConfig();
        assertEquals("Peldatro Radio Live", config.title);
        assertEquals(2, config.layout);
        assertEquals(2, config.version);
        assertEquals("Welcome back", config.message);
        assertNotNull(config.sessionId);
        // The update answer carries a fresh sessionId, and loadConfig saves the config as text
        // under key config in the config preferences, with that id inside.
        assertTrue(ctx.getSharedPreferences("config", Context.MODE_PRIVATE).getString("config", "").contains(config.sessionId));
    }

    @Test
    public void postsEventsWithTheSessionId() throws InterruptedException {
        RadioRepository repository = RadioRepository.getInstance();
        repository.loadConfig(ctx);
        // postAsync returns before the event reaches the server, so the test polls
        // BackendStub.events every 20 ms for up to 10 s and fails if nothing arrives. It matches
        // on this session id because events from earlier tests stay in the static list.
        repository.postAsync(3, "{\"radio\":901}");

        String session = repository.getConfig().sessionId;
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (Map<String, String> event : BackendStub.events) {
                if (session.equals(event.get("sessionId"))) {
                    // The form fields arrive as text, so type 3 shows up as "3".
                    assertEquals("3", event.get("type"));
                    assertEquals("{\"radio\":901}", event.get("json"));
                    assertEquals("android", event.get("clientId"));
                    return;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no event with session " + session);
    }

    @Test
    public void fallsBackToTheDiskCacheWhenOffline() {
        // The first load runs with external storage reported mounted and is then released, so the
        // second load starts from a new instance.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RadioRepository.getInstance().loadConfig(ctx);
        RadioRepository.getInstance().release();

        ConnectivityManager connectivity = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the second load must still be ready and give the server's radio
        // name, which means it comes from what the first load kept.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RadioRepository repository = RadioRepository.getInstance();
        repository.loadConfig(ctx);
        assertTrue(repository.isUiReady());
        assertEquals("Radio Backend Live", repository.getRadio().getName());
    }

    @Test
    public void refusalsAndFailuresGiveNoItems() {
        // A wrong token and then a wrong application id are each refused by the server, so neither
        // response is successful.
        assertFalse(Api.fetchUi("com.peldatro.peldatro", "wrong").isSuccessful());
        assertFalse(Api.fetchRadios("another.app", "peldatro-app", 0, 1).isSuccessful());
        String address = Api.baseUrl;
        // The test expects nothing to answer on port 1, so the connection fails and fetchThemes
        // gives null instead of a response; the finally restores the static address for the later
        // tests.
        Api.baseUrl = "http://localhost:1/";
        try {
            assertNull(Api.fetchThemes("com.peldatro.peldatro", "peldatro-app"));
        } finally {
            Api.baseUrl = address;
        }
    }
}
