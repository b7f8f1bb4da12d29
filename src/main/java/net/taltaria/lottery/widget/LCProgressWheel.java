/*
 * Draws a spinning wheel: a full rim circle in rimPaint and, while spinning, a 90-degree arc in
 * barPaint that moves 10 degrees each frame. onDraw advances the angle and schedules the next
 * frame itself, so spin and stopSpinning only flip the flag and redraw. The animation ends with
 * the first frame drawn after spinning becomes false.
 */
package net.taltaria.lottery.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A spinning progress wheel: a rim circle with an arc that turns while it spins.
 */
public class LCProgressWheel extends View {

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean spinning = true;
    private int angle;

    public LCProgressWheel(Context context) {
        this(context, null);
    }

    public LCProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both strokes are 4 dp wide, e.g. 8 px at density 2.
        float width = 4 * getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(width);
        rimPaint.setColor(Color.LTGRAY);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(width);
        barPaint.setColor(Color.rgb(0xC8, 0x10, 0x2E));
    }

    public void spin() {
        spinning = true;
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        invalidate();
    }

    /** The rim shows the colour faintly, under the turning arc. */
    public void setRimColor(int color) {
        rimPaint.setColor(color);
        // Alpha 80 of 255 is about 31% opacity. It is set after the colour because setColor also
        // replaces the alpha.
        rimPaint.setAlpha(80);
    }

    /** The colour of the turning arc. */
    public void setTextColor(int color) {
        barPaint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = rimPaint.getStrokeWidth();
        // Insetting by the stroke width keeps the stroke, which is centred on the oval's edge,
        // inside the view: for a 100 px view with an 8 px stroke, the oval spans 8 to 92.
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        if (spinning) {
            canvas.drawArc(bounds, angle, 90, false, barPaint);
            // The angle steps by 10 through 0 to 350, so one full turn takes 36 frames.
            angle = (angle + 10) % 360;
            postInvalidateOnAnimation();
        }
    }
}
