/*
 * Static helpers for the Robolectric tests. They drive the paused main looper (await, click,
 * answerPermission), read captured log output, and skip tests where TensorFlow cannot load. They
 * also build synthetic photos: a SKIN background with NAIL rectangles. The looper helpers end by
 * idling the main looper, so posted work has run before the test goes on.
 */
package by.elmera.apps.wnails;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.Assume;
import org.robolectric.shadows.ShadowLog;

/** What several tests share: the TensorFlow check, waiting on the app, and made photos. */
public final class TestSupport {

    /** Skin colour of the made photos, not a nail to the mask model. */
    public static final int SKIN = 0xFFE6B399;
    /** Nail colour of the made photos (red well above green), a nail to the mask model. */
    public static final int NAIL = 0xFFF06078;

    private TestSupport() {
    }

    /** TensorFlow 1.x has a native library for x86_64 Linux only; elsewhere the model steps cannot run. */
    public static void assumeTensorFlowNatives() {
        String arch = System.getProperty("os.arch");
        // A failed assumption skips the test instead of failing it.
        Assume.assumeTrue("No TensorFlow 1.x native library exists for Linux on " + arch,
                arch.equals("amd64") || arch.equals("x86_64"));
    }

    /** Runs the main looper, and lets background work go on, until the condition holds. */
    public static void await(BooleanSupplier condition) {
        // The limit is 30 s of wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Advances the looper clock by 20 ms and runs whatever falls due, delayed posts
            // included; the real sleep after it gives other threads time to finish and post
            // results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle runs whatever the work that met the condition has just posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view, then runs the main looper, where ButterKnife re-enables its clicks. */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether an event with a message matching the test reached the Facebook logger's stand-in. */
    public static boolean loggedEvent(Predicate<String> message) {
        return loggedEvents(message) > 0;
    }

    /** How many events with a message matching the test reached the Facebook logger's stand-in. */
    public static long loggedEvents(Predicate<String> message) {
        // Reads ShadowLog entries under the tag AppEventsLogger and counts every match rather than
        // stopping at the first.
        return ShadowLog.getLogsForTag("AppEventsLogger").stream().filter(item -> message.test(item.msg)).count();
    }

    /** Answers the activity's last permission request as the user would, then runs the main looper. */
    public static void answerPermission(Activity activity, String permission, boolean granted) {
        if (granted) {
            // The grant comes before the callback, so a permission check inside the callback
            // already sees it; a denial changes nothing here.
            shadowOf(activity.getApplication()).grantPermissions(permission);
        }
        // Uses the request code of the activity's last permission request, so one must have been
        // made first.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{permission}, new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A skin-coloured photo with a nail-coloured block for each {left, top, right, bottom}. */
    public static Bitmap photo(int width, int height, int[]... nails) {
        int[] pixels = new int[width * height];
        java.util.Arrays.fill(pixels, SKIN);
        for (int[] nail : nails) {
            // right and bottom are exclusive: {10, 10, 30, 40} fills rows 10-39 and columns 10-29,
            // a 20x30 block.
            for (int y = nail[1]; y < nail[3]; y++) {
                java.util.Arrays.fill(pixels, y * width + nail[0], y * width + nail[2], NAIL);
            }
        }
        // The copy makes the bitmap mutable, since one created from a pixel array is immutable.
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);
    }
}
