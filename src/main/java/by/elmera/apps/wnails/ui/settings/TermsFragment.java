/*
 * Shows either the privacy policy or the terms of use, chosen by a string argument, and opens and
 * closes with a circular reveal. The root is hidden at first. After the first layout, the reveal
 * starts from coordinates passed in the arguments. close hides it toward the top-left corner and
 * pops the back stack in the animation's callback.
 */
package by.elmera.apps.wnails.ui.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import by.elmera.apps.wnails.R;
import by.elmera.apps.wnails.util.CircularRevealAnimator;

public class TermsFragment extends Fragment {

    @BindView(R.id.root)
    View root;
    @BindView(R.id.title)
    TextView titleText;
    @BindView(R.id.terms_text)
    TextView termsText;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to its container
        // itself.
        return inflater.inflate(R.layout.fragment_terms, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        final Bundle arguments = getArguments();
        // Without arguments no text or title is set and no reveal is started.
        if (arguments != null) {
            // A missing key defaults to the policy; any value other than "terms.policy" selects
            // the terms text and title.
            String textConst = arguments.getString("key.terms", "terms.policy");
            termsText.setText(textConst.equals("terms.policy") ? R.string.policy_text : R.string.terms_text);
            titleText.setText(textConst.equals("terms.policy") ? R.string.privacy_policy : R.string.terms_of_use);
            // Root is hidden here and handed to the reveal only once layout has given it a size.
            root.setVisibility(View.INVISIBLE);
            // Missing coordinates default to 0, the top-left corner.
            final int x = arguments.getInt("EXTRA_CIRCULAR_REVEAL_X", 0);
            final int y = arguments.getInt("EXTRA_CIRCULAR_REVEAL_Y", 0);
            //reveal animation
            final ViewTreeObserver viewTreeObserver = root.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // Runs on the first layout pass, when root has a size; the
                                // listener is then removed so the reveal plays once.
                                CircularRevealAnimator.showCircularReveal(x, y, root);
                                root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        });
            }
        }
    }

    @OnClick
    public void close() {
        // The back stack pop runs in the hide animation's callback, and getActivity is checked
        // because the fragment may be detached by then.
        CircularRevealAnimator.hideCircularReveal(0, 0, root, () -> {
            if (getActivity() != null) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }
}
