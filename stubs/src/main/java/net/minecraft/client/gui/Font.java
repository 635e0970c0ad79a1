// Stand-in for Minecraft's Font: only what this mod calls.
package net.minecraft.client.gui;

/** The client's font, which screens hand to what they draw; the stand-in measures nothing. */
public class Font {
}
