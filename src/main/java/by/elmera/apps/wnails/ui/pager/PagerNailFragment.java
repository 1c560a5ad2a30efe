/*
 * Lets the user recolour the photo one nail box at a time. After the photo view's first layout,
 * each bounding rect from the recolour pipeline is mapped from fractions of the image onto the
 * view. It is then enlarged into a square and added to container as an overlay tagged with its
 * index, and its screen rect is kept in boxes. Each colour from colorSource goes to every box at
 * first and afterwards only to the selected box, and the photo is recoloured and redrawn on its UI
 * thread. A touch selects the box whose centre is nearest, moves the highlight and hands that
 * box's colour back to the listener.
 */
package by.elmera.apps.wnails.ui.pager;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTouch;

import by.elmera.apps.wnails.R;
import by.elmera.apps.wnails.analytics.Screen;
import by.elmera.apps.wnails.image.ImageRotator;
import by.elmera.apps.wnails.image.RecolorPipeline;
import by.elmera.apps.wnails.image.model.BoundingRect;
import by.elmera.apps.wnails.image.model.ColorData;
import by.elmera.apps.wnails.ui.pager.palette.BasePaletteFragment;
import by.elmera.apps.wnails.util.Highlighter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PagerNailFragment extends BasePaletteFragment {

  @BindView(R.id.photo) ImageView photo;
  @BindView(R.id.container) FrameLayout container;

  private RecolorPipeline recolorPipeline;
  /**
   * Latest recoloured result, shown in photo and returned by getPreview; null until the first
   * recolour has finished.
   */
  private Bitmap bitmap;
  /**
   * One colour per box, indexed like boxes; stays null until the first non-null colour arrives.
   */
  private ColorData[] boxColors;
  /**
   * Square of each overlay in container coordinates, filled in the layout callback; index i
   * matches the overlay tagged i.
   */
  private Rect[] boxes;
  private final Bitmap sourceBitmap = ImageRotator.getInstance().getBitmap();
  /**
   * An Integer so that selectBox can compare it with a view's tag through equals.
   */
  private Integer selectedIndex = 0;

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_nail, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ButterKnife.bind(this, view);

    recolorPipeline = RecolorPipeline.getInstance();
    // Only the array is copied; the rect objects themselves are shared with the pipeline.
    BoundingRect[] rects = Arrays.copyOf(recolorPipeline.getBoundingRects(), recolorPipeline.getBoundingRects().length);
    boxes = new Rect[rects.length];

    // With no rects nothing is subscribed and no overlay is built, so colours are never applied on
    // this screen.
    if (boxes.length != 0) {
      subscription = colorSource.subscribe(colorDataHolder -> applyColor(colorDataHolder));

      photo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
          // The listener removes itself so that the overlays are built once, on the first layout
          // that gives photo its real size.
          photo.getViewTreeObserver().removeOnGlobalLayoutListener(this);

          int imageWidth = photo.getWidth();
          int imageHeight = photo.getHeight();

          // The image is scaled to cover the view, the overflow is cropped evenly on both sides
          float ratioX = (float) imageWidth / sourceBitmap.getWidth();
          float ratioY = (float) imageHeight / sourceBitmap.getHeight();
          float ratio = Math.max(ratioX, ratioY);

          int newWidth = (int) (ratio * sourceBitmap.getWidth());
          int newHeight = (int) (ratio * sourceBitmap.getHeight());
          // For a 1080x1920 view and a 1000x1500 photo, ratio is max(1.08, 1.28) = 1.28 and the
          // scaled image is 1280x1920, so 200 px of width overflow, 100 px on each side.
          int diffWidthPx = newWidth - imageWidth;
          int diffHeightPx = newHeight - imageHeight;

          for (int i = 0; i < rects.length; i++) {
            View view = new View(getContext());
            // selectBox matches this tag against selectedIndex to move the highlight.
            view.setTag(i);
            BoundingRect rect = rects[i];

            // Rect corners are fractions of the image, so they are multiplied by the scaled size:
            // a rect from (0.5,0.5) to (0.6,0.55) gives 128x96 px in the example above.
            float widthPx = (rect.getBottomRight().x - rect.getTopLeft().x) * newWidth;
            float heightPx = (rect.getBottomRight().y - rect.getTopLeft().y) * newHeight;

            // Subtracting half the overflow places the corner in the cropped view: 0.5*1280 - 100
            // = 540 and 0.5*1920 - 0 = 960.
            float leftPx = rect.getTopLeft().x * newWidth - diffWidthPx / 2;
            float topPx = rect.getTopLeft().y * newHeight - diffHeightPx / 2;

            // Doubled box around the same centre, then made square along its longer side
            float additionalWidth = (widthPx * 2 - widthPx) / 2;
            float additionalHeight = (heightPx * 2 - heightPx) / 2;
            // Half the added size comes off the leading edges, giving 540-64 = 476 and 960-48 =
            // 912.
            leftPx = (int) (leftPx - additionalWidth);
            topPx = (int) (topPx - additionalHeight);
            float sizePx = Math.max(widthPx * 2, heightPx * 2);

            // The shorter side is centred in the square. Here 256 > 192, so top moves up by 32 to
            // 880, and the box spans (476,880)-(732,1136) around the rect's centre (604,1008).
            if (widthPx * 2 > heightPx * 2) {
              topPx -= (widthPx * 2 - heightPx * 2) / 2;
            } else {
              leftPx -= (heightPx * 2 - widthPx * 2) / 2;
            }

            view.setLayoutParams(new FrameLayout.LayoutParams((int) sizePx, (int) sizePx));
            view.setX(leftPx);
            view.setY(topPx);
            view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white_70));
            view.setBackgroundResource(R.drawable.background_bounding_box);

            // The first box starts highlighted, matching the initial selectedIndex of 0.
            if (i == 0) {
              Highlighter.highlight(view);
            } else {
              Highlighter.unhighlight(view);
            }

            container.addView(view);

            // The stored rect uses the overlay's own position and size, so touch hits match what
            // is drawn.
            boxes[i] = new Rect((int) leftPx, (int) topPx, (int) (leftPx + sizePx), (int) (topPx + sizePx));
          }
        }
      });
    }

    tracker.logScreenBegin(getActivity(), Screen.DISCRETE_NAILS);
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    tracker.logScreenEnd(getActivity(), Screen.DISCRETE_NAILS);
  }

  private void applyColor(ColorDataHolder holder) {
    ColorData colorData = holder.getColorData();
    if (colorData == null) return;

    // The first colour paints every box. After that only the selected box changes, and the other
    // boxes keep their colours.
    if (boxColors == null) {
      boxColors = new ColorData[boxes.length];
      for (int i = 0; i < boxColors.length; i++) {
        boxColors[i] = colorData;
      }
    } else {
      boxColors[selectedIndex] = colorData;
    }

    // Posting to photo applies the result on the UI thread. The same array is passed each time and
    // holds every box's current colour.
    recolorPipeline.recolor(sourceBitmap, 2, boxColors, recolored -> photo.post(() -> {
      bitmap = recolored;
      photo.setImageBitmap(bitmap);
    }));
  }

  @Override public Pair<PreviewSource.ImageType, Object> getPreview() {
    return Pair.create(PreviewSource.ImageType.BITMAP, bitmap);
  }

  ////////////
  // Events //
  ////////////

  @OnTouch boolean selectBox(View v, MotionEvent event) {
    int action = event.getAction();

    if (action == MotionEvent.ACTION_DOWN) {
      float x = event.getX();
      float y = event.getY();

      // Collects every box containing the touch point, edges included, together with its index;
      // the enlarged squares can overlap and yield several.
      List<Pair<Rect, Integer>> containing = new ArrayList<>();
      for (int i = 0; i < boxes.length; i++) {
        Rect rect = boxes[i];
        if (x >= rect.left &&
            x <= rect.right &&
            y >= rect.top &&
            y <= rect.bottom) {
          containing.add(Pair.create(rect, i));
        }
      }

      // A touch outside all boxes is not consumed, and the selection is unchanged.
      if (containing.size() == 0) return false;

      Rect closest = containing.get(0).first;
      selectedIndex = containing.get(0).second;
      containing.remove(0);
      for (Pair<Rect, Integer> pair : containing) {
        Rect check = pair.first;
        // The nearest centre wins. Because the test is strictly greater, a tie keeps the earlier
        // box, so the lowest index wins.
        if (centerDistance(closest, x, y) > centerDistance(check, x, y)) {
          closest = check;
          selectedIndex = pair.second;
        }
      }

      // Only the child whose tag equals the new index is highlighted; children with another tag or
      // none are unhighlighted.
      for (int i = 0; i < container.getChildCount(); i++) {
        View box = container.getChildAt(i);
        if (selectedIndex.equals(box.getTag())) {
          Highlighter.highlight(box);
        } else {
          Highlighter.unhighlight(box);
        }
      }

      // Before the first colour there is none to pass on.
      if (boxColors != null) {
        listener.selectColor(boxColors[selectedIndex]);
      }

      return true;
    }

    return false;
  }

  // Squared distance from the point to the centre of the rect
  private float centerDistance(Rect r, float x, float y) {
    // Centres use integer halving, so a box from 476 to 732 has centre 604. A touch at (610,1000)
    // against the centre (604,1008) gives 36 + 64 = 100.
    return (x - (r.left + (r.right - r.left) / 2)) * (x - (r.left + (r.right - r.left) / 2)) + (y - (r.top + (r.bottom - r.top) / 2)) * (y - (r.top + (r.bottom - r.top) / 2));
  }
}
