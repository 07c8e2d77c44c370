/*
 * Tests the in-play menus: the pause menu behind the right soft key (continue, options, help,
 * quit) and the status pages behind the left soft key (player, gems, tools, skills, quest). One
 * new game serves the class; before each test the save is reset and level 301 is loaded through
 * its scenes, and a test that flips a shared setting such as sound puts it back.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import engine.TileMap;

public class MenusTest {

    @BeforeClass
    public static void phone() throws Exception {
        Phone.newGame();
    }

    @Before
    public void play() {
        Save.initialize(null, null);
        Phone.gotoLevel(301);
        Phone.frames(2);
    }

    /**
     * Opens the pause menu (state 9), moves down to the item and picks it.
     */
    private static void pauseItem(int index) {
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(9, Globals.state);
        while (Globals.menuIndex != index) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
    }

    /**
     * The status menu opens on its main panel (subState 0); each RIGHT moves one tab and FIRE
     * enters it, so tab 1 gives subState 2.
     */
    private static void statusTab(int tab) {
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(17, Globals.state);
        assertEquals(0, Globals.subState);
        for (int i = 0; i < tab; i++) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.FIRE);
        assertEquals(tab + 1, Globals.subState);
    }

    private static void backToPlay() {
        while (Globals.state == 17) {
            Phone.press(Phone.RIGHT_SOFT);
        }
        assertEquals(7, Globals.state);
    }

    @Test
    public void continueReturnsWithTheLevelsGraphics() {
        pauseItem(0);
        assertEquals(7, Globals.state);
        assertNotNull(TileMap.layers[0]);
        assertEquals(301, Globals.level);
    }

    @Test
    public void optionsSwitchTheMinimapAndSound() {
        // The pixel at (200, 10) is sampled with the minimap hidden so its change can be seen once
        // the option shows it again.
        GameScreen.ui.minimapVisible = false;
        Phone.frames(1);
        int off = Phone.pixel(200, 10);
        boolean sound = Globals.soundOn;
        pauseItem(1);
        Phone.press(Phone.FIRE);
        assertTrue(GameScreen.ui.minimapVisible);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(!sound, Globals.soundOn);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(7, Globals.state);
        Phone.frames(1);
        assertTrue(Phone.pixel(200, 10) != off);
        // Sound is a shared static, so it is restored for the tests that follow.
        Globals.soundOn = sound;
    }

    @Test
    public void helpShowsAndReturnsToThePauseMenu() {
        pauseItem(2);
        assertEquals(11, Globals.state);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(9, Globals.state);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(7, Globals.state);
    }

    @Test
    public void quitAsksThenGoesToTheMainMenu() {
        pauseItem(3);
        assertEquals(9, Globals.state);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(5, Globals.state);
    }

    @Test
    public void statusPageShowsThePlayer() {
        Phone.press(Phone.LEFT_SOFT);
        Phone.frames(1);
        int[] mainPanel = Phone.pixels();
        Phone.press(Phone.FIRE);
        assertEquals(1, Globals.subState);
        assertFalse(Arrays.equals(mainPanel, Phone.pixels()));
        backToPlay();
    }

    @Test
    public void gemSlotsTakeAndGiveBackGems() {
        Save.addItem(0, 1);
        int attack = Save.getAttack(0);
        statusTab(1);
        Phone.press(Phone.FIRE);
        // Gem tab: FIRE enters slot choosing (subState 200), and a second FIRE sets item 0 into
        // gemSlots[0][0], taking it from the inventory and raising attack.
        assertEquals(200, Globals.subState);
        Phone.press(Phone.FIRE);
        assertEquals(2, Globals.subState);
        assertEquals(0, Save.gemSlots[0][0]);
        assertEquals(0, Save.getItemCount(0));
        assertTrue(Save.getAttack(0) > attack);
        // FIRE on the filled slot opens a choice (subState 20) whose second entry sets the slot
        // back to -1, returns the gem and restores attack.
        Phone.press(Phone.FIRE);
        assertEquals(20, Globals.subState);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(2, Globals.subState);
        assertEquals(-1, Save.gemSlots[0][0]);
        assertEquals(1, Save.getItemCount(0));
        assertEquals(attack, Save.getAttack(0));
        backToPlay();
    }

    @Test
    public void toolsTabUsesAPotion() {
        // Item 24 is the potion that refills HP; with two owned and HP at 10, one use must leave
        // one and HP at its maximum.
        Save.itemCounts[24] = 2;
        Save.itemCounts[25] = 0;
        Save.setHp(0, 10);
        statusTab(2);
        Phone.press(Phone.RIGHT);
        assertEquals(1, GameScreen.ui.tab);
        // RIGHT switches to the page's second tab; FIRE picks the item (subState 30), a second
        // FIRE uses it and opens a dialog that FIRE closes.
        Phone.press(Phone.FIRE);
        assertEquals(30, Globals.subState);
        Phone.frames(1);
        Phone.press(Phone.FIRE);
        assertEquals(3, Globals.subState);
        assertEquals(Save.getMaxHp(0), Save.getHp(0));
        assertEquals(1, Save.getItemCount(24));
        assertTrue(Globals.dialogActive);
        Phone.frames(10);
        Phone.press(Phone.FIRE);
        assertFalse(Globals.dialogActive);
        backToPlay();
    }

    @Test
    public void skillRowsSpendUpgradePoints() {
        Save.upgradePoints = 1;
        statusTab(3);
        Phone.press(Phone.RIGHT);
        int level = Save.getSkillLevel(0, 1);
        Phone.press(Phone.FIRE);
        assertEquals(level + 1, Save.getSkillLevel(0, 1));
        assertEquals(0, Save.getUpgradePoints());
        // With no points left the second press must leave the level as it was.
        Phone.press(Phone.FIRE);
        assertEquals(level + 1, Save.getSkillLevel(0, 1));
        backToPlay();
    }

    @Test
    public void questPageShowsTheQuest() {
        // The quest page is drawn 40 frames with no quest and 40 with quest 1; the two screens
        // must differ.
        Save.questId = -1;
        statusTab(4);
        Phone.frames(40);
        int[] none = Phone.pixels();
        Save.questId = 1;
        Phone.frames(40);
        assertFalse(Arrays.equals(none, Phone.pixels()));
        backToPlay();
    }
}
