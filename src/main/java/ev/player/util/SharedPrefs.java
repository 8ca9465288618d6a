package ev.player.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's saved choices (category, channel, decoder), every value kept as a String.
 */
public class SharedPrefs {
    private static final String NAME = "player_prefs";
    private final SharedPreferences prefs;

    public SharedPrefs(Context context) {
        prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public String get(String key) {
        return prefs.getString(key, "");
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
