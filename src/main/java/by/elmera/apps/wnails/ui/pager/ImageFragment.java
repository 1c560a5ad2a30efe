/*
 * Result screen. It shows the photo from ImageRotator, runs the nail models on it in the
 * background, then reveals the controls and opens the hand tab. Palettes from PalettesStorage fill
 * the swipeable palette view. Picking a colour updates the polish preview and the price, and
 * pushes the colour into selectedColor, which each tab fragment chosen in the bottom navigation
 * receives as its colour source. Tab fragments call back through PaletteCallback to get the
 * current palette and to select colours. Both Rx subscriptions are disposed in onDestroyView.
 */
package by.elmera.apps.wnails.ui.pager;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.transition.Slide;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import by.elmera.apps.wnails.R;
import by.elmera.apps.wnails.analytics.ImageUploader;
import by.elmera.apps.wnails.image.ImageRotator;
import by.elmera.apps.wnails.image.PalettesStorage;
import by.elmera.apps.wnails.image.RecolorPipeline;
import by.elmera.apps.wnails.image.model.ColorData;
import by.elmera.apps.wnails.image.model.Palette;
import by.elmera.apps.wnails.tf.TFInferenceInterface;
import by.elmera.apps.wnails.ui.camera.CameraCallbacks;
import by.elmera.apps.wnails.ui.pager.palette.BasePaletteFragment;
import by.elmera.apps.wnails.ui.pager.palette.PaletteTitleBar;
import by.elmera.apps.wnails.ui.pager.palette.PalettesView;
import by.elmera.apps.wnails.ui.pager.polish.PolishView;
import by.elmera.apps.wnails.ui.settings.SettingsActivity;
import by.elmera.apps.wnails.util.AppLinks;
import by.elmera.apps.wnails.util.Highlighter;

import java.util.List;

import timber.log.Timber;

public class ImageFragment extends Fragment implements PaletteCallback {

  @BindView(R.id.palettes) PalettesView palettesView;
  @BindView(R.id.bottom_navigation) BottomNavigationView bottomNavigationView;
  @BindView(R.id.polish) PolishView polishView;
  @BindView(R.id.palettes_titles) PaletteTitleBar titleBar;
  @BindView(R.id.progress) ProgressBar progress;
  @BindView(R.id.photo) ImageView photo;
  @BindView(R.id.price) TextView priceText;
  @BindView(R.id.controls) View controls;

  /**
   * Starts with an empty holder, so a tab that subscribes before any pick gets an immediate
   * null-colour value; later subscribers get the latest pick.
   */
  private final BehaviorSubject<ColorDataHolder> selectedColor = BehaviorSubject.createDefault(new ColorDataHolder(null));

  private Disposable recolorSubscription;
  private Disposable paletteSubscription;

  /**
   * Current tab fragment; null until a tab is first selected. share() reads its preview.
   */
  private BasePaletteFragment pagerFragment;
  /**
   * Set once the palettes load; getPalette indexes it by the palette view's current page.
   */
  private List<Palette> palettes;

  public static ImageFragment newInstance() {
    ImageFragment fragment = new ImageFragment();

    Slide slide = new Slide(Gravity.RIGHT);
    slide.setInterpolator(new AccelerateDecelerateInterpolator());
    fragment.setEnterTransition(slide);
    fragment.setExitTransition(slide);

    return fragment;
  }

  @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_image, container, false);
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ButterKnife.bind(this, view);

    titleBar.setViewPager(palettesView);
    palettesView.setOnColorSelectedListener(color -> {
      polishView.setPolish(color.getPolish());
      priceText.setText(color.getPolish().getPrice());
      selectedColor.onNext(new ColorDataHolder(color));
    });

    paletteSubscription = PalettesStorage.getInstance(getContext())
        .palettes()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(loaded -> {
          // loaded is a pair: second holds the palette list, and first goes to the polish view.
          List<Palette> palettes = loaded.second;
          palettesView.setPalettes(palettes);
          titleBar.setPalettes(palettes);
          // Pre-selects the first colour of the first palette, so the list and its first palette
          // must be non-empty.
          palettesView.forwardColor(palettes.get(0).getColors()[0]);
          this.palettes = palettes;
          polishView.setPalette(loaded.first);
        });
    palettesView.requestLayout();

    // Each tab selection builds a fresh tab fragment wired to this callback and to the shared
    // colour subject. The replacement gets no back stack entry.
    bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
      switch (item.getItemId()) {
        case R.id.action_finger:
          pagerFragment = new PagerNailFragment();
          break;
        case R.id.action_hand:
          pagerFragment = new PagerPhotoFragment();
          break;
        case R.id.action_poll:
          pagerFragment = new PagerPollsFragment();
          break;
        case R.id.action_gif:
          pagerFragment = new PagerGifFragment();
          break;
      }
      pagerFragment.setListener(this);
      pagerFragment.setColorSource(selectedColor);
      showPager(pagerFragment);

      return true;
    });

    Bitmap bitmap = ImageRotator.getInstance().getBitmap();

    photo.setImageBitmap(bitmap);

    // Runs full-mask inference, then finds bounding rects on the bitmap. With at least one rect
    // the nails model classifies; otherwise the class is 0. The blur amount is 15 × class, e.g.
    // class 0 gives 0 and class 1 gives 15.
    recolorSubscription = TFInferenceInterface.getFullMaskModel()
        .runInference()
        .flatMap(res -> RecolorPipeline.getInstance().detectBoundingRects(res, bitmap))
        .flatMap(rects -> {
          if (rects.length > 0) {
            return TFInferenceInterface.getNailsModel().classify();
          } else {
            return Single.just(0f);
          }
        })
        .map(nailClass -> {
          Timber.d("NAIL CLASS: %s", nailClass);
          RecolorPipeline.getInstance().addBlur(bitmap, 15 * nailClass);
          return nailClass;
        })
        .subscribeOn(Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe(disposable -> {
          Highlighter.hide(controls);
          Highlighter.show(progress);
        })
        .subscribe(res -> {
          // Selecting the hand tab fires the navigation listener, which creates and shows
          // PagerPhotoFragment.
          bottomNavigationView.setSelectedItemId(R.id.action_hand);
          Highlighter.show(controls);
          Highlighter.hide(progress);
        });

    // The upload starts at once, independent of the model chain.
    ImageUploader.getInstance().upload(bitmap, getContext());
  }

  private void showPager(Fragment pagerFragment) {
    getChildFragmentManager().beginTransaction().replace(R.id.content, pagerFragment).commit();
  }

  @Override public void onDestroyView() {
    super.onDestroyView();

    // Disposing stops pending callbacks from touching views after they are gone.
    if(recolorSubscription != null) {
      recolorSubscription.dispose();
    }

    if(paletteSubscription != null) {
      paletteSubscription.dispose();
    }
  }

  /**
   * Needs a parent fragment that implements CameraCallbacks. CameraFragment then pops back to the
   * preview, and CropFragment closes the crop screen.
   */
  @OnClick(R.id.show_camera) void showCamera() {
    ((CameraCallbacks) getParentFragment()).onBackRequested();
  }

  @OnClick(R.id.settings) void openSettings() {
    AppLinks.startActivity(getActivity(), SettingsActivity.class);
  }

  @OnClick(R.id.share) void share() {
    ShareFragment shareFragment = new ShareFragment();
    // Passes the current tab's preview, of whatever type that tab produces.
    shareFragment.setResult(pagerFragment.getPreview());

    Slide slide = new Slide(Gravity.RIGHT);
    shareFragment.setEnterTransition(slide);
    shareFragment.setExitTransition(slide);

    // The share screen covers R.id.screen and is put on the back stack, so back returns here.
    getChildFragmentManager().beginTransaction()
        .replace(R.id.screen, shareFragment)
        .addToBackStack(null)
        .commit();
  }

  @Override public Palette getPalette() {
    // Returns the palette at the palette view's current page; the palettes must already be loaded.
    return palettes.get(palettesView.getCurrentItem());
  }

  @Override public void selectColor(ColorData color) {
    palettesView.forwardColor(color);
  }
}
