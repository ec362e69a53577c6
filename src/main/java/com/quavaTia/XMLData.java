package com.quavaTia;

import com.domain.Accidental;
import com.domain.NoteName;
import com.domain.NoteType;
import com.domain.OctaveRange;
import com.domain.ProgressQualifier;
import com.domain.Staff;
import com.domain.Stem;
import com.domain.Voice;

/**
 * One parsed MusicXML note (or rest) as Import.decodeXML collects it before building the groups of
 * a measure. Ticks and realValue are in Alvonix.PPQN units.
 */
public class XMLData {
    public int pitch;
    public NoteName noteName;
    public OctaveRange octaveRange;
    public Accidental accidental;
    public NoteType noteType;
    public int dots;
    public Stem stem;
    public Staff staff;
    public Voice voice;
    public boolean chord;
    public boolean rest;
    public boolean tieStart;
    public boolean tieEnd;
    public ProgressQualifier beamQualifier;
    public ProgressQualifier tupletQualifier;
    public int actualNotes;
    public int normalNotes;
    public int realValue;
    public long tick;
}
