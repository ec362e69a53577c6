// Stand-in for the repackaged javax.sound.sampled AudioSystem (not served): opens audio files
// through the JDK's javax.sound.sampled.AudioSystem.
package com.albeZa.cn.sherlock.javax.sound.sampled;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class AudioSystem {
    public static final int NOT_SPECIFIED = javax.sound.sampled.AudioSystem.NOT_SPECIFIED;

    public static AudioInputStream getAudioInputStream(URL url) throws UnsupportedAudioFileException, IOException {
        try {
            return new AudioInputStream(javax.sound.sampled.AudioSystem.getAudioInputStream(url));
        } catch (javax.sound.sampled.UnsupportedAudioFileException e) {
            throw new UnsupportedAudioFileException(e.getMessage());
        }
    }

    public static AudioInputStream getAudioInputStream(InputStream stream) throws UnsupportedAudioFileException, IOException {
        try {
            return new AudioInputStream(javax.sound.sampled.AudioSystem.getAudioInputStream(stream));
        } catch (javax.sound.sampled.UnsupportedAudioFileException e) {
            throw new UnsupportedAudioFileException(e.getMessage());
        }
    }

    public static AudioInputStream getAudioInputStream(File file) throws UnsupportedAudioFileException, IOException {
        try {
            return new AudioInputStream(javax.sound.sampled.AudioSystem.getAudioInputStream(file));
        } catch (javax.sound.sampled.UnsupportedAudioFileException e) {
            throw new UnsupportedAudioFileException(e.getMessage());
        }
    }
}
