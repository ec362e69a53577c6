package com.zenvero.PianoScore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import androidx.lifecycle.ViewModelProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Each tap turns the knob one state on; FragNote turns the state into the key (accidentals) that Play hands to sight reading. */
@RunWith(RobolectricTestRunner.class)
public class KnobTest {
    @Test
    public void tapsStepKeyIndexAsFragNoteSwitchSays() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        MenuData data = new ViewModelProvider(main).get(MenuData.class);
        int[] expected = {1, 2, 3, 4, 5, 6, -5, -4, -3, -2, -1, 0, 1};
        for (int key : expected) {
            main.findViewById(R.id.knob).performClick();
            assertEquals(key, data.AccIndex);
        }
        main.findViewById(R.id.buttonPlay).performClick();
        assertEquals(1, shadowOf(main).getNextStartedActivity().getByteExtra("accIndex", (byte) 99));
        // a page made again after a flat key was chosen turns on from that key
        data.AccIndex = -3;
        main = controller.recreate().get();
        main.findViewById(R.id.knob).performClick();
        assertEquals(-2, data.AccIndex);
    }
}
