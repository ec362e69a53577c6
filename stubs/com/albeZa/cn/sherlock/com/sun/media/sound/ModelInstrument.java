// Stand-in for the repackaged Gervill ModelInstrument (not served): wraps the JDK's
// com.sun.media.sound.ModelInstrument, which SoftSynthesizer hands on to the JDK synthesizer.
package com.albeZa.cn.sherlock.com.sun.media.sound;

import com.albeZa.jp.kshoji.javax.sound.midi.Instrument;

public class ModelInstrument extends Instrument {
    final com.sun.media.sound.ModelInstrument instrument;

    ModelInstrument(com.sun.media.sound.ModelInstrument instrument) {
        this.instrument = instrument;
    }

    /** null stays null: a bank without the asked patch gives no instrument. */
    static ModelInstrument of(javax.sound.midi.Instrument instrument) {
        return instrument == null ? null : new ModelInstrument((com.sun.media.sound.ModelInstrument) instrument);
    }

    @Override
    public ModelPatch getPatch() {
        javax.sound.midi.Patch patch = instrument.getPatch();
        return new ModelPatch(patch.getBank(), patch.getProgram(),
                patch instanceof com.sun.media.sound.ModelPatch && ((com.sun.media.sound.ModelPatch) patch).isPercussion());
    }
}
