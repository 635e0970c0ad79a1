// Stand-in for Mojang's Window: only what this mod calls.
package com.mojang.blaze3d.platform;

/** The game window: 854 by 480 pixels at a GUI scale of 2. */
public class Window {
    private final int width = 854;
    private final int height = 480;
    private final int guiScale = 2;

    public int getGuiScaledWidth() {
        return width / guiScale;
    }

    public int getGuiScaledHeight() {
        return height / guiScale;
    }
}
