/*
 * Turns encoded image bytes from a camera Image or an InputStream into an upright Bitmap held by
 * one shared instance. Both load paths first collect all the bytes. decodeAndRotate then reads the
 * EXIF rotation from them, decodes them into a rotated copy and stores it in bitmap. getBitmap
 * returns whatever the last successful load or setBitmap left there. A load that throws
 * IOException is only logged and keeps the previous bitmap.
 */
package by.elmera.apps.wnails.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.Image;
import android.support.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import timber.log.Timber;

public class ImageRotator {

    private static ImageRotator instance;
    private static final Object lock = new Object();

    public static ImageRotator getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ImageRotator();
                }
            }
        }
        return instance;
    }


    /**
     * Shared result of the last load or setBitmap; null until one of them has run.
     */
    private Bitmap bitmap;

    private ImageRotator() {
    }

    public void loadFromImage(Image img) {
        // Only the first plane is copied, and get() moves the buffer to its limit, so a second
        // call on the same Image would find no bytes remaining.
        ByteBuffer buffer = img.getPlanes()[0].getBuffer();
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);

        decodeAndRotate(bytes);
    }

    public void loadFromStream(InputStream inputStream) {
        try {
            // Read to the end, since available() may report only part of the image.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int n; (n = inputStream.read(chunk)) != -1; ) {
                out.write(chunk, 0, n);
            }

            decodeAndRotate(out.toByteArray());
        } catch (IOException e) {
            Timber.e(e);
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    // Decodes the image and rotates it by the angle stored in its EXIF data.
    private void decodeAndRotate(byte[] bytes) {
        InputStream exifInputStream = new ByteArrayInputStream(bytes);

        try {
            ExifInterface exif = new ExifInterface(exifInputStream);
            // ExifInterface reads its own stream over the array while the decoder below uses the
            // array directly, which is why the bytes are held in full first. For a quarter-turn
            // tag this is 90, and setRotate(90) makes createBitmap swap width and height.
            int rotation = exif.getRotationDegrees();
            Bitmap originalBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            Matrix m = new Matrix();
            m.setRotate(rotation);
            bitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), m, false);
        } catch (IOException e) {
            Timber.e(e);
        }
    }


    public Bitmap getBitmap() {
        return bitmap;
    }

}
