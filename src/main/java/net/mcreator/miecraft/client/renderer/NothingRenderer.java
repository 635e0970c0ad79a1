/*
 * Draws the Nothing entity with the player body model, a small shadow and a worn-armour layer.
 * Every instance gets the same texture and the same constant shaking.
 */
package net.mcreator.miecraft.client.renderer;

import net.mcreator.miecraft.entity.NothingEntity;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.resources.ResourceLocation;

public class NothingRenderer extends HumanoidMobRenderer<NothingEntity, HumanoidModel<NothingEntity>> {
    public NothingRenderer(EntityRendererProvider.Context context) {
        // Uses the baked player model layer for the body, and 0.1 as the shadow radius so the
        // shadow is barely visible.
        super(context, new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER)), 0.1f);
        // The inner and outer player armour models render any armour the entity wears, using the
        // model manager for trims and textures.
        this.addLayer(new HumanoidArmorLayer<>(this,
                new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)),
                new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR)),
                context.getModelManager()));
    }

    @Override
    public ResourceLocation getTextureLocation(NothingEntity entity) {
        // The path is fixed, so every instance gets the same texture, whatever its state.
        return ResourceLocation.parse("miecraft:textures/entities/mzrnzthoew12z1lkmnpudhdlz1dwskm5wgt3mvhkdy8rznn4v3-no-bg-preview_carve.photos.png");
    }

    // Эффект тряски каждый тик
    @Override
    protected boolean isShaking(NothingEntity entity) {
        // Returns true for every entity, so the shake is always applied and never depends on the
        // entity's state.
        return true;
    }
}
