/*
 * A client particle built by its provider from the spawn position and speed, taking its look from
 * the sprite set the provider holds, and drawn opaque.
 */
package net.mcreator.miecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

public class NullparParticle extends TextureSheetParticle {
	/**
	 * Wraps the sprite set in a provider so each particle created later can pick from it.
	 */
	public static NullparParticleProvider provider(SpriteSet spriteSet) {
		return new NullparParticleProvider(spriteSet);
	}

	public static class NullparParticleProvider implements ParticleProvider<SimpleParticleType> {
		private final SpriteSet spriteSet;

		public NullparParticleProvider(SpriteSet spriteSet) {
			this.spriteSet = spriteSet;
		}

		@Override
		public Particle createParticle(SimpleParticleType typeIn, ClientLevel worldIn, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
			// The particle type argument is unused; every particle gets the same sprite set.
			return new NullparParticle(worldIn, x, y, z, xSpeed, ySpeed, zSpeed, spriteSet);
		}
	}

	protected NullparParticle(ClientLevel world, double x, double y, double z, double vx, double vy, double vz, SpriteSet spriteSet) {
		super(world, x, y, z);
		// One second (20 ticks), moving as it was sent, with one of the sprites of particles/nullpar.json.
		this.lifetime = 20;
		this.xd = vx;
		this.yd = vy;
		this.zd = vz;
		this.pickSprite(spriteSet);
	}

	@Override
	public ParticleRenderType getRenderType() {
		// Drawn in the opaque particle pass, without blending.
		return ParticleRenderType.PARTICLE_SHEET_OPAQUE;
	}
}
