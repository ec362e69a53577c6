/*
 * A numbered staff in a track that keeps its clef ranges and octave shifts sorted by start tick.
 */
package com.domain;

import java.util.SortedSet;
import java.util.TreeSet;

public class Staff {
	
	public int id;
	public boolean treble;
	Track track;
	/**
	 * Elements are ordered by their first tick, so two ranges that start at the same tick compare
	 * equal and only one is kept.
	 */
	public SortedSet<ClefRange> clefRanges = new TreeSet<ClefRange>();
	public SortedSet<OctaveShift> octaveShifts = new TreeSet<OctaveShift>();
	
	public Staff(Track track, int staffNumber) {
		this.track = track;
		track.staffs.put(staffNumber, this);
		id = staffNumber;
		// Only staff number 1 is marked treble.
		treble = 1 == id;
	}
}
