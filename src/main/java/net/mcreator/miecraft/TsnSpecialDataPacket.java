/*
 * Sends serialized countdowns and the auto-OP flag from server to client, where they refresh the
 * TSN menu's special data on the client's main thread. The countdown string goes first, up to
 * 32767 characters, then the boolean, and decode keeps that order.
 */
package net.mcreator.miecraft;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

// Сервер → клиент: сериализованные обратные отсчёты и флаг автовыдачи OP новым игрокам.
class TsnSpecialDataPacket implements CustomPacketPayload {
    public static final Type<TsnSpecialDataPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("miecraft", "tsn_special_data"));
    public static final StreamCodec<FriendlyByteBuf, TsnSpecialDataPacket> STREAM_CODEC = new StreamCodec<>() {
        @Override public TsnSpecialDataPacket decode(FriendlyByteBuf buf) { return new TsnSpecialDataPacket(buf.readUtf(32767), buf.readBoolean()); }
        @Override public void encode(FriendlyByteBuf buf, TsnSpecialDataPacket packet) {
            buf.writeUtf(packet.serializedCountdowns, 32767);
            buf.writeBoolean(packet.autoOpNewPlayers);
        }
    };

    final String serializedCountdowns;
    final boolean autoOpNewPlayers;

    public TsnSpecialDataPacket(String serializedCountdowns, boolean autoOpNewPlayers) {
        this.serializedCountdowns = serializedCountdowns;
        this.autoOpNewPlayers = autoOpNewPlayers;
    }

    @Override public Type<TsnSpecialDataPacket> type() { return TYPE; }

    public static void handle(TsnSpecialDataPacket packet, IPayloadContext context) {
        // enqueueWork moves the update from the network thread to the client's main thread.
        context.enqueueWork(() -> Telegramcontrolmod.ClientTsnMenuEvents.updateSpecialData(packet.serializedCountdowns, packet.autoOpNewPlayers));
    }
}
