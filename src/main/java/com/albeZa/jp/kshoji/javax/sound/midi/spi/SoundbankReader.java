/*
 * Abstract contract for loading a Soundbank from a File, an InputStream or a URL.
 */
package com.albeZa.jp.kshoji.javax.sound.midi.spi;

import com.albeZa.jp.kshoji.javax.sound.midi.InvalidMidiDataException;
import com.albeZa.jp.kshoji.javax.sound.midi.Soundbank;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public abstract class SoundbankReader {
    /**
     * Each overload may throw InvalidMidiDataException or IOException.
     */
    public abstract Soundbank getSoundbank(File file) throws InvalidMidiDataException, IOException;

    public abstract Soundbank getSoundbank(InputStream inputStream) throws InvalidMidiDataException, IOException;

    public abstract Soundbank getSoundbank(URL url) throws InvalidMidiDataException, IOException;
}
