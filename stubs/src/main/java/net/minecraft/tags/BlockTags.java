// Stand-in for Minecraft's BlockTags: only what this mod calls.
package net.minecraft.tags;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** Each tag holds those of its vanilla members that the stand-in has blocks for. */
public class BlockTags {
    /**
     * Vanilla binds tag members from data packs on each reload; in this stub each tag's members
     * are fixed once, when the class loads.
     */
    private static final Map<TagKey<Block>, Set<Block>> MEMBERS = new HashMap<>();
    public static final TagKey<Block> LEAVES = create("leaves", Blocks.OAK_LEAVES, Blocks.BIRCH_LEAVES, Blocks.SPRUCE_LEAVES, Blocks.JUNGLE_LEAVES, Blocks.ACACIA_LEAVES, Blocks.DARK_OAK_LEAVES, Blocks.MANGROVE_LEAVES, Blocks.CHERRY_LEAVES, Blocks.AZALEA_LEAVES, Blocks.FLOWERING_AZALEA_LEAVES);
    public static final TagKey<Block> LOGS = create("logs", Blocks.OAK_LOG, Blocks.OAK_WOOD, Blocks.STRIPPED_OAK_LOG, Blocks.STRIPPED_OAK_WOOD, Blocks.BIRCH_LOG, Blocks.BIRCH_WOOD, Blocks.STRIPPED_BIRCH_LOG, Blocks.STRIPPED_BIRCH_WOOD, Blocks.SPRUCE_LOG, Blocks.SPRUCE_WOOD, Blocks.STRIPPED_SPRUCE_LOG, Blocks.STRIPPED_SPRUCE_WOOD, Blocks.JUNGLE_LOG, Blocks.JUNGLE_WOOD, Blocks.STRIPPED_JUNGLE_LOG, Blocks.STRIPPED_JUNGLE_WOOD, Blocks.ACACIA_LOG, Blocks.ACACIA_WOOD, Blocks.STRIPPED_ACACIA_LOG, Blocks.STRIPPED_ACACIA_WOOD, Blocks.DARK_OAK_LOG, Blocks.DARK_OAK_WOOD, Blocks.STRIPPED_DARK_OAK_LOG, Blocks.STRIPPED_DARK_OAK_WOOD, Blocks.MANGROVE_LOG, Blocks.MANGROVE_WOOD, Blocks.STRIPPED_MANGROVE_LOG, Blocks.STRIPPED_MANGROVE_WOOD, Blocks.CHERRY_LOG, Blocks.CHERRY_WOOD, Blocks.STRIPPED_CHERRY_LOG, Blocks.STRIPPED_CHERRY_WOOD, Blocks.CRIMSON_STEM);
    public static final TagKey<Block> BEDS = create("beds", Blocks.RED_BED);
    public static final TagKey<Block> FLOWERS = create("flowers", Blocks.FLOWERING_AZALEA);
    public static final TagKey<Block> REPLACEABLE_BY_TREES = create("replaceable_by_trees", Blocks.SHORT_GRASS, Blocks.FERN,
            Blocks.DEAD_BUSH, Blocks.VINE, Blocks.TALL_GRASS, Blocks.LARGE_FERN, Blocks.WATER, Blocks.SEAGRASS, Blocks.TALL_SEAGRASS);

    private static TagKey<Block> create(String name, Block... members) {
        TagKey<Block> tag = new TagKey<>(Registries.BLOCK, ResourceLocation.withDefaultNamespace(name));
        MEMBERS.put(tag, Set.of(members));
        return tag;
    }

    /** Whether the block is a member of the tag. */
    public static boolean contains(TagKey<Block> tag, Block block) {
        return MEMBERS.getOrDefault(tag, Set.of()).contains(block);
    }
}
