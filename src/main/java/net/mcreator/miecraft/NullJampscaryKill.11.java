package net.mcreator.miecraft;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.common.EventBusSubscriber;

@EventBusSubscriber
public class NullJampscaryKill {
    // ====== Random Events ======
    // Случайные события: у каждого свой таймер, шанс, набор фаз и допустимых
    // репутаций. Переопределения min/max/шанса и таймеры хранятся в SharedDataStore.

    private static final Map<String, Long> randomEventNextTriggerAt = new ConcurrentHashMap<>();
    private static volatile boolean randomEventsLoaded = false;
    private static final Object RANDOM_EVENTS_LOCK = new Object();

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
     * Загрузить таймеры из SharedDataStore (для отсутствующих или некорректных
     * значений назначить новый таймер) и сохранить результат.
     * Вызывается лениво при первом обращении.
     */
    private static void ensureRandomEventsLoaded() {
        // Fast path without the lock. The flag is volatile and is set only after the map is
        // filled, so a thread that reads true also sees every timer.
        if (randomEventsLoaded) return;
        synchronized (RANDOM_EVENTS_LOCK) {
            // Checked again under the lock so that only one thread builds the timers when several
            // arrive at once.
            if (randomEventsLoaded) return;
            com.google.gson.JsonObject stored = SharedDataStore.getObject("randomEvents");
            long now = System.currentTimeMillis();
            for (RandomEventDef def : RANDOM_EVENTS) {
                Long value = null;
                // A missing key or a value that cannot be read as a long gets a fresh interval. An
                // event without a stored timer therefore starts counting from this load.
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
            // The flag is set before persisting. The repaired map is then written back, so the
            // stored section matches memory.
            randomEventsLoaded = true;
            persistRandomEvents();
        }
    }

    /** Сохранить таймеры в SharedDataStore. */
    private static void persistRandomEvents() {
        // Rebuilt from the whole map on every save. The section receives only the keys held in the
        // map, and stored keys that match no event are not carried over.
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
        Integer minOverride = SharedDataStore.getRandomEventMinMinutesOverride(def.key());
        Integer maxOverride = SharedDataStore.getRandomEventMaxMinutesOverride(def.key());
        int min = minOverride != null ? minOverride : def.minMinutes();
        int max = maxOverride != null ? maxOverride : def.maxMinutes();
        // An inverted override collapses the range to the min value, so nextInt below always gets
        // a bound above its origin.
        if (max < min) max = min;
        // Both ends are inclusive. For min 10 and max 20, any whole minute from 10 to 20 can come
        // out; 15 gives 900_000 ms.
        int minutes = ThreadLocalRandom.current().nextInt(min, max + 1);
        // The long literal keeps the multiplication in long arithmetic.
        return minutes * 60_000L;
    }

    /** Сбросить таймер события и назначить следующий запуск. */
    private static void scheduleNextRandomEvent(RandomEventDef def, long now) {
        // Counted from the given now, not from the previous trigger time. A timer that is long
        // overdue fires once and does not replay missed runs.
        randomEventNextTriggerAt.put(def.key(), now + randomEventIntervalMillis(def));
        persistRandomEvents();
    }

    /** Назначить всем событиям новые таймеры от текущего момента. */
    private static void resetRandomEventTimers() {
        // Load first. Otherwise a later lazy load would replace these reset timers with the stored
        // ones.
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
        if (server == null) return;
        // До фазы 1 события не запускаются.
        if (!Telegramcontrolmod.isPhase1OrHigher()) return;
        ensureRandomEventsLoaded();
        long now = System.currentTimeMillis();
        for (RandomEventDef def : RANDOM_EVENTS) {
            Long next = randomEventNextTriggerAt.get(def.key());
            // Timers are wall-clock millis checked on every tick, so events follow real time and
            // not the tick count.
            if (next == null || now < next) continue;
            try {
                // The helper reschedules on every path, so a due event runs at most once per
                // interval.
                attemptRandomEventTrigger(server, def, now);
            } catch (Exception e) {
                System.out.println("[RandomEvents] Ошибка события '" + def.key() + "': " + e.getMessage());
                // Rescheduling on failure stops a throwing event from being retried on every tick.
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
            System.out.println("[RandomEvents] '" + def.key() + "' пропущено: неподходящая фаза");
            scheduleNextRandomEvent(def, now);
            return;
        }
        // Гейт 2: шанс.
        Integer chanceOverride = SharedDataStore.getRandomEventChancePercentOverride(def.key());
        int chancePercent = chanceOverride != null ? chanceOverride : def.chancePercent();
        // nextInt(100) yields 0..99. A chance of 0 never fires, 100 or more always fires, and 25
        // fires for 25 of the 100 values.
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
        // The current phase must be one of the event's phases. An empty set means the event never
        // passes this gate.
        return def.phases().contains(Telegramcontrolmod.getCurrentPhase());
    }

    /**
     * Ручной запуск - без проверки таймера, шанса, фазы и репутации.
     * Выполняет событие немедленно.
     */
    public static int manualTrigger(MinecraftServer server, String key, CommandSourceStack source) {
        // Load before rescheduling. persistRandomEvents writes the whole map, and an unloaded map
        // would save only this one key.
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
            // True only drops the reputation filter in helpers that take the flag. Phase and
            // chance are not checked here at all.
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
        // Timer-driven runs always apply the reputation filter of the definition.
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
            // Any key not listed returns false, and the caller still reschedules its timer.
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
        // A separate list, so picking by index works on a fixed snapshot of the players online.
        return new ArrayList<>(server.getPlayerList().getPlayers());
    }

    private static List<ServerPlayer> randomEventEligibleByReputation(MinecraftServer server, Set<ReputationLevel> reputations) {
        List<ServerPlayer> all = randomEventOnlinePlayers(server);
        // Manual runs pass null here to reach every online player.
        if (reputations == null) return all; // null = без ограничений
        List<ServerPlayer> filtered = new ArrayList<>();
        for (ServerPlayer player : all) {
            // The player is kept only if their current level is in the allowed set.
            ReputationLevel rep = getPlayerReputation(player.getUUID());
            if (reputations.contains(rep)) filtered.add(player);
        }
        return filtered;
    }

    /** Случайный выбор из списка (null если пусто). */
    private static ServerPlayer randomEventPickRandom(List<ServerPlayer> players) {
        // Null tells the calling event that there is no target, and the event then reports false.
        if (players.isEmpty()) return null;
        return players.get(ThreadLocalRandom.current().nextInt(players.size()));
    }

    /** DamageSource "магия" для randomEvents. */
    private static DamageSource randomEventMagicDamage(ServerPlayer player) {
        // Looks up the MAGIC damage type in the player's level registry. It throws if the type is
        // not registered.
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
        List<ServerPlayer> players = randomEventOnlinePlayers(server);
        ServerPlayer target = randomEventPickRandom(players);
        if (target == null) return false;
        boolean opened = Telegramcontrolmod.openGoodluckMenu(target);
        System.out.println("[RandomEvents] Scary Menu (Goodluck): меню " + (opened ? "открыто" : "не открыто") + " у " + target.getGameProfile().getName());
        return opened;
    }

    // ====== Новые Random Events ======
    // Звук события miecraft:trevoga.
    private static final ResourceLocation TREVOGA_SOUND = ResourceLocation.parse("miecraft:trevoga");

    /** Всем игрокам: слепота + плавное падение на 30 секунд + звук trevoga. */
    private static boolean randomEventChunkRenderScare(MinecraftServer server) {
        List<ServerPlayer> players = randomEventOnlinePlayers(server);
        // With nobody online the event counts as not executed.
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
        // Null disables filtering. With the flag off, the reputations of the definition decide who
        // can get the chest.
        Set<ReputationLevel> reps = ignoreReputation ? null : def.reputations();
        List<ServerPlayer> players = randomEventEligibleByReputation(server, reps);
        ServerPlayer target = randomEventPickRandom(players);
        if (target == null) return false;
        ServerLevel level = target.serverLevel();
        BlockPos playerPos = target.blockPosition();
        // Searched around the player's block position and at the player's own height.
        BlockPos chestPos = findSafeChestSpawn(level, playerPos);
        if (chestPos == null) {
            System.out.println("[RandomEvents] Reputation Chest: не удалось найти место для сундука у " + target.getGameProfile().getName());
            return false;
        }
        // Создаём сундук и наполняем.
        level.setBlock(chestPos, Blocks.CHEST.defaultBlockState(), 3);
        // If the block entity is not a chest, the chest stays empty but the event still reports
        // success.
        if (level.getBlockEntity(chestPos) instanceof ChestBlockEntity chestEntity) {
            ItemStack loot = randomReputationChestLoot();
            // All loot goes into slot 0 as a single stack of 10.
            chestEntity.setItem(0, loot);
        }
        System.out.println("[RandomEvents] Reputation Chest: сундук с ресурсами заспавнен у "
                + target.getGameProfile().getName() + " на " + chestPos);
        return true;
    }

    /** Один из трёх вариантов лута по 10 штук: железо, золото или алмазы. */
    private static ItemStack randomReputationChestLoot() {
        // Each variant has a chance of one in three.
        int variant = ThreadLocalRandom.current().nextInt(3);
        ItemStack stack = switch (variant) {
            case 0 -> new ItemStack(Items.IRON_INGOT, 10);
            case 1 -> new ItemStack(Items.GOLD_INGOT, 10);
            default -> new ItemStack(Items.DIAMOND, 10);
        };
        return stack;
    }

    /**
     * Поиск места для сундука в квадрате 7x7 на уровне игрока:
     * блок - воздух, а блок под ним препятствует движению.
     * Возвращаем первую найденную позицию - если ничего нет - null.
     */
    private static BlockPos findSafeChestSpawn(ServerLevel level, BlockPos near) {
        // Scans x and z from -3 to +3, which is 49 positions including the player's own, row by
        // row from the -x, -z corner. The first match wins, so positions toward that corner are
        // preferred.
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                BlockPos candidate = near.offset(dx, 0, dz);
                BlockState below = level.getBlockState(candidate.below());
                BlockState cur = level.getBlockState(candidate);
                // The block below must block motion so the chest stands on something solid. The
                // target cell must be air so that no block is replaced.
                if (below.blocksMotion() && cur.isAir()) return candidate;
            }
        }
        return null;
    }

}
