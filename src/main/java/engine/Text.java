/*
 * Draws text in the shared medium system font: plain, outlined by four one-pixel offsets,
 * shadowed, as soft-key labels in the bottom corners, as word-wrapped blocks, as a paged box that
 * types itself out, and as a scrolled list of centred lines. The text box keeps its state in
 * static fields. drawTextBox is called each frame with the same text and reveals four more
 * characters per call, and isPageDone, finishPage and nextPage let input code drive the paging.
 * The scrolled list shares scrollLine with scrollUp, scrollDown and resetScroll.
 */
package engine;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Text drawing: outlined labels, soft keys, the paged text box and scrolling pages.
public final class Text implements FontConstants {
    // paged text box: the text shown, its page and how many characters are out
    private static String boxText;
    /**
     * Cached wrap of boxText at boxWidth, so the text is not rewrapped every frame.
     */
    private static String[] boxLines;
    private static int boxWidth;
    private static int page;
    private static int pageCount;
    /**
     * shown is the number of characters revealed on the current page. pageLength is the sum of
     * that page's line lengths, recomputed on each drawTextBox call.
     */
    private static int shown;
    private static int pageLength;
    private static int scrollLine;

    public static void drawText(Graphics g, String text, int color, int x, int y, int anchor) {
        g.setFont(font);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    // x == -1 centres the text on the screen
    public static void drawOutlined(Graphics g, String text, int x, int y, int color, int outline, int anchor) {
        if (x == -1) {
            // The shift applies after the subtraction: text 20 pixels wide gives x = 110.
            x = 240 - font.stringWidth(text) >> 1;
        }
        // Four outline copies go down first, and the main colour is drawn over them.
        drawText(g, text, outline, x - 1, y, anchor);
        drawText(g, text, outline, x + 1, y, anchor);
        drawText(g, text, outline, x, y - 1, anchor);
        drawText(g, text, outline, x, y + 1, anchor);
        drawText(g, text, color, x, y, anchor);
    }

    public static void drawShadowed(Graphics g, String text, int x, int y, int color, int shadow, int anchor) {
        if (x == -1) {
            x = 240 - font.stringWidth(text) >> 1;
        }
        drawText(g, text, shadow, x + 1, y + 1, anchor);
        drawText(g, text, color, x, y, anchor);
    }

    public static void drawFramed(Graphics g, String text, int x, int y, int color, int outline, int anchor) {
        drawOutlined(g, text, x, y, color, outline, anchor);
    }

    public static void drawSoftKeys(Graphics g, String left, String right) {
        // a clip left by the screen under them would cut them away
        Draw.resetClip(g);
        if (left != null) {
            // White text with a black outline, top-left anchored, with its top placed so the line
            // ends two pixels above the bottom edge; the right label is right-aligned to x 238.
            drawOutlined(g, left, 2, 318 - fontHeight, 16777215, 0, 20);
        }
        if (right != null) {
            drawOutlined(g, right, 238 - font.stringWidth(right), 318 - fontHeight, 16777215, 0, 20);
        }
    }

    // splits text into lines no wider than width
    public static String[] wrap(String text, Font f, int width) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        int lineStart = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A newline closes the current line at once, even when it is empty.
            if (c == '\n') {
                lines.addElement(line.toString());
                line.setLength(0);
                continue;
            }
            line.append(c);
            // When the appended character overflows, the line breaks at its last space. The part
            // before the space is kept and the rest, trimmed, carries over: if "hello worl" is too
            // wide, "hello" is kept and "worl" carries on.
            if (f.stringWidth(line.toString()) > width) {
                String current = line.toString();
                int cut = current.lastIndexOf(' ');
                if (cut <= 0) {
                    // With no usable space, the cut falls just before the character that
                    // overflowed, which then starts the next line.
                    cut = current.length() - 1;
                }
                lines.addElement(current.substring(0, cut));
                line.setLength(0);
                line.append(current.substring(cut).trim());
            }
        }
        // Trailing text is kept, and empty input still gives one empty line.
        if (line.length() > 0 || lines.size() == 0) {
            lines.addElement(line.toString());
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public static void drawWrapped(Graphics g, String text, int color, int x, int y, int width) {
        String[] lines = wrap(text, font, width);
        for (int i = 0; i < lines.length; i++) {
            drawText(g, lines[i], color, x, y + i * (fontHeight + 1), 20);
        }
    }

    // draws one page of text, a few more characters each frame
    public static void drawTextBox(Graphics g, String text, int color, int x, int y, int width, int height) {
        // A new text, compared with equals, goes back to page 0 and forces a rewrap.
        if (!text.equals(boxText)) {
            boxText = text;
            boxLines = null;
            resetTextBox(false);
        }
        // wrapped once for the text and width shown
        if (boxLines == null || boxWidth != width) {
            boxLines = wrap(text, font, width);
            boxWidth = width;
        }
        String[] lines = boxLines;
        // At least one line per page. With a height of 60 and a fontHeight of 14, a page holds 4
        // lines, so 10 lines make 3 pages.
        int perPage = Math.max(1, height / fontHeight);
        pageCount = (lines.length + perPage - 1) / perPage;
        pageLength = 0;
        // The revealed-character budget is spent line by line, so text appears in reading order.
        int left = shown;
        for (int i = page * perPage; i < lines.length && i < (page + 1) * perPage; i++) {
            pageLength += lines[i].length();
            if (left > 0) {
                String part = left < lines[i].length() ? lines[i].substring(0, left) : lines[i];
                drawText(g, part, color, x, y + (i - page * perPage) * fontHeight, 20);
                left -= part.length();
            }
        }
        // The reveal grows after drawing and may pass pageLength; isPageDone compares with >=.
        if (shown < pageLength) {
            shown += 4;
        }
    }

    public static void resetTextBox(boolean keepPage) {
        if (!keepPage) {
            page = 0;
        }
        shown = 0;
        // MAX_VALUE keeps isPageDone false until the next drawTextBox measures the real page.
        pageLength = Integer.MAX_VALUE;
    }

    public static void clearPage() {
        boxText = null;
        resetTextBox(false);
    }

    public static boolean isPageDone() {
        return shown >= pageLength;
    }

    public static boolean isBusy() {
        return !isPageDone();
    }

    public static void finishPage() {
        // MAX_VALUE reveals the whole page on the next draw and makes isPageDone true.
        shown = Integer.MAX_VALUE;
    }

    public static void skipToEnd() {
        finishPage();
    }

    public static boolean hasMorePages() {
        return page + 1 < pageCount;
    }

    public static boolean isLastPage() {
        return !hasMorePages();
    }

    // turns to the next page; false on the last one
    public static boolean nextPage() {
        // pageCount comes from the most recent drawTextBox call.
        if (!hasMorePages()) {
            return false;
        }
        page++;
        resetTextBox(true);
        return true;
    }

    // lines centred on x from top down to bottom, starting at the scrolled line
    public static void drawScrollText(Graphics g, String[] lines, int x, int top, int bottom, String left,
            String right) {
        Draw.fillScreen(g, 0);
        // One row fewer than fit: with top 40, bottom 300 and fontHeight 14, 260 / 16 = 16, minus
        // 1 gives 15 rows.
        int rows = (bottom - top) / (fontHeight + 2) - 1;
        // scrollDown has no limit, so the line is clamped here: 20 lines in 15 rows allow at most
        // 5, and fewer lines than rows give 0.
        if (scrollLine > lines.length - rows) {
            scrollLine = Math.max(0, lines.length - rows);
        }
        for (int i = 0; i < rows && scrollLine + i < lines.length; i++) {
            String line = lines[scrollLine + i];
            drawOutlined(g, line, x - (font.stringWidth(line) >> 1), top + 4 + i * (fontHeight + 2), 16777215, 0, 20);
        }
        // A fixed default label replaces a null right label.
        drawSoftKeys(g, left, right == null ? "Quay l\u1ea1i" : right);
    }

    public static void scrollUp() {
        if (scrollLine > 0) {
            scrollLine--;
        }
    }

    public static void scrollDown() {
        scrollLine++;
    }

    public static void resetScroll() {
        scrollLine = 0;
    }

    // no story pages ship with this game: the story screen ends at once
    public static boolean drawStory(Graphics g) {
        return true;
    }

    public static void skipStory() {
    }
}
