// Stand-in for Minecraft's EntityRendererProvider: only what this mod calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.entity.Entity;

/** Makes an entity type's renderer once the client's models are there. */
@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    /** What a renderer is made with: baked model layers and the model manager. */
    class Context {
        private final ModelManager modelManager;

        public Context(ModelManager modelManager) {
            this.modelManager = modelManager;
        }

        public ModelPart bakeLayer(ModelLayerLocation layer) {
            return new ModelPart(layer);
        }

        public ModelManager getModelManager() {
            return modelManager;
        }
    }
}
