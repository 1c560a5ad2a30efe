/*
 * Runs the full-mask network on the current bitmap of ImageRotator and returns one mask value per
 * pixel. runInference wraps the work in a Single. Under a private lock, that Single rescales the
 * bitmap to 576x1024, converts it to floats, feeds it to "input_1", runs the graph up to "output"
 * and fetches a two-channel result. extractMask then keeps only the second channel.
 * TFInferenceInterface.load imports the graph named by getModelName into this object's graph.
 */
package by.elmera.apps.wnails.tf;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import io.reactivex.Single;

import by.elmera.apps.wnails.image.ImageRotator;
import by.elmera.apps.wnails.util.BitmapUtils;
import by.elmera.apps.wnails.util.TimingLog;

public class FullMaskModel extends TFModel {

    /**
     * Makes concurrent subscriptions of runInference run one at a time, so their feed, run and
     * fetch steps do not interleave.
     */
    private final Object lock = new Object();

    /**
     * Holds the last array built by extractMask; each call replaces it with a new array.
     */
    private float[] mask;

    FullMaskModel() {
    }

    /*
     * Rescales the bitmap to the 576x1024 input size of the model.
     */
    private Bitmap prepareBitmap(Bitmap origin) {
        TimingLog.markStart();
        // A bitmap already at the model size is returned as is, without a copy or a timing log
        // entry.
        if (576 == origin.getWidth() && 1024 == origin.getHeight()) {
            return origin;
        }

        Bitmap out = Bitmap.createBitmap(576, 1024, Bitmap.Config.ARGB_8888);
        Canvas tmpCanvas = new Canvas(out);
        // Draws the original onto the new ARGB bitmap through a matrix built from the source and
        // target sizes.
        tmpCanvas.drawBitmap(origin, BitmapUtils.createScaleMatrix(origin.getWidth(), origin.getHeight(), out.getWidth(), out.getHeight()), null);
        TimingLog.logElapsed(FullMaskModel.class.getName(), "prepare");
        return out;
    }

    @Override
    public String getModelName() {
        return "model";
    }

    public Single<float[]> runInference() {
        return Single.fromCallable(() -> {
            synchronized (lock) {
                final int w = 576, h = 1024;
                final float[] input = BitmapUtils.toFloatArray(prepareBitmap(ImageRotator.getInstance().getBitmap()));
                // Two floats per pixel, giving 576*1024*2 = 1179648 values.
                final float[] output = new float[w * h * 2];

                TimingLog.markStart();
                // The shape is batch 1, height 1024, width 576 and 3 channels, so input must hold
                // 1024*576*3 = 1769472 floats.
                feed("input_1", input, 1, h, w, 3);
                TimingLog.logElapsed("FullMaskClassifier", "feed");
                run(new String[]{"output"}, false);
                TimingLog.logElapsed("FullMaskClassifier", "run");
                fetch("output", output);
                TimingLog.logElapsed("FullMaskClassifier", "fetch");
                return extractMask(output);
            }
        });
    }

    /*
     * The model output holds two interleaved classes per pixel;
     * only the second one is kept as the mask.
     */
    private float[] extractMask(float[] out) {
        // 589824 is 576*1024, one value per pixel.
        mask = new float[589824]; //w * h
        // Odd indices hold the second class: out[1] goes to mask[0] and out[3] to mask[1], because
        // i/2 rounds down.
        for (int i = 1; i < out.length; i += 2) {
            mask[i / 2] = out[i];
        }
        return mask;
    }
}
