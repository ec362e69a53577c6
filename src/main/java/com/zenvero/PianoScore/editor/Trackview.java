/*
 * Custom view that paints one track's bars as a horizontal strip of cells, scrolled by the shared
 * EditorData. onMeasure writes the view's size into that EditorData. onDraw then uses that size
 * together with startCell, visibleCells, cellTick and the colors, so initialize must supply data
 * and track before the view is measured. Each visible bar with notes becomes an accent-colored
 * rounded cell with one short line per note, placed by tick and pitch. A bar without notes becomes
 * a cell whose color alternates every four bars.
 */
package com.zenvero.PianoScore.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.domain.Note;
import com.domain.NoteGroup;
import com.domain.NoteOrRest;
import com.domain.NoteTimeTick;

public class Trackview extends View {
    private Track track;
    private Paint paint = new Paint();
    private int position;
    private EditorData data;

    public Trackview(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(5);
    }

    public void initialize(Track track, int position, EditorData data) {
        this.track = track;
        this.position = position;
        this.data = data;
    }

    public void setTrack(Track t) {
        this.track = t;
    }

    public void setPosition(int p) {
        position = p;
    }

    public int getPosition() {
        return position;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Every row shares one EditorData, so each measure pass overwrites trackWidth and
        // trackHeight for all tracks; the last row measured sets the size used by every row.
        data.trackWidth = MeasureSpec.getSize(widthMeasureSpec);
        data.trackHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(data.trackWidth, data.trackHeight);
    }

    private void setAccentColor() {
        if (!track.getMute()) {
            paint.setColor(track.getColor());
        } else {
            paint.setColor(data.grey);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // dif is the fractional part of startCell and shifts every cell left; for example,
        // startCell 3.25 starts the strip at bar 3, drawn from x = -0.25 cell widths.
        float dif = (data.startCell - (int) data.startCell);
        boolean prev = false;
        // One cell more than visibleCells is drawn because a fractional start leaves a partly
        // shown bar at each edge. The loop stops early when it passes the track's last bar.
        for (int n = 0; n < data.visibleCells + 1; n++) {
            if ((int) data.startCell + n == track.getData().bars.size()) {
                break;
            }
            boolean hasNotes = false;
            for (NoteTimeTick t : track.getData().getBar((int) data.startCell + n).noteTimeTicks) {
                for (NoteGroup g : t.noteGroups) {
                    for (NoteOrRest or : g.noteOrRests) {
                        if (or instanceof Note) {
                            Note note = (Note) or;
                            if (!hasNotes) {
                                setAccentColor();
                                if (prev) { // For connecting two note cells together
                                    canvas.drawRect(data.trackWidth / data.visibleCells * (n - dif) - 2, 10, data.trackWidth / data.visibleCells * (n - dif) + 2, data.trackHeight - 10, paint);
                                }
                                canvas.drawRoundRect(data.trackWidth / data.visibleCells * (n - dif) + 2, 0, data.trackWidth / data.visibleCells * (1 + n - dif) - 2, data.trackHeight, 10, 10, paint);
                                hasNotes = true;
                                // After the cell background is drawn, the paint switches to
                                // bgColor so the note lines stand out against the accent cell.
                                paint.setColor(data.bgColor);
                            }
                            // x1 takes the note's tick offset inside bar startCell+n, divides it
                            // by cellTick to get a fraction of a cell, adds the cell's own offset
                            // n - dif, and scales by the cell width. For example, with cellTick
                            // 480, an offset of 240, n 0 and dif 0, x1 lands half a cell in.
                            float x1 = data.trackWidth / data.visibleCells * ((float) (t.getStartTick() - (((int) data.startCell) + n) * data.cellTick) / data.cellTick + (n - dif));
                            float x2 = data.trackWidth / data.visibleCells * ((float) (t.getStartTick() + g.realValue - (((int) data.startCell) + n) * data.cellTick) / data.cellTick + (n - dif));
                            // Pitch rises upward at 2 px per step from the bottom edge, so pitch
                            // 60 sits 120 px above it.
                            int y = data.trackHeight - note.pitch * 2;
                            // Each line is forced to at least 5 px and then drawn 5 px short,
                            // which leaves a gap before the next note; a very short note shrinks
                            // to a zero-length line at x1.
                            if (x2 - x1 < 5) {
                                x2 = x1 + 5;
                            }
                            canvas.drawLine(x1, y, x2 - 5, y, paint);
                        }
                    }
                }
            }

            if (!hasNotes) {
                // This is the bar index modulo 8: bars 4 to 7 of each group of eight get color1
                // and bars 0 to 3 get color2. For example, startCell 6 with n 3 gives column 1, so
                // color2.
                float column = (data.startCell % 8 + n) % 8;
                if(column >= 4){
                    paint.setColor(data.color1);
                }
                else{
                    paint.setColor(data.color2);
                }
                canvas.drawRoundRect(data.trackWidth / data.visibleCells * (n - dif) + 2, 0, data.trackWidth / data.visibleCells * (1 + n - dif) - 2, data.trackHeight, 10, 10, paint);
            }
            // Remembers whether this bar had notes, so that a following note bar draws a connector
            // across the gap between the two cells.
            prev = hasNotes;
        }
    }
}
