/*
 * Defines the cleared area. SpotlightView animates value once over getDuration with
 * getInterpolator and draws the shape with a CLEAR paint.
 */
package hk.jalrera.epodcast.spotlight.shape;

import android.animation.TimeInterpolator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

/** The lit area around a target's anchor; value runs from 0 to 1 as it opens. */
public interface Shape {
    void draw(Canvas canvas, PointF point, float value, Paint paint);

    long getDuration();

    TimeInterpolator getInterpolator();
}
