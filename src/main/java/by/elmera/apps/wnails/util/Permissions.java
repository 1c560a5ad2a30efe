/*
 * Checks, requests and handles runtime permissions for the camera and external storage from a
 * support Fragment. Each request shows PermissionRationaleDialog when the system says a rationale
 * is due; otherwise it asks directly. Request code 1 is used for the camera and 2 for storage. The
 * result handlers log GRANTED or NOT_PERMITTED to AnalyticsTracker. On denial they show a
 * MessageDialog with the same explanation string used for the rationale.
 */
package by.elmera.apps.wnails.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import by.elmera.apps.wnails.R;
import by.elmera.apps.wnails.analytics.AnalyticsTracker;
import by.elmera.apps.wnails.analytics.PermissionResource;
import by.elmera.apps.wnails.analytics.PermissionResult;
import by.elmera.apps.wnails.ui.camera.MessageDialog;
import by.elmera.apps.wnails.ui.camera.PermissionRationaleDialog;

public class Permissions {

    public static boolean isPermissionDenied(Context context, String permission) {
        // Anything other than PERMISSION_GRANTED counts as denied.
        return ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isCameraPermissionDenied(Context context) {
        return isPermissionDenied(context, Manifest.permission.CAMERA);
    }

    public static void requestCameraPermission(Fragment fragment) {

        if (fragment.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            // The dialog is given request code 1, the same code as the direct request below.
            PermissionRationaleDialog.newInstance(Manifest.permission.CAMERA, R.string.request_camera_permission, 1)
                    .show(fragment.getChildFragmentManager(), "dialog");
        } else {
            fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    public static void handleCameraPermissionResult(int[] grantResults, Fragment fragment) {
        // Only a single granted entry counts as a grant; an empty or multi-entry array follows the
        // denial branch.
        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            AnalyticsTracker.getInstance().logPermission(PermissionResource.CAMERA, PermissionResult.GRANTED);
        } else {
            // The dialog goes on the child fragment manager under the tag "dialog", shared with
            // the rationale dialog.
            MessageDialog.newInstance(fragment.getString(R.string.request_camera_permission))
                    .show(fragment.getChildFragmentManager(), "dialog");
            AnalyticsTracker.getInstance().logPermission(PermissionResource.CAMERA, PermissionResult.NOT_PERMITTED);
        }
    }

    public static boolean isStoragePermissionDenied(Context context) {
        return isPermissionDenied(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void requestStoragePermission(Fragment fragment) {
        if (fragment.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Storage uses request code 2 so its result can be told apart from the camera request.
            PermissionRationaleDialog.newInstance(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.request_write_permission, 2)
                    .show(fragment.getChildFragmentManager(), "dialog");
        } else {
            fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        }
    }

    /**
     * Unlike the camera handler, this one takes a callback that runs only when the permission is
     * granted, so it must be non-null in that case.
     */
    public static void handleStoragePermissionResult(int[] grantResults, Fragment fragment, Runnable successCallback) {
        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            AnalyticsTracker.getInstance().logPermission(PermissionResource.GALLERY, PermissionResult.GRANTED);
            successCallback.run();
        } else {
            MessageDialog.newInstance(fragment.getString(R.string.request_write_permission))
                    .show(fragment.getChildFragmentManager(), "dialog");
            AnalyticsTracker.getInstance().logPermission(PermissionResource.GALLERY, PermissionResult.NOT_PERMITTED);
        }
    }

}
