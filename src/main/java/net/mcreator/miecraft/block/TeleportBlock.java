/*
 * A stone block that players cannot break, that explosions cannot remove and that light cannot
 * pass.
 */
package net.mcreator.miecraft.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class TeleportBlock extends Block {
   public TeleportBlock() {
      // A destroy time of -1 marks it unbreakable; the huge resistance makes it explosion-proof.
      super(BlockBehaviour.Properties.of().sound(SoundType.STONE).strength(-1.0F, 3600000.0F));
   }

   public int getLightBlock(BlockState state, BlockGetter worldIn, BlockPos pos) {
      return 15;
   }
}
