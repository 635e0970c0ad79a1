// Stand-in for Minecraft's RandomSource: only what this mod calls.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create() {
        return new Random()::nextInt;
    }

    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return random::nextInt;
    }

    int nextInt(int bound);
}
