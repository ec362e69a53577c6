/*
 * One chord or rest at a single tick within one voice and staff. It registers itself with its time
 * tick and finds its neighbouring groups through the voice's tick-keyed map of groups.
 */
package com.domain;

import com.utils.Wrappable;

import java.util.SortedSet;
import java.util.TreeSet;

public class NoteGroup extends Wrappable<NoteGroup> {
	public Voice voice;
	public NoteTimeTick noteTimeTick;
	public Staff staff;
	/**
	 * Ordered by NoteOrRest.compareTo, so it holds either notes sorted by descending pitch or
	 * exactly one rest; mixing them throws.
	 */
	public SortedSet<NoteOrRest> noteOrRests = new TreeSet<NoteOrRest>();
	public int realValue;
	public NoteType valueDenominator;
	public int dots;
	public Stem stem;
	public NTole nTole;
	public Beam beam;
	public OctaveShift octaveShift;
	public ClefRange clefRange;
	
	public NoteGroup(Voice voice, NoteTimeTick noteTimeTick, Staff staff, int realValue, NoteType valueDenominator, int dots) {
		this.voice = voice;
		this.staff = staff;
		this.noteTimeTick = noteTimeTick;
		this.realValue = realValue;
		this.valueDenominator = valueDenominator;
		this.dots = dots;
		// noteTimeTick must be non-null, because the group adds itself to that tick's set.
		noteTimeTick.addNoteGroup(this);
	}
	
	public NoteGroup getNextNoteGroup() {
		// Returns null for the last group. Otherwise ceilingEntry(start + 1) skips this group's
		// own key: with groups at 0, 480 and 960, the group at 480 gets 960.
		if (this == voice.noteGroups.lastEntry().getValue())
			return null;
		else
			return voice.noteGroups.ceilingEntry(noteTimeTick.getStartTick() + 1).getValue();
	}
	
	public NoteGroup getPreviousNoteGroup() {
		// Returns null for the first group. Otherwise floorEntry(start - 1) finds the nearest
		// earlier key: with groups at 0, 480 and 960, the group at 480 gets 0.
		if (this == voice.noteGroups.firstEntry().getValue())
			return null;
		else
			return voice.noteGroups.floorEntry(noteTimeTick.getStartTick() - 1).getValue();
	}
	
	public Long getStartTick() {
		return noteTimeTick.getStartTick();
	}

	public void clear() {
		noteOrRests.clear();
	}
}
