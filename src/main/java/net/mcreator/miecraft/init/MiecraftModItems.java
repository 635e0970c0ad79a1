/*
 * Registers the mod's items in the "miecraft" namespace. These are spawn eggs for five entity
 * types, standalone items built by their own classes, the lavaa bucket, and a BlockItem for nine
 * of the blocks in MiecraftModBlocks, made through the block helper. Static fields initialise top
 * to bottom, so the field order is the order in which entries are queued on the register.
 * MiecraftModTabs later places these items into creative tabs.
 */
package net.mcreator.miecraft.init;

import net.mcreator.miecraft.item.BrokenclockworkshardItem;
import net.mcreator.miecraft.item.ErrorErrorItem;
import net.mcreator.miecraft.item.LavaaItem;
import net.mcreator.miecraft.item.SilentscreamshardItem;
import net.mcreator.miecraft.item.VoidfragmentItem;
import net.mcreator.miecraft.item.WatchershardItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public class MiecraftModItems {
	public static final DeferredRegister.Items REGISTRY = DeferredRegister.createItems("miecraft");
	/**
	 * DeferredSpawnEggItem takes the entity holder rather than a resolved type, so the egg can be
	 * built before the entity is looked up. The two ints are the egg's base and spot colours as
	 * packed ARGB values.
	 */
	public static final DeferredItem<Item> NULLL_SPAWN_EGG = REGISTRY.register("nulll_spawn_egg",
			() -> new DeferredSpawnEggItem(MiecraftModEntities.NULLL, -16777216, -1, new Item.Properties()));
	public static final DeferredItem<Item> PHAZA_1 = block(MiecraftModBlocks.PHAZA_1);
	/**
	 * The bucket is registered as a plain item. The lavaa block gets no block() entry, so no
	 * BlockItem is made for it here.
	 */
	public static final DeferredItem<Item> LAVAA_BUCKET = REGISTRY.register("lavaa_bucket", LavaaItem::new);
	public static final DeferredItem<Item> NULL_JAMPSCARY_SPAWN_EGG = REGISTRY.register("null_jampscary_spawn_egg",
			() -> new DeferredSpawnEggItem(MiecraftModEntities.NULL_JAMPSCARY, -1, -13421773, new Item.Properties()));
	public static final DeferredItem<Item> TUNNELSTARTER = block(MiecraftModBlocks.TUNNELSTARTER);
	public static final DeferredItem<Item> VOIDFRAGMENT = REGISTRY.register("voidfragment", VoidfragmentItem::new);
	public static final DeferredItem<Item> SILENTSCREAMSHARD = REGISTRY.register("silentscreamshard", SilentscreamshardItem::new);
	public static final DeferredItem<Item> BROKENCLOCKWORKSHARD = REGISTRY.register("brokenclockworkshard", BrokenclockworkshardItem::new);
	public static final DeferredItem<Item> WATCHERSHARD = REGISTRY.register("watchershard", WatchershardItem::new);
	public static final DeferredItem<Item> HI = block(MiecraftModBlocks.HI);
	public static final DeferredItem<Item> TELEPORTER = block(MiecraftModBlocks.TELEPORTER);
	public static final DeferredItem<Item> HOME = block(MiecraftModBlocks.HOME);
	public static final DeferredItem<Item> ERROR_ERROR = REGISTRY.register("error_error", ErrorErrorItem::new);
	public static final DeferredItem<Item> TELEPOETERSTATUA = block(MiecraftModBlocks.TELEPOETERSTATUA);
	public static final DeferredItem<Item> STATUU = block(MiecraftModBlocks.STATUU);
	public static final DeferredItem<Item> TELEPORTERR = block(MiecraftModBlocks.TELEPORTERR);
	public static final DeferredItem<Item> NOTHING_SPAWN_EGG = REGISTRY.register("nothing_spawn_egg",
			() -> new DeferredSpawnEggItem(MiecraftModEntities.NOTHING, -16751002, -1, new Item.Properties()));
	public static final DeferredItem<Item> MIKHAIL_LAST_SPAWN_EGG = REGISTRY.register("mikhail_last_spawn_egg",
			() -> new DeferredSpawnEggItem(MiecraftModEntities.MIKHAIL_LAST, -1, -16738048, new Item.Properties()));
	public static final DeferredItem<Item> SERGEY_MINER_SPAWN_EGG = REGISTRY.register("sergey_miner_spawn_egg",
			() -> new DeferredSpawnEggItem(MiecraftModEntities.SERGEY_MINER, -6710887, -3407872, new Item.Properties()));
	public static final DeferredItem<Item> TELEPORT = block(MiecraftModBlocks.TELEPORT);

	/**
	 * Registers a BlockItem under the block's path. For example, the holder for "miecraft:home"
	 * yields the item id "home" in the same namespace. block.get() sits inside the supplier, so it
	 * runs only when the item is built, after the blocks exist.
	 */
	private static DeferredItem<Item> block(DeferredHolder<Block, Block> block) {
		return REGISTRY.register(block.getId().getPath(), () -> new BlockItem(block.get(), new Item.Properties()));
	}
}
