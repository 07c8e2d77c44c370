/*
 * Draws onto a fixed 240x320 screen through the Graphics passed to each call: solid and
 * translucent fills, nested frames, images and image regions (plain or mirrored), numbers built
 * from digit glyphs, clipping, and a full-screen fade. Image and region drawing skip a null image,
 * and region drawing also skips a source rectangle that runs past the image's right or bottom
 * edge. The fade keeps its progress in two static fields: beginFadeOut or beginFadeIn resets them,
 * then drawFade is called once a frame until it returns false.
 */
package engine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// Drawing helpers for the 240x320 screen.
public final class Draw {
    /**
     * Number of fade frames drawn so far, from 0 up to 4.
     */
    private static int fadeStep;
    private static boolean fadingIn;

    /**
     * Keeps no reference to g; it only restores the full-screen clip.
     */
    public static void setGraphics(Graphics g) {
        resetClip(g);
    }

    public static void fillScreen(Graphics g, int color) {
        resetClip(g);
        fillRect(g, 0, 0, 240, 320, color);
    }

    public static void fillRect(Graphics g, int x, int y, int width, int height, int color) {
        g.setColor(color);
        g.fillRect(x, y, width, height);
    }

    // alpha in the top byte of argb
    public static void fillTranslucentRect(Graphics g, int x, int y, int width, int height, int argb) {
        // One row of the colour is drawn height times, with drawRGB's alpha processing on, so the
        // top byte blends with what is already on screen.
        int[] row = new int[width];
        Util.fill(row, argb);
        for (int line = 0; line < height; line++) {
            g.drawRGB(row, 0, width, x, y + line, width, 1, true);
        }
    }

    // nested frames, outer colour first, each one pixel inside the last
    public static void drawFrame(Graphics g, int x, int y, int width, int height, int[] colors) {
        if (x < 0) {
            // A negative x centres the frame: width 200 gives (240 - 200) >> 1 = 20, because the
            // shift binds after the subtraction.
            x = 240 - width >> 1;
        }
        for (int i = 0; i < colors.length; i++) {
            // Each fill is one pixel smaller on every side and covers the previous one, which
            // leaves a one-pixel border of each earlier colour; for three colours on 100x50, the
            // fills are 100x50, 98x48 at +1 and 96x46 at +2.
            fillRect(g, x + i, y + i, width - 2 * i, height - 2 * i, colors[i]);
        }
    }

    public static void drawImage(Graphics g, Image image, int x, int y) {
        drawImageAnchored(g, image, x, y, 20);
    }

    public static void drawImageAnchored(Graphics g, Image image, int x, int y, int anchor) {
        if (image != null) {
            g.drawImage(image, x, y, anchor);
        }
    }

    public static void drawRegion(Graphics g, Image image, int x, int y, int width, int height, int srcX, int srcY) {
        drawRegion(g, image, x, y, width, height, srcX, srcY, Sprite.TRANS_NONE);
    }

    public static void drawRegionMirrored(Graphics g, Image image, int x, int y, int width, int height, int srcX,
            int srcY) {
        drawRegion(g, image, x, y, width, height, srcX, srcY, Sprite.TRANS_MIRROR);
    }

    private static void drawRegion(Graphics g, Image image, int x, int y, int width, int height, int srcX, int srcY,
            int transform) {
        // Only overrun past the right or bottom edge is checked, and such a region is silently not
        // drawn.
        if (image == null || srcX + width > image.getWidth() || srcY + height > image.getHeight()) {
            return;
        }
        g.drawRegion(image, srcX, srcY, width, height, transform, x, y, 20);
    }

    // digits cut from a strip of glyphs; anchor 0 left, 1 right, 2 centred at x
    public static void drawNumber(Graphics g, Image digits, int value, int x, int y, int width, int height,
            int anchor) {
        // The sign is dropped, so -42 draws as 42. Each digit's source x is digit * width, so the
        // strip holds 0 to 9 from left to right.
        String text = String.valueOf(Math.abs(value));
        int total = text.length() * width;
        // For 123 with width 8 the total is 24: anchor 1 at x 100 starts drawing at 76, and anchor
        // 2 starts at 88.
        if (anchor == 1) {
            x -= total;
        } else if (anchor == 2) {
            x -= total >> 1;
        }
        for (int i = 0; i < text.length(); i++) {
            drawRegion(g, digits, x + i * width, y, width, height, (text.charAt(i) - '0') * width, 0);
        }
    }

    public static void setClip(Graphics g, int x, int y, int width, int height) {
        g.setClip(x, y, width, height);
    }

    public static void resetClip(Graphics g) {
        g.setClip(0, 0, 240, 320);
    }

    public static void beginFadeOut() {
        fadeStep = 0;
        fadingIn = false;
    }

    public static void beginFadeIn() {
        fadeStep = 0;
        fadingIn = true;
    }

    // darkens (or lightens back) the screen a step a frame; false once done
    public static boolean drawFade(Graphics g) {
        // After four steps, a fade-out keeps painting solid black on every call, while a fade-in
        // draws nothing.
        if (fadeStep >= 4) {
            if (!fadingIn) {
                fillScreen(g, 0);
            }
            return false;
        }
        fadeStep++;
        // Fade-out alphas are 63, 126, 189 and 252; fade-in alphas are 189, 126, 63 and 0. The RGB
        // part is 0, so the overlay is black.
        int alpha = (fadingIn ? 4 - fadeStep : fadeStep) * 63;
        fillTranslucentRect(g, 0, 0, 240, 320, alpha << 24);
        return true;
    }
}
