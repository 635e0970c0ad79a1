// Stand-in for Minecraft's SpriteSet: only what this mod calls.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.RandomSource;

/** The sprites a particle type's JSON names. */
@FunctionalInterface
public interface SpriteSet {
    TextureAtlasSprite get(RandomSource random);
}
