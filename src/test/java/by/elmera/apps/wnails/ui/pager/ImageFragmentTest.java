/*
 * Covers the result screen. Each test starts the app with consent stored, puts a 288x512 photo
 * with two nails into the ImageRotator singleton, and pushes a new ImageFragment into the camera
 * fragment's child container. It then waits until the hand tab's preview exists. Tabs are switched
 * through the bottom navigation, which replaces the child fragment in R.id.content, and each pager
 * fragment exposes its output as the second member of getPreview(). Swatch taps go through palette
 * rows found by tag, and expected polish values come from the same palette store the screen reads.
 */
package by.elmera.apps.wnails.ui.pager;

import static by.elmera.apps.wnails.TestSupport.NAIL;
import static by.elmera.apps.wnails.TestSupport.SKIN;
import static by.elmera.apps.wnails.TestSupport.await;
import static by.elmera.apps.wnails.TestSupport.click;
import static by.elmera.apps.wnails.TestSupport.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import by.elmera.apps.wnails.R;
import by.elmera.apps.wnails.TestSupport;
import by.elmera.apps.wnails.image.ImageRotator;
import by.elmera.apps.wnails.image.PalettesStorage;
import by.elmera.apps.wnails.image.model.Palette;
import by.elmera.apps.wnails.image.model.Polish;
import by.elmera.apps.wnails.prefs.AppPreferences;
import by.elmera.apps.wnails.ui.MainActivity;
import by.elmera.apps.wnails.ui.MainActivityTest;
import by.elmera.apps.wnails.ui.camera.CameraFragment;
import by.elmera.apps.wnails.ui.settings.SettingsActivity;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The result screen as CameraFragment shows it after a photo. */
@RunWith(RobolectricTestRunner.class)
public class ImageFragmentTest {

    /** Two nails of a 288x512 photo, {left, top, right, bottom}. */
    static final int[][] NAILS = {{60, 100, 100, 170}, {180, 300, 230, 380}};

    private MainActivity activity;
    private ImageFragment image;

    /** After a photo: the camera screen hosts the result screen, whose pipeline has run. */
    public static ImageFragment afterPhoto(MainActivity activity) {
        // The photo is set before the commit, so it is already in place when the result screen
        // starts.
        CameraFragment camera = (CameraFragment) activity.getSupportFragmentManager().findFragmentByTag("camera");
        ImageRotator.getInstance().setBitmap(photo(288, 512, NAILS));
        ImageFragment image = ImageFragment.newInstance();
        // addToBackStack gives show_camera an entry to pop when it returns to the camera.
        camera.getChildFragmentManager().beginTransaction().replace(R.id.content, image).addToBackStack(null).commit();
        // These four conditions become true at different times: the view exists, the controls are
        // visible, the hand page is current, and its preview bitmap is ready. Waiting for all of
        // them means no test starts while the preview is still null.
        await(() -> image.getView() != null && image.controls.getVisibility() == View.VISIBLE
                && current(image) instanceof PagerPhotoFragment && ((PagerPhotoFragment) current(image)).getPreview().second != null);
        return image;
    }

    static Fragment current(ImageFragment image) {
        return image.getChildFragmentManager().findFragmentById(R.id.content);
    }

    @Before
    public void takePhoto() {
        TestSupport.assumeTensorFlowNatives();
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setGdprAccepted(true);
        activity = MainActivityTest.start();
        image = afterPhoto(activity);
    }

    /**
     * Selecting an item swaps the child fragment. The wait is for a fragment whose view exists,
     * and the caller casts what is current to the type it expects.
     */
    static Fragment select(ImageFragment image, int tab) {
        image.bottomNavigationView.setSelectedItemId(tab);
        await(() -> image.getChildFragmentManager().findFragmentById(R.id.content) != null
                && image.getChildFragmentManager().findFragmentById(R.id.content).getView() != null);
        return current(image);
    }

    @Test
    public void thePipelineEndsOnTheHandTabWithTheNailsRecoloured() {
        assertEquals(R.id.action_hand, image.bottomNavigationView.getSelectedItemId());
        assertEquals(View.GONE, image.progress.getVisibility());

        Bitmap result = (Bitmap) ((PagerPhotoFragment) current(image)).getPreview().second;
        // (80,135) and (205,340) are the centres of the two NAILS boxes, ((60+100)/2, (100+170)/2)
        // and ((180+230)/2, (300+380)/2). (10,10) and (150,250) lie in neither box.
        assertNotEquals(NAIL, result.getPixel(80, 135));
        assertNotEquals(NAIL, result.getPixel(205, 340));
        assertEquals(SKIN, result.getPixel(10, 10));
        assertEquals(SKIN, result.getPixel(150, 250));
    }

    private void tapSwatch(int palette, int index) {
        // A row's tag is the palette index as an Integer, and the swatch is the row's child at the
        // colour index.
        ViewGroup row = (ViewGroup) image.palettesView.findViewWithTag(palette);
        click(row.getChildAt(index));
    }

    private static Palette palette(int index) {
        // Reads the store's current emission; second is the palette list the screen shows.
        return PalettesStorage.getInstance(RuntimeEnvironment.getApplication()).palettes().blockingFirst().second.get(index);
    }

    @Test
    public void aSwatchTapShowsItsPolishAndPriceAndRecolours() {
        Bitmap before = (Bitmap) ((PagerPhotoFragment) current(image)).getPreview().second;

        tapSwatch(0, 2);
        // Idling runs the queued main-thread work, so the recoloured preview is in place before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        Polish polish = palette(0).getColors()[2].getPolish();
        assertEquals(polish.getPrice(), image.priceText.getText().toString());
        assertEquals(polish.getName(), ((TextView) image.polishView.findViewById(R.id.name)).getText().toString());
        Bitmap after = (Bitmap) ((PagerPhotoFragment) current(image)).getPreview().second;
        assertNotEquals(before.getPixel(80, 135), after.getPixel(80, 135));
    }

    @Test
    public void theNailTabHasABoxPerNailAndATouchPicksTheNailToRecolour() {
        PagerNailFragment nails = (PagerNailFragment) select(image, R.id.action_finger);
        // Waits for one box per nail, two in all, and for the nail tab's own preview.
        await(() -> nails.container.getChildCount() == 2 && nails.getPreview().second != null);
        Bitmap before = (Bitmap) nails.getPreview().second;

        View box = nails.container.getChildAt(1);
        // squares twice the nails' longer sides, 80 and 70 px
        assertEquals(80f / 70f, (float) box.getWidth() / nails.container.getChildAt(0).getWidth(), .05f);
        // The touch goes to the second box's centre, in the container's coordinates.
        float x = box.getX() + box.getWidth() / 2f, y = box.getY() + box.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        nails.container.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));

        assertTrue(box.isSelected());
        assertFalse(nails.container.getChildAt(0).isSelected());
        assertEquals(1f, nails.photo.getAlpha(), 0);

        tapSwatch(0, 3);
        await(() -> nails.getPreview().second != before);
        Bitmap after = (Bitmap) nails.getPreview().second;
        // Only the picked second nail changes: the first nail's centre keeps its pixel value.
        assertEquals(before.getPixel(80, 135), after.getPixel(80, 135));
        assertNotEquals(before.getPixel(205, 340), after.getPixel(205, 340));
    }

    @Test
    public void theFourOptionsPreviewIsAGridOfFourColours() {
        image.bottomNavigationView.setSelectedItemId(R.id.action_poll);
        image.getChildFragmentManager().executePendingTransactions();
        PagerPollsFragment polls = (PagerPollsFragment) current(image);
        // before the four copies arrive, the grid shows the photo
        assertEquals(NAIL, ((Bitmap) polls.getPreview().second).getPixel(40, 67));
        // Idling lets the four copies arrive. Exactly one back view is then at full alpha, marking
        // the selected copy.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, java.util.stream.Stream.of(polls.back1, polls.back2, polls.back3, polls.back4).filter(back -> back.getAlpha() == 1f).count());
        int[] copy = new int[2], controls = new int[2];
        polls.photo4.getLocationInWindow(copy);
        image.controls.getLocationInWindow(controls);
        // The bottom of the lowest copy must sit at or above the top of the controls in window
        // coordinates, so the controls never cover it.
        assertTrue(copy[1] + polls.photo4.getHeight() <= controls[1]);

        Bitmap grid = (Bitmap) polls.getPreview().second;

        // The grid keeps the photo's 288 width, with each copy at half size, 144x256, in a 2x2
        // layout.
        assertEquals(288, grid.getWidth());
        Set<Integer> nails = new HashSet<>();
        for (int i = 0; i < 4; i++) {
            // Copy i sits in column i%2 and row i/2, so i=3 starts at (144,256). (40,67) in a
            // half-size copy is near the first nail's centre (80,134) halved. Four distinct
            // colours there show each copy got its own colour, while (5,5) stays skin in every
            // copy.
            int left = i % 2 == 0 ? 0 : 144, top = i < 2 ? 0 : 256;
            nails.add(grid.getPixel(left + 40, top + 67));
            assertEquals(SKIN, grid.getPixel(left + 5, top + 5));
        }
        assertEquals(4, nails.size());
    }

    @Test
    public void aRecreatedFourOptionsViewStillSelectsItsCopies() {
        PagerPollsFragment polls = (PagerPollsFragment) select(image, R.id.action_poll);
        // Detaching and attaching rebuild the view but keep the same fragment instance. The click
        // below therefore checks that the rebuilt views are wired up.
        image.getChildFragmentManager().beginTransaction().detach(polls).commitNow();
        image.getChildFragmentManager().beginTransaction().attach(polls).commitNow();

        click(polls.photo2);

        assertEquals(1f, polls.back2.getAlpha(), 0);
        // Unselected backs are dimmed to 0.4.
        assertEquals(0.4f, polls.back1.getAlpha(), 0.01);
    }

    @Test
    public void theGifTabAnimatesThroughThePalettesColours() {
        PagerGifFragment gif = (PagerGifFragment) select(image, R.id.action_gif);
        await(() -> gif.getPreview().second != null);

        byte[] bytes = (byte[]) gif.getPreview().second;
        // Only the header is parsed here: the frame count must equal the first palette's colour
        // count, one frame per colour.
        GifHeader header = new GifHeaderParser().setData(bytes).parseHeader();
        assertEquals(palette(0).getColors().length, header.getNumFrames());
        assertTrue(TestSupport.loggedEvent(msg -> msg.startsWith("GIF_screen_begin")));

        // advance() moves to the first frame before getNextFrame() renders it at the photo's 288
        // width.
        StandardGifDecoder decoder = new StandardGifDecoder(new Bitmaps(), header, ByteBuffer.wrap(bytes));
        decoder.advance();
        Bitmap frame = decoder.getNextFrame();
        assertEquals(288, frame.getWidth());
        int skin = frame.getPixel(10, 10);
        // Skin is compared per channel within 8, not exactly, while the nail pixel must differ
        // from the skin.
        assertEquals(Color.red(SKIN), Color.red(skin), 8);
        assertEquals(Color.blue(SKIN), Color.blue(skin), 8);
        assertNotEquals(skin, frame.getPixel(80, 135));
    }

    @Test
    public void aFlingOpensTheCardsDetails() {
        View card = image.polishView.findViewById(R.id.container);
        // The gesture starts 10 px inside the card's bottom right corner and moves 300 px left in
        // 40 ms.
        int x = card.getWidth() - 10, y = card.getHeight() - 10;
        long now = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x - 150, y, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x - 300, y, 0));
        // Advancing the main looper by 200 ms lets the work scheduled by the gesture run before
        // the scroll is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertEquals(0, card.getScrollX());
        assertTrue(TestSupport.loggedEvent(msg -> msg.startsWith("open_polish_card")));

        click(image.polishView.findViewById(R.id.buy));
        // No swatch was tapped, so the buy link opened is the first colour's.
        assertEquals(palette(0).getColors()[0].getPolish().getBuyLink(), shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(TestSupport.loggedEvent(msg -> msg.startsWith("polish_buy")));
    }

    @Test
    public void aTapOnTheCardOpensItOnce() {
        View card = image.polishView.findViewById(R.id.container);
        int x = card.getWidth() - 10, y = card.getHeight() - 10;
        long now = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point, 20 ms apart. Exactly one open event must be logged.
        card.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));

        assertEquals(1, TestSupport.loggedEvents(msg -> msg.startsWith("open_polish_card")));
    }

    @Test
    public void theButtonsReturnToTheCameraAndOpenSettings() {
        click(image.getView().findViewById(R.id.settings));
        // Settings opens as its own activity, recognised by its class name.
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        click(image.getView().findViewById(R.id.show_camera));
        // The view is gone once show_camera has popped the entry that afterPhoto added.
        await(() -> image.getView() == null);
    }

    /**
     * The BitmapProvider that StandardGifDecoder needs: every obtain allocates a new bitmap or
     * array, and every release does nothing.
     */
    private static class Bitmaps implements GifDecoder.BitmapProvider {
        @Override public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override public void release(Bitmap bitmap) {
        }

        @Override public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override public void release(byte[] bytes) {
        }

        @Override public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override public void release(int[] array) {
        }
    }
}
