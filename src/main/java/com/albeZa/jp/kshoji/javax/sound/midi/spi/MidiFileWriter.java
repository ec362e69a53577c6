/*
 * Abstract MIDI writer: subclasses report the file types they can write, in general or for one
 * Sequence, and the support checks scan those arrays before a write call.
 */
package com.albeZa.jp.kshoji.javax.sound.midi.spi;

import com.albeZa.jp.kshoji.javax.sound.midi.Sequence;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public abstract class MidiFileWriter {
    public abstract int[] getMidiFileTypes();

    /**
     * Lets a subclass narrow the supported types for a particular sequence.
     */
    public abstract int[] getMidiFileTypes(Sequence sequence);

    /**
     * True only if fileType is one of getMidiFileTypes(); an empty array means no type is supported.
     */
    public boolean isFileTypeSupported(int fileType) {
        for (int type : getMidiFileTypes()) {
            if (fileType == type) {
                return true;
            }
        }
        return false;
    }

    public boolean isFileTypeSupported(int fileType, Sequence sequence) {
        // Same linear scan as above, but over the types reported for this sequence; an empty array
        // gives false.
        for (int type : getMidiFileTypes(sequence)) {
            if (fileType == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both write overloads return an int whose meaning subclasses define and signal write failures
     * with IOException.
     */
    public abstract int write(Sequence sequence, int fileType, File file) throws IOException;

    public abstract int write(Sequence sequence, int fileType, OutputStream outputStream) throws IOException;
}
