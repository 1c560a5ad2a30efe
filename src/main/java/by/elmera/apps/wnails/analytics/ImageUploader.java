/*
 * Uploads bitmaps as JPEG files to Firebase Storage under images/ with a random UUID name and
 * device and app metadata. upload and uploadShared differ only in the shared metadata flag. Both
 * silently do nothing unless GDPR consent is recorded in AppPreferences and the connection is
 * Wi-Fi or 4G. The uploader is a lazily created singleton holding the FirebaseStorage handle.
 */
package by.elmera.apps.wnails.analytics;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import by.elmera.apps.wnails.network.NetworkUtils;
import by.elmera.apps.wnails.prefs.AppPreferences;
import by.elmera.apps.wnails.util.InstallationId;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.UUID;

public class ImageUploader {

    private static final Object lock = new Object();

    private static ImageUploader instance;

    private final FirebaseStorage firebaseStorage;

    public static ImageUploader getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ImageUploader();
                }
            }
        }
        return instance;
    }

    private ImageUploader() {
        firebaseStorage = FirebaseStorage.getInstance();
    }

    public void upload(Bitmap image, Context context) {
        uploadImage(image, context, false);
    }

    public void uploadShared(Bitmap image, Context context) {
        uploadImage(image, context, true);
    }

    /**
     * The consent check comes before any network or encoding work, so refused users cost nothing.
     */
    private void uploadImage(Bitmap image, Context context, boolean shared) {
        if (!AppPreferences.getInstance(context).isGdprAccepted()) {
            return;
        }

        NetworkUtils.ConnectionType network = NetworkUtils.getConnectionType(context);
        // Every other connection type, including no connection, drops the image without any signal
        // to the caller.
        if (network != NetworkUtils.ConnectionType.WIFI && network != NetworkUtils.ConnectionType._4G) {
            return;
        }

        // The same UUID names the file and is written into the metadata, so a stored object and
        // its metadata can be matched.
        UUID imageId = UUID.randomUUID();
        String imageName = "images/" + imageId + ".jpg";
        StorageReference storageRef = firebaseStorage.getReference().child(imageName);

        StorageMetadata metadata = buildMetadata(context, imageId, network, shared);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encoding at quality 100 runs synchronously on the calling thread, and the whole file is
        // held in memory before upload.
        image.compress(Bitmap.CompressFormat.JPEG, 100, out);
        byte[] imageBytes = out.toByteArray();

        // The upload is not awaited, so failures are not reported back to callers.
        FileUploader.upload(storageRef, imageBytes, metadata);
    }

    /**
     * time is the current local Date in its toString form; the version, method and tta fields are
     * fixed strings rather than read from the build.
     */
    private StorageMetadata buildMetadata(Context context, UUID imageId, NetworkUtils.ConnectionType network, boolean shared) {
        return new StorageMetadata.Builder()
                .setContentType("image/jpg")
                .setCustomMetadata("shared", String.valueOf(shared))
                .setCustomMetadata("uuid", imageId.toString())
                .setCustomMetadata("device_system", "android")
                .setCustomMetadata("device_system_version", String.valueOf(Build.VERSION.SDK_INT))
                .setCustomMetadata("device_manufacturer", Build.MANUFACTURER)
                .setCustomMetadata("device_model", Build.MODEL)
                .setCustomMetadata("device_id", InstallationId.getInstallationId(context))
                .setCustomMetadata("time", Calendar.getInstance().getTime().toString())
                .setCustomMetadata("app_version", "1.0.4")
                .setCustomMetadata("build_version", String.valueOf(2011))
                .setCustomMetadata("recolor_method", "PCA")
                .setCustomMetadata("recolor_unpainted_method", "PCA")
                .setCustomMetadata("tta", "disabled")
                .setCustomMetadata("connection", network.name())
                .build();
    }
}
