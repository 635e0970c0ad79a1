/*
 * Runs a server-side horror event layer from one static class whose handlers sit on the event bus.
 * Each server tick it times the spawns of several null_jampscary variants, a crawler, two named
 * entities, crosses, structures, door toggles, chat glitches, songs and a table of chance-gated
 * random events. Block-break, place, interact and login handlers adjust per-player reputation and
 * keep a registry of teleporter blocks. All state lives in static fields shared by every level and
 * player, and most of it is written to SharedDataStore sections through paired save and load
 * methods that onServerStart calls. Delayed effects run on NullTimerRegistry threads that sleep
 * and then hand their world work back through server.execute.
 */
package net.mcreator.miecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Static event handlers of this class are registered on the event bus without explicit
 * registration.
 *
 * All state is static and shared by every level and player. At most one sky NULL, one crawler and
 * one mikhail_last are tracked at a time.
 *
 * Static helpers that move players into the mod's dimensions and keep at most one sergey_miner
 * alive. All state is static, so it is shared by every player on the server.
 *
 * Handles every server tick. All state is static and shared across every level. Timers use
 * wall-clock milliseconds, not game ticks, so server lag does not stretch them.
 */
@EventBusSubscriber
public class NullJampscaryKill {
    // ==================== СИСТЕМА РЕПУТАЦИИ ====================
    public enum ReputationLevel {
        /**
         * Constants run from worst to best. getColor and downgrade are exhaustive switch
         * expressions, so a new constant must be added to both or the class will not compile.
         * saveReputationData stores name() and loadReputationData parses it with valueOf. Renaming
         * a constant therefore makes stored entries unreadable, and the loader silently drops
         * them, which puts those players back to the NORMAL default.
         */
        TERRIBLE("Ужасная"),      // Красный
        BAD("Плохая"),            // Красный
        NORMAL("Нормальная"),     // Белый
        GOOD("Хорошая"),          // Зелёный
        EXCELLENT("Отличная");    // Зелёный
        
        /**
         * The label is used in log output such as the lightning event message; it is not used as a
         * persistence key, so it can change freely.
         */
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
            // The two worst levels map to RED, the middle to WHITE and the two best to GREEN,
            // matching the colour notes beside the constants.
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
            // Steps one level toward TERRIBLE and saturates there, so calling it repeatedly is
            // safe. Trace: EXCELLENT → GOOD → NORMAL → BAD → TERRIBLE → TERRIBLE.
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
     * Epoch milliseconds of the last ground NULL spawn or removal. The tick fires a spawn once
     * currentTime minus this value reaches nextSpawnDelay. spawnNullEntity moves it backward on a
     * failed placement so the next attempt comes sooner.
     */
    private static long lastNullSpawnTime = 0;
    // Задержки спавна берутся из SharedDataStore (в минутах)
    private static long minSpawnDelayMs() { return SharedDataStore.groundNullMinMinutes * 60L * 1000L; }
    /**
     * Both bounds are read from SharedDataStore minutes on every call, so a config change takes
     * effect at the next roll. Example: 5 minutes gives 5 × 60 × 1000 = 300000 ms.
     */
    private static long maxSpawnDelayMs() { return SharedDataStore.groundNullMaxMinutes * 60L * 1000L; }
    /**
     * Zero means no delay has been rolled yet. onServerStart rolls one on a restart when it is
     * still zero; otherwise a zero value makes the tick spawn as soon as it checks.
     */
    private static long nextSpawnDelay = 0;
    /**
     * A failed placement retries after this many milliseconds, or sooner when the rolled delay
     * itself is shorter.
     */
    private static final long NULL_SPAWN_RETRY_DELAY_MS = 8_000L;
    private static final int SPAWN_RADIUS = 50;
    /**
     * Set after a successful ground spawn and cleared by resetAllTimers; nothing in this class
     * reads it.
     */
    private static boolean nullSpawned = false;
    /**
     * Identifies the single tracked ground NULL. A spawn is skipped while an entity with this UUID
     * is alive, and the jumpscare loop clears it when that entity dies or is removed.
     */
    private static java.util.UUID currentNullUUID = null;

    // Небесный NULL — таймер спавна
    private static long lastSkyNullSpawnTime = 0;
    /**
     * Sky NULL bounds, converted from SharedDataStore minutes on every call, the same way as the
     * ground timer.
     */
    private static long minSkySpawnDelayMs() { return SharedDataStore.skyNullMinMinutes * 60L * 1000L; }
    private static long maxSkySpawnDelayMs() { return SharedDataStore.skyNullMaxMinutes * 60L * 1000L; }
    /**
     * Zero means unrolled. The tick rolls a delay before comparing, so the first sky spawn waits a
     * full interval and does not fire at once.
     */
    private static long nextSkySpawnDelay = 0;
    /**
     * findSkySpawnPosition places the sky NULL 20 to 50 blocks above or below the chosen player
     * and up to 40 blocks away horizontally.
     */
    private static final int SKY_HEIGHT_MIN = 20;
    private static final int SKY_HEIGHT_MAX = 50;
    private static final int SKY_HORIZONTAL_RADIUS = 40;
    /**
     * Lets the jumpscare loop tell the sky NULL apart from other null_jampscary entities, because
     * all of them share one entity type. A match switches to look-based detection and skips the
     * camera turn.
     */
    private static java.util.UUID currentSkyNullUUID = null;

    // ──────────────── Джампскейры — хранилище версий ────────────────
    // Храним версию джампскейра для каждого entityUUID.
    private static final java.util.Map<java.util.UUID, Integer> jumpscareVersionByEntity
            = new java.util.concurrent.ConcurrentHashMap<>();

    // ==================== NULL ПОЛЗУН ====================

    // Ползущий NULL — таймер спавна
    private static long lastCrawlNullSpawnTime = 0;
    /**
     * Crawler bounds in milliseconds from SharedDataStore minutes, read at each roll.
     */
    private static long minCrawlSpawnDelayMs() { return SharedDataStore.crawlNullMinMinutes * 60L * 1000L; }
    private static long maxCrawlSpawnDelayMs() { return SharedDataStore.crawlNullMaxMinutes * 60L * 1000L; }
    /**
     * Zero triggers a roll in the tick before the elapsed-time check, the same as the sky timer.
     */
    private static long nextCrawlSpawnDelay = 0;
    /**
     * The only crawler whose pose, motion and look trigger tickCrawlNull manages. It is cleared on
     * death or on the look-triggered removal.
     */
    private static java.util.UUID currentCrawlNullUUID = null;
    // Звук при взгляде на ползущего NULL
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

    // Сущность mikhail_last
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
     * Holds the progress of one jumpscare, keyed by entity UUID in entityData. The tick loop
     * revisits the entity every tick, so each stage flag makes damage, sound, removal and the
     * camera snap happen once. entityData is a plain HashMap and is only read and written inside
     * onServerTick.
     */
    private static class EntityData {
        UUID entityUUID;
        /**
         * Stage thresholds of 70, 120, 200 and 1200 ms are measured from this timestamp, and the
         * five-second sweep at the end of the tick also uses it.
         */
        long turnTime;           // когда был повёрнут
        boolean soundPlayed;     // проигран ли джампскейр
        boolean damageDealt;     // нанесён ли урон
        boolean killed;          // убита ли сущность
        boolean cameraRotated;   // повёрнута ли камера
        /**
         * Initialised to zero here and not read elsewhere in this class.
         */
        float shakeIntensity;    // интенсивность тряски экрана
        int shakeTicks;          // сколько тиков осталось тряски
        /**
         * Refreshed each tick a player is near or looking. For a sky NULL, the record survives
         * until 400 ms pass without a looker.
         */
        long lastSeenTime;       // время последнего взгляда на сущность

        /**
         * turnTime is the moment the record is created, which is the first tick a player was
         * detected. It is not the moment the entity spawned, so every stage timing counts from
         * detection.
         */
        EntityData(UUID entityUUID) {
            this.entityUUID = entityUUID;
            this.turnTime = System.currentTimeMillis();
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
    /**
     * Counts server ticks for the cross spawner, and only while phase 1 or higher is active. It
     * resets to zero each time the interval is reached.
     */
    private static int tickCounter = 0;
    /**
     * Measured in game ticks, unlike the wall-clock timers: 36000 ticks is 30 minutes at 20 ticks
     * per second, and server lag stretches it.
     */
    private static final int SPAWN_INTERVAL = 36000;

    /**
     * sendGlitchMessage and broadcastRandomGlitchMessage pick one entry uniformly at random and
     * broadcast it as white chat text.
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

    /**
     * playRandomSong prefixes each name with "miecraft:" before the registry lookup. Only
     * false_subwoofer_lullaby may play before phase 1.
     */
    private static final List<String> SONG_NAMES = List.of("false_calm_2", "false_subwoofer_lullaby", "heartbeat",
            "moon_glitch", "null_dimension_ambient", "null_sad", "purgatory_ambience", "trevoga");

    /**
     * Resolved once, when the class initialises; sendGlitchMessage plays it to every online
     * player.
     */
    private static final SoundEvent CAVE_SOUND
            = BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.withDefaultNamespace("ambient.cave"));

    /**
     * Start of the world's event clock in epoch ms. It is persisted, so after a restart the
     * elapsed-time gates for achievements, messages and songs keep counting from the original
     * start.
     */
    private static long worldStartTime = 0;
    /**
     * Last glitch message time; the tick compares it against a 10 to 20 minute threshold.
     */
    private static long lastMessageTime = 0;
    private static long lastSongTime = 0;
    /**
     * False only before the first ever server start. onServerStart then initialises all world
     * timers and sets it true for good.
     */
    private static boolean worldStarted = false;
    /**
     * Refreshed at the start of every server tick and on server start. Many helpers return early
     * while it is null.
     */
    private static MinecraftServer cachedServer = null;
    /**
     * Persisted once set, so the automatic grant happens at most once per world.
     */
    private static boolean achievementGiven = false;
    /**
     * The automatic grant window runs 30 to 60 minutes after worldStartTime, both ends inclusive.
     */
    private static final long ACHIEVEMENT_DELAY_MIN = 30L;
    private static final long ACHIEVEMENT_DELAY_MAX = 60L;
    /**
     * UUIDs seen inside a tunnel on the previous tick, so slowness is removed once, when a player
     * leaves.
     */
    private static final Set<UUID> playersInTunnel = ConcurrentHashMap.newKeySet();
    /**
     * A tunnel sign is removed once any player comes within this many blocks of it.
     */
    private static final int SIGN_CHECK_RADIUS = 3;
    /**
     * Per-player tunnel run state. A run lasts RUN_DURATION seconds and then ends with a teleport
     * to overworld spawn.
     */
    private static final Map<UUID, RunData> runData = new ConcurrentHashMap<>();
    /**
     * Tunnel runs start every 180000 ms, which is 3 minutes, for players inside a tunnel at that
     * moment.
     */
    private static final long RUN_INTERVAL = 180_000L;
    /**
     * In seconds, unlike the neighbouring millisecond constants; every use multiplies it by 1000,
     * giving 30000 ms.
     */
    private static final long RUN_DURATION = 30L;
    /**
     * Zero means no run has started, and the tick then starts one immediately.
     */
    private static long lastRunTime = 0;

    /**
     * startTime is captured at construction, so creating a new instance is what starts or restarts
     * a run. The two flags are not read in this class.
     */
    private static class RunData {
        long startTime = System.currentTimeMillis();
        boolean speedGiven = false;
        boolean teleported = false;

        RunData() {}
    }

    // ==================== СОБЫТИЯ ФАЗЫ 1 ────────────

    private static final net.minecraft.resources.ResourceLocation WHY_EFFECT_ID
            = ResourceLocation.parse("miecraft:why");
    /**
     * 60 × 20 = 1200 ticks, which is 60 seconds at 20 ticks per second.
     */
    private static final int WHY_EFFECT_DURATION_TICKS = 60 * 20;

    /**
     * Each phase-1 event has a last-fired time and a rolled delay. A delay of zero means
     * unscheduled, and the tick then only schedules the event without firing it.
     */
    private static long lastWhyEventTime    = 0;
    private static long nextWhyEventDelay   = 0;

    private static long lastOpenGlEventTime = 0;
    private static long nextOpenGlEventDelay = 0;

    private static long lastLightningEventTime  = 0;
    private static long nextLightningEventDelay = 0;

    /**
     * Phase-1 events wait between 10 and 20 minutes.
     */
    private static final long PHASE1_EVENT_MIN_DELAY = 10 * 60 * 1000L;
    private static final long PHASE1_EVENT_MAX_DELAY = 20 * 60 * 1000L;

    /**
     * nextInt(600000) returns 0..599999, so the delay is 600000..1199999 ms. The span fits in an
     * int, so the cast is lossless.
     */
    private static long rollPhase1EventDelay() {
        return PHASE1_EVENT_MIN_DELAY + RANDOM.nextInt((int)(PHASE1_EVENT_MAX_DELAY - PHASE1_EVENT_MIN_DELAY));
    }

    /**
     * Picks one online player uniformly and gives them the miecraft:why effect for 1200 ticks at
     * amplifier 0, not ambient, with particles and icon shown. If the effect is not registered,
     * the event is logged and skipped, and the caller still reschedules it.
     */
    private static void triggerWhyEvent() {
        if (cachedServer == null) return;
        var players = cachedServer.getPlayerList().getPlayers();
        if (players.isEmpty()) return;
        ServerPlayer target = players.get(RANDOM.nextInt(players.size()));
        net.minecraft.world.effect.MobEffect whyEffect = net.minecraft.core.registries.BuiltInRegistries.MOB_EFFECT.get(WHY_EFFECT_ID);
        if (whyEffect == null) {
            System.out.println("[Phase1Event] Эффект " + WHY_EFFECT_ID + " не найден в реестре, событие WHY пропущено");
            return;
        }
        // addEffect needs a registry Holder rather than the raw MobEffect, so the looked-up effect
        // is wrapped here.
        net.minecraft.core.Holder<net.minecraft.world.effect.MobEffect> effectHolder
                = net.minecraft.core.registries.BuiltInRegistries.MOB_EFFECT.wrapAsHolder(whyEffect);
        target.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                effectHolder, WHY_EFFECT_DURATION_TICKS, 0, false, true, true));
        System.out.println("[Phase1Event] Эффект WHY выдан игроку " + target.getName().getString());
    }

    /**
     * Captures the server into a final local so the worker thread does not read cachedServer
     * again. The sequence prints four error lines one second apart and then, after three more
     * seconds, a final line and a cave sound, about seven seconds in all. isActive is checked
     * after every sleep, so stopping the registry cuts the sequence short. Each chat line is
     * posted through server.execute so it is sent from the server thread.
     */
    public static void triggerOpenGlErrorEvent() {
        if (cachedServer == null) return;
        final net.minecraft.server.MinecraftServer server = cachedServer;
        NullTimerRegistry.spawn("NullJampscaryKill-OpenGLError", () -> {
            try {
                for (int i = 0; i < 4; i++) {
                    Thread.sleep(1_000L);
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

    /**
     * Plays the ambient cave sound at each online player's position with a random pitch between
     * 0.8 and 1.2. The player argument of playSound is null, so everyone in range hears each copy,
     * and not only the player it was played for.
     */
    public static void playAmbientCaveForAllPlayers(net.minecraft.server.MinecraftServer server) {
        for (net.minecraft.server.level.ServerPlayer player : server.getPlayerList().getPlayers()) {
            float pitch = 0.8f + ThreadLocalRandom.current().nextFloat() * 0.4f;
            net.minecraft.server.level.ServerLevel level = player.serverLevel();
            level.playSound(null, player.blockPosition(),
                    net.minecraft.sounds.SoundEvents.AMBIENT_CAVE.value(),
                    net.minecraft.sounds.SoundSource.AMBIENT, 1.0f, pitch);
        }
    }

    /**
     * Single-player form of playAmbientCaveForAllPlayers, using the same pitch range and the same
     * null-player broadcast to nearby listeners.
     */
    public static void playAmbientCaveForPlayer(net.minecraft.server.level.ServerPlayer player) {
        float pitch = 0.8f + ThreadLocalRandom.current().nextFloat() * 0.4f;
        net.minecraft.server.level.ServerLevel level = player.serverLevel();
        level.playSound(null, player.blockPosition(),
                net.minecraft.sounds.SoundEvents.AMBIENT_CAVE.value(),
                net.minecraft.sounds.SoundSource.AMBIENT, 1.0f, pitch);
    }

    /**
     * Builds the message from two literal parts, a yellow "OpenGL Error: " prefix and a white
     * suffix. Bold is switched off explicitly on both parts, and the result is broadcast as chat,
     * not as an action-bar overlay.
     */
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
        cachedServer.getPlayerList().broadcastSystemMessage(msg, false);
    }

    /**
     * Picks one random player first and only then checks that player's reputation. With mixed
     * reputations, the event may strike nobody on its turn even though a BAD player is online; the
     * caller reschedules it either way.
     */
    private static void triggerLightningEvent() {
        if (cachedServer == null) return;
        var players = cachedServer.getPlayerList().getPlayers();
        if (players.isEmpty()) return;
        ServerPlayer target = players.get(RANDOM.nextInt(players.size()));
        ReputationLevel rep = getPlayerReputationInternal(target.getUUID());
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
        // Called every phase-1 tick, so the modulo gate below is what limits the work to every
        // fourth server tick.
        if (server == null) return;

        // Проверяем интервал — не спавним каждый тик
        if (server.getTickCount() % NOTHING_PARTICLE_TICK_INTERVAL != 0) return;

        // Получаем ParticleType для miecraft:nullpar
        net.minecraft.core.particles.ParticleType<?> rawType
                = net.minecraft.core.registries.BuiltInRegistries.PARTICLE_TYPE
                .get(NULLPAR_PARTICLE_ID);

        // A pattern-match failure covers both a missing registration and a particle type that
        // takes parameters.
        if (!(rawType instanceof net.minecraft.core.particles.SimpleParticleType nullParticle)) {
            // Тип частицы не найден или не SimpleParticleType — молча пропускаем
            return;
        }

        // Обходим все уровни-измерения
        for (net.minecraft.server.level.ServerLevel level : server.getAllLevels()) {
            // Проходим по всем сущностям на этом уровне
            // getAll() возвращает Iterable — копируем в список для безопасной итерации
            java.util.List<net.minecraft.world.entity.Entity> allEntities = new java.util.ArrayList<>();
            // The entity lookup is copied into a list before the loop, so the loop walks a fixed
            // snapshot of the level's entities.
            level.getEntities().getAll().forEach(allEntities::add);

            for (net.minecraft.world.entity.Entity entity : allEntities) {
                // Проверяем, является ли это мобом nothing
                net.minecraft.resources.ResourceLocation entityId
                        = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE
                        .getKey(entity.getType());
                // Matches on the registry key of the entity type, so every miecraft:nothing mob in
                // every loaded level gets a burst.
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

    // Для дверей/люков
    private static long nextDoorToggleTime = 0;
    /**
     * The door event fires every 30 to 120 seconds, and each automatic event toggles 3 to 8 doors
     * or trapdoors.
     */
    private static final int MIN_DOOR_INTERVAL_SEC = 30;
    private static final int MAX_DOOR_INTERVAL_SEC = 120;
    /**
     * The scan covers ±32 blocks horizontally around each player, in steps of 2, and ±6 blocks
     * vertically.
     */
    private static final int DOOR_SCAN_RADIUS = 32;
    private static final int MIN_TOGGLES_PER_EVENT = 3;
    private static final int MAX_TOGGLES_PER_EVENT = 8;

    /**
     * Each name is loaded as the structure template "miecraft:<name>". Main and side structures
     * run on independent timers.
     */
    private static final List<String> MANDATORY_STRUCTURE_NAMES = List.of(
            "house", "pik", "statua", "hause2");

    private static final List<String> SIDE_STRUCTURE_NAMES = List.of(
            "portal", "maboi", "fire", "teserakt");

    /**
     * Candidate spots are drawn from a 401 × 401 square around a player. Spots closer than 30
     * blocks (distance squared below 900) are rejected, and a roll gives up after 20 tries.
     */
    private static final int STRUCTURE_SEARCH_RADIUS = 200;
    private static final int STRUCTURE_SPAWN_ATTEMPTS = 20;
    private static final int MIN_DISTANCE_FROM_PLAYER = 30;
	
	/**
	 * Epoch ms of the last successful main and side structure placements, persisted in the
	 * glitchTimer section.
	 */
	private static long lastMandatoryStructureSpawnTime = 0;
	private static long lastSideStructureSpawnTime = 0;
	/**
	 * -1 means not rolled yet; checkAutoSpawnStructures rolls these lazily. They are not
	 * persisted, so a restart starts a fresh interval measured from the saved last-spawn time.
	 */
	private static volatile long currentMandatoryStructureIntervalMs = -1;
	private static volatile long currentSideStructureIntervalMs = -1L;

	/** Roll случайного интервала между спавнами главных структур (в мс) по границам из SharedDataStore. */
	private static long rollMandatoryStructureIntervalMs() {
		// Draws a whole number of minutes between the configured bounds, both inclusive. When max
		// is below min it is raised to min, which keeps the nextInt bound above its origin.
		// Example: bounds 30 and 60 give 30..60 minutes, so 45 gives 2700000 ms.
		int min = SharedDataStore.mainStructureMinMinutes;
		int max = SharedDataStore.mainStructureMaxMinutes;
		if (max < min) max = min;
		int minutes = java.util.concurrent.ThreadLocalRandom.current().nextInt(min, max + 1);
		return minutes * 60_000L;
	}

	/** Roll случайного интервала между спавнами побочных структур (в мс) по границам из SharedDataStore. */
	private static long rollSideStructureIntervalMs() {
		// Same draw as the main structure roll, using the side-structure bounds from
		// SharedDataStore.
		int min = SharedDataStore.sideStructureMinMinutes;
		int max = SharedDataStore.sideStructureMaxMinutes;
		if (max < min) max = min;
		int minutes = java.util.concurrent.ThreadLocalRandom.current().nextInt(min, max + 1);
		return minutes * 60_000L;
	}
	/**
	 * Each placed structure gets a protection box of ±16 blocks horizontally, reaching from 4
	 * below to 16 above the placement corner.
	 */
	private static final int STRUCTURE_ZONE_RADIUS = 16;
	/**
	 * Copy-on-write so that isInsideAnyStructureZone can iterate while spawnStructure appends. The
	 * boxes hold no dimension.
	 */
	private static final List<AABB> spawnedStructureZones = new CopyOnWriteArrayList<>();
	/**
	 * Counts structure-zone block breaks per player. Every tenth break costs one reputation step,
	 * and the counter then restarts at zero.
	 */
	private static final Map<UUID, Integer> playerStructureBrokenBlocksCounter = new ConcurrentHashMap<>();
	private static final int BLOCKS_PER_STRUCTURE_REPUTATION_PENALTY = 10;

	/**
	 * Target dimension for the jumpscare teleport; spawnTunnelStarter places the tunnel block
	 * there.
	 */
	private static final net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> THE_N_ILLS_KEY =
			net.minecraft.resources.ResourceKey.create(
					net.minecraft.core.registries.Registries.DIMENSION,
					net.minecraft.resources.ResourceLocation.parse("miecraft:the_n_ills"));

	/**
	 * Dimension entered through miecraft:teleporter blocks.
	 */
	private static final net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> HOMES_DIMENSION_KEY =
			net.minecraft.resources.ResourceKey.create(
					net.minecraft.core.registries.Registries.DIMENSION,
					net.minecraft.resources.ResourceLocation.parse("miecraft:homes"));

	/**
	 * Dimension entered and left through miecraft:telepoeterstatua blocks; sergey_miner only
	 * spawns here.
	 */
	private static final net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> RUIN_DIMENSION_KEY =
			net.minecraft.resources.ResourceKey.create(
					net.minecraft.core.registries.Registries.DIMENSION,
					net.minecraft.resources.ResourceLocation.parse("miecraft:ruin"));

	// ID блоков Homes
	private static final net.minecraft.resources.ResourceLocation TELEPORTER_BLOCK_ID =
			net.minecraft.resources.ResourceLocation.parse("miecraft:teleporter");
	/**
	 * Block placed beside the 3 × 3 platform in the homes dimension, and used as the anchor for
	 * house generation.
	 */
	private static final net.minecraft.resources.ResourceLocation HOME_BLOCK_ID =
			net.minecraft.resources.ResourceLocation.parse("miecraft:home");

	// ID блоков Ruin
	private static final net.minecraft.resources.ResourceLocation RUIN_TELEPORTER_BLOCK_ID =
			net.minecraft.resources.ResourceLocation.parse("miecraft:telepoeterstatua");
	/**
	 * Block placed beside the ruin platform. placeRuinPlatformAndBlock falls back to
	 * miecraft:statuu when this is not registered.
	 */
	private static final net.minecraft.resources.ResourceLocation RUIN_BLOCK_ID =
			net.minecraft.resources.ResourceLocation.parse("miecraft:ruin_block");

    /**
     * Maps teleporter positions to the name of the structure that contained them, or "manual" or
     * "unknown". Keys are positions alone; the dimension of each is kept separately in
     * teleporterDimensionMap under the same key.
     */
    private static final Map<BlockPos, String> teleporterMap = new ConcurrentHashMap<>();

	// Значения — ResourceLocation измерения
	private static final java.util.Map<BlockPos, net.minecraft.resources.ResourceLocation> teleporterDimensionMap = new ConcurrentHashMap<>();
	// Карты телепортов Ruin
	private static final java.util.Map<BlockPos, String> ruinTeleporterMap = new ConcurrentHashMap<>();
	/**
	 * The dimension half of the ruin teleporter registry, kept in step with ruinTeleporterMap on
	 * every put and remove.
	 */
	private static final java.util.Map<BlockPos, net.minecraft.resources.ResourceLocation> ruinTeleporterDimensionMap = new ConcurrentHashMap<>();
    /**
     * Null until the first ruin entry. After that, every player entering the ruin lands on this
     * cached spot, and it is persisted as ruinSpawnCache.
     */
    private static volatile BlockPos cachedRuinSpawn = null;
	/**
	 * Teleporter scans cover ±16 blocks horizontally and from 4 below to 16 above the structure
	 * origin.
	 */
	private static final int TELEPORTER_SCAN_RADIUS = 16;

	// Дефолтные спавны измерений
	private static final net.minecraft.core.BlockPos HOMES_DEFAULT_SPAWN = new net.minecraft.core.BlockPos(0, 100, 0);
	/**
	 * Preferred first arrival point in the ruin dimension, searched the same way as the homes
	 * spawn.
	 */
	private static final net.minecraft.core.BlockPos RUIN_DEFAULT_SPAWN = new net.minecraft.core.BlockPos(0, 100, 0);

	// Кулдаун использования телепорта
	private static final java.util.Map<java.util.UUID, Long> lastTeleporterUseTime = new java.util.concurrent.ConcurrentHashMap<>();
	/**
	 * Per-player cooldown of 1.5 s. Standing on a teleporter calls the handler every tick, and the
	 * cooldown makes it act at most once in that time.
	 */
	private static final long TELEPORTER_USE_COOLDOWN_MS = 1500L;

    private static final Map<UUID, Long> lastRuinTeleporterUseTime = new ConcurrentHashMap<>();
	/**
	 * Separate cooldown map and value for ruin teleporters, so a homes teleport does not block an
	 * immediate ruin teleport.
	 */
	private static final long RUIN_TELEPORTER_USE_COOLDOWN_MS = 1500L;

	/**
	 * One entity type serves the ground, sky and crawler variants; the tracked UUID fields tell
	 * them apart.
	 */
	private static final net.minecraft.resources.ResourceLocation NULL_ENTITY_ID =
			net.minecraft.resources.ResourceLocation.parse("miecraft:null_jampscary");
    /**
     * Maps an entity UUID to the time its jumpscare finished, so the tick loop skips that entity
     * for CLEANUP_DELAY ms.
     */
    private static final ConcurrentHashMap<UUID, Long> processedEntities = new ConcurrentHashMap<>();
	/**
	 * Age limit in ms for entries in both entityData and processedEntities.
	 */
	private static final long CLEANUP_DELAY = 5000;

	private static final String MOBS_WATCHING_SECTION = "mobsWatching";
	/**
	 * Mobs within a box inflated by 64 blocks around the target are affected.
	 */
	private static final int MOBS_WATCHING_RADIUS = 64;
	/**
	 * 6000 ticks is 5 minutes at 20 ticks per second, matching the 300000 ms restore timer and the
	 * 5-minute endTime in saveMobsWatchingData.
	 */
	private static final int MOBS_WATCHING_DURATION_TICKS = 6000;

	/**
	 * Writes every wall-clock timer into one glitchTimer object and then saves the jumpscare
	 * versions. The crawler timer and the rolled structure intervals are not part of this object.
	 * Any exception is logged and swallowed, so a failed save leaves the previous stored section
	 * in place.
	 */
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
			SharedDataStore.setSection("glitchTimer", obj);
			// Сохраняем версии скримеров вместе с остальными таймерами
			saveJumpscareVersionsData();
		} catch (Exception e) {
			System.out.println("[GlitchMessages] Ошибка сохранения: " + e.getMessage());
		}
	}

	/**
	 * worldStartTime, lastMessageTime, worldStarted and achievementGiven are read without presence
	 * checks. If one is missing, get returns null and the exception aborts the rest, leaving later
	 * fields at their current values. The other keys fall back to zero or stay unchanged. A single
	 * lastStructureSpawnTime key, when present, seeds both structure timers if their own keys are
	 * absent.
	 */
	private static void loadTimerData() {
		try {
			if (!SharedDataStore.hasSection("glitchTimer")) return;
			JsonObject obj = SharedDataStore.getObject("glitchTimer");
			worldStartTime = obj.get("worldStartTime").getAsLong();
			lastMessageTime = obj.get("lastMessageTime").getAsLong();
			lastSongTime = obj.has("lastSongTime") ? obj.get("lastSongTime").getAsLong() : 0;
			worldStarted = obj.get("worldStarted").getAsBoolean();
			achievementGiven = obj.get("achievementGiven").getAsBoolean();
			lastNullSpawnTime = obj.has("lastNullSpawnTime") ? obj.get("lastNullSpawnTime").getAsLong() : 0;
			nextSpawnDelay = obj.has("nextSpawnDelay") ? obj.get("nextSpawnDelay").getAsLong() : 0;
			lastSkyNullSpawnTime = obj.has("lastSkyNullSpawnTime") ? obj.get("lastSkyNullSpawnTime").getAsLong() : 0;
			nextSkySpawnDelay = obj.has("nextSkySpawnDelay") ? obj.get("nextSkySpawnDelay").getAsLong() : 0;
			long legacyStructureSpawnTime = obj.has("lastStructureSpawnTime") ? obj.get("lastStructureSpawnTime").getAsLong() : 0;
			lastMandatoryStructureSpawnTime = obj.has("lastMandatoryStructureSpawnTime") ? obj.get("lastMandatoryStructureSpawnTime").getAsLong() : legacyStructureSpawnTime;
			lastSideStructureSpawnTime = obj.has("lastSideStructureSpawnTime") ? obj.get("lastSideStructureSpawnTime").getAsLong() : legacyStructureSpawnTime;
			if (obj.has("lastWhyEventTime")) lastWhyEventTime = obj.get("lastWhyEventTime").getAsLong();
			if (obj.has("nextWhyEventDelay")) nextWhyEventDelay = obj.get("nextWhyEventDelay").getAsLong();
			if (obj.has("lastOpenGlEventTime")) lastOpenGlEventTime = obj.get("lastOpenGlEventTime").getAsLong();
			if (obj.has("nextOpenGlEventDelay")) nextOpenGlEventDelay = obj.get("nextOpenGlEventDelay").getAsLong();
			if (obj.has("lastLightningEventTime")) lastLightningEventTime = obj.get("lastLightningEventTime").getAsLong();
			// The phase-1 keys are applied only when present, so a missing key keeps the value
			// already in memory and does not force it to zero.
			if (obj.has("nextLightningEventDelay")) nextLightningEventDelay = obj.get("nextLightningEventDelay").getAsLong();
		} catch (Exception e) {
			System.out.println("[GlitchMessages] Ошибка загрузки: " + e.getMessage());
		}
		// Загружаем версии скримеров из отдельной секции
		loadJumpscareVersionsData();
	}

	// Сохраняем карту "UUID сущности скримера → выданная версия" через SharedDataStore.
	private static void saveJumpscareVersionsData() {
		// Stores each sky NULL's jumpscare version under its UUID string, with 0 or 1 as the
		// value.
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

	/**
	 * Clears the map and then refills it from the stored section. Keys that do not parse as UUIDs
	 * throw IllegalArgumentException and are skipped one at a time. When the section is absent,
	 * the map in memory is left untouched.
	 */
	private static void loadJumpscareVersionsData() {
		try {
			if (!SharedDataStore.hasSection("nullJumpscareVersions")) return;
			JsonObject obj = SharedDataStore.getObject("nullJumpscareVersions");
			jumpscareVersionByEntity.clear();
			for (Map.Entry<String, com.google.gson.JsonElement> entry : obj.entrySet()) {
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

	/**
	 * Stores each player's level as its enum name inside a nested playerReputations object,
	 * replacing the whole section on every call.
	 */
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

	/**
	 * Clears the map before reading, so players absent from the section fall back to the NORMAL
	 * default. Any entry that fails its UUID parse or valueOf is skipped without stopping the
	 * loop.
	 */
	private static void loadReputationData() {
		try {
			if (!SharedDataStore.hasSection("nullReputation")) return;
			JsonObject obj = SharedDataStore.getObject("nullReputation");
			playerReputation.clear();
			if (obj.has("playerReputations")) {
				JsonObject reps = obj.getAsJsonObject("playerReputations");
				for (String uuidStr : reps.keySet()) {
					try {
						UUID uuid = UUID.fromString(uuidStr);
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
	
	/**
	 * Saves the per-player count toward the next 20-break penalty that
	 * degradePlayerReputationSilently keeps.
	 */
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
	
	/**
	 * Clears and reloads the counters; each bad entry is skipped on its own.
	 */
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
		// Saves the per-player count toward the next structure-zone penalty that onBlockBreak
		// keeps.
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

	/**
	 * Clears and reloads the structure counters, skipping malformed entries one by one.
	 */
	private static void loadStructureBlocksData() {
		try {
			if (!SharedDataStore.hasSection("structureReputationBlocks")) return;
			JsonObject obj = SharedDataStore.getObject("structureReputationBlocks");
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

	/**
	 * Writes each protection box as six coordinates in a JSON array, in list order.
	 */
	private static void saveStructureZonesData() {
		try {
			JsonArray arr = new JsonArray();
			for (AABB zone : spawnedStructureZones) {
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

	/**
	 * Clears the list and then rebuilds each box from six doubles. A missing coordinate aborts the
	 * loop, so boxes after the bad entry are lost for this session.
	 */
	private static void loadStructureZonesData() {
		try {
			if (!SharedDataStore.hasSection("structureZones")) return;
			JsonArray arr = SharedDataStore.getArray("structureZones");
			spawnedStructureZones.clear();
			for (JsonElement el : arr) {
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

    // --- СОХРАНЕНИЕ ТЕЛЕПОРТЕРОВ ---
    private static void saveTeleporterData() {
        // Writes one object per registered teleporter. When a position has no recorded dimension,
        // the overworld name is written so every stored entry has one.
        try {
            JsonArray arr = new JsonArray();
            for (Map.Entry<BlockPos, String> entry : teleporterMap.entrySet()) {
                BlockPos pos = entry.getKey();
                JsonObject obj = new JsonObject();
                obj.addProperty("x", pos.getX());
                obj.addProperty("y", pos.getY());
                obj.addProperty("z", pos.getZ());
                obj.addProperty("structure", entry.getValue());
                ResourceLocation dim = teleporterDimensionMap.get(pos);
                obj.addProperty("dimension", dim != null ? dim.toString() : "minecraft:overworld");
                arr.add(obj);
            }
            SharedDataStore.setSection("teleporterData", arr);
        } catch (Exception e) {
            System.out.println("[Teleporter] Ошибка сохранения данных телепортеров: " + e.getMessage());
        }
    }

    /**
     * Missing structure names become "unknown". A dimension string that tryParse rejects leaves
     * the position registered without a dimension, and the next save then writes the overworld
     * default for it.
     */
    private static void loadTeleporterData() {
        try {
            if (!SharedDataStore.hasSection("teleporterData")) return;
            JsonArray arr = SharedDataStore.getArray("teleporterData");
            teleporterMap.clear();
            teleporterDimensionMap.clear();
            for (JsonElement el : arr) {
                JsonObject obj = el.getAsJsonObject();
                int x = obj.get("x").getAsInt();
                int y = obj.get("y").getAsInt();
                int z = obj.get("z").getAsInt();
                String structure = obj.has("structure") ? obj.get("structure").getAsString() : "unknown";
                String dimensionStr = obj.has("dimension") ? obj.get("dimension").getAsString() : "minecraft:overworld";
                BlockPos pos = new BlockPos(x, y, z);
                teleporterMap.put(pos, structure);
                ResourceLocation dimLoc = ResourceLocation.tryParse(dimensionStr);
                if (dimLoc != null) teleporterDimensionMap.put(pos, dimLoc);
            }
            System.out.println("[Teleporter] Загружено телепортеров: " + teleporterMap.size());
        } catch (Exception e) {
            System.out.println("[Teleporter] Ошибка загрузки данных телепортеров: " + e.getMessage());
        }
    }

    // --- СОХРАНЕНИЕ ТЕЛЕПОРТЕРОВ РУИН ---
    private static void saveRuinTeleporterData() {
        // Saves the ruin teleporter registry. The cached ruin spawn is written only when it is
        // set, so a null cache never overwrites a stored one.
        try {
            JsonArray arr = new JsonArray();
            for (Map.Entry<BlockPos, String> entry : ruinTeleporterMap.entrySet()) {
                BlockPos pos = entry.getKey();
                JsonObject obj = new JsonObject();
                obj.addProperty("x", pos.getX());
                obj.addProperty("y", pos.getY());
                obj.addProperty("z", pos.getZ());
                obj.addProperty("structure", entry.getValue());
                ResourceLocation dim = ruinTeleporterDimensionMap.get(pos);
                obj.addProperty("dimension", dim != null ? dim.toString() : "minecraft:overworld");
                arr.add(obj);
            }
            SharedDataStore.setSection("ruinTeleporterData", arr);

            if (cachedRuinSpawn != null) {
                JsonObject spawnObj = new JsonObject();
                spawnObj.addProperty("x", cachedRuinSpawn.getX());
                spawnObj.addProperty("y", cachedRuinSpawn.getY());
                spawnObj.addProperty("z", cachedRuinSpawn.getZ());
                SharedDataStore.setSection("ruinSpawnCache", spawnObj);
            }
        } catch (Exception e) {
            System.out.println("[RuinTeleporter] Ошибка сохранения данных телепортеров руин: " + e.getMessage());
        }
    }

    /**
     * Reloads the ruin registry with the same defaults as the homes teleporters, then restores
     * cachedRuinSpawn. Later entries therefore reuse the first-entry platform and do not build a
     * new one.
     */
    private static void loadRuinTeleporterData() {
        try {
            if (!SharedDataStore.hasSection("ruinTeleporterData")) return;
            JsonArray arr = SharedDataStore.getArray("ruinTeleporterData");
            ruinTeleporterMap.clear();
            ruinTeleporterDimensionMap.clear();
            for (JsonElement el : arr) {
                JsonObject obj = el.getAsJsonObject();
                int x = obj.get("x").getAsInt();
                int y = obj.get("y").getAsInt();
                int z = obj.get("z").getAsInt();
                String structure = obj.has("structure") ? obj.get("structure").getAsString() : "unknown";
                String dimensionStr = obj.has("dimension") ? obj.get("dimension").getAsString() : "minecraft:overworld";
                BlockPos pos = new BlockPos(x, y, z);
                ruinTeleporterMap.put(pos, structure);
                ResourceLocation dimLoc = ResourceLocation.tryParse(dimensionStr);
                if (dimLoc != null) ruinTeleporterDimensionMap.put(pos, dimLoc);
            }
            System.out.println("[RuinTeleporter] Загружено телепортеров руин: " + ruinTeleporterMap.size());

            if (SharedDataStore.hasSection("ruinSpawnCache")) {
                JsonObject spawnObj = SharedDataStore.getObject("ruinSpawnCache");
                int sx = spawnObj.get("x").getAsInt();
                int sy = spawnObj.get("y").getAsInt();
                int sz = spawnObj.get("z").getAsInt();
                cachedRuinSpawn = new BlockPos(sx, sy, sz);
                System.out.println("[RuinTeleporter] Точка спавна Руин восстановлена: " + cachedRuinSpawn);
            }
        } catch (Exception e) {
            System.out.println("[RuinTeleporter] Ошибка загрузки данных телепортеров руин: " + e.getMessage());
        }
    }

    // --- НАБЛЮДЕНИЕ МОБОВ ---
    private static final Set<Mob> mobsWatchingActive = ConcurrentHashMap.newKeySet();
    /**
     * Keyed by the Mob object, holding the target-selector goals removed from it so
     * restoreAttackGoals can put them back.
     */
    private static final Map<Mob, List<PrioritizedGoal>> mobsWatchingSuppressedTargetGoals = new ConcurrentHashMap<>();
    /**
     * UUIDs of mobs that were still watching at the last save. They are reapplied once the
     * entities and a nearby player are found again.
     */
    private static final List<UUID> pendingMobsRestore = new CopyOnWriteArrayList<>();
    /**
     * 1 % of first ruin entries put the exit teleporter in the ceiling instead of beside the
     * platform.
     */
    private static final double CEILING_EXIT_CHANCE = 0.01;
    /**
     * The ceiling exit sits 5 blocks above the platform centre.
     */
    private static final int CEILING_EXIT_HEIGHT = 5;

    /**
     * Pairs a removed goal with the priority it was registered at, so re-adding it keeps the mob's
     * original goal ordering.
     */
    private static class PrioritizedGoal {
        final Goal goal;
        final int priority;
        PrioritizedGoal(Goal goal, int priority) { this.goal = goal; this.priority = priority; }
    }

    /**
     * Every active mob gets the same endTime of now plus 5 minutes, whenever its watch actually
     * started. A restart shortly after a save can therefore extend the effect to nearly a full 5
     * minutes again.
     */
    private static void saveMobsWatchingData() {
        try {
            JsonObject obj = new JsonObject();
            JsonArray arr = new JsonArray();
            long now = System.currentTimeMillis();
            for (Mob mob : mobsWatchingActive) {
                JsonObject entry = new JsonObject();
                entry.addProperty("uuid", mob.getUUID().toString());
                entry.addProperty("endTime", now + (5 * 60 * 1000L));
                arr.add(entry);
            }
            obj.add("activeMobs", arr);
            SharedDataStore.setSection("mobsWatching", obj);
        } catch (Exception e) {
            System.out.println("[MobsWatching] Ошибка сохранения: " + e.getMessage());
        }
    }

    /**
     * Queues only the UUIDs whose endTime is still in the future. Nothing is applied here;
     * restorePendingMobs does that on later ticks once the entities are loaded.
     */
    private static void loadMobsWatchingData() {
        if (!SharedDataStore.hasSection("mobsWatching")) return;
        try {
            JsonObject obj = SharedDataStore.getObject("mobsWatching");
            JsonArray arr = obj.getAsJsonArray("activeMobs");
            long now = System.currentTimeMillis();
            for (JsonElement el : arr) {
                JsonObject entry = el.getAsJsonObject();
                UUID uuid = UUID.fromString(entry.get("uuid").getAsString());
                long endTime = entry.get("endTime").getAsLong();
                if (endTime > now) pendingMobsRestore.add(uuid);
            }
            System.out.println("[MobsWatching] Загружено " + pendingMobsRestore.size() + " мобов для восстановления");
        } catch (Exception e) {
            System.out.println("[MobsWatching] Ошибка загрузки: " + e.getMessage());
        }
    }

    /**
     * Runs every tick but returns at once when the queue is empty. It iterates a copy because
     * entries are removed inside the loop. A mob stays queued until it is loaded, alive and within
     * 64 blocks of a player, and the save happens once, when the queue empties.
     */
    private static void restorePendingMobs() {
        if (pendingMobsRestore.isEmpty() || cachedServer == null) return;
        for (UUID uuid : new ArrayList<>(pendingMobsRestore)) {
            for (ServerLevel level : cachedServer.getAllLevels()) {
                Entity e = level.getEntity(uuid);
                if (e instanceof Mob mob && mob.isAlive()) {
                    ServerPlayer target = findNearestPlayer(mob);
                    if (target != null) {
                        suppressAttackGoalsAndWatch(mob, target);
                        mobsWatchingActive.add(mob);
                        pendingMobsRestore.remove(uuid);
                        break;
                    }
                }
            }
        }
        if (pendingMobsRestore.isEmpty()) saveMobsWatchingData();
    }

    /**
     * Collects players inside the mob's bounding box inflated by 64 in every direction. That is a
     * box, so a corner player can be up to about 110 blocks away. It then returns the closest by
     * straight-line distance.
     */
    private static ServerPlayer findNearestPlayer(Mob mob) {
        if (cachedServer == null) return null;
        ServerLevel level = (ServerLevel) mob.level();
        if (level == null) return null;
        AABB area = mob.getBoundingBox().inflate(MOBS_WATCHING_RADIUS);
        List<ServerPlayer> players = level.getEntitiesOfClass(ServerPlayer.class, area);
        if (players.isEmpty()) return null;
        // The first player seeds the minimum, so the loop only has to replace it when a strictly
        // closer one appears.
        ServerPlayer nearest = players.get(0);
        double minDist = mob.distanceTo(nearest);
        for (ServerPlayer p : players) {
            double d = mob.distanceTo(p);
            if (d < minDist) { minDist = d; nearest = p; }
        }
        return nearest;
    }

    /**
     * Returns early for mobs already watching, so a second trigger cannot overwrite the saved
     * goals with an empty list. It removes every target-selector goal, iterating a copy because
     * removeGoal changes the set, and records each with its priority. It then adds a 64-block
     * look-at-player goal at top priority and clears the current target.
     */
    private static void suppressAttackGoalsAndWatch(Mob mob, ServerPlayer target) {
        if (mobsWatchingActive.contains(mob)) return;
        List<PrioritizedGoal> removedGoals = new ArrayList<>();
        for (WrappedGoal wrapped : new ArrayList<>(mob.targetSelector.getAvailableGoals())) {
            Goal goal = wrapped.getGoal();
            int priority = wrapped.getPriority();
            mob.targetSelector.removeGoal(goal);
            removedGoals.add(new PrioritizedGoal(goal, priority));
        }
        mobsWatchingSuppressedTargetGoals.put(mob, removedGoals);
        mobsWatchingActive.add(mob);
        mob.goalSelector.addGoal(0, new LookAtPlayerGoal(mob, ServerPlayer.class, 64.0F, 1.0F));
        mob.getLookControl().setLookAt(target, 30f, 30f);
        mob.setTarget(null);
    }

    /**
     * A mob not in the active set is ignored, so calling this twice is harmless. Goals come back
     * at their saved priorities. Every LookAtPlayerGoal in the goal selector is then removed,
     * including one the mob may have had before the event.
     */
    private static void restoreAttackGoals(Mob mob) {
        if (!mobsWatchingActive.remove(mob)) return;
        List<PrioritizedGoal> removedGoals = mobsWatchingSuppressedTargetGoals.remove(mob);
        if (removedGoals != null) {
            for (PrioritizedGoal pg : removedGoals) {
                mob.targetSelector.addGoal(pg.priority, pg.goal);
            }
        }
        new ArrayList<>(mob.goalSelector.getAvailableGoals()).forEach(wrapped -> {
            if (wrapped.getGoal() instanceof LookAtPlayerGoal) mob.goalSelector.removeGoal(wrapped.getGoal());
        });
    }

    // --- РЕПУТАЦИЯ УПРАВЛЕНИЕ ---
    private static ReputationLevel getPlayerReputationInternal(UUID uuid) {
        // Unknown players read as NORMAL without creating an entry; onPlayerLogin is what stores
        // the default.
        return playerReputation.getOrDefault(uuid, DEFAULT_REPUTATION);
    }
    public static ReputationLevel getPlayerReputation(UUID uuid) {
        return getPlayerReputationInternal(uuid);
    }
    /**
     * Every change rewrites the whole reputation section.
     */
    private static void setPlayerReputation(UUID uuid, ReputationLevel level) {
        playerReputation.put(uuid, level);
        saveReputationData();
    }
    /**
     * Public setter for command code; it saves the same way as internal changes.
     */
    public static void setPlayerReputationManual(UUID uuid, ReputationLevel level) {
        setPlayerReputation(uuid, level);
    }

    /**
     * Each call drops one level and also counts as one penalty event. The twentieth call drops a
     * second level and resets the counter. Trace: a NORMAL player on count 19 becomes BAD, the
     * count reaches 20, the bonus makes TERRIBLE, and 0 is stored. No message is sent to the
     * player.
     */
    public static void degradePlayerReputationSilently(UUID uuid) {
        ReputationLevel current = getPlayerReputationInternal(uuid);
        ReputationLevel next = current.downgrade();
        setPlayerReputation(uuid, next);

        // Каждый 20-й сломанный блок понижает репутацию ещё на уровень
        int count = playerBrokenBlocksCounter.getOrDefault(uuid, 0) + 1;
        if (count >= BLOCKS_PER_REPUTATION_PENALTY) {
            count = 0;
            ReputationLevel afterBonus = getPlayerReputationInternal(uuid).downgrade();
            setPlayerReputation(uuid, afterBonus);
        }
        playerBrokenBlocksCounter.put(uuid, count);
        saveReputationBlocksData();
    }

    /**
     * Forcing max to at least min + 1 keeps the nextInt bound positive, so equal or inverted
     * config bounds give exactly min. Example: 10 and 20 minutes give 600000 + nextInt(600000), a
     * delay of 10 up to just under 20 minutes.
     */
    private static void rollNextSpawnDelay() {
        long min = minSpawnDelayMs();
        long max = Math.max(min + 1, maxSpawnDelayMs());
        nextSpawnDelay = min + RANDOM.nextInt((int) (max - min));
    }

    /**
     * Targets a random online player in any dimension, so the ground NULL appears in that player's
     * level. The alive check only looks in that level; the tick has already checked every level
     * before calling. Successful spawns reset the timer and save; failures leave it for the retry
     * logic below.
     */
    private static void spawnNullEntity() {
        if (!Telegramcontrolmod.isPhase1OrHigher()) return;

        if (cachedServer == null) return;
        List<ServerPlayer> players = cachedServer.getPlayerList().getPlayers();
        if (players.isEmpty()) return;

        // Выбираем случайного игрока (любое измерение)
        ServerPlayer targetPlayer = players.get(RANDOM.nextInt(players.size()));
        ServerLevel level = targetPlayer.serverLevel();
        if (currentNullUUID != null) {
            Entity existing = level.getEntity(currentNullUUID);
            if (existing != null && existing.isAlive()) return;
        }

        BlockPos playerPos = targetPlayer.blockPosition();
        BlockPos spawnPos = findSpawnPosition(level, playerPos);
        if (spawnPos == null) {
            // Сдвигаем время последнего спавна так, чтобы повторная попытка была через retryDelay
            long retryDelay = Math.min(NULL_SPAWN_RETRY_DELAY_MS, nextSpawnDelay);
            // Sets the last-spawn time back so that the remaining wait equals retryDelay. Example:
            // nextSpawnDelay 900000 gives retryDelay 8000, so the time is set to now − 892000 and
            // the tick fires again about 8 s later.
            lastNullSpawnTime = System.currentTimeMillis() - (nextSpawnDelay - retryDelay);
            System.out.println("[NullSpawn] Не найдено подходящее место для спавна! Повтор через " + (retryDelay / 1000) + " сек.");
            return;
        }
        try {
            EntityType<?> entityType = BuiltInRegistries.ENTITY_TYPE.get(NULL_ENTITY_ID);
            if (entityType == null) {
                System.out.println("[NullSpawn] Тип сущности не найден!");
                return;
            }
            // Spawned with no item or player context, and with the spawn type recorded as a
            // command spawn.
            Entity entity = entityType.spawn(level, null, null, spawnPos, MobSpawnType.COMMAND, true, false);
            if (entity != null) {
                currentNullUUID = entity.getUUID();
                lastNullSpawnTime = System.currentTimeMillis();
                rollNextSpawnDelay();
                nullSpawned = true;
                saveTimerData();
                System.out.println("[NullSpawn] Сущность заспавнена в мире " + level.dimension().location() + " на " + spawnPos + " для игрока " + targetPlayer.getGameProfile().getName());
            }
        } catch (Exception e) {
            System.out.println("[NullSpawn] Ошибка спавна: " + e.getMessage());
        }
    }

    /**
     * Same roll as the ground timer, using the sky bounds.
     */
    private static void rollNextSkySpawnDelay() {
        long minSky = minSkySpawnDelayMs();
        long maxSky = Math.max(minSky + 1, maxSkySpawnDelayMs());
        nextSkySpawnDelay = minSky + RANDOM.nextInt((int) (maxSky - minSky));
    }

	/**
	 * Ищет игрока, чей прицел направлен на небесный NULL (до 150 блоков, отклонение до 12°, при прямой видимости).
	 */
	private static ServerPlayer findPlayerLookingAtSkyEntity(ServerLevel level, Entity entity) {
		// The target point is the centre of the bounding box. Players are tested in player-list
		// order, and the first who passes distance, angle and line-of-sight wins, which is not
		// necessarily the nearest.
		Vec3 entityCenter = entity.getBoundingBox().getCenter();
		for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
			if (!player.isAlive() || player.isSpectator()) continue;
			if (!player.level().dimension().equals(level.dimension())) continue;
			Vec3 eyePos = player.getEyePosition();
			double distance = eyePos.distanceTo(entityCenter);
			if (distance > SKY_LOOK_MAX_DISTANCE) continue;
			Vec3 toEntity = entityCenter.subtract(eyePos).normalize();
			Vec3 lookVec = player.getLookAngle();
			// Floating-point error can push the dot product of two unit vectors slightly past ±1,
			// and acos would then return NaN; clamping prevents that. Example: a dot of 0.99 gives
			// about 8.1°, inside the 12° cone, while 0.97 gives about 14.1° and fails.
			double dot = Math.max(-1.0, Math.min(1.0, lookVec.dot(toEntity)));
			double angleDegrees = Math.toDegrees(Math.acos(dot));
			if (angleDegrees > SKY_LOOK_MAX_ANGLE_DEGREES) continue;
			// The ray runs from the eyes to the entity centre against block collision shapes and
			// ignores fluids. Any block hit counts as blocked view.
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
	 * Ищет подходящую позицию в небе (в радиусе 20–50 блоков по вертикали от игрока).
	 */
	private static BlockPos findSkySpawnPosition(ServerLevel level, BlockPos playerPos) {
		// Up to 20 random tries. Each needs two stacked air blocks, so the no-gravity entity
		// starts in open space. Returns null when every try lands in a block.
		for (int attempts = 0; attempts < 20; attempts++) {
			double angle = RANDOM.nextDouble() * Math.PI * 2.0;
			double distance = RANDOM.nextDouble() * SKY_HORIZONTAL_RADIUS;
			int dx = (int) (Math.cos(angle) * distance);
			int dz = (int) (Math.sin(angle) * distance);
			int x = playerPos.getX() + dx;
			int z = playerPos.getZ() + dz;
			// The vertical offset is 20..50 blocks up or down, since nextInt(31) gives 0..30. The
			// horizontal distance is 0 to just under 40, and casts truncate toward
			// zero.
			int verticalOffset = (RANDOM.nextBoolean() ? 1 : -1) * (SKY_HEIGHT_MIN + RANDOM.nextInt(31));
			int y = playerPos.getY() + verticalOffset;
			// Keeps the point 10 blocks inside the level's build limits. Example: a player at
			// y=300 with a +30 offset gives 330, clamped to 310 in a level whose top is 320.
			y = Math.max(level.getMinBuildHeight() + 10, Math.min(level.getMaxBuildHeight() - 10, y));
			BlockPos pos = new BlockPos(x, y, z);
			net.minecraft.world.level.block.state.BlockState state = level.getBlockState(pos);
			net.minecraft.world.level.block.state.BlockState above = level.getBlockState(pos.above());
			if (state.isAir() && above.isAir()) return pos;
		}
		return null;
	}

	/**
	 * Спавнит небесный NULL без гравитации возле случайного игрока.
	 */
	private static void spawnSkyNullEntity() {
		// Same target choice and retry math as the ground spawn. The entity is frozen with no
		// gravity and zero motion, and gets a random jumpscare version. Version 1 doubles the
		// damage dealt at the 70 ms stage. The version is stored after saveTimerData, so it
		// reaches storage only at the next save.
		if (!Telegramcontrolmod.isPhase1OrHigher()) return;
		if (cachedServer == null) return;
		List<ServerPlayer> players = cachedServer.getPlayerList().getPlayers();
		if (players.isEmpty()) return;
		ServerPlayer targetPlayer = players.get(RANDOM.nextInt(players.size()));
		ServerLevel level = targetPlayer.serverLevel();
		if (currentSkyNullUUID != null) {
			Entity existing = level.getEntity(currentSkyNullUUID);
			if (existing != null && existing.isAlive()) return;
		}
		BlockPos playerPos = targetPlayer.blockPosition();
		BlockPos spawnPos = findSkySpawnPosition(level, playerPos);
		if (spawnPos == null) {
			long retryDelay = Math.min(NULL_SPAWN_RETRY_DELAY_MS, nextSkySpawnDelay);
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
				jumpscareVersionByEntity.put(entity.getUUID(), version);
				System.out.println("[NullSkySpawn] Небесный NULL заспавнен в мире " + level.dimension().location() +
						" на " + spawnPos + " (версия " + (version == 0 ? "A" : "B") + ") для игрока " + targetPlayer.getGameProfile().getName());
			}
		} catch (Exception e) {
			System.out.println("[NullSkySpawn] Ошибка спавна: " + e.getMessage());
		}
	}

	/**
	 * Same roll as the other NULL timers, using the crawler bounds.
	 */
	private static void rollNextCrawlSpawnDelay() {
		long minCrawl = minCrawlSpawnDelayMs();
		long maxCrawl = Math.max(minCrawl + 1, maxCrawlSpawnDelayMs());
		nextCrawlSpawnDelay = minCrawl + RANDOM.nextInt((int)(maxCrawl - minCrawl));
	}

	/**
	 * Спавнит ползущего NULL (поза SWIMMING) на полу возле случайного игрока.
	 */
	private static void spawnCrawlNullEntity() {
		// Uses the ground position search and the same retry math. The spawned entity is put in
		// the swimming pose and its UUID is added to crawlerEntityUUIDs. The jumpscare loop skips
		// every entity in that set, so only tickCrawlNull handles crawlers.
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
			long retryDelay = Math.min(NULL_SPAWN_RETRY_DELAY_MS, nextCrawlSpawnDelay);
			lastCrawlNullSpawnTime = System.currentTimeMillis() - (nextCrawlSpawnDelay - retryDelay);
			System.out.println("[NullCrawlSpawn] Не найдено подходящее место для спавна! Повтор через " + retryDelay / 1000 + " сек.");
			return;
		}
		try {
			EntityType<?> entityType = BuiltInRegistries.ENTITY_TYPE.get(NULL_ENTITY_ID);
			if (entityType == null) { System.out.println("[NullCrawlSpawn] Тип сущности не найден!"); return; }
			Entity entity = entityType.spawn(level, null, null, spawnPos, MobSpawnType.COMMAND, true, false);
			if (entity != null) {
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
		// Searches the levels for the tracked crawler and acts only in the first level where it is
		// found. When it is loaded nowhere, nothing changes and it stays tracked. Its motion is
		// zeroed every tick to hold it in place. A looking player hears the sound alone through
		// playNotifySound, after which the glitch runs, the crawler is discarded and its timer
		// restarts.
		if (currentCrawlNullUUID == null) return;
		for (ServerLevel level : server.getAllLevels()) {
			Entity entity = level.getEntity(currentCrawlNullUUID);
			if (entity == null) continue;
			if (!entity.isAlive()) {
				currentCrawlNullUUID = null;
				lastCrawlNullSpawnTime = System.currentTimeMillis();
				rollNextCrawlSpawnDelay();
				crawlerEntityUUIDs.remove(entity.getUUID());
				saveTimerData();
				return;
			}
			entity.setDeltaMovement(0.0, 0.0, 0.0);
			ServerPlayer looker = findPlayerLookingAtCrawlNull(level, entity);
			if (looker != null) {
				looker.playNotifySound(SoundEvent.createVariableRangeEvent(TERROR_RADIUS_2_SOUND), SoundSource.MASTER, 1.0F, 1.0F);
				Telegramcontrolmod.triggerJFrameGlitch(server);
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
		// Same test as the sky look check with a tighter range and wider cone: 25 blocks and 20°.
		// Example: a dot of 0.94 is about 19.9° and passes, while 0.93 is about 21.6° and fails.
		Vec3 entityCenter = entity.getBoundingBox().getCenter();
		for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
			if (!player.isAlive() || player.isSpectator()) continue;
			if (!player.level().dimension().equals(level.dimension())) continue;
			Vec3 eyePos = player.getEyePosition();
			double distance = eyePos.distanceTo(entityCenter);
			// Радиус обнаружения — 25 блоков
			if (distance > CRAWL_LOOK_MAX_DISTANCE) continue;
			Vec3 toEntity = entityCenter.subtract(eyePos).normalize();
			Vec3 lookVec = player.getLookAngle();
			double dot = Math.max(-1.0, Math.min(1.0, lookVec.dot(toEntity)));
			double angleDegrees = Math.toDegrees(Math.acos(dot));
			if (angleDegrees > CRAWL_LOOK_MAX_ANGLE_DEGREES) continue;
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
		// Still goes through the phase gate, the alive check and the placement search inside
		// spawnCrawlNullEntity, so the log line below can print when nothing spawned.
		spawnCrawlNullEntity();
		System.out.println("[NullCrawlSpawn] Ручной спавн ползущего NULL");
	}

	/**
	 * Ищет твёрдый блок с двумя блоками воздуха над ним на расстоянии 10–50 блоков от центра,
	 * спускаясь от Y+20 на 40 блоков вниз.
	 */
	private static BlockPos findSpawnPosition(ServerLevel level, BlockPos center) {
		// Each try picks a point 10 to 50 blocks away, with the cast truncating the offsets toward
		// zero. It scans down 40 blocks starting 20 above the centre, so a player at y=64 checks
		// y=84 down to 45. It returns the air block above the first motion-blocking block that has
		// two air blocks over it, which is where the entity's feet go.
		for (int attempts = 0; attempts < 20; attempts++) {
			double angle = RANDOM.nextDouble() * Math.PI * 2;
			double distance = 10 + RANDOM.nextDouble() * 40;
			int dx = (int) (Math.cos(angle) * distance);
			int dz = (int) (Math.sin(angle) * distance);
			int x = center.getX() + dx;
			int z = center.getZ() + dz;
			int y = center.getY() + 20;
			for (int offset = 0; offset < 40; offset++) {
				int checkY = y - offset;
				// Stops a column early when the scan reaches the bottom of the build range.
				if (checkY < level.getMinBuildHeight()) break;
				BlockPos pos = new BlockPos(x, checkY, z);
				net.minecraft.world.level.block.state.BlockState state = level.getBlockState(pos);
				net.minecraft.world.level.block.state.BlockState above = level.getBlockState(pos.above());
				net.minecraft.world.level.block.state.BlockState above2 = level.getBlockState(pos.above(2));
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
			// 30 random columns, each scanned from 6 below to 6 above the player. Only oak planks
			// qualify, which confines mikhail_last to plank floors.
			int dx = RANDOM.nextInt(21) - 10;   // -10..10
			int dz = RANDOM.nextInt(21) - 10;
			int x = center.getX() + dx;
			int z = center.getZ() + dz;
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
		// If the tracked UUID is alive in any level it returns; otherwise it clears the UUID.
		// Candidates are players for whom StructureGenerator.isInsideHouse is true. When no
		// candidate or no plank floor is found, lastMikhailSpawnTime is unchanged, so after the
		// 3-minute interval this is retried every tick until a spawn succeeds.
		if (cachedServer == null) return;
		// Уже есть живой
		if (currentMikhailUUID != null) {
			for (ServerLevel lvl : cachedServer.getAllLevels()) {
				Entity e = lvl.getEntity(currentMikhailUUID);
				if (e != null && e.isAlive()) return;
			}
			currentMikhailUUID = null;
		}
		// Ищем игрока внутри здания
		java.util.List<ServerPlayer> candidates = new java.util.ArrayList<>();
		for (ServerPlayer player : cachedServer.getPlayerList().getPlayers()) {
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
				// The spawn time is written to both fields. Expiry in despawnMikhailIfExpired reads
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
		// Expiry is measured from mikhailSpawnedAt. The UUID is cleared whether or not the entity
		// was found, so one sitting in an unloaded chunk is no longer tracked and is not discarded
		// later.
		if (currentMikhailUUID == null || cachedServer == null) return;
		if (System.currentTimeMillis() - mikhailSpawnedAt < MIKHAIL_LIFETIME_MS) return; // менее 2 минут — ещё рано
		for (ServerLevel lvl : cachedServer.getAllLevels()) {
			Entity e = lvl.getEntity(currentMikhailUUID);
			if (e != null) {
				e.remove(Entity.RemovalReason.DISCARDED);
				break;
			}
		}
		currentMikhailUUID = null;
	}

    /**
     * Same search pattern as the plank search, but matching mossy cobblestone, for the ruin
     * dimension's floors.
     */
    private static BlockPos findMossyCobblestoneSpawnPosition(ServerLevel level, BlockPos center) {
        for (int attempts = 0; attempts < 30; attempts++) {
            int dx = RANDOM.nextInt(21) - 10;
            int dz = RANDOM.nextInt(21) - 10;
            int x = center.getX() + dx;
            int z = center.getZ() + dz;
            for (int dy = -6; dy <= 6; dy++) {
                BlockPos pos = new BlockPos(x, center.getY() + dy, z);
                BlockState state = level.getBlockState(pos);
                BlockState above = level.getBlockState(pos.above());
                BlockState above2 = level.getBlockState(pos.above(2));
                if (state.is(Blocks.MOSSY_COBBLESTONE) && above.isAir() && above2.isAir()) {
                    return pos.above();
                }
            }
        }
        return null;
    }

    /**
     * Keeps at most one tracked sergey_miner: an alive tracked one anywhere blocks a spawn. Only
     * players currently in the ruin dimension are considered. Missing players or floor leave
     * lastSergeyMinerSpawnTime unchanged, so the tick retries every tick once the 5-minute
     * interval has passed.
     */
    private static void spawnSergeyMiner() {
        if (cachedServer == null) return;

        if (currentSergeyMinerUUID != null) {
            for (ServerLevel level : cachedServer.getAllLevels()) {
                Entity existing = level.getEntity(currentSergeyMinerUUID);
                if (existing != null && existing.isAlive()) {
                    return;
                }
            }
            currentSergeyMinerUUID = null;
        }

        ServerLevel ruinLevel = cachedServer.getLevel(RUIN_DIMENSION_KEY);
        if (ruinLevel == null) return;

        List<ServerPlayer> players = ruinLevel.players();
        if (players.isEmpty()) return;

        ServerPlayer targetPlayer = players.get(RANDOM.nextInt(players.size()));
        BlockPos spawnPos = findMossyCobblestoneSpawnPosition(ruinLevel, targetPlayer.blockPosition());
        if (spawnPos == null) return;

        try {
            EntityType<?> entityType = BuiltInRegistries.ENTITY_TYPE.get(SERGEY_MINER_ENTITY_ID);
            if (entityType == null) {
                System.out.println("[SergeyMiner] Тип сущности miecraft:sergey_miner не найден!");
                return;
            }

            Entity entity = entityType.spawn(ruinLevel, null, null, spawnPos,
                    MobSpawnType.COMMAND, true, false);
            if (entity != null) {
                currentSergeyMinerUUID = entity.getUUID();
                lastSergeyMinerSpawnTime = System.currentTimeMillis();
                System.out.println("[SergeyMiner] Заспавнен в руинах на " + spawnPos
                        + " для игрока " + targetPlayer.getGameProfile().getName());
            }
        } catch (Exception e) {
            System.out.println("[SergeyMiner] Ошибка спавна: " + e.getMessage());
        }
    }

    /**
     * Always lands at block (0, 70, 0) of the_n_ills, centred on the block with +0.5 and facing
     * yaw 0, pitch 0. It then places the tunnel starter under the landing point.
     */
    private static void teleportToTheNIlls(ServerPlayer player) {
        if (!Telegramcontrolmod.isPhase1OrHigher()) return;
        try {
            ServerLevel targetLevel = player.getServer().getLevel(THE_N_ILLS_KEY);
            if (targetLevel == null) {
                System.out.println("[NullJampscaryKill] Измерение miecraft:the_n_ills не найдено!");
                return;
            }

            BlockPos spawnPos = new BlockPos(0, 70, 0);
            player.teleportTo(targetLevel, spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5, 0.0F, 0.0F);
            spawnTunnelStarter(targetLevel, spawnPos);

            System.out.println("[NullJampscaryKill] Игрок " + player.getName().getString()
                    + " телепортирован в the_n_ills на " + spawnPos);
        } catch (Exception e) {
            System.out.println("[NullJampscaryKill] Ошибка телепортации: " + e.getMessage());
        }
    }
    /**
     * Writes the block directly with flag 3, which updates neighbours and clients, one block under
     * the given position. It then starts tunnel generation from that block itself instead of
     * waiting for a place event.
     */
    private static void spawnTunnelStarter(ServerLevel level, BlockPos pos) {
        if (!Telegramcontrolmod.isPhase1OrHigher()) return;
        try {
            Block tunnelStarter = BuiltInRegistries.BLOCK.get(ResourceLocation.parse("miecraft:tunnelstarter"));
            if (tunnelStarter == null) {
                System.out.println("[NullJampscaryKill] Блок tunnelstarter не найден!");
                return;
            }
            BlockPos placePos = pos.below();
            level.setBlock(placePos, tunnelStarter.defaultBlockState(), 3);
            StructureGenerator.generateInfiniteTunnel(level, placePos);
            System.out.println("[NullJampscaryKill] Блок Tunnelstarter поставлен в измерении на " + placePos);
        } catch (Exception e) {
            System.out.println("[NullJampscaryKill] Ошибка установки блока: " + e.getMessage());
        }
    }

    /**
     * Every use finds a safe spot near the default spawn and builds a fresh platform with a home
     * block there. That also triggers house generation again; unlike the ruin path, nothing is
     * cached between uses.
     */
    private static void teleportToHomes(ServerPlayer player) {
        try {
            if (cachedServer == null) {
                System.out.println("[Teleporter] Сервер недоступен, телепортация отменена");
                return;
            }
            ServerLevel homesLevel = cachedServer.getLevel(HOMES_DIMENSION_KEY);
            if (homesLevel == null) {
                System.out.println("[Teleporter] Измерение miecraft:homes не найдено!");
                player.sendSystemMessage(Component.literal("Измерение домов недоступно.").withStyle(ChatFormatting.RED));
                return;
            }

            BlockPos targetSpawn = findSafeHomesSpawn(homesLevel, HOMES_DEFAULT_SPAWN);
            player.teleportTo(homesLevel, targetSpawn.getX() + 0.5, targetSpawn.getY(), targetSpawn.getZ() + 0.5, 0.0F, 0.0F);

            placeHomeBlockUnderPlayer(homesLevel, targetSpawn);

            System.out.println("[Teleporter] Игрок " + player.getName().getString()
                    + " телепортирован в miecraft:homes на " + targetSpawn);
        } catch (Exception e) {
            System.out.println("[Teleporter] Ошибка телепортации в homes: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Accepts a spot with solid ground below and two air blocks. The desired spot is tried first,
     * then offsets from 10 below to 10 above, lowest first. Example: with the desired y=100 in
     * open air and a floor top at y=95, dy=−4 gives y=96. If nothing fits, it forces a bedrock
     * floor and clears two blocks, so it always returns a position.
     */
    private static BlockPos findSafeHomesSpawn(ServerLevel homesLevel, BlockPos desired) {
        BlockState below = homesLevel.getBlockState(desired.below());
        BlockState at = homesLevel.getBlockState(desired);
        BlockState above = homesLevel.getBlockState(desired.above());
        if (below.blocksMotion() && at.isAir() && above.isAir()) {
            return desired;
        }
        for (int dy = -10; dy <= 10; dy++) {
            BlockPos candidate = desired.offset(0, dy, 0);
            BlockState candidateBelow = homesLevel.getBlockState(candidate.below());
            BlockState candidateAt = homesLevel.getBlockState(candidate);
            BlockState candidateAbove = homesLevel.getBlockState(candidate.above());
            if (candidateBelow.blocksMotion() && candidateAt.isAir() && candidateAbove.isAir()) {
                return candidate;
            }
        }
        // Запасной пол
        homesLevel.setBlock(desired.below(), Blocks.BEDROCK.defaultBlockState(), 3);
        homesLevel.setBlock(desired, Blocks.AIR.defaultBlockState(), 3);
        homesLevel.setBlock(desired.above(), Blocks.AIR.defaultBlockState(), 3);
        return desired;
    }

    /**
     * Overwrites a 3 × 3 plank square under the feet. It then replaces one edge plank with the
     * home block on a random side, where a lateral offset of −1, 0 or 1 can reach a corner.
     * Example: NORTH with offset 1 gives (cx+1, cy, cz−1), the north-east corner. House generation
     * is anchored at that block.
     */
    private static void placeHomeBlockUnderPlayer(ServerLevel homesLevel, BlockPos playerFeetPos) {
        try {
            Block homeBlock = BuiltInRegistries.BLOCK.get(HOME_BLOCK_ID);
            if (homeBlock == null || homeBlock == Blocks.AIR) {
                System.out.println("[Teleporter] Блок miecraft:home не зарегистрирован, установка пропущена");
                return;
            }
            BlockPos platformCenter = playerFeetPos.below();

            // Основание 3x3 под ногами игрока.
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    BlockPos platformPos = platformCenter.offset(dx, 0, dz);
                    homesLevel.setBlock(platformPos, Blocks.OAK_PLANKS.defaultBlockState(), 3);
                }
            }

            Direction[] sideDirections = {Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST};
            Direction chosenSide = sideDirections[RANDOM.nextInt(sideDirections.length)];
            int lateralOffset = RANDOM.nextInt(3) - 1;
            BlockPos homePos;
            switch (chosenSide) {
                case NORTH -> homePos = platformCenter.offset(lateralOffset, 0, -1);
                case SOUTH -> homePos = platformCenter.offset(lateralOffset, 0, 1);
                case WEST  -> homePos = platformCenter.offset(-1, 0, lateralOffset);
                default    -> homePos = platformCenter.offset(1, 0, lateralOffset);
            }

            homesLevel.setBlock(homePos, homeBlock.defaultBlockState(), 3);
            System.out.println("[Teleporter] Платформа 3x3 создана на " + platformCenter
                    + ", блок miecraft:home установлен сбоку (" + chosenSide + ") на " + homePos);
            StructureGenerator.triggerHouseGeneration(homesLevel, homePos.immutable());

        } catch (Exception e) {
            System.out.println("[Teleporter] Ошибка установки платформы/блока home: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The first entry chooses, caches and saves the spawn, then builds the platform after the
     * teleport. Later entries reuse the cached spot without rebuilding, even if that spot has
     * changed since.
     */
    private static void teleportToRuin(ServerPlayer player) {
        try {
            if (cachedServer == null) {
                System.out.println("[RuinTeleporter] Сервер недоступен, телепортация отменена");
                return;
            }
            ServerLevel ruinLevel = cachedServer.getLevel(RUIN_DIMENSION_KEY);
            if (ruinLevel == null) {
                System.out.println("[RuinTeleporter] Измерение miecraft:ruin не найдено!");
                player.sendSystemMessage(Component.literal("Измерение руин недоступно.").withStyle(ChatFormatting.RED));
                return;
            }

            BlockPos targetSpawn = cachedRuinSpawn;
            boolean firstEntry = (targetSpawn == null);

            if (firstEntry) {
                targetSpawn = findSafeRuinSpawn(ruinLevel, RUIN_DEFAULT_SPAWN);
                cachedRuinSpawn = targetSpawn;
                saveRuinTeleporterData();
            }

            player.teleportTo(ruinLevel, targetSpawn.getX() + 0.5, targetSpawn.getY(), targetSpawn.getZ() + 0.5, 0.0F, 0.0F);

            if (firstEntry) {
                placeRuinPlatformAndBlock(ruinLevel, targetSpawn);
            }

            System.out.println("[RuinTeleporter] Игрок " + player.getName().getString()
                    + " телепортирован в miecraft:ruin на " + targetSpawn);
        } catch (Exception e) {
            System.out.println("[RuinTeleporter] Ошибка телепортации в руины: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The same search as the homes spawn search, run in the ruin level: desired spot, then ±10
     * vertically lowest first, then a forced bedrock floor.
     */
    private static BlockPos findSafeRuinSpawn(ServerLevel ruinLevel, BlockPos desired) {
        BlockState below = ruinLevel.getBlockState(desired.below());
        BlockState at = ruinLevel.getBlockState(desired);
        BlockState above = ruinLevel.getBlockState(desired.above());
        if (below.blocksMotion() && at.isAir() && above.isAir()) {
            return desired;
        }
        for (int dy = -10; dy <= 10; dy++) {
            BlockPos candidate = desired.offset(0, dy, 0);
            BlockState candidateBelow = ruinLevel.getBlockState(candidate.below());
            BlockState candidateAt = ruinLevel.getBlockState(candidate);
            BlockState candidateAbove = ruinLevel.getBlockState(candidate.above());
            if (candidateBelow.blocksMotion() && candidateAt.isAir() && candidateAbove.isAir()) {
                return candidate;
            }
        }
        ruinLevel.setBlock(desired.below(), Blocks.BEDROCK.defaultBlockState(), 3);
        ruinLevel.setBlock(desired, Blocks.AIR.defaultBlockState(), 3);
        ruinLevel.setBlock(desired.above(), Blocks.AIR.defaultBlockState(), 3);
        return desired;
    }

    /**
     * Builds the plank platform and the ruin block the same way as the homes platform. In 99 % of
     * cases the exit goes on the opposite side with the same lateral offset; example: ruin block
     * NORTH with offset 1 at (cx+1, cy, cz−1) puts the exit at (cx+1, cy, cz+1). In the rare
     * ceiling case the exit is placed one second after house generation starts, on a registry
     * thread that hands the placement back to the server.
     */
    private static void placeRuinPlatformAndBlock(ServerLevel ruinLevel, BlockPos playerFeetPos) {
        try {
            Block ruinBlock = BuiltInRegistries.BLOCK.get(RUIN_BLOCK_ID);
            if (ruinBlock == null || ruinBlock == Blocks.AIR) {
                System.out.println("[RuinTeleporter] Блок miecraft:ruin_block не зарегистрирован, пробуем statuu");
                ruinBlock = BuiltInRegistries.BLOCK.get(ResourceLocation.parse("miecraft:statuu"));
                if (ruinBlock == null || ruinBlock == Blocks.AIR) {
                    System.out.println("[RuinTeleporter] Блок statuu также не найден!");
                    return;
                }
            }
            BlockPos platformCenter = playerFeetPos.below();
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    BlockPos platformPos = platformCenter.offset(dx, 0, dz);
                    ruinLevel.setBlock(platformPos, Blocks.OAK_PLANKS.defaultBlockState(), 3);
                }
            }
            Direction[] sideDirections = {Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST};
            Direction chosenSide = sideDirections[RANDOM.nextInt(sideDirections.length)];
            int lateralOffset = RANDOM.nextInt(3) - 1;
            BlockPos ruinPos;
            switch (chosenSide) {
                case NORTH: ruinPos = platformCenter.offset(lateralOffset, 0, -1); break;
                case SOUTH: ruinPos = platformCenter.offset(lateralOffset, 0, 1); break;
                case WEST:  ruinPos = platformCenter.offset(-1, 0, lateralOffset); break;
                default:    ruinPos = platformCenter.offset(1, 0, lateralOffset); break;
            }
            ruinLevel.setBlock(ruinPos, ruinBlock.defaultBlockState(), 3);
            System.out.println("[RuinTeleporter] Платформа 3x3 создана на " + platformCenter
                    + ", блок руин установлен сбоку (" + chosenSide + ") на " + ruinPos);
            // Выход из руин ставится случайно: в потолок (1%) или сбоку
            boolean ceilingExit = RANDOM.nextDouble() < CEILING_EXIT_CHANCE;
            if (!ceilingExit) {
                // Ставим выход сбоку (обычно)
                placeRuinExitTeleporter(ruinLevel, platformCenter, opposite(chosenSide), lateralOffset, false);
            }
            // Запускаем структуру дома с указанием позиции блока руин как центра
            StructureGenerator.triggerHouseGeneration(ruinLevel, ruinPos.immutable());
            // Если выпал потолочный выход — ставим его с задержкой после запуска генерации дома
            if (ceilingExit) {
                final ServerLevel finalRuinLevel = ruinLevel;
                final BlockPos finalPlatformCenter = platformCenter;
                final Direction finalOpposite = opposite(chosenSide);
                final int finalLateralOffset = lateralOffset;
                if (cachedServer != null) {
                    NullTimerRegistry.spawn("NullJampscaryKill-CeilingExitDelay", () -> {
                        try { Thread.sleep(1000L); } catch (InterruptedException ignored) { return; }
                        if (!NullTimerRegistry.isActive()) return;
                        cachedServer.execute(() -> placeRuinExitTeleporter(finalRuinLevel, finalPlatformCenter, finalOpposite, finalLateralOffset, true));
                    });
                } else {
                    // Fallback: ставим сразу если сервер недоступен
                    placeRuinExitTeleporter(ruinLevel, platformCenter, opposite(chosenSide), lateralOffset, true);
                }
            }
        } catch (Exception e) {
            System.out.println("[RuinTeleporter] Ошибка установки платформы/блока руин: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Only the four horizontal directions are mapped; up and down come back unchanged, and callers
     * here only pass horizontal sides.
     */
    private static Direction opposite(Direction direction) {
        switch (direction) {
            case NORTH: return Direction.SOUTH;
            case SOUTH: return Direction.NORTH;
            case WEST:  return Direction.EAST;
            case EAST:  return Direction.WEST;
            default:    return direction;
        }
    }

    /**
     * Places the exit either 5 blocks above the platform centre or on the given side. It registers
     * the exit as "ruin_exit" with the ruin dimension and saves the registry, so touching or
     * clicking it later is recognised.
     */
    private static void placeRuinExitTeleporter(ServerLevel ruinLevel, BlockPos platformCenter, Direction side, int lateralOffset, boolean forceCeiling) {
        try {
            Block exitBlock = BuiltInRegistries.BLOCK.get(RUIN_TELEPORTER_BLOCK_ID);
            if (exitBlock == null || exitBlock == Blocks.AIR) {
                System.out.println("[RuinTeleporter] Блок miecraft:telepoeterstatua не найден, выход из руин не установлен");
                return;
            }
            BlockPos exitPos;
            if (forceCeiling) {
                // Редкий шанс (1%): выход в потолке
                exitPos = platformCenter.above(CEILING_EXIT_HEIGHT);
                System.out.println("[RuinTeleporter] Выпал редкий шанс (1%) — выход из руин встраивается в потолок на " + exitPos);
            } else {
                // Сбоку (обычно) — напротив блока руин
                switch (side) {
                    case NORTH: exitPos = platformCenter.offset(lateralOffset, 0, -1); break;
                    case SOUTH: exitPos = platformCenter.offset(lateralOffset, 0, 1); break;
                    case WEST:  exitPos = platformCenter.offset(-1, 0, lateralOffset); break;
                    case EAST:  exitPos = platformCenter.offset(1, 0, lateralOffset); break;
                    default:    exitPos = platformCenter.offset(1, 0, lateralOffset); break;
                }
            }
            ruinLevel.setBlock(exitPos, exitBlock.defaultBlockState(), 3);
            BlockPos immutableExitPos = exitPos.immutable();
            ruinTeleporterMap.put(immutableExitPos, "ruin_exit");
            ruinTeleporterDimensionMap.put(immutableExitPos, ruinLevel.dimension().location());
            saveRuinTeleporterData();
            System.out.println("[RuinTeleporter] Выход из руин установлен на " + exitPos);
        } catch (Exception e) {
            System.out.println("[RuinTeleporter] Ошибка установки выхода из руин: " + e.getMessage());
        }
    }

    // ── Телепортация в dimension руин и выход из него ──

    private static void handleRuinTeleporterInteraction(ServerPlayer player, BlockPos pos) {
        // The cooldown timestamp is written before branching, so entering and leaving share one
        // 1.5 s cooldown. While inside the ruin dimension, any ruin teleporter sends the player
        // out; elsewhere it sends them in.
        UUID uuid = player.getUUID();
        long now = System.currentTimeMillis();
        Long lastUse = lastRuinTeleporterUseTime.get(uuid);
        if (lastUse != null && now - lastUse < RUIN_TELEPORTER_USE_COOLDOWN_MS) return;
        lastRuinTeleporterUseTime.put(uuid, now);

        if (player.level().dimension().equals(RUIN_DIMENSION_KEY)) {
            exitRuinDimension(player);
            return;
        }

        String structureName = ruinTeleporterMap.getOrDefault(pos.immutable(), "unknown");
        System.out.println("[RuinTeleporter] Игрок " + player.getName().getString() + " активировал телепортер руин (структура: " + structureName + ") на " + pos);
        teleportToRuin(player);
    }

    /**
     * Lands the player at the overworld's shared spawn. The feet block and the two above it are
     * replaced with air whatever they held, and the player keeps their current yaw and pitch.
     */
    private static void exitRuinDimension(ServerPlayer player) {
        if (cachedServer == null) return;
        ServerLevel overworld = cachedServer.getLevel(Level.OVERWORLD);
        if (overworld == null) {
            System.out.println("[RuinTeleporter] Overworld не найден, выход из руин отменён");
            return;
        }
        BlockPos spawnPos = overworld.getSharedSpawnPos();
        for (int y = 0; y < 3; y++) {
            BlockPos clearPos = spawnPos.above(y);
            if (!overworld.getBlockState(clearPos).isAir()) {
                overworld.setBlock(clearPos, Blocks.AIR.defaultBlockState(), 3);
            }
        }
        player.teleportTo(overworld, spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5, player.getYRot(), player.getXRot());
        System.out.println("[RuinTeleporter] Игрок " + player.getName().getString() + " вышел из измерения руин обратно в overworld на " + spawnPos);
    }

    // ── Сканирование структур на телепортеры ──

    private static void scanStructureForTeleporters(ServerLevel level, BlockPos structureOrigin, String structureName) {
        // Checks every block in a 33 × 33 area from 4 below to 16 above the origin, which is 33 ×
        // 33 × 21 = 22869 reads. Each teleporter found is registered with the structure name and
        // this level's dimension. The save runs only when at least one was found.
        try {
            Block teleporterBlock = BuiltInRegistries.BLOCK.get(TELEPORTER_BLOCK_ID);
            if (teleporterBlock == null || teleporterBlock == Blocks.AIR) {
                System.out.println("[Teleporter] Блок miecraft:teleporter не зарегистрирован, пропуск сканирования");
                return;
            }
            int r = TELEPORTER_SCAN_RADIUS;
            int found = 0;
            for (int x = -r; x <= r; x++) {
                for (int z = -r; z <= r; z++) {
                    for (int y = -4; y <= r; y++) {
                        BlockPos checkPos = structureOrigin.offset(x, y, z);
                        BlockState state = level.getBlockState(checkPos);
                        if (state.getBlock() == teleporterBlock) {
                            teleporterMap.put(checkPos.immutable(), structureName);
                            teleporterDimensionMap.put(checkPos.immutable(), level.dimension().location());
                            found++;
                        }
                    }
                }
            }
            if (found > 0) {
                saveTeleporterData();
                System.out.println("[Teleporter] Всего найдено телепортеров в структуре '" + structureName + "': " + found);
            }
        } catch (Exception e) {
            System.out.println("[Teleporter] Ошибка сканирования структуры на телепортеры: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Same scan for ruin teleporter blocks, writing into the ruin registry.
     */
    private static void scanStructureForRuinTeleporters(ServerLevel level, BlockPos structureOrigin, String structureName) {
        try {
            Block teleporterBlock = BuiltInRegistries.BLOCK.get(RUIN_TELEPORTER_BLOCK_ID);
            if (teleporterBlock == null || teleporterBlock == Blocks.AIR) {
                System.out.println("[RuinTeleporter] Блок miecraft:telepoeterstatua не зарегистрирован, пропуск сканирования");
                return;
            }
            int r = TELEPORTER_SCAN_RADIUS;
            int found = 0;
            for (int x = -r; x <= r; x++) {
                for (int z = -r; z <= r; z++) {
                    for (int y = -4; y <= r; y++) {
                        BlockPos checkPos = structureOrigin.offset(x, y, z);
                        BlockState state = level.getBlockState(checkPos);
                        if (state.getBlock() == teleporterBlock) {
                            ruinTeleporterMap.put(checkPos.immutable(), structureName);
                            ruinTeleporterDimensionMap.put(checkPos.immutable(), level.dimension().location());
                            found++;
                        }
                    }
                }
            }
            if (found > 0) {
                saveRuinTeleporterData();
                System.out.println("[RuinTeleporter] Всего найдено телепортеров руин в структуре '" + structureName + "': " + found);
            }
        } catch (Exception e) {
            System.out.println("[RuinTeleporter] Ошибка сканирования структуры на телепортеры руин: " + e.getMessage());
            e.printStackTrace();
        }
    }

    // ── Обработчики событий ──

    @SubscribeEvent
    public static void onTeleporterRightClick(PlayerInteractEvent.RightClickBlock event) {
        // Server-side only. Any teleporter block reacts to a right-click, registered or not,
        // unlike the touch handler. Cancelling the event stops the normal block interaction from
        // also running.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        BlockPos pos = event.getPos();
        BlockState state = level.getBlockState(pos);
        Block teleporterBlock = BuiltInRegistries.BLOCK.get(TELEPORTER_BLOCK_ID);
        if (teleporterBlock == null || teleporterBlock == Blocks.AIR) return;

        if (state.getBlock() == teleporterBlock) {
            event.setCanceled(true);
            handleTeleporterInteraction(player, pos.immutable());
        }
    }

    @SubscribeEvent
    public static void onPlayerTouchTeleporter(PlayerTickEvent.Post event) {
        // Runs for every player on every tick, so the empty-registry check is an early exit for
        // the common case. Feet, then the block below, then head height are checked, and the first
        // match wins. Only registered teleporters react to touch.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (teleporterMap.isEmpty()) return;

        ServerLevel level = player.serverLevel();
        BlockPos feetPos = player.blockPosition();
        BlockPos belowPos = feetPos.below();
        BlockPos headPos = feetPos.above();

        Block teleporterBlock = BuiltInRegistries.BLOCK.get(TELEPORTER_BLOCK_ID);
        if (teleporterBlock == null || teleporterBlock == Blocks.AIR) return;

        BlockPos checkPos = null;
        if (level.getBlockState(feetPos).getBlock() == teleporterBlock) {
            checkPos = feetPos.immutable();
        } else if (level.getBlockState(belowPos).getBlock() == teleporterBlock) {
            checkPos = belowPos.immutable();
        } else if (level.getBlockState(headPos).getBlock() == teleporterBlock) {
            checkPos = headPos.immutable();
        }

        if (checkPos != null && teleporterMap.containsKey(checkPos)) {
            handleTeleporterInteraction(player, checkPos);
        }
    }

	
    /**
     * The structure name is looked up only for the log line; every teleporter leads to the homes
     * dimension.
     */
    private static void handleTeleporterInteraction(ServerPlayer player, BlockPos pos) {
        UUID uuid = player.getUUID();
        long now = System.currentTimeMillis();
        Long lastUse = lastTeleporterUseTime.get(uuid);
        if (lastUse != null && now - lastUse < TELEPORTER_USE_COOLDOWN_MS) return;
        lastTeleporterUseTime.put(uuid, now);

        String structureName = teleporterMap.getOrDefault(pos.immutable(), "unknown");
        System.out.println("[Teleporter] Игрок " + player.getName().getString() + " активировал телепортер (структура: " + structureName + ") на " + pos);
        teleportToHomes(player);
    }

    @SubscribeEvent
    public static void onRuinTeleporterRightClick(PlayerInteractEvent.RightClickBlock event) {
        // The ruin form of the right-click handler: server-side, any matching block, and the event
        // is cancelled.
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        BlockPos pos = event.getPos();
        BlockState state = level.getBlockState(pos);
        Block teleporterBlock = BuiltInRegistries.BLOCK.get(RUIN_TELEPORTER_BLOCK_ID);
        if (teleporterBlock == null || teleporterBlock == Blocks.AIR) {
            return;
        }

        if (state.getBlock() == teleporterBlock) {
            event.setCanceled(true);
            handleRuinTeleporterInteraction(player, pos.immutable());
        }
    }

    @SubscribeEvent
    public static void onPlayerTouchRuinTeleporter(PlayerTickEvent.Post event) {
        // The ruin form of the touch handler: feet, below, then head, and only registered ruin
        // teleporters react.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (ruinTeleporterMap.isEmpty()) {
            return;
        }

        ServerLevel level = player.serverLevel();
        BlockPos feetPos = player.blockPosition();
        BlockPos belowPos = feetPos.below();
        BlockPos headPos = feetPos.above();

        Block teleporterBlock = BuiltInRegistries.BLOCK.get(RUIN_TELEPORTER_BLOCK_ID);
        if (teleporterBlock == null || teleporterBlock == Blocks.AIR) {
            return;
        }

        BlockPos checkPos = null;
        if (level.getBlockState(feetPos).getBlock() == teleporterBlock) {
            checkPos = feetPos.immutable();
        } else if (level.getBlockState(belowPos).getBlock() == teleporterBlock) {
            checkPos = belowPos.immutable();
        } else if (level.getBlockState(headPos).getBlock() == teleporterBlock) {
            checkPos = headPos.immutable();
        }

        if (checkPos != null && ruinTeleporterMap.containsKey(checkPos)) {
            handleRuinTeleporterInteraction(player, checkPos);
        }
    }

	
	/**
	 * A player whose run started under 30 s ago is left alone, so repeated triggers cannot restart
	 * a run. A new RunData starts the clock. The player gets "RUN" in chat, Speed II for 600 ticks
	 * (30 s), and a sound through a playsound command run as that player with its output
	 * suppressed. lastRunTime is also set, which delays the next interval-wide trigger.
	 */
	private static void startRunEvent(ServerPlayer player) {
		if (!Telegramcontrolmod.isPhase1OrHigher()) return;
        UUID uuid = player.getUUID();
        if (runData.containsKey(uuid)) {
            RunData data = runData.get(uuid);
            long elapsed = System.currentTimeMillis() - data.startTime;
            if (elapsed < RUN_DURATION * 1000L) return;
        }
        runData.put(uuid, new RunData());
        
        player.sendSystemMessage(Component.literal("RUN"));
        player.addEffect(new MobEffectInstance(
            MobEffects.MOVEMENT_SPEED, 600, 1, false, true, true
        ));
        
        try {
            // The command names the player by their name and uses their own command source, so the
            // sound plays at their position.
            String command = "playsound miecraft:ee master " + player.getName().getString() + " ~ ~ ~ 1 1";
            player.getServer().getCommands().performPrefixedCommand(
                player.createCommandSourceStack().withSuppressedOutput(),
                command
            );
        } catch (Exception e) {
            System.out.println("[TunnelGenerator] Ошибка воспроизведения песни: " + e.getMessage());
        }
        System.out.println("[TunnelGenerator] RUN стартовал для " + player.getName().getString());
        lastRunTime = System.currentTimeMillis(); // обновляем время для таймера
    }
	
	private static void rollNextDoorToggleTime() {
        // Example: a draw of 45 gives 75 s, so the next toggle is scheduled 75000 ms from now.
        int seconds = MIN_DOOR_INTERVAL_SEC + RANDOM.nextInt(91); // 30..120
        nextDoorToggleTime = System.currentTimeMillis() + seconds * 1000L;
    }

    /**
     * Covers every door and trapdoor block class, whatever its material.
     */
    private static boolean isDoorOrTrapdoor(BlockState state) {
        Block block = state.getBlock();
        return block instanceof DoorBlock || block instanceof TrapDoorBlock;
    }
    
    /**
     * Random mode: flips 3 to 8 randomly chosen doors or trapdoors.
     */
    private static void performRandomDoorTrapdoorToggle() {
        performDoorTrapdoorToggle(null);
    }

    /**
     * Переключает двери/люки в радиусе 32 блоков.
     * @param forceOpen если null - случайно (3-8 штук переключить в противоположную), 
     *                  если true - открыть все, если false - закрыть все.
     */
    private static void performDoorTrapdoorToggle(Boolean forceOpen) {
        // Scans around every player in every level, checking every second column in x and z. That
        // is 33 × 33 columns × 13 heights = 14157 positions per player. Positions are collected
        // without their level, so findLevelForPos has to recover it before toggling.
        if (cachedServer == null) return;
        List<BlockPos> candidates = new ArrayList<>();
        Set<BlockPos> seen = new HashSet<>();

        for (ServerLevel level : cachedServer.getAllLevels()) {
            for (ServerPlayer player : level.players()) {
                BlockPos center = player.blockPosition();
                for (int x = -DOOR_SCAN_RADIUS; x <= DOOR_SCAN_RADIUS; x += 2) {
                    for (int z = -DOOR_SCAN_RADIUS; z <= DOOR_SCAN_RADIUS; z += 2) {
                        for (int y = -6; y <= 6; y++) {
                            BlockPos pos = center.offset(x, y, z);
                            // A position reached from two nearby players is examined once.
                            if (seen.add(pos)) {
                                BlockState state = level.getBlockState(pos);
                                // A door's upper half follows its lower half, so each door is
                                // one candidate and is not toggled back by its other half.
                                if (isDoorOrTrapdoor(state) && !(state.getBlock() instanceof DoorBlock
                                        && state.getValue(DoorBlock.HALF) == DoubleBlockHalf.UPPER)) {
                                    candidates.add(pos);
                                }
                            }
                        }
                    }
                }
            }
        }

        if (candidates.isEmpty()) return;

        Collections.shuffle(candidates, RANDOM);
        int togglesToDo;
        if (forceOpen == null) {
            // Случайное количество 3-8
            togglesToDo = MIN_TOGGLES_PER_EVENT + RANDOM.nextInt(6);
            togglesToDo = Math.min(togglesToDo, candidates.size());
        } else {
            // Для принудительного изменения – обрабатываем все в списке
            togglesToDo = candidates.size();
        }

        for (int i = 0; i < togglesToDo; i++) {
            BlockPos pos = candidates.get(i);
            // The level is looked up again here because candidates are bare positions.
            ServerLevel level = findLevelForPos(pos);
            if (level == null) continue;
            BlockState state = level.getBlockState(pos);
            // The block may have changed since the scan, so it is re-checked before its state is
            // touched.
            if (!isDoorOrTrapdoor(state)) continue;

            boolean wasOpen = state.hasProperty(BlockStateProperties.OPEN) && state.getValue(BlockStateProperties.OPEN);

            // In forced mode, blocks already in the requested state are skipped, which also skips
            // their sound.
            if (forceOpen != null && wasOpen == forceOpen) continue;

            BlockState newState;
            if (forceOpen == null) {
                // cycle flips the boolean OPEN property; for a door, the other half follows.
                newState = state.cycle(BlockStateProperties.OPEN);
            } else {
                newState = state.setValue(BlockStateProperties.OPEN, forceOpen);
            }
            level.setBlock(pos, newState, 3);

            SoundEvent sound;
            // The sound is picked from the state before the change: every trapdoor uses the iron
            // trapdoor sounds and every door the wooden door sounds.
            if (state.getBlock() instanceof TrapDoorBlock) {
                sound = wasOpen ? SoundEvents.IRON_TRAPDOOR_CLOSE : SoundEvents.IRON_TRAPDOOR_OPEN;
            } else {
                sound = wasOpen ? SoundEvents.WOODEN_DOOR_CLOSE : SoundEvents.WOODEN_DOOR_OPEN;
            }
            level.playSound(null, pos, sound, SoundSource.BLOCKS, 1.0f, 1.0f);
        }
    }

    // Вспомогательный метод найти уровень по позиции
    private static ServerLevel findLevelForPos(BlockPos pos) {
        // Returns the first level with a player strictly within 36 blocks of the position, falling
        // back to the overworld. Scan corners can be about 45.6 blocks from their player (√(32² +
        // 32² + 6²)), so those positions may resolve through another player or the fallback.
        if (cachedServer == null) return null;
        for (ServerLevel level : cachedServer.getAllLevels()) {
            for (ServerPlayer player : level.players()) {
                if (player.blockPosition().closerThan(pos, 36)) {
                    return level;
                }
            }
        }
        return cachedServer.overworld(); // fallback
    }
	
	
	
	// === Спавн структур ===
    private static boolean isOnSurface(ServerLevel level, BlockPos pos) {
        // Wants solid, non-liquid ground below and two air blocks from the position upward. With
        // the WORLD_SURFACE heightmap, the position itself is already the first free block.
        BlockState above = level.getBlockState(pos.above());
        BlockState below = level.getBlockState(pos.below());
        return below.blocksMotion() && !below.is(Blocks.WATER) && !below.is(Blocks.LAVA) &&
               above.isAir() && level.getBlockState(pos.above(2)).isAir();
    }

    private static BlockPos getSurfacePosition(ServerLevel level, int x, int z) {
        // Takes the first free block above the column's highest non-air block, which can sit on
        // leaves or other non-terrain blocks; isOnSurface then filters it.
        int y = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
        BlockPos pos = new BlockPos(x, y, z);
        if (isOnSurface(level, pos)) {
            return pos;
        }
        return null;
    }

    /**
     * Samples random columns in a 401 × 401 square around the player. A surface spot is rejected
     * when it lies within 30 blocks of the player in 3D, distance squared below 900. Example: an
     * offset of (20, 0, 15) is 25 blocks away and fails, while (25, 5, 20) is about 32.4 and
     * passes.
     */
    private static BlockPos findStructureSpawnPosition(ServerLevel level, BlockPos center, String structureName) {
        int searchRadius = STRUCTURE_SEARCH_RADIUS;
        for (int attempt = 0; attempt < STRUCTURE_SPAWN_ATTEMPTS; attempt++) {
            int dx = -searchRadius + RANDOM.nextInt(searchRadius * 2 + 1);
            int dz = -searchRadius + RANDOM.nextInt(searchRadius * 2 + 1);
            int x = center.getX() + dx;
            int z = center.getZ() + dz;
            BlockPos surfacePos = getSurfacePosition(level, x, z);
            if (surfacePos != null && !(surfacePos.distSqr(center) < MIN_DISTANCE_FROM_PLAYER * MIN_DISTANCE_FROM_PLAYER)) {
                BlockPos belowPos = surfacePos.below();
                if (level.getBlockState(belowPos).blocksMotion()) {
                    return surfacePos;
                }
            }
        }
        return null;
    }

    
    
    /**
     * Only the overworld gets structures. The template is placed one block below the surface spot
     * with block-update flag 2, keeping its entities. It then records the protection box, saves
     * it, and scans the area for both kinds of teleporter block.
     */
    private static void spawnStructure(ServerLevel level, BlockPos pos, String structureName) {
        if (!level.dimension().equals(Level.OVERWORLD)) {
            return;
        }
        try {
            if (cachedServer == null) return;
            ResourceLocation structureLocation = ResourceLocation.parse("miecraft:" + structureName);
            Optional<StructureTemplate> template = level.getStructureManager().get(structureLocation);
            if (template.isEmpty()) {
                System.out.println("[Structure] Шаблон не найден: " + structureName);
                return;
            }
            StructureTemplate templateInstance = template.get();
            StructurePlaceSettings settings = new StructurePlaceSettings()
                .setRotation(Rotation.NONE)
                .setMirror(Mirror.NONE)
                .setIgnoreEntities(false);
            BlockPos placePos = pos.below();
            templateInstance.placeInWorld(level, placePos, placePos, settings, RandomSource.create(), 2);

            // Example: a placement corner of (100, 63, 200) gives a box from (84, 59, 184) to
            // (116, 79, 216).
            AABB zone = new AABB(
                placePos.getX() - STRUCTURE_ZONE_RADIUS, placePos.getY() - 4, placePos.getZ() - STRUCTURE_ZONE_RADIUS,
                placePos.getX() + STRUCTURE_ZONE_RADIUS, placePos.getY() + 16, placePos.getZ() + STRUCTURE_ZONE_RADIUS
            );
            spawnedStructureZones.add(zone);
            saveStructureZonesData();
            scanStructureForTeleporters(level, placePos, structureName);
            scanStructureForRuinTeleporters(level, placePos, structureName);
        } catch (Exception e) {
            System.out.println("[Structure] Ошибка спавна: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
	
	
	/**
	 * Rolls each interval on first use and checks both structure timers on every tick. It needs at
	 * least one online player, since the spawn helper picks one from the list.
	 */
	private static void checkAutoSpawnStructures() {
        if (!Telegramcontrolmod.isPhase1OrHigher()) return;
        if (cachedServer == null) return;
        if (cachedServer.getPlayerList().getPlayers().isEmpty()) return;

        long currentTime = System.currentTimeMillis();
        if (currentMandatoryStructureIntervalMs < 0) {
            currentMandatoryStructureIntervalMs = rollMandatoryStructureIntervalMs();
        }
        if (currentSideStructureIntervalMs < 0) {
            currentSideStructureIntervalMs = rollSideStructureIntervalMs();
        }

        if (currentTime - lastMandatoryStructureSpawnTime >= currentMandatoryStructureIntervalMs) {
            trySpawnStructureFromList(MANDATORY_STRUCTURE_NAMES, true, currentTime);
        }
        if (currentTime - lastSideStructureSpawnTime >= currentSideStructureIntervalMs) {
            trySpawnStructureFromList(SIDE_STRUCTURE_NAMES, false, currentTime);
        }
    }
	
	/**
	 * Callers make sure the player list is not empty. If the chosen player is outside the
	 * overworld, it returns without touching any timer, so another player is tried on the next
	 * tick. A failed placement retries after 10 s, using the same back-dating as the NULL spawns.
	 */
	private static void trySpawnStructureFromList(List<String> structureNames, boolean mandatory, long currentTime) {
        List<ServerPlayer> players = cachedServer.getPlayerList().getPlayers();
        ServerPlayer targetPlayer = players.get(RANDOM.nextInt(players.size()));
        ServerLevel level = targetPlayer.serverLevel();
        if (!level.dimension().equals(Level.OVERWORLD)) return;
        String structureName = structureNames.get(RANDOM.nextInt(structureNames.size()));
        BlockPos spawnPos = findStructureSpawnPosition(level, targetPlayer.blockPosition(), structureName);
        if (spawnPos != null) {
            spawnStructure(level, spawnPos, structureName);
            if (mandatory) {
                lastMandatoryStructureSpawnTime = currentTime;
                currentMandatoryStructureIntervalMs = rollMandatoryStructureIntervalMs();
            } else {
                lastSideStructureSpawnTime = currentTime;
                currentSideStructureIntervalMs = rollSideStructureIntervalMs();
            }
            saveTimerData();
            System.out.println("[Structure] Автоматический спавн " + (mandatory ? "обязательной" : "побочной") +
                " структуры " + structureName + " на " + spawnPos);
        } else {
            System.out.println("[Structure] Не найдено подходящее место для " + structureName + 
                " возле игрока " + targetPlayer.getGameProfile().getName());
            long retryDelay = 10000;
            if (mandatory) {
                // Puts the last-spawn time back so that only 10000 ms of the interval remain.
                lastMandatoryStructureSpawnTime = currentTime - (currentMandatoryStructureIntervalMs - retryDelay);
            } else {
                lastSideStructureSpawnTime = currentTime - (currentSideStructureIntervalMs - retryDelay);
            }
        }
    }
	
	
	
	// === Дополнительные методы для ручного управления ===
    
    
    public static void resetAllTimers() {
        // Restarts the clocks from now for the ground NULL, chat, songs, runs, structures, the
        // three phase-1 events and every random event. The sky and crawler timers are not touched
        // here.
        lastNullSpawnTime = System.currentTimeMillis();
        rollNextSpawnDelay();
        tickCounter = 0;
        lastMessageTime = System.currentTimeMillis();
        lastSongTime = System.currentTimeMillis();
        lastRunTime = System.currentTimeMillis();
        nullSpawned = false;
       
        lastMandatoryStructureSpawnTime = System.currentTimeMillis();
        lastSideStructureSpawnTime = System.currentTimeMillis();
        lastWhyEventTime = System.currentTimeMillis();
        nextWhyEventDelay = rollPhase1EventDelay();
        lastOpenGlEventTime = System.currentTimeMillis();
        nextOpenGlEventDelay = rollPhase1EventDelay();
        lastLightningEventTime = System.currentTimeMillis();
        nextLightningEventDelay = rollPhase1EventDelay();
        resetRandomEventTimers();
        System.out.println("[NullJampscaryKill] Все таймеры сброшены (старт Фазы 1)");
    }
    
    
    /**
     * Публичный метод для вывода случайного глитч-сообщения в чат.
     */
    public static void broadcastRandomGlitchMessage(MinecraftServer server) {
        // Unlike sendGlitchMessage, this skips the phase gate, plays no sound and does not move
        // lastMessageTime.
        if (server == null) return;
        String message = GLITCH_MESSAGES.get(RANDOM.nextInt(GLITCH_MESSAGES.size()));
        MutableComponent component = Component.literal(message)
            .withStyle(Style.EMPTY.withColor(ChatFormatting.WHITE));
        server.getPlayerList().broadcastSystemMessage(component, false);
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // The server reference is refreshed before anything else so every helper below sees the
        // current one. Restoring watching mobs runs first. The random-event pass is wrapped in a
        // catch so that an error there cannot stop the rest of the tick.
        cachedServer = event.getServer();
        SharedDataStore.setServer(cachedServer);
        long currentTime = System.currentTimeMillis();
        ServerLevel overworld = event.getServer().overworld();
        restorePendingMobs();

        // ═══ RANDOM EVENTS (шансовые триггеры) ═══
        try {
            RandomEvents_onServerTick(cachedServer);
        } catch (Exception e) {
            System.out.println("[RandomEvents] Необработанная ошибка в тике: " + e.getMessage());
        }

        // A zero time, from server start, only schedules the first toggle; doors move at the
        // earliest 30 s later.
        if (nextDoorToggleTime == 0) {
            rollNextDoorToggleTime();
        } else if (currentTime >= nextDoorToggleTime) {
            performRandomDoorTrapdoorToggle();
            rollNextDoorToggleTime();
        }

        // Спавн null-сущности
        if (Telegramcontrolmod.isPhase1OrHigher()) {
            // The ground NULL is looked for in every level before spawnNullEntity runs, because
            // that method only checks the level of the player it picks.
            long timeSinceLastSpawn = currentTime - lastNullSpawnTime;
            if (timeSinceLastSpawn >= nextSpawnDelay) {
                boolean entityExists = false;
                for (ServerLevel level : event.getServer().getAllLevels()) {
                    if (currentNullUUID == null) continue;
                    Entity existing = level.getEntity(currentNullUUID);
                    if (existing != null && existing.isAlive()) {
                        entityExists = true;
                        break;
                    }
                }
                
                if (!entityExists) {
                    spawnNullEntity();
                }
            }
        }

        // Спавн и обработка NULL_JAMPSCARY_SKY
        if (Telegramcontrolmod.isPhase1OrHigher()) {
            // Rolls a first delay before the comparison, so a zero delay does not make the sky
            // NULL appear on the first tick.
            if (nextSkySpawnDelay == 0) {
                rollNextSkySpawnDelay();
            }

            long timeSinceLastSkySpawn = currentTime - lastSkyNullSpawnTime;
            if (timeSinceLastSkySpawn >= nextSkySpawnDelay) {
                // Проверяем, есть ли уже Sky Null Entity
                boolean skyEntityExists = false;
                for (ServerLevel level : event.getServer().getAllLevels()) {
                    if (currentSkyNullUUID == null) continue;
                    Entity existing = level.getEntity(currentSkyNullUUID);
                    if (existing != null && existing.isAlive()) {
                        skyEntityExists = true;
                        break;
                    }
                }
                if (!skyEntityExists) {
                    spawnSkyNullEntity();
                }
            }
        }
        
        // БЛОК: Спавн и обработка NULL-CRAWLER
        if (Telegramcontrolmod.isPhase1OrHigher()) {
            // Сначала роллим delay, потом вычисляем время до спавна
            if (nextCrawlSpawnDelay == 0) {
                rollNextCrawlSpawnDelay();
            }

            long timeSinceLastCrawlSpawn = currentTime - lastCrawlNullSpawnTime;
            // The crawler check mirrors the sky block; tickCrawlNull below runs every phase-1 tick
            // whether or not a spawn is due.
            if (timeSinceLastCrawlSpawn >= nextCrawlSpawnDelay) {
                // Проверяем, есть ли уже Crawl Null Entity
                boolean crawlEntityExists = false;
                for (ServerLevel level : event.getServer().getAllLevels()) {
                    if (currentCrawlNullUUID == null) continue;
                    Entity existing = level.getEntity(currentCrawlNullUUID);
                    if (existing != null && existing.isAlive()) {
                        crawlEntityExists = true;
                        break;
                    }
                }
                if (!crawlEntityExists) {
                    spawnCrawlNullEntity();
                }
            }
            
            // Обработка взаимодействия Crawler <-> NULL-JAMPSCARY
            tickCrawlNull(event.getServer());
        }

        // Спавн и управление жизненным циклом Михаила
        if (Telegramcontrolmod.isPhase1OrHigher()) {
            // Спавн не чаще раза в 3 минуты
            if (currentTime - lastMikhailSpawnTime >= MIKHAIL_SPAWN_INTERVAL) {
                // Only attempted once 3 minutes have passed since the last successful spawn; the
                // 2-minute expiry check runs every tick.
                spawnMikhailLast();
            }

            // Проверяем все заспавненные entities Михаила на предмет истечения времени
            despawnMikhailIfExpired();
        }

        // Attempted each tick once 5 minutes have passed since the last successful sergey_miner
        // spawn.
        if (Telegramcontrolmod.isPhase1OrHigher() && currentTime - lastSergeyMinerSpawnTime >= SERGEY_MINER_SPAWN_INTERVAL) {
            spawnSergeyMiner();
        }

        // Crucifix спавн (Фаза 1)
        if (Telegramcontrolmod.isPhase1OrHigher()) {
            // Every 30 minutes of ticks, each online player gets a cross with 70 % probability.
            tickCounter++;
            if (tickCounter >= SPAWN_INTERVAL) {
                tickCounter = 0;
                // Pairing every level with every player and then filtering by dimension visits
                // each player exactly once.
                for (ServerLevel level : event.getServer().getAllLevels()) {
                    for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
                        if (player.level().dimension().equals(level.dimension())) {
                            if (RANDOM.nextFloat() < 0.7f) {
                                spawnCross(player);
                            }
                        }
                    }
                }
            }
        }

        // Сообщения и достижения
        long elapsed = currentTime - worldStartTime;
        // Granted on the first tick inside the 30 to 60 minute window after worldStartTime. If the
        // server is not running during that window, the automatic grant never happens.
        if (!achievementGiven) {
            long minDelay = ACHIEVEMENT_DELAY_MIN * 60 * 1000L;
            long maxDelay = ACHIEVEMENT_DELAY_MAX * 60 * 1000L;
            if (elapsed >= minDelay && elapsed <= maxDelay) {
                grantAchievement();
            }
        }
        // Starts 5 minutes after world start and draws a new threshold of 10 to 20 minutes on each
        // tick. Once 10 minutes have passed, each tick fires with probability (since − 600000) /
        // 600000; at 12 minutes that is about 1 in 3 per tick, so a message follows within a few
        // ticks.
        if (Telegramcontrolmod.isPhase1OrHigher() && elapsed >= 5 * 60 * 1000) {
            long sinceLastMessage = currentTime - lastMessageTime;
            int minMessageInterval = 600000; // 10 минут
            int maxMessageInterval = 1200000; // 20 минут
            int nextMessageInterval = minMessageInterval + RANDOM.nextInt(maxMessageInterval - minMessageInterval);
            if (sinceLastMessage >= nextMessageInterval) {
                sendGlitchMessage();
            }
        }
        // Not phase-gated here, since playRandomSong applies its own gate; the threshold is drawn
        // per tick from 10 to 15 minutes.
        if (elapsed >= 5 * 60 * 1000) {
            long sinceLastSong = currentTime - lastSongTime;
            int minSongInterval = 600000;
            int maxSongInterval = 900000;
            int nextSongInterval = minSongInterval + RANDOM.nextInt(maxSongInterval - minSongInterval);
            if (sinceLastSong >= nextSongInterval) {
                playRandomSong();
            }
        }

        // События (Фаза 1): WHY, OpenGL Error, Lightning
        if (Telegramcontrolmod.isPhase1OrHigher()) {
            // WHY событие
            if (nextWhyEventDelay == 0) {
                lastWhyEventTime = currentTime;
                nextWhyEventDelay = rollPhase1EventDelay();
            } else if (currentTime - lastWhyEventTime >= nextWhyEventDelay) {
                triggerWhyEvent();
                lastWhyEventTime = currentTime;
                nextWhyEventDelay = rollPhase1EventDelay();
            }

            // OpenGL Error событие
            if (nextOpenGlEventDelay == 0) {
                lastOpenGlEventTime = currentTime;
                nextOpenGlEventDelay = rollPhase1EventDelay();
            } else if (currentTime - lastOpenGlEventTime >= nextOpenGlEventDelay) {
                triggerOpenGlErrorEvent();
                lastOpenGlEventTime = currentTime;
                nextOpenGlEventDelay = rollPhase1EventDelay();
            }

            // Lightning событие
            if (nextLightningEventDelay == 0) {
                lastLightningEventTime = currentTime;
                nextLightningEventDelay = rollPhase1EventDelay();
            } else if (currentTime - lastLightningEventTime >= nextLightningEventDelay) {
                triggerLightningEvent();
                lastLightningEventTime = currentTime;
                nextLightningEventDelay = rollPhase1EventDelay();
            }
            
            // Частицы от nothing-mob сущностей
            spawnNothingMobParticles(event.getServer());
        }

        // Jumpscare-сущности
        if (Telegramcontrolmod.isPhase1OrHigher()) {
            // Every null_jampscary entity except crawlers goes through the jumpscare stages. The
            // ground and sky variants differ only in how a player is found and in whether the
            // camera is turned.
            for (ServerLevel level : event.getServer().getAllLevels()) {
                List<Entity> allEntities = new ArrayList<>();
                level.getEntities().getAll().forEach(allEntities::add);
                for (Entity entity : allEntities) {
                    ResourceLocation entityId = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
                    // Compares the string form of the key to the entity type ID, the same type as
                    // NULL_ENTITY_ID.
                    if (entityId == null || !entityId.toString().equals("miecraft:null_jampscary")) continue;
                    
                    // ПРОПУСКАЕМ краулеров (их обрабатывает отдельная логика)
                    if (crawlerEntityUUIDs.contains(entity.getUUID())) {
                        continue;
                    }
                    
                    // Проверяем, Null or sky
                    boolean isSkyNull = currentSkyNullUUID != null && currentSkyNullUUID.equals(entity.getUUID());
                    
                    // Если entity умерла, убираем отслеживание
                    if (!entity.isAlive()) {
                        // A dead tracked entity restarts its own spawn timer. A dead entity that
                        // matches neither tracked UUID is simply skipped.
                        if (currentNullUUID != null && currentNullUUID.equals(entity.getUUID())) {
                            currentNullUUID = null;
                            lastNullSpawnTime = System.currentTimeMillis();
                            rollNextSpawnDelay();
                            saveTimerData();
                        }
                        if (isSkyNull) {
                            currentSkyNullUUID = null;
                            lastSkyNullSpawnTime = System.currentTimeMillis();
                            rollNextSkySpawnDelay();
                            jumpscareVersionByEntity.remove(entity.getUUID());
                            saveTimerData();
                        }
                        continue;
                    }
                    
                    // Проверяем, была ли эта сущность уже обработана
                    if (processedEntities.containsKey(entity.getUUID())) continue;
                    UUID entityUUID = entity.getUUID();
                    // Entities with no stored version use version 0, the 1-damage variant.
                    int jumpscareVersion = jumpscareVersionByEntity.getOrDefault(entityUUID, 0);
                    
                    // Находим ближайшего игрока
                    List<ServerPlayer> playersNear;
                    // The sky variant reacts only to a player looking at it. Others react to any
                    // living, non-spectator player inside the bounding box inflated by 3 blocks.
                    if (isSkyNull) {
                        // Для sky-null ищем игрока, который смотрит на сущность
                        ServerPlayer looker = findPlayerLookingAtSkyEntity(level, entity);
                        playersNear = looker != null ? List.of(looker) : List.of();
                    } else {
                        // Для обычных null-entity ищем живых игроков в радиусе 3 блоков
                        AABB turnAabb = entity.getBoundingBox().inflate(TURN_RADIUS);
                        playersNear = level.getEntitiesOfClass(
                            ServerPlayer.class,
                            turnAabb,
                            player -> player.isAlive() && !player.isSpectator()
                        );
                    }
                    
                    EntityData data = entityData.get(entityUUID);
                    
                    // Если игроков нет рядом:
                    // - для SKY null сохраняем запись ещё 400 мс с последнего наблюдения
                    // - для обычных null убираем данные сразу
                    if (!playersNear.isEmpty()) {
                        // When several players qualify, the first one returned by the lookup is
                        // the victim.
                        ServerPlayer player = playersNear.get(0);
                        
                        if (data == null) {
                            data = new EntityData(entityUUID);
                            entityData.put(entityUUID, data);
                        }
                        
                        data.lastSeenTime = currentTime;
                        
                        // Направляем камеру на сущность
                        Vec3 entityPos = entity.position();
                        Vec3 playerPos = player.position();
                        
                        double dx = entityPos.x - playerPos.x;
                        double dz = entityPos.z - playerPos.z;
                        
                        // Поворачиваем камеру ТОЛЬКО для обычных null-entity.
                        // SKY null не поворачивает камеру игрока.
                        if (!isSkyNull && !data.cameraRotated) {
                            double dy = entityPos.y + entity.getBbHeight() * 0.5 - (playerPos.y + player.getEyeHeight());

                            // Yaw смотрит на сущность по горизонтали
                            float targetYaw = (float) Math.toDegrees(Math.atan2(-dx, dz));

                            // Pitch смотрит на середину сущности по высоте
                            double horizontalDist = Math.sqrt(dx * dx + dz * dz);
                            float targetPitch = (float) (-Math.toDegrees(Math.atan2(dy, horizontalDist)));

                            // Устанавливаем поворот на сервере
                            player.setYRot(targetYaw);
                            player.setXRot(targetPitch);
                            player.yHeadRot = targetYaw;
                            player.yBodyRot = targetYaw;

                            // Отправляем поворот клиенту через connection.teleport
                            player.connection.teleport(
                                player.getX(),
                                player.getY(),
                                player.getZ(),
                                targetYaw,
                                targetPitch
                            );

                            data.cameraRotated = true;
                        }
                    } else if (isSkyNull && data != null && currentTime - data.lastSeenTime > 400) {
                        // sky-null очищается только после 400 мс без наблюдателя
                        entityData.remove(entityUUID);
                        data = null;
                    } else if (!isSkyNull) {
                        // Обычные null очищаются сразу, если игрока нет рядом
                        entityData.remove(entityUUID);
                        data = null;
                    }
                    
                    // Stages run on wall-clock time from detection. At a steady 20 ticks per
                    // second, the elapsed values are 0, 50, 100, 150 and 200 ms, so damage lands
                    // on the second tick, the sound on the third and removal on the fourth.
                    if (data != null) {
                        long elapsedTime = currentTime - data.turnTime;

                        ServerPlayer scarePlayer = (!playersNear.isEmpty() ? playersNear.get(0) : null);
                        // ТАЙМИНГ (через 70 мс с момента появления): урон игроку
                        if (elapsedTime >= 70 && !data.damageDealt && scarePlayer != null) {
                            // Magic damage, 2.0 for version 1 and 1.0 otherwise, applied once and
                            // only when a victim is present.
                            DamageSource damageSource = new DamageSource(level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(DamageTypes.MAGIC));
                            scarePlayer.hurt(damageSource, jumpscareVersion == 1 ? 2.0F : 1.0F);
                            data.damageDealt = true;
                        }

                        // ТАЙМИНГ (через 120 мс): звук скримера
                        if (elapsedTime >= 120 && !data.soundPlayed) {
                            // The sky sound goes only to the looker. The ground sound plays at the
                            // entity's position, so anyone nearby hears it.
                            if (isSkyNull) {
                                if (scarePlayer != null) {
                                    scarePlayer.playNotifySound(
                                        SoundEvent.createVariableRangeEvent(JUMPSCARE_SOUND),
                                        SoundSource.MASTER,
                                        1.0F,
                                        0.7F
                                    );
                                }
                            } else {
                                level.playSound(
                                    null,
                                    entity.getX(),
                                    entity.getY(),
                                    entity.getZ(),
                                    SoundEvent.createVariableRangeEvent(JUMPSCARE_SOUND),
                                    SoundSource.MASTER,
                                    1.0F,
                                    0.7F
                                );
                            }
                            data.soundPlayed = true;
                        }

                        // ТАЙМИНГ (через 200 мс): удаляем сущность (только если она рядом с игроком)
                        if (elapsedTime >= 200 && !data.killed) {
                            // A sky scare always completes. A ground scare completes only once its
                            // victim is within 2 blocks; until then it waits at this stage while
                            // the player stays within 3.
                            boolean canKill = false;

                            if (isSkyNull) {
                                canKill = true; // sky-null может закрыть scare в любом случае
                            } else {
                                if (scarePlayer != null && scarePlayer.distanceTo(entity) <= KILL_RADIUS) {
                                    canKill = true;
                                }
                            }

                            if (canKill) {
                                // 30% шанс телепорта
                                boolean shouldTeleport = RANDOM.nextDouble() < TELEPORT_CHANCE;

                                // УДАЛЯЕМ сущность
                                entity.remove(Entity.RemovalReason.KILLED);
                                data.killed = true;

                                if (isSkyNull) {
                                    currentSkyNullUUID = null;
                                    lastSkyNullSpawnTime = System.currentTimeMillis();
                                    rollNextSkySpawnDelay();
                                    jumpscareVersionByEntity.remove(entityUUID);
                                } else {
                                    currentNullUUID = null;
                                    lastNullSpawnTime = System.currentTimeMillis();
                                    rollNextSpawnDelay();
                                }
                                saveTimerData();

                                // Marks the entity as handled so that, should it still be seen in
                                // a later tick, the stages do not start again.
                                processedEntities.put(entityUUID, currentTime);

                                // ТЕЛЕПОРТ (если рандомом выпало и есть игрок)
                                if (shouldTeleport && scarePlayer != null) {
                                    teleportToTheNIlls(scarePlayer);
                                }
                            }
                        }

                        // Очищаем данные через 1200 мс после появления, если сущность удалена
                        if (data.killed && currentTime - data.turnTime > 1200) {
                            entityData.remove(entityUUID);
                        }
                    }
                }
            }
        }
        
        // Очищаем записи о сущностях старше 5 секунд
        entityData.entrySet().removeIf(entry -> {
            EntityData data = entry.getValue();
            return currentTime - data.turnTime > CLEANUP_DELAY;
        });
        
        processedEntities.entrySet().removeIf(entry -> 
            currentTime - entry.getValue() > CLEANUP_DELAY);
        
        // ============================================
        // СИСТЕМА ТУННЕЛИ - БЕГ ИГРОКОВ
        // ============================================
        if (Telegramcontrolmod.isPhase1OrHigher() && overworld != null) {
            // Starts a run at once when none has started. After that, a new run starts every 3
            // minutes for every player inside a tunnel at that moment.
            long timeSinceLastRun = currentTime - lastRunTime;

            if (lastRunTime == 0 || timeSinceLastRun >= RUN_INTERVAL) {
                for (ServerPlayer player : overworld.getServer().getPlayerList().getPlayers()) {
                    if (StructureGenerator.isInsideTunnel(player)) {
                        startRunEvent(player);
                    }
                }
                lastRunTime = currentTime;
            }
            
            // Обработка бега
            List<UUID> toRemove = new ArrayList<>();
            
            for (Map.Entry<UUID, RunData> entry : runData.entrySet()) {
                UUID uuid = entry.getKey();
                RunData data = entry.getValue();
                long runElapsed = currentTime - data.startTime;
                
                // После 30 секунд - телепортируем
                if (runElapsed >= RUN_DURATION * 1000L) {
                    ServerPlayer player = overworld.getServer().getPlayerList()
                        .getPlayer(uuid);
                    
                    if (player != null && player.isAlive()) {
                        BlockPos spawnPos = overworld.getSharedSpawnPos();
                        player.teleportTo(
                            overworld,
                            spawnPos.getX() + 0.5, spawnPos.getY() + 1, spawnPos.getZ() + 0.5,
                            0, 0
                        );
                        player.removeEffect(MobEffects.MOVEMENT_SPEED);
                        System.out.println("[TunnelGenerator] " + player.getName().getString() + " телепортирован на спавн");
                    }
                    
                    toRemove.add(uuid);
                }
            }
            
            // Удаляем обработанные
            for (UUID uuid : toRemove) {
                runData.remove(uuid);
            }
            
            // Проверка табличек
            List<BlockPos> signsToRemove = new ArrayList<>();
            for (BlockPos signPos : StructureGenerator.signPositions) {
                // Positions that no longer hold a sign are forgotten; the rest vanish as soon as
                // any player comes within the inflated box.
                if (!(overworld.getBlockEntity(signPos) instanceof SignBlockEntity)) {
                    signsToRemove.add(signPos);
                    continue;
                }
                
                List<ServerPlayer> players = overworld.getEntitiesOfClass(
                    ServerPlayer.class,
                    new AABB(signPos).inflate(SIGN_CHECK_RADIUS)
                );
                
                if (!players.isEmpty()) {
                    overworld.removeBlock(signPos, false);
                    signsToRemove.add(signPos);
                }
            }
            // The shared list is pruned after the loop, so it is not changed while being iterated.
            StructureGenerator.signPositions.removeAll(signsToRemove);
        }
        
        // Автогенерация структур
        checkAutoSpawnStructures();
        
        // Сохранение данных домов (раз в 6000 тиков)
        if (StructureGenerator.server != null) {
            // House data is saved every 6000 ticks, which is 5 minutes at 20 ticks per second.
            if (StructureGenerator.server.getTickCount() % 6000 == 0) {
                StructureGenerator.saveHouseData();
            }
        }
        // Обработка отложенных проверок факелов (раз в секунду)
        if (StructureGenerator.server != null) {
            // Pending torch checks are processed every 20 ticks, in every level.
            if (StructureGenerator.server.getTickCount() % 20 == 0) { // раз в секунду
                for (ServerLevel level : StructureGenerator.server.getAllLevels()) {
                    StructureGenerator.processPendingTorchChecks(level);
                }
            }
        }
        // Телепортация при входе на редстоун лампу в доме
        for (ServerLevel level : event.getServer().getAllLevels()) {
            for (ServerPlayer player : level.players()) {
                // Только для игроков внутри дома
                if (StructureGenerator.isInsideHouse(player)) {
                    // Получаем блок под ногами игрока
                    BlockPos feetPos = player.blockPosition().below();

                    // Проверяем, что игрок стоит на редстоун лампе
                    if (level.getBlockState(feetPos).getBlock() == Blocks.REDSTONE_LAMP) {
                        // Телепортируем игрока на спавн
                        BlockPos spawnPos = event.getServer().overworld().getSharedSpawnPos();
                        player.teleportTo(
                                event.getServer().overworld(),
                                spawnPos.getX() + 0.5,
                                spawnPos.getY() + 1,
                                spawnPos.getZ() + 0.5,
                                0, 0
                        );

                        // Эффект телепортации - убираем блок лампы
                        level.setBlock(feetPos, Blocks.AIR.defaultBlockState(), 3);
                        level.playSound(null, feetPos, SoundEvents.ENDERMAN_TELEPORT,
                                SoundSource.PLAYERS, 1.0F, 1.0F);
                    }
                }
            }
        }
    }
    
    // ==================== КРЕСТ (спавн) ====================
    
    public static void spawnCross(ServerPlayer player) {
        // Chooses a point 8 to 25 blocks away and from 10 below to 15 above the player, kept 5
        // blocks above the bottom and 10 below the top of the build range. In 60 % of cases the
        // cross is moved onto the ground found under that point, and otherwise it may float.
        // Example: a player at y=64 with a yOffset of 12 starts at y=76 before ground snapping.
        if (!Telegramcontrolmod.isPhase1OrHigher()) return;
        
        net.minecraft.server.level.ServerLevel world = player.serverLevel();
        net.minecraft.core.BlockPos playerPos = player.blockPosition();
        
        int minDist = 8;
        int maxDist = 25;
        double angle = RANDOM.nextDouble() * Math.PI * 2;
        double distance = minDist + RANDOM.nextDouble() * (maxDist - minDist);
        
        int dx = (int)(Math.cos(angle) * distance);
        int dz = (int)(Math.sin(angle) * distance);
        
        int x = playerPos.getX() + dx;
        int z = playerPos.getZ() + dz;
        
        // nextInt(26) − 10 gives −10..15.
        int yOffset = RANDOM.nextInt(26) - 10;
        int y = playerPos.getY() + yOffset;
        
        if (y < world.getMinBuildHeight() + 5) y = world.getMinBuildHeight() + 5;
        if (y > world.getMaxBuildHeight() - 10) y = world.getMaxBuildHeight() - 10;
        
        if (RANDOM.nextFloat() < 0.6f) {
            net.minecraft.core.BlockPos ground = findGround(world, x, y, z);
            if (ground != null) {
                y = ground.getY() + 1;
            }
        }
        
        buildCross(world, x, y, z);
    }
    
    /**
     * Scans from 5 above down to 29 below the start and stops above the bottom of the build range.
     * It returns the first block that blocks motion and is not water, lava or one of the listed
     * leaf types, so the cross is not placed on a tree.
     */
    private static net.minecraft.core.BlockPos findGround(net.minecraft.server.level.ServerLevel world, int x, int startY, int z) {
        for (int y = startY + 5; y > world.getMinBuildHeight() && y > startY - 30; y--) {
            net.minecraft.core.BlockPos pos = new net.minecraft.core.BlockPos(x, y, z);
            net.minecraft.world.level.block.state.BlockState state = world.getBlockState(pos);
            if (!state.isAir() && !state.is(net.minecraft.world.level.block.Blocks.WATER) && 
                !state.is(net.minecraft.world.level.block.Blocks.LAVA) &&
                !state.is(net.minecraft.world.level.block.Blocks.OAK_LEAVES) &&
                !state.is(net.minecraft.world.level.block.Blocks.BIRCH_LEAVES) &&
                !state.is(net.minecraft.world.level.block.Blocks.SPRUCE_LEAVES) &&
                !state.is(net.minecraft.world.level.block.Blocks.JUNGLE_LEAVES) &&
                !state.is(net.minecraft.world.level.block.Blocks.ACACIA_LEAVES) &&
                !state.is(net.minecraft.world.level.block.Blocks.DARK_OAK_LEAVES) &&
                !state.is(net.minecraft.world.level.block.Blocks.MANGROVE_LEAVES) &&
                !state.is(net.minecraft.world.level.block.Blocks.CHERRY_LEAVES) &&
                state.blocksMotion()) {
                return pos;
            }
        }
        return null;
    }
    
    /**
     * Builds a four-block vertical post with arms one block east and west at its third block.
     * Whatever blocks stood there are overwritten. onBlockBreak's cross check matches this shape.
     */
    private static void buildCross(net.minecraft.server.level.ServerLevel world, int x, int y, int z) {
        world.setBlock(new net.minecraft.core.BlockPos(x, y, z), net.minecraft.world.level.block.Blocks.NETHERRACK.defaultBlockState(), 3);
        world.setBlock(new net.minecraft.core.BlockPos(x, y + 1, z), net.minecraft.world.level.block.Blocks.NETHERRACK.defaultBlockState(), 3);
        world.setBlock(new net.minecraft.core.BlockPos(x, y + 2, z), net.minecraft.world.level.block.Blocks.NETHERRACK.defaultBlockState(), 3);
        world.setBlock(new net.minecraft.core.BlockPos(x, y + 3, z), net.minecraft.world.level.block.Blocks.NETHERRACK.defaultBlockState(), 3);
        world.setBlock(new net.minecraft.core.BlockPos(x - 1, y + 2, z), net.minecraft.world.level.block.Blocks.NETHERRACK.defaultBlockState(), 3);
        world.setBlock(new net.minecraft.core.BlockPos(x + 1, y + 2, z), net.minecraft.world.level.block.Blocks.NETHERRACK.defaultBlockState(), 3);
    }
    
    // ==================== СООБЩЕНИЯ ====================
    
    private static void sendGlitchMessage() {
        // Broadcasts a random line in white, then plays the cave sound at each player at volume
        // 2.0 and a pitch of 0.3 to 0.7. The timer moves and is saved only when the phase gate and
        // server check pass.
        if (!Telegramcontrolmod.isPhase1OrHigher()) return;
        if (cachedServer == null) return;
        
        String message = GLITCH_MESSAGES.get(RANDOM.nextInt(GLITCH_MESSAGES.size()));
        MutableComponent component = Component.literal(message)
            .withStyle(Style.EMPTY.withColor(ChatFormatting.WHITE));
        
        cachedServer.getPlayerList().broadcastSystemMessage(component, false);
        
        for (ServerPlayer player : cachedServer.getPlayerList().getPlayers()) {
            player.level().playSound(null, player.blockPosition(), CAVE_SOUND, 
                SoundSource.MASTER, 2.0f, 0.3f + RANDOM.nextFloat() * 0.4f);
        }
        
        lastMessageTime = System.currentTimeMillis();
        saveTimerData();
    }
    
    // ==================== ПЕСНИ ====================
    
    private static void playRandomSong() {
        // A random song is drawn first; before phase 1, any other song returns without updating
        // lastSongTime. The tick therefore keeps retrying until the lullaby is drawn, a 1 in 8
        // chance per attempt. Every online player hears it at their own position.
        if (cachedServer == null) return;
        
        String songName = SONG_NAMES.get(RANDOM.nextInt(SONG_NAMES.size()));
        
        if (!songName.equals("false_subwoofer_lullaby") && !Telegramcontrolmod.isPhase1OrHigher()) return;
        
        net.minecraft.resources.ResourceLocation songLocation = 
            net.minecraft.resources.ResourceLocation.tryParse("miecraft:" + songName);
        
        net.minecraft.sounds.SoundEvent songEvent = net.minecraft.core.registries.BuiltInRegistries.SOUND_EVENT.get(songLocation);
        
        if (songEvent == null) {
            System.out.println("[GlitchMessages] Песня не найдена: " + songName);
            return;
        }
        
        for (ServerPlayer player : cachedServer.getPlayerList().getPlayers()) {
            player.level().playSound(null, player.blockPosition(), songEvent, 
                SoundSource.MASTER, 1.0f, 1.0f);
        }
        
        lastSongTime = System.currentTimeMillis();
        saveTimerData();
    }
    
    // ==================== ДОСТИЖЕНИЕ ====================
    
    private static final ResourceLocation ACHIEVEMENT_ID = ResourceLocation.parse("miecraft:nul");
    private static final String RANDOM_EVENTS_STORE_SECTION = "randomEvents";
    
    // Выдаёт достижение случайному игроку один раз
    private static void grantAchievement() {
        // Awards every remaining criterion of the advancement to one random player.
        // achievementGiven is set even when that player had already completed it, so the automatic
        // grant never repeats.
        if (achievementGiven) return;
        if (cachedServer == null) return;
        
        try {
            List<ServerPlayer> players = cachedServer.getPlayerList().getPlayers();
            if (players.isEmpty()) return;
            
            ServerPlayer target = players.get(RANDOM.nextInt(players.size()));
            AdvancementHolder holder = cachedServer.getAdvancements().get(ACHIEVEMENT_ID);
            if (holder == null) {
                System.out.println("[GlitchMessages] Достижение " + ACHIEVEMENT_ID + 
                    " не найдено в реестре продвижений! Проверьте id файла достижения в MCreator.");
                return;
            }
            
            PlayerAdvancements playerAdvancements = target.getAdvancements();
            AdvancementProgress progress = playerAdvancements.getOrStartProgress(holder);
            if (!progress.isDone()) {
                for (String criterion : progress.getRemainingCriteria()) {
                    playerAdvancements.award(holder, criterion);
                }
            }
            
            achievementGiven = true;
            saveTimerData();
            System.out.println("[GlitchMessages] Достижение " + ACHIEVEMENT_ID + " выдано игроку " + 
                target.getGameProfile().getName());
        } catch (Exception e) {
            System.out.println("[GlitchMessages] Ошибка выдачи достижения: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    // ==================== ТИКИ И ИНТЕРАКТЫ ====================
    
    // БУДИЛЬНИК
    @SubscribeEvent
    public static void onRightClickBed(PlayerInteractEvent.RightClickBlock event) {
        // Reacts to any bed right-click without cancelling it, so normal bed use happens first.
        // 300 ms later, on the server thread, the player is looked up again by UUID, shown an
        // action-bar line, dealt 1 magic damage and woken if asleep.
        if (!(event.getLevel() instanceof net.minecraft.server.level.ServerLevel level)) return;
        BlockPos pos = event.getPos();
        BlockState state = level.getBlockState(pos);
        if (!state.is(BlockTags.BEDS)) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        UUID uuid = player.getUUID();
        MinecraftServer server = player.getServer();
        if (server == null) return;
        NullTimerRegistry.spawn("NullJampscaryKill-BedDelay", () -> {
            try { Thread.sleep(300); } catch (InterruptedException e) { return; }
            if (!NullTimerRegistry.isActive()) return;
            server.execute(() -> {
                ServerPlayer p = server.getPlayerList().getPlayer(uuid);
                if (p == null || !p.isAlive()) return;
                p.displayClientMessage(Component.literal("err.null.10101001").withStyle(ChatFormatting.WHITE), true);
                DamageSource damageSource = new DamageSource(p.serverLevel().registryAccess()
                    .registryOrThrow(net.minecraft.core.registries.Registries.DAMAGE_TYPE)
                    .getHolderOrThrow(net.minecraft.world.damagesource.DamageTypes.MAGIC));
                p.hurt(damageSource, 1.0f);
                if (p.isSleeping()) p.stopSleeping();
            });
        });
    }
    
    // Погружение в туннель (замедление) — Фаза 1
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Inside a tunnel, sprinting is cancelled every tick and a 20-tick Slowness is refreshed
        // unless Speed is active, so a tunnel run's Speed wins. Slowness is removed once, on the
        // first tick the player is found outside.
        if (!Telegramcontrolmod.isPhase1OrHigher()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        
        UUID uuid = player.getUUID();
        boolean inTunnel = StructureGenerator.isInsideTunnel(player);
        
        if (inTunnel) {
            playersInTunnel.add(uuid);
            
            if (player.isSprinting()) {
                player.setSprinting(false);
            }
            
            if (!player.hasEffect(net.minecraft.world.effect.MobEffects.MOVEMENT_SPEED)) {
                player.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                    net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN,
                    20, 0, false, false, false
                ));
            }
        } else {
            if (playersInTunnel.contains(uuid)) {
                playersInTunnel.remove(uuid);
                player.removeEffect(net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN);
            }
        }
    }
    
    // НАРУШЕНИЕ В СТРУКТУРЕ И НА СТРОЕНИЯХ
    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        // Each check is independent, so one broken block can trigger several penalties at once.
        // Only the oak sign block counts in the first check. For an intact cross, only the centre
        // block of the crossbar has netherrack above it and on both its east and west sides, so
        // breaking the post or an arm does not count.
        if (event.getLevel().isClientSide()) return;
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        
        BlockState brokenBlock = event.getState();
        BlockPos pos = event.getPos();
        UUID playerUuid = player.getUUID();
        
        // 1. ТАБЛИЧКА — падение репутации
        if (brokenBlock.is(Blocks.OAK_SIGN)) {
            degradePlayerReputationSilently(playerUuid);
            System.out.println("[Reputation] " + player.getGameProfile().getName() + 
                " сломал табличку (молча)");
        }
        
        // 2. КРЕСТ — падение репутации
        if (brokenBlock.is(Blocks.NETHERRACK)) {
            BlockPos above = pos.above();
            BlockPos left = pos.west();
            BlockPos right = pos.east();
            net.minecraft.server.level.ServerLevel level = (net.minecraft.server.level.ServerLevel) event.getLevel();
            BlockState above1 = level.getBlockState(above);
            BlockState above2 = level.getBlockState(above.above());
            BlockState left1 = level.getBlockState(left);
            BlockState right1 = level.getBlockState(right);
            
            if ((above1.is(Blocks.NETHERRACK) || above2.is(Blocks.NETHERRACK)) &&
                (left1.is(Blocks.NETHERRACK) || right1.is(Blocks.NETHERRACK))) {
                degradePlayerReputationSilently(playerUuid);
                System.out.println("[Reputation] " + player.getGameProfile().getName() + 
                    " сломал крест (молча)");
            }
        }
        
        // 3. БЛОК ТОТЕМА — молния + падение репутации
        if (TotemSystem.isPartOfAnyTotem((net.minecraft.server.level.ServerLevel) event.getLevel(), pos)) {
            // The level cast is made only on the server side, because client-side events returned
            // at the top of the method.
            degradePlayerReputationSilently(playerUuid);
            strikeLightningOnPlayer(player);
            System.out.println("[Reputation] " + player.getGameProfile().getName() + 
                " сломал блок тотема — молния + падение репутации (молча)");
        }
        
        // 4. 10 БЛОКОВ В СТРУКТУРЕ — падение репутации
        if (isInsideAnyStructureZone(pos)) {
            // Each tenth break inside any protection box calls the degrade helper, which also
            // counts toward its own 20-call bonus drop.
            int count = playerStructureBrokenBlocksCounter.getOrDefault(playerUuid, 0) + 1;
            if (count >= BLOCKS_PER_STRUCTURE_REPUTATION_PENALTY) {
                count = 0;
                degradePlayerReputationSilently(playerUuid);
                System.out.println("[Reputation] " + player.getGameProfile().getName() + 
                    " сломал 10 блоков в структуре — репутация понижена (молча)");
            }
            playerStructureBrokenBlocksCounter.put(playerUuid, count);
            saveStructureBlocksData();
        }
        
        // 5. ТЕЛЕПОРТЕР — если его сломали, удаляем из реестра (БЕЗ ОБРАБОТКИ — ТЕЛЕПОРТИРОВАНИЯ НЕТ)
        if (teleporterMap.containsKey(pos.immutable())) {
            teleporterMap.remove(pos.immutable());
            teleporterDimensionMap.remove(pos.immutable());
            saveTeleporterData();
            System.out.println("[Teleporter] Телепортер на " + pos + " был сломан и удалён из реестра");
        }
        
        // 6. ТЕЛЕПОРТЕР РУИН — если его сломали, удаляем из реестра (БЕЗ ОБРАБОТКИ — ТЕЛЕПОРТИРОВАНИЯ НЕТ)
        if (ruinTeleporterMap.containsKey(pos.immutable())) {
            ruinTeleporterMap.remove(pos.immutable());
            ruinTeleporterDimensionMap.remove(pos.immutable());
            saveRuinTeleporterData();
            System.out.println("[RuinTeleporter] Телепортер руин на " + pos + " был сломан и удалён из реестра");
        }
    }
    
    /**
     * Tests the centre of the block against every recorded box. The boxes carry no dimension, so
     * the same coordinates match in any dimension.
     */
    private static boolean isInsideAnyStructureZone(BlockPos pos) {
        net.minecraft.world.phys.Vec3 center = Vec3.atCenterOf(pos);
        for (net.minecraft.world.phys.AABB zone : spawnedStructureZones) {
            if (zone.contains(center)) {
                return true;
            }
        }
        return false;
    }
    
    // ==================== МОЛНИЯ (ударит в игрока) ====================
    
    public static void strikeLightningOnPlayer(ServerPlayer player) {
        // Places a real, non-visual bolt at the bottom centre of the player's block, so the usual
        // lightning damage and fire follow.
        net.minecraft.server.level.ServerLevel level = player.serverLevel();
        net.minecraft.world.entity.LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
        if (bolt == null) return;
        bolt.moveTo(net.minecraft.world.phys.Vec3.atBottomCenterOf(player.blockPosition()));
        bolt.setVisualOnly(false);
        level.addFreshEntity(bolt);
    }

	@SubscribeEvent
	public static void onServerStart(ServerStartingEvent event) {
		// Config is loaded before any timer data because the delay rolls read its minute bounds.
		// House state is cleared before it is reloaded. The door timer is zeroed so the first tick
		// schedules it again. A world that has never started gets every clock set to now. A
		// restart only rolls a ground delay when none was stored.
		cachedServer = event.getServer();
		StructureGenerator.server = event.getServer();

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
		StructureGenerator.loadHouseData();

		RandomEvents_onServerStart(cachedServer);
		nextDoorToggleTime = 0;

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
		// Saves most persisted sections whenever any player leaves, then drops that player's
		// teleporter cooldowns.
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
		// A player is new when no entry exists yet; storing NORMAL at login makes them appear in
		// the saved section.
		if (event.getEntity() instanceof net.minecraft.server.level.ServerPlayer player) {
			java.util.UUID uuid = player.getUUID();
			ReputationLevel rep = getPlayerReputationInternal(uuid);
			if (rep == DEFAULT_REPUTATION && !playerReputation.containsKey(uuid)) {
				// Новый игрок — создаём запись NORMAL
				playerReputation.put(uuid, DEFAULT_REPUTATION);
				saveReputationData();
			}
		}
	}

	@SubscribeEvent
	public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
		// Only entity placements on the server fire this. A tunnel starter already generating at
		// its position is left alone. Hand-placed teleporters are registered as "manual" with the
		// level's dimension, so touch and right-click then work on them.
		LevelAccessor levelAccessor = event.getLevel();
		if (levelAccessor.isClientSide()) return;
		if (!(levelAccessor instanceof ServerLevel level)) return;

		BlockPos pos = event.getPos();
		BlockState state = event.getState();
		// Генератор тоннелей
		Block tunnelStarter = BuiltInRegistries.BLOCK.get(ResourceLocation.parse("miecraft:tunnelstarter"));
		if (state.getBlock() == tunnelStarter) {
			// Генерация на этой позиции уже идёт
			if (StructureGenerator.activeGenerations.contains(pos)) return;
			StructureGenerator.generateInfiniteTunnel(level, pos);
			return;
		}

		// Телепортер, поставленный вручную
		Block teleporterBlock = BuiltInRegistries.BLOCK.get(TELEPORTER_BLOCK_ID);
		if (teleporterBlock != null && teleporterBlock != Blocks.AIR && state.getBlock() == teleporterBlock) {
			teleporterMap.put(pos.immutable(), "manual");
			// Запоминаем измерение телепортера
			teleporterDimensionMap.put(pos.immutable(), level.dimension().location());
			saveTeleporterData();
			System.out.println("[Teleporter] Телепортер размещён вручную и зарегистрирован на " + pos);
		}

		// Телепортер руин, поставленный вручную
		Block ruinTeleporterBlock = BuiltInRegistries.BLOCK.get(RUIN_TELEPORTER_BLOCK_ID);
		if (ruinTeleporterBlock != null && ruinTeleporterBlock != Blocks.AIR && state.getBlock() == ruinTeleporterBlock) {
			ruinTeleporterMap.put(pos.immutable(), "manual");
			ruinTeleporterDimensionMap.put(pos.immutable(), level.dimension().location());
			saveRuinTeleporterData();
			System.out.println("[RuinTeleporter] Телепортер руин размещён вручную и зарегистрирован на " + pos);
		}
	}

	/**
	 * The player only serves the null check and the log. The ground NULL still goes to a random
	 * player, under the usual phase gate and alive check.
	 */
	public static void manualSpawnJumpscare(ServerPlayer player) {
		if (player == null) return;
		spawnNullEntity();
		System.out.println("[NullJumpscare] Ручной спавн NULL для " + player.getName().getString());
	}

	/**
	 * Calls the normal sky spawn, including its phase gate and alive check, and then logs the
	 * call.
	 */
	public static void manualSpawnSkyNull() {
		spawnSkyNullEntity();
		System.out.println("[NullSkySpawn] Ручной спавн небесного NULL");
	}

	/**
	 * Runs a random-mode toggle immediately, leaving the scheduled door timer untouched.
	 */
	public static void manualToggleDoors() {
		performRandomDoorTrapdoorToggle();
		System.out.println("[DoorsToggle] Ручное срабатывание люков/дверей");
	}

	/**
	 * Subject to sendGlitchMessage's phase gate. When it does send, lastMessageTime moves and the
	 * next automatic message is pushed back.
	 */
	public static void manualGlitchMessage() {
		sendGlitchMessage();
		System.out.println("[GlitchMessages] Ручная отправка глюч-сообщения");
	}

	/**
	 * Goes through playRandomSong, so before phase 1 only the lullaby can play and other draws do
	 * nothing.
	 */
	public static void manualPlaySong() {
		playRandomSong();
		System.out.println("[GlitchMessages] Ручное воспроизведение песни");
	}

	/**
	 * Does nothing once achievementGiven is true; the log line prints either way.
	 */
	public static void manualGrantAchievement() {
		grantAchievement();
		System.out.println("[GlitchMessages] Ручная выдача достижения");
	}

	// =====================================================================
	// === РАНДОМНЫЕ СОБЫТИЯ ===
	// Событие: ключ, имя, интервал min/max в минутах, шанс, фазы и репутации.
	// =====================================================================
    // Мета-инфа о событии. min/max задают диапазон интервала (в минутах).
    // chancePercent: шанс срабатывания при наступлении таймера.
    // phases: набор фаз, в которых событие вообще может случиться.
    // reputations: при каких репутациях событие разрешено.
    private record RandomEventDef(String key, String displayName,
                                  int minMinutes, int maxMinutes,
                                  int chancePercent,
                                  Set<Telegramcontrolmod.Phase> phases,
                                  Set<ReputationLevel> reputations) {}

	/**
	 * Phase sets for RandomEventDef. A reputation set of null means any reputation is allowed.
	 */
	private static final java.util.Set<Telegramcontrolmod.Phase> RE_PHASES_1_2_3 =
			java.util.EnumSet.of(Telegramcontrolmod.Phase.PHASE_1, Telegramcontrolmod.Phase.PHASE_2, Telegramcontrolmod.Phase.PHASE_3);
	private static final java.util.Set<Telegramcontrolmod.Phase> RE_PHASE_1_ONLY =
			java.util.EnumSet.of(Telegramcontrolmod.Phase.PHASE_1);
	private static final java.util.Set<Telegramcontrolmod.Phase> RE_PHASES_1_2 =
			java.util.EnumSet.of(Telegramcontrolmod.Phase.PHASE_1, Telegramcontrolmod.Phase.PHASE_2);
	/**
	 * Reputation filters used by the eligible-player lookup.
	 */
	private static final java.util.Set<ReputationLevel> RE_BAD_OR_TERRIBLE =
			java.util.EnumSet.of(ReputationLevel.BAD, ReputationLevel.TERRIBLE);
	private static final java.util.Set<ReputationLevel> RE_TERRIBLE_ONLY =
			java.util.EnumSet.of(ReputationLevel.TERRIBLE);
	private static final java.util.Set<ReputationLevel> RE_EXCELLENT_ONLY =
			java.util.EnumSet.of(ReputationLevel.EXCELLENT);

	/**
	 * Entries are checked in this order every tick, and each key must match a case in
	 * executeRandomEvent or the event always reports failure. The numbers are default bounds in
	 * minutes and a percent chance. Example: explode waits 25 to 40 minutes, then fires with 15 %
	 * probability on TERRIBLE players only.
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

	/**
	 * Maps event keys to absolute epoch-ms fire times. Because they are absolute and persisted,
	 * time spent offline counts, and an overdue event fires on the first phase-1 tick after a
	 * restart.
	 */
	private static final java.util.Map<String, Long> randomEventNextTriggerAt = new java.util.concurrent.ConcurrentHashMap<>();
	/**
	 * Volatile so that the unsynchronised first check in ensureRandomEventsLoaded sees a value
	 * published by another thread.
	 */
	private static volatile boolean randomEventsLoaded = false;
	private static final Object RANDOM_EVENTS_LOCK = new Object();

	/**
	 * Returns the keys in table order; manualTrigger uses them in its error message.
	 */
	public static java.util.List<String> eventKeys() {
		java.util.List<String> keys = new java.util.ArrayList<>();
		for (RandomEventDef def : RANDOM_EVENTS) keys.add(def.key());
		return keys;
	}
	/**
	 * Case-insensitive linear search over the table; returns null for unknown keys.
	 */
	private static RandomEventDef findRandomEventByKey(String key) {
		for (RandomEventDef def : RANDOM_EVENTS) if (def.key().equalsIgnoreCase(key)) return def;
		return null;
	}
	/**
	 * Unknown keys get bounds of 5 and 15 minutes and a 50 % chance.
	 */
	public static int[] getRandomEventDefaults(String key) {
		RandomEventDef def = findRandomEventByKey(key);
		if (def == null) return new int[]{5, 15, 50};
		return new int[]{def.minMinutes(), def.maxMinutes(), def.chancePercent()};
	}
	public static String getRandomEventDisplayName(String key) {
		RandomEventDef def = findRandomEventByKey(key);
		return def != null ? def.displayName() : key;
	}
	// Сколько секунд осталось до ближайшего срабатывания события.
	// Возвращает -1, если событие неактивно (фаза IDLE / нет таймера события).
	// "groundnull" и "skynull" отвечают по таймерам наземного и небесного NULL.
	public static long getRandomEventSecondsUntilNext(String key) {
		// "groundnull" and "skynull" are answered from the NULL timers and match case-sensitively,
		// as does the map lookup. Integer division rounds down, so 1999 ms remaining reports 1 and
		// an overdue event reports 0.
		if (!Telegramcontrolmod.isPhase1OrHigher()) return -1L;
		if (key.equals("groundnull")) return Math.max(0L, (lastNullSpawnTime + nextSpawnDelay - System.currentTimeMillis()) / 1000L);
		if (key.equals("skynull")) return Math.max(0L, (lastSkyNullSpawnTime + nextSkySpawnDelay - System.currentTimeMillis()) / 1000L);
		ensureRandomEventsLoaded();
		Long next = randomEventNextTriggerAt.get(key);
		if (next == null) return -1L;
		long remainingMs = next - System.currentTimeMillis();
		return Math.max(0L, remainingMs / 1000L);
	}
	// Сколько секунд осталось до ближайшего обязательного строения.
	// Возвращает -1, если интервал ещё не задан.
	public static long getMandatoryStructureSecondsUntilNext() {
		// Reports -1 until checkAutoSpawnStructures has rolled an interval.
		if (currentMandatoryStructureIntervalMs < 0L) return -1L;
		long remainingMs = lastMandatoryStructureSpawnTime + currentMandatoryStructureIntervalMs - System.currentTimeMillis();
		return Math.max(0L, remainingMs / 1000L);
	}
	/**
	 * Side-structure counterpart, with the same -1 sentinel.
	 */
	public static long getSideStructureSecondsUntilNext() {
		if (currentSideStructureIntervalMs < 0L) return -1L;
		long remainingMs = lastSideStructureSpawnTime + currentSideStructureIntervalMs - System.currentTimeMillis();
		return Math.max(0L, remainingMs / 1000L);
	}
	// Принудительно заспавнить строение из списка обязательных прямо сейчас.
	// Возвращает false если сервер не доступен или нет игроков для позиции спавна.
	public static boolean forceSpawnMandatoryStructure() {
		// Returns true once a player is online, even when the chosen player is outside the
		// overworld or no spot is found. In those cases the structure timer is only back-dated for
		// a retry, or left unchanged.
		if (cachedServer == null) return false;
		java.util.List<ServerPlayer> players = cachedServer.getPlayerList().getPlayers();
		if (players.isEmpty()) return false;
		trySpawnStructureFromList(MANDATORY_STRUCTURE_NAMES, true, System.currentTimeMillis());
		return true;
	}
	/**
	 * Side-structure counterpart with the same meaning for its result.
	 */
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
		// Clears the loaded state under the lock so the next ensureRandomEventsLoaded reads fresh
		// data from the store. Before phase 1 it stops there, leaving nothing scheduled.
		synchronized (RANDOM_EVENTS_LOCK) {
			randomEventNextTriggerAt.clear();
			randomEventsLoaded = false;
		}
		if (!Telegramcontrolmod.isPhase1OrHigher()) {
			// На IDLE-сервере таймеры не запускаем
			System.out.println("[RandomEvents] Фаза ещё IDLE — таймеры не инициализируются, ждём старта Фазы 1");
			return;
		}
		ensureRandomEventsLoaded();
		System.out.println("[RandomEvents] Инициализировано (рестарт сервера в Фазе " + Telegramcontrolmod.getCurrentPhase() + "), событий: " + RANDOM_EVENTS.size());
	}

    // ====== Random Events ======
    // Случайные события: у каждого свой таймер, шанс, набор фаз и допустимых
    // репутаций. Переопределения min/max/шанса и таймеры хранятся в SharedDataStore.

    /**
     * Загрузить таймеры из SharedDataStore (для отсутствующих или некорректных
     * значений назначить новый таймер) и сохранить результат.
     * Вызывается лениво при первом обращении.
     */
    private static void ensureRandomEventsLoaded() {
        // Double-checked locking: the volatile flag lets most calls return without the lock. Each
        // key's stored time is kept when it parses as a long; otherwise a new time is drawn from
        // now. The result is written back at once, so unreadable entries are replaced in the
        // store.
        if (randomEventsLoaded) return;
        synchronized (RANDOM_EVENTS_LOCK) {
            if (randomEventsLoaded) return;
            com.google.gson.JsonObject stored = SharedDataStore.getObject("randomEvents");
            long now = System.currentTimeMillis();
            for (RandomEventDef def : RANDOM_EVENTS) {
                Long value = null;
                if (stored.has(def.key())) {
                    try {
                        value = stored.get(def.key()).getAsLong();
                    } catch (Exception e) {
                        System.out.println("[RandomEvents] Некорректное значение таймера для " + def.key() + ", пересоздаю");
                    }
                }
                if (value == null) {
                    value = now + randomEventIntervalMillis(def);
                }
                randomEventNextTriggerAt.put(def.key(), value);
            }
            randomEventsLoaded = true;
            persistRandomEvents();
        }
    }

    /** Сохранить таймеры в SharedDataStore. */
    private static void persistRandomEvents() {
        // Rewrites the whole randomEvents section from the map on every call.
        com.google.gson.JsonObject obj = new com.google.gson.JsonObject();
        for (Map.Entry<String, Long> entry : randomEventNextTriggerAt.entrySet()) {
            obj.addProperty(entry.getKey(), entry.getValue());
        }
        SharedDataStore.setSection("randomEvents", obj);
    }

    /**
     * Высчитать интервал следующего запуска события в миллисекундах.
     * Если есть override min/max - их нужно взять, иначе
     * использовать "дефолты" события.
     */
    private static long randomEventIntervalMillis(RandomEventDef def) {
        // A stored override replaces either bound. Max is raised to min when smaller, and the draw
        // is inclusive. Example: push with no overrides gives 8 to 18 minutes, so a draw of 12
        // yields 720000 ms.
        Integer minOverride = SharedDataStore.getRandomEventMinMinutesOverride(def.key());
        Integer maxOverride = SharedDataStore.getRandomEventMaxMinutesOverride(def.key());
        int min = minOverride != null ? minOverride : def.minMinutes();
        int max = maxOverride != null ? maxOverride : def.maxMinutes();
        if (max < min) max = min;
        int minutes = ThreadLocalRandom.current().nextInt(min, max + 1);
        return minutes * 60_000L;
    }

    /** Сбросить таймер события и назначить следующий запуск. */
    private static void scheduleNextRandomEvent(RandomEventDef def, long now) {
        // Always measured from the given time, not from the missed due time, so late ticks do not
        // pile up events.
        randomEventNextTriggerAt.put(def.key(), now + randomEventIntervalMillis(def));
        persistRandomEvents();
    }

    /** Назначить всем событиям новые таймеры от текущего момента. */
    private static void resetRandomEventTimers() {
        // Loads first so that the lock section below only overwrites times and never races the
        // initial load.
        ensureRandomEventsLoaded();
        long now = System.currentTimeMillis();
        synchronized (RANDOM_EVENTS_LOCK) {
            for (RandomEventDef def : RANDOM_EVENTS) {
                randomEventNextTriggerAt.put(def.key(), now + randomEventIntervalMillis(def));
            }
            persistRandomEvents();
        }
    }

    // ====== Тики ======
    /**
     * Основной цикл событий - работает начиная с фазы 1.
     *
     * Для каждого события с наступившим таймером пытаемся его запустить.
     * При ошибке таймер назначается заново.
     */
    private static void RandomEvents_onServerTick(MinecraftServer server) {
        // Events with no scheduled time are skipped. Any exception from one event reschedules only
        // that event and does not stop the others.
        if (server == null) return;
        // До фазы 1 события не запускаются.
        if (!Telegramcontrolmod.isPhase1OrHigher()) return;
        ensureRandomEventsLoaded();
        long now = System.currentTimeMillis();
        for (RandomEventDef def : RANDOM_EVENTS) {
            Long next = randomEventNextTriggerAt.get(def.key());
            if (next == null || now < next) continue;
            try {
                attemptRandomEventTrigger(server, def, now);
            } catch (Exception e) {
                System.out.println("[RandomEvents] Ошибка события '" + def.key() + "': " + e.getMessage());
                scheduleNextRandomEvent(def, now);
            }
        }
    }

    /**
     * Попытка запуска события по двойному гейту (фаза + шанс).
     * Если хотя бы один гейт не прошёл - таймер просто сбрасывается.
     */
    private static void attemptRandomEventTrigger(MinecraftServer server, RandomEventDef def, long now) {
        // Гейт 1: фаза.
        if (!randomEventPhaseAllowed(def)) {
            // A phase miss consumes the turn: the event is rescheduled, not held until the phase
            // matches. Example: settime is allowed only in PHASE_1.
            System.out.println("[RandomEvents] '" + def.key() + "' пропущено: неподходящая фаза");
            scheduleNextRandomEvent(def, now);
            return;
        }
        // Гейт 2: шанс.
        Integer chanceOverride = SharedDataStore.getRandomEventChancePercentOverride(def.key());
        int chancePercent = chanceOverride != null ? chanceOverride : def.chancePercent();
        // nextInt(100) returns 0..99, so a chance of 100 always passes, 0 never passes, and 15
        // passes on 15 of the 100 values.
        boolean rolled = ThreadLocalRandom.current().nextInt(100) < chancePercent;
        if (!rolled) {
            System.out.println("[RandomEvents] '" + def.key() + "' пропущено: не выпал шанс");
            scheduleNextRandomEvent(def, now);
            return;
        }
        // Запускаем само событие. Если конкретное событие не нашло
        // подходящих игроков/условий, хелпер вернёт false.
        boolean executed = executeRandomEvent(server, def);
        System.out.println("[RandomEvents] '" + def.key() + "' " + (executed ? "выполнено" : "пропущено (нет подходящих условий/игроков)"));
        // Таймер сбрасывается в любом случае.
        scheduleNextRandomEvent(def, now);
    }

    /** Проверка гейта фазы. */
    private static boolean randomEventPhaseAllowed(RandomEventDef def) {
        return def.phases().contains(Telegramcontrolmod.getCurrentPhase());
    }

    /**
     * Ручной запуск - без проверки таймера, шанса, фазы и репутации.
     * Выполняет событие немедленно.
     */
    public static int manualTrigger(MinecraftServer server, String key, CommandSourceStack source) {
        // Bypasses phase, chance and reputation. Even so, it reschedules the event from now, which
        // delays the next automatic run. It returns 1 or 0 as the command result.
        ensureRandomEventsLoaded();
        RandomEventDef def = findRandomEventByKey(key);
        if (def == null) {
            source.sendFailure(Component.literal("Неизвестное событие: " + key + ". Доступные: " + String.join(", ", eventKeys())));
            return 0;
        }
        if (server == null) {
            source.sendFailure(Component.literal("Сервер недоступен"));
            return 0;
        }
        boolean executed;
        try {
            executed = executeRandomEvent(server, def, true);
        } catch (Exception e) {
            System.out.println("[RandomEvents] Ошибка ручного запуска '" + def.key() + "': " + e.getMessage());
            source.sendFailure(Component.literal("Ошибка при выполнении события: " + e.getMessage()));
            return 0;
        }
        // Выполнено событие или нет - таймер на следующий запуск
        // назначается заново.
        scheduleNextRandomEvent(def, System.currentTimeMillis());
        if (executed) {
            source.sendSuccess(() -> Component.literal("Событие '" + def.displayName() + "' запущено"), false);
            return 1;
        } else {
            source.sendFailure(Component.literal("Событие '" + def.displayName() + "' не выполнено: нет подходящих игроков/условий"));
            return 0;
        }
    }

    // ====== Диспетчер событий ======
    /**
     * Выполняет конкретное событие по ключу с фильтрацией
     * игроков по репутации.
     */
    private static boolean executeRandomEvent(MinecraftServer server, RandomEventDef def) {
        // Automatic runs keep the reputation filter.
        return executeRandomEvent(server, def, false);
    }

    /**
     * Выполнить конкретное событие. При ignoreReputation дефолтная
     * фильтрация по репутации отключается и выбор производится среди
     * всех игроков. Остальная логика (цели, урон и тд) остается
     * как обычно.
     */
    private static boolean executeRandomEvent(MinecraftServer server, RandomEventDef def, boolean ignoreReputation) {
        // Ветвление по ключу события. Хелперы с фильтром по репутации
        // получают флаг ignoreReputation.
        return switch (def.key()) {
            // Only the helpers that take the flag filter by reputation; the others already pick
            // from every online player.
            case "closemenu" -> randomEventCloseMenu(server);
            case "damage" -> randomEventDamage(server);
            case "experience" -> randomEventExperience(server);
            case "setonfire" -> randomEventSetOnFire(server, def, ignoreReputation);
            case "push" -> randomEventPush(server, def, ignoreReputation);
            case "lookdamage" -> randomEventLookAndDamage(server, def, ignoreReputation);
            case "settime" -> randomEventSetRandomTime(server);
            case "explode" -> randomEventExplodeBase(server, def, ignoreReputation);
            case "nullpar" -> randomEventNullparParticles(server);
            case "nothing" -> Telegramcontrolmod.spawnNothingNearRandomPlayer(server);
            case "jframe" -> Telegramcontrolmod.triggerJFrameGlitch(server);
            case "menu_leavenow" -> randomEventScaryMenuLeaveNow(server);
            case "menu_goodluck" -> randomEventScaryMenuGoodluck(server);
            case "chunkscare" -> randomEventChunkRenderScare(server);
            case "reputationchest" -> randomEventReputationChest(server, def, ignoreReputation);
            case "mobswatching" -> randomEventMobsWatching(server);
            default -> false;
        };
    }

    // ====== Helper: выборка игроков ======
    private static List<ServerPlayer> randomEventOnlinePlayers(MinecraftServer server) {
        // A copy, so callers can filter or index it without touching the server's list.
        return new ArrayList<>(server.getPlayerList().getPlayers());
    }

    private static List<ServerPlayer> randomEventEligibleByReputation(MinecraftServer server, Set<ReputationLevel> reputations) {
        List<ServerPlayer> all = randomEventOnlinePlayers(server);
        // A null set means the event has no reputation restriction.
        if (reputations == null) return all; // null = без ограничений
        List<ServerPlayer> filtered = new ArrayList<>();
        for (ServerPlayer player : all) {
            ReputationLevel rep = getPlayerReputation(player.getUUID());
            if (reputations.contains(rep)) filtered.add(player);
        }
        return filtered;
    }

    /** Случайный выбор из списка (null если пусто). */
    private static ServerPlayer randomEventPickRandom(List<ServerPlayer> players) {
        // A uniform pick; null is how every helper detects that no target exists.
        if (players.isEmpty()) return null;
        return players.get(ThreadLocalRandom.current().nextInt(players.size()));
    }

    /** DamageSource "магия" для randomEvents. */
    private static DamageSource randomEventMagicDamage(ServerPlayer player) {
        // Builds magic damage from the player's own level registry.
        return new DamageSource(
                player.serverLevel().registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
                        .getHolderOrThrow(DamageTypes.MAGIC));
    }

    // ====== Random Events ======
    /** Закрыть открытый контейнер у случайного игрока. */
    private static boolean randomEventCloseMenu(MinecraftServer server) {
        // Отличие containerMenu от inventoryMenu означает, что у игрока
        // открыт какой-то контейнер.
        List<ServerPlayer> players = randomEventOnlinePlayers(server);
        // Only one random player is checked. If that player has no container open, the event
        // reports failure and no other player is tried.
        ServerPlayer target = randomEventPickRandom(players);
        if (target == null) return false;
        if (target.containerMenu != target.inventoryMenu) {
            target.closeContainer();
            System.out.println("[RandomEvents] Close Menu: закрыт контейнер у " + target.getGameProfile().getName());
            return true;
        }
        System.out.println("[RandomEvents] Close Menu: у " + target.getGameProfile().getName() + " не было открытого контейнера");
        return false;
    }

    // ====== Random Scary Menus ======
    /**
     * Открывает меню Leave Now случайному игроку.
     * Реализация в Telegramcontrolmod.openLeavenowMenu.
     */
    private static boolean randomEventScaryMenuLeaveNow(MinecraftServer server) {
        // The result is whatever openLeavenowMenu returns, so a refused menu counts as a skipped
        // event.
        List<ServerPlayer> players = randomEventOnlinePlayers(server);
        ServerPlayer target = randomEventPickRandom(players);
        if (target == null) return false;
        boolean opened = Telegramcontrolmod.openLeavenowMenu(target);
        System.out.println("[RandomEvents] Scary Menu (Leave Now): меню " + (opened ? "открыто" : "не открыто") + " у " + target.getGameProfile().getName());
        return opened;
    }

    /**
     * Открывает меню Goodluck случайному игроку.
     * Реализация в Telegramcontrolmod.openGoodluckMenu.
     */
    private static boolean randomEventScaryMenuGoodluck(MinecraftServer server) {
        // Mirrors the Leave Now helper through openGoodluckMenu.
        List<ServerPlayer> players = randomEventOnlinePlayers(server);
        ServerPlayer target = randomEventPickRandom(players);
        if (target == null) return false;
        boolean opened = Telegramcontrolmod.openGoodluckMenu(target);
        System.out.println("[RandomEvents] Scary Menu (Goodluck): меню " + (opened ? "открыто" : "не открыто") + " у " + target.getGameProfile().getName());
        return opened;
    }

    // ====== Random Events ======
    // Звук события miecraft:trevoga.
    private static final ResourceLocation TREVOGA_SOUND = ResourceLocation.parse("miecraft:trevoga");

    /** Всем игрокам: слепота + плавное падение на 30 секунд + звук trevoga. */
    private static boolean randomEventChunkRenderScare(MinecraftServer server) {
        // Affects every online player at once. Blindness and Slow Falling last 600 ticks, without
        // particles but with an icon. Each player hears trevoga on their own through
        // playNotifySound.
        List<ServerPlayer> players = randomEventOnlinePlayers(server);
        if (players.isEmpty()) return false;
        for (ServerPlayer player : players) {
            // Слепота на 30 сек (600 тиков).
            player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 600, 0, false, false, true));
            // Плавное падение на то же время.
            player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 600, 0, false, false, true));
            // Звук trevoga, слышен только этому игроку.
            player.playNotifySound(
                    net.minecraft.sounds.SoundEvent.createVariableRangeEvent(TREVOGA_SOUND),
                    net.minecraft.sounds.SoundSource.MASTER, 1.0f, 1.0f);
        }
        System.out.println("[RandomEvents] Chunk Render Scare: слепота+плавное падение (30 сек) выданы "
                + players.size() + " игрокам, звук trevoga проигран");
        return true;
    }

    /**
     * Случайному игроку с подходящей репутацией рядом ставится сундук
     * с 10 слитками железа, золота или алмазами.
     */
    private static boolean randomEventReputationChest(MinecraftServer server, RandomEventDef def, boolean ignoreReputation) {
        // With ignoreReputation the reputation set becomes null, which lifts the filter. Normally
        // only EXCELLENT players qualify.
        Set<ReputationLevel> reps = ignoreReputation ? null : def.reputations();
        List<ServerPlayer> players = randomEventEligibleByReputation(server, reps);
        ServerPlayer target = randomEventPickRandom(players);
        if (target == null) return false;
        ServerLevel level = target.serverLevel();
        BlockPos playerPos = target.blockPosition();
        BlockPos chestPos = findSafeChestSpawn(level, playerPos);
        if (chestPos == null) {
            System.out.println("[RandomEvents] Reputation Chest: не удалось найти место для сундука у " + target.getGameProfile().getName());
            return false;
        }
        // Создаём сундук и наполняем.
        level.setBlock(chestPos, Blocks.CHEST.defaultBlockState(), 3);
        if (level.getBlockEntity(chestPos) instanceof ChestBlockEntity chestEntity) {
            ItemStack loot = randomReputationChestLoot();
            chestEntity.setItem(0, loot);
        }
        System.out.println("[RandomEvents] Reputation Chest: сундук с ресурсами заспавнен у "
                + target.getGameProfile().getName() + " на " + chestPos);
        return true;
    }

    /** Один из трёх вариантов лута по 10 штук: железо, золото или алмазы. */
    private static ItemStack randomReputationChestLoot() {
        // Iron ingots, gold ingots and diamonds are equally likely, ten of the chosen item.
        int variant = ThreadLocalRandom.current().nextInt(3);
        return switch (variant) {
            case 0 -> new ItemStack(Items.IRON_INGOT, 10);
            case 1 -> new ItemStack(Items.GOLD_INGOT, 10);
            default -> new ItemStack(Items.DIAMOND, 10);
        };
    }

    /**
     * Поиск места для сундука в квадрате 7x7 на уровне игрока:
     * блок - воздух, а блок под ним препятствует движению.
     * Возвращаем первую найденную позицию - если ничего нет - null.
     */
    private static BlockPos findSafeChestSpawn(ServerLevel level, BlockPos near) {
        // Scans a 7 × 7 square at the player's own height, from the −X side first. It returns the
        // first air block with solid ground below; no other heights are tried.
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                BlockPos candidate = near.offset(dx, 0, dz);
                BlockState below = level.getBlockState(candidate.below());
                BlockState cur = level.getBlockState(candidate);
                if (below.blocksMotion() && cur.isAir()) return candidate;
            }
        }
        return null;
    }

    /**
     * Every living mob within 64 blocks of a random player except miecraft:nothing mobs starts
     * watching, and the set is saved. After 300 s a registry thread restores every mob then in the
     * active set, including mobs added by other triggers since.
     */
    private static boolean randomEventMobsWatching(MinecraftServer server) {
		List<ServerPlayer> players = randomEventOnlinePlayers(server);
		ServerPlayer target = randomEventPickRandom(players);
		if (target == null) {
			return false;
		}

		ServerLevel level = target.serverLevel();
		AABB area = target.getBoundingBox().inflate(MOBS_WATCHING_RADIUS);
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
			server.execute(() -> {
				for (Mob mob : new ArrayList<>(mobsWatchingActive)) {
					restoreAttackGoals(mob);
				}
				saveMobsWatchingData();
			});
		});

		System.out.println("[RandomEvents] Mobs Are Watching: " + mobs.size() + " мобов смотрят на " + target.getGameProfile().getName() + " 5 минут");
		return true;
	}

	/**
	 * One random player takes 1 magic damage, with no reputation filter.
	 */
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

	/**
	 * Draws a non-zero change from −10 to 10. A loss is capped at the player's total experience.
	 * Example: a total of 4 and a draw of −7 gives −4. A player with none who draws a loss gets 0,
	 * which reports failure.
	 */
	private static boolean randomEventExperience(MinecraftServer server) {
		List<ServerPlayer> players = randomEventOnlinePlayers(server);
		ServerPlayer target = randomEventPickRandom(players);
		if (target == null) {
			return false;
		}

		int delta = 0;
		while (delta == 0) {
			delta = ThreadLocalRandom.current().nextInt(-10, 11);
		}

		int applied = delta;
		if (delta < 0) {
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

	/**
	 * Automatic form, keeping the reputation filter.
	 */
	private static boolean randomEventSetOnFire(MinecraftServer server, RandomEventDef def) {
		return randomEventSetOnFire(server, def, false);
	}

	/**
	 * Sets one eligible player on fire for 3 seconds; normally only BAD and TERRIBLE players
	 * qualify.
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

	/**
	 * Automatic form, keeping the reputation filter; push has no restriction in the table anyway.
	 */
	private static boolean randomEventPush(MinecraftServer server, RandomEventDef def) {
		return randomEventPush(server, def, false);
	}

	/**
	 * The push points 45° to the player's left and 45° up. Example: yaw 0, facing +Z, gives a left
	 * yaw of −45 and a horizontal direction of (0.707, 0.707). After normalising and scaling by 2,
	 * the motion is about 1.63 horizontally and 1.15 up. hurtMarked makes the server send the new
	 * velocity to the client.
	 */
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

		Vec3 direction = new Vec3(dirX, dirY, dirZ).normalize();
		Vec3 motion = direction.scale(2.0);
		target.setDeltaMovement(motion);
		target.hurtMarked = true;
		System.out.println("[RandomEvents] Push: отброшен " + target.getGameProfile().getName());
		return true;
	}

	/**
	 * Automatic form, keeping the reputation filter.
	 */
	private static boolean randomEventLookAndDamage(MinecraftServer server, RandomEventDef def) {
		return randomEventLookAndDamage(server, def, false);
	}

	/**
	 * Ten one-second steps each jerk the view by the paired offsets from the starting view, with
	 * pitch clamped, and deal 1 magic damage. After one more second the original view comes back.
	 * Every step looks the player up again by UUID and skips if they are gone or dead.
	 */
	private static boolean randomEventLookAndDamage(MinecraftServer server, RandomEventDef def, boolean ignoreReputation) {
		List<ServerPlayer> players = ignoreReputation ? randomEventOnlinePlayers(server) : randomEventEligibleByReputation(server, def.reputations());
		ServerPlayer target = randomEventPickRandom(players);
		if (target == null) {
			return false;
		}

		UUID uuid = target.getUUID();
		final float originalYaw = target.getYRot();
		final float originalPitch = target.getXRot();

		// Index i uses pitchOffsets[i] and yawOffsets[i] together: straight up, straight down,
		// left 90°, right 90°, and repeat.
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
					ServerPlayer current = server.getPlayerList().getPlayer(uuid);
					if (current == null || !current.isAlive()) return;
					float newYaw = originalYaw + yawOffsets[idx];
					float newPitch = randomEventClampPitch(originalPitch + pitchOffsets[idx]);
					randomEventApplyForcedRotation(current, newYaw, newPitch);
					current.hurt(randomEventMagicDamage(current), 1.0f);
				});
			}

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

	/**
	 * Minecraft pitch is valid from −90 (straight up) to 90 (straight down).
	 */
	private static float randomEventClampPitch(float pitch) {
		return Math.max(-90.0f, Math.min(90.0f, pitch));
	}

	/**
	 * Same server-side rotation and position packet as the jumpscare camera turn, so the client's
	 * view actually changes.
	 */
	private static void randomEventApplyForcedRotation(ServerPlayer player, float yaw, float pitch) {
		player.setYRot(yaw);
		player.setXRot(pitch);
		player.yHeadRot = yaw;
		player.yBodyRot = yaw;
		player.connection.teleport(player.getX(), player.getY(), player.getZ(), yaw, pitch);
	}

	/**
	 * Skipped while isNoonActive is true. Otherwise it adds the same 1 to 10000 tick shift to
	 * every level's day time; 6000 ticks, for example, is a quarter of a 24000-tick day.
	 */
	private static boolean randomEventSetRandomTime(MinecraftServer server) {
		if (Telegramcontrolmod.isNoonActive()) {
			System.out.println("[RandomEvents] Set Random Time: пропущено, активен 'Вечный полдень'");
			return false;
		}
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

	/**
	 * Explodes once for every eligible player, not just one. The target is the player's respawn
	 * position in its dimension, or the player's position when none is set. Power is 4 to 6, with
	 * fire and block damage.
	 */
	private static boolean randomEventExplodeBase(MinecraftServer server, RandomEventDef def, boolean ignoreReputation) {
		List<ServerPlayer> players = ignoreReputation ? randomEventOnlinePlayers(server) : randomEventEligibleByReputation(server, def.reputations());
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
				// When the respawn dimension's level is not loaded, the player's current level is
				// used with the respawn coordinates.
				ServerLevel bedLevel = dim != null ? server.getLevel(dim) : null;
				targetLevel = bedLevel != null ? bedLevel : player.serverLevel();
				point = Vec3.atCenterOf(bedPos);
			} else {
				targetLevel = player.serverLevel();
				point = player.position();
			}

			float power = 4.0f + ThreadLocalRandom.current().nextFloat() * 2.0f;
			targetLevel.explode(null, point.x, point.y, point.z, power, true, Level.ExplosionInteraction.BLOCK);
			anyExploded = true;
			System.out.println("[RandomEvents] Explode Base: взрыв (" + power + ") у " + player.getGameProfile().getName() + " в " + point);
		}
		return anyExploded;
	}

	/**
	 * Sends a burst of 50 to 100 particles every 100 ms for 5 s, about 50 bursts, centred on the
	 * player and spread 5 blocks each way. Each burst looks the player up again and is skipped if
	 * they have left.
	 */
	private static boolean randomEventNullparParticles(MinecraftServer server) {
		List<ServerPlayer> players = randomEventOnlinePlayers(server);
		ServerPlayer target = randomEventPickRandom(players);
		if (target == null) {
			return false;
		}

		ParticleType<?> particleType = BuiltInRegistries.PARTICLE_TYPE.get(NULLPAR_PARTICLE_ID);
		if (!(particleType instanceof SimpleParticleType nullParticle)) {
			System.out.println("[RandomEvents] Nullpar Particles: тип частицы miecraft:nullpar не найден в реестре");
			return false;
		}

		UUID uuid = target.getUUID();
		// Particle bursts around the player every 100 ms for five seconds
		NullTimerRegistry.spawn("RandomEvents-NullparParticles", () -> {
			final long endTime = System.currentTimeMillis() + 5_000L;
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
