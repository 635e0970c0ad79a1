/*
 * Registers one mob effect, "miecraft:why", built by WhyMobEffect's constructor. Code must reach
 * it through the holder, because the effect instance exists only after registration.
 */
package net.mcreator.miecraft.init;

import net.mcreator.miecraft.potion.WhyMobEffect;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffect;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class MiecraftModMobEffects {
	public static final DeferredRegister<MobEffect> REGISTRY = DeferredRegister.create(Registries.MOB_EFFECT, "miecraft");
	public static final DeferredHolder<MobEffect, MobEffect> WHY = REGISTRY.register("why", WhyMobEffect::new);
}
