// Stand-in for Mojang's GameProfile: only what this mod calls.
package com.mojang.authlib;

import java.util.UUID;

import com.mojang.authlib.properties.PropertyMap;

public class GameProfile {
    private final UUID id;
    private final String name;
    private final PropertyMap properties = new PropertyMap();

    public GameProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The profile's properties (its skin's "textures" among them); changes go into the profile. */
    public PropertyMap getProperties() {
        return properties;
    }
}
