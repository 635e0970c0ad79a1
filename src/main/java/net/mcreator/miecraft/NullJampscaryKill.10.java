package net.mcreator.miecraft;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

@EventBusSubscriber
public class NullJampscaryKill {

	private static final Map<UUID, ReputationLevel> playerReputation = new ConcurrentHashMap<>();
	private static final ReputationLevel DEFAULT_REPUTATION = ReputationLevel.NORMAL;
	private static long lastNullSpawnTime = 0;

	private static long nextSpawnDelay = 0;
	private static long worldStartTime = 0;
	private static long lastMessageTime = 0;
	private static long lastSongTime = 0;
	private static boolean worldStarted = false;
	private static MinecraftServer cachedServer = null;
	private static boolean achievementGiven = false;

	private static long nextDoorToggleTime = 0;
	private static final List<String> MANDATORY_STRUCTURE_NAMES = List.of("house", "pik", "statua", "hause2");
	private static final List<String> SIDE_STRUCTURE_NAMES = List.of("portal", "maboi", "fire", "teserakt");
	private static long lastMandatoryStructureSpawnTime = 0;
	private static long lastSideStructureSpawnTime = 0;
	/**
	 * A value of -1 means no interval has been chosen yet, and the countdown getters return -1 for
	 * it.
	 */
	private static volatile long currentMandatoryStructureIntervalMs = -1;
	private static volatile long currentSideStructureIntervalMs = -1;
	private static final ResourceLocation TELEPORTER_BLOCK_ID = ResourceLocation.parse("miecraft:teleporter");
	private static final ResourceLocation RUIN_TELEPORTER_BLOCK_ID = ResourceLocation.parse("miecraft:telepoeterstatua");
	private static final Map<BlockPos, String> teleporterMap = new ConcurrentHashMap<>();
	private static final Map<BlockPos, ResourceLocation> teleporterDimensionMap = new ConcurrentHashMap<>();
	private static final Map<BlockPos, String> ruinTeleporterMap = new ConcurrentHashMap<>();
	private static final Map<BlockPos, ResourceLocation> ruinTeleporterDimensionMap = new ConcurrentHashMap<>();
	private static final Map<UUID, Long> lastTeleporterUseTime = new ConcurrentHashMap<>();
	private static final Map<UUID, Long> lastRuinTeleporterUseTime = new ConcurrentHashMap<>();

	@SubscribeEvent
	public static void onServerStart(ServerStartingEvent event) {
		cachedServer = event.getServer();
		StructureGenerator.server = event.getServer();

		// The server is handed to the data store before any load call below.
		SharedDataStore.setServer(cachedServer);
		SharedDataStore.loadConfig();
		SharedDataStore.loadRandomEventOverrides();
		loadTimerData();
		loadReputationData();
		loadReputationBlocksData();
		loadStructureBlocksData();
		loadStructureZonesData();
		loadTeleporterData();
		loadRuinTeleporterData();
		loadMobsWatchingData();

		// Сбрасываем состояние генератора дома и загружаем сохранённые данные
		StructureGenerator.houseDataMap.clear();
		StructureGenerator.houseLocations.clear();
		StructureGenerator.houseActiveGenerations.clear();
		StructureGenerator.pendingTorchChecks.clear();
		// Loading runs after clearing, so only saved house data remains. Static state can outlive
		// one server in the same JVM.
		StructureGenerator.loadHouseData();

		RandomEvents_onServerStart(cachedServer);
		// The door toggle schedule starts from 0 on every server start and is not restored.
		nextDoorToggleTime = 0;

		// Timers are reset only while worldStarted is false. Otherwise the values already held are
		// kept, and only an unset spawn delay (0) is rolled again, so restarts do not push back
		// pending spawns.
		if (!worldStarted) {
			// Первый запуск — ставим таймеры
			worldStartTime = System.currentTimeMillis();
			lastMessageTime = worldStartTime;
			lastSongTime = worldStartTime;
			worldStarted = true;
			achievementGiven = false;
			lastNullSpawnTime = System.currentTimeMillis();
			rollNextSpawnDelay();
			lastMandatoryStructureSpawnTime = System.currentTimeMillis();
			lastSideStructureSpawnTime = System.currentTimeMillis();
			saveTimerData();
		} else {
			// Рестарт сервера — подбираем следующий интервал если ещё не был сгенерирован
			if (nextSpawnDelay == 0) rollNextSpawnDelay();
			saveTimerData();
		}

		System.out.println("[HouseGenerator] ===== БЕСКОНЕЧНЫЙ ГЕНЕРАТОР ДОМА ЗАПУЩЕН =====");
		System.out.println("[Teleporter] Система телепортеров инициализирована, загружено записей: " + teleporterMap.size());
		System.out.println("[RuinTeleporter] Система телепортеров руин инициализирована, загружено записей: " + ruinTeleporterMap.size());
		System.out.println("[MobsWatching] Система Mobs Are Watching инициализирована");
	}

	@SubscribeEvent
	public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		// Any single player's logout saves all shared data. Per-player cooldowns are dropped, so
		// those maps only hold players who are online or have not logged out.
		saveTimerData();
		saveReputationData();
		saveReputationBlocksData();
		saveStructureBlocksData();
		saveTeleporterData();
		saveRuinTeleporterData();
		if (event.getEntity() instanceof net.minecraft.server.level.ServerPlayer player) {
			lastTeleporterUseTime.remove(player.getUUID());
			lastRuinTeleporterUseTime.remove(player.getUUID());
		}
	}

	@SubscribeEvent
	public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof net.minecraft.server.level.ServerPlayer player) {
			java.util.UUID uuid = player.getUUID();
			ReputationLevel rep = getPlayerReputationInternal(uuid);
			// The decision rests on whether a key exists, so a stored reputation is never
			// overwritten. Only an unknown UUID gets NORMAL and an immediate save.
			if (rep == DEFAULT_REPUTATION && !playerReputation.containsKey(uuid)) {
				// Новый игрок — создаём запись NORMAL
				playerReputation.put(uuid, DEFAULT_REPUTATION);
				saveReputationData();
			}
		}
	}

	@SubscribeEvent
	public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
		LevelAccessor levelAccessor = event.getLevel();
		if (levelAccessor.isClientSide()) return;
		if (!(levelAccessor instanceof ServerLevel level)) return;

		BlockPos pos = event.getPos();
		BlockState state = event.getState();
		// Генератор тоннелей
		Block tunnelStarter = BuiltInRegistries.BLOCK.get(ResourceLocation.parse("miecraft:tunnelstarter"));
		// The tunnel starter returns early, so a block matching it never reaches the teleporter
		// checks below.
		if (state.getBlock() == tunnelStarter) {
			// Генерация на этой позиции уже идёт
			if (StructureGenerator.activeGenerations.contains(pos)) return;
			StructureGenerator.generateInfiniteTunnel(level, pos);
			return;
		}

		// Телепортер, поставленный вручную
		Block teleporterBlock = BuiltInRegistries.BLOCK.get(TELEPORTER_BLOCK_ID);
		// The defaulted block registry resolves an unknown id to air. Excluding air keeps an
		// unregistered teleporter id from matching anything.
		if (teleporterBlock != null && teleporterBlock != Blocks.AIR && state.getBlock() == teleporterBlock) {
			// The event position may be mutable. Keys are copied with immutable() so they cannot
			// change while stored in the map.
			teleporterMap.put(pos.immutable(), "manual");
			// Запоминаем измерение телепортера
			teleporterDimensionMap.put(pos.immutable(), level.dimension().location());
			// Teleporter data is saved on every placement, not only at logout.
			saveTeleporterData();
			System.out.println("[Teleporter] Телепортер размещён вручную и зарегистрирован на " + pos);
		}

		// Телепортер руин, поставленный вручную
		Block ruinTeleporterBlock = BuiltInRegistries.BLOCK.get(RUIN_TELEPORTER_BLOCK_ID);
		// This check is a separate if, not an else, so one placement can register in both maps if
		// both ids resolve to the same block.
		if (ruinTeleporterBlock != null && ruinTeleporterBlock != Blocks.AIR && state.getBlock() == ruinTeleporterBlock) {
			ruinTeleporterMap.put(pos.immutable(), "manual");
			ruinTeleporterDimensionMap.put(pos.immutable(), level.dimension().location());
			saveRuinTeleporterData();
			System.out.println("[RuinTeleporter] Телепортер руин размещён вручную и зарегистрирован на " + pos);
		}
	}

	/**
	 * The player is only null-checked and named in the log here.
	 */
	public static void manualSpawnJumpscare(ServerPlayer player) {
		if (player == null) return;
		spawnNullEntity();
		System.out.println("[NullJumpscare] Ручной спавн NULL для " + player.getName().getString());
	}

	public static void manualSpawnSkyNull() {
		spawnSkyNullEntity();
		System.out.println("[NullSkySpawn] Ручной спавн небесного NULL");
	}

	public static void manualToggleDoors() {
		performRandomDoorTrapdoorToggle();
		System.out.println("[DoorsToggle] Ручное срабатывание люков/дверей");
	}

	public static void manualGlitchMessage() {
		sendGlitchMessage();
		System.out.println("[GlitchMessages] Ручная отправка глюч-сообщения");
	}

	public static void manualPlaySong() {
		playRandomSong();
		System.out.println("[GlitchMessages] Ручное воспроизведение песни");
	}

	public static void manualGrantAchievement() {
		grantAchievement();
		System.out.println("[GlitchMessages] Ручная выдача достижения");
	}

	// =====================================================================
	// === РАНДОМНЫЕ СОБЫТИЯ ===
	// Событие: ключ, имя, интервал min/max в минутах, шанс, фазы и репутации.
	// =====================================================================
	private record RandomEventDef(String key, String displayName, int minMinutes, int maxMinutes, int chancePercent,
			java.util.Set<Telegramcontrolmod.Phase> phases,
			java.util.Set<ReputationLevel> reputations) {}

	private static final java.util.Set<Telegramcontrolmod.Phase> RE_PHASES_1_2_3 =
			java.util.EnumSet.of(Telegramcontrolmod.Phase.PHASE_1, Telegramcontrolmod.Phase.PHASE_2, Telegramcontrolmod.Phase.PHASE_3);
	private static final java.util.Set<Telegramcontrolmod.Phase> RE_PHASE_1_ONLY =
			java.util.EnumSet.of(Telegramcontrolmod.Phase.PHASE_1);
	private static final java.util.Set<Telegramcontrolmod.Phase> RE_PHASES_1_2 =
			java.util.EnumSet.of(Telegramcontrolmod.Phase.PHASE_1, Telegramcontrolmod.Phase.PHASE_2);
	private static final java.util.Set<ReputationLevel> RE_BAD_OR_TERRIBLE =
			java.util.EnumSet.of(ReputationLevel.BAD, ReputationLevel.TERRIBLE);
	private static final java.util.Set<ReputationLevel> RE_TERRIBLE_ONLY =
			java.util.EnumSet.of(ReputationLevel.TERRIBLE);
	private static final java.util.Set<ReputationLevel> RE_EXCELLENT_ONLY =
			java.util.EnumSet.of(ReputationLevel.EXCELLENT);

	/**
	 * Each entry gives a key, a display name, an interval of minMinutes to maxMinutes, a chance in
	 * percent, the phases it runs in and an optional reputation set, which is null for most
	 * entries.
	 */
	private static final List<RandomEventDef> RANDOM_EVENTS = List.of(
		new RandomEventDef("closemenu",       "Close Menu",       8, 15, 100, RE_PHASES_1_2_3, null),
		new RandomEventDef("damage",          "Damage",          10, 15,  50, RE_PHASES_1_2_3, null),
		new RandomEventDef("experience",      "Experience",      10, 30,  30, RE_PHASES_1_2_3, null),
		new RandomEventDef("setonfire",       "Set On Fire",     10, 20,  50, RE_PHASES_1_2_3, RE_BAD_OR_TERRIBLE),
		new RandomEventDef("push",            "Push",             8, 18,  80, RE_PHASES_1_2_3, null),
		new RandomEventDef("lookdamage",      "Look and Damage", 15, 25,  50, RE_PHASES_1_2_3, null),
		new RandomEventDef("settime",         "Set Random Time Of Day", 5, 12, 80, RE_PHASE_1_ONLY, null),
		new RandomEventDef("explode",         "Explode Base",    25, 40, 15, RE_PHASES_1_2_3, RE_TERRIBLE_ONLY),
		new RandomEventDef("nullpar",         "Nullpar Particles",8, 15, 30, RE_PHASES_1_2, null),
		new RandomEventDef("nothing",         "Nothing",         15, 30,  25, RE_PHASES_1_2_3, null),
		new RandomEventDef("jframe",          "JFrame Glitch",   10, 15, 20, RE_PHASES_1_2_3, null),
		// --- Пугающие меню ---
		new RandomEventDef("menu_leavenow",   "Scary Menu (Leave Now)",10,20,100, RE_PHASES_1_2_3, null),
		new RandomEventDef("menu_goodluck",   "Scary Menu (Goodluck)", 10,20,100, RE_PHASES_1_2_3, null),
		new RandomEventDef("chunkscare",      "Chunk Render Scare",10, 20, 100, RE_PHASES_1_2_3, null),
		// --- Сундук репутации ---
		new RandomEventDef("reputationchest", "Reputation Chest",  10, 30, 100, RE_PHASES_1_2_3, RE_EXCELLENT_ONLY),
		new RandomEventDef("mobswatching",    "Mobs Are Watching",  15, 30, 100, RE_PHASES_1_2_3, null)
	);

	private static final java.util.Map<String, Long> randomEventNextTriggerAt = new java.util.concurrent.ConcurrentHashMap<>();
	private static volatile boolean randomEventsLoaded = false;
	private static final Object RANDOM_EVENTS_LOCK = new Object();

	/**
	 * A new list is built on each call, in the order of RANDOM_EVENTS.
	 */
	public static java.util.List<String> eventKeys() {
		java.util.List<String> keys = new java.util.ArrayList<>();
		for (RandomEventDef def : RANDOM_EVENTS) keys.add(def.key());
		return keys;
	}
	private static RandomEventDef findRandomEventByKey(String key) {
		// The key match ignores case, so "DAMAGE" finds "damage".
		for (RandomEventDef def : RANDOM_EVENTS) if (def.key().equalsIgnoreCase(key)) return def;
		return null;
	}
	public static int[] getRandomEventDefaults(String key) {
		RandomEventDef def = findRandomEventByKey(key);
		// An unknown key gets the fallback {5, 15, 50}. A new array is returned on each call.
		if (def == null) return new int[]{5, 15, 50};
		return new int[]{def.minMinutes(), def.maxMinutes(), def.chancePercent()};
	}
	public static String getRandomEventDisplayName(String key) {
		RandomEventDef def = findRandomEventByKey(key);
		// An unknown key is returned unchanged as its own display name.
		return def != null ? def.displayName() : key;
	}
	// Сколько секунд осталось до ближайшего срабатывания события.
	// Возвращает -1, если событие неактивно (фаза IDLE / нет таймера события).
	public static long getRandomEventSecondsUntilNext(String key) {
		// The phase is checked before loading, so an IDLE server never loads event timers from
		// this call.
		if (!Telegramcontrolmod.isPhase1OrHigher()) return -1L;
		ensureRandomEventsLoaded();
		// This lookup uses the key exactly as given, unlike findRandomEventByKey.
		Long next = randomEventNextTriggerAt.get(key);
		if (next == null) return -1L;
		long remainingMs = next - System.currentTimeMillis();
		// Integer division truncates and overdue events clamp to 0. For example, 1999 ms left
		// gives 1, and -500 ms gives 0.
		return Math.max(0L, remainingMs / 1000L);
	}
	// Сколько секунд осталось до ближайшего обязательного строения.
	// Возвращает -1, если интервал ещё не задан.
	public static long getMandatoryStructureSecondsUntilNext() {
		if (currentMandatoryStructureIntervalMs < 0L) return -1L;
		// For example, last spawn at 1,000,000, an interval of 600,000 and now at 1,300,000 leave
		// 300,000 ms, which is 300 s.
		long remainingMs = lastMandatoryStructureSpawnTime + currentMandatoryStructureIntervalMs - System.currentTimeMillis();
		return Math.max(0L, remainingMs / 1000L);
	}
	public static long getSideStructureSecondsUntilNext() {
		if (currentSideStructureIntervalMs < 0L) return -1L;
		long remainingMs = lastSideStructureSpawnTime + currentSideStructureIntervalMs - System.currentTimeMillis();
		return Math.max(0L, remainingMs / 1000L);
	}
	// Принудительно заспавнить строение из списка обязательных прямо сейчас.
	// Возвращает false если сервер не доступен или нет игроков для позиции спавна.
	public static boolean forceSpawnMandatoryStructure() {
		if (cachedServer == null) return false;
		java.util.List<ServerPlayer> players = cachedServer.getPlayerList().getPlayers();
		if (players.isEmpty()) return false;
		// A true result only means a server and at least one player were present and the attempt
		// ran. It does not report whether a structure was placed.
		trySpawnStructureFromList(MANDATORY_STRUCTURE_NAMES, true, System.currentTimeMillis());
		return true;
	}
	public static boolean forceSpawnSideStructure() {
		if (cachedServer == null) return false;
		java.util.List<ServerPlayer> players = cachedServer.getPlayerList().getPlayers();
		if (players.isEmpty()) return false;
		trySpawnStructureFromList(SIDE_STRUCTURE_NAMES, false, System.currentTimeMillis());
		return true;
	}

	// Вызывается при старте сервера: сбрасывает таймеры случайных событий
	// и загружает их заново, если уже идёт Фаза 1 или выше.
	private static void RandomEvents_onServerStart(MinecraftServer server) {
		// Both the map and the loaded flag are reset under RANDOM_EVENTS_LOCK, so code holding
		// that lock sees them change together.
		synchronized (RANDOM_EVENTS_LOCK) {
			randomEventNextTriggerAt.clear();
			randomEventsLoaded = false;
		}
		// While IDLE, the timer map stays empty, so every getRandomEventSecondsUntilNext call
		// returns -1.
		if (!Telegramcontrolmod.isPhase1OrHigher()) {
			// На IDLE-сервере таймеры не запускаем
			System.out.println("[RandomEvents] Фаза ещё IDLE — таймеры не инициализируются, ждём старта Фазы 1");
			return;
		}
		ensureRandomEventsLoaded();
		System.out.println("[RandomEvents] Инициализировано (рестарт сервера в Фазе " + Telegramcontrolmod.getCurrentPhase() + "), событий: " + RANDOM_EVENTS.size());
	}

}
