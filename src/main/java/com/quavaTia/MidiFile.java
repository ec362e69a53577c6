package com.quavaTia;

import com.alvonix.Alvonix;
import com.domain.FullScore;
import com.domain.Note;
import com.domain.NoteGroup;
import com.domain.NoteTimeTick;
import com.domain.OctaveRange;
import com.domain.Staff;
import com.domain.Track;
import com.domain.Voice;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads a Standard MIDI File (format 0 or 1) into a FullScore whose tracks AlbeZa plays: one Track
 * per file track and channel that holds notes, ticks scaled from the file's division to
 * Alvonix.PPQN, one NoteTimeTick per start tick and one NoteGroup per sounding length there (each
 * length in its own voice), all on staff 1. Channel 10 makes the track percussion; the channel's
 * program change sets its patch. Meta and sysex events are skipped.
 */
public class MidiFile {
    public FullScore fullScore = new FullScore();
    private int division;

    public MidiFile(InputStream inputStream) throws IOException {
        DataInputStream in = new DataInputStream(inputStream);
        byte[] id = new byte[4];
        while (in.read(id) == 4) {
            byte[] chunk = new byte[in.readInt()];
            in.readFully(chunk);
            String type = new String(id, "US-ASCII");
            if (type.equals("MThd")) division = ((chunk[4] & 0xFF) << 8) | (chunk[5] & 0xFF);
            else if (type.equals("MTrk")) readTrack(chunk);
        }
        in.close();
    }

    private void readTrack(byte[] b) {
        // per channel: start ticks (file units) of sounding notes by pitch, and the finished notes
        // as {start, length, pitch}
        Map<Integer, Map<Integer, List<Long>>> open = new HashMap<>();
        Map<Integer, List<long[]>> notes = new TreeMap<>();
        int[] programs = new int[16];
        int pos = 0;
        int status = 0;
        long tick = 0;
        while (pos < b.length) {
            long delta = 0;
            int c;
            do {
                c = b[pos++] & 0xFF;
                delta = (delta << 7) | (c & 0x7F);
            } while ((c & 0x80) != 0);
            tick += delta;

            int s = b[pos] & 0xFF;
            if (s == 0xFF || s == 0xF0 || s == 0xF7) {
                // meta (FF type length data) or sysex (F0/F7 length data): skipped
                pos += s == 0xFF ? 2 : 1;
                int length = 0;
                do {
                    c = b[pos++] & 0xFF;
                    length = (length << 7) | (c & 0x7F);
                } while ((c & 0x80) != 0);
                pos += length;
                continue;
            }
            // a data byte in place of a status byte repeats the previous status (running status)
            if (s >= 0x80) {
                status = s;
                pos++;
            }
            int command = status & 0xF0;
            int channel = status & 0x0F;
            int data1 = b[pos++] & 0xFF;
            int data2 = (command == 0xC0 || command == 0xD0) ? 0 : b[pos++] & 0xFF;

            if (!open.containsKey(channel)) open.put(channel, new HashMap<>());
            if (!notes.containsKey(channel)) notes.put(channel, new ArrayList<>());
            Map<Integer, List<Long>> sounding = open.get(channel);
            if (command == 0x90 && data2 > 0) {
                if (!sounding.containsKey(data1)) sounding.put(data1, new ArrayList<>());
                sounding.get(data1).add(tick);
            } else if ((command == 0x80 || command == 0x90) && sounding.containsKey(data1) && !sounding.get(data1).isEmpty()) {
                long start = sounding.get(data1).remove(0);
                notes.get(channel).add(new long[]{start, tick - start, data1});
            } else if (command == 0xC0) {
                // the program in force when the channel's first note starts
                if (notes.get(channel).isEmpty() && sounding.isEmpty()) programs[channel] = data1;
            }
        }

        for (Map.Entry<Integer, List<long[]>> entry : notes.entrySet()) {
            if (entry.getValue().isEmpty()) continue;
            Track track = new Track(fullScore);
            track.patch = (byte) programs[entry.getKey()];
            track.percussion = entry.getKey() == 9;
            buildTrack(track, entry.getValue());
        }
    }

    private void buildTrack(Track track, List<long[]> notes) {
        Staff staff = new Staff(track, 1);
        // start tick -> sounding length -> group, so ticks are made in ascending order
        TreeMap<Long, Map<Integer, List<Integer>>> byTick = new TreeMap<>();
        for (long[] n : notes) {
            long start = n[0] * Alvonix.PPQN / division;
            int length = (int) (n[1] * Alvonix.PPQN / division);
            if (!byTick.containsKey(start)) byTick.put(start, new TreeMap<>());
            Map<Integer, List<Integer>> lengths = byTick.get(start);
            if (!lengths.containsKey(length)) lengths.put(length, new ArrayList<>());
            lengths.get(length).add((int) n[2]);
        }
        for (Map.Entry<Long, Map<Integer, List<Integer>>> entry : byTick.entrySet()) {
            NoteTimeTick noteTimeTick = new NoteTimeTick(track, entry.getKey());
            int voiceId = 0;
            for (Map.Entry<Integer, List<Integer>> length : entry.getValue().entrySet()) {
                Voice voice = track.voices.containsKey(voiceId) ? track.voices.get(voiceId) : new Voice(track, voiceId);
                voiceId++;
                NoteGroup group = new NoteGroup(voice, noteTimeTick, staff, length.getKey(), null, 0);
                voice.noteGroups.put(entry.getKey(), group);
                for (int pitch : length.getValue())
                    group.noteOrRests.add(new Note(group, pitch, null, OctaveRange.int2OctaveRange(pitch / 12 - 1), null));
            }
        }
    }
}
