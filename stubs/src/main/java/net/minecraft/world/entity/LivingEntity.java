// Stand-in for Minecraft's LivingEntity: only what this mod calls.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Health and effects that count down on each tick. */
public abstract class LivingEntity extends Entity {
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private float health = 20.0F;
    private ItemStack mainHand = ItemStack.EMPTY;
    public float yHeadRot;
    public float yBodyRot;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    public void setHealth(float health) {
        this.health = health;
    }

    /** Takes the damage from the health; true when it was taken. */
    public boolean hurt(DamageSource source, float amount) {
        if (isDeadOrDying()) {
            return false;
        }
        health = Math.max(0.0F, health - amount);
        return true;
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && !isDeadOrDying();
    }

    public ItemStack getMainHandItem() {
        return mainHand;
    }

    /** The stack itself, so changing it changes the hand. */
    public ItemStack getItemInHand(InteractionHand hand) {
        return mainHand;
    }

    public void setMainHandItem(ItemStack stack) {
        this.mainHand = stack;
    }

    /** Adds the effect, or updates the one already present (see MobEffectInstance.update). */
    public boolean addEffect(MobEffectInstance instance) {
        MobEffectInstance present = effects.get(instance.getEffect().value());
        if (present != null) {
            return present.update(instance);
        }
        effects.put(instance.getEffect().value(), instance);
        return true;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return effects.containsKey(effect.value());
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        return effects.remove(effect.value()) != null;
    }

    /** Drops every effect; true when there was one. */
    public boolean removeAllEffects() {
        boolean had = !effects.isEmpty();
        effects.clear();
        return had;
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return effects.get(effect.value());
    }

    /** Counts every effect down by one tick and drops those that ran out. */
    public void tickEffects() {
        effects.values().removeIf(e -> !e.tick());
    }
}
