/*
 * Shows a two-choice consent screen and stores the choice. onViewCreated builds the first text
 * from a string resource, turns each embedded link into a clickable span that opens TermsFragment,
 * and preselects the first option. Through onCbClicked, the two checkboxes and their texts act as
 * a pair of radio choices. agree saves whether the first option is checked, then asks the host
 * CameraNavigator to show the camera.
 */
package by.elmera.apps.wnails.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import by.elmera.apps.wnails.R;
import by.elmera.apps.wnails.prefs.AppPreferences;
import by.elmera.apps.wnails.ui.settings.TermsFragment;

public class GDPRFragment extends Fragment {

    public static GDPRFragment newInstance() {
        return new GDPRFragment();
    }

    /**
     * These views are assigned by GDPRFragment_ViewBinding, which also routes their clicks to
     * onCbClicked.
     */
    @BindView(R.id.gdpr1)
    TextView gdpr1;
    @BindView(R.id.gdpr2)
    TextView gdpr2;
    @BindView(R.id.gdpr_1_cb)
    AppCompatCheckBox cb1;
    @BindView(R.id.gdpr_2_cb)
    AppCompatCheckBox cb2;

    /**
     * The regular font marks the selected option's text, and the light font marks the other.
     */
    private Typeface regularFont, lightFont;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gdpr, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ButterKnife.bind(this, view);

        regularFont = ResourcesCompat.getFont(getContext(), R.font.ubuntu_regular);
        lightFont = ResourcesCompat.getFont(getContext(), R.font.ubuntu_light);

        // Splitting on the opening anchor: "A <a href='#'>Terms</a> B" gives ["A ", "Terms</a>
        // B"]. Element 0 is plain HTML, and each later element starts with link text.
        final String[] lines = getString(R.string.gdpr_text1).split("<a href='#'>");
        gdpr1.append(Html.fromHtml(lines[0]));
        SpannableString[] spans = new SpannableString[lines.length - 1];
        ClickableSpan[] clicks = new ClickableSpan[lines.length - 1];
        for (int i = 1; i < lines.length; ++i) {
            // link[0] is the link text; link[1], when present, is the HTML that follows the
            // closing tag.
            String[] link = lines[i].split("</a>");

            spans[i - 1] = new SpannableString(link[0]);
            final String linkText = link[0];
            clicks[i - 1] = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    TermsFragment fragment = new TermsFragment();
                    Bundle args = new Bundle();
                    // Link text containing "Policy" opens the policy terms; any other link opens
                    // the general terms.
                    args.putString("key.terms", linkText.contains("Policy") ? "terms.policy" : "terms.terms");
                    fragment.setArguments(args);
                    // The fragment is added to R.id.container and put on the back stack, so Back
                    // returns to this screen.
                    getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).addToBackStack(null).commit();
                }
            };

            spans[i - 1].setSpan(clicks[i - 1], 0, linkText.length(), 0);
            gdpr1.append(spans[i - 1]);
            gdpr1.append(" ");
            // split drops trailing empty strings, so "Terms</a>" gives only ["Terms"]. The
            // resulting index error is swallowed, and nothing is appended after the link.
            try {
                gdpr1.append(Html.fromHtml(link[1]));
            } catch (Exception ignore) {}
        }
        enableLinks(gdpr1);

        // The first option starts selected, matching the regular typeface set on its text.
        cb1.setChecked(true);
        gdpr1.setTypeface(regularFont);
    }

    /*
     * Makes the ClickableSpans of the text view clickable.
     */
    private void enableLinks(TextView textView) {
        MovementMethod m = textView.getMovementMethod();
        // Installs LinkMovementMethod only when it is not set yet and the view allows clickable
        // links; without it the ClickableSpans would not react to taps.
        if ((m == null) || !(m instanceof LinkMovementMethod)) {
            if (textView.getLinksClickable()) {
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    @OnClick
    void agree() {
        // Stores acceptance only when the first option is checked. The cast requires the host
        // activity to implement CameraNavigator.
        AppPreferences.getInstance(getContext()).setGdprAccepted(cb1.isChecked());
        ((CameraNavigator) getActivity()).showCamera();
    }

    @OnClick
    void onCbClicked(View view) {
        // A click on either a checkbox or its text selects that option and clears the other, so
        // exactly one of the two is checked afterwards.
        switch (view.getId()) {
            case R.id.gdpr_1_cb:
            case R.id.gdpr1:
                cb1.setChecked(true);
                cb2.setChecked(false);
                gdpr1.setTypeface(regularFont);
                gdpr2.setTypeface(lightFont);
                break;
            case R.id.gdpr_2_cb:
            case R.id.gdpr2:
                cb1.setChecked(false);
                cb2.setChecked(true);
                gdpr1.setTypeface(lightFont);
                gdpr2.setTypeface(regularFont);
                break;
        }
    }
}
