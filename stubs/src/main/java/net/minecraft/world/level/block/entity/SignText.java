// Stand-in for Minecraft's SignText: only what this mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;

/** Four lines of one side of a sign, with their colour and glow. */
public class SignText {
    private final Component[] messages;
    private final Component[] filteredMessages;
    private final DyeColor color;
    private final boolean glowing;

    public SignText() {
        this(new Component[] {Component.empty(), Component.empty(), Component.empty(), Component.empty()}, null, DyeColor.BLACK, false);
    }

    public SignText(Component[] messages, Component[] filteredMessages, DyeColor color, boolean glowing) {
        this.messages = messages.clone();
        this.filteredMessages = filteredMessages == null ? this.messages : filteredMessages.clone();
        this.color = color;
        this.glowing = glowing;
    }

    public Component getMessage(int line, boolean filtered) {
        return (filtered ? filteredMessages : messages)[line];
    }

    public DyeColor getColor() {
        return color;
    }

    public boolean hasGlowingText() {
        return glowing;
    }
}
