/*
 * Draws a vertical piano keyboard whose pitch range follows the shared editor state and plays
 * notes on the editor's player as fingers touch it. Each touch's y position maps to a pitch, and
 * the listener tracks every finger by pointer ID, so sliding one finger changes only its own note
 * and lifting it stops only that note. Touch handling and drawing both divide by the height stored
 * in onMeasure.
 */
package com.zenvero.PianoScore.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;

public class Keyboard extends View {
    /**
     * Parallel to pointerIds: keys.get(j) is the pitch held by the pointer whose ID is pointerIds.get(j).
     * Both lists must gain and lose entries together.
     */
    private ArrayList<Byte> keys = new ArrayList<>(); //the notes that are sounded at the moment
    private ArrayList<Integer> pointerIds = new ArrayList<>(); //pointers' IDs
    private int height;
    private int width;
    private EditorData data;
    /**
     * White-key boundaries of one octave in half-semitone rows: 24 rows make 12 semitones, and
     * each white key spans 3 or 4 rows.
     */
    private byte[] lines = {0, 3, 7, 10, 13, 17, 21, 24};
    private Paint paint = new Paint();

    public Keyboard(Context context, AttributeSet attrs) {
        super(context,attrs);
        data = new ViewModelProvider((Editor) getContext()).get(EditorData.class);
        OnTouchListener pianoListener = (view, e) -> {
            int action = e.getAction() & MotionEvent.ACTION_MASK;
            int pointerIndex = e.getActionIndex();
            // The bottom edge maps to startY and the top to startY + scaleY: with the defaults 57
            // and 20 on a 1000 px view, y = 500 gives 67.
            byte key = (byte) (data.startY + data.scaleY - e.getY(pointerIndex) / height * data.scaleY);

            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
                pointerIds.add(e.getPointerId(pointerIndex));
                keys.add(key);
                data.player.startSound(data.channel, key, (byte) 100, false);
            }

            if (action == MotionEvent.ACTION_MOVE) {
                for (int i = 0; i < e.getPointerCount(); i++) {
                    byte newKey = (byte) (data.startY + data.scaleY - e.getY(i) / height * data.scaleY);
                    // MotionEvent addresses pointers by index, which can shift between events, so
                    // each index is turned into its stable ID and matched against the stored
                    // entries.
                    for (byte j = 0; j < pointerIds.size(); j++) {
                        if (!(pointerIds.get(j) == e.getPointerId(i))) continue;
                        // if pointer is on the same note don't do anything, else stop the played note and start the one pointer is on
                        if (newKey != keys.get(j)) {
                            data.player.endSound(data.channel, keys.get(j), false);
                            keys.set(j, newKey);
                            data.player.startSound(data.channel, newKey, (byte) 100, false);
                        }
                        break;
                    }
                }
            }
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                for (byte j = 0; j < pointerIds.size(); j++) {
                    if (pointerIds.get(j) == e.getPointerId(pointerIndex)) {
                        data.player.endSound(data.channel, keys.get(j), false);
                        // The byte index widens to int, so both calls remove by position rather
                        // than by value.
                        pointerIds.remove(j);
                        keys.remove(j);
                        return true;
                    }
                }
            }
            if (action == MotionEvent.ACTION_CANCEL) {
                // A cancelled gesture ends every held note and drops all entries so no note keeps
                // sounding.
                for (byte j = 0; j < pointerIds.size(); j++) data.player.endSound(data.channel, keys.get(j), false);
                pointerIds.clear();
                keys.clear();
            }
            return true;
        };
        setOnTouchListener(pianoListener);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    //a clump of 12 keys
    private void drawOctave(Canvas canvas, int pos, byte number) {
        paint.setTextSize(800 / data.scaleY);
        paint.setColor(Color.WHITE);
        // Each white key reaches 3 px past both boundaries so neighbours overlap, and the corner
        // radius shrinks as more semitones are shown.
        for (byte i = 0; i < 7; i++)
            canvas.drawRoundRect(0,
                    pos - lines[i] * height / (data.scaleY * 2) - 3,
                    width,
                    pos - lines[i + 1] * height / (data.scaleY * 2) + 3,
                    100 / data.scaleY,
                    100 / data.scaleY, paint);
        paint.setColor(Color.BLACK);
        for (byte i = 0; i < 7; i++) {
            // Counting up from C, boundary 0 is C's lower edge and boundary 3 the E–F edge, which
            // carry no black key; the other five get one centred on the boundary, reaching 60% of
            // the width.
            if (i == 0 || i == 3) continue;
            int y = pos - (int) (lines[i] * height / (data.scaleY * 2));
            canvas.drawRoundRect(-200 / data.scaleY,
                    y - 450 / data.scaleY,
                    width * .6f,
                    y + 450 / data.scaleY,
                    200 / data.scaleY,
                    200 / data.scaleY, paint);
        }
        canvas.drawText("C" + number, width * .64f, pos - 100 / data.scaleY, paint);
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float octaves =  data.startY / 12f;
        float fraction = octaves - (int) octaves;
        // Octaves are laid out from the C at or below startY: with startY 57 the fraction is 0.75,
        // so that C sits 9 semitones (0.45 of a 20-semitone view) below the bottom edge and is
        // labelled C3, and scaleY 20 draws three octaves.
        for (int i = 0; i < data.scaleY / 12f + 1; i++) {
            drawOctave(canvas, (int) (height - height * 12 / data.scaleY * (i - fraction)), (byte) ((data.startY - fraction + i * 12) / 12 - 1));
        }
    }
}
