package main;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import engine.Draw;

// Frames cut from one image, read from /anim/<id>.anim.
public final class Animation {
    Image image;
    int imageIndex;
    // per frame: source x, y, width, height, offset x, offset y
    short[][] frames;

    // image index, frame count, then six shorts a frame
    final void load(DataInputStream in, int id) throws IOException {
        imageIndex = in.readByte();
        frames = new short[in.readByte() & 0xff][6];
        for (int i = 0; i < frames.length; i++) {
            for (int j = 0; j < 6; j++) {
                frames[i][j] = in.readShort();
            }
        }
    }

    final void draw(int x, int y, boolean flipX, boolean flipY, int frame) {
        // a frame is drawn whole, whatever clip the screen before it left
        Draw.resetClip(Globals.graphics);
        Image source = image != null ? image : GameScreen.mapImages[imageIndex];
        if (frames == null || source == null || frame < 0 || frame >= frames.length) {
            return;
        }
        short[] f = frames[frame];
        if (f[0] + f[2] > source.getWidth() || f[1] + f[3] > source.getHeight()) {
            return;
        }
        int transform = flipX ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
        if (flipY) {
            transform = flipX ? Sprite.TRANS_ROT180 : Sprite.TRANS_MIRROR_ROT180;
        }
        int left = flipX ? x - f[4] - f[2] : x + f[4];
        Globals.graphics.drawRegion(source, f[0], f[1], f[2], f[3], transform, left, y + f[5], Graphics.TOP | Graphics.LEFT);
    }
}
