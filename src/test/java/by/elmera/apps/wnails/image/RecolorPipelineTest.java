/*
 * Exercises the recolouring singleton in two stages that share its state. detectBoundingRects
 * turns a 576x1024 float mask into nail rectangles for a photo, and recolor then paints those
 * nails, which is why every recolour test calls detect first. The photo is 144x256, a quarter of
 * the mask on each side, so a mask coordinate is the photo coordinate times four. A last test
 * recolours a small drop image on its own, with no detection before it.
 */
package by.elmera.apps.wnails.image;

import static by.elmera.apps.wnails.TestSupport.NAIL;
import static by.elmera.apps.wnails.TestSupport.SKIN;
import static by.elmera.apps.wnails.TestSupport.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import by.elmera.apps.wnails.image.model.BoundingRect;
import by.elmera.apps.wnails.image.model.ColorData;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecolorPipelineTest {

    /**
     * The shared source colour. The two test colours differ in their later arrays, one mostly blue
     * and one mostly green, and in their index, 0 and 1, so results can be told apart by which
     * channel is highest.
     */
    private static final float[] FROM = {.95f, .6f, .65f};
    private static final ColorData BLUE = new ColorData("p", 0, FROM, new float[]{.1f, .2f, .9f}, new float[]{.1f, .2f, .9f}, null);
    private static final ColorData GREEN = new ColorData("p", 1, FROM, new float[]{.1f, .8f, .2f}, new float[]{.1f, .8f, .2f}, null);

    // Two nails, at (20..40, 50..90) and (80..110, 200..240) of a 144x256 photo, a quarter of the mask's size.
    private final Bitmap bitmap = photo(144, 256, new int[]{20, 50, 40, 90}, new int[]{80, 200, 110, 240});

    /**
     * Builds a row-major mask 576 wide, set to 1 inside each blob. Blobs are given in photo
     * coordinates {left, top, right, bottom}, scaled by 4, with right and bottom exclusive. For
     * {20, 50, 40, 90} the ones fill x 80..159 and y 200..359, at index y*576+x.
     */
    private static float[] mask(int[]... blobs) {
        float[] mask = new float[576 * 1024];
        for (int[] b : blobs) {
            for (int y = b[1] * 4; y < b[3] * 4; y++) {
                for (int x = b[0] * 4; x < b[2] * 4; x++) {
                    mask[y * 576 + x] = 1f;
                }
            }
        }
        return mask;
    }

    private BoundingRect[] detect(float[] mask) {
        return RecolorPipeline.getInstance().detectBoundingRects(mask, bitmap).blockingGet();
    }

    /**
     * recolor hands its result to a callback, and the reference is read straight after the call.
     * This only works if the callback runs before recolor returns; otherwise get() would return
     * null.
     */
    private Bitmap recolor(int type, ColorData... colors) {
        AtomicReference<Bitmap> result = new AtomicReference<>();
        RecolorPipeline.getInstance().recolor(bitmap, type, colors, result::set);
        return result.get();
    }

    @Test
    public void findsOneRectPerNailAndNoneWithoutNails() {
        BoundingRect[] rects = detect(mask(new int[]{20, 50, 40, 90}, new int[]{80, 200, 110, 240}));

        assertEquals(2, rects.length);
        // Corners are fractions of the photo size: the first nail's left edge is 20/144, about
        // 0.139, checked within .01. The test expects the upper nail first and the lower nail
        // second.
        assertEquals(20 / 144f, rects[0].getTopLeft().x, .01f);
        assertEquals(50 / 256f, rects[0].getTopLeft().y, .01f);
        assertEquals(110 / 144f, rects[1].getBottomRight().x, .01f);
        assertEquals(240 / 256f, rects[1].getBottomRight().y, .01f);

        // An all-zero mask gives an empty array.
        assertEquals(0, detect(new float[576 * 1024]).length);
    }

    @Test
    public void typeOneRecoloursTheNailsOnly() {
        detect(mask(new int[]{20, 50, 40, 90}, new int[]{80, 200, 110, 240}));

        Bitmap result = recolor(1, BLUE);

        // (30,70) lies inside the first nail and (95,220) inside the second. (5,5) and (60,150)
        // are skin outside both, and they must come back unchanged.
        int nail = result.getPixel(30, 70);
        assertTrue(Color.blue(nail) > Color.red(nail));
        assertTrue(Color.blue(result.getPixel(95, 220)) > Color.red(result.getPixel(95, 220)));
        assertEquals(SKIN, result.getPixel(5, 5));
        assertEquals(SKIN, result.getPixel(60, 150));
        // The input bitmap still holds the nail colour, so recolor draws into a different bitmap
        // and leaves its input alone.
        assertEquals(NAIL, bitmap.getPixel(30, 70));
    }

    @Test
    public void typeTwoGivesEachNailItsColour() {
        detect(mask(new int[]{20, 50, 40, 90}, new int[]{80, 200, 110, 240}));

        // Type 2 takes one colour per nail in rectangle order: BLUE for the upper nail, GREEN for
        // the lower one.
        Bitmap result = recolor(2, BLUE, GREEN);

        int first = result.getPixel(30, 70), second = result.getPixel(95, 220);
        assertTrue(Color.blue(first) > Color.green(first));
        assertTrue(Color.green(second) > Color.blue(second));
    }

    /**
     * Type 1 with two colours must fail with an AssertionError. The mask has one nail, so the
     * failure comes from the colour count.
     */
    @Test(expected = AssertionError.class)
    public void typeOneTakesOneColourOnly() {
        detect(mask(new int[]{20, 50, 40, 90}));
        recolor(1, BLUE, GREEN);
    }

    @Test
    public void theDropRecolourChangesOpaquePixelsOnly() {
        // Four ARGB pixels in a 2x2 bitmap, row by row: opaque grey, fully transparent grey,
        // half-transparent grey with alpha 0x80, and transparent black.
        Bitmap drop = Bitmap.createBitmap(new int[]{0xFFB5B5B5, 0x00B5B5B5, 0x80B5B5B5, 0x00000000}, 2, 2, Bitmap.Config.ARGB_8888);

        Bitmap result = RecolorPipeline.getInstance().recolorDrop(drop, BLUE);

        int opaque = result.getPixel(0, 0);
        assertTrue(Color.blue(opaque) > 150 && Color.red(opaque) < 60);
        // Fully transparent pixels come back as 0. The half-transparent one keeps alpha 0x80 but
        // gets a new colour.
        assertEquals(0, result.getPixel(1, 0));
        assertEquals(0, result.getPixel(1, 1));
        assertEquals(0x80, Color.alpha(result.getPixel(0, 1)));
        assertNotEquals(drop.getPixel(0, 1), result.getPixel(0, 1));
    }
}
