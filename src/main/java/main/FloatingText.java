/*
 * Keeps up to fifteen floating text popups over sprites and draws them each frame, together with a
 * boss health bar. Each add method writes a popup into the slot at count and then moves count on,
 * wrapping it back to the start at fifteen. A popup stores its screen position, a frame counter, a
 * value, a kind and an active flag. drawPopups draws each active slot by its kind, lifts it as the
 * frame counter grows, and frees the slot after ten calls.
 */
package main;

import engine.Text;
import engine.Draw;

public final class FloatingText {
   /**
    * Each row holds screen x, screen y, frame counter, value, kind (0 number, 1 critical number, 2
    * and 3 numbers from other image sets, 4 gain text) and an active flag of 1 or 0.
    */
   int[][] popups = new int[15][6];
   /**
    * Next slot to write; the add methods reset it to 0 once it reaches the row count.
    */
   int count = 0;

   final void drawPopups(Sprite target) {
      if (this.count != 0) {
         for(int index = 0; index < this.popups.length; ++index) {
            if (this.popups[index][5] == 1) {
               // Upward offset per animation step.
               int[] rise = new int[]{0, 8, 12, 14, 16};
               // The frame counter runs from 0 to 9, so step runs from 0 to 4 and stays within
               // rise; frame 5 gives step 2 and a 12 pixel lift.
               int step = this.popups[index][2] / 2;
               if (this.popups[index][4] == 1) {
                  // Critical numbers use the largest digit images, 22 by 21, placed so their
                  // bottom sits at the popup y before the lift.
                  Draw.drawNumber(Globals.graphics, GameScreen.hitNumberImages[2], this.popups[index][3], this.popups[index][0], this.popups[index][1] - 21 - rise[step], 22, 21, 2);
               } else if (this.popups[index][4] == 0) {
                  Draw.drawNumber(Globals.graphics, GameScreen.hitNumberImages[1], this.popups[index][3], this.popups[index][0], this.popups[index][1] - 16 - rise[step], 18, 16, 2);
               } else if (this.popups[index][4] == 2) {
                  Draw.drawNumber(Globals.graphics, GameScreen.hitNumberImages[3], this.popups[index][3], this.popups[index][0], this.popups[index][1] - 15 - rise[step], 13, 15, 2);
               } else if (this.popups[index][4] == 3) {
                  Draw.drawNumber(Globals.graphics, GameScreen.hitNumberImages[4], this.popups[index][3], this.popups[index][0], this.popups[index][1] - 15 - rise[step], 13, 15, 2);
               } else if (this.popups[index][4] == 4) {
                  // Non-negative values name an item; negative values show their magnitude
                  // followed by a fixed text suffix, so -30 prints 30 and then the suffix.
                  if (this.popups[index][3] >= 0) {
                     Text.drawText(Globals.graphics, "获得".concat(Save.getItemName(this.popups[index][3])), 16776960, this.popups[index][0], this.popups[index][1] - rise[step], 33);
                  } else {
                     Text.drawText(Globals.graphics, String.valueOf(Math.abs(this.popups[index][3])).concat("水晶"), 16776960, this.popups[index][0], this.popups[index][1] - rise[step], 33);
                  }
               }

               // Ten draws after it was created, the slot is reset and marked free for the add
               // methods.
               ++this.popups[index][2];
               if (this.popups[index][2] >= 10) {
                  this.popups[index][2] = 0;
                  this.popups[index][5] = 0;
               }
            }
         }
      }

      if (target.isBoss && target.health > 0) {
         // Subtraction binds before the shift, so this centres the frame on a 240 pixel width: a
         // 200 pixel frame gives x 20.
         int barX = 240 - GameScreen.hpFrameImage.getWidth() >> 1;
         Draw.drawImage(Globals.graphics, GameScreen.hpFrameImage, barX, 270);
         // The fill width scales health to a 186 pixel bar, so half of max health fills 93 pixels.
         Draw.fillRect(Globals.graphics, barX + 13, 273, target.health * 186 / Save.getEnemyMaxHealth(target.type, target.isBoss), 5, 16498198);
      }
   }

   final void addScorePopup(Sprite sprite, int value, boolean critical) {
      if (this.count >= this.popups.length) {
         this.count = 0;
      }

      // Position has 8 fractional bits, which are shifted off to get pixels, then the mean of
      // hitbox entries 0 and 2 is added; the later camera subtraction stores screen coordinates,
      // so the popup does not follow the camera afterwards.
      int centerX = (sprite.posX >> 8) + (sprite.getHitBox(false)[0] + sprite.getHitBox(false)[2]) / 2;
      int centerY = (sprite.posY >> 8) + sprite.origin[1];
      if (this.popups[this.count][5] == 0) {
         this.popups[this.count][0] = centerX - Globals.cameraX;
         this.popups[this.count][1] = centerY - Globals.cameraY - 6;
         this.popups[this.count][2] = 0;
         this.popups[this.count][3] = value;
         this.popups[this.count][4] = critical ? 1 : 0;
         this.popups[this.count][5] = 1;
      }
      // a busy slot drops the popup, and the next one takes the slot after it
      ++this.count;

   }

   /**
    * Same slot handling as addScorePopup, but it writes kind 2, which drawPopups draws with
    * hitNumberImages entry 3.
    */
   final void addIconPopup(Sprite sprite, int value) {
      if (this.count >= this.popups.length) {
         this.count = 0;
      }

      int centerX = (sprite.posX >> 8) + (sprite.getHitBox(false)[0] + sprite.getHitBox(false)[2]) / 2;
      int centerY = (sprite.posY >> 8) + sprite.origin[1];
      if (this.popups[this.count][5] == 0) {
         this.popups[this.count][0] = centerX - Globals.cameraX;
         this.popups[this.count][1] = centerY - Globals.cameraY - 6;
         this.popups[this.count][2] = 0;
         this.popups[this.count][3] = value;
         this.popups[this.count][4] = 2;
         this.popups[this.count][5] = 1;
      }
      ++this.count;

   }

   /**
    * Kind 4 popup; unlike the number popups, its y gets no 6 pixel raise, and drawPopups shows its
    * value either as an item name or as a count.
    */
   final void addGoldPopup(Sprite sprite, int value) {
      if (this.count >= this.popups.length) {
         this.count = 0;
      }

      int centerX = (sprite.posX >> 8) + (sprite.getHitBox(false)[0] + sprite.getHitBox(false)[2]) / 2;
      int centerY = (sprite.posY >> 8) + sprite.origin[1];
      if (this.popups[this.count][5] == 0) {
         this.popups[this.count][0] = centerX - Globals.cameraX;
         this.popups[this.count][1] = centerY - Globals.cameraY;
         this.popups[this.count][2] = 0;
         this.popups[this.count][3] = value;
         this.popups[this.count][4] = 4;
         this.popups[this.count][5] = 1;
      }
      ++this.count;

   }

   /**
    * Only the active flags are cleared; the other fields stay until the next add overwrites them.
    */
   final void clearPopups() {
      for(int index = 0; index < this.popups.length; ++index) {
         this.popups[index][5] = 0;
         this.count = 0;
      }

   }
}
