/*
 * Butter Knife binding for PagerGifFragment. It finds the ImageView by id and stores it in the
 * photo field; unbind clears it and throws if called again.
 */
package by.elmera.apps.wnails.ui.pager;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import by.elmera.apps.wnails.R;

public class PagerGifFragment_ViewBinding implements Unbinder {
  private PagerGifFragment target;

  @UiThread
  public PagerGifFragment_ViewBinding(PagerGifFragment target, View source) {
    this.target = target;

    // There are no click targets, so only the field is bound.
    target.photo = Utils.findRequiredViewAsType(source, R.id.photo, "field 'photo'", ImageView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    PagerGifFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.photo = null;
  }
}
