// Stand-in for Minecraft's ClientPacketListener: only what this mod calls.
package net.minecraft.client.multiplayer;

import java.util.Random;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;

/** The client's side of its connection: what the server sends the client's own player is handled here. */
public class ClientPacketListener {
    private final Minecraft minecraft;
    private final Random random = new Random();

    public ClientPacketListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Hands what the server sends the player to the host's client when it is that client's player. */
    public static void ifClientOf(Player player, Consumer<ClientPacketListener> handling) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null && mc.player.getUUID().equals(player.getUUID())) {
            handling.accept(mc.getConnection());
        }
    }

    public void handleOpenScreen(MenuType<?> type, int containerId, Component title) {
        MenuScreens.create(type, minecraft, containerId, title);
    }

    public void handleContainerClose() {
        minecraft.setScreen(null);
    }

    /**
     * count particles spread about (x, y, z) by (dx, dy, dz), moving at up to speed; with a count
     * of 0, one particle at (x, y, z) moving at (dx, dy, dz) times speed.
     */
    public void handleParticleEvent(ParticleOptions particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        if (count == 0) {
            minecraft.particleEngine.createParticle(particle, x, y, z, dx * speed, dy * speed, dz * speed);
        }
        for (int i = 0; i < count; i++) {
            minecraft.particleEngine.createParticle(particle, x + random.nextGaussian() * dx, y + random.nextGaussian() * dy,
                    z + random.nextGaussian() * dz, random.nextGaussian() * speed, random.nextGaussian() * speed, random.nextGaussian() * speed);
        }
    }
}
