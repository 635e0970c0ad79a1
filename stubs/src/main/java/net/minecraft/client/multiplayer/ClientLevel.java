// Stand-in for Minecraft's ClientLevel: only what this mod calls.
package net.minecraft.client.multiplayer;

/**
 * The client's copy of the level its player is in. The host's client reads the server's own
 * blocks, so this copy holds nothing; particles are made in it.
 */
public class ClientLevel {
}
