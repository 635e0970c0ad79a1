package net.mcreator.miecraft;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber
public class NullJampscaryKill {

    private static final Random RANDOM = new Random();
    private static final List<String> SONG_NAMES = List.of("false_calm_2", "false_subwoofer_lullaby", "heartbeat",
        "moon_glitch", "null_dimension_ambient", "null_sad", "purgatory_ambience", "trevoga");
    /**
     * Resolved once when the class loads.
     */
    private static final SoundEvent CAVE_SOUND = BuiltInRegistries.SOUND_EVENT.get(ResourceLocation.withDefaultNamespace("ambient.cave"));
    private static long lastMessageTime = 0L;
    private static long lastSongTime = 0L;
    /**
     * Until this is set, the message, song and advancement methods do nothing.
     */
    private static MinecraftServer cachedServer = null;
    private static boolean achievementGiven = false;
    private static final Set<UUID> playersInTunnel = ConcurrentHashMap.newKeySet();
    
    private static final List<AABB> spawnedStructureZones = new CopyOnWriteArrayList<>();
    private static final Map<UUID, Integer> playerStructureBrokenBlocksCounter = new ConcurrentHashMap<>();
    private static final Map<BlockPos, String> teleporterMap = new ConcurrentHashMap<>();
    private static final Map<BlockPos, ResourceLocation> teleporterDimensionMap = new ConcurrentHashMap<>();
    private static final Map<BlockPos, String> ruinTeleporterMap = new ConcurrentHashMap<>();
    private static final Map<BlockPos, ResourceLocation> ruinTeleporterDimensionMap = new ConcurrentHashMap<>();
    
    // ==================== КРЕСТ (спавн) ====================
    
    public static void spawnCross(ServerPlayer player) {
        if (!Telegramcontrolmod.isPhase1OrHigher()) return;
        
        net.minecraft.server.level.ServerLevel world = (net.minecraft.server.level.ServerLevel) player.serverLevel();
        net.minecraft.core.BlockPos playerPos = player.blockPosition();
        
        int minDist = 8;
        int maxDist = 25;
        double angle = RANDOM.nextDouble() * Math.PI * 2;
        double distance = minDist + RANDOM.nextDouble() * (maxDist - minDist);
        
        // The int cast truncates toward zero, so the offset can land closer than minDist. For
        // example, distance 8 at 45 degrees gives dx = dz = 5, which is about 7.07 blocks away.
        int dx = (int)(Math.cos(angle) * distance);
        int dz = (int)(Math.sin(angle) * distance);
        
        int x = playerPos.getX() + dx;
        int z = playerPos.getZ() + dz;
        
        // nextInt(26) - 10 gives a vertical offset from -10 to +15.
        int yOffset = RANDOM.nextInt(26) - 10;
        int y = playerPos.getY() + yOffset;
        
        // Clamp so the 4-block-tall cross stays inside the build height.
        if (y < world.getMinBuildHeight() + 5) y = world.getMinBuildHeight() + 5;
        if (y > world.getMaxBuildHeight() - 10) y = world.getMaxBuildHeight() - 10;
        
        // 60% of crosses snap to the ground. The rest, or any with no ground found, stay at the
        // random height and may float.
        if (RANDOM.nextFloat() < 0.6f) {
            net.minecraft.core.BlockPos ground = findGround(world, x, y, z);
            if (ground != null) {
                y = ground.getY() + 1;
            }
        }
        
        buildCross(world, x, y, z);
    }
    
    private static net.minecraft.core.BlockPos findGround(net.minecraft.server.level.ServerLevel world, int x, int startY, int z) {
        // Scan from 5 above startY down to at most 29 below it, stopping above the minimum build
        // height. Return the first solid block that is not air, fluid or listed leaves, or null if
        // there is none.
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
    
    private static void buildCross(net.minecraft.server.level.ServerLevel world, int x, int y, int z) {
        // Flag 3 notifies neighbours and sends the change to clients.
        world.setBlock(new net.minecraft.core.BlockPos(x, y, z), net.minecraft.world.level.block.Blocks.NETHERRACK.defaultBlockState(), 3);
        world.setBlock(new net.minecraft.core.BlockPos(x, y + 1, z), net.minecraft.world.level.block.Blocks.NETHERRACK.defaultBlockState(), 3);
        world.setBlock(new net.minecraft.core.BlockPos(x, y + 2, z), net.minecraft.world.level.block.Blocks.NETHERRACK.defaultBlockState(), 3);
        world.setBlock(new net.minecraft.core.BlockPos(x, y + 3, z), net.minecraft.world.level.block.Blocks.NETHERRACK.defaultBlockState(), 3);
        world.setBlock(new net.minecraft.core.BlockPos(x - 1, y + 2, z), net.minecraft.world.level.block.Blocks.NETHERRACK.defaultBlockState(), 3);
        world.setBlock(new net.minecraft.core.BlockPos(x + 1, y + 2, z), net.minecraft.world.level.block.Blocks.NETHERRACK.defaultBlockState(), 3);
    }
    
    // ==================== СООБЩЕНИЯ ====================
    
    private static void sendGlitchMessage() {
        if (!Telegramcontrolmod.isPhase1OrHigher()) return;
        if (cachedServer == null) return;
        
        // GLITCH_MESSAGES must be non-empty, or nextInt(0) throws.
        String message = GLITCH_MESSAGES.get(RANDOM.nextInt(GLITCH_MESSAGES.size()));
        MutableComponent component = Component.literal(message)
            .withStyle(Style.EMPTY.withColor(ChatFormatting.WHITE));
        
        cachedServer.getPlayerList().broadcastSystemMessage(component, false);
        
        for (ServerPlayer player : cachedServer.getPlayerList().getPlayers()) {
            // A null player argument makes the sound audible to everyone near the position,
            // including this player.
            player.level().playSound(null, player.blockPosition(), CAVE_SOUND, 
                SoundSource.MASTER, 2.0f, 0.3f + RANDOM.nextFloat() * 0.4f);
        }
        
        lastMessageTime = System.currentTimeMillis();
        saveTimerData();
    }
    
    // ==================== ПЕСНИ ====================
    
    private static void playRandomSong() {
        if (cachedServer == null) return;
        
        String songName = SONG_NAMES.get(RANDOM.nextInt(SONG_NAMES.size()));
        
        // The song is picked before the phase check. Before phase 1 only false_subwoofer_lullaby
        // can play, and any other pick returns without updating lastSongTime.
        if (!songName.equals("false_subwoofer_lullaby") && !Telegramcontrolmod.isPhase1OrHigher()) return;
        
        net.minecraft.resources.ResourceLocation songLocation = 
            net.minecraft.resources.ResourceLocation.tryParse("miecraft:" + songName);
        
        net.minecraft.sounds.SoundEvent songEvent = net.minecraft.core.registries.BuiltInRegistries.SOUND_EVENT.get(songLocation);
        
        // A sound missing from the registry is logged and skipped, and the song timer is left
        // unchanged.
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
        // achievementGiven is one server-wide flag. After any one player receives the advancement,
        // no other player ever gets it from here.
        if (achievementGiven) return;
        if (cachedServer == null) return;
        
        try {
            List<ServerPlayer> players = cachedServer.getPlayerList().getPlayers();
            if (players.isEmpty()) return;
            
            ServerPlayer target = players.get(RANDOM.nextInt(players.size()));
            AdvancementHolder holder = cachedServer.getAdvancements().get(ACHIEVEMENT_ID);
            // If the advancement is missing, return without setting the flag so a later call can
            // try again.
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
            
            // The flag is set and saved even when the chosen player had already completed the
            // advancement.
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
        if (!(event.getLevel() instanceof net.minecraft.server.level.ServerLevel level)) return;
        BlockPos pos = event.getPos();
        BlockState state = level.getBlockState(pos);
        if (!state.is(BlockTags.BEDS)) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        UUID uuid = player.getUUID();
        MinecraftServer server = player.getServer();
        if (server == null) return;
        // The bed click is not cancelled, so this runs on its own thread 300 ms later, after the
        // bed use has been handled. World changes are handed back to the server thread through
        // server.execute.
        NullTimerRegistry.spawn("NullJampscaryKill-BedDelay", () -> {
            try { Thread.sleep(300); } catch (InterruptedException e) { return; }
            if (!NullTimerRegistry.isActive()) return;
            server.execute(() -> {
                // Look the player up again by UUID because they may have logged out or died during
                // the delay.
                ServerPlayer p = server.getPlayerList().getPlayer(uuid);
                if (p == null || !p.isAlive()) return;
                p.displayClientMessage(Component.literal("err.null.10101001").withStyle(ChatFormatting.WHITE), true);
                DamageSource damageSource = new DamageSource(p.serverLevel().registryAccess()
                    .registryOrThrow(net.minecraft.core.registries.Registries.DAMAGE_TYPE)
                    .getHolderOrThrow(net.minecraft.world.damagesource.DamageTypes.MAGIC));
                p.hurt(damageSource, 1.0f);
                // Wake the player only if they already got into bed during the delay.
                if (p.isSleeping()) p.stopSleeping();
            });
        });
    }
    
    // Погружение в туннель (замедление) — Фаза 1
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Before phase 1 tunnel effects are not applied, and nothing is cleared for players still
        // marked as in a tunnel.
        if (!Telegramcontrolmod.isPhase1OrHigher()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        
        UUID uuid = player.getUUID();
        boolean inTunnel = StructureGenerator.isInsideTunnel(player);
        
        if (inTunnel) {
            playersInTunnel.add(uuid);
            
            // Sprint is cancelled on every tick the player is inside a tunnel.
            if (player.isSprinting()) {
                player.setSprinting(false);
            }
            
            // Slowness is skipped while the player has Speed. It lasts only 20 ticks and is
            // refreshed every tick, so it ends within a second of leaving even without removal.
            if (!player.hasEffect(net.minecraft.world.effect.MobEffects.MOVEMENT_SPEED)) {
                player.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                    net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN,
                    20, 0, false, false, false
                ));
            }
        } else {
            // The set makes removal happen once, on the tick the player leaves. Removal clears any
            // Slowness on the player, not only the tunnel's.
            if (playersInTunnel.contains(uuid)) {
                playersInTunnel.remove(uuid);
                player.removeEffect(net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN);
            }
        }
    }
    
    // НАРУШЕНИЕ В СТРУКТУРЕ И НА СТРОЕНИЯХ
    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        // The checks below are independent, so one broken block can lower reputation several
        // times.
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
            
            // Of a cross built by buildCross, only the centre block at y+2 has both a netherrack
            // block above and a netherrack arm beside it. Any netherrack with the same neighbours
            // also counts as a cross.
            if ((above1.is(Blocks.NETHERRACK) || above2.is(Blocks.NETHERRACK)) &&
                (left1.is(Blocks.NETHERRACK) || right1.is(Blocks.NETHERRACK))) {
                degradePlayerReputationSilently(playerUuid);
                System.out.println("[Reputation] " + player.getGameProfile().getName() + 
                    " сломал крест (молча)");
            }
        }
        
        // 3. БЛОК ТОТЕМА — молния + падение репутации
        if (TotemSystem.isPartOfAnyTotem(pos)) {
            degradePlayerReputationSilently(playerUuid);
            strikeLightningOnPlayer(player);
            System.out.println("[Reputation] " + player.getGameProfile().getName() + 
                " сломал блок тотема — молния + падение репутации (молча)");
        }
        
        // 4. 10 БЛОКОВ В СТРУКТУРЕ — падение репутации
        if (isInsideAnyStructureZone(pos)) {
            // Every 10th block broken inside structure zones lowers reputation, and the counter
            // restarts from 0. For example, the 10th and 20th breaks each trigger it.
            int count = playerStructureBrokenBlocksCounter.getOrDefault(playerUuid, 0) + 1;
            if (count >= 10) {
                count = 0;
                degradePlayerReputationSilently(playerUuid);
                System.out.println("[Reputation] " + player.getGameProfile().getName() + 
                    " сломал 10 блоков в структуре — репутация понижена (молча)");
            }
            playerStructureBrokenBlocksCounter.put(playerUuid, count);
            // Structure counters are saved on every block broken inside a zone.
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
     * A block counts as inside a zone when its centre point lies in one of the boxes.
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
        net.minecraft.server.level.ServerLevel level = player.serverLevel();
        net.minecraft.world.entity.LightningBolt bolt = EntityType.LIGHTNING_BOLT.create(level);
        if (bolt == null) return;
        // Aim at the bottom centre of the block the player stands in.
        bolt.moveTo(net.minecraft.world.phys.Vec3.atBottomCenterOf(player.blockPosition()));
        // Not visual-only, so the bolt damages the player and can start fires.
        bolt.setVisualOnly(false);
        level.addFreshEntity(bolt);
    }
}
