package net.mcreator.miecraft;

import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber
public class NullJampscaryKill {

    private static final Random RANDOM = new Random();
    private static MinecraftServer cachedServer = null;

    private static final ResourceKey<Level> RUIN_DIMENSION_KEY = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse("miecraft:ruin"));
    private static final ResourceLocation TELEPORTER_BLOCK_ID = ResourceLocation.parse("miecraft:teleporter");
    private static final ResourceLocation RUIN_TELEPORTER_BLOCK_ID = ResourceLocation.parse("miecraft:telepoeterstatua");
    private static final ResourceLocation RUIN_BLOCK_ID = ResourceLocation.parse("miecraft:ruin_block");
    /**
     * Position maps are keyed by immutable positions. A name map and its dimension map are always
     * written with the same key.
     */
    private static final Map<BlockPos, String> teleporterMap = new ConcurrentHashMap<>();
    private static final Map<BlockPos, ResourceLocation> teleporterDimensionMap = new ConcurrentHashMap<>();
    private static final Map<BlockPos, String> ruinTeleporterMap = new ConcurrentHashMap<>();
    private static final Map<BlockPos, ResourceLocation> ruinTeleporterDimensionMap = new ConcurrentHashMap<>();
    /**
     * Last ruin-teleporter use per player, in wall-clock milliseconds.
     */
    private static final Map<UUID, Long> lastRuinTeleporterUseTime = new ConcurrentHashMap<>();

    private static void placeRuinPlatformAndBlock(ServerLevel ruinLevel, BlockPos playerFeetPos) {
        try {
            Block ruinBlock = BuiltInRegistries.BLOCK.get(RUIN_BLOCK_ID);
            // An unknown id is checked as air as well as null, and that case falls back to the
            // statuu block. With neither present, nothing is placed.
            if (ruinBlock == null || ruinBlock == Blocks.AIR) {
                System.out.println("[RuinTeleporter] Блок miecraft:ruin_block не зарегистрирован, пробуем statuu");
                ruinBlock = BuiltInRegistries.BLOCK.get(ResourceLocation.parse("miecraft:statuu"));
                if (ruinBlock == null || ruinBlock == Blocks.AIR) {
                    System.out.println("[RuinTeleporter] Блок statuu также не найден!");
                    return;
                }
            }
            // The platform is one block under the player's feet, so the player stands on its
            // middle plank.
            BlockPos platformCenter = playerFeetPos.below();
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    BlockPos platformPos = platformCenter.offset(dx, 0, dz);
                    ruinLevel.setBlock(platformPos, Blocks.OAK_PLANKS.defaultBlockState(), 3);
                }
            }
            Direction[] sideDirections = {Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST};
            Direction chosenSide = sideDirections[RANDOM.nextInt(sideDirections.length)];
            // Offset is -1, 0 or 1, so the ruin block replaces one of the three planks on the
            // chosen edge, possibly a corner.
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
            boolean ceilingExit = RANDOM.nextDouble() < 0.01;
            // The side exit mirrors the ruin block: same lateral offset, opposite edge. For
            // example, a ruin block on NORTH with offset 1 sits at (1,0,-1) from the centre, so
            // the exit goes on SOUTH at (1,0,1).
            if (!ceilingExit) {
                // Ставим выход сбоку (обычно)
                placeRuinExitTeleporter(ruinLevel, platformCenter, opposite(chosenSide), lateralOffset, false);
            }
            // Запускаем структуру дома с указанием позиции блока руин как центра
            StructureGenerator.triggerHouseGeneration(ruinLevel, ruinPos.immutable());
            // Если выпал потолочный выход — ставим его с задержкой после запуска генерации дома
            if (ceilingExit) {
                // The ceiling exit waits about one second after house generation starts. The sleep
                // runs on a thread from NullTimerRegistry, and the block is placed back on the
                // server thread through execute. If that thread is interrupted, or the registry is
                // no longer active, no exit is placed at all.
                final ServerLevel finalRuinLevel = ruinLevel;
                final BlockPos finalPlatformCenter = platformCenter;
                final Direction finalOpposite = opposite(chosenSide);
                final int finalLateralOffset = lateralOffset;
                // The server is read again inside the lambda when it runs, not captured here.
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
     * Only horizontal directions are swapped. UP and DOWN come back unchanged.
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
                exitPos = platformCenter.above(5);
                System.out.println("[RuinTeleporter] Выпал редкий шанс (1%) — выход из руин встраивается в потолок на " + exitPos);
            } else {
                // Сбоку (обычно) — напротив блока руин
                switch (side) {
                    case NORTH: exitPos = platformCenter.offset(lateralOffset, 0, -1); break;
                    case SOUTH: exitPos = platformCenter.offset(lateralOffset, 0, 1); break;
                    case WEST:  exitPos = platformCenter.offset(-1, 0, lateralOffset); break;
                    case EAST:  exitPos = platformCenter.offset(1, 0, lateralOffset); break;
                    // Any non-horizontal side ends up on the east edge.
                    default:    exitPos = platformCenter.offset(1, 0, lateralOffset); break;
                }
            }
            ruinLevel.setBlock(exitPos, exitBlock.defaultBlockState(), 3);
            BlockPos immutableExitPos = exitPos.immutable();
            // The exit is registered under an immutable key in both ruin maps and saved on every
            // placement.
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
        UUID uuid = player.getUUID();
        long now = System.currentTimeMillis();
        Long lastUse = lastRuinTeleporterUseTime.get(uuid);
        // A second activation within 1500 ms of the last one is ignored. Used at 10000 ms, a use
        // at 11200 is dropped and one at 11500 goes through.
        if (lastUse != null && now - lastUse < 1500L) return;
        // The timestamp is stored before the direction is chosen, so entering and leaving share
        // one cooldown per player.
        lastRuinTeleporterUseTime.put(uuid, now);

        // Inside the ruin dimension every ruin teleporter leads out, whether or not its position
        // is in ruinTeleporterMap.
        if (player.level().dimension().equals(RUIN_DIMENSION_KEY)) {
            exitRuinDimension(player);
            return;
        }

        // The structure name is only used for the log line. Unregistered positions show as
        // "unknown".
        String structureName = ruinTeleporterMap.getOrDefault(pos.immutable(), "unknown");
        System.out.println("[RuinTeleporter] Игрок " + player.getName().getString() + " активировал телепортер руин (структура: " + structureName + ") на " + pos);
        teleportToRuin(player);
    }

    private static void exitRuinDimension(ServerPlayer player) {
        // With no cached server the player stays where they are.
        if (cachedServer == null) return;
        ServerLevel overworld = cachedServer.getLevel(Level.OVERWORLD);
        if (overworld == null) {
            System.out.println("[RuinTeleporter] Overworld не найден, выход из руин отменён");
            return;
        }
        BlockPos spawnPos = overworld.getSharedSpawnPos();
        // Clears the spawn block and the two above it so the player has room for feet and head.
        for (int y = 0; y < 3; y++) {
            BlockPos clearPos = spawnPos.above(y);
            if (!overworld.getBlockState(clearPos).isAir()) {
                overworld.setBlock(clearPos, Blocks.AIR.defaultBlockState(), 3);
            }
        }
        // Lands on the block centre and keeps the player's current facing.
        player.teleportTo(overworld, spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5, player.getYRot(), player.getXRot());
        System.out.println("[RuinTeleporter] Игрок " + player.getName().getString() + " вышел из измерения руин обратно в overworld на " + spawnPos);
    }

    // ── Сканирование структур на телепортеры ──

    private static void scanStructureForTeleporters(ServerLevel level, BlockPos structureOrigin, String structureName) {
        try {
            Block teleporterBlock = BuiltInRegistries.BLOCK.get(TELEPORTER_BLOCK_ID);
            if (teleporterBlock == null || teleporterBlock == Blocks.AIR) {
                System.out.println("[Teleporter] Блок miecraft:teleporter не зарегистрирован, пропуск сканирования");
                return;
            }
            // The scan covers 33 x 33 columns and 21 layers (-4 to 16), which is 22869 block reads
            // per call.
            int r = 16;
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
            // Data is saved only when at least one teleporter was found.
            if (found > 0) {
                saveTeleporterData();
                System.out.println("[Teleporter] Всего найдено телепортеров в структуре '" + structureName + "': " + found);
            }
        } catch (Exception e) {
            System.out.println("[Teleporter] Ошибка сканирования структуры на телепортеры: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private static void scanStructureForRuinTeleporters(ServerLevel level, BlockPos structureOrigin, String structureName) {
        try {
            Block teleporterBlock = BuiltInRegistries.BLOCK.get(RUIN_TELEPORTER_BLOCK_ID);
            if (teleporterBlock == null || teleporterBlock == Blocks.AIR) {
                System.out.println("[RuinTeleporter] Блок miecraft:telepoeterstatua не зарегистрирован, пропуск сканирования");
                return;
            }
            int r = 16;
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
        // Runs only on the server side and only for server players.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        BlockPos pos = event.getPos();
        BlockState state = level.getBlockState(pos);
        Block teleporterBlock = BuiltInRegistries.BLOCK.get(TELEPORTER_BLOCK_ID);
        if (teleporterBlock == null || teleporterBlock == Blocks.AIR) return;

        if (state.getBlock() == teleporterBlock) {
            // Cancelling stops the block's normal right-click use so only the teleport happens.
            event.setCanceled(true);
            handleTeleporterInteraction(player, pos.immutable());
        }
    }

    @SubscribeEvent
    public static void onPlayerTouchTeleporter(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Runs every player tick, so it returns early when no teleporters are known.
        if (teleporterMap.isEmpty()) return;

        ServerLevel level = player.serverLevel();
        BlockPos feetPos = player.blockPosition();
        BlockPos belowPos = feetPos.below();
        BlockPos headPos = feetPos.above();

        Block teleporterBlock = BuiltInRegistries.BLOCK.get(TELEPORTER_BLOCK_ID);
        if (teleporterBlock == null || teleporterBlock == Blocks.AIR) return;

        BlockPos checkPos = null;
        // Checked in order feet, below, head. Only the first match is handled each tick.
        if (level.getBlockState(feetPos).getBlock() == teleporterBlock) {
            checkPos = feetPos.immutable();
        } else if (level.getBlockState(belowPos).getBlock() == teleporterBlock) {
            checkPos = belowPos.immutable();
        } else if (level.getBlockState(headPos).getBlock() == teleporterBlock) {
            checkPos = headPos.immutable();
        }

        // Touching only fires for teleporter blocks recorded in teleporterMap. Right-clicking
        // accepts any teleporter block.
        if (checkPos != null && teleporterMap.containsKey(checkPos)) {
            handleTeleporterInteraction(player, checkPos);
        }
    }
}
