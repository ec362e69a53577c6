/*
 * ViewModel holding menu settings and the open song's data for MainActivity.
 */
package com.zenvero.PianoScore;

import androidx.lifecycle.ViewModel;

public class MenuData extends ViewModel {
    byte clef, selectFilter, difficulty;
    byte AccIndex;
    int tempo, bpm;
    public SongData songData;
}
