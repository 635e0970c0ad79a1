/*
 * Carries a serialized menu state string and a fresh-open flag from server to client, where the
 * TSN menu is then opened on the client's main thread. The codec writes the string, up to 32767
 * characters, then the boolean, and decode reads them in that same order.
 */
package net.mcreator.miecraft;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

// Сервер → клиент: открыть меню TSN с сериализованным состоянием.
class TsnMenuDataPacket implements CustomPacketPayload {
    /**
     * The id miecraft:tsn_menu_data is what identifies this payload type on the network.
     */
    public static final Type<TsnMenuDataPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("miecraft", "tsn_menu_data"));
    public static final StreamCodec<FriendlyByteBuf, TsnMenuDataPacket> STREAM_CODEC = new StreamCodec<>() {
        @Override public TsnMenuDataPacket decode(FriendlyByteBuf buf) { return new TsnMenuDataPacket(buf.readUtf(32767), buf.readBoolean()); }
        @Override public void encode(FriendlyByteBuf buf, TsnMenuDataPacket packet) {
            buf.writeUtf(packet.serialized, 32767);
            buf.writeBoolean(packet.freshOpen);
        }
    };

    final String serialized;
    /** Признак свежего открытия меню; передаётся клиенту вместе с состоянием. */
    final boolean freshOpen;

    public TsnMenuDataPacket(String serialized, boolean freshOpen) { this.serialized = serialized; this.freshOpen = freshOpen; }
    @Override public Type<TsnMenuDataPacket> type() { return TYPE; }

    public static void handle(TsnMenuDataPacket packet, IPayloadContext context) {
        // enqueueWork moves the menu opening from the network thread to the client's main thread.
        context.enqueueWork(() -> Telegramcontrolmod.ClientTsnMenuEvents.openMenu(packet.serialized, packet.freshOpen));
    }
}
