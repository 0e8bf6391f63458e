package com.obdaren.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Host side: starts the app as the phone's launcher does and lets its loopers run, for the start
 * command and the tests.
 */
public class Launch {

    /**
     * Resolves the manifest's MAIN/LAUNCHER entry for the given activity through the
     * PackageManager and starts it with the intent a launcher sends, on a phone with its calendar.
     */
    public static <T extends Activity> ActivityController<T> start(Class<T> type) {
        // The calendar goes in before the activity starts, since opening the services picks it.
        HostCalendar.install();
        Context context = RuntimeEnvironment.getApplication();
        // The query is limited to the app's own package, so only its manifest's launcher entries
        // match.
        Intent query = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(query, 0)) {
            if (info.activityInfo.name.equals(type.getName())) {
                // The package is cleared and the resolved class set, with the flags a launcher
                // adds to such a start.
                Intent intent = new Intent(query).setPackage(null)
                        .setClassName(info.activityInfo.packageName, info.activityInfo.name)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                return Robolectric.buildActivity(type, intent).setup();
            }
        }
        // This is reached when the type has no MAIN/LAUNCHER filter in the manifest.
        throw new IllegalStateException(type.getName() + " is not a launcher activity of the manifest");
    }

    /**
     * Runs the main looper, while the app's background threads work, until done holds; false if
     * it still doesn't after timeoutMillis.
     */
    public static boolean idleUntil(BooleanSupplier done, long timeoutMillis) {
        // Each round advances the looper 50 ms, checks done, then sleeps 50 ms. The rounds number
        // timeoutMillis / 50 + 1, e.g. 21 for 1000, and at least one for 0.
        for (long waited = 0; waited <= timeoutMillis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a timeout would.
                return false;
            }
        }
        return false;
    }

    /** A GPS fix as the phone's location service reports it to the app's listeners. */
    public static void fix(double latitude, double longitude) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // No accuracy is set, and the time is the wall clock, unlike TrackingTest's own fixes.
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(location);
        // idle() runs what the listeners posted before the caller looks at the result.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
