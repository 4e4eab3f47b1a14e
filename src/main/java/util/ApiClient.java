/*
 * Sends one form-encoded HTTP POST per call to post(), each on its own new thread with its own
 * connection. The parameters are URL-encoded into the body and the response is read fully and
 * decoded as UTF-8. The result is posted to the main looper, so callbacks can touch views. A 2xx
 * status leads to onResponse with the body text; any other status, or an IOException, leads to
 * onError. Calls share nothing but the main-thread handler.
 */
package util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Posts form-encoded parameters off the main thread and answers on the main thread.
 */
public class ApiClient {
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread built the
     * client.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ApiClient(Context context) {
    }

    public void post(String url, Map<String, String> params, ApiCallback callback) {
        new Thread(() -> {
            try {
                StringBuilder body = new StringBuilder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    // Puts '&' between pairs but not before the first; a map holding id=a1 and q=b
                    // c gives id=a1&q=b+c, in the map's iteration order.
                    if (body.length() > 0) body.append('&');
                    body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                int code = connection.getResponseCode();
                // Any status outside 200 to 299 is reported as, for example, "HTTP 500", and the
                // body is not read.
                if (code < 200 || code > 299) {
                    connection.disconnect();
                    mainHandler.post(() -> callback.onError("HTTP " + code));
                    return;
                }
                ByteArrayOutputStream response = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[4096];
                    // Copies 4 KB at a time until read returns -1 at the end of the stream.
                    for (int n; (n = in.read(buffer)) != -1; ) response.write(buffer, 0, n);
                }
                connection.disconnect();
                // The body is decoded only once it is complete, so a multi-byte character split
                // across two chunks still decodes correctly.
                String text = response.toString(StandardCharsets.UTF_8.name());
                mainHandler.post(() -> callback.onResponse(text));
            } catch (IOException e) {
                // Connection and stream failures report the exception's toString(), which starts
                // with its class name.
                mainHandler.post(() -> callback.onError(e.toString()));
            }
        }).start();
    }

    public interface ApiCallback {
        void onResponse(String response);

        void onError(String error);
    }
}
