/*
 * Holds one track's notes, voices, staffs and its sorted tonality, time-signature and bar sets,
 * plus queries that compare the ranges of two notes by index.
 */
package com.domain;

import com.utils.CoIndexList;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class Track {
    public boolean percussion;
    public byte patch;
    public CoIndexList<NoteTimeTick> noteTimeTicks = new CoIndexList<>();
    public Map<Integer, Voice> voices = new HashMap<>();
    public Map<Integer, Staff> staffs = new HashMap<>();
    public SortedSet<TonalityRange> tonalities = new TreeSet<>();
    public SortedSet<TimeSignatureRange> timeSignatures = new TreeSet<>();
    public SortedSet<Bar> bars = new TreeSet<>();
    String trackName = "name of track";
    FullScore fullScore;
    public Bar getBar(int i) {
        // Copies the sorted bars to an array on every call, so i is a position in sort order; an i
        // outside 0 to size-1 throws.
        return bars.toArray(new Bar[bars.size()])[i];
    }
    public Track(FullScore fullscore) {
        fullScore = fullscore;
        fullScore.tracks.add(this);
    }
    /**
     * Unlike the other constructor, this leaves fullScore null and does not add the track to any
     * score.
     */
    public Track(String _trackName) {
        trackName = _trackName;
    }
    void setTrackName(String _trackName) {
        trackName = _trackName;
    }
    public boolean timeSignatureChange(int first, int last) {
        return (noteTimeTicks.get(first).bar.timeSignatureRange != noteTimeTicks.get(last).bar.timeSignatureRange);
    }

    public boolean tonalityChange(int first, int last) {
        return noteTimeTicks.get(first).tonalityRange !=
        noteTimeTicks.get(last).tonalityRange;
    }
}
