package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// a new game's story, then the tutorial, in order
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest {

    private static void nextLine() {
        Phone.frames(30);
        Phone.press(Phone.FIRE);
    }

    // the tutorial's steps done as they come, up to its notice
    private static void untilNotice() {
        // Bounded at 500 steps, so a tutorial that never shows its notice fails the assert instead
        // of hanging.
        for (int i = 0; i < 500 && !GameScreen.ui.tipShown; i++) {
            if (Globals.dialogActive || GameScreen.ui.messagePending) {
                nextLine();
            } else if (GameScreen.lockMask > 0 && GameScreen.lockMask != 1048576) {
                Phone.press(Phone.keyFor(GameScreen.lockMask));
            } else {
                Phone.frames(1);
            }
        }
    }

    /**
     * Reads a private static int of GameScreen. A wrong name throws NoSuchFieldException, and
     * getInt(null) works only for a static field.
     */
    private static int dialog(String name) throws Exception {
        Field field = GameScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(null);
    }

    /**
     * Runs first by name order. b_ and c_ go on from the state this test leaves, so neither of
     * them can run alone.
     */
    @Test
    public void a_storyDialogsShowWithTheSpeakerAndEnd() throws Exception {
        Phone.toMainMenu();
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.frames(12);
        assertTrue(Globals.dialogActive);
        // Three presses from the main menu start a new game, whose scene opens with "o 1".
        assertEquals("o 1", Globals.sceneData[0]);
        Phone.frames(5);
        // "Tree Soul:" speaks: its portrait stands right, over the text box
        assertEquals(0x96dc78, Phone.pixel(200, 210));
        // dialog 58's second line needs a second page: Return shows it before the next line
        for (int i = 0; i < 20 && !(dialog("dialogId") == 58 && dialog("dialogLine") == 1); i++) {
            nextLine();
        }
        nextLine();
        assertEquals(1, dialog("dialogLine"));
        nextLine();
        assertEquals(2, dialog("dialogLine"));
        // dialog 61 is narration on a black screen
        for (int i = 0; i < 20 && Phone.pixel(5, 5) != 0; i++) {
            nextLine();
        }
        assertEquals(0, Phone.pixel(5, 5));
        for (int i = 0; i < 40 && !"d 63 0".equals(Globals.sceneData[0]); i++) {
            nextLine();
        }
        // the end of dialog 62 starts scene 33, the tutorial
        assertEquals("d 63 0", Globals.sceneData[0]);
        // OK held while step 0's message comes up: its release leaves the message on screen
        Phone.frames(30);
        Phone.hold(Phone.FIRE, 4);
        Phone.frames(2);
        assertFalse(Globals.dialogActive);
        assertTrue(GameScreen.ui.messagePending);
    }

    @Test
    public void b_tutorialLetsOnlyTheStepsKeyThrough() {
        Phone.frames(2);
        assertTrue(GameScreen.ui.messagePending);
        Phone.press(Phone.FIRE);
        Phone.frames(1);
        assertFalse(GameScreen.ui.messagePending);
        assertEquals(16416, GameScreen.lockMask);
        int x = Globals.actors[0].posX;
        // RIGHT is not the step's key, so the player's x and the mask both stay the same.
        Phone.hold(Phone.RIGHT, 3);
        assertEquals(x, Globals.actors[0].posX);
        assertEquals(16416, GameScreen.lockMask);
        Phone.press(Phone.FIRE);
        Phone.frames(1);
        assertEquals(1028, GameScreen.lockMask);
    }

    @Test
    public void c_noticeReplaysTheTutorialOrGoesOn() {
        untilNotice();
        assertTrue(GameScreen.ui.tipShown);
        // "Làm lại": scene 33 from its start
        Phone.press(Phone.FIRE);
        // Replaying clears the notice and restarts scene 33 at "d 63 0".
        assertFalse(GameScreen.ui.tipShown);
        assertEquals("d 63 0", Globals.sceneData[0]);
        untilNotice();
        // "Đã hiểu": scene 34 sets the first quest
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals("d 67 0", Globals.sceneData[0]);
        // sceneData turns null when scene 34 ends. The 20 lines bound the wait.
        for (int i = 0; i < 20 && Globals.sceneData != null; i++) {
            nextLine();
        }
        assertEquals(0, Save.questId);
        assertEquals(7, Globals.state);
        // a scene file whose last line has no line end still runs that line
        Stage.playScene(9);
        Phone.frames(2);
        assertEquals(7, Save.flags[31]);
    }
}
