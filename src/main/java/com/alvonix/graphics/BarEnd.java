/*
 * Draws the bar line after one NoteTimeTick, or a thin line with a thick bar after the song's last
 * tick. It spans indices index1 and index1+1, and dump removes it from the shared timeExceedings
 * list once that span leaves the visible index window.
 */
package com.alvonix.graphics;

import android.graphics.Canvas;

import com.alvonix.Alvonix;

public class BarEnd extends TimeExceeding {
    private Alvonix sw;
    private NoteTimeTick parent;
    private boolean end;
    public BarEnd(Alvonix alvonix, NoteTimeTick tick){
        sw = alvonix;
        onDataChange(tick);
    }

    public void onDataChange(NoteTimeTick tick){
        parent = tick;
        index1 = tick.index;
        index2 = index1+1;
        // end is computed only here, so it reflects the song size at the last onDataChange.
        end = tick.index==sw.song.size()-1;
    }

    @Override
    public boolean dump() {
        // Out of range when the span starts more than maxIndex after the current index or ends
        // more than minIndex before it.
        if (index1 - sw.index > sw.maxIndex || index2 - sw.index < -sw.minIndex){
            sw.timeExceedings.remove(this);
            return true;
        }else {
            return false;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (!end){
            // Positions are staff units scaled by hld and shifted so imageX sits at the view's
            // centre; the line goes after this tick's right margin plus the next tick's
            // marginToLine.
            x = sw.hld*(parent.xPos + parent.marginRight + sw.song.get(parent.index+1).marginToLine) +sw.width/2 - sw.imageX;
        }else {
            x = sw.hld*(parent.xPos + 6) +sw.width/2 - sw.imageX;
        }
        sw.paint.setColorFilter(null); // bar lines are drawn without the object filter
        if (!end){
            canvas.drawLine(x,
                    sw.vRef,
                    x, sw.vRef+ sw.hld*31,
                    sw.paint);
        }else {
            canvas.drawLine(x,
                    sw.vRef,
                    x, sw.vRef+ sw.hld*31,
                    sw.paint);
            // The closing bar adds a filled strip from one to two hld right of the thin line, 31
            // hld tall like it.
            canvas.drawRect(x +sw.hld,
                    sw.vRef,
                    x+sw.hld*2, sw.vRef + sw.hld *31,
                    sw.paint);
        }
        sw.paint.setColorFilter(sw.objectFilter);
    }
}
