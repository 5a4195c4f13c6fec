/*
 * Stand-in for the ad service, which is not rebuilt here: loading an ad shows none and leaves the
 * ad container as it is.
 */
package landator.front.doors;

import android.app.Activity;
import android.widget.LinearLayout;

import landator.front.doors.ads.AdConfig;

public final class AdLoader {
    private AdLoader() {
    }

    public static void loadAd(Activity activity, LinearLayout adContainer) {
        loadAd(activity, adContainer, null);
    }

    public static void loadAd(Activity activity, LinearLayout adContainer, AdConfig config) {
    }
}
