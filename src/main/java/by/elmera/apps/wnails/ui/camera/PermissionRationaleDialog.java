package by.elmera.apps.wnails.ui.camera;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import by.elmera.apps.wnails.R;

/**
 * Explains the camera request. It must be shown as a child fragment, because both buttons act on
 * the parent fragment.
 */
public class PermissionRationaleDialog extends DialogFragment {

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final Fragment parent = getParentFragment();
    // Request code 1 is the code CameraFragment.onRequestPermissionsResult checks for.
    return new AlertDialog.Builder(getActivity())
        .setMessage(R.string.request_camera_permission)
        .setPositiveButton(android.R.string.ok, (dialog, which) -> parent.requestPermissions(
            new String[]{Manifest.permission.CAMERA},
            1))
        .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
          // Cancel closes the whole activity. The parent may already be detached, hence the null
          // check.
          Activity activity = parent.getActivity();
          if (activity != null) {
            activity.finish();
          }
        })
        .create();
  }

}
