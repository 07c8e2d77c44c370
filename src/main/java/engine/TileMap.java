package engine;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The level's tile map: 16x16 tiles over a background, read from /m_date/p<level>.DAT.
public final class TileMap {
    public static final int TILE = 16;
    // 0 tiles, 1 far layer, 2 screen background
    public static Image[] layers = new Image[3];
    public static boolean frozen;
    private static int columns;
    private static int rows;
    private static byte[] tiles = new byte[0];
    // the level's actor records, as read
    public static short[] actors = new short[0];

    public static void init() {
        columns = 0;
        rows = 0;
        tiles = new byte[0];
    }

    public static void loadTiles(String tilePath, String farPath, String backPath, boolean keep) {
        layers[0] = ImageLoader.load(tilePath);
        layers[1] = ImageLoader.load(farPath);
        layers[2] = ImageLoader.load(backPath);
    }

    public static void release() {
        layers[0] = null;
        layers[1] = null;
        layers[2] = null;
    }

    // columns, rows, a byte a tile, then the count and shorts of the actor records
    public static void loadData(String path) {
        actors = new short[0];
        try {
            DataInputStream in = new DataInputStream(TileMap.class.getResourceAsStream(path));
            columns = in.readShort();
            rows = in.readShort();
            tiles = new byte[columns * rows];
            in.readFully(tiles);
            actors = new short[in.readShort()];
            for (int i = 0; i < actors.length; i++) {
                actors[i] = in.readShort();
            }
            in.close();
        } catch (Exception e) {
            System.out.println("LoadMap:err " + path);
        }
    }

    public static int getWidth() {
        return columns * TILE;
    }

    public static int getHeight() {
        return rows * TILE;
    }

    // solid tile under the pixel; outside the map sides counts as solid
    public static boolean isSolid(int x, int y) {
        if (x < 0 || x >= getWidth()) {
            return true;
        }
        if (y < 0 || y >= getHeight()) {
            return false;
        }
        return tiles[y / TILE * columns + x / TILE] != 0;
    }

    public static void draw(int cameraX, int cameraY, Graphics g) {
        Draw.resetClip(g);
        Draw.fillScreen(g, 0);
        Draw.drawImage(g, layers[2], 0, 0);
        // the far layer scrolls at half speed, repeated every 240 pixels
        int far = -(cameraX >> 1) % 240;
        Draw.drawImage(g, layers[1], far, 0);
        Draw.drawImage(g, layers[1], far + 240, 0);
        for (int row = cameraY / TILE; row < rows && row <= (cameraY + 320) / TILE; row++) {
            for (int column = cameraX / TILE; column < columns && column <= (cameraX + 240) / TILE; column++) {
                int tile = tiles[row * columns + column];
                if (tile > 0) {
                    Draw.drawRegion(g, layers[0], column * TILE - cameraX, row * TILE - cameraY, TILE, TILE,
                            (tile - 1) * TILE, 0);
                }
            }
        }
    }

    // two pixels a tile, from map pixel (x, y) / 8
    public static void drawMinimap(Graphics g, int x, int y, int width, int height) {
        Draw.fillRect(g, 0, 0, width, height, 0);
        g.setColor(8421504);
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                if (tiles[row * columns + column] != 0) {
                    g.fillRect(column * 2 - x, row * 2 - y, 2, 2);
                }
            }
        }
    }
}
