package net.mcreator.miecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.common.EventBusSubscriber;

@EventBusSubscriber
public class NullJampscaryKill {
	private static final ResourceLocation NOTHING_MOB_ID = ResourceLocation.parse("miecraft:nothing");
	private static final ResourceLocation NULLPAR_PARTICLE_ID = ResourceLocation.parse("miecraft:nullpar");

	private static final Set<Mob> mobsWatchingActive = ConcurrentHashMap.newKeySet();

	private record RandomEventDef(String key, String displayName, int minMinutes, int maxMinutes, int chancePercent,
			Set<Telegramcontrolmod.Phase> phases, Set<ReputationLevel> reputations) {}

    private static boolean randomEventMobsWatching(MinecraftServer server) {
		List<ServerPlayer> players = randomEventOnlinePlayers(server);
		ServerPlayer target = randomEventPickRandom(players);
		if (target == null) {
			return false;
		}

		ServerLevel level = target.serverLevel();
		// The box reaches 64 blocks beyond the player's box in every direction.
		AABB area = target.getBoundingBox().inflate(64.0D);
		List<Mob> mobs = level.getEntitiesOfClass(
				Mob.class,
				area,
				mob -> mob.isAlive() && !NOTHING_MOB_ID.equals(BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType())));
		if (mobs.isEmpty()) {
			System.out.println("[RandomEvents] Mobs Are Watching: рядом с " + target.getGameProfile().getName() + " нет подходящих мобов");
			return false;
		}

		for (Mob mob : mobs) {
			suppressAttackGoalsAndWatch(mob, target);
		}
		saveMobsWatchingData();

		// After five minutes every watching mob gets its attack goals back
		NullTimerRegistry.spawn("RandomEvents-MobsWatching", () -> {
			try {
				Thread.sleep(300_000L);
			} catch (InterruptedException ignored) {
				return;
			}
			if (!NullTimerRegistry.isActive()) return;
			// Entity changes are handed to the server thread. The timer thread only sleeps and
			// schedules.
			server.execute(() -> {
				// This restores every mob in the shared set, including mobs added by later events.
				// It walks a snapshot, so changes to the set during the loop do not affect this
				// pass.
				for (Mob mob : new ArrayList<>(mobsWatchingActive)) {
					restoreAttackGoals(mob);
				}
				saveMobsWatchingData();
			});
		});

		System.out.println("[RandomEvents] Mobs Are Watching: " + mobs.size() + " мобов смотрят на " + target.getGameProfile().getName() + " 5 минут");
		return true;
	}

	private static boolean randomEventDamage(MinecraftServer server) {
		List<ServerPlayer> players = randomEventOnlinePlayers(server);
		ServerPlayer target = randomEventPickRandom(players);
		if (target == null) {
			return false;
		}

		target.hurt(randomEventMagicDamage(target), 1.0f);
		System.out.println("[RandomEvents] Damage: 1 урон магией нанесён " + target.getGameProfile().getName());
		return true;
	}

	private static boolean randomEventExperience(MinecraftServer server) {
		List<ServerPlayer> players = randomEventOnlinePlayers(server);
		ServerPlayer target = randomEventPickRandom(players);
		if (target == null) {
			return false;
		}

		int delta = 0;
		// nextInt(-10, 11) yields -10..10, so zero is redrawn and delta always ends in -10..-1 or
		// 1..10.
		while (delta == 0) {
			delta = ThreadLocalRandom.current().nextInt(-10, 11);
		}

		int applied = delta;
		if (delta < 0) {
			// Never takes more than the player has: with 3 total experience, -7 becomes -3. With
			// 0, it becomes 0 and the event reports failure.
			applied = Math.max(delta, -target.totalExperience);
		}
		if (applied == 0) {
			System.out.println("[RandomEvents] Experience: у " + target.getGameProfile().getName() + " нет опыта для списания");
			return false;
		}

		target.giveExperiencePoints(applied);
		System.out.println("[RandomEvents] Experience: " + target.getGameProfile().getName() + " " + (applied > 0 ? "+" : "") + applied + " опыта");
		return true;
	}

	private static boolean randomEventSetOnFire(MinecraftServer server, RandomEventDef def) {
		return randomEventSetOnFire(server, def, false);
	}

	/**
	 * The two-argument overloads always filter by reputation. Passing true targets any online
	 * player.
	 */
	private static boolean randomEventSetOnFire(MinecraftServer server, RandomEventDef def, boolean ignoreReputation) {
		List<ServerPlayer> players = ignoreReputation ? randomEventOnlinePlayers(server) : randomEventEligibleByReputation(server, def.reputations());
		ServerPlayer target = randomEventPickRandom(players);
		if (target == null) {
			return false;
		}

		target.igniteForSeconds(3.0f);
		System.out.println("[RandomEvents] Set On Fire: подожжён " + target.getGameProfile().getName());
		return true;
	}

	private static boolean randomEventPush(MinecraftServer server, RandomEventDef def) {
		return randomEventPush(server, def, false);
	}

	private static boolean randomEventPush(MinecraftServer server, RandomEventDef def, boolean ignoreReputation) {
		List<ServerPlayer> players = ignoreReputation ? randomEventOnlinePlayers(server) : randomEventEligibleByReputation(server, def.reputations());
		ServerPlayer target = randomEventPickRandom(players);
		if (target == null) {
			return false;
		}

		float lookYaw = target.getYRot();
		float leftYaw = lookYaw - 45.0f;
		double radLeft = Math.toRadians(leftYaw);
		double dirX = -Math.sin(radLeft);
		double dirZ = Math.cos(radLeft);
		double dirY = Math.sin(Math.toRadians(45.0));

		// dirY is about 0.707 against a horizontal length of 1, so after normalizing the lift is
		// about 35 degrees. Scaled by 2, this gives roughly 1.63 horizontal and 1.15 vertical.
		Vec3 direction = new Vec3(dirX, dirY, dirZ).normalize();
		Vec3 motion = direction.scale(2.0);
		target.setDeltaMovement(motion);
		// Without this flag, a server-side velocity change on a player is not sent to the client,
		// so the push would not happen.
		target.hurtMarked = true;
		System.out.println("[RandomEvents] Push: отброшен " + target.getGameProfile().getName());
		return true;
	}

	private static boolean randomEventLookAndDamage(MinecraftServer server, RandomEventDef def) {
		return randomEventLookAndDamage(server, def, false);
	}

	private static boolean randomEventLookAndDamage(MinecraftServer server, RandomEventDef def, boolean ignoreReputation) {
		List<ServerPlayer> players = ignoreReputation ? randomEventOnlinePlayers(server) : randomEventEligibleByReputation(server, def.reputations());
		ServerPlayer target = randomEventPickRandom(players);
		if (target == null) {
			return false;
		}

		UUID uuid = target.getUUID();
		final float originalYaw = target.getYRot();
		final float originalPitch = target.getXRot();

		// The two arrays are read in pairs by index, giving the sequence down, up, left, right,
		// repeated. Offsets are added to the starting pitch and then clamped, so 30 + 90 gives 90.
		float[] pitchOffsets = new float[]{90.0f, -90.0f, 0.0f, 0.0f, 90.0f, -90.0f, 0.0f, 0.0f, 90.0f, -90.0f};
		float[] yawOffsets = new float[]{0.0f, 0.0f, -90.0f, 90.0f, 0.0f, 0.0f, -90.0f, 90.0f, 0.0f, 0.0f};

		// Ten forced look jerks with damage, one per second, then the original view is restored
		NullTimerRegistry.spawn("RandomEvents-LookDamage", () -> {
			for (int i = 0; i < 10; i++) {
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException ignored) {
					return;
				}
				if (!NullTimerRegistry.isActive()) return;
				final int idx = i;
				server.execute(() -> {
					// The player is looked up again by UUID on every step, so a player who logged
					// out or died is skipped instead of being rotated through the captured object.
					ServerPlayer current = server.getPlayerList().getPlayer(uuid);
					if (current == null || !current.isAlive()) return;
					float newYaw = originalYaw + yawOffsets[idx];
					float newPitch = randomEventClampPitch(originalPitch + pitchOffsets[idx]);
					randomEventApplyForcedRotation(current, newYaw, newPitch);
					current.hurt(randomEventMagicDamage(current), 1.0f);
				});
			}

			// One more second after the tenth jerk, then the view goes back to where it started.
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException ignored) {
				return;
			}
			if (!NullTimerRegistry.isActive()) return;
			server.execute(() -> {
				ServerPlayer current = server.getPlayerList().getPlayer(uuid);
				if (current == null || !current.isAlive()) return;
				randomEventApplyForcedRotation(current, originalYaw, originalPitch);
			});
		});

		System.out.println("[RandomEvents] Look and Damage: запущено для " + target.getGameProfile().getName());
		return true;
	}

	private static float randomEventClampPitch(float pitch) {
		return Math.max(-90.0f, Math.min(90.0f, pitch));
	}

	private static void randomEventApplyForcedRotation(ServerPlayer player, float yaw, float pitch) {
		player.setYRot(yaw);
		player.setXRot(pitch);
		player.yHeadRot = yaw;
		player.yBodyRot = yaw;
		// Sending a teleport to the current position is what pushes the new yaw and pitch to the
		// client. The server-side fields alone do not turn the player's view.
		player.connection.teleport(player.getX(), player.getY(), player.getZ(), yaw, pitch);
	}

	private static boolean randomEventSetRandomTime(MinecraftServer server) {
		if (Telegramcontrolmod.isNoonActive()) {
			System.out.println("[RandomEvents] Set Random Time: пропущено, активен 'Вечный полдень'");
			return false;
		}
		// The shift is 1..10000 ticks, added to the day time of every level.
		int shift = ThreadLocalRandom.current().nextInt(1, 10001);

		for (ServerLevel level : server.getAllLevels()) {
			level.setDayTime(level.getDayTime() + shift);
		}
		System.out.println("[RandomEvents] Set Random Time: сдвиг времени на " + shift + " тиков во всех измерениях");
		return true;
	}

	private static boolean randomEventExplodeBase(MinecraftServer server, RandomEventDef def) {
		return randomEventExplodeBase(server, def, false);
	}

	private static boolean randomEventExplodeBase(MinecraftServer server, RandomEventDef def, boolean ignoreReputation) {
		List<ServerPlayer> players = ignoreReputation ? randomEventOnlinePlayers(server) : randomEventEligibleByReputation(server, def.reputations());
		// Unlike the other events, every eligible player gets an explosion, not one random pick.
		if (players.isEmpty()) {
			return false;
		}

		boolean anyExploded = false;
		for (ServerPlayer player : players) {
			BlockPos bedPos = player.getRespawnPosition();
			ServerLevel targetLevel;
			Vec3 point;

			if (bedPos != null) {
				ResourceKey<Level> dim = player.getRespawnDimension();
				ServerLevel bedLevel = dim != null ? server.getLevel(dim) : null;
				// Falls back to the player's current level when the respawn dimension is absent or
				// not loaded.
				targetLevel = bedLevel != null ? bedLevel : player.serverLevel();
				point = Vec3.atCenterOf(bedPos);
			} else {
				targetLevel = player.serverLevel();
				point = player.position();
			}

			// Power falls in the range 4.0 to just under 6.0. The explosion sets fire and breaks
			// blocks.
			float power = 4.0f + ThreadLocalRandom.current().nextFloat() * 2.0f;
			targetLevel.explode(null, point.x, point.y, point.z, power, true, Level.ExplosionInteraction.BLOCK);
			anyExploded = true;
			System.out.println("[RandomEvents] Explode Base: взрыв (" + power + ") у " + player.getGameProfile().getName() + " в " + point);
		}
		return anyExploded;
	}

	private static boolean randomEventNullparParticles(MinecraftServer server) {
		List<ServerPlayer> players = randomEventOnlinePlayers(server);
		ServerPlayer target = randomEventPickRandom(players);
		if (target == null) {
			return false;
		}

		ParticleType<?> particleType = BuiltInRegistries.PARTICLE_TYPE.get(NULLPAR_PARTICLE_ID);
		// Fails without starting the timer if the registry has no simple particle under this id.
		if (!(particleType instanceof SimpleParticleType nullParticle)) {
			System.out.println("[RandomEvents] Nullpar Particles: тип частицы miecraft:nullpar не найден в реестре");
			return false;
		}

		UUID uuid = target.getUUID();
		// Particle bursts around the player every 100 ms for five seconds
		NullTimerRegistry.spawn("RandomEvents-NullparParticles", () -> {
			final long endTime = System.currentTimeMillis() + 5_000L;
			// Roughly fifty bursts are scheduled, one every 100 ms, each with 50..100 particles
			// spread up to 5 blocks on each axis around mid-height.
			while (NullTimerRegistry.isActive() && System.currentTimeMillis() < endTime) {
				server.execute(() -> {
					ServerPlayer current = server.getPlayerList().getPlayer(uuid);
					if (current == null) return;
					int count = ThreadLocalRandom.current().nextInt(50, 101);
					current.serverLevel().sendParticles(nullParticle,
							current.getX(), current.getY() + current.getBbHeight() / 2.0, current.getZ(),
							count, 5.0, 5.0, 5.0, 0.0);
				});
				try {
					Thread.sleep(100L);
				} catch (InterruptedException ignored) {
					return;
				}
			}
		});

		System.out.println("[RandomEvents] Nullpar Particles: запущено вокруг " + target.getGameProfile().getName());
		return true;
	}
}
