package main;

import engine.TileMap;
import engine.Util;

// An actor of the level: the player (actors[0]), an enemy, a boss or Tree Soul.
public final class Sprite {
    static final int PLAYER = 0;
    static final int ENEMY = 1;
    static final int BOSS = 2;
    static final int TREE_SOUL = 3;
    // position in 1/256 pixels, at the feet
    int posX;
    int posY;
    int velX;
    int velY;
    int type;
    int kind;
    int health;
    boolean isBoss;
    boolean dead;
    boolean ally;
    boolean enemy;
    boolean empowered;
    boolean[] flags = new boolean[8];
    /**
     * The effect is drawn 32 pixels above the feet.
     */
    int[] origin = {0, -32};
    int stunTimer;
    int hurtTimer;
    int attackTimer;
    int effectFrame;
    int effectTimer;
    boolean facingLeft;
    boolean onGround;
    // the player's side jump, its slide and its drop attack
    int jumpX;
    int slideTimer;
    boolean diving;

    // from a level record: [0] type, [1] kind, [2] flags, [7] x, [8] y
    Sprite(short[] records, int index) {
        type = records[index];
        kind = records[index + 1];
        for (int bit = 0; bit < 8; bit++) {
            flags[bit] = (records[index + 2] & (1 << bit)) != 0;
        }
        // The record holds whole pixels; << 8 turns them into 1/256 pixels.
        posX = records[index + 7] << 8;
        posY = records[index + 8] << 8;
        isBoss = kind == BOSS;
        enemy = kind == ENEMY || isBoss;
        ally = kind == TREE_SOUL;
        // Everything but an enemy has 1 health.
        health = enemy ? Save.getEnemyMaxHealth(type, isBoss) : 1;
    }

    // body box (or the attack box in front) around the feet: left, top, right, bottom
    final int[] getHitBox(boolean attack) {
        if (attack) {
            // The attack reaches 44 pixels forward and 30 up.
            return facingLeft ? new int[]{-44, -30, 0, 0} : new int[]{0, -30, 44, 0};
        }
        return isBoss ? new int[]{-16, -48, 16, 0} : new int[]{-10, -32, 10, 0};
    }

    final void setStatus(int status, boolean on) {
        flags[status] = on;
    }

    // a UI frame shown over the actor for a while
    final void showEffect(int layer, int speed, int frame, int loops) {
        effectFrame = frame;
        // Frames it is shown: speed 2, 3 loops gives 24.
        effectTimer = speed * loops * 4;
    }

    final boolean overlaps(Sprite other, boolean attack) {
        int[] a = getHitBox(attack);
        int[] b = other.getHitBox(false);
        int x = posX >> 8;
        int y = posY >> 8;
        int ox = other.posX >> 8;
        int oy = other.posY >> 8;
        // Strict < means boxes that only touch do not overlap; positions are cut to whole pixels.
        return x + a[0] < ox + b[2] && ox + b[0] < x + a[2] && y + a[1] < oy + b[3] && oy + b[1] < y + a[3];
    }

    // takes a hit; the player's HP lives in Save
    final void hurt(int damage) {
        // While hurtTimer runs, chase and attack skip this actor and draw blinks it.
        hurtTimer = 6;
        if (kind == PLAYER) {
            Save.setHp(0, Save.getHp(0) - damage);
            if (Save.getHp(0) <= 0) {
                dead = true;
            }
            return;
        }
        health -= damage;
        // Pushed 4 pixels a frame away from the side it faces; attack turns it toward the player
        // first.
        velX = (facingLeft ? 4 : -4) << 8;
        if (health <= 0) {
            health = 0;
            dead = true;
        }
    }

    final void update() {
        if (dead) {
            return;
        }
        if (hurtTimer > 0) {
            hurtTimer--;
        }
        if (effectTimer > 0) {
            effectTimer--;
        }
        if (attackTimer > 0) {
            attackTimer--;
        }
        if (kind == PLAYER) {
            if (stunTimer > 0) {
                stunTimer--;
                // A stunned player stands still and reads no keys.
                velX = 0;
            } else {
                control();
            }
        } else if (enemy && Stage.timeStop > 0) {
            // the time hole holds the enemies still
            return;
        } else if (enemy) {
            chase(Globals.actors[0]);
        }
        move();
    }

    // the player's keys, as the help text gives them
    private void control() {
        // The speed stat adds a pixel per 5: speed 5 gives 5 pixels, 1280 in 1/256.
        int speed = (4 + Save.getSpeed(0) / 5) << 8;
        if (onGround) {
            jumpX = 0;
            diving = false;
        }
        // A side jump keeps its push until landing unless left or right is held.
        velX = jumpX;
        if (GameScreen.isLeft(false)) {
            velX = -speed;
            facingLeft = true;
        } else if (GameScreen.isRight(false)) {
            velX = speed;
            facingLeft = false;
        }
        // Up/2 jumps again in the air, 1/3 jump from the ground
        if (GameScreen.isUp(true) || onGround && (GameScreen.isKey1(true) || GameScreen.isKey3(true))) {
            velY = -11 << 8;
            onGround = false;
        }
        // 1 and 3 carry Tiger to their side until it lands
        if (GameScreen.isKey1(true)) {
            facingLeft = true;
            velX = jumpX = -speed;
        } else if (GameScreen.isKey3(true)) {
            facingLeft = false;
            velX = jumpX = speed;
        }
        // Down/8 attacks: a short slide on the ground, a fast drop in the air
        if (GameScreen.isDown(true)) {
            if (onGround) {
                slideTimer = 6;
            } else {
                diving = true;
                velY = 10 << 8;
            }
        }
        if (slideTimer > 0) {
            slideTimer--;
            // The slide moves at twice the walking speed.
            velX = facingLeft ? -2 * speed : 2 * speed;
        }
        if (slideTimer > 0 || diving) {
            // Attacks every frame of a slide or dive; targets still in hurtTimer are skipped.
            attackTimer = 3;
            Stage.attack(this, Save.getAttack(0), true);
        }
        if (GameScreen.isDown(false) && !onGround) {
            velY += 2 << 8;
        }
        // next to Tree Soul, 5 opens its shop and 0 the save slots
        Sprite treeSoul = Stage.near(this, TREE_SOUL);
        if (treeSoul != null && GameScreen.isFire(true)) {
            cMIDlet.game.openShop();
            return;
        }
        if (treeSoul != null && GameScreen.isKey0(true)) {
            GameScreen.openSaveMenu();
            return;
        }
        if (GameScreen.isFire(true) || GameScreen.isKey0(true)) {
            attackTimer = 3;
            Stage.attack(this, Save.getAttack(0), true);
        }
        if (GameScreen.isKey7(true)) {
            Stage.timeHole(10);
        }
        if (GameScreen.isKey9(true)) {
            Stage.skill(1, 15);
        }
        if (GameScreen.isPound(true) && Save.getItemCount(24) > 0) {
            Save.useItem(0, 24);
        }
        if (GameScreen.isStar(true) && Save.getItemCount(25) > 0) {
            Save.useItem(0, 25);
        }
    }

    // walks at the player and hurts it on contact
    private void chase(Sprite player) {
        int dx = (player.posX - posX) >> 8;
        if (hurtTimer == 0 && Math.abs(dx) < 220) {
            facingLeft = dx < 0;
            // Enemies walk 2 + difficulty pixels a frame when within 220 pixels.
            velX = (facingLeft ? -(2 + Save.difficulty) : 2 + Save.difficulty) << 8;
        } else if (hurtTimer == 0) {
            velX = 0;
        }
        if (!player.dead && player.hurtTimer == 0 && player.stunTimer == 0 && overlaps(player, false)) {
            // Level 203 on difficulty 0 gives 6 + 4 = 10 minus defense, at least 1.
            int damage = Math.max(1, (6 + Globals.level / 100 * 2) * (Save.difficulty + 1) - Save.getDefense(0));
            player.hurt(damage);
        }
    }

    // gravity and the tiles: walls stop, ground holds
    private void move() {
        int x = (posX + velX) >> 8;
        int y = posY >> 8;
        // Looks 10 pixels ahead, 8 above the feet.
        int side = velX < 0 ? -10 : 10;
        if (velX != 0 && !TileMap.isSolid(x + side, y - 8)) {
            posX += velX;
        }
        // Gravity adds a pixel a frame until the fall reaches 10.
        if (velY < 10 << 8) {
            velY += 1 << 8;
        }
        int nextY = (posY + velY) >> 8;
        onGround = false;
        if (velY >= 0 && TileMap.isSolid(posX >> 8, nextY)) {
            // Snaps the feet to the top of the tile hit.
            posY = (nextY / TileMap.TILE * TileMap.TILE) << 8;
            velY = 0;
            onGround = true;
        } else {
            posY += velY;
        }
        // Falling 64 pixels below the map kills the player.
        if ((posY >> 8) > TileMap.getHeight() + 64 && kind == PLAYER) {
            Save.setHp(0, 0);
            dead = true;
        }
    }

    final void draw() {
        int x = (posX >> 8) - Globals.cameraX;
        int y = (posY >> 8) - Globals.cameraY;
        // A dead enemy is hidden, a dead player still drawn; odd hurtTimer values blink.
        if (dead && kind != PLAYER || hurtTimer % 2 == 1) {
            return;
        }
        Globals.animations[type].draw(x, y, facingLeft, false, attackTimer > 0 ? 1 : 0);
        if (effectTimer > 0 && Util.tick(2)) {
            GameScreen.ui.drawWorldSprite(x, y + origin[1], effectFrame);
        }
    }
}
