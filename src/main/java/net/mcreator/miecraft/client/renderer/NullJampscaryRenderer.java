/*
 * Draws NullJampscaryEntity in player shape with armour, textured from
 * textures/entities/null_jampscary.png under miecraft.
 */
package net.mcreator.miecraft.client.renderer;

import net.mcreator.miecraft.entity.NullJampscaryEntity;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

public class NullJampscaryRenderer extends PlayerModelRenderer<NullJampscaryEntity> {
    public NullJampscaryRenderer(EntityRendererProvider.Context context) {
        super(context, "null_jampscary");
    }
}
