/*
 * Robolectric tests of the share screen. Setup registers a MediaStoreProvider under the media
 * store authority, starts the main activity, takes a photo through ImageFragmentTest and presses
 * Share. Each test then presses save, share-to or Instagram, answering the storage permission
 * where one is asked. It checks the gallery rows and bytes, the toast, logged events, the upload
 * files and the started intents.
 */
package by.elmera.apps.wnails.ui.pager;

import static by.elmera.apps.wnails.TestSupport.await;
import static by.elmera.apps.wnails.TestSupport.click;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;

import by.elmera.apps.wnails.R;
import by.elmera.apps.wnails.TestSupport;
import by.elmera.apps.wnails.analytics.ImageUploaderTest;
import by.elmera.apps.wnails.prefs.AppPreferences;
import by.elmera.apps.wnails.ui.MainActivity;
import by.elmera.apps.wnails.ui.MainActivityTest;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The share screen as the result screen opens it for the hand tab. */
@RunWith(RobolectricTestRunner.class)
public class ShareFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private ImageFragment image;
    private ShareFragment share;
    /**
     * The hand tab's preview bitmap, the image every saved or uploaded file is compared against.
     */
    private Bitmap result;
    private MediaStoreProvider media;

    @Before
    public void openShare() {
        TestSupport.assumeTensorFlowNatives();
        // Registered before the activity starts, so every insert and file write the fragment makes
        // lands in this provider.
        media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        AppPreferences.getInstance(app).setGdprAccepted(true);
        // the camera's own request would be pending: Android asks for one set of permissions at a time
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity = MainActivityTest.start();
        image = ImageFragmentTest.afterPhoto(activity);
        result = (Bitmap) ((PagerPhotoFragment) ImageFragmentTest.current(image)).getPreview().second;
        // No share screen exists yet, so null lets the wait accept any fragment in the screen
        // container.
        share = share(null);
    }

    /** Presses the result screen's Share and waits for a share screen other than the given one. */
    private ShareFragment share(ShareFragment before) {
        click(image.getView().findViewById(R.id.share));
        // Comparing with the earlier fragment makes a second press wait for a new instance rather
        // than return the old one.
        await(() -> image.getChildFragmentManager().findFragmentById(R.id.screen) != before);
        return (ShareFragment) image.getChildFragmentManager().findFragmentById(R.id.screen);
    }

    private void clickAfterPermission(int button, boolean granted) {
        click(share.getView().findViewById(button));
        // Checks that the press asked for storage before answering, so the answer goes to that
        // request and not to another pending one.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        TestSupport.answerPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, granted);
    }

    @Test
    public void theScreenShowsTheResultAndCloses() {
        // The photo is loaded after the screen opens, so the test waits for a drawable before
        // closing.
        await(() -> share.photo.getDrawable() != null);

        click(share.getView().findViewById(R.id.close));

        assertFalse(share.isAdded());
    }

    @Test
    public void saveAsksForStorageThenWritesAWatermarkedJpegToTheGalleryAndUploadsTheResult() throws Exception {
        // Set up before saving, since the assertions at the end expect exactly one uploaded file.
        ImageUploaderTest.connect(ConnectivityManager.TYPE_WIFI, 0);

        clickAfterPermission(R.id.save, true);

        assertEquals(activity.getString(R.string.saved_to_gallery), ShadowToast.getTextOfLatestToast());
        assertTrue(TestSupport.loggedEvent(msg -> msg.startsWith("share ") && msg.contains("share_media=gallery")));
        // Rows keep insertion order, so the first key is the image this save inserted.
        Uri row = media.rows.keySet().iterator().next();
        assertEquals("image/jpeg", media.rows.get(row).getAsString(MediaStore.Images.Media.MIME_TYPE));
        byte[] jpeg = media.bytes(row);
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(result.getWidth(), saved.getWidth());
        // the logo, two thirds of its size, 40 px in from the bottom right; the rest as it was
        assertTrue(distance(result.getPixel(168, 448), saved.getPixel(168, 448)) > 60);
        // Points away from the logo may differ by less than 12 in summed RGB, which leaves room
        // for JPEG loss while still catching a changed pixel.
        assertTrue(distance(result.getPixel(20, 20), saved.getPixel(20, 20)) < 12);
        assertTrue(distance(result.getPixel(80, 135), saved.getPixel(80, 135)) < 12);
        assertTrue(distance(result.getPixel(270, 500), saved.getPixel(270, 500)) < 12);

        File[] uploads = ImageUploaderTest.uploads(app);
        assertEquals(1, uploads.length);
        // The uploader's metadata properties record that the image was shared.
        assertEquals("true", ImageUploaderTest.metadata(uploads[0]).getProperty("shared"));
        byte[] uploaded = Files.readAllBytes(uploads[0].toPath());
        Bitmap unmarked = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        // The uploaded copy has no watermark: at the logo point it still matches the result.
        assertTrue(distance(result.getPixel(168, 448), unmarked.getPixel(168, 448)) < 12);
    }

    @Test
    public void saveWithNoThumbnailYetStillSavesTheImage() throws Exception {
        // With thumbnails off, openTypedAssetFile throws, and the save must still finish and show
        // its toast.
        media.thumbnails = false;
        // Granted up front, so the press saves without any permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        click(share.getView().findViewById(R.id.save));

        assertEquals(activity.getString(R.string.saved_to_gallery), ShadowToast.getTextOfLatestToast());
        byte[] jpeg = media.bytes(media.rows.keySet().iterator().next());
        assertEquals(result.getWidth(), BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
    }

    private static int distance(int a, int b) {
        // Sums the absolute red, green and blue differences, from 0 to 765, and ignores alpha; for
        // example, 0xff102030 against 0xff0f2232 gives 1+2+2=5.
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b));
    }

    @Test
    public void aDeniedPermissionShowsTheMessageAndSavesNothing() {
        clickAfterPermission(R.id.save, false);

        assertEquals(activity.getString(R.string.request_write_permission),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A denied request must not insert even an empty row.
        assertTrue(media.rows.isEmpty());
    }

    @Test
    public void withARationaleDueTheDialogAsksForStorageAgain() {
        // With a rationale due, the save press shows the explaining dialog before any request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);

        click(share.getView().findViewById(R.id.save));
        // The dialog's positive button is what issues the storage request again.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));

        // The masked check below reads the fragment's own request code; for example, an activity
        // code of 0x10002 gives 2.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // the fragment's own code, in the low 16 bits of the activity's
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode & 0xffff);
    }

    @Test
    public void fromTheGifTabSaveAndShareToSendTheGif() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PagerGifFragment gif = (PagerGifFragment) ImageFragmentTest.select(image, R.id.action_gif);
        // The GIF preview is built asynchronously, so the test waits for its bytes before opening
        // a share screen for that tab.
        await(() -> gif.getPreview().second != null);
        // Passing the hand tab's share screen makes the wait hold out for a new one opened from
        // the GIF tab.
        share = share(share);

        click(share.getView().findViewById(R.id.save));
        Uri row = media.rows.keySet().iterator().next();
        assertEquals("image/gif", media.rows.get(row).getAsString(MediaStore.Images.Media.MIME_TYPE));
        // The stored file is byte for byte the preview, so the GIF is written as it is, with no
        // re-encoding or watermark.
        assertArrayEquals((byte[]) gif.getPreview().second, media.bytes(row));
        assertEquals(activity.getString(R.string.saved_to_gallery), ShadowToast.getTextOfLatestToast());

        click(share.getView().findViewById(R.id.share_to));
        // The started activity is the chooser; its EXTRA_INTENT holds the actual send intent.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/gif", send.getType());
        // The streamed URI must be a row this provider holds, saved as a GIF.
        assertEquals("image/gif", media.rows.get(send.<Uri>getParcelableExtra(Intent.EXTRA_STREAM)).getAsString(MediaStore.Images.Media.MIME_TYPE));
    }

    @Test
    public void shareToAndInstagramSendTheImage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // If the click throws, entries of priority 5 (Log.WARN) and above from the Robolectric log
        // are printed before rethrowing, so the failure shows its cause.
        try { click(share.getView().findViewById(R.id.share_to)); } catch (RuntimeException e) { org.robolectric.shadows.ShadowLog.getLogs().stream().filter(l -> l.type >= 5).forEach(l -> System.out.println("LOG " + l.tag + " " + l.msg + " " + l.throwable)); throw e; }
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        click(share.getView().findViewById(R.id.insta_share));
        // getNextStartedActivity hands out started intents in order, so each press is read back
        // right after it.
        Intent instagram = shadowOf(activity).getNextStartedActivity();

        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(media.rows.containsKey(send.<Uri>getParcelableExtra(Intent.EXTRA_STREAM)));
        // The Instagram press targets that package directly instead of a chooser.
        assertEquals("com.instagram.android", instagram.getPackage());
        assertTrue(media.rows.containsKey(instagram.<Uri>getParcelableExtra(Intent.EXTRA_STREAM)));
    }
}
