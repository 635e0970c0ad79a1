/*
 * Registers one particle type, "miecraft:nullpar". MiecraftModParticles binds its client-side
 * provider.
 */
package net.mcreator.miecraft.init;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class MiecraftModParticleTypes {
	public static final DeferredRegister<ParticleType<?>> REGISTRY = DeferredRegister.create(Registries.PARTICLE_TYPE, "miecraft");
	/**
	 * The false argument is the overrideLimiter flag, so these particles stay subject to the
	 * client's particle setting instead of always spawning.
	 */
	public static final DeferredHolder<ParticleType<?>, SimpleParticleType> NULLPAR = REGISTRY.register("nullpar", () -> new SimpleParticleType(false));
}
