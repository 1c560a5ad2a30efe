/*
 * Looks up the fragment's photo view by id on bind and clears the field on unbind; unbinding twice
 * throws IllegalStateException.
 */
package by.elmera.apps.wnails.ui.pager;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import by.elmera.apps.wnails.R;

public class PagerPhotoFragment_ViewBinding implements Unbinder {
  private PagerPhotoFragment target;

  @UiThread
  public PagerPhotoFragment_ViewBinding(PagerPhotoFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the view is missing or is not an ImageView.
    target.photo = Utils.findRequiredViewAsType(source, R.id.photo, "field 'photo'", ImageView.class);
  }

  @Override
  public void unbind() {
    PagerPhotoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.photo = null;
  }
}
