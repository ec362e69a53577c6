// Stand-in for the repackaged Gervill SimpleInstrument (not served): an instrument (bank 0,
// program 0) made of performers, handed on to the JDK's com.sun.media.sound.SimpleInstrument.
package com.albeZa.cn.sherlock.com.sun.media.sound;

public class SimpleInstrument extends ModelInstrument {
    public SimpleInstrument() {
        super(new com.sun.media.sound.SimpleInstrument());
    }

    public void add(ModelPerformer performer) {
        ((com.sun.media.sound.SimpleInstrument) instrument).add(performer.performer);
    }
}
