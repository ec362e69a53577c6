/*
 * Holds the shared settings and running state of one sight-reading session in a ViewModel: display
 * width, clef, difficulty, tempo, key index, score counters and the current beat. initialize
 * stores the settings once and derives the wholeTone table from the key index. SightReadingNote
 * later reads that table to turn staff positions into pitches, and reads currentBeat to place and
 * judge each note.
 */
package com.zenvero.PianoScore;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

public class SightReadingData extends ViewModel {
    int maxNotes;
    int dispX;
    byte difficulty;
    /**
     * SightReadingNote.draw adds one to total each time a note scrolls past its window without
     * being matched.
     */
    int total, caught, createAt;
    /**
     * Each note compares this with its own beat to place itself horizontally and to accept key
     * presses within half a beat.
     */
    float currentBeat;
    boolean created;
    byte clef;

    // true where the step from this staff position (0 = G) to the next one is a whole tone in the current key
    boolean[] wholeTone = new boolean[7];
    byte accIndex;

    int bpm;
    ArrayList<Byte> activeKeys = new ArrayList<> ();

    /**
     * Guarded by created, so only the first call on an instance takes effect; later calls with
     * other settings are ignored.
     */
    void initialize(int dispX, byte clef, byte difficulty, int bpm, byte accIndex) {
        if (created) return;
        created = true;
        this.dispX = dispX;
        this.clef = clef;
        this.difficulty = difficulty;
        this.bpm = bpm;
        this.accIndex = accIndex;
        determineNaturals(accIndex);
        // Beats in three seconds at this tempo, truncated by integer division: bpm 120 gives 6,
        // while bpm 50 gives 150 / 60 = 2.
        createAt = 3 * bpm / 60;
    }

    /**
     * Fills wholeTone for key indexes -6 to 6; any other value leaves wholeTone unchanged.
     */
    private void determineNaturals(byte accidental){
        // Each branch sets all seven entries, so a new key keeps nothing from an earlier one.
        // Index 1 differs from 0 only at positions 5 and 6, 6 repeats the pattern of -1, and -6
        // repeats that of 1. On a fresh instance an index outside -6 to 6 leaves every entry
        // false, so every step counts as a half tone.
        if(accidental == 0) {wholeTone[0] = true; wholeTone[1] = true; wholeTone[2] = false; wholeTone[3] = true; wholeTone[4] = true; wholeTone[5] = false; wholeTone[6] = true; }
        if(accidental == 1) {wholeTone[0] = true; wholeTone[1] = true; wholeTone[2] = false; wholeTone[3] = true; wholeTone[4] = true; wholeTone[5] = true; wholeTone[6] = false; }
        if(accidental == 2) {wholeTone[0] = true; wholeTone[1] = true; wholeTone[2] = true; wholeTone[3] = false; wholeTone[4] = true; wholeTone[5] = true; wholeTone[6] = false;  }
        if(accidental == 3) {wholeTone[0] = false; wholeTone[1] = true; wholeTone[2] = true; wholeTone[3] = false; wholeTone[4] = true; wholeTone[5] = true; wholeTone[6] = true; }
        if(accidental == 4) {wholeTone[0] = false; wholeTone[1] = true; wholeTone[2] = true; wholeTone[3] = true; wholeTone[4] = false; wholeTone[5] = true; wholeTone[6] = true;  }
        if(accidental == 5) {wholeTone[0] = true; wholeTone[1] = false; wholeTone[2] = true; wholeTone[3] = true; wholeTone[4] = false; wholeTone[5] = true; wholeTone[6] = true;  }

        if(accidental == -1) {wholeTone[0] = true; wholeTone[1] = false; wholeTone[2] = true; wholeTone[3] = true; wholeTone[4] = true; wholeTone[5] = false; wholeTone[6] = true; }
        if(accidental == -2) {wholeTone[0] = true; wholeTone[1] = false; wholeTone[2] = true; wholeTone[3] = true; wholeTone[4] = false; wholeTone[5] = true; wholeTone[6] = true;  }
        if(accidental == -3) {wholeTone[0] = false; wholeTone[1] = true; wholeTone[2] = true; wholeTone[3] = true; wholeTone[4] = false; wholeTone[5] = true; wholeTone[6] = true; }
        if(accidental == -4) {wholeTone[0] = false; wholeTone[1] = true; wholeTone[2] = true; wholeTone[3] = false; wholeTone[4] = true; wholeTone[5] = true; wholeTone[6] = true;  }
        if(accidental == -5) {wholeTone[0] = true; wholeTone[1] = true; wholeTone[2] = true; wholeTone[3] = false; wholeTone[4] = true; wholeTone[5] = true; wholeTone[6] = false; }
        if(accidental == 6) {wholeTone[0] = true; wholeTone[1] = false; wholeTone[2] = true; wholeTone[3] = true; wholeTone[4] = true; wholeTone[5] = false; wholeTone[6] = true;  }
        if(accidental == -6) {wholeTone[0] = true; wholeTone[1] = true; wholeTone[2] = false; wholeTone[3] = true; wholeTone[4] = true; wholeTone[5] = true; wholeTone[6] = false;  }
    }

}
