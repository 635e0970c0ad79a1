// Stand-in for Minecraft's Blocks: only what this mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class Blocks {
    public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of().noCollission().replaceable()));
    public static final Block CAVE_AIR = register("cave_air", new Block(BlockBehaviour.Properties.of().noCollission().replaceable()));
    public static final Block VOID_AIR = register("void_air", new Block(BlockBehaviour.Properties.of().noCollission().replaceable()));
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.of()));
    public static final Block DIRT = register("dirt", new Block(BlockBehaviour.Properties.of()));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block BEDROCK = register("bedrock", new Block(BlockBehaviour.Properties.of()));
    public static final Block WATER = register("water", new Block(BlockBehaviour.Properties.of().noCollission().replaceable()));
    public static final Block LAVA = register("lava", new Block(BlockBehaviour.Properties.of().noCollission().replaceable()));
    public static final Block COBBLESTONE = register("cobblestone", new Block(BlockBehaviour.Properties.of()));
    public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone", new Block(BlockBehaviour.Properties.of()));
    public static final Block GLASS = register("glass", new Block(BlockBehaviour.Properties.of()));
    public static final Block OAK_PLANKS = register("oak_planks", new Block(BlockBehaviour.Properties.of()));
    public static final Block OAK_DOOR = register("oak_door", new Block(BlockBehaviour.Properties.of()));
    public static final Block POLISHED_BLACKSTONE = register("polished_blackstone", new Block(BlockBehaviour.Properties.of()));
    public static final Block CHISELED_POLISHED_BLACKSTONE = register("chiseled_polished_blackstone", new Block(BlockBehaviour.Properties.of()));
    public static final Block POLISHED_BLACKSTONE_BRICKS = register("polished_blackstone_bricks", new Block(BlockBehaviour.Properties.of()));
    public static final Block GILDED_BLACKSTONE = register("gilded_blackstone", new Block(BlockBehaviour.Properties.of()));
    public static final Block POLISHED_BLACKSTONE_SLAB = register("polished_blackstone_slab", new Block(BlockBehaviour.Properties.of()));
    public static final Block POLISHED_BLACKSTONE_BRICK_STAIRS = register("polished_blackstone_brick_stairs", new Block(BlockBehaviour.Properties.of()));
    public static final Block SOUL_LANTERN = register("soul_lantern", new Block(BlockBehaviour.Properties.of()));
    public static final Block GOLD_BLOCK = register("gold_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block OBSIDIAN = register("obsidian", new Block(BlockBehaviour.Properties.of()));
    public static final Block END_STONE = register("end_stone", new Block(BlockBehaviour.Properties.of()));
    public static final Block MOSS_BLOCK = register("moss_block", new Block(BlockBehaviour.Properties.of()));
    public static final Block OAK_SIGN = register("oak_sign", new SignBlock(BlockBehaviour.Properties.of().noCollission()));
    public static final Block LADDER = register("ladder", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block WALL_TORCH = register("wall_torch", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block REDSTONE_WALL_TORCH = register("redstone_wall_torch", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block SOUL_TORCH = register("soul_torch", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block SOUL_WALL_TORCH = register("soul_wall_torch", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block CHAIN = register("chain", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block SHORT_GRASS = register("short_grass", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block TALL_GRASS = register("tall_grass", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block FERN = register("fern", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block LARGE_FERN = register("large_fern", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block VINE = register("vine", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block CAVE_VINES = register("cave_vines", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block CAVE_VINES_PLANT = register("cave_vines_plant", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block MOSS_CARPET = register("moss_carpet", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block DEAD_BUSH = register("dead_bush", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block BROWN_MUSHROOM = register("brown_mushroom", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block RED_MUSHROOM = register("red_mushroom", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block SWEET_BERRY_BUSH = register("sweet_berry_bush", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block AZALEA = register("azalea", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block FLOWERING_AZALEA = register("flowering_azalea", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block SEAGRASS = register("seagrass", new Block(BlockBehaviour.Properties.of().noCollission()));
    public static final Block TALL_SEAGRASS = register("tall_seagrass", new Block(BlockBehaviour.Properties.of().noCollission()));

    private static Block register(String id, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), block);
    }
}
