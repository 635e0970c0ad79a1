// Stand-in for Minecraft's TextureAtlasSprite: only what this mod calls.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/** A sprite of a texture atlas, known by its name (miecraft:nullpar is textures/particle/nullpar.png). */
public class TextureAtlasSprite {
    private final ResourceLocation name;

    public TextureAtlasSprite(ResourceLocation name) {
        this.name = name;
    }
}
