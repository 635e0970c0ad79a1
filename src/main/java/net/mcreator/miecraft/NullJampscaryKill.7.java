package net.mcreator.miecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber
public class NullJampscaryKill {
	/**
	 * All state is static and shared by every player and level; times are in milliseconds from
	 * System.currentTimeMillis.
	 */
	private static long lastNullSpawnTime = 0;
	private static boolean nullSpawned = false;
	private static final Random RANDOM = new Random();
	private static int tickCounter = 0;
	private static long lastMessageTime = 0;
	private static long lastSongTime = 0;
	/**
	 * Stays null until a server is stored; methods that need it return early while it is null.
	 */
	private static MinecraftServer cachedServer = null;
	// ===== RUN эвент =====
	private static final Map<UUID, RunData> runData = new ConcurrentHashMap<>();
	private static long lastRunTime = 0; // глобальное время последнего запуска RUN (для таймера)

    private static final Map<BlockPos, String> teleporterMap = new ConcurrentHashMap<>();
    private static final Map<BlockPos, String> ruinTeleporterMap = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> lastTeleporterUseTime = new ConcurrentHashMap<>();

	
    private static void handleTeleporterInteraction(ServerPlayer player, BlockPos pos) {
        UUID uuid = player.getUUID();
        long now = System.currentTimeMillis();
        Long lastUse = lastTeleporterUseTime.get(uuid);
        // Per-player cooldown of 1500 ms. The timestamp is stored before teleporting, so calls
        // within that window are ignored even if the teleport does nothing.
        if (lastUse != null && now - lastUse < 1500) return;
        lastTeleporterUseTime.put(uuid, now);

        // Map keys are immutable positions, so the lookup uses an immutable copy too.
        String structureName = teleporterMap.getOrDefault(pos.immutable(), "unknown");
        System.out.println("[Teleporter] Игрок " + player.getName().getString() + " активировал телепортер (структура: " + structureName + ") на " + pos);
        teleportToHomes(player);
    }

    @SubscribeEvent
    public static void onRuinTeleporterRightClick(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        BlockPos pos = event.getPos();
        BlockState state = level.getBlockState(pos);
        Block teleporterBlock = BuiltInRegistries.BLOCK.get(RUIN_TELEPORTER_BLOCK_ID);
        // An id missing from the block registry resolves to air, and this check keeps every air
        // block from counting as a teleporter.
        if (teleporterBlock == null || teleporterBlock == Blocks.AIR) {
            return;
        }

        if (state.getBlock() == teleporterBlock) {
            // Cancelling stops the normal right-click handling of the block, so only the
            // teleporter action runs.
            event.setCanceled(true);
            handleRuinTeleporterInteraction(player, pos.immutable());
        }
    }

    @SubscribeEvent
    public static void onPlayerTouchRuinTeleporter(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Runs every player tick, so it skips all block lookups while no ruin teleporters are
        // registered.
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
        // Feet, then below, then head; the first match wins, so only one teleporter position is
        // handled per tick.
        if (level.getBlockState(feetPos).getBlock() == teleporterBlock) {
            checkPos = feetPos.immutable();
        } else if (level.getBlockState(belowPos).getBlock() == teleporterBlock) {
            checkPos = belowPos.immutable();
        } else if (level.getBlockState(headPos).getBlock() == teleporterBlock) {
            checkPos = headPos.immutable();
        }

        // A teleporter block only works if its position is registered in ruinTeleporterMap; the
        // same block placed anywhere else does nothing.
        if (checkPos != null && ruinTeleporterMap.containsKey(checkPos)) {
            handleRuinTeleporterInteraction(player, checkPos);
        }
    }

	
	private static void startRunEvent(ServerPlayer player) {
		if (!Telegramcontrolmod.isPhase1OrHigher()) return;
        UUID uuid = player.getUUID();
        // Restarts are blocked for 30000 ms after the last start for this player; after that the
        // old entry is replaced.
        if (runData.containsKey(uuid)) {
            RunData data = runData.get(uuid);
            long elapsed = System.currentTimeMillis() - data.startTime;
            if (elapsed < 30000) return;
        }
        RunData data = new RunData();
        runData.put(uuid, data);
        
        player.sendSystemMessage(Component.literal("RUN"));
        // 600 ticks is 30 s, matching the restart cooldown; amplifier 1 is Speed II.
        player.addEffect(new MobEffectInstance(
            MobEffects.MOVEMENT_SPEED, 600, 1, false, true, true
        ));
        
        try {
            String command = "playsound miecraft:ee master " + player.getName().getString() + " ~ ~ ~ 1 1";
            // The command runs as the player with output suppressed, so the player sees no command
            // feedback in chat.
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

	
	// ===== Таймеры для редких событий =====
	private static long lastWhyEventTime = 0;
	private static long nextWhyEventDelay = 0;
	private static long lastOpenGlEventTime = 0;
	private static long nextOpenGlEventDelay = 0;
	private static long lastLightningEventTime = 0;
	private static long nextLightningEventDelay = 0;
	// Для дверей/люков
	private static long nextDoorToggleTime = 0; // следующее время переключения
	// ===== Автоматическая генерация структур =====
	private static final List<String> MANDATORY_STRUCTURE_NAMES = List.of("house", "pik", "statua", "hause2");
	private static final List<String> SIDE_STRUCTURE_NAMES = List.of("portal", "maboi", "fire", "teserakt");
	private static long lastMandatoryStructureSpawnTime = 0;
	private static long lastSideStructureSpawnTime = 0;
	private static volatile long currentMandatoryStructureIntervalMs = -1;
	private static volatile long currentSideStructureIntervalMs = -1;
	// Список активных зон спавна структур
	private static final List<AABB> spawnedStructureZones = new CopyOnWriteArrayList<>();

    private static final ResourceLocation RUIN_TELEPORTER_BLOCK_ID = 
        ResourceLocation.parse("miecraft:telepoeterstatua");

	/**
	 * Per-player state of a RUN event, keyed by UUID in runData.
	 */
	private static class RunData {
        long startTime;
        boolean speedGiven;
        boolean teleported;
        RunData() {
            this.startTime = System.currentTimeMillis();
            this.speedGiven = false;
            this.teleported = false;
        }
    }
	
	private static void rollNextDoorToggleTime() {
        // nextInt(91) gives 0..90, so the delay is 30..120 seconds.
        int seconds = 30 + RANDOM.nextInt(91); // 30..120
        nextDoorToggleTime = System.currentTimeMillis() + seconds * 1000L;
    }

    private static boolean isDoorOrTrapdoor(BlockState state) {
        Block block = state.getBlock();
        return block instanceof DoorBlock || block instanceof TrapDoorBlock;
    }
    
    private static void performRandomDoorTrapdoorToggle() {
        performDoorTrapdoorToggle(null);
    }

    /**
     * Переключает двери/люки в радиусе 32 блоков.
     * @param forceOpen если null - случайно (3-8 штук переключить в противоположную), 
     *                  если true - открыть все, если false - закрыть все.
     */
    private static void performDoorTrapdoorToggle(Boolean forceOpen) {
        if (cachedServer == null) return;
        List<BlockPos> candidates = new ArrayList<>();
        Set<BlockPos> seen = new HashSet<>();

        for (ServerLevel level : cachedServer.getAllLevels()) {
            for (ServerPlayer player : level.players()) {
                BlockPos center = player.blockPosition();
                // Steps of 2 sample every other column: 33 x 33 columns x 13 heights = 14157
                // positions per player.
                for (int x = -32; x <= 32; x += 2) {
                    for (int z = -32; z <= 32; z += 2) {
                        for (int y = -6; y <= 6; y++) {
                            BlockPos pos = center.offset(x, y, z);
                            // The seen set stops a position from being read twice when players'
                            // areas overlap.
                            if (seen.add(pos)) {
                                BlockState state = level.getBlockState(pos);
                                if (isDoorOrTrapdoor(state)) {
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
            togglesToDo = 3 + RANDOM.nextInt(6);
            togglesToDo = Math.min(togglesToDo, candidates.size());
        } else {
            // Для принудительного изменения – обрабатываем все в списке
            togglesToDo = candidates.size();
        }

        for (int i = 0; i < togglesToDo; i++) {
            BlockPos pos = candidates.get(i);
            // Candidates are stored without their level, so the level is looked up again and the
            // block is checked again in case it changed.
            ServerLevel level = findLevelForPos(pos);
            if (level == null) continue;
            BlockState state = level.getBlockState(pos);
            if (!isDoorOrTrapdoor(state)) continue;

            boolean wasOpen = state.hasProperty(BlockStateProperties.OPEN) && state.getValue(BlockStateProperties.OPEN);

            // In forced mode, blocks already in the target state are skipped, so they make no
            // sound.
            if (forceOpen != null && wasOpen == forceOpen) continue;

            BlockState newState;
            if (forceOpen == null) {
                newState = state.cycle(BlockStateProperties.OPEN);
            } else {
                newState = state.setValue(BlockStateProperties.OPEN, forceOpen);
            }
            // Flag 3 updates neighbours and sends the change to clients.
            level.setBlock(pos, newState, 3);

            SoundEvent sound;
            if (state.getBlock() instanceof TrapDoorBlock) {
                // The sound follows the state before the change; trapdoors of any kind get the
                // iron trapdoor sounds and doors the wooden door sounds.
                sound = wasOpen ? SoundEvents.IRON_TRAPDOOR_CLOSE : SoundEvents.IRON_TRAPDOOR_OPEN;
            } else {
                sound = wasOpen ? SoundEvents.WOODEN_DOOR_CLOSE : SoundEvents.WOODEN_DOOR_OPEN;
            }
            level.playSound(null, pos, sound, SoundSource.BLOCKS, 1.0f, 1.0f);
        }
    }

    // Вспомогательный метод найти уровень по позиции
    private static ServerLevel findLevelForPos(BlockPos pos) {
        if (cachedServer == null) return null;
        for (ServerLevel level : cachedServer.getAllLevels()) {
            for (ServerPlayer player : level.players()) {
                // A range of 36 covers the 32-block scan around each player. If no player is that
                // close, the overworld is used.
                if (player.blockPosition().closerThan(pos, 36)) {
                    return level;
                }
            }
        }
        return cachedServer.overworld(); // fallback
    }
	
	
	
	// === Спавн структур ===
    private static boolean isOnSurface(ServerLevel level, BlockPos pos) {
        BlockState above = level.getBlockState(pos.above());
        BlockState below = level.getBlockState(pos.below());
        // Needs a solid, non-fluid block below and air at one and two blocks above; pos itself is
        // not checked.
        return below.blocksMotion() && !below.is(Blocks.WATER) && !below.is(Blocks.LAVA) &&
               above.isAir() && level.getBlockState(pos.above(2)).isAir();
    }

    private static BlockPos getSurfacePosition(ServerLevel level, int x, int z) {
        int y = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);
        BlockPos pos = new BlockPos(x, y, z);
        if (isOnSurface(level, pos)) {
            return pos;
        }
        return null;
    }

    private static BlockPos findStructureSpawnPosition(ServerLevel level, BlockPos center, String structureName) {
        int searchRadius = 200;
        for (int attempt = 0; attempt < 20; attempt++) {
            // Offsets fall in -200..200 on each axis. Spots closer than 30 blocks (distSqr < 900,
            // height included) are rejected, and 20 failed tries return null.
            int dx = -searchRadius + RANDOM.nextInt(searchRadius * 2 + 1);
            int dz = -searchRadius + RANDOM.nextInt(searchRadius * 2 + 1);
            int x = center.getX() + dx;
            int z = center.getZ() + dz;
            BlockPos surfacePos = getSurfacePosition(level, x, z);
            if (surfacePos != null && !(surfacePos.distSqr(center) < 30 * 30)) {
                BlockPos belowPos = surfacePos.below();
                if (level.getBlockState(belowPos).blocksMotion()) {
                    return surfacePos;
                }
            }
        }
        return null;
    }

    
    
    private static void spawnStructure(ServerLevel level, BlockPos pos, String structureName) {
        // Structures are only placed in the overworld.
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
            // Placing one block lower makes the template's bottom layer replace the surface block.
            // Flag 2 sends blocks to clients without neighbour updates.
            BlockPos placePos = pos.below();
            templateInstance.placeInWorld(level, placePos, placePos, settings, RandomSource.create(), 2);

            // The zone spans 32 x 20 x 32 blocks around the placement corner: 16 out on each side,
            // 4 below and 16 above.
            AABB zone = new AABB(
                placePos.getX() - 16, placePos.getY() - 4, placePos.getZ() - 16,
                placePos.getX() + 16, placePos.getY() + 16, placePos.getZ() + 16
            );
            spawnedStructureZones.add(zone);
            saveStructureZonesData();
            // The scans run after placement so they read the blocks that were just placed.
            scanStructureForTeleporters(level, placePos, structureName);
            scanStructureForRuinTeleporters(level, placePos, structureName);
        } catch (Exception e) {
            System.out.println("[Structure] Ошибка спавна: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
	
	
	private static void checkAutoSpawnStructures() {
        if (!Telegramcontrolmod.isPhase1OrHigher()) return;
        if (cachedServer == null) return;
        if (cachedServer.getPlayerList().getPlayers().isEmpty()) return;

        long currentTime = System.currentTimeMillis();
        // A negative interval means none has been rolled yet; the first check rolls both intervals
        // before comparing.
        if (currentMandatoryStructureIntervalMs < 0) {
            currentMandatoryStructureIntervalMs = rollMandatoryStructureIntervalMs();
        }
        if (currentSideStructureIntervalMs < 0) {
            currentSideStructureIntervalMs = rollSideStructureIntervalMs();
        }

        // Both lists have their own timer and can fire in the same call.
        if (currentTime - lastMandatoryStructureSpawnTime >= currentMandatoryStructureIntervalMs) {
            trySpawnStructureFromList(MANDATORY_STRUCTURE_NAMES, true, currentTime);
        }
        if (currentTime - lastSideStructureSpawnTime >= currentSideStructureIntervalMs) {
            trySpawnStructureFromList(SIDE_STRUCTURE_NAMES, false, currentTime);
        }
    }
	
	private static void trySpawnStructureFromList(List<String> structureNames, boolean mandatory, long currentTime) {
        List<ServerPlayer> players = cachedServer.getPlayerList().getPlayers();
        // Picks one random player. If that player is outside the overworld, this returns without
        // touching the timers, so the next check tries again.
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
                // On a failed search the timer is not rerolled; moving the last-spawn time back
                // makes the interval run out again 10 s later. For example, a 600000 ms interval
                // sets it to now - 590000, so the next try comes at now + 10000.
                lastMandatoryStructureSpawnTime = currentTime - (currentMandatoryStructureIntervalMs - retryDelay);
            } else {
                lastSideStructureSpawnTime = currentTime - (currentSideStructureIntervalMs - retryDelay);
            }
        }
    }
	
	
	
	// === Дополнительные методы для ручного управления ===
    
    
    public static void resetAllTimers() {
        // Every timestamp is set to now, so no timed event fires right after a reset.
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
        if (server == null) return;
        String message = GLITCH_MESSAGES.get(RANDOM.nextInt(GLITCH_MESSAGES.size()));
        // One random message, in white, goes to every player's chat; false means it is not shown
        // as an action-bar overlay.
        MutableComponent component = Component.literal(message)
            .withStyle(Style.EMPTY.withColor(ChatFormatting.WHITE));
        server.getPlayerList().broadcastSystemMessage(component, false);
    }
    }
