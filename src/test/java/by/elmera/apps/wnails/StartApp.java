/*
 * A JUnit test that boots MainActivity under Robolectric and waits until a fragment fills the
 * content container. It then draws the decor view into a bitmap, saves it as a PNG, and prints
 * which fragment came up first.
 */
package by.elmera.apps.wnails;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import by.elmera.apps.wnails.ui.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android would, with Robolectric as the host: the application and the launcher
 * activity from the manifest, the main looper run until the first screen shows, then the window
 * written to target/start.png. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // setup() takes the activity through create, start, post-create, resume and visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Fragment transactions may be posted to the main looper, so the test polls instead of
        // checking once.
        TestSupport.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content) != null);

        View window = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        // The path is relative to the working directory.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("first screen: " + activity.getSupportFragmentManager().findFragmentById(R.id.content)
                + ", window: target/start.png");
    }
}
