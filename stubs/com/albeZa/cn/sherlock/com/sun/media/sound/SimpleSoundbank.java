// Stand-in for the repackaged Gervill SimpleSoundbank (not served): a bank of instruments added by
// code, handed on to the JDK's com.sun.media.sound.SimpleSoundbank.
package com.albeZa.cn.sherlock.com.sun.media.sound;

import com.albeZa.jp.kshoji.javax.sound.midi.Instrument;
import com.albeZa.jp.kshoji.javax.sound.midi.Patch;
import com.albeZa.jp.kshoji.javax.sound.midi.Soundbank;

public class SimpleSoundbank implements Soundbank {
    private final com.sun.media.sound.SimpleSoundbank bank = new com.sun.media.sound.SimpleSoundbank();

    public void addInstrument(Instrument instrument) {
        bank.addInstrument(((ModelInstrument) instrument).instrument);
    }

    @Override
    public ModelInstrument getInstrument(Patch patch) {
        return ModelInstrument.of(bank.getInstrument(ModelPatch.jdk(patch)));
    }
}
