// Stand-in for NeoForge's PacketDistributor: only what this mod calls.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Sends payloads to a player, printed as "[payload NAME] id". The host's one client is its local
 * player's: payloads for it then travel through their codec to the client handler.
 */
public class PacketDistributor {
    /** Where a payload arrived: its player and its way; work runs at once, on the host's one thread. */
    private record Context(Player player, PacketFlow flow) implements IPayloadContext {
        @Override
        public void enqueueWork(Runnable task) {
            task.run();
        }
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(player, payload);
        for (CustomPacketPayload p : payloads) {
            send(player, p);
        }
    }

    private static <T extends CustomPacketPayload> void send(ServerPlayer player, CustomPacketPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        @SuppressWarnings("unchecked")
        PayloadRegistrar.Registration<T> registration = (PayloadRegistrar.Registration<T>) PayloadRegistrar.TO_CLIENT.get(payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("payload not registered to the client: " + payload.type().id());
        }
        T received = PayloadRegistrar.travel(registration, payload);
        System.out.println("[payload " + player.getGameProfile().getName() + "] " + payload.type().id());
        if (mc.player == null || !mc.player.getUUID().equals(player.getUUID())) {
            return;
        }
        registration.handler().handle(received, new Context(mc.player, PacketFlow.CLIENTBOUND));
    }

    /** From the client to its integrated server, through the codec, handled as the client's player. */
    public static <T extends CustomPacketPayload> void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer sender = mc.getSingleplayerServer().getPlayerList().getPlayer(mc.player.getUUID());
        for (CustomPacketPayload p : java.util.stream.Stream.concat(java.util.stream.Stream.of(payload), java.util.Arrays.stream(payloads)).toList()) {
            @SuppressWarnings("unchecked")
            PayloadRegistrar.Registration<T> registration = (PayloadRegistrar.Registration<T>) PayloadRegistrar.TO_SERVER.get(p.type().id());
            T received = PayloadRegistrar.travel(registration, p);
            registration.handler().handle(received, new Context(sender, PacketFlow.SERVERBOUND));
        }
    }
}
