/*
 * Binds a renderer factory to each of five mod entity types, on the client only. NeoForge calls
 * registerEntityRenderers once on the mod bus during client startup, after registries are filled,
 * so the get() calls on the entity holders resolve. Each factory receives a renderer context and
 * builds its renderer when the game sets up entity renderers.
 */
package net.mcreator.miecraft.init;

import net.mcreator.miecraft.client.renderer.MikhailLastRenderer;
import net.mcreator.miecraft.client.renderer.NothingRenderer;
import net.mcreator.miecraft.client.renderer.NullJampscaryRenderer;
import net.mcreator.miecraft.client.renderer.NulllRenderer;
import net.mcreator.miecraft.client.renderer.SergeyMinerRenderer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Dist.CLIENT keeps this class from being loaded on a dedicated server, where the client rendering
 * classes are absent.
 */
@EventBusSubscriber(value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public class MiecraftModEntityRenderers {
	@SubscribeEvent
	public static void registerEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
		event.registerEntityRenderer(MiecraftModEntities.NULLL.get(), NulllRenderer::new);
		event.registerEntityRenderer(MiecraftModEntities.NULL_JAMPSCARY.get(), NullJampscaryRenderer::new);
		event.registerEntityRenderer(MiecraftModEntities.NOTHING.get(), NothingRenderer::new);
		event.registerEntityRenderer(MiecraftModEntities.MIKHAIL_LAST.get(), MikhailLastRenderer::new);
		event.registerEntityRenderer(MiecraftModEntities.SERGEY_MINER.get(), SergeyMinerRenderer::new);
	}
}
