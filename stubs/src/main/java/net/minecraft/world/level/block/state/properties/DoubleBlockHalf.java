// Stand-in for Minecraft's DoubleBlockHalf: only what this mod calls.
package net.minecraft.world.level.block.state.properties;

/** LOWER first, so a door's default state, as placed, is its lower half. */
public enum DoubleBlockHalf {
    LOWER, UPPER
}
