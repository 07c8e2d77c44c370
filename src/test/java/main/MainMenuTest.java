/*
 * Drives the main menu on Phone's headless device: options toggle sound, help scrolls and returns,
 * about opens, and hiding then showing the canvas pauses until a key. All three tests share one
 * menu reached once in @BeforeClass, and each ends back in state 5.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class MainMenuTest {

    @BeforeClass
    public static void phone() throws Exception {
        Phone.toMainMenu();
    }

    /**
     * Checks the game is still on the main menu, then steps down one press at a time until the
     * wanted index is selected.
     */
    private static void choose(int item) {
        assertEquals(5, Globals.state);
        while (Globals.menuIndex != item) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
    }

    @Test
    public void optionsToggleSound() {
        choose(2);
        assertEquals(11, Globals.state);
        boolean before = Globals.soundOn;
        Phone.press(Phone.FIRE);
        assertEquals(!before, Globals.soundOn);
        assertEquals("menu", GameScreen.soundPlayer.currentTrack);
        Phone.press(Phone.FIRE);
        assertEquals(before, Globals.soundOn);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(5, Globals.state);
    }

    @Test
    public void helpScrollsAndAboutShows() {
        choose(3);
        assertEquals(11, Globals.state);
        Phone.frames(1);
        int[] top = Phone.pixels();
        Phone.press(Phone.DOWN);
        assertFalse(Arrays.equals(top, Phone.pixels()));
        Phone.press(Phone.UP);
        // Scrolling back up must restore the earlier frame pixel for pixel.
        assertTrue(Arrays.equals(top, Phone.pixels()));
        Phone.press(Phone.RIGHT_SOFT);
        choose(4);
        assertEquals(11, Globals.state);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(5, Globals.state);
    }

    @Test
    public void pauseScreenWaitsForAnyKey() {
        cMIDlet.screen.hideNotify();
        assertTrue(Globals.paused);
        cMIDlet.screen.showNotify();
        // Three frames after showNotify show the pause does not end by itself; only the key press
        // below clears it.
        Phone.frames(3);
        assertTrue(Globals.paused);
        Phone.press(Phone.FIRE);
        assertFalse(Globals.paused);
        assertEquals(5, Globals.state);
    }
}
