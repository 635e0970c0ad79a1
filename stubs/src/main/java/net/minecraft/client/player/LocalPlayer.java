// Stand-in for Minecraft's LocalPlayer: only what this mod calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** The client's own player; what it hears and sees is printed with its name. */
public class LocalPlayer extends Player {
    public LocalPlayer(Level level, GameProfile profile) {
        super(level, profile);
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        System.out.println("[sound " + getGameProfile().getName() + "] " + BuiltInRegistries.SOUND_EVENT.getKey(sound));
    }

    /** A sound for this player alone, started on the client's sound manager. */
    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
        System.out.println("[sound " + getGameProfile().getName() + "] " + sound.getLocation());
        Minecraft.getInstance().getSoundManager().started(sound.getLocation(), source);
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        System.out.println("[" + (actionBar ? "actionbar " : "chat ") + getGameProfile().getName() + "] " + message.getString());
    }
}
