// Stand-in for Minecraft's LightningBolt: only what this mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** Strikes where it is added: the host prints "[lightning] x y z" and it is gone after a tick. */
public class LightningBolt extends Entity {
    public LightningBolt(EntityType<LightningBolt> type, Level level) {
        super(type, level);
    }

    public void setVisualOnly(boolean visualOnly) {
    }

    @Override
    public void tick() {
        remove(RemovalReason.DISCARDED);
    }
}
