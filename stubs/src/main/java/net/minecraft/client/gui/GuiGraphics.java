// Stand-in for Minecraft's GuiGraphics: only what this mod calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** One frame's drawing, recorded: the strings drawn, in order. */
public class GuiGraphics {
    private final List<String> strings = new ArrayList<>();

    public void drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        strings.add(text.getString());
    }

    public List<String> strings() {
        return strings;
    }
}
