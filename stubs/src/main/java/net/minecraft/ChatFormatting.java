// Stand-in for Minecraft's ChatFormatting: only what this mod calls.
package net.minecraft;

public enum ChatFormatting {
    WHITE, GRAY, DARK_GRAY, GOLD, DARK_RED, RED, GREEN, YELLOW, BOLD
}
