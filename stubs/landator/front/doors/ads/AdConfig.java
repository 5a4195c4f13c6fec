/*
 * Stand-in for the ad service's ad unit settings (see AdLoader): the one unit the screens name.
 */
package landator.front.doors.ads;

public enum AdConfig {
    CONTENT
}
