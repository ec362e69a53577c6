// Stand-in for the repackaged javax.sound.sampled UnsupportedAudioFileException (not served).
package com.albeZa.cn.sherlock.javax.sound.sampled;

public class UnsupportedAudioFileException extends Exception {
    public UnsupportedAudioFileException(String message) {
        super(message);
    }
}
