// Stand-in for Minecraft's SoundManager: only what this mod calls.
package net.minecraft.client.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

/** Records what the client's sounds do, as printed lines. */
public class SoundManager {
    /** Stops the sound (every sound when null) in the category (every one when null). */
    public void stop(ResourceLocation sound, SoundSource source) {
        System.out.println("[sound stop] " + (sound == null ? "*" : sound) + " " + (source == null ? "*" : source.name().toLowerCase()));
    }
}
