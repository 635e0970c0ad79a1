/*
 * Registers one fluid type, "miecraft:lavaa", in NeoForge's fluid-type registry, where a FluidType
 * holds properties shared by the fluids that use it; the holder resolves only after registration.
 */
package net.mcreator.miecraft.init;

import net.mcreator.miecraft.fluid.types.LavaaFluidType;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class MiecraftModFluidTypes {
	public static final DeferredRegister<FluidType> REGISTRY = DeferredRegister.create(NeoForgeRegistries.FLUID_TYPES, "miecraft");
	public static final DeferredHolder<FluidType, FluidType> LAVAA_TYPE = REGISTRY.register("lavaa", LavaaFluidType::new);
}
