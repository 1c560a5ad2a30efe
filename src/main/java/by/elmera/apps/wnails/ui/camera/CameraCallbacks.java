/*
 * Callback through which a nested screen asks the fragment holding it to go back one step.
 */
package by.elmera.apps.wnails.ui.camera;

public interface CameraCallbacks {
  void onBackRequested();
}
