// Stand-in for ProgressWheel of the progress-wheel library (com.todddavies.components.progressbar),
// which the registry doesn't serve: a view that draws a grey rim, a blue arc of the progress in
// degrees (0 to 360) and the percent as text in its middle.
package com.todddavies.components.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ProgressWheel extends View {
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private volatile int progress = 0;
    private volatile String text = "";

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Colours and sizes are fixed here, while the real view reads its rim, bar and text
        // styling from the XML attributes, which this stub passes to View and never reads.
        float density = context.getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(3 * density);
        rimPaint.setColor(Color.LTGRAY);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(3 * density);
        barPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(10 * density);
    }

    /** Clears the arc and the text. */
    public void resetCount() {
        // Nothing is redrawn here, unlike the real one, which invalidates the view, so the cleared
        // wheel shows only after the next draw.
        progress = 0;
        text = "";
    }

    /** Sets the arc to the given degrees and shows the percent; may be called from any thread. */
    public void incrementProgress(int degrees, int percent) {
        progress = Math.max(0, Math.min(360, degrees));
        text = percent + "%";
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = rimPaint.getStrokeWidth();
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        canvas.drawArc(bounds, -90, progress, false, barPaint);
        float y = bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, bounds.centerX(), y, textPaint);
    }
}
