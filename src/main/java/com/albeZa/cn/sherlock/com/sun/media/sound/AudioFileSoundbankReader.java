/*
 * Turns a plain audio file into a soundbank holding one instrument, whose single performer plays
 * the whole sample as a wavetable oscillator. The URL and stream entry points open an
 * AudioInputStream and hand it to the overload that takes one. The File overload opens the file as
 * audio only to check it, then builds the wavetable over the file's bytes. Unreadable or
 * unsupported input gives null instead of an exception.
 */
package com.albeZa.cn.sherlock.com.sun.media.sound;

import com.albeZa.cn.sherlock.javax.sound.sampled.AudioInputStream;
import com.albeZa.cn.sherlock.javax.sound.sampled.AudioSystem;
import com.albeZa.cn.sherlock.javax.sound.sampled.UnsupportedAudioFileException;
import com.albeZa.jp.kshoji.javax.sound.midi.InvalidMidiDataException;
import com.albeZa.jp.kshoji.javax.sound.midi.Soundbank;
import com.albeZa.jp.kshoji.javax.sound.midi.spi.SoundbankReader;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class AudioFileSoundbankReader extends SoundbankReader {

    @Override
    public Soundbank getSoundbank(URL url)
            throws InvalidMidiDataException, IOException {
        try {
            AudioInputStream ais = AudioSystem.getAudioInputStream(url);
            Soundbank sbk = getSoundbank(ais);
            ais.close();
            return sbk;
        } catch(UnsupportedAudioFileException e) {
            return null;
        } catch(IOException e) {
            return null;
        }
    }

    @Override
    public Soundbank getSoundbank(InputStream stream)
            throws InvalidMidiDataException, IOException {
        // The mark lets the stream be reset to its start if it can't be read as audio. A reset
        // only succeeds if detection read no more than 512 bytes.
        stream.mark(512);
        try {
            AudioInputStream ais = AudioSystem.getAudioInputStream(stream);
            Soundbank sbk = getSoundbank(ais);
            if(sbk != null)
                return sbk;
        } catch(UnsupportedAudioFileException e) {
        } catch(IOException e) {
        }
        // Also reached when no soundbank was built, so the caller gets the stream back at its
        // starting position.
        stream.reset();
        return null;
    }

    public Soundbank getSoundbank(AudioInputStream ais)
            throws InvalidMidiDataException, IOException {
        try {
            byte[] buffer = null;
            if(ais.getFrameLength() == AudioSystem.NOT_SPECIFIED) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The chunk size is rounded down to a whole number of frames; for example, a
                // 6-byte frame gives 1024 - 1024 % 6 = 1020 bytes.
                byte[] buff = new byte[1024 - 1024 % ais.getFormat().getFrameSize()];
                for(int i; (i = ais.read(buff)) != -1;)
                    baos.write(buff, 0, i);
                ais.close();
                buffer = baos.toByteArray();
            } else {
                // With a known length the buffer is frames times frame size; for example, 1000
                // frames of 4 bytes give 4000 bytes, read in full.
                buffer = new byte[(int) (ais.getFrameLength() * ais.getFormat().getFrameSize())];
                new DataInputStream(ais).readFully(buffer);
            }
            ModelByteBufferWavetable w = new ModelByteBufferWavetable(
                    new ModelByteBuffer(buffer), ais.getFormat(), -4800);

            ModelPerformer performer = new ModelPerformer();
            performer.getOscillators().add(w);

            SimpleSoundbank sbk = new SimpleSoundbank();
            SimpleInstrument ins = new SimpleInstrument();
            ins.add(performer);
            sbk.addInstrument(ins);
            return sbk;
        } catch(Exception e) {
            return null;
        }
    }

    @Override
    public Soundbank getSoundbank(File file)
            throws InvalidMidiDataException, IOException {
        try {
            AudioInputStream ais = AudioSystem.getAudioInputStream(file);
            // The stream serves only to check that the file is readable audio. The wavetable below
            // covers the file from offset 0 to its full length and gets no format.
            ais.close();
            ModelByteBufferWavetable w = new ModelByteBufferWavetable(
                    new ModelByteBuffer(file, 0, file.length()), -4800);

            ModelPerformer performer = new ModelPerformer();
            performer.getOscillators().add(w);

            SimpleSoundbank sbk = new SimpleSoundbank();
            SimpleInstrument ins = new SimpleInstrument();
            ins.add(performer);
            sbk.addInstrument(ins);
            return sbk;

        } catch(UnsupportedAudioFileException e) {
            return null;
        } catch(IOException e) {
            return null;
        }
    }
}
