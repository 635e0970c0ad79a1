// Stand-in for Minecraft's PlayerList: only what this mod calls.
package net.minecraft.server.players;

import net.minecraft.network.chat.Component;
import java.util.UUID;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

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
