/*
 * Draws MikhailLastEntity in player shape with armour, textured from
 * textures/entities/mikhail_last.png in the miecraft namespace.
 */
package net.mcreator.miecraft.client.renderer;

import net.mcreator.miecraft.entity.MikhailLastEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

public class MikhailLastRenderer extends PlayerModelRenderer<MikhailLastEntity> {
    public MikhailLastRenderer(EntityRendererProvider.Context context) {
        super(context, "mikhail_last");
    }
}
