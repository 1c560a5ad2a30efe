/*
 * Camera screen. It asks for the camera permission, starts the preview through a CameraPresenter
 * once the TextureView surface exists, and routes a photo from either the camera or the gallery
 * into the shared ImageRotator. A captured frame opens ImageFragment inside this fragment's own
 * child container. A gallery pick opens CropFragment in the enclosing fragment manager. The
 * presenter starts on resume, either at once or when the surface appears, and stops on pause. The
 * flash and facing buttons are shown only when the current camera set-up supports them.
 */
package by.elmera.apps.wnails.ui.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.Image;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import by.elmera.apps.wnails.R;
import by.elmera.apps.wnails.analytics.AppseeSession;
import by.elmera.apps.wnails.analytics.PhotoSource;
import by.elmera.apps.wnails.analytics.Screen;
import by.elmera.apps.wnails.camera.CameraPresenter;
import by.elmera.apps.wnails.prefs.AppPreferences;
import by.elmera.apps.wnails.image.ImageRotator;
import by.elmera.apps.wnails.ui.BaseFragment;
import by.elmera.apps.wnails.ui.pager.ImageFragment;
import by.elmera.apps.wnails.util.AppLinks;
import by.elmera.apps.wnails.util.Highlighter;
import by.elmera.apps.wnails.util.Permissions;

import java.io.IOException;
import java.io.InputStream;

import timber.log.Timber;

public class CameraFragment extends BaseFragment implements ActivityCompat.OnRequestPermissionsResultCallback,
    CameraCallbacks {

  @BindView(R.id.texture) TextureView mTextureView;
  @BindView(R.id.switch_flash) ImageView switchFlashView;
  @BindView(R.id.change_facing) View changeFacing;
  @BindView(R.id.hand_tip) View handTip;

  private CameraPresenter presenter;
  /**
   * Icon state for the flash button, kept here rather than read from the presenter. It starts off
   * and flips on each click.
   */
  private boolean flashOn;

  public static CameraFragment newInstance() {
    return new CameraFragment();
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_camera, container, false);

    // Without GDPR consent, the Appsee session is finished before the screen is shown.
    if(!AppPreferences.getInstance(getContext()).isGdprAccepted()) {
      AppseeSession.finish();
    }

    return view;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    ButterKnife.bind(this, view);

    presenter = new CameraPresenter(this, mTextureView);

    tracker.logScreenBegin(getActivity(), Screen.ONBOARDING);

    // After 4 s the hand hint shrinks from full size to zero about its centre over 300 ms.
    // Fill-after keeps it at zero size, so it stays hidden.
    handTip.postDelayed(() -> {
      Animation scaleAnimation = new ScaleAnimation(1, 0, 1, 0,
          Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
      );
      scaleAnimation.setFillAfter(true);
      scaleAnimation.setDuration(300);
      handTip.startAnimation(scaleAnimation);
    }, 4000);
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    tracker.logScreenEnd(getActivity(), Screen.ONBOARDING);
  }

  @Override public void onResume() {
    super.onResume();
    Activity activity = getActivity();

    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    // With the permission denied, the preview is not started and the result arrives in
    // onRequestPermissionsResult. If the surface already exists, as on a return from pause, the
    // presenter starts at once; otherwise textureListener starts it when the surface is ready.
    if(Permissions.isCameraPermissionDenied(getContext())) {
      Permissions.requestCameraPermission(this);
    } else {
      if(mTextureView.isAvailable()) {
        updateControls();
      } else {
        mTextureView.setSurfaceTextureListener(textureListener);
      }
    }
  }

  private void updateControls() {
    presenter.start();

    // The flash toggle is hidden for the front camera, and the facing switch is hidden when there
    // is only one camera.
    Highlighter.setVisible(switchFlashView, !presenter.isFrontCamera());
    Highlighter.setVisible(changeFacing, !presenter.hasSingleCamera());
  }

  @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    // Request code 1 is treated as the camera permission request; any other code goes to the
    // default handling.
    if (requestCode == 1) {
      Permissions.handleCameraPermissionResult(grantResults, this);
    } else {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Override public void onPause() {
    super.onPause();
    presenter.stop();
  }

  /*
   * Camera
   */

  private final TextureView.SurfaceTextureListener textureListener = new TextureView.SurfaceTextureListener() {
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
      updateControls();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
      // Returning true lets the TextureView release the surface texture itself.
      return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
  };

  @OnClick(R.id.picture) void takePicture() {
    presenter.takePicture();
  }

  @OnClick(R.id.switch_flash) void switchFlash() {
    presenter.toggleFlash();
    flashOn = !flashOn;
    switchFlashView.setImageResource(flashOn ? R.drawable.ic_flash_on : R.drawable.ic_flash_off);
    tracker.logFlashState(flashOn);
  }

  @OnClick(R.id.change_facing) void changeFacing() {
    presenter.switchCamera();

    // Flash visibility depends on the facing, so it is re-evaluated after each switch.
    Highlighter.setVisible(switchFlashView, !presenter.isFrontCamera());
    tracker.logCameraPosition(presenter.isFrontCamera());
  }

  @OnClick(R.id.open_gallery) void openGallery() {
    AppLinks.pickImage(this, 123);
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Only a successful pick with request code 123, the code openGallery used, is handled; a
    // cancelled pick does nothing.
    if(resultCode == Activity.RESULT_OK && requestCode == 123) {
      Uri imageUri = data.getData();

      // Try-with-resources closes the stream after the rotator has read it. On IOException the
      // error is logged and no crop screen opens.
      try (InputStream inStream = getActivity().getContentResolver().openInputStream(imageUri)) {
        ImageRotator.getInstance().loadFromStream(inStream);
        tracker.logPhotoTaking(PhotoSource.GALLERY, Screen.ONBOARDING, presenter.isFrontCamera());

        getFragmentManager().beginTransaction()
            .replace(R.id.content, CropFragment.newInstance())
            .addToBackStack(null)
            .commit();
      } catch (IOException e) {
        Timber.e(e);
      }

    }
  }

  /*
   * Callbacks
   */

  public void onImageCaptured(Image image) {
    // Unlike the gallery path, a camera frame skips cropping and goes straight to ImageFragment.
    // It is added to this fragment's child back stack so that onBackRequested can pop it.
    ImageRotator.getInstance().loadFromImage(image);

    getChildFragmentManager().beginTransaction()
        .replace(R.id.content, ImageFragment.newInstance())
        .addToBackStack(null)
        .commit();
  }

  /**
   * ImageFragment's camera button calls this. Popping the child stack removes ImageFragment and
   * shows the preview again.
   */
  @Override public void onBackRequested() {
    getChildFragmentManager().popBackStack();
  }
}
