package net.mcreator.miecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Handles every server tick. All state is static and shared across every level. Timers use
 * wall-clock milliseconds, not game ticks, so server lag does not stretch them.
 */
@EventBusSubscriber

public class NullJampscaryKill {

    // Переменные для рандомного спавна NULL
    private static long lastNullSpawnTime = 0;

    private static long nextSpawnDelay = 0;
    private static UUID currentNullUUID = null;
    private static long lastSkyNullSpawnTime = 0;

    private static long nextSkySpawnDelay = 0;
    private static UUID currentSkyNullUUID = null;
    private static final java.util.Map<UUID, Integer> jumpscareVersionByEntity = new java.util.concurrent.ConcurrentHashMap<>();
    private static long lastCrawlNullSpawnTime = 0;

    private static long nextCrawlSpawnDelay = 0;
    private static UUID currentCrawlNullUUID = null;
    private static final java.util.Set<UUID> crawlerEntityUUIDs = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private static long lastMikhailSpawnTime = 0;
    private static long lastSergeyMinerSpawnTime = 0;
    private static final ResourceLocation JUMPSCARE_SOUND = ResourceLocation.parse("miecraft:jumpscare");
    private static final java.util.Map<UUID, EntityData> entityData = new java.util.HashMap<>();

    /**
     * Per-entity state of one jumpscare. turnTime is the first tick a player was found for the
     * entity, not its spawn time, and every later timing counts from it.
     */
    private static class EntityData {
        UUID entityUUID;
        long turnTime;
        boolean soundPlayed;
        boolean damageDealt;
        boolean killed;
        boolean cameraRotated;
        float shakeIntensity;
        int shakeTicks;
        long lastSeenTime;

        EntityData(UUID entityUUID) {
            this.entityUUID = entityUUID;
            this.turnTime = System.currentTimeMillis();
            this.lastSeenTime = this.turnTime;
            this.soundPlayed = false;
            this.damageDealt = false;
            this.killed = false;
            this.cameraRotated = false;
            this.shakeIntensity = 0;
            this.shakeTicks = 0;
        }
    }
    private static final Random RANDOM = new Random();
    private static int tickCounter = 0;
    private static long worldStartTime = 0;
    private static long lastMessageTime = 0;
    private static long lastSongTime = 0;
    private static MinecraftServer cachedServer = null;
    private static boolean achievementGiven = false;
    /**
     * Players currently in a tunnel run, keyed by player UUID. startTime is wall-clock ms.
     */
    private static final java.util.Map<UUID, RunData> runData = new java.util.concurrent.ConcurrentHashMap<>();
    private static long lastRunTime = 0;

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
    private static long lastWhyEventTime = 0;
    private static long nextWhyEventDelay = 0;
    private static long lastOpenGlEventTime = 0;
    private static long nextOpenGlEventDelay = 0;
    private static long lastLightningEventTime = 0;
    private static long nextLightningEventDelay = 0;

    private static long nextDoorToggleTime = 0;
    /**
     * UUIDs of entities removed by a jumpscare, mapped to the ms time of removal. The main loop
     * skips these until the 5000 ms sweep drops them.
     */
    private static final ConcurrentHashMap<UUID, Long> processedEntities = new ConcurrentHashMap<>();

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        cachedServer = event.getServer();
        SharedDataStore.setServer(cachedServer);
        long currentTime = System.currentTimeMillis();
        ServerLevel overworld = event.getServer().overworld();
        restorePendingMobs();

        // ═══ RANDOM EVENTS (шансовые триггеры) ═══
        try {
            // An exception here is only logged, so the rest of this tick still runs.
            RandomEvents_onServerTick(cachedServer);
        } catch (Exception e) {
            System.out.println("[RandomEvents] Необработанная ошибка в тике: " + e.getMessage());
        }

        // Zero means no time has been rolled yet. The first tick only schedules and does not
        // toggle.
        if (nextDoorToggleTime == 0) {
            rollNextDoorToggleTime();
        } else if (currentTime >= nextDoorToggleTime) {
            performRandomDoorTrapdoorToggle();
            rollNextDoorToggleTime();
        }

        // Спавн null-сущности
        if (Telegramcontrolmod.isPhase1OrHigher()) {
            long timeSinceLastSpawn = currentTime - lastNullSpawnTime;
            if (timeSinceLastSpawn >= nextSpawnDelay) {
                boolean entityExists = false;
                for (ServerLevel level : event.getServer().getAllLevels()) {
                    // With no tracked UUID, entityExists stays false and a new entity is spawned.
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
            // Zero is the not-yet-rolled marker, so the delay is rolled before the elapsed check
            // compares against it.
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
            if (currentTime - lastMikhailSpawnTime >= 180000L) {
                spawnMikhailLast();
            }

            // Проверяем все заспавненные entities Михаила на предмет истечения времени
            despawnMikhailIfExpired();
        }

        if (Telegramcontrolmod.isPhase1OrHigher() && currentTime - lastSergeyMinerSpawnTime >= 300000L) {
            spawnSergeyMiner();
        }

        // Crucifix спавн (Фаза 1)
        if (Telegramcontrolmod.isPhase1OrHigher()) {
            tickCounter++;
            // 36000 ticks is 30 minutes at 20 ticks per second. The counter only advances while
            // phase 1 or higher is active.
            if (tickCounter >= 36000) {
                tickCounter = 0;
                for (ServerLevel level : event.getServer().getAllLevels()) {
                    for (ServerPlayer player : level.getServer().getPlayerList().getPlayers()) {
                        // Each player is visited once, in the level matching their dimension. Each
                        // one gets an independent 70% roll.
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
        if (!achievementGiven) {
            long minDelay = 30 * 60 * 1000L;
            long maxDelay = 60 * 60 * 1000L;
            // Only inside this 30 to 60 minute window after worldStartTime. If no grant happens by
            // minute 60, this branch never grants.
            if (elapsed >= minDelay && elapsed <= maxDelay) {
                grantAchievement();
            }
        }
        if (Telegramcontrolmod.isPhase1OrHigher() && elapsed >= 5 * 60 * 1000) {
            long sinceLastMessage = currentTime - lastMessageTime;
            int minMessageInterval = 600000; // 10 минут
            int maxMessageInterval = 1200000; // 20 минут
            // The interval is re-rolled every tick, so the effective delay is not uniform.
            // Example: at 12 minutes since the last message, each tick fires with a 20% chance (a
            // roll in [10, 20) minutes lands at or below 12 one time in five). In practice the
            // message comes shortly after 10 minutes.
            int nextMessageInterval = minMessageInterval + RANDOM.nextInt(maxMessageInterval - minMessageInterval);
            if (sinceLastMessage >= nextMessageInterval) {
                sendGlitchMessage();
            }
        }
        if (elapsed >= 5 * 60 * 1000) {
            long sinceLastSong = currentTime - lastSongTime;
            int minSongInterval = 600000;
            int maxSongInterval = 900000;
            // Same per-tick re-roll as the messages, over 10 to 15 minutes.
            int nextSongInterval = minSongInterval + RANDOM.nextInt(maxSongInterval - minSongInterval);
            if (sinceLastSong >= nextSongInterval) {
                playRandomSong();
            }
        }

        // События (Фаза 1): WHY, OpenGL Error, Lightning
        if (Telegramcontrolmod.isPhase1OrHigher()) {
            // WHY событие
            if (nextWhyEventDelay == 0) {
                // The first phase-1 tick only starts the clock. The event never fires on the tick
                // that schedules it.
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
            for (ServerLevel level : event.getServer().getAllLevels()) {
                List<Entity> allEntities = new ArrayList<>();
                // The loop body removes entities. It therefore walks a copy rather than the live
                // entity view.
                level.getEntities().getAll().forEach(allEntities::add);
                for (Entity entity : allEntities) {
                    ResourceLocation entityId = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
                    // Regular, sky and crawler nulls share this entity type. They are told apart
                    // only by the tracked UUIDs.
                    if (entityId == null || !entityId.toString().equals("miecraft:null_jampscary")) continue;
                    
                    // ПРОПУСКАЕМ краулеров (их обрабатывает отдельная логика)
                    if (crawlerEntityUUIDs.contains(entity.getUUID())) {
                        continue;
                    }
                    
                    // Проверяем, Null or sky
                    boolean isSkyNull = currentSkyNullUUID != null && currentSkyNullUUID.equals(entity.getUUID());
                    
                    // Если entity умерла, убираем отслеживание
                    if (!entity.isAlive()) {
                        // A dead tracked entity frees its slot and restarts the spawn timer, the
                        // same as a completed scare.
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
                            // The damage version is kept per sky entity and dropped with it. An
                            // unknown UUID later defaults to 0.
                            jumpscareVersionByEntity.remove(entity.getUUID());
                            saveTimerData();
                        }
                        continue;
                    }
                    
                    // Проверяем, была ли эта сущность уже обработана
                    if (processedEntities.containsKey(entity.getUUID())) continue;
                    UUID entityUUID = entity.getUUID();
                    int jumpscareVersion = jumpscareVersionByEntity.getOrDefault(entityUUID, 0);
                    
                    // Находим ближайшего игрока
                    List<ServerPlayer> playersNear;
                    if (isSkyNull) {
                        // Для sky-null ищем игрока, который смотрит на сущность
                        ServerPlayer looker = findPlayerLookingAtSkyEntity(level, entity);
                        // A sky null only targets a player currently looking at it. With nobody
                        // looking, the list is empty.
                        playersNear = looker != null ? List.of(looker) : List.of();
                    } else {
                        // Для обычных null-entity ищем живых игроков в радиусе 3 блоков
                        AABB turnAabb = entity.getBoundingBox().inflate(3);
                        // The box is the entity's bounding box grown by 3 blocks on every side.
                        // Spectators and dead players never trigger a scare.
                        playersNear = level.getEntitiesOfClass(
                            ServerPlayer.class,
                            turnAabb,
                            player1 -> player1.isAlive() && !player1.isSpectator()
                        );
                    }
                    
                    EntityData data = entityData.get(entityUUID);
                    
                    // Если игроков нет рядом:
                    // - для SKY null сохраняем запись ещё 400 мс с последнего наблюдения
                    // - для обычных null убираем данные сразу
                    if (!playersNear.isEmpty()) {
                        // The first player returned is the only one who is rotated, damaged and
                        // possibly teleported.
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
                            // The vertical offset runs from the player's eyes to the entity's
                            // mid-height.
                            double dy = entityPos.y + entity.getBbHeight() * 0.5 - (playerPos.y + player.getEyeHeight());

                            // Yaw смотрит на сущность по горизонтали
                            float targetYaw = (float) Math.toDegrees(Math.atan2(-dx, dz));

                            // Pitch смотрит на середину сущности по высоте
                            double horizontalDist = Math.sqrt(dx * dx + dz * dz);
                            // Negative pitch looks up. Example: dy=1 and a horizontal distance of
                            // 1 give -45 degrees.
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

                            // Rotation happens once per EntityData. If a regular null's record is
                            // dropped because the player stepped away, the next approach rotates
                            // and deals damage again.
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
                    
                    // Steps fire in order of elapsed time: damage at 70 ms, sound at 120 ms,
                    // removal at 200 ms. Each step is guarded by its flag, so it runs at most once
                    // per record.
                    if (data != null) {
                        long elapsedTime = currentTime - data.turnTime;

                        ServerPlayer scarePlayer = (!playersNear.isEmpty() ? playersNear.get(0) : null);
                        // ТАЙМИНГ (через 70 мс с момента появления): урон игроку
                        if (elapsedTime >= 70 && !data.damageDealt && scarePlayer != null) {
                            DamageSource damageSource = new DamageSource(level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(DamageTypes.MAGIC));
                            // Version 1 deals 2 damage. Every other version, including the default
                            // 0, deals 1.
                            scarePlayer.hurt(damageSource, jumpscareVersion == 1 ? 2.0F : 1.0F);
                            data.damageDealt = true;
                        }

                        // ТАЙМИНГ (через 120 мс): звук скримера
                        if (elapsedTime >= 120 && !data.soundPlayed) {
                            if (isSkyNull) {
                                if (scarePlayer != null) {
                                    // For a sky null the sound goes only to the target player. For
                                    // a regular null it is played in the world at the entity's
                                    // position.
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
                            boolean canKill = false;

                            if (isSkyNull) {
                                canKill = true; // sky-null может закрыть scare в любом случае
                            } else {
                                if (scarePlayer != null && scarePlayer.distanceTo(entity) <= 2.0f) {
                                    canKill = true;
                                }
                            }

                            if (canKill) {
                                // 30% шанс телепорта
                                boolean shouldTeleport = RANDOM.nextDouble() < 0.3;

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

                                // From here on the UUID is skipped at the top of the loop for
                                // about 5 seconds.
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
            return currentTime - data.turnTime > 5000;
        });
        
        processedEntities.entrySet().removeIf(entry -> 
            currentTime - entry.getValue() > 5000);
        
        // ============================================
        // СИСТЕМА ТУННЕЛИ - БЕГ ИГРОКОВ
        // ============================================
        if (Telegramcontrolmod.isPhase1OrHigher() && overworld != null) {
            long timeSinceLastRun = currentTime - lastRunTime;

            // Zero makes the first phase-1 tick check tunnels at once. After that, the check runs
            // every 3 minutes. lastRunTime moves forward even when nobody is in a tunnel.
            if (lastRunTime == 0 || timeSinceLastRun >= 180000) {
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
                if (runElapsed >= 30000) {
                    ServerPlayer player = overworld.getServer().getPlayerList()
                        .getPlayer(uuid);
                    
                    if (player != null && player.isAlive()) {
                        // The +0.5 offsets center the player on the spawn block, and +1 puts them
                        // one block above it.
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
                // Entries are removed after the loop, not while it walks the map.
                runData.remove(uuid);
            }
            
            // Проверка табличек
            List<BlockPos> signsToRemove = new ArrayList<>();
            for (BlockPos signPos : StructureGenerator.signPositions) {
                // Positions whose block is no longer a sign are forgotten without touching the
                // world.
                if (!(overworld.getBlockEntity(signPos) instanceof SignBlockEntity)) {
                    signsToRemove.add(signPos);
                    continue;
                }
                
                List<ServerPlayer> players = overworld.getEntitiesOfClass(
                    ServerPlayer.class,
                    new AABB(signPos).inflate(3.0)
                );
                
                // A player within 3 blocks breaks the sign, and its position is forgotten.
                if (!players.isEmpty()) {
                    overworld.removeBlock(signPos, false);
                    signsToRemove.add(signPos);
                }
            }
            // Positions are removed after the loop, since the loop walks this same collection.
            StructureGenerator.signPositions.removeAll(signsToRemove);
        }
        
        // Автогенерация структур
        checkAutoSpawnStructures();
        
        // Сохранение данных домов (раз в 6000 тиков)
        if (StructureGenerator.server != null) {
            // 6000 ticks is 5 minutes at 20 ticks per second. The save runs on ticks whose count
            // is a multiple of 6000.
            if (StructureGenerator.server.getTickCount() % 6000 == 0) {
                StructureGenerator.saveHouseData();
            }
        }
        // Обработка отложенных проверок факелов (раз в секунду)
        if (StructureGenerator.server != null) {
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
                    BlockPos feetPos = player.blockPosition();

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

}
