/*
 * Butter Knife binding for CropFragment. It finds the CropView and the crop and close buttons by
 * id, and attaches debounced listeners that call crop() and close(). unbind clears the field and
 * both listeners.
 */
package by.elmera.apps.wnails.ui.camera;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import by.elmera.apps.wnails.R;

import com.lyft.android.scissors.CropView;

public class CropFragment_ViewBinding implements Unbinder {
  private CropFragment target;

  private View viewClose;

  private View viewCrop;

  @UiThread
  public CropFragment_ViewBinding(final CropFragment target, View source) {
    this.target = target;

    View view;
    // The cast fails if the view with id crop_view is not a CropView.
    target.cropView = Utils.findRequiredViewAsType(source, R.id.crop_view, "field 'cropView'", CropView.class);
    view = Utils.findRequiredView(source, R.id.crop, "method 'crop'");
    viewCrop = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.crop();
      }
    });
    view = Utils.findRequiredView(source, R.id.close, "method 'close'");
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    CropFragment target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cropView = null;

    // Removing each listener releases its reference to the fragment.
    viewCrop.setOnClickListener(null);
    viewCrop = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
  }
}
