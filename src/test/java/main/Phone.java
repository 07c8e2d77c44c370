package main;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Assert;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDevice;

// Test helper: MicroEmulator's headless phone with the game's cMIDlet on it, driven a frame at a time.
final class Phone {
    /**
     * Key codes of the emulated device; the soft keys and the arrows are negative.
     */
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static Image screen;

    // the 240x320 device with in-memory RMS, and the MIDlet made as the phone makes it
    static void start() throws Exception {
        // One emulator and one MIDlet serve every test in the JVM; later calls reuse them.
        if (screen != null) {
            return;
        }
        // The private emulator field of Headless is read so it can be set up with these arguments
        // without starting the Headless main entry.
        Field field = Headless.class.getDeclaredField("emulator");
        field.setAccessible(true);
        Common emulator = (Common) field.get(new Headless());
        // "--rms memory" keeps the record stores in memory, so no save outlives the JVM.
        emulator.initParams(new ArrayList(Arrays.asList(new String[]{"--rms", "memory", "--device",
                "org/microemu/device/large/device.xml"})), null, J2SEDevice.class);
        new cMIDlet();
        // Off-screen 240x320 image that every frame is painted into and every pixel check reads.
        screen = Image.createImage(240, 320);
    }

    static void frames(int count) {
        for (int i = 0; i < count; i++) {
            // The game advances only when painted, so each paint is one frame of play.
            cMIDlet.game.paint(screen.getGraphics());
        }
    }

    static void press(int keyCode) {
        // One frame with the key down and one with it up, so the game sees both the press and the
        // release.
        cMIDlet.screen.keyPressed(keyCode);
        frames(1);
        cMIDlet.screen.keyReleased(keyCode);
        frames(1);
    }

    static void hold(int keyCode, int count) {
        cMIDlet.screen.keyPressed(keyCode);
        frames(count);
        cMIDlet.screen.keyReleased(keyCode);
        frames(1);
    }

    // logos, the sound question (sound off), the loading bar
    static void toMainMenu() throws Exception {
        start();
        // 41 frames of logos, right soft to answer no to sound, then 12 frames of loading.
        frames(41);
        press(RIGHT_SOFT);
        frames(12);
    }

    // "Bắt đầu chơi" on an empty slot: a new game, played until the level runs
    static void newGame() throws Exception {
        if (screen == null) {
            toMainMenu();
        }
        cMIDlet.game.openMainMenu();
        frames(1);
        press(FIRE);
        // Down until an unused slot is selected; with every slot used this never ends.
        while (Save.slotUsed[slot()]) {
            press(DOWN);
        }
        press(FIRE);
        press(FIRE);
        playThroughScenes();
        playUntil(7);
    }

    // answers the story's dialogs, the tutorial's steps and its notice ("Đã hiểu")
    static void playThroughScenes() {
        // At most 2000 steps, so a scene that never ends cannot hang the test.
        for (int i = 0; i < 2000 && (Globals.state == 2 || Globals.sceneData != null || Globals.dialogActive
                || GameScreen.ui.messagePending || GameScreen.ui.tipShown); i++) {
            if (GameScreen.ui.tipShown) {
                press(DOWN);
                press(FIRE);
            } else if (Globals.dialogActive || GameScreen.ui.messagePending) {
                frames(8);
                press(FIRE);
            } else if (GameScreen.lockMask > 0 && GameScreen.lockMask != 1048576) {
                press(keyFor(GameScreen.lockMask));
            } else {
                frames(1);
            }
        }
    }

    // a key whose bit is in the mask
    static int keyFor(int mask) {
        // FIRE comes first, so it wins when the mask matches several keys.
        int[] codes = {FIRE, UP, DOWN, LEFT, RIGHT, '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '*', '#'};
        for (int i = 0; i < codes.length; i++) {
            if ((GameScreen.mapKey(codes[i]) & mask) != 0) {
                return codes[i];
            }
        }
        // FIRE is also pressed when no key matches the mask.
        return FIRE;
    }

    static int slot() throws Exception {
        Field selected = GameScreen.class.getDeclaredField("saveSlot");
        selected.setAccessible(true);
        return selected.getInt(cMIDlet.game);
    }

    static void playUntil(int state) {
        // At most 200 frames, then the assertion fails with the state reached.
        for (int i = 0; i < 200 && Globals.state != state; i++) {
            frames(1);
        }
        Assert.assertEquals(state, Globals.state);
    }

    // a level of the running game, loaded the way the game loads one
    static void gotoLevel(int level) {
        Stage.gotoStage(level, 1);
        playThroughScenes();
        playUntil(7);
    }

    static int pixel(int x, int y) {
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, x, y, 1, 1);
        // Only RGB is compared; the alpha byte is masked off.
        return pixel[0] & 0xffffff;
    }

    static int[] pixels() {
        int[] pixels = new int[240 * 320];
        screen.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        return pixels;
    }
}
