/*
 * Lays out and draws one stemmed group of notes or rests. Objects come in through addNoteOrRest,
 * which tracks the vertical range and the largest value. calculateStems must then run once: it
 * turns the value into a flag count, sorts the heads, inserts the group into a shared list ordered
 * by reference line, stretches the range over stem and flags, and marks heads that need sideways
 * displacement. calculateMetrics then computes xOffset from the group to the left through
 * distance, using the range, displacement and flag data set above. drawLegerLines and draw finally
 * render at that offset.
 */
package com.alvonix.graphics;

import android.graphics.Canvas;

import com.domain.Stem;
import com.domain.Voice;
import com.alvonix.Alvonix;
import com.utils.Wrapper;
import com.utils.WrapperScope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class NoteGroup extends Wrapper<com.domain.NoteGroup> {

    /**
     * After calculateStems this is sorted by ascending line, so index 0 is the topmost head and
     * the last one the bottom head.
     */
    public ArrayList<NoteOrRest> objects;

    /**
     * The extreme start values let the first added object set both bounds; floats allow the
     * 1.5-line stem extension for beamed groups.
     */
    public float yTop = Integer.MAX_VALUE, yBottom = Integer.MIN_VALUE;

    /**
     * Before calculateStems it holds the largest valueDenominator value, or -1 when a rest was
     * added last; afterwards it holds that value's power of two. Example: 8 becomes 3, which draws
     * one flag.
     */
    int shortestType;

    /**
     * Horizontal shift in sw.hld units, added to horizontalOffset by both drawing methods.
     */
    byte xOffset;

    public com.domain.NoteGroup data;

    private boolean marked;

    public Voice voice;

    public NoteTimeTick parent;

    /**
     * Largest line for stem up and smallest for stem down; it orders groups in the shared list.
     */
    private int referenceLine;

    /**
     * True when at least one head of this group was displaced.
     */
    private boolean displaced;

    public NoteGroup(com.domain.NoteGroup noteGroup, NoteTimeTick parent, Voice voice){
        super(WrapperScope.TEXTUAL, noteGroup);
        this.objects = new ArrayList<>();
        this.parent = parent;
        this.voice = voice;
        this.data = noteGroup;
    }

    /**
     * Marks every head and rest, which also marks their tie chains.
     */
    public void mark(Alvonix sw){
        marked = true;

        for(int i = 0; i < objects.size(); i++){
            objects.get(i).mark(sw);
        }
    }

    public void unMark(Alvonix sw){
        marked = false;

        for(int i = 0; i < objects.size(); i++){
            objects.get(i).unMark(sw);
        }
    }

    /**
     * Rests and notes both widen the line range, but only notes raise shortestType.
     */
    void addNoteOrRest(NoteOrRest obj){
        objects.add(obj);

        // set the notegroup's y range
        if(obj.line > yBottom){
            yBottom = obj.line;
        }
        if(obj.line < yTop){
            yTop = obj.line;
        }
        if(obj instanceof Rest){
            shortestType = -1;
        }
        else{
            Note note = (Note) obj;
            if(note.note.noteGroup.valueDenominator.value() > shortestType){
                shortestType = note.note.noteGroup.valueDenominator.value();
            }
        }
    }

    /**
     * Counts factors of two, e.g. 16 gives 4 and odd values give 0; -1 passes through for rests. x
     * must not be 0, since 0 % 2 stays 0 and the loop never ends.
     */
    private int logBase2(int x){
        if(x == -1){
            return -1;
        }
        int y = 0;
        while(x % 2 == 0){
            x /= 2;
            y++;
        }
        return y;
    }

    /**
     * shortestType is replaced by its log in place, so a second call would take the log of the
     * log.
     */
    void calculateStems(ArrayList<NoteGroup> noteGroups){
        shortestType = logBase2(shortestType);
        // The sort must come first: the reference line, leger lines and displacement all read the
        // ends of the sorted list.
        Collections.sort(objects, (a,b) -> a.line - b.line);

        // rests are not added to the ordered list
        if(shortestType >= 0){

            // find the reference position of the notegroup
            if(data.stem == Stem.UP){
                // Stem up takes the bottom head, stem down the top head.
                referenceLine = objects.get(objects.size() - 1).line;
            }
            else{
                referenceLine = objects.get(0).line;
            }

            // insert notegroups with stems into an ordered list
            int noteGroupIndex = 0;
            if(!noteGroups.isEmpty()){
                // Skips groups whose reference line is smaller, keeping the list ascending; an
                // equal line is placed before the existing group. Example: references [2, 5, 9]
                // and this group at 6 give index 2.
                while(referenceLine > noteGroups.get(noteGroupIndex).referenceLine){
                    noteGroupIndex++;
                    if(noteGroupIndex == noteGroups.size()){
                        break;
                    }
                }

                // When every reference is smaller, the index equals the size and the group is
                // appended.
                noteGroups.add(noteGroupIndex, this);
            }
            else {
                noteGroups.add(this);
            }
        }

        // Stems with many flags get longer on the stem side: 1.5 lines per level above 4 when
        // beamed, 2 otherwise. Example: shortestType 5, stem up, no beam lowers yTop by 2.
        if(shortestType >= 5){
            if(data.stem == Stem.UP){
                if(data.beam != null){
                    yTop  -= 1.5f*(shortestType - 4);
                }
                else{
                    yTop  -= 2*(shortestType - 4);
                }
            }
            else{
                if(data.beam != null){
                    yBottom  += 1.5f*(shortestType - 4);
                }
                else{
                    yBottom  += 2*(shortestType - 4);
                }
            }
        }
        // extend the y range by the stem length
        if (shortestType > 0) {
            if (data.stem == Stem.UP) {
                yTop -= 7;
            } else {
                yBottom += 7;
            }

            // The stem must reach at least the staff's middle line, 4 on treble and 27 otherwise.
            // Example: a treble stem-down head at line -6 gives yBottom 1, raised to 4.
            if(data.staff.treble && data.stem == Stem.UP){
                yTop = Math.min(4,yTop);
            }
            else if(data.staff.treble){
                yBottom = Math.max(4,yBottom);
            }

            else if(data.stem == Stem.UP){
                yTop = Math.min(27,yTop);
            }
            else{
                yBottom = Math.max(27,yBottom);
            }
        } else if (shortestType == -1) {
            // Rests get one extra line of clearance on each side.
            yTop -= 1;
            yBottom += 1;
        }

        if(this.shortestType != -1){
            // deal with displaced notes
            boolean isOn;
            if(data.stem == Stem.UP){
                isOn = !objectOnLine(data.staff.treble,objects.get(objects.size() - 1).line);
                for(int i = 1; i < objects.size(); i++){
                    if(Math.abs(objects.get(objects.size()-1-i).line - objects.get(objects.size()-i).line) <= 1){
                        if(isOn == objectOnLine(data.staff.treble,objects.get(objects.size()-1-i).line)){
                            objects.get(objects.size()-1-i).displaced = true;
                            displaced = true;
                        }
                    }
                    else{
                        isOn = !objectOnLine(data.staff.treble, objects.get(objects.size()-1-i).line);
                    }
                }
            }
            else{
                isOn = !objectOnLine(data.staff.treble,objects.get(0).line);
                for(int i = 1; i < objects.size(); i++){
                    if(Math.abs(objects.get(i).line - objects.get(i-1).line) <= 1){
                        if(isOn == objectOnLine(data.staff.treble,objects.get(i).line)){
                            objects.get(i).displaced = true;
                            displaced = true;
                        }
                    }
                    else{
                        isOn = !objectOnLine(data.staff.treble,objects.get(i).line);
                    }
                }
            }
        }
    }

    // compares two notegroups and calculates the x offset of this notegroup
    // the leftNoteGroup is the NoteGroup to the LEFT of the object.
    void calculateMetrics(NoteGroup leftNoteGroup ){
        // Rests and the first group keep xOffset 0.
        if(shortestType != -1 && leftNoteGroup != null) {
            // A bass group to the right of a treble group lies on another staff, so no offset is
            // added.
            if (leftNoteGroup.data.staff.treble && !data.staff.treble) {
                xOffset = 0;
            } else {
                // yTop and yBottom are truncated to bytes before comparison.
                xOffset = (byte) (leftNoteGroup.xOffset + distance(leftNoteGroup, displaced, (byte) yTop, (byte) yBottom));
                // Extra clearance is added only when the groups collide: 2 for a left stem-up
                // group with an unbeamed flag or a displaced head, and 2 more when this group is
                // stem-down and displaced. Example: left offset 0, distance 3 and a flagged left
                // group give 5.
                if (xOffset - leftNoteGroup.xOffset > 0) {
                    if (leftNoteGroup.data.stem == Stem.UP && ((leftNoteGroup.shortestType >= 3 && leftNoteGroup.data.beam == null) ||  leftNoteGroup.displaced)){
                        xOffset += 2;
                    }

                    if (data.stem == Stem.DOWN && displaced) {
                        xOffset += 2;
                    }


                }
            }
        }
    }

    // returns the distance of 0, 1 or 3 between the notegroup to the right and the one to the left
    // 0 means that the y ranges don't overlap so no distance is needed
    private byte distance(NoteGroup leftNoteGroup, boolean thisDisplaced, byte yTop, byte yBottom){
        // check if the range of y overlaps, if not, no x distance needed
        if(((byte)leftNoteGroup.yTop) > yBottom + 1 || ((byte)leftNoteGroup.yBottom) + 1 < yTop || leftNoteGroup.shortestType == -1){
            // The ranges are more than one line apart, or the left group is a rest.
            return 0;
        }

        // check for overlap of specific points on both note groups
        Set<Integer> leftNoteGroupSet = new HashSet<>();
        // For stem down, each undisplaced left head blocks its own line and the lines on either
        // side.
        if(leftNoteGroup.data.stem == Stem.DOWN){
            // populate the set of all notes that are closest to the given notegroup, including surroundings
            for(byte i = 0; i < leftNoteGroup.objects.size(); i++){
                if(!leftNoteGroup.objects.get(i).displaced){
                    leftNoteGroupSet.add(leftNoteGroup.objects.get(i).line - 1);
                    leftNoteGroupSet.add(leftNoteGroup.objects.get(i).line);
                    leftNoteGroupSet.add(leftNoteGroup.objects.get(i).line + 1);
                }
            }

            // consider flags when calculating distance
            if(leftNoteGroup.shortestType >= 3 && leftNoteGroup.data.beam == null) {
                // The flag area runs from yBottom+min to yBottom-1, with min = min(-5, 3 -
                // 2*shortestType). Example: shortestType 3 gives yBottom-5 to yBottom-1, and 5
                // gives yBottom-7 to yBottom-1.
                int min = Math.min(-5, 8 - 2 * leftNoteGroup.shortestType - 5);

                for (byte i = (byte) min; i <= -1; i++) {
                    leftNoteGroupSet.add((int)(leftNoteGroup.yBottom + i));
                }
            }
        }
        else{
            // consider flags when calculating distance
            if((leftNoteGroup.shortestType >= 3 && leftNoteGroup.data.beam == null) || leftNoteGroup.displaced){
                // Displaced left heads block their line and the lines on either side.
                for(byte i = 0; i < leftNoteGroup.objects.size(); i++){
                    if(leftNoteGroup.objects.get(i).displaced){
                        leftNoteGroupSet.add(leftNoteGroup.objects.get(i).line - 1);
                        leftNoteGroupSet.add(leftNoteGroup.objects.get(i).line);
                        leftNoteGroupSet.add(leftNoteGroup.objects.get(i).line + 1);
                    }
                }
                if(leftNoteGroup.shortestType >= 3 && leftNoteGroup.data.beam == null){
                    // The flag area covers yTop-13 through yTop-min, with min = min(9, 17 -
                    // 2*shortestType). Example: shortestType 3 gives yTop-13 to yTop-9.
                    int min = Math.min(9, 8 - 2*leftNoteGroup.shortestType + 9);

                    for(int i = min; i <= 13; i++){
                        leftNoteGroupSet.add((int)(leftNoteGroup.yTop - i));
                    }
                }

            }

            else{
                // A plain stem-up group blocks every line from yBottom+1 up to yTop.
                for(int i = (int)(leftNoteGroup.yBottom + 1); i >= leftNoteGroup.yTop; i--){
                    leftNoteGroupSet.add(i);
                }
            }
        }

        // displacement only matters for notegroups with the stem down
        if(data.stem != Stem.DOWN){
            // Forcing false makes only undisplaced heads count for stem-up groups; a displaced
            // stem-down group compares only its displaced heads.
            thisDisplaced = false;
        }

        // compare the notes of the notegroups for overlap
        // if any note of this notegroup matches a position in the left notegroup's set, return 3
        for(byte i = 0; i < objects.size(); i++){
            if(thisDisplaced == objects.get(i).displaced && leftNoteGroupSet.contains(objects.get(i).line)){
                return 3;
            }
        }

        // The ranges overlap but no head hits a blocked line, so the minimum gap of 1 applies.
        return 1;
    }

    /**
     * Treble lines are even, other staffs odd. Java's % keeps the sign, so a negative odd line
     * never counts on a non-treble staff.
     */
    private boolean objectOnLine(boolean treble, int distance){
        return treble ? distance % 2 == 0 : distance % 2 == 1;
    }

    /**
     * Rests are skipped by the shortestType check, and the sorted ends decide how many lines are
     * drawn.
     */
    void drawLegerLines(Canvas canvas, Alvonix sw, int horizontalOffset){
        horizontalOffset += xOffset * sw.hld;
        if(shortestType >= 0) {
            if (data.staff.treble) {
                // One line is drawn for each even step above the staff. Example: a top head at
                // line -5 gets lines at -2 and -4.
                for (int i = 1; objects.get(0).line <= -i * 2; i++) {
                    canvas.drawLine(horizontalOffset - 2 * sw.hld, sw.vRef - i * 2 * sw.hld, horizontalOffset + 2 * sw.hld, sw.vRef - i * 2 * sw.hld, sw.paint);
                }
                for (int i = 1; objects.get(objects.size() - 1).line >= 8 + i * 2; i++) {
                    canvas.drawLine(horizontalOffset - 2 * sw.hld, sw.vRef + i * 2 * sw.hld + 8 * sw.hld, horizontalOffset + 2 * sw.hld, sw.vRef + i * 2 * sw.hld + 8 * sw.hld, sw.paint);
                }
            } else {
                // Bass staff boundaries are shifted by 23: lines above 23 and below 31.
                for (int i = 1; objects.get(0).line <= -i * 2 + 23; i++) {
                    canvas.drawLine(horizontalOffset - 2 * sw.hld, sw.vRef - i * 2 * sw.hld + 23 * sw.hld, horizontalOffset + 2 * sw.hld, sw.vRef - i * 2 * sw.hld + 23 * sw.hld, sw.paint);
                }
                for (int i = 1; objects.get(objects.size() - 1).line >= 31 + i * 2; i++) {
                    canvas.drawLine(horizontalOffset - 2 * sw.hld, sw.vRef + i * 2 * sw.hld + 31 * sw.hld, horizontalOffset + 2 * sw.hld, sw.vRef + i * 2 * sw.hld + 31 * sw.hld, sw.paint);
                }
            }
        }
    }

    /**
     * The stem is drawn first, then every head over it at the same shifted offset.
     */
    public void draw(Canvas canvas, Alvonix sw, int horizontalOffset){
        horizontalOffset += xOffset * sw.hld;

        // Values with shortestType 0 or less, including rests, get no stem.
        if(shortestType >= 1) {
            if (data.stem == Stem.UP) {
                // The stem-up stem sits sw.nld right of centre, runs from yBottom to yTop and
                // overlaps the bottom head by 0.4*sw.hld.
                canvas.drawRect(horizontalOffset + sw.nld, sw.vRef + yBottom * sw.hld - (int) (0.4f * sw.hld),horizontalOffset + sw.nld - sw.lineWidth, sw.vRef + yTop * sw.hld, sw.paint);

                if (shortestType == 3 && data.beam == null) {
                    canvas.drawBitmap(sw.flag, horizontalOffset + sw.nld, sw.vRef + yTop * sw.hld, sw.paint);
                }
                if (shortestType > 3 && data.beam == null) {
                    // shortestType above 3 stacks shortestType-2 flags 2*sw.hld apart. Example: 4
                    // gives two.
                    for (byte i = 0; i < shortestType - 2; i++) {
                        canvas.drawBitmap(sw.flag_com, horizontalOffset + sw.nld, sw.vRef + yTop * sw.hld + i * 2 * sw.hld, sw.paint);
                    }
                }
            } else {
                // The stem-down stem mirrors it on the left of centre, with its flags hung
                // 6*sw.hld above yBottom.
                canvas.drawRect(horizontalOffset - sw.nld, sw.vRef + yBottom * sw.hld,horizontalOffset - sw.nld + sw.lineWidth, sw.vRef + yTop * sw.hld + (int) (0.4f * sw.hld), sw.paint);

                if (shortestType == 3 && data.beam == null) {
                    canvas.drawBitmap(sw.flag_mir, horizontalOffset - sw.nld + sw.lineWidth, sw.vRef + yBottom * sw.hld - 6*sw.hld, sw.paint);
                }
                if (shortestType > 3 && data.beam == null) {
                    for (byte i = 0; i < shortestType - 2; i++) {
                        canvas.drawBitmap(sw.flag_mir_com, horizontalOffset - sw.nld + sw.lineWidth, sw.vRef + yBottom * sw.hld - (6 + i * 2 - 2) * sw.hld, sw.paint);
                    }
                }
            }
        }


        // Each head also receives the domain group, which decides its bitmap, dots and
        // displacement side.
        for(int i = 0; i < objects.size(); i++){
            objects.get(i).draw(canvas, sw, data, horizontalOffset);
        }
    }

}
