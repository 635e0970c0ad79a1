// Stand-in for Minecraft's ClientboundPlayerInfoUpdatePacket: only what this mod calls.
package net.minecraft.network.protocol.game;

import java.util.Collection;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ServerPlayer;

/** Tells a client about players for its tab list: here only new entries, each with its full profile. */
public class ClientboundPlayerInfoUpdatePacket {
    private final List<GameProfile> entries;

    private ClientboundPlayerInfoUpdatePacket(List<GameProfile> entries) {
        this.entries = entries;
    }

    /** Adds each player to the tab list, with its profile's properties (its skin among them). */
    public static ClientboundPlayerInfoUpdatePacket createPlayerInitializing(Collection<ServerPlayer> players) {
        return new ClientboundPlayerInfoUpdatePacket(players.stream().map(ServerPlayer::getGameProfile).toList());
    }

    public List<GameProfile> entries() {
        return entries;
    }
}
