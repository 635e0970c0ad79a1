/*
 * Runs a timed two-phase event for every player online when startPizdeza is called, with
 * per-player state kept on the server in playerData. Each server tick advances that state and
 * sends it to the player's client as a PizdezaPacket. On the client, the packet handler stores the
 * values in clientData, and the client tick and GUI render handlers read them to drive one looping
 * sound and a full-screen overlay. Phase 1 counts a shown distance down from 1000 to 10 over 31
 * seconds. Phase 2 then summons a tagged entity next to the player and shakes the screen for
 * another 31 seconds. A player dying in phase 2 ends the event for everyone, sends red chat lines
 * for 10 seconds and calls Telegramcontrolmod.triggerPhase3FromNullKill.
 */
package net.mcreator.miecraft;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.DirectionalPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@EventBusSubscriber
public class StartPizdezaMod {

    /**
     * Starting and stopping the sound both key on this one id, so changing it changes both.
     */
    private static final ResourceLocation PIZDEZA_SOUND =
            ResourceLocation.parse("miecraft:pizdezasound");

    /**
     * Keyed by player UUID. Entries are removed while the tick loop iterates over entrySet; a
     * ConcurrentHashMap's weakly consistent iterator tolerates that without throwing
     * ConcurrentModificationException.
     */
    private static final Map<UUID, PizdezaData> playerData = new ConcurrentHashMap<>();

    /**
     * Written into the summoned entity's Tags, so spawnNullEntity can pick that entity out of the
     * area after the command runs and record its UUID.
     */
    private static final String NULL_MARKER_TAG = "pizdeza_null_marker";

    /**
     * Compared against differences of GameClock.now() values, so the code treats that clock as
     * milliseconds; 31000 matches the 620-tick slowness, because 620 ticks at 20 ticks per second
     * is 31 seconds.
     */
    private static final int PHASE1_DURATION_MS = 31000;
    private static final int PHASE2_DURATION_MS = 31000;
    /**
     * Added to both X and Z, with Y raised by 1; a player standing at block (100, 64, -20) gets
     * the entity at (105, 65, -15).
     */
    private static final int NULL_SPAWN_DISTANCE = 5;
    private static final double UPDATE_INTERVAL_MS = 50.0;

    /**
     * Server-side progress for one player. The timers start when the object is built. The flags
     * move from phase1Active to phase2Active to finished, and the tick loop never sets both phase
     * flags together.
     */
    private static class PizdezaData {
        long startTime        = GameClock.now();
        /**
         * Shown distance during phase 1, eased from 1000 to 10; set to 10 when phase 2 begins.
         */
        double currentBlocks  = 1000.0;

        boolean phase1Active  = true;
        boolean phase2Active  = false;
        boolean finished      = false;

        /**
         * Stays 0 in phase 1 and follows a sine curve up to 25 in phase 2; the overlay uses it to
         * choose the shake and glitch effects.
         */
        float shakeIntensity  = 0.0f;
        float progress        = 0.0f;
        boolean soundStarted  = false;
        /**
         * Mirrors currentBlocks in phase 1; in phase 2 it holds the measured distance from the
         * player to the summoned entity.
         */
        double distanceToNull = 1000.0;

        List<String> phrases  = new ArrayList<>(Arrays.asList(
                "WARNING: SYSTEM OVERLOAD",
                "CRITICAL ERROR DETECTED",
                "UNKNOWN ENTITY APPROACHING",
                "REALITY BREACH IN PROGRESS",
                "CORRUPTION SPREADING",
                "MEMORY LEAK DETECTED",
                "CODE INJECTION SUCCESSFUL",
                "NULL ACCESS GRANTED",
                "FIREWALL DISABLED",
                "CONTROL TRANSFERRED",
                "SIMULATION FAILING",
                "RECOVERY IMPOSSIBLE"
        ));

        int phraseIndex       = 0;
        long phraseChangeTime = GameClock.now();
        /**
         * Set by spawnNullEntity once the tagged entity is found; removeNullEntity clears it, so
         * the next spawn attempt summons a fresh entity.
         */
        UUID nullEntityUUID   = null;
        long phase2StartTime  = 0;
        /**
         * Seconds left in phase 2, clamped at 0 by the tick loop.
         */
        double phase2Seconds  = 31.0;

        double previousBlocks = 1000.0;
        double targetBlocks   = 1000.0;
        long lastUpdateTime   = GameClock.now();
        double animationProgress = 1.0;
        /**
         * Limits the block-replacement error print to once per player per run, because a failure
         * there would otherwise repeat on every tick.
         */
        boolean replacementErrorLogged = false;
    }

    /**
     * Snapshot of the latest packet, read by the client tick and render handlers. Each packet
     * replaces the whole object on the client main thread. Null means no event is known, and
     * onClientTick then stops any playing sound.
     */
    public static ClientPizdezaData clientData = null;

    /**
     * Mirrors every packet field, plus two smoothed values that onClientTick eases toward the raw
     * ones for the HUD text.
     */
    public static class ClientPizdezaData {
        public boolean phase1Active;
        public boolean phase2Active;
        public double distanceToNull;
        public double currentBlocks;
        public float progress;
        public float shakeIntensity;
        public double phase2Seconds;
        public boolean shouldPlaySound;
        public boolean shouldStopSound;
        public boolean isSpamming;

        // Сглаженные значения для HUD
        public double displayBlocks;
        public double displaySeconds;
    }

    /**
     * Captured on the first client tick with a player; onRenderGui draws nothing until it is set.
     */
    private static UUID localPlayerUUID = null;
    /**
     * The class tracks playback itself instead of asking the sound manager; each stop path clears
     * it along with the restart counters.
     */
    private static boolean isSoundPlaying = false;
    /**
     * Wall-clock start of the current playback. The phase 2 restarts measure 31 s and 62 s from
     * here, and neither restart moves it.
     */
    private static long soundRestartTime = 0;
    /**
     * Number of phase 2 restarts done (0, 1 or 2); it caps the restarts at two.
     */
    private static int soundRestartCount = 0;
    private static boolean soundRestarted = false;

    /**
     * Set when a player dies in phase 2 and cleared by the server tick after 10 s; while it is
     * true the tick sends chat lines and skips all phase processing.
     */
    private static boolean isSpamming = false;
    private static long spamStartTime = 0;
    private static int spamIndex = 0;
    /**
     * One line is sent every 500 ms, picked by spamIndex modulo the list size of 15.
     */
    private static final List<String> SPAM_MESSAGES = Arrays.asList(
            "THIS IS NOT YOUR WORLD",
            "YOU ARE NOT WELCOME HERE",
            "NULL OWNS THIS REALM",
            "YOUR EXISTENCE IS IRRELEVANT",
            "REALITY BELONGS TO NULL",
            "YOU ARE NOTHING",
            "NULL IS EVERYTHING",
            "YOUR WORLD IS GONE",
            "EMBRACE THE VOID",
            "NULL IS INEVITABLE",
            "YOU CANNOT ESCAPE",
            "YOUR END IS HERE",
            "NULL CONTROLS ALL",
            "RESISTANCE IS FUTILE",
            "THIS IS NULL'S DOMAIN"
    );

    /**
     * Captured in onServerStart; startPizdeza does nothing until it is set.
     */
    private static MinecraftServer server;

    /**
     * Sent to each player in a run on every server tick, plus one-off packets when the chat lines
     * start and end. The two sound flags belong to the packet alone, not to server state.
     */
    public record PizdezaPacket(
            boolean phase1Active,
            boolean phase2Active,
            double distanceToNull,
            double currentBlocks,
            float progress,
            float shakeIntensity,
            double phase2Seconds,
            boolean shouldPlaySound,
            boolean shouldStopSound,
            boolean isSpamming
    ) implements CustomPacketPayload {
        public static final ResourceLocation ID = ResourceLocation.parse("miecraft:pizdeza_data");
        public static final Type<PizdezaPacket> TYPE = new Type<>(ID);

        /**
         * Reads the fields in the same order encode writes them; any change to one side must be
         * made to the other.
         */
        public PizdezaPacket(FriendlyByteBuf buf) {
            this(
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readDouble(),
                    buf.readDouble(),
                    buf.readFloat(),
                    buf.readFloat(),
                    buf.readDouble(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean()
            );
        }

        /**
         * Wire layout: two booleans, two doubles, two floats, one double and three booleans. That
         * is 5 one-byte booleans + 3 eight-byte doubles + 2 four-byte floats = 37 bytes per
         * packet.
         */
        public static final net.minecraft.network.codec.StreamCodec<FriendlyByteBuf, PizdezaPacket> STREAM_CODEC =
                new net.minecraft.network.codec.StreamCodec<>() {
                    @Override
                    public PizdezaPacket decode(FriendlyByteBuf buf) {
                        return new PizdezaPacket(buf);
                    }

                    @Override
                    public void encode(FriendlyByteBuf buf, PizdezaPacket packet) {
                        buf.writeBoolean(packet.phase1Active);
                        buf.writeBoolean(packet.phase2Active);
                        buf.writeDouble(packet.distanceToNull);
                        buf.writeDouble(packet.currentBlocks);
                        buf.writeFloat(packet.progress);
                        buf.writeFloat(packet.shakeIntensity);
                        buf.writeDouble(packet.phase2Seconds);
                        buf.writeBoolean(packet.shouldPlaySound);
                        buf.writeBoolean(packet.shouldStopSound);
                        buf.writeBoolean(packet.isSpamming);
                    }
                };

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * RegisterPayloadHandlersEvent is fired on the mod bus, so this listener needs its own
     * subscriber class there.
     */
    @EventBusSubscriber(bus = EventBusSubscriber.Bus.MOD)
    public static class ModEvents {
        @SubscribeEvent
        public static void register(RegisterPayloadHandlersEvent event) {
            // The registrar is created with the version label "1" for these payloads.
            PayloadRegistrar registrar = event.registrar("1");
            // Server-to-client only: the first handler runs on the client, and the second, for the
            // other direction, is empty.
            registrar.playToClient(
                    PizdezaPacket.TYPE,
                    PizdezaPacket.STREAM_CODEC,
                    new DirectionalPayloadHandler<>(
                            (packet, context) -> {
                                // enqueueWork moves the update onto the client main thread, where
                                // onClientTick and onRenderGui read clientData, so they never see
                                // a half-filled snapshot.
                                context.enqueueWork(() -> {
                                    ClientPizdezaData previous = clientData;
                                    // A new object is built instead of changing the old one, so
                                    // the previous snapshot still holds the smoothed values to
                                    // copy over below.
                                    clientData = new ClientPizdezaData();
                                    clientData.phase1Active = packet.phase1Active;
                                    clientData.phase2Active = packet.phase2Active;
                                    clientData.distanceToNull = packet.distanceToNull;
                                    clientData.currentBlocks = packet.currentBlocks;
                                    clientData.progress = packet.progress;
                                    clientData.shakeIntensity = packet.shakeIntensity;
                                    clientData.phase2Seconds = packet.phase2Seconds;
                                    clientData.shouldPlaySound = packet.shouldPlaySound;
                                    clientData.shouldStopSound = packet.shouldStopSound;
                                    clientData.isSpamming = packet.isSpamming;

                                    // The smoothed values carry over from the last snapshot, and
                                    // the first packet seeds them with the raw ones. A raw value of
                                    // 0 is kept as is.
                                    if (previous != null) {
                                        clientData.displayBlocks = previous.displayBlocks;
                                        clientData.displaySeconds = previous.displaySeconds;
                                    }
                                    if (clientData.displayBlocks == 0) {
                                        clientData.displayBlocks = packet.currentBlocks;
                                    }
                                    if (clientData.displaySeconds == 0) {
                                        clientData.displaySeconds = packet.phase2Seconds;
                                    }
                                });
                            },
                            (payload, context) -> {}
                    )
            );
        }
    }

    /**
     * The reference captured here is what startPizdeza needs; on an integrated client the statics
     * outlive a single world, hence the resets.
     */
    @SubscribeEvent
    public static void onServerStart(ServerStartingEvent event) {
        server = event.getServer();
        // A sequence belongs to the server it ran on; the integrated client keeps these statics.
        playerData.clear();
        isSpamming = false;
        clientData = null;
    }

    /**
     * Starts the event for each player online now, replacing any entry they already have; players
     * who join later are not part of this run.
     */
    public static void startPizdeza() {
        if (server == null) {
            System.out.println("[Pizdeza] Ошибка: server == null!");
            return;
        }
        System.out.println("[Pizdeza] Запуск Pizdeza для " + server.getPlayerList().getPlayers().size() + " игроков");
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            UUID uuid = player.getUUID();
            PizdezaData data = new PizdezaData();
            playerData.put(uuid, data);
            // Slowness at amplifier 4 (level V) for 620 ticks, which covers phase 1. The arguments
            // turn off the ambient flag and the particles but show the HUD icon.
            player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 620, 4, false, false, true));
            // Sent with no sound flags; the client's phase 1 branch starts the sound on its own.
            sendUpdatePacket(player, data, false, false);
        }
    }

    /**
     * Blocks cannot be broken while the breaker is in either phase.
     */
    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        ServerPlayer player = (ServerPlayer) event.getPlayer();
        PizdezaData data = playerData.get(player.getUUID());
        if (data != null && (data.phase1Active || data.phase2Active)) {
            event.setCanceled(true);
        }
    }

    /**
     * Placement is cancelled only when a ServerPlayer places the block; other entities are not
     * checked.
     */
    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            PizdezaData data = playerData.get(player.getUUID());
            if (data != null && (data.phase1Active || data.phase2Active)) {
                event.setCanceled(true);
            }
        }
    }

    /**
     * Applies only when the dying entity is a player with an entry in phase 2. A death in phase 1
     * leaves the run going.
     */
    @SubscribeEvent
    public static void onPlayerDeath(net.neoforged.neoforge.event.entity.living.LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            PizdezaData data = playerData.get(player.getUUID());
            if (data != null && data.phase2Active) {
                data.phase2Active = false;
                data.finished = true;
                player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
                // Runs before the clear below, which drops the only record of the entity's UUID.
                removeNullEntity(player, data);

                // Turns on the chat phase for the whole server, not just for the player who died.
                isSpamming = true;
                spamStartTime = GameClock.now();
                spamIndex = 0;

                for (ServerPlayer p : player.getServer().getPlayerList().getPlayers()) {
                    // Every player loses the slowness and gets a packet with shouldStopSound and
                    // isSpamming set, so clients stop the sound and hide the overlay.
                    p.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
                    PizdezaPacket spamPacket = new PizdezaPacket(false, false, 0, 0, 0, 0, 0, false, true, true);
                    PacketDistributor.sendToPlayer(p, spamPacket);
                }

                // Ends every player's run, so when the chat phase ends there is nothing left to
                // process.
                playerData.clear();
                // The sound is the client's: its own thread stops it, and a dedicated server has
                // none (remote clients stop theirs on the packet above).
                if (FMLEnvironment.dist.isClient()) {
                    Minecraft.getInstance().execute(() -> {
                        stopSoundForAll();
                        soundRestarted = false;
                        soundRestartCount = 0;
                    });
                }

                // Catching here keeps a failure in the phase 3 call from escaping the death event;
                // only its message is printed.
                try {
                    Telegramcontrolmod.triggerPhase3FromNullKill();
                } catch (Exception e) {
                    System.out.println("[Pizdeza] Ошибка запуска Фазы 3: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Touches the client sound manager, so it must run on the client thread. The playing flag is
     * cleared even when there is no player to stop the sound for.
     */
    private static void stopSoundForAll() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null && mc.getSoundManager() != null) {
            try {
                mc.getSoundManager().stop(PIZDEZA_SOUND, SoundSource.MASTER);
            } catch (Exception ignored) {}
        }
        isSoundPlaying = false;
    }

    /**
     * Does nothing without a recorded UUID or a player level. Otherwise the finally block clears
     * the UUID even if the lookup throws.
     */
    private static void removeNullEntity(ServerPlayer player, PizdezaData data) {
        if (data != null && data.nullEntityUUID != null) {
            if (player != null && player.level() != null) {
                try {
                    ServerLevel level = (ServerLevel) player.level();
                    Entity entity = level.getEntity(data.nullEntityUUID);
                    if (entity != null) {
                        entity.remove(Entity.RemovalReason.DISCARDED);
                    }
                } catch (Exception e) {
                    System.out.println("[Pizdeza] Ошибка удаления NULL: " + e.getMessage());
                } finally {
                    data.nullEntityUUID = null;
                }
            }
        }
    }

    /**
     * Spam mode takes priority. Otherwise each tracked player online advances through their phase,
     * and entries marked finished are dropped at the end.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (isSpamming) {
            long elapsed = GameClock.now() - spamStartTime;
            if (elapsed >= 10000) {
                isSpamming = false;
                spamIndex = 0;
                for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
                    PizdezaPacket endSpamPacket = new PizdezaPacket(false, false, 0, 0, 0, 0, 0, false, false, false);
                    PacketDistributor.sendToPlayer(player, endSpamPacket);
                }
            } else {
                if (elapsed / 500 > spamIndex) {
                    spamIndex = (int)(elapsed / 500);
                    String msg = SPAM_MESSAGES.get(spamIndex % SPAM_MESSAGES.size());
                    for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
                        player.sendSystemMessage(Component.literal(msg).withStyle(net.minecraft.ChatFormatting.DARK_RED, net.minecraft.ChatFormatting.BOLD));
                    }
                }
            }
            return;
        }

        if (playerData.isEmpty()) return;

        long currentTime = GameClock.now();

        for (Map.Entry<UUID, PizdezaData> entry : playerData.entrySet()) {
            PizdezaData data = entry.getValue();
            UUID playerUUID = entry.getKey();

            // Linear search of the online players. An offline player's entry stays, and because
            // elapsed time comes from absolute timestamps, a player who rejoins picks up wherever
            // the clock has reached.
            ServerPlayer player = null;
            for (ServerPlayer p : event.getServer().getPlayerList().getPlayers()) {
                if (p.getUUID().equals(playerUUID)) {
                    player = p;
                    break;
                }
            }
            if (player == null) continue;

            boolean shouldPlaySound = false;
            boolean shouldStopSound = false;

            if (data.phase1Active) {
                long elapsed = currentTime - data.startTime;

                // ПЕРЕХОД В ФАЗУ 2 (через 31 секунду)
                if (elapsed >= PHASE1_DURATION_MS) {
                    // The phase 2 values are reset here, and the continue means the phase 2 block
                    // first runs on the next tick.
                    data.phase1Active = false;
                    data.phase2Active = true;
                    data.phase2StartTime = currentTime;
                    data.currentBlocks = 10.0;
                    data.distanceToNull = 10.0;
                    data.phase2Seconds = 31.0;
                    data.animationProgress = 0.0;

                    // A fresh 620-tick slowness covers phase 2.
                    player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 620, 4, false, false, true));
                    spawnNullEntity(player, data);
                    // The sound flag is set only in this transition packet; the client keeps it
                    // until the next packet replaces the snapshot.
                    shouldPlaySound = true;

                    sendUpdatePacket(player, data, shouldPlaySound, shouldStopSound);
                    continue;
                }

                // Fraction of phase 1 elapsed, below 1 here because the transition has already
                // been handled.
                float progress = (float) elapsed / PHASE1_DURATION_MS;
                data.progress = progress;

                // Плавное уменьшение блоков
                double startVal = 1000.0;
                double endVal = 10.0;
                // Ease-out cubic, so the distance drops fast at first and slowly near the end. At
                // progress 0.5: eased = 1 - 0.5³ = 0.875, value = 1000 - 990 × 0.875 = 133.75. The
                // clamp keeps the result within [10, 1000].
                double eased = 1.0 - Math.pow(1.0 - progress, 3);
                double value = startVal - (startVal - endVal) * eased;
                data.currentBlocks = Math.max(endVal, Math.min(startVal, value));
                data.distanceToNull = data.currentBlocks;
                data.shakeIntensity = 0;

                sendUpdatePacket(player, data, shouldPlaySound, shouldStopSound);
            }

            if (data.phase2Active) {
                // ТАЙМЕР ФАЗЫ 2
                long elapsed = currentTime - data.phase2StartTime;
                // For example, 12.5 s into phase 2 this gives 31 - 12.5 = 18.5 seconds left.
                double secondsLeft = 31.0 - (elapsed / 1000.0);
                data.phase2Seconds = Math.max(0, secondsLeft);

                // ПРОВЕРКА НА ЗАВЕРШЕНИЕ (через 31 секунду)
                if (elapsed >= PHASE2_DURATION_MS) {
                    data.phase2Active = false;
                    data.finished = true;
                    player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
                    removeNullEntity(player, data);
                    shouldStopSound = true;
                    sendUpdatePacket(player, data, shouldPlaySound, shouldStopSound);
                    // Removing the entry while iterating is allowed by the concurrent map; the
                    // removeIf at the end would also catch it through finished.
                    playerData.remove(playerUUID);
                    continue;
                }

                // Поиск NULL
                boolean nullMissing = true;
                if (data.nullEntityUUID != null) {
                    ServerLevel level = (ServerLevel) player.level();
                    Entity entity = level.getEntity(data.nullEntityUUID);
                    if (entity instanceof LivingEntity nullEntity && nullEntity.isAlive()) {
                        // Replaces the fixed 10.0 set at phase entry with the measured distance in
                        // blocks.
                        double distance = player.distanceTo(nullEntity);
                        data.distanceToNull = distance;
                        nullMissing = false;

                        try {
                            // Receives the live entity and its current distance; errors are caught
                            // so the player's tick still sends its packet.
                            BlockReplacementHandler.applyReplacementsAroundEntity(nullEntity, distance);
                        } catch (Exception e) {
                            if (!data.replacementErrorLogged) {
                                data.replacementErrorLogged = true;
                                System.out.println("[Pizdeza] Ошибка замены блоков вокруг NULL: " + e.getMessage());
                            }
                        }
                    }
                }

                if (nullMissing) {
                    spawnNullEntity(player, data);
                }

                float progress = (float) elapsed / PHASE2_DURATION_MS;
                data.progress = progress;
                // sin(progress × π) is 0 at both ends and 1 halfway through, so the shake peaks at
                // 25 at 15.5 s; at progress 0.25 it is about 0.707 × 25 ≈ 17.7.
                float shakeFactor = (float)Math.sin(progress * Math.PI);
                data.shakeIntensity = shakeFactor * 25.0f;

                sendUpdatePacket(player, data, shouldPlaySound, shouldStopSound);
            }
        }

        // Drops every entry marked finished during this pass, including ones left behind by paths
        // that did not remove them directly.
        playerData.entrySet().removeIf(entry -> entry.getValue().finished);
    }

    /**
     * The spam flag comes from the static server state; the sound flags come from the caller, and
     * every other field comes from the player's data.
     */
    private static void sendUpdatePacket(ServerPlayer player, PizdezaData data, boolean playSound, boolean stopSound) {
        PizdezaPacket packet = new PizdezaPacket(
                data.phase1Active,
                data.phase2Active,
                data.distanceToNull,
                data.currentBlocks,
                data.progress,
                data.shakeIntensity,
                data.phase2Seconds,
                playSound,
                stopSound,
                isSpamming
        );
        PacketDistributor.sendToPlayer(player, packet);
    }

    /**
     * Returns early while a recorded entity is alive. Otherwise it summons one through a command
     * and looks for the tagged entity in a box of 3 blocks around the spawn block. If none is
     * found the UUID is left as it was, and the tick loop retries on its next pass.
     */
    private static void spawnNullEntity(ServerPlayer player, PizdezaData data) {
        try {
            ServerLevel level = (ServerLevel) player.level();
            if (data.nullEntityUUID != null) {
                Entity existing = level.getEntity(data.nullEntityUUID);
                if (existing != null && existing.isAlive()) {
                    return;
                }
            }

            BlockPos spawnPos = player.blockPosition().offset(NULL_SPAWN_DISTANCE, 1, NULL_SPAWN_DISTANCE);
            // For a spawn block of (105, 65, -15) this builds: summon miecraft:nulll 105 65 -15
            // {Tags:["pizdeza_null_marker"]}.
            String command = "summon miecraft:nulll " + spawnPos.getX() + " " + spawnPos.getY() + " " + spawnPos.getZ() +
                    " {Tags:[\"" + NULL_MARKER_TAG + "\"]}";

            // Runs with the player as the source but at permission level 2 and with output
            // suppressed, so the summon does not depend on the player's own rights and prints no
            // feedback.
            player.getServer().getCommands().performPrefixedCommand(
                    player.createCommandSourceStack().withSuppressedOutput().withPermission(2), command);

            // The first entity carrying the tag wins, so an older tagged entity still in range can
            // be picked instead of the new one.
            List<Entity> entities = level.getEntitiesOfClass(Entity.class, new AABB(spawnPos).inflate(3));
            for (Entity entity : entities) {
                if (entity.getTags().contains(NULL_MARKER_TAG)) {
                    data.nullEntityUUID = entity.getUUID();
                    break;
                }
            }
        } catch (Exception e) {
            System.out.println("[Pizdeza] Ошибка спавна NULL: " + e.getMessage());
        }
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        // Set once and never reset.
        if (localPlayerUUID == null) {
            localPlayerUUID = mc.player.getUUID();
        }

        if (clientData == null) {
            if (isSoundPlaying) {
                try { mc.getSoundManager().stop(PIZDEZA_SOUND, SoundSource.MASTER); } catch (Exception ignored) {}
                isSoundPlaying = false;
                soundRestarted = false;
                soundRestartCount = 0;
            }
            return;
        }

        // Moves each shown value 15% of the remaining gap per tick and snaps to it within 0.01.
        // From 1000 toward 900 it goes 985, then 972.25, and so on.
        if (clientData.phase1Active || clientData.phase2Active) {
            // ПЛАВНАЯ ИНТЕРПОЛЯЦИЯ ДЛЯ ТЕКСТА
            double targetBlocks = clientData.currentBlocks;
            if (Math.abs(clientData.displayBlocks - targetBlocks) > 0.01) {
                clientData.displayBlocks += (targetBlocks - clientData.displayBlocks) * 0.15;
            } else {
                clientData.displayBlocks = targetBlocks;
            }

            double targetSeconds = clientData.phase2Seconds;
            if (Math.abs(clientData.displaySeconds - targetSeconds) > 0.01) {
                clientData.displaySeconds += (targetSeconds - clientData.displaySeconds) * 0.15;
            } else {
                clientData.displaySeconds = targetSeconds;
            }
        }

        // The chat phase, an explicit stop and an inactive snapshot all stop the sound the same
        // way and return before any code that starts it.
        if (clientData.isSpamming) {
            if (isSoundPlaying) {
                try { mc.getSoundManager().stop(PIZDEZA_SOUND, SoundSource.MASTER); } catch (Exception ignored) {}
                isSoundPlaying = false;
                soundRestarted = false;
                soundRestartCount = 0;
            }
            return;
        }

        if (clientData.shouldStopSound) {
            if (isSoundPlaying) {
                try { mc.getSoundManager().stop(PIZDEZA_SOUND, SoundSource.MASTER); } catch (Exception ignored) {}
                isSoundPlaying = false;
                soundRestarted = false;
                soundRestartCount = 0;
            }
            return;
        }

        if (!clientData.phase1Active && !clientData.phase2Active) {
            if (isSoundPlaying && !clientData.isSpamming) {
                try { mc.getSoundManager().stop(PIZDEZA_SOUND, SoundSource.MASTER); } catch (Exception ignored) {}
                isSoundPlaying = false;
                soundRestarted = false;
                soundRestartCount = 0;
            }
            return;
        }

        // Starts playback from the phase 2 transition packet only if nothing is already playing;
        // usually the phase 1 start below has begun it already.
        if (clientData.shouldPlaySound && !isSoundPlaying) {
            try {
                mc.player.playNotifySound(
                        SoundEvent.createVariableRangeEvent(PIZDEZA_SOUND),
                        SoundSource.MASTER, 1.0f, 1.0f
                );
                isSoundPlaying = true;
                soundRestartTime = System.currentTimeMillis();
                soundRestartCount = 0;
                soundRestarted = false;
            } catch (Exception e) {
                System.out.println("[Pizdeza] Ошибка запуска звука: " + e.getMessage());
            }
        }

        // Phase 1 starts the sound without a flag from the server, so the first packet from
        // startPizdeza is enough.
        if (!isSoundPlaying && !clientData.shouldPlaySound && clientData.phase1Active) {
            try {
                mc.player.playNotifySound(
                        SoundEvent.createVariableRangeEvent(PIZDEZA_SOUND),
                        SoundSource.MASTER, 1.0f, 1.0f
                );
                isSoundPlaying = true;
                soundRestartTime = System.currentTimeMillis();
                soundRestartCount = 0;
                soundRestarted = false;
            } catch (Exception ignored) {}
        }

        // Restarts the sound 31 s and 62 s after it first started. A sound begun at the start of
        // phase 1 is therefore restarted about when phase 2 begins and again when it ends.
        if (isSoundPlaying && clientData.phase2Active) {
            long elapsed = System.currentTimeMillis() - soundRestartTime;

            if (!soundRestarted && elapsed >= 31000) {
                try {
                    mc.getSoundManager().stop(PIZDEZA_SOUND, SoundSource.MASTER);
                    mc.player.playNotifySound(
                            SoundEvent.createVariableRangeEvent(PIZDEZA_SOUND),
                            SoundSource.MASTER, 1.0f, 1.0f
                    );
                    isSoundPlaying = true;
                    soundRestarted = true;
                    soundRestartCount = 1;
                } catch (Exception ignored) {}
            }

            if (soundRestarted && soundRestartCount < 2) {
                long elapsedSinceFirstStart = System.currentTimeMillis() - soundRestartTime;
                if (elapsedSinceFirstStart >= 62000) {
                    try {
                        mc.getSoundManager().stop(PIZDEZA_SOUND, SoundSource.MASTER);
                        mc.player.playNotifySound(
                                SoundEvent.createVariableRangeEvent(PIZDEZA_SOUND),
                                SoundSource.MASTER, 1.0f, 1.0f
                        );
                        isSoundPlaying = true;
                        soundRestartCount = 2;
                    } catch (Exception ignored) {}
                }
            }
        }
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || localPlayerUUID == null) return;
        // The overlay is hidden during the chat phase and when there is no snapshot.
        if (clientData == null || clientData.isSpamming) return;

        GuiGraphics graphics = event.getGuiGraphics();
        PoseStack poseStack = graphics.pose();
        int screenWidth = mc.getWindow().getGuiScaledWidth();
        int screenHeight = mc.getWindow().getGuiScaledHeight();

        float progress = clientData.progress;

        if (clientData.phase2Active) {
            // Тряска экрана
            float shakeX = 0, shakeY = 0;
            // Offsets the whole overlay randomly each frame. At shake 25 the intensity is 12.5,
            // giving offsets in [-12.5, 12.5) GUI pixels on each axis.
            if (clientData.shakeIntensity > 0.5f) {
                Random rand = new Random();
                float intensity = clientData.shakeIntensity * 0.5f;
                shakeX = (rand.nextFloat() - 0.5f) * intensity * 2;
                shakeY = (rand.nextFloat() - 0.5f) * intensity * 2;
            }

            // At progress 0: 0 → 0.3 → 0.36. At progress 0.1: 0.2 → 0.5 → 0.6. From progress 0.35
            // on it reaches 1.0. The pulse then scales it between 0.4 and 1.0, with a period of
            // about 628 ms.
            float alpha = Math.min(1.0f, progress * 2);
            alpha = Math.min(1.0f, alpha + 0.3f);
            alpha = Math.min(1.0f, alpha * 1.2f);
            int red = (int)(255 * alpha);
            float pulse = 0.7f + 0.3f * (float) Math.sin(System.currentTimeMillis() / 100.0);
            red = (int)(red * pulse);
            red = Math.min(255, red);

            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();

            poseStack.pushPose();
            poseStack.translate(shakeX, shakeY, 0);

            // The value computed as red is used as the alpha byte, so the fill is black with that
            // opacity. For example, 255 × 0.36 = 91 gives 0x5B000000.
            graphics.fill(0, 0, screenWidth, screenHeight, (red << 24) | 0x000000);

            // Above shake 3 it adds five half-transparent red bars, 20–59 wide and 2–5 tall, at
            // new random spots each frame.
            if (clientData.shakeIntensity > 3.0f) {
                Random rand = new Random();
                for (int i = 0; i < 5; i++) {
                    int x1 = rand.nextInt(screenWidth);
                    int y1 = rand.nextInt(screenHeight);
                    int x2 = x1 + 20 + rand.nextInt(40);
                    int y2 = y1 + 2 + rand.nextInt(4);
                    graphics.fill(x1, y1, x2, y2, 0x80FF0000);
                }
            }

            Random rand = new Random();
            int phraseCount = 8;
            List<String> phrases = Arrays.asList(
                    "WARNING: SYSTEM OVERLOAD",
                    "CRITICAL ERROR DETECTED",
                    "UNKNOWN ENTITY APPROACHING",
                    "REALITY BREACH IN PROGRESS",
                    "CORRUPTION SPREADING",
                    "MEMORY LEAK DETECTED",
                    "CODE INJECTION SUCCESSFUL",
                    "NULL ACCESS GRANTED",
                    "FIREWALL DISABLED",
                    "CONTROL TRANSFERRED",
                    "SIMULATION FAILING",
                    "RECOVERY IMPOSSIBLE"
            );

            // The starting phrase moves on every 2 s. Eight consecutive phrases from there,
            // wrapping over the 12-entry list, are drawn at new random positions each frame.
            int phraseIndex = (int)(System.currentTimeMillis() / 2000) % phrases.size();

            for (int i = 0; i < phraseCount; i++) {
                String phrase = phrases.get((phraseIndex + i) % phrases.size());
                int x = 20 + rand.nextInt(screenWidth - mc.font.width(phrase) - 40);
                int y = 20 + rand.nextInt(screenHeight - 40);

                // Eight red copies offset by one pixel, with the white text drawn on top, form an
                // outline.
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dy = -1; dy <= 1; dy++) {
                        if (dx != 0 || dy != 0) {
                            graphics.drawString(mc.font, phrase, x + dx, y + dy, 0xFF0000, false);
                        }
                    }
                }
                graphics.drawString(mc.font, phrase, x, y, 0xFFFFFF, false);
            }

            String runText = "RUN";
            // Grows from 3× to 5.5× over phase 2; the translation to the screen centre first makes
            // it grow around the centre.
            float scale = 3.0f + progress * 2.5f;
            poseStack.pushPose();
            poseStack.translate(screenWidth / 2f, screenHeight / 2f, 0);
            poseStack.scale(scale, scale, scale);

            // A 9×9 grid without its centre gives 80 red copies, for a thick outline at the
            // current scale.
            for (int dx = -4; dx <= 4; dx++) {
                for (int dy = -4; dy <= 4; dy++) {
                    if (dx != 0 || dy != 0) {
                        graphics.drawString(mc.font, runText, -mc.font.width(runText)/2 + dx, -mc.font.lineHeight/2 + dy, 0xFF0000, false);
                    }
                }
            }

            int color = 0xFFFFFF;
            // In the last 30% of phase 2 the word turns red whenever sin(t/50) is above 0.3.
            if (progress > 0.7f) {
                float flash = (float)Math.sin(System.currentTimeMillis() / 50.0);
                if (flash > 0.3f) color = 0xFF0000;
            }
            graphics.drawString(mc.font, runText, -mc.font.width(runText)/2, -mc.font.lineHeight/2, color, false);

            // The two pops match the pushes for the shake offset and for the centred, scaled text.
            poseStack.popPose();
            poseStack.popPose();
            RenderSystem.disableBlend();

            // Above shake 5, on every third 300 ms window, it draws eight faint red squares with
            // sides of 5 to 19 pixels.
            if (clientData.shakeIntensity > 5.0f && System.currentTimeMillis() / 300 % 3 == 0) {
                rand = new Random();
                RenderSystem.enableBlend();
                for (int i = 0; i < 8; i++) {
                    int x = rand.nextInt(screenWidth);
                    int y = rand.nextInt(screenHeight);
                    int size = 5 + rand.nextInt(15);
                    graphics.fill(x, y, x + size, y + size, 0x3CFF0000);
                }
                RenderSystem.disableBlend();
            }
        }

        String timerText;
        // Phase 1 shows the smoothed count; phase 2 shows the raw measured distance with the
        // smoothed seconds, e.g. "Null is 133.8 blocks away from you". String.format uses the
        // default locale, so the decimal separator follows it.
        if (clientData.phase1Active) {
            timerText = "Null is " + String.format("%.1f", clientData.displayBlocks) + " blocks away from you";
        } else if (clientData.phase2Active) {
            timerText = "Null is " + String.format("%.1f", clientData.distanceToNull) + " blocks away from you | " + String.format("%.1f", clientData.displaySeconds) + " sec";
        } else {
            return;
        }

        // Sits 50 pixels above the bottom. The translation moves to the text's centre, and drawing
        // at minus half the width puts it back at xPos.
        int xPos = (screenWidth - mc.font.width(timerText)) / 2;
        int yPos = screenHeight - 50;
        poseStack.pushPose();
        poseStack.translate(xPos + mc.font.width(timerText) / 2f, yPos, 0);

        // A 5×5 grid without its centre gives 24 red outline copies.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dy = -2; dy <= 2; dy++) {
                if (dx != 0 || dy != 0) {
                    graphics.drawString(mc.font, timerText, -mc.font.width(timerText)/2 + dx, -mc.font.lineHeight/2 + dy, 0xFF0000, false);
                }
            }
        }

        int textColor = 0xFFFFFF;
        // Blinks red every 200 ms under 50 blocks. In phase 1 the eased count falls below 50 at
        // about progress 0.657 (about 20.4 s); phase 2 begins at 10, so it blinks as long as the
        // entity stays close.
        if (clientData.distanceToNull < 50 && System.currentTimeMillis() / 200 % 2 == 0) {
            textColor = 0xFF0000;
        }

        graphics.drawString(mc.font, timerText, -mc.font.width(timerText)/2, -mc.font.lineHeight/2, textColor, false);
        poseStack.popPose();
    }
}
