// Stand-in for Minecraft's Inventory: only what this mod calls.
package net.minecraft.world.entity.player;

/** The one slot the host fills is the main hand, which the player itself holds. */
public class Inventory {
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }
}
