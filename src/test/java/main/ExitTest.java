package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    // "Thoát" ends the run loop and the MIDlet tells the phone it is destroyed
    @Test
    public void exitEndsTheLoopAndDestroysTheMidlet() throws Exception {
        Phone.toMainMenu();
        // Up moves through the main menu until it sits on item 5, the exit.
        while (Globals.menuIndex != 5) {
            Phone.press(Phone.UP);
        }
        Phone.press(Phone.FIRE);
        // Choosing the exit only sets state 0; the MIDlet is still current until the loop runs.
        assertEquals(0, Globals.state);
        assertSame(cMIDlet.instance, MIDletBridge.getCurrentMIDlet());
        // runLoop returns on state 0 and the MIDlet is then no longer current.
        cMIDlet.game.runLoop();
        assertNotSame(cMIDlet.instance, MIDletBridge.getCurrentMIDlet());
    }
}
