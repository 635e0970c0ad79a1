// Stand-in for Minecraft's StructureTemplateManager: only what this mod calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/** Finds templates at data/<namespace>/structure/<path>.nbt among the resources. */
public class StructureTemplateManager {
    public Optional<StructureTemplate> get(ResourceLocation id) {
        String resource = "data/" + id.getNamespace() + "/structure/" + id.getPath() + ".nbt";
        return Optional.ofNullable(Thread.currentThread().getContextClassLoader().getResource(resource))
                .or(() -> Optional.ofNullable(StructureTemplateManager.class.getClassLoader().getResource(resource)))
                .map(url -> new StructureTemplate());
    }
}
