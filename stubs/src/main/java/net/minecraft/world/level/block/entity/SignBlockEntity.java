// Stand-in for Minecraft's SignBlockEntity: only what this mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class SignBlockEntity extends BlockEntity {
    private volatile SignText frontText = new SignText();
    private volatile SignText backText = new SignText();

    public SignBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    public SignText getText(boolean isFront) {
        return isFront ? frontText : backText;
    }

    public boolean setText(SignText text, boolean isFront) {
        if (isFront) {
            frontText = text;
        } else {
            backText = text;
        }
        // Always true; Minecraft's returns false for unchanged text and marks changes.
        return true;
    }
}
