/*
 * Boots the game as a phone would, through MicroEmulator's headless launcher on a thread of its
 * own, and follows Globals.state from the test thread: the start-up screens must lead to the main
 * menu with sound on and the first item selected.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.app.Headless;

public class GameStartTest {

    /**
     * Polls every 50 ms for at most 200 rounds, about ten seconds, then asserts, so a state never
     * reached fails showing the actual value.
     */
    private static void waitForState(int state) throws InterruptedException {
        for (int i = 0; i < 200 && Globals.state != state; i++) {
            Thread.sleep(50);
        }
        assertEquals(state, Globals.state);
    }

    // MicroEmulator starts the MIDlet: its own thread runs the logos, sound question and loading
    @Test
    public void startsOnItsThreadAndReachesTheMainMenu() throws Exception {
        new Thread() {
            public void run() {
                Headless.main(new String[]{"--usesystemclassloader", "--device",
                        "org/microemu/device/large/device.xml", "main.cMIDlet"});
            }
        }.start();
        waitForState(8);
        assertTrue(Globals.started);
        cMIDlet.screen.keyPressed(Phone.LEFT_SOFT);
        waitForState(5);
        cMIDlet.screen.keyReleased(Phone.LEFT_SOFT);
        assertTrue(Globals.soundOn);
        assertEquals(1, Globals.menuIndex);
        cMIDlet.screen.keyPressed(Phone.DOWN);
        Thread.sleep(300);
        cMIDlet.screen.keyReleased(Phone.DOWN);
        assertEquals(2, Globals.menuIndex);
    }
}
