// Stand-in for the repackaged Gervill ModelPerformer (not served): wraps the JDK's final
// com.sun.media.sound.ModelPerformer; its oscillator list hands each change on to the JDK's.
package com.albeZa.cn.sherlock.com.sun.media.sound;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Only get, size, add and remove work on this list, so set throws UnsupportedOperationException,
 * whereas Gervill's ModelPerformer hands out a plain ArrayList that allows it.
 */
public class ModelPerformer {
    final com.sun.media.sound.ModelPerformer performer = new com.sun.media.sound.ModelPerformer();

    private final List<ModelByteBufferWavetable> oscillators = new AbstractList<ModelByteBufferWavetable>() {
        private final List<ModelByteBufferWavetable> list = new ArrayList<>();

        @Override
        public ModelByteBufferWavetable get(int index) {
            return list.get(index);
        }

        @Override
        public int size() {
            return list.size();
        }

        @Override
        public void add(int index, ModelByteBufferWavetable oscillator) {
            performer.getOscillators().add(index, oscillator.wavetable);
            list.add(index, oscillator);
        }

        @Override
        public ModelByteBufferWavetable remove(int index) {
            performer.getOscillators().remove(index);
            return list.remove(index);
        }
    };

    public List<ModelByteBufferWavetable> getOscillators() {
        return oscillators;
    }
}
