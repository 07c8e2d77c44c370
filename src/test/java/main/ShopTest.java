/*
 * Tests of Tree Soul's shop in level 101 and of saving with the 0 key, all run in one new game set
 * up once for the class. Each test moves the player beside Tree Soul, presses FIRE to open the
 * shop (state 14), moves DOWN to an entry and picks it. Entries 0 to 3 are crafting, buying,
 * selling and leaving, as the tests use them. The @After presses RIGHT_SOFT up to five times until
 * state 7, so each test starts from play.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

// Tree Soul in level 101: its shop and the save slots
public class ShopTest {

    @BeforeClass
    public static void phone() throws Exception {
        Phone.newGame();
        assertEquals(101, Globals.level);
    }

    @After
    public void backToPlay() {
        for (int i = 0; i < 5 && Globals.state != 7; i++) {
            Phone.press(Phone.RIGHT_SOFT);
        }
        assertEquals(7, Globals.state);
    }

    private static void nextToTreeSoul() {
        // A fresh array of 26 zeros empties every item count; tests then add only the items they
        // need.
        Save.itemCounts = new int[26];
        // The player is placed 10 << 8 posX units left of Tree Soul, and one frame lets the game
        // see the new position.
        Globals.actors[0].posX = Stage.find(Sprite.TREE_SOUL).posX - (10 << 8);
        Phone.frames(1);
    }

    // 5 next to Tree Soul, then the shop's entry
    private static void shop(int entry) {
        nextToTreeSoul();
        Phone.press(Phone.FIRE);
        assertEquals(14, Globals.state);
        for (int i = 0; i < entry; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
    }

    // answers the shop's question and reads its answer, page by page
    private static void agreeAndRead() {
        // FIRE answers the question, which must open a dialog. At most 5 pages of 30 frames each
        // are read, and the dialog must then be closed.
        Phone.frames(2);
        Phone.press(Phone.FIRE);
        assertTrue(Globals.dialogActive);
        for (int i = 0; i < 5 && Globals.dialogActive; i++) {
            Phone.frames(30);
            Phone.press(Phone.FIRE);
        }
        assertFalse(Globals.dialogActive);
    }

    private static void craftFirstRecipe() {
        Phone.press(Phone.FIRE);
        Phone.frames(30);
        Phone.press(Phone.FIRE);
        agreeAndRead();
    }

    @Test
    public void craftingNeedsItsMaterials() {
        shop(0);
        // Crafting with no materials gives nothing. With two of item 15, one recipe item is made
        // and both materials are used up.
        craftFirstRecipe();
        assertEquals(0, Save.getItemCount(Save.getRecipeItem(0)));
        Save.addItem(15, 2);
        craftFirstRecipe();
        assertEquals(1, Save.getItemCount(Save.getRecipeItem(0)));
        assertEquals(0, Save.getItemCount(15));
    }

    @Test
    public void buyingNeedsGems() {
        Save.money = 0;
        shop(1);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        agreeAndRead();
        assertEquals(0, Save.getItemCount(15));
        // With RIGHT pressed before confirming, one purchase gives 2 of item 15 and spends exactly
        // the 100 gems.
        Save.money = 100;
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        agreeAndRead();
        assertEquals(2, Save.getItemCount(15));
        assertEquals(0, Save.money);
    }

    @Test
    public void sellingPaysGemsButNotForPricelessItems() {
        shop(2);
        // Items 16 and 21 are placed after the shop opens, before moving into the list to sell.
        Save.itemCounts[16] = 1;
        Save.itemCounts[21] = 1;
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.FIRE);
        int money = Save.money;
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        agreeAndRead();
        assertEquals(money + Save.getSellPrice(16), Save.money);
        assertEquals(0, Save.getItemCount(16));
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        agreeAndRead();
        // Selling item 21 leaves both the money and its count unchanged.
        assertEquals(money + Save.getSellPrice(16), Save.money);
        assertEquals(1, Save.getItemCount(21));
    }

    @Test
    public void leavingTheShopReturnsToPlay() {
        shop(3);
        assertEquals(7, Globals.state);
    }

    @Test
    public void key0NextToTreeSoulSavesTheGame() throws Exception {
        nextToTreeSoul();
        Phone.press('0');
        assertEquals(18, Globals.state);
        // This stops on the first unused slot; with every slot used, the loop would never end.
        while (Save.slotUsed[Phone.slot()]) {
            Phone.press(Phone.DOWN);
        }
        int slot = Phone.slot();
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertTrue(Save.slotUsed[slot]);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(7, Globals.state);
    }
}
