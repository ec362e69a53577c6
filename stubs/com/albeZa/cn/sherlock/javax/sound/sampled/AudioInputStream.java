// Stand-in for the repackaged javax.sound.sampled AudioInputStream (not served): the JDK's
// AudioInputStream over a stream that the JDK's AudioSystem opened.
package com.albeZa.cn.sherlock.javax.sound.sampled;

public class AudioInputStream extends javax.sound.sampled.AudioInputStream {
    AudioInputStream(javax.sound.sampled.AudioInputStream stream) {
        super(stream, stream.getFormat(), stream.getFrameLength());
    }
}
