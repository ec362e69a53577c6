/*
 * Abstract reader contract for MIDI data: each source kind (File, InputStream, URL) has one method
 * that returns a MidiFileFormat and one that returns a parsed Sequence.
 */
package com.albeZa.jp.kshoji.javax.sound.midi.spi;

import com.albeZa.jp.kshoji.javax.sound.midi.InvalidMidiDataException;
import com.albeZa.jp.kshoji.javax.sound.midi.MidiFileFormat;
import com.albeZa.jp.kshoji.javax.sound.midi.Sequence;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public abstract class MidiFileReader {
    /**
     * Declared to throw InvalidMidiDataException and IOException, so callers of every overload
     * must handle both.
     */
    public abstract MidiFileFormat getMidiFileFormat(File file) throws InvalidMidiDataException, IOException;

    public abstract MidiFileFormat getMidiFileFormat(InputStream inputStream) throws InvalidMidiDataException, IOException;

    public abstract MidiFileFormat getMidiFileFormat(URL url) throws InvalidMidiDataException, IOException;

    /**
     * These Sequence overloads take the same three sources as the format overloads above, but
     * return a Sequence instead of a MidiFileFormat.
     */
    public abstract Sequence getSequence(File file) throws InvalidMidiDataException, IOException;

    public abstract Sequence getSequence(InputStream inputStream) throws InvalidMidiDataException, IOException;

    public abstract Sequence getSequence(URL url) throws InvalidMidiDataException, IOException;
}
