/*
 * A hostile mob that adds nothing to Monster's behaviour and takes its stats from
 * createAttributes.
 */
package net.mcreator.miecraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class NulllEntity extends Monster {
	public NulllEntity(EntityType<NulllEntity> type, Level world) {
		super(type, world);
	}

	public static AttributeSupplier.Builder createAttributes() {
		// 10 health (five hearts), 0 armour, 3 attack damage and 0.3 speed, the set registered for
		// NULLL.
		return Monster.createMonsterAttributes().add(Attributes.MOVEMENT_SPEED, 0.3).add(Attributes.MAX_HEALTH, 10).add(Attributes.ARMOR, 0).add(Attributes.ATTACK_DAMAGE, 3);
	}
}
