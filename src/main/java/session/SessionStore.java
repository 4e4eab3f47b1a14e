package session;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in session: its request parameters, which the app's sign-in screen keeps in the
 * "session" SharedPreferences, and the opening of URLs.
 */
public class SessionStore {
    private static SessionStore instance;
    private final Context context;
    private final SharedPreferences preferences;

    private SessionStore(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    /**
     * One store for the application that the context belongs to.
     */
    public static synchronized SessionStore getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new SessionStore(application);
        }
        return instance;
    }

    /**
     * A new mutable map of the session's request parameters.
     */
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            params.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return params;
    }

    public void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
