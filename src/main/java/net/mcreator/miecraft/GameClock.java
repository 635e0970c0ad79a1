/*
 * Supplies the current wall-clock time in milliseconds since the epoch.
 */
package net.mcreator.miecraft;

public final class GameClock {
    private GameClock() {}

    public static long now() {
        return System.currentTimeMillis();
    }
}
