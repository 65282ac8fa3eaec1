/*
 * Performs an HTTPS GET. The params map is turned into a query string and appended to the URL,
 * headers added through addHeader are set on the connection, and the whole body is read as UTF-8
 * text into an HttpResponse together with the status code. Headers must be added before execute,
 * which opens a new connection on every call and closes the stream and connection even when
 * reading fails.
 */
package http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import logging.Logger;

public class HttpRequest {
    private final String url;
    private final Map params;
    private final Map headers;

    public HttpRequest(String url, Map params) {
        this.url = url;
        this.params = params;
        this.headers = new HashMap();
    }

    /**
     * Keys are appended as given and values are form-encoded as UTF-8, in the map's iteration
     * order. A null value becomes empty, so {a=null, b="x y"} gives a=&b=x+y; a non-String key or
     * value throws ClassCastException.
     */
    private String buildQuery(Map params) throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        Iterator iterator = params.entrySet().iterator();
        if (!iterator.hasNext()) {
            return "";
        }
        Map.Entry entry = (Map.Entry) iterator.next();
        builder.append((String) entry.getKey());
        builder.append("=");
        builder.append(entry.getValue() != null ? URLEncoder.encode((String) entry.getValue(), "UTF-8") : "");

        while (iterator.hasNext()) {
            Map.Entry nextEntry = (Map.Entry) iterator.next();
            builder.append("&");
            builder.append((String) nextEntry.getKey());
            builder.append("=");
            builder.append(nextEntry.getValue() != null ? URLEncoder.encode((String) nextEntry.getValue(), "UTF-8") : "");
        }

        return builder.toString();
    }

    private String appendQuery(String url, Map params) throws UnsupportedEncodingException {
        String query = this.buildQuery(params);
        if (query.isEmpty()) {
            return url;
        } else {
            // Example: path?x=1 with query y=2 gives path?x=1&y=2, path?x=1& gets no extra
            // separator, and plain path gives path?y=2.
            return url.contains("?") ? url + (url.endsWith("&") ? "" : "&") + query : url + "?" + query;
        }
    }

    private String readStream(InputStream stream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        char[] buffer = new char[8192];
        StringBuilder builder = new StringBuilder();

        int read;
        while ((read = reader.read(buffer)) != -1) {
            builder.append(buffer, 0, read);
        }

        return builder.toString();
    }

    public HttpResponse execute() throws IOException {
        HttpsURLConnection connection = null;
        InputStream stream = null;

        int responseCode;
        String body;
        try {
            String requestUrl = this.appendQuery(this.url, this.params);
            Logger.getLogger().i("GET Request URL: " + requestUrl);
            // The cast throws ClassCastException for a plain http URL, since only https URLs open
            // an HttpsURLConnection.
            connection = (HttpsURLConnection) (new URL(requestUrl)).openConnection();
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(10000);
            connection.setRequestMethod("GET");
            Iterator iterator = this.headers.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry header = (Map.Entry) iterator.next();
                connection.addRequestProperty((String) header.getKey(), (String) header.getValue());
            }

            connection.connect();
            responseCode = connection.getResponseCode();
            // getInputStream throws IOException for error statuses, so those responses propagate
            // as exceptions instead of becoming an HttpResponse.
            stream = connection.getInputStream();
            body = null;
            if (stream != null) {
                body = this.readStream(stream);
            }
        } finally {
            if (stream != null) {
                stream.close();
            }

            if (connection != null) {
                connection.disconnect();
            }

        }

        return new HttpResponse(responseCode, body);
    }

    /**
     * A later call with the same name replaces the earlier value; returns this so calls can be
     * chained.
     */
    public HttpRequest addHeader(String name, String value) {
        this.headers.put(name, value);
        return this;
    }
}
