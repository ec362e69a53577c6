/*
 * Draws the score metadata that sits at one position of sw.song: the new clef of each staff in
 * clefChange, then a key signature change on each staff of the first track, then the time
 * signature digits. The constructor stores the ticks on either side of the change and the change
 * flags, and precomputes accOffset. draw then uses accOffset to push the time signature to the
 * right of the accidentals. Every x position starts from the sw.song entry at index and is scaled
 * by sw.hld.
 */
package com.alvonix.graphics;

import android.graphics.Canvas;

import com.domain.Staff;
import com.alvonix.Alvonix;

import java.util.Map;

// Class for Metadata
public class MetaEvent {
    /**
     * Source of the song entries, staff reference, bitmaps and paint that draw reads on every
     * call.
     */
    private Alvonix sw;
    // the time unit at which the last update to any of metadata happened
    private int index; // index in song arraylist of the time unit above

    /**
     * Ticks on either side of the change: next supplies the new clef, key and time signature, and
     * prev supplies the key that naturals cancel.
     */
    private com.domain.NoteTimeTick next, prev;
    // Set of staffs for which clef was changed
    Map<Staff, Boolean> clefChange;

    /**
     * Number of accidental glyphs the key change takes up; each one shifts the time signature
     * right by 2*sw.hld.
     */
    int accOffset;

    boolean timeSigChange, tonalityChange;

    /**
     * The fields must be set before onDataChange runs, because it reads tonalityChange.
     */
    MetaEvent(Alvonix sw,com.domain.NoteTimeTick prevTick, com.domain.NoteTimeTick nextTick, int index,boolean timeSig, boolean tonality,  Map<Staff, Boolean> clefChange ){
        this.sw = sw;
        this.index = index;
        this.next = nextTick;
        this.prev = prevTick;
        this.timeSigChange = timeSig;
        this.tonalityChange = tonality;
        this.clefChange = clefChange;

        onDataChange(prevTick, nextTick);
    }


    /**
     * accOffset is the absolute key index of next; when next has no accidentals, the naturals
     * cancelling prev fill that space instead. Example: prev with 2 sharps and next with 0 gives
     * accOffset 2. Without a tonality change it stays 0.
     */
    private void onDataChange(com.domain.NoteTimeTick prevTick, com.domain.NoteTimeTick nextTick){
        if (tonalityChange) {
            accOffset = Math.abs(nextTick.tonalityRange.tonality.getAccIndex());
            if (accOffset == 0) {
                 accOffset = Math.abs(prevTick.tonalityRange.tonality.getAccIndex());
            }
        }
    }

    public void draw(Canvas canvas){
        // x position of the metadata group
        int xPos = -sw.hld*(-sw.song.get(index).xPos + sw.song.get(index).marginLeft + sw.song.get(index).marginFromLine + sw.song.get(index).marginToLine) + sw.width/2 - sw.imageX;

        // Once any F clef is drawn, this stays at 2*sw.hld and lowers the accidentals of every
        // staff drawn in the second loop.
        byte offsetClef = 0;
        for( Map.Entry<Staff,Boolean> entry: clefChange.entrySet()){
            int clefY = sw.vRef;
            // A non-treble staff's clef is placed 23*sw.hld below sw.vRef.
            if(!entry.getKey().treble){
                clefY += 23*sw.hld;
            }
            // The clef shown is the one in next's clefRanges for that staff; a G clef is raised by
            // 3*sw.hld and an F clef is not.
            switch (next.clefRanges.get(entry.getKey()).clef){
                case G:
                    canvas.drawBitmap(sw.Gclef, xPos + 3*sw.hld, clefY - 3*sw.hld, sw.paint);

                    break;
                case F:
                    canvas.drawBitmap(sw.Fclef, xPos + 3*sw.hld, clefY, sw.paint);
                    offsetClef = (byte)(2*sw.hld);
                    break;
            }
        }

        // Move past the clef area before drawing the key signature.
        xPos += (sw.song.get(index).marginToLine+1)*sw.hld;

        for (Map.Entry<Integer, Staff> entry : sw.fullScore.tracks.get(0).staffs.entrySet()) {
            // The staff with key 1 starts at sw.vRef, and each following key is 23*sw.hld lower.
            int yPos = sw.vRef + (entry.getKey()-1)*23*sw.hld;
            // Vertical step in sw.hld units: sharps start at -3 and add sw.pattern[j % 3], while
            // flats reset to 0 and subtract sw.pattern[j % 2].
            int verPos = -3;

            if (tonalityChange) {
                if (next.tonalityRange.tonality.getAccIndex() > 0) {
                    for (int j = 0; j < next.tonalityRange.tonality.getAccIndex(); j++) {
                        canvas.drawBitmap(sw.s_sharp, j * 2 * sw.hld + xPos, verPos * sw.hld + yPos + offsetClef, sw.paint);
                        verPos += sw.pattern[j % 3];
                    }
                }

                if (next.tonalityRange.tonality.getAccIndex() < 0) {
                    verPos = 0;

                    for (int j = 0; j < -next.tonalityRange.tonality.getAccIndex(); j++) {
                        canvas.drawBitmap(sw.s_flat, j * 2 * sw.hld + xPos, verPos * sw.hld + yPos + offsetClef, sw.paint);
                        verPos -= sw.pattern[j % 2];
                    }
                }

                // Moving to a key with no accidentals draws naturals where prev's sharps or flats
                // stood; the flat case starts one step lower, at 1.
                if (next.tonalityRange.tonality.getAccIndex() == 0 && prev.tonalityRange.tonality.getAccIndex() > 0) {
                    for (int j = 0; j < prev.tonalityRange.tonality.getAccIndex(); j++) {
                        canvas.drawBitmap(sw.s_resolve, j * 2 * sw.hld + xPos, verPos * sw.hld + yPos + offsetClef, sw.paint);
                        verPos += sw.pattern[j % 3];
                    }
                }

                if (next.tonalityRange.tonality.getAccIndex() == 0 && prev.tonalityRange.tonality.getAccIndex() < 0) {
                    verPos = 1;
                    for (int j = 0; j < -prev.tonalityRange.tonality.getAccIndex(); j++) {
                        canvas.drawBitmap(sw.s_resolve, j * 2 * sw.hld + xPos, verPos * sw.hld + yPos + offsetClef, sw.paint);
                        verPos -= sw.pattern[j % 2];
                    }
                }
            }
            // Indent the timeSignature
            int timeSigX = xPos + accOffset*2*sw.hld;

            // If new accidentals are drawn, insert some padding between them and the new time signature
            if(tonalityChange){
                // The extra sw.hld applies only with a key change, so accOffset 3 gives an indent
                // of 6*sw.hld + sw.hld = 7*sw.hld.
                timeSigX += sw.hld;
            }
            // draw time signature
            if (timeSigChange) {
                // The counter is drawn at the staff top and the denominator 4*sw.hld below it.
                sw.drawDigits(next.bar.timeSignatureRange.timeSignature.counter, timeSigX, yPos, canvas, sw.paint);
                sw.drawDigits(next.bar.timeSignatureRange.timeSignature.denominator, timeSigX, yPos + 4 * sw.hld, canvas, sw.paint);
            }
        }


    }



}
