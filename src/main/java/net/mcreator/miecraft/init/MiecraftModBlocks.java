/*
 * Declares the mod's block register in the "miecraft" namespace and one deferred handle per block,
 * each built by its block class's no-argument constructor. A DeferredRegister fills its entries
 * only once it is on the mod event bus and registration has run, so get() on these handles works
 * only after that point.
 */
package net.mcreator.miecraft.init;

import net.mcreator.miecraft.block.HiBlock;
import net.mcreator.miecraft.block.HomeBlock;
import net.mcreator.miecraft.block.LavaaBlock;
import net.mcreator.miecraft.block.Phaza1Block;
import net.mcreator.miecraft.block.StatuuBlock;
import net.mcreator.miecraft.block.TelepoeterstatuaBlock;
import net.mcreator.miecraft.block.TeleportBlock;
import net.mcreator.miecraft.block.TeleporterBlock;
import net.mcreator.miecraft.block.TeleporterrBlock;
import net.mcreator.miecraft.block.TunnelstarterBlock;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public class MiecraftModBlocks {
	/**
	 * Each id here becomes "miecraft:<name>" and must be unique within the register, because
	 * MiecraftModItems reuses each block's path as the id of its block item.
	 */
	public static final DeferredRegister.Blocks REGISTRY = DeferredRegister.createBlocks("miecraft");
	/**
	 * The constructor reference is a supplier, so the block object is built during the registry
	 * event, not when this class loads.
	 */
	public static final DeferredBlock<Block> PHAZA_1 = REGISTRY.register("phaza_1", Phaza1Block::new);
	public static final DeferredBlock<Block> LAVAA = REGISTRY.register("lavaa", LavaaBlock::new);
	public static final DeferredBlock<Block> TUNNELSTARTER = REGISTRY.register("tunnelstarter", TunnelstarterBlock::new);
	public static final DeferredBlock<Block> HI = REGISTRY.register("hi", HiBlock::new);
	public static final DeferredBlock<Block> TELEPORTER = REGISTRY.register("teleporter", TeleporterBlock::new);
	public static final DeferredBlock<Block> HOME = REGISTRY.register("home", HomeBlock::new);
	public static final DeferredBlock<Block> TELEPOETERSTATUA = REGISTRY.register("telepoeterstatua", TelepoeterstatuaBlock::new);
	public static final DeferredBlock<Block> STATUU = REGISTRY.register("statuu", StatuuBlock::new);
	public static final DeferredBlock<Block> TELEPORTERR = REGISTRY.register("teleporterr", TeleporterrBlock::new);
	public static final DeferredBlock<Block> TELEPORT = REGISTRY.register("teleport", TeleportBlock::new);
}
