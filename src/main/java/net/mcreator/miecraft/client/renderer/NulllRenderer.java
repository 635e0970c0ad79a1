/*
 * Draws NulllEntity in player shape with armour, textured from textures/entities/nulll.png under
 * miecraft.
 */
package net.mcreator.miecraft.client.renderer;

import net.mcreator.miecraft.entity.NulllEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

public class NulllRenderer extends PlayerModelRenderer<NulllEntity> {
    public NulllRenderer(EntityRendererProvider.Context context) {
        super(context, "nulll");
    }
}
