// Stand-in for Minecraft's PacketFlow: only what this mod calls.
package net.minecraft.network.protocol;

/** The way packets travel: to the server or to the client. */
public enum PacketFlow {
    SERVERBOUND, CLIENTBOUND
}
