/*
 * A dialog fragment that shows one message string with an OK button.
 */
package by.elmera.apps.wnails.ui.camera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

/**
 * Shows one message with an OK button.
 */
public class MessageDialog extends DialogFragment {

  public static MessageDialog newInstance(String message) {
    MessageDialog dialog = new MessageDialog();
    Bundle args = new Bundle();
    // The message goes into the arguments bundle, so it is still there when the system re-creates
    // the fragment.
    args.putString("message", message);
    dialog.setArguments(args);
    return dialog;
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // The null listener means OK only dismisses the dialog.
    return new AlertDialog.Builder(getActivity())
        .setMessage(getArguments().getString("message"))
        .setPositiveButton(android.R.string.ok, null)
        .create();
  }
}
