/*
 * Liquid block of the mod's LAVAA fluid: no collision, replaceable and with strength 100.
 */
package net.mcreator.miecraft.block;

import net.mcreator.miecraft.init.MiecraftModFluids;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class LavaaBlock extends LiquidBlock {
   public LavaaBlock() {
      super(MiecraftModFluids.LAVAA.get(), BlockBehaviour.Properties.of().strength(100f).noCollission().replaceable());
   }
}
