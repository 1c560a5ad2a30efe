/*
 * Reads one camera's characteristics once, at construction, and keeps its id and whether it has a
 * flash and autofocus as fixed values for later queries.
 */
package by.elmera.apps.wnails.camera;

import android.hardware.camera2.CameraCharacteristics;

public class CameraInfo {

    private final String cameraId;
    private final boolean flashAvailable;
    private final boolean autoFocusAvailable;

    public CameraInfo(String cameraId, CameraCharacteristics characteristics) {
        this.cameraId = cameraId;
        final Boolean flashInfoAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        // A missing flash entry is treated as no flash.
        this.flashAvailable = flashInfoAvailable != null ? flashInfoAvailable : false;
        final int[] afAvailableModes = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
        // Autofocus counts as present unless the mode list is missing or holds only the off mode;
        // for example [OFF] gives false and [OFF, AUTO] gives true.
        this.autoFocusAvailable = afAvailableModes != null
                && !(afAvailableModes.length == 1 && afAvailableModes[0] == CameraCharacteristics.CONTROL_AF_MODE_OFF);
    }

    public String getCameraId() {
        return cameraId;
    }

    public boolean getFlashAvailable() {
        return flashAvailable;
    }

    public boolean getAutoFocusAvailable() {
        return autoFocusAvailable;
    }
}
