// Stand-in for the repackaged Gervill SF2Soundbank (not served): reads a SoundFont 2 bank through
// the JDK's com.sun.media.sound.SF2Soundbank.
package com.albeZa.cn.sherlock.com.sun.media.sound;

import com.albeZa.jp.kshoji.javax.sound.midi.Patch;
import com.albeZa.jp.kshoji.javax.sound.midi.Soundbank;

import java.io.IOException;
import java.io.InputStream;

public class SF2Soundbank implements Soundbank {
    private final com.sun.media.sound.SF2Soundbank bank;

    public SF2Soundbank(InputStream in) throws IOException {
        bank = new com.sun.media.sound.SF2Soundbank(in);
    }

    @Override
    public ModelInstrument getInstrument(Patch patch) {
        return ModelInstrument.of(bank.getInstrument(ModelPatch.jdk(patch)));
    }
}
