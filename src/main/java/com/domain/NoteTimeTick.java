/*
 * A keyed time point whose key is its start tick. It collects the note groups that begin there,
 * along with per-staff clef ranges and octave shifts. The track-based constructor registers the
 * tick with its track; the name-based constructors do not set a track.
 */
package com.domain;

import com.utils.Notifiable;
import com.utils.WrappableKeyedObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class NoteTimeTick extends WrappableKeyedObject<NoteTimeTick> {
	public Track track;
	public Bar bar;
	public TonalityRange tonalityRange;
	public Set<NoteGroup> noteGroups = new HashSet<NoteGroup>();
	public Map<Staff, ClefRange> clefRanges = new HashMap<Staff, ClefRange>();
	public Map<Staff, OctaveShift> octaveShifts = new HashMap<Staff, OctaveShift>();
	private Long startTick;
	public String name;

	public NoteTimeTick(Track track, Long startTick) {
		this.track = track;
		this.startTick = startTick;
		// Registering here makes the tick visible to slices such as the one in Bar.clear.
		track.noteTimeTicks.add(this);
	}

	public NoteTimeTick(String name) {
		this.name = name;
	}

	public NoteTimeTick(long currentTick, String name) {
		this(name);
		this.startTick = currentTick;
	}

	/**
	 * Chains through the tick-and-name constructor into the name constructor, then attaches the
	 * notifiable.
	 */
	public NoteTimeTick(Notifiable<NoteTimeTick> notifiable, long startTick, String name) {
		this(startTick, name);
		setNotifiable(notifiable);
	}

	public void addNoteGroup(NoteGroup noteGroup) {
		noteGroups.add(noteGroup);
	}

	public Long getStartTick() {
		return startTick;
	}

	public void setStartTick(Long startTick) {
		// Goes through the inherited setKey rather than writing the field directly; getKey and
		// setKeyInternal read and write the same startTick field, so the key and the start tick
		// are always one value.
		setKey(startTick);
	}

	
	public String getNoteName() {
		return name;
	}

	public void setNoteName(String name) {
		this.name = name;
	}

	/**
	 * Shows only the tick, so two ticks with different names print the same.
	 */
	public String toString() {
		return "(" + startTick + ")";
	}

	public Long getKey() {
		return startTick;
	}

	protected void setKeyInternal(Long startTick) {
		this.startTick = startTick;
	}

    /**
     * Empties each note group's notes and rests but keeps the groups registered at this tick.
     */
    public void clear() {
    	for (NoteGroup noteGroup : noteGroups) {
    		noteGroup.clear();
    	}
    }
}
