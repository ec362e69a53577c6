// Stand-in for the repackaged Gervill ModelPatch (not served): a Patch that also tells a
// percussion kit from a melodic instrument, as the JDK's com.sun.media.sound.ModelPatch does.
package com.albeZa.cn.sherlock.com.sun.media.sound;

import com.albeZa.jp.kshoji.javax.sound.midi.Patch;

public class ModelPatch extends Patch {
    private final boolean percussion;

    public ModelPatch(int bank, int program, boolean percussion) {
        super(bank, program);
        this.percussion = percussion;
    }

    public boolean isPercussion() {
        return percussion;
    }

    /** The JDK's form of a patch, so that the JDK's banks find percussion kits too. */
    static com.sun.media.sound.ModelPatch jdk(Patch patch) {
        return new com.sun.media.sound.ModelPatch(patch.getBank(), patch.getProgram(),
                patch instanceof ModelPatch && ((ModelPatch) patch).percussion);
    }
}
