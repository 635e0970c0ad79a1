// Stand-in for NeoForge's FMLEnvironment: only what this mod calls.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

/** The side this game runs as: the host is an integrated client and server. */
public class FMLEnvironment {
    public static final Dist dist = Dist.CLIENT;
}
