// Stand-in for Minecraft's MobEffect: only what this mod calls.
package net.minecraft.world.effect;

import java.util.Set;

import net.neoforged.neoforge.common.EffectCure;

public class MobEffect {
    protected MobEffect(MobEffectCategory category, int color) {
    }

    public void fillEffectCures(Set<EffectCure> cures, MobEffectInstance effectInstance) {
    }
}
