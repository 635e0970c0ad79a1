/*
 * Pairs a still source fluid with its flowing form, both built from one shared Properties that
 * links them to their fluid type, bucket and liquid block.
 */
package net.mcreator.miecraft.fluid;

import net.mcreator.miecraft.init.MiecraftModBlocks;
import net.mcreator.miecraft.init.MiecraftModFluidTypes;
import net.mcreator.miecraft.init.MiecraftModFluids;
import net.mcreator.miecraft.init.MiecraftModItems;
import net.minecraft.world.level.block.LiquidBlock;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;

public abstract class LavaaFluid extends BaseFlowingFluid {
	/**
	 * Each link is a supplier, so the registry holders are read only later, after registration;
	 * the block must be a LiquidBlock or the cast fails at that point.
	 */
	public static final BaseFlowingFluid.Properties PROPERTIES = new BaseFlowingFluid.Properties(() -> MiecraftModFluidTypes.LAVAA_TYPE.get(), () -> MiecraftModFluids.LAVAA.get(), () -> MiecraftModFluids.FLOWING_LAVAA.get())
			.bucket(() -> MiecraftModItems.LAVAA_BUCKET.get()).block(() -> (LiquidBlock) MiecraftModBlocks.LAVAA.get());

	/**
	 * Private, so only the nested Source and Flowing can be made.
	 */
	private LavaaFluid() {
		super(PROPERTIES);
	}

	public static class Source extends LavaaFluid {
		@Override
		public boolean isSource() {
			return true;
		}
	}

	public static class Flowing extends LavaaFluid {
		@Override
		public boolean isSource() {
			return false;
		}
	}
}
