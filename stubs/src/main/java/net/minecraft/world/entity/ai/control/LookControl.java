// Stand-in for Minecraft's LookControl: only what this mod calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;

/** Where the mob wants to look; no AI turns it. */
public class LookControl {
    private Entity lookAt;

    public void setLookAt(Entity entity, float yMaxRotSpeed, float xMaxRotAngle) {
        this.lookAt = entity;
    }
}
