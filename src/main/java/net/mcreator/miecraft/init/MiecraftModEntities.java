/*
 * Registers the mod's five monster entity types under the miecraft namespace and, on the mod event
 * bus, gives each its attribute set. The holders are created as the class loads, but the types are
 * built only when REGISTRY runs its suppliers during registration. That registration has to come
 * before registerAttributes reads them with get().
 */
package net.mcreator.miecraft.init;

import net.mcreator.miecraft.entity.MikhailLastEntity;
import net.mcreator.miecraft.entity.NothingEntity;
import net.mcreator.miecraft.entity.NullJampscaryEntity;
import net.mcreator.miecraft.entity.NulllEntity;
import net.mcreator.miecraft.entity.SergeyMinerEntity;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@EventBusSubscriber(bus = EventBusSubscriber.Bus.MOD)
public class MiecraftModEntities {
	/**
	 * Must stay above the holders: static fields initialise in order, and register() uses
	 * REGISTRY.
	 */
	public static final DeferredRegister<EntityType<?>> REGISTRY = DeferredRegister.create(Registries.ENTITY_TYPE, "miecraft");
	/**
	 * All five share a 0.6 by 1.8 hitbox, the size of a standing player, and the MONSTER category.
	 */
	public static final DeferredHolder<EntityType<?>, EntityType<NulllEntity>> NULLL = register("nulll", EntityType.Builder.<NulllEntity>of(NulllEntity::new, MobCategory.MONSTER).sized(0.6f, 1.8f));
	public static final DeferredHolder<EntityType<?>, EntityType<NullJampscaryEntity>> NULL_JAMPSCARY = register("null_jampscary", EntityType.Builder.<NullJampscaryEntity>of(NullJampscaryEntity::new, MobCategory.MONSTER).sized(0.6f, 1.8f));
	public static final DeferredHolder<EntityType<?>, EntityType<NothingEntity>> NOTHING = register("nothing", EntityType.Builder.<NothingEntity>of(NothingEntity::new, MobCategory.MONSTER).sized(0.6f, 1.8f));
	public static final DeferredHolder<EntityType<?>, EntityType<MikhailLastEntity>> MIKHAIL_LAST = register("mikhail_last", EntityType.Builder.<MikhailLastEntity>of(MikhailLastEntity::new, MobCategory.MONSTER).sized(0.6f, 1.8f));
	public static final DeferredHolder<EntityType<?>, EntityType<SergeyMinerEntity>> SERGEY_MINER = register("sergey_miner", EntityType.Builder.<SergeyMinerEntity>of(SergeyMinerEntity::new, MobCategory.MONSTER).sized(0.6f, 1.8f));

	private static <T extends Entity> DeferredHolder<EntityType<?>, EntityType<T>> register(String registryname, EntityType.Builder<T> entityTypeBuilder) {
		// The builder is captured and built inside the supplier, with the registry name as its id,
		// e.g. "nulll" for NULLL.
		return REGISTRY.register(registryname, () -> entityTypeBuilder.build(registryname));
	}

	@SubscribeEvent
	public static void registerAttributes(EntityAttributeCreationEvent event) {
		event.put(NULLL.get(), NulllEntity.createAttributes().build());
		event.put(NULL_JAMPSCARY.get(), NullJampscaryEntity.createAttributes().build());
		event.put(NOTHING.get(), NothingEntity.createAttributes().build());
		event.put(MIKHAIL_LAST.get(), MikhailLastEntity.createAttributes().build());
		event.put(SERGEY_MINER.get(), SergeyMinerEntity.createAttributes().build());
	}
}
