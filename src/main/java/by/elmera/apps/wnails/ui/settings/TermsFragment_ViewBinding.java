/*
 * Assigns the fragment's three bound views from the inflated source and wires the close view's
 * click to TermsFragment.close. unbind clears the fields and the listener, and a second call
 * throws.
 */
package by.elmera.apps.wnails.ui.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import by.elmera.apps.wnails.R;

public class TermsFragment_ViewBinding implements Unbinder {
  private TermsFragment target;

  /**
   * Kept so unbind can detach the click listener.
   */
  private View closeView;

  @UiThread
  public TermsFragment_ViewBinding(final TermsFragment target, View source) {
    this.target = target;

    View view;
    target.termsText = Utils.findRequiredViewAsType(source, R.id.terms_text, "field 'termsText'", TextView.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleText'", TextView.class);
    target.root = Utils.findRequiredView(source, R.id.root, "field 'root'");
    view = Utils.findRequiredView(source, R.id.close, "method 'close'");
    closeView = view;
    // Taps go through the library's debouncing listener, so rapid repeats on close do not each
    // call TermsFragment.close.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TermsFragment target = this.target;
    // target is cleared right after this check, so any later call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.termsText = null;
    target.titleText = null;
    target.root = null;

    // Clearing the listener drops its reference to the fragment.
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
