package main;

import javax.microedition.lcdui.Graphics;

// State shared by all parts of the game.
public class Globals {
    static Graphics graphics;
    static int state;
    static int subState;
    static int returnState;
    static int menuIndex;
    static int menuFrame;
    static boolean started;
    static boolean paused;
    static boolean suspended;
    static boolean soundOn;
    static boolean returnToMenu;
    static boolean dialogActive;
    static boolean hudVisible;
    static boolean eventRunning;
    // keys: held now, held in the last frame, newly pressed this frame
    static int keysHeld;
    static int keysPrevious;
    static int keysPressed;
    static int keysReleased;
    static int clearKeysRequest;
    static int inputDelay;
    static long frameStart;
    static int level;
    static int checkpoint;
    static int stageTimer;
    static int cameraX;
    static int cameraY;
    static Animation[] animations = new Animation[0];
    static Animation uiAnimation = new Animation();
    static Sprite[] actors = new Sprite[32];
    static int actorCount;
    // level actor records: [0] type, [2] flags, [7] x, [8] y
    static short[] levelActors = new short[0];
    static final int actorStride = 9;
    static String[] sceneData;
    static int sceneIndex;
    static boolean sceneRunning;
    static int leftAnimFrame;
    static int rightAnimFrame;
    static int animMode;
}
