/*
 * Clears a disc around the anchor whose radius is scaled by the animation value, and holds the
 * timing for that animation. Companion supplies a default of 500 ms and a DecelerateInterpolator
 * of factor 2.
 */
package hk.jalrera.epodcast.spotlight.shape;

import android.animation.TimeInterpolator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.animation.DecelerateInterpolator;

/** A round light of the given radius that grows from the anchor. */
public class Circle implements Shape {
    public static final Companion Companion = new Companion();

    private final float radius;
    private final long duration;
    private final TimeInterpolator interpolator;

    public Circle(float radius, long duration, TimeInterpolator interpolator) {
        this.radius = radius;
        this.duration = duration;
        this.interpolator = interpolator;
    }

    @Override
    public void draw(Canvas canvas, PointF point, float value, Paint paint) {
        // Drawn with SpotlightView's CLEAR paint, so a radius of 100 at value 0.25 opens a hole of
        // radius 25, and the full 100 at value 1.
        canvas.drawCircle(point.x, point.y, radius * value, paint);
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public TimeInterpolator getInterpolator() {
        return interpolator;
    }

    public static final class Companion {
        private Companion() {
        }

        public long getDEFAULT_DURATION() {
            return 500L;
        }

        public TimeInterpolator getDEFAULT_INTERPOLATOR() {
            return new DecelerateInterpolator(2f);
        }
    }
}
