// Stand-in for Mojang's RenderSystem: only what this mod calls.
package com.mojang.blaze3d.systems;

/** The renderer's switches; the host draws no pixels, so it only keeps them. */
public class RenderSystem {
    private static boolean blend;

    public static void enableBlend() {
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    /** Blending by the source's alpha, the usual way. */
    public static void defaultBlendFunc() {
    }
}
