/*
 * Defines an unbreakable block with vault sounds that emits full light yet lets none pass through.
 */
package net.mcreator.miecraft.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class Phaza1Block extends Block {
   public Phaza1Block() {
      super(
         BlockBehaviour.Properties.of()
            .sound(SoundType.VAULT)
            .strength(-1.0F, 3600000.0F)
            .lightLevel(s -> 15)
      );
   }

   /**
    * Blocking light fully doesn't stop the block's own glow, which comes from the light level set
    * in the constructor.
    */
   public int getLightBlock(BlockState state, BlockGetter worldIn, BlockPos pos) {
      return 15;
   }
}
