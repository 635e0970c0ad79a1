// Stand-in for Minecraft's ServerPlayer: only what this mod calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;

/** What reaches the player is printed with its prefix, as the host's client would show it. */
public class ServerPlayer extends Player {
    public final MinecraftServer server;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public String name() {
        return getGameProfile().getName();
    }

    @Override
    public boolean hasPermissions(int level) {
        return server.getProfilePermissions(getGameProfile()) >= level;
    }

    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    public void sendSystemMessage(Component message, boolean actionBar) {
        System.out.println("[" + (actionBar ? "actionbar " : "chat ") + name() + "] " + message.getString());
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        sendSystemMessage(message, actionBar);
    }

    @Override
    public boolean addEffect(MobEffectInstance instance) {
        System.out.println("[effect " + name() + "] +" + BuiltInRegistries.MOB_EFFECT.getKey(instance.getEffect().value())
                + " " + instance.getDuration() + " " + instance.getAmplifier());
        return super.addEffect(instance);
    }

    /** Moves the player into another level, or within its own. */
    public void teleportTo(ServerLevel target, double x, double y, double z, float yRot, float xRot) {
        if (target != level) {
            serverLevel().removePlayer(this);
            level = target;
            target.addPlayer(this);
        }
        moveTo(x, y, z, yRot, xRot);
    }
}
