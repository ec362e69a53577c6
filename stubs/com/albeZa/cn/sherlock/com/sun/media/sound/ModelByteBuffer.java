// Stand-in for the repackaged Gervill ModelByteBuffer (not served): sample bytes in memory or in a
// part of a file, handed on to the JDK's final com.sun.media.sound.ModelByteBuffer.
package com.albeZa.cn.sherlock.com.sun.media.sound;

import java.io.File;

public class ModelByteBuffer {
    final com.sun.media.sound.ModelByteBuffer buffer;

    public ModelByteBuffer(byte[] array) {
        buffer = new com.sun.media.sound.ModelByteBuffer(array);
    }

    public ModelByteBuffer(File file, long offset, long len) {
        buffer = new com.sun.media.sound.ModelByteBuffer(file, offset, len);
    }
}
