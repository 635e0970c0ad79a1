// Stand-in for Minecraft's Property: only what this mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Property<T extends Comparable<T>> {
    private static final Map<String, List<Property<?>>> BY_NAME = new ConcurrentHashMap<>();
    private final String name;
    private final Class<T> valueClass;

    protected Property(String name, Class<T> valueClass) {
        this.name = name;
        this.valueClass = valueClass;
        BY_NAME.computeIfAbsent(name, n -> new CopyOnWriteArrayList<>()).add(this);
    }

    /** A property of that name that can hold the value, for reading saved states back. */
    public static Property<?> byName(String name, String value) {
        for (Property<?> property : BY_NAME.getOrDefault(name, List.of())) {
            if (property.parse(value) != null) {
                return property;
            }
        }
        return null;
    }

    public String getName() {
        return name;
    }

    /** The value a saved state wrote as text (a boolean, a number or an enum constant's name), or null. */
    public T parse(String text) {
        if (valueClass == Boolean.class) {
            return text.equals("true") || text.equals("false") ? valueClass.cast(Boolean.valueOf(text)) : null;
        }
        if (valueClass == Integer.class) {
            return text.matches("-?\\d+") ? valueClass.cast(Integer.valueOf(text)) : null;
        }
        for (T constant : valueClass.getEnumConstants()) {
            if (((Enum<?>) constant).name().equalsIgnoreCase(text)) {
                return constant;
            }
        }
        return null;
    }

    /** What a state that never set this property reads: false, 0 or the first constant. */
    public T defaultValue() {
        if (valueClass == Boolean.class) {
            return valueClass.cast(Boolean.FALSE);
        }
        if (valueClass == Integer.class) {
            return valueClass.cast(0);
        }
        return valueClass.getEnumConstants()[0];
    }

    public Class<T> getValueClass() {
        return valueClass;
    }

    @Override
    public String toString() {
        return name;
    }
}
