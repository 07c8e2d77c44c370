package main;

import java.io.InputStream;
import java.util.Vector;

import engine.TileMap;
import engine.Util;

// The running level: camera, fights, its end, and the scene scripts in /scene/<id>.txt.
public final class Stage {
    boolean busy;
    boolean active;
    int step;
    // frames the time hole still holds the enemies
    static int timeStop;
    // the command a scene waits on: a dialog, a tutorial step, a message or the notice
    private static char waitingFor;

    final void load(int level) {
        active = true;
        busy = false;
        step = 0;
        timeStop = 0;
    }

    // a scene is a list of commands, one a line, run in order
    static void playScene(int id) {
        Vector lines = new Vector();
        try {
            // A missing file returns early and leaves the running script as it was.
            InputStream in = Stage.class.getResourceAsStream("/scene/" + id + ".txt");
            StringBuffer line = new StringBuffer();
            int c;
            while ((c = in.read()) >= 0) {
                if (c == '\n') {
                    lines.addElement(line.toString());
                    line.setLength(0);
                } else {
                    // Each byte becomes one char; a '\r' before '\n' stays and split's trim
                    // removes it.
                    line.append((char) c);
                }
            }
            if (line.length() > 0) {
                lines.addElement(line.toString());
            }
            in.close();
        } catch (Exception e) {
            return;
        }
        String[] script = new String[lines.size()];
        lines.copyInto(script);
        setScript(script);
    }

    static void setScript(String[] script) {
        Globals.sceneData = script;
        Globals.sceneIndex = 0;
        // A null script ends the scene.
        Globals.sceneRunning = script != null;
        waitingFor = 0;
    }

    static void gotoStage(int level, int checkpoint) {
        Globals.level = level;
        Globals.checkpoint = checkpoint;
        Globals.state = 2;
    }

    // runs the scene's commands until one waits
    final void runScript() {
        while (Globals.sceneData != null) {
            // Each command waits for the one before it.
            if (!waitDone()) {
                return;
            }
            if (Globals.sceneIndex >= Globals.sceneData.length) {
                setScript(null);
                return;
            }
            String[] words = split(Globals.sceneData[Globals.sceneIndex++]);
            // An empty line becomes '#', which does nothing.
            char command = words[0].length() > 0 ? words[0].charAt(0) : '#';
            int a = words.length > 1 ? Integer.parseInt(words[1]) : 0;
            int b = words.length > 2 ? Integer.parseInt(words[2]) : 0;
            switch (command) {
                case 'o':
                    // once: ends the scene when the flag is already set
                    if (Save.flags[a] != 0) {
                        setScript(null);
                        return;
                    }
                    Save.flags[a] = 1;
                    break;
                case 'd':
                    GameScreen.startDialog(a, b);
                    break;
                case 't':
                    // a tutorial step: its text, then only its keys until the player uses them
                    GameScreen.ui.enqueueMessage(GameStrings.tutorialSteps[a]);
                    GameScreen.setLockMask(b);
                    // The scene pauses here; waitDone starts it again once a key of the mask is
                    // used.
                    Globals.sceneRunning = false;
                    break;
                case 'm':
                    GameScreen.ui.enqueueMessage(GameStrings.tutorialSteps[a]);
                    break;
                case 'n':
                    GameScreen.ui.openNotice(a);
                    break;
                case 'q':
                    Save.questId = a;
                    break;
                case 'f':
                    Save.flags[a] = b;
                    break;
                default:
                    break;
            }
            // Every command is recorded, but only d, t, m and n make waitDone wait.
            waitingFor = command;
        }
    }

    private static boolean waitDone() {
        switch (waitingFor) {
            case 'd':
                return !Globals.dialogActive;
            case 't':
                // a key inside the mask sets it to 1048576
                if (GameScreen.lockMask != 1048576) {
                    return false;
                }
                GameScreen.setLockMask(0);
                Globals.sceneRunning = true;
                return true;
            case 'm':
                return !GameScreen.ui.messagePending;
            case 'n':
                return !GameScreen.ui.tipShown;
            default:
                return true;
        }
    }

    private static String[] split(String line) {
        Vector words = new Vector();
        int start = 0;
        line = line.trim() + " ";
        for (int i = 0; i < line.length(); i++) {
            if (line.charAt(i) == ' ') {
                if (i > start) {
                    words.addElement(line.substring(start, i));
                }
                start = i + 1;
            }
        }
        // At least one element, so a blank line still has words[0]; copyInto replaces the "" when
        // there are words.
        String[] result = new String[Math.max(1, words.size())];
        result[0] = "";
        words.copyInto(result);
        return result;
    }

    // camera on the player, the player's death, the soft keys' menus and the level's end
    final void update() {
        if (TileMap.frozen || !active) {
            return;
        }
        Sprite player = Globals.actors[0];
        if (timeStop > 0) {
            timeStop--;
        }
        // The camera holds the player 120 pixels from the left of the 240-wide view, clamped to
        // the map: width 1000, x 950 gives 760.
        Globals.cameraX = Math.max(0, Math.min((player.posX >> 8) - 120, TileMap.getWidth() - 240));
        Globals.cameraY = Math.max(0, Math.min((player.posY >> 8) - 220, TileMap.getHeight() - 320));
        if (player.dead) {
            active = false;
            GameScreen.showGameOver();
            return;
        }
        if (GameScreen.isPressed(32768)) {
            cMIDlet.game.openStatusMenu();
            return;
        }
        if (GameScreen.isPressed(65536)) {
            cMIDlet.game.openPauseMenu();
            return;
        }
        Sprite boss = find(Sprite.BOSS);
        // the boss's souls reach Tiger before the results
        if (boss != null && boss.dead && !GameScreen.ui.soulsFlying()) {
            active = false;
            finishWorld();
            return;
        }
        // A level without a boss ends 24 pixels from the right edge; level 101 opens world 1 and
        // the map instead of the next level.
        if (boss == null && (player.posX >> 8) >= TileMap.getWidth() - 24) {
            active = false;
            if (Globals.level == 101) {
                openWorld(1);
                cMIDlet.game.openWorldMap();
            } else {
                gotoStage(Globals.level + 1, 1);
            }
        }
    }

    // the world's boss is beaten: its counters go to the results, the next world opens
    private void finishWorld() {
        // Level 302 gives world 2; a world's difficulty rises to at most 3.
        int world = Globals.level / 100 - 1;
        Save.currentWorld = world;
        if (Save.worldDifficulties[world] < 3) {
            Save.worldDifficulties[world]++;
        }
        openWorld(world + 1);
        cMIDlet.game.openResults();
    }

    private static void openWorld(int world) {
        // Only a locked world becomes 3, so an open one does not blink again; the last world has
        // none after it.
        if (world < Save.worldState.length && Save.worldState[world] >= 10) {
            Save.worldState[world] = 3;
        }
    }

    static Sprite find(int kind) {
        // Starts at 1 because actors[0] is the player; the first match wins.
        for (int i = 1; i < Globals.actorCount; i++) {
            if (Globals.actors[i].kind == kind) {
                return Globals.actors[i];
            }
        }
        return null;
    }

    static Sprite near(Sprite player, int kind) {
        Sprite other = find(kind);
        // Near means within 32 pixels sideways.
        if (other != null && Math.abs((other.posX - player.posX) >> 8) < 32) {
            return other;
        }
        return null;
    }

    // hits the enemies in reach (or all on screen); a kill counts and sends souls
    static void attack(Sprite player, int power, boolean inReach) {
        for (int i = 1; i < Globals.actorCount; i++) {
            Sprite target = Globals.actors[i];
            if (!target.enemy || target.dead || target.hurtTimer > 0) {
                continue;
            }
            int x = (target.posX >> 8) - Globals.cameraX;
            // In reach uses the attack box; otherwise any enemy within the 240-pixel view is hit.
            if (inReach ? !player.overlaps(target, true) : x < 0 || x > 240) {
                continue;
            }
            // The argument never drops below 2, however high luck goes.
            boolean critical = Util.chance(Math.max(2, 20 - Save.getLuck(0)));
            // Power 12 on difficulty 1 gives 10, or 20 on a critical.
            int damage = Math.max(1, power - Save.difficulty * 2) * (critical ? 2 : 1);
            // Facing the player makes hurt push the target away from it.
            target.facingLeft = player.posX < target.posX;
            target.hurt(damage);
            Transition.popups.addScorePopup(target, damage, critical);
            GameScreen.ui.addComboHit();
            if (target.dead) {
                // Kills count only after resetProgress has set the counter to 0.
                if (Save.killCount >= 0) {
                    Save.killCount++;
                }
                int y = (target.posY >> 8) - 16;
                GameScreen.ui.spawnEffect(1, target.posX >> 8, y, target.isBoss ? 8 : 3, 0);
                GameScreen.ui.spawnEffect(0, target.posX >> 8, y, 1, 0);
                GameScreen.ui.spawnEffect(2, target.posX >> 8, y, 1, 0);
            }
        }
    }

    // the time hole costs MP and stops the enemies for a while, longer with its level
    static void timeHole(int cost) {
        if (Save.getMp(0) < cost) {
            return;
        }
        Save.setMp(0, Save.getMp(0) - cost);
        GameScreen.ui.startFlash();
        // Skill level 1 holds the enemies for 52 frames.
        timeStop = 40 + 12 * Save.getSkillLevel(0, 0);
    }

    // a skill costs MP and hits every enemy on screen, harder with its level
    static void skill(int skill, int cost) {
        if (Save.getMp(0) < cost) {
            return;
        }
        Save.setMp(0, Save.getMp(0) - cost);
        GameScreen.ui.startFlash();
        // Skill level 1 hits with twice the attack.
        attack(Globals.actors[0], Save.getAttack(0) * (1 + Save.getSkillLevel(0, skill)), false);
    }
}
