// Stand-in for Minecraft's FluidState: only what this mod calls.
package net.minecraft.world.level.material;

public class FluidState {
    private final boolean source;

    public FluidState(boolean source) {
        this.source = source;
    }

    public boolean isSource() {
        return source;
    }
}
