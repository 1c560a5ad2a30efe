/*
 * Static view helpers: a fullscreen window flag, visibility toggles built on setVisible(), and a
 * selected-and-opacity pair for marking the current choice.
 */
package by.elmera.apps.wnails.util;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * Visibility and selection state of views. A highlighted view is selected and opaque, an
 * unhighlighted one unselected and faded.
 */
public class Highlighter {

    // Screens run full screen, under no status bar.
    public static void apply(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void setVisible(View view, boolean visible) {
        // GONE rather than INVISIBLE, so a hidden view also gives up its layout space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void show(View view) {
        setVisible(view, true);
    }

    public static void hide(View view) {
        setVisible(view, false);
    }

    public static void highlight(View view) {
        view.setSelected(true);
        view.setAlpha(1f);
    }

    public static void unhighlight(View view) {
        view.setSelected(false);
        // Fades the view to 40% opacity.
        view.setAlpha(.4f);
    }
}
