// Stand-in for Minecraft's RegistryAccess: only what this mod calls.
package net.minecraft.core;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;

/** The server's registries: the built-in ones, and the damage types a world's data would hold. */
public class RegistryAccess {
    public static final RegistryAccess SERVER = new RegistryAccess();

    private RegistryAccess() {
        Registry<DamageType> damageTypes = new Registry<>(Registries.DAMAGE_TYPE, null);
        Registry.register(damageTypes, DamageTypes.MAGIC.location(), new DamageType("magic"));
    }

    public <T> Registry<T> registryOrThrow(ResourceKey<? extends Registry<T>> key) {
        Registry<T> registry = Registry.byKey(key);
        if (registry == null) {
            throw new IllegalStateException("Missing registry: " + key);
        }
        return registry;
    }
}
