/*
 * Tracks whether any activity of the app is visible or in the foreground by counting lifecycle
 * callbacks in static counters. The static query methods compare these counters, so the answer is
 * shared across all handler instances.
 */
package games.outgo;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

public class MyLifecycleHandler implements Application.ActivityLifecycleCallbacks {
    // I use four separate variables here. You can, of course, just use two and
    // increment/decrement them instead of using four and incrementing them all.
    private static int resumed;
    /**
     * Counters only ever grow. Because each pause follows a resume and each stop follows a start,
     * resumed exceeding paused means some activity is still resumed.
     */
    private static int paused;
    private static int started;
    private static int stopped;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ++resumed;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ++paused;
        Log.w("test", "application is in foreground: " + (resumed > paused));
    }

    @Override
    public void onActivityStopped(Activity activity) {
        ++stopped;
        Log.w("test", "application is visible: " + (started > stopped));
    }

    @Override
    public void onActivityStarted(Activity activity) {
        ++started;
    }


    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public static boolean isApplicationVisible() {
        System.out.println("res" + resumed + "pause" + paused + "staerted" + started + "stopped" + stopped);
        // Example: activity A starts, then B starts, then A stops, giving started 2 and stopped 1,
        // so the app still counts as visible.
        return started > stopped;
    }

    public static boolean isApplicationInForeground() {
        System.out.println("res" + resumed + "pause" + paused + "staerted" + started + "stopped" + stopped);
        return resumed > paused;
    }

}
