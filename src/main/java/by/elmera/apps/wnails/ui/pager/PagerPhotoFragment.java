/*
 * Recolours the whole photo with each colour emitted by colorSource and shows the result. The
 * photo is taken from ImageRotator once, when the view is created. Each colour is wrapped in a
 * one-element array for the pipeline, and the result is applied on photo's UI thread and kept for
 * getPreview.
 */
package by.elmera.apps.wnails.ui.pager;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import by.elmera.apps.wnails.R;
import by.elmera.apps.wnails.analytics.Screen;
import by.elmera.apps.wnails.image.ImageRotator;
import by.elmera.apps.wnails.image.RecolorPipeline;
import by.elmera.apps.wnails.image.model.ColorData;
import by.elmera.apps.wnails.ui.pager.palette.BasePaletteFragment;

public class PagerPhotoFragment extends BasePaletteFragment {

  @BindView(R.id.photo) ImageView photo;

  /**
   * null until the first recolour finishes, so getPreview returns a null image before then.
   */
  private Bitmap recoloredBitmap;

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_pager_photo, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ButterKnife.bind(this, view);

    Bitmap bitmap = ImageRotator.getInstance().getBitmap();

    subscription = colorSource.subscribe(colorDataHolder -> {
      ColorData colorData = colorDataHolder.getColorData();

      // Holders without a colour are skipped, and the photo keeps its last recolouring.
      if (colorData == null) return;

      ColorData[] boxColors = new ColorData[]{colorData};
      // Each colour starts from the untouched original, not from the last result.
      RecolorPipeline.getInstance().recolor(bitmap, 1, boxColors, newBitmap -> photo.post(() -> {
        recoloredBitmap = newBitmap;
        photo.setImageBitmap(recoloredBitmap);
      }));
    });

    tracker.logScreenBegin(getActivity(), Screen.PHOTO);
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    tracker.logScreenEnd(getActivity(), Screen.PHOTO);
  }

  @Override public Pair<PreviewSource.ImageType, Object> getPreview() {
    return Pair.create(PreviewSource.ImageType.BITMAP, recoloredBitmap);
  }
}
