// Stand-in for Minecraft's GuiGraphics: only what this mod calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;

/** One frame's drawing, recorded: the strings drawn, in order; filled rectangles are not kept. */
public class GuiGraphics {
    private final List<String> strings = new ArrayList<>();
    private final PoseStack pose = new PoseStack();

    public PoseStack pose() {
        return pose;
    }

    public void drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        strings.add(text.getString());
    }

    public void drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        strings.add(text);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public List<String> strings() {
        return strings;
    }
}
