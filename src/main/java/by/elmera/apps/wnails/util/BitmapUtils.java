/*
 * Static bitmap helpers. They build scale matrices and turn ARGB pixels into normalized float
 * triples. They also save JPEGs and GIFs through MediaStore and load bitmaps from assets.
 * saveImageToGallery inserts a row, writes the compressed image into it, then asks the store for a
 * mini thumbnail and, if there is one, stores a 50×50 micro thumbnail from it through
 * saveThumbnail.
 */
package by.elmera.apps.wnails.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import timber.log.Timber;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapUtils {

    // channel layout of the float array: blue, green, red
    private static final int RGB_COLOR_BANDS = 3;
    /**
     * Each pixel takes three consecutive floats, and these offsets place its channels within that
     * triple.
     */
    private static final int RED_OFFSET = 2;
    private static final int GREEN_OFFSET = 1;
    private static final int BLUE_OFFSET = 0;

    /**
     * Sizes that already match give the identity matrix; for example, 100×50 to 200×25 scales by 2
     * on x and 0.5 on y.
     */
    public static Matrix createScaleMatrix(int fromWidth, int fromHeight, int toWidth, int toHeight) {
        final Matrix matrix = new Matrix();
        if (fromWidth != toWidth || fromHeight != toHeight) {
            matrix.postScale(toWidth / (float) fromWidth, toHeight / (float)fromHeight);
        }
        return matrix;
    }

    public static float[] toFloatArray(Bitmap bitmap) {
        // Alpha is dropped, so a 2×2 bitmap gives 12 floats.
        final float[] floatArray = new float[bitmap.getWidth() * bitmap.getHeight() * RGB_COLOR_BANDS];

        final int[] argb = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(argb, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        int floatIdx = 0;
        for (int i = 0; i < argb.length; i++) {
            // Pixel i starts at index 3i; for example, 0xFF336699 gives red 0.2 at +2, green 0.4
            // at +1 and blue 0.6 at +0.
            floatArray[floatIdx + RED_OFFSET] = ((argb[i] >> 16) & 0xFF) / 255f;
            floatArray[floatIdx + GREEN_OFFSET] = ((argb[i] >> 8) & 0xFF) / 255f;
            floatArray[floatIdx + BLUE_OFFSET] = (argb[i] & 0xFF) / 255f;
            floatIdx += RGB_COLOR_BANDS;
        }
        return floatArray;
    }

    private static ContentValues galleryValues(String title, String description, String mimeType) {
        final ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, title);
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        // DATE_ADDED is stored in seconds, while DATE_TAKEN on the next line is in milliseconds.
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
        return values;
    }

    public static String saveImageToGallery(ContentResolver resolver, Bitmap bitmap, String title, String description) {
        final ContentValues values = galleryValues(title, description, "image/jpeg");
        Uri url = null;
        try {
            // The row is inserted first because its Uri is the target that the bytes are written
            // to.
            url = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if(bitmap != null) {
                // The stream is closed before the id is read and the thumbnail is requested, so
                // the full JPEG is written out by then.
                try (OutputStream imageOut = resolver.openOutputStream(url)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, imageOut);
                }
                // The row id is the numeric last segment of the returned content Uri.
                long imageId = ContentUris.parseId(url);
                Bitmap imageThumb = MediaStore.Images.Thumbnails.getThumbnail(resolver, imageId, MediaStore.Images.Thumbnails.MINI_KIND, null);
                // The store may have no thumbnail of the new image yet; the image is saved anyway.
                if (imageThumb != null) {
                    saveThumbnail(resolver, imageThumb, imageId, 50f, 50f, MediaStore.Images.Thumbnails.MICRO_KIND);
                }
            }
            else{
                // A null bitmap leaves nothing to write, so the empty row is removed and the
                // method returns null.
                resolver.delete(url, null, null);
                url=null;
            }
        } catch (Exception e) {
            // Any failure, including one from the thumbnail step, is rethrown unchecked, so
            // callers get no Uri string.
            throw new IllegalStateException(e);
        }
        return url != null ? url.toString() : null;
    }

    /**
     * Writes the GIF's bytes as they are to a new gallery row and returns its content Uri, which
     * other apps may read.
     */
    public static Uri saveGifToGallery(ContentResolver resolver, byte[] gif, String title) {
        Uri url = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, galleryValues(title, "", "image/gif"));
        try (OutputStream gifOut = resolver.openOutputStream(url)) {
            gifOut.write(gif);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return url;
    }

    private static Bitmap saveThumbnail(ContentResolver cr,
                                        Bitmap b, long imageId, float targetWidth, float targetHeight, int kind) {
        Matrix matrix = new Matrix();
        // Each axis is scaled on its own, so the aspect ratio is not kept; a 512×384 input with a
        // 50×50 target is scaled by 50/512 and 50/384.
        final float widthFraction = (targetWidth / b.getWidth());
        final float heightFraction = (targetHeight / b.getHeight());
        matrix.setScale(widthFraction, heightFraction);
        Bitmap bt = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
        ContentValues values = new ContentValues(4);
        values.put(MediaStore.Images.Thumbnails.KIND, kind);
        // The id is narrowed to int before it is stored.
        values.put(MediaStore.Images.Thumbnails.IMAGE_ID, (int) imageId);
        values.put(MediaStore.Images.Thumbnails.HEIGHT, bt.getHeight());
        values.put(MediaStore.Images.Thumbnails.WIDTH, bt.getWidth());
        Uri url = cr.insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, values);
        try {
            OutputStream thumbOut = cr.openOutputStream(url);
            bt.compress(Bitmap.CompressFormat.JPEG, 100, thumbOut);
            thumbOut.close();
            return bt;
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Returns null after logging if the asset cannot be opened; decodeStream may also give null
     * for data it cannot decode.
     */
    public static Bitmap loadBitmapFromAssets(AssetManager assetManager, String textureName) {
        Bitmap bitmap = null;
        try (InputStream in = assetManager.open(textureName)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Timber.e(e);
        }
        return bitmap;
    }

}
