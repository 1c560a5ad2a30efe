/*
 * Connects PagerNailFragment to its layout. It looks up photo and container by id, stores them in
 * the fragment's fields and forwards every touch on the container to selectBox. unbind undoes all
 * of this once; a second call throws IllegalStateException.
 */
package by.elmera.apps.wnails.ui.pager;

import android.annotation.SuppressLint;
import android.support.annotation.UiThread;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import by.elmera.apps.wnails.R;

public class PagerNailFragment_ViewBinding implements Unbinder {
  private PagerNailFragment target;

  private View containerView;

  /**
   * Suppresses the lint warning that a touch listener should also call performClick.
   */
  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public PagerNailFragment_ViewBinding(final PagerNailFragment target, View source) {
    this.target = target;

    View view;
    target.photo = Utils.findRequiredViewAsType(source, R.id.photo, "field 'photo'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.container, "field 'container' and method 'selectBox'");
    target.container = Utils.castView(view, R.id.container, "field 'container'", FrameLayout.class);
    // Kept so that unbind can detach the touch listener it sets.
    containerView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        // selectBox's return value decides whether the touch is consumed.
        return target.selectBox(p0, p1);
      }
    });
  }

  @Override
  public void unbind() {
    PagerNailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.photo = null;
    target.container = null;

    containerView.setOnTouchListener(null);
    containerView = null;
  }
}
