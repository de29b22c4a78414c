/*
 * Draws one fading ring per animation cycle around the anchor, using the paint SpotlightView hands
 * in, and holds the timing and repeat mode Spotlight uses to run it. Companion supplies default
 * timing values for callers.
 */
package hk.jalrera.epodcast.spotlight.effet;

import android.animation.TimeInterpolator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.animation.DecelerateInterpolator;

/** A ring that spreads from offset to radius around the anchor and fades as it goes. */
public class RippleEffect implements Effect {
    /**
     * The defaults are 1000 ms and a decelerating interpolator; every call of
     * getDEFAULT_INTERPOLATOR builds a new instance.
     */
    public static final Companion Companion = new Companion();

    private final float offset;
    private final float radius;
    private final int color;
    private final long duration;
    private final TimeInterpolator interpolator;
    private final int repeatMode;

    public RippleEffect(float offset, float radius, int color, long duration, TimeInterpolator interpolator, int repeatMode) {
        this.offset = offset;
        this.radius = radius;
        this.color = color;
        this.duration = duration;
        this.interpolator = interpolator;
        this.repeatMode = repeatMode;
    }

    @Override
    public void draw(Canvas canvas, PointF point, float value, Paint paint) {
        paint.setColor(color);
        // The colour is set first because it also sets the paint's alpha; that alpha is then
        // scaled down, so a colour alpha of 255 at value 0.5 gives 127.
        paint.setAlpha((int) (Color.alpha(color) * (1 - value)));
        // The radius grows linearly from offset to radius: offset 40 and radius 100 at value 0.5
        // gives 70.
        canvas.drawCircle(point.x, point.y, offset + (radius - offset) * value, paint);
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public TimeInterpolator getInterpolator() {
        return interpolator;
    }

    @Override
    public int getRepeatMode() {
        return repeatMode;
    }

    public static final class Companion {
        private Companion() {
        }

        public long getDEFAULT_DURATION() {
            return 1000L;
        }

        public TimeInterpolator getDEFAULT_INTERPOLATOR() {
            return new DecelerateInterpolator(1f);
        }
    }
}
