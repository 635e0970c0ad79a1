// Stand-in for Minecraft's ParticleEngine: only what this mod calls.
package net.minecraft.client.particle;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * The client's particles: each made by the provider registered for its type, kept until its
 * lifetime has passed. Types with no provider (the stand-in's vanilla ones) make none.
 */
public class ParticleEngine {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    private ClientLevel level;

    /** The level particles are made in (none while the client's player is out); the old ones go. */
    public synchronized void setLevel(ClientLevel level) {
        this.level = level;
        particles.clear();
    }

    /** The type's provider, made with the sprites that assets/NS/particles/NAME.json names. */
    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        List<TextureAtlasSprite> sprites = sprites(BuiltInRegistries.PARTICLE_TYPE.getKey(type));
        providers.put(type, registration.create(random -> sprites.get(random.nextInt(sprites.size()))));
    }

    /** The sprites the particle's JSON names; each must be a texture among the resources. */
    private static List<TextureAtlasSprite> sprites(ResourceLocation id) {
        String file = "assets/" + id.getNamespace() + "/particles/" + id.getPath() + ".json";
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        List<TextureAtlasSprite> sprites = new ArrayList<>();
        try (InputStream in = loader.getResourceAsStream(file)) {
            if (in == null) {
                throw new IllegalStateException("no " + file);
            }
            for (JsonElement e : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("textures")) {
                ResourceLocation sprite = ResourceLocation.parse(e.getAsString());
                String texture = "assets/" + sprite.getNamespace() + "/textures/particle/" + sprite.getPath() + ".png";
                if (loader.getResource(texture) == null) {
                    throw new IllegalStateException("no " + texture + " for " + file);
                }
                sprites.add(new TextureAtlasSprite(sprite));
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
        return sprites;
    }

    /** A particle made by its type's provider and kept; null when its type has none or there is no level. */
    public synchronized <T extends ParticleOptions> Particle createParticle(T options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        @SuppressWarnings("unchecked")
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(options.getType());
        Particle particle = provider == null || level == null ? null : provider.createParticle(options, level, x, y, z, xSpeed, ySpeed, zSpeed);
        if (particle != null) {
            particles.add(particle);
        }
        return particle;
    }

    /** Ages every particle a tick and drops those whose lifetime has passed. */
    public synchronized void tick() {
        particles.forEach(Particle::tick);
        particles.removeIf(p -> !p.isAlive());
    }

    /** The live particles, oldest first. */
    public synchronized List<Particle> particles() {
        return List.copyOf(particles);
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }
}
