/*
 * Butter Knife binding for ImageFragment. The constructor finds eight views by id and stores them
 * in the fragment's fields. It wires debounced click listeners on the show-camera, settings and
 * share buttons to the matching methods. unbind reverses both steps and can run only once.
 */
package by.elmera.apps.wnails.ui.pager;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import by.elmera.apps.wnails.R;
import by.elmera.apps.wnails.ui.pager.palette.PaletteTitleBar;
import by.elmera.apps.wnails.ui.pager.palette.PalettesView;
import by.elmera.apps.wnails.ui.pager.polish.PolishView;

public class ImageFragment_ViewBinding implements Unbinder {
  private ImageFragment target;

  private View viewShowCamera;

  private View viewSettings;

  private View viewShare;

  @UiThread
  public ImageFragment_ViewBinding(final ImageFragment target, View source) {
    this.target = target;

    View view;
    // Typed lookups cast to the declared class and throw, with the quoted description in the
    // message, when the id is missing or the view has another type.
    target.bottomNavigationView = Utils.findRequiredViewAsType(source, R.id.bottom_navigation, "field 'bottomNavigationView'", BottomNavigationView.class);
    target.palettesView = Utils.findRequiredViewAsType(source, R.id.palettes, "field 'palettesView'", PalettesView.class);
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.palettes_titles, "field 'titleBar'", PaletteTitleBar.class);
    // controls is only shown and hidden, so it stays a plain View.
    target.controls = Utils.findRequiredView(source, R.id.controls, "field 'controls'");
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
    target.polishView = Utils.findRequiredViewAsType(source, R.id.polish, "field 'polishView'", PolishView.class);
    target.priceText = Utils.findRequiredViewAsType(source, R.id.price, "field 'priceText'", TextView.class);
    target.photo = Utils.findRequiredViewAsType(source, R.id.photo, "field 'photo'", ImageView.class);
    // The three buttons are not fields of the fragment. Only this binding holds them, so that
    // their listeners can be removed later.
    view = Utils.findRequiredView(source, R.id.show_camera, "method 'showCamera'");
    viewShowCamera = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showCamera();
      }
    });
    view = Utils.findRequiredView(source, R.id.settings, "method 'openSettings'");
    viewSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openSettings();
      }
    });
    view = Utils.findRequiredView(source, R.id.share, "method 'share'");
    viewShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.share();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    ImageFragment target = this.target;
    // target is nulled before clearing, so a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the fragment from holding views of a destroyed layout.
    target.bottomNavigationView = null;
    target.palettesView = null;
    target.titleBar = null;
    target.controls = null;
    target.progress = null;
    target.polishView = null;
    target.priceText = null;
    target.photo = null;

    // Detaching each listener drops its reference to the fragment.
    viewShowCamera.setOnClickListener(null);
    viewShowCamera = null;
    viewSettings.setOnClickListener(null);
    viewSettings = null;
    viewShare.setOnClickListener(null);
    viewShare = null;
  }
}
