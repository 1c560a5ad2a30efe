/*
 * Callback that a host activity implements so fragments can switch to the camera screen.
 */
package by.elmera.apps.wnails.ui;

public interface CameraNavigator {
    void showCamera();
}
