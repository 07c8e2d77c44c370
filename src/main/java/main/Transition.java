package main;

import engine.Draw;
import engine.Text;
import engine.TileMap;

// The level's actors over the map: moves and draws them with their popups, souls and the HUD.
public final class Transition {
    /**
     * One popup list for every Transition; the tests read its count and slots through this field.
     */
    static FloatingText popups = new FloatingText();

    /**
     * Nulls every slot, not only the count, so no sprite of the last level stays referenced.
     */
    static void reset() {
        for (int i = 0; i < Globals.actors.length; i++) {
            Globals.actors[i] = null;
        }
        Globals.actorCount = 0;
    }

    // one actor a record of the level; record 0 is the player
    static void loadLevel() {
        reset();
        Globals.levelActors = TileMap.actors;
        // Each actor takes actorStride entries of the level data, so actor 0 is built from the
        // first record.
        for (int i = 0; i < Globals.levelActors.length; i += Globals.actorStride) {
            Globals.actors[Globals.actorCount++] = new Sprite(Globals.levelActors, i);
        }
    }

    static void releaseImages() {
        for (int i = 0; i < Globals.animations.length; i++) {
            Globals.animations[i].image = null;
        }
    }

    // back from a menu: the key that closed it does not act in play
    static void resume() {
        GameScreen.resetKeys(2);
    }

    final void init() {
        GameScreen.ui.clearEffects();
        popups.clearPopups();
    }

    final void update() {
        // A frozen map stops everything here, the combo timer and the play clock included.
        if (TileMap.frozen || Globals.actorCount == 0) {
            return;
        }
        for (int i = 0; i < Globals.actorCount; i++) {
            Globals.actors[i].update();
        }
        GameScreen.ui.updateEffectPositions();
        // The combo lapses once more than 25 updates pass without the timer being set back.
        if (++GameScreen.ui.comboTimer > 25) {
            GameScreen.ui.comboCount = 0;
        }
        // A negative playTime stops the clock, which then stays where it is.
        if (Save.playTime >= 0) {
            Save.playTime++;
        }
    }

    final void draw() {
        if (Globals.actorCount == 0) {
            return;
        }
        // Drawn from the last actor back to 0, so the player comes last and stays on top.
        for (int i = Globals.actorCount - 1; i >= 0; i--) {
            Globals.actors[i].draw();
        }
        GameScreen.ui.drawSoulEffects();
        Sprite boss = Stage.find(Sprite.BOSS);
        popups.drawPopups(boss != null ? boss : Globals.actors[0]);
        if (Globals.hudVisible) {
            drawHud();
            GameScreen.ui.drawMinimap();
            // the minimap leaves its clip on
            Draw.resetClip(Globals.graphics);
        }
    }

    // HP and MP bars top left, the running combo below them
    private static void drawHud() {
        // Multiplying before dividing keeps the width: 30 of 120 HP gives 80 * 30 / 120 = 20
        // pixels, while 30 / 120 alone is 0.
        Draw.fillRect(Globals.graphics, 6, 6, 80 * Save.getHp(0) / Save.getMaxHp(0), 5, 16711680);
        Draw.fillRect(Globals.graphics, 6, 14, 80 * Save.getMp(0) / Save.getMaxMp(0), 5, 255);
        if (GameScreen.ui.comboCount > 1) {
            Text.drawOutlined(Globals.graphics, GameScreen.ui.comboCount + " Hit", 6, 24, 16776960, 0, 20);
        }
    }
}
