/*
 * Starts an intent from the given activity through one static call, and the private constructor
 * prevents instances.
 */
package landator.front.doors;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the app's screens.
 */
public final class ActivityLauncher {
    private ActivityLauncher() {
    }

    public static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
