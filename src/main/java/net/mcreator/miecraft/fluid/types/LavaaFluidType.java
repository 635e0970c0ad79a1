/*
 * Fluid type for LAVAA with temperature 300 and otherwise default properties.
 */
package net.mcreator.miecraft.fluid.types;

import net.neoforged.neoforge.fluids.FluidType;

public class LavaaFluidType extends FluidType {
	public LavaaFluidType() {
		super(FluidType.Properties.create().temperature(300));
	}
}
