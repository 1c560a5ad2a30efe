/*
 * Settings screen that shows the stored palette set, saves a new choice from the two radio
 * buttons, and opens the review and rating links. It also shows the privacy policy or the terms of
 * use in a TermsFragment. Touching either text opens the fragment at the touch point. The reveal
 * coordinates and which text to show go through arguments that the fragment reads under the same
 * keys.
 */
package by.elmera.apps.wnails.ui.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.MotionEvent;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import by.elmera.apps.wnails.R;
import by.elmera.apps.wnails.prefs.AppPreferences;
import by.elmera.apps.wnails.util.AppLinks;
import by.elmera.apps.wnails.image.PalettesStorage;
import by.elmera.apps.wnails.ui.BaseActivity;

public class SettingsActivity extends BaseActivity {

    @BindView(R.id.amazon)
    AppCompatRadioButton amazon;
    @BindView(R.id.ali)
    AppCompatRadioButton ali;
    /**
     * Preference store, read once at creation and written on each palette selection.
     */
    private AppPreferences paletteSettings;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);
        paletteSettings = AppPreferences.getInstance(this);

        // Only AMAZON and ALI are handled; any other stored value makes creation throw.
        switch (paletteSettings.getPalette(this)) {
            case AMAZON:
                amazon.setChecked(true);
                break;
            case ALI:
                ali.setChecked(true);
                break;
            default:
                throw new IllegalStateException("unknown palette set");
        }

    }

    @OnClick
    void writeReview() {
        AppLinks.writeReview(this);
    }

    @OnClick
    void rateApp() {
        AppLinks.rateApp(this);
    }

    @OnTouch
    boolean openPolicy(View view, MotionEvent event) {
        // Only ACTION_DOWN opens the fragment and returns true to claim the gesture; all other
        // actions return false.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Fragment fragment = new TermsFragment();
            Bundle arguments = new Bundle();
            // The view's position in its parent plus the touch offset inside it gives the touch
            // point in parent coordinates, the reveal's center.
            arguments.putInt("EXTRA_CIRCULAR_REVEAL_X", (int) (view.getX() + event.getX()));
            arguments.putInt("EXTRA_CIRCULAR_REVEAL_Y", (int) (view.getY() + event.getY()));
            // The policy view maps to "terms.policy" and any other view to "terms.terms";
            // TermsFragment reads this key.
            arguments.putString("key.terms", view.getId() == R.id.policy ? "terms.policy" : "terms.terms");
            fragment.setArguments(arguments);
            showTerms(fragment);
            return true;
        }
        return false;
    }

    /**
     * Replacing into R.id.container with a back stack entry lets both back and TermsFragment.close
     * pop the fragment.
     */
    private void showTerms(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, "terms.tag")
                .addToBackStack(null)
                .commit();
    }

    @OnClick
    void close() {
        // Goes through back handling, so an open terms fragment is popped first instead of
        // finishing the screen.
        onBackPressed();
    }

    @OnClick
    void selectAmazon() {
        applyPalette(PalettesStorage.PaletteSet.AMAZON);
    }

    @OnClick
    void selectAli() {
        applyPalette(PalettesStorage.PaletteSet.ALI);
    }

    /**
     * Пишет новую настройку
     */
    private void applyPalette(PalettesStorage.PaletteSet set) {
        // Writes the choice to both the palette storage and the preferences so they stay in step.
        PalettesStorage.getInstance(this).setPalette(set);
        paletteSettings.setPalette(set);
    }

}
