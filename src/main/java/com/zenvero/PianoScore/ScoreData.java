/*
 * ViewModel for one score session: the parsed score with optional MIDI tracks, tempo, progress,
 * mode, pause and key lists. initialize builds everything once per instance, and later calls
 * return at once.
 */
package com.zenvero.PianoScore;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import com.domain.FullScore;
import com.quavaTia.Import;
import com.albeZa.AlbeZa;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class ScoreData extends ViewModel {

    boolean midFile, resetProgress;
    FullScore fullScore;
    AlbeZa albeza;
    byte progress;
    int bpm, originalBpm, noteCursor;

    boolean requestAbo, premiumRequired;
    PractiseMode practiseMode = PractiseMode.PRACTISE;
    byte handMode;
    boolean paused, backingTrackMuted;
    State state = State.RUNNING;
    boolean toggleMenu = true;
    private boolean created;
    ArrayList<Byte> activeKeys = new ArrayList<>(), releaseKeys = new ArrayList<>();

    boolean close = true;

    void initialize(Context context, String name, boolean custom, byte progress, int bpm, boolean premiumRequired, boolean listen) {
        // The created flag is set before loading, so a failed load is never retried on this
        // instance.
        if(created) return;
        created = true;
        this.progress = progress;
        // originalBpm keeps the starting tempo, while bpm may be changed later.
        this.bpm = this.originalBpm = bpm;
        this.premiumRequired = premiumRequired;
        if(listen) practiseMode = PractiseMode.LISTEN;
        // A missing or malformed file leaves fullScore null and nothing else is built;
        // ScoreActivity then closes again.
        try { fullScore = Import.decodeXML(name + ".musicxml", custom, (byte) 1, context); } catch (XmlPullParserException | IOException e) { e.printStackTrace(); return; }
        // The MIDI file is looked up by the bare name; when it is found, its tracks are appended
        // after the MusicXML tracks and midFile is set.
        FullScore score = Import.decodeMIDI(name, context);
        if(score != null) {
            fullScore.tracks.addAll(score.tracks);
            midFile = true;
        }
        // Built last, so it receives the merged score together with the starting bpm.
        albeza = new AlbeZa(fullScore, bpm);
    }

}
