// Stand-in for Minecraft's SoundManager: only what this mod calls.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

/** Records what the client's sounds do: those playing are kept, a stop is printed. */
public class SoundManager {
    private record Playing(ResourceLocation sound, SoundSource source) {
    }

    private final List<Playing> playing = new ArrayList<>();

    /** A sound the client started (its player prints what it hears). */
    public void started(ResourceLocation sound, SoundSource source) {
        playing.add(new Playing(sound, source));
    }

    /** Stops the sound (every sound when null) in the category (every one when null). */
    public void stop(ResourceLocation sound, SoundSource source) {
        playing.removeIf(p -> (sound == null || sound.equals(p.sound())) && (source == null || source == p.source()));
        System.out.println("[sound stop] " + (sound == null ? "*" : sound) + " " + (source == null ? "*" : source.name().toLowerCase()));
    }

    /** The sounds playing now, in the order they started. */
    public List<ResourceLocation> playing() {
        return playing.stream().map(Playing::sound).toList();
    }
}
