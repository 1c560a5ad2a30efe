/*
 * Binds GDPRFragment's views and click handlers for a given root view. The constructor finds each
 * required view, casts and assigns the four view fields, and sets debouncing click listeners. The
 * two texts and two checkboxes call onCbClicked, and R.id.agree calls agree. Each view is kept so
 * unbind can clear its listener. unbind works once; it nulls the fragment's view fields and every
 * listener.
 */
package by.elmera.apps.wnails.ui;

import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import by.elmera.apps.wnails.R;

public class GDPRFragment_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, so a second unbind throws IllegalStateException.
   */
  private GDPRFragment target;

  private View gdpr1View;

  private View gdpr2View;

  private View cb1View;

  private View cb2View;

  private View agreeView;

  @UiThread
  public GDPRFragment_ViewBinding(final GDPRFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is missing from source, and the description string names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.gdpr1, "field 'gdpr1' and method 'onCbClicked'");
    target.gdpr1 = Utils.castView(view, R.id.gdpr1, "field 'gdpr1'", TextView.class);
    gdpr1View = view;
    // A DebouncingOnClickListener drops a click that follows another one too quickly.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCbClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.gdpr2, "field 'gdpr2' and method 'onCbClicked'");
    target.gdpr2 = Utils.castView(view, R.id.gdpr2, "field 'gdpr2'", TextView.class);
    gdpr2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCbClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.gdpr_1_cb, "field 'cb1' and method 'onCbClicked'");
    target.cb1 = Utils.castView(view, R.id.gdpr_1_cb, "field 'cb1'", AppCompatCheckBox.class);
    cb1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCbClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.gdpr_2_cb, "field 'cb2' and method 'onCbClicked'");
    target.cb2 = Utils.castView(view, R.id.gdpr_2_cb, "field 'cb2'", AppCompatCheckBox.class);
    cb2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCbClicked(p0);
      }
    });
    // The agree button is not stored in the fragment; only its listener is set.
    view = Utils.findRequiredView(source, R.id.agree, "method 'agree'");
    agreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.agree();
      }
    });
  }

  @Override
  public void unbind() {
    GDPRFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the views are released, so a repeated call hits the check above.
    this.target = null;

    target.gdpr1 = null;
    target.gdpr2 = null;
    target.cb1 = null;
    target.cb2 = null;

    // Removing the listeners drops the references to target held by the anonymous listener
    // classes.
    gdpr1View.setOnClickListener(null);
    gdpr1View = null;
    gdpr2View.setOnClickListener(null);
    gdpr2View = null;
    cb1View.setOnClickListener(null);
    cb1View = null;
    cb2View.setOnClickListener(null);
    cb2View = null;
    agreeView.setOnClickListener(null);
    agreeView = null;
  }
}
