// Stand-in for Minecraft's Minecraft (the client): only what this mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;

/** The host's one client; its player is set while the host's first player (Dev) is logged in. */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    private final SoundManager soundManager = new SoundManager();
    private final Window window = new Window();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final ClientPacketListener connection = new ClientPacketListener(this);
    public final Font font = new Font();
    public final ParticleEngine particleEngine = new ParticleEngine();
    public LocalPlayer player;
    /** The open screen; null while none is. */
    public Screen screen;
    private MinecraftServer singleplayerServer;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** The integrated server the client plays on; the host sets it as the server starts. */
    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public void setSingleplayerServer(MinecraftServer server) {
        this.singleplayerServer = server;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public Window getWindow() {
        return window;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    /** The client's side of its connection; null while its player is not logged in. */
    public ClientPacketListener getConnection() {
        return player == null ? null : connection;
    }

    /** Runs the task on the client's thread: the host's client and server share one, so at once. */
    public void execute(Runnable task) {
        task.run();
    }

    /** Opens the screen (closing the open one), or closes the open one when null. */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(this);
        }
    }
}
