/*
 * Wraps two sources that both yield a Response: JSON assets read by readFile, and backend calls
 * that each fetch method forwards to request with a path and alternating name and value pairs.
 * request builds the query, sends it as a GET query string or a POST form body, and parses a 2xx
 * body with Gson into the given type. A non-2xx answer becomes a Response holding only the code
 * and message. Any exception, including a parse error or timeout, gives null, so callers must
 * check for both.
 */
package unnamed;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Reads the bundled files and talks to the app's backend. A failure gives null or an
 * unsuccessful Response.
 */
public class Api {

    /**
     * The backend's address: this machine unless -Dbackend.url names another.
     */
    public static String baseUrl = System.getProperty("backend.url", "http://localhost:8080/");

    public static <T> Response<T> readFile(Context ctx, String name, Type type) {
        // The asset is read as UTF-8 and closed by try-with-resources. A missing asset or
        // malformed JSON returns null, and so does an empty file, for which Gson gives null.
        try (Reader reader = new InputStreamReader(ctx.getAssets().open(name), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, type);
        } catch (Exception e) {
            return null;
        }
    }

    public static Response<UiSettings> fetchUi(String applicationId, String token) {
        return request("ui", false, new TypeToken<Response<UiSettings>>() {}.getType(),
                "applicationId", applicationId, "token", token);
    }

    public static Response<Theme> fetchThemes(String applicationId, String token) {
        return request("themes", false, new TypeToken<Response<Theme>>() {}.getType(),
                "applicationId", applicationId, "token", token);
    }

    public static Response<Radio> fetchRadios(String applicationId, String token, int offset, int count) {
        return request("radios", false, new TypeToken<Response<Radio>>() {}.getType(),
                "applicationId", applicationId, "token", token, "offset", offset, "count", count);
    }

    public static Response<ConfigUpdate> fetchUpdate(String applicationId, String token, String clientId, int clientVersion, String androidId) {
        return request("update", false, new TypeToken<Response<ConfigUpdate>>() {}.getType(),
                "applicationId", applicationId, "token", token, "clientId", clientId,
                "clientVersion", clientVersion, "androidId", androidId);
    }

    public static Response<Object> postEvent(String applicationId, int type, String json, String clientId, String sessionId) {
        // The only POST call, so its values travel in the form body rather than in the address.
        return request("events", true, new TypeToken<Response<Object>>() {}.getType(),
                "applicationId", applicationId, "type", type, "json", json, "clientId", clientId, "sessionId", sessionId);
    }

    /**
     * Sends the name and value pairs to the path, as a GET query or a POST form, and reads the
     * answer.
     */
    private static <T> Response<T> request(String path, boolean post, Type type, Object... pairs) {
        try {
            String query = query(pairs);
            // For a GET the encoded pairs follow a '?' in the address, and for a POST the address
            // is the bare path.
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path + (post ? "" : "?" + query)).openConnection();
            // Ten-second limits apply to connecting and to each read; exceeding one throws, and
            // the method then returns null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(query.getBytes(StandardCharsets.UTF_8));
                }
            }
            // getResponseCode sends the request if it was not yet sent and waits for the status
            // line.
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                return new Response<T>(code, connection.getResponseMessage());
            }
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                return new Gson().fromJson(reader, type);
            }
        } catch (Exception e) {
            return null;
        }
    }

    private static String query(Object... pairs) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        // Pairs are read two at a time: even slots are names, appended as they are, and odd slots
        // are values, URL-encoded as UTF-8. For example, ("offset", 0, "count", 20) gives
        // offset=0&count=20, and a null value gives just "name=".
        for (int i = 0; i < pairs.length; i += 2) {
            query.append(i > 0 ? "&" : "").append(pairs[i]).append('=')
                    .append(pairs[i + 1] != null ? URLEncoder.encode(pairs[i + 1].toString(), "UTF-8") : "");
        }
        return query.toString();
    }
}
