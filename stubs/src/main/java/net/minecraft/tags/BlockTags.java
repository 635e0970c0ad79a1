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
    private static final Map<TagKey<Block>, Set<Block>> MEMBERS = new HashMap<>();
    public static final TagKey<Block> LEAVES = create("leaves");
    public static final TagKey<Block> LOGS = create("logs");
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
