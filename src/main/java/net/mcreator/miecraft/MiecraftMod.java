/*
 * Entry point that the NeoForge loader builds for the mod id "miecraft". Its constructor hands
 * each of the mod's deferred registries to the mod event bus, so their entries are created when
 * the game fires its registry events. Sounds and blocks are attached first and menus last, and all
 * of it happens in the constructor, before those events run.
 */
package net.mcreator.miecraft;

import net.mcreator.miecraft.init.MiecraftModBlocks;
import net.mcreator.miecraft.init.MiecraftModEntities;
import net.mcreator.miecraft.init.MiecraftModFluidTypes;
import net.mcreator.miecraft.init.MiecraftModFluids;
import net.mcreator.miecraft.init.MiecraftModItems;
import net.mcreator.miecraft.init.MiecraftModMenus;
import net.mcreator.miecraft.init.MiecraftModMobEffects;
import net.mcreator.miecraft.init.MiecraftModParticleTypes;
import net.mcreator.miecraft.init.MiecraftModSounds;
import net.mcreator.miecraft.init.MiecraftModTabs;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

@Mod("miecraft")
public class MiecraftMod {
	public static final String MODID = "miecraft";

	/**
	 * The loader passes in the mod's own event bus. Every registry must be attached here, or its
	 * entries never reach the game.
	 */
	public MiecraftMod(IEventBus modEventBus) {
		MiecraftModSounds.REGISTRY.register(modEventBus);
		MiecraftModBlocks.REGISTRY.register(modEventBus);
		MiecraftModFluidTypes.REGISTRY.register(modEventBus);
		MiecraftModFluids.REGISTRY.register(modEventBus);
		MiecraftModItems.REGISTRY.register(modEventBus);
		MiecraftModEntities.REGISTRY.register(modEventBus);
		MiecraftModTabs.REGISTRY.register(modEventBus);
		MiecraftModMobEffects.REGISTRY.register(modEventBus);
		MiecraftModParticleTypes.REGISTRY.register(modEventBus);
		MiecraftModMenus.REGISTRY.register(modEventBus);
	}
}
