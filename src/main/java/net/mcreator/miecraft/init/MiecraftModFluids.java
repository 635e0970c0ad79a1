/*
 * Registers the source and flowing forms of the lavaa fluid as separate registry entries and, on
 * the client, puts both on the translucent render layer. The client handler runs at client setup,
 * after registration, so its get() calls resolve.
 */
package net.mcreator.miecraft.init;

import net.mcreator.miecraft.fluid.LavaaFluid;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class MiecraftModFluids {
	public static final DeferredRegister<Fluid> REGISTRY = DeferredRegister.create(BuiltInRegistries.FLUID, "miecraft");
	/**
	 * The two ids differ only by the "flowing_" prefix. Each needs its own entry, since the source
	 * and the flowing fluid are distinct Fluid objects.
	 */
	public static final DeferredHolder<Fluid, FlowingFluid> LAVAA = REGISTRY.register("lavaa", LavaaFluid.Source::new);
	public static final DeferredHolder<Fluid, FlowingFluid> FLOWING_LAVAA = REGISTRY.register("flowing_lavaa", LavaaFluid.Flowing::new);

	@EventBusSubscriber(value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
	public static class FluidsClientSideHandler {
		@SubscribeEvent
		public static void clientSetup(FMLClientSetupEvent event) {
			// Both forms must be set, or the flowing parts would keep the default solid layer
			// while the source blends with what lies behind it.
			ItemBlockRenderTypes.setRenderLayer(LAVAA.get(), RenderType.translucent());
			ItemBlockRenderTypes.setRenderLayer(FLOWING_LAVAA.get(), RenderType.translucent());
		}
	}
}
