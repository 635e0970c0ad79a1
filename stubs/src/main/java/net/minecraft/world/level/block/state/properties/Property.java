// Stand-in for Minecraft's Property: only what this mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Property<T extends Comparable<T>> {
    private static final Map<String, Property<?>> BY_NAME = new ConcurrentHashMap<>();
    private final String name;
    private final Class<T> valueClass;

    protected Property(String name, Class<T> valueClass) {
        this.name = name;
        this.valueClass = valueClass;
        BY_NAME.putIfAbsent(name, this);
    }

    /** A property of that name, for reading saved states back. */
    public static Property<?> byName(String name) {
        return BY_NAME.get(name);
    }

    public String getName() {
        return name;
    }

    /** The value a saved state wrote as text: a boolean, a number or an enum constant's name. */
    public T parse(String text) {
        if (valueClass == Boolean.class) {
            return valueClass.cast(Boolean.valueOf(text));
        }
        if (valueClass == Integer.class) {
            return valueClass.cast(Integer.valueOf(text));
        }
        for (T constant : valueClass.getEnumConstants()) {
            if (((Enum<?>) constant).name().equalsIgnoreCase(text)) {
                return constant;
            }
        }
        throw new IllegalArgumentException(name + " has no value " + text);
    }

    @Override
    public String toString() {
        return name;
    }
}
