// Stand-in for Minecraft's TagKey: only what this mod calls.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** The name of a tag of a registry; its members are kept where the tag is made (BlockTags). */
public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
}
