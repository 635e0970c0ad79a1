// Stand-in for Minecraft's Mob: only what this mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    private final LookControl lookControl = new LookControl();
    private LivingEntity target;
    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public LookControl getLookControl() {
        return lookControl;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        // Only two attributes here; Minecraft's builder holds many more, follow range among them.
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH, 20.0).add(Attributes.MOVEMENT_SPEED, 0.7);
    }
}
