package com.albeZa.jp.kshoji.javax.sound.midi.spi;

import com.albeZa.jp.kshoji.javax.sound.midi.Sequence;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public abstract class MidiFileWriter {
    public abstract int[] getMidiFileTypes();

    public abstract int[] getMidiFileTypes(Sequence sequence);

    /**
     * True only if i is one of getMidiFileTypes(); an empty array means no type is supported.
     */
    public boolean isFileTypeSupported(int i) {
        for (int i2 : getMidiFileTypes()) {
            if (i == i2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same check, but against the types this writer offers for the given sequence.
     */
    public boolean isFileTypeSupported(int i, Sequence sequence) {
        for (int i2 : getMidiFileTypes(sequence)) {
            if (i == i2) {
                return true;
            }
        }
        return false;
    }

    public abstract int write(Sequence sequence, int i, File file) throws IOException;

    public abstract int write(Sequence sequence, int i, OutputStream outputStream) throws IOException;
}
