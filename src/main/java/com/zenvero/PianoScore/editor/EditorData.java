/*
 * Holds the editor's shared state in a view model: the loaded score, playback engine, view
 * scaling, track list and colors. initialize fills it once, and the activity and the views that
 * fetch it from the editor activity then read it.
 */
package com.zenvero.PianoScore.editor;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModel;

import com.domain.FullScore;
import com.domain.TimeSignature;
import com.zenvero.PianoScore.Global;
import com.zenvero.PianoScore.R;
import com.quavaTia.Import;
import com.albeZa.AlbeZa;
import com.albeZa.cn.sherlock.com.sun.media.sound.ModelInstrument;
import com.albeZa.cn.sherlock.com.sun.media.sound.ModelPatch;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class EditorData extends ViewModel {
    Mode mode;
    int dispX;
    int bpm = 120;
    float scaleX = Global.PPQN * 6 * 4;
    int startX;
    /**
     * Pitch at the bottom edge of the keyboard view; scaleY is how many semitones fit in the
     * view's height, so the defaults span 57 to 77.
     */
    float startY = 57;
    float scaleY = 20;
    int gridX = Global.PPQN;
    float startCell;
    float visibleCells;
    FullScore fullScore;
    Track track; //currently selected track at track list
    ArrayList<Track> trackList;
    AlbeZa player;
    int trackWidth;
    int trackHeight;
    int cellTick;
    int numOfBars;
    long songMaxTick;
    byte channel;
    int bgColor;
    int color1;
    int color2;
    int grey;

    void initialize(Context ctx, int width) {
        // The view model outlives activity recreation, so a rotated Editor calls this again on the
        // same instance; the flag keeps the score from being reloaded.
        if (created) return;
        created = true;
        dispX = width;
        mode = Mode.OVERVIEW;
        try {
            fullScore = Import.decodeXML("Jingle Bells.musicxml", false, (byte) 1, ctx);
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }

        // The last tick is the start tick of the final entry in the first track's noteTimeTicks,
        // so that list must not be empty.
        songMaxTick = fullScore.tracks.get(0).noteTimeTicks.get(fullScore.tracks.get(0).noteTimeTicks.size() - 1).getStartTick();
        TimeSignature ts = fullScore.tracks.get(0).timeSignatures.first().timeSignature;
        // ticks of one bar
        cellTick = ts.counter * Global.PPQN * 4 / ts.denominator;
        numOfBars = fullScore.tracks.get(0).bars.size();
        player = new AlbeZa(fullScore, bpm);

        bgColor = ContextCompat.getColor(ctx, R.color.editorDark);
        color1 = Color.parseColor("#303C49");
        color2 = Color.parseColor("#505A6A");
        grey = Color.parseColor("#6A6C75");

        //View specific
        visibleCells = Math.min(numOfBars, 16);
        // Both tracks wrap the score's first track; the second loads the percussion patch for bank
        // 0, program 0.
        trackList = new ArrayList<>();
        trackList.add(new Track((ModelInstrument) Global.global.soundBank.getInstrument(new ModelPatch(0, 0, false)), R.drawable.i_piano, "Piano", "Grand Piano", getTrackColor(0), fullScore.tracks.get(0)));
        trackList.add(new Track((ModelInstrument) Global.global.soundBank.getInstrument(new ModelPatch(0, 0, true)), R.drawable.i_drumset, "Beatline", "Kit 04", getTrackColor(1),  fullScore.tracks.get(0)));
    }
    private boolean created;

    private int getTrackColor(int index) {
        // Colors cycle every six tracks, so index 7 gets the second color; a negative index leaves
        // a negative remainder, matches no case and yields 0.
        switch (index % 6) { //amount of patterns
            case 0: return Color.parseColor("#583BC5");
            case 1: return Color.parseColor("#1C98C6");
            case 2: return Color.parseColor("#1CB774");
            case 3: return Color.parseColor("#AFC51E");
            case 4: return Color.parseColor("#C5971E");
            case 5: return Color.parseColor("#C02C67");
        }
        return 0;
    }
}
