/*
 * Defines an unbreakable stone-sounding block that blocks light.
 */
package net.mcreator.miecraft.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class HiBlock extends Block {
   public HiBlock() {
      super(
         BlockBehaviour.Properties.of()
            .sound(SoundType.STONE)
            .strength(-1.0F, 3600000.0F)
      );
   }

   /**
    * Reports 15, the maximum, for every state and position, so light cannot pass through.
    */
   public int getLightBlock(BlockState state, BlockGetter worldIn, BlockPos pos) {
      return 15;
   }
}
