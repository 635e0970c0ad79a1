// Stand-in for Minecraft's ServerPlayer: only what this mod calls.
package net.minecraft.server.level;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.Level;

/** What reaches the player is printed with its prefix, as the host's client would show it. */
public class ServerPlayer extends Player {
    private final Map<ResourceLocation, Integer> particles = new LinkedHashMap<>();

    private final MinecraftServer server;
    private int containerCounter;
    public final InventoryMenu inventoryMenu = new InventoryMenu();
    /** The open container menu; the player's own inventory menu while no container is open. */
    public AbstractContainerMenu containerMenu = inventoryMenu;
    /** Set by whoever connects the player: the host for the players it logs in. */
    public ServerGamePacketListenerImpl connection;
    private final PlayerAdvancements advancements;
    public int totalExperience;
    private int remainingFireTicks;
    private BlockPos sleepingPos;
    private BlockPos respawnPos;
    private ResourceKey<Level> respawnDimension = Level.OVERWORLD;

    /** A player the host logs in, connected. */
    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        this(server, level, profile, ClientInformation.createDefault());
        connection = new ServerGamePacketListenerImpl(this);
    }

    /** A player made from a profile, in no level's list and with no connection yet. */
    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation information) {
        super(level, profile);
        this.server = server;
        this.advancements = new PlayerAdvancements(profile.getName());
    }

    /** Operators (the host's Dev, and players who join with "op") have level 4. */
    public boolean hasPermissions(int level) {
        return server.getProfilePermissions(getGameProfile()) >= level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level;
    }

    public String name() {
        return getGameProfile().getName();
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

    /** Prints "[effect NAME] -id" when the effect was there. */
    @Override
    public boolean removeEffect(Holder<MobEffect> effect) {
        boolean removed = super.removeEffect(effect);
        if (removed) {
            System.out.println("[effect " + name() + "] -" + BuiltInRegistries.MOB_EFFECT.getKey(effect.value()));
        }
        return removed;
    }

    /** A sound only this player hears, printed as "[sound NAME] id". */
    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
        System.out.println("[sound " + name() + "] " + sound.getLocation());
    }

    /** Particles that reached the player, counted by type until the host prints them. */
    public void receiveParticles(ParticleOptions particle, int count) {
        particles.merge(BuiltInRegistries.PARTICLE_TYPE.getKey(particle.getType()), count, Integer::sum);
    }

    /** One line per particle type received since the last call, "[particles NAME] id count". */
    public void printParticles() {
        particles.forEach((id, n) -> System.out.println("[particles " + name() + "] " + id + " " + n));
        particles.clear();
    }

    /** Opens the menu, printed as "[menu NAME] type title"; its container id when it opened. */
    public OptionalInt openMenu(MenuProvider provider) {
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, new Inventory(this), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        containerMenu = menu;
        System.out.println("[menu " + name() + "] " + BuiltInRegistries.MENU.getKey(menu.getType()) + " " + provider.getDisplayName().getString());
        ClientPacketListener.ifClientOf(this, client -> client.handleOpenScreen(menu.getType(), containerCounter, provider.getDisplayName()));
        return OptionalInt.of(containerCounter);
    }

    public PlayerAdvancements getAdvancements() {
        return advancements;
    }

    /** Prints "[hurt NAME] amount type" for damage taken. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean taken = super.hurt(source, amount);
        if (taken) {
            System.out.println("[hurt " + name() + "] " + amount + " " + source.type().msgId());
        }
        return taken;
    }

    /** Experience points, printed as "[xp NAME] +N". */
    public void giveExperiencePoints(int points) {
        totalExperience = Math.max(0, totalExperience + points);
        System.out.println("[xp " + name() + "] " + (points >= 0 ? "+" : "") + points);
    }

    /** Sets the player on fire, printed as "[fire NAME] ticks". */
    public void igniteForSeconds(float seconds) {
        remainingFireTicks = Math.max(remainingFireTicks, (int) (seconds * 20));
        System.out.println("[fire " + name() + "] " + remainingFireTicks);
    }

    /** The bed the player last slept in, or null when there is none. */
    public BlockPos getRespawnPosition() {
        return respawnPos;
    }

    public ResourceKey<Level> getRespawnDimension() {
        return respawnDimension;
    }

    public boolean isSleeping() {
        return sleepingPos != null;
    }

    /** Sleeping in a bed also makes it the player's respawn point. */
    public void startSleeping(BlockPos bed) {
        sleepingPos = bed;
        respawnPos = bed;
        respawnDimension = level().dimension();
    }

    public void stopSleeping() {
        sleepingPos = null;
    }

    /** Closes the open container, printed as "[menu NAME] closed". */
    public void closeContainer() {
        containerMenu = inventoryMenu;
        System.out.println("[menu " + name() + "] closed");
        ClientPacketListener.ifClientOf(this, ClientPacketListener::handleContainerClose);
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
