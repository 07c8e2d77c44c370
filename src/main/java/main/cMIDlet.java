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
         GameCanvas canvas;
         (canvas = screen).display.setCurrent(canvas);
         (new Thread(canvas)).start();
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
      GameCanvas canvas;
      (canvas = screen).display.setCurrent(null);
      this.notifyDestroyed();
   }
}
