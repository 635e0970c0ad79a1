/*
 * Sends an action identifier and an optional parameter from client to server, where a request from
 * an operator goes to Telegramcontrolmod.handleTsnSpecialAction. Both strings are limited to 64
 * characters and are written action first, then param, and decode reads them back in that order.
 * The constructor turns a missing parameter into an empty string before anything is encoded.
 */
package net.mcreator.miecraft;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

// Клиент → сервер: специальное действие (action — идентификатор, param — необязательный параметр).
class TsnSpecialActionPacket implements CustomPacketPayload {
    public static final Type<TsnSpecialActionPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("miecraft", "tsn_special_action"));
    public static final StreamCodec<FriendlyByteBuf, TsnSpecialActionPacket> STREAM_CODEC =
            new StreamCodec<>() {
                @Override public TsnSpecialActionPacket decode(FriendlyByteBuf buf) {
                    return new TsnSpecialActionPacket(buf.readUtf(64), buf.readUtf(64));
                }

                @Override public void encode(FriendlyByteBuf buf, TsnSpecialActionPacket packet) {
                    buf.writeUtf(packet.action, 64);
                    buf.writeUtf(packet.param, 64);
                }
            };

    final String action;
    final String param;

    public TsnSpecialActionPacket(String action, String param) {
        this.action = action;
        // Null becomes an empty string, so encode always has a string to write and the server
        // receives "" when no parameter was given.
        this.param = param == null ? "" : param;
    }

    @Override public Type<TsnSpecialActionPacket> type() { return TYPE; }

    public static void handle(TsnSpecialActionPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Runs on the server main thread; only a ServerPlayer sender is handled at all.
            if (context.player() instanceof ServerPlayer player) {
                // Только для операторов (уровень прав 2+).
                if (!player.hasPermissions(2)) {
                    return;
                }
                Telegramcontrolmod.handleTsnSpecialAction(player, packet.action, packet.param);
            }
        });
    }
}
