package landator.front.doors;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Preferences that the index screens read.
 */
public final class ContentPrefs {
    private ContentPrefs() {
    }

    /**
     * The stored index style, 1 (grid) when none is stored.
     */
    public static int getIndexStyle(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("index_style", 1);
    }
}
