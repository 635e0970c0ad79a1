// Stand-in for Minecraft's Heightmap: only what this mod calls.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public enum Types {
        /** The height above the topmost non-air block of a column. */
        WORLD_SURFACE
    }
}
