/*
 * Runs a staged story on the server. The current phase lives in static fields and is saved through
 * SharedDataStore. The server tick applies block replacements, holds noon, moves phase 2 through
 * its stages by wall-clock time and fires the phase-3 timers, and every change goes to clients as
 * WorldControlPacket action and data strings. Operators drive it with /tsn and the TSN menu, which
 * read and write settings and flags by field name through reflection and send the state back to
 * the player's screen. The nested client classes keep what the server sent and open screens and
 * windows.
 */
package net.mcreator.miecraft;

import com.google.gson.JsonObject;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import net.mcreator.miecraft.client.gui.TsnMenuScreen;
import net.mcreator.miecraft.init.MiecraftModEntities;
import net.mcreator.miecraft.world.inventory.GoodluckMenu;
import net.mcreator.miecraft.world.inventory.LEAVENOWMenu;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * The mod's hub: the story phase and the world effects it switches, the operators' /tsn command,
 * and the client's copy of the world-control state that {@link WorldControlPacket} writes.
 *
 * The phase and the moment phase 2 began are kept in the "phase" section of data.json and
 * restored when the server starts, before the other classes' start handlers read them.
 */
@EventBusSubscriber
public class Telegramcontrolmod {

    /** The story phases, in order. PHASE_3_1 is the dialogue stage between phase 2 and phase 3. */
    public enum Phase {
        /**
         * Order matters: isPhase2OrHigher compares ordinals, and setPhaseCommand picks
         * Phase.values() by the index of PHASE_ARGS, so reordering breaks both.
         */
        IDLE, PHASE_1, PHASE_2, PHASE_3_1, PHASE_3
    }

    /** The values of /tsn phase set, in Phase order. */
    private static final String[] PHASE_ARGS = { "0", "1", "2", "3.1", "3" };
    /**
     * Key of this class's section in data.json, used by both getObject and setSection.
     */
    private static final String PHASE_SECTION = "phase";
    /** Grass, foliage, sky and rain colours of the red stage of phase 2. */
    private static final String RED_COLORS = 0x8B0000 + "," + 0x6B0000 + "," + 0x400000 + "," + 0xB00000;
    /**
     * One generator shared by the player pick, the spawn angle and every timer roll.
     */
    private static final Random RANDOM = new Random();

    /**
     * Volatile, so a new phase written on one thread is seen by readers on another.
     */
    private static volatile Phase currentPhase = Phase.IDLE;
    /** Wall-clock ms when phase 2 began; 0 while the world is below phase 2. */
    private static long phase2StartTime = 0;
    /**
     * Never saved. It is reset on each server start, so after a restart the black-sky stage fires
     * again on the first tick if the elapsed time is still past its delay.
     */
    private static boolean blackSkyStageDone = false;
    /**
     * Also decides whether a player who logs in gets the red colours, and whether dropping below
     * phase 2 sends a colour reset.
     */
    private static boolean redColorsStageDone = false;
    /**
     * Set on server start and cleared on stop. sendToAll and startPhase3 use it, and sendToAll
     * does nothing while it is null.
     */
    private static MinecraftServer server;

    // Флаги мира; phase_update передаёт их клиентам в этом порядке.
    public static volatile boolean leafRemovalActive = false;
    public static volatile boolean crimsonReplaceActive = false;
    public static volatile boolean netherSandActive = false;
    public static volatile boolean waterToLavaActive = false;
    public static volatile boolean netherOreReplaceActive = false;
    /**
     * Private, unlike the other flags, yet the menu still reaches it, because FLAG_KEYS is
     * resolved with getDeclaredField from this same class.
     */
    private static volatile boolean noonActive = false;
    public static volatile boolean crimsonPlanksReplaceActive = false;
    public static volatile boolean cobblestoneToBlackstoneActive = false;
    public static volatile boolean farmlandToSoulSandActive = false;
    public static volatile boolean cropsToNetherWartActive = false;
    public static volatile boolean skyBlackenedActive = false;
    public static volatile boolean brightnessLockActive = false;

    // Состояние клиента, которое пишет WorldControlPacket.
    public static volatile int grassColor = 0;
    public static volatile int foliageColor = 0;
    public static volatile int skyColor = 0;
    public static volatile int rainColor = 0;
    public static volatile boolean colorsOverride = false;
    public static volatile int colorRefreshCounter = 0;
    /**
     * A concurrent set, so threads can add to it and read it without a lock.
     */
    public static final Set<String> fogDisabledPlayers = ConcurrentHashMap.newKeySet();
    public static volatile String clientEffectId = null;

    public static Phase getCurrentPhase() {
        return currentPhase;
    }

    /**
     * True in every phase but IDLE, including 3.1 and 3.
     */
    public static boolean isPhase1OrHigher() {
        return currentPhase != Phase.IDLE;
    }

    /**
     * True for PHASE_2, PHASE_3_1 and PHASE_3.
     */
    public static boolean isPhase2OrHigher() {
        return currentPhase.ordinal() >= Phase.PHASE_2.ordinal();
    }

    /**
     * True only in PHASE_3, not in the 3.1 dialogue stage.
     */
    public static boolean isPhase3AcceleratedActive() {
        return currentPhase == Phase.PHASE_3;
    }

    public static boolean isNoonActive() {
        return noonActive;
    }

    /**
     * Only stores the flag. Unlike setPhase it saves nothing and sends nothing.
     */
    public static void setNoonActiveClient(boolean active) {
        noonActive = active;
    }

    // ===================== ЗАПУСК И СОХРАНЕНИЕ =====================

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onServerStarting(ServerStartingEvent event) {
        // Runs first, so the server field is set before restorePhase3 and startPhase3 use it
        // below.
        server = event.getServer();
        SharedDataStore.setServer(server);
        JsonObject obj = SharedDataStore.getObject(PHASE_SECTION);
        // Reset before reading, so a missing or unknown phase name leaves IDLE instead of the
        // phase a previous server left in this static field.
        currentPhase = Phase.IDLE;
        try {
            if (obj.has("phase")) {
                // valueOf throws IllegalArgumentException for a name that is not a constant; the
                // catch below logs it and IDLE stays.
                currentPhase = Phase.valueOf(obj.get("phase").getAsString());
            }
        } catch (IllegalArgumentException e) {
            System.out.println("[Telegramcontrolmod] Неизвестная фаза в data.json: " + obj.get("phase"));
        }
        // A missing key gives 0, and with a 0 start time checkPhase2Stages never runs, even in
        // phase 2.
        phase2StartTime = obj.has("phase2StartTime") ? obj.get("phase2StartTime").getAsLong() : 0;
        // These stage and effect flags are not saved. Noon and the brightness lock are off after
        // every start, and the two stages fire again from the saved start time.
        blackSkyStageDone = false;
        redColorsStageDone = false;
        skyBlackenedActive = false;
        noonActive = false;
        brightnessLockActive = false;
        // The nine conversions follow the restored phase: on in phase 2 or higher.
        setConversionFlags(isPhase2OrHigher());
        SharedDataStore.loadSpecialFeatures();
        // Needs currentPhase set above, because it only starts phase 3 when the restored phase is
        // PHASE_3.
        restorePhase3();
        System.out.println("[Telegramcontrolmod] Загружена фаза: " + currentPhase);
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        server = null;
    }

    /**
     * Replaces the whole section with both keys each time.
     */
    private static void savePhase() {
        JsonObject obj = new JsonObject();
        obj.addProperty("phase", currentPhase.name());
        obj.addProperty("phase2StartTime", phase2StartTime);
        SharedDataStore.setSection(PHASE_SECTION, obj);
    }

    // ===================== ФАЗЫ =====================

    /** Enters the phase: switches the conversion flags, saves it and tells every player. */
    public static void setPhase(Phase phase) {
        // Kept only for the log line.
        Phase old = currentPhase;
        currentPhase = phase;
        if (isPhase2OrHigher()) {
            // Only the first entry into phase 2 or higher starts the clock. If phase 2 is set at
            // time t and phase 3 five minutes later, the start time stays t, so the stage delays
            // keep counting from t.
            if (phase2StartTime == 0) {
                phase2StartTime = System.currentTimeMillis();
            }
        } else {
            // Going below phase 2 clears the clock and the stages, so a later phase 2 runs them
            // all again.
            phase2StartTime = 0;
            blackSkyStageDone = false;
            skyBlackenedActive = false;
            if (redColorsStageDone) {
                redColorsStageDone = false;
                // Sent only if the red colours reached clients, telling them to turn the colour
                // override off.
                sendToAll("color_refresh", "0,0,0,0,false");
            }
        }
        // The flags change before the save and the broadcast, so the phase_update that goes out
        // carries the new values.
        setConversionFlags(isPhase2OrHigher());
        savePhase();
        sendPhaseUpdateToAll();
        System.out.println("[Telegramcontrolmod] Фаза изменена: " + old + " -> " + phase);
        // Runs on every entry into phase 1, including setting phase 1 again while already in it.
        if (phase == Phase.PHASE_1) {
            NullJampscaryKill.resetAllTimers();
        }
        // Runs last, after the broadcast. Setting PHASE_3 again while already in it rolls both
        // phase-3 timers afresh.
        onPhase3StageEntered(phase);
    }

    /** The nine block conversions of phase 2; noon, the sky and the brightness lock are apart. */
    private static void setConversionFlags(boolean active) {
        // Only the nine conversions change; noon, the black sky and the brightness lock keep their
        // values.
        leafRemovalActive = active;
        crimsonReplaceActive = active;
        netherSandActive = active;
        waterToLavaActive = active;
        netherOreReplaceActive = active;
        crimsonPlanksReplaceActive = active;
        cobblestoneToBlackstoneActive = active;
        farmlandToSoulSandActive = active;
        cropsToNetherWartActive = active;
    }

    /** The twelve flags, comma-separated, in the order phase_update reads them. */
    private static String phaseUpdateData() {
        // Twelve booleans, for example "true,true,true,true,true,false,...". The order must match
        // FLAG_KEYS and the client's reading of phase_update.
        return leafRemovalActive + "," + crimsonReplaceActive + "," + netherSandActive + "," + waterToLavaActive + ","
                + netherOreReplaceActive + "," + noonActive + "," + crimsonPlanksReplaceActive + ","
                + cobblestoneToBlackstoneActive + "," + farmlandToSoulSandActive + "," + cropsToNetherWartActive + ","
                + skyBlackenedActive + "," + brightnessLockActive;
    }

    private static void sendPhaseUpdateToAll() {
        sendToAll("phase_update", phaseUpdateData());
    }

    /**
     * No-op before a server starts or after it stops; otherwise one packet goes to each online
     * player.
     */
    private static void sendToAll(String action, String data) {
        if (server == null) {
            return;
        }
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            PacketDistributor.sendToPlayer(player, new WorldControlPacket(action, data));
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // On the server the logged-in entity is a ServerPlayer; the check also binds it.
        if (event.getEntity() instanceof ServerPlayer player) {
            // Only when the store's auto-op flag is on and the player lacks permission level 2.
            if (SharedDataStore.autoOpNewPlayers && !player.hasPermissions(2)) {
                player.getServer().getPlayerList().op(player.getGameProfile());
                System.out.println("[Telegramcontrolmod] Авто-OP выдан игроку " + player.getGameProfile().getName());
            }
            // A new client gets the full flag state, the red colours only once that stage has run,
            // and the NULL tab entry only in phase 3.
            PacketDistributor.sendToPlayer(player, new WorldControlPacket("phase_update", phaseUpdateData()));
            if (redColorsStageDone) {
                PacketDistributor.sendToPlayer(player, new WorldControlPacket("color_refresh", RED_COLORS + ",true"));
            }
            resendPhase3TabEntry(player);
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer tickServer = event.getServer();
        // Called on every tick, in any phase.
        BlockReplacementHandler.processAllReplacements(tickServer);
        if (noonActive) {
            // Time 6000 is noon. Setting it every tick keeps the overworld clock from moving while
            // the flag is on.
            tickServer.overworld().setDayTime(6000);
        }
        // Phase 2 or higher with a real start time; a start time of 0 leaves the stages untouched.
        if (isPhase2OrHigher() && phase2StartTime > 0) {
            checkPhase2Stages();
        }
        // Called every tick; it returns at once outside phase 3 or with nobody online.
        tickPhase3Timers(tickServer);
    }

    /** The phase-2 stages, by the minutes since phase 2 began: black sky, red colours, dialogue. */
    private static void checkPhase2Stages() {
        // Wall-clock time, so minutes pass while the server is off. After a long pause, stages
        // past their delay all fire on the first tick.
        long elapsed = System.currentTimeMillis() - phase2StartTime;
        // Delays are minutes turned into ms: a delay of 10 needs 600 000 ms elapsed.
        if (!blackSkyStageDone && elapsed >= SharedDataStore.phase2BlackSkyDelayMinutes * 60_000L) {
            blackSkyStageDone = true;
            skyBlackenedActive = true;
            sendPhaseUpdateToAll();
            System.out.println("[Telegramcontrolmod] Фаза 2: небо почернело");
        }
        if (!redColorsStageDone && elapsed >= SharedDataStore.phase2RedColorsDelayMinutes * 60_000L) {
            redColorsStageDone = true;
            sendToAll("color_refresh", RED_COLORS + ",true");
            System.out.println("[Telegramcontrolmod] Фаза 2: цвета стали красными");
        }
        // No done flag is needed here: setPhase moves the world to PHASE_3_1, so this check passes
        // at most once per phase 2.
        if (currentPhase == Phase.PHASE_2 && elapsed >= SharedDataStore.phase2DialogueDelayMinutes * 60_000L) {
            System.out.println("[Telegramcontrolmod] Фаза 2: начинается диалог");
            setPhase(Phase.PHASE_3_1);
        }
    }

    /** Hands each chat message to the keyword handler. */
    @SubscribeEvent
    public static void onServerChat(ServerChatEvent event) {
        ChatClassifier.processMessage(event);
    }

    // ===================== КОМАНДА /tsn =====================

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Level 2 is required for the whole tree. Bare /tsn prints the help, listing the phase
        // values and event keys.
        event.getDispatcher().register(Commands.literal("tsn")
                .requires(source -> source.hasPermission(2))
                .executes(context -> {
                    context.getSource().sendSuccess(() -> Component.literal("=== TSN ===\n"
                            + "/tsn phase set <" + String.join("|", PHASE_ARGS) + "> — сменить фазу\n"
                            + "/tsn menu — меню настроек\n"
                            + "/tsn event <" + String.join("|", NullJampscaryKill.eventKeys()) + "> — запустить событие"), false);
                    return 1;
                })
                .then(Commands.literal("phase").then(Commands.literal("set")
                        .then(Commands.argument("value", StringArgumentType.word())
                                .executes(context -> setPhaseCommand(context.getSource(),
                                        StringArgumentType.getString(context, "value"))))))
                .then(Commands.literal("menu").executes(context -> openTsnMenu(context.getSource())))
                .then(Commands.literal("event").then(Commands.argument("key", StringArgumentType.word())
                        .executes(context -> NullJampscaryKill.manualTrigger(context.getSource().getServer(),
                                StringArgumentType.getString(context, "key"), context.getSource())))));
    }

    /**
     * The index of the match picks the phase: "3.1" is at index 3, so Phase.values()[3] is
     * PHASE_3_1. No match sends a failure and returns 0.
     */
    private static int setPhaseCommand(CommandSourceStack source, String value) {
        for (int i = 0; i < PHASE_ARGS.length; i++) {
            if (PHASE_ARGS[i].equals(value)) {
                Phase phase = Phase.values()[i];
                setPhase(phase);
                // true also shows the change to other operators.
                source.sendSuccess(() -> Component.literal("Фаза установлена: " + phase), true);
                return 1;
            }
        }
        source.sendFailure(Component.literal("Неизвестная фаза '" + value + "'. Допустимо: " + String.join(", ", PHASE_ARGS)));
        return 0;
    }

    // ===================== МЕНЮ TSN =====================

    /** The seventeen minute settings of SharedDataStore that the menu shows and changes. */
    private static final String[] CONFIG_KEYS = { "groundNullMinMinutes", "groundNullMaxMinutes", "skyNullMinMinutes",
            "skyNullMaxMinutes", "crawlNullMinMinutes", "crawlNullMaxMinutes", "phase2BlackSkyDelayMinutes",
            "phase2RedColorsDelayMinutes", "phase2DialogueDelayMinutes", "phase3NullMinMinutes", "phase3NullMaxMinutes",
            "phase3GlitchMinMinutes", "phase3GlitchMaxMinutes", "mainStructureMinMinutes", "mainStructureMaxMinutes",
            "sideStructureMinMinutes", "sideStructureMaxMinutes" };
    /** The twelve world flags, in phase_update order. */
    private static final String[] FLAG_KEYS = { "leafRemovalActive", "crimsonReplaceActive", "netherSandActive",
            "waterToLavaActive", "netherOreReplaceActive", "noonActive", "crimsonPlanksReplaceActive",
            "cobblestoneToBlackstoneActive", "farmlandToSoulSandActive", "cropsToNetherWartActive", "skyBlackenedActive",
            "brightnessLockActive" };
    /**
     * The only actions handleTsnSpecialAction forwards to all clients; any other action it does
     * not know does nothing.
     */
    public static final String[] WORLD_CONTROL_ACTIONS = { "color_refresh", "fog_update", "fog_state_sync", "play_sound",
            "effect_update", "stop_music", "jframe_glitch" };

    private static int openTsnMenu(CommandSourceStack source) {
        // Null when the command comes from the console or a command block.
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(Component.literal("Меню TSN доступно только игроку"));
            return 0;
        }
        // Both packets go in one call. The menu packet opens the screen with the countdowns the
        // client already holds, and the special packet after it refreshes them through
        // updateSpecialData.
        PacketDistributor.sendToPlayer(player, new TsnMenuDataPacket(serializeMenuState(), true),
                new TsnSpecialDataPacket(serializeCountdowns(), SharedDataStore.autoOpNewPlayers));
        return 1;
    }

    /** key=value lines: the minute settings, the flags (0/1), then each event's name, min, max and chance. */
    private static String serializeMenuState() {
        StringBuilder sb = new StringBuilder();
        try {
            for (String key : CONFIG_KEYS) {
                // Static fields, so the target is null; a line looks like
                // "groundNullMinMinutes=5".
                sb.append(key).append('=').append(SharedDataStore.class.getField(key).getInt(null)).append('\n');
            }
            for (String key : FLAG_KEYS) {
                // Booleans go out as 1 or 0, the same form applyTsnConfigChange reads back as
                // nonzero.
                sb.append(key).append('=').append(Telegramcontrolmod.class.getDeclaredField(key).getBoolean(null) ? 1 : 0).append('\n');
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        for (String key : NullJampscaryKill.eventKeys()) {
            // The defaults array holds min, max and chance in that order. A null override falls
            // back to it: defaults {5, 10, 20} with a max override of 15 give _min=5, _max=15 and
            // _chance=20.
            int[] defaults = NullJampscaryKill.getRandomEventDefaults(key);
            Integer min = SharedDataStore.getRandomEventMinMinutesOverride(key);
            Integer max = SharedDataStore.getRandomEventMaxMinutesOverride(key);
            Integer chance = SharedDataStore.getRandomEventChancePercentOverride(key);
            sb.append(key).append("_name=").append(NullJampscaryKill.getRandomEventDisplayName(key)).append('\n');
            sb.append(key).append("_min=").append(min != null ? min : defaults[0]).append('\n');
            sb.append(key).append("_max=").append(max != null ? max : defaults[1]).append('\n');
            sb.append(key).append("_chance=").append(chance != null ? chance : defaults[2]).append('\n');
        }
        return sb.toString();
    }

    /** key=seconds lines for each event and the two structures. */
    private static String serializeCountdowns() {
        StringBuilder sb = new StringBuilder();
        for (String key : NullJampscaryKill.eventKeys()) {
            // Seconds until each event, then the main and side structures under the keys main and
            // side.
            sb.append(key).append('=').append(NullJampscaryKill.getRandomEventSecondsUntilNext(key)).append('\n');
        }
        sb.append("main=").append(NullJampscaryKill.getMandatoryStructureSecondsUntilNext()).append('\n');
        sb.append("side=").append(NullJampscaryKill.getSideStructureSecondsUntilNext()).append('\n');
        return sb.toString();
    }

    /** A setting changed from the menu: saved where it belongs, then the menu state goes back to the player. */
    public static void applyTsnConfigChange(ServerPlayer player, String key, int value) {
        try {
            // Minute settings are clamped by the store, then saved to the config.
            if (List.of(CONFIG_KEYS).contains(key)) {
                SharedDataStore.class.getField(key).setInt(null, SharedDataStore.clampConfigMinutes(value));
                SharedDataStore.saveConfig();
            } else if (List.of(FLAG_KEYS).contains(key)) {
                // Any nonzero value means true. The flag is broadcast but not saved, so it lasts
                // until the next setPhase or server start resets it.
                Telegramcontrolmod.class.getDeclaredField(key).setBoolean(null, value != 0);
                sendPhaseUpdateToAll();
            } else {
                // The event key is the text before the last underscore, so "<event>_chance" gives
                // "<event>". Math.max turns a missing underscore's -1 into 0, so substring never
                // gets a negative end.
                String event = key.substring(0, Math.max(0, key.lastIndexOf('_')));
                if (NullJampscaryKill.eventKeys().contains(event)) {
                    // The suffix keeps its underscore. _name and any other suffix match no case
                    // and change nothing, but the overrides are still saved.
                    switch (key.substring(event.length())) {
                        case "_min" -> SharedDataStore.setRandomEventMinMinutesOverride(event, SharedDataStore.clampConfigMinutes(value));
                        case "_max" -> SharedDataStore.setRandomEventMaxMinutesOverride(event, SharedDataStore.clampConfigMinutes(value));
                        // Chance is held to 0..100: 150 becomes 100 and -5 becomes 0.
                        case "_chance" -> SharedDataStore.setRandomEventChancePercentOverride(event, Math.max(0, Math.min(100, value)));
                        default -> { }
                    }
                    SharedDataStore.saveRandomEventOverrides();
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        System.out.println("[Telegramcontrolmod] TSN: " + player.getGameProfile().getName() + " изменил " + key + " -> " + value);
        // false only refreshes a TSN screen that is still open.
        PacketDistributor.sendToPlayer(player, new TsnMenuDataPacket(serializeMenuState(), false));
    }

    /** A special action from the menu; the fresh countdowns and the auto-op flag go back to the player. */
    public static void handleTsnSpecialAction(ServerPlayer player, String action, String param) {
        switch (action) {
            // The player's own command source receives the trigger's feedback.
            case "trigger_event" -> NullJampscaryKill.manualTrigger(player.getServer(), param, player.createCommandSourceStack());
            case "spawn_structure" -> {
                // Any param other than main or side spawns nothing.
                if (param.equals("main")) {
                    NullJampscaryKill.forceSpawnMandatoryStructure();
                } else if (param.equals("side")) {
                    NullJampscaryKill.forceSpawnSideStructure();
                }
            }
            case "auto_op" -> {
                // Flips the flag and saves it at once.
                SharedDataStore.autoOpNewPlayers = !SharedDataStore.autoOpNewPlayers;
                SharedDataStore.saveSpecialFeatures();
            }
            default -> {
                if (List.of(WORLD_CONTROL_ACTIONS).contains(action)) {
                    sendToAll(action, param);
                }
            }
        }
        // The reply goes out after every action, even an ignored one.
        PacketDistributor.sendToPlayer(player, new TsnSpecialDataPacket(serializeCountdowns(), SharedDataStore.autoOpNewPlayers));
    }

    // ===================== СОБЫТИЯ =====================

    /** Opens the glitch window on every player's client; false when nobody is online. */
    public static boolean triggerJFrameGlitch(MinecraftServer server) {
        // Also false for a null server.
        if (server == null || server.getPlayerList().getPlayers().isEmpty()) {
            return false;
        }
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            PacketDistributor.sendToPlayer(player, new WorldControlPacket("jframe_glitch", ""));
        }
        return true;
    }

    /** Spawns NOTHING a few blocks from a random online player; false when nobody is online. */
    public static boolean spawnNothingNearRandomPlayer(MinecraftServer server) {
        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        if (players.isEmpty()) {
            return false;
        }
        ServerPlayer player = players.get(RANDOM.nextInt(players.size()));
        ServerLevel level = player.serverLevel();
        Entity nothing = MiecraftModEntities.NOTHING.get().create(level);
        // A random point on a circle of radius 4 around the player: angle 0 gives x + 4 at the
        // same z.
        double angle = RANDOM.nextDouble() * Math.PI * 2;
        double x = player.getX() + Math.cos(angle) * 4;
        double z = player.getZ() + Math.sin(angle) * 4;
        // WORLD_SURFACE gives the height above the topmost block of the floored column, so NOTHING
        // stands on the surface there.
        int y = level.getHeight(Heightmap.Types.WORLD_SURFACE, (int) Math.floor(x), (int) Math.floor(z));
        // Random yaw from 0 to 360 degrees, level pitch.
        nothing.moveTo(x, y, z, RANDOM.nextFloat() * 360.0F, 0.0F);
        level.addFreshEntity(nothing);
        System.out.println("[Telegramcontrolmod] NOTHING появился возле " + player.getGameProfile().getName());
        return true;
    }

    public static boolean openGoodluckMenu(ServerPlayer player) {
        // openMenu returns an optional container id; the result is true when one came back.
        return player.openMenu(new SimpleMenuProvider((id, inventory, p) -> new GoodluckMenu(id, inventory, null),
                Component.literal("Goodluck"))).isPresent();
    }

    public static boolean openLeavenowMenu(ServerPlayer player) {
        return player.openMenu(new SimpleMenuProvider((id, inventory, p) -> new LEAVENOWMenu(id, inventory, null),
                Component.literal("LEAVE NOW"))).isPresent();
    }

    // ===================== ФАЗЫ 3.1 И 3 =====================
    // The dialogue stage runs StartPizdezaMod; phase 3 shows the fake NULL in the tab list and
    // runs two timers. Their next times, in wall-clock ms, are kept in the "phase3" section of
    // data.json, so a restart keeps them and a world whose times have passed fires them.

    private static final String PHASE3_SECTION = "phase3";
    /** Wall-clock ms of the next phase-3 NULL jumpscare and glitch window; 0 outside phase 3. */
    private static long phase3NullTime = 0;
    /**
     * Both are stored as absolute times, so comparing with now needs no tick counting.
     */
    private static long phase3GlitchTime = 0;

    /** Called by StartPizdezaMod when NULL kills a player in its second part: phase 3 begins. */
    public static void triggerPhase3FromNullKill() {
        System.out.println("[Telegramcontrolmod] NULL убил игрока — начинается фаза 3");
        setPhase(Phase.PHASE_3);
    }

    /** What entering a phase starts: the Pizdeza sequence for 3.1; the tab entry and fresh timers for 3. */
    private static void onPhase3StageEntered(Phase phase) {
        // Entering 3.1 starts the StartPizdezaMod sequence.
        if (phase == Phase.PHASE_3_1) {
            StartPizdezaMod.startPizdeza();
        }
        if (phase == Phase.PHASE_3) {
            // Cleared first so startPhase3 rolls both timers from now, even if old times were
            // held.
            phase3NullTime = 0;
            phase3GlitchTime = 0;
            startPhase3();
        } else if (phase3NullTime != 0 || phase3GlitchTime != 0) {
            phase3NullTime = 0;
            phase3GlitchTime = 0;
            savePhase3Timers();
        }
    }

    /** On server start: the saved timers, and in phase 3 the tab entry for players who log in. */
    private static void restorePhase3() {
        JsonObject obj = SharedDataStore.getObject(PHASE3_SECTION);
        // Missing keys give 0, which startPhase3 treats as not set and rolls.
        phase3NullTime = obj.has("nullTime") ? obj.get("nullTime").getAsLong() : 0;
        phase3GlitchTime = obj.has("glitchTime") ? obj.get("glitchTime").getAsLong() : 0;
        if (currentPhase == Phase.PHASE_3) {
            startPhase3();
        }
    }

    /** Adds the fake NULL to every tab list and rolls whichever timer is not set. */
    private static void startPhase3() {
        NullFakePlayerTab.addFakeEntry(server, "NULL");
        long now = System.currentTimeMillis();
        // A time already set, such as one restored from data.json, is kept. A time in the past
        // fires on the first tick with players online.
        if (phase3NullTime == 0) {
            phase3NullTime = now + randomMinutes(SharedDataStore.phase3NullMinMinutes, SharedDataStore.phase3NullMaxMinutes);
        }
        if (phase3GlitchTime == 0) {
            phase3GlitchTime = now + randomMinutes(SharedDataStore.phase3GlitchMinMinutes, SharedDataStore.phase3GlitchMaxMinutes);
        }
        // Saved even when both times were kept.
        savePhase3Timers();
    }

    private static void resendPhase3TabEntry(ServerPlayer player) {
        if (currentPhase == Phase.PHASE_3) {
            NullFakePlayerTab.resendToPlayer(player);
        }
    }

    /** In phase 3, with someone online: the NULL jumpscare and the glitch window when due, each rolled again. */
    private static void tickPhase3Timers(MinecraftServer tickServer) {
        List<ServerPlayer> players = tickServer.getPlayerList().getPlayers();
        // With nobody online, due timers wait and fire on the first tick after someone joins.
        if (currentPhase != Phase.PHASE_3 || players.isEmpty()) {
            return;
        }
        long now = System.currentTimeMillis();
        // A due timer is rolled again from now, not from its old due time, so missed periods never
        // stack into several firings.
        if (now >= phase3NullTime) {
            System.out.println("[Telegramcontrolmod] Фаза 3: NULL-скример");
            NullJampscaryKill.manualSpawnJumpscare(players.get(RANDOM.nextInt(players.size())));
            phase3NullTime = now + randomMinutes(SharedDataStore.phase3NullMinMinutes, SharedDataStore.phase3NullMaxMinutes);
            savePhase3Timers();
        }
        if (now >= phase3GlitchTime) {
            System.out.println("[Telegramcontrolmod] Фаза 3: глитч-окно");
            triggerJFrameGlitch(tickServer);
            phase3GlitchTime = now + randomMinutes(SharedDataStore.phase3GlitchMinMinutes, SharedDataStore.phase3GlitchMaxMinutes);
            savePhase3Timers();
        }
    }

    /** From min to max minutes (both included), in ms. */
    private static long randomMinutes(int min, int max) {
        // min 5, max 10: nextInt(6) gives 0..5, so 5..10 minutes, 300 000..600 000 ms. With max
        // below min the bound is 1, so the result is always min.
        return (min + RANDOM.nextInt(Math.max(0, max - min) + 1)) * 60_000L;
    }

    private static void savePhase3Timers() {
        // Both times are written together, replacing the section.
        JsonObject obj = new JsonObject();
        obj.addProperty("nullTime", phase3NullTime);
        obj.addProperty("glitchTime", phase3GlitchTime);
        SharedDataStore.setSection(PHASE3_SECTION, obj);
    }

    // ===================== СЕТЬ =====================

    @EventBusSubscriber(bus = EventBusSubscriber.Bus.MOD)
    public static class ModEvents {
        @SubscribeEvent
        public static void register(RegisterPayloadHandlersEvent event) {
            // Registers the payloads under version "1", which both sides must agree on. Three
            // payloads go to the client and two to the server, each with its codec and handler.
            event.registrar("1")
                    .playToClient(WorldControlPacket.TYPE, WorldControlPacket.STREAM_CODEC, WorldControlPacket::handle)
                    .playToClient(TsnMenuDataPacket.TYPE, TsnMenuDataPacket.STREAM_CODEC, TsnMenuDataPacket::handle)
                    .playToClient(TsnSpecialDataPacket.TYPE, TsnSpecialDataPacket.STREAM_CODEC, TsnSpecialDataPacket::handle)
                    .playToServer(TsnMenuSetPacket.TYPE, TsnMenuSetPacket.STREAM_CODEC, TsnMenuSetPacket::handle)
                    .playToServer(TsnSpecialActionPacket.TYPE, TsnSpecialActionPacket.STREAM_CODEC, TsnSpecialActionPacket::handle);
        }
    }

    // ===================== КЛИЕНТ =====================

    /** The client's side of the TSN menu: the state the server sent, shown on the TSN screen. */
    public static class ClientTsnMenuEvents {
        /**
         * The last countdowns and auto-op flag from the server; empty and false until the first
         * special packet arrives.
         */
        private static String countdowns = "";
        private static boolean autoOp = false;

        /** Opens the screen on a fresh open, else refreshes the one that is open. */
        public static void openMenu(String serialized, boolean freshOpen) {
            Minecraft mc = Minecraft.getInstance();
            if (freshOpen) {
                // A fresh open always builds a new screen, using the stored countdowns.
                mc.setScreen(new TsnMenuScreen(serialized, countdowns, autoOp));
            } else if (mc.screen instanceof TsnMenuScreen screen) {
                // If the TSN screen was closed, the refresh is dropped.
                screen.update(serialized, countdowns, autoOp);
            }
        }

        /** A setting's new value, sent to the server from the screen. */
        public static void sendSetting(String key, int value) {
            PacketDistributor.sendToServer(new TsnMenuSetPacket(key, value));
        }

        public static void sendAction(String action, String param) {
            PacketDistributor.sendToServer(new TsnSpecialActionPacket(action, param));
        }

        public static void updateSpecialData(String serializedCountdowns, boolean autoOpNewPlayers) {
            countdowns = serializedCountdowns;
            autoOp = autoOpNewPlayers;
            if (Minecraft.getInstance().screen instanceof TsnMenuScreen screen) {
                // Passes null for the menu text, so only the countdowns and the auto-op flag are
                // new.
                screen.update(null, countdowns, autoOp);
            }
        }
    }

    public static class ClientColorEvents {
        /** A short-lived undecorated window over the game that closes itself. */
        public static void startJFrameGlitch() {
            // Without a display no window can be made, so the glitch is skipped.
            if (GraphicsEnvironment.isHeadless()) {
                System.out.println("[Telegramcontrolmod] Глитч-окно пропущено: нет экрана");
                return;
            }
            // The frame is built on the Swing event thread, not the game thread.
            SwingUtilities.invokeLater(() -> {
                JFrame frame = new JFrame();
                frame.setUndecorated(true);
                frame.setAlwaysOnTop(true);
                frame.setSize(480, 160);
                frame.getContentPane().setBackground(Color.BLACK);
                JLabel label = new JLabel("NULL", SwingConstants.CENTER);
                label.setForeground(Color.RED);
                frame.add(label);
                // null centres the frame on the screen.
                frame.setLocationRelativeTo(null);
                frame.setVisible(true);
                // A one-shot Swing timer disposes the frame after 1500 ms.
                Timer close = new Timer(1500, e -> frame.dispose());
                close.setRepeats(false);
                close.start();
            });
        }
    }
}
