/*
 * Keeps one voice's note groups keyed by start tick, with its beams and n-toles; constructing a
 * voice registers it in its track under its id.
 */
package com.domain;

import com.utils.Wrappable;

import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

public class Voice extends Wrappable<Voice> {
    public Track track;
    public int id;
    public TreeMap<Long,NoteGroup> noteGroups = new TreeMap<>();
    public SortedSet<Beam> beams = new TreeSet<>();
    public SortedSet<NTole> nToles = new TreeSet<>();
    public Voice(Track _track, int _id) {
        track = _track;
        id = _id;
        track.voices.put(_id, this);
    }

    public void addNoteGroup(Long tick, NoteGroup noteGroup) {
        // A group put at a tick that already has one replaces it.
        noteGroups.put(tick, noteGroup);
    }
    public void addNoteGroups(Collection<NoteGroup> c) {
        for (NoteGroup noteGroup : c) addNoteGroup(noteGroup.getStartTick(), noteGroup);
    }
}
