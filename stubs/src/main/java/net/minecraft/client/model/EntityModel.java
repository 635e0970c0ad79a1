// Stand-in for Minecraft's EntityModel: only what this mod calls.
package net.minecraft.client.model;

import net.minecraft.world.entity.Entity;

/** An entity's model; the stand-in draws nothing with it. */
public abstract class EntityModel<T extends Entity> {
}
