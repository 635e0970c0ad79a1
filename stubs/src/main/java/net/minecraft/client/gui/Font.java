// Stand-in for Minecraft's Font: only what this mod calls.
package net.minecraft.client.gui;

/** The client's font, which screens hand to what they draw: every character 6 pixels wide, lines 9 high. */
public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        return text.length() * 6;
    }
}
