// Stand-in for Minecraft's Block: only what this mod calls.
package net.minecraft.world.level.block;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block extends BlockBehaviour implements ItemLike {
    private final Map<Map<String, Comparable<?>>, BlockState> states = new ConcurrentHashMap<>();
    private BlockState defaultState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        this.defaultState = stateOf(Map.of());
    }

    public final BlockState defaultBlockState() {
        return defaultState;
    }

    /** The one state of this block with these values. */
    public BlockState stateOf(Map<Property<?>, Comparable<?>> values) {
        BlockState state = new BlockState(this, values);
        return states.computeIfAbsent(state.getValues(), k -> state);
    }

    @Override
    public Item asItem() {
        return Item.BY_BLOCK.getOrDefault(this, Items.AIR);
    }

    /**
     * Always 0 in this stub, unlike Minecraft, where a solid opaque block blocks all light.
     */
    public int getLightBlock(BlockState state, BlockGetter level, BlockPos pos) {
        return 0;
    }
}
