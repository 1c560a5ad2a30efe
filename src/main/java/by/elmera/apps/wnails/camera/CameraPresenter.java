/*
 * Drives a camera2 device for the camera screen. start() picks a camera by facing and opens it;
 * the device callback then builds a capture session over the TextureView's surface and a JPEG
 * ImageReader, and the session callback starts a repeating preview request. takePicture() sends
 * one still request to the reader, whose listener hands the image to the fragment. Flash and
 * autofocus settings come from request(), which preview and still both use, so a flash toggle
 * reaches both. All camera callbacks are posted to the main-looper handler, so the device, session
 * and reader fields are set on the main thread.
 */
package by.elmera.apps.wnails.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;

import by.elmera.apps.wnails.analytics.AnalyticsTracker;
import by.elmera.apps.wnails.analytics.PhotoSource;
import by.elmera.apps.wnails.analytics.Screen;
import by.elmera.apps.wnails.ui.camera.CameraFragment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * The camera behind CameraFragment (camera2): the preview on the texture, the flash, the facing
 * and JPEG captures handed to the fragment on the main thread.
 */
public class CameraPresenter {

    /**
     * Used both for the JPEG reader and for the preview texture's buffer.
     */
    private static final int PICTURE_WIDTH = 1080, PICTURE_HEIGHT = 1920;

    private final CameraFragment fragment;
    private final TextureView textureView;
    /**
     * Every camera, session and reader callback is posted here, so they run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // Facing (CameraCharacteristics.LENS_FACING_*) to the first camera with it.
    private final Map<Integer, CameraInfo> cameras = new HashMap<>();
    /**
     * Kept across stop() and start(), so a restart reopens the same facing; start() replaces it
     * when the device lacks that facing.
     */
    private int facing = CameraCharacteristics.LENS_FACING_BACK;
    private boolean flashOn;

    /**
     * Set by the callbacks once the device opens and the session is configured. They are null
     * before that and after stop(), which the guards in updatePreview() and takePicture() rely on.
     */
    private CameraDevice device;
    private CameraCaptureSession session;
    private ImageReader imageReader;
    private Surface previewSurface;

    public CameraPresenter(CameraFragment fragment, TextureView textureView) {
        this.fragment = fragment;
        this.textureView = textureView;
    }

    /**
     * Opens the camera of the current facing, the back one first, and starts its preview.
     */
    public void start() {
        CameraManager manager = (CameraManager) fragment.getContext().getSystemService(Context.CAMERA_SERVICE);
        try {
            // Rebuilt on every start, so switchCamera() sees the devices present at that moment.
            cameras.clear();
            for (String id : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
                Integer lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
                // Only the first id of each facing is kept; for example, two back cameras and one
                // front camera give a map of two entries.
                if (lensFacing != null && !cameras.containsKey(lensFacing)) {
                    cameras.put(lensFacing, new CameraInfo(id, characteristics));
                }
            }
            // Falls back to whichever facing the map yields first; with no camera at all nothing
            // opens and the preview stays empty.
            if (!cameras.containsKey(facing)) {
                if (cameras.isEmpty()) {
                    return;
                }
                facing = cameras.keySet().iterator().next();
            }
            // maxImages is 1, so each image must be closed before the next capture can be
            // delivered.
            imageReader = ImageReader.newInstance(PICTURE_WIDTH, PICTURE_HEIGHT, ImageFormat.JPEG, 1);
            imageReader.setOnImageAvailableListener(reader -> {
                Image image = reader.acquireLatestImage();
                if (image != null) {
                    AnalyticsTracker.getInstance().logPhotoTaking(PhotoSource.CAMERA, Screen.ONBOARDING, isFrontCamera());
                    // The image is closed right after this call, so the fragment has to read its
                    // data before returning.
                    fragment.onImageCaptured(image);
                    image.close();
                }
            }, mainHandler);
            // The call is asynchronous: the device arrives in deviceCallback.onOpened on the main
            // handler.
            manager.openCamera(cameras.get(facing).getCameraId(), deviceCallback, mainHandler);
        } catch (CameraAccessException | SecurityException e) {
            Timber.e(e);
        }
    }

    /**
     * Closes the session, then the device, then the reader; each null check lets this run twice or
     * before start().
     */
    public void stop() {
        if (session != null) {
            session.close();
            session = null;
        }
        if (device != null) {
            device.close();
            device = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
    }

    /**
     * Receives the opened device and sets up the session; it relies on imageReader already
     * existing, which start() creates before openCamera.
     */
    private final CameraDevice.StateCallback deviceCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            device = camera;
            SurfaceTexture texture = textureView.getSurfaceTexture();
            // The preview buffer gets the picture size, so the texture receives 1080x1920 frames.
            texture.setDefaultBufferSize(PICTURE_WIDTH, PICTURE_HEIGHT);
            previewSurface = new Surface(texture);
            try {
                // A request may target only surfaces the session was created with, which is why
                // both are listed and why takePicture() can aim at the reader.
                camera.createCaptureSession(Arrays.asList(previewSurface, imageReader.getSurface()), sessionCallback, mainHandler);
            } catch (CameraAccessException e) {
                Timber.e(e);
            }
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            // Clearing device keeps request() from building on a closed camera.
            camera.close();
            device = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            // Any error is handled like a disconnect: the device is closed and dropped.
            onDisconnected(camera);
        }
    };

    private final CameraCaptureSession.StateCallback sessionCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(CameraCaptureSession captureSession) {
            // From here on, updatePreview() and takePicture() do their work instead of returning
            // early.
            session = captureSession;
            updatePreview();
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession captureSession) {
            Timber.e("camera session configuration failed");
        }
    };

    /**
     * Builds a request for one target with the current camera's settings. Continuous-picture
     * autofocus is set only when its CameraInfo reports autofocus, and torch or off only when it
     * reports a flash. Preview and still both pass through here, so the flash choice applies to
     * both.
     */
    private CaptureRequest.Builder request(int template, Surface target) throws CameraAccessException {
        CaptureRequest.Builder builder = device.createCaptureRequest(template);
        builder.addTarget(target);
        CameraInfo info = cameras.get(facing);
        if (info.getAutoFocusAvailable()) {
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
        }
        if (info.getFlashAvailable()) {
            // Torch mode, unlike a single flash, keeps the light on for the whole preview while
            // flashOn holds.
            builder.set(CaptureRequest.FLASH_MODE, flashOn ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
        }
        return builder;
    }

    /**
     * Replaces the repeating preview request so changed settings show at once; before the session
     * exists it does nothing, and onConfigured calls it later.
     */
    private void updatePreview() {
        if (session == null) {
            return;
        }
        try {
            session.setRepeatingRequest(request(CameraDevice.TEMPLATE_PREVIEW, previewSurface).build(), null, mainHandler);
        } catch (CameraAccessException e) {
            Timber.e(e);
        }
    }

    /**
     * Takes one still shot into the reader, and the image reaches the listener set in start(). It
     * does nothing until the session is configured.
     */
    public void takePicture() {
        if (session == null) {
            return;
        }
        try {
            session.capture(request(CameraDevice.TEMPLATE_STILL_CAPTURE, imageReader.getSurface()).build(), null, mainHandler);
        } catch (CameraAccessException e) {
            Timber.e(e);
        }
    }

    /**
     * The flag flips even with no session, and the next request() picks it up.
     */
    public void toggleFlash() {
        flashOn = !flashOn;
        updatePreview();
    }

    /**
     * Asks for the opposite facing and reopens; if that facing is absent, start() falls back to
     * the first facing in the map.
     */
    public void switchCamera() {
        facing = isFrontCamera() ? CameraCharacteristics.LENS_FACING_BACK : CameraCharacteristics.LENS_FACING_FRONT;
        stop();
        start();
    }

    public boolean isFrontCamera() {
        return facing == CameraCharacteristics.LENS_FACING_FRONT;
    }

    /**
     * Counts facings, not ids, from the map of the last start(); before any start the map is
     * empty, so this returns true.
     */
    public boolean hasSingleCamera() {
        return cameras.size() < 2;
    }
}
