/*
 * Lays a full-window overlay over an activity and steps through a list of targets one at a time.
 * start adds SpotlightView to the decor view, fades it in and shows the first target. next,
 * previous and finish change the current index, and every change first tells the leaving target's
 * listener that it ended and then tells the new one that it started. SpotlightView fills itself
 * with the background colour and erases the target's shape from it with a CLEAR paint, drawing the
 * target's repeating effect beneath that. Every animator frame redraws the view.
 */
package hk.jalrera.epodcast.spotlight;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import java.util.List;

/**
 * Coach marks: a dimmed layer over the whole window with a light on one target at a time and that
 * target's card; next(), previous() and finish() move through the targets.
 */
public class Spotlight {
    private final ViewGroup container;
    private final SpotlightView view;
    private final List<Target> targets;
    private final long duration;
    private final TimeInterpolator interpolator;
    /**
     * An index of -1 means no target is shown; end() skips its listener call in that state.
     */
    private int current = -1;

    private Spotlight(Builder builder) {
        // The decor view is used so the overlay covers the whole window.
        container = (ViewGroup) builder.activity.getWindow().getDecorView();
        // The builder's colour is a resource id and is resolved to a colour value here.
        view = new SpotlightView(builder.activity, ContextCompat.getColor(builder.activity, builder.backgroundColor));
        // The list is used as given, and setTargets must have been called before start(), since
        // show() reads its size.
        targets = builder.targets;
        duration = builder.duration;
        interpolator = builder.interpolator;
    }

    /**
     * Call this once per build: the view is added here, and only finish() removes it again.
     */
    public void start() {
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setAlpha(0f);
        // The fade uses the builder's duration (1000 ms unless set) and its interpolator.
        view.animate().alpha(1f).setDuration(duration).setInterpolator(interpolator).start();
        // With an empty list show(0) returns at once, and a later next() goes straight to
        // finish().
        show(0);
    }

    public void next() {
        // Past the last target, next() finishes: with 3 targets and current at 2, finish() runs.
        if (current + 1 < targets.size()) show(current + 1);
        else finish();
    }

    public void previous() {
        // At the first target this does nothing.
        if (current > 0) show(current - 1);
    }

    public void finish() {
        // end() runs before current is reset, so the listener of the target still shown receives
        // onEnded.
        end();
        current = -1;
        // show(null) cancels the animators and removes the card before the overlay leaves the
        // window.
        view.show(null);
        container.removeView(view);
    }

    private void end() {
        if (current >= 0 && targets.get(current).listener != null) targets.get(current).listener.onEnded();
    }

    private void show(int index) {
        // An index past the end is ignored and current stays as it was.
        if (index >= targets.size()) return;
        // current still holds the old index here, so it is the old target that hears onEnded.
        end();
        current = index;
        Target target = targets.get(index);
        view.show(target);
        if (target.listener != null) target.listener.onStarted();
    }

    /** The dimmed layer: it takes every touch outside its card. */
    private static class SpotlightView extends FrameLayout {
        private final int backgroundColor;
        private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint effectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Target target;
        private ValueAnimator shapeAnimator, effectAnimator;

        SpotlightView(Context context, int backgroundColor) {
            super(context);
            this.backgroundColor = backgroundColor;
            // FrameLayout skips onDraw by default; this makes the view draw its dim colour.
            setWillNotDraw(false);
            // The offscreen layer lets the CLEAR paint cut a transparent hole in this view's own
            // pixels, so the window underneath shows through.
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
            setClickable(true);
            shapePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        void show(Target target) {
            // Old animators are cancelled so they stop invalidating the view and the next target's
            // animation starts from 0.
            if (shapeAnimator != null) shapeAnimator.cancel();
            if (effectAnimator != null) effectAnimator.cancel();
            // This drops the previous target's card.
            removeAllViews();
            this.target = target;
            // finish() passes null to leave a plain dim layer with no animators and no card.
            if (target == null) return;
            if (target.overlay != null) addView(target.overlay);
            // Every target needs a shape, because the shape is read unconditionally; an effect is
            // optional.
            shapeAnimator = animator(target.shape.getDuration(), target.shape.getInterpolator());
            shapeAnimator.start();
            if (target.effect != null) {
                effectAnimator = animator(target.effect.getDuration(), target.effect.getInterpolator());
                // The effect repeats until the next show() cancels it.
                effectAnimator.setRepeatCount(ValueAnimator.INFINITE);
                effectAnimator.setRepeatMode(target.effect.getRepeatMode());
                effectAnimator.start();
            }
            invalidate();
        }

        private ValueAnimator animator(long duration, TimeInterpolator interpolator) {
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(duration);
            animator.setInterpolator(interpolator);
            animator.addUpdateListener(a -> invalidate());
            return animator;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawColor(backgroundColor);
            if (target == null) return;
            // The effect is drawn before the shape, so the cleared shape also cuts through the
            // middle of the effect.
            if (effectAnimator != null && target.effect != null) {
                target.effect.draw(canvas, target.anchor, value(effectAnimator), effectPaint);
            }
            target.shape.draw(canvas, target.anchor, value(shapeAnimator), shapePaint);
        }

        /**
         * A missing animated value is read as 0, the start of the animation.
         */
        private static float value(ValueAnimator animator) {
            Object value = animator.getAnimatedValue();
            return value == null ? 0f : (Float) value;
        }
    }

    public static class Builder {
        private final Activity activity;
        private List<Target> targets;
        /**
         * Left at 0 unless it is set; it is resolved with ContextCompat.getColor when build()
         * creates the Spotlight.
         */
        private int backgroundColor;
        /**
         * The default overlay fade is 1000 ms.
         */
        private long duration = 1000L;
        private TimeInterpolator interpolator;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTargets(List<Target> targets) {
            this.targets = targets;
            return this;
        }

        /** A colour resource. */
        public Builder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setAnimation(TimeInterpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        public Spotlight build() {
            return new Spotlight(this);
        }
    }
}
