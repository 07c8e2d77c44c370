/*
 * Bridges the platform to the game: a full-screen canvas whose run starts the game loop on
 * whatever thread runs it, whose paint passes the Graphics to the game, and whose key events set
 * or clear mapped bits in the shared held-key mask. Visibility changes pause or resume the game.
 */
package main;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

// Full-screen canvas: runs the game loop and hands paint and keys to GameScreen.
public final class GameCanvas extends Canvas implements Runnable {
    final Display display;

    GameCanvas() {
        setFullScreenMode(true);
        display = Display.getDisplay(cMIDlet.instance);
    }

    public void run() {
        Globals.started = true;
        cMIDlet.game.runLoop();
    }

    protected void paint(Graphics g) {
        cMIDlet.game.paint(g);
    }

    protected void keyPressed(int keyCode) {
        Globals.keysHeld |= GameScreen.mapKey(keyCode);
    }

    protected void keyReleased(int keyCode) {
        // Release clears the same bits that the press set.
        Globals.keysHeld &= ~GameScreen.mapKey(keyCode);
    }

    protected void showNotify() {
        GameScreen.resume();
    }

    protected void hideNotify() {
        GameScreen.pause();
    }
}
