/*
 * Robolectric tests of when ImageUploader stores photos. With consent saved in AppPreferences and
 * a Wi-Fi or LTE connection set on the shadow ConnectivityManager, each upload leaves a JPEG and a
 * metadata properties file under the app's files directory. Without consent, or on UMTS, nothing
 * appears there. The static helpers uploads(), metadata() and connect() read that directory and
 * set the active connection for this and other tests.
 */
package by.elmera.apps.wnails.analytics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import by.elmera.apps.wnails.TestSupport;
import by.elmera.apps.wnails.prefs.AppPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ImageUploaderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A 64x96 skin-coloured photo with one 20x30 nail block.
     */
    private final Bitmap photo = TestSupport.photo(64, 96, new int[]{10, 10, 30, 40});

    /** What the storage stand-in holds, one file per upload and its metadata beside it. */
    public static File[] uploads(Context context) {
        // Only .jpg names are listed, so the .metadata files beside them are not counted; a
        // missing directory gives null, which becomes an empty array.
        File[] files = new File(context.getFilesDir(), "firebase-storage/images").listFiles((dir, name) -> name.endsWith(".jpg"));
        return files == null ? new File[0] : files;
    }

    public static Properties metadata(File upload) throws Exception {
        Properties properties = new Properties();
        // The metadata file is the upload's path plus .metadata, in Properties format.
        try (FileInputStream in = new FileInputStream(upload.getPath() + ".metadata")) {
            properties.load(in);
        }
        return properties;
    }

    public static void connect(int type, int subtype) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The subtype matters only for TYPE_MOBILE, where NetworkUtils maps it to a generation.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void withConsentOnWifiOr4gThePhotoAndItsMetadataAreStored() throws Exception {
        AppPreferences.getInstance(app).setGdprAccepted(true);
        connect(ConnectivityManager.TYPE_WIFI, 0);

        ImageUploader.getInstance().upload(photo, app);

        File[] uploads = uploads(app);
        assertEquals(1, uploads.length);
        byte[] jpeg = Files.readAllBytes(uploads[0].toPath());
        // A width of 64 shows the JPEG holds the photo at its full size.
        assertEquals(64, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        Properties metadata = metadata(uploads[0]);
        assertEquals("image/jpg", metadata.getProperty("contentType"));
        assertEquals("false", metadata.getProperty("shared"));
        // The value is the ConnectionType name from NetworkUtils.
        assertEquals("WIFI", metadata.getProperty("connection"));
        // The file is named after the uuid entry.
        assertEquals(uploads[0].getName(), metadata.getProperty("uuid") + ".jpg");

        connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        ImageUploader.getInstance().uploadShared(photo, app);

        // The shared upload on LTE adds a second file rather than replacing the first.
        assertEquals(2, uploads(app).length);
    }

    @Test
    public void nothingIsStoredWithoutConsentOrOn3g() {
        connect(ConnectivityManager.TYPE_WIFI, 0);
        // This upload runs before any consent is set in this test, so it depends on the
        // preferences' initial value; the final check requires it to store nothing.
        ImageUploader.getInstance().upload(photo, app);
        AppPreferences.getInstance(app).setGdprAccepted(false);
        ImageUploader.getInstance().upload(photo, app);

        AppPreferences.getInstance(app).setGdprAccepted(true);
        // UMTS is neither in NetworkUtils' 2G list nor LTE, so it counts as _3G.
        connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS);
        ImageUploader.getInstance().upload(photo, app);

        assertArrayEquals(new File[0], uploads(app));
    }
}
