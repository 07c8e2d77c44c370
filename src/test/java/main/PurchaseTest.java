/*
 * JUnit tests of PurchaseMenu driven through the simulated Phone, each starting from a fresh game.
 * An offer opens either at the end of dialog 53 or through PurchaseMenu.begin(n), and readOffer
 * pages through it. LEFT_SOFT then accepts and RIGHT_SOFT declines. PurchaseMenu's private static
 * state and active fields are read by reflection. SmsSender supplies the carrier's answer, which
 * is unpaid unless a test calls setCarrierPays(true). Because the messages go out on their own
 * thread, untilState polls for the result.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import engine.SmsSender;

public class PurchaseTest {

    @Before
    public void game() throws Exception {
        Phone.newGame();
    }

    @After
    public void unpaid() {
        // Resetting the flag after every test keeps a paid answer from reaching a later test,
        // whatever order JUnit runs them in.
        SmsSender.setCarrierPays(false);
    }

    private static int purchaseState() throws Exception {
        // getInt(null) works only because the field is static. The values these tests see are 0
        // after load, 1 once the offer's soft keys show, 2 just after accepting, 3 after a paid
        // answer and 4 after an unpaid one.
        Field state = PurchaseMenu.class.getDeclaredField("state");
        state.setAccessible(true);
        return state.getInt(null);
    }

    private static boolean open() throws Exception {
        Field active = PurchaseMenu.class.getDeclaredField("active");
        active.setAccessible(true);
        return active.getBoolean(null);
    }

    // frames while the messages go out on their own thread
    private static void untilState(int state) throws Exception {
        // The loop stops after 100 polls of one frame and 5 ms each, so a state that never comes
        // lets the next assertion fail instead of hanging the test.
        for (int i = 0; i < 100 && purchaseState() != state; i++) {
            Phone.frames(1);
            Thread.sleep(5);
        }
    }

    // pages through the offer until its soft keys show
    private static void readOffer() throws Exception {
        // FIRE is pressed at most 40 times to reach state 1, then at most 20 times until
        // engine.Text is on its last page. The 30 frames let the soft keys draw.
        for (int i = 0; i < 40 && purchaseState() != 1; i++) {
            Phone.press(Phone.FIRE);
        }
        for (int i = 0; i < 20 && !engine.Text.isLastPage(); i++) {
            Phone.press(Phone.FIRE);
        }
        Phone.frames(30);
    }

    // the end of dialog 53 offers the full version; accepting sends, the carrier says unpaid
    @Test
    public void failedPurchaseGrantsNothing() throws Exception {
        int money = Save.money;
        GameScreen.startDialog(53, 0);
        // The dialog advances at most 200 times, with 10 frames each, until Globals.dialogActive
        // drops; the purchase menu must be open by then.
        for (int i = 0; i < 200 && Globals.dialogActive; i++) {
            Phone.press(Phone.FIRE);
            Phone.frames(10);
        }
        assertTrue(open());
        readOffer();
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(2, purchaseState());
        untilState(4);
        assertEquals(4, purchaseState());
        // A result of 1 comes with state 4, the unpaid answer.
        assertEquals(1, SmsSender.getResult());
        Phone.frames(20);
        assertFalse(Save.unlocked);
        assertEquals(money, Save.money);
        // After load() re-reads the purchase record, nothing has been granted and state is back at
        // 0, so the offer can be read again and declined.
        PurchaseMenu.load();
        assertFalse(Save.unlocked);
        assertEquals(money, Save.money);
        assertEquals(0, purchaseState());
        readOffer();
        Phone.press(Phone.RIGHT_SOFT);
        Phone.frames(2);
        assertFalse(open());
    }

    // a paid answer, only by this test's own call: 5000 gems, kept in the purchase record
    @Test
    public void paidPurchaseGrantsAndSavesTheReward() throws Exception {
        SmsSender.setCarrierPays(true);
        int money = Save.money;
        PurchaseMenu.begin(1);
        readOffer();
        Phone.press(Phone.LEFT_SOFT);
        untilState(3);
        // By the time state 3 arrives, the 5000 gems have already been added.
        assertEquals(money + 5000, Save.money);
        Phone.frames(20);
        Phone.press(Phone.FIRE);
        assertFalse(open());
        // Zeroing money before load() shows that the 5000 comes back from the purchase record and
        // was not just left in memory.
        Save.money = 0;
        PurchaseMenu.load();
        assertEquals(money + 5000, Save.money);
    }

    // the revive reward holds the player still until its stun runs down
    @Test
    public void reviveStunsThePlayer() throws Exception {
        SmsSender.setCarrierPays(true);
        PurchaseMenu.begin(2);
        readOffer();
        Phone.press(Phone.LEFT_SOFT);
        untilState(3);
        Phone.frames(20);
        Phone.press(Phone.FIRE);
        Sprite player = Globals.actors[0];
        assertTrue(player.stunTimer > 0);
        int x = player.posX;
        // Holding RIGHT for 5 frames while stunTimer is positive must leave posX unchanged.
        Phone.hold(Phone.RIGHT, 5);
        assertEquals(x, player.posX);
    }

    // declining the full version ends the trial's play at the main menu
    @Test
    public void decliningReturnsToTheMainMenu() throws Exception {
        PurchaseMenu.begin(0);
        readOffer();
        Phone.press(Phone.RIGHT_SOFT);
        Phone.frames(2);
        assertFalse(open());
        assertEquals(5, Globals.state);
        assertFalse(Save.unlocked);
    }
}
