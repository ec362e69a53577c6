/*
 * Models one quarter note of a scrolling sight-reading exercise. The constructor turns a staff
 * position, clef, key index and accidental into a pitch and picks the accidental glyph. On each
 * frame, draw places the note by the gap between the session's current beat and the note's own
 * beat, then draws ledger lines, head, stem and glyph. It fades the note, counts it as missed once
 * it passes, and removes it from the surface at the left edge. noteOn compares a pressed key with
 * the pitch and records a hit or a wrong key in state, which draw turns into colour and fading.
 */
package com.zenvero.PianoScore;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;

public class SightReadingNote {
    /**
     * Serves as both paint alpha and animation offset: it starts at 250 and, once fading starts,
     * drops by 30 per draw to 0 over nine frames (250, 220, ..., 10, 0).
     */
    private int count = 250;
    private boolean endAnimation;
    private Paint paint = new Paint();
    private byte pitch;
    /**
     * 0 untouched, 1 matched by noteOn, 2 wrong key pressed inside the window, 3 passed the window
     * unmatched.
     */
    private byte state;
    private int crBeat, line;
    private boolean gClef;

    /**
     * Multiplies every channel by zero and adds full red, so anything drawn with it shows solid
     * red.
     */
    private ColorFilter filter = new LightingColorFilter(0, 0xFFFF0000);

    private SightReadingActivity.Surface surface;
    private SightReadingActivity activity;
    private Bitmap image;

    SightReadingNote(int crBeat, byte line, boolean gClef, byte acc, SightReadingActivity.Surface surface, SightReadingActivity activity) {
        this.surface = surface;
        this.activity = activity;
        this.crBeat = crBeat;
        this.gClef = gClef;
        paint.setStrokeWidth(this.surface.lineWidth);
        this.line = line;

        // Pitch starts at the line-0 base and moves a semitone for keys that alter that position.
        // It then rises one whole or half tone per staff step, as wholeTone gives.
        if (gClef) {
            pitch = 55;
            if (this.surface.AccIndex <= -5)
                pitch -= 1;
            if (this.surface.AccIndex >= 3)
                pitch += 1;

            for (byte i = 0; i < line; i++) {
                if (this.activity.mData.wholeTone[i % 7])
                    pitch += 2;
                else
                    pitch += 1;
            }
        } else {
            pitch = 67;
            if (this.surface.AccIndex <= -5)
                pitch -= 1;
            if (this.surface.AccIndex >= 3)
                pitch += 1;

            // Runs line + 1 times, lowering pitch a whole or half tone per step as wholeTone gives.
            for (byte i = 41; i > -line + 40; i--) {
                if (this.activity.mData.wholeTone[i % 7])
                    pitch -= 2;
                else
                    pitch -= 1;
            }
        }

        if (acc == 1) pitch += 1;
        if (acc == -1) pitch -= 1;

        byte mod12;
        // Subtracting acc undoes the accidental just applied, so mod12 is the position's pitch
        // class in the key; in the treble example with acc 1, pitch becomes 62 and mod12 is 61 %
        // 12 = 1.
        mod12 = (byte) ((pitch - acc) % 12);
        if (acc == 1) {
            image = this.surface.s_sharp;
            // Each check adds one pitch class as AccIndex grows (6, 1, 8, 3, 10, then 5 only at
            // 6). mod12 has one value and the two groups need opposite signs of AccIndex, so at
            // most one check matches and their order does not matter; mod12 1 with AccIndex 2
            // selects sd_sharp.
            if (mod12 == 6 && this.surface.AccIndex >= 1)
                image = this.surface.sd_sharp;
            if (mod12 == 1 && this.surface.AccIndex >= 2)
                image = this.surface.sd_sharp;
            if (mod12 == 8 && this.surface.AccIndex >= 3)
                image = this.surface.sd_sharp;
            if (mod12 == 3 && this.surface.AccIndex >= 4)
                image = this.surface.sd_sharp;
            if (mod12 == 10 && this.surface.AccIndex >= 5)
                image = this.surface.sd_sharp;
            if (mod12 == 5 && this.surface.AccIndex == 6)
                image = this.surface.sd_sharp;

            // Negative AccIndex mirrors the list (10, 3, 8, 1, 6, then 11 only at -6) and selects
            // s_resolve.
            if (mod12 == 10 && this.surface.AccIndex <= -1)
                image = this.surface.s_resolve;
            if (mod12 == 3 && this.surface.AccIndex <= -2)
                image = this.surface.s_resolve;
            if (mod12 == 8 && this.surface.AccIndex <= -3)
                image = this.surface.s_resolve;
            if (mod12 == 1 && this.surface.AccIndex <= -4)
                image = this.surface.s_resolve;
            if (mod12 == 6 && this.surface.AccIndex <= -5)
                image = this.surface.s_resolve;
            if (mod12 == 11 && this.surface.AccIndex == -6)
                image = this.surface.s_resolve;
        }

        // Same pitch-class lists with the glyphs swapped: s_resolve on the positive side, sd_flat
        // on the negative. For an acc other than 1 or -1, image stays null.
        if (acc == -1) {
            image = this.surface.s_flat;
            if (mod12 == 6 && this.surface.AccIndex >= 1)
                image = this.surface.s_resolve;
            if (mod12 == 1 && this.surface.AccIndex >= 2)
                image = this.surface.s_resolve;
            if (mod12 == 8 && this.surface.AccIndex >= 3)
                image = this.surface.s_resolve;
            if (mod12 == 3 && this.surface.AccIndex >= 4)
                image = this.surface.s_resolve;
            if (mod12 == 10 && this.surface.AccIndex >= 5)
                image = this.surface.s_resolve;
            if (mod12 == 5 && this.surface.AccIndex == 6)
                image = this.surface.s_resolve;

            if (mod12 == 10 && this.surface.AccIndex <= -1)
                image = this.surface.sd_flat;
            if (mod12 == 3 && this.surface.AccIndex <= -2)
                image = this.surface.sd_flat;
            if (mod12 == 8 && this.surface.AccIndex <= -3)
                image = this.surface.sd_flat;
            if (mod12 == 1 && this.surface.AccIndex <= -4)
                image = this.surface.sd_flat;
            if (mod12 == 6 && this.surface.AccIndex <= -5)
                image = this.surface.sd_flat;
            if (mod12 == 11 && this.surface.AccIndex == -6)
                image = this.surface.sd_flat;
        }
    }

    /**
     * Returns true only after removing the note at the left edge; every other call returns false.
     */
    public boolean draw(Canvas c) {
        // Each beat spans 8 * hld pixels and the note sits at the centre when currentBeat equals
        // crBeat: dispX 1080, hld 10, crBeat 4 and currentBeat 2 give 540 + 160 = 700.
        int disp = (int)(activity.mData.dispX/2 - (activity.mData.currentBeat - crBeat)*8*surface.hld);
        int y = 0;
        // Each staff step moves the head hld pixels; treble heads rise as line grows, bass heads
        // fall.
        if(gClef)
            y = surface.vRef + surface.hld*(13 - line);
        else
            y = surface.vRef + surface.hld*(18 + line);

        paint.setStrokeWidth(surface.lineWidth);

        if(disp < 0){
            surface.objects.remove(this);
            return true;
        }

        // 4 * hld left of centre is about half a beat past crBeat, so the count happens as
        // noteOn's window closes. A wrong-key note is counted, a matched one is not, and state 3
        // stops it repeating.
        if(disp < activity.mData.dispX/2.0f - surface.hld*4 && state != 3 && state != 1) {
            state = 3;
            activity.mData.total++;
            activity.updateText();
        }

        // The red filter stays on paint after state moves from 2 to 3, since only state 1 clears
        // it.
        if(state == 2) paint.setColorFilter(filter);
        if(state == 1) paint.setColorFilter(null);
        if(state == 1 && count - 30 > 0) count -= 30; else if(state == 1) count = 0;

        // Fading also starts near the left edge at a threshold that widens with the key: hld 10
        // and AccIndex -3 give 150 + 60 = 210 pixels. endAnimation never resets.
        if(disp <= surface.hld*15 + 2*Math.abs(surface.AccIndex)*surface.hld) endAnimation = true;
        if(endAnimation && count - 30 > 0) count -= 30; else if(endAnimation) count = 0;
        paint.setAlpha(count);


        if(gClef){
            // Ledger lines every 2 * hld above the staff top at vRef, then below its bottom at
            // vRef + 8 * hld; each loop stops at the first line past the head, so y = vRef - 2 *
            // hld draws exactly one.
            for(int i = 1; y <= surface.vRef - surface.hld*2*i; i++)
                c.drawLine(disp - surface.hld*2,surface.vRef - 2*i*surface.hld, disp + surface.hld*2, surface.vRef - 2*i*surface.hld, paint);
            for(int i = 1; y >= surface.vRef + surface.hld*2*i + surface.hld*8; i++)
                c.drawLine(disp - surface.hld*2,surface.vRef + 2*i*surface.hld + surface.hld*8, disp + surface.hld*2, surface.vRef + 2*i*surface.hld + surface.hld*8, paint);

            // Heads below the middle line get a right stem going up, others a left stem going
            // down, at least 7 * hld long. The 125 - count / 2 term is zero at full alpha and
            // grows to 125, so a fading note drifts down here and up in the else branch.
            if(y > surface.vRef + surface.hld*4){
                c.drawBitmap(surface.quarter, disp - surface.quarter.getWidth()/2.0f, y - surface.quarter.getHeight()/2.0f + 125 - count/2.0f, paint);
                c.drawRect(disp + surface.nld, y - (int)(surface.hld*0.4) + 125 - count/2.0f, disp + surface.nld - surface.lineWidth, Math.min(surface.vRef + surface.hld*4,y - surface.hld*7) + 125 - count/2.0f, paint);
            } else {
                c.drawBitmap(surface.quarter, disp - surface.quarter.getWidth()/2.0f, y - surface.quarter.getHeight()/2.0f - 125 + count/2.0f, paint);
                c.drawRect(disp - surface.nld, Math.max(surface.vRef + surface.hld*4,y + surface.hld*7) - 125 + count/2.0f, disp - surface.nld + surface.lineWidth, y + (int)(surface.hld*0.4) - 125 + count/2.0f, paint);
            }
        } else{
            // Same layout for the bass staff, whose lines run from vRef + 23 * hld to vRef + 31 *
            // hld with the middle at vRef + 27 * hld.
            for(int i = 1; y <= surface.vRef - surface.hld*2*i + surface.hld*23; i++)
                c.drawLine(disp - surface.hld*2,surface.vRef - 2*i*surface.hld + surface.hld*23, disp + surface.hld*2, surface.vRef - 2*i*surface.hld + surface.hld*23, paint);
            for(int i = 1; y >= surface.vRef + surface.hld*2*i + surface.hld*31; i++)
                c.drawLine(disp - surface.hld*2,surface.vRef + 2*i*surface.hld + surface.hld*31, disp + surface.hld*2, surface.vRef + 2*i*surface.hld + surface.hld*31, paint);

            if(y > surface.vRef + surface.hld*27){
                c.drawBitmap(surface.quarter, disp - surface.quarter.getWidth()/2.0f, y - surface.quarter.getHeight()/2.0f + 125 - count/2.0f, paint);
                c.drawRect(disp + surface.nld, y - (int)(surface.hld*0.53) + 125 - count/2.0f, disp + surface.nld - surface.lineWidth, Math.min(surface.vRef + surface.hld*27,y - surface.hld*7) + 125 - count/2.0f, paint);
            } else {
                c.drawBitmap(surface.quarter, disp - surface.quarter.getWidth()/2.0f, y - surface.quarter.getHeight()/2.0f - 125 + count/2.0f, paint);
                c.drawRect(disp - surface.nld, Math.max(surface.vRef + surface.hld*27,y + surface.hld*7) - 125 + count/2.0f, disp - surface.nld + surface.lineWidth, y + (int)(surface.hld*0.53) - 125 + count/2.0f, paint);
            }
        }

        // Each glyph sits at its own fixed offset, in hld units, left of the head.
        if(image == surface.sd_flat) c.drawBitmap(image, disp - surface.hld*5, y - surface.hld*4, paint);
        if(image == surface.s_flat) c.drawBitmap(image, disp - surface.hld*4, y - surface.hld*4, paint);
        if(image == surface.s_resolve) c.drawBitmap(image, disp - surface.hld*4, y - surface.hld*3, paint);
        if(image == surface.s_sharp) c.drawBitmap(image, disp - surface.hld*4, y - surface.hld*3, paint);
        if(image == surface.sd_sharp) c.drawBitmap(image, disp - surface.hld*4, y - surface.hld*1, paint);
        return false;
    }

    public boolean noteOn(byte p) {
        // Only presses within half a beat either side of crBeat count, and a matched note ignores
        // any further press.
        if(Math.abs(activity.mData.currentBeat - crBeat) < 0.5f && state != 1) {
            if(p == pitch){
                state = 1;
                return true;
            }else if(state == 0){
                state = 2;
            }
        }
        return false;
    }
}
