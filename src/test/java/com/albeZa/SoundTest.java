/*
 * Builds small scores by hand, plays them through AlbeZa at 120 bpm while the output is written to
 * a temporary WAV file, and reduces the recording to one peak per 10 ms block so timing, muting,
 * ties and channel mapping can be checked by block index. record sets the system property before
 * playback and peaks clears it before reading the file, so each recording spans exactly the calls
 * between them; stopRecording clears it again after each test. Tests that need the synthesizer
 * reach AlbeZa's private synth field by reflection.
 */
package com.albeZa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.albeZa.cn.sherlock.com.sun.media.sound.AudioFileSoundbankReader;
import com.albeZa.cn.sherlock.com.sun.media.sound.SoftSynthesizer;
import com.albeZa.jp.kshoji.javax.sound.midi.Patch;
import com.albeZa.jp.kshoji.javax.sound.midi.ShortMessage;
import com.albeZa.jp.kshoji.javax.sound.midi.Soundbank;
import com.alvonix.Alvonix;
import com.domain.FullScore;
import com.domain.Note;
import com.domain.NoteGroup;
import com.domain.NoteTimeTick;
import com.domain.Staff;
import com.domain.Track;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.Consumer;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/** The player and the soundbanks sound through the synthesizer into the loudspeaker stand-in's file. */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {
    private static final int Q = Alvonix.PPQN; // a quarter lasts 500 ms at 120 bpm, 50 blocks of 10 ms
    /**
     * JUnit makes a new instance for each test method, so every test starts from an empty score.
     */
    private final FullScore score = new FullScore();
    private File wav;

    @After
    public void stopRecording() {
        System.clearProperty("pianoscore.audio");
    }

    /**
     * The group gets no voice and is filled with the note directly; callers set ties or other
     * fields on the returned Note.
     */
    private static Note note(Track track, Staff staff, long tick, int value, int pitch) {
        NoteGroup ng = new NoteGroup(null, new NoteTimeTick(track, tick), staff, value, null, 0);
        Note n = new Note(ng, pitch, null, null, null);
        ng.noteOrRests.add(n);
        return n;
    }

    /**
     * Points the recording property at a fresh temporary file, deleted when the JVM exits; play
     * calls this after configuring the player and right before start.
     */
    private void record() throws Exception {
        wav = File.createTempFile("sound", ".wav");
        wav.deleteOnExit();
        System.setProperty("pianoscore.audio", wav.getPath());
        Thread.sleep(50);
    }

    /** The loudest sample of every 10 ms of the recording. */
    private int[] peaks() throws Exception {
        System.clearProperty("pianoscore.audio");
        Thread.sleep(50);
        byte[] b = Files.readAllBytes(wav.toPath());
        // Skips the 44-byte WAV header; each block is 882 16-bit samples (1764 bytes) and a
        // trailing partial block is dropped, so 44 + 3 * 1764 + 100 bytes give 3 peaks.
        int[] peaks = new int[(b.length - 44) / 1764];
        // Samples are little-endian: the low byte is masked, the high byte keeps its sign, and the
        // short cast gives the signed value whose magnitude is kept.
        for (int i = 0; i < peaks.length * 882; i++)
            peaks[i / 882] = Math.max(peaks[i / 882], Math.abs((short) ((b[44 + 2 * i] & 0xff) | (b[45 + 2 * i] << 8))));
        return peaks;
    }

    /**
     * Plays the score at 120 bpm for ms, stops and gives the peaks from the first sound on (block
     * 0); a note due 1 s after the first sounds at block 100.
     */
    private int[] play(int ms, Consumer<AlbeZa> before) throws Exception {
        // before runs after the player is built and before recording starts, so solo and mute
        // settings apply from the first note.
        AlbeZa player = new AlbeZa(score, 120);
        before.accept(player);
        record();
        player.start(0);
        Thread.sleep(ms);
        player.stop();
        // The 1.5 s after stop stays in the recording, so a 1200 ms run yields about 270 blocks
        // minus the silent lead-in, which the length checks rely on.
        Thread.sleep(1500);
        int[] p = peaks();
        // Blocks below 1000 before the first sound are dropped so block 0 is the first attack
        // whatever the start latency; if nothing sounds the result is empty.
        int onset = 0;
        while (onset < p.length && p[onset] < 1000) onset++;
        return Arrays.copyOfRange(p, onset, p.length);
    }

    /**
     * Both helpers clamp to to the array length; on an empty range max gives 0 and min gives
     * Integer.MAX_VALUE.
     */
    private static int max(int[] peaks, int from, int to) {
        int m = 0;
        for (int i = from; i < Math.min(to, peaks.length); i++) m = Math.max(m, peaks[i]);
        return m;
    }

    private static int min(int[] peaks, int from, int to) {
        int m = Integer.MAX_VALUE;
        for (int i = from; i < Math.min(to, peaks.length); i++) m = Math.min(m, peaks[i]);
        return m;
    }

    /**
     * Reads AlbeZa's private synth field by reflection so tests can solo channels and read their
     * programs.
     */
    private static SoftSynthesizer synth(AlbeZa player) throws Exception {
        Field f = AlbeZa.class.getDeclaredField("synth");
        f.setAccessible(true);
        return (SoftSynthesizer) f.get(player);
    }

    @Test
    public void scoreSoundsWhileNotesPlayAndStopsOnStop() throws Exception {
        Track t = new Track(score);
        Staff s = new Staff(t, 1);
        // Four quarters of pitches 60, 62, 64 and 66 would last 200 blocks, so stopping at 1200 ms
        // cuts the third note short.
        for (int i = 0; i < 4; i++) note(t, s, (long) i * Q, Q, 60 + 2 * i);
        int[] p = play(1200, player -> { });
        // stopped at about block 120
        assertTrue(min(p, 0, 110) > 1000);
        // More than 250 blocks shows the recording ran on well past the stop.
        assertTrue(p.length > 250);
        // From block 190, about 70 blocks after the stop, the level must be under a fiftieth of
        // the opening attack, so stop silences held notes.
        assertTrue(max(p, 190, p.length) < max(p, 0, 10) / 50);
    }

    @Test
    public void notesSoundWhenTheirTickIsDueAndNotBefore() throws Exception {
        Track t = new Track(score);
        Staff s = new Staff(t, 1);
        // The first note sits at tick Q, not 0, so only the trimming in play makes it block 0; the
        // second is two quarters later.
        note(t, s, Q, Q / 2, 60);
        note(t, s, 3 * Q, Q / 2, 64);
        int[] p = play(2000, player -> { });
        // the second note is due 1 s after the first (block 100), not before
        assertTrue(max(p, 75, 95) < max(p, 0, 10) / 20);
        // Within 20 blocks of block 100 the level must reach a tenth of the first attack.
        assertTrue(max(p, 100, 120) > max(p, 0, 10) / 10);
    }

    @Test
    public void tiedNotesSoundOnceWithTheirSummedLength() throws Exception {
        Track t = new Track(score);
        Staff s = new Staff(t, 1);
        Note first = note(t, s, 0, Q, 60);
        Note second = note(t, s, Q, Q, 60);
        // Both links are set, matching what the import test expects of a decoded tie.
        first.nextTied = second;
        second.previousTied = first;
        int[] p = play(1500, player -> { });
        // one attack, none when the second note is due (block 38), held till block 95
        assertTrue(max(p, 35, 50) <= max(p, 25, 35));
        // Block 80 lies past the first quarter's 50 blocks, so sound there shows the note held for
        // the summed length.
        assertTrue(p[80] > max(p, 0, 10) / 10);
        // By block 155 the held note must have died away.
        assertTrue(max(p, 155, 210) < max(p, 0, 10) / 50);
    }

    @Test
    public void percussionUsesChannel9AndTracksFrom9OnShiftByOne() throws Exception {
        // Nine empty tracks put the melodic track at index 9 and the drums at index 10.
        for (int i = 0; i < 9; i++) new Track(score);
        Track melodic = new Track(score);
        note(melodic, new Staff(melodic, 1), 0, Q / 2, 60);
        Track drums = new Track(score);
        drums.percussion = true;
        note(drums, new Staff(drums, 1), 2 * Q, Q / 2, 38);
        // Soloing channel 10 leaves the drum at block 100 unheard; soloing channel 9 leaves the
        // melodic note unheard, so the drum becomes block 0.
        for (int channel : new int[] {10, 9}) {
            int[] p = play(1500, player -> {
                // Consumer can't throw checked exceptions, so a reflection failure is rethrown
                // unchecked.
                try {
                    synth(player).getChannels()[channel].setSolo(true);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            // channel 10 alone sounds track 9 and channel 9 alone the drums, each once
            assertTrue(max(p, 80, 140) < max(p, 0, 10) / 20);
        }
        AlbeZa player = new AlbeZa(score, 120);
        // With the percussion flag the change lands on channel 9 whatever the track, while track 9
        // without it lands on channel 10, as the assertions require.
        player.programChange((byte) 1, 3, true);
        player.programChange((byte) 9, 40, false);
        assertEquals(3, synth(player).getChannels()[9].getProgram());
        assertEquals(40, synth(player).getChannels()[10].getProgram());
    }

    @Test
    public void mutedStaffsAndTracksStaySilent() throws Exception {
        Track t = new Track(score);
        Staff right = new Staff(t, 1);
        note(t, right, 0, Q / 2, 72);
        note(t, new Staff(t, 2), 2 * Q, Q / 2, 48);
        Track backing = new Track(score);
        note(backing, new Staff(backing, 1), 4 * Q, Q / 2, 67);
        // Muting goes through the player's per-track info, indexed in track order, before
        // recording starts.
        int[] p = play(2500, player -> {
            player.trackInfo.get(0).muteStaff(2);
            player.trackInfo.get(1).muteTrack();
        });
        // staff 1 sounds at block 0; staff 2 (block 100) and track 1 (block 200) stay silent
        assertTrue(p.length > 250);
        // Everything from block 80 on, covering the staff 2 note at block 100 and the backing note
        // at block 200, must stay under a twentieth of the first attack.
        assertTrue(max(p, 80, p.length) < max(p, 0, 10) / 20);
    }

    @Test
    public void wavFileBecomesAnInstrumentThatPlays() throws Exception {
        // One second of a 440 Hz sine at 44100 Hz, mono, 16-bit little-endian, amplitude 16000.
        byte[] sine = new byte[44100 * 2];
        for (int i = 0; i < sine.length / 2; i++) {
            short v = (short) (16000 * Math.sin(i * 2 * Math.PI * 440 / 44100));
            sine[2 * i] = (byte) v;
            sine[2 * i + 1] = (byte) (v >> 8);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // AudioSystem adds the WAVE header so the bytes form a complete .wav.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(sine), new AudioFormat(44100, 16, 1, true, false), 44100),
                AudioFileFormat.Type.WAVE, out);
        File file = File.createTempFile("sample", ".wav");
        Files.write(file.toPath(), out.toByteArray());
        AudioFileSoundbankReader reader = new AudioFileSoundbankReader();
        ByteArrayInputStream notAudio = new ByteArrayInputStream("no audio".getBytes());
        // A stream that isn't audio gives no soundbank, and reading it afterwards still yields its
        // first byte 'n', so the reader must not leave it consumed.
        assertNull(reader.getSoundbank(notAudio));
        assertEquals('n', notAudio.read());
        // The same data is loaded once from a stream and once from the temporary file; each bank's
        // instrument at bank 0, program 0 must play.
        for (Soundbank bank : new Soundbank[] {reader.getSoundbank(new ByteArrayInputStream(out.toByteArray())), reader.getSoundbank(file)}) {
            SoftSynthesizer synth = new SoftSynthesizer();
            synth.open();
            synth.loadInstrument(bank.getInstrument(new Patch(0, 0)));
            record();
            ShortMessage on = new ShortMessage();
            on.setMessage(ShortMessage.NOTE_ON, 0, 72, 100);
            // Timestamp -1 sends the note-on at once; this test reads the raw peaks without the
            // onset trim of play.
            synth.getReceiver().send(on, -1);
            Thread.sleep(400);
            assertTrue(max(peaks(), 0, 100) > 1000);
        }
    }
}
