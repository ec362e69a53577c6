// A plain stand-in for the loudspeaker (these machines have no sound device): one daemon thread
// reads every open SoftSynthesizer's stream at real-time pace, 10 ms at a time, keeping the
// synthesizer's latency ahead as a sound card's buffer does, and mixes them. Where the system
// property pianoscore.audio names a file, it writes the mix there as a WAV file (16-bit signed PCM,
// stereo, 44100 Hz) whose header it brings up to date after every block. The file starts when the
// property is first seen set (a new name starts a new file): its time 0 is that moment.
package com.albeZa.cn.sherlock.com.sun.media.sound;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

class Loudspeaker extends Thread {
    static final AudioFormat FORMAT = new AudioFormat(44100, 16, 2, true, false);
    private static final int FRAMES = 441;

    private final List<AudioInputStream> streams;
    private final long latencyNs;
    private String path;
    private RandomAccessFile file;

    private Loudspeaker(List<AudioInputStream> streams, long latencyUs) {
        this.streams = streams;
        latencyNs = latencyUs * 1000;
        setDaemon(true);
    }

    /**
     * One loudspeaker per process: Robolectric loads this class anew in each sandbox, so the list of
     * streams is kept in the system properties, where every class loader finds the same one.
     */
    @SuppressWarnings("unchecked")
    static void play(AudioInputStream stream, long latencyUs) {
        synchronized (System.getProperties()) {
            List<AudioInputStream> streams = (List<AudioInputStream>) System.getProperties().get(Loudspeaker.class.getName());
            if (streams == null) {
                streams = new CopyOnWriteArrayList<>();
                System.getProperties().put(Loudspeaker.class.getName(), streams);
                new Loudspeaker(streams, latencyUs).start();
            }
            streams.add(stream);
        }
    }

    @Override
    public void run() {
        byte[] block = new byte[FRAMES * 4];
        byte[] mix = new byte[block.length];
        long start = System.nanoTime();
        for (long frames = 0; ; frames += FRAMES) {
            long wait = start + frames * 1000000000L / 44100 - latencyNs - System.nanoTime();
            try {
                if (wait > 0) sleep(wait / 1000000, (int) (wait % 1000000));
                int[] sum = new int[FRAMES * 2];
                for (AudioInputStream stream : streams) {
                    for (int n = 0; n < block.length; ) n += Math.max(0, stream.read(block, n, block.length - n));
                    for (int i = 0; i < sum.length; i++) sum[i] += (short) ((block[2 * i] & 0xff) | (block[2 * i + 1] << 8));
                }
                for (int i = 0; i < sum.length; i++) {
                    int s = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sum[i]));
                    mix[2 * i] = (byte) s;
                    mix[2 * i + 1] = (byte) (s >> 8);
                }
                write(mix);
            } catch (InterruptedException | IOException e) {
                e.printStackTrace();
                path = null;
                file = null;
            }
        }
    }

    private void write(byte[] mix) throws IOException {
        String wanted = System.getProperty("pianoscore.audio");
        if (wanted == null ? path != null : !wanted.equals(path)) {
            if (file != null) file.close();
            path = wanted;
            file = null;
            if (path == null) return;
            file = new RandomAccessFile(path, "rw");
            file.setLength(0);
            file.writeBytes("RIFF");
            file.writeInt(0);
            file.writeBytes("WAVEfmt ");
            file.writeInt(Integer.reverseBytes(16));
            file.writeShort(Short.reverseBytes((short) 1));
            file.writeShort(Short.reverseBytes((short) 2));
            file.writeInt(Integer.reverseBytes(44100));
            file.writeInt(Integer.reverseBytes(44100 * 4));
            file.writeShort(Short.reverseBytes((short) 4));
            file.writeShort(Short.reverseBytes((short) 16));
            file.writeBytes("data");
            file.writeInt(0);
            // What is read now sounds one latency later: silence until then.
            file.write(new byte[(int) (latencyNs * 44100 / 1000000000L) * 4]);
        }
        if (file == null) return;
        file.write(mix);
        int data = (int) file.length() - 44;
        file.seek(4);
        file.writeInt(Integer.reverseBytes(36 + data));
        file.seek(40);
        file.writeInt(Integer.reverseBytes(data));
        file.seek(44 + data);
    }
}
