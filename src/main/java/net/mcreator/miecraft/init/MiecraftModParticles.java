/*
 * On the client, binds the nullpar particle type to NullparParticle::provider. registerSpriteSet
 * hands the provider the sprite set loaded from the particle's definition, so it can pick textures
 * for each new particle.
 */
package net.mcreator.miecraft.init;

import net.mcreator.miecraft.client.particle.NullparParticle;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

@EventBusSubscriber(value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public class MiecraftModParticles {
	@SubscribeEvent
	public static void registerParticles(RegisterParticleProvidersEvent event) {
		event.registerSpriteSet(MiecraftModParticleTypes.NULLPAR.get(), NullparParticle::provider);
	}
}
