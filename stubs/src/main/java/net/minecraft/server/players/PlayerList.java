// Stand-in for Minecraft's PlayerList: only what this mod calls.
package net.minecraft.server.players;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private final MinecraftServer server;

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** Makes the profile an operator. */
    public void op(GameProfile profile) {
        server.addOperator(profile.getName());
        // Vanilla's op prints nothing to standard output; this line is only this stub's record of
        // the change.
        System.out.println("[op] " + profile.getName());
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID uuid) {
        return players.stream().filter(p -> p.getUUID().equals(uuid)).findFirst().orElse(null);
    }

    public void broadcastSystemMessage(Component message, boolean actionBar) {
        players.forEach(p -> p.sendSystemMessage(message, actionBar));
    }

    public ServerPlayer getPlayerByName(String name) {
        return players.stream().filter(p -> p.name().equalsIgnoreCase(name)).findFirst().orElse(null);
    }
}
