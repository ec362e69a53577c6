// Stand-in for the Knob library (it.beppi.knoblibrary, not served): a round knob with 12 states
// drawn as ticks around a dial, a pointer showing the current state; a tap turns it to the next
// state (after the last comes the first) and the listener hears the new state.
package it.beppi.knoblibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class Knob extends View {
    public interface OnStateChanged {
        void onState(int state);
    }

    private static final int STATES = 12;
    private final Paint dial = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mark = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int state;
    private OnStateChanged onStateChanged;

    public Knob(Context context, AttributeSet attrs) {
        super(context, attrs);
        dial.setColor(Color.DKGRAY);
        mark.setColor(Color.WHITE);
        mark.setStrokeCap(Paint.Cap.ROUND);
        setClickable(true);
    }

    /** Turns the knob to state (0 to 11) without telling the listener. */
    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    public void setOnStateChanged(OnStateChanged onStateChanged) {
        this.onStateChanged = onStateChanged;
    }

    @Override
    public boolean performClick() {
        setState((state + 1) % STATES);
        if (onStateChanged != null) onStateChanged.onState(state);
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
        canvas.drawCircle(cx, cy, r, dial);
        for (int i = 0; i < STATES; i++) {
            double a = Math.toRadians(i * 360.0 / STATES);
            float sin = (float) Math.sin(a), cos = (float) -Math.cos(a);
            if (i == state) {
                mark.setStrokeWidth(r * 0.12f);
                canvas.drawLine(cx, cy, cx + sin * r * 0.7f, cy + cos * r * 0.7f, mark);
            }
            mark.setStrokeWidth(r * 0.05f);
            canvas.drawLine(cx + sin * r * 0.8f, cy + cos * r * 0.8f, cx + sin * r * 0.92f, cy + cos * r * 0.92f, mark);
        }
    }
}
