// Stand-in for the repackaged Gervill ModelByteBufferWavetable (not served): an oscillator playing
// a ModelByteBuffer, handed on to the JDK's final com.sun.media.sound.ModelByteBufferWavetable.
// Without a format the JDK reads the buffer's own audio file header.
package com.albeZa.cn.sherlock.com.sun.media.sound;

import javax.sound.sampled.AudioFormat;

public class ModelByteBufferWavetable {
    final com.sun.media.sound.ModelByteBufferWavetable wavetable;

    public ModelByteBufferWavetable(ModelByteBuffer buffer, AudioFormat format, float pitchcorrection) {
        wavetable = new com.sun.media.sound.ModelByteBufferWavetable(buffer.buffer, format, pitchcorrection);
    }

    public ModelByteBufferWavetable(ModelByteBuffer buffer, float pitchcorrection) {
        wavetable = new com.sun.media.sound.ModelByteBufferWavetable(buffer.buffer, pitchcorrection);
    }
}
