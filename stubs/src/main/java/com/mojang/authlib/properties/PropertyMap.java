// Stand-in for authlib's PropertyMap: only what this mod calls.
package com.mojang.authlib.properties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A profile's properties, several to a name. */
public class PropertyMap {
    private final Map<String, List<Property>> properties = new LinkedHashMap<>();

    public boolean put(String name, Property property) {
        return properties.computeIfAbsent(name, n -> new ArrayList<>()).add(property);
    }

    public boolean containsKey(String name) {
        return properties.containsKey(name);
    }

    /** The properties of that name; empty when there are none. */
    public Collection<Property> get(String name) {
        return List.copyOf(properties.getOrDefault(name, List.of()));
    }
}
