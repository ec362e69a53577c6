package com.quavaTia;

import com.domain.Clef;
import com.domain.MajorTonality;
import com.domain.Octavation;
import com.domain.ProgressQualifier;
import com.domain.Staff;
import com.domain.TimeSignature;

import java.util.HashMap;
import java.util.Map;

/**
 * One change of time signature, key, clefs or octave shift read by Import.decodeXML, applied at
 * the first note tick at or after tick. Fields left null (maps left empty) change nothing.
 */
public class XMLMeta {
    public TimeSignature timeSignature;
    public MajorTonality tonality;
    public Map<Integer, Clef> clefs = new HashMap<>();
    public Map<Staff, ProgressQualifier> shifts = new HashMap<>();
    public Map<Staff, Octavation> shiftOct = new HashMap<>();
    public long tick;
}
