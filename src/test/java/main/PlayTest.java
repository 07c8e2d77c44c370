/*
 * Plays levels on one shared new game: walking and striking, death and the game-over choices,
 * level ends, a boss's end through results and roulette to the next world, the map's difficulty
 * choice, the help's moves, the time hole and potions, and the rules for levels and damage.
 * @Before only resets the save and difficulty, so each test loads its own level or map and its
 * outcome is read from Save and Globals.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Name order fixes the sequence of the tests that share this game, so every run goes the same way.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

    @BeforeClass
    public static void phone() throws Exception {
        Phone.newGame();
    }

    @Before
    public void fresh() {
        // Difficulty is set back on its own because tests here change it, and Stage.attack takes
        // two damage off per step.
        Save.initialize(null, null);
        Save.difficulty = 0;
    }

    private static Sprite player() {
        return Globals.actors[0];
    }

    private static Sprite firstEnemy() {
        return Stage.find(Sprite.ENEMY);
    }

    @Test
    public void walkAndStrikeAnEnemyUntilItsSoulsReachThePlayer() {
        Phone.gotoLevel(201);
        Sprite enemy = firstEnemy();
        int start = player().posX;
        int exp = Save.getExp(0);
        // Positions are in 1/256 pixels; the player walks two frames at a time until the enemy is
        // within 30 pixels.
        while (enemy.posX - player().posX > 30 << 8) {
            Phone.hold(Phone.RIGHT, 1);
        }
        assertTrue(player().posX > start);
        // Stage.update puts cameraX at player x minus 120, clamped to 0 and map width minus 240,
        // so it leaves 0 once the player passes x 120.
        assertTrue(Globals.cameraX > 0 || (player().posX >> 8) < 120);
        int health = enemy.health;
        for (int i = 0; i < 60 && !enemy.dead; i++) {
            Phone.press(Phone.FIRE);
            Phone.frames(6);
            if (i == 0) {
                assertTrue(enemy.health < health);
                assertTrue(GameScreen.ui.comboCount > 0);
                assertTrue(Transition.popups.count > 0);
            }
        }
        assertTrue(enemy.dead);
        assertEquals(1, Save.killCount);
        Phone.frames(40);
        // Stage.attack spawns three soul effects on an ordinary kill (eight for a boss); 40 frames
        // later experience must be up by three.
        assertEquals(exp + 3, Save.getExp(0));
        // a 16th hit while the first popup still rises: all of them rise and end
        Transition.popups.clearPopups();
        for (int i = 0; i < 16; i++) {
            Transition.popups.addScorePopup(enemy, 1, false);
        }
        Phone.frames(10);
        assertEquals(0, Transition.popups.popups[0][5]);
    }

    @Test
    public void enemyContactKillsThePlayerAndGameOverShows() {
        Phone.gotoLevel(201);
        Save.setHp(0, 1);
        for (int i = 0; i < 100 && !player().dead; i++) {
            Phone.hold(Phone.RIGHT, 1);
        }
        assertTrue(player().dead);
        assertEquals(9, Globals.state);
        assertTrue(GameScreen.gameOver);
        // On this game-over screen the left soft key leads back to the main menu.
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(5, Globals.state);
    }

    @Test
    public void gameOverOn303RetriesOrSkips() {
        Phone.gotoLevel(303);
        Save.setHp(0, 0);
        // Marking the player dead is enough: the next Stage.update shows the game over.
        player().dead = true;
        Phone.frames(2);
        assertEquals(9, Globals.state);
        // On 303 the left soft key retries the level with full HP, and the right soft key below
        // skips to 304.
        Phone.press(Phone.LEFT_SOFT);
        Phone.playThroughScenes();
        Phone.playUntil(7);
        assertEquals(303, Globals.level);
        assertEquals(Save.getMaxHp(0), Save.getHp(0));
        player().dead = true;
        Phone.frames(2);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.playThroughScenes();
        Phone.playUntil(7);
        assertEquals(304, Globals.level);
    }

    @Test
    public void levelEndLoadsTheNextLevel() {
        Phone.gotoLevel(301);
        // A boss-less level ends once player x reaches map width minus 24; from 30 pixels before
        // the edge, three held frames must cover the last six, and gotoStage(302, 1) follows.
        player().posX = (engine.TileMap.getWidth() - 30) << 8;
        Phone.hold(Phone.RIGHT, 3);
        Phone.playThroughScenes();
        Phone.playUntil(7);
        assertEquals(302, Globals.level);
    }

    @Test
    public void firstLevelEndOpensTheWorldMap() {
        // Ending level 101 turns a world state of 10 or more into 3, so the test seeds 10 and then
        // expects a value between them.
        Save.worldState[1] = 10;
        Phone.gotoLevel(101);
        assertNotNull(Stage.find(Sprite.TREE_SOUL));
        assertEquals(null, firstEnemy());
        player().posX = (engine.TileMap.getWidth() - 30) << 8;
        cMIDlet.screen.keyPressed(Phone.RIGHT);
        for (int i = 0; i < 5 && Globals.state != 19; i++) {
            Phone.frames(1);
        }
        cMIDlet.screen.keyReleased(Phone.RIGHT);
        assertEquals(19, Globals.state);
        assertTrue(Save.worldState[1] > 0 && Save.worldState[1] < 10);
        Phone.frames(5);
        assertEquals(0, Save.worldState[1]);
    }

    @Test
    public void lastBossLeadsToResultsRouletteAndTheNextWorld() {
        // Stage.finishWorld uses world = level / 100 - 1, so 201 gives world 1: its difficulty
        // goes from 0 to 1 and world 2, seeded at 10, opens.
        Save.worldState[2] = 10;
        Save.worldDifficulties[1] = 0;
        Phone.gotoLevel(201);
        Sprite boss = Stage.find(Sprite.BOSS);
        assertTrue(boss.isBoss);
        // The ordinary enemy is marked dead and the boss left at 1 HP, 30 pixels ahead of a player
        // facing it, so one strike ends the fight.
        firstEnemy().dead = true;
        boss.health = 1;
        player().posX = boss.posX - (30 << 8);
        player().facingLeft = false;
        int exp = Save.getExp(0);
        Phone.frames(1);
        Phone.press(Phone.FIRE);
        Phone.frames(2);
        assertTrue(boss.dead);
        // its eight souls reach Tiger before the results open
        Phone.playUntil(50);
        assertEquals(exp + 8, Save.getExp(0));
        assertEquals(1, Save.killCount);
        int money = Save.money;
        int items = 0;
        for (int i = 0; i < 26; i++) {
            items += Save.getItemCount(i);
        }
        Phone.press(Phone.FIRE);
        assertEquals(51, Globals.state);
        Phone.press(Phone.FIRE);
        Phone.frames(10);
        Phone.press(Phone.FIRE);
        // the wheel slows down and stops at random; its prize is told page by page
        for (int i = 0; i < 1000 && !Globals.dialogActive; i++) {
            Phone.frames(1);
        }
        for (int i = 0; i < 5 && Globals.dialogActive; i++) {
            Phone.frames(30);
            Phone.press(Phone.FIRE);
        }
        Phone.playUntil(19);
        int itemsNow = 0;
        for (int i = 0; i < 26; i++) {
            itemsNow += Save.getItemCount(i);
        }
        assertTrue(Save.money > money || itemsNow > items);
        assertEquals(1, Save.worldDifficulties[1]);
        Phone.frames(5);
        assertEquals(0, Save.worldState[2]);
        // On the map DOWN selects world 2 and FIRE starts its first level, 301, through state 2.
        Phone.press(Phone.DOWN);
        assertEquals(2, Save.currentWorld);
        Phone.press(Phone.FIRE);
        assertEquals(2, Globals.state);
        assertEquals(301, Globals.level);
    }

    @Test
    public void beatenWorldAsksForTheDifficulty() {
        // World 1 is marked beaten (state 0) at difficulty 1; FIRE, RIGHT, FIRE picks difficulty 1
        // and starts level 201.
        cMIDlet.game.openWorldMap();
        Save.currentWorld = 1;
        Save.worldState[1] = 0;
        Save.worldDifficulties[1] = 1;
        Phone.frames(1);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        assertEquals(2, Globals.state);
        assertEquals(1, Save.difficulty);
        assertEquals(201, Globals.level);
        Phone.playThroughScenes();
        Phone.playUntil(7);
    }

    @Test
    public void softKeysOpenTheStatusAndPauseMenus() {
        Phone.gotoLevel(301);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(17, Globals.state);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(7, Globals.state);
        Phone.frames(3);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(9, Globals.state);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(7, Globals.state);
    }

    // the help's keys: 3 carries a jump right, Up jumps again in the air, Down slides into an enemy
    @Test
    public void sideJumpAirJumpAndSlideAttack() {
        Phone.gotoLevel(301);
        Sprite enemy = firstEnemy();
        int x = player().posX;
        // A side jump: within the press's two frames and four more, the player must be airborne
        // and over 16 pixels right (four times 4 << 8).
        Phone.press('3');
        Phone.frames(4);
        assertFalse(player().onGround);
        assertTrue(player().posX - x > 4 * (4 << 8));
        // Frames run until velY turns positive, past the top of the jump, so UP is pressed in the
        // air.
        for (int i = 0; i < 30 && player().velY <= 0; i++) {
            Phone.frames(1);
        }
        Phone.press(Phone.UP);
        assertTrue(player().velY < 0);
        for (int i = 0; i < 60 && !player().onGround; i++) {
            Phone.frames(1);
        }
        player().posX = enemy.posX - (40 << 8);
        player().facingLeft = false;
        int health = enemy.health;
        Phone.press(Phone.DOWN);
        assertTrue(enemy.health < health);
    }

    // 7, the time hole, costs MP and holds the enemies: they neither move nor hurt until it ends
    // potions only while owned
    @Test
    public void timeHoleAndPotions() {
        Phone.gotoLevel(301);
        Sprite enemy = firstEnemy();
        int mp = Save.getMp(0);
        Phone.press('7');
        // Stage.timeHole sets timeStop to 40 plus 12 per skill level; the enemy 10 pixels away
        // must neither move nor hurt for 20 frames, then do both once the hold ends.
        assertEquals(mp - 10, Save.getMp(0));
        int x = enemy.posX;
        player().posX = x - (10 << 8);
        int hp = Save.getHp(0);
        Phone.frames(20);
        assertEquals(x, enemy.posX);
        assertEquals(hp, Save.getHp(0));
        Phone.frames(40);
        assertTrue(enemy.posX != x);
        assertTrue(Save.getHp(0) < hp);

        Save.itemCounts[24] = 0;
        Save.setHp(0, 5);
        // With no potion owned '#' leaves HP at 5; one added refills HP and is used up. '*' does
        // the same for MP with item 25.
        Phone.press('#');
        assertEquals(5, Save.getHp(0));
        Save.addItem(24, 1);
        Phone.press('#');
        assertEquals(Save.getMaxHp(0), Save.getHp(0));
        assertEquals(0, Save.getItemCount(24));
        Save.itemCounts[25] = 1;
        Save.setMp(0, 0);
        Phone.press('*');
        assertEquals(Save.getMaxMp(0), Save.getMp(0));
    }

    // the rules under the fights
    @Test
    public void levelUpDamageAndDifficulty() {
        // One point short of the maximum keeps level 1; the last point gives level 2, experience
        // 0, one upgrade point, more attack and full HP.
        Save.addExp(0, Save.getExpMax(0) - 1);
        assertEquals(1, Save.getLevel(0));
        int attack = Save.getAttack(0);
        Save.addExp(0, 1);
        assertEquals(2, Save.getLevel(0));
        assertEquals(0, Save.getExp(0));
        assertEquals(1, Save.getUpgradePoints());
        assertTrue(Save.getAttack(0) > attack);
        assertEquals(Save.getMaxHp(0), Save.getHp(0));

        Phone.gotoLevel(301);
        int easy = firstEnemy().health;
        Save.setHp(0, Save.getMaxHp(0));
        Save.difficulty = 2;
        Phone.gotoLevel(301);
        assertTrue(firstEnemy().health > easy);
        int hp = Save.getHp(0);
        // HP minus one in damage leaves the player alive; five more kill it and HP stops at 0.
        player().hurt(hp - 1);
        assertFalse(player().dead);
        player().hurt(5);
        assertTrue(player().dead);
        assertEquals(0, Save.getHp(0));
    }
}
