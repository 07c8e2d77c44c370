package engine;

import java.util.Random;

public final class Util {
    private static final Random random = new Random();
    private static int ticks;

    // true once every n calls
    public static boolean tick(int n) {
        return ++ticks % n == 0;
    }

    // true with a chance of one in n
    public static boolean chance(int n) {
        return random.nextInt(n) == 0;
    }

    // shuffles values[from..to]
    public static void shuffle(int[] values, int from, int to) {
        for (int i = to; i > from; i--) {
            int j = from + random.nextInt(i - from + 1);
            int swap = values[i];
            values[i] = values[j];
            values[j] = swap;
        }
    }

    // step of at most speed from (x, y) toward (targetX, targetY)
    public static int[] stepToward(int targetX, int targetY, int x, int y, int speed) {
        int dx = targetX - x;
        int dy = targetY - y;
        int distance = Math.abs(dx) + Math.abs(dy);
        if (distance <= speed) {
            return new int[]{dx, dy};
        }
        return new int[]{dx * speed / distance, dy * speed / distance};
    }

    public static void fill(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            values[i] = value;
        }
    }
}
