// Stand-in for Minecraft's Connection: only what this mod calls.
package net.minecraft.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;

/** One side of a network connection; it records what it sends instead of writing bytes. */
public class Connection {
    private final List<ClientboundPlayerInfoUpdatePacket> sent = new ArrayList<>();

    /** A connection on the side that receives packets flowing that way; nothing else depends on it here. */
    public Connection(PacketFlow receiving) {
    }

    public void send(ClientboundPlayerInfoUpdatePacket packet) {
        sent.add(packet);
    }

    /** What was sent so far, in order. */
    public List<ClientboundPlayerInfoUpdatePacket> sent() {
        return List.copyOf(sent);
    }
}
