/*
 * Routes touches on the polish card's container through a gesture detector and turns taps, flings
 * and drags into slide or scroll calls on the owning PolishView. A gesture is picked up only if it
 * starts at or right of the visible left edge and at or below the background's top. Once it has
 * started, the idle flag stays false until the finger lifts or the gesture is cancelled, so later
 * events of the same gesture pass even outside that area. An up event that the detector does not
 * consume falls back to toggling the slide.
 */
package by.elmera.apps.wnails.ui.pager.polish;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class PolishTouchListener implements View.OnTouchListener {

    private final GestureDetector detector;
    private final PolishView polishView;
    /**
     * True between gestures, and only while it is true does onTouch reject points outside the
     * visible area.
     */
    private boolean idle = true;

    public PolishTouchListener(Context context, PolishView polishView) {
        detector = new GestureDetector(context, new GestureListener());
        this.polishView = polishView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        //если в простое(нулевое состояние) проверяем что тыкнули внутри прямоугольника
        if (idle && !isInside(event.getX(), event.getY())) {
            return false;
        }
        final int action = event.getAction();
        // Set before the detector runs, so an UP or CANCEL turns the area check back on for the
        // next gesture.
        idle = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        //простой обработчик событий, определяем что же такое fling или одиночный клин
        boolean result = detector.onTouchEvent(event);
        // An UP the detector leaves unconsumed, such as the end of a drag too short or slow to be
        // a fling, still snaps the card to one end.
        if (!result && event.getAction() == MotionEvent.ACTION_UP) {
            polishView.toggleSlide();
            return false;
        }
        return result;
    }

    //true if tapped point is inside the bounding rect
    private boolean isInside(float x, float y) {
        return x >= polishView.getVisibleX() && y >= polishView.getVisibleY();
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true makes onTouch return true for ACTION_DOWN, so the container keeps
            // getting the rest of the gesture.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            polishView.toggleSlide();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            //если сдвиг был очень короткий и медленный, пропускаем через палитру
            float deltaX = e2.getX() - e1.getX();
            // Travel in pixels and speed in pixels per second must both exceed 100; a 150-pixel
            // swipe at 80 px/s fails, returns false, and the UP falls back to toggleSlide.
            boolean result = Math.abs(deltaX) > 100 && Math.abs(velocityX) > 100;
            if (result) {
                //если двинули слево направо
                if (deltaX > 0) {
                    polishView.slideToPreview();
                } else {
                    polishView.slideToDetails();
                }
            }
            return result;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX is the old position minus the new one, so a rightward drag gives a
            // negative delta; scrollByDelta drops moves that leave its range.
            polishView.scrollByDelta((int) distanceX);
            return true;
        }

    }
}
