// Stand-in for Minecraft's AbstractWidget: only what this mod calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

/** Something a screen holds and draws: a button or a text field. */
public abstract class AbstractWidget {
    public abstract void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick);
}
