// Stand-in for Minecraft's StructureTemplate: only what this mod calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;

/**
 * A template found among the mod's resources. The stand-in reads no NBT: the mod's templates are
 * blank placeholders for its art, so placing one sets no block.
 */
public class StructureTemplate {
    public boolean placeInWorld(ServerLevel level, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings, RandomSource random, int flags) {
        return true;
    }
}
