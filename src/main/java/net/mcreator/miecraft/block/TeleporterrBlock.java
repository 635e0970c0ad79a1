package net.mcreator.miecraft.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class TeleporterrBlock extends Block {
   /**
    * No collision, so a player stands inside the column: TotemSystem teleports only from the
    * block at the player's feet.
    */
   public TeleporterrBlock() {
      super(BlockBehaviour.Properties.of().sound(SoundType.STONE).strength(-1.0F, 3600000.0F).noCollission());
   }
}
