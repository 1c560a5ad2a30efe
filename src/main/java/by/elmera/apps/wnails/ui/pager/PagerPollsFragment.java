/*
 * Shows four copies of the photo, each recoloured with one of the palette's first four colours,
 * and lets the user pick one by tapping it. The tapped copy's backdrop is highlighted and its
 * colour goes to the listener, and from then on only that copy follows colours from colorSource.
 * Recoloured bitmaps are kept per index, and getPreview tiles all four into one bitmap of the
 * photo's size.
 */
package by.elmera.apps.wnails.ui.pager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import by.elmera.apps.wnails.R;
import by.elmera.apps.wnails.analytics.Screen;
import by.elmera.apps.wnails.image.ImageRotator;
import by.elmera.apps.wnails.image.RecolorPipeline;
import by.elmera.apps.wnails.image.model.ColorData;
import by.elmera.apps.wnails.image.model.Palette;
import by.elmera.apps.wnails.ui.pager.palette.BasePaletteFragment;
import by.elmera.apps.wnails.util.Highlighter;

import java.util.ArrayList;
import java.util.List;

public class PagerPollsFragment extends BasePaletteFragment {

  @BindView(R.id.photo1) ImageView photo1;
  @BindView(R.id.photo2) ImageView photo2;
  @BindView(R.id.photo3) ImageView photo3;
  @BindView(R.id.photo4) ImageView photo4;
  @BindView(R.id.back1) ImageView back1;
  @BindView(R.id.back2) ImageView back2;
  @BindView(R.id.back3) ImageView back3;
  @BindView(R.id.back4) ImageView back4;

  /**
   * Photo and backdrop views are held in the same order, so one index names a copy, its backdrop,
   * its colour and its bitmap.
   */
  private final List<ImageView> photoViews = new ArrayList<>(4);
  private final List<ImageView> backViews = new ArrayList<>(4);
  /**
   * Current colour of each copy, seeded from the palette and replaced whenever the selected copy
   * is recoloured.
   */
  private final ColorData[] colorData = new ColorData[4];
  /**
   * Recoloured bitmap per copy; each entry is null until its first recolour finishes.
   */
  private final Bitmap[] bitmaps = new Bitmap[4];
  private final Bitmap sourceBitmap = ImageRotator.getInstance().getBitmap();

  private int selectedIndex = 0;

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_polls, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ButterKnife.bind(this, view);

    // A recreated view brings new views, which replace the old ones.
    photoViews.clear();
    backViews.clear();
    photoViews.add(photo1);
    photoViews.add(photo2);
    photoViews.add(photo3);
    photoViews.add(photo4);
    backViews.add(back1);
    backViews.add(back2);
    backViews.add(back3);
    backViews.add(back4);

    // The palette must offer at least four colours, because indexes 0 to 3 are read from it.
    Palette palette = listener.getPalette();
    for (int i = 0; i < photoViews.size(); i++) {
      ImageView photoView = photoViews.get(i);

      // The unrecoloured photo is shown until the pipeline's result is posted.
      photoView.setImageBitmap(sourceBitmap);

      colorData[i] = palette.getColors()[i];
      ColorData[] boxColors = new ColorData[]{colorData[i]};

      int finalI = i;
      RecolorPipeline.getInstance().recolor(sourceBitmap, 1, boxColors, bitmap -> photoView.post(() -> {
        bitmaps[finalI] = bitmap;
        photoView.setImageBitmap(bitmap);
      }));
    }

    // Selects the first copy on every new view. When selectedIndex is 0, the unhighlight and the
    // highlight hit the same backdrop, which ends up highlighted.
    selectPhoto(photo1);

    tracker.logScreenBegin(getActivity(), Screen.FOUR_OPTIONS);
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    tracker.logScreenEnd(getActivity(), Screen.FOUR_OPTIONS);
  }

  ////////////
  // Events //
  ////////////

  @OnClick void selectPhoto(View v) {
    int newIndex = photoViews.indexOf(v);

    // The old backdrop is unhighlighted before the new one is highlighted, so picking the same
    // copy again leaves it highlighted.
    Highlighter.unhighlight(backViews.get(selectedIndex));
    Highlighter.highlight(backViews.get(newIndex));

    selectedIndex = newIndex;

    // Disposing the old subscription first means that only the newly selected copy follows
    // colorSource. Its colour goes to the listener before the new subscription is made.
    if (subscription != null) subscription.dispose();
    listener.selectColor(colorData[newIndex]);
    // A null colour is skipped. Any other colour replaces this copy's colour and recolours the
    // original photo again.
    subscription = colorSource.subscribe(colorDataHolder -> {
      if (colorDataHolder.getColorData() == null) return;

      int index = photoViews.indexOf(v);
      colorData[index] = colorDataHolder.getColorData();
      ColorData[] boxColors = new ColorData[]{colorData[index]};
      RecolorPipeline.getInstance().recolor(sourceBitmap, 1, boxColors, recolored -> v.post(() -> {
        ((ImageView) v).setImageBitmap(recolored);
        bitmaps[index] = recolored;
      }));
    });
  }

  ///////////////
  // Interface //
  ///////////////

  @Override public Pair<PreviewSource.ImageType, Object> getPreview() {
    // All four are drawn at half the photo's size. For a 1000x800 photo, index 1 goes to
    // (500,0)-(1000,400), index 2 to (0,400)-(500,800), and index 3 to (500,400)-(1000,800). A copy
    // not yet recoloured is drawn as the photo, as its view shows it.
    int width = sourceBitmap.getWidth();
    int height = sourceBitmap.getHeight();
    Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(resultBitmap);

    Paint paint = new Paint();
    for (int i = 0; i < bitmaps.length; i++) {
      Bitmap bitmap = bitmaps[i] != null ? bitmaps[i] : sourceBitmap;

      Rect srcRect = new Rect(0, 0, width, height);

      int borderLeft = i % 2 == 0 ? 0 : width / 2;
      int borderTop = i % 4 < 2 ? 0 : height / 2;

      Rect dstRect = new Rect(borderLeft, borderTop, borderLeft + width / 2, borderTop + height / 2);

      canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
    }

    return new Pair<>(PreviewSource.ImageType.BITMAP, resultBitmap);
  }
}
