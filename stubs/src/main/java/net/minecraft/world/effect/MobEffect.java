// Stand-in for Minecraft's MobEffect: only what this mod calls.
package net.minecraft.world.effect;

import java.util.Set;

import net.neoforged.neoforge.common.EffectCure;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public MobEffectCategory getCategory() {
        return category;
    }

    public int getColor() {
        return color;
    }

    public void fillEffectCures(Set<EffectCure> cures, MobEffectInstance effectInstance) {
        cures.add(EffectCure.get("milk"));
    }
}
