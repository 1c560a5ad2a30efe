/*
 * Looks up, by id in the inflated source, each view PolishView marks with BindView and assigns it
 * to the matching field. It also wires the buy view's click to PolishView.buy. A missing id or a
 * wrong view type fails here in the constructor through the Utils lookups. unbind undoes all of
 * this and may run only once.
 */
package by.elmera.apps.wnails.ui.pager.polish;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import by.elmera.apps.wnails.R;

public class PolishView_ViewBinding implements Unbinder {
  private PolishView target;

  /**
   * Kept so unbind can detach the click listener it set.
   */
  private View buyView;

  @UiThread
  public PolishView_ViewBinding(final PolishView target, View source) {
    this.target = target;

    View view;
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.brand = Utils.findRequiredViewAsType(source, R.id.brand, "field 'brand'", TextView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.price, "field 'price'", TextView.class);
    target.container = Utils.findRequiredView(source, R.id.container, "field 'container'");
    target.background = Utils.findRequiredView(source, R.id.background, "field 'background'");
    target.pricePreview = Utils.findRequiredViewAsType(source, R.id.price_preview, "field 'pricePreview'", TextView.class);
    // The failure message names both the field and the method, because this one view serves both.
    view = Utils.findRequiredView(source, R.id.buy, "field 'buy' and method 'buy'");
    target.buy = Utils.castView(view, R.id.buy, "field 'buy'", ImageView.class);
    buyView = view;
    // Clicks go through the library's debouncing listener, so rapid repeats do not each reach buy.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buy();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PolishView target = this.target;
    // target is cleared right after this check, so any later call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.brand = null;
    target.name = null;
    target.price = null;
    target.container = null;
    target.background = null;
    target.pricePreview = null;
    target.buy = null;

    // Detaching the listener drops its reference to the target view.
    buyView.setOnClickListener(null);
    buyView = null;
  }
}
