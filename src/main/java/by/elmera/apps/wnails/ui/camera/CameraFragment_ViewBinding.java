/*
 * Butter Knife binding for CameraFragment. The constructor finds each view by id in the inflated
 * layout, stores it in the fragment's fields, and attaches debounced click listeners that call the
 * fragment's @OnClick methods. unbind undoes all of it. The click views are also kept here so that
 * unbind can detach their listeners after the fragment's fields are cleared.
 */
package by.elmera.apps.wnails.ui.camera;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import by.elmera.apps.wnails.R;

public class CameraFragment_ViewBinding implements Unbinder {
  private CameraFragment target;

  private View viewChangeFacing;

  private View viewPicture;

  private View viewSwitchFlash;

  private View viewOpenGallery;

  @UiThread
  public CameraFragment_ViewBinding(final CameraFragment target, View source) {
    this.target = target;

    View view;
    // A required lookup throws, with the quoted description in its message, when the id is missing
    // or the view has another type.
    target.mTextureView = Utils.findRequiredViewAsType(source, R.id.texture, "field 'mTextureView'", TextureView.class);
    // The flash view is both a bound field and a click target, so one lookup serves both; the cast
    // then checks that it is an ImageView.
    view = Utils.findRequiredView(source, R.id.switch_flash, "field 'switchFlashView' and method 'switchFlash'");
    target.switchFlashView = Utils.castView(view, R.id.switch_flash, "field 'switchFlashView'", ImageView.class);
    viewSwitchFlash = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.switchFlash();
      }
    });
    view = Utils.findRequiredView(source, R.id.change_facing, "field 'changeFacing' and method 'changeFacing'");
    target.changeFacing = view;
    viewChangeFacing = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changeFacing();
      }
    });
    // hand_tip and texture have no click handler, so no reference to them is kept for unbind.
    target.handTip = Utils.findRequiredView(source, R.id.hand_tip, "field 'handTip'");
    view = Utils.findRequiredView(source, R.id.picture, "method 'takePicture'");
    viewPicture = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.takePicture();
      }
    });
    view = Utils.findRequiredView(source, R.id.open_gallery, "method 'openGallery'");
    viewOpenGallery = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openGallery();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    CameraFragment target = this.target;
    // Clearing target first makes a second unbind call throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextureView = null;
    target.switchFlashView = null;
    target.changeFacing = null;
    target.handTip = null;

    // Removing each listener drops that listener's reference to the fragment.
    viewSwitchFlash.setOnClickListener(null);
    viewSwitchFlash = null;
    viewChangeFacing.setOnClickListener(null);
    viewChangeFacing = null;
    viewPicture.setOnClickListener(null);
    viewPicture = null;
    viewOpenGallery.setOnClickListener(null);
    viewOpenGallery = null;
  }
}
