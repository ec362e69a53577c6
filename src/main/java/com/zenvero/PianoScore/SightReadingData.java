package com.zenvero.PianoScore;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

/**
 * Kept in a ViewModel so score, beat and key survive activity recreation, such as a rotation.
 */
public class SightReadingData extends ViewModel {
    int maxNotes;
    int dispX;
    byte difficulty;
    int total, caught, createAt;
    float currentBeat;
    boolean created;
    byte clef;

    // true where the step from this staff position (0 = G) to the next one is a whole tone in the current key
    boolean[] s = new boolean[7];
    byte accIndex;

    int bpm;
    ArrayList<Byte> activeKeys = new ArrayList<> ();

    void initialize(int dispX, byte clef, byte difficulty, int bpm, byte accIndex) {
        // Runs only once per ViewModel, so a repeated call keeps the running session's values.
        if (created) return;
        created = true;
        this.dispX = dispX;
        this.clef = clef;
        this.difficulty = difficulty;
        this.bpm = bpm;
        this.accIndex = accIndex;
        determineNaturals(accIndex);
        // Beats in three seconds, using integer division: 120 bpm gives 6, 100 bpm gives 5.
        createAt = 3 * bpm / 60;
    }

    /**
     * Fills s for key indexes -6 to 6; any other value leaves s unchanged.
     */
    private void determineNaturals(byte accidental){
        if(accidental == 0) {s[0] = true; s[1] = true; s[2] = false; s[3] = true; s[4] = true; s[5] = false; s[6] = true; }
        if(accidental == 1) {s[0] = true; s[1] = true; s[2] = false; s[3] = true; s[4] = true; s[5] = true; s[6] = false; }
        if(accidental == 2) {s[0] = true; s[1] = true; s[2] = true; s[3] = false; s[4] = true; s[5] = true; s[6] = false;  }
        if(accidental == 3) {s[0] = false; s[1] = true; s[2] = true; s[3] = false; s[4] = true; s[5] = true; s[6] = true; }
        if(accidental == 4) {s[0] = false; s[1] = true; s[2] = true; s[3] = true; s[4] = false; s[5] = true; s[6] = true;  }
        if(accidental == 5) {s[0] = true; s[1] = false; s[2] = true; s[3] = true; s[4] = false; s[5] = true; s[6] = true;  }

        if(accidental == -1) {s[0] = true; s[1] = false; s[2] = true; s[3] = true; s[4] = true; s[5] = false; s[6] = true; }
        if(accidental == -2) {s[0] = true; s[1] = false; s[2] = true; s[3] = true; s[4] = false; s[5] = true; s[6] = true;  }
        if(accidental == -3) {s[0] = false; s[1] = true; s[2] = true; s[3] = true; s[4] = false; s[5] = true; s[6] = true; }
        if(accidental == -4) {s[0] = false; s[1] = true; s[2] = true; s[3] = false; s[4] = true; s[5] = true; s[6] = true;  }
        if(accidental == -5) {s[0] = true; s[1] = true; s[2] = true; s[3] = false; s[4] = true; s[5] = true; s[6] = false; }
        if(accidental == 6) {s[0] = true; s[1] = false; s[2] = true; s[3] = true; s[4] = true; s[5] = false; s[6] = true;  }
        if(accidental == -6) {s[0] = true; s[1] = true; s[2] = false; s[3] = true; s[4] = true; s[5] = true; s[6] = false;  }
    }

}
