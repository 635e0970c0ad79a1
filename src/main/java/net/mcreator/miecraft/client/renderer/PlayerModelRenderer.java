/*
 * Gives a mob the player model, the armour it wears and one texture fixed once from a name; each
 * subclass supplies only that name.
 */
package net.mcreator.miecraft.client.renderer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;

/**
 * A mob drawn in the player's shape, with the armour it wears, and one fixed texture:
 * miecraft:textures/entities/NAME.png.
 */
public abstract class PlayerModelRenderer<T extends Mob> extends HumanoidMobRenderer<T, HumanoidModel<T>> {
    private final ResourceLocation texture;

    public PlayerModelRenderer(EntityRendererProvider.Context context, String name) {
        // The 0.5 is the radius of the shadow under the mob.
        super(context, new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER)), 0.5f);
        // Armour uses the player's inner and outer armour layers, so worn pieces fit the
        // player-shaped body.
        this.addLayer(new HumanoidArmorLayer<>(this, new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER_INNER_ARMOR)), new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR)), context.getModelManager()));
        // name must be valid in a resource path (lowercase letters, digits, '_', '-', '.', '/'),
        // or parse throws when the renderer is built.
        this.texture = ResourceLocation.parse("miecraft:textures/entities/" + name + ".png");
    }

    @Override
    public ResourceLocation getTextureLocation(T entity) {
        return texture;
    }
}
