/*
 * Save-slot tests driven from the main menu through the simulated Phone, plus one test that calls
 * Save directly. openSlots reaches the slot screen (Globals.state 18), and moveToSlot presses DOWN
 * until Phone.slot() reports the wanted slot. The phone is set up once for the class, and Save's
 * static slot arrays are not reset between menu-driven tests. savedInPlayThenLoadedAndDeleted
 * saves into slot 1 from play, loads it back, then deletes it.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class SaveSlotTest {

    @BeforeClass
    public static void phone() throws Exception {
        // This runs once for the class; each test reaches the slot screen again through openSlots.
        Phone.toMainMenu();
    }

    // main menu "Bắt đầu chơi", then the slot screen moved to the given slot
    private static void openSlots(int slot) throws Exception {
        cMIDlet.game.openMainMenu();
        Phone.frames(1);
        Phone.press(Phone.FIRE);
        assertEquals(18, Globals.state);
        moveToSlot(slot);
    }

    private static void moveToSlot(int slot) throws Exception {
        // The loop has no limit, so a slot index that Phone.slot() never reports would hang the
        // test.
        while (Phone.slot() != slot) {
            Phone.press(Phone.DOWN);
        }
    }

    @Test
    public void emptySlotStartsANewGameAtTheFirstLevel() throws Exception {
        openSlots(0);
        // On an empty slot, two FIRE presses start a new game: state 2 at level 101, and after the
        // scenes, play (state 7) begins with HP at its maximum.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals(2, Globals.state);
        assertEquals(101, Globals.level);
        Phone.playThroughScenes();
        Phone.playUntil(7);
        assertEquals(Save.getMaxHp(0), Save.getHp(0));
    }

    @Test
    public void savedInPlayThenLoadedAndDeleted() throws Exception {
        openSlots(0);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.playThroughScenes();
        Phone.playUntil(7);
        Save.addMoney(1234);
        int money = Save.money;
        Save.addItem(17, 3);
        // worldState[2] set to 0 serves as a marker that must survive the save and load.
        Save.worldState[2] = 0;
        GameScreen.openSaveMenu();
        Phone.frames(1);
        moveToSlot(1);
        // Two FIRE presses on slot 1 in the save menu write it, and RIGHT_SOFT then returns to
        // state 7.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertTrue(Save.slotUsed[1]);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(7, Globals.state);

        // Money and item 17 are cleared before loading, so the values checked afterwards can only
        // come from the slot.
        Save.money = 0;
        Save.itemCounts[17] = 0;
        openSlots(1);
        assertTrue(Save.slotUsed[1]);
        assertEquals(0, Save.slotStage[1]);
        // A used slot takes three FIRE presses to reach state 2, one more than the empty slot
        // needed.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals(2, Globals.state);
        Phone.playThroughScenes();
        Phone.playUntil(7);
        assertEquals(101, Globals.level);
        assertEquals(money, Save.money);
        assertEquals(3, Save.getItemCount(17));
        assertEquals(0, Save.worldState[2]);

        openSlots(1);
        // FIRE, RIGHT and two more FIRE presses delete the slot. readSlotInfo(1) returning false
        // shows the stored record is gone, not just the slotUsed flag.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertFalse(Save.slotUsed[1]);
        assertFalse(Save.readSlotInfo(1));
    }

    // a slot read back into a fresh Save holds the same player
    @Test
    public void slotRecordKeepsThePlayer() {
        // initialize(null, null) followed by resetProgress(true) gives a fresh Save with no menus
        // involved.
        Save.initialize(null, null);
        Save.resetProgress(true);
        Globals.level = 302;
        Save.money = 777;
        Save.addExp(0, 25);
        Save.addItem(24, 4);
        Save.upgrade(0, 1, 2);
        Save.gemSlots[0][2] = 6;
        Save.worldState[3] = 0;
        Save.worldDifficulties[2] = 2;
        Save.questId = 4;
        Save.currentWorld = 2;
        Save.recordRank(1);
        Save.save(2);
        // Level, exp and HP are taken after saving and compared after loading, rather than checked
        // against fixed numbers.
        int level = Save.getLevel(0);
        int exp = Save.getExp(0);
        int hp = Save.getHp(0);

        Save.initialize(null, null);
        Save.resetProgress(true);
        Save.money = 0;
        Globals.level = 101;
        // readSlotInfo must report slot 2 as used and fill slotStage[2]; load(2) then restores the
        // full record.
        assertTrue(Save.readSlotInfo(2));
        assertEquals(2, Save.slotStage[2]);
        Save.load(2);
        assertEquals(302, Globals.level);
        assertEquals(777, Save.money);
        assertEquals(level, Save.getLevel(0));
        assertEquals(exp, Save.getExp(0));
        assertEquals(hp, Save.getHp(0));
        // The expected 5 counts one item 24 that was already present before addItem added 4.
        assertEquals(5, Save.getItemCount(24));
        assertEquals(3, Save.getSkillLevel(0, 1));
        assertEquals(6, Save.gemSlots[0][2]);
        assertEquals(0, Save.worldState[3]);
        assertEquals(2, Save.worldDifficulties[2]);
        assertEquals(4, Save.questId);
        // recordRank(1), saved with currentWorld 2, reads back as worldMarks[2][0] equal to 1.
        assertEquals(1, Save.worldMarks[2][0]);
    }
}
