// Stand-in for Minecraft's Style: only what this mod calls.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** A colour and boldness; null where not set. */
public record Style(ChatFormatting color, Boolean bold) {
    public static final Style EMPTY = new Style(null, null);

    public Style withColor(ChatFormatting color) {
        return new Style(color, bold);
    }

    public Style withBold(Boolean bold) {
        return new Style(color, bold);
    }
}
