/*
 * Binds the two radio buttons to SettingsActivity fields and attaches listeners that call back
 * into the activity. The palette buttons and the review, rate and close views get click listeners.
 * The policy and terms views get raw touch listeners, both routed to openPolicy. Each view given a
 * listener is kept in a field so unbind can detach it. unbind then clears the two fields and the
 * stored views, and a second call throws.
 */
package by.elmera.apps.wnails.ui.settings;

import android.annotation.SuppressLint;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.MotionEvent;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import by.elmera.apps.wnails.R;

public class SettingsActivity_ViewBinding implements Unbinder {
  private SettingsActivity target;

  private View amazonView;

  private View aliView;

  private View reviewView;

  private View rateAppView;

  private View closeView;

  private View policyView;

  private View termsView;

  /**
   * Silences the lint check on touch listeners that never call performClick, which is what the two
   * openPolicy listeners are.
   */
  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
    this.target = target;

    View view;
    // The failure message names the field and the method, since the amazon view is both bound and
    // clicked.
    view = Utils.findRequiredView(source, R.id.amazon, "field 'amazon' and method 'selectAmazon'");
    target.amazon = Utils.castView(view, R.id.amazon, "field 'amazon'", AppCompatRadioButton.class);
    amazonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectAmazon();
      }
    });
    view = Utils.findRequiredView(source, R.id.ali, "field 'ali' and method 'selectAli'");
    target.ali = Utils.castView(view, R.id.ali, "field 'ali'", AppCompatRadioButton.class);
    aliView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectAli();
      }
    });
    // The review, rate_app and close views only get listeners and are not stored on the activity.
    view = Utils.findRequiredView(source, R.id.review, "method 'writeReview'");
    reviewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.writeReview();
      }
    });
    view = Utils.findRequiredView(source, R.id.rate_app, "method 'rateApp'");
    rateAppView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rateApp();
      }
    });
    view = Utils.findRequiredView(source, R.id.close, "method 'close'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
    view = Utils.findRequiredView(source, R.id.policy, "method 'openPolicy'");
    policyView = view;
    // A touch listener rather than a click one: openPolicy needs the MotionEvent to read the touch
    // point, and its return value decides whether the event counts as consumed.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.openPolicy(p0, p1);
      }
    });
    // Same method for the terms view; openPolicy tells the two apart by view id.
    view = Utils.findRequiredView(source, R.id.terms, "method 'openPolicy'");
    termsView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.openPolicy(p0, p1);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only amazon and ali are activity fields; the other views are held only here.
    target.amazon = null;
    target.ali = null;

    // Clearing each listener drops its reference to the activity.
    amazonView.setOnClickListener(null);
    amazonView = null;
    aliView.setOnClickListener(null);
    aliView = null;
    reviewView.setOnClickListener(null);
    reviewView = null;
    rateAppView.setOnClickListener(null);
    rateAppView = null;
    closeView.setOnClickListener(null);
    closeView = null;
    policyView.setOnTouchListener(null);
    policyView = null;
    termsView.setOnTouchListener(null);
    termsView = null;
  }
}
