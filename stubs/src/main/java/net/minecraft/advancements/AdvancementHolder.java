// Stand-in for Minecraft's AdvancementHolder: only what this mod calls.
package net.minecraft.advancements;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

/** An advancement's id and the names of its criteria. */
public record AdvancementHolder(ResourceLocation id, List<String> criteria) {
}
