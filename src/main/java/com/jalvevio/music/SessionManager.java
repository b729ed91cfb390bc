package com.jalvevio.music;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in SharedPreferences.
 */
public class SessionManager {

    private static final String PREF_NAME = "music_session";
    private static final String KEY_STREAMING_URL = "streaming_url";

    private final Context context;
    private final SharedPreferences pref;

    public SessionManager(Context context) {
        this.context = context;
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stream URL setting; until one is saved, the string resource streaming_url.
     */
    public String getStreamingURL() {
        return pref.getString(KEY_STREAMING_URL, context.getString(R.string.streaming_url));
    }
}
