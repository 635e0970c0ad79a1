/*
 * Adds the mod's items to three vanilla creative tabs as each tab's contents are built. It also
 * declares a creative-tab register with no entries in the shown code. The handler is called on the
 * mod bus for every tab, so each branch compares the tab key and adds only that tab's items, in
 * the order they are accepted.
 */
package net.mcreator.miecraft.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

@EventBusSubscriber(bus = EventBusSubscriber.Bus.MOD)
public class MiecraftModTabs {
	public static final DeferredRegister<CreativeModeTab> REGISTRY = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "miecraft");

	@SubscribeEvent
	public static void buildTabContentsVanilla(BuildCreativeModeTabContentsEvent tabData) {
		// Holders are resolved with get() here because this event fires after registration.
		// Comparing tab keys by identity works because they are shared ResourceKey constants.
		if (tabData.getTabKey() == CreativeModeTabs.SPAWN_EGGS) {
			tabData.accept(MiecraftModItems.NULLL_SPAWN_EGG.get());
			tabData.accept(MiecraftModItems.NULL_JAMPSCARY_SPAWN_EGG.get());
			tabData.accept(MiecraftModItems.NOTHING_SPAWN_EGG.get());
			tabData.accept(MiecraftModItems.MIKHAIL_LAST_SPAWN_EGG.get());
			tabData.accept(MiecraftModItems.SERGEY_MINER_SPAWN_EGG.get());
		} else if (tabData.getTabKey() == CreativeModeTabs.OP_BLOCKS) {
			// hasPermissions is true only when the viewing player may use operator items and the
			// operator items tab option is enabled. Otherwise the OP blocks tab receives none of
			// these entries.
			if (tabData.hasPermissions()) {
				// Blocks are added through asItem(), which returns the BlockItem that
				// MiecraftModItems.block registered for the same block. Shard and error items come
				// straight from their item holders.
				tabData.accept(MiecraftModBlocks.PHAZA_1.get().asItem());
				tabData.accept(MiecraftModBlocks.TUNNELSTARTER.get().asItem());
				tabData.accept(MiecraftModItems.VOIDFRAGMENT.get());
				tabData.accept(MiecraftModItems.SILENTSCREAMSHARD.get());
				tabData.accept(MiecraftModItems.BROKENCLOCKWORKSHARD.get());
				tabData.accept(MiecraftModItems.WATCHERSHARD.get());
				tabData.accept(MiecraftModBlocks.TELEPORTER.get().asItem());
				tabData.accept(MiecraftModBlocks.HOME.get().asItem());
				tabData.accept(MiecraftModItems.ERROR_ERROR.get());
				tabData.accept(MiecraftModBlocks.TELEPOETERSTATUA.get().asItem());
				tabData.accept(MiecraftModBlocks.STATUU.get().asItem());
				tabData.accept(MiecraftModBlocks.TELEPORTERR.get().asItem());
				tabData.accept(MiecraftModBlocks.TELEPORT.get().asItem());
			}
		} else if (tabData.getTabKey() == CreativeModeTabs.TOOLS_AND_UTILITIES) {
			// The lavaa bucket is the only mod entry in the tools and utilities tab.
			tabData.accept(MiecraftModItems.LAVAA_BUCKET.get());
		}
	}
}
