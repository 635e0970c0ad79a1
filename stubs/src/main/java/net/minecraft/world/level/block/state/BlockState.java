// Stand-in for Minecraft's BlockState: only what this mod calls.
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;

/**
 * A block with property values. States are interned by their block, so equal states are the same
 * object. Any property may be set; reading one that was never set gives its default value.
 */
public final class BlockState {
    private final Block block;
    private final Map<String, Comparable<?>> values;
    private final Map<String, Property<?>> properties;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        Map<String, Comparable<?>> v = new TreeMap<>();
        Map<String, Property<?>> p = new TreeMap<>();
        values.forEach((property, value) -> {
            v.put(property.getName(), value);
            p.put(property.getName(), property);
        });
        this.values = Collections.unmodifiableMap(v);
        this.properties = Collections.unmodifiableMap(p);
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean is(TagKey<Block> tag) {
        return BlockTags.contains(tag, block);
    }

    public boolean isAir() {
        return block == Blocks.AIR || block == Blocks.CAVE_AIR || block == Blocks.VOID_AIR;
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        Map<Property<?>, Comparable<?>> next = new java.util.LinkedHashMap<>();
        properties.forEach((name, p) -> next.put(p, values.get(name)));
        next.keySet().removeIf(p -> p.getName().equals(property.getName()));
        next.put(property, value);
        return block.stateOf(next);
    }

    /** Whether the block has the property: a value set on it, or one its class declares. */
    public boolean hasProperty(Property<?> property) {
        if (values.containsKey(property.getName())) {
            return true;
        }
        for (Class<?> c = block.getClass(); c != null; c = c.getSuperclass()) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                try {
                    if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.get(null) == property) {
                        return true;
                    }
                } catch (IllegalAccessException e) {
                    // not a public constant
                }
            }
        }
        return false;
    }

    /** The next value of the property: a boolean flips, an enum takes its next constant. */
    public <T extends Comparable<T>> BlockState cycle(Property<T> property) {
        T value = getValue(property);
        if (value instanceof Boolean b) {
            return setValue(property, property.getValueClass().cast(!b));
        }
        T[] constants = property.getValueClass().getEnumConstants();
        return setValue(property, constants[(((Enum<?>) value).ordinal() + 1) % constants.length]);
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property.getName());
        return property.getValueClass().isInstance(value) ? property.getValueClass().cast(value) : property.defaultValue();
    }

    /** A source for a water or lava block (the stand-in keeps no flowing fluid), else empty. */
    public FluidState getFluidState() {
        return new FluidState(block == Blocks.WATER || block == Blocks.LAVA || block instanceof LiquidBlock);
    }

    /** False for air, liquids and blocks without collision (torches, plants, ladders). */
    public boolean blocksMotion() {
        return block.properties().hasCollision;
    }

    public Map<String, Comparable<?>> getValues() {
        return values;
    }

    /** "miecraft:statuu" or "minecraft:oak_door[facing=north,half=lower]". */
    @Override
    public String toString() {
        String id = BuiltInRegistries.BLOCK.getKey(block).toString();
        if (values.isEmpty()) {
            return id;
        }
        return id + values.entrySet().stream()
                .map(e -> e.getKey() + "=" + (e.getValue() instanceof Enum<?> en ? en.name().toLowerCase() : e.getValue()))
                .collect(Collectors.joining(",", "[", "]"));
    }
}
