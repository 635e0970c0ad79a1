// Stand-in for Minecraft's Item: only what this mod calls.
package net.minecraft.world.item;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;

public class Item implements ItemLike {
    /** Filled by each BlockItem, so Block.asItem() finds its item. */
    public static final Map<Block, Item> BY_BLOCK = new ConcurrentHashMap<>();

    public Item(Properties properties) {
    }

    @Override
    public Item asItem() {
        return this;
    }

    public static class Properties {
        public Properties stacksTo(int maxStackSize) {
            return this;
        }

        public Properties fireResistant() {
            return this;
        }

        public Properties rarity(Rarity rarity) {
            return this;
        }

        public Properties craftRemainder(Item craftingRemainder) {
            return this;
        }
    }
}
