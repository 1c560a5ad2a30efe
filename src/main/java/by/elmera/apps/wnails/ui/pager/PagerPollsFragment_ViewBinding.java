/*
 * Binds PagerPollsFragment's four photo views and four backdrop views by id into its fields, and
 * routes a click on any photo to selectPhoto with the clicked view. Each photo view is also kept
 * in a field here so that unbind can remove its click listener. unbind also nulls the eight
 * fragment fields, and a second call throws IllegalStateException.
 */
package by.elmera.apps.wnails.ui.pager;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import by.elmera.apps.wnails.R;

public class PagerPollsFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; null marks the bindings as cleared.
   */
  private PagerPollsFragment target;

  /**
   * Photo views that carry click listeners, kept only so that unbind can remove them.
   */
  private View photo1View;
  private View photo2View;
  private View photo3View;
  private View photo4View;

  @UiThread
  public PagerPollsFragment_ViewBinding(final PagerPollsFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, and castView throws if the view is not an
    // ImageView. The description names both the field and the method this view feeds.
    view = Utils.findRequiredView(source, R.id.photo1, "field 'photo1' and method 'selectPhoto'");
    target.photo1 = Utils.castView(view, R.id.photo1, "field 'photo1'", ImageView.class);
    photo1View = view;
    // ButterKnife's debouncing listener filters rapid repeated clicks and passes the clicked view,
    // which selectPhoto looks up in photoViews to find its index.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectPhoto(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.photo2, "field 'photo2' and method 'selectPhoto'");
    target.photo2 = Utils.castView(view, R.id.photo2, "field 'photo2'", ImageView.class);
    photo2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectPhoto(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.photo3, "field 'photo3' and method 'selectPhoto'");
    target.photo3 = Utils.castView(view, R.id.photo3, "field 'photo3'", ImageView.class);
    photo3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectPhoto(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.photo4, "field 'photo4' and method 'selectPhoto'");
    target.photo4 = Utils.castView(view, R.id.photo4, "field 'photo4'", ImageView.class);
    photo4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectPhoto(p0);
      }
    });
    // The backdrops only receive highlights, so they get no listener.
    target.back1 = Utils.findRequiredViewAsType(source, R.id.back1, "field 'back1'", ImageView.class);
    target.back2 = Utils.findRequiredViewAsType(source, R.id.back2, "field 'back2'", ImageView.class);
    target.back3 = Utils.findRequiredViewAsType(source, R.id.back3, "field 'back3'", ImageView.class);
    target.back4 = Utils.findRequiredViewAsType(source, R.id.back4, "field 'back4'", ImageView.class);
  }

  @Override
  public void unbind() {
    PagerPollsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.photo1 = null;
    target.photo2 = null;
    target.photo3 = null;
    target.photo4 = null;
    target.back1 = null;
    target.back2 = null;
    target.back3 = null;
    target.back4 = null;

    // Removing the listeners stops these views from calling into the fragment after unbinding.
    photo1View.setOnClickListener(null);
    photo1View = null;
    photo2View.setOnClickListener(null);
    photo2View = null;
    photo3View.setOnClickListener(null);
    photo3View = null;
    photo4View.setOnClickListener(null);
    photo4View = null;
  }
}
