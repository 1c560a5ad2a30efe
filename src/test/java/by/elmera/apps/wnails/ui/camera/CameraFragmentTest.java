/*
 * Checks the camera screen using Robolectric's camera manager. Tests register cameras with a
 * chosen facing and flash, grant or deny the camera permission, and start the activity through
 * MainActivityTest.start, with consent already stored so the camera screen comes first. Preview
 * state is checked only after openWithSurface has handed a surface texture to the texture view's
 * listener and drained the main looper. The gallery test serves a picked image through the content
 * resolver and follows it into the crop and result screens.
 */
package by.elmera.apps.wnails.ui.camera;

import static by.elmera.apps.wnails.TestSupport.await;
import static by.elmera.apps.wnails.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.view.View;

import by.elmera.apps.wnails.R;
import by.elmera.apps.wnails.TestSupport;
import by.elmera.apps.wnails.prefs.AppPreferences;
import by.elmera.apps.wnails.ui.MainActivity;
import by.elmera.apps.wnails.ui.MainActivityTest;
import by.elmera.apps.wnails.ui.pager.ImageFragment;
import by.elmera.apps.wnails.ui.pager.PagerPhotoFragment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.SequenceInputStream;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;

/** The camera screen, with Robolectric's cameras standing in for the device's. */
@RunWith(RobolectricTestRunner.class)
public class CameraFragmentTest {

    /**
     * Robolectric's application; the permissions and content streams registered on it are what the
     * activity sees.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private CameraFragment camera;

    @Before
    public void consent() {
        TestSupport.assumeTensorFlowNatives();
        // An accepted decision makes MainActivity open the camera screen rather than the consent
        // screen.
        AppPreferences.getInstance(app).setGdprAccepted(true);
    }

    /**
     * Registers a camera with only lens facing and flash availability set, which is all the tests
     * here vary.
     */
    private static void addCamera(String id, int facing, boolean flash) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing);
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
        shadowOf((CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE)).addCamera(id, characteristics);
    }

    /** Opens the camera screen with the permission granted and its preview surface there. */
    private void openWithSurface() {
        // Granted before start, so the fragment can go on to open the camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        open();
        SurfaceTexture surface = new SurfaceTexture(0);
        camera.mTextureView.setSurfaceTexture(surface);
        // The listener is called directly with a 1080x1920 size. Idling the main looper then runs
        // what is queued, so the assertions see the state after preview setup.
        camera.mTextureView.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 1080, 1920);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void open() {
        activity = MainActivityTest.start();
        // The camera fragment is looked up by its tag.
        camera = (CameraFragment) activity.getSupportFragmentManager().findFragmentByTag("camera");
    }

    /**
     * Reads a private field declared on the object's own class. getDeclaredField does not search
     * superclasses and throws if the name is not declared there.
     */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void twoCamerasStartThePreviewAndShowFlashAndSwitch() throws Exception {
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK, true);
        addCamera("1", CameraCharacteristics.LENS_FACING_FRONT, false);
        openWithSurface();

        assertEquals(View.VISIBLE, camera.switchFlashView.getVisibility());
        assertEquals(View.VISIBLE, camera.changeFacing.getVisibility());
        // Reaches into the private presenter and then its session field. A non-null session means
        // the preview started.
        assertNotNull("the preview session is running", field(field(camera, "presenter"), "session"));

        click(camera.switchFlashView);
        // getCreatedFromResId gives the drawable resource the flash button now shows.
        assertEquals(R.drawable.ic_flash_on, shadowOf(camera.switchFlashView.getDrawable()).getCreatedFromResId());
        assertTrue(TestSupport.loggedEvent(msg -> msg.equals("change_flash_state on_b=true")));

        click(camera.changeFacing);
        // After switching to the front camera, which has no flash, the flash button is hidden.
        assertEquals(View.GONE, camera.switchFlashView.getVisibility());
        assertTrue(TestSupport.loggedEvent(msg -> msg.equals("change_camera_position to_front_b=true")));
    }

    @Test
    public void oneFrontCameraHidesFlashAndSwitch() {
        // A single front camera has no flash and no camera to switch to, so both buttons stay
        // hidden.
        addCamera("1", CameraCharacteristics.LENS_FACING_FRONT, false);
        openWithSurface();

        assertEquals(View.GONE, camera.switchFlashView.getVisibility());
        assertEquals(View.GONE, camera.changeFacing.getVisibility());
    }

    @Test
    public void aDeniedPermissionShowsTheMessageAndIsLogged() {
        // No permission was granted, so opening the screen requests it, and the shadow records
        // that request.
        open();

        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Denying leads to an alert with the request message and a logged not_permitted result.
        TestSupport.answerPermission(activity, Manifest.permission.CAMERA, false);

        assertEquals(activity.getString(R.string.request_camera_permission),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(TestSupport.loggedEvent(msg -> msg.contains("result=not_permitted")));
    }

    @Test
    public void aPickedImageIsCroppedIntoTheResultScreenAndCloseReturns() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        open();
        Uri picked = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The JPEG is a 288x512 synthetic photo with one nail, compressed at quality 95.
        TestSupport.photo(288, 512, new int[]{60, 100, 100, 170}).compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        // a stream that has only part of the image ready at a time, as a provider's pipe does
        byte[] bytes = jpeg.toByteArray();
        // SequenceInputStream serves the first 100 bytes and then the rest from a second stream,
        // so a single read never returns the whole file. The reader has to keep reading until the
        // end of the stream.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new SequenceInputStream(
                new ByteArrayInputStream(bytes, 0, 100), new ByteArrayInputStream(bytes, 100, bytes.length - 100)));

        click(activity.findViewById(R.id.open_gallery));
        // The pick intent is taken from the shadow instead of launching a picker. The result is
        // fed back with the picked URI as its data.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // The crop screen replaces the camera in R.id.content. The result screen then nests in the
        // crop fragment's child manager, and the photo page in the result screen's, so each level
        // is awaited in turn.
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof CropFragment);
        CropFragment crop = (CropFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);

        click(crop.getView().findViewById(R.id.crop));
        await(() -> crop.getChildFragmentManager().findFragmentById(R.id.content) instanceof ImageFragment);
        ImageFragment image = (ImageFragment) crop.getChildFragmentManager().findFragmentById(R.id.content);
        await(() -> image.getChildFragmentManager().findFragmentById(R.id.content) instanceof PagerPhotoFragment);
        assertNotNull(((PagerPhotoFragment) image.getChildFragmentManager().findFragmentById(R.id.content)).getView());
        assertTrue(TestSupport.loggedEvent(msg -> msg.contains("source_type=GALLERY")));

        // The check follows the click with no wait, so close must bring the camera screen back at
        // once.
        click(crop.getView().findViewById(R.id.close));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof CameraFragment);
    }
}
