/*
 * Displays a finished result and sends it to a share sheet, to the gallery or to Instagram. The
 * pair given to setResult holds the image type and the image, and every action reads it. Each
 * action checks storage permission first. If permission is denied, the action's code goes into
 * pendingAction and permission is requested, and the permission callback runs that action again.
 * After an action completes, the share is logged and a bitmap result is uploaded.
 */
package by.elmera.apps.wnails.ui.pager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import by.elmera.apps.wnails.R;
import by.elmera.apps.wnails.analytics.ContentType;
import by.elmera.apps.wnails.analytics.ImageUploader;
import by.elmera.apps.wnails.analytics.Screen;
import by.elmera.apps.wnails.analytics.ShareMedia;
import by.elmera.apps.wnails.ui.BaseFragment;
import by.elmera.apps.wnails.util.AppLinks;
import by.elmera.apps.wnails.util.BitmapUtils;
import by.elmera.apps.wnails.util.Permissions;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Shows the result, then shares or saves it: a bitmap as a watermarked copy, a GIF as it is.
 * Storage permission is asked for first when it is denied.
 */
public class ShareFragment extends BaseFragment {

  @BindView(R.id.photo) ImageView photo;

  /**
   * Must be set before the view is created, because onViewCreated reads it; second is a Bitmap for
   * BITMAP and a byte array for GIF.
   */
  private Pair<PreviewSource.ImageType, Object> result;
  private final ImageUploader uploader = ImageUploader.getInstance();
  /**
   * The action waiting on permission: 1 shares, 2 saves, 3 shares to Instagram.
   */
  private int pendingAction;

  public void setResult(Pair<PreviewSource.ImageType, Object> result) {
    this.result = result;
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_share, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ButterKnife.bind(this, view);

    RequestManager requestManager = Glide.with(getContext());
    switch (result.first) {
      case BITMAP:
        requestManager.asBitmap();
        break;
      case GIF:
        requestManager.asGif();
        break;
    }
    // Glide loads whatever the result holds into photo.
    requestManager.load(result.second).into(photo);

    tracker.logScreenBegin(getActivity(), Screen.SHARE);
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    tracker.logScreenEnd(getActivity(), Screen.SHARE);
  }

  ////////////
  // Events //
  ////////////

  @OnClick void close() {
    // Pops the parent's child back stack, which leaves this screen.
    getParentFragment().getChildFragmentManager().popBackStack();
  }

  @OnClick void shareTo() {
    if (Permissions.isStoragePermissionDenied(getContext())) {
      pendingAction = 1;
      Permissions.requestStoragePermission(this);
    } else {
      // A bitmap's watermarked copy is shared, while the unmarked one is uploaded. A GIF is shared
      // as it is.
      if (isGif()) {
        // The GIF is written to the gallery first, and the Uri returned for it is what gets
        // shared.
        AppLinks.shareImage(getContext(), saveGif(), "image/gif");
      } else {
        AppLinks.shareImage(getContext(), withWatermark((Bitmap) result.second));
      }
      tracker.logShare(ShareMedia.SHARE_TO, "", 0, ContentType.PHOTO, Screen.PHOTO, true);
      uploadBitmap();
    }
  }

  @OnClick void save() {
    if (Permissions.isStoragePermissionDenied(getContext())) {
      pendingAction = 2;
      Permissions.requestStoragePermission(this);
    } else {
      if (isGif()) {
        saveGif();
      } else {
        // The current time in milliseconds in the name keeps saves made in different milliseconds
        // from sharing a name.
        BitmapUtils.saveImageToGallery(getActivity().getContentResolver(), withWatermark((Bitmap) result.second), "wannanails_" + System.currentTimeMillis(), "");
      }
      Toast.makeText(getContext(), R.string.saved_to_gallery, Toast.LENGTH_SHORT).show();
      tracker.logShare(ShareMedia.GALLERY, "", 0, ContentType.PHOTO, Screen.PHOTO, true);
      uploadBitmap();
    }
  }

  @OnClick void shareInstagram() {
    if (Permissions.isStoragePermissionDenied(getContext())) {
      pendingAction = 3;
      Permissions.requestStoragePermission(this);
    } else {
      if (isGif()) {
        AppLinks.shareToInstagram(getContext(), saveGif(), "image/gif");
      } else {
        AppLinks.shareToInstagram(getContext(), withWatermark((Bitmap) result.second));
      }
      tracker.logShare(ShareMedia.INSTAGRAM, "", 0, ContentType.PHOTO, Screen.PHOTO, true);
      uploadBitmap();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    // Only request code 2 is handled here; any other code goes to the superclass.
    if (requestCode == 2) {
      // Repeat the action that asked for the permission
      Permissions.handleStoragePermissionResult(grantResults, this, () -> {
        // A pendingAction that no action has set is 0, matches no case, and nothing runs.
        switch (pendingAction) {
          case 1:
            shareTo();
            break;
          case 2:
            save();
            break;
          case 3:
            shareInstagram();
            break;
        }
      });
    } else super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  private boolean isGif() {
    return result.first == PreviewSource.ImageType.GIF;
  }

  /**
   * The GIF's bytes go into the gallery as they are, named like a saved bitmap.
   */
  private Uri saveGif() {
    return BitmapUtils.saveGifToGallery(getActivity().getContentResolver(), (byte[]) result.second, "wannanails_" + System.currentTimeMillis());
  }

  /**
   * Only a bitmap result is uploaded, unmarked.
   */
  private void uploadBitmap() {
    if (!isGif()) {
      uploader.uploadShared((Bitmap) result.second, getContext());
    }
  }

  private Bitmap withWatermark(Bitmap src) {
    int width = src.getWidth();
    int height = src.getHeight();

    // The copy has src's size and config, so src itself stays unmarked for uploading.
    Bitmap dest = Bitmap.createBitmap(width, height, src.getConfig());

    Canvas canvas = new Canvas(dest);
    canvas.drawBitmap(src, 0, 0, null);

    Bitmap logo = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.img_wanna_nails);
    // The logo is shrunk to two thirds and drawn 40 px in from the right and bottom edges. A
    // 300x150 logo becomes 200x100 and, on a 1080x1920 image, lands at (840,1780).
    Bitmap scaledLogo = Bitmap.createScaledBitmap(logo, (int) (logo.getWidth() / 1.5), (int) (logo.getHeight() / 1.5), false);
    canvas.drawBitmap(scaledLogo, width - scaledLogo.getWidth() - 40, height - scaledLogo.getHeight() - 40, null);

    return dest;
  }
}
