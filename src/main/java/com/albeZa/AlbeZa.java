/*
 * Plays a FullScore in real time through a software synthesizer. The constructor opens the
 * synthesizer, loads each track's instrument and builds the per-track mute state. start launches a
 * Processor thread that runs a pass at most about every 8 ms. Each pass turns wall-clock time into
 * a tick position, releases notes whose end tick has been reached, and starts each unmuted note
 * whose time falls between the previous tick and the current one. The tick clock is anchored by
 * msAtZero and bpm, which synchronize and bpmChange can move during playback.
 */
package com.albeZa;

import com.domain.FullScore;
import com.domain.Note;
import com.domain.NoteGroup;
import com.domain.NoteOrRest;
import com.domain.NoteTimeTick;
import com.domain.Track;
import com.zenvero.PianoScore.Global;
import com.alvonix.Alvonix;
import com.albeZa.cn.sherlock.com.sun.media.sound.ModelPatch;
import com.albeZa.cn.sherlock.com.sun.media.sound.SoftSynthesizer;
import com.albeZa.jp.kshoji.javax.sound.midi.InvalidMidiDataException;
import com.albeZa.jp.kshoji.javax.sound.midi.MidiUnavailableException;
import com.albeZa.jp.kshoji.javax.sound.midi.Patch;
import com.albeZa.jp.kshoji.javax.sound.midi.ShortMessage;
import com.utils.CoIndexList;

import java.util.ArrayList;

public class AlbeZa {
    /**
     * Minimum gap in milliseconds between two passes of the playback loop.
     */
    private static final int PROCESS_RATE_MS = 8;

    private Processor processor;
    /**
     * Current playback position in score ticks, recomputed by the processor thread on each pass
     * and used by startSound to place note releases.
     */
    private long tick;
    /**
     * Notes waiting to be released; the length-taking startSound adds to it, the processor loop
     * drains it, and muteAll clears it.
     */
    private ArrayList<TurnOff> turnOffs = new ArrayList<>();

    public ArrayList<TrackInfo> trackInfo = new ArrayList<>();
    private FullScore fullScore;
    private SoftSynthesizer synth = new SoftSynthesizer();
    public boolean muted;
    /**
     * End of the window handled by the previous pass, so the next pass reads notes from here up to
     * tick and no time position falls between two passes.
     */
    private long lastTick;
    /**
     * Wall-clock time in milliseconds that corresponds to tick 0; the current tick is derived from
     * the time elapsed since it.
     */
    private long msAtZero;
    private int bpm;

    public AlbeZa(FullScore score, int bpm) {
        try {
            synth.open();
            synth.loadInstrument(Global.global.soundBank.getInstrument(new Patch(0,0)));
            synth.getChannels()[0].programChange(0);
        } catch (MidiUnavailableException e) {
            e.printStackTrace();
        }

        // One TrackInfo is added per track in track order, so trackInfo indices match the track
        // indices the playback loop uses.
        loadRequiredInstruments(score);

        this.fullScore = score;
        this.bpm = bpm;

        try {
            synth.open();
        } catch (MidiUnavailableException e) {
            e.printStackTrace();
        }

        synth.loadInstrument(Global.global.soundBank.getInstrument(new Patch(0, 0)));
        synth.getChannels()[0].programChange(0);
    }

    public void start(long offsetTick) {
        // A second start while the thread runs is ignored, so only one Processor drives the
        // synthesizer.
        if (processor != null && processor.mRunning) {
            return;
        }

        processor = new Processor();

        // tick and lastTick begin at the offset, so the first pass reads notes from there; a
        // negative offset is clamped to 0.
        tick = Math.max(0, offsetTick);
        lastTick = Math.max(0, offsetTick);

        // Places tick 0 in the past by the time the offset takes at the current tempo. For
        // example, an offset of 2*PPQN at 120 bpm gives 2*PPQN*60*1000/120/PPQN = 1000, so
        // msAtZero is one second before now and the first pass computes a tick near the offset.
        msAtZero = -1*offsetTick*60*1000/bpm/Alvonix.PPQN + System.currentTimeMillis();

        processor.start();
    }

    public void stop() {
        if (processor == null) {
            return;
        }

        // The thread exits after its current pass; waiting for it lets muteAll release every note
        // it started and drop every pending turn-off.
        processor.mRunning = false;
        try {
            processor.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        muteAll();
    }

    public boolean isRunning() {
        if (processor == null) return false;
        return processor.mRunning;
    }

    /**
     * Replaces the time anchor; the processor uses it on its next pass, so the playback position
     * can jump forward or back.
     */
    public void synchronize(long msAtZero) {
        this.msAtZero = msAtZero;
    }

    /**
     * Both values are replaced together because the tick formula multiplies the elapsed time by
     * bpm; changing bpm alone would rescale the whole elapsed time and move the position.
     */
    public void bpmChange(int bpm, long msAtZero) {
        this.bpm = bpm;
        this.msAtZero = msAtZero;
    }

    private void muteAll() {
        // Covers all 16 MIDI channels, including the percussion channel 9.
        for (int i = 0; i < 16; i++) {
            synth.getChannels()[i].allNotesOff();
        }

        // Pending turn-offs are dropped because their notes have just been silenced.
        turnOffs.clear();
    }

    private void loadRequiredInstruments(FullScore score) {
        for (int i = 0; i < score.tracks.size(); i++) {
            Track t = score.tracks.get(i);

            trackInfo.add(new TrackInfo(t, i, synth));

            synth.loadInstrument(Global.global.soundBank.getInstrument(new ModelPatch(0, t.patch, t.percussion)));
            // Selects the track's program on the channel that sChannel gives for this track index,
            // so that track's notes use its instrument.
            synth.getChannels()[sChannel(i, t.percussion)].programChange(t.patch);
        }
    }

    void muteTrack(byte trackId) {
        // Stops the notes sounding on this track's channel without touching any mute flags, so
        // later notes still play.
        synth.getChannels()[sChannel(trackId, fullScore.tracks.get(trackId).percussion)].allNotesOff();
    }

    public void startSound(byte instrument, int length, int pitch, byte velocity, boolean percussion) {
        // length is in ticks. Release is scheduled at 95% of it so that repeated notes
        // of the same pitch are separated. For example, 480 ticks ends 456 ticks after the current
        // position.
        turnOffs.add(new TurnOff(tick + (int)(length*0.95f), pitch, instrument, percussion));
        startSound(instrument, pitch, velocity, percussion);
    }

    public void startSound(byte instrument, int pitch, byte velocity, boolean percussion) {
        // instrument is a track index; sChannel turns it into the MIDI channel.
        byte chan = (byte) sChannel(instrument, percussion);

        ShortMessage msg = new ShortMessage();
        try {
            msg.setMessage(ShortMessage.NOTE_ON, chan, pitch, velocity);
            // A timestamp of -1 tells the receiver to handle the message at once rather than at a
            // scheduled time.
            synth.getReceiver().send(msg, -1);
        } catch (InvalidMidiDataException | MidiUnavailableException e) {
            e.printStackTrace();
        }
    }

    public void endSound(byte instrument, int pitch, boolean percussion) {
        byte chan = (byte) sChannel(instrument, percussion);

        ShortMessage msg = new ShortMessage();
        try {
            msg.setMessage(ShortMessage.NOTE_OFF, chan, pitch, 0);
            synth.getReceiver().send(msg, -1);
        } catch (InvalidMidiDataException | MidiUnavailableException e) {
            e.printStackTrace();
        }
    }

    public void programChange(byte instrument, int program, boolean percussion) {
        synth.getChannels()[sChannel(instrument, percussion)].programChange(program);
    }


    /**
     * Maps a track index to a MIDI channel. Percussion tracks share channel 9, tracks 0 to 8 keep
     * their index, and later tracks move up by one to step over channel 9; for example, track 9
     * uses channel 10 and track 12 uses channel 13.
     */
    static int sChannel(int trk, boolean percussion) {
        if (percussion) {
            return 9;
        } else if (trk < 9) {
            return trk;
        } else {
            return trk + 1;
        }
    }

    public class Processor extends Thread {
        /**
         * Volatile because stop clears it from another thread, and the loop must see that change
         * in order to exit.
         */
        private volatile boolean mRunning = true;
        @Override
        public void run() {
            long currentMillis;
            long dif;

            long previousMillis = System.currentTimeMillis();

            while (mRunning) {
                currentMillis = System.currentTimeMillis();
                dif = currentMillis - previousMillis;

                // If fewer than 8 ms have passed since the last pass, the thread sleeps for the
                // remainder and checks again.
                if (dif < PROCESS_RATE_MS) {
                    try {
                        sleep(PROCESS_RATE_MS-dif);
                    } catch(Exception e) {}

                    continue;
                }

                // Elapsed milliseconds since msAtZero, plus the synthesizer latency converted from
                // microseconds, become ticks. For example, 1000 ms at 120 bpm gives
                // 1000*120*PPQN/60/1000 = 2*PPQN. Times before the anchor give 0.
                tick = Math.max(0, (System.currentTimeMillis() + synth.getLatency()/1000 - msAtZero)*bpm*Alvonix.PPQN/60/1000);

                // Releases each pending note whose tick has been reached. i is stepped back after
                // a removal so the element that shifts into index i is not skipped.
                for (int i = 0; i < turnOffs.size(); i++) {
                    if (turnOffs.get(i).tick <= tick) {
                        endSound(turnOffs.get(i).channel, turnOffs.get(i).pitch, turnOffs.get(i).percussion);
                        turnOffs.remove(i);
                        i--;
                    }
                }

                for (byte trk = 0; trk < fullScore.tracks.size(); trk++) {
                    // Reads this track's note positions in the window from the previous pass's
                    // tick to the current one.
                    CoIndexList<NoteTimeTick> sliced = fullScore.tracks.get(trk).noteTimeTicks.sliceByKey(lastTick, tick);
                    for (int i = 0; i < sliced.size(); i++) {
                        for (NoteGroup ng:sliced.get(i).noteGroups) {
                            for (NoteOrRest nor:ng.noteOrRests) {
                                // Rests are ignored, and notes on a staff muted in this track's
                                // TrackInfo are skipped.
                                if (nor instanceof Note && !trackInfo.get(trk).muted.get(ng.staff)) {
                                    Note n = (Note)nor;
                                    // Only the first note of a tie chain starts sound; the later
                                    // tied notes are covered by its combined length.
                                    if (n.previousTied == null) {
                                        /* sum the values of tied notes */
                                        int value = ng.realValue;
                                        // After this loop n is the last note of the chain, so that
                                        // note's pitch is the one sent.
                                        while (n.nextTied != null) {
                                            n = n.nextTied;
                                            value += n.noteGroup.realValue;
                                        }

                                        startSound(trk, value, n.pitch, (byte) 100, fullScore.tracks.get(trk).percussion);
                                    }
                                }
                            }
                        }
                    }
                }

                lastTick = tick;
                previousMillis = currentMillis;
            }

            mRunning = false;
        }
    }
}
