// Stand-in for NeoForge's IPayloadContext: only what this mod calls.
package net.neoforged.neoforge.network.handling;

import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.world.entity.player.Player;

/** The side a payload arrived on: its player, and that side's main thread. */
public interface IPayloadContext {
    Player player();

    void enqueueWork(Runnable task);

    /** The way the payload travelled. */
    PacketFlow flow();
}
