/*
 * Graphical counterpart of one domain time tick. onDataChange, run by the constructor, rebuilds
 * the note groups, notes and rests, and creates a MetaEvent when time signature, tonality or any
 * staff's clef differs from the next tick; it then lays the tick out. calculateMetrics sets the
 * four margins from displaced notes, flags, accidental columns, dots, bar changes and the previous
 * tick's MetaEvent. calculateAbsoluteX adds them to the previous tick's position, so ticks in
 * sw.song must be built in index order. draw paints the MetaEvent, then all ledger lines, then the
 * groups.
 */
package com.alvonix.graphics;

import android.graphics.Canvas;

import com.domain.Accidental;
import com.domain.ClefRange;
import com.domain.Stem;
import com.alvonix.Alvonix;
import com.utils.Wrapper;
import com.utils.WrapperScope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class NoteTimeTick extends Wrapper<com.domain.NoteTimeTick>{
	
	public int index;
	
	public int xPos;
	
	public com.domain.NoteTimeTick data;
	
	public Set<NoteGroup> noteGroups = new HashSet<NoteGroup>();
	
	public ArrayList<Note> noteList = new ArrayList<Note>();
	
	int marginLeft;
	int marginToLine;
	int marginFromLine;
	int marginRight;
	
	private MetaEvent metaEvent;
	
	public NoteTimeTick(Alvonix sw, com.domain.NoteTimeTick data, int index){
		super(WrapperScope.TEXTUAL, data);
		this.data=data;
		this.index = index;
		onDataChange(sw);
	}
	
	public void mark(Alvonix sw, ArrayList<Integer> staffId)
	{
		for (NoteGroup noteGroup : noteGroups)
		{
			if (staffId.contains(noteGroup.data.staff.id))
			{
				noteGroup.mark(sw);
			}
		}
	}

	public void unMark(Alvonix sw, ArrayList<Integer> staffId)
	{
		for (NoteGroup noteGroup : noteGroups)
		{
			if (staffId.contains(noteGroup.data.staff.id))
			{
				noteGroup.unMark(sw);
			}
		}
	}
	
	public void onDataChange(Alvonix sw){
		noteGroups.clear();
		noteList.clear();
		metaEvent = null;
		
		// The last tick has no successor to compare with, so it never gets a MetaEvent.
		if(index<data.track.noteTimeTicks.size()-1){
			boolean timeSigChange = data.track.timeSignatureChange(index, (index+1));
			boolean tonalityChange = data.track.tonalityChange(index, (index+1));
			
			Map clefChange = new HashMap<>();
			for(Map.Entry ent : data.clefRanges.entrySet()){
				// Assumes the next tick has a ClefRange for every staff key of this one.
				if(((ClefRange) ent.getValue()).clef!=data.track.noteTimeTicks.get(index+1).clefRanges.get(ent.getKey()).clef){
					clefChange.put(ent.getKey(), true);
				}
			}
			
			if(timeSigChange||tonalityChange||!clefChange.isEmpty()){
				metaEvent = new MetaEvent(sw, data, data.track.noteTimeTicks.get(index+1), index+1, timeSigChange, tonalityChange, clefChange);
			}
			
		}

		// This method adds nothing to noteGroupList itself; it is handed to each calculateStems
		// call and then walked by the per-group and tick metrics.
		ArrayList<NoteGroup> noteGroupList = new ArrayList<NoteGroup>();
		ArrayList<Rest> restList = new ArrayList<>();
		
		for(com.domain.NoteGroup domNoteGroup : data.noteGroups){
			NoteGroup noteGroup = new NoteGroup(domNoteGroup, this, domNoteGroup.voice);
			domNoteGroup.registeredWrappers.put(WrapperScope.TEXTUAL, noteGroup);
			noteGroups.add(noteGroup);
			for(com.domain.NoteOrRest noteOrRest : domNoteGroup.noteOrRests){
				if(noteOrRest instanceof com.domain.Note){
					Note note = new Note((com.domain.Note)noteOrRest, noteGroup);
					noteList.add(note);
					noteGroup.addNoteOrRest(note);
				}
				if(noteOrRest instanceof com.domain.Rest){
					Rest rest = new Rest((com.domain.Rest)noteOrRest, noteGroup);
					restList.add(rest);
					noteGroup.addNoteOrRest(rest);
				}
			}
			noteGroup.calculateStems(noteGroupList);
		}
		
		// calculateRestLine needs notes in ascending line order, so this sort must come before
		// rests are placed.
		Collections.sort(noteList, (note1, note2) -> note1.line-note2.line);

		for(int i=0; i<restList.size(); i++){
		    restList.get(i).line = restList.get(i).calculateRestLine(restList.get(i).rest, noteList);
        }
		
		for(int i=1; i<noteGroupList.size(); i++){
			noteGroupList.get(i).calculateMetrics(noteGroupList.get(i-1));
		}

		//set the margin size between object accordings to their specificity
		calculateMetrics(noteGroupList, noteList, sw);
	}
	
	/**
	 * Vertical extent of an accidental beside a note on line: up gives its top, otherwise its
	 * bottom; flats reach four steps up, double sharps one, any other kind three.
	 */
	private byte accBorder(boolean up, int line, Accidental accidental)
	{
		byte value = 0;
		
		if (up)
		{
			switch (accidental)
			{
			case FLAT : case DOUBLEFLAT:
				value = (byte) (line-4);
				break;
			case DOUBLESHARP:
				value = (byte) (line-1);
				break;
			default: 
				value = (byte) (line-3);
				break;
			}
		}
		else
		{
			switch (accidental)
			{
			case FLAT : case DOUBLEFLAT: case DOUBLESHARP:
				value = (byte) (line+1);
				break;
			default: 
				value = (byte) (line+3);
				break;
			}
		}
		
		return value;
	}


	/**
	 * True when any displaced note recorded from down-stem groups lies within the accidental's
	 * vertical extent.
	 */
	private boolean accNoteOverlap(ArrayList<Integer> displacedLines, int line, Accidental accidental)
	{
		for (int i = 0; i<displacedLines.size();i++)
		{
			if (displacedLines.get(i) >= accBorder(true,line,accidental) && displacedLines.get(i) <= accBorder(false,line,accidental))
			{
				return true;
			}
		}
		
		return false;
	}
	
	private void logAccDisplacement(Note note, byte xDisplacement)
	{
		note.accDisplace= (byte) (note.noteGroup.xOffset + 2*xDisplacement);
	}

	private void calculateMetrics(ArrayList<NoteGroup> noteGroupList, ArrayList<Note> noteList, Alvonix sw){

		//find the maximum X displacement
		marginLeft=0;
		marginToLine=3;
		marginFromLine=3;
		ArrayList<Integer> displacedLines = new ArrayList<Integer>();

		byte maxXOffset=0;

		for(int i=0; i<noteGroupList.size(); i++){
			maxXOffset = (byte)Math.max(maxXOffset, noteGroupList.get(i).xOffset);
		}

		marginRight=maxXOffset;

		boolean trebleDisplaced = false;
		boolean bassDisplaced = false;
		
		for(int i=0; i<noteGroupList.size(); i++){

			NoteGroup noteGroup = noteGroupList.get(i);

			// Down-stem groups at xOffset 0 with displaced notes need two extra units on the left,
			// and their lines block the first accidental column.
			if(noteGroup.xOffset==0&&noteGroup.data.stem==Stem.DOWN){
				for(int j=0; j<noteGroup.objects.size(); j++){
					if(noteGroup.objects.get(j).displaced){
						displacedLines.add(noteGroup.objects.get(j).line);						
						marginLeft=2;
					}
				}
			}


			// The right-most up-stem group widens the right margin for displaced notes or unbeamed
			// flags (denominator 8 or more), and marks its staff so that dots move further right.
			if(noteGroup.xOffset==maxXOffset&&noteGroup.data.stem==Stem.UP){
				for(int j=0; j<noteGroup.objects.size(); j++){

					Note note = (Note)noteGroup.objects.get(j);
					if(note.displaced||(note.note.noteGroup.valueDenominator.value()>=8&&note.note.noteGroup.beam==null)){
						marginRight=(byte)(noteGroup.xOffset+2);	
						if(note.note.noteGroup.staff.treble){
							trebleDisplaced = true;
						}else{
							bassDisplaced = true;
						}
					}
				}
			}
		}

		//process the accidentals
		ArrayList<Byte> accidentalGrid = new ArrayList<Byte>();

		for(int k=0; k<noteList.size(); k++){
			if(noteList.get(k).note.accidental!=null){
				if(accidentalGrid.size()>0){
					int i=0;
					while((accBorder(true, noteList.get(k).line, noteList.get(k).note.accidental)<=accidentalGrid.get(i))||(i==0&&accNoteOverlap(displacedLines, noteList.get(k).line, noteList.get(k).note.accidental)))
					{
						i++;
						i=(byte)i;
						if(accidentalGrid.size()<=i)
						{
							break;
						}
						
					}
					accidentalGrid.add(i, accBorder(false, noteList.get(k).line, noteList.get(k).note.accidental));
					logAccDisplacement(noteList.get(k),(byte)i);
					marginLeft = (byte) Math.max(marginLeft,i*2+2);
				}else{
					int i=0;
					if(accNoteOverlap(displacedLines, noteList.get(k).line, noteList.get(k).note.accidental))
					{
						// 127, the byte maximum, is never below a top border, so index 0 stays
						// occupied for every later accidental.
						accidentalGrid.add(0, (byte) 127);
						i=1;
					}
					
					accidentalGrid.add(i, accBorder(false, noteList.get(k).line, noteList.get(k).note.accidental));
					logAccDisplacement(noteList.get(k),(byte)i);

					marginLeft = (byte) Math.max(marginLeft,i*2+2);
				}
			}
		}
		
		displacedLines.clear();
		
		//determine dots positions and widen the block accordingly
		byte maxDots=0;

		for(NoteGroup noteGroup : noteGroups){
			for(int i=0; i<noteGroup.objects.size(); i++){
				if(noteGroup.objects.get(i).noteGroup.data.dots>0){
					maxDots=(byte) Math.max(maxDots, noteGroup.objects.get(i).noteGroup.data.dots+1);	
				}
				// Dots start two units right of the widest group's offset, two more on a staff
				// with a displaced or flagged up-stem note; maxDots reserves one unit per dot plus
				// one.
				int offset = (byte) (maxXOffset-noteGroup.xOffset+2);
				if(noteGroup.data.staff.treble&&trebleDisplaced||!noteGroup.data.staff.treble&&bassDisplaced){					
					offset+=2;
					offset=(byte)offset;
				}
				noteGroup.objects.get(i).dotDisplace=(byte)offset;
			}
		}

		marginRight+=maxDots;
		
		// A bar change before this tick widens marginToLine to 6; a clef change in the previous
		// tick's MetaEvent raises it to 9, and tonality or time-signature changes add to
		// marginFromLine.
		if(index>0){
			if(data.bar!=sw.song.get(index-1).data.bar){
				marginToLine=6;
				marginFromLine=3;
			}
		}
		
		if(index>0){
			if(sw.song.get(index-1).metaEvent!=null){
				MetaEvent prevEvent = sw.song.get(index-1).metaEvent;
				
				if(!prevEvent.clefChange.isEmpty()){
					marginToLine=9;
				}
				if(prevEvent.tonalityChange){
					marginFromLine+=(byte)(2*prevEvent.accOffset+2);
				}
				if(prevEvent.timeSigChange){
					marginFromLine+=4;
				}
			}
		}
		
		
		calculateAbsoluteX(index, sw);
	}

	public void calculateAbsoluteX(int tickIndex, Alvonix sw)
	{
		if (tickIndex == 0)
		{
			xPos = 0;
		}
		else
		{
			// Example: a previous xPos of 20 and marginRight of 2, with default margins 3, 3 and
			// 0, give 28.
			xPos = sw.song.get(tickIndex-1).xPos+sw.song.get(tickIndex-1).marginRight+marginToLine+marginFromLine+marginLeft;
		}
	}
	
	public void draw(Canvas canvas, Alvonix sw){
		
		// xPos is scaled by sw.hld and shifted so that pixel sw.imageX falls at the horizontal
		// centre of the view.
		int x = xPos * sw.hld + sw.width/2 - sw.imageX;
		
		if(metaEvent!=null) metaEvent.draw(canvas);

		for(NoteGroup noteGroup : noteGroups){
			noteGroup.drawLegerLines(canvas, sw, x);
		}

		// Ledger lines of all groups are drawn in an earlier pass, so no group's lines cover
		// another group's notes.
		for(NoteGroup noteGroup : noteGroups){
			noteGroup.draw(canvas, sw, x);
		}
	}
}
