// Stand-in for Minecraft's CommandSourceStack: only what this mod calls.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** Who runs a command: a player, or the server's console (level 4) when the player is null. */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final boolean silent;
    /** The permission level this source runs at; -1 for the player's own. */
    private final int permission;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player) {
        this(server, player, false, -1);
    }

    private CommandSourceStack(MinecraftServer server, ServerPlayer player, boolean silent, int permission) {
        this.server = server;
        this.player = player;
        this.silent = silent;
        this.permission = permission;
    }

    /** The same source, whose answers (successes and failures) are not shown. */
    public CommandSourceStack withSuppressedOutput() {
        return new CommandSourceStack(server, player, true, permission);
    }

    /** The same source, running at the given permission level whatever the player's own. */
    public CommandSourceStack withPermission(int level) {
        return new CommandSourceStack(server, player, silent, level);
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** The player who runs the command; null for the console. */
    public ServerPlayer getPlayer() {
        return player;
    }

    /** The player's level, or the overworld for the console. */
    public ServerLevel getLevel() {
        return player != null ? player.serverLevel() : server.overworld();
    }

    public boolean hasPermission(int level) {
        if (permission >= 0) {
            return permission >= level;
        }
        return player == null || player.hasPermissions(level);
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        if (!silent) {
            sendFailure(message.get());
        }
    }

    /** The answer to a command: in the player's chat, or printed as the console's; nothing when silent. */
    public void sendFailure(Component message) {
        if (silent) {
            return;
        }
        if (player != null) {
            player.sendSystemMessage(message);
        } else {
            System.out.println("[console] " + message.getString());
        }
    }
}
