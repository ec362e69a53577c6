/*
 * Base wrapper for one note or rest of a graphical note group: it keeps the vertical position in
 * line plus the dot and accidental offsets that NoteTimeTick fills in during layout. calculateLine
 * derives a note's line from clef, octave shift, note name and octave, with larger numbers lying
 * lower. calculateRestLine picks a rest's line around the notes of the same tick, using
 * calculateRestPos, roundToGrid and the two per-value offset tables.
 */
package com.alvonix.graphics;

import android.graphics.Canvas;

import com.domain.Clef;
import com.alvonix.Alvonix;
import com.utils.Wrapper;
import com.utils.WrapperScope;

import java.util.ArrayList;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

public class NoteOrRest extends Wrapper<com.domain.NoteOrRest>{

	public NoteGroup noteGroup;
	public com.domain.NoteOrRest data;
	byte dotDisplace;
	/**
	 * Rest.draw turns this into y as line*sw.hld+sw.vRef; staff lines lie two steps apart, on even
	 * numbers for treble staves and on odd ones otherwise, as objectOnLine checks.
	 */
	public int line;

	byte accDisplace;
	boolean displaced;
	boolean marked;

	public void draw(Canvas canvas, Alvonix sw, com.domain.NoteGroup noteGroup, int x){

	}

	public NoteOrRest(NoteGroup noteGroup, com.domain.NoteOrRest data){
		super(WrapperScope.TEXTUAL, data);

		this.data = data;
		this.noteGroup = noteGroup;

	}

	public void mark(Alvonix sw)
	{
		marked=true;
	}

	public void unMark(Alvonix sw)
	{
		marked=false;
	}

	boolean objectOnLine(boolean treble, int line)
	{
		if (treble)
		{
			return (line % 2 == 0);
		}
		else
		{
			return (line % 2 == 1);
		}

	}
	
	/**
	 * Example: treble staff, G clef, no octave shift, an E with octaveRange value 1 gives 38-2-7 =
	 * 29; an F clef would subtract 12 more.
	 */
	int calculateLine(com.domain.Note note)
	{
		int line;
		
		com.domain.NoteGroup noteGroup = note.noteGroup;
		
		if (!note.noteGroup.staff.treble)
		{
			line = 61;
		}
		else
		{
			line = 38;
		}
		//clef offset
		if (noteGroup.noteTimeTick.clefRanges.get(noteGroup.staff).clef == Clef.F)
		{
			line -= 12;
		}
		
		//octavations offset
		if (noteGroup.noteTimeTick.octaveShifts.containsKey(noteGroup.staff))
		{
			line -=  noteGroup.noteTimeTick.octaveShifts.get(noteGroup.staff).octavation.value() * 7;
		}

		//own offset
		switch (note.name)
		{
		case A:
			line-=5;
			break;
		case B:
			line-=6;
			break;
		case C:
			break;
		case D:
			line-=1;
			break;
		case E:
			line-=2;
			break;
		case F:
			line-=3;
			break;
		case G:
			line-=4;
			break;
		}

		line-=7*note.octaveRange.value();

		return line;
	}

    /**
     * notes must be sorted by ascending line, as NoteTimeTick.onDataChange sorts them, and they
     * include every staff of the tick.
     */
    int calculateRestLine(com.domain.Rest rest, ArrayList<Note> notes){
        //get the staff and associated top line
        int topLine = 23*(rest.noteGroup.staff.id-1);

        if(notes.isEmpty()){
            return topLine+4;
        }
        //if there are notes, start horizontal projection from the appropriate top and bottom margins
        int value = rest.noteGroup.valueDenominator.value();
        int top = topLine-2-pTopOffset(value);
        int bot = topLine+10+pBotOffset(value);
        //initialize a map of the margins of the local dead zones to their possible 'y' positions
        NavigableMap <Integer, Integer> map = new TreeMap<>();
        for(int i=0; i<notes.size(); i++){
            if(notes.get(i).line>top){
                map.put(notes.get(i).line-top, calculateRestPos(top, notes.get(i).line, value, topLine));
                top = notes.get(i).line;
            }
            if(notes.get(i).line>=bot){
                break;
            }
        }
        map.put(bot-top, calculateRestPos(top, bot, value, topLine));
        //find the best margin to place the rest into
        int maxDepth = pTopOffset(value)+pBotOffset(value);
        int optDepth = 10000;
        // Tallest gaps are tried first and the one closest to topLine+4 wins. Once a line is
        // chosen, a gap shorter than the rest's own height (or than the tallest gap, if that is
        // smaller) stops the search. Example, quarter rest, topLine 0, notes on 4 and 8: gaps map
        // 10→0, 4→6, 6→10, so 0 is returned.
        for (Map.Entry<Integer, Integer> entry : map.descendingMap().entrySet()){
            if(entry.getKey()<maxDepth&&optDepth!=10000){
                break;
            }
            if(Math.abs(entry.getValue()-topLine-4)<Math.abs(optDepth-topLine-4)){
                optDepth = entry.getValue();
            }
            maxDepth = Math.min(entry.getKey(), maxDepth);
        }

        return optDepth;
    }
	
	/**
	 * mTop and mBot bound where the rest's line may go inside top..bot; % yields 1 only for
	 * positive odd offsets, so only those are nudged inward. A gap too small (den<=0) centres the
	 * rest, otherwise topLine+4 is clamped into range.
	 */
	private int calculateRestPos(int top, int bot, int value, int topLine){
		int mTop = top+pTopOffset(value);
		if((mTop-topLine)%2==1){
			mTop++;
		}
		int mBot = bot-pBotOffset(value);
		if((mBot-topLine)%2==1){
			mBot--;
		}
		
		int den = mBot-mTop;
		
		if(den<=0){
			int optPos = mTop+den/2;
			return roundToGrid(optPos, topLine);
		}else{
			int optPos=Math.min(Math.max(topLine+4, mTop), mBot);
			return roundToGrid(optPos, topLine);
		}
	}
	
	/**
	 * Integer division truncates toward zero: 11 from origin 0 becomes 10, and -3 becomes -2.
	 */
	private int roundToGrid(int pos, int axisOrigin){
		return ((pos-axisOrigin)/2)*2+axisOrigin;
	}
	

	/**
	 * Reach of the rest glyph below its line per value denominator; pTopOffset gives the reach
	 * above, and unlisted values give 0.
	 */
	private int pBotOffset(int value){

		switch(value){
		case 1:
			return 1;
		case 2:
			return 2;
		case 4:
			return 4;
		case 8:
			return 3;
		case 16:
			return 5;
		case 32:
			return 5;
		case 64:
			return 7;
		case 128:
			return 7;
		}
		
		return 0;
	}
	
	private int pTopOffset(int value){
		
		switch(value){
		case 1:
			return 4;
		case 2:
			return 3;
		case 4:
			return 4;
		case 8:
			return 3;
		case 16:
			return 3;
		case 32:
			return 5;
		case 64:
			return 5;
		case 128:
			return 7;
		}
		
		return 0;
	}
}
