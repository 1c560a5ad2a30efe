/*
 * Runs the two bundled models on synthetic photos, and only where the native library is available.
 * load() has to complete before either model is used. The mask test puts its photo into the
 * ImageRotator singleton before running the mask model. The last test chains the mask model,
 * detectBoundingRects and classify on one photo, then checks the classifier's value against the
 * mean of the prepared input.
 */
package by.elmera.apps.wnails.tf;

import static by.elmera.apps.wnails.TestSupport.assumeTensorFlowNatives;
import static by.elmera.apps.wnails.TestSupport.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.robolectric.RuntimeEnvironment;

import by.elmera.apps.wnails.image.ImageRotator;
import by.elmera.apps.wnails.image.RecolorPipeline;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TFInferenceInterfaceTest {

    /**
     * Runs once before the class, so the availability check covers every test here.
     */
    @BeforeClass
    public static void natives() {
        assumeTensorFlowNatives();
    }

    private static void load() {
        // blockingAwait waits for the Completable and rethrows any error, so a failed load fails
        // the calling test at this line.
        TFInferenceInterface.load(RuntimeEnvironment.getApplication()).blockingAwait();
    }

    @Test
    public void loadsBothModelsFromTheAssets() {
        load();

        assertNotNull(TFInferenceInterface.getFullMaskModel().getGraph().operation("output"));
        assertNotNull(TFInferenceInterface.getNailsModel().getGraph().operation("output"));
    }

    @Test
    public void maskIsHighOnNailColouredAreasOnly() {
        load();
        // half the model's size, so the photo is scaled up first
        ImageRotator.getInstance().setBitmap(photo(288, 512, new int[]{100, 200, 140, 260}));

        float[] mask = TFInferenceInterface.getFullMaskModel().runInference().blockingGet();

        assertEquals(576 * 1024, mask.length);
        // Indices are row*576+column. The nail spans x 100..140 and y 200..260 in the 288x512
        // photo, which becomes 200..280 and 400..520 once doubled to mask size, so (240,460) is
        // inside it. (100,100) and (500,900) are outside.
        assertTrue(mask[460 * 576 + 240] > .9f);
        assertTrue(mask[100 * 576 + 100] < .1f);
        assertTrue(mask[900 * 576 + 500] < .1f);
    }

    @Test
    public void classifyGivesTheModelsValueForThePhoto() {
        load();
        Bitmap bitmap = photo(576, 1024, new int[]{200, 400, 280, 520});
        ImageRotator.getInstance().setBitmap(bitmap);
        float[] mask = TFInferenceInterface.getFullMaskModel().runInference().blockingGet();
        RecolorPipeline.getInstance().detectBoundingRects(mask, bitmap).blockingGet();

        // The expected value is the plain mean of the prepared input, summed as v/length. classify
        // must match it within 1e-4.
        float[] input = RecolorPipeline.getInstance().prepareForClassification(bitmap, 200, 400);
        double mean = 0;
        for (float v : input) {
            mean += v / input.length;
        }

        assertEquals(mean, TFInferenceInterface.getNailsModel().classify().blockingGet(), 1e-4);
    }
}
