package engine;

import javax.microedition.lcdui.Font;

// Font and text metrics shared by all screens.
public interface FontConstants {
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    int fontHeight = font.getHeight();
    int charWidth = font.stringWidth("W");
    int margin = charWidth;
}
