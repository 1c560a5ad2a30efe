package by.elmera.apps.wnails.ui.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

/**
 * Explains a permission request. It must be shown as a child fragment, because both buttons act on
 * the parent fragment.
 */
public class PermissionRationaleDialog extends DialogFragment {

  /**
   * The request code is the one the parent's onRequestPermissionsResult checks for.
   */
  public static PermissionRationaleDialog newInstance(String permission, int message, int requestCode) {
    PermissionRationaleDialog dialog = new PermissionRationaleDialog();
    Bundle args = new Bundle();
    args.putString("permission", permission);
    args.putInt("message", message);
    args.putInt("requestCode", requestCode);
    dialog.setArguments(args);
    return dialog;
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final Fragment parent = getParentFragment();
    return new AlertDialog.Builder(getActivity())
        .setMessage(getArguments().getInt("message"))
        .setPositiveButton(android.R.string.ok, (dialog, which) -> parent.requestPermissions(
            new String[]{getArguments().getString("permission")},
            getArguments().getInt("requestCode")))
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
