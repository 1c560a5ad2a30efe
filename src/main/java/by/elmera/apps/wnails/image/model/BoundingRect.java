/*
 * Holds a rectangle as two corner points; the given PointF objects are stored and returned as they
 * are, not copied.
 */
package by.elmera.apps.wnails.image.model;

import android.graphics.PointF;

public class BoundingRect {

    private PointF topLeft;
    private PointF bottomRight;

    public BoundingRect(PointF topLeft, PointF bottomRight) {
        this.topLeft = topLeft;
        this.bottomRight = bottomRight;
    }

    public PointF getTopLeft() {
        return topLeft;
    }

    public PointF getBottomRight() {
        return bottomRight;
    }
}
