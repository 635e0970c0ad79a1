/*
 * Draws SergeyMinerEntity in player shape with armour, textured from
 * textures/entities/sergey_miner.png under miecraft.
 */
package net.mcreator.miecraft.client.renderer;

import net.mcreator.miecraft.entity.SergeyMinerEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

public class SergeyMinerRenderer extends PlayerModelRenderer<SergeyMinerEntity> {
    public SergeyMinerRenderer(EntityRendererProvider.Context context) {
        super(context, "sergey_miner");
    }
}
