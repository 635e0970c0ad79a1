/*
 * Carries a TSN configuration key and its new integer value from client to server, where a change
 * from an operator is passed to Telegramcontrolmod.applyTsnConfigChange. The codec writes the key,
 * at most 256 characters, and then the value as a VarInt, and decode reads them in the same order.
 */
package net.mcreator.miecraft;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

// Клиент → сервер: изменить значение в конфигурации TSN (key — параметр, value — новое значение).
class TsnMenuSetPacket implements CustomPacketPayload {
    public static final Type<TsnMenuSetPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("miecraft", "tsn_menu_set"));
    public static final StreamCodec<FriendlyByteBuf, TsnMenuSetPacket> STREAM_CODEC = new StreamCodec<>() {
        @Override public TsnMenuSetPacket decode(FriendlyByteBuf buf) { return new TsnMenuSetPacket(buf.readUtf(256), buf.readVarInt()); }
        @Override public void encode(FriendlyByteBuf buf, TsnMenuSetPacket packet) {
            buf.writeUtf(packet.key, 256);
            // As a VarInt, small values such as 10 minutes take a single byte.
            buf.writeVarInt(packet.value);
        }
    };

    final String key;
    final int value;

    public TsnMenuSetPacket(String key, int value) { this.key = key; this.value = value; }
    @Override public Type<TsnMenuSetPacket> type() { return TYPE; }

    public static void handle(TsnMenuSetPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Runs on the server main thread; the instanceof check skips contexts whose player is
            // not a ServerPlayer.
            if (context.player() instanceof ServerPlayer player) {
                // Только для операторов (уровень прав 2+).
                if (!player.hasPermissions(2)) {
                    return;
                }
                Telegramcontrolmod.applyTsnConfigChange(player, packet.key, packet.value);
            }
        });
    }
}
