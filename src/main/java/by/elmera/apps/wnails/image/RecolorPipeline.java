/*
 * Bridges bitmaps to native recoloring code. Each method copies a bitmap's pixels into an int
 * array of packed ARGB values and hands them, usually with the nativeContext handle, to a native
 * routine. detectBoundingRects creates that handle on first subscription and caches the detected
 * rects. prepareForClassification, recolor and addBlur pass nativeContext as it stands, which is 0
 * until then. recolor delivers its result through callbacks as an ARGB_8888 bitmap of the
 * original's size, while recolorDrop needs no context and returns a new bitmap directly.
 */
package by.elmera.apps.wnails.image;

import android.graphics.Bitmap;

import io.reactivex.Single;

import by.elmera.apps.wnails.image.model.BoundingRect;
import by.elmera.apps.wnails.image.model.ColorData;

public class RecolorPipeline {

    static {
        System.loadLibrary("recolor-pipeline");
    }

    private static RecolorPipeline instance;
    private static final Object lock = new Object();

    public static RecolorPipeline getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new RecolorPipeline();
                }
            }
        }
        return instance;
    }


    private long nativeContext;

    private BoundingRect[] boundingRects;

    public float[] prepareForClassification(Bitmap bitmap, int width, int height) {
        // getPixels with a stride equal to the width packs the rows end to end: for a 4x3 bitmap
        // the array holds 12 ints and row 1 starts at index 4.
        int[] rawData = new int[bitmap.getWidth() * bitmap.getHeight()];

        bitmap.getPixels(rawData, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        // width and height are passed as given and are not checked against the bitmap's own size.
        return prepareImageForNailClassification(nativeContext, rawData, width, height);
    }

    public Single<BoundingRect[]> detectBoundingRects(float[] prepared, Bitmap bitmap) {
        // Pixels are copied at call time, not when the Single is subscribed.
        int[] rawData = new int[bitmap.getWidth() * bitmap.getHeight()];

        bitmap.getPixels(rawData, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        return Single.create(emitter -> {
            // The native context is created lazily on first use.
            if (nativeContext == 0) {
                nativeContext = initNativeRecolorContext();
            }

            // The callback stores the rects before emitting, so getBoundingRects already returns
            // them when a subscriber receives them.
            initWithImage(nativeContext, prepared, rawData, bitmap.getWidth(), bitmap.getHeight(), (rects) -> {
                boundingRects = rects;

                emitter.onSuccess(rects);
            });
        });
    }

    public void recolor(Bitmap original, int recolorType, ColorData[] colors, final RecolorCallback callback) {
        float[] from;
        float[] to;

        // In mode 1 the single color's arrays go to native code unchanged. An empty colors array
        // fails at colors[0] with ArrayIndexOutOfBoundsException.
        if (recolorType == 1) {
            if (colors.length > 1) {
                throw new AssertionError("In default recolor mode only one color should be provided");
            }

            from = colors[0].getFrom();
            to = colors[0].getTo();
        } else {
            // Colors are passed to native code as flat arrays of three components each.
            from = new float[colors.length * 3];
            to = new float[colors.length * 3];

            for (int i = 0; i < colors.length; i++) {
                from[i * 3] = colors[i].getFrom()[0];
                from[i * 3 + 1] = colors[i].getFrom()[1];
                from[i * 3 + 2] = colors[i].getFrom()[2];

                to[i * 3] = colors[i].getTo()[0];
                to[i * 3 + 1] = colors[i].getTo()[1];
                to[i * 3 + 2] = colors[i].getTo()[2];
            }
        }

        // The count passed is the number of colors, not the array length. The returned pixels are
        // read as the original's width times height, so the callback's bitmap has the original's
        // size.
        recolorImage(nativeContext, recolorType, from, to, colors.length, rawData -> {
            Bitmap recolored = Bitmap.createBitmap(rawData, original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);

            callback.onRecolored(recolored);
        });
    }

    /**
     * The pixel copy is only handed to native code and never written back, so the bitmap itself is
     * left as it was.
     */
    public void addBlur(Bitmap bitmap, float blurRadius) {
        int[] rawData = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(rawData, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        addImageBlur(nativeContext, rawData, bitmap.getWidth(), bitmap.getHeight(), blurRadius);
    }

    public Bitmap recolorDrop(Bitmap bitmap, ColorData colorData) {
        int[] rawData = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(rawData, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

        int[] ret = internalRecolorDrop(rawData, bitmap.getWidth(), bitmap.getHeight(), colorData.getFrom(), colorData.getTo());

        return Bitmap.createBitmap(ret, bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    }


    public BoundingRect[] getBoundingRects() {
        return boundingRects;
    }


    private static native long initNativeRecolorContext();

    private static native float[] prepareImageForNailClassification(long nativeContext, int[] rawPixels, int width, int height);

    private static native void initWithImage(long nativeContext, float[] prepared, int[] rawPixels, int width, int height, InitCallback initCallback);

    private static native void recolorImage(long nativeContext, int recolorType, float[] from, float[] to, int length, InternalRecolorCallback internalRecolorCallback);

    private static native void addImageBlur(long nativeContext, int[] rawData, int width, int height, float blurRadius);

    private static native int[] internalRecolorDrop(int[] rawData, int width, int height, float[] from, float[] to);

    public interface RecolorCallback {

        void onRecolored(Bitmap bitmap);

    }

    public interface InitCallback {
        void apply(BoundingRect[] rects);
    }

    public interface InternalRecolorCallback {
        void apply(int[] rawData);
    }

}
