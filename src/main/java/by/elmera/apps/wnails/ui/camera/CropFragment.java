/*
 * Crop screen for a gallery photo. It shows the ImageRotator bitmap in a CropView, writes the
 * cropped result back to the rotator, and opens ImageFragment in its child container. Closing pops
 * the activity's back stack, which leaves the crop screen.
 */
package by.elmera.apps.wnails.ui.camera;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import by.elmera.apps.wnails.R;
import by.elmera.apps.wnails.image.ImageRotator;
import by.elmera.apps.wnails.ui.pager.ImageFragment;

import com.lyft.android.scissors.CropView;

public class CropFragment extends Fragment implements CameraCallbacks {

  @BindView(R.id.crop_view) CropView cropView;

  public static Fragment newInstance() {
    return new CropFragment();
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_crop, container, false);
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    ButterKnife.bind(this, view);

    // Reads the bitmap that CameraFragment loaded just before opening this screen.
    Bitmap picture = ImageRotator.getInstance().getBitmap();
    cropView.setImageBitmap(picture);
  }

  @OnClick(R.id.crop) void crop() {
    Bitmap bitmap = cropView.crop();
    // The crop replaces the rotator's bitmap, so ImageFragment works on the cropped image.
    ImageRotator.getInstance().setBitmap(bitmap);

    getChildFragmentManager().beginTransaction()
        .replace(R.id.content, ImageFragment.newInstance())
        .addToBackStack(null)
        .commit();
  }

  @OnClick(R.id.close) void close() {
    getActivity().getSupportFragmentManager().popBackStack();
  }

  /*
   * Callbacks
   */

  @Override public void onBackRequested() {
    // Back from ImageFragment closes the whole crop screen rather than returning to the crop view.
    close();
  }
}
