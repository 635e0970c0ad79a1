/*
 * Declares a neutral status effect that adds no per-tick behaviour and leaves the cure set
 * unchanged.
 */
package net.mcreator.miecraft.potion;

import java.util.Set;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.neoforged.neoforge.common.EffectCure;

public class WhyMobEffect extends MobEffect {
	public WhyMobEffect() {
		// -16777216 is 0xFF000000, whose low 24 colour bits are all zero, giving a black effect
		// colour.
		super(MobEffectCategory.NEUTRAL, -16777216);
	}

	// Adds no cures, so nothing removes this effect early.
	@Override
	public void fillEffectCures(Set<EffectCure> cures, MobEffectInstance effectInstance) {
	}
}
