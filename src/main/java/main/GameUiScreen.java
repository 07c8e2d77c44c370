/*
 * Draws and drives the in-game overlay UI on a 240 by 320 screen. It covers scrolling item and
 * recipe lists, option menus, two-button dialogs, paged popups, a queued message box, a two-part
 * notice, a red-white flash, a minimap, flying soul pickups, combo counting and the status menu
 * pages. Its methods are polled repeatedly: each call draws the current state from fields and many
 * also read keys through GameScreen.isPressed, so changes they make appear on the next call. The
 * list methods share cursorRow and scrollOffset; selectPrevious and selectNext request moves that
 * the next list draw applies, and getSelection combines the two. Menu depth lives in
 * Globals.subState, multiplied by 10 to open a deeper level and divided by 10 to go back.
 */
package main;

import engine.Text;
import engine.Draw;
import engine.FontConstants;
import engine.ImageLoader;
import engine.TileMap;
import engine.Util;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the overlay state for one GameScreen owner; the owner is called only to unload images and
 * to draw the page arrows of the status menu.
 */
final class GameUiScreen {

    // Instance fields
    private GameScreen owner;
    /**
     * Highlighted row inside the visible window, 0 to at most 2 because lists show three rows; the
     * list index is scrollOffset + cursorRow.
     */
    int cursorRow;
    // First list row shown in the window
    int scrollOffset;
    /**
     * Set by selectPrevious or selectNext and cleared by the next list draw, so a list moves at
     * most one step per draw however often the request is made.
     */
    private boolean scrollUpRequested;
    private boolean scrollDownRequested;
    /**
     * Highlighted entry of optionMenu; optionMenu does not reset it, so a menu reopens on the
     * entry chosen last.
     */
    private int optionSel;
    /**
     * Button highlighted by confirm and choose, 0 for left and 1 for right; both put it back to 0
     * when they return a choice so the next dialog opens on the left.
     */
    int dlgSel;
    private boolean cursorBlink;
    /**
     * Marquee phase of drawTitle: 0 and 2 hold still, 1 moves the text left, 3 moves it back;
     * labelScrollOffset is the current shift, kept between 0 and the overflow width.
     */
    int labelScrollState;
    int labelScrollOffset;
    /**
     * Set by enqueueMessage and cleared by drawMessage once it finds every slot empty; drawMinimap
     * hides while it is true.
     */
    boolean messagePending;
    /**
     * Ten slots; drawMessage shows the lowest filled slot, so display order follows slot index
     * rather than arrival once earlier slots have been freed.
     */
    String[] messageQueue;
    /**
     * Set by openNotice and cleared when the notice is confirmed; drawMinimap hides while it is
     * true.
     */
    boolean tipShown;
    /**
     * Which of the notice's two parts is selected; drawNotice toggles it.
     */
    private boolean tipSecondHalf;
    /**
     * Selects the label pair in GameStrings.confirmLabels, read at noticeId * 2 and noticeId * 2 +
     * 1.
     */
    private int noticeId;
    /**
     * Flash frames left; startFlash sets 2 and drawFlash counts it down to 0.
     */
    private byte flashTimer;
    // Triples of x offset, y offset and frame for each UI sprite
    private final int[] spriteTable;
    /**
     * Flower records of {type, x, y, frame counter}; type 1 or 2 picks the image, any other type
     * is never drawn, and x, y are screen positions tested against the screen bounds.
     */
    short[][] flowers;
    private Image[] flowerImages;
    int hintTimer;
    int hintFrame;
    int hintTarget;
    /**
     * Latch for setDigits: true once digits hold a value, false again after a negative value is
     * passed.
     */
    boolean digitsSet;
    /**
     * Four decimal digits written by setDigits, least significant first.
     */
    int[] digits;
    int digitMode;
    /**
     * drawMinimap draws nothing while this is false.
     */
    boolean minimapVisible;
    int letterFlip;
    private Image[] soulImages;
    /**
     * Soul slots of eight ints: phase (0 free, 1 scatter, 2 homing), type, world x, world y,
     * scatter direction, scatter step counter, homing speed and target actor index.
     */
    private int[][] souls;
    /**
     * Time of the last combo hit from System.currentTimeMillis; addComboHit also zeroes comboTimer
     * on every hit.
     */
    long lastComboTime;
    int comboCount;
    int comboTimer;
    /**
     * Highlighted page of the status menu, 0 to 4; confirming turns it into Globals.subState 1 to
     * 5.
     */
    private int pageSel;
    /**
     * Gem slot under the cursor, 0 to 3, used as the index into Save.gemSlots[0].
     */
    int selectedSlot;
    /**
     * Stage position markers per area from area 2 on: row area - 2 holds x,y pairs, pair n
     * belonging to stage position n (level % 100 - 1), in drawSprite panel coordinates.
     */
    private short[][] stageMarkers;
    /**
     * Item tab 0 to 2 shown by drawItemPanel; it serves both as the tab sprite offset and as the
     * inventory category.
     */
    int tab;
    /**
     * Row of the skill page, clamped to 0 or 1.
     */
    private int skillRow;
    boolean menuVisible;
    // base stats handed to Save.initialize; none ship, so Save uses its own
    int[] statusData;

    /**
     * Starts every cursor, timer and dialog at zero, sets hintTarget to -1 and allocates fixed
     * pools for flowers, souls and queued messages; images come later from loadFlowerImages and
     * loadSoulImages.
     */
    GameUiScreen(GameScreen screen) {
        this.cursorRow = 0;
        this.scrollOffset = 0;
        this.scrollUpRequested = false;
        this.scrollDownRequested = false;
        this.optionSel = 0;
        this.dlgSel = 0;
        this.cursorBlink = false;
        this.labelScrollState = 0;
        this.labelScrollOffset = 0;
        this.messagePending = false;
        this.messageQueue = new String[10];
        this.tipShown = false;
        this.tipSecondHalf = false;
        this.flashTimer = 0;
        // Example lookup: idx 22 reads entries 66 to 68, giving x offset 15, y offset 0 and frame
        // 47.
        this.spriteTable = new int[] {17, 119, 14, 17, 119, 16, 17, 119, 15, 17, 119, 10, 40, 153, 17, 18, 17, 30, 20, 20, 31,
                22, 22, 32, 22, 22, 33, 24, 20, 34, 24, 20, 35, 20, 20, 36, 40, 153, 37, 40, 153, 38, 40, 153, 39, 40, 153,
                40, 40, 153, 41, 15, 30, 42, 15, 30, 43, 15, 30, 44, 15, 30, 45, 15, 30, 46, 15, 0, 47, 15, 30, 48, 15, 30,
                49, 15, 30, 50, 15, 30, 51, 15, 30, 52, 15, 30, 57, 0, 0, 53, 0, 0, 54, 0, 0, 55, 0, 0, 56, 0, 0, 17, 0, 0,
                18, 15, 30, 58, 15, 30, 59, 117, 193, 63, 171, 141, 64, 114, 116, 65, 41, 87, 66, 114, 36, 67, 185, 39, 68,
                0, 0, 60, 0, 0, 61, 0, 0, 71, 0, 0, 72, 0, 0, 73, 0, 0, 74, 0, 0, 75, 0, 0, 76, 0, 0, 77, 0, 0, 78, 0, 0,
                79, 0, 0, 80, 0, 0, 69, 0, 0, 70, 0, 0, 0, 15, 30, 46, 15, 30, 81, 15, 30, 82, 15, 30, 83, 123, 0, 85, 123,
                0, 84, 123, 0, 86, 92, 134, 88, 92, 134, 87, 92, 134, 89, 37, 37, 90, 37, 37, 91, 37, 37, 92, 37, 37, 93,
                155, 247, 0, 155, 247, 1, 155, 247, 2, 155, 247, 3, 155, 247, 4, 155, 247, 5, 155, 247, 6, 155, 247, 7, 47,
                187, 23, 44, 184, 24};
        this.flowers = new short[400][4];
        this.flowerImages = new Image[2];
        this.hintTimer = 0;
        this.hintFrame = 0;
        this.hintTarget = -1;
        this.digitsSet = false;
        this.digits = new int[] { 0, 0, 0, 0 };
        this.digitMode = 0;
        this.minimapVisible = false;
        this.letterFlip = 0;
        this.soulImages = new Image[4];
        this.souls = new int[32][8];
        this.comboTimer = 0;
        this.pageSel = 0;
        this.selectedSlot = 0;
        this.stageMarkers = new short[][] {
            { 25, 67, 54, 67, 83, 67, 112, 67, 141, 67, 141, 41 },
            { 27, 61, 56, 61, 83, 87, 107, 61, 107, 35, 136, 35, 136, 61 },
            { 115, 87, 85, 87, 85, 61, 57, 61, 57, 35, 27, 35, 57, 87 },
            { 124, 97, 95, 97, 66, 97, 66, 71, 46, 45, 73, 45, 102, 45, 115, 71 },
            { 46, 95, 74, 95, 103, 95, 103, 69, 74, 69, 74, 43, 103, 43, 132, 43, 132, 95 },
            { 27, 99, 55, 99, 55, 73, 115, 73, 143, 47, 115, 47, 85, 47, 85, 21, 85, 99 }
        };
        this.tab = 0;
        this.skillRow = 0;
        this.owner = screen;
    }

    /**
     * Draws up to three rows of one inventory category starting at scrollOffset, plus a scrollbar,
     * then applies any pending scroll request; since the move runs after drawing, it shows on the
     * next call. Category 0 centres the name in a 130 px column, higher categories left-align it
     * and right-align an x-count. A total of zero or less draws nothing and leaves scroll requests
     * pending.
     */
    private void drawItemList(Graphics g, int category, int total, int wx, int wy, int ww, int wh) {
        if (total <= 0) return;

        int lineH = 25;
        // Subtraction binds tighter than the shift, so this is (25 - fontHeight) / 2, the offset
        // that centres text in a 25 px row; a 13 px font gives 6.
        int textY = 25 - FontConstants.fontHeight >> 1;
        // The window holds three rows, fewer for a shorter list: a total of 2 shows 2 rows.
        int visible = total >= 3 ? 3 : total;

        // Draw selection highlight
        this.drawSprite(0, wy - 56 + this.cursorRow * lineH, 22);

        // Draw visible items
        for (int idx = 0; idx < visible; idx++) {
            // Categories 1 and above show a count beside the name; category 0 shows the name
            // alone.
            if (category >= 1) {
                // Item name and count
                String name = Save.getItemName(Save.getInventoryItem(category, idx + scrollOffset));
                Text.drawOutlined(g, name, wx + 5, wy + textY + idx * lineH, 16769321, 201759, 20);

                // The count is prefixed with x and its right edge sits 20 px inside the 145 px
                // window, so with wx 47 it ends at x 172.
                String count = "x".concat(String.valueOf(
                        Save.getItemCount(category, idx + scrollOffset)));
                int countX = wx + 145 - 20 - FontConstants.font.stringWidth(count);
                Text.drawOutlined(g, count, countX, wy + textY + idx * lineH, 16769321, 201759, 20);
            } else {
                // Centred item name only
                String name = Save.getItemName(Save.getInventoryItem(category, idx + scrollOffset));
                // Centring in a 130 px column: a 60 px name starts at wx + 5 + 35.
                int nameX = wx + 5 + (130 - FontConstants.font.stringWidth(name) >> 1);
                Text.drawOutlined(g, name, nameX, wy + textY + idx * lineH, 16769321, 201759, 20);
            }
        }

        // Draw scrollbar
        Draw.drawRegion(Globals.graphics, GameScreen.listIconImage, wx + 145 - 12, wy + 2, 11, 7, 0, 0);
        Draw.drawRegion(Globals.graphics, GameScreen.listIconImage, wx + 145 - 12, wy + 2 + 8 + visible * lineH - 15, 11, 7, 0, 7);
        // The scrollbar track is visible * 25 - 16 px tall, 59 px for three rows, between the two
        // arrow glyphs taken from listIconImage.
        Draw.drawFrame(g, wx + 145 - 11, wy + 2 + 8, 10, visible * lineH - 16, new int[] { 12628887, 12101515 });
        // Thumb height is the track divided by total and its top moves in proportion to the
        // absolute index: total 5 and index 4 give an 11 px thumb at 4 * 59 / 5 = 47 px down the
        // track.
        Draw.drawFrame(g, wx + 145 - 11, wy + 2 + 8 + (scrollOffset + cursorRow) * (visible * lineH - 16) / total,
                10, (visible * lineH - 16) / total,
                new int[] { 8286808, 6966071 });

        // Handle scrolling
        if (scrollUpRequested) {
            // Moving up walks the cursor inside the window first; only on the top row does the
            // window scroll, and it stops at the start of the list.
            if (cursorRow > 0) {
                cursorRow--;
            } else if (cursorRow == 0 && scrollOffset > 0) {
                scrollOffset--;
            }
            scrollUpRequested = false;
        }
        if (scrollDownRequested) {
            // Moving down stops once the index reaches total - 1: total 5 ends with scrollOffset 2
            // and cursorRow 2.
            if (cursorRow < visible - 1) {
                cursorRow++;
            } else if (cursorRow == visible - 1 && scrollOffset + cursorRow < total - 1) {
                scrollOffset++;
            }
            scrollDownRequested = false;
        }
    }

    /**
     * Runs in one of two modes that share optionSel: draw-only renders a centred frame of 24 px
     * rows and returns -1; interactive reads keys and returns the index on confirm, -2 on the back
     * mask, or -1 otherwise. Width and wy are read only in draw-only mode. Up and down stop at the
     * first and last entry instead of wrapping.
     */
    private int optionMenu(Graphics g, String[] options, int width, int wy, boolean interactive) {
        if (!interactive) {
            // Draw-only mode
            Draw.drawFrame(g, 240 - width >> 1, wy, width, options.length * 24 + 8, new int[] { 9486266, 4826003 });

            for (int idx = 0; idx < options.length; idx++) {
                if (optionSel == idx) {
                    // The highlight is 6 px narrower than the frame and sits 4 px below its top,
                    // one 24 px row per index.
                    Draw.drawFrame(g, 240 - width + 6 >> 1, wy + 4 + optionSel * 24,
                            width - 6, 24, new int[] { 3217276, 14416364 });
                    Text.drawOutlined(g, options[idx], -1, wy + 6 + idx * 24 + (22 - FontConstants.fontHeight >> 1),
                            8932878, 14416364, 20);
                } else {
                    Text.drawOutlined(g, options[idx], -1, wy + 6 + idx * 24 + (22 - FontConstants.fontHeight >> 1),
                            3217276, 4826003, 20);
                }
            }
            return -1;
        }

        // Interactive mode
        int result = -1;

        // Confirm is tested before back and navigation, so a call that sees several keys at once
        // resolves to the confirm.
        if (GameScreen.isPressed(0x8000 | 0x4020)) {
            Text.resetTextBox(false);
            result = optionSel;
        } else if (GameScreen.isPressed(65536)) {
            Text.resetTextBox(false);
            result = -2;
        } else if (GameScreen.isPressed(1028)) {
            if (optionSel > 0) {
                optionSel--;
            }
        } else if (GameScreen.isPressed(2304)) {
            if (optionSel < options.length - 1) {
                optionSel++;
            }
        }

        return result;
    }

    /**
     * Same three-row window, scrollbar and deferred scrolling as the category list, fed from
     * Save.getRecipeItem; names are centred in a column five characters wide and the row at
     * cursorRow is drawn in the highlight colours.
     */
    final void drawRecipeList(Graphics g, int total, int wx, int wy, int winW, int winH) {
        if (total <= 0) return;

        int lineH = 25;
        int textY = 25 - FontConstants.fontHeight >> 1;
        int visible = total >= 3 ? 3 : total;

        // Draw selection highlight
        this.drawSprite(0, wy - 56 + this.cursorRow * lineH, 22);

        // Draw visible skill items
        for (int idx = 0; idx < visible; idx++) {
            String name = Save.getItemName(Save.getRecipeItem(idx + scrollOffset));
            if (idx == cursorRow) {
                // Highlighted (selected)
                Text.drawOutlined(g, name,
                        wx + 5 + (FontConstants.charWidth * 5 - FontConstants.font.stringWidth(name) >> 1),
                        wy + textY + idx * lineH,
                        1778207, 16769321, 20);
            } else {
                // Normal
                Text.drawOutlined(g, name,
                        wx + 5 + (FontConstants.charWidth * 5 - FontConstants.font.stringWidth(name) >> 1),
                        wy + textY + idx * lineH,
                        16777215, 5767212, 20);
            }
        }

        // Draw scrollbar
        Draw.drawRegion(Globals.graphics, GameScreen.listIconImage, wx + 145 - 12, wy + 2, 11, 7, 0, 0);
        Draw.drawRegion(Globals.graphics, GameScreen.listIconImage, wx + 145 - 12, wy + 2 + 8 + visible * lineH - 15, 11, 7, 0, 7);
        Draw.drawFrame(g, wx + 145 - 11, wy + 2 + 8, 10, visible * lineH - 16, new int[] { 12628887, 12101515 });
        Draw.drawFrame(g, wx + 145 - 11, wy + 2 + 8 + (scrollOffset + cursorRow) * (visible * lineH - 16) / total,
                10, (visible * lineH - 16) / total,
                new int[] { 8286808, 6966071 });

        // Handle scrolling
        if (scrollUpRequested) {
            if (cursorRow > 0) {
                cursorRow--;
            } else if (cursorRow == 0 && scrollOffset > 0) {
                scrollOffset--;
            }
            scrollUpRequested = false;
        }
        if (scrollDownRequested) {
            if (cursorRow < visible - 1) {
                cursorRow++;
            } else if (cursorRow == visible - 1 && scrollOffset + cursorRow < total - 1) {
                scrollOffset++;
            }
            scrollDownRequested = false;
        }
    }

    /**
     * Overload for an explicit array of item ids; a null or empty array draws nothing. With
     * showQty true the count from Save.getItemCount is right-aligned 20 px inside the window.
     * Window, scrollbar and deferred scrolling match the other list methods, with items.length as
     * the total.
     */
    final void drawItemList(Graphics g, short[] items, int wx, int wy, int winW, int winH, boolean showQty) {
        if (items == null || items.length == 0) return;

        int lineH = 25;
        int textY = 25 - FontConstants.fontHeight >> 1;
        int visible = items.length >= 3 ? 3 : items.length;

        // Draw selection highlight
        this.drawSprite(0, wy - 56 + this.cursorRow * lineH, 22);

        // Draw visible short items
        for (int idx = 0; idx < visible; idx++) {
            // Callers must keep scrollOffset plus the visible rows within items.length, since the
            // index is used without a bound check here.
            String name = Save.getItemName(items[idx + scrollOffset]);
            if (idx == cursorRow) {
                // Highlighted (selected)
                Text.drawOutlined(g, name, wx + 5, wy + textY + idx * lineH, 1778207, 16769321, 20);
            } else {
                // Normal
                Text.drawOutlined(g, name, wx + 5, wy + textY + idx * lineH, 16777215, 5767212, 20);
            }

            // Draw quantity if showQty is true
            if (showQty) {
                String qty = String.valueOf(Save.getItemCount(items[idx + scrollOffset]));
                int qtyX = wx + 145 - 20 - FontConstants.font.stringWidth(qty);
                Text.drawOutlined(g, qty, qtyX, wy + textY + idx * lineH, 16777215, 5767212, 20);
            }
        }

        // Draw scrollbar
        Draw.drawRegion(Globals.graphics, GameScreen.listIconImage, wx + 145 - 12, wy + 2, 11, 7, 0, 0);
        Draw.drawRegion(Globals.graphics, GameScreen.listIconImage, wx + 145 - 12, wy + 2 + 8 + visible * lineH - 15, 11, 7, 0, 7);
        Draw.drawFrame(g, wx + 145 - 11, wy + 2 + 8, 10, visible * lineH - 16, new int[] { 12628887, 12101515 });
        Draw.drawFrame(g, wx + 145 - 11, wy + 2 + 8 + (scrollOffset + cursorRow) * (visible * lineH - 16) / items.length,
                10, (visible * lineH - 16) / items.length,
                new int[] { 8286808, 6966071 });

        // Handle scrolling
        if (scrollUpRequested) {
            if (cursorRow > 0) {
                cursorRow--;
            } else if (cursorRow == 0 && scrollOffset > 0) {
                scrollOffset--;
            }
            scrollUpRequested = false;
        }
        if (scrollDownRequested) {
            if (cursorRow < visible - 1) {
                cursorRow++;
            } else if (cursorRow == visible - 1 && scrollOffset + cursorRow < items.length - 1) {
                scrollOffset++;
            }
            scrollDownRequested = false;
        }
    }

    /**
     * Requests a one-step move up that the next list draw applies and clears.
     */
    final void selectPrevious() {
        scrollUpRequested = true;
    }

    /**
     * Requests a one-step move down that the next list draw applies and clears.
     */
    final void selectNext() {
        scrollDownRequested = true;
    }

    /**
     * Returns the list to its first entry; drawItemPanel calls it when using an item leaves the
     * selection past the end of the shortened list.
     */
    final void resetSelection() {
        cursorRow = 0;
        scrollOffset = 0;
    }

    /**
     * Absolute index of the highlighted entry: scrollOffset 2 and cursorRow 1 give 3.
     */
    final int getSelection() {
        return scrollOffset + cursorRow;
    }

    /**
     * Draws a two-button dialog under a paged message and polls keys: returns 0 while undecided, 1
     * for the left button, 2 for the right, and 2 for the back mask whatever is highlighted. The
     * left and right masks set the highlight directly. Both exits that return a choice reset keys,
     * the text box and dlgSel.
     */
    final int confirm(String msg, String btn1, String btn2) {
        // Draw main frame border
        Draw.drawFrame(Globals.graphics, 32, 129, 176, 62, new int[] { 1778207, 14416364 });

        // Draw inner frame
        Draw.drawFrame(Globals.graphics, 35, 132, 170, 56, new int[] { 14416364, 10542272 });

        // Draw message box
        Draw.drawFrame(Globals.graphics, -1, 134, 166, 24, new int[] { 10542272, 7581604 });

        // Draw message text
        Text.drawTextBox(Globals.graphics, msg, 4600143,
                (240 - (174 - FontConstants.charWidth) + 4) >> 1,
                134 + (24 - FontConstants.fontHeight >> 1),
                176 - FontConstants.charWidth,
                FontConstants.fontHeight);

        // Draw button selection highlight
        if (dlgSel == 0) {
            // Left button selected
            Draw.drawFrame(Globals.graphics, 40, 159, 54, 25, new int[] { 4600143, 4826003 });
        } else if (dlgSel == 1) {
            // Right button selected
            Draw.drawFrame(Globals.graphics, 147, 159, 54, 25, new int[] { 4600143, 4826003 });
        }

        // Draw left button
        Text.drawShadowed(Globals.graphics, btn1, 40 + (54 - FontConstants.font.stringWidth(btn1) >> 1),
                159 + (25 - FontConstants.fontHeight >> 1), 16776967, 4600143, 20);

        // Draw right button
        Text.drawShadowed(Globals.graphics, btn2, 147 + (54 - FontConstants.font.stringWidth(btn2) >> 1),
                159 + (25 - FontConstants.fontHeight >> 1), 16776967, 4600143, 20);

        // Turn the message pages automatically
        if (Text.isPageDone() && Util.tick(10)) {
            // Turns the message page by itself once the current page is fully shown, paced by
            // Util.tick(10), so long messages cycle without input.
            Text.nextPage();
        }

        // Key input handling
        if (GameScreen.isPressed(0x8000 | 0x4020)) {
            GameScreen.resetKeys(0);
            Text.resetTextBox(false);
            int r;
            // Both branches clear dlgSel so the next dialog opens on the left button.
            if (dlgSel == 0) {
                dlgSel = 0;
                r = 1;  // Left button
            } else {
                dlgSel = 0;
                r = 2;  // Right button
            }
            return r;
        } else if (GameScreen.isPressed(65536)) {
            GameScreen.resetKeys(0);
            Text.resetTextBox(false);
            dlgSel = 0;
            return 2;  // Force right button
        } else if (GameScreen.isPressed(4112)) {
            GameScreen.resetKeys(0);
            dlgSel = 0;  // Set to left button
        } else if (GameScreen.isPressed(8256)) {
            GameScreen.resetKeys(0);
            dlgSel = 1;  // Set to right button
        }

        return 0;  // No selection yet
    }

    /**
     * Smaller two-button variant without a message or back handling: returns 0 while undecided and
     * 1 or 2 on confirm according to the highlight. Unlike confirm it does not call
     * GameScreen.resetKeys.
     */
    final int choose(String yesText, String noText) {
        // Draw container border and background
        Draw.drawFrame(Globals.graphics, 38, 139, 164, 42, new int[] { 1778207, 14416364 });
        Draw.drawFrame(Globals.graphics, 41, 142, 158, 36, new int[] { 14416364, 7581604 });

        // Draw selection highlight
        if (dlgSel == 0) {  // Left selected
            Draw.drawFrame(Globals.graphics, 46, 149, 46, 25, new int[] { 0, 12630930 });
        } else if (dlgSel == 1) {  // Right selected
            Draw.drawFrame(Globals.graphics, 138, 149, 46, 25, new int[] { 0, 12630930 });
        }

        // Draw left button (Yes)
        Text.drawShadowed(Globals.graphics, yesText, 46 + (46 - FontConstants.font.stringWidth(yesText) >> 1),
                149 + (25 - FontConstants.fontHeight >> 1), 15259487, 4600143, 20);

        // Draw right button (No)
        Text.drawShadowed(Globals.graphics, noText, 138 + (46 - FontConstants.font.stringWidth(noText) >> 1),
                149 + (25 - FontConstants.fontHeight >> 1), 15259487, 4600143, 20);

        // Handle key input
        if (GameScreen.isPressed(0x8000 | 0x4020)) {
            Text.resetTextBox(false);
            if (dlgSel == 0) { dlgSel = 0; return 1; }
            if (dlgSel == 1) { dlgSel = 0; return 2; }
        } else if (GameScreen.isPressed(4112)) {
            // Left and right step the highlight between 0 and 1 without wrapping.
            if (dlgSel > 0) dlgSel--;
        } else if (GameScreen.isPressed(8256)) {
            if (dlgSel < 1) dlgSel++;
        }

        return 0;
    }

    /**
     * Draws paged white text in a fixed 122 by 136 box at wx, wy with a blinking page key in its
     * bottom-right corner. Key mask 1 first completes a partly shown page and then turns pages;
     * after the last page it resets the text box and keys.
     */
    private void drawTextPanel(String msg, int width, int height, int wx, int wy) {
        // Reset clip and draw the text
        Draw.resetClip(Globals.graphics);
        Text.drawTextBox(Globals.graphics, msg, 16777215, wx, wy, 122, 136);

        // Draw blinking cursor
        if (cursorBlink) {
            // The two 13 by 15 frames of keyImage, at source x 0 and 13, alternate as cursorBlink
            // flips.
            Draw.drawRegion(Globals.graphics, GameScreen.keyImage, wx + 122 - 13, wy + 136 - 10, 13, 15, 0, 0);
        } else {
            Draw.drawRegion(Globals.graphics, GameScreen.keyImage, wx + 122 - 13, wy + 136 - 10, 13, 15, 13, 0);
        }

        // Toggle cursor blink
        if (Util.tick(3)) {
            cursorBlink = !cursorBlink;
        }

        // Key input handling - turn the page or finish it
        if (GameScreen.isPressed(1)) {
            if (Text.isPageDone()) {
                if (!Text.nextPage()) {
                    Text.resetTextBox(false);
                    GameScreen.resetKeys(0);
                }
            } else {
                Text.finishPage();
            }
        }
    }

    /**
     * Draws GameScreen.popupText in a centred box sized to its wrapped lines and returns true only
     * on the call that dismisses the last page, when Globals.dialogActive is also cleared;
     * showMessage starts this cycle.
     */
    final boolean waitMessage(int wy) {
        // Popup height grows with the number of message lines
        int msgHeight = 30 + (FontConstants.fontHeight + 1) *
                (Text.wrap(GameScreen.popupText, FontConstants.font, 240 - FontConstants.charWidth).length - 1);
        int yStart = 320 - msgHeight >> 1;

        // Draw outer border frame
        Draw.drawFrame(Globals.graphics, 32, yStart, 176, msgHeight, new int[] { 1778207, 14416364 });

        // Draw inner frame
        Draw.drawFrame(Globals.graphics, 33, 320 - (msgHeight - 2) >> 1, 174, msgHeight - 2,
                new int[] { 10542272, 7581604 });

        // Draw message text
        Text.drawTextBox(Globals.graphics, GameScreen.popupText, 4600143, (240 - (174 - FontConstants.charWidth) + 4) >> 1,
                320 - (msgHeight - 8) + 4 >> 1,
                176 - FontConstants.charWidth, msgHeight - 8);

        // Key input handling - confirm or back dismisses
        if (GameScreen.isPressed(0x4020 | 0x8000 | 0x10000)) {
            // Confirm or back first completes a partly shown page, then turns pages, and dismisses
            // only when nextPage reports no further page.
            if (Text.isPageDone()) {
                if (!Text.nextPage()) {
                    Text.resetTextBox(false);
                    Globals.dialogActive = false;
                    GameScreen.resetKeys(0);
                    return true;
                }
            } else {
                Text.finishPage();
            }
        }

        return false;
    }

    /**
     * Arms the popup for waitMessage: resets paging, sets Globals.dialogActive and stores the text
     * in GameScreen.popupText, which drawItemPanel then shows until it is dismissed.
     */
    final void showMessage(String msg) {
        Text.resetTextBox(false);
        Globals.dialogActive = true;
        GameScreen.popupText = msg;
    }

    /**
     * Draws paged text in a box whose height is rounded down to whole lines and turns pages by
     * itself when Util.tick(16) fires. The text width is the given width less the width of one
     * sample character, and the box is centred on the screen horizontally.
     */
    final void drawTitleBar(String title, int width, int height, int top) {
        // Reset clip and draw the text
        Draw.resetClip(Globals.graphics);
        // The lines that fit are (height - 6) / fontHeight: height 44 with a 12 px font gives 3
        // lines, a 36 px box and a 4 px top margin.
        Text.drawTextBox(Globals.graphics, title, 4600143, (240 - (width - 2 - FontConstants.font.stringWidth("\u8fdb")) + 4) >> 1, top + (height - FontConstants.fontHeight * ((height - 6) / FontConstants.fontHeight) >> 1), width - FontConstants.font.stringWidth("\u8fdb"), FontConstants.fontHeight * ((height - 6) / FontConstants.fontHeight));

        // Turn the pages automatically
        if (Text.isPageDone() && Util.tick(16)) {
            Text.nextPage();
        }
    }

    /**
     * Draws one label clipped to 136 by 24 at wx, wy and vertically centred; a label wider than
     * 136 px scrolls back and forth through the marquee states.
     */
    final void drawTitle(String label, int wx, int wy, int ww, int wh, int color) {
        // Clip to the label area
        Draw.setClip(Globals.graphics, wx, wy, 136, 24);

        int textY = wy + (24 - FontConstants.fontHeight >> 1);
        int textW = FontConstants.font.stringWidth(label);
        // Overflow width: a 150 px label gives 14, which the marquee covers in 7 steps of 2 px.
        int maxOffset = textW - 136;

        if (maxOffset > 0) {
            // Text is wider than display area, apply scrolling
            wx -= labelScrollOffset;

            switch (labelScrollState) {
            // States 0 and 2 hold the label still until Util.tick(10) fires; states 1 and 3 move
            // it 2 px per call and clamp at the ends.
            case 0:
                if (Util.tick(10)) labelScrollState++;
                break;
            case 1:
                // Scroll right
                labelScrollOffset += 2;
                if (labelScrollOffset >= maxOffset) {
                    labelScrollOffset = maxOffset;
                    labelScrollState = 2;
                }
                break;
            case 2:
                if (Util.tick(10)) labelScrollState++;
                break;
            case 3:
                // Scroll left
                labelScrollOffset = labelScrollOffset - 2;
                if (labelScrollOffset <= 0) {
                    labelScrollOffset = 0;
                    labelScrollState = 0;
                }
                break;
            }
        }

        // Draw the text (clipped to container)
        Text.drawText(Globals.graphics, label, color, wx, textY, 20);
    }

    /**
     * Stores the message in the first empty slot and sets messagePending; when all ten slots are
     * full the message is dropped.
     */
    final void enqueueMessage(String msg) {
        // Find first empty slot in message array
        for (int idx = 0; idx < messageQueue.length; idx++) {
            if (messageQueue[idx] == null) {
                messageQueue[idx] = msg;
                messagePending = true;
                break;
            }
        }
    }

    /**
     * Shows the lowest-numbered queued message in a full-width box and frees its slot when the
     * confirm mask is released; at most one message is drawn per call, and an empty queue clears
     * messagePending.
     */
    final void drawMessage() {
        // Find first non-null message in queue and display it
        for (int idx = 0; idx < messageQueue.length; idx++) {
            if (messageQueue[idx] != null) {
                // Popup height grows with the number of message lines
                int msgHeight = 30 + (FontConstants.fontHeight + 1) *
                        (Text.wrap(messageQueue[idx], FontConstants.font, 240 - FontConstants.charWidth).length - 1);
                int yStart = 320 - msgHeight >> 1;

                // Draw full-width border frame
                Draw.drawFrame(Globals.graphics, 0, yStart, 240, msgHeight, new int[] { 1778207, 14416364 });

                // Draw inner frame
                Draw.drawFrame(Globals.graphics, 3, yStart + 3, 234, msgHeight - 6, new int[] { 14416364, 7581604 });

                // Draw message text
                Text.drawWrapped(Globals.graphics, messageQueue[idx], 4600143, (240 - (238 - FontConstants.charWidth) + 4) >> 1,
                        yStart + 5 + (20 - FontConstants.fontHeight >> 1), 240 - FontConstants.charWidth);

                // Key input handling - confirm key dismisses
                if (GameScreen.isKeyReleased(0x4020 | 0x8000)) {
                    // Dismissal waits for a key release rather than a press; freeing the slot lets
                    // the next filled slot show on the following call.
                    Text.clearPage();
                    messageQueue[idx] = null;
                    GameScreen.resetKeys(1);
                }
                // Returning here keeps messagePending set while any slot still holds text.
                return;
            }
        }
        messagePending = false;
    }

    /**
     * Starts the notice on its first part; drawNotice then reads noticeId until a confirm clears
     * tipShown.
     */
    final void openNotice(int id) {
        tipSecondHalf = false;
        noticeId = id;
        tipShown = true;
    }

    /**
     * Draws both label parts of a notice stacked in one full-width box, the selected part filled
     * and outlined. The toggle mask swaps the selection; confirm on notice 0 plays scene 33 for
     * the first part or 34 for the second, and any other id only closes the notice.
     */
    final void drawNotice() {
        // Split both parts of the tip text into lines
        String[] leftLines = Text.wrap(GameStrings.confirmLabels[noticeId << 1], FontConstants.font, 232);
        String[] rightLines = Text.wrap(GameStrings.confirmLabels[(noticeId << 1) + 1], FontConstants.font, 232);

        // Calculate heights for both parts
        int leftHeight = leftLines.length * (FontConstants.fontHeight + 1) + 1;
        int rightHeight = rightLines.length * (FontConstants.fontHeight + 1);
        int totalHeight = leftHeight + rightHeight + 6;
        // Vertically centred on the 320 px screen.
        int yStart = 320 - totalHeight >> 1;

        // Draw outer border frame (full screen width)
        Draw.drawFrame(Globals.graphics, 0, yStart, 240, totalHeight, new int[] { 1778207, 14416364 });

        // Draw inner frame
        Draw.drawFrame(Globals.graphics, 3, yStart + 3, 234, totalHeight - 6, new int[] { 14416364, 10542272 });

        // Highlight the selected part
        Globals.graphics.setColor(4826003);

        if (!tipSecondHalf) {
            // First part highlighted
            Globals.graphics.fillRect(5, yStart + 5, 230, leftHeight - 2);
            for (int idx = 0; idx < leftLines.length; idx++) {
                Text.drawOutlined(Globals.graphics, leftLines[idx], 6, yStart + 6 + idx * (FontConstants.fontHeight + 1),
                        16776967, 4600143, 20);
            }

            // Second part plain
            Globals.graphics.setColor(4600143);
            for (int idx = 0; idx < rightLines.length; idx++) {
                // The unselected part is drawn with plain drawString in the colour set above,
                // after the fill.
                Globals.graphics.setFont(FontConstants.font);
                Globals.graphics.drawString(rightLines[idx], 6, yStart + 2 + leftHeight + idx * (FontConstants.fontHeight + 1), 20);
            }
        } else {
            // Second part highlighted
            Globals.graphics.fillRect(5, yStart + 1 + leftHeight, 230, rightHeight);
            Globals.graphics.setColor(4600143);
            for (int idx = 0; idx < leftLines.length; idx++) {
                Globals.graphics.setFont(FontConstants.font);
                Globals.graphics.drawString(leftLines[idx], 6, yStart + 5 + idx * (FontConstants.fontHeight + 1), 20);
            }

            for (int idx = 0; idx < rightLines.length; idx++) {
                Text.drawOutlined(Globals.graphics, rightLines[idx], 6, yStart + 2 + leftHeight + idx * (FontConstants.fontHeight + 1),
                        16776967, 4600143, 20);
            }
        }

        // Handle input - toggle between the two parts
        if (GameScreen.isPressed(3332)) {
            // Returning after a toggle keeps a call that also sees confirm from closing the notice
            // in the same step.
            tipSecondHalf = !tipSecondHalf;
            return;
        }

        // Handle confirm - close the tip and dispatch the chosen part
        if (GameScreen.isPressed(0x4020 | 0x8000)) {
            switch (noticeId) {
            case 0:
                if (!tipSecondHalf) {
                    Stage.playScene(33);
                } else {
                    Stage.playScene(34);
                }
                break;
            }

            tipShown = false;
        }
    }

    /**
     * Fills the screen for as many calls as flashTimer holds and returns true on each; after
     * startFlash it draws red, then white, then returns false.
     */
    final boolean drawFlash() {
        if (flashTimer == 0) return false;
        if (flashTimer % 2 == 0) {
            Draw.fillScreen(Globals.graphics, 16711680);
        } else if (flashTimer % 2 == 1) {
            Draw.fillScreen(Globals.graphics, 16777215);
        }
        flashTimer--;
        return true;
    }

    final void startFlash() {
        flashTimer = 2;
    }

    /**
     * Keeps only the parity of both frame counters and adds twice the speed, so the low bit
     * survives: frame 5 with speed 3 becomes 1 + 6 = 7. maxVal goes to Globals.animMode.
     */
    final void advanceAnimation(int speed, int maxVal) {
        Globals.leftAnimFrame %= 2;
        Globals.rightAnimFrame %= 2;
        Globals.leftAnimFrame += speed << 1;
        Globals.rightAnimFrame += speed << 1;
        Globals.animMode = maxVal;
    }

    /**
     * Draws one frame of Globals.uiAnimation from the spriteTable triple at idx, offset by the 32,
     * 56 panel origin; list code passes y - 56 to land on screen y, e.g. cursor row 1 at wy 153
     * draws at x 47, y 178. Nothing is drawn until the animation frames exist.
     */
    final void drawSprite(int x, int y, int idx) {
        if (Globals.uiAnimation.frames == null) return;
        Globals.uiAnimation.draw(x + 32 + this.spriteTable[idx * 3],
                y + 56 + this.spriteTable[idx * 3 + 1],
                false, false, this.spriteTable[idx * 3 + 2]);
    }

    /**
     * Same table lookup without the panel origin, for callers that pass absolute positions.
     */
    final void drawWorldSprite(int dx, int dy, int idx) {
        if (Globals.uiAnimation.frames == null) return;
        Globals.uiAnimation.draw(dx + this.spriteTable[idx * 3],
                dy + this.spriteTable[idx * 3 + 1],
                false, false, this.spriteTable[idx * 3 + 2]);
    }

    /**
     * Images are indexed by flower type minus one.
     */
    final void loadFlowerImages() {
        this.flowerImages[0] = ImageLoader.load("/UI/flower1.png");
        this.flowerImages[1] = ImageLoader.load("/UI/flower2.png");
    }

    /**
     * Draws one flower type per call, type 1 when blueMode is true and type 2 otherwise, skipping
     * any whose 30 px cell lies off screen. The source x is counter / 2 * 30, so each image frame
     * spans two counter values: counter 5 reads x 60.
     */
    final void drawFlowers(boolean blueMode) {
        if (blueMode) {
            // Draw flowers of type 1
            for (int idx = 0; idx < this.flowers.length; idx++) {
                if (this.flowers[idx][0] == 1 && isOnScreen(this.flowers[idx][1], this.flowers[idx][2])) {
                    Draw.drawRegion(Globals.graphics,
                            this.flowerImages[this.flowers[idx][0] - 1],
                            this.flowers[idx][1],
                            this.flowers[idx][2],
                            30, 30,
                            this.flowers[idx][3] / 2 * 30,
                            0);
                }
            }
        } else {
            // Draw flowers of type 2
            for (int idx = 0; idx < this.flowers.length; idx++) {
                if (this.flowers[idx][0] == 2 && isOnScreen(this.flowers[idx][1], this.flowers[idx][2])) {
                    Draw.drawRegion(Globals.graphics,
                            this.flowerImages[this.flowers[idx][0] - 1],
                            this.flowers[idx][1],
                            this.flowers[idx][2],
                            30, 30,
                            this.flowers[idx][3] / 2 * 30,
                            0);
                }
            }
        }
    }

    /**
     * A 30 px square at x, y touches the 240 by 320 screen when it reaches 0 on both axes and
     * starts no farther than 240 and 320; touching edges counts as visible.
     */
    private boolean isOnScreen(int x, int y) {
        if (x + 30 >= 0 && x <= 240 && y + 30 >= 0 && y <= 320) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A negative value is written into all four digits and unlatches; otherwise the first call
     * after unlatching splits the value and latches, and later calls are ignored until a negative
     * value arrives. digits[3] keeps everything above the hundreds: 12345 gives 5, 4, 3 and 12. A
     * negative maxDigits stores digitMode 0.
     */
    final void setDigits(int value, int maxDigits) {
        if (value < 0) {
            this.digits[0] = value;
            this.digits[1] = value;
            this.digits[2] = value;
            this.digits[3] = value;
            this.digitsSet = false;
            return;
        }

        if (this.digitsSet) return;

        if (maxDigits < 0) {
            this.digitMode = 0;
        } else {
            this.digitMode = maxDigits;
        }

        // Extract digits
        this.digits[0] = value % 10;
        this.digits[1] = value / 10 % 10;
        this.digits[2] = value / 100 % 10;
        this.digits[3] = value / 1000;
        this.digitsSet = true;
    }

    /**
     * Draws a 1/8-scale map in the top-right corner with red dots for enemies and flagged stored
     * actors and green for allies and the player; nothing is drawn while the map is hidden or an
     * event, dialog, queued message or notice is up. The view is at most 80 by 60 cells, follows
     * the camera and is clamped to the map; drawing is translated and clipped to it and the origin
     * is reset afterwards.
     */
    final void drawMinimap() {
        if (!this.minimapVisible || Globals.eventRunning || Globals.dialogActive || this.messagePending || this.tipShown) {
            return;
        }

        // Calculate minimap size
        int mapWidth = 80;
        int mapHeight = 60;
        // Small maps shrink the view: a map 400 px wide gives 50 cells instead of 80.
        if (mapWidth > TileMap.getWidth() / 8) {
            mapWidth = TileMap.getWidth() / 8;
        }
        if (mapHeight > TileMap.getHeight() / 8) {
            mapHeight = TileMap.getHeight() / 8;
        }

        // Calculate viewport in map coordinates
        int viewportX = Globals.cameraX / 8 - 25;
        int viewportY = Globals.cameraY / 8 - 10;

        // Clamp viewport to map bounds
        if (viewportX < 0) viewportX = 0;
        if (viewportY < 0) viewportY = 0;
        // The upper clamp runs after the lower one; on a map no wider than the view, mapWidth
        // equals the map width in cells, so the start ends at 0.
        if (viewportX + mapWidth > TileMap.getWidth() / 8) {
            viewportX = TileMap.getWidth() / 8 - mapWidth;
        }
        if (viewportY + mapHeight > TileMap.getHeight() / 8) {
            viewportY = TileMap.getHeight() / 8 - mapHeight;
        }

        // Move the origin to the top-right corner
        Globals.graphics.translate(240 - mapWidth - 5, 5);

        // Draw map background
        TileMap.drawMinimap(Globals.graphics, viewportX, viewportY, mapWidth, mapHeight);

        // Clip to the minimap area
        Draw.setClip(Globals.graphics, 0, 0, mapWidth, mapHeight);

        // Draw actor markers
        for (int idx = 0; idx < Globals.actorCount; idx++) {
            Sprite entity = Globals.actors[idx];

            // Live actor positions are shifted right by 8 before the 1/8 scale, while stored
            // records below are only divided by 8; allies draw green, enemies red, other actors
            // nothing.
            if (entity != null) {
                // Active actor
                if (!entity.flags[3] || entity.dead ||
                    entity.kind == 10 || entity.kind == 11 || entity.kind == 21 || entity.kind == 22) {
                    continue;
                }

                if (entity.ally) {
                    // Ally - green
                    Globals.graphics.setColor(65280);
                    Globals.graphics.fillRect((entity.posX >> 8) / 8 - viewportX - 2,
                            (entity.posY >> 8) / 8 - viewportY - 4, 4, 5);
                } else if (entity.enemy) {
                    // Enemy - red
                    Globals.graphics.setColor(16711680);
                    Globals.graphics.fillRect((entity.posX >> 8) / 8 - viewportX - 2,
                            (entity.posY >> 8) / 8 - viewportY - 4, 4, 5);
                }
            } else {
                // Inactive actor: read its stored record
                short entityType = Globals.levelActors[idx * Globals.actorStride];

                // A clear 0x08 bit or one of the excluded kinds hides the marker, as flags[3] and
                // kind do for live actors.
                if ((Globals.levelActors[idx * Globals.actorStride + 2] & 0x08) == 0 ||
                    entityType == 10 || entityType == 11 || entityType == 21 || entityType == 22) {
                    continue;
                }

                // Check state flags
                if ((Globals.levelActors[idx * Globals.actorStride + 2] & 0x20) != 0 && (Globals.levelActors[idx * Globals.actorStride + 2] & 0x80) != 0) {
                    Globals.graphics.setColor(16711680);
                    Globals.graphics.fillRect(Globals.levelActors[idx * Globals.actorStride + 7] / 8 - viewportX - 2,
                            Globals.levelActors[idx * Globals.actorStride + 8] / 8 - viewportY - 4, 4, 5);
                } else if ((Globals.levelActors[idx * Globals.actorStride + 2] & 0x40) != 0) {
                    Globals.graphics.setColor(16711680);
                    Globals.graphics.fillRect(Globals.levelActors[idx * Globals.actorStride + 7] / 8 - viewportX - 2,
                            Globals.levelActors[idx * Globals.actorStride + 8] / 8 - viewportY - 4, 4, 5);
                }
            }
        }

        // Draw player as green marker
        Globals.graphics.setColor(65280);
        // The player in slot 0 is drawn after all others, so its taller 4 by 6 dot stays on top.
        Globals.graphics.fillRect((Globals.actors[0].posX >> 8) / 8 - viewportX - 2,
                (Globals.actors[0].posY >> 8) / 8 - viewportY - 5, 4, 6);

        // Restore the origin
        Globals.graphics.translate(-Globals.graphics.getTranslateX(), -Globals.graphics.getTranslateY());
    }

    // souls still on their way to their actor
    final boolean soulsFlying() {
        // Returns true at the first slot with a nonzero phase, false when every slot is free.
        for (int idx = 0; idx < this.souls.length; idx++) {
            if (this.souls[idx][0] != 0) return true;
        }
        return false;
    }

    /**
     * Draws each active soul at its world position minus the camera with the image chosen by soul
     * type, so types must stay within 0 to 3 to match the loaded images.
     */
    final void drawSoulEffects() {
        for (int idx = 0; idx < this.souls.length; idx++) {
            if (this.souls[idx][0] == 0) continue;
            // Get the soul type and position
            int soulType = this.souls[idx][1];
            int screenX = this.souls[idx][2] - Globals.cameraX;
            int screenY = this.souls[idx][3] - Globals.cameraY;

            // Draw the soul image centred on its position
            Draw.drawImageAnchored(Globals.graphics, this.soulImages[soulType], screenX, screenY, 3);
        }
    }

    /**
     * Loads soul1.png to soul4.png, matching soul types 0 to 3.
     */
    final void loadSoulImages() {
        for (int idx = 0; idx < this.soulImages.length; idx++) {
            this.soulImages[idx] = ImageLoader.load(
                    new StringBuffer("/UI/soul")
                    .append(idx + 1).append(".png").toString()
            );
        }
    }

    /**
     * Places up to count souls at dx, dy in free slots, numbering them 1, 2 and on as their
     * scatter direction; with fewer free slots, fewer souls start. A count of 1 skips scattering.
     * A count of 0 or less never equals the running total, so every free slot is filled; souls
     * numbered above 8 do not move while scattering.
     */
    final void spawnEffect(int soulType, int dx, int dy, int count, int target) {
        // Fill free slots with the new souls
        int spawnCount = 0;
        for (int idx = 0; idx < this.souls.length; idx++) {
            if (this.souls[idx][0] != 0) continue;
            spawnCount++;

            // A single soul homes in at once; several scatter first
            int phase = (count == 1) ? 2 : 1;

            this.souls[idx][0] = phase;
            this.souls[idx][1] = soulType;
            this.souls[idx][2] = dx;
            this.souls[idx][3] = dy;
            this.souls[idx][4] = spawnCount;
            // Four scatter steps and a starting homing speed of 8.
            this.souls[idx][5] = 4;
            this.souls[idx][6] = 8;
            this.souls[idx][7] = target;

            if (spawnCount == count) break;
        }
    }

    /**
     * Frees every soul slot by zeroing all its fields, so soulsFlying reports false afterwards.
     */
    final void clearEffects() {
        for (int idx = 0; idx < this.souls.length; idx++) {
            Util.fill(this.souls[idx], 0);
        }
    }

    /**
     * Advances each active soul one step and applies its pickup when it lies inside its target's
     * hit box. Phase 1 moves 8 px straight or 6 px on both axes for four steps, pauses, then
     * switches to phase 2, which homes in at a speed rising by 2 up to 30. The hit test runs in
     * both phases, so a scattering soul already inside the box is picked up at once. Types 0 to 2
     * add one HP, experience or MP through Save; type 3 sets status 3 and empowered on the target.
     */
    final void updateEffectPositions() {
        // Update all effect positions
        for (int idx = 0; idx < this.souls.length; idx++) {
            if (this.souls[idx][0] == 0) continue;

            switch (this.souls[idx][0]) {
            case 1:
                // Scatter outwards, pause, then start homing
                if (this.souls[idx][5] <= -3) {
                    this.souls[idx][0] = 2;
                    break;
                }
                if (this.souls[idx][5] <= 0) {
                    this.souls[idx][5]--;
                    break;
                }
                // Directions 1 to 4 are straight up, down, left and right in screen axes; 5 to 8
                // are the diagonals.
                switch (this.souls[idx][4]) {
                case 1:
                    this.souls[idx][3] -= 8;
                    break;
                case 2:
                    this.souls[idx][3] += 8;
                    break;
                case 3:
                    this.souls[idx][2] -= 8;
                    break;
                case 4:
                    this.souls[idx][2] += 8;
                    break;
                case 5:
                    this.souls[idx][3] += 6;
                    this.souls[idx][2] -= 6;
                    break;
                case 6:
                    this.souls[idx][3] += 6;
                    this.souls[idx][2] += 6;
                    break;
                case 7:
                    this.souls[idx][3] -= 6;
                    this.souls[idx][2] += 6;
                    break;
                case 8:
                    this.souls[idx][3] -= 6;
                    this.souls[idx][2] -= 6;
                    break;
                default:
                    break;
                }

                this.souls[idx][5]--;
                break;

            case 2:
                // Home in on the target actor, speeding up
                int[] delta = Util.stepToward(
                        Globals.actors[this.souls[idx][7]].posX >> 8,
                        (Globals.actors[this.souls[idx][7]].posY >> 8) +
                                Globals.actors[this.souls[idx][7]].getHitBox(false)[1] / 2,
                        this.souls[idx][2],
                        this.souls[idx][3],
                        this.souls[idx][6]
                );

                this.souls[idx][2] += delta[0];
                this.souls[idx][3] += delta[1];

                // Speed runs 8, 10 and so on, reaching 30 after eleven calls and staying there.
                if (this.souls[idx][6] < 30) {
                    this.souls[idx][6] += 2;
                }
                break;

            default:
                break;
            }

            // Check collision with the target actor
            int playerX = Globals.actors[this.souls[idx][7]].posX >> 8;
            int playerY = Globals.actors[this.souls[idx][7]].posY >> 8;
            boolean collided = false;

            // Hit box entries are offsets from the actor position, 0 left, 1 top, 2 right, 3
            // bottom; the soul must lie within all four, edges included.
            if (this.souls[idx][3] > playerY + Globals.actors[this.souls[idx][7]].getHitBox(false)[3]) {
                collided = false;
            } else if (this.souls[idx][3] < playerY + Globals.actors[this.souls[idx][7]].getHitBox(false)[1]) {
                collided = false;
            } else if (this.souls[idx][2] > playerX + Globals.actors[this.souls[idx][7]].getHitBox(false)[2]) {
                collided = false;
            } else if (this.souls[idx][2] < playerX + Globals.actors[this.souls[idx][7]].getHitBox(false)[0]) {
                collided = false;
            } else {
                collided = true;
            }

            // If collision detected, apply effect and clear the slot
            if (collided) {
                // The slot is freed before the effect is applied, so each soul is collected once.
                this.souls[idx][0] = 0;

                switch (this.souls[idx][1]) {
                case 0:
                    Save.addHp(1);
                    break;

                case 1:
                    Save.addExp(0, 1);
                    break;

                case 2:
                    Save.addMp(1);
                    break;

                case 3:
                    Globals.actors[this.souls[idx][7]].setStatus(3, true);
                    Globals.actors[this.souls[idx][7]].empowered = true;
                    break;

                default:
                    break;
                }
            }
        }
    }

    /**
     * Records one hit: stamps the time, increments the count, zeroes comboTimer and raises
     * Save.maxCombo when beaten, unless maxCombo is negative. From 100 hits on, every hit shows
     * the reward effect on actor 0 while Save.isComboRewarded returns false.
     */
    final void addComboHit() {
        this.lastComboTime = System.currentTimeMillis();
        this.comboCount++;
        this.comboTimer = 0;
        if (Save.maxCombo >= 0 && this.comboCount > Save.maxCombo) {
            Save.maxCombo = this.comboCount;
        }

        if (this.comboCount >= 100 && !Save.isComboRewarded()) {
            Globals.actors[0].showEffect(0, 4, 29, 2);
        }
    }

    /**
     * Handles keys on the top status page: back leaves the menu and restores play, confirm opens
     * the highlighted page, and the left and right masks cycle pageSel through 0 to 4 with
     * wrap-around.
     */
    final void updateMainPanel() {
        // Check for back key
        if (GameScreen.isPressed(65536)) {
            // Back: leave the status menu and return to the game
            this.pageSel = 0;
            this.selectedSlot = 0;
            Text.resetTextBox(false);
            owner.unloadImages(false);
            GameScreen.loadStageGraphics(Globals.level);
            Transition.resume();
            TileMap.frozen = false;
            Globals.state = 7;
            return;
        }

        // Check for confirm key
        if (GameScreen.isPressed(0x4020 | 0x8000)) {
            // Confirm: open the selected sub-menu
            Globals.subState = this.pageSel + 1;
            GameScreen.resetKeys(0);
            return;
        }

        // Check for left navigation
        if (GameScreen.isPressed(5140)) {
            // Navigate left (previous option)
            this.pageSel--;
            if (this.pageSel < 0) {
                this.pageSel = 4;  // Wrap to last option
                return;
            }
        } else if (GameScreen.isPressed(10560)) {
            // Navigate right (next option)
            this.pageSel++;
            if (this.pageSel > 4) {
                this.pageSel = 0;  // Wrap to first option
            }
        }
    }

    /**
     * Draws the top status page: background, area map, the current stage marker and the tab
     * sprites shifted 28 px per page, with the page label sprite picked by pageSel.
     */
    final void drawMainPanel(int mode, int subMenu) {
        // Draw background image
        Draw.drawImage(Globals.graphics, GameScreen.splashImages[2], 32, 56);

        this.owner.drawArrows(true, true);

        // Draw map panel
        Draw.drawFrame(Globals.graphics, 47, 70, 145, 103, new int[] { 4278645, 14416364, 10542272 });

        // Stage code is area * 100 + position + 1
        int categoryIndex = Globals.level / 100;
        int skillIndex = Globals.level % 100 - 1;

        // Draw area map
        this.drawSprite(0, 0, categoryIndex + 5 - 1);

        // Draw position marker
        if (categoryIndex - 2 >= 0) {
            this.drawSprite(stageMarkers[categoryIndex - 2][skillIndex << 1],
                    stageMarkers[categoryIndex - 2][(skillIndex << 1) + 1], 57);
        }

        // Draw menu tabs
        this.drawSprite(0, 0, 0);
        this.drawSprite(pageSel * 28, 0, 1);
        this.drawSprite(0, 0, 2);
        this.drawSprite(pageSel * 28, 0, 3);
        this.drawSprite(0, 0, 4);
        this.drawSprite(0, 0, 12 + pageSel);
    }

    /**
     * Draws the stats page for character 0: level, money, four attributes, and experience, HP, MP
     * and soul power as current and max with bars. Each bar draws only its empty part, a frame as
     * wide as the missing share and anchored at the bar's right end: HP 50 of 200 gives gap 98 -
     * 24 = 74 at x 102. Soul power is measured against a fixed 50.
     */
    final void drawStatusPanel(int charIdx, int view) {
        // Draw background image
        Draw.drawImage(Globals.graphics, GameScreen.splashImages[2], 32, 56);

        // Draw stat panel background
        Globals.graphics.setColor(6852712);
        Globals.graphics.fillRect(48, 132, 142, 51);

        // Draw accent panel
        Globals.graphics.setColor(8239796);
        Globals.graphics.fillRect(111, 105, 79, 26);

        this.owner.drawArrows(false, true);

        this.drawSprite(0, 0, 17);

        Draw.resetClip(Globals.graphics);
        Globals.graphics.setColor(7904823);
        Globals.graphics.fillRect(78, 196, 36, 4);
        Globals.graphics.fillRect(144, 216, 36, 4);
        Globals.graphics.fillRect(78, 216, 36, 4);
        Globals.graphics.fillRect(144, 196, 36, 4);

        // Level, money and attributes
        Draw.drawNumber(Globals.graphics, GameScreen.numberImage, Save.getLevel(0), 162, 93, 7, 7, 2);
        Draw.drawNumber(Globals.graphics, GameScreen.numberImage, Save.money, 124, 248, 7, 7, 2);
        Draw.drawNumber(Globals.graphics, GameScreen.numberImage, Save.getAttack(0), 95, 191, 7, 7, 2);
        Draw.drawNumber(Globals.graphics, GameScreen.numberImage, Save.getDefense(0), 95, 211, 7, 7, 2);
        Draw.drawNumber(Globals.graphics, GameScreen.numberImage, Save.getSpeed(0), 161, 191, 7, 7, 2);
        Draw.drawNumber(Globals.graphics, GameScreen.numberImage, Save.getLuck(0), 161, 211, 7, 7, 2);

        // Experience: current / max and bar
        Draw.drawRegion(Globals.graphics, GameScreen.numberImage, 147, 123, 7, 7, 70, 0);
        Draw.drawNumber(Globals.graphics, GameScreen.numberImage, Save.getExp(0), 146, 123, 7, 7, 1);
        Draw.drawNumber(Globals.graphics, GameScreen.numberImage, Save.getExpMax(0), 155, 123, 7, 7, 0);
        // The experience bar is 48 px wide and ends at x 187.
        int expGap = 48 - 48 * Save.getExp(0) / Save.getExpMax(0);
        Draw.drawFrame(Globals.graphics, 187 - expGap, 111, expGap, 7,
                new int[] { 2566144, 1199214 });

        // Health: current / max and bar
        Draw.drawRegion(Globals.graphics, GameScreen.numberImage, 127, 141, 7, 7, 70, 0);
        Draw.drawNumber(Globals.graphics, GameScreen.numberImage, Save.getHp(0), 126, 141, 7, 7, 1);
        Draw.drawNumber(Globals.graphics, GameScreen.numberImage, Save.getMaxHp(0), 135, 141, 7, 7, 0);
        int hpGap = 98 - 98 * Save.getHp(0) / Save.getMaxHp(0);
        Draw.drawFrame(Globals.graphics, 176 - hpGap, 133, hpGap, 7,
                new int[] { 2566144, 1199214 });

        // Mana: current / max and bar
        Draw.drawRegion(Globals.graphics, GameScreen.numberImage, 127, 157, 7, 7, 70, 0);
        Draw.drawNumber(Globals.graphics, GameScreen.numberImage, Save.getMp(0), 126, 157, 7, 7, 1);
        Draw.drawNumber(Globals.graphics, GameScreen.numberImage, Save.getMaxMp(0), 135, 157, 7, 7, 0);
        int mpGap = 98 - 98 * Save.getMp(0) / Save.getMaxMp(0);
        Draw.drawFrame(Globals.graphics, 176 - mpGap, 149, mpGap, 7,
                new int[] { 2566144, 1199214 });

        // Soul power: current / 50 and bar
        Draw.drawRegion(Globals.graphics, GameScreen.numberImage, 127, 173, 7, 7, 70, 0);
        Draw.drawNumber(Globals.graphics, GameScreen.numberImage, Save.getSoulPower(), 126, 173, 7, 7, 1);
        Draw.drawNumber(Globals.graphics, GameScreen.numberImage, 50, 135, 173, 7, 7, 0);
        int soulGap = 98 - 98 * Save.getSoulPower() / 50;
        Draw.drawFrame(Globals.graphics, 176 - soulGap, 165, soulGap, 7,
                new int[] { 2566144, 1199214 });
    }

    /**
     * Handles the gem slot page in two states. At subState 20 the option menu is live: choose goes
     * on to the gem list, remove returns the slot's gem to the inventory, remove all returns every
     * slotted gem, and back returns to slot selection by dividing by 10. Otherwise the four
     * direction masks pick slots 0 to 3 directly, back goes to subState 0, and confirm opens the
     * menu (x10) for a filled slot or the gem list (x100) for an empty one; -1 marks an empty
     * slot.
     */
    final void updateGemSlotPanel() {
        if (Globals.subState == 20) {
            // Option menu for slot item management
            String[] options = {
                "Ng\u1ecdc th\u1ea1ch",
                "D\u1ee1 b\u1ecf",
                "H\u1ee7y b\u1ecf t\u1ea5t c\u1ea3",
                "Quay l\u1ea1i"
            };

            // Get selection
            int selection = optionMenu(Globals.graphics, options, 0, 0, true);

            // Handle selection
            switch (selection) {
            case -2: // Back
                Globals.subState /= 10;
                return;

            case 0: // Choose a gem
                Globals.subState *= 10;
                return;

            // No break here: after clearing the slot, control falls into the back case, which
            // divides subState by 10.
            case 1: // Remove
                // Return the gem to the inventory
                int removedId = Save.gemSlots[0][selectedSlot];
                Save.addItem(removedId, 1);

                // Mark slot as empty
                Save.gemSlots[0][selectedSlot] = -1;

            case 3: // Back
                Globals.subState /= 10;
                break;

            case 2: // Remove all
                // Only slots holding an id of 0 or more are returned to the inventory; empty slots
                // stay -1.
                for (int idx = 0; idx < Save.gemSlots[0].length; idx++) {
                    if (Save.gemSlots[0][idx] >= 0) {
                        Save.addItem(Save.gemSlots[0][idx], 1);
                        Save.gemSlots[0][idx] = -1;
                    }
                }

                Globals.subState /= 10;
                return;
            }

        } else {
            // Slot selection

            // Check for back key
            if (GameScreen.isPressed(65536)) {
                Text.resetTextBox(false);
                Globals.subState = 0;
                return;
            }

            // Check for confirm key
            if (GameScreen.isPressed(0x8000 | 0x4020)) {
                if (Save.gemSlots[0][selectedSlot] >= 0) {
                    // Slot is occupied - open options menu
                    Globals.subState *= 10;
                    return;
                } else {
                    // Slot is empty - go straight to the gem list
                    Globals.subState *= 100;
                    Text.resetTextBox(false);
                    return;
                }
            }

            // Up selects slot 0
            if (GameScreen.isPressed(1028)) {
                Text.resetTextBox(false);
                selectedSlot = 0;
                return;
            }

            // Down selects slot 1
            if (GameScreen.isPressed(2304)) {
                Text.resetTextBox(false);
                selectedSlot = 1;
                return;
            }

            // Left selects slot 2
            if (GameScreen.isPressed(4112)) {
                Text.resetTextBox(false);
                selectedSlot = 2;
                return;
            }

            // Right selects slot 3
            if (GameScreen.isPressed(8256)) {
                Text.resetTextBox(false);
                selectedSlot = 3;
            }
        }
    }

    /**
     * Draws the gem slot page: frame, selected-slot indicator, a paged description of the slotted
     * gem or a fixed text for an empty slot, an icon for each filled slot, and at subState 20 the
     * option menu in draw-only mode, mirroring the optionSel that updateGemSlotPanel moves.
     */
    final void drawGemSlotPanel(int mode, int sub) {
        // Draw background
        Draw.drawImage(Globals.graphics, GameScreen.splashImages[2], 32, 56);

        this.owner.drawArrows(true, true);

        this.drawSprite(0, 0, 23);

        // Draw selected slot indicator
        this.drawSprite(0, 0, 24 + selectedSlot);

        // Draw the description
        if (Save.gemSlots[0][selectedSlot] >= 0) {
            // Description of the gem in the slot
            this.drawTitleBar(
                    Save.getItemInfo(Save.gemSlots[0][selectedSlot], 0, false, true),
                    126, 44, 174
            );
        } else {
            // Draw empty slot message
            this.drawTitleBar("Kh\u00f4ng chuy\u1ec3n v\u00e0o.", 126, 44, 174);
        }

        // Draw an icon for each filled slot
        for (int idx = 0; idx < Save.gemSlots[0].length; idx++) {
            if (Save.gemSlots[0][idx] >= 0) {
                // Slot positions in panel coordinates, indexed like Save.gemSlots[0].
                int[] slotX = { 66, 66, 31, 102 };  // X positions for each slot
                int[] slotY = { 43, 78, 61, 61 };   // Y positions for each slot

                int attributeFlags = Save.getItemFlags(Save.gemSlots[0][idx]);

                // Pick the icon by attribute flag
                if ((attributeFlags & 0x80) != 0) {
                    this.drawSprite(slotX[idx], slotY[idx], 29);
                } else if ((attributeFlags & 0x100) != 0) {
                    this.drawSprite(slotX[idx], slotY[idx], 30);
                } else if ((attributeFlags & 0x200) != 0) {
                    this.drawSprite(slotX[idx], slotY[idx], 31);
                } else if ((attributeFlags & 0x400) != 0) {
                    this.drawSprite(slotX[idx], slotY[idx], 32);
                }
            }
        }

        // Draw the option menu while it is open
        if (Globals.subState == 20) {
            int yPosition = 56;
            // Width 176 centres the menu at x 32; its top sits 62 px below the panel top.
            this.optionMenu(
                    Globals.graphics,
                    new String[] { "Ng\u1ecdc th\u1ea1ch", "D\u1ee1 b\u1ecf", "H\u1ee7y b\u1ecf t\u1ea5t c\u1ea3", "Quay l\u1ea1i" },
                    176,
                    yPosition + 62,
                    false
            );
        }
    }

    /**
     * Lists inventory category 0 for choosing a gem, with the highlighted gem's icon and a
     * scrolling one-line description; both read the entry at getSelection, so they follow the list
     * cursor.
     */
    final void drawGemListPanel(int charIdx, int view) {
        // Draw background image
        Draw.drawImage(Globals.graphics, GameScreen.splashImages[2], 32, 56);

        this.owner.drawArrows(true, true);

        // Label background
        Draw.drawFrame(Globals.graphics, 49, 128, 140, 24, new int[] { 4278645, 8239796 });
        this.drawSprite(0, 0, 28);

        // Icon of the selected gem, picked by attribute flag
        int attributeFlags = Save.getItemFlags(Save.getInventoryItem(0, this.getSelection()));
        if ((attributeFlags & 0x80) != 0) {
            this.drawSprite(66, 42, 29);
        } else if ((attributeFlags & 0x100) != 0) {
            this.drawSprite(66, 42, 30);
        } else if ((attributeFlags & 0x200) != 0) {
            this.drawSprite(66, 42, 31);
        } else if ((attributeFlags & 0x400) != 0) {
            this.drawSprite(66, 42, 32);
        }

        // Draw item list of category 0
        this.drawItemList(Globals.graphics, 0, Save.getEquipmentCount(), 47, 153, 145, 78);

        // Draw the item description with scrolling
        this.drawTitle(
                Save.getItemInfo(Save.getInventoryItem(0, this.getSelection()), 0, false, false),
                51, 128, 136, 24,
                4600143
        );
    }

    /**
     * Draws the item list for the current tab, using Save.getEquipmentCount, getConsumableCount or
     * getMaterialCount as its total, then handles, in order, an open popup, the use-item
     * confirmation at subState 30, an empty selection, or the description of the selected item;
     * the first of these that applies ends the call.
     */
    final void drawItemPanel(int charIdx, int view) {
        // Draw background image
        Draw.drawImage(Globals.graphics, GameScreen.splashImages[2], 32, 56);

        this.owner.drawArrows(true, true);

        // Draw tab marker sprite
        this.drawSprite(0, 0, 58 + this.tab);

        // Draw money
        Draw.drawNumber(Globals.graphics, GameScreen.numberImage, Save.money, 124, 248, 7, 7, 2);

        // Draw tab-specific content
        int tabIndex = this.tab;

        switch (tabIndex) {
        case 0:
            this.drawItemList(Globals.graphics, tabIndex, Save.getEquipmentCount(), 47, 149, 145, 78);
            break;

        case 1:
            this.drawItemList(Globals.graphics, tabIndex, Save.getConsumableCount(), 47, 149, 145, 78);
            break;

        case 2:
            this.drawItemList(Globals.graphics, tabIndex, Save.getMaterialCount(), 47, 149, 145, 78);
            break;
        }

        // Draw message popup if active
        if (Globals.dialogActive) {
            // While a popup is open nothing further is drawn or handled, so the confirmation and
            // descriptions wait for it.
            this.waitMessage(176);
            return;
        }

        // Use-item confirmation
        if (Globals.subState == 30) {
            // "Sử dụng [item]?" (Use [item]?)
            String consumeMsg = "S\u1eed d\u1ee5ng" + Save.getItemName(Save.getInventoryItem(1, this.getSelection())) + "?";

            // Both the prompt and the use read category 1 at the current selection.
            int choice = confirm(
                    consumeMsg,
                    "\u0110\u1ed3ng \u00fd",    // Confirm
                    "Kh\u00f4ng"                 // Cancel
            );

            if (choice == 1) {
                // Action confirmed - use the item
                Save.useItem(0, Save.getInventoryItem(1, this.getSelection()));

                // Reset scroll position if needed
                if (this.getSelection() >= Save.getConsumableCount()) {
                    this.resetSelection();
                }

                Globals.subState /= 10;

                // "Thành công."
                this.showMessage("Th\u00e0nh c\u00f4ng.");
                Text.resetTextBox(false);
                return;
            } else if (choice == 2) {
                Globals.subState /= 10;
                Text.resetTextBox(false);
            }
            return;
        }

        // Check if item is valid
        if (Save.getInventoryItem(tabIndex, this.getSelection()) < 0) {
            String[] errorMessages = new String[] {
                    "Kh\u00f4ng c\u00f3 th\u00f4ng tin v\u1ec1 y\u1ebfu t\u1ed1 th\u00e0nh ph\u1ea7n",   // No composition element info
                    "Kh\u00f4ng c\u00f3 th\u00f4ng tin v\u1ec1 c\u00f4ng c\u1ee5",                         // No tool info
                    "Kh\u00f4ng c\u00f3 th\u00f4ng tin v\u1ec1 nguy\u00ean v\u1eadt li\u1ec7u"              // No material info
            };

            this.drawTitleBar(errorMessages[tabIndex], 122, 48, 89);
            return;
        }

        // Draw the item description
        this.drawTitleBar(
                Save.getItemInfo(
                        Save.getInventoryItem(tabIndex, this.getSelection()),
                        0, true, true
                ),
                122, 48, 89
        );
    }

    /**
     * Handles the skill page: back returns to subState 0, the left and right masks move between
     * rows 0 and 1 without wrapping, and a fire press with at least one upgrade point spends it on
     * the selected row of character 0.
     */
    final void updateSkillPanel() {
        // Check for back key
        if (GameScreen.isPressed(65536)) {
            Text.resetTextBox(false);
            Globals.subState = 0;
            return;
        }

        // Left key: previous row
        if (GameScreen.isPressed(5140)) {
            skillRow--;
            if (skillRow < 0) {
                skillRow = 0;
            }
            Text.resetTextBox(false);
            return;
        }

        // Right key: next row, max 1
        if (GameScreen.isPressed(10560)) {
            skillRow++;
            if (skillRow > 1) {
                skillRow = 1;
            }
            Text.resetTextBox(false);
            return;
        }

        // Confirm spends a point on the selected row
        if (GameScreen.isFire(false) && Save.hasUpgradePoints(1)) {
            Save.spendUpgradePoints(1);
            Save.upgrade(0, skillRow, 1);
        }
    }

    /**
     * Draws the two skill rows of character 0 with level and experience bars, the unspent points,
     * and the selected row's paged description. As on the stats page, bars draw only the empty
     * part, ending at x 168: experience 30 of 120 gives gap 98 - 24 = 74.
     */
    final void drawSkillPanel(int charIdx, int view) {
        // Draw background image
        Draw.drawImage(Globals.graphics, GameScreen.splashImages[2], 32, 56);

        // Draw filled rectangle background
        Globals.graphics.setColor(6852712);
        Globals.graphics.fillRect(48, 95, 142, 88);

        // Selected row highlight: 96 for row 0, 138 for row 1
        Draw.drawFrame(
                Globals.graphics,
                49,
                96 + 42 * skillRow,
                140, 44,
                new int[] { 1199214, 8239796 }
        );

        this.owner.drawArrows(true, true);

        this.drawSprite(0, 0, 18 + skillRow);

        // Available points
        Draw.drawNumber(Globals.graphics, GameScreen.numberImage, Save.getUpgradePoints(), 92, 85, 7, 7, 0);

        // First row: level, experience and bar
        Draw.drawNumber(Globals.graphics, GameScreen.numberImage, Save.getSkillLevel(0, 0), 125, 102, 7, 7, 2);
        Draw.drawRegion(Globals.graphics, GameScreen.numberImage, 116, 126, 7, 7, 70, 0);
        Draw.drawNumber(Globals.graphics, GameScreen.numberImage, Save.getSkillExp(0, 0), 115, 126, 7, 7, 1);
        Draw.drawNumber(Globals.graphics, GameScreen.numberImage, Save.getSkillExpMax(0, 0), 124, 126, 7, 7, 0);

        int firstGap = 98 - 98 * Save.getSkillExp(0, 0) / Save.getSkillExpMax(0, 0);
        Draw.drawFrame(Globals.graphics, 168 - firstGap, 118, firstGap, 7,
                new int[] { 2566144, 1199214 });

        // Second row: level, experience and bar
        Draw.drawNumber(Globals.graphics, GameScreen.numberImage, Save.getSkillLevel(0, 1), 125, 145, 7, 7, 2);
        Draw.drawRegion(Globals.graphics, GameScreen.numberImage, 116, 168, 7, 7, 70, 0);
        Draw.drawNumber(Globals.graphics, GameScreen.numberImage, Save.getSkillExp(0, 1), 115, 168, 7, 7, 1);
        Draw.drawNumber(Globals.graphics, GameScreen.numberImage, Save.getSkillExpMax(0, 1), 124, 168, 7, 7, 0);

        int secondGap = 98 - 98 * Save.getSkillExp(0, 1) / Save.getSkillExpMax(0, 1);
        Draw.drawFrame(Globals.graphics, 168 - secondGap, 160, secondGap, 7,
                new int[] { 2566144, 1199214 });

        // Draw the description of the selected row
        this.drawTitleBar(Save.getSkillInfo(0, skillRow), 142, 42, 184);
    }

    /**
     * When Save.questId is 0 or more, shows that quest's text after a fixed prefix in the paged
     * text panel; otherwise shows a fixed text.
     */
    final void drawQuestPanel(int charIdx, int view) {
        // Draw background image
        Draw.drawImage(Globals.graphics, GameScreen.splashImages[2], 32, 56);

        this.owner.drawArrows(false, true);

        this.drawSprite(0, 0, 20);

        if (Save.questId >= 0) {
            // Quest is active - display quest content
            this.drawTextPanel(
                    "N\u1ed9i dung nhi\u1ec7m v\u1ee5\uff1a"   // Quest content:
                            .concat(Save.getQuestText(Save.questId)),
                    122, 136, 58, 93
            );
            return;
        }

        // No quest active
        this.drawTextPanel(
                "Kh\u00f4ng ho\u00e0n th\u00e0nh nhi\u1ec7m v\u1ee5",
                122, 136, 58, 93
        );
    }
}
