// Stand-in for Minecraft's ServerGamePacketListenerImpl: only what this mod calls.
package net.minecraft.server.network;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * The player's connection; a teleport moves and turns the player as the client would. A tab-list
 * entry sent to the player prints as "[tablist NAME] +ENTRY", with "skin" when it carries textures.
 */
public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;
    public final Connection connection;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this(player.getServer(), new Connection(PacketFlow.SERVERBOUND), player, CommonListenerCookie.createInitial(player.getGameProfile(), false));
    }

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player, CommonListenerCookie cookie) {
        this.player = player;
        this.connection = connection;
    }

    public void teleport(double x, double y, double z, float yRot, float xRot) {
        player.moveTo(x, y, z, yRot, xRot);
    }

    public void send(ClientboundPlayerInfoUpdatePacket packet) {
        connection.send(packet);
        for (GameProfile entry : packet.entries()) {
            System.out.println("[tablist " + player.name() + "] +" + entry.getName() + (entry.getProperties().containsKey("textures") ? " skin" : ""));
        }
    }
}
