// Stand-in for NeoForge's DirectionalPayloadHandler: only what this mod calls.
package net.neoforged.neoforge.network.handling;

import net.minecraft.network.protocol.PacketFlow;

/** One handler for each way a payload can travel; the context's flow picks which one runs. */
public record DirectionalPayloadHandler<T>(IPayloadHandler<T> clientSide, IPayloadHandler<T> serverSide) implements IPayloadHandler<T> {
    @Override
    public void handle(T payload, IPayloadContext context) {
        (context.flow() == PacketFlow.CLIENTBOUND ? clientSide : serverSide).handle(payload, context);
    }
}
