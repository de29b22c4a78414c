/*
 * Defines a repeating decoration drawn beneath a target's shape. SpotlightView builds one animator
 * from getDuration, getInterpolator and getRepeatMode and passes its current value to draw.
 */
package hk.jalrera.epodcast.spotlight.effet;

import android.animation.TimeInterpolator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

/** What is drawn around a lit target, again and again; value runs from 0 to 1 each time. */
public interface Effect {
    void draw(Canvas canvas, PointF point, float value, Paint paint);

    long getDuration();

    TimeInterpolator getInterpolator();

    /** A ValueAnimator repeat mode (1 restarts, 2 reverses). */
    int getRepeatMode();
}
