/*
 * Draws one note head of a chord, together with its dots and accidental, at a line computed from
 * the domain note. The head bitmap depends on the group's value, and a displaced head is shifted
 * sideways toward the stem side. Marking and the pulse animation also go to every later note in
 * the tie chain, which is reached through each note's TEXTUAL wrapper. The animation keeps itself
 * going: each draw with a non-zero scale shrinks the head one step and requests another redraw.
 */
package com.alvonix.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.domain.Accidental;
import com.domain.NoteType;
import com.domain.Stem;
import com.alvonix.Alvonix;
import com.utils.WrapperScope;

public class Note extends NoteOrRest{

    public com.domain.Note note;

    /**
     * True when the head sits on a staff line, which raises the dots by sw.hld so they fall in a
     * space.
     */
    private boolean dotOnLine;

    /**
     * Animation countdown: animate sets it to 25, and each draw that finds it non-zero draws an
     * enlarged head and decrements it, so the head shrinks back over 25 frames.
     */
    private byte scale;

    /**
     * While true, draw tints the head, dots and accidental with sw.selectFilter.
     */
    private boolean marked;



    Note(com.domain.Note note, NoteGroup noteGroup){
        super(noteGroup, note);

        onDataChange(note);
    }

    /**
     * line must be computed before dotOnLine, which is derived from it and the staff's clef.
     */
    private void onDataChange(com.domain.Note note){
        this.note = note;
        line = calculateLine(note);

        dotOnLine = objectOnLine(note.noteGroup.staff.treble, line);
    }

    public int getPitch(){
        return note.pitch;
    }

    /**
     * Only the notes after this one in the tie chain are followed, through nextTied. Each of them
     * must have a Note registered under WrapperScope.TEXTUAL, or the cast throws.
     */
    public void animate(Alvonix sw){
        scale = 25;
        sw.invalidate();

        com.domain.Note tied = note;
        while(tied.nextTied != null){
            tied = tied.nextTied;
            ((Note) tied.registeredWrappers.get(WrapperScope.TEXTUAL)).scale = 25;
        }
    }

    @Override
    public void mark(Alvonix sw) {
        // Marks this head and every later tied head, then requests a redraw.
        marked = true;
        sw.invalidate();

        com.domain.Note tied = note;
        while(tied.nextTied != null){
            tied = tied.nextTied;
            ((Note) tied.registeredWrappers.get(WrapperScope.TEXTUAL)).marked = true;
        }
    }

    @Override
    public void unMark(Alvonix sw) {
        // Clears the mark on this head and every later tied head, mirroring mark.
        marked = false;
        sw.invalidate();

        com.domain.Note tied = note;
        while(tied.nextTied != null){
            tied = tied.nextTied;
            ((Note) tied.registeredWrappers.get(WrapperScope.TEXTUAL)).marked = false;
        }
    }

    @Override
    public void draw(Canvas canvas, Alvonix sw, com.domain.NoteGroup noteGroup,  int horizontalOffset){
        // line is in sw.hld units below sw.vRef.
        int verticalOffset = sw.vRef + line*sw.hld;

        // Whole and half values get their own heads; every other value uses the quarter bitmap.
        Bitmap head;
        if(noteGroup.valueDenominator == NoteType.WHOLE){
            head = sw.whole;
        }
        else if(noteGroup.valueDenominator == NoteType.HALF){
            head = sw.half;
        }
        else{
            head = sw.quarter;
        }

        // The shared paint is tinted here and reset at the end of draw, so objects drawn later are
        // not affected.
        if(marked){
            sw.paint.setColorFilter(sw.selectFilter);
        }

        // draw the note
        if(scale == 0) {
            // An undisplaced head is centred on horizontalOffset; a displaced one moves 2.5*sw.hld
            // right with the stem up and left with the stem down.
            if (!displaced) {
                canvas.drawBitmap(head, horizontalOffset - head.getWidth() / 2f, verticalOffset - head.getHeight() / 2f, sw.paint);
            } else if (noteGroup.stem == Stem.UP) {
                canvas.drawBitmap(head, horizontalOffset - head.getWidth() / 2f + 2.5f * sw.hld, verticalOffset - head.getHeight() / 2f, sw.paint);
            } else {
                canvas.drawBitmap(head, horizontalOffset - head.getWidth() / 2f - 2.5f * sw.hld, verticalOffset - head.getHeight() / 2f, sw.paint);
            }
        }
        else{
            // Requesting another frame keeps the animation running until scale reaches 0.
            sw.invalidate();

            // Size grows with scale using integer division. Example: sw.hld 17 and scale 25 give a
            // width of 64 + 25 = 89 and a height of 38 + 11 = 49.
            Bitmap scaledHead = Bitmap.createScaledBitmap(head, 64*sw.hld/17 + this.scale*sw.hld/17, 38*sw.hld/17 + this.scale*sw.hld/38, false);

            if (!displaced) {
                // Centring still uses the unscaled head size, shifted back by scale*sw.hld/38
                // horizontally and scale*sw.hld/64 vertically.
                canvas.drawBitmap(scaledHead, horizontalOffset - head.getWidth() / 2f - this.scale*sw.hld/38f, verticalOffset - head.getHeight() / 2f- this.scale*sw.hld/64f, sw.paint);
            } else if (noteGroup.stem == Stem.UP) {
                canvas.drawBitmap(scaledHead, horizontalOffset - head.getWidth() / 2f + 2.5f * sw.hld - this.scale*sw.hld/38f, verticalOffset - head.getHeight() / 2f- this.scale*sw.hld/64f, sw.paint);
            } else {
                canvas.drawBitmap(scaledHead, horizontalOffset - head.getWidth() / 2f - 2.5f * sw.hld - this.scale*sw.hld/38f, verticalOffset - head.getHeight() / 2f- this.scale*sw.hld/64f, sw.paint);
            }
            scale--;
        }

        // draw the dots
        if(noteGroup.dots != 0){
            int verticalPosition = verticalOffset;

            if(dotOnLine){
                // Raise the dots by sw.hld off the line.
                verticalPosition -= sw.hld;
            }

            // The first dot lands one sw.hld right of the dotDisplace offset, and each further dot
            // one sw.hld beyond the last.
            int horizontalPosition = horizontalOffset + dotDisplace*sw.hld;
            for(byte i = 1; i <= noteGroup.dots; i++){
                // The radius 0.47*sw.hld is truncated to an int.
                canvas.drawCircle(horizontalPosition + i*sw.hld, verticalPosition, (int)(0.47 * sw.hld),sw.paint);
            }
        }

        // draw the accidental
        if(note.accidental != null){
            // Every accidental sits 4*sw.hld left of the head plus accDisplace steps; the vertical
            // lift differs by glyph: 3*sw.hld for sharp and natural, 4*sw.hld for both flats, and
            // sw.hld for the double sharp.
            if(note.accidental == Accidental.SHARP){
                canvas.drawBitmap(sw.s_sharp,horizontalOffset - 4*sw.hld - accDisplace*sw.hld, verticalOffset - 3*sw.hld, sw.paint);
            }

            else if(note.accidental == Accidental.FLAT){
                canvas.drawBitmap(sw.s_flat,horizontalOffset - 4*sw.hld - accDisplace*sw.hld, verticalOffset - 4*sw.hld, sw.paint);
            }
            else if(note.accidental == Accidental.NATURAL){
                canvas.drawBitmap(sw.s_resolve,horizontalOffset - 4*sw.hld - accDisplace*sw.hld, verticalOffset - 3*sw.hld, sw.paint);
            }
            else if(note.accidental == Accidental.DOUBLESHARP){
                canvas.drawBitmap(sw.sd_sharp,horizontalOffset - 4*sw.hld - accDisplace*sw.hld, verticalOffset - sw.hld, sw.paint);
            }

            else if(note.accidental == Accidental.DOUBLEFLAT){
                canvas.drawBitmap(sw.sd_flat,horizontalOffset - 4*sw.hld - accDisplace*sw.hld, verticalOffset - 4*sw.hld, sw.paint);
            }
        }

        // Restore the paint's normal filter after the marked drawing.
        if(marked){
            sw.paint.setColorFilter(sw.objectFilter);
        }



    }
}
