/*
 * Runs the nail classification network on the current bitmap of ImageRotator and emits its single
 * output value. Under a private lock, classify has RecolorPipeline prepare a 200-wide, 400-high
 * input. It then feeds "input_1", runs to "output" and fetches one float.
 */
package by.elmera.apps.wnails.tf;

import io.reactivex.Single;

import by.elmera.apps.wnails.image.ImageRotator;
import by.elmera.apps.wnails.util.TimingLog;
import by.elmera.apps.wnails.image.RecolorPipeline;

public class NailsClassificationModel extends TFModel {

    /**
     * Lets only one classify subscription at a time prepare input and run the feed, run and fetch
     * sequence.
     */
    private final Object lock = new Object();

    NailsClassificationModel() {
    }

    public Single<Float> classify() {
        return Single.fromCallable(() -> {
            synchronized (lock) {
                final int h = 400, w = 200;
                final float[] input = RecolorPipeline.getInstance().prepareForClassification(ImageRotator.getInstance().getBitmap(), w, h);
                final float[] output = new float[1];

                TimingLog.markStart();
                // The shape is 1x400x200x3, so the prepared array is expected to hold 240000
                // floats.
                feed("input_1", input, 1, h, w, 3);
                TimingLog.logElapsed("NailsClassifier", "feed");
                run(new String[]{"output"}, false);
                TimingLog.logElapsed("NailsClassifier", "run");
                fetch("output", output);
                TimingLog.logElapsed("NailsClassifier", "fetch");
                return output[0];
            }
        });
    }

    @Override
    public String getModelName() {
        return "classification_model";
    }
}
