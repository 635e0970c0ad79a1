/*
 * Builds two kinds of generated structures on a NeoForge server: a grid of house chunks around a
 * placed home or statue block, and a bedrock tunnel that grows north from a starter block.
 * Block-place events register a house and queue its starting chunk (0,0) on the server thread. The
 * player tick handler then puts the chunk the player stands in, and its eight neighbours, into the
 * house's pendingQueue, and a per-house background worker hands them one at a time to
 * generateChunk on the server thread, waiting for each to finish. House state lives in static
 * concurrent maps keyed by position or by "<dimension>_<position>"; loadHouseData fills them from
 * SharedDataStore at server start, and they are written back every five minutes and on stop. The
 * tick handler also sends a player who touches a house teleporter block to the overworld spawn,
 * with a three-second cooldown.
 */
package net.mcreator.miecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber
public class StructureGenerator {


    // Размеры и параметры
    private static final int ROOM_SIZE = 7;
    private static final boolean TEST_EXIT_IN_EVERY_ROOM = true;
    private static final int WALL_THICKNESS = 1;
    /**
     * Floor heights are measured from one floor slab to the next: a floor at floorBaseY leaves air
     * rows floorBaseY+1 to floorBaseY+height-1, so NORMAL rooms get 3 air rows and STATUU rooms 5.
     * The whole stack is maxFloors*height tall, 3*4 = 12 for NORMAL and 1*6 = 6 for STATUU, and
     * the roof slab sits at that offset.
     */
    private static final int NORMAL_FLOOR_HEIGHT = 4;
    private static final int NORMAL_MAX_FLOORS = 3; // максимум 3 этажа
    private static final int STATUU_FLOOR_HEIGHT = 6;
    private static final int STATUU_MAX_FLOORS = 1;
    /**
     * Each house chunk is a 5 by 5 grid of rooms, and CELL_SIZE is one 7-block room (ROOM_SIZE)
     * plus one wall line. A chunk therefore spans 5*8+1 = 41 blocks, and neighbouring chunks are
     * placed 40 blocks apart so they share their boundary wall line.
     */
    private static final int HOUSE_CHUNK_SIZE = 5;
    private static final int CELL_SIZE = 8;

    // Типы зданий
    public enum HouseType {
        /**
         * NORMAL houses are oak, up to three floors, with doors, ladders, book chests and
         * teleporter columns; STATUU houses have one cobblestone floor, doorway gaps instead of
         * doors, pattern-filled special rooms and teleporters in the ceiling.
         */
        NORMAL,
        STATUU
    }

    // Блоки
    private static final Block WALL_BLOCK = Blocks.OAK_PLANKS;
    private static final Block FLOOR_BLOCK = Blocks.OAK_PLANKS;
    /**
     * Bedrock closes each chunk: a layer under the ground floor, a layer above the roof, and an
     * outer curtain on any side whose neighbouring chunk has not been generated yet.
     */
    private static final Block HOUSE_BEDROCK = Blocks.BEDROCK;
    private static final Block GLASS_BLOCK = Blocks.GLASS;
    private static final Block DOOR_BLOCK = Blocks.OAK_DOOR;
    private static final Block WALL_TORCH_BLOCK = Blocks.WALL_TORCH;
    private static final Block LADDER_BLOCK = Blocks.LADDER;

    // Блоки для STATUU
    private static final Block STATUU_WALL_BLOCK_1 = Blocks.COBBLESTONE;
    private static final Block STATUU_WALL_BLOCK_2 = Blocks.MOSSY_COBBLESTONE;
    private static final Block STATUU_FLOOR_BLOCK_1 = Blocks.COBBLESTONE;
    private static final Block STATUU_FLOOR_BLOCK_2 = Blocks.MOSSY_COBBLESTONE;
    /**
     * getTorchBlock picks between this and WALL_TORCH_BLOCK by house type, and
     * removeFloatingTorches only removes blocks equal to the type's own torch.
     */
    private static final Block STATUU_TORCH_BLOCK = Blocks.REDSTONE_WALL_TORCH;

    // Константы
    private static final boolean ENABLE_DEBUG_LOGGING = false;
    /**
     * Per-room chance, rolled only in regular rooms of NORMAL houses, of placing the
     * miecraft:chest structure template; the target cell must also be air.
     */
    private static final double BOOK_CHEST_CHANCE = 0.03;

    // Шанс специальных комнат для зданий STATUU
    private static final double SPECIAL_ROOM_TYPE1_CHANCE = 0.25; // 25% комнат 1-го типа
    /**
     * One nextDouble roll per STATUU room picks the type: below 0.25 gives type 1, below 0.25+0.25
     * = 0.5 gives type 2, anything else a regular room, so about half the rooms are special.
     */
    private static final double SPECIAL_ROOM_TYPE2_CHANCE = 0.25; // 25% комнат 2-го типа

    // Узоры для специальных комнат
    private static final int[][] SPECIAL_ROOM_PATTERN_1 = {
        {0,0,0,0,0,0,0},
        {0,1,1,1,1,1,0},
        {0,1,0,1,0,1,0},
        {0,1,1,1,1,1,0},
        {0,1,0,1,0,1,0},
        {0,1,1,1,1,1,0},
        {0,0,0,0,0,0,0}
    };

    /**
     * Both patterns are read as pattern[z][x] over the 7x7 room interior for every air row: 0
     * becomes cobblestone or mossy cobblestone, 1 becomes air. Their border rows and columns are
     * all 0, so a special room is sealed until createSpecialRoomOpenings cuts its doorway cells;
     * pattern 1 has full rows of 1 at z = 1, 3 and 5, pattern 2 at z = 2 and 4.
     */
    private static final int[][] SPECIAL_ROOM_PATTERN_2 = {
        {0,0,0,0,0,0,0},
        {0,1,0,1,0,1,0},
        {0,1,1,1,1,1,0},
        {0,1,0,1,0,1,0},
        {0,1,1,1,1,1,0},
        {0,1,0,1,0,1,0},
        {0,0,0,0,0,0,0}
    };

    // Кэш для блоков телепорта
    private static Block teleportBlockCache = null;
    /**
     * Each cache holds a block once the registry lookup returns something other than null or AIR.
     * An empty or failed lookup returns AIR without caching, so the lookup is retried on the next
     * call; placement and the player check both skip teleporters while the result is AIR.
     */
    private static Block teleportBlockStatuuCache = null;
    /**
     * Set in onServerStarted and null before it; loading, saving, scheduling work on the server
     * thread and the teleport all return early while it is null.
     */
    public static MinecraftServer server;

    // Метод для получения блока телепорта обычного дома
    private static Block getTeleportBlock() {
        // Looked up on first call rather than in a static initialiser, so the registry is read
        // only when generation or a tick needs it; AIR keeps coming back until the lookup
        // succeeds.
        if (teleportBlockCache == null) {
            try {
                Block found = BuiltInRegistries.BLOCK.get(ResourceLocation.parse("miecraft:teleporter"));
                if (found != null && found != Blocks.AIR) {
                    teleportBlockCache = found;
                } else {
                    return Blocks.AIR;
                }
            } catch (Exception e) {
                return Blocks.AIR;
            }
        }
        return teleportBlockCache;
    }

    // Метод для получения блока телепорта STATUU
    private static Block getTeleportBlockStatuu() {
        // Same lazy lookup as getTeleportBlock(), for the STATUU teleporter id and its own cache
        // field.
        if (teleportBlockStatuuCache == null) {
            try {
                Block found = BuiltInRegistries.BLOCK.get(ResourceLocation.parse("miecraft:telepoeterstatua"));
                if (found != null && found != Blocks.AIR) {
                    teleportBlockStatuuCache = found;
                } else {
                    return Blocks.AIR;
                }
            } catch (Exception e) {
                return Blocks.AIR;
            }
        }
        return teleportBlockStatuuCache;
    }

    // Метод для получения блока телепорта в зависимости от типа здания
    private static Block getTeleportBlock(HouseType type) {
        // Every placement and detection site goes through this overload, so NORMAL and STATUU
        // houses never share teleporter blocks.
        return type == HouseType.STATUU ? getTeleportBlockStatuu() : getTeleportBlock();
    }

    // Метод для получения высоты этажа в зависимости от типа здания
    private static int getFloorHeight(HouseType type) {
        return type == HouseType.STATUU ? STATUU_FLOOR_HEIGHT : NORMAL_FLOOR_HEIGHT;
    }

    // Метод для получения максимального количества этажей в зависимости от типа здания
    private static int getMaxFloors(HouseType type) {
        // Для обычных зданий максимум 3 этажа, для STATUU 1
        return type == HouseType.STATUU ? STATUU_MAX_FLOORS : NORMAL_MAX_FLOORS;
    }

    /**
     * A room whose windowTypes entry is GLASS gets windows; entries left null by RoomData's
     * constructor behave like NONE, since generateChunk only compares against GLASS.
     */
    public enum WindowType {
        NONE,
        GLASS
    }

    /**
     * Which sides of a room get a door (NORMAL) or a doorway gap (STATUU). Flags start from
     * generateDoors, are mirrored between neighbouring rooms in generateChunk, extended by
     * syncDoorsWithChunk on chunk borders and cleared by removeWallsAndDoors where the wall line
     * is gone.
     */
    public static class RoomDoorData {
        public boolean hasNorthDoor;
        public boolean hasSouthDoor;
        public boolean hasEastDoor;
        public boolean hasWestDoor;
    }

    /**
     * A true flag means the wall line on that side is removed (NORMAL) or gets no opening
     * (STATUU). generateRoomData only sets flags for interior sides, never on the chunk's outer
     * edge.
     */
    public static class RoomWallData {
        public boolean noNorthWall;
        public boolean noSouthWall;
        public boolean noEastWall;
        public boolean noWestWall;
    }

    /**
     * Per-house state read and written by the server thread, the tick handler and the background
     * worker, hence the concurrent sets and volatile flags. Only houseType, seed, the centre
     * position and generatedChunks go through saveHouseData and loadHouseData; queues, worker
     * flags and totalRooms start fresh after a restart.
     */
    public static class HouseData {
        public String worldKey;
        public boolean generated = false;
        public BlockPos center;
        /**
         * Base of the per-chunk Random in generateChunk; 0 means not yet chosen, and the
         * registration paths replace it with a random long.
         */
        public long seed;
        public int currentRing = 0;
        public int totalRooms = 0;
        /**
         * Keys are "chunkX,chunkZ" relative to the house centre, e.g. "0,0" for the starting chunk
         * and "-1,2" for one chunk west and two south. generateChunk adds a key only after it has
         * placed every block of that chunk.
         */
        public Set<String> generatedChunks = ConcurrentHashMap.newKeySet();
        public Map<String, RoomData> roomDataCache = new ConcurrentHashMap<>();
        /**
         * Positions where generateChunk placed teleporter blocks; teleport detection in
         * onPlayerTick checks block states around the player instead of this set.
         */
        public Set<BlockPos> teleportBlocks = ConcurrentHashMap.newKeySet();
        public boolean isGenerating = false;
        public HouseType houseType = HouseType.NORMAL;

        // Поля потоковой генерации.
        // pendingQueue: чанки, ожидающие генерации.
        // queuedOrGenerated: какие chunk-keys уже положены в очередь или отработаны.
        // workerActive: активен ли фоновой worker, чтобы не запускать его повторно.
        // lastPlayerNearbyTime: момент, когда игрок в последний раз был в радиусе дома — для авто-остановки воркера.
        public final ConcurrentLinkedQueue<int[]> pendingQueue = new ConcurrentLinkedQueue<>();
        /**
         * Unlike generatedChunks it also covers chunks waiting in pendingQueue; Set.add returning
         * false is what keeps a chunk from being queued twice.
         */
        public final Set<String> queuedOrGenerated = ConcurrentHashMap.newKeySet();
        public volatile boolean workerActive = false;
        public volatile long lastPlayerNearbyTime = 0L;
    }

    /**
     * Per-chunk layout plan produced by generateRoomData, with every array indexed [floor][gx][gz]
     * over the 5x5 room grid. It is rebuilt from the seed for each generateChunk call, and
     * generateChunk does not keep it after returning.
     */
    public static class RoomData {
        public WindowType[][][] windowTypes;
        public RoomDoorData[][][] doorData;
        public boolean[][][] noFloorCeiling;
        public boolean[][][] noCeilingFirstFloor;
        public boolean[][][] hasLadder;
        public Direction[][][] ladderFacing;
        public RoomWallData[][][] wallData;
        public int[][][] specialRoomType; // 0 - обычная, 1 - 1-й тип, 2 - 2-й тип
        public HouseType houseType = HouseType.NORMAL;

        /**
         * Boolean and int arrays start false or 0 and the object arrays null; windowTypes and
         * ladderFacing stay null unless a roll sets them.
         */
        public RoomData(int floors, int chunkSize) {
            windowTypes = new WindowType[floors][chunkSize][chunkSize];
            doorData = new RoomDoorData[floors][chunkSize][chunkSize];
            noFloorCeiling = new boolean[floors][chunkSize][chunkSize];
            noCeilingFirstFloor = new boolean[floors][chunkSize][chunkSize];
            hasLadder = new boolean[floors][chunkSize][chunkSize];
            ladderFacing = new Direction[floors][chunkSize][chunkSize];
            wallData = new RoomWallData[floors][chunkSize][chunkSize];
            specialRoomType = new int[floors][chunkSize][chunkSize];

            // wallData and doorData are pre-filled with objects because later passes read their
            // flags for every room without null checks; generateRoomData then replaces each
            // doorData entry with the result of generateDoors.
            for (int f = 0; f < floors; f++) {
                for (int x = 0; x < chunkSize; x++) {
                    for (int z = 0; z < chunkSize; z++) {
                        wallData[f][x][z] = new RoomWallData();
                        doorData[f][x][z] = new RoomDoorData();
                    }
                }
            }
        }
    }

    // Хранилище
    public static final Map<String, HouseData> houseDataMap = new ConcurrentHashMap<>();
    /**
     * Registry of houses: centre position to dimension id string. The tick handler, saving and
     * restoring iterate it, and the matching HouseData is found under "<dimension>_<position>" in
     * houseDataMap.
     */
    public static final Map<BlockPos, String> houseLocations = new ConcurrentHashMap<>();
    public static final Set<BlockPos> houseActiveGenerations = ConcurrentHashMap.newKeySet();
    /**
     * Key "<dimension>_<position>" to the GameClock time 2000 after the house's latest chunk
     * generation; processPendingTorchChecks drops entries once that time has passed.
     */
    public static final Map<String, Long> pendingTorchChecks = new ConcurrentHashMap<>();
    private static final long TELEPORT_COOLDOWN_MS = 3000;
    /**
     * Player UUID to the GameClock time of their last house teleport, compared against
     * TELEPORT_COOLDOWN_MS.
     */
    public static final Map<UUID, Long> teleportCooldowns = new ConcurrentHashMap<>();

    /**
     * Tunnel cross-section: x runs from -4 to 4 around the centre line and y from 0 to 9 above the
     * starter block, with bedrock on the outer ring.
     */
    private static final int TUNNEL_WIDTH = 9;
    private static final int TUNNEL_HEIGHT = 10;
    /**
     * Length in blocks of one tunnel segment placed per server-thread task; separate from
     * HOUSE_CHUNK_SIZE.
     */
    private static final int CHUNK_SIZE = 10;
    /**
     * Serves as the tunnel length limit in blocks, i.e. 100,000 segments of 10, and as the room
     * count at which a house worker stops dispatching chunks.
     */
    private static final int MAX_BLOCKS = 1000000;
    /**
     * Tunnel signs fall MIN_SIGN_INTERVAL + nextInt(200) blocks after the previous scheduling
     * point, i.e. 100 to 299 blocks apart.
     */
    private static final int MIN_SIGN_INTERVAL = 100;
    private static final int MAX_SIGN_INTERVAL = 300;
    /**
     * Starter positions with a tunnel thread running; checked before starting another and removed
     * in that thread's finally block.
     */
    public static final Set<BlockPos> activeGenerations = ConcurrentHashMap.newKeySet();
    private static final int HOUSE_DETECTION_RADIUS_CELLS = 2;
    // Пауза между генерациями чанков в тиках. 30 тиков ≈ 1.5 секунды в реальном времени.
    private static final int TICKS_BETWEEN_CHUNK_GENERATIONS = 30;
    // Порог авто-остановки воркера: если игрок долго не подходил к дому, воркер завершается.
    private static final long PLAYER_ABSENCE_TIMEOUT_MS = 5000;
    // Throttle проверки близости игрока к дому: считаем только раз в N мс, а не каждый тик.
    private static final long HOUSE_CHECK_INTERVAL_MS = 100L;
    private static final Map<UUID, Long> lastHouseCheckTime = new ConcurrentHashMap<>();
    /**
     * Pool for tunnel signs: placeSignOnFloor writes one entry, picked uniformly, on the first
     * line of both sign faces.
     */
    private static final List<String> ARABIC_TEXTS = Arrays.asList(
        "أنت أغضبتني", "سأجدك", "لا مفر", "الظلام قادم",
        "أنت لست وحدك", "أنا هنا", "لا تهرب", "سوف أمسك بك",
        "أنت ملكي", "لا تستطيع الاختباء", "النهاية قريبة",
        "سأراقبك", "لا تثق بالظل", "أنا في جدارك", "سوف تأتي إلي"
    );
    /**
     * Each placed tunnel sign position is appended here, inside generateTunnelChunk, which runs on
     * the server thread.
     */
    public static final List<BlockPos> signPositions = new ArrayList<>();

    /**
     * server must be assigned first, because loadHouseData and restoreHouseGenerations return
     * early while it is null; loading must come before restoring, since restoring walks
     * houseLocations as the load filled it.
     */
    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        server = event.getServer();
        SharedDataStore.setServer(server);
        loadHouseData();
        restoreHouseGenerations();

        // Периодическое автосохранение данных домов каждые 5 минут.
        NullTimerRegistry.spawn("StructureGenerator-PeriodicSave", () -> {
            // The saver wakes every 5 minutes (5*60*1000 = 300,000 ms) and saves only if the
            // registry is still active after the sleep; an interrupt ends the thread, while any
            // other error is logged and the loop goes on.
            while (NullTimerRegistry.isActive()) {
                try {
                    Thread.sleep(5L * 60L * 1000L);
                    if (NullTimerRegistry.isActive()) saveHouseData();
                } catch (InterruptedException e) {
                    break;
                } catch (Exception e) {
                    System.out.println("[HouseGenerator] Ошибка периодического сохранения: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Writes the current state into SharedDataStore, covering whatever changed since the last
     * periodic save.
     */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        saveHouseData();
    }

    /**
     * Re-attaches each saved house after a restart. Houses whose dimension is not loaded are left
     * untouched, and a bad dimension id only skips that house.
     */
    private static void restoreHouseGenerations() {
        if (server == null) return;

        for (Map.Entry<BlockPos, String> entry : houseLocations.entrySet()) {
            BlockPos pos = entry.getKey();
            String dimensionStr = entry.getValue();

            try {
                ResourceKey<Level> dimKey = ResourceKey.create(
                    Registries.DIMENSION,
                    ResourceLocation.parse(dimensionStr)
                );
                ServerLevel level = server.getLevel(dimKey);

                if (level != null) {
                    HouseData data = getHouseData(level, pos);
                    data.center = pos;
                    // A house saved with no chunks gets its starting chunk queued again; otherwise
                    // nothing is generated here and expansion waits for a player to come near.
                    if (data.generatedChunks.isEmpty()) {
                        ensureInitialChunkGenerated(level, pos, data);
                    } else {
                        // При рестарте помечаем уже сгенерированные чанки как queuedOrGenerated,
                        // чтобы enqueueNeighbors не ставил их в очередь повторно. Воркер не запущен,
                        // пока игрок не подойдёт к дому.
                        for (String chunkKey : data.generatedChunks) {
                            data.queuedOrGenerated.add(chunkKey);
                        }
                    }
                }
            } catch (Exception e) {
                System.out.println("[HouseGenerator] Ошибка восстановления дома: " + e.getMessage());
            }
        }
    }

    /**
     * Both checks run on the calling thread, and generateChunk checks generatedChunks again on the
     * server thread, so two requests in a row still build the chunk once.
     */
    private static void ensureInitialChunkGenerated(ServerLevel level, BlockPos homePos, HouseData data) {
        // Ставит генерацию стартового чанка (0,0) в очередь серверного потока, если он ещё не сгенерирован.
        if (data.generatedChunks.contains("0,0")) return;
        if (server == null) return;
        // generateChunk sets blocks, so it runs as a task on the server thread; an exception is
        // logged there and leaves the chunk unmarked.
        server.execute(() -> {
            try {
                generateChunk(level, homePos, 0, 0, data);
            } catch (Exception e) {
                System.out.println("[HouseGenerator] Ошибка генерации стартового чанка: " + e.getMessage());
                e.printStackTrace();
            }
        });
    }

    /**
     * Server-side placement dispatch: the tunnel starter starts a tunnel, the home block registers
     * a house whose type depends on the dimension, and the statue block registers a STATUU house.
     * The registry lookups run on every placement.
     */
    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        LevelAccessor levelAccessor = event.getLevel();
        if (levelAccessor.isClientSide()) return;

        if (levelAccessor instanceof ServerLevel) {
            ServerLevel level = (ServerLevel) levelAccessor;
            BlockPos pos = event.getPos();
            BlockState state = event.getState();

            Block tunnelStarter = BuiltInRegistries.BLOCK.get(ResourceLocation.parse("miecraft:tunnelstarter"));
            if (state.getBlock() == tunnelStarter) {
                // A second starter placed at the same position while its tunnel runs is ignored.
                if (activeGenerations.contains(pos)) return;
                generateInfiniteTunnel(level, pos);
                return;
            }

            try {
                // In the miecraft:ruin dimension a home block builds a STATUU house; elsewhere it
                // builds a NORMAL one.
                boolean isRuinDimension = level.dimension().location().toString().equals("miecraft:ruin");

                // Проверка на HOME блок
                Block homeBlock = BuiltInRegistries.BLOCK.get(ResourceLocation.parse("miecraft:home"));
                if (state.getBlock() == homeBlock) {
                    registerHouse(level, pos, isRuinDimension ? HouseType.STATUU : HouseType.NORMAL);
                    return;
                }

                // Проверка на STATUU блок
                Block statuuBlock = BuiltInRegistries.BLOCK.get(ResourceLocation.parse("miecraft:statuu"));
                if (state.getBlock() == statuuBlock) {
                    registerHouse(level, pos, HouseType.STATUU);
                    return;
                }
            } catch (Exception e) {
                System.out.println("[HouseGenerator] Ошибка: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns another house registered in the same dimension, or null; if several match, the
     * concurrent map's iteration order decides which is returned.
     */
    private static BlockPos findExistingHouseInDimension(String dimension, BlockPos excludePos) {
        for (Map.Entry<BlockPos, String> entry : houseLocations.entrySet()) {
            if (entry.getValue().equals(dimension) && !entry.getKey().equals(excludePos)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Keeps one new house per dimension: placing a second home block elsewhere in the same
     * dimension only makes sure the existing house's starting chunk exists. A block of a different
     * type at a registered position, with no other house in the dimension, re-registers it; the
     * same HouseData gets a new seed and type, keeps its generatedChunks, and nothing is rebuilt
     * while "0,0" is marked.
     */
    private static void registerHouse(ServerLevel level, BlockPos pos, HouseType type) {
        String currentDimension = level.dimension().location().toString();

        // Повторная постановка блока для уже зарегистрированного в этом мире дома
        // того же типа ничего не делает.
        if (houseLocations.containsKey(pos)) {
            String existingDim = houseLocations.get(pos);
            if (existingDim.equals(currentDimension)) {
                HouseData existingData = getHouseData(level, pos);
                if (existingData.houseType == type) {
                    return;
                }
            }
        }

        BlockPos existingPos = findExistingHouseInDimension(currentDimension, pos);
        if (existingPos != null) {
            HouseData existingData = getHouseData(level, existingPos);
            ensureInitialChunkGenerated(level, existingPos, existingData);
            return;
        }

        houseLocations.put(pos, currentDimension);
        HouseData data = getHouseData(level, pos);
        data.center = pos;
        // A fresh seed per registration; chunks generated for this house from now on are laid out
        // from it.
        data.seed = new Random().nextLong();
        data.houseType = type;

        ensureInitialChunkGenerated(level, pos, data);
    }

    /**
     * Ручной запуск генерации дома. Повторяет логику registerHouse, но
     * не зависит от событий постановки блока. Если дом уже был зарегистрирован — ставит
     * генерацию начального чанка, если тот ещё не сгенерирован.
     */
    public static void triggerHouseGeneration(ServerLevel level, BlockPos pos) {
        // Unlike registerHouse it keeps a non-zero existing seed, always derives the type from the
        // dimension (STATUU only in miecraft:ruin), and logs errors instead of throwing them.
        try {
            String currentDimension = level.dimension().location().toString();
            // Дом уже зарегистрирован в этом мире — только проверяем стартовый чанк.
            if (houseLocations.containsKey(pos)) {
                String existingDim = houseLocations.get(pos);
                if (existingDim.equals(currentDimension)) {
                    HouseData existingData = getHouseData(level, pos);
                    ensureInitialChunkGenerated(level, pos, existingData);
                    return;
                }
            }
            BlockPos existingPos = findExistingHouseInDimension(currentDimension, pos);
            if (existingPos != null) {
                HouseData existingData = getHouseData(level, existingPos);
                ensureInitialChunkGenerated(level, existingPos, existingData);
                return;
            }
            HouseData data = getHouseData(level, pos);
            data.center = pos;
            if (data.seed == 0) data.seed = new Random().nextLong();
            data.houseType = currentDimension.equals("miecraft:ruin") ? HouseType.STATUU : HouseType.NORMAL;
            houseLocations.put(pos, currentDimension);
            ensureInitialChunkGenerated(level, pos, data);
        } catch (Exception e) {
            System.out.println("[HouseGenerator] Ошибка ручного запуска генерации: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Разрешает координаты чанка для заданной позиции.
     * Возвращает {chunkX, chunkZ}, либо null если позиция вне дома (вертикальный диапазон или
     * расстояние от чанка за пределами MARGIN). Используется тиковым обработчиком и
     * проверками нахождения игрока в доме.
     */
    private static int[] resolveChunkCoords(HouseData data, BlockPos pos) {
        // Without a centre there is nothing to measure from, so the position counts as outside.
        if (data.center == null) return null;

        final int MARGIN = 16;
        int maxFloors = getMaxFloors(data.houseType);
        int floorHeight = getFloorHeight(data.houseType);
        // A chunk is 41 blocks wide and chunks repeat every 40 (step), matching the startX and
        // startZ formula in generateChunk.
        int chunkWidth = HOUSE_CHUNK_SIZE * CELL_SIZE + 1;
        int step = chunkWidth - 1;

        int relX = pos.getX() - data.center.getX();
        int relZ = pos.getZ() - data.center.getZ();
        int totalHeight = maxFloors * floorHeight;

        // Vertical band from two blocks below the centre to three above the stack top: for a
        // NORMAL house at y = 64 that is 62 to 64+12+3 = 79, for STATUU 62 to 73.
        int minY = data.center.getY() - 2;
        int maxY = data.center.getY() + totalHeight + 3;
        if (pos.getY() < minY || pos.getY() > maxY) return null;

        // floorDiv rounds toward negative infinity, so positions west or north of the centre get
        // negative chunks: relX = 45 gives chunk 1 (start 40), relX = -5 gives chunk -1 (start
        // -40), where plain division would give 0.
        int chunkX = Math.floorDiv(relX, step);
        int chunkZ = Math.floorDiv(relZ, step);

        int chunkStartX = chunkX * step;
        int chunkStartZ = chunkZ * step;
        // With MARGIN = 16 the window around chunk 1 is relX 24 to 97. floorDiv already puts relX
        // between chunkStart and chunkStart+39, inside that window, so any position inside the
        // vertical band maps to some chunk.
        boolean withinX = relX >= chunkStartX - MARGIN && relX <= chunkStartX + chunkWidth + MARGIN;
        boolean withinZ = relZ >= chunkStartZ - MARGIN && relZ <= chunkStartZ + chunkWidth + MARGIN;
        if (!withinX || !withinZ) return null;

        return new int[]{chunkX, chunkZ};
    }

    /**
     * Ставит в pendingQueue всех 8 соседей чанка (chunkX, chunkZ), которые ещё не сгенерированы
     * и не в очереди.
     */
    private static void enqueueNeighbors(HouseData data, int chunkX, int chunkZ) {
        // Four orthogonal and four diagonal offsets: a player in chunk (2,-1) queues (3,-1),
        // (1,-1), (2,0), (2,-2) and the four corner chunks.
        int[][] offsets = {{1,0},{-1,0},{0,1},{0,-1},{1,1},{1,-1},{-1,1},{-1,-1}};
        for (int[] off : offsets) {
            int nx = chunkX + off[0];
            int nz = chunkZ + off[1];
            String key = nx + "," + nz;
            if (data.generatedChunks.contains(key)) continue;
            // The add returns false when the key is already marked, which is the atomic test that
            // keeps a chunk from entering pendingQueue twice.
            if (data.queuedOrGenerated.add(key)) {
                data.pendingQueue.add(new int[]{nx, nz});
            }
        }
    }

    /**
     * Ленивый запуск фонового воркера для дома. Первый переход игрока в радиус дома помечает
     * workerActive=true и запускает поток через NullTimerRegistry. Воркер сам выйдет через
     * PLAYER_ABSENCE_TIMEOUT_MS, если игрок отсутствовал дольше. Если воркер уже активен — ничего
     * не делаем, обновления lastPlayerNearbyTime в тиковом обработчике достаточно.
     */
    private static void ensureWorkerRunning(ServerLevel level, BlockPos homePos, HouseData data) {
        // Double-checked start: the unlocked read is the fast path taken on every scan, and the
        // synchronized re-check lets only one caller flip workerActive and spawn the thread.
        if (data.workerActive) return;
        synchronized (data) {
            if (data.workerActive) return;
            data.workerActive = true;
        }
        NullTimerRegistry.spawn("StructureGenerator-HouseWorker", () -> {
            try {
                while (NullTimerRegistry.isActive()) {
                    long now = GameClock.now();
                    // The worker ends once the tick handler has not refreshed lastPlayerNearbyTime
                    // for 5000 ms. The next approach starts a new worker and the queue is kept.
                    if (now - data.lastPlayerNearbyTime > PLAYER_ABSENCE_TIMEOUT_MS) {
                        return; // игрок ушёл — воркер завершается до следующего подхода
                    }
                    // An empty queue does not stop the worker: it sleeps 500 ms and polls again,
                    // so chunks the tick handler queues later are picked up while the player stays
                    // near.
                    int[] next = data.pendingQueue.poll();
                    if (next == null) {
                        Thread.sleep(500L);
                        continue;
                    }
                    // totalRooms grows by 25 per floor in each generated chunk, 75 for NORMAL and
                    // 25 for STATUU. For NORMAL, 13,333 chunks reach 999,975 rooms and one more
                    // gives 1,000,050, so dispatching stops after 13,334 chunks; the count is not
                    // saved and starts at 0 after a restart.
                    if (data.totalRooms >= MAX_BLOCKS) return;
                    try {
                        // Blocks this worker until the chunk has been built on the server thread,
                        // so at most one chunk per house is in flight; an interrupt while waiting
                        // ends the worker.
                        scheduleChunkOnServerThread(level.dimension().location(), homePos, next[0], next[1], data);
                    } catch (InterruptedException ie) {
                        return;
                    }
                    // Пауза между чанками, чтобы генерация не шла непрерывно.
                    Thread.sleep(1500L);
                }
            } catch (Exception e) {
                System.out.println("[HouseGenerator] Ошибка воркера дома: " + e.getMessage());
                e.printStackTrace();
            } finally {
                // Cleared on every exit path, including the absence timeout and errors, so the
                // next ensureWorkerRunning call can start a new worker over the same queue.
                data.workerActive = false;
            }
        });
    }

    /**
     * Регистрирует дом (если ещё не зарегистрирован), задаёт центр и seed и ставит генерацию
     * начального чанка (0,0) через ensureInitialChunkGenerated. Расширение за пределы стартового
     * чанка идёт лениво через pendingQueue, в которую тиковый обработчик кладёт чанки по мере
     * подхода игрока.
     */
    public static void startInfiniteGeneration(ServerLevel level, BlockPos homePos, HouseData data) {
        // Unlike registerHouse this neither checks for another house in the dimension nor sets
        // houseType, so data keeps its current type; an existing location, centre and seed are
        // kept.
        houseLocations.putIfAbsent(homePos, level.dimension().location().toString());
        if (data.center == null) {
            data.center = homePos;
        }
        if (data.seed == 0) {
            data.seed = new Random().nextLong();
        }
        ensureInitialChunkGenerated(level, homePos, data);
    }


    /**
     * Прогоняет одну генерацию чанка на серверном потоке и блокирует вызывающий поток,
     * пока она не закончится.
     */
    public static void scheduleChunkOnServerThread(ResourceLocation dimensionKey, BlockPos homePos,
                                                    int chunkX, int chunkZ, HouseData data) throws InterruptedException {
        // Without a server there is nothing to run on, and the method returns at once without
        // generating.
        if (server == null) return;
        // The latch is counted down in finally, so the waiting thread is released even when
        // generation throws or the level is not found.
        CountDownLatch latch = new CountDownLatch(1);
        server.execute(() -> {
            try {
                ServerLevel currentLevel = null;
                // The level is looked up again on the server thread from its dimension id, and a
                // missing level skips generation.
                for (ServerLevel lvl : server.getAllLevels()) {
                    if (lvl.dimension().location().equals(dimensionKey)) {
                        currentLevel = lvl;
                        break;
                    }
                }
                if (currentLevel != null) {
                    generateChunk(currentLevel, homePos, chunkX, chunkZ, data);
                }
            } catch (Exception e) {
                System.out.println("[HouseGenerator] Ошибка генерации чанка: " + e.getMessage());
                e.printStackTrace();
            } finally {
                latch.countDown();
            }
        });
        // Waits without a timeout; if the server never runs the task, the calling worker stays
        // blocked here.
        latch.await();
    }

    /**
     * Reports whether the orthogonal neighbour in the given direction is already in
     * generatedChunks; NORTH is chunkZ-1 and WEST chunkX-1, matching Minecraft's negative-z north.
     * Other directions return false.
     */
    public static boolean hasNeighborChunk(HouseData data, int chunkX, int chunkZ, Direction direction) {
        String key;
        switch (direction) {
            case NORTH: key = chunkX + "," + (chunkZ - 1); break;
            case SOUTH: key = chunkX + "," + (chunkZ + 1); break;
            case WEST: key = (chunkX - 1) + "," + chunkZ; break;
            case EAST: key = (chunkX + 1) + "," + chunkZ; break;
            default: return false;
        }
        return data.generatedChunks.contains(key);
    }

    // Вспомогательные методы для выбора блоков в зависимости от типа здания
    private static Block getWallBlock(Random random, HouseType type) {
        // Drawn per block, so STATUU walls mix cobblestone and mossy cobblestone about 70/30 block
        // by block; each STATUU call also advances the chunk's Random.
        if (type == HouseType.STATUU) {
            // 70% STATUU_WALL_BLOCK_1, 30% STATUU_WALL_BLOCK_2
            return random.nextDouble() < 0.7 ? STATUU_WALL_BLOCK_1 : STATUU_WALL_BLOCK_2;
        }
        return WALL_BLOCK;
    }

    private static Block getFloorBlock(Random random, HouseType type) {
        // Same 70/30 draw as getWallBlock; generateChunk calls it once for the whole ground floor
        // but once per block for the slabs between floors and for the roof.
        if (type == HouseType.STATUU) {
            // 70% STATUU_FLOOR_BLOCK_1, 30% STATUU_FLOOR_BLOCK_2
            return random.nextDouble() < 0.7 ? STATUU_FLOOR_BLOCK_1 : STATUU_FLOOR_BLOCK_2;
        }
        return FLOOR_BLOCK;
    }

    private static Block getTorchBlock(HouseType type) {
        if (type == HouseType.STATUU) {
            return STATUU_TORCH_BLOCK;
        }
        return WALL_TORCH_BLOCK;
    }

    // Метод для проверки, нужно ли размещать дверь
    private static boolean shouldPlaceDoor(HouseType type) {
        // Для STATUU домов не размещаем двери
        return type != HouseType.STATUU;
    }

    // Метод для проверки, нужно ли размещать сундук с книгой
    private static boolean shouldPlaceBookChest(HouseType type) {
        // Для STATUU домов не размещаем сундуки с книгами
        return type != HouseType.STATUU;
    }

    /**
     * Builds one house chunk in a fixed order: bedrock shell, ground floor, full wall grid, door
     * planning, openings, cleared room interiors, doors, windows, ladders, special rooms, torches,
     * chests and teleporters, then a second openings pass with ladders re-placed, torch cleanup
     * and re-placement, slabs between floors, roof, top bedrock and STATUU ceiling exits. Must run
     * on the server thread.
     */
    public static void generateChunk(ServerLevel level, BlockPos homePos, int chunkX, int chunkZ, HouseData data) {
        String chunkKey = chunkX + "," + chunkZ;
        // Returns at once for a chunk already built, which lets every caller request a chunk
        // without checking first.
        synchronized (data.generatedChunks) {
            if (data.generatedChunks.contains(chunkKey)) return;
        }

        HouseType type = data.houseType;
        int maxFloors = getMaxFloors(type);
        int floorHeight = getFloorHeight(type);

        // Each chunk gets its own Random from the house seed, e.g. chunk (1,2) uses seed + 10,002,
        // so the same seed and chunk coordinates give the same room plan as long as the order of
        // random draws below stays unchanged.
        Random random = new Random(data.seed + chunkX * 10000L + chunkZ);
        RoomData roomData = generateRoomData(random, HOUSE_CHUNK_SIZE, chunkX, chunkZ, type, maxFloors);

        // Сохраняем тип здания в roomData
        roomData.houseType = type;

        int chunkWidth = HOUSE_CHUNK_SIZE * CELL_SIZE + 1;
        // Chunks repeat every 40 blocks from the home block: chunk (-1,0) starts at homeX-40, and
        // its east wall line at homeX is chunk (0,0)'s west wall line.
        int startX = homePos.getX() + chunkX * (chunkWidth - 1);
        int startZ = homePos.getZ() + chunkZ * (chunkWidth - 1);
        int startY = homePos.getY();
        int totalHeight = maxFloors * floorHeight;

        // Neighbour state is read once here; chunks generated afterwards do not change this
        // chunk's bedrock curtain or border doors.
        boolean hasNorthNeighbor = hasNeighborChunk(data, chunkX, chunkZ, Direction.NORTH);
        boolean hasSouthNeighbor = hasNeighborChunk(data, chunkX, chunkZ, Direction.SOUTH);
        boolean hasWestNeighbor = hasNeighborChunk(data, chunkX, chunkZ, Direction.WEST);
        boolean hasEastNeighbor = hasNeighborChunk(data, chunkX, chunkZ, Direction.EAST);

        // Bedrock curtain one block outside each side with no generated neighbour, from startY-1
        // to startY+totalHeight+1 (y = 0 to totalHeight+2), along offsets 1 to 39 so the corner
        // columns are left out.
        for (int y = 0; y <= totalHeight + 2; y++) {
            if (!hasNorthNeighbor) {
                for (int x = 1; x < chunkWidth - 1; x++) {
                    level.setBlock(new BlockPos(startX + x, startY - 1 + y, startZ - 1),
                        HOUSE_BEDROCK.defaultBlockState(), 3);
                }
            }
            if (!hasSouthNeighbor) {
                for (int x = 1; x < chunkWidth - 1; x++) {
                    level.setBlock(new BlockPos(startX + x, startY - 1 + y, startZ + chunkWidth),
                        HOUSE_BEDROCK.defaultBlockState(), 3);
                }
            }
            if (!hasWestNeighbor) {
                for (int z = 1; z < chunkWidth - 1; z++) {
                    level.setBlock(new BlockPos(startX - 1, startY - 1 + y, startZ + z),
                        HOUSE_BEDROCK.defaultBlockState(), 3);
                }
            }
            if (!hasEastNeighbor) {
                for (int z = 1; z < chunkWidth - 1; z++) {
                    level.setBlock(new BlockPos(startX + chunkWidth, startY - 1 + y, startZ + z),
                        HOUSE_BEDROCK.defaultBlockState(), 3);
                }
            }
        }

        // Устанавливаем пол
        Block floorBlockBase = getFloorBlock(random, type);
        // Bedrock at startY-1 and a single floor block type, drawn once, at startY over the whole
        // 41x41 footprint.
        for (int x = 0; x < chunkWidth; x++) {
            for (int z = 0; z < chunkWidth; z++) {
                level.setBlock(new BlockPos(startX + x, startY - 1, startZ + z),
                    HOUSE_BEDROCK.defaultBlockState(), 3);
                level.setBlock(new BlockPos(startX + x, startY, startZ + z),
                    floorBlockBase.defaultBlockState(), 3);
            }
        }

        // Устанавливаем стены по сетке
        for (int gx = 0; gx <= HOUSE_CHUNK_SIZE; gx++) {
            // Six wall lines per axis, at offsets 0, 8, ..., 40, each totalHeight blocks tall from
            // startY, so the ground floor under a wall line becomes wall block; rooms lie between
            // the lines at offsets 1 to 7, 9 to 15 and so on.
            int wallX = startX + gx * CELL_SIZE;
            for (int z = 0; z < chunkWidth; z++) {
                for (int y = 0; y < totalHeight; y++) {
                    Block wallBlock = getWallBlock(random, type);
                    level.setBlock(new BlockPos(wallX, startY + y, startZ + z),
                        wallBlock.defaultBlockState(), 3);
                }
            }
        }

        for (int gz = 0; gz <= HOUSE_CHUNK_SIZE; gz++) {
            int wallZ = startZ + gz * CELL_SIZE;
            for (int x = 0; x < chunkWidth; x++) {
                for (int y = 0; y < totalHeight; y++) {
                    Block wallBlock = getWallBlock(random, type);
                    level.setBlock(new BlockPos(startX + x, startY + y, wallZ),
                        wallBlock.defaultBlockState(), 3);
                }
            }
        }

        // Настраиваем двери
        for (int floor = 0; floor < maxFloors; floor++) {
            for (int gx = 0; gx < HOUSE_CHUNK_SIZE; gx++) {
                for (int gz = 0; gz < HOUSE_CHUNK_SIZE; gz++) {
                    RoomDoorData doors = roomData.doorData[floor][gx][gz];
                    RoomWallData walls = roomData.wallData[floor][gx][gz];

                    // A side whose wall is removed cannot also have a door.
                    if (walls.noNorthWall) doors.hasNorthDoor = false;
                    if (walls.noSouthWall) doors.hasSouthDoor = false;
                    if (walls.noWestWall) doors.hasWestDoor = false;
                    if (walls.noEastWall) doors.hasEastDoor = false;

                    // Doors are made two-sided: if either of two neighbouring rooms on the same
                    // floor wants a door on their shared wall, both get the flag, unless the
                    // current room's wall on that side is removed.
                    if (gz > 0 && !walls.noNorthWall) {
                        RoomDoorData northDoors = roomData.doorData[floor][gx][gz-1];
                        if (northDoors.hasSouthDoor) doors.hasNorthDoor = true;
                        if (doors.hasNorthDoor) northDoors.hasSouthDoor = true;
                    }

                    if (gz < HOUSE_CHUNK_SIZE - 1 && !walls.noSouthWall) {
                        RoomDoorData southDoors = roomData.doorData[floor][gx][gz+1];
                        if (southDoors.hasNorthDoor) doors.hasSouthDoor = true;
                        if (doors.hasSouthDoor) southDoors.hasNorthDoor = true;
                    }

                    if (gx > 0 && !walls.noWestWall) {
                        RoomDoorData westDoors = roomData.doorData[floor][gx-1][gz];
                        if (westDoors.hasEastDoor) doors.hasWestDoor = true;
                        if (doors.hasWestDoor) westDoors.hasEastDoor = true;
                    }

                    if (gx < HOUSE_CHUNK_SIZE - 1 && !walls.noEastWall) {
                        RoomDoorData eastDoors = roomData.doorData[floor][gx+1][gz];
                        if (eastDoors.hasWestDoor) doors.hasEastDoor = true;
                        if (doors.hasEastDoor) eastDoors.hasWestDoor = true;
                    }
                }
            }
        }

        // Edge rooms facing already generated neighbour chunks get a door flag on that boundary
        // before any blocks are cut.
        syncDoorsWithNeighborChunks(level, data, chunkX, chunkZ, roomData, startX, startZ, maxFloors);

        // Для STATUU домов создаем пробоины в стенах вместо дверей
        if (type == HouseType.STATUU) {
            // First openings pass, cut into the freshly built wall grid.
            createStatUUOpenings(level, startX, startY, startZ, chunkWidth, totalHeight, roomData, maxFloors, floorHeight);
        } else {
            // Для обычных домов убираем стены и двери по данным
            removeWallsAndDoors(level, startX, startY, startZ, chunkWidth, totalHeight, roomData, maxFloors, floorHeight);
        }

        // Empties the interior of every room on every floor, rows 1 to floorHeight-1 above each
        // floor slab, keeping any ladder or teleporter already there.
        for (int floor = 0; floor < maxFloors; floor++) {
            int floorBaseY = startY + floor * floorHeight;

            for (int gx = 0; gx < HOUSE_CHUNK_SIZE; gx++) {
                for (int gz = 0; gz < HOUSE_CHUNK_SIZE; gz++) {
                    int roomStartX = startX + gx * CELL_SIZE + 1;
                    int roomStartZ = startZ + gz * CELL_SIZE + 1;

                    for (int x = 0; x < ROOM_SIZE; x++) {
                        for (int z = 0; z < ROOM_SIZE; z++) {
                            for (int y = 1; y < floorHeight; y++) {
                                BlockPos pos = new BlockPos(roomStartX + x, floorBaseY + y, roomStartZ + z);
                                Block existingBlock = level.getBlockState(pos).getBlock();
                                Block teleportBlock = getTeleportBlock(type);
                                if (existingBlock != LADDER_BLOCK && existingBlock != teleportBlock) {
                                    level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Ставим двери только если это не STATUU дом
        if (shouldPlaceDoor(type)) {
            // NORMAL only: a door goes on the wall line at the middle of the room side; a side
            // whose wall is removed is skipped even if its flag is still set.
            for (int floor = 0; floor < maxFloors; floor++) {
                int floorBaseY = startY + floor * floorHeight;
                for (int gx = 0; gx < HOUSE_CHUNK_SIZE; gx++) {
                    for (int gz = 0; gz < HOUSE_CHUNK_SIZE; gz++) {
                        int roomStartX = startX + gx * CELL_SIZE + 1;
                        int roomStartZ = startZ + gz * CELL_SIZE + 1;
                        RoomDoorData doors = roomData.doorData[floor][gx][gz];
                        RoomWallData walls = roomData.wallData[floor][gx][gz];

                        if (doors.hasNorthDoor && !walls.noNorthWall) {
                            // For room gx = 2 of a chunk starting at x = 0, roomStartX = 17 and
                            // the north door sits at x = 20 on that room's north wall line; the
                            // facing passed is the opposite of the wall side.
                            int doorX = roomStartX + ROOM_SIZE/2;
                            int doorZ = startZ + gz * CELL_SIZE;
                            // Both rooms on a shared wall request its door; placeFullDoor skips
                            // the second request because a door is already there.
                            placeFullDoor(level, doorX, floorBaseY, doorZ, Direction.SOUTH);
                        }

                        if (doors.hasSouthDoor && !walls.noSouthWall) {
                            int doorX = roomStartX + ROOM_SIZE/2;
                            int doorZ = startZ + (gz+1) * CELL_SIZE;
                            placeFullDoor(level, doorX, floorBaseY, doorZ, Direction.NORTH);
                        }

                        if (doors.hasWestDoor && !walls.noWestWall) {
                            int doorX = startX + gx * CELL_SIZE;
                            int doorZ = roomStartZ + ROOM_SIZE/2;
                            placeFullDoor(level, doorX, floorBaseY, doorZ, Direction.EAST);
                        }

                        if (doors.hasEastDoor && !walls.noEastWall) {
                            int doorX = startX + (gx+1) * CELL_SIZE;
                            int doorZ = roomStartZ + ROOM_SIZE/2;
                            placeFullDoor(level, doorX, floorBaseY, doorZ, Direction.WEST);
                        }
                    }
                }
            }
        }

        // Windows only appear on the chunk's outer walls, so GLASS rooms in the inner 3x3 of the
        // grid get none.
        for (int floor = 0; floor < maxFloors; floor++) {
            int floorBaseY = startY + floor * floorHeight;
            for (int gx = 0; gx < HOUSE_CHUNK_SIZE; gx++) {
                for (int gz = 0; gz < HOUSE_CHUNK_SIZE; gz++) {
                    int roomStartX = startX + gx * CELL_SIZE + 1;
                    int roomStartZ = startZ + gz * CELL_SIZE + 1;
                    RoomDoorData doors = roomData.doorData[floor][gx][gz];
                    RoomWallData walls = roomData.wallData[floor][gx][gz];

                    if (roomData.windowTypes[floor][gx][gz] == WindowType.GLASS) {
                        placeWindows(level, startX, startZ, roomStartX, roomStartZ, floorBaseY, gx, gz, doors, walls, floorHeight);
                    }
                }
            }
        }

        // Лестницы только для обычных домов
        if (type == HouseType.NORMAL) {
            // Ladders are planned only on floor 0 and the loop stops below the top floor, so each
            // ladder climbs from the ground floor into the slab of floor 1.
            for (int floor = 0; floor < maxFloors - 1; floor++) {
                int floorBaseY = startY + floor * floorHeight;
                for (int gx = 0; gx < HOUSE_CHUNK_SIZE; gx++) {
                    for (int gz = 0; gz < HOUSE_CHUNK_SIZE; gz++) {
                        if (roomData.hasLadder[floor][gx][gz]) {
                            int roomStartX = startX + gx * CELL_SIZE + 1;
                            int roomStartZ = startZ + gz * CELL_SIZE + 1;
                            RoomWallData walls = roomData.wallData[floor][gx][gz];
                            placeLadder(level, roomStartX, roomStartZ, floorBaseY, roomData.ladderFacing[floor][gx][gz], walls, type, floorHeight);
                        }
                    }
                }
            }
        }

        // Генерируем специальные комнаты для STATUU зданий
        if (type == HouseType.STATUU) {
            // Runs after the general interior clearing, so the patterns overwrite the emptied
            // rooms.
            generateSpecialRooms(level, startX, startY, startZ, roomData, maxFloors, floorHeight, random);
        }

        // Ставим факелы
        Block torchBlock = getTorchBlock(type);
        // Per-room pass: torches, then for NORMAL regular rooms a book chest roll, then a
        // teleporter roll. Teleporter rolls are drawn only when the teleporter block exists, so
        // its presence changes the random sequence for every later draw.
        for (int floor = 0; floor < maxFloors; floor++) {
            int floorBaseY = startY + floor * floorHeight;
            for (int gx = 0; gx < HOUSE_CHUNK_SIZE; gx++) {
                for (int gz = 0; gz < HOUSE_CHUNK_SIZE; gz++) {
                    int roomStartX = startX + gx * CELL_SIZE + 1;
                    int roomStartZ = startZ + gz * CELL_SIZE + 1;
                    RoomDoorData doors = roomData.doorData[floor][gx][gz];
                    RoomWallData walls = roomData.wallData[floor][gx][gz];
                    int specialType = roomData.specialRoomType[floor][gx][gz];

                    if (specialType == 0) {
                        placeTorches(level, roomStartX, floorBaseY, roomStartZ, doors, walls, torchBlock, floorHeight);
                    } else {
                        placeTorchesForSpecialRoom(level, roomStartX, floorBaseY, roomStartZ, doors, walls, torchBlock, floorHeight, specialType);
                    }

                    // Ставим сундук с книгой только для обычных домов
                    if (shouldPlaceBookChest(type) && specialType == 0) {
                        // Chest cell one block west of the room centre on the first air row: for
                        // roomStartX = 1 and roomStartZ = 1 that is (3, floorBaseY+1, 4).
                        int chestX = roomStartX + ROOM_SIZE/2 - 1;
                        int chestZ = roomStartZ + ROOM_SIZE/2;
                        tryPlaceBookChest(level, new BlockPos(chestX, floorBaseY + 1, chestZ), random);
                    }

                    // Телепорт в центре комнаты - только в обычных комнатах и только если существует блок телепорта
                    if (specialType == 0) {
                        Block teleportBlockForPlacement = getTeleportBlock(type);
                        if (teleportBlockForPlacement != Blocks.AIR) {
                            // Для STATUU телепорты ставим только на потолке (5%)
                            if (type == HouseType.STATUU) {
                                // Шанс 5% поставить телепорт на потолке
                                if (random.nextDouble() < 0.05) {
                                    // STATUU: 5% of regular rooms get a 3x3 hole in the roof slab
                                    // over the room centre (offset 3,3) with the teleporter in its
                                    // middle cell; startY + floorHeight is the roof because STATUU
                                    // houses have one floor.
                                    int centerX = roomStartX + 3;
                                    int centerZ = roomStartZ + 3;
                                    int ceilingY = startY + floorHeight; // Потолок

                                    // Проделываем дыру 3x3 в центре потолка
                                    for (int dx = -1; dx <= 1; dx++) {
                                        for (int dz = -1; dz <= 1; dz++) {
                                            BlockPos holePos = new BlockPos(centerX + dx, ceilingY, centerZ + dz);
                                            level.setBlock(holePos, Blocks.AIR.defaultBlockState(), 3);
                                        }
                                    }

                                    // Блок телепорта в центре потолка
                                    BlockPos teleportPos = new BlockPos(centerX, ceilingY, centerZ);
                                    level.setBlock(teleportPos, teleportBlockForPlacement.defaultBlockState(), 3);
                                    data.teleportBlocks.add(teleportPos);
                                }
                            } else {
                                // Для обычных домов - 5% шанс телепорта в комнате
                                if (random.nextDouble() < 0.05) {
                                    // NORMAL ground floor: up to three teleporters stacked at the
                                    // room centre on rows 1 to 3; the bound floorBaseY+floorHeight
                                    // keeps all three below the next slab when floorHeight is 4,
                                    // and occupied cells are skipped.
                                    if (floor == 0) {
                                        // На самом низком этаже - столб телепортов над полом: +1, +2, +3
                                        int centerX = roomStartX + 3;
                                        int centerZ = roomStartZ + 3;

                                        for (int i = 0; i < 3; i++) {
                                            int teleportY = floorBaseY + 1 + i; // пол (floorBaseY) + 1, +2, +3
                                            if (teleportY < floorBaseY + floorHeight) {
                                                BlockPos teleportPos = new BlockPos(centerX, teleportY, centerZ);
                                                if (level.getBlockState(teleportPos).isAir()) {
                                                    level.setBlock(teleportPos, teleportBlockForPlacement.defaultBlockState(), 3);
                                                    data.teleportBlocks.add(teleportPos);
                                                }
                                            }
                                        }
                                    } else {
                                        // На высоких этажах - один блок в центре комнаты
                                        BlockPos teleportPos = new BlockPos(roomStartX + 3, floorBaseY + 1, roomStartZ + 3);
                                        if (level.getBlockState(teleportPos).isAir()) {
                                            level.setBlock(teleportPos, teleportBlockForPlacement.defaultBlockState(), 3);
                                            data.teleportBlocks.add(teleportPos);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Counts every room on every floor, 25 per floor per chunk, for the worker's
                    // MAX_BLOCKS cap.
                    data.totalRooms++;
                }
            }
        }

        // Повторно создаём проходы / убираем стены после расстановки содержимого комнат
        if (type == HouseType.STATUU) {
            // Second openings pass, cutting again through anything the content steps above placed
            // on wall lines.
            createStatUUOpenings(level, startX, startY, startZ, chunkWidth, totalHeight, roomData, maxFloors, floorHeight);
        } else {
            // Для обычных домов убираем стены и двери
            removeWallsAndDoors(level, startX, startY, startZ, chunkWidth, totalHeight, roomData, maxFloors, floorHeight);

            // removeWallsAndDoors can clear a wall line a ladder leans on when the neighbouring
            // room removed its side, so ladders are placed again, which also rebuilds their
            // backing column.
            for (int floor = 0; floor < maxFloors - 1; floor++) {
                int floorBaseY = startY + floor * floorHeight;
                for (int gx = 0; gx < HOUSE_CHUNK_SIZE; gx++) {
                    for (int gz = 0; gz < HOUSE_CHUNK_SIZE; gz++) {
                        if (roomData.hasLadder[floor][gx][gz]) {
                            int roomStartX = startX + gx * CELL_SIZE + 1;
                            int roomStartZ = startZ + gz * CELL_SIZE + 1;
                            RoomWallData walls = roomData.wallData[floor][gx][gz];
                            placeLadder(level, roomStartX, roomStartZ, floorBaseY, roomData.ladderFacing[floor][gx][gz], walls, type, floorHeight);
                        }
                    }
                }
            }
        }

        // Removes torches that lost their backing or stand where the door rule does not allow
        // them, before torches are placed again on the final walls.
        removeFloatingTorches(level, startX, startY, startZ, chunkWidth, totalHeight, roomData, torchBlock, maxFloors, floorHeight);

        // Second torch pass on the final walls; tryPlaceTorch only fills air cells with support,
        // so torches left by the first pass are not doubled.
        for (int floor = 0; floor < maxFloors; floor++) {
            int floorBaseY = startY + floor * floorHeight;
            for (int gx = 0; gx < HOUSE_CHUNK_SIZE; gx++) {
                for (int gz = 0; gz < HOUSE_CHUNK_SIZE; gz++) {
                    int roomStartX = startX + gx * CELL_SIZE + 1;
                    int roomStartZ = startZ + gz * CELL_SIZE + 1;
                    RoomDoorData doors = roomData.doorData[floor][gx][gz];
                    RoomWallData walls = roomData.wallData[floor][gx][gz];
                    int specialType = roomData.specialRoomType[floor][gx][gz];

                    if (specialType == 0) {
                        placeTorches(level, roomStartX, floorBaseY, roomStartZ, doors, walls, torchBlock, floorHeight);
                    } else {
                        placeTorchesForSpecialRoom(level, roomStartX, floorBaseY, roomStartZ, doors, walls, torchBlock, floorHeight, specialType);
                    }
                }
            }
        }

        // Пол между этажами только для обычных домов
        if (type == HouseType.NORMAL) {
            // Slabs between NORMAL floors at startY + (floor+1)*floorHeight, i.e. 4 and 8 above
            // the home. A column is skipped when it is a ladder column or lies inside a room
            // marked for a hole on that level, and ladders or teleporters already in the cell are
            // kept.
            for (int floor = 0; floor < maxFloors - 1; floor++) {
                int nextFloorY = startY + (floor + 1) * floorHeight;

                for (int x = 0; x < chunkWidth; x++) {
                    for (int z = 0; z < chunkWidth; z++) {
                        boolean skipFloor = false;

                        for (int gx = 0; gx < HOUSE_CHUNK_SIZE; gx++) {
                            for (int gz = 0; gz < HOUSE_CHUNK_SIZE; gz++) {
                                // Scans all 25 rooms for each column, up to 41*41*25 = 42,025 room
                                // checks per slab; ladder columns stay open so the ladder reaches
                                // the floor above.
                                if (roomData.hasLadder[floor][gx][gz]) {
                                    int roomStartX = startX + gx * CELL_SIZE + 1;
                                    int roomStartZ = startZ + gz * CELL_SIZE + 1;
                                    int[] ladderPos = ladderColumn(roomStartX, roomStartZ, roomData.ladderFacing[floor][gx][gz]);
                                    if (x + startX == ladderPos[0] && z + startZ == ladderPos[1]) {
                                        skipFloor = true;
                                        break;
                                    }
                                }
                            }
                            if (skipFloor) break;
                        }

                        // noFloorCeiling, set only on floor 1, removes the slab between floors 1
                        // and 2 over that room's 7x7 interior.
                        if (floor == 1) {
                            for (int gx = 0; gx < HOUSE_CHUNK_SIZE; gx++) {
                                for (int gz = 0; gz < HOUSE_CHUNK_SIZE; gz++) {
                                    int roomStartX = startX + gx * CELL_SIZE + 1;
                                    int roomStartZ = startZ + gz * CELL_SIZE + 1;
                                    if (roomData.noFloorCeiling[floor][gx][gz]) {
                                        if (x + startX >= roomStartX && x + startX < roomStartX + ROOM_SIZE &&
                                            z + startZ >= roomStartZ && z + startZ < roomStartZ + ROOM_SIZE) {
                                            skipFloor = true;
                                            break;
                                        }
                                    }
                                }
                                if (skipFloor) break;
                            }
                        }

                        // noCeilingFirstFloor, set only on floor 0, removes the slab between
                        // floors 0 and 1 over that room's interior.
                        if (floor == 0) {
                            for (int gx = 0; gx < HOUSE_CHUNK_SIZE; gx++) {
                                for (int gz = 0; gz < HOUSE_CHUNK_SIZE; gz++) {
                                    int roomStartX = startX + gx * CELL_SIZE + 1;
                                    int roomStartZ = startZ + gz * CELL_SIZE + 1;
                                    // Если noCeilingFirstFloor = true,
                                    // то на потолке первого этажа НЕ должно быть пола (оставляем дыру)
                                    if (roomData.noCeilingFirstFloor[floor][gx][gz]) {
                                        if (x + startX >= roomStartX && x + startX < roomStartX + ROOM_SIZE &&
                                            z + startZ >= roomStartZ && z + startZ < roomStartZ + ROOM_SIZE) {
                                            skipFloor = true;
                                            break;
                                        }
                                    }
                                }
                                if (skipFloor) break;
                            }
                        }

                        if (!skipFloor) {
                            BlockPos pos = new BlockPos(startX + x, nextFloorY, startZ + z);
                            Block existingBlock = level.getBlockState(pos).getBlock();
                            Block teleportBlock = getTeleportBlock(type); // Блок телепорта для типа дома
                            if (existingBlock != LADDER_BLOCK && existingBlock != teleportBlock) {
                                Block floorBlock = getFloorBlock(random, type);
                                level.setBlock(pos, floorBlock.defaultBlockState(), 3);
                            }
                        }
                    }
                }
            }
        }

        // Roof slab over the full footprint at startY + maxFloors*floorHeight (12 above the home
        // for NORMAL, 6 for STATUU), overwriting whatever is there.
        int ceilingY = startY + maxFloors * floorHeight;
        for (int x = 0; x < chunkWidth; x++) {
            for (int z = 0; z < chunkWidth; z++) {
                BlockPos pos = new BlockPos(startX + x, ceilingY, startZ + z);
                Block floorBlock = getFloorBlock(random, type);
                level.setBlock(pos, floorBlock.defaultBlockState(), 3);
            }
        }

        // Bedrock lid one block above the roof, leaving ladder blocks in place.
        int topBedrockY = startY + maxFloors * floorHeight + 1;
        for (int x = 0; x < chunkWidth; x++) {
            for (int z = 0; z < chunkWidth; z++) {
                BlockPos pos = new BlockPos(startX + x, topBedrockY, startZ + z);
                if (level.getBlockState(pos).getBlock() != LADDER_BLOCK) {
                    level.setBlock(pos, HOUSE_BEDROCK.defaultBlockState(), 3);
                }
            }
        }

        // Для STATUU размещаем выходы на потолке: в 5% комнат до 5 блоков телепорта в случайных точках
        if (type == HouseType.STATUU) {
            // STATUU exits: each room has a 5% roll, whatever its special type; a hit places up to
            // 5 teleporters at distinct random cells of the 7x7 area in the roof slab above that
            // room.
            Block testExitBlock = getTeleportBlock(type);
            if (testExitBlock != null && testExitBlock != Blocks.AIR) {
                int exitsPerRoom = 5;
                double roomChance = 0.05;
                int roomsHit = 0;
                for (int floor = 0; floor < maxFloors; floor++) {
                    int floorBaseY = startY + floor * floorHeight;
                    int testCeilingY = floorBaseY + floorHeight;
                    for (int gx = 0; gx < HOUSE_CHUNK_SIZE; gx++) {
                        for (int gz = 0; gz < HOUSE_CHUNK_SIZE; gz++) {
                            if (random.nextDouble() >= roomChance) continue;

                            int roomStartX = startX + gx * CELL_SIZE + 1;
                            int roomStartZ = startZ + gz * CELL_SIZE + 1;

                            Set<Long> usedOffsets = new HashSet<>();
                            int placed = 0;
                            int attempts = 0;
                            // The 50-attempt cap bounds the loop; repeated offsets use up attempts
                            // without placing, so a room can end with fewer than 5.
                            while (placed < exitsPerRoom && attempts < 50) {
                                attempts++;
                                int dx = random.nextInt(ROOM_SIZE);
                                int dz = random.nextInt(ROOM_SIZE);
                                // Packs dx into the high 32 bits and dz into the low ones, one
                                // long per offset pair: (2,5) becomes 2*2^32 + 5 = 8,589,934,597.
                                long key = ((long) dx << 32) | (dz & 0xffffffffL);
                                if (!usedOffsets.add(key)) continue;

                                BlockPos ceilingPos = new BlockPos(roomStartX + dx, testCeilingY, roomStartZ + dz);
                                level.setBlock(ceilingPos, testExitBlock.defaultBlockState(), 3);
                                placed++;
                            }
                            roomsHit++;
                        }
                    }
                }
            }
        }

        // Recorded under the house's key, not the chunk's, so only the time for the latest chunk
        // is kept per house.
        scheduleTorchCheck(level, homePos, data);
        // Marking comes last: until here the chunk is not in generatedChunks, so neighbour checks
        // and the tick handler still treat it as missing.
        data.generatedChunks.add(chunkKey);
        // Чанк уже в generatedChunks, отметка в queuedOrGenerated больше не нужна.
        data.queuedOrGenerated.remove(chunkKey);
    }

    // Генерация специальных комнат в зданиях STATUU
    private static void generateSpecialRooms(ServerLevel level, int startX, int startY, int startZ,
                                             RoomData roomData, int maxFloors, int floorHeight, Random random) {
        // Rewrites every special room's interior from its pattern and then opens its doorways,
        // skipping regular rooms (type 0). Each stone block draws from the chunk Random, which
        // shifts the sequence for everything after this step.
        for (int floor = 0; floor < maxFloors; floor++) {
            int floorBaseY = startY + floor * floorHeight;
            for (int gx = 0; gx < HOUSE_CHUNK_SIZE; gx++) {
                for (int gz = 0; gz < HOUSE_CHUNK_SIZE; gz++) {
                    int roomType = roomData.specialRoomType[floor][gx][gz];
                    if (roomType == 0) continue; // Обычная комната

                    int[][] pattern = roomType == 1 ? SPECIAL_ROOM_PATTERN_1 : SPECIAL_ROOM_PATTERN_2;
                    int roomStartX = startX + gx * CELL_SIZE + 1;
                    int roomStartZ = startZ + gz * CELL_SIZE + 1;
                    RoomDoorData doors = roomData.doorData[floor][gx][gz];
                    RoomWallData walls = roomData.wallData[floor][gx][gz];

                    // Заполняем комнату по узору (пол и потолок не трогаем)
                    for (int y = 1; y < floorHeight; y++) {
                        for (int x = 0; x < ROOM_SIZE; x++) {
                            for (int z = 0; z < ROOM_SIZE; z++) {
                                BlockPos pos = new BlockPos(roomStartX + x, floorBaseY + y, roomStartZ + z);
                                // pattern[z][x]: the first index runs along z, so the full rows of
                                // 1 become air corridors running east to west.
                                if (pattern[z][x] == 0) {
                                    // Стена из камня
                                    Block wallBlock = random.nextDouble() < 0.7 ? STATUU_WALL_BLOCK_1 : STATUU_WALL_BLOCK_2;
                                    level.setBlock(pos, wallBlock.defaultBlockState(), 3);
                                } else {
                                    // Проход (воздух)
                                    level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                                }
                            }
                        }
                    }

                    // Убираем стены для проходов на концах паттерна
                    createSpecialRoomOpenings(level, roomStartX, roomStartZ, floorBaseY, floorHeight,
                            doors, walls, pattern, startX, startZ, gx, gz);
                }
            }
        }
    }

    // Создание проходов в специальных комнатах
    private static void createSpecialRoomOpenings(ServerLevel level, int roomStartX, int roomStartZ, int floorBaseY,
                                                  int floorHeight, RoomDoorData doors, RoomWallData walls,
                                                  int[][] pattern, int startX, int startZ, int gx, int gz) {
        // Проверяем все возможные направления для проходов
        int doorPos = ROOM_SIZE / 2; // 3 для центральной оси

        // Проверяем северную стену (z = 0)
        if (doors.hasNorthDoor && !walls.noNorthWall) {
            // For each door side of a special room, clears the grid wall cell at the side's
            // midpoint on every air row and, where the pattern's border cell there is stone, that
            // cell too. Both patterns have 0 at all four border midpoints and 1 just inside them,
            // so each door side becomes a two-block-deep passage into the pattern's air.
            int wallZ = startZ + gz * CELL_SIZE;
            for (int y = 1; y < floorHeight; y++) {
                BlockPos pos = new BlockPos(roomStartX + doorPos, floorBaseY + y, wallZ);
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            }
            if (pattern[0][doorPos] == 0) {
                // Проделываем дыру в стене специальной комнаты
                for (int y = 1; y < floorHeight; y++) {
                    level.setBlock(new BlockPos(roomStartX + doorPos, floorBaseY + y, roomStartZ),
                            Blocks.AIR.defaultBlockState(), 3);
                }
            }
        }
        // Проверяем южную стену (z = ROOM_SIZE-1)
        if (doors.hasSouthDoor && !walls.noSouthWall) {
            int wallZ = startZ + (gz + 1) * CELL_SIZE;
            for (int y = 1; y < floorHeight; y++) {
                BlockPos pos = new BlockPos(roomStartX + doorPos, floorBaseY + y, wallZ);
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            }
            if (pattern[ROOM_SIZE-1][doorPos] == 0) {
                // Проделываем дыру в стене специальной комнаты
                for (int y = 1; y < floorHeight; y++) {
                    level.setBlock(new BlockPos(roomStartX + doorPos, floorBaseY + y, roomStartZ + ROOM_SIZE - 1),
                            Blocks.AIR.defaultBlockState(), 3);
                }
            }
        }
        // Проверяем западную стену (x = 0)
        if (doors.hasWestDoor && !walls.noWestWall) {
            int wallX = startX + gx * CELL_SIZE;
            for (int y = 1; y < floorHeight; y++) {
                BlockPos pos = new BlockPos(wallX, floorBaseY + y, roomStartZ + doorPos);
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            }
            if (pattern[doorPos][0] == 0) {
                // Проделываем дыру в стене специальной комнаты
                for (int y = 1; y < floorHeight; y++) {
                    level.setBlock(new BlockPos(roomStartX, floorBaseY + y, roomStartZ + doorPos),
                            Blocks.AIR.defaultBlockState(), 3);
                }
            }
        }
        // Проверяем восточную стену (x = ROOM_SIZE-1)
        if (doors.hasEastDoor && !walls.noEastWall) {
            int wallX = startX + (gx + 1) * CELL_SIZE;
            for (int y = 1; y < floorHeight; y++) {
                BlockPos pos = new BlockPos(wallX, floorBaseY + y, roomStartZ + doorPos);
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
            }
            if (pattern[doorPos][ROOM_SIZE-1] == 0) {
                // Проделываем дыру в стене специальной комнаты
                for (int y = 1; y < floorHeight; y++) {
                    level.setBlock(new BlockPos(roomStartX + ROOM_SIZE - 1, floorBaseY + y, roomStartZ + doorPos),
                            Blocks.AIR.defaultBlockState(), 3);
                }
            }
        }
    }

    // Расстановка факелов в специальных комнатах
    private static void placeTorchesForSpecialRoom(ServerLevel level, int roomStartX, int yBase, int roomStartZ,
                                                   RoomDoorData doors, RoomWallData walls, Block torchBlock, int floorHeight,
                                                   int roomType) {
        // Torch spots mirror placeTorches, one block either side of each door midpoint on the
        // room's inner row, but only where the pattern cell there is stone (0); tryPlaceTorch
        // still requires the spot itself to be air.
        int[][] pattern = roomType == 1 ? SPECIAL_ROOM_PATTERN_1 : SPECIAL_ROOM_PATTERN_2;
        int torchY = yBase + 2;
        int doorPos = ROOM_SIZE / 2;

        // На северной стене
        if (!walls.noNorthWall && doors.hasNorthDoor) {
            int wallZ = roomStartZ;
            if (pattern[0][doorPos - 1] == 0) {
                tryPlaceTorch(level, new BlockPos(roomStartX + doorPos - 1, torchY, wallZ), Direction.SOUTH, torchBlock);
            }
            if (pattern[0][doorPos + 1] == 0) {
                tryPlaceTorch(level, new BlockPos(roomStartX + doorPos + 1, torchY, wallZ), Direction.SOUTH, torchBlock);
            }
        }
        // На южной стене
        if (!walls.noSouthWall && doors.hasSouthDoor) {
            int wallZ = roomStartZ + ROOM_SIZE - 1;
            if (pattern[ROOM_SIZE - 1][doorPos - 1] == 0) {
                tryPlaceTorch(level, new BlockPos(roomStartX + doorPos - 1, torchY, wallZ), Direction.NORTH, torchBlock);
            }
            if (pattern[ROOM_SIZE - 1][doorPos + 1] == 0) {
                tryPlaceTorch(level, new BlockPos(roomStartX + doorPos + 1, torchY, wallZ), Direction.NORTH, torchBlock);
            }
        }
        // На западной стене
        if (!walls.noWestWall && doors.hasWestDoor) {
            int wallX = roomStartX;
            if (pattern[doorPos - 1][0] == 0) {
                tryPlaceTorch(level, new BlockPos(wallX, torchY, roomStartZ + doorPos - 1), Direction.EAST, torchBlock);
            }
            if (pattern[doorPos + 1][0] == 0) {
                tryPlaceTorch(level, new BlockPos(wallX, torchY, roomStartZ + doorPos + 1), Direction.EAST, torchBlock);
            }
        }
        // На восточной стене
        if (!walls.noEastWall && doors.hasEastDoor) {
            int wallX = roomStartX + ROOM_SIZE - 1;
            if (pattern[doorPos - 1][ROOM_SIZE - 1] == 0) {
                tryPlaceTorch(level, new BlockPos(wallX, torchY, roomStartZ + doorPos - 1), Direction.WEST, torchBlock);
            }
            if (pattern[doorPos + 1][ROOM_SIZE - 1] == 0) {
                tryPlaceTorch(level, new BlockPos(wallX, torchY, roomStartZ + doorPos + 1), Direction.WEST, torchBlock);
            }
        }
    }

    /**
     * STATUU doorways: a one-wide gap at each door midpoint, rows 1 to floorHeight-1 (five rows
     * for a 6-high floor), in place of NORMAL's door blocks; special rooms are left to
     * createSpecialRoomOpenings.
     */
    private static void createStatUUOpenings(ServerLevel level, int startX, int startY, int startZ,
                                             int chunkWidth, int totalHeight, RoomData roomData,
                                             int maxFloors, int floorHeight) {
        for (int floor = 0; floor < maxFloors; floor++) {
            int floorBaseY = startY + floor * floorHeight;
            for (int gx = 0; gx < HOUSE_CHUNK_SIZE; gx++) {
                for (int gz = 0; gz < HOUSE_CHUNK_SIZE; gz++) {
                    if (roomData.specialRoomType[floor][gx][gz] != 0) continue; // Пропускаем специальные комнаты

                    RoomDoorData doors = roomData.doorData[floor][gx][gz];
                    RoomWallData walls = roomData.wallData[floor][gx][gz];
                    int roomStartX = startX + gx * CELL_SIZE + 1;
                    int roomStartZ = startZ + gz * CELL_SIZE + 1;
                    int doorPos = ROOM_SIZE / 2;

                    // Для STATUU проверяем двери и создаем проходы вместо дверей
                    if (doors.hasNorthDoor && !walls.noNorthWall) {
                        int wallZ = startZ + gz * CELL_SIZE;
                        for (int y = 1; y < floorHeight; y++) {
                            BlockPos pos = new BlockPos(roomStartX + doorPos, floorBaseY + y, wallZ);
                            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                        }
                    }
                    if (doors.hasSouthDoor && !walls.noSouthWall) {
                        int wallZ = startZ + (gz + 1) * CELL_SIZE;
                        for (int y = 1; y < floorHeight; y++) {
                            BlockPos pos = new BlockPos(roomStartX + doorPos, floorBaseY + y, wallZ);
                            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                        }
                    }
                    if (doors.hasWestDoor && !walls.noWestWall) {
                        int wallX = startX + gx * CELL_SIZE;
                        for (int y = 1; y < floorHeight; y++) {
                            BlockPos pos = new BlockPos(wallX, floorBaseY + y, roomStartZ + doorPos);
                            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                        }
                    }
                    if (doors.hasEastDoor && !walls.noEastWall) {
                        int wallX = startX + (gx + 1) * CELL_SIZE;
                        for (int y = 1; y < floorHeight; y++) {
                            BlockPos pos = new BlockPos(wallX, floorBaseY + y, roomStartZ + doorPos);
                            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                        }
                    }
                }
            }
        }
    }

    public static void placeTorches(ServerLevel level, int roomStartX, int yBase, int roomStartZ, RoomDoorData doors,
                                    RoomWallData walls, Block torchBlock, int floorHeight) {
        // Torches go on the room's inner row next to a wall, two rows above the floor slab, at
        // offsets 2 and 4 beside the door midpoint 3; walls without a door, or whose wall is
        // removed, get none.
        int torchY = yBase + 2;
        int doorPos = ROOM_SIZE / 2;

        if (!walls.noNorthWall && doors.hasNorthDoor) {
            int wallZ = roomStartZ;
            // For roomStartX = 1 the north pair lands at x = 3 and 5 on row roomStartZ, facing
            // SOUTH so that the wall line at roomStartZ-1 backs them.
            tryPlaceTorch(level, new BlockPos(roomStartX + doorPos - 1, torchY, wallZ), Direction.SOUTH, torchBlock);
            tryPlaceTorch(level, new BlockPos(roomStartX + doorPos + 1, torchY, wallZ), Direction.SOUTH, torchBlock);
        }

        if (!walls.noSouthWall && doors.hasSouthDoor) {
            int wallZ = roomStartZ + ROOM_SIZE - 1;
            tryPlaceTorch(level, new BlockPos(roomStartX + doorPos - 1, torchY, wallZ), Direction.NORTH, torchBlock);
            tryPlaceTorch(level, new BlockPos(roomStartX + doorPos + 1, torchY, wallZ), Direction.NORTH, torchBlock);
        }

        if (!walls.noWestWall && doors.hasWestDoor) {
            int wallX = roomStartX;
            tryPlaceTorch(level, new BlockPos(wallX, torchY, roomStartZ + doorPos - 1), Direction.EAST, torchBlock);
            tryPlaceTorch(level, new BlockPos(wallX, torchY, roomStartZ + doorPos + 1), Direction.EAST, torchBlock);
        }

        if (!walls.noEastWall && doors.hasEastDoor) {
            int wallX = roomStartX + ROOM_SIZE - 1;
            tryPlaceTorch(level, new BlockPos(wallX, torchY, roomStartZ + doorPos - 1), Direction.WEST, torchBlock);
            tryPlaceTorch(level, new BlockPos(wallX, torchY, roomStartZ + doorPos + 1), Direction.WEST, torchBlock);
        }
    }

    /**
     * Places nothing over a non-air block or without a supporting block behind, so both torch
     * passes can call it without stacking or overwriting.
     */
    private static void tryPlaceTorch(ServerLevel level, BlockPos pos, Direction facing, Block torchBlock) {
        if (level.getBlockState(pos).getBlock() != Blocks.AIR) return;
        if (!torchHasSupport(level, pos, facing)) return;
        level.setBlock(pos, torchBlock.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, facing), 3);
    }

    public static boolean torchHasSupport(ServerLevel level, BlockPos torchPos, Direction torchFacing) {
        // The supporting block is the one the torch faces away from: a SOUTH-facing torch at z is
        // backed by z-1. Only the house's own plank, cobblestone and bedrock types count, so
        // glass, doors and ladders do not.
        BlockPos supportPos = torchPos.relative(torchFacing.getOpposite());
        Block supportBlock = level.getBlockState(supportPos).getBlock();

        return supportBlock == WALL_BLOCK || supportBlock == FLOOR_BLOCK || supportBlock == HOUSE_BEDROCK ||
               supportBlock == STATUU_WALL_BLOCK_1 || supportBlock == STATUU_WALL_BLOCK_2 ||
               supportBlock == STATUU_FLOOR_BLOCK_1 || supportBlock == STATUU_FLOOR_BLOCK_2;
    }

    /**
     * For each room side, scans the room's inner row beside that wall for the house's torch block
     * and removes a torch when the wall is removed, when the side has a door and the torch is not
     * next to it, or when its backing is no longer a supported type.
     */
    public static void removeFloatingTorches(ServerLevel level, int startX, int startY, int startZ, int chunkWidth,
                                             int totalHeight, RoomData roomData, Block torchBlock, int maxFloors, int floorHeight) {
        for (int floor = 0; floor < maxFloors; floor++) {
            int floorBaseY = startY + floor * floorHeight;
            for (int gx = 0; gx < HOUSE_CHUNK_SIZE; gx++) {
                for (int gz = 0; gz < HOUSE_CHUNK_SIZE; gz++) {
                    RoomWallData walls = roomData.wallData[floor][gx][gz];
                    RoomDoorData doors = roomData.doorData[floor][gx][gz];
                    int roomStartX = startX + gx * CELL_SIZE + 1;
                    int roomStartZ = startZ + gz * CELL_SIZE + 1;
                    int doorPos = ROOM_SIZE / 2;

                    checkWallTorches(level, roomStartX, roomStartZ, floorBaseY, ROOM_SIZE, floorHeight,
                        walls.noNorthWall, doors.hasNorthDoor, doorPos, Direction.SOUTH, torchBlock);

                    checkWallTorches(level, roomStartX, roomStartZ + ROOM_SIZE - 1, floorBaseY, ROOM_SIZE, floorHeight,
                        walls.noSouthWall, doors.hasSouthDoor, doorPos, Direction.NORTH, torchBlock);

                    checkWallTorchesVertical(level, roomStartX, roomStartZ, floorBaseY, ROOM_SIZE, floorHeight,
                        walls.noWestWall, doors.hasWestDoor, doorPos, Direction.EAST, torchBlock);

                    checkWallTorchesVertical(level, roomStartX + ROOM_SIZE - 1, roomStartZ, floorBaseY, ROOM_SIZE, floorHeight,
                        walls.noEastWall, doors.hasEastDoor, doorPos, Direction.WEST, torchBlock);
                }
            }
        }
    }

    /**
     * Clears every torch on a removed wall's row; otherwise a torch stays only if the door rule
     * allows its position and it is still backed.
     */
    private static void checkWallTorches(ServerLevel level, int roomStartX, int wallZ, int floorBaseY, int roomSize, int floorHeight,
                                         boolean noWall, boolean hasDoor, int doorPos, Direction facing, Block torchBlock) {
        if (noWall) {
            for (int x = 0; x < roomSize; x++) {
                for (int y = 1; y < floorHeight; y++) {
                    BlockPos pos = new BlockPos(roomStartX + x, floorBaseY + y, wallZ);
                    if (level.getBlockState(pos).getBlock() == torchBlock) {
                        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                    }
                }
            }
            return;
        }

        for (int x = 0; x < roomSize; x++) {
            for (int y = 1; y < floorHeight; y++) {
                BlockPos pos = new BlockPos(roomStartX + x, floorBaseY + y, wallZ);
                if (level.getBlockState(pos).getBlock() == torchBlock) {
                    // Without a door any position passes the door rule; with one, only offsets
                    // doorPos-1 and doorPos+1 (2 and 4) do.
                    boolean allowedByDoorRule = !hasDoor || (x == doorPos - 1 || x == doorPos + 1);
                    boolean supported = torchHasSupport(level, pos, facing);
                    if (!(allowedByDoorRule && supported)) {
                        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                    }
                }
            }
        }
    }

    /**
     * Same rules as checkWallTorches for west and east walls, scanning along z.
     */
    private static void checkWallTorchesVertical(ServerLevel level, int wallX, int roomStartZ, int floorBaseY, int roomSize, int floorHeight,
                                                 boolean noWall, boolean hasDoor, int doorPos, Direction facing, Block torchBlock) {
        if (noWall) {
            for (int z = 0; z < roomSize; z++) {
                for (int y = 1; y < floorHeight; y++) {
                    BlockPos pos = new BlockPos(wallX, floorBaseY + y, roomStartZ + z);
                    if (level.getBlockState(pos).getBlock() == torchBlock) {
                        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                    }
                }
            }
            return;
        }

        for (int z = 0; z < roomSize; z++) {
            for (int y = 1; y < floorHeight; y++) {
                BlockPos pos = new BlockPos(wallX, floorBaseY + y, roomStartZ + z);
                if (level.getBlockState(pos).getBlock() == torchBlock) {
                    boolean allowedByDoorRule = !hasDoor || (z == doorPos - 1 || z == doorPos + 1);
                    boolean supported = torchHasSupport(level, pos, facing);
                    if (!(allowedByDoorRule && supported)) {
                        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                    }
                }
            }
        }
    }

    public static void placeLadder(ServerLevel level, int roomStartX, int roomStartZ, int floorBaseY, Direction facing,
                                   RoomWallData walls, HouseType type, int floorHeight) {
        // A ladder is only placed against an existing wall: a side whose wall is removed returns
        // without placing anything.
        boolean hasWall = true;
        switch (facing) {
            case NORTH: hasWall = !walls.noNorthWall; break;
            case SOUTH: hasWall = !walls.noSouthWall; break;
            case WEST: hasWall = !walls.noWestWall; break;
            case EAST: hasWall = !walls.noEastWall; break;
            default: break;
        }
        if (!hasWall) return;

        // Лестница смотрит в сторону, противоположную стене
        Direction ladderFacing = facing.getClockWise().getClockWise();

        // The ladder stands on the inner row next to the chosen wall, one block in from the room
        // corner on the other axis (NORTH gives x = roomStartX+1, z = roomStartZ), and faces away
        // from that wall; ladderColumn returns the same cell so the slab above is left open.
        int ladderX = roomStartX + 1;
        int ladderZ = roomStartZ + 1;
        int wallX = ladderX;
        int wallZ = ladderZ;

        switch (facing) {
            case NORTH:
                // Лестница у северной стены
                ladderZ = roomStartZ;
                wallZ = roomStartZ - 1;
                break;

            case SOUTH:
                // Лестница у южной стены
                ladderZ = roomStartZ + ROOM_SIZE - 1;
                wallZ = roomStartZ + ROOM_SIZE;
                break;

            case WEST:
                // Лестница у западной стены
                ladderX = roomStartX;
                wallX = roomStartX - 1;
                break;

            case EAST:
                // Лестница у восточной стены
                ladderX = roomStartX + ROOM_SIZE - 1;
                wallX = roomStartX + ROOM_SIZE;
                break;

            default:
                ladderX = roomStartX;
                wallX = roomStartX - 1;
                break;
        }

        // Ставим стену с нужной стороны чтобы лестница выглядела правильно
        for (int y = 1; y <= floorHeight; y++) {
            BlockPos wallPos = new BlockPos(wallX, floorBaseY + y, wallZ);

            // The backing cell always lies on the room's grid wall line, inside the checked range;
            // it is rebuilt for rows 1 to floorHeight so the ladder has support even where an
            // opening was cut.
            if (wallX >= roomStartX - 1 && wallX <= roomStartX + ROOM_SIZE &&
                wallZ >= roomStartZ - 1 && wallZ <= roomStartZ + ROOM_SIZE) {
                // The STATUU branch draws from a new unseeded Random; generateChunk only calls
                // placeLadder for NORMAL houses, which use planks.
                Block wallBlock = type == HouseType.STATUU ?
                    (new Random().nextDouble() < 0.7 ? STATUU_WALL_BLOCK_1 : STATUU_WALL_BLOCK_2) : WALL_BLOCK;
                level.setBlock(wallPos, wallBlock.defaultBlockState(), 3);
            }
        }

        // Ставим лестницу с фиксированным поворотом
        for (int y = 1; y <= floorHeight; y++) {
            // The column runs from row 1 up to floorBaseY + floorHeight, the slab level of the
            // next floor, so the top ladder block takes the place of part of that slab.
            BlockPos pos = new BlockPos(ladderX, floorBaseY + y, ladderZ);
            level.setBlock(pos, LADDER_BLOCK.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, ladderFacing), 3);
        }

        BlockPos ceilingPos = new BlockPos(ladderX, floorBaseY + floorHeight, ladderZ);
        Block ceilingBlock = level.getBlockState(ceilingPos).getBlock();

        if (ceilingBlock == WALL_BLOCK || ceilingBlock == FLOOR_BLOCK || ceilingBlock == STATUU_WALL_BLOCK_1 ||
            ceilingBlock == STATUU_WALL_BLOCK_2 || ceilingBlock == STATUU_FLOOR_BLOCK_1 || ceilingBlock == STATUU_FLOOR_BLOCK_2) {
            level.setBlock(ceilingPos, Blocks.AIR.defaultBlockState(), 3);
        }
    }

    public static void removeWallsAndDoors(ServerLevel level, int startX, int startY, int startZ, int chunkWidth,
                                           int totalHeight, RoomData roomData, int maxFloors, int floorHeight) {
        // NORMAL wall removal: for each removed side, the 7 wall-line cells beside the room are
        // cleared on rows 1 to floorHeight-1 and the side's door flag is cleared, so later door
        // placement skips it. The wall-line crossings at the room corners and the floor slab are
        // kept.
        for (int floor = 0; floor < maxFloors; floor++) {
            int floorBaseY = startY + floor * floorHeight;
            for (int gx = 0; gx < HOUSE_CHUNK_SIZE; gx++) {
                for (int gz = 0; gz < HOUSE_CHUNK_SIZE; gz++) {
                    RoomWallData walls = roomData.wallData[floor][gx][gz];
                    RoomDoorData doors = roomData.doorData[floor][gx][gz];
                    int roomStartX = startX + gx * CELL_SIZE + 1;
                    int roomStartZ = startZ + gz * CELL_SIZE + 1;
                    int doorX = roomStartX + ROOM_SIZE/2;
                    int doorZ = roomStartZ + ROOM_SIZE/2;

                    if (walls.noNorthWall) {
                        int wallZ = startZ + gz * CELL_SIZE;
                        int wallStartX = startX + gx * CELL_SIZE + 1;
                        int wallEndX = wallStartX + ROOM_SIZE - 1;
                        for (int x = wallStartX; x <= wallEndX; x++) {
                            for (int y = 1; y < floorHeight; y++) {
                                BlockPos pos = new BlockPos(x, floorBaseY + y, wallZ);
                                level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                            }
                        }
                        for (int y = 1; y <= 2; y++) {
                            BlockPos pos = new BlockPos(doorX, floorBaseY + y, wallZ);
                            if (level.getBlockState(pos).getBlock() == DOOR_BLOCK) {
                                level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                            }
                        }
                        // placeTorches and removeFloatingTorches read the same RoomDoorData
                        // afterwards, so clearing the flag also changes where torches are allowed
                        // on this side.
                        doors.hasNorthDoor = false;
                    }

                    if (walls.noSouthWall) {
                        int wallZ = startZ + (gz+1) * CELL_SIZE;
                        int wallStartX = startX + gx * CELL_SIZE + 1;
                        int wallEndX = wallStartX + ROOM_SIZE - 1;
                        for (int x = wallStartX; x <= wallEndX; x++) {
                            for (int y = 1; y < floorHeight; y++) {
                                BlockPos pos = new BlockPos(x, floorBaseY + y, wallZ);
                                level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                            }
                        }
                        for (int y = 1; y <= 2; y++) {
                            BlockPos pos = new BlockPos(doorX, floorBaseY + y, wallZ);
                            if (level.getBlockState(pos).getBlock() == DOOR_BLOCK) {
                                level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                            }
                        }
                        doors.hasSouthDoor = false;
                    }

                    if (walls.noWestWall) {
                        int wallX = startX + gx * CELL_SIZE;
                        int wallStartZ = startZ + gz * CELL_SIZE + 1;
                        int wallEndZ = wallStartZ + ROOM_SIZE - 1;
                        for (int z = wallStartZ; z <= wallEndZ; z++) {
                            for (int y = 1; y < floorHeight; y++) {
                                BlockPos pos = new BlockPos(wallX, floorBaseY + y, z);
                                level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                            }
                        }
                        for (int y = 1; y <= 2; y++) {
                            BlockPos pos = new BlockPos(wallX, floorBaseY + y, doorZ);
                            if (level.getBlockState(pos).getBlock() == DOOR_BLOCK) {
                                level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                            }
                        }
                        doors.hasWestDoor = false;
                    }

                    if (walls.noEastWall) {
                        int wallX = startX + (gx+1) * CELL_SIZE;
                        int wallStartZ = startZ + gz * CELL_SIZE + 1;
                        int wallEndZ = wallStartZ + ROOM_SIZE - 1;
                        for (int z = wallStartZ; z <= wallEndZ; z++) {
                            for (int y = 1; y < floorHeight; y++) {
                                BlockPos pos = new BlockPos(wallX, floorBaseY + y, z);
                                level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                            }
                        }
                        for (int y = 1; y <= 2; y++) {
                            BlockPos pos = new BlockPos(wallX, floorBaseY + y, doorZ);
                            if (level.getBlockState(pos).getBlock() == DOOR_BLOCK) {
                                level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                            }
                        }
                        doors.hasEastDoor = false;
                    }
                }
            }
        }
    }

    /**
     * Must match the cell placeLadder chooses for the same facing; generateChunk uses it to leave
     * that column out of the slab above.
     */
    private static int[] ladderColumn(int roomStartX, int roomStartZ, Direction facing) {
        int ladderX = roomStartX + 1;
        int ladderZ = roomStartZ + 1;

        switch (facing) {
            case NORTH:
                ladderZ = roomStartZ;
                break;
            case SOUTH:
                ladderZ = roomStartZ + ROOM_SIZE - 1;
                break;
            case WEST:
                ladderX = roomStartX;
                break;
            case EAST:
                ladderX = roomStartX + ROOM_SIZE - 1;
                break;
            default:
                ladderX = roomStartX;
                break;
        }

        return new int[]{ladderX, ladderZ};
    }

    private static RoomData generateRoomData(Random random, int chunkSize, int chunkX, int chunkZ, HouseType type, int maxFloors) {
        // Rolls a room plan for every floor and room from the chunk Random, in the order window,
        // doors, ladder, floor-1 hole, ground-floor roof hole, then wall or special-room rolls.
        // Draws are taken only when earlier conditions in the same expression hold, so changing
        // any condition shifts the rolls of every later room.
        RoomData data = new RoomData(maxFloors, chunkSize);

        Direction[] directions = {Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST};

        for (int floor = 0; floor < maxFloors; floor++) {
            for (int gx = 0; gx < chunkSize; gx++) {
                for (int gz = 0; gz < chunkSize; gz++) {
                    // 10% of rooms are marked GLASS; only rooms on the chunk's outer edge end up
                    // with windows.
                    if (random.nextDouble() < 0.10) {
                        data.windowTypes[floor][gx][gz] = WindowType.GLASS;
                    }

                    data.doorData[floor][gx][gz] = generateDoors(gx, gz, random, chunkSize);

                    // 15% of NORMAL ground-floor rooms get a ladder against one of the four walls;
                    // if that wall is later removed, placeLadder skips it.
                    if (type == HouseType.NORMAL && floor == 0 && random.nextDouble() < 0.15) {
                        data.hasLadder[floor][gx][gz] = true;
                        data.ladderFacing[floor][gx][gz] = directions[random.nextInt(directions.length)];
                    }

                    // 15% of floor-1 rooms lose the slab above them; STATUU houses have only floor
                    // 0, so this never fires for them.
                    if (floor == 1 && random.nextDouble() < 0.15) {
                        data.noFloorCeiling[floor][gx][gz] = true;
                    }

                    // 1% шанс убрать потолок первого этажа (оставить дыру)
                    if (floor == 0 && random.nextDouble() < 0.01) {
                        data.noCeilingFirstFloor[floor][gx][gz] = true;
                    }

                    RoomWallData walls = data.wallData[floor][gx][gz];

                    // Для зданий STATUU генерируем специальные комнаты
                    if (type == HouseType.STATUU) {
                        double rand = random.nextDouble();
                        if (rand < SPECIAL_ROOM_TYPE1_CHANCE) {
                            data.specialRoomType[floor][gx][gz] = 1; // 1-й тип
                        } else if (rand < SPECIAL_ROOM_TYPE1_CHANCE + SPECIAL_ROOM_TYPE2_CHANCE) {
                            data.specialRoomType[floor][gx][gz] = 2; // 2-й тип
                        } else {
                            data.specialRoomType[floor][gx][gz] = 0; // обычная комната

                            // Для обычных комнат в STATUU зданиях - шанс удаления стен 50%
                            double wallRemovalChance = 0.50;

                            // STATUU regular rooms: 50% per interior side. Removal is rolled only
                            // for interior sides, so a room on the chunk edge keeps its outer
                            // wall: gz > 0 for north, gz < 4 for south, and likewise for x.
                            if (gz > 0 && random.nextDouble() < wallRemovalChance) walls.noNorthWall = true;
                            if (gz < chunkSize - 1 && random.nextDouble() < wallRemovalChance) walls.noSouthWall = true;
                            if (gx > 0 && random.nextDouble() < wallRemovalChance) walls.noWestWall = true;
                            if (gx < chunkSize - 1 && random.nextDouble() < wallRemovalChance) walls.noEastWall = true;
                        }
                    } else {
                        // Для обычных зданий шанс удаления стен 6%
                        double wallRemovalChance = 0.06;

                        // NORMAL: 6% per interior side; the shared wall line goes away if either
                        // room on it rolls a removal, because removeWallsAndDoors clears the line
                        // from either side.
                        if (gz > 0 && random.nextDouble() < wallRemovalChance) walls.noNorthWall = true;
                        if (gz < chunkSize - 1 && random.nextDouble() < wallRemovalChance) walls.noSouthWall = true;
                        if (gx > 0 && random.nextDouble() < wallRemovalChance) walls.noWestWall = true;
                        if (gx < chunkSize - 1 && random.nextDouble() < wallRemovalChance) walls.noEastWall = true;
                    }
                }
            }
        }

        return data;
    }

    private static RoomDoorData generateDoors(int gx, int gz, Random random, int chunkSize) {
        // Doors are only offered toward neighbours inside the chunk: a corner room has 2
        // candidates, an edge room 3 and an inner room 4; syncDoorsWithChunk adds doors on the
        // chunk border.
        RoomDoorData doors = new RoomDoorData();
        List<String> possibleDoors = new ArrayList<>();

        if (gx > 0) possibleDoors.add("WEST");
        if (gx < chunkSize - 1) possibleDoors.add("EAST");
        if (gz > 0) possibleDoors.add("NORTH");
        if (gz < chunkSize - 1) possibleDoors.add("SOUTH");

        // Гарантируем как минимум одну дверь в каждой комнате
        int maxDoors = Math.min(4, possibleDoors.size());
        // With chunkSize 5 every room has at least two candidates, so nextInt always gets a
        // positive bound and doorCount runs from 1 to the candidate count, e.g. 1 or 2 for a
        // corner.
        int doorCount = 1 + random.nextInt(maxDoors); // от 1 до 4 дверей

        // Shuffling with the chunk Random ties the choice of door sides to the house seed.
        Collections.shuffle(possibleDoors, random);
        for (int i = 0; i < doorCount && i < possibleDoors.size(); i++) {
            String dir = possibleDoors.get(i);
            switch (dir) {
                case "NORTH": doors.hasNorthDoor = true; break;
                case "SOUTH": doors.hasSouthDoor = true; break;
                case "EAST": doors.hasEastDoor = true; break;
                case "WEST": doors.hasWestDoor = true; break;
            }
        }

        return doors;
    }

    private static void placeFullDoor(ServerLevel level, int x, int yBase, int z, Direction facing) {
        // An existing door at the lower cell means this wall's door was already placed from the
        // neighbouring room, so the call does nothing.
        BlockState existing = level.getBlockState(new BlockPos(x, yBase + 1, z));
        if (existing.getBlock() == DOOR_BLOCK) return;

        // Both cells are cleared first, then the lower and upper halves are set with the same
        // facing.
        level.setBlock(new BlockPos(x, yBase + 1, z), Blocks.AIR.defaultBlockState(), 3);
        level.setBlock(new BlockPos(x, yBase + 2, z), Blocks.AIR.defaultBlockState(), 3);

        level.setBlock(new BlockPos(x, yBase + 1, z),
            DOOR_BLOCK.defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, facing)
                .setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.LOWER), 3);

        level.setBlock(new BlockPos(x, yBase + 2, z),
            DOOR_BLOCK.defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, facing)
                .setValue(BlockStateProperties.DOUBLE_BLOCK_HALF, DoubleBlockHalf.UPPER), 3);
    }

    private static void placeWindows(ServerLevel level, int startX, int startZ, int roomStartX, int roomStartZ,
                                     int floorBaseY, int gx, int gz, RoomDoorData doors, RoomWallData walls, int floorHeight) {
        // Windows only on the chunk's outer walls (gz == 0 north, gz == 4 south, gx == 0 west, gx
        // == 4 east): panes at offsets 1, 3 and 5 along the room side, two rows high, with the
        // middle one left out when that side has a door.
        if (gz == 0 && !walls.noNorthWall) {
            int wallZ = startZ;
            for (int ox = 1; ox < 6; ox += 2) {
                if (doors.hasNorthDoor && ox == 3) continue;
                level.setBlock(new BlockPos(roomStartX + ox, floorBaseY + 1, wallZ), GLASS_BLOCK.defaultBlockState(), 3);
                level.setBlock(new BlockPos(roomStartX + ox, floorBaseY + 2, wallZ), GLASS_BLOCK.defaultBlockState(), 3);
            }
        }
        if (gz == 4 && !walls.noSouthWall) {
            // startZ + 5*CELL_SIZE = startZ + 40 is the chunk's south wall line.
            int wallZ = startZ + 5 * CELL_SIZE;
            for (int ox = 1; ox < 6; ox += 2) {
                if (doors.hasSouthDoor && ox == 3) continue;
                level.setBlock(new BlockPos(roomStartX + ox, floorBaseY + 1, wallZ), GLASS_BLOCK.defaultBlockState(), 3);
                level.setBlock(new BlockPos(roomStartX + ox, floorBaseY + 2, wallZ), GLASS_BLOCK.defaultBlockState(), 3);
            }
        }
        if (gx == 0 && !walls.noWestWall) {
            int wallX = startX;
            for (int oz = 1; oz < 6; oz += 2) {
                if (doors.hasWestDoor && oz == 3) continue;
                level.setBlock(new BlockPos(wallX, floorBaseY + 1, roomStartZ + oz), GLASS_BLOCK.defaultBlockState(), 3);
                level.setBlock(new BlockPos(wallX, floorBaseY + 2, roomStartZ + oz), GLASS_BLOCK.defaultBlockState(), 3);
            }
        }
        if (gx == 4 && !walls.noEastWall) {
            int wallX = startX + 5 * CELL_SIZE;
            for (int oz = 1; oz < 6; oz += 2) {
                if (doors.hasEastDoor && oz == 3) continue;
                level.setBlock(new BlockPos(wallX, floorBaseY + 1, roomStartZ + oz), GLASS_BLOCK.defaultBlockState(), 3);
                level.setBlock(new BlockPos(wallX, floorBaseY + 2, roomStartZ + oz), GLASS_BLOCK.defaultBlockState(), 3);
            }
        }
    }

    /**
     * Template id of the book chest structure placed by tryPlaceBookChest.
     */
    private static final ResourceLocation BOOK_CHEST_STRUCTURE = ResourceLocation.fromNamespaceAndPath("miecraft", "chest");

    private static void tryPlaceBookChest(ServerLevel level, BlockPos pos, Random random) {
        // The 3% roll is drawn from the chunk Random before the air check, so it takes one draw
        // per regular NORMAL room either way.
        if (random.nextDouble() >= BOOK_CHEST_CHANCE) return;
        if (!level.getBlockState(pos).isAir()) return;

        if (server == null) return;

        try {
            StructureTemplateManager templateManager = server.getStructureManager();
            Optional<StructureTemplate> templateOpt = templateManager.get(BOOK_CHEST_STRUCTURE);
            // A template the manager cannot provide leaves the room without a chest and is not
            // logged.
            if (templateOpt.isEmpty()) return;

            StructureTemplate template = templateOpt.get();
            StructurePlaceSettings settings = new StructurePlaceSettings();
            // Placed with default settings at pos, with a template random seeded from the chunk
            // Random, which takes one more draw.
            template.placeInWorld(level, pos, pos, settings, RandomSource.create(random.nextLong()), 3);
        } catch (Exception e) {
            System.out.println("[HouseGenerator] Ошибка размещения структуры сундука: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Keyed by dimension and house position; a later call for the same house overwrites the time.
     */
    public static void scheduleTorchCheck(ServerLevel level, BlockPos pos, HouseData data) {
        String key = level.dimension().location().toString() + "_" + pos.toShortString();
        pendingTorchChecks.put(key, GameClock.now() + 2000);
    }

    public static void processPendingTorchChecks(ServerLevel level) {
        // Removes every entry whose time has passed; keys are collected during the scan and
        // removed after it.
        long now = GameClock.now();
        List<String> toRemove = new ArrayList<>();

        for (Map.Entry<String, Long> entry : pendingTorchChecks.entrySet()) {
            if (now >= entry.getValue()) {
                toRemove.add(entry.getKey());
            }
        }

        for (String key : toRemove) {
            pendingTorchChecks.remove(key);
        }
    }

    /**
     * Для каждой стороны, где соседний чанк уже сгенерирован, вызывает syncDoorsWithChunk,
     * который ставит двери в крайних комнатах этой стороны.
     */
    public static void syncDoorsWithNeighborChunks(ServerLevel level, HouseData data, int chunkX, int chunkZ,
                                                    RoomData roomData, int startX, int startZ, int maxFloors) {
        // Only orthogonal neighbours are considered; dir's step gives the neighbour key, e.g. WEST
        // from (0,0) checks "-1,0".
        Direction[] dirs = {Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST};

        for (Direction dir : dirs) {
            int neighborX = chunkX + dir.getStepX();
            int neighborZ = chunkZ + dir.getStepZ();
            String neighborKey = neighborX + "," + neighborZ;

            if (data.generatedChunks.contains(neighborKey)) {
                syncDoorsWithChunk(level, data, chunkX, chunkZ, neighborX, neighborZ,
                    roomData, startX, startZ, dir, maxFloors);
            }
        }
    }

    public static void syncDoorsWithChunk(ServerLevel level, HouseData data, int chunkX, int chunkZ,
                                           int neighborX, int neighborZ, RoomData roomData, int startX, int startZ,
                                           Direction dir, int maxFloors) {
        // Edge rooms on the side facing dir get a door flag on that side, but only rooms with all
        // four walls intact; the neighbour chunk's own room data is not consulted.
        boolean isNorth = dir == Direction.NORTH;
        boolean isSouth = dir == Direction.SOUTH;
        boolean isWest = dir == Direction.WEST;
        boolean isEast = dir == Direction.EAST;

        for (int floor = 0; floor < maxFloors; floor++) {
            for (int gx = 0; gx < HOUSE_CHUNK_SIZE; gx++) {
                for (int gz = 0; gz < HOUSE_CHUNK_SIZE; gz++) {
                    RoomDoorData doors = roomData.doorData[floor][gx][gz];
                    RoomWallData walls = roomData.wallData[floor][gx][gz];

                    boolean isEdge = false;
                    Direction wallDir = null;

                    if (isNorth && gz == 0) { isEdge = true; wallDir = Direction.NORTH; }
                    if (isSouth && gz == HOUSE_CHUNK_SIZE - 1) { isEdge = true; wallDir = Direction.SOUTH; }
                    if (isWest && gx == 0) { isEdge = true; wallDir = Direction.WEST; }
                    if (isEast && gx == HOUSE_CHUNK_SIZE - 1) { isEdge = true; wallDir = Direction.EAST; }

                    if (isEdge && !walls.noNorthWall && !walls.noSouthWall && !walls.noWestWall && !walls.noEastWall) {
                        switch (wallDir) {
                            case NORTH: doors.hasNorthDoor = true; break;
                            case SOUTH: doors.hasSouthDoor = true; break;
                            case WEST: doors.hasWestDoor = true; break;
                            case EAST: doors.hasEastDoor = true; break;
                            default: break;
                        }
                    }
                }
            }
        }
    }

    public static HouseData getHouseData(ServerLevel level, BlockPos housePos) {
        // Creates the entry on first use with its worldKey set, so every caller gets the same
        // object for a house; including the dimension keeps houses at equal coordinates in
        // different dimensions apart.
        String worldKey = level.dimension().location().toString() + "_" + housePos.toShortString();
        return houseDataMap.computeIfAbsent(worldKey, k -> { HouseData d = new HouseData(); d.worldKey = k; return d; });
    }

    /**
     * Writes {"structures": [...]} with one object per registered house: x, y, z, dimension, type,
     * seed and generatedChunks. A house with no HouseData entry is written as NORMAL with seed 0
     * and no chunks, and errors are only logged.
     */
    public static void saveHouseData() {
        if (server == null) return;

        try {
            JsonObject rootObj = new JsonObject();
            JsonArray structuresArray = new JsonArray();

            for (Map.Entry<BlockPos, String> entry : houseLocations.entrySet()) {
                JsonObject obj = new JsonObject();
                BlockPos pos = entry.getKey();
                obj.addProperty("x", pos.getX());
                obj.addProperty("y", pos.getY());
                obj.addProperty("z", pos.getZ());
                obj.addProperty("dimension", entry.getValue());

                // Same key format as getHouseData, built from the stored dimension string.
                String worldKey = entry.getValue() + "_" + pos.toShortString();
                HouseData data = houseDataMap.get(worldKey);

                if (data != null) {
                    obj.addProperty("type", data.houseType.name());
                    obj.addProperty("seed", data.seed);
                    JsonArray chunksArray = new JsonArray();
                    for (String chunkKey : data.generatedChunks) {
                        chunksArray.add(chunkKey);
                    }
                    obj.add("generatedChunks", chunksArray);
                } else {
                    obj.addProperty("type", HouseType.NORMAL.name());
                    obj.addProperty("seed", 0L);
                    obj.add("generatedChunks", new JsonArray());
                }

                structuresArray.add(obj);
            }

            rootObj.add("structures", structuresArray);
            SharedDataStore.setSection("houseData", rootObj);
        } catch (Exception e) {
            System.out.println("[HouseGenerator] Ошибка сохранения: " + e.getMessage());
        }
    }

    /**
     * Reads the section written by saveHouseData and puts fresh HouseData objects into
     * houseDataMap holding type, centre, seed and chunk keys; queues, worker flags and room counts
     * start empty.
     */
    public static void loadHouseData() {
        if (server == null) return;
        if (!SharedDataStore.hasSection("houseData")) return;

        try {
            JsonObject rootObj = SharedDataStore.getObject("houseData");
            JsonArray structuresArray = rootObj.has("structures") ? rootObj.getAsJsonArray("structures") : new JsonArray();

            for (JsonElement el : structuresArray) {
                JsonObject obj = el.getAsJsonObject();
                int x = obj.get("x").getAsInt();
                int y = obj.get("y").getAsInt();
                int z = obj.get("z").getAsInt();
                String dimension = obj.get("dimension").getAsString();
                BlockPos pos = new BlockPos(x, y, z);
                houseLocations.put(pos, dimension);

                HouseType type = HouseType.NORMAL;
                if (obj.has("type")) {
                    try {
                        // An unknown type name is logged and the house loads as NORMAL.
                        type = HouseType.valueOf(obj.get("type").getAsString());
                    } catch (IllegalArgumentException e) {
                        System.out.println("[HouseGenerator] Неизвестный тип структуры: " + obj.get("type").getAsString() + ", используется NORMAL");
                    }
                }

                // A missing seed loads as 0, which startInfiniteGeneration and
                // triggerHouseGeneration treat as unset.
                long seed = 0;
                if (obj.has("seed")) {
                    seed = obj.get("seed").getAsLong();
                }

                String worldKey = dimension + "_" + pos.toShortString();
                HouseData data = new HouseData();
                data.worldKey = worldKey;
                data.houseType = type;
                data.center = pos;
                data.seed = seed;

                if (obj.has("generatedChunks")) {
                    JsonArray chunksArray = obj.getAsJsonArray("generatedChunks");
                    for (JsonElement chunkEl : chunksArray) {
                        String chunkKey = chunkEl.getAsString();
                        data.generatedChunks.add(chunkKey);
                    }
                }

                houseDataMap.put(worldKey, data);
            }
        } catch (Exception e) {
            System.out.println("[HouseGenerator] Ошибка загрузки: " + e.getMessage());
        }
    }

    // ==================== ЛОГИКА БЕСКОНЕЧНОГО ТУННЕЛЯ ====================

    public static void generateInfiniteTunnel(ServerLevel level, BlockPos startPos) {
        // At most one tunnel per starter position is started while activeGenerations holds it.
        if (activeGenerations.contains(startPos)) return;
        activeGenerations.add(startPos);

        // Used by the tunnel thread only for sign spacing; the tunnel geometry itself uses no
        // randomness.
        Random tunnelRandom = new Random();

        // Туннель генерируется в отдельном потоке; activeGenerations очищается в finally.
        NullTimerRegistry.spawn("StructureGenerator-InfiniteTunnel", () -> {
            try {
                BlockPos currentPos = startPos.relative(Direction.NORTH);
                // First sign index from 100 to 299: nextInt(300 - 100) gives 0 to 199.
                int nextSignBlock = MIN_SIGN_INTERVAL + tunnelRandom.nextInt(MAX_SIGN_INTERVAL - MIN_SIGN_INTERVAL);
                int totalBlocksGenerated = 0;

                while (!Thread.currentThread().isInterrupted() &&
                       NullTimerRegistry.isActive() &&
                       totalBlocksGenerated < MAX_BLOCKS) {
                    // Each segment is set on the server thread while this thread waits; a server
                    // that stops first ends the tunnel, and a failed segment ends it below.
                    BlockPos segmentPos = currentPos;
                    // Effectively final copies for the lambda, since currentPos,
                    // totalBlocksGenerated and nextSignBlock change every iteration.
                    int segmentOffset = totalBlocksGenerated, segmentSign = nextSignBlock;
                    // MinecraftServer is an Executor, so runAsync queues the segment as a task on
                    // the server thread.
                    CompletableFuture<Void> segment = CompletableFuture.runAsync(
                            () -> generateTunnelChunk(level, segmentPos, segmentOffset, segmentSign), level.getServer());
                    // Polls every 5 ms instead of blocking in join, so the thread notices
                    // NullTimerRegistry going inactive and leaves without waiting for the segment.
                    while (!segment.isDone()) {
                        if (!NullTimerRegistry.isActive()) return;
                        Thread.sleep(5);
                    }
                    // join rethrows a failure from the segment as an exception, which the outer
                    // catch logs, ending the tunnel.
                    segment.join();
                    currentPos = currentPos.relative(Direction.NORTH, CHUNK_SIZE);
                    totalBlocksGenerated += CHUNK_SIZE;

                    // Example: nextSignBlock 137 falls in segment 130..139; afterwards total is
                    // 140 > 137, so the next sign goes at 240 to 439. Had it been 140, total 140
                    // is not greater, the value is kept and segment 140..149 places it.
                    if (totalBlocksGenerated > nextSignBlock) {
                        nextSignBlock = totalBlocksGenerated + MIN_SIGN_INTERVAL + tunnelRandom.nextInt(MAX_SIGN_INTERVAL - MIN_SIGN_INTERVAL);
                    }

                    try { Thread.sleep(5); } catch (InterruptedException e) { break; }
                }
            } catch (Exception e) {
                System.out.println("[TunnelGenerator] Ошибка: " + e.getMessage());
            } finally {
                // Frees the starter position on every exit, so a later placement there can start a
                // new tunnel.
                activeGenerations.remove(startPos);
            }
        });
    }

    private static void generateTunnelChunk(ServerLevel level, BlockPos startPos, int offset, int nextSignBlock) {
        int halfWidth = TUNNEL_WIDTH / 2; // 4 для ширины 9

        // Builds ten slices going north from startPos; each slice is a 9x10 cross-section with
        // bedrock bottom, top and sides, a floor row at y = 1, a sign or air at y = 2 and air
        // above up to y = 8.
        for (int length = 0; length < CHUNK_SIZE; length++) {
            BlockPos currentPos = startPos.relative(Direction.NORTH, length);
            int currentBlockIndex = offset + length;

            for (int y = 0; y < TUNNEL_HEIGHT; y++) {
                for (int x = -halfWidth; x <= halfWidth; x++) {
                    BlockPos blockPos = currentPos.offset(x, y, 0);

                    if (y == 0) {
                        setBlockDirect(level, blockPos, Blocks.BEDROCK);
                    } else if (y == TUNNEL_HEIGHT - 1) {
                        setBlockDirect(level, blockPos, Blocks.BEDROCK);
                    } else {
                        boolean isLeftWall = (x == -halfWidth);
                        boolean isRightWall = (x == halfWidth);

                        if (isLeftWall || isRightWall) {
                            setBlockDirect(level, blockPos, Blocks.BEDROCK);
                        } else {
                            if (y == 1) {
                                // Lava at x = ±3 on row 1, one block inside the bedrock side
                                // walls; the rest of row 1 is bedrock floor.
                                boolean isLavaPos = (x == -3 || x == 3);

                                if (isLavaPos) {
                                    // ЛАВА на 3 блока в стороны от центра (x=±3)
                                    setBlockDirect(level, blockPos, Blocks.LAVA);
                                } else {
                                    setBlockDirect(level, blockPos, Blocks.BEDROCK);
                                }
                            } else if (y == 2) {
                                if (x == -halfWidth || x == halfWidth) {
                                    // Боковые стены (x=±4)
                                    setBlockDirect(level, blockPos, Blocks.BEDROCK);
                                } else if (x == 0 && currentBlockIndex == nextSignBlock) {
                                    // Табличка в центральной полосе (x=0)
                                    placeSignOnFloor(level, blockPos);
                                    // A sign is placed only at x = 0 on the slice whose overall
                                    // index equals nextSignBlock, so each scheduled index yields
                                    // at most one sign.
                                    signPositions.add(blockPos);
                                } else {
                                    setBlockDirect(level, blockPos, Blocks.AIR);
                                }
                            } else if (y >= 3 && y <= 8) {
                                // Rows 3 to 8 inside the walls are air, giving an open space 7
                                // wide (x -3 to 3) and 7 high (rows 2 to 8).
                                setBlockDirect(level, blockPos, Blocks.AIR);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Flag 3 sends neighbour and client updates, as with the other setBlock calls in this class.
     */
    private static void setBlockDirect(ServerLevel level, BlockPos pos, Block block) {
        level.setBlock(pos, block.defaultBlockState(), 3);
    }

    private static void placeSignOnFloor(ServerLevel level, BlockPos pos) {
        // The line is picked with its own unseeded Random.
        Random random = new Random();
        String arabicText = ARABIC_TEXTS.get(random.nextInt(ARABIC_TEXTS.size()));
        try {
            level.setBlock(pos, Blocks.OAK_SIGN.defaultBlockState(), 3);
            if (level.getBlockEntity(pos) instanceof SignBlockEntity sign) {
                Component[] messages = new Component[4];
                messages[0] = Component.literal(arabicText);
                messages[1] = Component.literal("");
                messages[2] = Component.literal("");
                messages[3] = Component.literal("");
                // The same four-line message goes on both the front and back faces, keeping the
                // sign's current colour and glow; marking it changed and sending a block update
                // lets clients see the text.
                SignText signText = sign.getText(false);
                SignText newText = new SignText(messages, messages, signText.getColor(), signText.hasGlowingText());
                sign.setText(newText, true);
                sign.setChanged();
                level.sendBlockUpdated(pos, level.getBlockState(pos), level.getBlockState(pos), 3);
            }
        } catch (Exception e) {
            System.out.println("[TunnelGenerator] Ошибка таблички: " + e.getMessage());
        }
    }

    public static boolean isInsideTunnel(ServerPlayer player) {
        BlockPos pos = player.blockPosition();
        ServerLevel level = player.serverLevel();

        // Checks the player's column from three below to three above; a row matches with bedrock
        // at x-4 or x-3 on the west, at x+4 or x+3 on the east, bedrock below and air above. A
        // player on the tunnel floor at its centre line matches at offset 0: side walls at ±4,
        // floor row below, air above.
        for (int y = -3; y <= 3; y++) {
            BlockPos checkPos = pos.offset(0, y, 0);
            BlockPos west1 = checkPos.offset(-4, 0, 0);
            BlockPos east1 = checkPos.offset(4, 0, 0);
            BlockPos west2 = checkPos.offset(-3, 0, 0);
            BlockPos east2 = checkPos.offset(3, 0, 0);
            BlockPos below = checkPos.below();
            BlockPos above = checkPos.above();

            boolean hasBedrockWalls = (level.getBlockState(west1).getBlock() == Blocks.BEDROCK ||
                                       level.getBlockState(west2).getBlock() == Blocks.BEDROCK) &&
                                      (level.getBlockState(east1).getBlock() == Blocks.BEDROCK ||
                                       level.getBlockState(east2).getBlock() == Blocks.BEDROCK);
            boolean hasBedrockFloor = level.getBlockState(below).getBlock() == Blocks.BEDROCK;
            boolean hasAirAbove = level.getBlockState(above).isAir();

            if (hasBedrockWalls && hasBedrockFloor && hasAirAbove) return true;
        }

        return false;
    }

    // ==================== ТИКОВЫЙ ОБРАБОТЧИК ИГРОКА ====================

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Server-side per-player tick: a throttled proximity scan that queues house chunks and
        // keeps workers alive, followed by a teleporter check on every tick.
        if (player.level().isClientSide()) return;

        ServerLevel level = player.serverLevel();
        BlockPos playerPos = player.blockPosition();
        UUID playerUuid = player.getUUID();

        // Проверку близости к домам троттлим: один раз в HOUSE_CHECK_INTERVAL_MS на игрока.
        // Проверка телепорта ниже — каждый тик.
        long nowCheck = GameClock.now();
        // No entry means the player has not been scanned yet, so the scan runs on their first
        // tick.
        Long lastCheck = lastHouseCheckTime.get(playerUuid);
        boolean dueForHouseCheck = lastCheck == null || (nowCheck - lastCheck) >= HOUSE_CHECK_INTERVAL_MS;
        if (dueForHouseCheck) {
            lastHouseCheckTime.put(playerUuid, nowCheck);

            for (Map.Entry<BlockPos, String> entry : houseLocations.entrySet()) {
                BlockPos homePos = entry.getKey();
                String dimensionStr = entry.getValue();
                // Only houses in the player's current dimension are considered.
                if (!dimensionStr.equals(level.dimension().location().toString())) continue;

                HouseData data = houseDataMap.get(level.dimension().location().toString() + "_" + homePos.toShortString());
                if (data == null) continue;
                if (data.center == null) data.center = homePos;

                int[] chunkCoords = resolveChunkCoords(data, playerPos);
                if (chunkCoords == null) continue; // игрок не в радиусе дома

                // Refreshing this keeps the house worker from reaching its 5000 ms absence
                // timeout; with the throttle it is refreshed at most every 100 ms per player.
                data.lastPlayerNearbyTime = GameClock.now();

                // Тиковый обработчик сам чанки не генерирует — только ставит их в pendingQueue,
                // а фоновый воркер генерирует их по одному с паузой.
                String currentKey = chunkCoords[0] + "," + chunkCoords[1];
                // The player's own chunk is queued before its neighbours.
                if (!data.generatedChunks.contains(currentKey) && data.queuedOrGenerated.add(currentKey)) {
                    data.pendingQueue.add(chunkCoords);
                }

                // Ставим в очередь всех 8 соседей чанка, в котором находится игрок.
                enqueueNeighbors(data, chunkCoords[0], chunkCoords[1]);

                ensureWorkerRunning(level, homePos, data);
            }
        }

        // --- ТЕЛЕПОРТ: на блок телепорта дома ---
        HouseType playerHouseType = getPlayerHouseType(player);
        // The teleport check only applies inside some house's vertical band; outside every house
        // the tick ends here.
        if (playerHouseType == null) return;

        Block teleportBlock = getTeleportBlock(playerHouseType);
        if (teleportBlock == Blocks.AIR) return;

        BlockPos belowPos = playerPos.below();
        BlockPos feetPos = playerPos;
        BlockPos headPos = playerPos.above();

        // A teleporter under the player, at their feet or at head height all count.
        boolean onTeleport = level.getBlockState(belowPos).getBlock() == teleportBlock ||
                             level.getBlockState(feetPos).getBlock() == teleportBlock ||
                             level.getBlockState(headPos).getBlock() == teleportBlock;

        if (onTeleport) {
            // Проверяем кулдаун
            UUID playerId = player.getUUID();
            long now = GameClock.now();

            Long lastTeleport = teleportCooldowns.get(playerId);
            // Within 3000 ms of the last teleport the player is left in place.
            if (lastTeleport != null && now - lastTeleport < TELEPORT_COOLDOWN_MS) {
                return;
            }

            // Телепортируем игрока
            if (server == null) return;
            ServerLevel overworld = server.getLevel(Level.OVERWORLD);
            if (overworld == null) return;

            // The destination is always the overworld's shared spawn; the three cells from the
            // spawn block upward are cleared to air first, so the player is not placed inside
            // blocks.
            BlockPos spawnPos = overworld.getSharedSpawnPos();

            // Убеждаемся, что место спавна не занято блоками
            for (int y = 0; y < 3; y++) {
                BlockPos clearPos = spawnPos.above(y);
                BlockState clearState = overworld.getBlockState(clearPos);
                if (!clearState.isAir()) {
                    overworld.setBlock(clearPos, Blocks.AIR.defaultBlockState(), 3);
                }
            }

            // +0.5 centres the player on the spawn block, and Y puts the feet at the spawn block's
            // level, which was just cleared.
            double teleportX = spawnPos.getX() + 0.5;
            double teleportY = spawnPos.getY();
            double teleportZ = spawnPos.getZ() + 0.5;

            player.teleportTo(overworld, teleportX, teleportY, teleportZ,
                player.getYRot(), player.getXRot());

            // The cooldown starts only after a teleport that actually happened.
            teleportCooldowns.put(playerId, now);
        }
    }

    public static boolean isInsideHouse(ServerPlayer player) {
        // True when the player is inside the vertical band of any house in the current dimension
        // (see resolveChunkCoords); also fills in a missing centre from the house position.
        ServerLevel level = player.serverLevel();
        BlockPos playerPos = player.blockPosition();
        String currentDim = level.dimension().location().toString();

        for (Map.Entry<BlockPos, String> entry : houseLocations.entrySet()) {
            BlockPos homePos = entry.getKey();
            if (!entry.getValue().equals(currentDim)) continue;

            HouseData data = houseDataMap.get(currentDim + "_" + homePos.toShortString());
            if (data == null) continue;
            if (data.center == null) data.center = homePos;

            if (resolveChunkCoords(data, playerPos) != null) return true;
        }
        return false;
    }

    private static HouseType getPlayerHouseType(ServerPlayer player) {
        // Same scan as isInsideHouse, but returns the type of the first matching house in map
        // iteration order, or null outside every house.
        ServerLevel level = player.serverLevel();
        BlockPos playerPos = player.blockPosition();
        String currentDim = level.dimension().location().toString();

        for (Map.Entry<BlockPos, String> entry : houseLocations.entrySet()) {
            BlockPos homePos = entry.getKey();
            if (!entry.getValue().equals(currentDim)) continue;

            HouseData data = houseDataMap.get(currentDim + "_" + homePos.toShortString());
            if (data == null) continue;
            if (data.center == null) data.center = homePos;

            if (resolveChunkCoords(data, playerPos) != null) return data.houseType;
        }
        return null;
    }
}
