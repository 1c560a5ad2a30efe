/*
 * GIF tab. It shows the ImageRotator photo as the background. On each selected colour it recolours
 * the photo with every colour of that colour's palette, one call per colour. Each finished frame
 * is shown as it arrives. When the last one is in, the frames are encoded into a GIF, which Glide
 * plays in the same view and getPreview hands out.
 */
package by.elmera.apps.wnails.ui.pager;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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
import by.elmera.apps.wnails.image.PalettesStorage;
import by.elmera.apps.wnails.image.RecolorPipeline;
import by.elmera.apps.wnails.image.model.ColorData;
import by.elmera.apps.wnails.ui.pager.palette.BasePaletteFragment;
import by.elmera.apps.wnails.util.gif.GifEncoder;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class PagerGifFragment extends BasePaletteFragment {

  @BindView(R.id.photo) ImageView photo;

  /**
   * Null until the first GIF has been encoded; replaced after each later colour pick.
   */
  private byte[] gifBytes;

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_pager_photo, container, false);
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ButterKnife.bind(this, view);

    Bitmap image = ImageRotator.getInstance().getBitmap();
    BitmapDrawable background = new BitmapDrawable(getResources(), image);
    photo.setBackground(background);

    subscription = colorSource.subscribe(holder -> {
      // Skips the subject's initial empty holder.
      if (holder.getColorData() == null) {
        return;
      }
      // A fresh frame list for each emission; frames land in arrival order, not palette order. For
      // example, a palette of 6 colours starts 6 recolours and encodes after the 6th frame.
      List<Bitmap> frames = new ArrayList<>();
      ColorData currentColor = holder.getColorData();
      // The palette is looked up by the selected colour's name, and all of its colours are used.
      ColorData[] colors = PalettesStorage.getInstance(getContext())
          .byName(currentColor.getName())
          .getColors();
      // Results may arrive later and on another thread, so they are posted to the photo view and
      // the GIF is encoded once this colour's last frame is in.
      for (ColorData color : colors) {
        RecolorPipeline.getInstance().recolor(image, 1, new ColorData[]{color}, preview -> photo.post(() -> {
          photo.setImageBitmap(preview);
          frames.add(preview);
          if (frames.size() == colors.length) {
            gifBytes = GifEncoder.encode(frames);
            Glide.with(getContext())
                 .asGif()
                 .load(gifBytes)
                 .into(photo);
          }
        }));
      }
    });

    tracker.logScreenBegin(getActivity(), Screen.GIF);
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    tracker.logScreenEnd(getActivity(), Screen.GIF);
  }

  @Override public Pair<PreviewSource.ImageType, Object> getPreview() {
    // Reports the GIF type with the last encoded bytes, or null if no GIF is ready yet.
    return Pair.create(PreviewSource.ImageType.GIF, gifBytes);
  }
}
