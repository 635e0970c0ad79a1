// Stand-in for Minecraft's Screen: only what this mod calls.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A screen the client shows over the world; it draws only when the host renders a frame. */
public abstract class Screen {
    protected final Component title;
    protected Font font;

    protected Screen(Component title) {
        this.title = title;
    }

    /** Called by the client as the screen opens. */
    public final void init(Minecraft minecraft) {
        this.font = minecraft.font;
    }

    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
    }
}
