/*
 * Runs the game through the MIDlet lifecycle: construction builds the canvas and the game screen,
 * and the first start shows the canvas and runs it on a new thread. Later starts and pauses pass
 * through to the canvas's show and hide notifications.
 */
package main;

import javax.microedition.midlet.MIDlet;

public class cMIDlet extends MIDlet {
   static cMIDlet instance;
   static GameCanvas screen;
   public static GameScreen game;

   public cMIDlet() {
      instance = this;
      screen = new GameCanvas();
      game = new GameScreen();
   }

   public void startApp() {
      if (!Globals.started) {
         screen.display.setCurrent(screen);
         (new Thread(screen)).start();
      } else {
         screen.showNotify();
      }

   }

   public void pauseApp() {
      if (Globals.started) {
         screen.hideNotify();
      }

   }

   public void destroyApp(boolean unconditional) {
      screen.display.setCurrent(null);
      this.notifyDestroyed();
   }
}
