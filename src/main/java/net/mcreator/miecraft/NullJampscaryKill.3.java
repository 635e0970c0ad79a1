package net.mcreator.miecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.common.EventBusSubscriber;

@EventBusSubscriber
public class NullJampscaryKill {

    // --- РЕПУТАЦИЯ ---
    private static final Map<UUID, ReputationLevel> playerReputation = new ConcurrentHashMap<>();
    /**
     * Unknown players read as NORMAL. getOrDefault does not store this default.
     */
    private static final ReputationLevel DEFAULT_REPUTATION = ReputationLevel.NORMAL;

    private static final Map<UUID, Integer> playerBrokenBlocksCounter = new ConcurrentHashMap<>();

    // --- СПАВН NULL ---
    private static long lastNullSpawnTime = 0;
    private static long nextSpawnDelay = 0;
    private static boolean nullSpawned = false;
    private static UUID currentNullUUID = null;

    // --- НЕБЕСНЫЙ СПАВН ---
    private static long nextSkySpawnDelay = 0;

    private static final Random RANDOM = new Random();
    private static MinecraftServer cachedServer = null;

    // --- ТЕЛЕПОРТЕРЫ ---
    private static final Map<BlockPos, String> teleporterMap = new ConcurrentHashMap<>();
    private static final Map<BlockPos, ResourceLocation> teleporterDimensionMap = new ConcurrentHashMap<>();

    private static final Map<BlockPos, String> ruinTeleporterMap = new ConcurrentHashMap<>();
    private static final Map<BlockPos, ResourceLocation> ruinTeleporterDimensionMap = new ConcurrentHashMap<>();
    /**
     * Volatile so a spawn point set on one thread is seen by the thread that saves it.
     */
    private static volatile BlockPos cachedRuinSpawn = null;

    private static final ResourceLocation NULL_ENTITY_ID = ResourceLocation.parse("miecraft:null_jampscary");

    // --- СОХРАНЕНИЕ ТЕЛЕПОРТЕРОВ ---
    private static void saveTeleporterData() {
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
                // A missing dimension is written as the overworld, the same default the loader
                // applies.
                obj.addProperty("dimension", dim != null ? dim.toString() : "minecraft:overworld");
                arr.add(obj);
            }
            SharedDataStore.setSection("teleporterData", arr);
        } catch (Exception e) {
            System.out.println("[Teleporter] Ошибка сохранения данных телепортеров: " + e.getMessage());
        }
    }

    private static void loadTeleporterData() {
        try {
            // With no stored section the current maps are kept. A parse error midway leaves them
            // partly filled.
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
                // An unparseable dimension keeps the position without a dimension entry. The next
                // save writes it back as the overworld.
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

            // The spawn point is only written when set. Clearing it does not remove the stored
            // section.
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
     * Loads ruin teleporters the same way as loadTeleporterData, then the cached ruin spawn point.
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

            // Shares the try block with the array load, so a bad teleporter entry also skips
            // restoring the spawn point.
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
    private static final Map<Mob, List<PrioritizedGoal>> mobsWatchingSuppressedTargetGoals = new ConcurrentHashMap<>();
    private static final List<UUID> pendingMobsRestore = new CopyOnWriteArrayList<>();
    private static final double CEILING_EXIT_CHANCE = 0.01;
    private static final int CEILING_EXIT_HEIGHT = 5;

    /**
     * Keeps each goal's priority so it is re-added at its original slot.
     */
    private static class PrioritizedGoal {
        final Goal goal;
        final int priority;
        PrioritizedGoal(Goal goal, int priority) { this.goal = goal; this.priority = priority; }
    }

    /**
     * Writes only UUIDs and end times. Suppressed goals are not saved, so restored mobs are
     * suppressed again from scratch.
     */
    private static void saveMobsWatchingData() {
        try {
            JsonObject obj = new JsonObject();
            JsonArray arr = new JsonArray();
            long now = System.currentTimeMillis();
            for (Mob mob : mobsWatchingActive) {
                JsonObject entry = new JsonObject();
                entry.addProperty("uuid", mob.getUUID().toString());
                // The end time is recomputed on every save, so each save gives every active mob a
                // fresh five minutes.
                entry.addProperty("endTime", now + (5 * 60 * 1000L));
                arr.add(entry);
            }
            obj.add("activeMobs", arr);
            SharedDataStore.setSection("mobsWatching", obj);
        } catch (Exception e) {
            System.out.println("[MobsWatching] Ошибка сохранения: " + e.getMessage());
        }
    }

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
                // Entries whose window has passed are dropped. Live UUIDs wait until the entity
                // can be found in a loaded level.
                if (endTime > now) pendingMobsRestore.add(uuid);
            }
            System.out.println("[MobsWatching] Загружено " + pendingMobsRestore.size() + " мобов для восстановления");
        } catch (Exception e) {
            System.out.println("[MobsWatching] Ошибка загрузки: " + e.getMessage());
        }
    }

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
                        // Removal is safe while looping because the loop walks a copy. The break
                        // stops searching other levels. A mob with no player within 64 blocks
                        // stays pending for a later call.
                        pendingMobsRestore.remove(uuid);
                        break;
                    }
                }
            }
        }
        // Only saves once every pending mob is restored. Until then the stored section keeps its
        // earlier entries.
        if (pendingMobsRestore.isEmpty()) saveMobsWatchingData();
    }

    private static ServerPlayer findNearestPlayer(Mob mob) {
        if (cachedServer == null) return null;
        ServerLevel level = (ServerLevel) mob.level();
        if (level == null) return null;
        // The 64-block box matches the 64-block range of the LookAtPlayerGoal added while
        // watching.
        AABB area = mob.getBoundingBox().inflate(64);
        List<ServerPlayer> players = level.getEntitiesOfClass(ServerPlayer.class, area);
        if (players.isEmpty()) return null;
        // Starts from the first player. On equal distances the earlier player in the list wins.
        ServerPlayer nearest = players.get(0);
        double minDist = mob.distanceTo(nearest);
        for (ServerPlayer p : players) {
            double d = mob.distanceTo(p);
            if (d < minDist) { minDist = d; nearest = p; }
        }
        return nearest;
    }

    private static void suppressAttackGoalsAndWatch(Mob mob, ServerPlayer target) {
        // Without this guard a second call would find no target goals left and overwrite the saved
        // list with an empty one. The original goals could then never be restored.
        if (mobsWatchingActive.contains(mob)) return;
        List<PrioritizedGoal> removedGoals = new ArrayList<>();
        // Iterates over a copy because removeGoal changes the selector's goal set during the loop.
        for (WrappedGoal wrapped : new ArrayList<>(mob.targetSelector.getAvailableGoals())) {
            Goal goal = wrapped.getGoal();
            int priority = wrapped.getPriority();
            mob.targetSelector.removeGoal(goal);
            removedGoals.add(new PrioritizedGoal(goal, priority));
        }
        // The map keys hold the Mob objects until restoreAttackGoals removes them.
        mobsWatchingSuppressedTargetGoals.put(mob, removedGoals);
        mobsWatchingActive.add(mob);
        mob.goalSelector.addGoal(0, new LookAtPlayerGoal(mob, ServerPlayer.class, 64.0F, 1.0F));
        mob.getLookControl().setLookAt(target, 30f, 30f);
        // Clears the current target, since removing the target goals does not clear a target
        // already set.
        mob.setTarget(null);
    }

    private static void restoreAttackGoals(Mob mob) {
        // A mob that is not being watched returns here, so a repeated restore is a no-op.
        if (!mobsWatchingActive.remove(mob)) return;
        List<PrioritizedGoal> removedGoals = mobsWatchingSuppressedTargetGoals.remove(mob);
        if (removedGoals != null) {
            for (PrioritizedGoal pg : removedGoals) {
                mob.targetSelector.addGoal(pg.priority, pg.goal);
            }
        }
        // Matches by type, so any LookAtPlayerGoal on the mob is removed, not only the one added
        // while watching.
        new ArrayList<>(mob.goalSelector.getAvailableGoals()).forEach(wrapped -> {
            if (wrapped.getGoal() instanceof LookAtPlayerGoal) mob.goalSelector.removeGoal(wrapped.getGoal());
        });
    }

    // --- РЕПУТАЦИЯ УПРАВЛЕНИЕ ---
    private static ReputationLevel getPlayerReputationInternal(UUID uuid) {
        return playerReputation.getOrDefault(uuid, DEFAULT_REPUTATION);
    }
    public static ReputationLevel getPlayerReputation(UUID uuid) {
        return getPlayerReputationInternal(uuid);
    }
    private static void setPlayerReputation(UUID uuid, ReputationLevel level) {
        playerReputation.put(uuid, level);
        // Every change is written immediately, so each level change costs one save.
        saveReputationData();
    }
    public static void setPlayerReputationManual(UUID uuid, ReputationLevel level) {
        setPlayerReputation(uuid, level);
    }

    /**
     * Each call drops the player one level and counts toward the every-20th extra drop.
     */
    public static void degradePlayerReputationSilently(UUID uuid) {
        ReputationLevel current = getPlayerReputationInternal(uuid);
        ReputationLevel next = current.downgrade();
        setPlayerReputation(uuid, next);

        // Каждый 20-й сломанный блок понижает репутацию ещё на уровень
        int count = playerBrokenBlocksCounter.getOrDefault(uuid, 0) + 1;
        // The count includes this call, which has already dropped one level. So the 20th call
        // drops two levels and resets the counter to 0. The bonus step rereads the stored level so
        // it stacks on the first drop.
        if (count >= 20) {
            count = 0;
            ReputationLevel afterBonus = getPlayerReputationInternal(uuid).downgrade();
            setPlayerReputation(uuid, afterBonus);
        }
        playerBrokenBlocksCounter.put(uuid, count);
        saveReputationBlocksData();
    }

    private static void rollNextSpawnDelay() {
        long min = minSpawnDelayMs();
        long max = Math.max(min + 1, maxSpawnDelayMs());
        // Bound is max - min, kept at least 1 because nextInt throws on zero. The result lies in
        // [min, max). With min 60000 and max 60000, max becomes 60001 and the delay is always
        // 60000. The range must fit in an int.
        nextSpawnDelay = min + RANDOM.nextInt((int) (max - min));
    }

    private static void spawnNullEntity() {
        // No spawn happens before phase 1, and the timer is left untouched.
        if (!Telegramcontrolmod.isPhase1OrHigher()) return;

        if (cachedServer == null) return;
        List<ServerPlayer> players = cachedServer.getPlayerList().getPlayers();
        if (players.isEmpty()) return;

        // Выбираем случайного игрока (любое измерение)
        ServerPlayer targetPlayer = players.get(RANDOM.nextInt(players.size()));
        ServerLevel level = targetPlayer.serverLevel();
        // The lookup only searches the chosen player's level. A living Null in another dimension
        // is not seen, and another may spawn.
        if (currentNullUUID != null) {
            Entity existing = level.getEntity(currentNullUUID);
            if (existing != null && existing.isAlive()) return;
        }

        BlockPos playerPos = targetPlayer.blockPosition();
        BlockPos spawnPos = findSpawnPosition(level, playerPos);
        if (spawnPos == null) {
            // Сдвигаем время последнего спавна так, чтобы повторная попытка была через retryDelay
            long retryDelay = Math.min(8000L, nextSpawnDelay);
            // Backdates the last spawn so only retryDelay remains of nextSpawnDelay. With
            // nextSpawnDelay 60000, retryDelay is 8000 and lastNullSpawnTime lands 52000 ms in the
            // past. A delay under 8000 is used as-is, so the retry waits a full delay.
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
            Entity entity = entityType.spawn(level, null, null, spawnPos, MobSpawnType.COMMAND, true, false);
            if (entity != null) {
                currentNullUUID = entity.getUUID();
                // The timer and next delay are reset only after a successful spawn. A null result
                // from spawn leaves them unchanged.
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

    private static void rollNextSkySpawnDelay() {
        long minSky = minSkySpawnDelayMs();
        long maxSky = Math.max(minSky + 1, maxSkySpawnDelayMs());
        // Same rule as the ground delay: the bound is at least 1 and the result lies in [minSky,
        // maxSky).
        nextSkySpawnDelay = minSky + RANDOM.nextInt((int) (maxSky - minSky));
    }
}
