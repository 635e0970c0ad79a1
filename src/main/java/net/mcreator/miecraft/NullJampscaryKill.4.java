package net.mcreator.miecraft;

import java.util.List;
import java.util.Random;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.common.EventBusSubscriber;

/**
 * All state is static and shared by every level and player. At most one sky NULL, one crawler and
 * one mikhail_last are tracked at a time.
 */
@EventBusSubscriber
public class NullJampscaryKill {

	// Небесный NULL — таймер спавна
	private static long lastSkyNullSpawnTime = 0;
	private static long nextSkySpawnDelay = 0;                    // случайный интервал до следующего спавна
	private static UUID currentSkyNullUUID = null;
	/**
	 * Maps each sky NULL's UUID to the jumpscare version it rolled, 0 or 1.
	 */
	private static final java.util.Map<UUID, Integer> jumpscareVersionByEntity = new java.util.concurrent.ConcurrentHashMap<>();

	// Ползущий NULL — таймер спавна
	private static long lastCrawlNullSpawnTime = 0;
	private static long nextCrawlSpawnDelay = 0;                  // случайный интервал до следующего спавна
	private static UUID currentCrawlNullUUID = null;

	// Звук при взгляде на ползущего NULL
	private static final net.minecraft.resources.ResourceLocation TERROR_RADIUS_2_SOUND =
			net.minecraft.resources.ResourceLocation.parse("miecraft:terrorradius2");

	// UUID заспавненных ползущих NULL
	private static final java.util.Set<UUID> crawlerEntityUUIDs = java.util.concurrent.ConcurrentHashMap.newKeySet();

	// Сущность mikhail_last
	private static final net.minecraft.resources.ResourceLocation MIKHAIL_LAST_ENTITY_ID =
			net.minecraft.resources.ResourceLocation.parse("miecraft:mikhail_last");
	private static long lastMikhailSpawnTime = 0;
	private static UUID currentMikhailUUID = null;
	private static long mikhailSpawnedAt = 0;


	private static final Random RANDOM = new Random();
	/**
	 * All spawners return early while this is null.
	 */
	private static MinecraftServer cachedServer = null;
	private static final net.minecraft.resources.ResourceLocation NULL_ENTITY_ID =
			net.minecraft.resources.ResourceLocation.parse("miecraft:null_jampscary");

	/**
	 * Ищет игрока, чей прицел направлен на небесный NULL (до 150 блоков, отклонение до 12°, при прямой видимости).
	 */
	private static ServerPlayer findPlayerLookingAtSkyEntity(ServerLevel level, Entity entity) {
		Vec3 entityCenter = entity.getBoundingBox().getCenter();
		for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
			if (!player.isAlive() || player.isSpectator()) continue;
			if (!player.level().dimension().equals(level.dimension())) continue;
			Vec3 eyePos = player.getEyePosition();
			double distance = eyePos.distanceTo(entityCenter);
			if (distance > 150.0) continue;
			Vec3 toEntity = entityCenter.subtract(eyePos).normalize();
			Vec3 lookVec = player.getLookAngle();
			// The dot product is clamped to [-1, 1] because rounding can push it just past 1. Then
			// acos would give NaN, and NaN > 12 is false, so the angle check would pass.
			double dot = Math.max(-1.0, Math.min(1.0, lookVec.dot(toEntity)));
			double angleDegrees = Math.toDegrees(Math.acos(dot));
			if (angleDegrees > 12.0) continue;
			net.minecraft.world.phys.BlockHitResult hit = level.clip(new net.minecraft.world.level.ClipContext(
					eyePos, entityCenter,
					net.minecraft.world.level.ClipContext.Block.COLLIDER,
					net.minecraft.world.level.ClipContext.Fluid.NONE,
					player));
			// Only a clean MISS counts. Any block collider between eye and center hides the
			// entity, while fluids are ignored.
			if (hit.getType() != net.minecraft.world.phys.HitResult.Type.MISS) continue;
			return player;
		}
		return null;
	}

	/**
	 * Ищет подходящую позицию в небе (в радиусе 20–50 блоков по вертикали от игрока).
	 */
	private static BlockPos findSkySpawnPosition(ServerLevel level, BlockPos playerPos) {
		for (int attempts = 0; attempts < 20; attempts++) {
			double angle = RANDOM.nextDouble() * Math.PI * 2.0;
			double distance = RANDOM.nextDouble() * 40.0;
			int dx = (int) (Math.cos(angle) * distance);
			int dz = (int) (Math.sin(angle) * distance);
			int x = playerPos.getX() + dx;
			int z = playerPos.getZ() + dz;
			// The vertical offset is 20..50 blocks up or down, since nextInt(31) gives 0..30. The
			// horizontal distance at line 87 is 0 to just under 40, and casts truncate toward
			// zero.
			int verticalOffset = (RANDOM.nextBoolean() ? 1 : -1) * (20 + RANDOM.nextInt(31));
			int y = playerPos.getY() + verticalOffset;
			// Y is clamped to stay 10 blocks inside the build limits, so near the limits the
			// offset from the player can end up smaller than 20.
			y = Math.max(level.getMinBuildHeight() + 10, Math.min(level.getMaxBuildHeight() - 10, y));
			BlockPos pos = new BlockPos(x, y, z);
			net.minecraft.world.level.block.state.BlockState state = level.getBlockState(pos);
			net.minecraft.world.level.block.state.BlockState above = level.getBlockState(pos.above());
			// Air is needed at the position and the block above it. After 20 failed attempts the
			// method returns null.
			if (state.isAir() && above.isAir()) return pos;
		}
		return null;
	}

	/**
	 * Спавнит небесный NULL без гравитации возле случайного игрока.
	 */
	private static void spawnSkyNullEntity() {
		if (!Telegramcontrolmod.isPhase1OrHigher()) return;
		if (cachedServer == null) return;
		List<ServerPlayer> players = cachedServer.getPlayerList().getPlayers();
		if (players.isEmpty()) return;
		// The target is chosen uniformly among all online players, whatever their dimension.
		ServerPlayer targetPlayer = players.get(RANDOM.nextInt(players.size()));
		ServerLevel level = targetPlayer.serverLevel();
		// The existing sky NULL is looked up only in the target player's level.
		if (currentSkyNullUUID != null) {
			Entity existing = level.getEntity(currentSkyNullUUID);
			if (existing != null && existing.isAlive()) return;
		}
		BlockPos playerPos = targetPlayer.blockPosition();
		BlockPos spawnPos = findSkySpawnPosition(level, playerPos);
		if (spawnPos == null) {
			long retryDelay = Math.min(8000, nextSkySpawnDelay);
			// This back-dates the last spawn time so only retryDelay of the current interval
			// remains. For example, with nextSkySpawnDelay 300000 the stamp moves 292000 ms into
			// the past, leaving 8000 ms. A delay under 8000 leaves the stamp at now.
			lastSkyNullSpawnTime = System.currentTimeMillis() - (nextSkySpawnDelay - retryDelay);
			System.out.println("[NullSkySpawn] Не найдено подходящее место в небе для спавна! Повтор через " + retryDelay / 1000 + " сек.");
			return;
		}
		try {
			EntityType<?> entityType = BuiltInRegistries.ENTITY_TYPE.get(NULL_ENTITY_ID);
			if (entityType == null) { System.out.println("[NullSkySpawn] Тип сущности не найден!"); return; }
			Entity entity = entityType.spawn(level, null, null, spawnPos, MobSpawnType.COMMAND, true, false);
			if (entity != null) {
				entity.setNoGravity(true);
				entity.setDeltaMovement(0.0, 0.0, 0.0);
				currentSkyNullUUID = entity.getUUID();
				lastSkyNullSpawnTime = System.currentTimeMillis();
				rollNextSkySpawnDelay();
				saveTimerData();
				// Выбираем версию джампскара: 0 = A, 1 = B
				int version = RANDOM.nextInt(2);
				// The version is keyed by entity UUID, so each sky NULL keeps its own roll.
				jumpscareVersionByEntity.put(entity.getUUID(), version);
				System.out.println("[NullSkySpawn] Небесный NULL заспавнен в мире " + level.dimension().location() +
						" на " + spawnPos + " (версия " + (version == 0 ? "A" : "B") + ") для игрока " + targetPlayer.getGameProfile().getName());
			}
		} catch (Exception e) {
			System.out.println("[NullSkySpawn] Ошибка спавна: " + e.getMessage());
		}
	}

	private static void rollNextCrawlSpawnDelay() {
		long minCrawl = minCrawlSpawnDelayMs();
		long maxCrawl = Math.max(minCrawl + 1, maxCrawlSpawnDelayMs());
		// maxCrawl is forced at least one above minCrawl because nextInt needs a positive bound.
		// For example, min 60000 and max 60000 give a bound of 1, so the delay is always exactly
		// 60000 ms.
		nextCrawlSpawnDelay = minCrawl + RANDOM.nextInt((int)(maxCrawl - minCrawl));
	}

	/**
	 * Спавнит ползущего NULL (поза SWIMMING) на полу возле случайного игрока.
	 */
	private static void spawnCrawlNullEntity() {
		if (!Telegramcontrolmod.isPhase1OrHigher()) return;
		if (cachedServer == null) return;
		List<ServerPlayer> players = cachedServer.getPlayerList().getPlayers();
		if (players.isEmpty()) return;
		ServerPlayer targetPlayer = players.get(RANDOM.nextInt(players.size()));
		ServerLevel level = targetPlayer.serverLevel();
		if (currentCrawlNullUUID != null) {
			Entity existing = level.getEntity(currentCrawlNullUUID);
			if (existing != null && existing.isAlive()) return;
		}
		BlockPos playerPos = targetPlayer.blockPosition();
		BlockPos spawnPos = findSpawnPosition(level, playerPos);
		if (spawnPos == null) {
			long retryDelay = Math.min(8000, nextCrawlSpawnDelay);
			// This uses the same back-dating as the sky spawn: at most 8000 ms of
			// nextCrawlSpawnDelay is left before the next try.
			lastCrawlNullSpawnTime = System.currentTimeMillis() - (nextCrawlSpawnDelay - retryDelay);
			System.out.println("[NullCrawlSpawn] Не найдено подходящее место для спавна! Повтор через " + retryDelay / 1000 + " сек.");
			return;
		}
		try {
			EntityType<?> entityType = BuiltInRegistries.ENTITY_TYPE.get(NULL_ENTITY_ID);
			if (entityType == null) { System.out.println("[NullCrawlSpawn] Тип сущности не найден!"); return; }
			Entity entity = entityType.spawn(level, null, null, spawnPos, MobSpawnType.COMMAND, true, false);
			if (entity != null) {
				// The SWIMMING pose makes the entity lie flat.
				entity.setPose(net.minecraft.world.entity.Pose.SWIMMING);
				entity.setDeltaMovement(0.0, 0.0, 0.0);
				currentCrawlNullUUID = entity.getUUID();
				lastCrawlNullSpawnTime = System.currentTimeMillis();
				rollNextCrawlSpawnDelay();
				crawlerEntityUUIDs.add(entity.getUUID());
				saveTimerData();
				System.out.println("[NullCrawlSpawn] Ползущий NULL заспавнен в мире " + level.dimension().location() +
						" на " + spawnPos + " для игрока " + targetPlayer.getGameProfile().getName());
			}
		} catch (Exception e) {
			System.out.println("[NullCrawlSpawn] Ошибка спавна: " + e.getMessage());
		}
	}

	/**
	 * Логика ползущего NULL каждый тик:
	 * — если сущность умерла, сбрасывает таймер спавна
	 * — держит сущность на месте
	 * — при взгляде игрока (20°) играет terrorradius2, вызывает JFrame-глитч и убирает сущность
	 */
	private static void tickCrawlNull(MinecraftServer server) {
		if (currentCrawlNullUUID == null) return;
		// Every level is searched because the crawler may be in any dimension. If no level holds
		// the entity, nothing is reset and the UUID stays set.
		for (ServerLevel level : server.getAllLevels()) {
			Entity entity = level.getEntity(currentCrawlNullUUID);
			if (entity == null) continue;
			// A dead crawler restarts the timer from now, so the next spawn waits a full new
			// interval.
			if (!entity.isAlive()) {
				currentCrawlNullUUID = null;
				lastCrawlNullSpawnTime = System.currentTimeMillis();
				rollNextCrawlSpawnDelay();
				crawlerEntityUUIDs.remove(entity.getUUID());
				saveTimerData();
				return;
			}
			// Velocity is zeroed every tick to keep the crawler in place.
			entity.setDeltaMovement(0.0, 0.0, 0.0);
			ServerPlayer looker = findPlayerLookingAtCrawlNull(level, entity);
			if (looker != null) {
				looker.playNotifySound(SoundEvent.createVariableRangeEvent(TERROR_RADIUS_2_SOUND), SoundSource.MASTER, 1.0F, 1.0F);
				Telegramcontrolmod.triggerJFrameGlitch(server);
				// The entity's UUID is still read after remove to drop it from crawlerEntityUUIDs.
				entity.remove(Entity.RemovalReason.DISCARDED);
				currentCrawlNullUUID = null;
				lastCrawlNullSpawnTime = System.currentTimeMillis();
				rollNextCrawlSpawnDelay();
				crawlerEntityUUIDs.remove(entity.getUUID());
				saveTimerData();
				System.out.println("[NullCrawlSpawn] Игрок " + looker.getGameProfile().getName() +
						" посмотрел на ползущего NULL — звук terrorradius2, JFrame и исчезновение сработали одновременно");
			}
			return;
		}
	}

	/**
	 * Возвращает первого живого игрока в том же измерении, чей взгляд попал на сущность,
	 * при условии ясной прямой видимости. Используется для ползущего NULL (20°).
	 */
	private static ServerPlayer findPlayerLookingAtCrawlNull(ServerLevel level, Entity entity) {
		Vec3 entityCenter = entity.getBoundingBox().getCenter();
		for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
			if (!player.isAlive() || player.isSpectator()) continue;
			if (!player.level().dimension().equals(level.dimension())) continue;
			Vec3 eyePos = player.getEyePosition();
			double distance = eyePos.distanceTo(entityCenter);
			// Радиус обнаружения — 25 блоков
			if (distance > 25.0) continue;
			Vec3 toEntity = entityCenter.subtract(eyePos).normalize();
			Vec3 lookVec = player.getLookAngle();
			// The clamp keeps acos from returning NaN, which would slip past the 20° check.
			double dot = Math.max(-1.0, Math.min(1.0, lookVec.dot(toEntity)));
			double angleDegrees = Math.toDegrees(Math.acos(dot));
			// The crawler reacts within a 20° cone and 25 blocks, while the sky NULL uses 12° and
			// 150 blocks.
			if (angleDegrees > 20.0) continue;
			// Ясная прямая видимость (не заблокировано стенами)
			net.minecraft.world.phys.BlockHitResult hit = level.clip(new net.minecraft.world.level.ClipContext(
					eyePos, entityCenter,
					net.minecraft.world.level.ClipContext.Block.COLLIDER,
					net.minecraft.world.level.ClipContext.Fluid.NONE,
					player));
			if (hit.getType() != net.minecraft.world.phys.HitResult.Type.MISS) continue;
			return player;
		}
		return null;
	}

	/**
	 * Ручной вызов спавна ползущего NULL.
	 */
	public static void manualSpawnCrawlNull() {
		spawnCrawlNullEntity();
		System.out.println("[NullCrawlSpawn] Ручной спавн ползущего NULL");
	}

	/**
	 * Ищет твёрдый блок с двумя блоками воздуха над ним на расстоянии 10–50 блоков от центра,
	 * спускаясь от Y+20 на 40 блоков вниз.
	 */
	private static BlockPos findSpawnPosition(ServerLevel level, BlockPos center) {
		for (int attempts = 0; attempts < 20; attempts++) {
			double angle = RANDOM.nextDouble() * Math.PI * 2;
			// Horizontal distance is 10..50 blocks, so the crawler never spawns right next to the
			// player.
			double distance = 10 + RANDOM.nextDouble() * 40;
			int dx = (int) (Math.cos(angle) * distance);
			int dz = (int) (Math.sin(angle) * distance);
			int x = center.getX() + dx;
			int z = center.getZ() + dz;
			// The scan starts at Y+20 and goes down 40 blocks to Y-19. It stops early below the
			// minimum build height.
			int y = center.getY() + 20;
			for (int offset = 0; offset < 40; offset++) {
				int checkY = y - offset;
				if (checkY < level.getMinBuildHeight()) break;
				BlockPos pos = new BlockPos(x, checkY, z);
				net.minecraft.world.level.block.state.BlockState state = level.getBlockState(pos);
				net.minecraft.world.level.block.state.BlockState above = level.getBlockState(pos.above());
				net.minecraft.world.level.block.state.BlockState above2 = level.getBlockState(pos.above(2));
				// Returns the air block above the solid one, which is where the entity's feet go.
				if (state.blocksMotion() && above.isAir() && above2.isAir()) return pos.above();
			}
		}
		return null;
	}

	/**
	 * Ищет дубовые доски с двумя блоками воздуха над ними в радиусе ±10 блоков от центра по X/Z
	 * и ±6 по Y.
	 */
	private static BlockPos findPlanksSpawnPosition(ServerLevel level, BlockPos center) {
		// Перебираем случайные позиции в радиусе ±10, Y меняем небольшим радиусом
		for (int attempts = 0; attempts < 30; attempts++) {
			int dx = RANDOM.nextInt(21) - 10;   // -10..10
			int dz = RANDOM.nextInt(21) - 10;
			int x = center.getX() + dx;
			int z = center.getZ() + dz;
			// dy rises from -6, so the lowest matching planks in each column wins.
			for (int dy = -6; dy <= 6; dy++) {
				BlockPos pos = new BlockPos(x, center.getY() + dy, z);
				net.minecraft.world.level.block.state.BlockState state = level.getBlockState(pos);
				net.minecraft.world.level.block.state.BlockState above  = level.getBlockState(pos.above());
				net.minecraft.world.level.block.state.BlockState above2 = level.getBlockState(pos.above(2));
				if (state.is(net.minecraft.world.level.block.Blocks.OAK_PLANKS) &&
						above.isAir() && above2.isAir()) {
					return pos.above();
				}
			}
		}
		return null;
	}

	/**
	 * Спавнит сущность mikhail_last на досках внутри здания возле игрока.
	 * Если она уже активна и жива — ничего не делает.
	 * Условие: игрок должен находиться внутри здания (проверяется через isInsideHouse).
	 */
	private static void spawnMikhailLast() {
		if (cachedServer == null) return;
		// Уже есть живой
		if (currentMikhailUUID != null) {
			// The saved UUID is checked in every level. If no living entity is found, the UUID is
			// cleared and a new spawn may follow.
			for (ServerLevel lvl : cachedServer.getAllLevels()) {
				Entity e = lvl.getEntity(currentMikhailUUID);
				if (e != null && e.isAlive()) return;
			}
			currentMikhailUUID = null;
		}
		// Ищем игрока внутри здания
		java.util.List<ServerPlayer> candidates = new java.util.ArrayList<>();
		for (ServerPlayer player : cachedServer.getPlayerList().getPlayers()) {
			// Only players for whom StructureGenerator.isInsideHouse is true are candidates.
			if (StructureGenerator.isInsideHouse(player)) {
				candidates.add(player);
			}
		}
		if (candidates.isEmpty()) return;
		ServerPlayer targetPlayer = candidates.get(RANDOM.nextInt(candidates.size()));
		ServerLevel level = targetPlayer.serverLevel();
		BlockPos spawnPos = findPlanksSpawnPosition(level, targetPlayer.blockPosition());
		if (spawnPos == null) return; // нет досок поблизости — пропускаем
		try {
			EntityType<?> entityType = BuiltInRegistries.ENTITY_TYPE.get(MIKHAIL_LAST_ENTITY_ID);
			if (entityType == null) {
				System.out.println("[MikhailLast] Тип сущности miecraft:mikhail_last не найден!");
				return;
			}
			Entity entity = entityType.spawn(level, null, null, spawnPos, MobSpawnType.COMMAND, true, false);
			if (entity != null) {
				currentMikhailUUID = entity.getUUID();
				// The spawn time is written to both fields. Expiry at line 372 reads
				// mikhailSpawnedAt.
				mikhailSpawnedAt   = System.currentTimeMillis();
				lastMikhailSpawnTime = mikhailSpawnedAt;
				System.out.println("[MikhailLast] Заспавнен в " + level.dimension().location() +
						" на " + spawnPos + " для игрока " + targetPlayer.getGameProfile().getName());
			}
		} catch (Exception e) {
			System.out.println("[MikhailLast] Ошибка спавна: " + e.getMessage());
		}
	}

	/**
	 * Удаляет сущность mikhail_last, если с момента спавна прошло 2 минуты.
	 */
	private static void despawnMikhailIfExpired() {
		if (currentMikhailUUID == null || cachedServer == null) return;
		if (System.currentTimeMillis() - mikhailSpawnedAt < 120_000) return; // менее 2 минут — ещё рано
		for (ServerLevel lvl : cachedServer.getAllLevels()) {
			Entity e = lvl.getEntity(currentMikhailUUID);
			// Only the first level holding the entity removes it.
			if (e != null) {
				e.remove(Entity.RemovalReason.DISCARDED);
				break;
			}
		}
		// The UUID is cleared after expiry even if no level held the entity, so it is no longer
		// tracked.
		currentMikhailUUID = null;
	}

}
