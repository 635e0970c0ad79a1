// Stand-in for Minecraft's ModelLayers: only what this mod calls.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

/**
 * Holds only three player layers, whereas Minecraft's class names many more.
 */
public class ModelLayers {
    public static final ModelLayerLocation PLAYER = player("main");
    public static final ModelLayerLocation PLAYER_INNER_ARMOR = player("inner_armor");
    public static final ModelLayerLocation PLAYER_OUTER_ARMOR = player("outer_armor");

    private static ModelLayerLocation player(String layer) {
        return new ModelLayerLocation(ResourceLocation.withDefaultNamespace("player"), layer);
    }
}
