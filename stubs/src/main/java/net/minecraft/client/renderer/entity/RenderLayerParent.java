// Stand-in for Minecraft's RenderLayerParent: only what this mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;
import net.minecraft.world.entity.Entity;

/** A renderer that layers can be added to. */
public interface RenderLayerParent<T extends Entity, M extends EntityModel<T>> {
}
