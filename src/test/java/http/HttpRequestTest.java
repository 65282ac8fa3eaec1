/*
 * Sends HttpRequest to the stub server, which is started once for the class, and reads back the
 * server's record of the request to check the query string and headers actually sent. A resource
 * the server lacks must come back as an IOException.
 */
package http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
    private static final String DETAILS = "https://api.themes.example/api/detailsbycode/";

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void getsTheBodyWithEncodedQueryAndHeader() throws IOException {
        // LinkedHashMap keeps insertion order, and the asserted query lang=...&empty= depends on
        // it.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("lang", "en US");
        // A null value goes out as an empty parameter, empty=, and the space in en US becomes +.
        params.put("empty", null);

        HttpResponse response = new HttpRequest(DETAILS + "neon_lines", params).addHeader("X-App", "kb").execute();

        assertEquals(200, response.getCode());
        assertTrue(response.getBody().contains("\"resource\":\"https://api.themes.example/bundles/neon_lines.bundle\""));
        String seen = StubServer.requests().get(StubServer.requests().size() - 1);
        assertTrue(seen, seen.startsWith("GET api.themes.example/api/detailsbycode/neon_lines?lang=en+US&empty= "));
        // The server records header names as X-app with their values in brackets, so the check
        // uses that form rather than X-App.
        assertTrue(seen, seen.contains("X-app=[kb]"));
    }

    @Test
    public void aMissingResourceThrows() {
        try {
            // execute throws for the missing resource instead of returning a response; the catch
            // then checks that the request was still sent.
            new HttpRequest(DETAILS + "nothing_here", new LinkedHashMap<>()).execute();
            fail();
        } catch (IOException expected) {
            assertTrue(StubServer.requests().get(StubServer.requests().size() - 1).startsWith("GET api.themes.example/api/detailsbycode/nothing_here "));
        }
    }
}
