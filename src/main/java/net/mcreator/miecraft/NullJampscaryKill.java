package net.mcreator.miecraft;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.fml.common.EventBusSubscriber;

@EventBusSubscriber
public class NullJampscaryKill {
    // ==================== СИСТЕМА РЕПУТАЦИИ ====================
    public enum ReputationLevel {
        /**
         * Declaration order runs from worst to best, so ordinal() and compareTo rank reputation
         * the same way.
         */
        TERRIBLE("Ужасная"),      // Красный
        BAD("Плохая"),            // Красный
        NORMAL("Нормальная"),     // Белый
        GOOD("Хорошая"),          // Зелёный
        EXCELLENT("Отличная");    // Зелёный
        
        private final String displayName;
        
        ReputationLevel(String displayName) {
            this.displayName = displayName;
        }
        
        public String getDisplayName() {
            return displayName;
        }
        
        /**
         * Возвращает цвет для отображения репутации
         */
        public net.minecraft.ChatFormatting getColor() {
            // There is no default branch, so adding a constant breaks compilation until every
            // switch covers it.
            return switch (this) {
                case TERRIBLE, BAD -> net.minecraft.ChatFormatting.RED;
                case NORMAL -> net.minecraft.ChatFormatting.WHITE;
                case GOOD, EXCELLENT -> net.minecraft.ChatFormatting.GREEN;
            };
        }
        
        /**
         * Снижает репутацию на один уровень
         */
        public ReputationLevel downgrade() {
            // TERRIBLE is the floor: downgrading it returns itself, so repeated calls saturate
            // instead of throwing or wrapping.
            return switch (this) {
                case TERRIBLE -> TERRIBLE;
                case BAD -> TERRIBLE;
                case NORMAL -> BAD;
                case GOOD -> NORMAL;
                case EXCELLENT -> GOOD;
            };
        }

    }
    
    // Хранилище репутации игроков (UUID -> ReputationLevel)
    private static final Map<UUID, ReputationLevel> playerReputation = new ConcurrentHashMap<>();
    
    // Дефолтная репутация для новых игроков
    private static final ReputationLevel DEFAULT_REPUTATION = ReputationLevel.NORMAL;
    
    // ==================== СИСТЕМА ПОНИЖЕНИЯ РЕПУТАЦИИ ====================
    // Счетчик сломанных блоков для каждого игрока (UUID -> количество блоков)
    private static final Map<UUID, Integer> playerBrokenBlocksCounter = new ConcurrentHashMap<>();
    
    // Сколько блоков нужно сломать для понижения репутации
    private static final int BLOCKS_PER_REPUTATION_PENALTY = 20;

    /**
     * All spawn state below is static, so there is one timer per server process, shared by all
     * players and worlds.
     */
    private static long lastNullSpawnTime = 0;
    // Задержки спавна берутся из SharedDataStore (в минутах)
    private static long minSpawnDelayMs() { return SharedDataStore.groundNullMinMinutes * 60L * 1000L; }
    /**
     * Minutes are widened to long by 60L before multiplying, so large settings don't overflow int.
     * For example, 5 minutes gives 300000 ms. The sky and crawl helpers follow the same rule.
     */
    private static long maxSpawnDelayMs() { return SharedDataStore.groundNullMaxMinutes * 60L * 1000L; }
    private static long nextSpawnDelay = 0;
    private static final long NULL_SPAWN_RETRY_DELAY_MS = 8_000L;
    private static final int SPAWN_RADIUS = 50;
    private static boolean nullSpawned = false;
    private static java.util.UUID currentNullUUID = null;

    private static long lastSkyNullSpawnTime = 0;
    private static long minSkySpawnDelayMs() { return SharedDataStore.skyNullMinMinutes * 60L * 1000L; }
    private static long maxSkySpawnDelayMs() { return SharedDataStore.skyNullMaxMinutes * 60L * 1000L; }
    private static long nextSkySpawnDelay = 0;
    private static final int SKY_HEIGHT_MIN = 20;
    private static final int SKY_HEIGHT_MAX = 50;
    private static final int SKY_HORIZONTAL_RADIUS = 40;
    private static java.util.UUID currentSkyNullUUID = null;

    // ──────────────── Джампскейры — хранилище версий ────────────────
    // Храним версию джампскейра для каждого entityUUID.
    private static final java.util.Map<java.util.UUID, Integer> jumpscareVersionByEntity
            = new java.util.concurrent.ConcurrentHashMap<>();

    // ==================== NULL ПОЛЗУН ====================

    private static long lastCrawlNullSpawnTime = 0;
    private static long minCrawlSpawnDelayMs() { return SharedDataStore.crawlNullMinMinutes * 60L * 1000L; }
    private static long maxCrawlSpawnDelayMs() { return SharedDataStore.crawlNullMaxMinutes * 60L * 1000L; }
    private static long nextCrawlSpawnDelay = 0;
    private static java.util.UUID currentCrawlNullUUID = null;
    /** Звук terrorradius2 */
    private static final net.minecraft.resources.ResourceLocation TERROR_RADIUS_2_SOUND
            = ResourceLocation.parse("miecraft:terrorradius2");

    /**
     * Множество UUID отслеживаемых ползунов.
     */
    private static final java.util.Set<java.util.UUID> crawlerEntityUUIDs
            = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /** Максимальное расстояние до ползуна, при котором можно взглянуть на него (блоков) */
    private static final double CRAWL_LOOK_MAX_DISTANCE = 25.0;
    /** Угол конуса взгляда в градусах */
    private static final double CRAWL_LOOK_MAX_ANGLE_DEGREES = 20.0;


    // ==================== MIKHAIL_LAST ====================

    private static final net.minecraft.resources.ResourceLocation MIKHAIL_LAST_ENTITY_ID
            = ResourceLocation.parse("miecraft:mikhail_last");
    /** Время последнего спавна mikhail_last */
    private static long lastMikhailSpawnTime = 0;
    /** Интервал появления — 180 сек (3 мин) */
    private static final long MIKHAIL_SPAWN_INTERVAL = 180_000L;
    /** Время жизни — 120 сек (2 мин) */
    private static final long MIKHAIL_LIFETIME_MS = 120_000L;
    /** UUID текущего mikhail_last */
    private static java.util.UUID currentMikhailUUID = null;
    /** Время спавна текущего mikhail_last */
    private static long mikhailSpawnedAt = 0;

    // ==================== SERGEY_MINER ====================

    private static final net.minecraft.resources.ResourceLocation SERGEY_MINER_ENTITY_ID
            = ResourceLocation.parse("miecraft:sergey_miner");
    /** Время последнего спавна sergey_miner */
    private static long lastSergeyMinerSpawnTime = 0;
    /** Интервал появления — 300 сек (5 мин) */
    private static final long SERGEY_MINER_SPAWN_INTERVAL = 300_000L;
    /** UUID текущего sergey_miner */
    private static java.util.UUID currentSergeyMinerUUID = null;

    /** Радиус поворота в блоках */
    private static final int TURN_RADIUS = 3;
    /** Радиус убийства в блоках */
    private static final int KILL_RADIUS = 2;

    /** Макс. дистанция от игрока до entity, при которой можно на него посмотреть (блоков) */
    private static final double SKY_LOOK_MAX_DISTANCE = 150.0;
    /** Конус взгляда в градусах */
    private static final double SKY_LOOK_MAX_ANGLE_DEGREES = 12.0;
    /** Сколько миллисекунд после попадания вне конуса взгляд ещё засчитывается */
    private static final long SKY_LOOK_GRACE_MS = 400L;
    /** Идентификатор звука джампскейра */
    private static final net.minecraft.resources.ResourceLocation JUMPSCARE_SOUND
            = ResourceLocation.parse("miecraft:jumpscare");
    /** Задержка джампскейра после смотра — 0.2 сек (4 тика) */
    private static final long DELAY_MS = 200L;
    /** Шанс телепортации */
    private static final double TELEPORT_CHANCE = 0.3;
    /** Хранилище данных о сущностях */
    private static final Map<UUID, EntityData> entityData = new HashMap<>();

    /**
     * Per-entity jumpscare state. The map holding it is a plain HashMap, unlike the concurrent
     * maps above, so it must only be used from one thread.
     */
    private static class EntityData {
        UUID entityUUID;
        long turnTime;           // когда был повёрнут
        boolean soundPlayed;     // проигран ли джампскейр
        boolean damageDealt;     // нанесён ли урон
        boolean killed;          // убита ли сущность
        boolean cameraRotated;   // повёрнута ли камера
        float shakeIntensity;    // интенсивность тряски экрана
        int shakeTicks;          // сколько тиков осталось тряски
        long lastSeenTime;       // время последнего взгляда на сущность

        EntityData(UUID entityUUID) {
            this.entityUUID = entityUUID;
            this.turnTime = System.currentTimeMillis();
            // lastSeenTime starts equal to turnTime, so any time-since-seen measure begins at zero
            // for a new entry.
            this.lastSeenTime = this.turnTime;
            this.soundPlayed = false;
            this.damageDealt = false;
            this.killed = false;
            this.cameraRotated = false;
            this.shakeIntensity = 0f;
            this.shakeTicks = 0;
        }
    }

    // ==================== СЛУЧАЙНЫЕ СОБЫТИЯ ====================

    private static final Random RANDOM = new Random();
    private static int tickCounter = 0;
    private static final int SPAWN_INTERVAL = 36000;

    /**
     * List.of makes the list immutable and rejects null entries.
     */
    private static final List<String> GLITCH_MESSAGES = List.of("<_> 1T W4LK3S THR0UGH W4LLS",
            "TH3 SKY 1S LY1NG", "<_> 1T H4S N0 SH4D0W", "WH3R3 1S TH3 L1GHT", "<_> 3V3RY BL0CK WH1SP3RS",
            "1T R3M3MB3RS Y0UR F4C3", "<_> TH3 GR4SS 1S CRY1NG", "1T H4S N0 V01C3", "<_> TH3 SUN 1S F4K3",
            "1T 1S N0T 4L0N3", "<_> 4LL 1S QU13T", "1T H4S B33N H3R3 B3F0R3", "<_> TH3 W0RLD 1S SL1PP1NG",
            "1T L1K3S Y0UR N4M3", "<_> N0TH1NG 1S S4F3", "1T C0M3S CL0S3R 3V3RY D4Y", "<_> TH3 D4RK 1S N3AR",
            "1T H4S M4NY 3Y3S", "<_> R34L1TY 1S CR4CK1NG", "1T 1S 4LR34DY H3R3", "<_> 3V3RYWH3R3 1 L00K",
            "1 C4NT F1ND TH3 3X1T", "<_> 1 H34R 1T 1N TH3 W4LLS", "TH3Y 4R3 T4LK1NG T0 M3", "<_> 1T T0UCH3S TH3 3DG3S",
            "0F 3V3RY BL0CK 1 PL4C3", "<_> D0N'T TRUST TH3 L1GHT", "1T 1S 4 FR13ND 0F N0 0N3", "<_> 1 TURN 4R0UND",
            "4ND 3V3RYTH1NG 1S G0N3", "<_> 1T WH1SP3RS MY N4M3", "4T N1GHT WH3N 1 CL0S3 MY 3Y3S",
            "<_> TH3 W4LLS 4R3 CL0S1NG", "4ND 1 C4NT BR34TH3", "<_> 1T 1S H3R3", "1T W4S 4LW4YS H3R3",
            "<_> WH4T 1S TH4T S0UND?", "1 C4NT 1D3NT1FY 1T", "<_> 1S 1T G3TT1NG CL0S3R?", "0R 1S 1T 1NS1D3 MY H34D?",
            "<_> WH3R3 4M 1 G01NG?", "TH3 P4THS K33P CH4NG1NG", "<_> WHY 1S 3V3RYTH1NG S0 QU13T?",
            "TH3 W0RLD 1S H0LD1NG 1TS BR34TH", "<_> WH3N D1D 1T ST4RT?", "B3F0R3 1 W4S B0RN", "<_> 1S 4NY0N3 TH3R3?",
            "0R 4M 1 4L0N3?", "<_> WH0 1S 1T?", "1T H4S N0 F4C3", "<_> WHY 1S 1T FR13NDLY?", "1T D03SN'T 3V3N 3X1ST",
            "<_> C4N 1T S33 M3?", "1T S33S 3V3RYTH1NG", "<_> WH4T D03S 1T W4NT?", "N0TH1NG 4ND 3V3RYTH1NG",
            "<_> 1S 1T R34L?", "0R 1S 1T MY M1ND?", "<_> WHY 1S TH3 SKY BL3ED1NG?", "1T W4SN'T R3D B3F0R3",
            "<_> C4N Y0U H34R M3?", "0R 1S 1T T00 L4T3?", "<_> WH3R3 1S TH3 3X1T?", "1T M0V3S 3V3RY T1M3 1 L00K",
            "<_> 1S 1T G0NN4 HURT?", "1T D03SN'T KN0W WH4T P41N 1S", "<_> WHY 1S 1T WH1SP3R1NG?",
            "B3C4US3 1T D0ESN'T W4NT T0 B3 H34RD", "<_> C4N 1 RUN?", "1T H4S 4LR34DY C4UGHT M3",
            "<_> WH4T H4PP3NS 1F 1 CL0S3 MY 3Y3S?", "1T G3TS CL0S3R 3V3RY T1M3", "<_> 1S 1T MY FR13ND?",
            "FR13NDS D0N'T F0LL0W Y0U THR0UGH W4LLS", "<_> WHY 1S 1T L4UGH1NG?", "B3C4US3 1T KN0WS S0M3TH1NG 1 D0NT",
            "<_> WH4T 1S 1T D01NG T0 TH3 W0RLD?", "1T 1S R3WR1T1NG 1T");

    private static final List<String> SONG_NAMES = List.of("false_calm_2", "false_subwoofer_lullaby", "heartbeat",
            "moon_glitch", "null_dimension_ambient", "null_sad", "purgatory_ambience", "trevoga");

    /**
     * Looked up once when the class loads, so it holds whatever the sound registry returns at that
     * moment.
     */
    private static final SoundEvent CAVE_SOUND
            = BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.withDefaultNamespace("ambient.cave"));

    private static long worldStartTime = 0;
    private static long lastMessageTime = 0;
    private static long lastSongTime = 0;
    private static boolean worldStarted = false;
    private static MinecraftServer cachedServer = null;
    private static boolean achievementGiven = false;
    private static final long ACHIEVEMENT_DELAY_MIN = 30L;
    private static final long ACHIEVEMENT_DELAY_MAX = 60L;
    /**
     * A concurrent set, so players may be added or removed from other threads without extra
     * locking.
     */
    private static final Set<UUID> playersInTunnel = ConcurrentHashMap.newKeySet();
    private static final int SIGN_CHECK_RADIUS = 3;
    private static final Map<UUID, RunData> runData = new ConcurrentHashMap<>();
    /**
     * 180000 ms, which is 3 minutes.
     */
    private static final long RUN_INTERVAL = 180_000L;
    private static final long RUN_DURATION = 30L;
    private static long lastRunTime = 0;

    private static class RunData {
        /**
         * The start time is taken when the entry is constructed, not when it is stored in runData.
         */
        long startTime = System.currentTimeMillis();
        boolean speedGiven = false;
        boolean teleported = false;

        RunData() {}
    }

    // ==================== СОБЫТИЯ ФАЗЫ 1 ────────────

    private static final net.minecraft.resources.ResourceLocation WHY_EFFECT_ID
            = ResourceLocation.parse("miecraft:why");
    /**
     * 60 seconds at 20 ticks per second, which is 1200 ticks.
     */
    private static final int WHY_EFFECT_DURATION_TICKS = 60 * 20;

    private static long lastWhyEventTime    = 0;
    private static long nextWhyEventDelay   = 0;

    private static long lastOpenGlEventTime = 0;
    private static long nextOpenGlEventDelay = 0;

    private static long lastLightningEventTime  = 0;
    private static long nextLightningEventDelay = 0;

    /**
     * 10 and 20 minutes in milliseconds. Their difference of 600000 ms is the range
     * rollPhase1EventDelay draws from.
     */
    private static final long PHASE1_EVENT_MIN_DELAY = 10 * 60 * 1000L;
    private static final long PHASE1_EVENT_MAX_DELAY = 20 * 60 * 1000L;

    private static long rollPhase1EventDelay() {
        // Yields a delay from 600000 ms up to 1199999 ms, so 10 minutes to just under 20. The span
        // of 600000 fits in an int, so the cast loses nothing. MAX must stay above MIN, because
        // nextInt throws on a bound of zero or less.
        return PHASE1_EVENT_MIN_DELAY + RANDOM.nextInt((int)(PHASE1_EVENT_MAX_DELAY - PHASE1_EVENT_MIN_DELAY));
    }

    private static void triggerWhyEvent() {
        if (cachedServer == null) return;
        var players = cachedServer.getPlayerList().getPlayers();
        if (players.isEmpty()) return;
        // The empty check above keeps nextInt from receiving 0, which would throw.
        ServerPlayer target = players.get(RANDOM.nextInt(players.size()));
        net.minecraft.world.effect.MobEffect whyEffect = net.minecraft.core.registries.BuiltInRegistries.MOB_EFFECT.get(WHY_EFFECT_ID);
        // An unknown effect id gives null here, so the event is skipped and logged instead of
        // failing.
        if (whyEffect == null) {
            System.out.println("[Phase1Event] Эффект " + WHY_EFFECT_ID + " не найден в реестре, событие WHY пропущено");
            return;
        }
        net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect> effectHolder
                = net.minecraft.core.registries.BuiltInRegistries.MOB_EFFECT.wrapAsHolder(whyEffect);
        // Amplifier 0, not ambient, with particles and the icon shown.
        target.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                effectHolder, WHY_EFFECT_DURATION_TICKS, 0, false, true, true));
        System.out.println("[Phase1Event] Эффект WHY выдан игроку " + target.getName().getString());
    }

    public static void triggerOpenGlErrorEvent() {
        if (cachedServer == null) return;
        // The server is captured once for the thread, but broadcastOpenGlLine still reads
        // cachedServer itself. If that is null when a task runs, the line is skipped while the
        // cave sound still plays on the captured server.
        final net.minecraft.server.MinecraftServer server = cachedServer;
        // The sequence runs on its own thread so the sleeps don't stall server ticks. Every chat
        // or sound call is handed back to the server thread through server.execute. Timeline: the
        // error line at 1, 2, 3 and 4 s, then the final line with the cave sound at 7 s.
        NullTimerRegistry.spawn("NullJampscaryKill-OpenGLError", () -> {
            // An interrupt ends the sequence silently, and lines already posted stay in chat.
            try {
                for (int i = 0; i < 4; i++) {
                    Thread.sleep(1_000L);
                    // Checked after each sleep, so deactivating the timer registry cuts the
                    // sequence short instead of posting further lines.
                    if (!NullTimerRegistry.isActive()) return;
                    server.execute(() -> broadcastOpenGlLine("1282 (Invalid operation)"));
                }
                Thread.sleep(3_000L);
                if (!NullTimerRegistry.isActive()) return;
                server.execute(() -> {
                    broadcastOpenGlLine("0 (Here I am.)");
                    playAmbientCaveForAllPlayers(server);
                });
            } catch (InterruptedException ignored) {}
        });
    }

    public static void playAmbientCaveForAllPlayers(net.minecraft.server.MinecraftServer server) {
        for (net.minecraft.server.level.ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Pitch is uniform in [0.8, 1.2), so repeated plays don't sound identical.
            float pitch = 0.8f + ThreadLocalRandom.current().nextFloat() * 0.4f;
            net.minecraft.server.level.ServerLevel level = player.serverLevel();
            // A null source player excludes no one, so the sound reaches every client in range,
            // the target included.
            level.playSound(null, player.blockPosition(),
                    net.minecraft.sounds.SoundEvents.AMBIENT_CAVE.value(),
                    net.minecraft.sounds.SoundSource.AMBIENT, 1.0f, pitch);
        }
    }

    public static void playAmbientCaveForPlayer(net.minecraft.server.level.ServerPlayer player) {
        float pitch = 0.8f + ThreadLocalRandom.current().nextFloat() * 0.4f;
        net.minecraft.server.level.ServerLevel level = player.serverLevel();
        level.playSound(null, player.blockPosition(),
                net.minecraft.sounds.SoundEvents.AMBIENT_CAVE.value(),
                net.minecraft.sounds.SoundSource.AMBIENT, 1.0f, pitch);
    }

    private static void broadcastOpenGlLine(String suffix) {
        if (cachedServer == null) return;
        net.minecraft.network.chat.MutableComponent msg
                = net.minecraft.network.chat.Component.literal("OpenGL Error: ")
                .withStyle(net.minecraft.network.chat.Style.EMPTY
                        .withColor(net.minecraft.ChatFormatting.YELLOW)
                        .withBold(false))
                .append(net.minecraft.network.chat.Component.literal(suffix)
                        .withStyle(net.minecraft.network.chat.Style.EMPTY
                                .withColor(net.minecraft.ChatFormatting.WHITE)
                                .withBold(false)));
        // false sends the message to the chat window rather than the action-bar overlay.
        cachedServer.getPlayerList().broadcastSystemMessage(msg, false);
    }

    private static void triggerLightningEvent() {
        if (cachedServer == null) return;
        var players = cachedServer.getPlayerList().getPlayers();
        if (players.isEmpty()) return;
        ServerPlayer target = players.get(RANDOM.nextInt(players.size()));
        ReputationLevel rep = getPlayerReputationInternal(target.getUUID());
        // Only players at BAD or TERRIBLE reputation are struck. The target is drawn first, so a
        // roll that lands on anyone else does nothing, and there is no redraw.
        if (rep != ReputationLevel.BAD && rep != ReputationLevel.TERRIBLE) return;
        strikeLightningOnPlayer(target);
        System.out.println("[Phase1Event] Молния ударила в " + target.getName().getString()
                + " (репутация: " + rep.getDisplayName() + ")");
    }

    // ──────────────── Particle miecraft:nullpar вокруг miecraft:nothing ────────────────
    /** ResourceLocation моба "nothing" в пространстве имён miecraft */
    private static final net.minecraft.resources.ResourceLocation NOTHING_MOB_ID
            = ResourceLocation.parse("miecraft:nothing");
    /** ResourceLocation частицы miecraft:nullpar */
    private static final net.minecraft.resources.ResourceLocation NULLPAR_PARTICLE_ID
            = ResourceLocation.parse("miecraft:nullpar");
    /** Каждые 4 тика */
    private static final int NOTHING_PARTICLE_TICK_INTERVAL = 4;
    /** Радиус разброса частиц для каждой оси */
    private static final double NOTHING_PARTICLE_SPREAD = 5.0;
    /** Количество спавнимых частиц за один тик (×999) */
    private static final int NOTHING_PARTICLE_COUNT = 999;

    /**
     * Каждые NOTHING_PARTICLE_TICK_INTERVAL тиков спавнит 999 частиц miecraft:nullpar
     * в радиусе ±NOTHING_PARTICLE_SPREAD блоков вокруг каждого моба miecraft:nothing.
     */
    private static void spawnNothingMobParticles(net.minecraft.server.MinecraftServer server) {
        // Past this guard, work happens only on server ticks divisible by 4, five times a second
        // at 20 tps. Each nothing mob then gets 999 particles per run, about 5000 per second.
        if (server == null) return;

        // Проверяем интервал — не спавним каждый тик
        if (server.getTickCount() % NOTHING_PARTICLE_TICK_INTERVAL != 0) return;

        // Получаем ParticleType для miecraft:nullpar
        net.minecraft.core.particles.ParticleType<?> rawType
                = net.minecraft.core.registries.BuiltInRegistries.PARTICLE_TYPE
                .get(NULLPAR_PARTICLE_ID);

        // The pattern match also rejects null, so a missing particle id is skipped.
        // SimpleParticleType is itself the ParticleOptions that sendParticles takes.
        if (!(rawType instanceof net.minecraft.core.particles.SimpleParticleType nullParticle)) {
            // Тип частицы не найден или не SimpleParticleType — молча пропускаем
            return;
        }

        // Обходим все уровни-измерения
        for (net.minecraft.server.level.ServerLevel level : server.getAllLevels()) {
            // Проходим по всем сущностям на этом уровне
            // getAll() возвращает Iterable — копируем в список для безопасной итерации
            java.util.List<net.minecraft.world.entity.Entity> allEntities = new java.util.ArrayList<>();
            // The copy is rebuilt for every level on every run, so its cost grows with the entity
            // count of all loaded levels.
            level.getEntities().getAll().forEach(allEntities::add);

            for (net.minecraft.world.entity.Entity entity : allEntities) {
                // Проверяем, является ли это мобом nothing
                net.minecraft.resources.ResourceLocation entityId
                        = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE
                        .getKey(entity.getType());
                // getKey may return null for an unregistered type, and the check keeps equals off
                // null.
                if (entityId == null || !entityId.equals(NOTHING_MOB_ID)) continue;

                // Спавним 999 частиц miecraft:nullpar
                // sendParticles(particle, x, y, z, count, dx, dy, dz, speed)
                // dx/dy/dz = радиус разброса, speed = 0 (стационарные частицы)
                level.sendParticles(
                        nullParticle,
                        // Центр — середина тела моба
                        entity.getX(),
                        entity.getY() + entity.getBbHeight() / 2.0,
                        entity.getZ(),
                        // Количество частиц
                        NOTHING_PARTICLE_COUNT,
                        // Разброс по XYZ — ±NOTHING_PARTICLE_SPREAD блоков
                        NOTHING_PARTICLE_SPREAD,
                        NOTHING_PARTICLE_SPREAD,
                        NOTHING_PARTICLE_SPREAD,
                        // Скорость = 0 — частицы не движутся сами по себе
                        0.0
                );
            }
        }
    }

    private static long nextDoorToggleTime = 0;
    /**
     * Interval bounds in seconds, 30 to 120. MIN must stay below MAX for a draw between them.
     */
    private static final int MIN_DOOR_INTERVAL_SEC = 30;
    private static final int MAX_DOOR_INTERVAL_SEC = 120;
    private static final int DOOR_SCAN_RADIUS = 32;
    private static final int MIN_TOGGLES_PER_EVENT = 3;
    private static final int MAX_TOGGLES_PER_EVENT = 8;

    private static final List<String> MANDATORY_STRUCTURE_NAMES = List.of(
            "house", "pik", "statua", "hause2");

    private static final List<String> SIDE_STRUCTURE_NAMES = List.of(
            "portal", "maboi", "fire", "teserakt");

    private static final int STRUCTURE_SEARCH_RADIUS = 200;
    private static final int STRUCTURE_SPAWN_ATTEMPTS = 20;
    private static final int MIN_DISTANCE_FROM_PLAYER = 30;

}
