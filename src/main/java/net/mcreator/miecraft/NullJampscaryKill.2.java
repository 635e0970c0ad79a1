package net.mcreator.miecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.common.EventBusSubscriber;

/**
 * Static event handlers of this class are registered on the event bus without explicit
 * registration.
 */
@EventBusSubscriber
public class NullJampscaryKill {

	/**
	 * All state is static, so it is shared by every world loaded in this JVM until replaced by a
	 * load. ConcurrentHashMap rejects null keys and values.
	 */
	private static final Map<UUID, ReputationLevel> playerReputation = new ConcurrentHashMap<>();
	private static final Map<UUID, Integer> playerBrokenBlocksCounter = new ConcurrentHashMap<>();

	private static long lastNullSpawnTime = 0;
	private static long nextSpawnDelay = 0;

	private static long lastSkyNullSpawnTime = 0;
	private static long nextSkySpawnDelay = 0;

	private static final Map<UUID, Integer> jumpscareVersionByEntity = new ConcurrentHashMap<>();

	private static long worldStartTime = 0;
	private static long lastMessageTime = 0;
	private static long lastSongTime = 0;
	private static boolean worldStarted = false;
	private static boolean achievementGiven = false;
	private static long lastWhyEventTime = 0;
	private static long nextWhyEventDelay = 0;
	private static long lastOpenGlEventTime = 0;
	private static long nextOpenGlEventDelay = 0;
	private static long lastLightningEventTime = 0;
	private static long nextLightningEventDelay = 0;
	
	private static long lastMandatoryStructureSpawnTime = 0;
	private static long lastSideStructureSpawnTime = 0;
	// Случайные интервалы между спавнами (в мс). -1 = ещё не выбран
	private static volatile long currentMandatoryStructureIntervalMs = -1L;
	private static volatile long currentSideStructureIntervalMs = -1L;

	/** Roll случайного интервала между спавнами главных структур (в мс) по границам из SharedDataStore. */
	private static long rollMandatoryStructureIntervalMs() {
		int min = SharedDataStore.mainStructureMinMinutes;
		int max = SharedDataStore.mainStructureMaxMinutes;
		// The clamp keeps nextInt's bound above its origin; with equal limits the roll always
		// returns min. Example: min 20, max 40 gives 20..40 minutes inclusive, and 30 becomes
		// 1_800_000 ms.
		if (max < min) max = min;
		int minutes = java.util.concurrent.ThreadLocalRandom.current().nextInt(min, max + 1);
		// The long literal makes the product long, so large minute counts do not wrap as int.
		return minutes * 60_000L;
	}

	/** Roll случайного интервала между спавнами побочных структур (в мс) по границам из SharedDataStore. */
	private static long rollSideStructureIntervalMs() {
		int min = SharedDataStore.sideStructureMinMinutes;
		int max = SharedDataStore.sideStructureMaxMinutes;
		if (max < min) max = min;
		int minutes = java.util.concurrent.ThreadLocalRandom.current().nextInt(min, max + 1);
		return minutes * 60_000L;
	}
	private static final int STRUCTURE_ZONE_RADIUS = 16;
	/**
	 * CopyOnWriteArrayList lets saveStructureZonesData iterate a snapshot while zones are added
	 * concurrently.
	 */
	private static final List<AABB> spawnedStructureZones = new CopyOnWriteArrayList<>();
	private static final Map<UUID, Integer> playerStructureBrokenBlocksCounter = new ConcurrentHashMap<>();
	/**
	 * Counts broken blocks per player inside structure zones; saved and loaded with
	 * saveStructureBlocksData and loadStructureBlocksData.
	 */
	private static final int BLOCKS_PER_STRUCTURE_REPUTATION_PENALTY = 10;

	/**
	 * Parsed as namespace:path; the dimension must be registered under this exact id for the key
	 * to resolve.
	 */
	private static final net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> THE_N_ILLS_KEY =
			net.minecraft.resources.ResourceKey.create(
					net.minecraft.core.registries.Registries.DIMENSION,
					net.minecraft.resources.ResourceLocation.parse("miecraft:the_n_ills"));

	private static final net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> HOMES_DIMENSION_KEY =
			net.minecraft.resources.ResourceKey.create(
					net.minecraft.core.registries.Registries.DIMENSION,
					net.minecraft.resources.ResourceLocation.parse("miecraft:homes"));

	private static final net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> RUIN_DIMENSION_KEY =
			net.minecraft.resources.ResourceKey.create(
					net.minecraft.core.registries.Registries.DIMENSION,
					net.minecraft.resources.ResourceLocation.parse("miecraft:ruin"));

	// ID блоков Homes
	private static final net.minecraft.resources.ResourceLocation TELEPORTER_BLOCK_ID =
			net.minecraft.resources.ResourceLocation.parse("miecraft:teleporter");
	private static final net.minecraft.resources.ResourceLocation HOME_BLOCK_ID =
			net.minecraft.resources.ResourceLocation.parse("miecraft:home");

	// ID блоков Ruin
	private static final net.minecraft.resources.ResourceLocation RUIN_TELEPORTER_BLOCK_ID =
			net.minecraft.resources.ResourceLocation.parse("miecraft:telepoeterstatua");
	private static final net.minecraft.resources.ResourceLocation RUIN_BLOCK_ID =
			net.minecraft.resources.ResourceLocation.parse("miecraft:ruin_block");

	private static final java.util.Map<BlockPos, String> teleporterMap = new ConcurrentHashMap<>();

	// Значения — ResourceLocation измерения
	private static final java.util.Map<BlockPos, net.minecraft.resources.ResourceLocation> teleporterDimensionMap = new ConcurrentHashMap<>();
	// Карты телепортов Ruin
	private static final java.util.Map<BlockPos, String> ruinTeleporterMap = new ConcurrentHashMap<>();
	private static final java.util.Map<BlockPos, net.minecraft.resources.ResourceLocation> ruinTeleporterDimensionMap = new ConcurrentHashMap<>();
    private static volatile BlockPos cachedRuinSpawn = null;
	private static final int TELEPORTER_SCAN_RADIUS = 16;

	// Дефолтные спавны измерений
	private static final net.minecraft.core.BlockPos HOMES_DEFAULT_SPAWN = new net.minecraft.core.BlockPos(0, 100, 0);
	private static final net.minecraft.core.BlockPos RUIN_DEFAULT_SPAWN = new net.minecraft.core.BlockPos(0, 100, 0);

	// Кулдаун использования телепорта
	private static final java.util.Map<java.util.UUID, Long> lastTeleporterUseTime = new java.util.concurrent.ConcurrentHashMap<>();
	/**
	 * Milliseconds; uses by one player closer together than 1.5 s are measured against the time
	 * stored per UUID.
	 */
	private static final long TELEPORTER_USE_COOLDOWN_MS = 1500L;

	// Кулдаун использования руинного телепорта
	private static final java.util.Map<java.util.UUID, Long> lastRuinTeleporterUseTime = new java.util.concurrent.ConcurrentHashMap<>();
	private static final long RUIN_TELEPORTER_USE_COOLDOWN_MS = 1500L;

	private static final net.minecraft.resources.ResourceLocation NULL_ENTITY_ID =
			net.minecraft.resources.ResourceLocation.parse("miecraft:null_jampscary");
	private static final ConcurrentHashMap<UUID, Long> processedEntities = new ConcurrentHashMap<>();
	private static final long CLEANUP_DELAY = 5000;

	private static final String MOBS_WATCHING_SECTION = "mobsWatching";
	private static final int MOBS_WATCHING_RADIUS = 64;
	/**
	 * At 20 ticks per second this is 5 minutes.
	 */
	private static final int MOBS_WATCHING_DURATION_TICKS = 6000;

	private static void saveTimerData() {
		try {
			JsonObject obj = new JsonObject();
			obj.addProperty("worldStartTime", worldStartTime);
			obj.addProperty("lastMessageTime", lastMessageTime);
			obj.addProperty("lastSongTime", lastSongTime);
			obj.addProperty("worldStarted", worldStarted);
			obj.addProperty("achievementGiven", achievementGiven);
			obj.addProperty("lastNullSpawnTime", lastNullSpawnTime);
			obj.addProperty("nextSpawnDelay", nextSpawnDelay);
			obj.addProperty("lastSkyNullSpawnTime", lastSkyNullSpawnTime);
			obj.addProperty("nextSkySpawnDelay", nextSkySpawnDelay);
			obj.addProperty("lastMandatoryStructureSpawnTime", lastMandatoryStructureSpawnTime);
			obj.addProperty("lastSideStructureSpawnTime", lastSideStructureSpawnTime);
			obj.addProperty("lastWhyEventTime", lastWhyEventTime);
			obj.addProperty("nextWhyEventDelay", nextWhyEventDelay);
			obj.addProperty("lastOpenGlEventTime", lastOpenGlEventTime);
			obj.addProperty("nextOpenGlEventDelay", nextOpenGlEventDelay);
			obj.addProperty("lastLightningEventTime", lastLightningEventTime);
			obj.addProperty("nextLightningEventDelay", nextLightningEventDelay);
			// The section name must match the one loadTimerData checks and reads.
			SharedDataStore.setSection("glitchTimer", obj);
			// Сохраняем версии скримеров вместе с остальными таймерами
			saveJumpscareVersionsData();
		} catch (Exception e) {
			System.out.println("[GlitchMessages] Ошибка сохранения: " + e.getMessage());
		}
	}

	private static void loadTimerData() {
		try {
			// Returning here leaves the whole method, so when there is no glitchTimer section the
			// scare versions below are not loaded either. Their load only runs after the try
			// finishes or fails.
			if (!SharedDataStore.hasSection("glitchTimer")) return;
			JsonObject obj = SharedDataStore.getObject("glitchTimer");
			// These five keys are required. If one is missing, get returns null and the call
			// throws. The catch then logs it. Fields already assigned keep their loaded values and
			// the rest keep whatever they held before.
			worldStartTime = obj.get("worldStartTime").getAsLong();
			lastMessageTime = obj.get("lastMessageTime").getAsLong();
			// Defaults to 0 for saves made without this key, unlike the required keys around it.
			lastSongTime = obj.has("lastSongTime") ? obj.get("lastSongTime").getAsLong() : 0;
			worldStarted = obj.get("worldStarted").getAsBoolean();
			achievementGiven = obj.get("achievementGiven").getAsBoolean();
			lastNullSpawnTime = obj.has("lastNullSpawnTime") ? obj.get("lastNullSpawnTime").getAsLong() : 0;
			nextSpawnDelay = obj.has("nextSpawnDelay") ? obj.get("nextSpawnDelay").getAsLong() : 0;
			lastSkyNullSpawnTime = obj.has("lastSkyNullSpawnTime") ? obj.get("lastSkyNullSpawnTime").getAsLong() : 0;
			nextSkySpawnDelay = obj.has("nextSkySpawnDelay") ? obj.get("nextSkySpawnDelay").getAsLong() : 0;
			// Older saves have a single lastStructureSpawnTime. It seeds both the main and side
			// timers when their own keys are absent, and is 0 when it is absent too.
			long legacyStructureSpawnTime = obj.has("lastStructureSpawnTime") ? obj.get("lastStructureSpawnTime").getAsLong() : 0;
			lastMandatoryStructureSpawnTime = obj.has("lastMandatoryStructureSpawnTime") ? obj.get("lastMandatoryStructureSpawnTime").getAsLong() : legacyStructureSpawnTime;
			lastSideStructureSpawnTime = obj.has("lastSideStructureSpawnTime") ? obj.get("lastSideStructureSpawnTime").getAsLong() : legacyStructureSpawnTime;
			// Unlike the fields above, which fall back to 0, a missing key here leaves the current
			// in-memory value unchanged.
			if (obj.has("lastWhyEventTime")) lastWhyEventTime = obj.get("lastWhyEventTime").getAsLong();
			if (obj.has("nextWhyEventDelay")) nextWhyEventDelay = obj.get("nextWhyEventDelay").getAsLong();
			if (obj.has("lastOpenGlEventTime")) lastOpenGlEventTime = obj.get("lastOpenGlEventTime").getAsLong();
			if (obj.has("nextOpenGlEventDelay")) nextOpenGlEventDelay = obj.get("nextOpenGlEventDelay").getAsLong();
			if (obj.has("lastLightningEventTime")) lastLightningEventTime = obj.get("lastLightningEventTime").getAsLong();
			if (obj.has("nextLightningEventDelay")) nextLightningEventDelay = obj.get("nextLightningEventDelay").getAsLong();
		} catch (Exception e) {
			System.out.println("[GlitchMessages] Ошибка загрузки: " + e.getMessage());
		}
		// Загружаем версии скримеров из отдельной секции
		loadJumpscareVersionsData();
	}

	// Сохраняем карту "UUID сущности скримера → выданная версия" через SharedDataStore.
	private static void saveJumpscareVersionsData() {
		try {
			JsonObject obj = new JsonObject();
			for (Map.Entry<UUID, Integer> entry : jumpscareVersionByEntity.entrySet()) {
				obj.addProperty(entry.getKey().toString(), entry.getValue());
			}
			SharedDataStore.setSection("nullJumpscareVersions", obj);
		} catch (Exception e) {
			System.out.println("[NullJumpscare] Ошибка сохранения версий скримера: " + e.getMessage());
		}
	}

	private static void loadJumpscareVersionsData() {
		try {
			if (!SharedDataStore.hasSection("nullJumpscareVersions")) return;
			JsonObject obj = SharedDataStore.getObject("nullJumpscareVersions");
			// The map is cleared only once the section exists and was read. A missing section
			// leaves the in-memory versions as they are.
			jumpscareVersionByEntity.clear();
			for (Map.Entry<String, com.google.gson.JsonElement> entry : obj.entrySet()) {
				// Only IllegalArgumentException is skipped per entry, which covers a malformed
				// UUID key and NumberFormatException. Any other error reaches the outer catch, and
				// the entries not yet read are lost after the clear above.
				try {
					UUID uuid = UUID.fromString(entry.getKey());
					int version = entry.getValue().getAsInt();
					jumpscareVersionByEntity.put(uuid, version);
				} catch (IllegalArgumentException ignored) {}
			}
		} catch (Exception e) {
			System.out.println("[NullJumpscare] Ошибка загрузки версий скримера: " + e.getMessage());
		}
	}

	private static void saveReputationData() {
		try {
			JsonObject obj = new JsonObject();
			JsonObject reps = new JsonObject();
			for (Map.Entry<UUID, ReputationLevel> entry : playerReputation.entrySet()) {
				reps.addProperty(entry.getKey().toString(), entry.getValue().name());
			}
			obj.add("playerReputations", reps);
			SharedDataStore.setSection("nullReputation", obj);
		} catch (Exception e) {
			System.out.println("[Reputation] Ошибка сохранения репутации: " + e.getMessage());
		}
	}

	private static void loadReputationData() {
		try {
			if (!SharedDataStore.hasSection("nullReputation")) return;
			JsonObject obj = SharedDataStore.getObject("nullReputation");
			// Cleared only when the section exists. An entry with a bad UUID or level is dropped
			// silently.
			playerReputation.clear();
			if (obj.has("playerReputations")) {
				JsonObject reps = obj.getAsJsonObject("playerReputations");
				for (String uuidStr : reps.keySet()) {
					try {
						UUID uuid = UUID.fromString(uuidStr);
						// Levels are stored by enum constant name (see saveReputationData). A
						// saved name that no longer exists is skipped, so renaming a constant
						// drops those players' reputation on load.
						ReputationLevel level = ReputationLevel.valueOf(reps.get(uuidStr).getAsString());
						playerReputation.put(uuid, level);
					} catch (Exception ignored) {}
				}
			}
			System.out.println("[Reputation] Загружены репутации для " + playerReputation.size() + " игроков");
		} catch (Exception e) {
			System.out.println("[Reputation] Ошибка загрузки репутации: " + e.getMessage());
		}
	}
	
	private static void saveReputationBlocksData() {
		try {
			JsonObject obj = new JsonObject();
			for (Map.Entry<UUID, Integer> entry : playerBrokenBlocksCounter.entrySet()) {
				obj.addProperty(entry.getKey().toString(), entry.getValue());
			}
			SharedDataStore.setSection("nullReputationBlocks", obj);
		} catch (Exception e) {
			System.out.println("[Reputation] Ошибка сохранения счётчика блоков: " + e.getMessage());
		}
	}
	
	private static void loadReputationBlocksData() {
		try {
			if (!SharedDataStore.hasSection("nullReputationBlocks")) return;
			JsonObject obj = SharedDataStore.getObject("nullReputationBlocks");
			playerBrokenBlocksCounter.clear();
			for (String uuidStr : obj.keySet()) {
				try {
					UUID uuid = UUID.fromString(uuidStr);
					int count = obj.get(uuidStr).getAsInt();
					playerBrokenBlocksCounter.put(uuid, count);
				} catch (Exception ignored) {}
			}
			System.out.println("[Reputation] Загружен счётчик блоков для " + playerBrokenBlocksCounter.size() + " игроков");
		} catch (Exception e) {
			System.out.println("[Reputation] Ошибка загрузки счётчика блоков: " + e.getMessage());
		}
	}

	// ─────────────────────────────────────────────────────────────────────────
	// Структуры: персистентные данные (зоны, штрафы репутации за ломку блоков)
	// ─────────────────────────────────────────────────────────────────────────

	private static void saveStructureBlocksData() {
		try {
			JsonObject obj = new JsonObject();
			for (Map.Entry<UUID, Integer> entry : playerStructureBrokenBlocksCounter.entrySet()) {
				obj.addProperty(entry.getKey().toString(), entry.getValue());
			}
			SharedDataStore.setSection("structureReputationBlocks", obj);
		} catch (Exception e) {
			System.out.println("[Reputation] Ошибка сохранения счётчика блоков структур: " + e.getMessage());
		}
	}

	private static void loadStructureBlocksData() {
		try {
			if (!SharedDataStore.hasSection("structureReputationBlocks")) return;
			JsonObject obj = SharedDataStore.getObject("structureReputationBlocks");
			// Same rules as the reputation block counter: cleared only when the section exists,
			// bad entries skipped.
			playerStructureBrokenBlocksCounter.clear();
			for (String uuidStr : obj.keySet()) {
				try {
					UUID uuid = UUID.fromString(uuidStr);
					playerStructureBrokenBlocksCounter.put(uuid, obj.get(uuidStr).getAsInt());
				} catch (Exception ignored) {}
			}
		} catch (Exception e) {
			System.out.println("[Reputation] Ошибка загрузки счётчика блоков структур: " + e.getMessage());
		}
	}

	private static void saveStructureZonesData() {
		try {
			JsonArray arr = new JsonArray();
			for (AABB zone : spawnedStructureZones) {
				// Each zone is stored as its six bounds. loadStructureZonesData reads back exactly
				// these key names.
				JsonObject obj = new JsonObject();
				obj.addProperty("minX", zone.minX);
				obj.addProperty("minY", zone.minY);
				obj.addProperty("minZ", zone.minZ);
				obj.addProperty("maxX", zone.maxX);
				obj.addProperty("maxY", zone.maxY);
				obj.addProperty("maxZ", zone.maxZ);
				arr.add(obj);
			}
			SharedDataStore.setSection("structureZones", arr);
		} catch (Exception e) {
			System.out.println("[Structure] Ошибка сохранения зон структур: " + e.getMessage());
		}
	}

	private static void loadStructureZonesData() {
		try {
			if (!SharedDataStore.hasSection("structureZones")) return;
			JsonArray arr = SharedDataStore.getArray("structureZones");
			spawnedStructureZones.clear();
			for (JsonElement el : arr) {
				// A malformed element ends the loop through the outer catch. Zones added before it
				// stay in the list.
				JsonObject obj = el.getAsJsonObject();
				spawnedStructureZones.add(new AABB(
						obj.get("minX").getAsDouble(), obj.get("minY").getAsDouble(), obj.get("minZ").getAsDouble(),
						obj.get("maxX").getAsDouble(), obj.get("maxY").getAsDouble(), obj.get("maxZ").getAsDouble()));
			}
			System.out.println("[Structure] Загружено зон структур: " + spawnedStructureZones.size());
		} catch (Exception e) {
			System.out.println("[Structure] Ошибка загрузки зон структур: " + e.getMessage());
		}
	}

}
