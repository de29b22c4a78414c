/*
 * Holds one coach mark, put together by Builder and read by Spotlight through package-private
 * fields. The builder collects the anchor as two floats that become a PointF at build time, and
 * takes shape, effect, overlay and listener as they were set. Spotlight reads the shape
 * unconditionally, so every target needs one; the other three may stay null.
 */
package hk.jalrera.epodcast.spotlight;

import android.graphics.PointF;
import android.view.View;

import hk.jalrera.epodcast.spotlight.effet.Effect;
import hk.jalrera.epodcast.spotlight.shape.Shape;

/** One coach mark: the point that is lit, the shape of the light, its effect and the card shown over it. */
public class Target {
    /**
     * The centre of the shape and the effect, in the coordinates of the full-window overlay.
     */
    final PointF anchor;
    final Shape shape;
    final Effect effect;
    /**
     * Added as a child of the overlay while this target is shown.
     */
    final View overlay;
    final OnTargetListener listener;

    private Target(Builder builder) {
        anchor = new PointF(builder.x, builder.y);
        shape = builder.shape;
        effect = builder.effect;
        overlay = builder.overlay;
        listener = builder.listener;
    }

    public static class Builder {
        /**
         * Both default to 0, so a target with no anchor is lit at the top-left corner.
         */
        private float x, y;
        private Shape shape;
        private Effect effect;
        private View overlay;
        private OnTargetListener listener;

        public Builder setAnchor(float x, float y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Builder setShape(Shape shape) {
            this.shape = shape;
            return this;
        }

        public Builder setEffect(Effect effect) {
            this.effect = effect;
            return this;
        }

        public Builder setOverlay(View overlay) {
            this.overlay = overlay;
            return this;
        }

        public Builder setOnTargetListener(OnTargetListener listener) {
            this.listener = listener;
            return this;
        }

        public Target build() {
            return new Target(this);
        }
    }
}
