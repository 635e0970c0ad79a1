/*
 * Builds blackstone totem structures and full-height teleporter columns, moves players between the
 * overworld and the miecraft:error dimension, and drives a shard-insertion activation sequence.
 * The entry points are server lifecycle and tick events. onServerStart clears the collections and
 * reloads them from SharedDataStore sections. onServerTick advances soul-effect animations every
 * tick and runs the timed teleporter auto-spawn and the progress display every 20th tick.
 * onPlayerTick and onBlockInteract react to individual players. State lives in static concurrent
 * collections keyed by DimPos, and changes to totems, timers, inserted shards and columns are
 * written back through the matching save methods. Once all activation items are inserted, a totem
 * moves from activeTotems to activatedTotems and plays a 280-tick particle sequence that ends by
 * issuing phase commands to the server.
 */
package net.mcreator.miecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber
public class TotemSystem {
    /**
     * Divisor for the server tick counter: the auto-spawn check and the progress action bar run
     * once per 20 server ticks rather than every tick.
     */
    private static final int TICK_CHECK_INTERVAL = 20;
    /**
     * Counts server ticks since the last periodic check; onServerTick resets it to zero once it
     * reaches TICK_CHECK_INTERVAL.
     */
    private static int totemTickCounter = 0;
    /**
     * Set in onServerStart; nearly every method returns early while it is null, so nothing is
     * saved, loaded or commanded before the server has started.
     */
    private static MinecraftServer server;

    // ── Составной ключ: измерение + блочная позиция ──────────────────────────
    // Гарантирует уникальность позиции тотема в конкретном мире.
    static final class DimPos {
        /**
         * equals and hashCode cover both fields, so two totems at the same coordinates in
         * different dimensions are distinct keys. dimensionKeyString is what the rest of the class
         * compares against level.dimension().location().toString() when filtering by dimension.
         */
        final ResourceKey<Level> dimension;
        final BlockPos           pos;

        DimPos(ResourceKey<Level> dimension, BlockPos pos) {
            this.dimension = dimension;
            this.pos       = pos;
        }

        /**
         * Convenience factory that takes the dimension from the level the block belongs to.
         */
        static DimPos of(ServerLevel level, BlockPos pos) {
            return new DimPos(level.dimension(), pos);
        }

        /** Строка вида "minecraft:the_nether" для JSON-хранилища. */
        String dimensionKeyString() {
            // Produces the namespaced id that the save methods write under "dimension" and the
            // load methods parse back into a ResourceKey.
            return dimension.location().toString();
        }

        /** Преобразует в GlobalPos. */
        GlobalPos toGlobalPos() {
            return GlobalPos.of(dimension, pos);
        }

        /**
         * The pattern-matching instanceof rejects null and other types before the field
         * comparison.
         */
        @Override public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof DimPos d)) return false;
            return dimension.equals(d.dimension) && pos.equals(d.pos);
        }
        /**
         * Uses the same two fields as equals, which keeps DimPos usable as a key in the concurrent
         * maps and sets below.
         */
        @Override public int hashCode() {
            return Objects.hash(dimension, pos);
        }
        @Override public String toString() {
            return dimensionKeyString() + " " + pos.toShortString();
        }
    }

    // ── Состояние тотемов ────────────────────────────────────────────────────
    // Ключ — DimPos (измерение + координата).
    private static final Map<DimPos, UUID>  totemLocations      = new ConcurrentHashMap<>();
    /**
     * Holds totems that are built but not yet activated; only totems in this set accept shards in
     * onBlockInteract and show progress to nearby players. totemLocations, declared just before,
     * holds every known totem, active or activated, mapped to a random UUID created at build time;
     * its key is the centre of the base layer at ground level.
     */
    private static final Set<DimPos>        activeTotems        = ConcurrentHashMap.newKeySet();
    /**
     * Holds totems whose shards are complete. activateTotem moves a key here from activeTotems,
     * and loadTotemData fills this set from entries saved with active=false.
     */
    private static final Set<DimPos>        activatedTotems     = ConcurrentHashMap.newKeySet();
    /**
     * Tick count of the running soul effect per totem. processSoulEffect increments it before use,
     * so the first animated tick is 1, and the entry is removed at 280.
     */
    private static final Map<DimPos, Integer> soulEffectProgress = new ConcurrentHashMap<>();
    /**
     * Totems whose soul effect is currently animating; processSoulEffect walks this set every
     * server tick. Neither this set nor the progress map is saved, so an effect that is still
     * running stops at a restart.
     */
    private static final Set<DimPos>        activeSoulEffects   = ConcurrentHashMap.newKeySet();
    /**
     * Marks totems whose effect reached its end; checkAndStartPhase requires membership here
     * before it starts a phase.
     */
    private static final Set<DimPos>        effectsCompleted    = ConcurrentHashMap.newKeySet();
    /**
     * Guards checkAndStartPhase so that each totem triggers the phase-2 command only once per
     * activation; activateTotem clears the entry again.
     */
    private static final Set<DimPos>        phaseStartedFor     = ConcurrentHashMap.newKeySet();
    // Флаг: была ли запущена фаза 1
    private static volatile boolean phase1Started = false;

    // ── Шарды активации ──────────────────────────────────────────────────────
    private static final String ITEM_WATCHERSHARD         = "miecraft:watchershard";
    private static final String ITEM_VOIDFRAGMENT         = "miecraft:voidfragment";
    private static final String ITEM_SILENTSCREAMSHARD    = "miecraft:silentscreamshard";
    private static final String ITEM_BROKENCLOCKWORKSHARD = "miecraft:brokenclockworkshard";

    /**
     * The four item ids a player must insert into a totem's centre block. Each counts once per
     * totem, in any order.
     */
    private static final Set<String> ACTIVATION_ITEMS = Set.of(
            ITEM_WATCHERSHARD,
            ITEM_VOIDFRAGMENT,
            ITEM_SILENTSCREAMSHARD,
            ITEM_BROKENCLOCKWORKSHARD
    );

    /**
     * Derived from the set, so the target follows it: with four ids, activation happens at the
     * fourth distinct shard.
     */
    private static final int REQUIRED_ITEMS = ACTIVATION_ITEMS.size();

    /**
     * Per-totem set of shard ids already inserted; it is persisted in the "totemProgress" section,
     * so partial progress survives a restart.
     */
    private static final Map<DimPos, Set<String>> totemInsertedItems = new ConcurrentHashMap<>();
    /**
     * Players closer than this many blocks to a totem's centre block see its count on the action
     * bar.
     */
    private static final double PROGRESS_DISPLAY_RADIUS = 10.0;

    // ── Таймер & спавн телепортера ───────────────────────────────────────────
    private static final Map<String, WorldTimerData> worldTimers = new ConcurrentHashMap<>();
    /**
     * At 20 ticks per second, 18000 ticks is the 900 seconds announced when a timer is created.
     */
    private static final int SPAWN_DELAY_TICKS  = 18000;  // 15 минут
    /**
     * Upper bound of the auto-spawn distance from the chosen player; it is also the half-width of
     * the fallback square in findSpawnLocationNear.
     */
    private static final int SPAWN_RADIUS       = 150;
    /**
     * Lower bound of that distance, so an auto-spawned column lands 50 to 150 blocks away when one
     * of the random attempts succeeds.
     */
    private static final int MIN_SPAWN_RADIUS   = 50;

    // Границы столба телепортера по высоте
    private static final int TELEPORTER_MIN_Y = -63;
    /**
     * Columns are filled from TELEPORTER_MIN_Y through this value inclusive, 364 blocks in all.
     * The chat coordinates in checkAutoSpawnTeleporter write 300 as literal text rather than
     * reading this constant.
     */
    private static final int TELEPORTER_MAX_Y = 300;

    /**
     * Per-dimension timer record, keyed in worldTimers by the dimension id string; its fields are
     * changed in place and persisted by saveTimerData.
     */
    static class WorldTimerData {
        /**
         * Game time at which the timer was first requested for this dimension.
         */
        long   worldStartTime;
        /**
         * Game time at or after which checkAutoSpawnTeleporter may build a column. It is reset to
         * the current game time plus SPAWN_DELAY_TICKS when a player leaves this dimension through
         * a column.
         */
        long   teleporterSpawnTime;
        /**
         * Once true, auto-spawn is skipped for the dimension until onPlayerTick clears it again.
         */
        boolean teleporterAutoSpawned;
        /**
         * X and Z of the last auto-built column, with Y at TELEPORTER_MIN_Y;
         * rescanExistingTeleporterColumns probes these coordinates when the column section is
         * absent.
         */
        BlockPos lastSpawnedTeleporterPos;
        /**
         * Same string as the worldTimers key; it is written so that loadTimerData can rebuild the
         * map.
         */
        String worldKey;
    }

    // ── Колонны телепортера ──────────────────────────────────────────────────
    // Колонны телепортера, заспавненные автоматически.
    // Хранятся по DimPos (XYZ базы колонны на Y=TELEPORTER_MIN_Y).
    // Сохраняются в shared-data отдельно от тотемов.
    private static final Set<DimPos> activeTeleporterColumns = ConcurrentHashMap.newKeySet();
    // Отметки баз колонн телепортера.
    private static final Map<DimPos, Boolean> teleporterColumnBase = new ConcurrentHashMap<>();

    // ── Измерение "error" ────────────────────────────────────────────────────
    private static final ResourceKey<Level> ERROR_DIMENSION_KEY = ResourceKey.create(
            Level.OVERWORLD.registryKey(),
            ResourceLocation.parse("miecraft:error"));

    // Точка входа игрока в error-измерение и центр поиска места для тотема
    private static final BlockPos ERROR_ENTRY_POS = new BlockPos(0, 70, 0);

    // Колонна возврата в overworld строится здесь в error-измерении
    private static final BlockPos ERROR_RETURN_COLUMN_XZ = new BlockPos(10, 0, 10);
    /**
     * Radius around ERROR_ENTRY_POS that is searched for solid ground when the error dimension
     * gets its totem.
     */
    private static final int TOTEM_SPAWN_RADIUS_IN_ERROR = 50;
    /**
     * Set once the error dimension has been set up in this server run. onServerTick keeps retrying
     * the setup while it is false, and onServerStart resets it.
     */
    private static volatile boolean errorDimensionInitialized = false;

    // === БЛОК ФАЗА 1 ===
    private static Block PHASE_1_BLOCK = null;
    /**
     * Resolved lazily from the block registry and cached. If the lookup returns null or throws, a
     * gold block stands in. onServerStart clears the cache, so each server start looks the block
     * up again.
     */
    private static Block getPhase1Block() {
        if (PHASE_1_BLOCK == null) {
            try {
                ResourceLocation rl = ResourceLocation.parse("miecraft:phaza_1");
                PHASE_1_BLOCK = BuiltInRegistries.BLOCK.get(rl);
                if (PHASE_1_BLOCK == null) {
                    System.out.println("[TotemSystem] Блок phaza_1 не найден! Использую золотой блок.");
                    PHASE_1_BLOCK = Blocks.GOLD_BLOCK;
                } else {
                    System.out.println("[TotemSystem] Блок phaza_1 найден!");
                }
            } catch (Exception e) {
                System.out.println("[TotemSystem] Ошибка получения блока phaza_1: " + e.getMessage());
                PHASE_1_BLOCK = Blocks.GOLD_BLOCK;
            }
        }
        return PHASE_1_BLOCK;
    }

    // === Блок телепортера ===
    private static Block TELEPORTER_BLOCK = null;
    /**
     * Same lazy lookup and cache as getPhase1Block, falling back to obsidian. onPlayerTick
     * compares the block at each player's feet against this value every tick, and after the first
     * call that comparison is only a field read.
     */
    private static Block getTeleporterBlock() {
        if (TELEPORTER_BLOCK == null) {
            try {
                ResourceLocation rl = ResourceLocation.parse("miecraft:teleporterr");
                TELEPORTER_BLOCK = BuiltInRegistries.BLOCK.get(rl);
                if (TELEPORTER_BLOCK == null) {
                    System.out.println("[TotemSystem] Блок teleporterr не найден! Использую обсидиан.");
                    TELEPORTER_BLOCK = Blocks.OBSIDIAN;
                } else {
                    System.out.println("[TotemSystem] Блок teleporterr найден!");
                }
            } catch (Exception e) {
                System.out.println("[TotemSystem] Ошибка получения блока teleporterr: " + e.getMessage());
                TELEPORTER_BLOCK = Blocks.OBSIDIAN;
            }
        }
        return TELEPORTER_BLOCK;
    }

    // ── Схема тотема — заполняется в статическом блоке ───────────────────────
    private static final Map<BlockPos, BlockState> TOTEM_SCHEMATIC = new LinkedHashMap<>();

    // Центральный блок (Y=3) несёт блок фазы — отдельная константа
    private static final BlockPos CENTER_BLOCK = new BlockPos(0, 3, 0);

    /**
     * Length, in ticks, of the slow-falling effect reapplied to players in the error dimension.
     */
    private static final int ERROR_SLOW_FALLING_REFRESH_TICKS = 30;

    static {
        // Круглое основание радиусом 4.5: внешнее кольцо, среднее кольцо и центр
        for (int x = -4; x <= 4; x++) {
            // Base layer at Y=0: every cell within 4.5 blocks of the centre is filled, banded by
            // distance into an outer ring, a middle ring and a solid core.
            for (int z = -4; z <= 4; z++) {
                // Example distances: (4,1) gives sqrt(17), about 4.12, which is in the outer ring;
                // (2,2) gives about 2.83, in the middle ring; (1,1) gives about 1.41, in the core.
                double dist = Math.sqrt(x * x + z * z);
                if (dist <= 4.5) {
                    if (dist > 3.5) {
                        // The parity of x+z alternates two block types in a checker pattern. A
                        // negative odd sum gives -1 in Java, which also fails the == 0 test, so
                        // the pattern holds on both sides of the centre. For example, (4,1) has
                        // sum 5 and gets the chiseled block.
                        if ((x + z) % 2 == 0) {
                            TOTEM_SCHEMATIC.put(new BlockPos(x, 0, z), Blocks.POLISHED_BLACKSTONE.defaultBlockState());
                        } else {
                            TOTEM_SCHEMATIC.put(new BlockPos(x, 0, z),
                                    Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState());
                        }
                    } else if (dist > 1.5) {
                        // The middle ring alternates bricks and gilded blackstone by the same
                        // parity rule; (2,2), with sum 4, gets bricks.
                        if ((x + z) % 2 == 0) {
                            TOTEM_SCHEMATIC.put(new BlockPos(x, 0, z),
                                    Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
                        } else {
                            TOTEM_SCHEMATIC.put(new BlockPos(x, 0, z), Blocks.GILDED_BLACKSTONE.defaultBlockState());
                        }
                    } else {
                        // The nine cells at distance 1.5 or less (the centre and its eight
                        // neighbours) start as polished blackstone; later entries overwrite some
                        // of them.
                        TOTEM_SCHEMATIC.put(new BlockPos(x, 0, z), Blocks.POLISHED_BLACKSTONE.defaultBlockState());
                    }
                }
            }
        }

        // Четыре угловые колонны высотой 7 с плитой сверху
        int[][] columns = {{-3, -3}, {-3, 3}, {3, -3}, {3, 3}};
        // Each corner column stands on a base cell in the outer ring, at a distance of about 4.24.
        for (int[] col : columns) {
            // Heights 1 and 2 are bricks, 3 and 5 polished blackstone, 4 and 6 gilded, and 7
            // chiseled; a slab caps each column at height 8.
            for (int y = 1; y <= 7; y++) {
                BlockState state;
                if (y == 7) {
                    state = Blocks.CHISELED_POLISHED_BLACKSTONE.defaultBlockState();
                } else if (y == 6) {
                    state = Blocks.GILDED_BLACKSTONE.defaultBlockState();
                } else if (y == 5) {
                    state = Blocks.POLISHED_BLACKSTONE.defaultBlockState();
                } else if (y == 4) {
                    state = Blocks.GILDED_BLACKSTONE.defaultBlockState();
                } else if (y == 3) {
                    state = Blocks.POLISHED_BLACKSTONE.defaultBlockState();
                } else {
                    state = Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
                }
                // TOTEM_SCHEMATIC is a LinkedHashMap, so buildTotem places blocks in
                // first-insertion order. The columns therefore exist before the wall torches added
                // later are set against them.
                TOTEM_SCHEMATIC.put(new BlockPos(col[0], y, col[1]), state);
            }
            TOTEM_SCHEMATIC.put(new BlockPos(col[0], 8, col[1]), Blocks.POLISHED_BLACKSTONE_SLAB.defaultBlockState());
        }

        // Центральный постамент 3x3 и столбик под блоком фазы
        for (int x = -1; x <= 1; x++) {
            // A 3x3 pedestal layer at Y=1, directly above the base core.
            for (int z = -1; z <= 1; z++) {
                TOTEM_SCHEMATIC.put(new BlockPos(x, 1, z), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
            }
        }
        // A pedestal post at Y=2 that supports the centre block.
        TOTEM_SCHEMATIC.put(new BlockPos(0, 2, 0), Blocks.POLISHED_BLACKSTONE.defaultBlockState());
        // The gold block here is only a placeholder entry: buildTotem sees CENTER_BLOCK and places
        // the phase block instead. onBlockInteract and processSoulEffect locate a totem's centre
        // by adding CENTER_BLOCK to its origin.
        TOTEM_SCHEMATIC.put(CENTER_BLOCK, Blocks.GOLD_BLOCK.defaultBlockState());

        // Лучи из кирпичей по осям и диагоналям
        for (int i = 1; i <= 2; i++) {
            // put replaces the value of an existing key but keeps its original insertion position,
            // so these rays overwrite base cells. The stairs below overwrite the i=1 axis cells
            // again, so only the i=2 axis cells and the diagonal cells keep the bricks from this
            // loop.
            TOTEM_SCHEMATIC.put(new BlockPos(i, 0, 0), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
            TOTEM_SCHEMATIC.put(new BlockPos(-i, 0, 0), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
            TOTEM_SCHEMATIC.put(new BlockPos(0, 0, i), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
            TOTEM_SCHEMATIC.put(new BlockPos(0, 0, -i), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
            TOTEM_SCHEMATIC.put(new BlockPos(i, 0, i), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
            TOTEM_SCHEMATIC.put(new BlockPos(-i, 0, -i), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
            TOTEM_SCHEMATIC.put(new BlockPos(i, 0, -i), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
            TOTEM_SCHEMATIC.put(new BlockPos(-i, 0, i), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
        }

        // Ступени вокруг постамента
        TOTEM_SCHEMATIC.put(new BlockPos(1, 0, 0),
                Blocks.POLISHED_BLACKSTONE_BRICK_STAIRS.defaultBlockState()
                        .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.WEST));
        // These four stairs sit on the cells next to the centre and all face toward it: +X faces
        // WEST, -X faces EAST, +Z faces NORTH and -Z faces SOUTH. They replace the i=1 axis
        // bricks.
        TOTEM_SCHEMATIC.put(new BlockPos(-1, 0, 0),
                Blocks.POLISHED_BLACKSTONE_BRICK_STAIRS.defaultBlockState()
                        .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.EAST));
        TOTEM_SCHEMATIC.put(new BlockPos(0, 0, 1),
                Blocks.POLISHED_BLACKSTONE_BRICK_STAIRS.defaultBlockState()
                        .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH));
        TOTEM_SCHEMATIC.put(new BlockPos(0, 0, -1),
                Blocks.POLISHED_BLACKSTONE_BRICK_STAIRS.defaultBlockState()
                        .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH));

        // Настенные факелы душ на колоннах
        TOTEM_SCHEMATIC.put(new BlockPos(-3, 6, -2),
                Blocks.SOUL_WALL_TORCH.defaultBlockState()
                        .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH));
        // Wall torches sit two per column at Y=6, on the cells beside each corner column. Each
        // faces away from the column cell it touches; for example, (-3,6,-2) faces SOUTH with the
        // column at (-3,6,-3) to its north.
        TOTEM_SCHEMATIC.put(new BlockPos(-2, 6, -3),
                Blocks.SOUL_WALL_TORCH.defaultBlockState()
                        .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.EAST));
        TOTEM_SCHEMATIC.put(new BlockPos(-3, 6, 2),
                Blocks.SOUL_WALL_TORCH.defaultBlockState()
                        .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH));
        TOTEM_SCHEMATIC.put(new BlockPos(-2, 6, 3),
                Blocks.SOUL_WALL_TORCH.defaultBlockState()
                        .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.EAST));
        TOTEM_SCHEMATIC.put(new BlockPos(3, 6, -2),
                Blocks.SOUL_WALL_TORCH.defaultBlockState()
                        .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH));
        TOTEM_SCHEMATIC.put(new BlockPos(2, 6, -3),
                Blocks.SOUL_WALL_TORCH.defaultBlockState()
                        .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.WEST));
        TOTEM_SCHEMATIC.put(new BlockPos(3, 6, 2),
                Blocks.SOUL_WALL_TORCH.defaultBlockState()
                        .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH));
        TOTEM_SCHEMATIC.put(new BlockPos(2, 6, 3),
                Blocks.SOUL_WALL_TORCH.defaultBlockState()
                        .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.WEST));

        // Цепь и подвешенный фонарь над блоком фазы
        TOTEM_SCHEMATIC.put(new BlockPos(0, 4, 0),
                Blocks.CHAIN.defaultBlockState().setValue(BlockStateProperties.AXIS, Direction.Axis.Y));
        // The chains at Y=4 and Y=5 rest on the centre block at Y=3, and the hanging lantern at
        // Y=6 hangs from the upper chain.
        TOTEM_SCHEMATIC.put(new BlockPos(0, 5, 0),
                Blocks.CHAIN.defaultBlockState().setValue(BlockStateProperties.AXIS, Direction.Axis.Y));
        TOTEM_SCHEMATIC.put(new BlockPos(0, 6, 0),
                Blocks.SOUL_LANTERN.defaultBlockState().setValue(BlockStateProperties.HANGING, true));

        // Напольные факелы душ
        TOTEM_SCHEMATIC.put(new BlockPos(-2, 1, -2), Blocks.SOUL_TORCH.defaultBlockState());
        // Floor soul torches stand at Y=1 on the four (±2,±2) cells of the middle ring.
        TOTEM_SCHEMATIC.put(new BlockPos(2, 1, -2), Blocks.SOUL_TORCH.defaultBlockState());
        TOTEM_SCHEMATIC.put(new BlockPos(-2, 1, 2), Blocks.SOUL_TORCH.defaultBlockState());
        TOTEM_SCHEMATIC.put(new BlockPos(2, 1, 2), Blocks.SOUL_TORCH.defaultBlockState());
        // These four torches, three blocks out along the axes, sit in the base layer itself and
        // replace the middle-ring block at their cell.
        TOTEM_SCHEMATIC.put(new BlockPos(-3, 0, 0), Blocks.SOUL_TORCH.defaultBlockState());
        TOTEM_SCHEMATIC.put(new BlockPos(3, 0, 0), Blocks.SOUL_TORCH.defaultBlockState());
        TOTEM_SCHEMATIC.put(new BlockPos(0, 0, -3), Blocks.SOUL_TORCH.defaultBlockState());
        TOTEM_SCHEMATIC.put(new BlockPos(0, 0, 3), Blocks.SOUL_TORCH.defaultBlockState());
    }

    /**
     * Tests whether worldPos is a schematic cell of any known totem, active or activated, in any
     * dimension, by turning it into an offset from each totem origin. Example: a totem at
     * (100,64,100) and worldPos (103,71,97) give offset (3,7,-3), a chiseled column block, so the
     * result is true. The cost grows with the number of totems.
     */
    public static boolean isPartOfAnyTotem(BlockPos worldPos) {
        for (DimPos dimPos : totemLocations.keySet()) {
            BlockPos localOffset = worldPos.subtract(dimPos.pos);
            if (TOTEM_SCHEMATIC.containsKey(localOffset)) return true;
        }
        return false;
    }

    /** Проверяет только тотемы в измерении level. */
    public static boolean isPartOfAnyTotem(ServerLevel level, BlockPos worldPos) {
        // Same offset test as the overload above, but totems in other dimensions are skipped by
        // comparing dimension id strings.
        String dimKey = level.dimension().location().toString();
        for (DimPos dimPos : totemLocations.keySet()) {
            if (!dimPos.dimensionKeyString().equals(dimKey)) continue;
            BlockPos localOffset = worldPos.subtract(dimPos.pos);
            if (TOTEM_SCHEMATIC.containsKey(localOffset)) return true;
        }
        return false;
    }

    /**
     * Returns the timer for the level's dimension, creating one the first time that dimension is
     * requested.
     */
    public static WorldTimerData getWorldTimer(ServerLevel level) {
        String worldKey = level.dimension().location().toString();
        return worldTimers.computeIfAbsent(worldKey, k -> {
            WorldTimerData data     = new WorldTimerData();
            data.worldKey           = k;
            // The countdown starts at the game time of the first request, not at world creation: a
            // first call at game time 1000 gives a spawn time of 19000.
            data.worldStartTime     = level.getGameTime();
            data.teleporterSpawnTime = data.worldStartTime + SPAWN_DELAY_TICKS;
            data.teleporterAutoSpawned = false;
            System.out.println("[TotemSystem] Таймер столба создан для мира " + k +
                    ". Столб появится через 900 секунд.");
            saveTimerData();
            return data;
        });
    }

    /**
     * Rewrites the whole "totemTimerData" section from every timer in memory; the position fields
     * are written only when a column position is known.
     */
    private static void saveTimerData() {
        if (server == null) return;
        try {
            JsonArray array = new JsonArray();
            for (WorldTimerData data : worldTimers.values()) {
                JsonObject obj = new JsonObject();
                obj.addProperty("worldKey",            data.worldKey);
                obj.addProperty("worldStartTime",      data.worldStartTime);
                obj.addProperty("teleporterSpawnTime", data.teleporterSpawnTime);
                obj.addProperty("teleporterAutoSpawned", data.teleporterAutoSpawned);
                if (data.lastSpawnedTeleporterPos != null) {
                    obj.addProperty("teleporterX", data.lastSpawnedTeleporterPos.getX());
                    obj.addProperty("teleporterY", data.lastSpawnedTeleporterPos.getY());
                    obj.addProperty("teleporterZ", data.lastSpawnedTeleporterPos.getZ());
                }
                array.add(obj);
            }
            SharedDataStore.setSection("totemTimerData", array);
            System.out.println("[TotemSystem] Таймеры столбов сохранены. Миров: " + worldTimers.size());
        } catch (Exception e) {
            System.out.println("[TotemSystem] Ошибка сохранения таймера: " + e.getMessage());
        }
    }

    /**
     * Called at server start. Entries are put into worldTimers one at a time, so if an entry lacks
     * worldKey or worldStartTime, the exception ends the loop and only the earlier entries stay
     * loaded.
     */
    private static void loadTimerData() {
        if (server == null) return;
        if (!SharedDataStore.hasSection("totemTimerData")) return;
        try {
            JsonArray array = SharedDataStore.getArray("totemTimerData");
            for (JsonElement el : array) {
                JsonObject obj    = el.getAsJsonObject();
                WorldTimerData data = new WorldTimerData();
                data.worldKey     = obj.get("worldKey").getAsString();
                data.worldStartTime = obj.get("worldStartTime").getAsLong();
                // Миграция старых ключей
                if (obj.has("teleporterSpawnTime")) {
                    // Older saves used totem-prefixed names, and each value falls back to them. A
                    // missing spawn time is recomputed from the stored start time.
                    data.teleporterSpawnTime = obj.get("teleporterSpawnTime").getAsLong();
                } else if (obj.has("totemSpawnTime")) {
                    data.teleporterSpawnTime = obj.get("totemSpawnTime").getAsLong();
                } else {
                    data.teleporterSpawnTime = data.worldStartTime + SPAWN_DELAY_TICKS;
                }
                // Миграция старых ключей
                if (obj.has("teleporterAutoSpawned")) {
                    // If neither key is present, the field keeps its default of false, so the
                    // dimension stays eligible for auto-spawn.
                    data.teleporterAutoSpawned = obj.get("teleporterAutoSpawned").getAsBoolean();
                } else if (obj.has("totemAutoSpawned")) {
                    data.teleporterAutoSpawned = obj.get("totemAutoSpawned").getAsBoolean();
                }
                if (obj.has("teleporterX")) {
                    int x = obj.get("teleporterX").getAsInt();
                    int y = obj.get("teleporterY").getAsInt();
                    int z = obj.get("teleporterZ").getAsInt();
                    data.lastSpawnedTeleporterPos = new BlockPos(x, y, z);
                } else if (obj.has("totemX")) {
                    int x = obj.get("totemX").getAsInt();
                    int y = obj.get("totemY").getAsInt();
                    int z = obj.get("totemZ").getAsInt();
                    data.lastSpawnedTeleporterPos = new BlockPos(x, y, z);
                }
                worldTimers.put(data.worldKey, data);
                System.out.println("[TotemSystem] Загружен таймер столба для мира " + data.worldKey);
            }
        } catch (Exception e) {
            System.out.println("[TotemSystem] Ошибка загрузки таймера: " + e.getMessage());
        }
    }

    /**
     * Rewrites "totemProgress" with each totem's dimension, origin coordinates and inserted shard
     * ids.
     */
    private static void saveProgressData() {
        if (server == null) return;
        try {
            JsonArray array = new JsonArray();
            for (Map.Entry<DimPos, Set<String>> entry : totemInsertedItems.entrySet()) {
                DimPos dimPos = entry.getKey();
                JsonObject obj = new JsonObject();
                obj.addProperty("dimension", dimPos.dimensionKeyString());
                obj.addProperty("x", dimPos.pos.getX());
                obj.addProperty("y", dimPos.pos.getY());
                obj.addProperty("z", dimPos.pos.getZ());
                JsonArray items = new JsonArray();
                for (String itemId : entry.getValue()) {
                    items.add(itemId);
                }
                obj.add("insertedItems", items);
                array.add(obj);
            }
            SharedDataStore.setSection("totemProgress", array);
        } catch (Exception e) {
            System.out.println("[TotemSystem] Ошибка сохранения прогресса тотема: " + e.getMessage());
        }
    }

    /**
     * Entries without a "dimension" field are treated as overworld totems. Each loaded set
     * replaces whatever is already stored under the same key.
     */
    private static void loadProgressData() {
        if (server == null) return;
        if (!SharedDataStore.hasSection("totemProgress")) return;
        try {
            JsonArray array = SharedDataStore.getArray("totemProgress");
            for (JsonElement el : array) {
                JsonObject obj = el.getAsJsonObject();
                int x = obj.get("x").getAsInt();
                int y = obj.get("y").getAsInt();
                int z = obj.get("z").getAsInt();
                String dimensionStr = obj.has("dimension") ? obj.get("dimension").getAsString() :
                        "minecraft:overworld";
                ResourceKey<Level> dimensionKey = ResourceKey.create(
                        Level.OVERWORLD.registryKey(),
                        ResourceLocation.parse(dimensionStr));
                DimPos dimPos = new DimPos(dimensionKey, new BlockPos(x, y, z));
                Set<String> items = ConcurrentHashMap.newKeySet();
                if (obj.has("insertedItems")) {
                    for (JsonElement itemEl : obj.getAsJsonArray("insertedItems")) {
                        items.add(itemEl.getAsString());
                    }
                }
                totemInsertedItems.put(dimPos, items);
            }
            System.out.println("[TotemSystem] Загружен прогресс тотемов: " + totemInsertedItems.size());
        } catch (Exception e) {
            System.out.println("[TotemSystem] Ошибка загрузки прогресса тотема: " + e.getMessage());
        }
    }

    // ── Сохранение/загрузка колонн телепортера ───────────────────────────────
    // Хранятся в shared-data в отдельной секции, независимо от тотемов.
    private static void saveTeleporterData() {
        // Writes every known column base, as dimension plus base coordinates, to
        // "totemColumnTeleporterData".
        if (server == null) return;
        try {
            JsonArray array = new JsonArray();
            for (DimPos dimPos : activeTeleporterColumns) {
                JsonObject obj = new JsonObject();
                obj.addProperty("dimension", dimPos.dimensionKeyString());
                obj.addProperty("x", dimPos.pos.getX());
                obj.addProperty("y", dimPos.pos.getY());
                obj.addProperty("z", dimPos.pos.getZ());
                array.add(obj);
            }
            SharedDataStore.setSection("totemColumnTeleporterData", array);
        } catch (Exception e) {
            System.out.println("[TotemSystem] Ошибка сохранения столбов телепортера: " + e.getMessage());
        }
    }

    private static void loadTeleporterData() {
        if (server == null) return;
        // A missing section triggers a rebuild from the world itself. The rebuild depends on
        // loadTimerData having run already, which onServerStart ensures by calling it first.
        if (!SharedDataStore.hasSection("totemColumnTeleporterData")) {
            // Миграция: если секции нет — восстанавливаем колонны по блокам
            // в error-измерении и по позициям из таймеров.
            rescanExistingTeleporterColumns();
            return;
        }
        try {
            JsonArray array = SharedDataStore.getArray("totemColumnTeleporterData");
            for (JsonElement el : array) {
                JsonObject obj = el.getAsJsonObject();
                int x = obj.get("x").getAsInt();
                int y = obj.get("y").getAsInt();
                int z = obj.get("z").getAsInt();
                String dimensionStr = obj.has("dimension") ? obj.get("dimension").getAsString() :
                        "minecraft:overworld";
                ResourceKey<Level> dimensionKey = ResourceKey.create(
                        Level.OVERWORLD.registryKey(),
                        ResourceLocation.parse(dimensionStr));
                DimPos dimPos = new DimPos(dimensionKey, new BlockPos(x, y, z));
                // Loaded columns go into both collections, matching what buildTeleporterColumn
                // records.
                activeTeleporterColumns.add(dimPos);
                teleporterColumnBase.put(dimPos, true);
            }
            System.out.println("[TotemSystem] Загружено столбов телепортера: "
                    + activeTeleporterColumns.size());
        } catch (Exception e) {
            System.out.println("[TotemSystem] Ошибка загрузки столбов телепортера: " + e.getMessage());
        }
    }

    /** Однократная миграция: ищет блоки телепортера на позициях из уже
     *  существующих таймеров и в error-измерении, чтобы восстановить
     *  колонны, которые ранее не сохранялись. */
    private static void rescanExistingTeleporterColumns() {
        // A column is recognised by a teleporter block at Y=0 in the expected X and Z, while the
        // key stored is the base at TELEPORTER_MIN_Y, the same form buildTeleporterColumn uses.
        // Levels the server does not return are skipped.
        if (server == null) return;
        Block teleporterBlock = getTeleporterBlock();
        int found = 0;
        // Колонна возврата в overworld из error-измерения
        ServerLevel errorLevel = server.getLevel(ERROR_DIMENSION_KEY);
        if (errorLevel != null) {
            BlockPos returnBase = new BlockPos(
                ERROR_RETURN_COLUMN_XZ.getX(), TELEPORTER_MIN_Y,
                ERROR_RETURN_COLUMN_XZ.getZ());
            BlockPos returnProbe = new BlockPos(
                ERROR_RETURN_COLUMN_XZ.getX(), 0, ERROR_RETURN_COLUMN_XZ.getZ());
            if (errorLevel.getBlockState(returnProbe).getBlock() == teleporterBlock) {
                DimPos dimPos = DimPos.of(errorLevel, returnBase);
                activeTeleporterColumns.add(dimPos);
                teleporterColumnBase.put(dimPos, true);
                found++;
            }
        }
        // Колонны по позициям из таймеров миров
        for (WorldTimerData timer : worldTimers.values()) {
            // Timers are skipped if they have no recorded column, if their key does not parse as a
            // resource location, or if the server has no level for their dimension.
            if (timer.lastSpawnedTeleporterPos == null) continue;
            ResourceLocation dimLoc = ResourceLocation.tryParse(timer.worldKey);
            if (dimLoc == null) continue;
            ResourceKey<Level> dimensionKey = ResourceKey.create(
                Level.OVERWORLD.registryKey(), dimLoc);
            ServerLevel level = server.getLevel(dimensionKey);
            if (level == null) continue;
            BlockPos probe = new BlockPos(
                timer.lastSpawnedTeleporterPos.getX(), 0,
                timer.lastSpawnedTeleporterPos.getZ());
            if (level.getBlockState(probe).getBlock() == teleporterBlock) {
                BlockPos base = new BlockPos(
                    timer.lastSpawnedTeleporterPos.getX(), TELEPORTER_MIN_Y,
                    timer.lastSpawnedTeleporterPos.getZ());
                DimPos dimPos = new DimPos(dimensionKey, base);
                activeTeleporterColumns.add(dimPos);
                teleporterColumnBase.put(dimPos, true);
                found++;
            }
        }
        // The section is written only when something was found, so if nothing is found the rescan
        // runs again at the next server start.
        if (found > 0) {
            saveTeleporterData();
            System.out.println("[TotemSystem] Миграция: восстановлено столбов телепортера "
                    + "по факту наличия блока: " + found);
        }
    }

    /**
     * Positions are collected first and removed afterwards, so the scan never sees blocks it has
     * already cleared, and the sets drop duplicate positions. With radius 17 the scan covers 35x35
     * columns over 14 heights, from Y-1 to Y+12: about 17,150 block reads.
     */
    private static void clearVegetation(ServerLevel level, BlockPos center, int radius) {
        Set<BlockPos> toRemove = new HashSet<>();
        Set<BlockPos> logs     = new HashSet<>();

        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                for (int y = -1; y <= 12; y++) {
                    BlockPos checkPos = center.offset(x, y, z);
                    BlockState state  = level.getBlockState(checkPos);
                    Block block       = state.getBlock();
                    boolean isVegetation =
                            state.is(BlockTags.LEAVES) || state.is(BlockTags.LOGS)
                            || state.is(BlockTags.FLOWERS) || state.is(BlockTags.REPLACEABLE_BY_TREES)
                            || block == Blocks.SHORT_GRASS || block == Blocks.TALL_GRASS
                            || block == Blocks.FERN || block == Blocks.LARGE_FERN
                            || block == Blocks.VINE || block == Blocks.CAVE_VINES
                            || block == Blocks.CAVE_VINES_PLANT || block == Blocks.MOSS_BLOCK
                            || block == Blocks.MOSS_CARPET || block == Blocks.DEAD_BUSH
                            || block == Blocks.BROWN_MUSHROOM || block == Blocks.RED_MUSHROOM
                            || block == Blocks.SWEET_BERRY_BUSH
                            || block == Blocks.AZALEA || block == Blocks.FLOWERING_AZALEA
                            || block == Blocks.SEAGRASS || block == Blocks.TALL_SEAGRASS;
                    // Logs are remembered so that leaves of the same tree lying outside the
                    // scanned box can be removed as well.
                    if (isVegetation) {
                        if (state.is(BlockTags.LOGS)) logs.add(checkPos);
                        toRemove.add(checkPos);
                    }
                }
            }
        }
        // Around each log, a 7x7 area from one block below to five above is searched for leaves,
        // which can reach beyond the radius box.
        for (BlockPos logPos : logs) {
            for (int dx = -3; dx <= 3; dx++) {
                for (int dy = -1; dy <= 5; dy++) {
                    for (int dz = -3; dz <= 3; dz++) {
                        BlockPos leafPos = logPos.offset(dx, dy, dz);
                        if (level.getBlockState(leafPos).is(BlockTags.LEAVES)) {
                            toRemove.add(leafPos);
                        }
                    }
                }
            }
        }
        for (BlockPos pos : toRemove) {
            // Flag 3 notifies neighbours and sends the change to clients.
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        }
        System.out.println("[TotemSystem] Очищено блоков растительности: " + toRemove.size());
    }

    /**
     * Tries up to 10 random polar offsets from originPos. Each candidate's Y comes from the
     * WORLD_SURFACE heightmap, and the first candidate that isLocationSuitable accepts is
     * returned.
     */
    private static BlockPos findSpawnLocationNear(ServerLevel level, BlockPos originPos,
            int minRadius, int maxRadius) {
        Random random = new Random();
        for (int attempt = 0; attempt < 10; attempt++) {
            double angle         = random.nextDouble() * Math.PI * 2;
            // The distance is uniform over minRadius..maxRadius inclusive: with 50 and 150,
            // nextInt(101) gives 50 to 150. Math.max keeps the bound positive if maxRadius is
            // below minRadius.
            int    distance      = minRadius + random.nextInt(Math.max(1, maxRadius - minRadius + 1));
            // The casts truncate toward zero, so the actual distance can fall slightly below the
            // chosen value.
            int    offsetX       = (int) (Math.cos(angle) * distance);
            int    offsetZ       = (int) (Math.sin(angle) * distance);
            int    x             = originPos.getX() + offsetX;
            int    z             = originPos.getZ() + offsetZ;
            int    y             = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
            BlockPos candidatePos = new BlockPos(x, y, z);
            if (isLocationSuitable(level, candidatePos)) {
                System.out.println("[TotemSystem] Найдено подходящее место с попытки " + (attempt + 1));
                return candidatePos;
            }
        }
        // After 10 failures, any point in a square around the origin is used, with no suitability
        // check and no minimum radius; with 150 the offsets span -150 to 149. maxRadius must be
        // positive for nextInt.
        int x = originPos.getX() + (random.nextInt(maxRadius * 2) - maxRadius);
        int z = originPos.getZ() + (random.nextInt(maxRadius * 2) - maxRadius);
        int y = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
        System.out.println("[TotemSystem] Использовано запасное место");
        return new BlockPos(x, y, z);
    }

    /**
     * Rejects water or lava at the candidate; otherwise it scores flatness over the 11x11 columns
     * around the candidate.
     */
    private static boolean isLocationSuitable(ServerLevel level, BlockPos pos) {
        if (level.getBlockState(pos).getBlock() == Blocks.WATER)  return false;
        if (level.getBlockState(pos).getBlock() == Blocks.LAVA)   return false;
        int heightVariation = 0;
        // Counts the columns whose surface height differs from the candidate's by more than 3
        // blocks.
        for (int x = -5; x <= 5; x++) {
            for (int z = -5; z <= 5; z++) {
                int checkY = level.getHeight(Heightmap.Types.WORLD_SURFACE,
                        pos.getX() + x, pos.getZ() + z);
                if (Math.abs(checkY - pos.getY()) > 3) heightVariation++;
            }
        }
        // Up to 24 of the 121 columns may be uneven; with 25 or more the spot is refused.
        return heightVariation <= 24;
    }

    /**
     * Находит случайную твёрдую поверхность в радиусе radius от origin.
     * Возвращает позицию на 1 блок над ней. Если не нашёл — ставит плиту
     * из END_STONE и возвращает позицию на ней.
     */
    private static BlockPos findSolidSurfaceInErrorDimension(ServerLevel level, BlockPos origin,
            int radius) {
        // Up to 30 random points within radius of origin are tried, each scanned from the top of
        // the world downward.
        Random random = new Random();
        for (int attempt = 0; attempt < 30; attempt++) {
            double angle = random.nextDouble() * Math.PI * 2;
            // The distance is uniform in [0, radius), so points cluster toward the centre of the
            // disc.
            double dist  = random.nextDouble() * radius;
            int x = origin.getX() + (int) (Math.cos(angle) * dist);
            int z = origin.getZ() + (int) (Math.sin(angle) * dist);
            // Ищем сверху вниз первый блок, блокирующий движение, с воздухом над ним
            for (int y = level.getMaxBuildHeight() - 1; y > level.getMinBuildHeight() + 1; y--) {
                // A block that blocks motion but lacks two air blocks above it is passed over, and
                // the scan continues downward. The result can therefore be a space under an
                // overhang rather than the highest surface.
                BlockPos pos     = new BlockPos(x, y, z);
                BlockState state = level.getBlockState(pos);
                BlockState above  = level.getBlockState(pos.above());
                BlockState above2 = level.getBlockState(pos.above(2));
                if (state.blocksMotion() && !state.is(Blocks.LAVA)
                        && above.isAir() && above2.isAir()) {
                    // Returns the lower of the two air blocks, which buildTotem then uses directly
                    // as the base-layer height in this dimension.
                    return pos.above();
                }
            }
        }
        // Fallback: строим плиту на высоте 64
        BlockPos fallback = new BlockPos(origin.getX() + radius, 64, origin.getZ());
        // Fallback: a 5x5 end stone slab is laid one block below a point radius blocks east of
        // origin at Y=64, and that point is returned. With ERROR_ENTRY_POS and 50, the slab covers
        // X 48..52 and Z -2..2 at Y=63, and (50,64,0) is returned.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                level.setBlock(fallback.offset(dx, -1, dz), Blocks.END_STONE.defaultBlockState(), 3);
            }
        }
        System.out.println("[TotemSystem] Не найдена твёрдая поверхность в error — "
                + "создана запасная платформа на " + fallback);
        return fallback;
    }

    // ═══════════════════════════════════════════════════════════════════════
    // ТЕЛЕПОРТЕР
    // ═══════════════════════════════════════════════════════════════════════

    /** Возвращает true, если в указанном мире уже существует хотя бы одна
     *  телепортер-колонна. Если да — авто-спаун пропускается. */
    private static boolean hasAnyTeleporterInDimension(ServerLevel level) {
        // Any recorded column in the level's dimension counts, including the error dimension's
        // return column.
        String dimKey = level.dimension().location().toString();
        for (DimPos pos : activeTeleporterColumns) {
            if (pos.dimensionKeyString().equals(dimKey)) return true;
        }
        return false;
    }

    /** Строит столб блока телепортера от Y=TELEPORTER_MIN_Y до Y=TELEPORTER_MAX_Y,
     *  с фиксированным X/Z baseXZ (только в overworld и error).
     *  Возвращает DimPos базы столба либо null. */
    private static DimPos buildTeleporterColumn(ServerLevel level, BlockPos baseXZ) {
        // Only the overworld and the error dimension get columns; for any other dimension, null is
        // returned and nothing is built or recorded.
        if (!level.dimension().equals(Level.OVERWORLD) &&
            !level.dimension().equals(ERROR_DIMENSION_KEY)) {
            return null;
        }
        Block teleporterBlock    = getTeleporterBlock();
        // Only the X and Z of baseXZ are used; its Y is ignored, so callers may pass any height.
        BlockPos columnBase      = new BlockPos(baseXZ.getX(), TELEPORTER_MIN_Y, baseXZ.getZ());

        // Every block in the column, from TELEPORTER_MIN_Y to TELEPORTER_MAX_Y, is replaced,
        // whatever was there before.
        for (int y = TELEPORTER_MIN_Y; y <= TELEPORTER_MAX_Y; y++) {
            BlockPos pos = new BlockPos(baseXZ.getX(), y, baseXZ.getZ());
            level.setBlock(pos, teleporterBlock.defaultBlockState(), 3);
        }
        level.playSound(null, columnBase, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 2.0F, 0.6F);

        // The column is recorded and saved at once, so onPlayerTick recognises it from the next
        // tick and it survives a restart.
        DimPos dimPos = DimPos.of(level, columnBase);
        activeTeleporterColumns.add(dimPos);
        teleporterColumnBase.put(dimPos, true);
        saveTeleporterData();
        System.out.println("[TotemSystem] Столб телепортера построен на " + dimPos);
        return dimPos;
    }

    // ═══════════════════════════════════════════════════════════════════════
    // ТАЙМЕР СТОЛБА
    // ═══════════════════════════════════════════════════════════════════════

    /**
     * Авто-спаун столба телепортера рядом со случайным игроком, когда
     * наступает время таймера мира. Только в overworld и error-измерении;
     * пропускается, если в измерении уже есть столб телепортера.
     */
    private static void checkAutoSpawnTeleporter(ServerLevel level) {
        // Runs every 20th server tick for each level; only the overworld and the error dimension
        // take part.
        if (server == null) return;
        if (!level.dimension().equals(Level.OVERWORLD) &&
            !level.dimension().equals(ERROR_DIMENSION_KEY)) {
            return;
        }
        // getWorldTimer creates the dimension's timer on first use, so the 18000-tick countdown
        // starts at the first check rather than at world creation.
        WorldTimerData timer = getWorldTimer(level);

        // Если телепортер уже есть — авто-спаун пропускается и таймер гасится.
        if (hasAnyTeleporterInDimension(level)) {
            // An existing column marks the timer as done, so no second column is auto-built while
            // one exists; the save happens only when the flag actually changes.
            if (!timer.teleporterAutoSpawned) {
                timer.teleporterAutoSpawned = true;
                saveTimerData();
            }
            return;
        }
        if (timer.teleporterAutoSpawned) return;

        // With nobody in the level, spawning waits; the check repeats at the next interval until
        // someone is present.
        List<ServerPlayer> playersInLevel = level.players();
        if (playersInLevel.isEmpty()) return;

        long currentTime = level.getGameTime();
        // Example: a spawn time of 19000 is acted on at the first 20-tick check at or after game
        // time 19000.
        if (currentTime >= timer.teleporterSpawnTime) {
            System.out.println("[TotemSystem] ВРЕМЯ! Спавним столб телепортера в мире " +
                    timer.worldKey);
            // One random player from the level is chosen as the centre of the search.
            ServerPlayer targetPlayer = playersInLevel.get(
                    new Random().nextInt(playersInLevel.size()));
            // Only the X and Z of the location found matter, because buildTeleporterColumn
            // discards Y.
            BlockPos spawnXZ = findSpawnLocationNear(level, targetPlayer.blockPosition(),
                    MIN_SPAWN_RADIUS, SPAWN_RADIUS);

            // Строим столб блока телепортера от Y=TELEPORTER_MIN_Y до Y=TELEPORTER_MAX_Y.
            DimPos builtPos = buildTeleporterColumn(level, spawnXZ);
            if (builtPos == null) return;

            // Storing the base position lets a later rescan find the column if the column section
            // is missing.
            timer.lastSpawnedTeleporterPos = builtPos.pos;
            timer.teleporterAutoSpawned    = true;
            saveTimerData();

            // Сообщаем координаты в виде "X 300 Z"
            BlockPos base = builtPos.pos;
            // Every player in the level receives the column's X and Z in chat, with the fixed
            // height 300 between them.
            Component coordMsg = Component
                    .literal(base.getX() + " 300 " + base.getZ())
                    .withStyle(ChatFormatting.WHITE);
            for (ServerPlayer player : level.players()) {
                player.sendSystemMessage(coordMsg);
            }
            System.out.println("[TotemSystem] Столб телепортера успешно появился!");
        }
    }

    // ═══════════════════════════════════════════════════════════════════════
    // ИЗМЕРЕНИЕ ERROR
    // ═══════════════════════════════════════════════════════════════════════

    /**
     * Однократная инициализация измерения error: строит тотем на твёрдой
     * поверхности (если в измерении ещё нет тотема) и колонну возврата
     * в overworld. Ничего не делает, пока измерение не загружено.
     */
    private static synchronized void initializeErrorDimensionIfNeeded() {
        // The flag is checked and set inside a synchronized method, so setup runs at most once per
        // server run even though onServerTick and onPlayerTick both call it. The flag stays unset
        // until the dimension is loaded, so later calls can retry.
        if (errorDimensionInitialized) return;
        if (server == null) return;
        ServerLevel errorLevel = server.getLevel(ERROR_DIMENSION_KEY);
        if (errorLevel == null) return;
        errorDimensionInitialized = true;

        // Тотем в error строится автоматически, если его ещё нет
        if (!hasAnyTotemInDimension(errorLevel)) {
            // A totem is built only if no totem, active or activated, is already recorded in the
            // error dimension, so a totem reloaded at start prevents a second one.
            BlockPos totemSpot = findSolidSurfaceInErrorDimension(errorLevel, ERROR_ENTRY_POS,
                    TOTEM_SPAWN_RADIUS_IN_ERROR);
            buildTotem(errorLevel, totemSpot);
            System.out.println("[TotemSystem] Тотем создан в измерении error на " + totemSpot);
        }

        // Колонна возврата в overworld — если ещё не построена
        DimPos returnColumnKey = new DimPos(ERROR_DIMENSION_KEY,
            new BlockPos(ERROR_RETURN_COLUMN_XZ.getX(), TELEPORTER_MIN_Y,
                ERROR_RETURN_COLUMN_XZ.getZ()));
        // The key uses base Y TELEPORTER_MIN_Y, the same form buildTeleporterColumn records, so
        // contains also finds a column built in an earlier run and loaded at start.
        if (!activeTeleporterColumns.contains(returnColumnKey)) {
            // buildTeleporterColumn ignores the Y of 0 given here.
            buildTeleporterColumn(errorLevel, new BlockPos(
                ERROR_RETURN_COLUMN_XZ.getX(), 0, ERROR_RETURN_COLUMN_XZ.getZ()));
            System.out.println("[TotemSystem] Столб возврата создан в измерении error на X=10 Z=10");
        }
    }

    /**
     * Compares dimension id strings, as hasAnyTeleporterInDimension does for columns.
     */
    private static boolean hasAnyTotemInDimension(ServerLevel level) {
        String dimKey = level.dimension().location().toString();
        for (DimPos pos : totemLocations.keySet()) {
            if (pos.dimensionKeyString().equals(dimKey)) return true;
        }
        return false;
    }

    // ═══════════════════════════════════════════════════════════════════════
    // ЛОГИКА ИГРОКА
    // ═══════════════════════════════════════════════════════════════════════

    /** Телепортация игроков через колонны телепортера
     *  (колонна возврата в error -> overworld, остальные колонны -> error). */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Fires for every player on every tick; client-side players, and any tick before the
        // server is set, are filtered out.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (server == null) return;

        ServerLevel level = player.serverLevel();
        BlockPos playerPos = player.blockPosition();

        // Игрок должен стоять в блоке телепортера
        BlockState standingIn = level.getBlockState(playerPos);
        // Reads the block at the player's feet position, so walking into a column is enough to
        // trigger a teleport.
        if (standingIn.getBlock() != getTeleporterBlock()) return;

        String dimKey = level.dimension().location().toString();

        // Колонна возврата в error -> точка спавна overworld
        if (level.dimension().equals(ERROR_DIMENSION_KEY)
            && playerPos.getX() == ERROR_RETURN_COLUMN_XZ.getX()
            && playerPos.getZ() == ERROR_RETURN_COLUMN_XZ.getZ()) {
            // This branch runs before the column loop. The return column is also in
            // activeTeleporterColumns, so if the order were reversed, a player in it would be sent
            // back to the error entry instead of the overworld.
            ServerLevel overworld = server.overworld();
            BlockPos spawnPos = overworld.getSharedSpawnPos();
            // The player arrives one block above the overworld shared spawn, centred on the block.
            player.teleportTo(overworld,
                spawnPos.getX() + 0.5, spawnPos.getY() + 1, spawnPos.getZ() + 0.5, 0f, 0f);
            level.playSound(null, playerPos, SoundEvents.ENDERMAN_TELEPORT,
                SoundSource.PLAYERS, 1f, 1f);
            overworld.playSound(null, spawnPos, SoundEvents.ENDERMAN_TELEPORT,
                SoundSource.PLAYERS, 1f, 1f);
            return;
        }

        // Любая другая колонна в этом измерении -> error
        for (DimPos columnPos : activeTeleporterColumns) {
            // Any other recorded column whose X and Z match the player's position in the player's
            // current dimension sends the player to the error entry; the column's recorded Y plays
            // no part.
            if (!columnPos.dimensionKeyString().equals(dimKey)) continue;
            if (columnPos.pos.getX() != playerPos.getX()
                || columnPos.pos.getZ() != playerPos.getZ()) continue;

            // Телепортируем в error
            ServerLevel errorLevel = server.getLevel(ERROR_DIMENSION_KEY);
            // If the dimension is not loaded, the player stays put and a message is printed; the
            // check repeats on the next tick while the player remains in the column.
            if (errorLevel == null) {
                System.out.println("[TotemSystem] Измерение miecraft:error не найдено "
                    + "при попытке телепортации!");
                return;
            }

            // Телепорт в точку входа error
            player.teleportTo(errorLevel,
                ERROR_ENTRY_POS.getX() + 0.5, ERROR_ENTRY_POS.getY(), ERROR_ENTRY_POS.getZ() + 0.5,
                0f, 0f);

            // Звук телепортации
            level.playSound(null, playerPos, SoundEvents.ENDERMAN_TELEPORT,
                SoundSource.PLAYERS, 1f, 1f);
            errorLevel.playSound(null, ERROR_ENTRY_POS, SoundEvents.ENDERMAN_TELEPORT,
                SoundSource.PLAYERS, 1f, 1f);

            // Медленное падение на 3 секунды
            player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 60, 0, false, false, true));

            // Сбрасываем таймер авто-спавна для измерения, из которого ушёл игрок
            WorldTimerData timer = worldTimers.get(dimKey);
            // Leaving through a column restarts the source dimension's countdown and clears its
            // stored column position. For example, leaving at game time 50000 makes the next spawn
            // time 68000.
            if (timer != null) {
                timer.teleporterAutoSpawned = false;
                timer.lastSpawnedTeleporterPos = null;
                timer.teleporterSpawnTime = level.getGameTime() + SPAWN_DELAY_TICKS;
                saveTimerData();
            }

            // Запускаем фазу 1 и инициализируем error
            startPhase1IfNeeded();
            // The phase-1 command is issued before the error dimension is initialised; each call
            // does nothing after its first successful run.
            initializeErrorDimensionIfNeeded();
            return;
        }
    }

    // ── Взаимодействие ────
    @SubscribeEvent
    public static void onBlockInteract(PlayerInteractEvent.RightClickBlock event) {
        // Ignored on the client, so insertion and item consumption happen only on the server.
        if (!(event.getLevel() instanceof ServerLevel level)) return;

        BlockPos     pos    = event.getPos();
        // On a server level the interacting player is a ServerPlayer, so the cast holds.
        ServerPlayer player = (ServerPlayer) event.getEntity();
        Block        block  = level.getBlockState(pos).getBlock();

        // Only clicks on the phase block are considered, and only when that block is the centre of
        // an active totem in the same dimension.
        if (block != getPhase1Block()) return;

        String dimKey = level.dimension().location().toString();

        for (DimPos totemPos : activeTotems) {
            if (!totemPos.dimensionKeyString().equals(dimKey)) continue;
            // The centre is CENTER_BLOCK offset from the stored origin, three blocks above the
            // base layer.
            BlockPos centerPos = totemPos.pos.offset(CENTER_BLOCK);
            if (!centerPos.equals(pos)) continue;

            ItemStack heldStack = player.getItemInHand(event.getHand());
            Item heldItem = heldStack.getItem();
            ResourceLocation itemId =
                BuiltInRegistries.ITEM.getKey(heldItem);
            // An item without a registry key yields an empty id, which is not in ACTIVATION_ITEMS.
            String itemIdStr = itemId != null ? itemId.toString() : "";

            // Any other item returns without cancelling, so the normal right-click behaviour still
            // happens.
            if (!ACTIVATION_ITEMS.contains(itemIdStr)) return;

            Set<String> inserted = totemInsertedItems.computeIfAbsent(totemPos,
                k -> ConcurrentHashMap.newKeySet());

            // A shard that is already inserted is refused: the event is cancelled so nothing else
            // happens, and the stack is left untouched.
            if (inserted.contains(itemIdStr)) {
                event.setCanceled(true);
                return;
            }

            // Exactly one item is taken from the stack in the hand used, and then the event is
            // cancelled.
            heldStack.shrink(1);
            event.setCanceled(true);
            level.playSound(null, pos, SoundEvents.END_PORTAL_FRAME_FILL,
                    SoundSource.BLOCKS, 1.0F, 1.0F);

            // The shard is recorded and saved before activation is checked, so the saved progress
            // includes the final shard.
            inserted.add(itemIdStr);
            saveProgressData();

            int progressCount = inserted.size();
            showProgressActionBar(player, progressCount);

            // Example: with three shards already in, the fourth raises the count to 4, which shows
            // "4/4" and activates the totem.
            if (progressCount >= REQUIRED_ITEMS) {
                activateTotem(totemPos, player);
            }
            // The loop ends after the first totem whose centre matches the clicked position.
            return;
        }
    }

    /**
     * Shows "count/REQUIRED_ITEMS" on the player's action bar (the second argument true), for
     * example "2/4".
     */
    private static void showProgressActionBar(ServerPlayer player, int count) {
        MutableComponent msg =
                Component
                        .literal(count + "/" + REQUIRED_ITEMS)
                        .withStyle(Style.EMPTY
                                .withColor(ChatFormatting.WHITE)
                                .withBold(false));
        player.displayClientMessage(msg, true);
    }

    /**
     * Called every 20th tick for each level, so the action bars near active totems are re-sent
     * once a second.
     */
    private static void updateNearbyPlayersProgress(ServerLevel level) {
        if (activeTotems.isEmpty()) return;

        for (DimPos totemPos : activeTotems) {
            if (!totemPos.dimensionKeyString()
                    .equals(level.dimension().location().toString())) continue;

            BlockPos centerPos   = totemPos.pos.offset(CENTER_BLOCK);
            // A totem without a progress entry shows 0, so players see "0/4" as soon as they
            // approach a fresh totem.
            Set<String> inserted = totemInsertedItems.getOrDefault(totemPos,
                    Collections.emptySet());
            int count = inserted.size();

            for (ServerPlayer player : level.players()) {
                // Distance is measured from the player's block position, not from exact player
                // coordinates.
                if (player.blockPosition().closerThan(centerPos, PROGRESS_DISPLAY_RADIUS)) {
                    showProgressActionBar(player, count);
                }
            }
        }
    }

    // ═══════════════════════════════════════════════════════════════════════
    // ПОСТРОЙКА ТОТЕМА
    // ═══════════════════════════════════════════════════════════════════════

    public static DimPos buildTotem(ServerLevel level, BlockPos center) {
        // Outside the error dimension, the base sits at the heightmap surface of the centre's
        // column, replacing the Y of center. In the error dimension, center's Y is used as given,
        // because findSolidSurfaceInErrorDimension already returns the air block above ground.
        int groundY;
        if (level.dimension().equals(ERROR_DIMENSION_KEY)) {
            groundY = center.getY();
        } else {
            groundY = level.getHeight(Heightmap.Types.WORLD_SURFACE,
                center.getX(), center.getZ());
        }
        BlockPos groundPos = new BlockPos(center.getX(), groundY, center.getZ());

        System.out.println("[TotemSystem] Строим тотем на Y=" + groundY +
                " в мире " + level.dimension().location());

        // Vegetation within 17 blocks is cleared first, except in the error dimension.
        if (!level.dimension().equals(ERROR_DIMENSION_KEY)) {
            clearVegetation(level, groundPos, 17);
        }

        // Every schematic entry is set relative to groundPos, and the map's insertion order
        // decides the placement order.
        for (Map.Entry<BlockPos, BlockState> entry : TOTEM_SCHEMATIC.entrySet()) {
            BlockPos  localPos  = entry.getKey();
            BlockState state    = entry.getValue();
            BlockPos  worldPos  = groundPos.offset(localPos);
            // The centre cell gets the phase block looked up at build time, not the gold
            // placeholder from the schematic.
            if (localPos.equals(CENTER_BLOCK)) {
                level.setBlock(worldPos, getPhase1Block().defaultBlockState(), 3);
            } else {
                level.setBlock(worldPos, state, 3);
            }
        }

        level.playSound(null, groundPos, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 2.5F, 0.4F);
        // 100 soul particles are spread evenly on a 4.5-block circle four blocks above the base,
        // one every 3.6 degrees.
        for (int i = 0; i < 100; i++) {
            double angle  = (i / 100.0) * Math.PI * 2;
            double radius = 4.5;
            double x = groundPos.getX() + 0.5 + Math.cos(angle) * radius;
            double z = groundPos.getZ() + 0.5 + Math.sin(angle) * radius;
            level.sendParticles(ParticleTypes.SOUL, x, groundY + 4, z, 1, 0, 0, 0, 0.02);
        }

        // The stored origin is groundPos, the centre of the base layer; every other lookup works
        // with offsets from it.
        DimPos dimPos = DimPos.of(level, groundPos);
        // Building again at an already recorded position replaces its UUID and resets its inserted
        // shards to an empty set.
        totemLocations.put(dimPos, UUID.randomUUID());
        activeTotems.add(dimPos);
        totemInsertedItems.put(dimPos, ConcurrentHashMap.newKeySet());

        // The totem and progress sections are both saved, so the new totem and its empty shard set
        // persist together.
        saveTotemData();
        saveProgressData();

        System.out.println("[TotemSystem] Тотем построен! Позиция: " + dimPos);
        return dimPos;
    }

    // ═══════════════════════════════════════════════════════════════════════
    // ЭФФЕКТ ДУШ — запускается ТОЛЬКО при активации тотема
    // ═══════════════════════════════════════════════════════════════════════
    private static void processSoulEffect(MinecraftServer srv) {
        // Runs every server tick, and each active effect advances one step per call. The whole
        // sequence therefore lasts 280 ticks, which is 14 seconds at 20 ticks per second.
        if (activeSoulEffects.isEmpty()) return;

        List<DimPos> toRemove = new ArrayList<>();
        Random      random   = new Random();

        for (DimPos dimPos : activeSoulEffects) {
            // An effect whose level is not loaded is skipped without advancing.
            ServerLevel level = srv.getLevel(dimPos.dimension);
            if (level == null) continue;

            int progress = soulEffectProgress.getOrDefault(dimPos, 0);
            progress++;
            soulEffectProgress.put(dimPos, progress);

            BlockPos centerPos = dimPos.pos.offset(CENTER_BLOCK);
            double   centerX   = centerPos.getX() + 0.5;
            double   centerY   = centerPos.getY() + 0.5;
            double   centerZ   = centerPos.getZ() + 0.5;

            // Ticks 1 to 199 are the spiral stage, ticks 200 to 279 the rising beam, and tick 280
            // ends the effect.
            if (progress < 200) {
                // ── Фаза 1: спираль + пещерные звуки ────────────────────────
                double t = progress / 200.0;
                // Over the spiral stage the angle makes seven turns, the radius grows from 1.5 to
                // 6.5 and the particle count from 25 to 59. Example at tick 100: t = 0.5, the
                // angle is 7π, the radius is 4.0, and 25 + 17 = 42 particles are sent.
                double angle      = t * Math.PI * 14;
                double radius     = 1.5 + t * 5.0;
                double heightOffset = Math.sin(t * Math.PI * 10) * 2.0;
                int particleCount = 25 + (int)(t * 35);

                // Пещерный звук, высота тона растёт с прогрессом
                if (progress % 20 == 0 && progress > 10) {
                    // The cave sound plays at ticks 20, 40, … 180, and its pitch rises with t; at
                    // tick 100 it is 0.7.
                    float pitch = 0.4f + (float) t * 0.6f;
                    level.playSound(null, centerPos.getX(), centerPos.getY(), centerPos.getZ(),
                            SoundEvents.AMBIENT_CAVE, SoundSource.AMBIENT, 0.8f, pitch);
                }

                for (int i = 0; i < particleCount; i++) {
                    double a = angle + (i / (double) particleCount) * Math.PI * 2;
                    double x = centerX + Math.cos(a) * radius * (1 + t * 0.4);
                    double z = centerZ + Math.sin(a) * radius * (1 + t * 0.4);
                    double y = centerY + Math.sin(a * 0.7) * 2.5 + heightOffset;

                    // Particle types rotate by index: soul, then soul fire flame, then portal.
                    if (i % 3 == 0)       level.sendParticles(ParticleTypes.SOUL, x, y, z, 1, 0, 0, 0, 0.02);
                    else if (i % 3 == 1)  level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, x, y, z, 1, 0, 0, 0, 0.01);
                    else                  level.sendParticles(ParticleTypes.PORTAL, x, y, z, 1, 0, 0, 0, 0.01);
                }

                // Every fifth tick, seven extra soul particles appear at random, within 6 blocks
                // horizontally and up to 2 blocks above or below.
                if (progress % 5 == 0) {
                    for (int i = 0; i < 7; i++) {
                        double a = random.nextDouble() * Math.PI * 2;
                        double r = random.nextDouble() * 6;
                        double x = centerX + Math.cos(a) * r;
                        double z = centerZ + Math.sin(a) * r;
                        double y = centerY + (random.nextDouble() - 0.5) * 4;
                        level.sendParticles(ParticleTypes.SOUL, x, y, z, 1, 0.1, 0.1, 0.1, 0.02);
                    }
                }

                // Plays once, on the effect's first tick, because progress is already 1 after the
                // increment.
                if (progress == 1) {
                    level.playSound(null, centerPos.getX(), centerPos.getY(), centerPos.getZ(),
                            SoundEvents.BEACON_AMBIENT, SoundSource.AMBIENT, 2.5f, 0.2f);
                }

            } else if (progress < 280) {
                // ── Фаза 2: луч вверх + гром ────────────────────────────────
                double t      = (progress - 200) / 80.0;
                // Over ticks 200 to 279, t runs from 0 to 0.9875, so the ring climbs to about 35
                // blocks above the centre while the spread shrinks from 6.0 to about 1.85.
                double height = t * 35;
                double spread = 6.0 * (1 - t * 0.7);

                // The entry sounds play once, on tick 200.
                if (progress == 200) {
                    level.playSound(null, centerPos.getX(), centerPos.getY(), centerPos.getZ(),
                            SoundEvents.BEACON_ACTIVATE, SoundSource.AMBIENT, 3.5f, 0.15f);
                    level.playSound(null, centerPos.getX(), centerPos.getY(), centerPos.getZ(),
                            SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.AMBIENT, 1.5f, 0.4f);
                }

                for (int i = 0; i < 60; i++) {
                    double angle  = (i / 60.0) * Math.PI * 2 + t * 4;
                    double radius = spread * (1 - t * 0.3);
                    double x = centerX + Math.cos(angle) * radius * (1 + t * 0.6);
                    double z = centerZ + Math.sin(angle) * radius * (1 + t * 0.6);
                    double y = centerY + height + Math.sin(angle * 0.5) * 0.5;

                    level.sendParticles(ParticleTypes.SOUL, x, y, z, 1, 0.1, 0.1, 0.1, 0.02);
                    if (i % 2 == 0)
                        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, x, y, z, 1, 0.1, 0.1, 0.1, 0.01);
                }

                // t is at least 0.95 for ticks 276 to 279, so the burst over 180 scattered
                // positions, about 33 to 39 blocks up, and its two sounds repeat on each of those
                // four ticks.
                if (t >= 0.95) {
                    for (int i = 0; i < 180; i++) {
                        double x = centerX + (random.nextDouble() - 0.5) * 14;
                        double y = centerY + 33 + random.nextDouble() * 6;
                        double z = centerZ + (random.nextDouble() - 0.5) * 14;
                        level.sendParticles(ParticleTypes.SOUL, x, y, z, 1, 0.5, 0.5, 0.5, 0.06);
                        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, x, y, z, 1, 0.5, 0.5, 0.5, 0.06);
                        if (i % 2 == 0)
                            level.sendParticles(ParticleTypes.PORTAL, x, y, z, 1, 0.5, 0.5, 0.5, 0.04);
                    }
                    level.playSound(null, centerPos.getX(), centerPos.getY(), centerPos.getZ(),
                            SoundEvents.BEACON_DEACTIVATE, SoundSource.AMBIENT, 3.5f, 0.1f);
                    level.playSound(null, centerPos.getX(), centerPos.getY(), centerPos.getZ(),
                            SoundEvents.FIREWORK_ROCKET_BLAST, SoundSource.AMBIENT, 2.5f, 0.4f);
                }

            } else {
                // ── Эффект завершён ──────────────────────────────────────────
                toRemove.add(dimPos);
                // Completion is recorded before checkAndStartPhase runs, because that method
                // refuses totems that are not in effectsCompleted.
                effectsCompleted.add(dimPos);
                System.out.println("[TotemSystem] Эффект завершён для тотема " + dimPos);
                checkAndStartPhase(dimPos);
            }
        }

        // Finished totems are removed after the loop together with their progress counters, so a
        // later activation restarts at 0.
        for (DimPos pos : toRemove) {
            activeSoulEffects.remove(pos);
            soulEffectProgress.remove(pos);
        }
    }

    /**
     * Runs once per totem per activation: phaseStartedFor is marked before any command is sent, so
     * repeated calls return early.
     */
    private static void checkAndStartPhase(DimPos dimPos) {
        if (phaseStartedFor.contains(dimPos)) return;
        if (!effectsCompleted.contains(dimPos)) return;
        phaseStartedFor.add(dimPos);

        // Если фаза 1 ещё не запущена — запускаем прямо сейчас
        if (!phase1Started) {
            // Ensures the phase-1 command is issued before phase 2 even if no player has used a
            // column in this server run.
            System.out.println("[TotemSystem] Фаза 1 не была запущена до активации тотема — запускаем её сейчас.");
            startPhase1IfNeeded();
        }

        System.out.println("[TotemSystem] Эффект для тотема " + dimPos + " завершён! Запускаем Фазу 2!");
        // The phase-2 command is issued once for each totem whose effect completes.
        startPhase2Silent();
    }

    private static void activateTotem(DimPos dimPos, ServerPlayer player) {
        // Only active totems can activate, so a second call for the same totem does nothing.
        if (!activeTotems.contains(dimPos)) return;

        // Registering the effect here lets processSoulEffect pick it up on its next run; any
        // earlier completion markers for this totem are cleared first.
        activeSoulEffects.add(dimPos);
        soulEffectProgress.put(dimPos, 0);
        effectsCompleted.remove(dimPos);
        phaseStartedFor.remove(dimPos);

        // The message goes to the action bar of every online player, in any dimension.
        MutableComponent actionBarMsg =
            Component
                .literal("\u00a74\u00a7l\u00a1Algo se ha despertado en las profundidades de Internet, algo muy malvado!")
                .withStyle(ChatFormatting.DARK_RED);

        if (server != null) {
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                p.displayClientMessage(actionBarMsg, true);
            }
        }

        // Moving the totem out of activeTotems stops further shard insertion and its progress
        // display; saveTotemData then writes it with active=false.
        activeTotems.remove(dimPos);
        activatedTotems.add(dimPos);

        if (server != null) {
            // Each player hears the sound at their own position, in their own level.
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                p.level().playSound(null, p.blockPosition(),
                        SoundEvents.BEACON_POWER_SELECT, SoundSource.AMBIENT, 1f, 0.5f);
            }
        }

        saveTotemData();
    }

    // ═══════════════════════════════════════════════════════════════════════
    // ЗАПУСК ФАЗ
    // ═══════════════════════════════════════════════════════════════════════

    /**
     * ФАЗА 1 — запускается при первом попадании игрока в error
     * (или после эффекта активации тотема). Срабатывает только один раз.
     */
    private static synchronized void startPhase1IfNeeded() {
        // The volatile flag is tested and set inside a synchronized method, so the command runs
        // once per server run. The flag is not saved, so after a restart the command is issued
        // again at the next trigger.
        if (phase1Started) return;
        phase1Started = true;
        System.out.println("[TotemSystem] Игрок впервые попал в measurement error — запускаем Фазу 1!");
        startPhase1Silent();
    }

    private static void startPhase1Silent() {
        if (server != null) {
            // Runs the command text with the server's own command source; its effect depends on
            // whatever registers that command.
            server.getCommands().performPrefixedCommand(
                    server.createCommandSourceStack(),
                    "tsn phase set 1"
            );
        }
    }

    /**
     * Same as startPhase1Silent, with a different phase argument.
     */
    private static void startPhase2Silent() {
        if (server != null) {
            server.getCommands().performPrefixedCommand(
                    server.createCommandSourceStack(),
                    "tsn phase set 2"
            );
        }
    }

    // ═══════════════════════════════════════════════════════════════════════
    // СОХРАНЕНИЕ / ЗАГРУЗКА
    // ═══════════════════════════════════════════════════════════════════════

    private static void saveTotemData() {
        // Rewrites "totemsData" from totemLocations; "active" records whether each totem is still
        // in activeTotems.
        if (server == null) return;
        try {
            JsonArray array = new JsonArray();
            for (Map.Entry<DimPos, UUID> entry : totemLocations.entrySet()) {
                DimPos dimPos = entry.getKey();
                JsonObject obj = new JsonObject();
                obj.addProperty("dimension", dimPos.dimensionKeyString());
                obj.addProperty("x", dimPos.pos.getX());
                obj.addProperty("y", dimPos.pos.getY());
                obj.addProperty("z", dimPos.pos.getZ());
                obj.addProperty("uuid",   entry.getValue().toString());
                obj.addProperty("active", activeTotems.contains(dimPos));
                array.add(obj);
            }
            SharedDataStore.setSection("totemsData", array);
        } catch (Exception e) {
            System.out.println("[TotemSystem] Ошибка сохранения тотемов: " + e.getMessage());
        }
    }

    private static void loadTotemData() {
        if (server == null) return;
        if (!SharedDataStore.hasSection("totemsData")) return;
        try {
            JsonArray array = SharedDataStore.getArray("totemsData");
            for (JsonElement el : array) {
                JsonObject obj    = el.getAsJsonObject();
                int        x      = obj.get("x").getAsInt();
                int        y      = obj.get("y").getAsInt();
                int        z      = obj.get("z").getAsInt();
                UUID       uuid   = UUID.fromString(obj.get("uuid").getAsString());
                // x, y, z, uuid and active are required. If one is missing, the exception skips
                // the rest of the array, and the totems loaded before it stay loaded.
                boolean    active = obj.get("active").getAsBoolean();

                // Entries without a dimension field are treated as overworld totems.
                String dimensionStr = obj.has("dimension") ? obj.get("dimension").getAsString() :
                        "minecraft:overworld";
                ResourceKey<Level> dimensionKey = ResourceKey.create(
                        Level.OVERWORLD.registryKey(),
                        ResourceLocation.parse(dimensionStr));

                BlockPos pos    = new BlockPos(x, y, z);
                DimPos dimPos   = new DimPos(dimensionKey, pos);
                totemLocations.put(dimPos, uuid);
                // A totem saved with active=false is restored as activated, and no soul effect is
                // resumed for it.
                if (active) activeTotems.add(dimPos);
                else        activatedTotems.add(dimPos);
            }
            System.out.println("[TotemSystem] Загружено тотемов: " + totemLocations.size());
        } catch (Exception e) {
            System.out.println("[TotemSystem] Ошибка загрузки тотемов: " + e.getMessage());
        }
    }

    // ═══════════════════════════════════════════════════════════════════════
    // СОБЫТИЯ ЖИЗНИ СЕРВЕРА
    // ═══════════════════════════════════════════════════════════════════════

    @SubscribeEvent
    public static void onServerStart(ServerStartingEvent event) {
        // Static fields keep their values for as long as the class stays loaded, so the
        // collections, flags and block caches are reset here before loading. Without this, data
        // from a previous server run in the same JVM would mix with this one.
        server = event.getServer();
        SharedDataStore.setServer(server);
        totemLocations.clear();
        activeTotems.clear();
        activatedTotems.clear();
        soulEffectProgress.clear();
        activeSoulEffects.clear();
        effectsCompleted.clear();
        phaseStartedFor.clear();
        worldTimers.clear();
        totemInsertedItems.clear();
        activeTeleporterColumns.clear();
        teleporterColumnBase.clear();
        errorDimensionInitialized = false;
        phase1Started = false;
        // Сбрасываем кэш блоков телепортера и фазы для нового мира
        TELEPORTER_BLOCK = null;
        // Both block caches are cleared, so the next lookup reads this server's registry.
        PHASE_1_BLOCK = null;

        // Order matters: timers load before teleporter data because the column migration reads
        // lastSpawnedTeleporterPos from them.
        loadTotemData();
        loadTimerData();
        loadProgressData();
        loadTeleporterData();

        System.out.println("[TotemSystem] Система тотемов запущена! Тотемы: "
                + totemLocations.size() + ", Таймеры миров: " + worldTimers.size()
                + ", Столбы телепортера: " + activeTeleporterColumns.size());
    }

    /**
     * Runs after each server tick.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (server == null) return;

        // Effects and slow falling run every tick; the timer and progress checks below run only
        // every TICK_CHECK_INTERVAL ticks.
        processSoulEffect(server);
        maintainErrorDimensionSlowFalling();

        totemTickCounter++;

        // Example: with an interval of 20, the counter counts 1 to 20, the checks run on the
        // twentieth tick, and the counter resets to 0.
        if (totemTickCounter >= TICK_CHECK_INTERVAL) {
            totemTickCounter = 0;
            for (ServerLevel level : server.getAllLevels()) {
                checkAutoSpawnTeleporter(level);
                updateNearbyPlayersProgress(level);
            }
        }

        // Повторяем попытку инициализации error, пока измерение не будет загружено
        if (!errorDimensionInitialized) {
            // Retried every tick until the error dimension is loaded and its setup has run once.
            initializeErrorDimensionIfNeeded();
        }
    }

    /**
     * Keeps slow falling on every player in the error dimension for as long as they stay there.
     */
    private static void maintainErrorDimensionSlowFalling() {
        if (server == null) return;
        // Обновляем медленное падение игрокам в error, когда эффект почти истёк
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (!player.level().dimension().equals(ERROR_DIMENSION_KEY)) continue;
            MobEffectInstance current = player.getEffect(MobEffects.SLOW_FALLING);
            // When the effect is gone or 10 or fewer ticks remain, a fresh 30-tick instance is
            // applied. After the 60-tick arrival effect, it is therefore renewed at 10 ticks
            // remaining and then about every 20 ticks.
            if (current == null || current.getDuration() <= 10) {
                // The flags mean not ambient, no particles and icon shown, matching the effect
                // given on arrival.
                player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, ERROR_SLOW_FALLING_REFRESH_TICKS, 0, false, false, true));
            }
        }
    }
}
